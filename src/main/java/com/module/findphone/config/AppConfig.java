/*
 * Holds app-wide constants: storage root paths resolved once at class load, the two runtime
 * permissions MainActivity requests and checks, and a fixed table of alarm delays.
 */
package com.module.findphone.config;

import android.Manifest;
import android.os.Environment;

public class AppConfig
{

	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String dataStoragePath = Environment.getDataDirectory().getAbsolutePath();
	public static final String[] permissions = new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE };
	public static final int[] alarmDelays = new int[] { 2000, 20000, 16000, 13000, 10000, 8000, 6000, 5000, 4000, 3000, 2500 };

}
