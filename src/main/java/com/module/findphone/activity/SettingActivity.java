/*
 * Shows the app's settings screen: onCreate reads every option from AppPreferences into labels and
 * switches, and the handlers below write the user's changes back. Switches save at once. Time
 * pickers and the ringtone picker save on success. Seek-bar and choice dialogs report clicks
 * through static listener classes that hold weak references and call private apply methods. Some
 * changes reach the running ServiceFindPhone through MainActivity.getService() to stop, start or
 * restart the clap detector. Turning flash on first needs the camera permission: a message dialog
 * leads to a runtime request with code 404, which onRequestPermissionsResult answers.
 */
package com.module.findphone.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.module.findphone.R;
import com.module.findphone.ads.NotificationHelper;
import com.module.findphone.dialog.ChoiceDialogFragment;
import com.module.findphone.dialog.MessageDialogFragment;
import com.module.findphone.dialog.SeekBarDialogFragment;
import com.module.findphone.config.AppPreferences;
import com.module.findphone.service.ServiceFindPhone;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * The activity is the click listener for every row and button registered in onCreate. It also
 * implements OnTimeSetListener so it can be passed to TimePickerDialog.newInstance.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * These labels mirror stored preferences. applySensitivity, applyStopAlert and applyVolume
     * parse numbers back out of their text, so the formats set here must stay parseable: a plain
     * number, a number then a space and unit, and a number followed by "%".
     */
    private TextView actionRulesText;
    private Button stopFromButton;
    private Button stopToButton;
    private TextView sensitivityText;
    private TextView stopAlertText;
    private TextView ringtoneText;
    private TextView volumeText;
    private TextView buildVersionText;
    /**
     * This row holds the from/to time buttons. It is visible only while the stop-detect switch is
     * on, both at startup and after each toggle.
     */
    private LinearLayout stopDetectLayout;

    /**
     * Each switch gets its initial state from AppPreferences before its listener is attached, so
     * loading the screen never writes back to preferences or triggers the camera permission check.
     */
    private SwitchCompat stopDetectSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat flashSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        setupToolbar(R.id.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_label_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.setting_ll_action_rules).setOnClickListener(this);
        findViewById(R.id.setting_ll_sensitivity).setOnClickListener(this);
        findViewById(R.id.setting_ll_stop_alert).setOnClickListener(this);
        findViewById(R.id.setting_ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.setting_ll_ringtone).setOnClickListener(this);
        findViewById(R.id.setting_ll_volume).setOnClickListener(this);
        findViewById(R.id.setting_btn_stop_from).setOnClickListener(this);
        findViewById(R.id.setting_btn_stop_to).setOnClickListener(this);
        actionRulesText = findViewById(R.id.setting_tv_actionrules);
        sensitivityText = findViewById(R.id.setting_tv_sensitivity);
        stopAlertText = findViewById(R.id.setting_tv_stopalert);
        stopFromButton = findViewById(R.id.setting_btn_stop_from);
        stopToButton = findViewById(R.id.setting_btn_stop_to);
        ringtoneText = findViewById(R.id.setting_tv_ringtone);
        volumeText = findViewById(R.id.setting_tv_volume);
        buildVersionText = findViewById(R.id.settings_tv_buildversion);
        stopDetectLayout = findViewById(R.id.setting_ll_stop_detecttime);

        // Rule 0 shows the screen-off label and any other value shows the always label, matching
        // the two-item order used in showActionRulesDialog and applyActionRules.
        int actionRules = AppPreferences.getActionRules(this);
        if (actionRules == 0)
            actionRulesText.setText(R.string.settings_rules_screenoff);
        else
            actionRulesText.setText(R.string.settings_rules_always);
        int sensitivity = AppPreferences.getSensitivity(this);
        sensitivityText.setText(sensitivity + "");
        int stop = AppPreferences.getStopAlert(this);
        String unit = getString(R.string.unit_seconds);
        stopAlertText.setText(stop + " " + unit);
        int volumeRate = AppPreferences.getVolume(this);
        volumeText.setText(volumeRate + "%");

        stopDetectSwitch = findViewById(R.id.setting_sc_stop_detect);
        stopDetectSwitch.setChecked(AppPreferences.getStopDetect(this));
        // Toggling saves the flag first and then shows or hides the time-window row to match.
        stopDetectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setStopDetect(SettingActivity.this, isChecked);
                if (isChecked) {
                    stopDetectLayout.setVisibility(View.VISIBLE);
                } else {
                    stopDetectLayout.setVisibility(View.GONE);
                }
            }
        });
        if (AppPreferences.getStopDetect(this)) {
            stopDetectLayout.setVisibility(View.VISIBLE);
        } else {
            stopDetectLayout.setVisibility(View.GONE);
        }

        // -1 means the time has not been set yet
        int stopDetectFromHour = AppPreferences.getStopStartHour(this);
        int stopDetectFromMinute = AppPreferences.getStopStartMinute(this);
        // A stored start such as 13:05 is rendered "PM 01 : 05" and 09:30 as "AM 09 : 30". Any
        // hour of 12 or more has 12 subtracted, so 12:40 gives "PM 00 : 40". If either part is
        // unset, the button keeps its layout text.
        if (stopDetectFromHour != -1 && stopDetectFromMinute != -1) {
            StringBuffer stringBuffer = new StringBuffer();
            if (stopDetectFromHour < 12) {
                stringBuffer.append("AM ");
                stringBuffer.append(String.format("%02d", stopDetectFromHour));
            } else {
                stringBuffer.append("PM ");
                stringBuffer.append(String.format("%02d", stopDetectFromHour - 12));
            }
            stringBuffer.append(" : ").append(String.format("%02d", stopDetectFromMinute));
            stopFromButton.setText(stringBuffer.toString());
        }

        // Same formatting as the start button, applied to the stored end time.
        int stopDetectToHour = AppPreferences.getStopEndHour(this);
        int stopDetectToMinute = AppPreferences.getStopEndMinute(this);
        if (stopDetectToHour != -1 && stopDetectToMinute != -1) {
            StringBuffer stringBuffer = new StringBuffer();
            if (stopDetectToHour < 12) {
                stringBuffer.append("AM ");
                stringBuffer.append(String.format("%02d", stopDetectToHour));
            } else {
                stringBuffer.append("PM ");
                stringBuffer.append(String.format("%02d", stopDetectToHour - 12));
            }
            stringBuffer.append(" : ").append(String.format("%02d", stopDetectToMinute));
            stopToButton.setText(stringBuffer.toString());
        }

        // The build label shows whatever string NotificationHelper.getAppVersion returns for this
        // context.
        buildVersionText.setText(NotificationHelper.getAppVersion(this));

        soundSwitch = findViewById(R.id.setting_sc_sound);
        soundSwitch.setChecked(AppPreferences.getAlertSound(this));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setAlertSound(SettingActivity.this, isChecked);
            }
        });

        vibrateSwitch = findViewById(R.id.setting_sc_vibrate);
        vibrateSwitch.setChecked(AppPreferences.getAlertVibrate(this));
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setAlertVibrate(SettingActivity.this, isChecked);
            }
        });

        flashSwitch = findViewById(R.id.setting_sc_flash);
        flashSwitch.setChecked(AppPreferences.getAlertFlash(this));
        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning flash on needs the camera check; turning it off always saves
                // straight away.
                if (isChecked) {
                    int permissionCheckConstant = ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CAMERA);
                    if (permissionCheckConstant != PackageManager.PERMISSION_GRANTED) {
                        // Returning here leaves the switch shown as on but unsaved. The dialog or
                        // permission result later either saves true or unchecks the switch, and
                        // unchecking re-enters this listener, which saves false.
                        showCameraPermissionDialog();
                        return;
                    }
                }
                AppPreferences.setAlertFlash(SettingActivity.this, isChecked);
            }
        });

        // An empty stored string means no ringtone has been chosen yet.
        String ringtoneURI = AppPreferences.getRingtone(this);
        Uri uri;
        if (ringtoneURI.isEmpty()) {
            // The first valid ringtone found is saved so later reads and the picker's preselection
            // agree. If none exists, the user is told to set one.
            uri = RingtoneManager.getValidRingtoneUri(this);
            if (uri != null) {
                AppPreferences.setRingtone(this, uri.toString());
            } else {
                Toast.makeText(this, R.string.toast_need_to_set_ringtone, Toast.LENGTH_LONG).show();
            }
        } else {
            uri = Uri.parse(ringtoneURI);
        }
        // The label shows the ringtone's title only when RingtoneManager returns a Ringtone;
        // otherwise the layout's text stays.
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        if (ringtone != null) {
            ringtoneText.setText(ringtone.getTitle(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate. It closes this activity instead of
        // navigating to a declared parent.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 404 is the one passed to ActivityCompat.requestPermissions in
     * handleCameraPermissionResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 404:
                // An empty grantResults array, which comes from an interrupted request, falls
                // through to the denial branch. On a grant, the switch's current state, still on
                // from the user's toggle, is what gets saved.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    AppPreferences.setAlertFlash(this, flashSwitch.isChecked());
                } else {
                    // Unchecking fires the flash switch listener with false, which stores the
                    // flash preference as off.
                    flashSwitch.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each dialog listener class is static and holds only a weak reference, so the dialog fragment
     * does not keep a destroyed activity alive. Once the activity has been collected, a click does
     * nothing here.
     */
    private static class CameraPermissionClickListener implements DialogInterface.OnClickListener {

        WeakReference<SettingActivity> activityRef;

        CameraPermissionClickListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        /**
         * Dismissal happens inside handleCameraPermissionResult, so it runs only while the
         * activity is still reachable.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SettingActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleCameraPermissionResult(dialog, which);
            }
        }
    }

    /**
     * Request code 300 matches the ringtone picker started in onClick. A cancelled pick or a null
     * URI leaves both the preference and the label unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300: {
                if (resultCode == RESULT_OK) {
                    // The picked URI is stored as its string form, which is the same form onCreate
                    // and onClick read back through Uri.parse.
                    Uri ringUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (ringUri != null) {
                        String ringtoneURI = ringUri.toString();
                        NotificationHelper.log("[REQUEST_PICK_RINGTONE] URI = " + ringtoneURI);
                        AppPreferences.setRingtone(this, ringtoneURI);
                        Ringtone ringtone = RingtoneManager.getRingtone(this, ringUri);
                        if (ringtone != null) {
                            ringtoneText.setText(ringtone.getTitle(this));
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dispatches on the clicked view's id. Each id here is registered with this listener in
     * onCreate, and an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_ll_action_rules) {
            showActionRulesDialog();
        } else if (v.getId() == R.id.setting_ll_sensitivity) {
            showSensitivityDialog();
        } else if (v.getId() == R.id.setting_ll_stop_alert) {
            showStopAlertDialog();
        } else if (v.getId() == R.id.setting_ll_privacy_policy) {
            // Opens the privacy policy page with a view intent. With no app able to handle it, the
            // exception's message is toasted, or nothing is shown when the message is null.
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://app-site.example/privacy_policy.html")));
            } catch (ActivityNotFoundException e) {
                if (e != null && e.getMessage() != null) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.setting_btn_stop_from) {
            // The picker opens at the current wall-clock hour and minute, not at the stored start
            // time.
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false,
                    false);
            // The per-dialog listener does the storing and formatting; the activity's own
            // onTimeSet is left empty.
            timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                    StringBuffer stringBuffer = new StringBuffer();
                    if (hourOfDay < 12) {
                        stringBuffer.append("AM ");
                        stringBuffer.append(String.format("%02d", hourOfDay));
                    } else {
                        stringBuffer.append("PM ");
                        stringBuffer.append(String.format("%02d", hourOfDay - 12));
                    }
                    stringBuffer.append(" : ").append(String.format("%02d", minute));
                    // the start time must not be later than a stored end time
                    boolean isValid = AppPreferences.getStopEndHour(SettingActivity.this) < 0 ||
                            AppPreferences.getStopEndMinute(SettingActivity.this) < 0 ||
                            (hourOfDay * 60 + minute) <= (AppPreferences.getStopEndHour(SettingActivity.this) * 60 + AppPreferences.getStopEndMinute(SettingActivity.this));
                    // With end 18:00 stored (1080 minutes), picking 19:30 (1170) fails the check:
                    // a toast appears and neither the preference nor the button changes. Picking
                    // 18:00 passes because equal times are allowed. The window must lie within one
                    // day, so a start of 22:00 against an end of 06:00 is rejected.
                    if (isValid) {
                        AppPreferences.setStopStartHour(SettingActivity.this, hourOfDay);
                        AppPreferences.setStopStartMinute(SettingActivity.this, minute);
                        stopFromButton.setText(stringBuffer.toString());
                    } else {
                        Toast.makeText(SettingActivity.this, R.string.toast_time_is_invalid, Toast.LENGTH_LONG).show();
                    }
                }
            });
            timePickerDialog.show(getSupportFragmentManager(), "TIMEPICKER_FROM");
        } else if (v.getId() == R.id.setting_btn_stop_to) {
            // Mirrors the start-time branch and also opens at the current time.
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false,
                    false);
            timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
                    StringBuffer stringBuffer = new StringBuffer();
                    if (hourOfDay < 12) {
                        stringBuffer.append("AM ");
                        stringBuffer.append(String.format("%02d", hourOfDay));
                    } else {
                        stringBuffer.append("PM ");
                        stringBuffer.append(String.format("%02d", hourOfDay - 12));
                    }
                    stringBuffer.append(" : ").append(String.format("%02d", minute));
                    // the end time must not be earlier than a stored start time
                    boolean isValid = AppPreferences.getStopStartHour(SettingActivity.this) < 0 ||
                            AppPreferences.getStopStartMinute(SettingActivity.this) < 0 ||
                            ((AppPreferences.getStopStartHour(SettingActivity.this) * 60 + AppPreferences.getStopStartMinute(SettingActivity.this)) <= (hourOfDay * 60 + minute));
                    // With start 08:15 stored (495 minutes), picking 07:00 (420) is rejected and
                    // picking 08:15 or later is saved. If no start is stored, any end time is
                    // accepted.
                    if (isValid) {
                        AppPreferences.setStopEndHour(SettingActivity.this, hourOfDay);
                        AppPreferences.setStopEndMinute(SettingActivity.this, minute);
                        stopToButton.setText(stringBuffer.toString());
                    } else {
                        Toast.makeText(SettingActivity.this, R.string.toast_time_is_invalid, Toast.LENGTH_LONG).show();
                    }
                }
            });
            timePickerDialog.show(getSupportFragmentManager(), "TIMEPICKER_TO");
        } else if (v.getId() == R.id.setting_ll_ringtone) {
            // The picker is limited to ringtone-type sounds. Its result comes back through
            // onActivityResult with request code 300.
            try {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                String ringtoneURI = AppPreferences.getRingtone(this);
                // The preselected entry is the stored ringtone, or the first valid ringtone when
                // none is stored. The latter may be null, and then nothing is preselected.
                if (ringtoneURI.isEmpty()) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getValidRingtoneUri(this));
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneURI));
                }
                startActivityForResult(intent, 300);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.toast_exception_activity_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.setting_ll_volume) {
            showVolumeDialog();
        }
    }

    /**
     * Looking the fragment up by tag reuses a dialog already on screen, for example one restored
     * after the activity is recreated, instead of stacking a second copy.
     */
    private void showCameraPermissionDialog() {
        MessageDialogFragment dialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_ACCESS_CAMERA");
        if (dialog == null) {
            dialog = MessageDialogFragment.newInstance(
                    R.string.dialog_title_info,
                    R.string.snackbar_permission_deny_camera,
                    R.string.dialog_btn_ok,
                    R.string.dialog_btn_cancel,
                    true);
            dialog.show(getSupportFragmentManager(), "TAG_DIALOG_ACCESS_CAMERA");
        }
        // The listener is attached to both a found and a new dialog, so a restored dialog still
        // reports clicks to this activity instance.
        dialog.setClickListener(new CameraPermissionClickListener(this));
    }

    /**
     * Positive starts the runtime camera request answered in onRequestPermissionsResult. Any other
     * button unchecks the flash switch, and its listener then saves flash as off.
     */
    private void handleCameraPermissionResult(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    404);
        } else {
            flashSwitch.setChecked(false);
        }
        dialog.dismiss();
    }

    /**
     * Unlike the other dialogs, the listener is attached only when a new dialog is created; a
     * dialog found by tag is left as it is.
     */
    private void showActionRulesDialog() {
        ChoiceDialogFragment dialog = (ChoiceDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_ACTION_RULES");
        if (dialog == null) {
            // The array index is the rule value that is stored: 0 is screen-off and 1 is always.
            // The current rule is passed in as the preselected choice.
            String[] rules = new String[2];
            rules[0] = getString(R.string.settings_rules_screenoff);
            rules[1] = getString(R.string.settings_rules_always);
            dialog = ChoiceDialogFragment.newInstance(
                    R.string.settings_change_action_rules,
                    rules,
                    AppPreferences.getActionRules(this));
            dialog.setListener(new ActionRulesClickListener(this));
            dialog.show(getSupportFragmentManager(), "TAG_DIALOG_ACTION_RULES");
        }
    }

    private static class ActionRulesClickListener implements DialogInterface.OnClickListener {

        WeakReference<SettingActivity> activityRef;

        ActionRulesClickListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SettingActivity activity = activityRef.get();
            if (activity != null) {
                activity.applyActionRules(which);
            }
            // The dialog is dismissed even when the activity is gone, so one selection always
            // closes it.
            dialog.dismiss();
        }
    }

    /**
     * The choice is saved first, then the running service is updated, but only while the action
     * state preference is on and MainActivity currently holds a service. If no service is
     * available, only the preference and label change.
     */
    private void applyActionRules(int which) {
        AppPreferences.setActionRules(this, which);
        // Switching to the screen-off rule stops a detector that the always rule may have left
        // running.
        if (which == 0) {
            actionRulesText.setText(R.string.settings_rules_screenoff);
            if (AppPreferences.getActionState(this)) {
                ServiceFindPhone service = MainActivity.getService();
                if (service != null) {
                    service.stopClapDetector();
                }
            }
        } else {
            // Switching to the always rule starts detection right away instead of waiting for the
            // screen to turn off.
            actionRulesText.setText(R.string.settings_rules_always);
            if (AppPreferences.getActionState(this)) {
                ServiceFindPhone service = MainActivity.getService();
                if (service != null && AppPreferences.getActionState(this)) {
                    service.startClapDetector();
                }
            }
        }
    }

    /**
     * The first argument, 100, is passed through to SeekBarDialogFragment, as 101 and 102 are for
     * the other seek-bar dialogs; its meaning lies in that class. Reuse by tag works as in
     * showCameraPermissionDialog.
     */
    private void showSensitivityDialog() {
        SeekBarDialogFragment dialog = (SeekBarDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_SENSITIVITY");
        if (dialog == null) {
            dialog = SeekBarDialogFragment.newInstance(
                    100,
                    R.string.settings_change_sensitivity,
                    0,
                    R.string.dialog_btn_ok,
                    R.string.dialog_btn_cancel);
            dialog.show(getSupportFragmentManager(), "TAG_DIALOG_SENSITIVITY");
        }
        dialog.setClickListener(new SensitivityClickListener(this));
    }

    private static class SensitivityClickListener implements DialogInterface.OnClickListener {

        WeakReference<SettingActivity> activityRef;

        SensitivityClickListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SettingActivity activity = activityRef.get();
            if (activity != null) {
                activity.applySensitivity(dialog, which);
            }
            dialog.dismiss();
        }
    }

    // The dialog stores the value directly; on cancel the previously shown value is restored
    private void applySensitivity(DialogInterface dialog, int which) {
        try {
            // The label holds the last confirmed value and the preference holds the slider's
            // value. Comparing the two tells whether OK changed anything.
            int newSensitivity = Integer.parseInt(sensitivityText.getText().toString());
            int sensitivity = AppPreferences.getSensitivity(this);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // With label 50 and stored 70, OK while detection is on under rule 1 stops and
                // restarts the detector so it picks up 70; the label then becomes 70. With equal
                // values, or under rule 0, no restart happens.
                if (newSensitivity != sensitivity && AppPreferences.getActionState(this) &&
                        AppPreferences.getActionRules(this) == 1) {
                    ServiceFindPhone service = MainActivity.getService();
                    if (service != null) {
                        service.stopClapDetector();
                        service.startClapDetector();
                    }
                }
                sensitivityText.setText(String.valueOf(sensitivity));
            } else {
                // On cancel, the label's number is written back over whatever the slider stored. A
                // non-numeric label makes parseInt throw, and the catch leaves the preference
                // unchanged.
                AppPreferences.setSensitivity(this, newSensitivity);
            }
        } catch (Exception e) {
            //donothing
        }
    }

    /**
     * Same reuse-by-tag and listener pattern as the sensitivity dialog, with 101 as the first
     * argument.
     */
    private void showStopAlertDialog() {
        SeekBarDialogFragment dialog = (SeekBarDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_STOP_ALARM");
        if (dialog == null) {
            dialog = SeekBarDialogFragment.newInstance(
                    101,
                    R.string.settings_change_stop_alert,
                    0,
                    R.string.dialog_btn_ok,
                    R.string.dialog_btn_cancel);
            dialog.show(getSupportFragmentManager(), "TAG_DIALOG_STOP_ALARM");
        }
        dialog.setClickListener(new StopAlertClickListener(this));
    }

    /**
     * Same weak-reference pattern as the other listeners; the dialog is always dismissed after the
     * click.
     */
    private static class StopAlertClickListener implements DialogInterface.OnClickListener {

        WeakReference<SettingActivity> activityRef;

        StopAlertClickListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SettingActivity activity = activityRef.get();
            if (activity != null) {
                activity.applyStopAlert(dialog, which);
            }
            dialog.dismiss();
        }
    }

    private void applyStopAlert(DialogInterface dialog, int which) {
        // OK copies the stored value into the label, so a stored 15 becomes "15" plus a space plus
        // the seconds unit string.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int stopAlert = AppPreferences.getStopAlert(this);
            String unit = getString(R.string.unit_seconds);
            stopAlertText.setText(stopAlert + " " + unit);
        } else {
            try {
                String alertString = stopAlertText.getText().toString();
                // Splitting "15 seconds" on spaces gives "15" as the first part, which is written
                // back to the preference. A label that does not start with a number makes parseInt
                // throw, and the catch leaves the preference unchanged.
                String[] split = alertString.split(" ");
                if (split.length > 0) {
                    NotificationHelper.log("[onStopAlarm] " + split[0]);
                    int alert = Integer.parseInt(split[0]);
                    AppPreferences.setStopAlert(this, alert);
                }
            } catch (Exception e) {
                //donothing
            }
        }
    }

    /**
     * Same reuse-by-tag and listener pattern as the other seek-bar dialogs, with 102 as the first
     * argument.
     */
    private void showVolumeDialog() {
        SeekBarDialogFragment dialog = (SeekBarDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_VOLUME");
        if (dialog == null) {
            dialog = SeekBarDialogFragment.newInstance(
                    102,
                    R.string.settings_change_volume,
                    0,
                    R.string.dialog_btn_ok,
                    R.string.dialog_btn_cancel);
            dialog.show(getSupportFragmentManager(), "TAG_DIALOG_VOLUME");
        }
        dialog.setClickListener(new VolumeClickListener(this));
    }

    /**
     * Same weak-reference pattern, routing clicks to applyVolume and then dismissing the dialog.
     */
    private static class VolumeClickListener implements DialogInterface.OnClickListener {

        WeakReference<SettingActivity> activityRef;

        VolumeClickListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SettingActivity activity = activityRef.get();
            if (activity != null) {
                activity.applyVolume(dialog, which);
            }
            dialog.dismiss();
        }
    }

    /**
     * OK shows the stored percentage, for example 80 as "80%". Cancel strips "%" from the label
     * and stores the number, so "80%" restores 80; unparseable text leaves the preference
     * unchanged.
     */
    private void applyVolume(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int volumeRate = AppPreferences.getVolume(this);
            volumeText.setText(volumeRate + "%");
        } else {
            try {
                int newVolume = Integer.parseInt(volumeText.getText().toString().replace("%", ""));
                AppPreferences.setVolume(this, newVolume);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * The interface method exists so the activity can be passed to TimePickerDialog.newInstance.
     * Saving picked times happens in the listeners set inside onClick, not here.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

}
