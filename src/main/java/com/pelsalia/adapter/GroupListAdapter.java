/*
 * Shows the titles of a given list of DisplayPage in row_page_title rows, and its nested RowHolder
 * sends each row's click to the listener with the row's current adapter position.
 * FavouriteListAdapter extends this class and ArticleDrawerListAdapter reuses RowHolder, so
 * changes to the layout or the holder fields reach those lists too.
 */
package com.pelsalia.adapter;

import android.content.Context;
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
 * A list of pages showing each title; a tap reports the row's position.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.RowHolder> {
    private final ArrayList<DisplayPage> items;
    private final OnRecyclerClickListener listener;

    public GroupListAdapter(Context context, ArrayList<DisplayPage> items, OnRecyclerClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_page_title, parent, false);
        return new RowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // A null title gives an empty row, because TextView treats null text as empty.
        holder.titleView.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row of row_page_title; ArticleDrawerListAdapter uses it too.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        RowHolder(View view, OnRecyclerClickListener listener) {
            super(view);
            titleView = view.findViewById(R.id.page_title);
            // The listener comes from the constructor argument, not an adapter field, so the
            // holder works with any adapter that passes one in.
            view.setOnClickListener(v -> listener.OnRecyclerClick(getBindingAdapterPosition()));
        }
    }
}
