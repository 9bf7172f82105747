/*
 * Runs as a bound foreground service that listens on the microphone for claps and, on three
 * suitably spaced claps, raises an alert by looping a ringtone at a configured volume, vibrating,
 * lighting the torch and holding a wake lock. Detection runs on a background thread fed by an
 * audio dispatcher whose onset processor calls back into the service. Depending on the
 * action-rules preference, listening starts in onStartCommand (value 1) or follows screen off and
 * on broadcasts (value 0). The alert ends by a timer, a stop broadcast or release, and ending it
 * restores the music volume saved when the ringtone started.
 */
package com.module.findphone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.module.findphone.R;
import com.module.findphone.config.AppPreferences;
import com.module.findphone.ads.NotificationChannelHelper;
import com.module.findphone.ads.NotificationHelper;
import com.module.findphone.ads.WakeLockHelper;
import audio.dsp.core.AudioDispatcher;
import audio.dsp.core.onset.OnsetListener;
import audio.dsp.core.onset.OnsetProcessor;
import audio.dsp.core.source.mic.AudioDispatcherFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceFindPhone extends Service {

    /**
     * Music-stream volume from before the alert raised it; -1 means nothing is saved, and
     * stopRingtone restores it and resets it to -1.
     */
    private static int              savedVolume         = -1;

    /**
     * Returned from onBind; its getService hands clients this instance so they can call
     * triggerAlert, release and the other public methods.
     */
    private final IBinder           binder              = new ServiceBinder();
    /**
     * Fetched lazily by startVibration and nulled by stopVibration, so each alert looks the
     * service up again.
     */
    private static Vibrator         vibrator            = null;
    private static AudioManager     audioManager        = null;
    /**
     * Created on demand by startRingtone, then released and nulled by stopRingtone.
     */
    private static MediaPlayer      mediaPlayer         = null;
    private Context                 context;
    private Timer                   timer;
    /**
     * Task of the most recent alert; it runs on the Timer's own thread, not the main thread.
     */
    private TimerTask               stopTask;

    // Camera
    private Camera                  camera;
    /**
     * Used only below Android M; opened by either torch method and released again in turnTorchOff.
     */
    private Camera.Parameters       cameraParameters;
    private CameraManager           cameraManager;

    /**
     * Non-null while detection is set up; startClapDetector checks isStopped on it to avoid
     * starting a second dispatcher.
     */
    private AudioDispatcher         clapDispatcher      = null;
    private OnsetProcessor          onsetProcessor      = null;
    private Thread                  dispatcherThread    = null;

    /**
     * Consecutive clap count and the wall-clock time in milliseconds of the last counted onset;
     * both are changed only from the onset callback on the dispatcher thread.
     */
    private int               clapCount           = 0;
    private long              lastClapTime        = 0L;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Every notification of the app goes to the "message" channel, which must exist from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel(context);
        }
        // release unregisters stopReceiver, so this registration pairs with exactly one release
        // call per creation.
        registerReceivers();
        // startRingtone and stopRingtone read this static field, so onCreate has to run before any
        // alert sounds.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //      foreground service
        startForeground(3531, NotificationHelper.buildOngoingNotification(context));
        // Action rule 1 keeps detection running for the life of the service; rule 0 leaves it to
        // the screen receiver, and other values start nothing here.
        if(AppPreferences.getActionRules(context) == 1) {
            startClapDetector();
        }
        NotificationHelper.log("[onStartCommand] STARTID = " + startId);
        if(intent != null) {
            NotificationHelper.log("[onStartCommand] INTENT = " + intent.toString());
        }
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        NotificationHelper.log("[ServiceFindPhone] onDestroy");
        release();
        super.onDestroy();
    }

    /**
     * Stops the detector, wake lock, ringtone (restoring volume), vibration, torch and pending
     * stop timer, then drops the foreground notification and unregisters the receiver; public so
     * bound clients can call it.
     */
    public void release() {
        stopClapDetector();
        WakeLockHelper.releaseWakeLock();
        stopRingtone();
        stopVibration();
        turnTorchOff();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        //      기타
        stopForeground(true);
        unregisterReceiver(stopReceiver);
    }

    /**
     * Each start method checks its own preference, so a disabled channel does nothing; when a clap
     * triggers this it runs on the dispatcher thread.
     */
    public void triggerAlert() {
        NotificationHelper.log("[onTriggered]");
        startRingtone();
        startVibration();
        turnTorchOn();
        WakeLockHelper.acquireWakeLock(context);

        // stop the alert after the configured number of seconds
        stopTask = new TimerTask() {
            @Override
            public void run() {
                // Undoes the same four alert steps as the stop broadcast, but leaves the timer
                // object in place.
                WakeLockHelper.releaseWakeLock();
                stopRingtone();
                stopVibration();
                turnTorchOff();
            }
        };

        // A second alert replaces the first one's timer, so the old task cannot end the new alert.
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The preference is in seconds; for example 30 gives a delay of 30000 ms before stopTask
        // runs.
        timer.schedule(stopTask, AppPreferences.getStopAlert(context) * 1000);
        //      NOTIFY
        String title = getString(R.string.notification_alert_title);
        String msg   = getString(R.string.notification_alert_message);
        NotificationHelper.showNotification(context, title, msg, R.drawable.ic_notify_ok);
    }

    /**
     * Reached when the microphone check fails; it stops any detector, tells the user by
     * notification and toast, and broadcasts the uninitialized action for other components to
     * react to.
     */
    public void handleMicError() {
        //  녹음 장치에 접근할 수 없음.
        //  1. 종료
        stopClapDetector();
        //  2. NOTIFY
        String title = getString(R.string.app_name);
        String msg   = getString(R.string.notification_error_not_available_mic);
        NotificationHelper.showNotification(context, title, msg, R.drawable.ic_notify_warning);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent("com.module.findphone.uninitialized"));
    }

    // BROADCAST RECEIVER START ...................................................................
    // BROADCAST RECEIVER START ...................................................................
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            NotificationHelper.log("[ServiceFindPhone][onReceive] ACTION = " + intent.getAction());
            if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Only under action rule 0 does screen state drive detection: screen off starts
                // listening and screen on stops it.
                if(AppPreferences.getActionRules(ServiceFindPhone.this.context) == 0) {
                    startClapDetector();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if(AppPreferences.getActionRules(ServiceFindPhone.this.context) == 0) {
                    stopClapDetector();
                }
            } else if ("com.module.findphone.stopalert".equals(intent.getAction())) {
                // Same steps as stopTask, plus cancelling the timer so the pending task cannot
                // fire later.
                WakeLockHelper.releaseWakeLock();
                stopRingtone();
                stopVibration();
                turnTorchOff();
                if(timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    };
    // BROADCAST ..................................................................................
    // BROADCAST ..................................................................................
    private void registerReceivers() {

        IntentFilter stopFilter     = new IntentFilter("com.module.findphone.stopalert");
        IntentFilter screenFilter   = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter onscreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);

        registerReceiver(stopReceiver, stopFilter);
        registerReceiver(stopReceiver, screenFilter);
        registerReceiver(stopReceiver, onscreenFilter);
    }

    /**
     * Local binder; getService returns the running service object itself, so it works only for
     * clients in the same process.
     */
    public class ServiceBinder extends Binder {
        public ServiceFindPhone getService() {
            return ServiceFindPhone.this;
        }
    }

    /**
     * Before building a dispatcher it proves the microphone can be opened by briefly recording to
     * /dev/null; a failure at setup, prepare or start goes to handleMicError and returns with no
     * dispatcher created.
     */
    public void startClapDetector() {

        // A dispatcher that exists and is not stopped means detection is already live, so a second
        // call returns here.
        if (clapDispatcher != null && !clapDispatcher.isStopped()) {
            NotificationHelper.logEvent("[startClapDetector] ALREADY RUNNING!!!");
            return;
        }

        // START A FILE RECORDER SESSION ONLY TO CHECK IF THE DEVICE HAS A MICROPHONE
        MediaRecorder recorder = null;

        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The output is discarded; the recorder exists only to test that the microphone can be
            // taken.
            recorder.setOutputFile("/dev/null");
        } catch (Exception e) {
            NotificationHelper.logEvent("[startClapDetector][Exception] SETSOURCE = " + e);
            if(recorder != null) {
                recorder.release();
            }
            handleMicError();
            return;
        }

        try {
            // A busy or unavailable microphone typically fails here rather than during setup.
            recorder.prepare();
            recorder.start();
        } catch (Exception e2) {
            NotificationHelper.logEvent("[startClapDetector][Exception] PREPARE & START = " + e2);
            recorder.release();
            handleMicError();
            return;
        }

        // STOP THE RECORDER
        if(recorder != null) {
            // Failures while stopping or releasing the test recorder are only logged; detection
            // still starts.
            try {
                recorder.stop();
            } catch (Exception e) {
                NotificationHelper.logEvent("[startClapDetector][Exception] STOP = " + e);
            }

            try {
                recorder.release();
            } catch (Exception e) {
                NotificationHelper.logEvent("[startClapDetector][Exception] RELEASE = " + e);
            }
        }

        // START THE CLAP DETECTOR
        clapDispatcher = AudioDispatcherFactory.fromDefaultMicrophone(22050, 1024, 0);
        // Higher sensitivity lowers the threshold and raises the processor's sensitivity value;
        // for example sensitivity 5 gives threshold 8.4 - 2.0 = 6.4 and sensitivity 4 + 20 = 24,
        // passed in that order.
        double threshold = 8.4 - AppPreferences.getSensitivity(context) * 0.4;
        double sensitivity = 4 + AppPreferences.getSensitivity(context) * 4;
        onsetProcessor = new OnsetProcessor(22050.0F, 1024,
                new OnsetListener() {
                    @Override
                    public void handleOnset(double time, double salience) {
                        // Times become minutes since midnight, so 22:30 is 1350.
                        int currMinuteOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
                        int startMinuteOfDay = AppPreferences.getStopStartHour(context) * 60 + AppPreferences.getStopStartMinute(context);
                        int endMinuteOfDay = AppPreferences.getStopEndHour(context) * 60 + AppPreferences.getStopEndMinute(context);
                        // The quiet window is start <= now <= end, both ends inclusive; when start
                        // is after end the window crosses midnight. A negative start turns it off.
                        boolean inQuietWindow = startMinuteOfDay <= endMinuteOfDay
                                ? startMinuteOfDay <= currMinuteOfDay && currMinuteOfDay <= endMinuteOfDay
                                : startMinuteOfDay <= currMinuteOfDay || currMinuteOfDay <= endMinuteOfDay;
                        // Example: start 22:00 (1320) and end 07:00 (420) means start is after
                        // end, so 23:15 (1395) is inside the window; a clap here or during a call
                        // is dropped without touching the count.
                        if (AppPreferences.getStopDetect(context) && startMinuteOfDay >= 0 && inQuietWindow) {
                            NotificationHelper.logEvent("[handleOnset] CLAP DETECTED STOP BY SET TIME");
                        } else if (NotificationHelper.isInCall(context)) {
                            NotificationHelper.logEvent("[handleOnset] CLAP DETECTED STOP BY CALL");
                        } else {
                            // three claps with the right spacing trigger the alert
                            long timeDiff = System.currentTimeMillis() - lastClapTime;
                            // The allowed gap grows with sensitivity: at 5 it is 650 ms, so a gap
                            // over 650 ms or under 150 ms resets the count before this clap is
                            // counted; gaps of 300 and 400 ms give counts 1, 2, 3 and trigger.
                            if ((AppPreferences.getSensitivity(context) * 100 + 150) < timeDiff || timeDiff < 150L) {
                                clapCount = 0;
                            }
                            // Every counted onset moves lastClapTime, including one that just
                            // reset the count, so it starts the next series.
                            lastClapTime = System.currentTimeMillis();
                            if (++clapCount >= 3) {
                                clapCount = 0;
                                triggerAlert();
                            }
                        }
                    }
                },
                sensitivity,
                threshold);

        // The processor is attached before the thread starts so the first buffer is already
        // analysed.
        clapDispatcher.addAudioProcessor(onsetProcessor);
        // The dispatcher is a Runnable whose loop reads the microphone, so it needs its own
        // thread.
        dispatcherThread = new Thread(clapDispatcher);
        dispatcherThread.start();
    }

    /**
     * Does nothing when no detector exists; both fields are nulled afterwards so startClapDetector
     * can build a fresh dispatcher.
     */
    public void stopClapDetector() {
        if (clapDispatcher != null) {
            if(onsetProcessor != null) {
                clapDispatcher.removeAudioProcessor(onsetProcessor);
            }
            clapDispatcher.stop();
            clapDispatcher = null;
        }
        if(dispatcherThread != null) {
            dispatcherThread.interrupt();
            dispatcherThread = null;
        }
    }

    //  RINGTONE
    public void startRingtone() {
        if(AppPreferences.getAlertSound(context)) {
            // A second alert keeps the volume saved by the first, not the raised one.
            if (savedVolume == -1) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // The cast truncates: with a maximum of 15 and volume 80 the level is 12, and with
            // volume 50 it is 7.5, giving 7.
            int alertVolLevel = (int)((double) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * AppPreferences.getVolume(context) * 0.01);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alertVolLevel, 0);
            try {
                Uri soundUri = Uri.parse(AppPreferences.getRingtone(context));
                // stopRingtone nulls the player, so after a stop a new one is built here.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.setDataSource(this, soundUri);
                mediaPlayer.setLooping(true);
                // Preparation is asynchronous and playback starts in onPrepared, so this method
                // returns before any sound plays; looping continues until stopRingtone.
                mediaPlayer.prepareAsync();
            } catch (Exception ex) {
                // Any failure, such as an unparsable ringtone setting, is only logged and the
                // alert goes on with the other channels.
                NotificationHelper.logEvent("[ringtoneOn][Exception] e = " + ex);
            }
        }
    }

    private void stopRingtone() {
        if (mediaPlayer != null) {
            // An IllegalStateException from a player that cannot stop is ignored. The player is
            // released and the field cleared either way, so the next start builds a new player.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The saved volume is restored only inside the branch where a player existed.
            if (savedVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                savedVolume = -1;
            }
        }
    }

    //  VIBRATION
    public void startVibration() {
        if(AppPreferences.getAlertVibrate(context)) {
            // Repeat index 0 loops the whole pattern until cancel; the first entry is the delay
            // before vibrating, then on and off times alternate.
            int repeat = 0;
            ArrayList<String> patterns = new ArrayList<String>();
                patterns.add("500");
                patterns.add("1000");
                patterns.add("500");
                patterns.add("1000");
                patterns.add("500");
                patterns.add("1000");
            long pattern[] = new long[patterns.size()];
                    for (int i = 0, l = pattern.length; i < l; i++) {
                        pattern[i] = Long.parseLong(patterns.get(i));
                    }
            if(vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(pattern, repeat);
        }
    }

    public void stopVibration() {
        if(vibrator != null) {
            vibrator.cancel();
            // Nulled so the next startVibration looks the service up again.
            vibrator = null;
        }
    }

    private void turnTorchOn(){

        if (AppPreferences.getAlertFlash(context)){

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){

                try{
                    // From M on the torch is switched through CameraManager on the first listed
                    // camera id without opening the camera; earlier versions open the legacy
                    // camera, set torch mode and start preview, keeping it open until
                    // turnTorchOff.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                        cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
                        if (cameraManager != null){
                            String cameraId= cameraManager.getCameraIdList()[0];
                            cameraManager.setTorchMode(cameraId, true);
                        }

                    }else{

                        if (camera == null){
                            camera = Camera.open();
                        }
                        cameraParameters = camera.getParameters();
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParameters);
                        camera.startPreview();

                    }
                }catch (Exception e){

                }
            }

        }

    }

    private void turnTorchOff(){

        // Unlike turnTorchOn this ignores the flash preference, so every stop path tries to switch
        // the torch off, opening the legacy camera if needed just to turn it off.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){

            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
                    if (cameraManager != null){
                        String cameraId= cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, false);
                    }

                }else{

                    if (camera == null){
                        camera = Camera.open();
                    }
                    cameraParameters = camera.getParameters();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    camera.stopPreview();
                    // Released so other apps can use the camera; turnTorchOn opens it again.
                    camera.release();
                    camera = null;

                }
            }catch (Exception e){

            }

        }

    }

}
