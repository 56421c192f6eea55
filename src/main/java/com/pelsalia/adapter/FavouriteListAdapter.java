package com.pelsalia.adapter;

import android.app.Activity;

import com.pelsalia.bean.DisplayPage;
import com.pelsalia.interfaces.OnRecyclerClickListener;

import java.util.ArrayList;

/**
 * The favourite pages, one title per row; a tap reports the row's position.
 */
public class FavouriteListAdapter extends GroupListAdapter {

    public FavouriteListAdapter(Activity activity, ArrayList<DisplayPage> items, OnRecyclerClickListener listener) {
        super(activity, items, listener);
    }
}
