package com.pelsalia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.R;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.interfaces.OnRecyclerClickListener;

import java.util.ArrayList;

/**
 * The favourite pages, one title per row; a tap reports the row's position.
 */
public class FavouriteListAdapter extends RecyclerView.Adapter<FavouriteListAdapter.RowHolder> {
    private final ArrayList<DisplayPage> items;
    private final OnRecyclerClickListener listener;

    public FavouriteListAdapter(Activity activity, ArrayList<DisplayPage> items, OnRecyclerClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_page_title, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        RowHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.page_title);
            view.setOnClickListener(v -> listener.OnRecyclerClick(getBindingAdapterPosition()));
        }
    }
}
