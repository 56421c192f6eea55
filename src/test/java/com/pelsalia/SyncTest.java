/*
 * Checks how the app fills and refreshes its page database at startup, from the JSON file whose
 * path the system property firebase.database.url holds. Each test resets static state and goes
 * online. The property's original value is kept in a field and put back after each test, because
 * one test points it at a changed copy. synced polls the page count on the Rx io scheduler until
 * it reaches the expected number, then reads all pages; titles maps pages to their titles. One
 * test slows the io scheduler to show the main screen waits for every page, and another goes
 * offline to drive the retry dialog.
 */
package com.pelsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.pelsalia.activity.LoadingActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.activity.SplashActivity;
import com.pelsalia.bean.DisplayPage;
import com.pelsalia.bean.persistence.DisplayPageDao;
import com.pelsalia.bean.persistence.DisplayPageDatabase;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * The pages store: the first sync from the database, the re-sync after five later starts, and
 * the retry dialog when the store is empty and there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String URL = "firebase.database.url";
    /**
     * Read when the test instance is built, before any test changes the property.
     */
    private final String sample = System.getProperty(URL);

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
    }

    @After
    public void restore() {
        // Put back after every test so a changed path cannot leak into the next one;
        // System.setProperty throws on a null value, so the property must be set when these tests
        // run.
        System.setProperty(URL, sample);
    }

    @Test
    public void firstStartStoresEverySamplePageTemplatedWithCleanTitle() throws Exception {
        Host.launch(false);
        String template;
        // Each stored page is expected to be this asset with #TITLE# and #CONTENT# filled in.
        try (InputStream in = Host.app().getAssets().open("AMS/datapage.html")) {
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(template.contains("#CONTENT#"));
        // The sample nests its pages under learn, v1 and pages, each keyed by name and carrying a
        // currentID and its raw pageContent.
        JSONObject pages = new JSONObject(Files.readString(Path.of(sample)))
                .getJSONObject("learn").getJSONObject("v1").getJSONObject("pages");
        // Raw content is keyed by currentID so each stored page finds its own body whatever order
        // the store returns.
        Map<Long, String> content = new HashMap<>();
        for (String key : pages.keySet()) {
            content.put(pages.getJSONObject(key).getLong("currentID"),
                    pages.getJSONObject(key).getString("pageContent"));
        }
        // Waiting for as many stored pages as the sample holds ensures the comparison misses none.
        List<DisplayPage> stored = synced(pages.length());
        for (DisplayPage page : stored) {
            assertEquals(template.replace("#TITLE#", page.getTitle())
                    .replace("#CONTENT#", content.get(page.getCurrentID())), page.getPageContent());
        }
        // Titles with quotes, an apostrophe, a colon, and < and > must be stored in this plain
        // form.
        assertTrue(titles(stored).containsAll(List.of("Parameters and Return Values",
                "Don't Loop Forever", "The main function", "\"Key\" and Value: Maps",
                "Comparison Operators: < and >", "The Stack")));
    }

    @Test
    public void slowStoreOpensTheMainScreenOnlyOnceEveryPageIsIn() {
        ExecutorService slow = Executors.newSingleThreadExecutor();
        // Every task sent to the io scheduler runs on one thread after a 100 ms sleep, so work the
        // app puts there finishes late and in sequence.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(task -> slow.execute(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        })));
        try {
            Host.start(Host.launcher());
            Host.follow(LoadingActivity.class);
            // peek leaves the intent queued; the first activity asked for after LoadingActivity
            // must be MainActivity.
            Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(Host.app()).peekNextStartedActivity().getComponent().getClassName());
            // By the time MainActivity is asked for, all 27 sample pages must be stored. The count
            // runs on a new thread because the io scheduler is the slowed one.
            assertEquals(27, (int) DisplayPageDatabase.getInstance(Host.app()).displayPageDao()
                    .getDisplayPageCount().subscribeOn(Schedulers.newThread()).blockingGet());
        } finally {
            // The handler is global to RxJava, so it is cleared here or later tests would inherit
            // the slow scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
            slow.shutdown();
        }
    }

    @Test
    public void laterStartsUseTheStoreUntilFiveStartsHavePassed() throws Exception {
        // The first start syncs from the unchanged sample. Its copy then renames "Getting Started"
        // to "Getting Going" and the property points at it.
        Host.launch(false);
        Path changed = Files.createTempFile("database", ".json");
        try {
            Files.writeString(changed, Files.readString(Path.of(sample))
                    .replace("Getting Started", "Getting Going"));
            System.setProperty(URL, changed.toString());
            // Host.reset clears only static state, so what the app stored persists across these
            // starts. Starts 2 to 6 must keep the stored titles; only the seventh, the sixth start
            // after the first sync, must pick up the changed copy.
            for (int start = 2; start <= 7; start++) {
                Host.reset();
                Host.launch(false);
                // Every start holds all 27 pages, re-synced or not.
                List<String> titles = titles(synced(27));
                assertEquals("start " + start, start == 7, titles.contains("Getting Going"));
                assertEquals("start " + start, start < 7, titles.contains("Getting Started"));
            }
        } finally {
            Files.delete(changed);
        }
    }

    @Test
    public void emptyStoreOfflineAsksForNetworkAndChecksAgainOnTryAgainOrAfterSettings() {
        Host.network(false);
        // Offline from the start with nothing stored, so LoadingActivity finds neither pages nor
        // network.
        Host.start(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), SplashActivity.class));
        LoadingActivity loading = Host.follow(LoadingActivity.class);
        // The dialog appears some time after LoadingActivity starts, so it is polled for.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Still offline, "Try again" brings the same dialog back 2.5 s later.
        dialog.findViewById(R.id.tryagain).performClick();
        assertFalse(dialog.isShowing());
        // 2.6 s covers the 2.5 s delay before the app checks again.
        Host.pass(2600);
        Dialog again = ShadowDialog.getLatestDialog();
        // The check shows a new dialog object rather than reopening the first.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Back from the settings, still offline: checked again, so asked again.
        again.findViewById(R.id.open_settings).performClick();
        // The settings screen is asked for with request code 1, and the same intent also sits in
        // the application's queue; reading it drains it.
        ShadowActivity.IntentForResult settings = shadowOf(loading).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        assertEquals(settings.intent, shadowOf(Host.app()).getNextStartedActivity());
        // A cancelled result from settings is enough to start the next check.
        shadowOf(loading).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Polled until a dialog other than the second one is shown.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != again);
        Dialog third = ShadowDialog.getLatestDialog();
        assertTrue(third.isShowing());

        // Online again, "Try again" checks and loads the pages.
        Host.network(true);
        third.findViewById(R.id.tryagain).performClick();
        // follow times out unless MainActivity is asked for after the retry.
        Host.follow(MainActivity.class);
    }

    /**
     * The stored pages once the store holds the given number.
     */
    private static List<DisplayPage> synced(int count) {
        DisplayPageDao dao = DisplayPageDatabase.getInstance(Host.app()).displayPageDao();
        // blockingGet runs the count on the io scheduler and blocks the test thread; runUntil lets
        // the main looper move between polls so the app keeps storing.
        Host.runUntil(() -> dao.getDisplayPageCount().subscribeOn(Schedulers.io())
                .blockingGet() == count);
        return dao.getAllDisplayPages().subscribeOn(Schedulers.io()).blockingGet();
    }

    private static List<String> titles(List<DisplayPage> pages) {
        return pages.stream().map(DisplayPage::getTitle).collect(Collectors.toList());
    }
}
