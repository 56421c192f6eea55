/*
 * Checks SplashActivity on its own, started with Host.start rather than launched through to the
 * main screen. Each test looks at which activity it asks for next, its update dialog, its log, and
 * the ad counter kept in shared preferences. nextStarted polls the application's started-activity
 * queue while time passes. interstitialAsked reads INFO lines logged under the SplashActivity tag,
 * and collect walks the view tree for views with the adView id. Each test resets static state and
 * goes online first.
 */
package com.pelsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.play.core.install.model.ActivityResult;
import com.pelsalia.activity.LoadingActivity;
import com.pelsalia.activity.MainActivity;
import com.pelsalia.activity.SplashActivity;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SplashActivity: the Play update check, the interstitial gate and the banners, with the ads
 * stand-in answering "no ad".
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.network(true);
    }

    @Test
    public void cancelledOrFailedUpdateAsksToUpdateAndOkChecksAgain() {
        SplashActivity splash = (SplashActivity) Host.start(Host.launcher());
        // A fresh start asks for LoadingActivity at once; draining it here leaves the queue empty
        // for the checks in the loop.
        assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A cancelled update and a failed in-app update are both fed back under request code 100
        // and must be handled alike.
        for (int result : new int[]{Activity.RESULT_CANCELED, ActivityResult.RESULT_IN_APP_UPDATE_FAILED}) {
            splash.onActivityResult(100, result, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Please update app to proceed", shadowOf(dialog).getMessage().toString());
            // Three seconds pass with the dialog open and nothing may be started: the app waits
            // for the button instead of going on by itself.
            Host.pass(3000);
            assertNull(shadowOf(Host.app()).getNextStartedActivity());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button runs the check again, which again asks for LoadingActivity.
            assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void interstitialIsAskedForOnlyAboveTwoOnMultiplesOfThree() {
        // Counts 0 to 6 take in both multiples of three above two, 3 and 6, the values between,
        // and 0, which is a multiple of three but must not ask.
        for (int count = 0; count <= 6; count++) {
            // The log is cleared each round so interstitialAsked sees only this start's lines.
            ShadowLog.clear();
            Util.storeIntIntoSharedPrefrence(Host.app(), StaticValues.AdsStopperKey, count);
            Host.start(Host.launcher());
            assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertEquals("count " + count, count == 3 || count == 6, interstitialAsked());
            // Each start raises the stored counter by one, e.g. 3 becomes 4, whether or not the
            // interstitial was asked for.
            assertEquals(count + 1,
                    Util.retrieveIntFromSharedPrefrence(Host.app(), StaticValues.AdsStopperKey));
        }
    }

    @Test
    public void bannersStayHiddenWhenNoAdIsServed() {
        // The launch makes the counter 5, above native_ad_end_count (3): banners are asked for.
        Util.storeIntIntoSharedPrefrence(Host.app(), StaticValues.AdsStopperKey, 4);
        MainActivity main = Host.launch(false);
        // A second is given for the banner requests to be answered; there must be at least one
        // banner, so the loop below cannot pass on an empty list.
        Host.pass(1000);
        List<View> banners = new ArrayList<>();
        collect(main.getWindow().getDecorView(), banners);
        assertFalse(banners.isEmpty());
        for (View banner : banners) {
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to nextStarted
        // consumes exactly one start.
        Host.runUntil(() -> (next[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** SplashActivity logs at INFO level only the interstitial's load error. */
    private static boolean interstitialAsked() {
        return ShadowLog.getLogsForTag("SplashActivity").stream()
                .anyMatch(item -> item.type == Log.INFO);
    }

    private static void collect(View view, List<View> banners) {
        // Matches by id alone at any depth, hidden views included, unlike Host.texts, which skips
        // what is not shown.
        if (view.getId() == R.id.adView) {
            banners.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), banners);
            }
        }
    }
}
