/*
 * Shows the given AppBean list in a ListView, one row_app row per app with the app's name as its
 * text.
 */
package com.pelsalia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsalia.R;
import com.pelsalia.bean.AppBean;

import java.util.ArrayList;

/**
 * The related apps on the home screen, one name per row.
 */
public class AppsListAdapter extends BaseAdapter {
    private final ArrayList<AppBean> apps;

    public AppsListAdapter(Activity activity, ArrayList<AppBean> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow rows and not particular apps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its name text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_app, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.app_name);
        nameView.setText(apps.get(position).getAppName());
        return convertView;
    }
}
