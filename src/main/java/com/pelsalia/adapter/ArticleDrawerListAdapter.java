/*
 * Shows a list of DrawerBean by reusing GroupListAdapter's RowHolder and the row_page_title
 * layout, with each row's text set to the drawer name. The click listener given here goes to every
 * holder created, and each holder reports its current adapter position.
 */
package com.pelsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.R;
import com.pelsalia.bean.DrawerBean;
import com.pelsalia.interfaces.OnRecyclerClickListener;

import java.util.ArrayList;

/**
 * The articles of a group, one drawer name per row; a tap reports the row's position.
 */
public class ArticleDrawerListAdapter extends RecyclerView.Adapter<GroupListAdapter.RowHolder> {
    private final ArrayList<DrawerBean> items;
    private final OnRecyclerClickListener listener;

    public ArticleDrawerListAdapter(Context context, ArrayList<DrawerBean> items, OnRecyclerClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupListAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_page_title, parent, false);
        // The holder gets the listener when it is created, so binding only sets the text; a row
        // recycled for another position reports its new position.
        return new GroupListAdapter.RowHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupListAdapter.RowHolder holder, int position) {
        holder.titleView.setText(items.get(position).getDrawerName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
