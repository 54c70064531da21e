/*
 * Shows the splash layout and decides how to reach the main screen. When the flavour has ads
 * enabled, a Yandex interstitial is loaded and shown, and _dos_MainActivity is started after it is
 * dismissed or fails to load. When ads are off, the main screen starts at once. Other helpers
 * provide an Appodeal interstitial route and an in-app update check through Play Core.
 */
package by.soldavel.downloader._dos_ui;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import by.soldavel.downloader.R;
import by.soldavel.downloader._dos_Config;
import by.soldavel.downloader._dos_FlavorUtils;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

/**
 * Splash screen; moving on to the main screen is driven by interstitial callbacks (at once when
 * ads are off), not by a timer.
 */
public class _dos_SplashActivity extends AppCompatActivity {
    /**
     * Static, so other classes can read the ads flag after the splash has set it from the flavour
     * in onCreate.
     */
    public static boolean _dos_isAdsEnabled;
    private static final String AdUnitId = "YOUR_YANDEX_AD_UNIT_ID";
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color._dos_grafyfdf));
        }
        setContentView(R.layout._dos_activity_splash);
        _dos_isAdsEnabled = _dos_FlavorUtils._dos_isAdsEnabled(this);

        // Without ads no interstitial is loaded; the main screen opens at once.
        if (_dos_isAdsEnabled) {
            _dos_initMobileAds();
        } else {
            _dos_startPageActivity();
        }
    }

    /**
     * Asks Play Core for update info and, only when an update is available, starts the immediate
     * (blocking) update flow with request code 45; both the launch error and any other failure are
     * reported to Crashlytics.
     */
    private void _dos_checkUpdateApp() {
        try {
            final AppUpdateManager _dos_mAppUpdateManager = AppUpdateManagerFactory.create(this);
            _dos_mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    try {
                        _dos_mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                this,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true).build(),
                                45
                        );
                    } catch (IntentSender.SendIntentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void _dos_startPageActivity() {
        startActivity(new Intent(this, _dos_MainActivity.class));
    }

    private void _dos_initRemoteConfig() {
        _dos_initRuAds();
    }

    /**
     * Initialises Appodeal for interstitials only; its callbacks show the ad as soon as it loads
     * and move on to the main screen on load failure, show failure or close.
     */
    private void _dos_initRuAds() {
        Appodeal.initialize(this, _dos_Config.APP_KEY, Appodeal.INTERSTITIAL);

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                Appodeal.show(_dos_SplashActivity.this, Appodeal.INTERSTITIAL);
            }

            @Override
            public void onInterstitialFailedToLoad() {
                _dos_startPageActivity();
                // The callbacks are cleared after moving on, so a later interstitial event cannot
                // start the main screen a second time.
                Appodeal.setInterstitialCallbacks(null);
            }

            @Override
            public void onInterstitialShowFailed() {
                _dos_startPageActivity();
                Appodeal.setInterstitialCallbacks(null);
            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {
                _dos_startPageActivity();
                Appodeal.setInterstitialCallbacks(null);
            }

            @Override
            public void onInterstitialExpired() {

            }
        });
    }

    /**
     * Builds the Yandex interstitial and sets its listener before loadAd, so the load result is
     * always delivered to it.
     */
    private void _dos_initMobileAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdUnitId);
        final AdRequest adRequestYandex = new AdRequest.Builder().build();

        mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Shown straight away on load; the main screen opens from onAdDismissed, so it
                // never appears underneath the ad.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                _dos_startPageActivity();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
                _dos_startPageActivity();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {
            }

        });
        mInterstitialAd.loadAd(adRequestYandex);
    }

}
