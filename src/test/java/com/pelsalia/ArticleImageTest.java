/*
 * Checks how the article page's WebViewClient answers resource requests. setUp walks from the home
 * grid through a group and an article list to an ArticleActivity, and load calls
 * shouldInterceptRequest on that client directly. One test expects a bundled image to be answered
 * from its asset copy and a page link to be left alone. The other serves a small PNG from a local
 * HttpServer and expects the first request to download it into the cache folder and the second to
 * be answered from there.
 */
package com.pelsalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;


import com.pelsalia.activity.ArticleActivity;
import com.pelsalia.activity.ArticleListActivity;
import com.pelsalia.activity.GroupListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/** ArticleActivity's WebViewClient serving http images from the assets or the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class ArticleImageTest {

    private ArticleActivity article;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        Activity on = Host.launch(false);
        // Each pair holds a list id and a row position; the activity started by each tap becomes
        // the one tapped in the next step, ending on the article.
        for (int[] step : new int[][]{{R.id.domain_grid, 2}, {R.id.group_list, 1}, {R.id.article_list, 2}}) {
            Host.tap(on, step[0], step[1]);
            on = Host.startNext();
        }
        article = (ArticleActivity) on;
        web = article.findViewById(R.id.page_content);
        Host.page(article);
    }

    private WebResourceResponse load(String url) {
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, Host.request(url));
    }

    @Test
    public void shippedImageComesFromTheAssetsAndOtherUrlsAreNotIntercepted() throws Exception {
        assertTrue(Host.page(article).contains("https://example.com/images/diagram.png"));
        byte[] shipped;
        // The expected bytes are read straight from the asset, so the test compares content and
        // not just size.
        try (InputStream in = article.getAssets().open("Cache/975357016")) {
            shipped = in.readAllBytes();
        }
        assertArrayEquals(shipped, load("https://example.com/images/diagram.png").getData().readAllBytes());
        // A null answer lets the WebView load the URL itself, which a non-image page link must do.
        assertNull(load("https://example.com/learn/maps"));
    }

    @Test
    public void otherImageIsDownloadedOnceIntoTheCacheFolder() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
        AtomicInteger fetched = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, and the counter records how many times
        // the image was actually fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dot.png", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dot.png";
            // The app is expected to name the cached file after url.hashCode() inside the
            // activity's cache directory.
            File cached = new File(article.getCacheDir(), String.valueOf(url.hashCode()));
            assertTrue(load(url).getData().readAllBytes().length > 0);
            assertTrue(cached.length() > 0);
            assertTrue(load(url).getData().readAllBytes().length > 0);
            // Two loads but one fetch: the second answer must come from the cached file.
            assertEquals(1, fetched.get());
        } finally {
            // Stopping with delay 0 frees the port even when an assertion above fails.
            server.stop(0);
        }
    }
}
