/*
 * Drives SearchActivity, opened from MainActivity either by the search layout or by the last
 * domain tile. Each test sets text into the search field and watches the result list. setUp resets
 * static state, goes online and launches until the tiles show, so every test begins on the main
 * screen. Results are counted either by laid-out rows (child count) or by adapter items, and
 * tapped by their shown text. Host.chain then starts the activities a tap asks for, in order, so
 * their classes and texts can be compared.
 */
package com.pelsalia;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Search from the Home tiles: typed text lists groups and articles; a tapped one opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        // Host.launch returns only once the domain grid has more than one child, so clicks on the
        // main screen below find their views laid out.
        main = Host.launch(false);
    }

    @Test
    public void foundArticleOpensThroughItsGroupWithTheGroupTitle() {
        main.findViewById(R.id.search_layout).performClick();
        SearchActivity search = Host.follow(SearchActivity.class);
        RecyclerView results = type(search, "FUNCTION");
        // Uppercase "FUNCTION" yields three rows, a group and two articles, so matching ignores
        // case; the row count is waited for because the list is laid out after the text changes.
        Host.runUntil(() -> results.getChildCount() == 3);
        assertTrue(Host.texts(search).containsAll(
                List.of("Functions", "Defining Functions", "The main function")));

        Host.tap(results, "Defining Functions");
        // The search screen finishes as soon as a result is tapped, before the chain of screens is
        // started.
        assertTrue(search.isFinishing());
        List<Activity> opened = Host.chain();
        assertEquals(List.of(GroupListActivity.class, ArticleListActivity.class,
                ArticleActivity.class), opened.stream().map(Object::getClass).collect(toList()));
        // The group list fills in after it starts, so its text is waited for rather than asserted
        // at once.
        Host.runUntil(() -> Host.texts(opened.get(0)).contains("Organising Code"));
        // On the article list, both the title and the name show the group, and the article screen
        // below also names the group, not the article.
        assertEquals("Functions", Host.text(opened.get(1), R.id.title));
        assertEquals("Functions", Host.text(opened.get(1), R.id.name));
        assertEquals("Functions", Host.text(opened.get(2), R.id.name));
        assertTrue(Host.page(opened.get(2)).contains("<h1>Defining Functions</h1>"));
    }

    @Test
    public void foundGroupOpensItsArticleList() {
        main.findViewById(R.id.search_layout).performClick();
        SearchActivity search = Host.follow(SearchActivity.class);
        RecyclerView results = type(search, "repetition");
        Host.runUntil(() -> results.getChildCount() == 1);
        Host.tap(results, "Repetition");
        List<Activity> opened = Host.chain();
        assertEquals(List.of(GroupListActivity.class, ArticleListActivity.class),
                opened.stream().map(Object::getClass).collect(toList()));
        assertEquals("Repetition", Host.text(opened.get(1), R.id.title));
        // The group's article rows appear after the list screen starts, so they are polled for.
        Host.runUntil(() -> Host.texts(opened.get(1)).contains("Break and Continue"));
    }

    @Test
    public void lastDomainTileOpensSearchAndBlankOrDomainOnlyTextListsNothing() {
        RecyclerView tiles = main.findViewById(R.id.domain_grid);
        // The last adapter position of the domain grid must open search just as the search layout
        // does.
        tiles.findViewHolderForAdapterPosition(tiles.getAdapter().getItemCount() - 1)
                .itemView.performClick();
        SearchActivity search = Host.follow(SearchActivity.class);
        RecyclerView results = type(search, "loop");
        Host.runUntil(() -> results.getChildCount() == 2);
        // After "loop" gives two rows, each later text must empty the adapter: "flow", which the
        // test name calls domain-only text, a single space, and empty text.
        for (String query : new String[]{"flow", " ", ""}) {
            type(search, query);
            // Checked right after setText with no time passing, so filtering must reach the
            // adapter synchronously; the query is the failure message.
            assertEquals(query, 0, results.getAdapter().getItemCount());
        }
        // Nothing was asked for beyond SearchActivity, which follow already drained from the
        // queue.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /**
     * Setting the text triggers the search; the result list is returned so callers can wait on it.
     */
    private static RecyclerView type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        return search.findViewById(R.id.search_results);
    }
}
