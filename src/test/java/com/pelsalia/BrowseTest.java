/*
 * Follows the main browsing path from a home tile to a templated article page and checks the edges
 * around it. Each test starts from a reset host with the network up. The tests check the order of
 * groups and articles, and the next and previous buttons at both ends of a group. They also check
 * that list screens closed before a store change keep their old counts, and that the save button
 * copies the app's data folder into the app's external files folder.
 */
package com.pelsalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.persistence.DisplayPageDao;
import com.pelsalia.bean.persistence.DisplayPageDatabase;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Home tile -> groups -> articles -> article page with next / previous. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
    }

    /**
     * Only VISIBLE counts as shown, so both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tileGroupArticleOpensTheTemplatedPage() {
        // Row 2 of the home grid is the Organising Code domain, whose groups include Functions and
        // Data Structures.
        Host.tap(Host.launch(false), R.id.domain_grid, 2);
        GroupListActivity groups = Host.follow(GroupListActivity.class);
        Host.runUntil(() -> Host.texts(groups).contains("Data Structures"));
        assertEquals("Organising Code", Host.text(groups, R.id.group_title));
        assertTrue(Host.texts(groups).containsAll(List.of("Functions", "Data Structures")));

        Host.tap(groups, R.id.group_list, 1);
        ArticleListActivity articles = Host.follow(ArticleListActivity.class);
        // The list fills after an asynchronous load, so the test waits for its last title before
        // reading the order.
        Host.runUntil(() -> Host.texts(articles).contains("The Stack"));
        List<String> texts = Host.texts(articles);
        // Arrays, Maps and The Stack must appear in this order, the same order that next and
        // previous follow.
        assertTrue(texts.indexOf("Arrays") < texts.indexOf("\"Key\" and Value: Maps"));
        assertTrue(texts.indexOf("\"Key\" and Value: Maps") < texts.indexOf("The Stack"));

        Host.tap(articles, R.id.article_list, 1);
        ArticleActivity article = Host.follow(ArticleActivity.class);
        String html = Host.page(article);
        // Passing html as the message prints the whole page when the check fails.
        assertTrue(html, html.contains("<h1>\"Key\" and Value: Maps</h1>"));
        assertTrue(html.contains("A map stores values under keys"));
        assertEquals("Data Structures", Host.text(article, R.id.title));
        // The middle one of three articles shows both buttons.
        assertTrue(shown(article, R.id.next_article_button) && shown(article, R.id.previous_article_button));
    }

    @Test
    public void nextAndPreviousWalkTheGroupInOrderWithinItsBounds() {
        Host.tap(Host.launch(false), R.id.domain_grid, 2);
        GroupListActivity groups = Host.follow(GroupListActivity.class);
        Host.tap(groups, R.id.group_list, 1);
        ArticleListActivity articles = Host.follow(ArticleListActivity.class);
        Host.tap(articles, R.id.article_list, 0);
        ArticleActivity article = Host.follow(ArticleActivity.class);
        assertTrue(Host.page(article).contains("<h1>Arrays</h1>"));
        assertTrue(shown(article, R.id.next_article_button));
        // The first article has no previous article, so only next is shown.
        assertTrue(!shown(article, R.id.previous_article_button));

        article.findViewById(R.id.next_article_button).performClick();
        assertTrue(Host.page(article).contains("<h1>\"Key\" and Value: Maps</h1>"));
        article.findViewById(R.id.next_article_button).performClick();
        assertTrue(Host.page(article).contains("<h1>The Stack</h1>"));
        // At the last article next is hidden and previous is shown.
        assertTrue(!shown(article, R.id.next_article_button));
        assertTrue(shown(article, R.id.previous_article_button));

        article.findViewById(R.id.previous_article_button).performClick();
        assertTrue(Host.page(article).contains("<h1>\"Key\" and Value: Maps</h1>"));
        article.findViewById(R.id.previous_article_button).performClick();
        assertTrue(Host.page(article).contains("<h1>Arrays</h1>"));
        assertTrue(!shown(article, R.id.previous_article_button));
    }

    @Test
    public void closedListsNoLongerFollowTheStore() {
        Host.tap(Host.launch(false), R.id.domain_grid, 2);
        // Building the activities with controllers lets the test destroy them itself further down.
        ActivityController<GroupListActivity> groups = Robolectric.buildActivity(
                GroupListActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        Host.tap(groups.get(), R.id.group_list, 1);
        ActivityController<ArticleListActivity> articles = Robolectric.buildActivity(
                ArticleListActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        RecyclerView groupList = groups.get().findViewById(R.id.group_list);
        RecyclerView articleList = articles.get().findViewById(R.id.article_list);
        // The article list must hold its three articles before both screens are closed.
        Host.runUntil(() -> articleList.getAdapter() != null && articleList.getAdapter().getItemCount() == 3);
        articles.pause().stop().destroy();
        groups.pause().stop().destroy();

        DisplayPageDao dao = DisplayPageDatabase.getInstance(Host.app()).displayPageDao();
        TestSubscriber<List<DisplayPage>> store = dao.getArticleDisplayPagesByParentId(32)
                .subscribeOn(Schedulers.io()).test();
        // Each pair sets a page type and a parent id; the parents 3 and 32 are the domain and the
        // group whose lists were just closed.
        for (long[] page : new long[][]{{2, 3}, {3, 32}}) {
            DisplayPage added = new DisplayPage();
            added.setPageType((int) page[0]);
            added.setParentID(page[1]);
            added.setTitle("Added");
            dao.insertDisplayPage(added).subscribeOn(Schedulers.io()).blockingAwait();
        }
        // Three emissions, the first plus one after each insert, show that the changes have
        // reached live queries; the extra 500 ms gives any closed list time to react.
        Host.runUntil(() -> store.values().size() == 3);
        Host.pass(500);
        store.dispose();
        // The closed lists keep 2 groups and 3 articles instead of growing with the added pages.
        assertEquals(2, groupList.getAdapter().getItemCount());
        assertEquals(3, articleList.getAdapter().getItemCount());
    }

    @Test
    public void saveCopiesTheAppDataFolderToExternalStorage() throws Exception {
        Host.tap(Host.launch(false), R.id.domain_grid, 0);
        Host.tap(Host.follow(GroupListActivity.class), R.id.group_list, 0);
        Host.tap(Host.follow(ArticleListActivity.class), R.id.article_list, 0);
        ArticleActivity article = Host.follow(ArticleActivity.class);
        Host.page(article);
        // The host's part: the app's data folder where a device keeps it.
        Path device = Path.of("/data/data/" + article.getString(R.string.package_name));
        // Remembers whether /data is created here, so cleanup removes only the folders this test
        // made.
        Path created = Files.exists(Path.of("/data")) ? null : Path.of("/data");
        Files.createDirectories(device.getParent());
        // A symbolic link points the device path at the test's own data folder, so the save code
        // reads the real files through it.
        Files.createSymbolicLink(device, article.getDataDir().toPath());
        try {
            article.findViewById(R.id.save_button).performClick();
        } finally {
            // The link is removed even when the click throws.
            Files.delete(device);
            if (created != null) {
                Files.delete(device.getParent());
                Files.delete(created);
            }
        }
        // The copy stays in the app's own folder there, not in the storage that all apps share.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CACHHEE").exists());
        File copy = new File(article.getExternalFilesDir(null), "CACHHEE/databases/DisplayPages.db");
        assertArrayEquals(Files.readAllBytes(article.getDatabasePath("DisplayPages.db").toPath()),
                Files.readAllBytes(copy.toPath()));
        // The copy's top folder holds as many entries as the data folder, one for each item
        // copied.
        assertEquals(article.getDataDir().list().length, copy.getParentFile().getParentFile().list().length);
    }
}
