/*
 * Checks that SettingActivity shows the stored preferences, writes each change back to
 * AppPreferences, and restarts the clap detector of the running service when its rule or
 * sensitivity changes. Every AudioRecord the detector opens passes through setUp's source
 * provider, so the recorders set counts how many times the detector started. Dialogs are reached
 * through Host.dialog by fragment tag after a click and an idle, and the looper is drained after
 * each press so stored values can be read at once.
 */
package com.module.findphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.module.findphone.activity.SettingActivity;
import com.module.findphone.config.AppPreferences;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The microphone recorders that the service's detector opens. */
    private final Set<AudioRecord> recorders = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private SettingActivity activity;

    @Before
    public void setUp() {
        Host.setClockToNow();
        // Each new recorder is added to the set and fed silence, so the detector runs but never
        // hears a clap.
        ShadowAudioRecord.setSourceProvider(recorder -> {
            recorders.add(recorder);
            return new ServiceFindPhoneTest.ClapSource();
        });
        // Every sound plays, so that a Ringtone can be made for any URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Stops the detector left running on the static service, so its thread stops reading
        // before the next test.
        if (com.module.findphone.activity.MainActivity.getService() != null) {
            com.module.findphone.activity.MainActivity.getService().stopClapDetector();
        }
    }

    private SettingActivity open() {
        // setup() takes the screen through its startup lifecycle, so the views already show the
        // stored values.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return activity;
    }

    /** Starts the main screen with detection on, so that MainActivity.getService() is running. */
    private void runService() {
        Host.grantRequiredPermissions();
        AppPreferences.setActionState(Host.app(), true);
        Host.hostFindService();
        // Launching MainActivity with the state on and the permissions granted is what starts and
        // binds the service.
        Host.launchMain();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SwitchCompat switchView(int id) {
        return activity.findViewById(id);
    }

    private AlertDialog click(int id, String tag) {
        activity.findViewById(id).performClick();
        // The dialog fragment is only added once the main looper runs.
        Host.idle();
        return Host.dialog(activity, tag);
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void showsStoredValues() {
        // Rule 1 reads as "always" on screen, and the ringtone label comes from the one-row media
        // store.
        AppPreferences.setActionRules(Host.app(), 1);
        AppPreferences.setSensitivity(Host.app(), 7);
        AppPreferences.setStopAlert(Host.app(), 45);
        AppPreferences.setVolume(Host.app(), 80);
        AppPreferences.setStopDetect(Host.app(), true);
        AppPreferences.setStopStartHour(Host.app(), 8);
        AppPreferences.setStopStartMinute(Host.app(), 30);
        AppPreferences.setStopEndHour(Host.app(), 13);
        AppPreferences.setStopEndMinute(Host.app(), 5);
        AppPreferences.setAlertSound(Host.app(), false);
        AppPreferences.setAlertFlash(Host.app(), true);
        AppPreferences.setRingtone(Host.app(), "content://media/internal/audio/media/1");
        Host.installRingtone();
        open();

        assertEquals(activity.getString(R.string.settings_rules_always), text(R.id.setting_tv_actionrules));
        assertEquals("7", text(R.id.setting_tv_sensitivity));
        assertEquals("45 seconds", text(R.id.setting_tv_stopalert));
        assertEquals("80%", text(R.id.setting_tv_volume));
        assertTrue(switchView(R.id.setting_sc_stop_detect).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_ll_stop_detecttime).getVisibility());
        // Quiet-hour times are shown in 12-hour form with AM or PM first: 8:30 is "AM 08 : 30" and
        // 13:05 is "PM 01 : 05".
        assertEquals("AM 08 : 30", text(R.id.setting_btn_stop_from));
        assertEquals("PM 01 : 05", text(R.id.setting_btn_stop_to));
        assertFalse(switchView(R.id.setting_sc_sound).isChecked());
        assertTrue(switchView(R.id.setting_sc_vibrate).isChecked());
        assertTrue(switchView(R.id.setting_sc_flash).isChecked());
        assertEquals("1.0", text(R.id.settings_tv_buildversion));
        assertEquals("Chime", text(R.id.setting_tv_ringtone));

        // Unchecking stores false at once and hides the time row, with no dialog.
        switchView(R.id.setting_sc_stop_detect).setChecked(false);
        assertFalse(AppPreferences.getStopDetect(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.setting_ll_stop_detecttime).getVisibility());
    }

    @Test
    public void actionRulesStoreChoiceAndSwitchTheDetector() {
        runService();
        open();
        // No rule was stored, so the default rule 0 shows as screen-off.
        assertEquals(activity.getString(R.string.settings_rules_screenoff), text(R.id.setting_tv_actionrules));

        AlertDialog dialog = click(R.id.setting_ll_action_rules, "TAG_DIALOG_ACTION_RULES");
        // Item 1 is stored and applied at once, and the running service opens its first recorder.
        dialog.getListView().performItemClick(null, 1, 1);
        Host.idle();
        assertEquals(1, AppPreferences.getActionRules(activity));
        assertEquals(activity.getString(R.string.settings_rules_always), text(R.id.setting_tv_actionrules));
        assertEquals(1, recorders.size());
        assertFalse(dialog.isShowing());

        click(R.id.setting_ll_action_rules, "TAG_DIALOG_ACTION_RULES").getListView().performItemClick(null, 0, 0);
        Host.idle();
        assertEquals(0, AppPreferences.getActionRules(activity));
        assertEquals(activity.getString(R.string.settings_rules_screenoff), text(R.id.setting_tv_actionrules));
        // Stopped: choosing "always" again opens a new recorder.
        click(R.id.setting_ll_action_rules, "TAG_DIALOG_ACTION_RULES").getListView().performItemClick(null, 1, 1);
        Host.idle();
        // Two recorders in all: rule 0 stopped the first detector and rule 1 opened a new one.
        assertEquals(2, recorders.size());
    }

    @Test
    public void seekBarDialogsStoreAtOnceAndOkKeepsValue() {
        AppPreferences.setActionRules(Host.app(), 1);
        runService();
        // Started by hand, so the sensitivity change has a running detector to restart.
        com.module.findphone.activity.MainActivity.getService().startClapDetector();
        open();

        // The bar stores each move at once; OK only keeps the value it was moved to.
        AlertDialog dialog = moveBar(R.id.setting_ll_sensitivity, "TAG_DIALOG_SENSITIVITY", 1, 10, 5, 9);
        assertEquals(9, AppPreferences.getSensitivity(activity));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("9", text(R.id.setting_tv_sensitivity));
        // A changed sensitivity restarts the detector with a new recorder.
        assertEquals(2, recorders.size());

        dialog = moveBar(R.id.setting_ll_stop_alert, "TAG_DIALOG_STOP_ALARM", 5, 60, 30, 12);
        assertEquals(12, AppPreferences.getStopAlert(activity));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("12 seconds", text(R.id.setting_tv_stopalert));

        dialog = moveBar(R.id.setting_ll_volume, "TAG_DIALOG_VOLUME", 0, 100, 50, 90);
        assertEquals(90, AppPreferences.getVolume(activity));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("90%", text(R.id.setting_tv_volume));
    }

    /** Opens a seek-bar dialog, checks its range and stored start, and moves the bar to value. */
    private AlertDialog moveBar(int row, String tag, int min, int max, int from, int value) {
        AlertDialog dialog = click(row, tag);
        SeekBar bar = dialog.findViewById(R.id.discrete_seekbar);
        assertEquals(min, bar.getMin());
        assertEquals(max, bar.getMax());
        assertEquals(from, bar.getProgress());
        // The value is stored from this move alone, before any button is pressed.
        bar.setProgress(value);
        return dialog;
    }

    @Test
    public void seekBarCancelPutsBackShownValue() {
        open();
        // 8 lies within each range, so every bar really moves before cancel puts back 5, 30 and
        // 50.
        press(moveBar(R.id.setting_ll_sensitivity, "TAG_DIALOG_SENSITIVITY", 1, 10, 5, 8), DialogInterface.BUTTON_NEGATIVE);
        press(moveBar(R.id.setting_ll_stop_alert, "TAG_DIALOG_STOP_ALARM", 5, 60, 30, 8), DialogInterface.BUTTON_NEGATIVE);
        press(moveBar(R.id.setting_ll_volume, "TAG_DIALOG_VOLUME", 0, 100, 50, 8), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, AppPreferences.getSensitivity(activity));
        assertEquals(30, AppPreferences.getStopAlert(activity));
        assertEquals(50, AppPreferences.getVolume(activity));
        // The label still shows the value from before the move.
        assertEquals("5", text(R.id.setting_tv_sensitivity));
    }

    private void pickTime(int button, String tag, int hour, int minute) {
        activity.findViewById(button).performClick();
        Host.idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        // done_button commits the set time as a user's pick would.
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        Host.idle();
    }

    @Test
    public void quietHoursPickersStoreValidTimesOnly() {
        AppPreferences.setStopDetect(Host.app(), true);
        open();
        // The end is picked first, so the later start picks are checked against 13:05.
        pickTime(R.id.setting_btn_stop_to, "TIMEPICKER_TO", 13, 5);
        assertEquals(13, AppPreferences.getStopEndHour(activity));
        assertEquals(5, AppPreferences.getStopEndMinute(activity));
        assertEquals("PM 01 : 05", text(R.id.setting_btn_stop_to));

        pickTime(R.id.setting_btn_stop_from, "TIMEPICKER_FROM", 14, 0);
        assertEquals(activity.getString(R.string.toast_time_is_invalid), ShadowToast.getTextOfLatestToast());
        // -1 is the start hour read before any valid pick; 14:00 comes after the 13:05 end and is
        // rejected.
        assertEquals(-1, AppPreferences.getStopStartHour(activity));

        pickTime(R.id.setting_btn_stop_from, "TIMEPICKER_FROM", 8, 30);
        assertEquals(8, AppPreferences.getStopStartHour(activity));
        assertEquals(30, AppPreferences.getStopStartMinute(activity));
        assertEquals("AM 08 : 30", text(R.id.setting_btn_stop_from));

        // Cleared so that the next check can pass only on a toast from the new pick.
        ShadowToast.reset();
        // 8:29 is before the 8:30 start, so this end is rejected and 13:05 stays.
        pickTime(R.id.setting_btn_stop_to, "TIMEPICKER_TO", 8, 29);
        assertEquals(activity.getString(R.string.toast_time_is_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(13, AppPreferences.getStopEndHour(activity));
    }

    @Test
    public void soundAndVibrateSwitchesStoreAtOnce() {
        open();
        switchView(R.id.setting_sc_sound).performClick();
        switchView(R.id.setting_sc_vibrate).performClick();
        // Each switch writes its new value as soon as it is clicked.
        assertFalse(AppPreferences.getAlertSound(activity));
        assertFalse(AppPreferences.getAlertVibrate(activity));
    }

    @Test
    public void flashAsksForCameraPermission() {
        open();
        SwitchCompat flash = switchView(R.id.setting_sc_flash);
        // Clicking the flash switch stores nothing yet; it opens the camera-access dialog first.
        flash.performClick();
        Host.idle();
        AlertDialog dialog = Host.dialog(activity, "TAG_DIALOG_ACCESS_CAMERA");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Declining the camera dialog unchecks the switch and stores false.
        assertFalse(flash.isChecked());
        assertFalse(AppPreferences.getAlertFlash(activity));

        flash.performClick();
        Host.idle();
        dialog = Host.dialog(activity, "TAG_DIALOG_ACCESS_CAMERA");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);
        // Request code 404 with a denial unchecks the switch again.
        activity.onRequestPermissionsResult(404, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(flash.isChecked());

        // The switch is checked again by hand, so that the granted result can be seen to store
        // true.
        flash.setChecked(true);
        activity.onRequestPermissionsResult(404, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(AppPreferences.getAlertFlash(activity));
    }

    @Test
    public void ringtoneRowOpensPickerAndStoresPick() {
        Uri stored = Uri.parse("content://media/internal/audio/media/3");
        AppPreferences.setRingtone(Host.app(), stored.toString());
        open();
        Host.installRingtone();
        activity.findViewById(R.id.setting_ll_ringtone).performClick();
        // The click starts the system ringtone picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picker opens at the ringtone already stored.
        assertEquals(stored, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        Uri picked = Uri.parse("content://media/internal/audio/media/9");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // The picked URI is stored as its string.
        assertEquals(picked.toString(), AppPreferences.getRingtone(activity));
        // Every query to the media store returns the "Chime" row, so the label shows that title
        // for id 9 as well.
        assertEquals("Chime", text(R.id.setting_tv_ringtone));

        // From here startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, and the screen shows a toast instead.
        shadowOf(Host.app()).checkActivities(true);
        activity.findViewById(R.id.setting_ll_ringtone).performClick();
        assertEquals(activity.getString(R.string.toast_exception_activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensBrowser() {
        open();
        activity.findViewById(R.id.setting_ll_privacy_policy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, not the rest of the link.
        assertEquals("https", browser.getData().getScheme());

        shadowOf(Host.app()).checkActivities(true);
        activity.findViewById(R.id.setting_ll_privacy_policy).performClick();
        // The check only requires that some toast was shown.
        assertNotNull(ShadowToast.getLatestToast());
    }
}
