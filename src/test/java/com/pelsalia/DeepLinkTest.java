/*
 * Opens a web link as the system would: an ACTION_VIEW intent in the BROWSABLE category, resolved
 * by the package manager, must land on MainActivity, which then starts the article for that link.
 * One test resets the static state first, as a new process would find it; the other keeps the
 * running app.
 */
package com.pelsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;


import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A link to append_url + a page's requestURL, opened by the system at MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        Host.launch(false);
    }

    @Test
    public void linkOpensThatArticleInANewProcess() throws Exception {
        Host.reset(); // the store keeps its pages; the static state and singletons go
        open("https://example.com/learn/loops.html", "Repetition", "<h1>Loops</h1>");
    }

    @Test
    public void linkOpensThatArticleWhileTheAppRuns() throws Exception {
        open("https://example.com/learn/loops.html", "Repetition", "<h1>Loops</h1>");
    }

    private static void open(String link, String group, String heading) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the component through the package manager tests the manifest's intent filter,
        // not only the activity.
        Activity target = Host.start(view.setComponent(view.resolveActivity(
                Host.app().getPackageManager())));
        assertTrue(target instanceof MainActivity);
        ArticleActivity article = Host.follow(ArticleActivity.class);
        // The name view shows the article's group, here Repetition.
        assertEquals(group, Host.text(article, R.id.name));
        assertTrue(Host.page(article).contains(heading));
    }
}
