/*
 * Checks MainActivity's start flow, its permission handling, the on-off switch that starts, binds,
 * unbinds and stops ServiceFindPhone, the state shown after a restart, back handling and the
 * settings menu. The action state stored in AppPreferences decides what a launch shows, and Host
 * supplies the permissions and the bound service each test needs. Started and stopped services are
 * read from the shadow application's queues, and each read consumes one entry.
 */
package com.module.findphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.module.findphone.activity.MainActivity;
import com.module.findphone.activity.SettingActivity;
import com.module.findphone.config.AppPreferences;
import com.module.findphone.service.ServiceFindPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.setClockToNow();
    }

    private static String description(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_tv_description)).getText().toString();
    }

    private static int switchIcon(MainActivity activity) {
        // Gives the resource id the switch icon's drawable was created from, so icons compare as
        // ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.main_iv_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsAccessRightsDialogAndOkAsksForBoth() {
        MainActivity activity = Host.launchMain().get();
        // With no permissions granted in this test, the launch shows the access-rights dialog.
        AlertDialog dialog = Host.dialog(activity, "TAG_DIALOG_ACCESS_RIGHTS");
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are asked for in one request, in this order.
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedPermissionsRestoreStoredStateAndStartService() {
        MainActivity activity = Host.launchMain().get();
        // The service is hosted before the permission result so that the activity's bindService
        // gets a binder.
        Host.hostFindService();
        Host.grantRequiredPermissions();
        // Request code 400 with empty arrays; the permissions were granted through the shadow just
        // before.
        activity.onRequestPermissionsResult(400, new String[0], new int[0]);
        Host.idle();

        assertEquals(activity.getString(R.string.main_stop_desc), description(activity));
        assertEquals(ServiceFindPhone.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(MainActivity.getService());
        // Robolectric's device has no ringtone, so the user is asked to pick one.
        assertEquals(activity.getString(R.string.toast_need_to_set_ringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionsCloseTheScreen() {
        MainActivity activity = Host.launchMain().get();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only one of the two permissions is granted and the result reports a denial, so the
        // screen shows a toast and finishes.
        activity.onRequestPermissionsResult(400, new String[0], new int[] { PackageManager.PERMISSION_DENIED });

        assertEquals(activity.getString(R.string.toast_must_accept_required), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchTurnsServiceOnInForegroundAndOff() throws Exception {
        Host.grantRequiredPermissions();
        // Stored as off, so the launch shows the off icon and the click turns detection on.
        AppPreferences.setActionState(Host.app(), false);
        MainActivity activity = Host.launchMain().get();
        ServiceController<ServiceFindPhone> service = Host.hostFindService();
        assertEquals(R.drawable.ic_service_off, switchIcon(activity));

        activity.findViewById(R.id.main_iv_switch).performClick();
        Host.idle();
        assertTrue(AppPreferences.getActionState(activity));
        assertEquals(activity.getString(R.string.main_stop_desc), description(activity));
        assertEquals(R.drawable.ic_service_on, switchIcon(activity));
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(ServiceFindPhone.class.getName(), started.getComponent().getClassName());
        assertSame(service.get(), MainActivity.getService());

        // Delivers the start intent the activity sent, as the system would, so the service runs
        // onStartCommand.
        service.withIntent(started).startCommand(0, 1);
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification has this fixed id and is ongoing; tapping it opens
        // MainActivity.
        assertEquals(3531, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ongoing.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.main_iv_switch).performClick();
        assertFalse(AppPreferences.getActionState(activity));
        assertEquals(activity.getString(R.string.main_start_desc), description(activity));
        assertEquals(R.drawable.ic_service_off, switchIcon(activity));
        // The activity itself is the ServiceConnection, and switching off unbinds it and stops the
        // service.
        assertTrue(shadowOf(Host.app()).getUnboundServiceConnections().contains(activity));
        assertEquals(ServiceFindPhone.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void restartShowsStoredStateAndStoresDefaultRingtone() {
        Host.installRingtone();
        Host.grantRequiredPermissions();
        AppPreferences.setActionState(Host.app(), false);
        MainActivity off = Host.launchMain().get();
        assertEquals(off.getString(R.string.main_start_desc), description(off));
        // With the action state off, the launch starts no service, yet it still stores the media
        // store's ringtone with id 1 as the default.
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals("content://media/internal/audio/media/1", AppPreferences.getRingtone(off));

        AppPreferences.setActionState(Host.app(), true);
        ServiceController<ServiceFindPhone> service = Host.hostFindService();
        MainActivity on = Host.launchMain().get();
        assertEquals(on.getString(R.string.main_stop_desc), description(on));
        assertEquals(R.drawable.ic_service_on, switchIcon(on));
        // Stored as on, a launch starts the service and binds the hosted instance.
        assertNotNull(shadowOf(Host.app()).getNextStartedService());
        assertSame(service.get(), MainActivity.getService());
    }

    @Test
    public void backTwiceWithinThreeSecondsCloses() throws Exception {
        Host.grantRequiredPermissions();
        Host.hostFindService();
        MainActivity activity = Host.launchMain().get();

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_backpressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        int toasts = ShadowToast.shownToastCount();
        // Three real seconds pass; the press after them shows the toast again instead of
        // finishing, and the press right after that one finishes.
        Thread.sleep(3000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsMenuOpensSettings() {
        Host.grantRequiredPermissions();
        Host.hostFindService();
        MainActivity activity = Host.launchMain().get();
        // clickMenuItem is true when the activity handled the item, and the settings screen is
        // then the next started activity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
