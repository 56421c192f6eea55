/*
 * Checks two home screen features of MainActivity. The rate-us tile shows a CustomDialogBox whose
 * positive button closes it, stores the rate-us flag and starts a store page built from
 * rate_us_uri_prefix and app_link. The related-apps list must show three different entries that
 * match related_apps_json. Tapping an entry opens that app's store page when online and shows the
 * retry dialog when offline.
 */
package com.pelsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.bean.AppBean;
import com.pelsalia.utils.CustomDialogBox;
import com.pelsalia.utils.StaticValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The home screen's rate-us tile and related apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
        main = Host.launch(false);
    }

    private Intent next() {
        // Takes the next intent the app started, or null if there is none; each call consumes one.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void rateNowStoresTheFlagAndOpensTheStorePage() {
        main.findViewById(R.id.rate_us_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogBox && dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive).performClick();

        // The click must dismiss the dialog as well as act on it.
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
                .getBoolean(StaticValues.rateUsKey, false));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getString(R.string.rate_us_uri_prefix) + main.getString(R.string.app_link),
                store.getDataString());
    }

    @Test
    public void threeDistinctRelatedAppsOpenTheStoreOrTheRetryDialogOffline() {
        Map<String, String> urls = new HashMap<>();
        // Builds a name-to-URL map from the JSON, so each shown row can be checked against its own
        // entry.
        for (AppBean app : new Gson().fromJson(main.getString(R.string.related_apps_json), AppBean[].class)) {
            urls.put(app.getAppName(), app.getAppUrl());
        }
        ListView apps = main.findViewById(R.id.apps_list);
        assertEquals(3, apps.getAdapter().getCount());
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            AppBean app = (AppBean) apps.getAdapter().getItem(i);
            assertEquals(urls.get(app.getAppName()), app.getAppUrl());
            shown.put(app.getAppName(), app.getAppUrl());
        }
        // Three keys in the map mean the three rows have different names.
        assertEquals(3, shown.size());

        AppBean first = (AppBean) apps.getAdapter().getItem(0);
        // performItemClick needs the row view, the position and the id; here the id equals the
        // position.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertEquals(main.getString(R.string.rate_us_uri_prefix) + first.getAppUrl(), next().getDataString());

        Host.network(false);
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        // When offline no intent is started, and the retry dialog with its tryagain view appears
        // instead.
        assertNull(next());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing() && retry.findViewById(R.id.tryagain) != null);
    }
}
