/*
 * Filters the static MainActivity.displayPages on every edit of the search box and shows the
 * matches through GroupListAdapter. A tap sets AUTOLOAD to 3 and passes the chosen page to
 * Util.loadGroupById. The matches stay in a field, so a tapped position maps back to the page the
 * adapter showed at that position.
 */
package com.pelsalia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.R;
import com.pelsalia.adapter.GroupListAdapter;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.interfaces.OnRecyclerClickListener;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the groups and articles whose title holds the typed text, case ignored; a tapped one
 * opens through its group and closes the search.
 */
public class SearchActivity extends AppCompatActivity implements OnRecyclerClickListener {

    private final ArrayList<DisplayPage> foundPages = new ArrayList<>();
    private RecyclerView resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText searchText = findViewById(R.id.search_text);
        resultList = findViewById(R.id.search_results);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /**
     * Only groups (2) and articles (3) are listed: Util.loadGroupById opens no other type.
     */
    void search(String query) {
        foundPages.clear();
        // The query is trimmed and lower-cased in the default locale, the same way titles are
        // lower-cased below; for example "  Cell " matches a title "Cell biology".
        String text = query.trim().toLowerCase(Locale.getDefault());
        // A blank query leaves foundPages empty, so the list is cleared rather than showing every
        // page.
        if (!text.isEmpty()) {
            for (DisplayPage page : MainActivity.displayPages) {
                if (page.getPageType() > 1 && page.getTitle() != null
                        && page.getTitle().toLowerCase(Locale.getDefault()).contains(text)) {
                    foundPages.add(page);
                }
            }
        }
        // A new adapter is built on each keystroke over the same foundPages list.
        resultList.setAdapter(new GroupListAdapter(this, foundPages, this));
    }

    @Override
    public void OnRecyclerClick(int position) {
        StaticValues.AUTOLOAD = 3;
        Util.loadGroupById(this, MainActivity.displayPages, foundPages.get(position));
    }
}
