/*
 * Drives the article page's WebViewClient with link taps through shouldOverrideUrlLoading. open
 * walks the home grid, group list and article list by visible titles, and content waits for the
 * page HTML, which must be loaded with the AMS asset folder as its base URL. A relative link to
 * another bundled page must open a new GroupListActivity, ArticleListActivity and ArticleActivity
 * chain. An outside link must open BlankWebview when online; when offline it must start nothing
 * and show a dialog that holds a try-again view.
 */
package com.pelsalia;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.BlankWebview;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Links tapped inside an article: a page of the app opens as that page, others on the web. */
@RunWith(RobolectricTestRunner.class)
public class ArticleLinkTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        main = Host.launch(false);
    }

    @Test
    public void linkToAPageOpensThatPageThroughItsGroup() {
        WebView page = open("Getting Started", "Data Basics", "Variables");
        assertTrue(content(page).contains("<a href=\"data-types.html\">"));
        // The relative href resolves against the base URL to this asset path; true means the app
        // handled the tap itself instead of the WebView.
        assertTrue(follow(page, "file:///android_asset/AMS/data-types.html"));

        List<Activity> opened = Host.chain();
        assertEquals(List.of(GroupListActivity.class, ArticleListActivity.class,
                ArticleActivity.class), opened.stream().map(Object::getClass).collect(toList()));
        // The group's title shows on both later screens, so the linked page is reached through its
        // own group.
        assertEquals("Data Basics", Host.text(opened.get(1), R.id.title));
        assertEquals("Data Basics", Host.text(opened.get(2), R.id.name));
        assertTrue(content(opened.get(2).findViewById(R.id.page_content))
                .contains("<h1>Data Types</h1>"));
    }

    @Test
    public void otherLinkOpensBlankWebviewOnlineAndTheRetryDialogOffline() {
        WebView page = open("Getting Started", "First Steps", "What Is a Program?");
        String link = "https://example.com/learn/history-of-programming";
        assertTrue(content(page).contains(link));
        assertTrue(follow(page, link));
        BlankWebview web = (BlankWebview) Host.startNext();
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        Host.network(false);
        assertTrue(follow(page, link));
        // Gives queued work time to run before checking that no activity was started.
        Host.pass(100);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // The retry dialog is recognised by its tryagain view.
        assertTrue(retry.findViewById(R.id.tryagain) != null);
    }

    private WebView open(String domain, String group, String article) {
        // Each tap picks a row by its visible text, then follow takes the activity that tap
        // started.
        Host.tap((RecyclerView) main.findViewById(R.id.domain_grid), domain);
        Host.tap((RecyclerView) Host.follow(GroupListActivity.class).findViewById(R.id.group_list), group);
        Host.tap((RecyclerView) Host.follow(ArticleListActivity.class).findViewById(R.id.article_list), article);
        return Host.follow(ArticleActivity.class).findViewById(R.id.page_content);
    }

    private static String content(WebView page) {
        // The HTML may reach the WebView only after a background load, so the test waits for
        // loadDataWithBaseURL before reading it.
        Host.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("file:///android_asset/AMS/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on the link, as the WebView hands it to the app's WebViewClient. */
    private static boolean follow(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Host.request(url));
    }
}
