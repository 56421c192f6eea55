/*
 * Fills the glossary list from a JSON string resource and shows it in the ListView.
 */
package com.pelsalia.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsalia.R;
import com.pelsalia.adapter.GlossaryListAdapter;

/**
 * Lists every glossary entry from R.string.search_list.
 */
public class GlossaryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glossary_list);
        // init must run before setAdapter, because the adapter reads the static list that init
        // replaces.
        GlossaryListAdapter.init(this, R.string.search_list);
        ListView glossaryList = findViewById(R.id.glossary_list);
        glossaryList.setAdapter(new GlossaryListAdapter());
    }
}
