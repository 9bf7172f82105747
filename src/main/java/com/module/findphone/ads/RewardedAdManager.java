/*
 * Drives the app's rewarded video ad and records when the user earns a reward. onRewarded stores
 * the current time through AppPreferences.setAdVideoTime, and BannerAdManager checks that value to
 * skip banners for the rest of that day. After the video closes it is reloaded only if no reward
 * has been stored today. Callers call loadAd, check isLoaded before show, and forward resume,
 * pause and destroy from their lifecycle.
 */
package com.module.findphone.ads;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.module.findphone.config.AppPreferences;

public class RewardedAdManager {
    private Context context;
    private RewardedVideoAd rewardedVideoAd;

    public RewardedAdManager(Context context) {
        this.context = context;
        // getRewardedVideoAdInstance returns a shared instance, so setting the listener here
        // replaces any listener set on it earlier.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                NotificationHelper.log("[ADMOB][onRewarded]");
                // The time is stored in milliseconds since the epoch, so DateUtils.isToday can
                // later compare it with the current day.
                AppPreferences.setAdVideoTime(context, System.currentTimeMillis());
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                NotificationHelper.log("[ADMOB][onRewardedVideoAdLoaded]");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                NotificationHelper.log("[ADMOB][onRewardedVideoAdOpened]");
            }

            @Override
            public void onRewardedVideoStarted() {
                NotificationHelper.log("[ADMOB][onRewardedVideoStarted]");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                NotificationHelper.log("[ADMOB][onRewardedVideoAdClosed]");
                // Example: a reward at 14:00 makes isToday true, and no further video is requested
                // until the next day. Closing without any reward today leaves an older time in
                // place and triggers a reload.
                boolean isToday =  DateUtils.isToday(AppPreferences.getAdVideoTime(context));
                if (!isToday) {
                    rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                            new AdRequest.Builder().build());
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                NotificationHelper.log("[ADMOB][onRewardedVideoAdLeftApplication]");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                NotificationHelper.log("[ADMOB][onRewardedVideoAdFailedToLoad] " + i);
            }

            @Override
            public void onRewardedVideoCompleted() {
                NotificationHelper.log("[ADMOB][onRewardedVideoCompleted]");
            }
        });
    }

    /**
     * resume, pause and destroy all need the context, which is why the constructor keeps it in a
     * field.
     */
    public void resume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }

    public void pause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    public void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
            rewardedVideoAd = null;
        }
    }

    public void loadAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                    new AdRequest.Builder().build());
        }
    }

    public boolean isLoaded() {
        return rewardedVideoAd != null ? rewardedVideoAd.isLoaded() : false;
    }

    public void show() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

}
