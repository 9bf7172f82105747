/*
 * Drives MainActivity and SettingActivity under Robolectric to check the banner, the
 * rewarded-video ad button with its ad-free dialog, and interstitials. Time moves only through
 * waitSeconds, which advances the main looper's clock, so delayed checks run when a test asks for
 * them. The ad video time in AppPreferences is the shared state: a value dated today means ads are
 * off for that day, and the tests read it back after the dialog.
 */
package com.module.findphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.module.findphone.activity.MainActivity;
import com.module.findphone.activity.SettingActivity;
import com.module.findphone.ads.InterstitialAdManager;
import com.module.findphone.config.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Every test starts with the clock at real time, both required permissions granted and the
     * find-phone service ready for bindService, before any screen is launched.
     */
    @Before
    public void setUp() {
        Host.setClockToNow();
        Host.grantRequiredPermissions();
        Host.hostFindService();
    }

    /**
     * True only when the banner container is visible and holds exactly one child, and that child
     * is an AdView.
     */
    private static boolean showsBanner(AppCompatActivity activity) {
        ViewGroup container = activity.findViewById(R.id.adview_rl_banner);
        return container.getVisibility() == View.VISIBLE && container.getChildCount() == 1
                && container.getChildAt(0) instanceof AdView;
    }

    /**
     * Runs every main-looper task that falls due within the given seconds of simulated time.
     */
    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static View adButton(MainActivity activity) {
        return activity.findViewById(R.id.main_iv_ad);
    }

    private static AlertDialog adFreeDialog(MainActivity activity) {
        return Host.dialog(activity, "TAG_DIALOG_SHOW_AD_FREE");
    }

    private static InterstitialAdManager interstitial(MainActivity activity) {
        // Reads the private field by name; null means the screen made no interstitial.
        return ReflectionHelpers.getField(activity, "interstitialAd");
    }

    @Test
    public void bannerShowsOnBothScreensButNotOnRewardDay() {
        assertTrue(showsBanner(Host.launchMain().get()));
        assertTrue(showsBanner(Robolectric.buildActivity(SettingActivity.class).setup().get()));

        // Storing the rewarded video as watched now makes today a reward day, and screens opened
        // after that show no banner.
        AppPreferences.setAdVideoTime(Host.app(), System.currentTimeMillis());
        assertFalse(showsBanner(Host.launchMain().get()));
        assertFalse(showsBanner(Robolectric.buildActivity(SettingActivity.class).setup().get()));
    }

    @Test
    public void watchingRewardedVideoRemovesAdsForToday() {
        ActivityController<MainActivity> controller = Host.launchMain();
        MainActivity activity = controller.get();
        // Hidden at launch, the button appears only after one second of looper time.
        assertEquals(View.GONE, adButton(activity).getVisibility());
        waitSeconds(1);
        assertEquals(View.VISIBLE, adButton(activity).getVisibility());

        adButton(activity).performClick();
        Host.idle();
        adFreeDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(DateUtils.isToday(AppPreferences.getAdVideoTime(activity)));
        // The banner stays on this screen until it resumes again; only after pause and resume is
        // it gone.
        assertTrue(showsBanner(activity));
        controller.pause().resume();
        assertFalse(showsBanner(activity));

        MainActivity next = Host.launchMain().get();
        waitSeconds(5);
        assertEquals(View.GONE, adButton(next).getVisibility());
        assertFalse(showsBanner(next));
        // A fresh launch on the reward day makes no interstitial at all, and five seconds of
        // checks never show the ad button.
        assertNull(interstitial(next));
    }

    @Test
    public void cancelOnlyClosesAdFreeDialog() {
        MainActivity activity = Host.launchMain().get();
        waitSeconds(1);
        adButton(activity).performClick();
        Host.idle();
        AlertDialog dialog = adFreeDialog(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();

        assertFalse(dialog.isShowing());
        // Zero means no reward time was ever stored, so cancel writes nothing.
        assertEquals(0, AppPreferences.getAdVideoTime(activity));
        assertTrue(showsBanner(activity));
    }

    @Test
    public void adButtonIsCheckedFourTimesAfterResume() {
        ActivityController<MainActivity> controller = Host.launchMain();
        // The shared video is used up, so the checks after this resume find nothing loaded.
        MobileAds.getRewardedVideoAdInstance(Host.app()).destroy(Host.app());
        controller.pause().resume();
        // Four seconds pass with nothing loaded; the load after them then gets two more seconds,
        // and the button staying hidden shows that the checks from that resume had already
        // stopped.
        waitSeconds(4);
        MobileAds.getRewardedVideoAdInstance(Host.app()).loadAd("id", null);
        waitSeconds(2);
        assertEquals(View.GONE, adButton(controller.get()).getVisibility());

        // A new resume with a video loaded starts the checks again, and one second is enough for
        // the button to show.
        controller.pause().resume();
        waitSeconds(1);
        assertEquals(View.VISIBLE, adButton(controller.get()).getVisibility());
    }

    @Test
    public void interstitialShowsOnSomeResumesAndReloadsAfter() {
        ActivityController<MainActivity> controller = Host.launchMain();
        InterstitialAdManager interstitial = interstitial(controller.get());
        waitSeconds(1);
        // Leaving within a second of a resume cancels the check, so no ad opens behind the user.
        for (int resumes = 0; resumes < 20; resumes++) {
            // Twenty rounds of a resume followed straight by a pause, each waited out for two
            // seconds, never use up the loaded interstitial.
            controller.pause().resume().pause();
            waitSeconds(2);
            assertTrue(interstitial.isLoaded());
        }
        controller.resume();
        // The ad shows on only some resumes, so the loop tries up to 40 one-second resumes and
        // stops as soon as the ad is no longer loaded.
        for (int resumes = 0; resumes < 40 && interstitial.isLoaded(); resumes++) {
            controller.pause().resume();
            waitSeconds(1);
        }
        assertFalse("an interstitial was shown", interstitial.isLoaded());

        // The resume after a shown interstitial loads the next one and does not show it.
        controller.pause().resume();
        waitSeconds(2);
        assertTrue(interstitial.isLoaded());
    }
}
