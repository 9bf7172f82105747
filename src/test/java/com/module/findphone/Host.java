/*
 * Gives the tests what the Android system would provide: the application, a wall-clock time,
 * permission grants, a launcher start of MainActivity, a bound ServiceFindPhone and a one-row
 * media content provider. launchMain and idle run queued main-looper work at once, so callers see
 * the state settled after each step.
 */
package com.module.findphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.module.findphone.activity.MainActivity;
import com.module.findphone.service.ServiceFindPhone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Does the system's part for the tests: the clock, the launcher, and the service's host. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric's clock starts near 1970; the app's DateUtils.isToday reads it. */
    static void setClockToNow() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    static void idle() {
        // Runs all main-looper tasks already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as the manifest's launcher entry declares it. */
    static ActivityController<MainActivity> launchMain() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails at once if the manifest's launcher entry names any class other than MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through its startup lifecycle until it is visible; the looper
        // is drained afterwards so work it posted has run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The dialog of the screen's dialog fragment shown under tag. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Throws NullPointerException when no fragment has the tag, and ClassCastException when it
        // is not a DialogFragment or its dialog is not an AlertDialog.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void grantRequiredPermissions() {
        // The same two permissions that MainActivity asks for together on first start.
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Creates the service and hands its binder to bindService, as the system would. */
    static ServiceController<ServiceFindPhone> hostFindService() {
        ServiceController<ServiceFindPhone> controller = Robolectric.buildService(ServiceFindPhone.class).create();
        // Only create() has run, so the service has not had onStartCommand; the binder comes from
        // onBind with a null intent.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), ServiceFindPhone.class), controller.get().onBind(null));
        return controller;
    }

    /** The device's media store, holding one ringtone, "Chime", with id 1. */
    static void installRingtone() {
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI, projection, selection and order, so every query returns the same
            // single row.
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title" });
            cursor.addRow(new Object[] { 1, "Chime" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes do nothing: no type, no inserted URI, zero rows changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
