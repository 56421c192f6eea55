/*
 * Checks the Board tab, the second page of TabFragment's pager on MainActivity. board switches the
 * pager to that page and finds views through the root of the previous-session layout, waiting
 * until that layout exists. The glossary test reads the entry names from the search_list JSON
 * string and checks the shown title, the refresh button and the full list. The session test opens
 * an article and moves to the next one, then expects the card to name that article, continue into
 * it and close.
 */
package com.pelsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.Gson;
import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.GlossaryListActivity;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.fragments.TabFragment;
import com.pelsalia.utils.StaticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Board tab: a glossary entry, the glossary list and the previous-session card. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        main = Host.launch(false);
    }

    private View board(int id) {
        // Page 1 of the pager is the Board; false skips the scroll animation.
        TabFragment.viewPager.setCurrentItem(1, false);
        Host.runUntil(() -> main.findViewById(R.id.previous_session_layout) != null);
        return main.findViewById(R.id.previous_session_layout).getRootView().findViewById(id);
    }

    @Test
    public void glossaryEntryRefreshAndGoListAll() {
        List<String> names = new ArrayList<>();
        // Each element of the JSON array is a map whose NAME value is a glossary title.
        for (Map<?, ?> entry : new Gson().fromJson(main.getString(R.string.search_list), Map[].class)) {
            names.add((String) entry.get("NAME"));
        }
        TextView title = (TextView) board(R.id.glossaryLayout).findViewById(R.id.title);
        assertTrue(names.contains(title.getText().toString()));
        assertEquals(View.GONE, board(R.id.previous_session_layout).getVisibility());

        // Clearing the title first proves that refresh writes a name again, even if it picks the
        // same entry.
        title.setText("");
        board(R.id.refresh_button).performClick();
        assertTrue(names.contains(title.getText().toString()));

        board(R.id.go_button).performClick();
        GlossaryListActivity list = Host.follow(GlossaryListActivity.class);
        assertEquals(names.size(), ((ListView) list.findViewById(R.id.glossary_list)).getAdapter().getCount());
    }

    @Test
    public void previousSessionCardShowsTheLastArticleContinuesAndCloses() {
        Host.tap(main, R.id.domain_grid, 2);
        Host.tap(Host.follow(GroupListActivity.class), R.id.group_list, 1);
        Host.tap(Host.follow(ArticleListActivity.class), R.id.article_list, 1);
        ArticleActivity article = Host.follow(ArticleActivity.class);
        Host.page(article);
        // Moving on to the next article makes The Stack, not the opened article, the one the card
        // reports.
        article.findViewById(R.id.next_article_button).performClick();

        TextView path = (TextView) board(R.id.article_path);
        Host.runUntil(() -> path.getText().length() > 0);
        assertEquals("Organising Code - Data Structures - The Stack", path.getText().toString());
        assertTrue(board(R.id.previous_session_layout).isShown());

        board(R.id.continue_session_button).performClick();
        // 6 is the previous-session auto-load; the click sets it, and the walk through domain,
        // group and article sets it back to 0.
        assertEquals(6, StaticValues.AUTOLOAD);
        List<Activity> chain = Host.chain();
        assertEquals(3L, chain.get(0).getIntent().getLongExtra("DOMAIN_ID", 0));
        assertEquals(32L, chain.get(1).getIntent().getLongExtra("GROUP_ID", 0));
        assertEquals(323L, ((ArticleActivity) chain.get(2)).getIntent().getLongExtra("ARTICLE_ID", 0));
        assertEquals(0, StaticValues.AUTOLOAD);

        board(R.id.close_session_layout).performClick();
        assertEquals(View.GONE, board(R.id.previous_session_layout).getVisibility());
    }
}
