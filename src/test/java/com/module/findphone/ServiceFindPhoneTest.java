/*
 * Runs ServiceFindPhone against a scripted microphone: ClapSource feeds silent buffers with noise
 * bursts at chosen buffer indexes, paced like a real recorder, while the detector reads on its own
 * thread and the test waits on the read count. setUp stores the preferences and fakes the
 * ringtone, torch and music volume, and the player field catches the MediaPlayer the alert
 * creates. Tests then check the alert's sound, vibration, torch, wake lock and notification, when
 * it stops, and when claps are ignored.
 */
package com.module.findphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.module.findphone.activity.MainActivity;
import com.module.findphone.config.AppPreferences;
import com.module.findphone.service.ServiceFindPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ServiceFindPhoneTest {

    /** 1024 samples at 22050 Hz: the time one microphone buffer takes. */
    private static final long BUFFER_MS = 1024 * 1000 / 22050;

    /** Silence with a short broadband burst in the listed buffers, paced at the real rate. */
    static class ClapSource implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Shared across threads: the detector increments it while the test polls it.
         */
        final AtomicInteger reads = new AtomicInteger();
        private final int[] bursts;
        /**
         * The fixed seed makes the burst noise the same on every run.
         */
        private final Random random = new Random(7);

        ClapSource(int... bursts) {
            this.bursts = bursts;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            try {
                // Sleeping for one buffer's time per read keeps the detector's timing close to
                // that of a real 22050 Hz recorder.
                Thread.sleep(BUFFER_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int index = reads.getAndIncrement();
            boolean burst = false;
            for (int b : bursts) {
                // A read is a burst when its index matches any listed value; with no values, every
                // buffer is silence.
                burst |= b == index;
            }
            for (int i = offset; i < offset + size; i++) {
                // Gaussian noise with a standard deviation of 8000 fills the whole requested
                // range; silence is all zeros.
                data[i] = burst ? (short) (random.nextGaussian() * 8000) : 0;
            }
            // Always reports the full requested size as read.
            return size;
        }

        void awaitReads(int count) throws InterruptedException {
            // Allows three times the paced time plus two seconds: for 26 reads that is 26 * 46 * 3
            // + 2000 = 5588 ms.
            long end = System.currentTimeMillis() + count * BUFFER_MS * 3 + 2000;
            while (reads.get() < count && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // Fails with the count reached if the deadline passes first.
            assertTrue("the detector read " + reads.get() + " of " + count + " buffers", reads.get() >= count);
        }
    }

    private final Context app = Host.app();
    private final Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
    private ServiceController<ServiceFindPhone> controller;
    private MediaPlayer player;

    @Before
    public void setUp() {
        Host.setClockToNow();
        // Rule 1 lets the detector listen at any time; the ringtone, the flash and a 60 percent
        // volume are set for the alert.
        AppPreferences.setActionRules(app, 1);
        AppPreferences.setRingtone(app, ringtone.toString());
        AppPreferences.setAlertFlash(app, true);
        AppPreferences.setVolume(app, 60);
        // Registers the ringtone as a 60-second source that prepares at once, so the service's
        // player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps the latest MediaPlayer created, so tests can inspect the alert's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCameraManager camera = Shadow.extract(app.getSystemService(CameraManager.class));
        // A device with a flash and camera "0", so the torch can be switched.
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The user's own music volume, which the stop tests expect to get back.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroys the service each test started, so it does not outlive the test.
            controller.destroy();
        }
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    private ClapSource startService(int... bursts) {
        ClapSource source = new ClapSource(bursts);
        ShadowAudioRecord.setSource(source);
        // Creates and starts the service, which begins reading from this source under the stored
        // rule.
        controller = Robolectric.buildService(ServiceFindPhone.class).create().startCommand(0, 1);
        return source;
    }

    private Notification alertNotification() {
        // The alert and the mic-error message share this notification id; null means nothing was
        // posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3532);
    }

    private boolean torchOn() {
        ShadowCameraManager camera = Shadow.extract(app.getSystemService(CameraManager.class));
        return camera.getTorchMode("0");
    }

    private boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    /** Three claps about 320 ms apart, then waits for the alert. */
    private void clapThreeTimes() throws InterruptedException {
        // Bursts at 8, 15 and 22 are 7 buffers, about 322 ms, apart; 26 reads leave four silent
        // buffers after the last one.
        startService(8, 15, 22).awaitReads(26);
        // The extra time and the idle let the alert's main-thread work post the notification.
        Thread.sleep(200);
        Host.idle();
        assertNotNull("the alert was posted", alertNotification());
    }

    @Test
    public void screenOffRuleListensOnlyWhileScreenIsOff() throws Exception {
        AppPreferences.setActionRules(app, 0);
        ClapSource source = startService();
        // Under rule 0 with the screen on, no buffer is read in 300 ms.
        Thread.sleep(300);
        assertEquals(0, source.reads.get());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        source.awaitReads(3);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        // Two buffers let a read in progress finish before the count is taken; five more must then
        // add nothing.
        Thread.sleep(2 * BUFFER_MS);
        int reads = source.reads.get();
        Thread.sleep(5 * BUFFER_MS);
        assertEquals(reads, source.reads.get());
    }

    @Test
    public void threeClapsTriggerTheAlert() throws Exception {
        int maxVolume = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        clapThreeTimes();

        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The alert sets the volume to the stored percentage of the stream maximum: with a maximum
        // of 15, 15 * 60 / 100 = 9.
        assertEquals(maxVolume * 60 / 100, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(vibrating());
        assertArrayEquals(new long[] { 500, 1000, 500, 1000, 500, 1000 }, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(torchOn());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(app.getString(R.string.notification_alert_title),
                alertNotification().extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("message"));
    }

    @Test
    public void twoClapsOrClapsTooFarApartTriggerNothing() throws Exception {
        // Two bursts 7 buffers apart first, then three bursts 17 buffers, about 782 ms, apart.
        startService(8, 15).awaitReads(22);
        // The first run is destroyed before the second starts, so the bursts of the two runs are
        // never counted together.
        controller.destroy();
        startService(8, 25, 42).awaitReads(46);
        Thread.sleep(200);
        assertNull(alertNotification());
        assertFalse(vibrating());
    }

    @Test
    public void alertStopsAfterStoredSeconds() throws Exception {
        AppPreferences.setStopAlert(app, 1);
        clapThreeTimes();
        Thread.sleep(1500);
        Host.idle();

        assertFalse(vibrating());
        assertFalse(torchOn());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 3 is the volume set in setUp, put back once the alert stops.
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A second alert while the first still rings: the user's volume comes back all the same.
        controller.destroy();
        AppPreferences.setStopAlert(app, 2);
        // Two triples, the second starting 7 buffers after the first one's last burst, so a second
        // alert begins while the first, set to stop after two seconds, still sounds.
        startService(8, 15, 22, 29, 36, 43).awaitReads(47);
        Thread.sleep(2500);
        Host.idle();
        assertFalse(vibrating());
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tappingAlertNotificationStopsIt() throws Exception {
        clapThreeTimes();
        alertNotification().contentIntent.send();
        Host.idle();

        assertFalse(vibrating());
        assertFalse(torchOn());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void quietHoursAndCallsSilenceClaps() throws Exception {
        AppPreferences.setStopDetect(app, true);
        AppPreferences.setStopStartHour(app, 0);
        AppPreferences.setStopStartMinute(app, 0);
        AppPreferences.setStopEndHour(app, 23);
        AppPreferences.setStopEndMinute(app, 59);
        startService(8, 15, 22).awaitReads(26);
        controller.destroy();
        assertNull(alertNotification());

        // A window that crosses midnight: from two minutes after now round to one minute after.
        Calendar now = Calendar.getInstance();
        // Minutes since midnight plus two, wrapped at 1440; the end is one minute before the
        // start, also wrapped. At 10:00 this gives 602 and 601, so the window runs from 10:02
        // round to 10:01 and holds the current time.
        int start = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 2) % 1440;
        int end = (start + 1439) % 1440;
        AppPreferences.setStopStartHour(app, start / 60);
        AppPreferences.setStopStartMinute(app, start % 60);
        AppPreferences.setStopEndHour(app, end / 60);
        AppPreferences.setStopEndMinute(app, end % 60);
        startService(8, 15, 22).awaitReads(26);
        controller.destroy();
        assertNull(alertNotification());

        AppPreferences.setStopDetect(app, false);
        // With quiet hours off, an ongoing call alone keeps claps from raising the alert.
        audio().setMode(AudioManager.MODE_IN_CALL);
        startService(8, 15, 22).awaitReads(26);
        Thread.sleep(200);
        assertNull(alertNotification());
    }

    @Test
    public void micErrorTurnsTheMainScreenOff() throws Exception {
        Host.grantRequiredPermissions();
        AppPreferences.setActionState(app, true);
        ServiceFindPhone service = Host.hostFindService().get();
        MainActivity activity = Host.launchMain().get();

        // Another app's broadcast of the same action changes nothing.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Sent from another package's context with the app's action, after which the stored state
        // is still on.
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.module.findphone.uninitialized"));
        Host.idle();
        assertTrue(AppPreferences.getActionState(app));

        // Called directly, without any microphone failing.
        service.handleMicError();
        Host.idle();
        String message = app.getString(R.string.notification_error_not_available_mic);
        assertEquals(message, alertNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getActionState(app));
        assertEquals(app.getString(R.string.main_start_desc), ((TextView) activity.findViewById(R.id.main_tv_description)).getText().toString());
        // The error path has stopped the service.
        assertNotNull(shadowOf(Host.app()).getNextStoppedService());
    }
}
