/*
 * Shows a smart banner ad inside a RelativeLayout supplied by the caller, unless the stored
 * ad-video time falls on today; RewardedAdManager records that time when a reward is granted. The
 * constructor checks that time, builds the AdView and starts the first load. The listener then
 * either sizes the container to the banner and swaps the banner in, or lets the container wrap its
 * content on failure. resume, pause, loadAd, hide and destroy forward lifecycle calls from the
 * host screen, and each does nothing once its AdView or container is null.
 */
package com.module.findphone.ads;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.module.findphone.config.AppPreferences;

public class BannerAdManager {
    private AdView adView;
    private RelativeLayout container;
    private RelativeLayout.LayoutParams adLayoutParams;

    public BannerAdManager(Context context, RelativeLayout container) {
        // DateUtils.isToday compares the stored millisecond timestamp with the current local day.
        // For a reward granted at 09:00 today, every construction until midnight returns here and
        // leaves adView and container null, so the other methods become no-ops and no banner is
        // requested.
        long lastShowing = AppPreferences.getAdVideoTime(context);
        boolean isToday =  DateUtils.isToday(lastShowing);
        if (isToday) {
            return;
        }
        this.container = container;
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);

            // These wrap-content params, centred horizontally, are reused each time a loaded
            // banner is added to the container.
            adLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // On a successful load the container first gets the banner's pixel height, so
                    // the reserved space matches the ad. It is then emptied before the AdView is
                    // added, so a reload never tries to add a view that already has this parent.
                    if (BannerAdManager.this.container != null) {
                        BannerAdManager.this.container.getLayoutParams().height = adView.getAdSize().getHeightInPixels(context);

                        BannerAdManager.this.container.removeAllViews();
                        BannerAdManager.this.container.addView(adView, adLayoutParams);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (BannerAdManager.this.container != null) {
                        // A failed load returns the container to wrap-content height. Any
                        // exception here, for example from a container that has no layout params
                        // yet, is ignored so the failure callback cannot crash the app.
                        try {
                            BannerAdManager.this.container.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        } catch (Exception e) {}
                    }
                }
            });
        }

        adView.loadAd(new AdRequest.Builder().build());
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * The container is emptied and released before the AdView is destroyed. Because container
     * becomes null, a listener callback that arrives later skips the layout changes.
     */
    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public void loadAd() {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Only the container is hidden, and the AdView keeps running until pause or destroy. No method
     * here makes the container visible again.
     */
    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
