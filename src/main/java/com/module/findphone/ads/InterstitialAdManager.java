/*
 * Wraps one full-screen interstitial ad. The constructor creates it and attaches a listener whose
 * only action is to pass each ad event name to NotificationHelper.log. Callers drive it in the
 * order load, isLoaded, show. Nothing reloads the ad after it closes, so another load call is
 * needed before the next show.
 */
package com.module.findphone.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    private Context context;
    private InterstitialAd interstitialAd;

    public InterstitialAdManager(Context context) {
        this.context = context;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The listener has no side effects beyond these log calls; the error code of a failed load
        // is appended to its message.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NotificationHelper.log("[ADMOB][INTERSTITIAL][onAdLoaded]");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                NotificationHelper.log("[ADMOB][INTERSTITIAL][onAdFailedToLoad] " + i);
            }

            @Override
            public void onAdOpened() {
                NotificationHelper.log("[ADMOB][INTERSTITIAL][onAdOpened]");
            }

            @Override
            public void onAdLeftApplication() {
                NotificationHelper.log("[ADMOB][INTERSTITIAL][onAdLeftApplication]");
            }

            @Override
            public void onAdClosed() {
                NotificationHelper.log("[ADMOB][INTERSTITIAL][onAdClosed]");
            }
        });
    }

    public void load() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Returns false rather than throwing when the ad object is missing, so callers can guard show
     * with this check.
     */
    public boolean isLoaded() {
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }

    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }
}
