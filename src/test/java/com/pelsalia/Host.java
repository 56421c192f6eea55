package com.pelsalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the network, the passing of time (the main looper beside
 * the app's background threads), and starting each activity that the app asks for.
 */
public final class Host {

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
    }

    /**
     * Starts the app as a launcher would and lets it run until MainActivity shows its domain
     * tiles; with print, each screen reached is printed with its visible texts.
     */
    public static MainActivity launch(boolean print) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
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
        long until = android.os.SystemClock.uptimeMillis() + millis;
        runUntil(() -> android.os.SystemClock.uptimeMillis() >= until);
    }

    /**
     * Starts the activity that the app asked for next, as the system would, or gives null.
     */
    public static Activity startNext() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return start(intent);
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
