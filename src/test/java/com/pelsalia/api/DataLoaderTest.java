/*
 * Exercises DataLoader directly, without starting any activity. setUp resets static state, goes
 * online and builds a loader whose callback records each DataResult as result/type/count. For
 * example, "true/1/1" is a success of type 1 with one page. The tests call the loader's update
 * counter and sync-date checks, its page processing on hand-built JSON, and its store and init
 * paths, then compare the recorded strings.
 */
package com.pelsalia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsalia.Host;
import com.pelsalia.bean.DisplayPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DataLoader's rules: when stored pages are fetched again, how fetched pages are cleaned and
 * wrapped, and the pages kept as JSON in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    /**
     * One string per onResult call, so the list's size counts callbacks.
     */
    private final List<String> results = new ArrayList<>();
    private DataLoader loader;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        loader = new DataLoader(Host.app(), new DataLoader.OnTaskCompleted() {
            @Override
            public void onUpdate(int step, int progress) {
            }

            @Override
            public void onProcess(Boolean fetch, int step) {
            }

            @Override
            public void onResult(DataLoader.DataResult r) {
                results.add(r.result + "/" + r.type + "/" + r.set.size());
            }
        });
    }

    @Test
    public void updateIsReadyAfterFiveChecksOrSevenDays() {
        TimeZone zone = TimeZone.getDefault();
        // With a fixed default zone, the dates daysAgo writes do not depend on the machine's zone;
        // the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // With no sync date stored yet, the date check reports nothing due.
            assertFalse(loader.getSyncDateDifference());
            loader.updateReset();
            // After a reset, five checks report not ready; the sixth and every later check report
            // ready until the next reset.
            for (int check = 1; check <= 5; check++) {
                assertFalse("check " + check, loader.isUpdateReady());
            }
            assertTrue(loader.isUpdateReady());
            assertTrue(loader.isUpdateReady());
            loader.updateReset();
            assertFalse(loader.isUpdateReady());

            // Six days since the sync date is not due; seven days makes an update ready even
            // though the counter was just reset.
            loader.store("SYNC_DATE", daysAgo(6));
            assertFalse(loader.getSyncDateDifference());
            loader.store("SYNC_DATE", daysAgo(7));
            assertTrue(loader.isUpdateReady());
            // A date 30 days ahead gives a negative difference and is not due.
            loader.store("SYNC_DATE", daysAgo(-30));
            assertFalse(loader.getSyncDateDifference());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fetchedPagesGetCleanTitlesInsideTheTemplate() throws Exception {
        String template;
        try (InputStream in = Host.app().getAssets().open("AMS/datapage.html")) {
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(template.contains("#TITLE#") && template.contains("#CONTENT#"));

        // The titles carry &nbsp;, &amp;, &#39; and a code tag, then escaped quotes and brackets,
        // and the third page has no content at all.
        ArrayList<DisplayPage> pages = loader.processDisplayPages(new JSONArray()
                .put(page("Tom&nbsp;&amp; Jerry&#39;s <code>main</code>", "<p>x</p>"))
                .put(page("&quot;a&quot; &lt;b&gt;", "<p>y</p>"))
                .put(new JSONObject().put("title", "No &amp; content")));

        // &nbsp; becomes a space, &amp; becomes "and", &#39; becomes an apostrophe, and tags are
        // dropped: "Tom&nbsp;&amp; Jerry&#39;s <code>main</code>" gives "Tom and Jerry's main".
        assertEquals("Tom and Jerry's main", pages.get(0).getTitle());
        assertEquals(template.replace("#TITLE#", "Tom and Jerry's main")
                .replace("#CONTENT#", "<p>x</p>"), pages.get(0).getPageContent());
        // &quot;, &lt; and &gt; decode to the plain characters.
        assertEquals("\"a\" <b>", pages.get(1).getTitle());
        // Without pageContent, the title stays as it came, entity included, and no content is
        // built.
        assertEquals("No &amp; content", pages.get(2).getTitle());
        assertNull(pages.get(2).getPageContent());
    }

    @Test
    public void processedJsonIsStoredAndServedFromTheStore() throws Exception {
        assertTrue(loader.isFirstTimeLoad());
        // One processed page gives one success callback of type 1 with one page, and the loader no
        // longer counts as a first load.
        loader.processJsonResponse(new JSONArray().put(page("A &amp; B", "<p>a</p>")).toString());
        assertEquals(List.of("true/1/1"), results);
        assertFalse(loader.isFirstTimeLoad());
        DisplayPage stored = loader.loadDisplayPages().get(0);
        assertEquals("A and B", stored.getTitle());
        assertTrue(stored.getPageContent().contains("<p>a</p>"));
        assertFalse(stored.getPageContent().contains("#CONTENT#"));

        // Online, synced today: no fetch, the stored pages are reported.
        assertFalse(loader.init());
        // init returns false, meaning no fetch is needed, and reports the stored page through the
        // same callback with the same string.
        assertEquals(List.of("true/1/1", "true/1/1"), results);

        // A response that is not JSON empties the store: the next start is a first load.
        loader.processJsonResponse("<html>");
        // A response that fails to parse reports a failure of type 1 with an empty set.
        assertEquals("false/1/0", results.get(2));
        assertTrue(loader.isFirstTimeLoad());
    }

    @Test
    public void emptyStoreFailsOfflineWithTypeZeroAndAsksForAFetchOnline() {
        Host.network(false);
        // Offline with nothing stored, init reports a failure of type 0 at once.
        assertFalse(loader.init());
        assertEquals(List.of("false/0/0"), results);
        Host.network(true);
        // Online, init returns true and adds no result, leaving the fetch to its caller.
        assertTrue(loader.init());
        assertEquals(1, results.size());
    }

    private static JSONObject page(String title, String content) throws Exception {
        return new JSONObject().put("title", title).put("pageContent", content).put("pageType", 3);
    }

    private static String daysAgo(int days) {
        // Gives the date that many days back in day-month-year form, the form stored under
        // SYNC_DATE here; a negative count gives a future date.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - days * 86400000L));
    }
}
