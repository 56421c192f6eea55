/*
 * Checks the screen opened from the Home tile that leads to notifications, the view with id
 * facebook_like_layout. Each test starts from MainActivity showing its tiles, clicks that view and
 * follows the app to NotifyActivity. The launch intent's "URL" extra decides what happens next. An
 * asset page leads through its group list, article list and article. Any other link leads to
 * BlankWebview when online, or to the retry dialog when offline. With no URL, the screen shows a
 * fixed message and nothing else is started.
 */
package com.pelsalia;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.BlankWebview;
import com.pelsalia.activity.GroupListActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.activity.NotifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The link a notification started the app with, opened from the Home tile Notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a test in one JVM, so they are cleared before any launch; every
        // test starts online and switches the network down itself when needed.
        Host.reset();
        Host.network(true);
    }

    @Test
    public void linkToAPageOpensThatPageThroughItsGroup() {
        NotifyActivity notice = open(launch("file:///android_asset/AMS/recursion.html"));
        // chain waits until the app asks for at least one activity, then starts every queued one
        // oldest first, so the list holds the screens in the order the app asked for them.
        List<Activity> opened = Host.chain();
        assertEquals(List.of(GroupListActivity.class, ArticleListActivity.class,
                ArticleActivity.class), opened.stream().map(Object::getClass).collect(toList()));
        // The notification screen finishes itself once it has handed over to the group list.
        assertTrue(notice.isFinishing());
        assertEquals("Functions", Host.text(opened.get(2), R.id.name));
        assertTrue(Host.page(opened.get(2)).contains("<h1>Recursion</h1>"));
    }

    @Test
    public void otherLinkOpensBlankWebviewOnlineAndTheRetryDialogOffline() {
        String link = "https://example.com/learn/maps";
        MainActivity main = launch(link);
        assertEquals(link, Host.text(open(main), R.id.notify_text));
        // startNext starts the oldest activity asked for, which must be BlankWebview here; the
        // cast fails otherwise.
        BlankWebview web = (BlankWebview) Host.startNext();
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        Host.network(false);
        // The same MainActivity is opened again, now offline: no activity may be asked for, and
        // the dialog with the retry button is shown instead.
        open(main);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tryagain).isShown());
    }

    @Test
    public void noStoredLinkSaysThereIsNone() {
        NotifyActivity notice = open(Host.launch(false));
        assertEquals("There is no notification to show", Host.text(notice, R.id.notify_text));
        // Letting 100 ms pass gives any delayed start the chance to appear before asserting that
        // none was asked for.
        Host.pass(100);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** Starts the app as a notification does: SplashActivity with the extra URL. */
    private static MainActivity launch(String url) {
        return Host.launch(Host.launcher().putExtra("URL", url), false);
    }

    private static NotifyActivity open(MainActivity main) {
        // The click asks for NotifyActivity; follow starts every activity asked for on the way
        // until one of that type is reached, or times out.
        main.findViewById(R.id.facebook_like_layout).performClick();
        return Host.follow(NotifyActivity.class);
    }
}
