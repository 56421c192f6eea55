/*
 * Covers bookmarking the article The Stack and finding it again on the Favourites tab. openStack
 * walks from the home grid to that article; toggle clicks a control, waits for its toast and reads
 * the bookmark flag for id 323 from the store. The tests check that three controls toggle the flag
 * and that a dropped table shows an error toast. They also check that a recreated MainActivity
 * lets its old Favourites page be collected while Home still works, and that a favourite row opens
 * the domain, group and article chain.
 */
package com.pelsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.bean.persistence.DisplayPageDatabase;
import com.pelsalia.fragments.TabFragment;
import com.pelsalia.utils.StaticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.List;

/** The article's favourite controls, the bookmark in the store and the Favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
    }

    /** Organising Code - Data Structures - The Stack (id 323). */
    private static ArticleActivity openStack(MainActivity main) {
        Host.tap(main, R.id.domain_grid, 2);
        Host.tap(Host.follow(GroupListActivity.class), R.id.group_list, 1);
        Host.tap(Host.follow(ArticleListActivity.class), R.id.article_list, 2);
        ArticleActivity article = Host.follow(ArticleActivity.class);
        Host.page(article);
        return article;
    }

    /**
     * Waits for the expected toast before reading the flag, so the read comes after the click's
     * store update.
     */
    private static boolean toggle(Runnable click, String toast) {
        click.run();
        Host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return DisplayPageDatabase.getInstance(Host.app()).displayPageDao()
                .isDisplayPageFavorite(323L).blockingGet();
    }

    @Test
    public void buttonsAndMenuToggleTheBookmarkBothWays() {
        ArticleActivity article = openStack(Host.launch(false));
        assertTrue(toggle(() -> article.findViewById(R.id.favourite_button).performClick(),
                "Added to Favourite"));
        // Each control flips the current state, so this second click removes what the first one
        // added.
        assertTrue(!toggle(() -> article.findViewById(R.id.top_favourite_button).performClick(),
                "Removed from Favourites"));
        assertTrue(toggle(() -> shadowOf(article).clickMenuItem(R.id.action_favourite),
                "Added to Favourite"));
    }

    @Test
    public void favouritesTabTellsOfAStoreThatFails() {
        Host.launch(false);
        // Dropping the table makes the favourites query fail when the tab opens.
        DisplayPageDatabase.getInstance(Host.app()).getOpenHelper().getWritableDatabase()
                .execSQL("DROP TABLE display_page");
        TabFragment.viewPager.setCurrentItem(2, false);
        Host.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("Error loading favourites"));
    }

    @Test
    public void rotatedMainScreenKeepsItsTabsAndLetsTheOldPagesGo() throws Exception {
        Host.launch(false);
        Host.reset(); // the store keeps its pages
        // A controller is built so that the test can recreate the activity, as a rotation does.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        showFavouritesThenHome(main.get());
        // The Favourites page is looked up by tag f2 in TabFragment's child manager and held
        // weakly, so the test can tell when it is collected.
        WeakReference<Fragment> oldFavourites = new WeakReference<>(main.get().getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentByTag("f2"));
        assertNotNull(oldFavourites.get());

        main.recreate();
        showFavouritesThenHome(main.get());
        // Up to 50 rounds of gc, each followed by a 20 ms wait, give the collector about a second
        // to clear the reference.
        for (int i = 0; i < 50 && oldFavourites.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(oldFavourites.get());
        Host.tap(main.get(), R.id.domain_grid, 2);
        // After recreation the Home grid still starts the screen for domain 3 from the new
        // activity.
        assertEquals(3L, Host.startNext().getIntent().getLongExtra("DOMAIN_ID", 0));
    }

    private static void showFavouritesThenHome(MainActivity main) {
        Host.runUntil(() -> Host.texts(main).contains("Organising Code"));
        TabFragment.viewPager.setCurrentItem(2, false);
        // Opening Favourites before returning Home makes that page exist, so it can be looked up
        // afterwards.
        Host.runUntil(() -> Host.texts(main).contains("No favourites yet"));
        TabFragment.viewPager.setCurrentItem(0, false);
    }

    @Test
    public void favouritesTabListsTheBookmarkAndOpensDomainGroupArticle() {
        MainActivity main = Host.launch(false);
        TabFragment.viewPager.setCurrentItem(2, false);
        // The empty-list text must show before any bookmark exists.
        Host.runUntil(() -> main.findViewById(R.id.no_favourites_text) != null
                && main.findViewById(R.id.no_favourites_text).isShown());
        TabFragment.viewPager.setCurrentItem(0, false);
        ArticleActivity article = openStack(main);
        toggle(() -> article.findViewById(R.id.favourite_button).performClick(), "Added to Favourite");

        TabFragment.viewPager.setCurrentItem(2, false);
        Host.runUntil(() -> Host.texts(main).contains("The Stack"));
        assertEquals(View.GONE, main.findViewById(R.id.no_favourites_text).getVisibility());
        // Tapping the favourite sets AUTOLOAD to 2 and opens the domain, group and article chain
        // from it; once the chain reaches the article, AUTOLOAD is back to 0.
        Host.tap(main, R.id.favourite_list, 0);
        assertEquals(2, StaticValues.AUTOLOAD);
        List<Activity> chain = Host.chain();
        assertEquals(GroupListActivity.class, chain.get(0).getClass());
        assertEquals(3L, chain.get(0).getIntent().getLongExtra("DOMAIN_ID", 0));
        assertEquals(32L, chain.get(1).getIntent().getLongExtra("GROUP_ID", 0));
        assertEquals(323L, chain.get(2).getIntent().getLongExtra("ARTICLE_ID", 0));
        assertTrue(Host.page(chain.get(2)).contains("<h1>The Stack</h1>"));
        assertEquals(0, StaticValues.AUTOLOAD);
    }
}
