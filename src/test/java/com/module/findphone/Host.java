package com.module.findphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as the manifest's launcher entry declares it. */
    static ActivityController<MainActivity> launchMain() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void grantRequiredPermissions() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Creates the service and hands its binder to bindService, as the system would. */
    static ServiceController<ServiceFindPhone> hostFindService() {
        ServiceController<ServiceFindPhone> controller = Robolectric.buildService(ServiceFindPhone.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), ServiceFindPhone.class), controller.get().onBind(null));
        return controller;
    }
}
