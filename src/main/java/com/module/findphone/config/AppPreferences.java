/*
 * Provides static accessors for the settings the app keeps, all stored in one private
 * SharedPreferences file named SYSTEM_PREFS. Each pair reads one key with a fixed default and
 * writes it with commit(), which saves synchronously on the calling thread. Every key is PREFIX
 * plus a name, so changing a key string leaves the values already stored under the old key unread.
 * This class caches nothing; each call fetches the preferences again.
 */
package com.module.findphone.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences
{

	private static SharedPreferences getPrefs( Context context )
	{
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences("SYSTEM_PREFS", Context.MODE_PRIVATE);
	}

	private static final String PREFIX = "PREF_";
	
	/** GENERAL */
	
	// 애플리케이션 동작 상태 : true = enabled, false = disabled
	private static final String PREF_ACTION_STATE = PREFIX + "ACTION_STATE";
	
	public static boolean getActionState( Context context ) {
		// Defaults to true, so on a fresh install MainActivity starts the service as soon as the
		// permissions are granted.
		return getPrefs( context ).getBoolean(PREF_ACTION_STATE, true);
	}
	
	public static void setActionState( Context context, boolean enabled ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putBoolean(PREF_ACTION_STATE, enabled);
		// commit() writes before it returns, and every setter in this class does the same.
		editor.commit();
	}
	
	/** SETTINGS */

	private static final String PREF_SET_ACTION_RULES = PREFIX + "SET_ACTION_RULES";
	
	/**
	 * Returned as stored, with default 0; this class neither checks nor interprets the value.
	 */
	public static int getActionRules( Context context ) {
		return getPrefs( context ).getInt(PREF_SET_ACTION_RULES, 0);
	}
	
	public static void setActionRules( Context context, int rules ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_ACTION_RULES, rules);
		editor.commit();
	}
	
	// 감도
	private static final String PREF_SET_SENSITIVITY 	= PREFIX + "SET_SENSITIVITY";
	
	public static int getSensitivity( Context context ) {
		// Defaults to 5 when unset; this class enforces no range.
		return getPrefs( context ).getInt(PREF_SET_SENSITIVITY, 5);
	}
	
	
	public static void setSensitivity( Context context, int value ) 
	{
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_SENSITIVITY, value);
		editor.commit();
	}
	
	// 알람 중지 시간 설정
	private static final String PREF_SET_STOP_ALERT = PREFIX + "SET_STOP_ALERT";
	
	public static int getStopAlert( Context context ) {
		// Defaults to 30; the setter's parameter names the unit as seconds.
		return getPrefs( context ).getInt(PREF_SET_STOP_ALERT, 30);
	}
	
	public static void setStopAlert( Context context, int seconds ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_STOP_ALERT, seconds);
		editor.commit();
	}
	
	// 일시적으로 동작 중지 시킴
	private static final String PREF_SET_STOP_DETECT = PREFIX + "SET_STOP_DETECT";
	
	public static boolean getStopDetect( Context context ) {
		// Defaults to false when never set.
		return getPrefs( context ).getBoolean(PREF_SET_STOP_DETECT, false);
	}
	
	public static void setStopDetect( Context context, boolean stopped ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putBoolean(PREF_SET_STOP_DETECT, stopped);
		editor.commit();
	}
	
	// 일정 시간에는 동작 중지 시킴
	private static final String PREF_SET_STOP_START_HOUR = PREFIX + "SET_STOP_START_HOUR";
	
	public static int getStopStartHour( Context context ) {
		// The start and end hour and minute values all default to -1, which lies outside any clock
		// time, so an unset window can be told apart from a stored 0.
		return getPrefs(context).getInt(PREF_SET_STOP_START_HOUR, -1);
	}
	
	public static void setStopStartHour( Context context, int hour ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_STOP_START_HOUR, hour);
		editor.commit();
	}
	
	private static final String PREF_SET_STOP_START_MINUTE	= PREFIX + "SET_STOP_START_MINUTE";
	
	public static int getStopStartMinute( Context context ) {
		return getPrefs(context).getInt(PREF_SET_STOP_START_MINUTE, -1);
	}
	
	public static void setStopStartMinute( Context context, int minute ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_STOP_START_MINUTE, minute);
		editor.commit();
	}
	
	private static final String PREF_SET_STOP_END_HOUR 		= PREFIX + "SET_STOP_END_HOUR";
	
	public static int getStopEndHour( Context context ) {
		return getPrefs( context ).getInt(PREF_SET_STOP_END_HOUR, -1);
	}
	
	public static void setStopEndHour( Context context, int hour ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_STOP_END_HOUR, hour);
		editor.commit();
	}
	
	private static final String PREF_SET_STOP_END_MINUTE 	= PREFIX + "SET_STOP_END_MINUTE";
	
	public static int getStopEndMinute( Context context ) {
		return getPrefs( context ).getInt(PREF_SET_STOP_END_MINUTE, -1);
	}
	
	public static void setStopEndMinute( Context context, int minute ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_STOP_END_MINUTE, minute);
		editor.commit();
	}
	
	/** ALARM **/

	private static final String PREF_ALERT_SOUND 	= PREFIX + "ALERT_SOUND";
	
	/**
	 * Sound and vibration default to on; flash defaults to off.
	 */
	public static boolean getAlertSound( Context context ) {
		return getPrefs( context ).getBoolean(PREF_ALERT_SOUND, true);
	}
	
	public static void setAlertSound( Context context, boolean alert ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putBoolean(PREF_ALERT_SOUND, alert);
		editor.commit();
	}
	
	private static final String PREF_ALERT_VIBRATE 	= PREFIX + "ALERT_VIBRATE";
	
	public static boolean getAlertVibrate( Context context ) {
		return getPrefs( context ).getBoolean(PREF_ALERT_VIBRATE, true);
	}
	
	public static void setAlertVibrate( Context context, boolean vibrate ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putBoolean(PREF_ALERT_VIBRATE, vibrate);
		editor.commit();
	}
	
	private static final String PREF_ALERT_FLASH 	= PREFIX + "ALERT_FLASH";
		
	public static boolean getAlertFlash( Context context ) {
		return getPrefs( context ).getBoolean(PREF_ALERT_FLASH, false);
	}
	
	public static void setAlertFlash( Context context, boolean flash ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putBoolean(PREF_ALERT_FLASH, flash);
		editor.commit();
	}

	// 알람 재생할 때 사용할 링톤을 선택함 
	private static final String PREF_SET_RINGTONE  	= PREFIX + "SET_RINGTONE";
	
	public static String getRingtone( Context context ) {
		// Returns an empty string when unset. MainActivity treats an empty value as missing and
		// stores the system default ringtone URI in its place.
		return getPrefs( context ).getString(PREF_SET_RINGTONE, "");
	}
	
	public static void setRingtone( Context context, String uri ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putString(PREF_SET_RINGTONE, uri);
		editor.commit();
	}
	
	// 알람 재생할 때 사용할 볼륨 
	private static final String PREF_SET_VOLUME 	= PREFIX + "SET_VOLUME";
	
	public static int getVolume( Context context ) {
		// Defaults to 50; the value is stored unchanged with no bounds applied.
		return getPrefs( context ).getInt(PREF_SET_VOLUME, 50);
	}
	
	public static void setVolume( Context context, int volume ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putInt(PREF_SET_VOLUME, volume);
		editor.commit();
	}

	/** OTHERS **/

	// 보상형 광고 시청 시간
	private static final String PREF_SHOW_AD_VIDEO_TIME 	= PREFIX + "SHOW_AD_VIDEO_TIME";
	
	public static long getAdVideoTime( Context context ) {
		// Defaults to 0, the epoch, which DateUtils.isToday never matches, so ads stay enabled
		// until a time is stored. The activities compare this value with today to decide whether
		// to load ads.
		return getPrefs( context ).getLong(PREF_SHOW_AD_VIDEO_TIME, 0);
	}
	
	/**
	 * Takes epoch milliseconds, the form DateUtils.isToday expects when the value is read back.
	 */
	public static void setAdVideoTime( Context context, long time ) {
		SharedPreferences.Editor editor = getPrefs( context ).edit();
		editor.putLong(PREF_SHOW_AD_VIDEO_TIME, time);
		editor.commit();
	}
}
