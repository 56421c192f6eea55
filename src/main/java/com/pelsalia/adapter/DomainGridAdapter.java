/*
 * Binds the given list of domain pages to row_domain_tile tiles, setting each tile's icon from the
 * page's icon resource id and its text from the title. Each TileHolder attaches its click listener
 * once, when it is created. The listener asks for the binding position at tap time, so a recycled
 * tile reports whichever domain it currently shows.
 */
package com.pelsalia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.R;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.SettingsBean;
import com.pelsalia.interfaces.OnRecyclerClickListener;

import java.util.ArrayList;

/**
 * The home grid: one tile per domain page with its icon and title. A tap reports the tile's
 * position.
 */
public class DomainGridAdapter extends RecyclerView.Adapter<DomainGridAdapter.TileHolder> {
    private final ArrayList<DisplayPage> domains;
    private final OnRecyclerClickListener listener;

    public DomainGridAdapter(Activity activity, ArrayList<DisplayPage> domains,
                             ArrayList<DisplayPage> allPages, SettingsBean settings,
                             OnRecyclerClickListener listener) {
        this.domains = domains;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_domain_tile, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        DisplayPage page = domains.get(position);
        // icon is used directly as a drawable resource id, so stored pages must carry ids that
        // exist in the app's resources.
        holder.iconView.setImageResource(page.getIcon());
        holder.titleView.setText(page.getTitle());
    }

    @Override
    public int getItemCount() {
        return domains.size();
    }

    class TileHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;

        TileHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.domain_icon);
            titleView = view.findViewById(R.id.domain_title);
            // getBindingAdapterPosition gives NO_POSITION (-1) for a tile tapped while it is being
            // removed or before layout, and the listener receives that value unchanged.
            view.setOnClickListener(v -> listener.OnRecyclerClick(getBindingAdapterPosition()));
        }
    }
}
