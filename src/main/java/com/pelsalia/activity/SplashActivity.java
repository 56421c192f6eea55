/*
 * Shows an animated logo, then gates entry to LoadingActivity behind an in-app update check and an
 * occasional interstitial ad. After a 2000 ms delay, navigateRunnable calls checkForAppUpdate; if
 * an immediate update is available and allowed it starts the update flow, and otherwise, or if the
 * check fails, loadAdThenNavigate decides from a stored launch counter whether to load and show an
 * interstitial. The ad paths reach goToLoadingScreen once the ad is dismissed, fails, or is not
 * needed, and that method increments the counter and closes this screen. A cancelled or failed
 * update shows a message whose OK re-runs the check, and onResume resumes an update flow already
 * in progress.
 */
package com.pelsalia.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.pelsalia.R;
import com.pelsalia.utils.StaticValues;
import com.pelsalia.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements Util.NotifyListener {

    RelativeLayout splashLayout;
    ImageView logoView;
    Animation logoAnimation;
    private InterstitialAd interstitialAd;
    String tag = "SplashActivity";

    /**
     * Created while the activity is being built on the main thread, so the delayed runnable runs
     * there; onDestroy removes it so the update check does not start after the screen is gone.
     */
    Handler handler = new Handler();
    /**
     * The request code given to startUpdateFlowForResult, which onActivityResult recognizes.
     */
    private final int updateRequestCode = 100;
    /**
     * Null until checkForAppUpdate first runs, which onResume checks; each call to
     * checkForAppUpdate replaces it with a new manager.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Posted once from onCreate; starting the update check is the single entry into the navigation
     * chain.
     */
    Runnable navigateRunnable = () -> {
        checkForAppUpdate();
    };

    /**
     * Marks the first start as done and adds one to the stored AdsStopperKey count before leaving,
     * so each pass through here raises the count that both the interstitial rule and the banner
     * rule compare against; for example, a stored 6 becomes 7.
     */
    void goToLoadingScreen() {
        Log.d(tag, "&&&& goToLoadingScreen");
        Util.storeBooleanInSharedPref(getApplicationContext(), StaticValues.firstStartKey, false);
        Util.storeIntIntoSharedPrefrence(getApplicationContext()
                , StaticValues.AdsStopperKey
                , Util.retrieveIntFromSharedPrefrence(getApplicationContext(),
                        StaticValues.AdsStopperKey) + 1);
        loadIntent(new Intent(SplashActivity.this, LoadingActivity.class));
    }

    /**
     * CLEAR_TOP plus finish removes the splash from the back stack, so back from the next screen
     * does not return here.
     */
    public void loadIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The three log lines only report the counter, the repetition factor and their remainder.
     */
    void loadAdThenNavigate() {
        Log.d(tag, "Adstopper : " +
                Util.retrieveIntFromSharedPrefrence(getApplicationContext(),
                        StaticValues.AdsStopperKey));

        Log.d(tag, "Adstopper : rep factor : " +
                getResources().getInteger(R.integer.ads_repetition_factor));
        Log.d(tag, "Adstopper mod : " +
                Util.retrieveIntFromSharedPrefrence(getApplicationContext(),
                StaticValues.AdsStopperKey) % getResources().getInteger(R.integer.ads_repetition_factor));

        // An interstitial is requested only when the counter is above interstitial_ad_end_count
        // and is an exact multiple of ads_repetition_factor; otherwise the user goes straight on.
        // For example, with an end count of 2 and a factor of 3, counts 3 and 6 load an ad, 4 and
        // 5 do not, and 0 to 2 never do.
        if (Util.retrieveIntFromSharedPrefrence(getApplicationContext(),
                StaticValues.AdsStopperKey) > getResources().getInteger(R.integer.interstitial_ad_end_count)
                && Util.retrieveIntFromSharedPrefrence(getApplicationContext(), StaticValues.AdsStopperKey)
                % getResources().getInteger(R.integer.ads_repetition_factor) == 0) {
            // The two test device ids from resources are set globally on MobileAds before the
            // request, so ads served to those devices are test ads.
            List<String> deviceIdList = new ArrayList<>();
            deviceIdList.add(getResources().getString(R.string.test_device_1));
            deviceIdList.add(getResources().getString(R.string.test_device_2));

            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(deviceIdList).build();
            MobileAds.setRequestConfiguration(configuration);
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous: this method returns at once and navigation happens later
            // from one of the callbacks below.
            InterstitialAd.load(
                    this,
                    getResources().getString(R.string.interstitial_ad),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // The interstitialAd reference stays null until
                            // an ad is loaded.
                            interstitialAd = ad;
                            Log.d(tag, "&&&& onAdLoaded : AdsStopperKey : " +
                                    Util.retrieveIntFromSharedPrefrence(getApplicationContext(),
                                            StaticValues.AdsStopperKey));
                            // On arrival the counter is checked again against the end count only,
                            // not the repetition factor; if it is no longer above the threshold
                            // the ad is not shown and the user moves on.
                            if (Util.retrieveIntFromSharedPrefrence(getApplicationContext(),
                                    StaticValues.AdsStopperKey) > getResources().getInteger(R.integer.interstitial_ad_end_count)) {
                                interstitialAd.show(SplashActivity.this);
                            } else {
                                Log.d(tag, "&&&& onAdLoaded : interstitial ad is hidden");
                                goToLoadingScreen();
                            }

                            // The callback is attached right after show is called. Dismissal and
                            // show failure both clear the reference and navigate, while a
                            // successful show only logs, so the user leaves the splash after
                            // closing the ad.
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            interstitialAd = null;
                                            Log.d("TAG", "The ad was dismissed.");
                                            goToLoadingScreen();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            interstitialAd = null;
                                            Log.d("TAG", "The ad failed to show.");
                                            goToLoadingScreen();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            Log.d("TAG", "The ad was shown.");
                                        }
                                    });
                            Log.i("Ads", "&&&& onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i(tag, loadAdError.getMessage());
                            // A failed load still navigates, so the user is not left waiting on
                            // the splash for an ad.
                            interstitialAd = null;
                            goToLoadingScreen();
                        }
                    });
        } else {
            goToLoadingScreen();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the update flow's result is handled: OK goes on to the ad and loading screen, while
        // cancel or failure shows a message whose OK button re-runs the update check and whose
        // Cancel does nothing.
        if (requestCode == updateRequestCode) {
            if (resultCode == RESULT_OK) {
                loadAdThenNavigate();
            } else {
                // If the update is cancelled or fails,
                // you can request to start the update again.
                Util.displayErrorMessage(this, "Please update app to proceed", notifyListener);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Resets shared static state on each launch of this screen: the previous-session layout
        // flag is turned on and the favourites list is replaced by an empty one.
        StaticValues.isPreviousSessionLayoutVisible = true;
        StaticValues.favouriteDisplayPages = new ArrayList<>();
        splashLayout = findViewById(R.id.splash_layout);
        logoView = findViewById(R.id.imagelogo);
        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.from_up);
        logoView.setAnimation(logoAnimation);

        // The update check starts 2000 ms after creation; onDestroy cancels it if the screen
        // closes first.
        handler.postDelayed(navigateRunnable, 2000);

        Log.w("## ** PayLoad : ", "Start to Load");
        // Every launch extra is logged; only an entry whose key equals URL, ignoring case, is
        // saved as a string.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.w("## ** Key: " + key, " Value: " + value);
                // The value is stored under the key as received, so url and URL end up as
                // different preference entries.
                if(key.equalsIgnoreCase("URL")){
                    Log.w("## ** URL : " + key, " Value: " + value);
                    Util.storeStringInSharedPref(getApplicationContext(), key, value.toString());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(navigateRunnable);
    }

    /**
     * Runs on every resume, including the return from the update screen; once the manager exists
     * it re-queries update info so an update already in progress is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                resumeUpdateIfDownloaded(appUpdateInfo);
                            });
        }
    }

    /**
     * The immediate flow starts only when an update is available and the immediate type is
     * allowed; its outcome arrives in onActivityResult under updateRequestCode. In any other state
     * the user goes straight to the ad and loading logic.
     */
    private void handleImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.UPDATE_AVAILABLE
                // Checks whether the platform allows the specified type of update.
                && appUpdateInfo.isUpdateTypeAllowed(
                AppUpdateType.IMMEDIATE)) {
            // Request the update.

            Log.d(tag, "immediate");
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        updateRequestCode
                );
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(tag, "no update");
            loadAdThenNavigate();
        }
    }

    /**
     * Acts only when an update flow started by the app is already in progress, restarting the
     * immediate flow with the same request code; in every other state it does nothing.
     */
    private void resumeUpdateIfDownloaded(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed update check does not block entry; it continues exactly as if no update were
     * available.
     */
    private void onUpdateCheckFailed(Exception e) {
        loadAdThenNavigate();
    }

    /**
     * Creates a new manager on each call and makes two separate getAppUpdateInfo requests, one
     * with the success handler and one with the failure handler, so navigation is started from
     * handleImmediateUpdate or from onUpdateCheckFailed.
     */
    void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::handleImmediateUpdate);
        appUpdateManager.getAppUpdateInfo().addOnFailureListener(this::onUpdateCheckFailed);
    }

    /**
     * These activity-level callbacks are empty; the update message is shown with the
     * notifyListener field below as its listener.
     */
    @Override
    public void onCancelClicked() {
    }

    @Override
    public void onOkClicked() {
    }

    /**
     * OK restarts the whole update check, which builds a new manager and may start the update flow
     * again.
     */
    private final Util.NotifyListener notifyListener = new Util.NotifyListener() {
        @Override
        public void onCancelClicked() {
        }

        @Override
        public void onOkClicked() {
            checkForAppUpdate();
        }
    };

}
