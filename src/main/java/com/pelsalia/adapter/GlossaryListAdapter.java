/*
 * Keeps the glossary in a static list of string maps, filled by init from JSON in a string
 * resource. The same list serves the ListView, getsearchList callers and random picks, so every
 * caller sees whatever the last init parsed, and the list is empty before any init. Each row shows
 * the NAME value as text and the CONTENT value parsed as HTML.
 */
package com.pelsalia.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsalia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Holds the glossary, parsed from a JSON list of NAME/CONTENT objects in a string resource, and
 * lists it one entry per row with CONTENT rendered as HTML.
 */
public class GlossaryListAdapter extends BaseAdapter {
    private static ArrayList<HashMap<String, String>> searchList = new ArrayList<>();

    /**
     * Replaces the held list with the entries parsed from the given string resource.
     */
    public static void init(Context context, int stringRes) {
        // The TypeToken carries the generic type ArrayList of HashMap to Gson; malformed JSON
        // makes fromJson throw.
        searchList = new Gson().fromJson(context.getString(stringRes),
                new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());
    }

    public static ArrayList<HashMap<String, String>> getsearchList() {
        return searchList;
    }

    public static HashMap<String, String> getsearchRandomData() {
        // nextInt throws IllegalArgumentException when the list is empty, so init must have loaded
        // at least one entry first.
        return searchList.get(new Random().nextInt(searchList.size()));
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_glossary, parent, false);
        }
        HashMap<String, String> entry = searchList.get(position);
        TextView nameView = convertView.findViewById(R.id.glossary_name);
        TextView contentView = convertView.findViewById(R.id.glossary_content);
        nameView.setText(entry.get("NAME"));
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N); older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView.setText(Html.fromHtml(entry.get("CONTENT"), Html.FROM_HTML_MODE_COMPACT));
        } else {
            contentView.setText(Html.fromHtml(entry.get("CONTENT")));
        }
        return convertView;
    }
}
