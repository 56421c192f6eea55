package com.pelsalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsalia.activity.MainActivity;
import com.pelsalia.activity.SplashActivity;
import com.pelsalia.bean.persistence.DisplayPageDatabase;
import com.pelsalia.fragments.FavouriteFragment;
import com.pelsalia.fragments.HomeFragment;
import com.pelsalia.fragments.TabFragment;
import com.pelsalia.utils.StaticValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the network, the passing of time (the main looper beside
 * the app's background threads), and starting each activity that the app asks for, in the order
 * it asks.
 */
public final class Host {

    /** Activities asked for and not started yet, oldest first. */
    private static final Deque<Intent> pending = new ArrayDeque<>();

    private Host() {
    }

    /**
     * Clears what the app keeps in static fields, since one JVM runs many tests: the singletons
     * (database, fragments) and the shared values. Each test starts as a fresh process would.
     */
    public static void reset() throws Exception {
        Field database = DisplayPageDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((DisplayPageDatabase) database.get(null)).close();
        }
        database.set(null, null);
        for (Class<?> type : new Class<?>[]{TabFragment.class, HomeFragment.class,
                FavouriteFragment.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        StaticValues.AUTOLOAD = 0;
        StaticValues.isPreviousSessionLayoutVisible = true;
        MainActivity.displayPages.clear();
        pending.clear();
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
    }

    public static MainActivity launch(boolean print) {
        return launch(launcher(), print);
    }

    /**
     * Starts SplashActivity with the given intent and lets the app run until MainActivity shows
     * its domain tiles; with print, each screen reached is printed with its visible texts.
     */
    public static MainActivity launch(Intent intent, boolean print) {
        Activity[] screen = {start(intent)};
        print(print, screen[0]);
        runUntil(() -> {
            Activity next = startNext();
            if (next != null) {
                screen[0] = next;
                print(print, next);
            }
            RecyclerView tiles = screen[0].findViewById(R.id.domain_grid);
            return screen[0] instanceof MainActivity && tiles != null && tiles.getChildCount() > 1;
        });
        print(print, screen[0]);
        return (MainActivity) screen[0];
    }

    private static void print(boolean print, Activity activity) {
        if (print) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Up: an active Wi-Fi network. Down: no active network at all.
     */
    public static void network(boolean up) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        if (up) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        } else {
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /**
     * Lets time pass in small steps until done holds; fails after 20 s of real time.
     */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the given time pass on the main looper, with the background threads running beside.
     */
    public static void pass(long millis) {
        long until = SystemClock.uptimeMillis() + millis;
        runUntil(() -> SystemClock.uptimeMillis() >= until);
    }

    /**
     * Starts the oldest activity that the app asked for and that is not started yet, as the
     * system would, or gives null.
     */
    public static Activity startNext() {
        List<Intent> asked = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            asked.add(0, intent); // the shadow gives the newest first
        }
        pending.addAll(asked);
        return pending.isEmpty() ? null : start(pending.poll());
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the app to ask for an activity of the given type, starting every activity it
     * asks for on the way, and returns it.
     */
    public static <T extends Activity> T follow(Class<T> type) {
        Activity[] reached = new Activity[1];
        runUntil(() -> {
            Activity next = startNext();
            if (next != null) {
                reached[0] = next;
            }
            return type.isInstance(reached[0]);
        });
        return type.cast(reached[0]);
    }

    /**
     * Waits for the app to ask for activities, then starts all that it asked for, in order.
     */
    public static List<Activity> chain() {
        List<Activity> started = new ArrayList<>();
        runUntil(() -> {
            for (Activity next; (next = startNext()) != null; ) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        return started;
    }

    /**
     * Taps the given row of the activity's list once it is shown.
     */
    public static void tap(Activity on, int listId, int row) {
        RecyclerView[] list = {null};
        runUntil(() -> (list[0] = on.findViewById(listId)) != null
                && list[0].findViewHolderForAdapterPosition(row) != null);
        list[0].findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Taps the row of the list that shows the given text, once it is shown.
     */
    public static void tap(RecyclerView list, String text) {
        ArrayList<View> found = new ArrayList<>();
        runUntil(() -> {
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        list.findContainingItemView(found.get(0)).performClick();
    }

    /**
     * The page that the article screen shows, once it has been loaded into its WebView.
     */
    public static String page(Activity article) {
        WebView web = article.findViewById(R.id.page_content);
        runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * A request for the URL as the WebView hands it to the app's WebViewClient.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The texts of all shown TextViews (buttons and tabs included) of the activity, in view order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
