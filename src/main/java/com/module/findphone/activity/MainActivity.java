/*
 * Provides the main screen, which switches the background find-phone service on and off and runs
 * the rewarded and interstitial ads. The on/off state is kept in AppPreferences. onCreate restores
 * that state, or the permission result does when permissions were missing, and the service is
 * started and bound when the state is on. The switch button flips the state, and a
 * permission-protected broadcast forces it off. A MessageHandler on the main thread paces the ads:
 * after each resume it polls whether the rewarded ad has loaded before it reveals the ad button,
 * and sometimes it schedules an interstitial.
 */
package com.module.findphone.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.module.findphone.R;
import com.module.findphone.config.AppConfig;
import com.module.findphone.config.AppPreferences;
import com.module.findphone.ads.InterstitialAdManager;
import com.module.findphone.ads.NotificationHelper;
import com.module.findphone.ads.RewardedAdManager;
import com.module.findphone.dialog.MessageDialogFragment;
import com.module.findphone.service.ServiceFindPhone;

import java.lang.ref.WeakReference;

/**
 * Acts as its own ServiceConnection and as the click listener for both image buttons.
 */
public class MainActivity extends BaseActivity implements ServiceConnection, View.OnClickListener
{

	/**
	 * Static, so other code can reach the bound service through getService() without holding this
	 * activity. It is set in onServiceConnected and cleared in onServiceDisconnected, so it is
	 * null until binding completes.
	 */
	private static ServiceFindPhone service;
	
	/**
	 * Counts the rewarded-ad load checks repeated since the last resume; onResume resets it to 0.
	 */
	private int 				 				retryCount				= 0;
	/**
	 * Set after an interstitial has been shown. The next onResume, which is the return from that
	 * ad, then loads a fresh interstitial instead of scheduling another show.
	 */
	private boolean							pendingInterstitial 	= false;
	
	private RewardedAdManager 	 				rewardAd;
	private InterstitialAdManager				interstitialAd;
	
	private TextView 			 				descriptionText;
	private	ImageView			 				switchButton, adButton;
	
	private MessageHandler       	 			handler                 = null;
	
	/**
	 * Delay in milliseconds before each handler check.
	 */
	private final static int 	 				HANDLER_DELAY			= 1000;
	private final static int					HANDLER_REWARD_LOAD  		= 410;
	private final static int					HANDLER_REWARD_SHOW  		= 400;
	private final static int					HANDLER_INTERSTITIAL_SHOW  	= 420;
	
	private final static int					PERMISSION_REQUEST_CODE 	= 400;
	
	private final static String 				ACTION_SERVICE_UNINITIALIZED 	= "com.module.findphone.uninitialized";
	/** A sender must hold this signature permission, so other apps cannot turn the service off. */
	private final static String 				PERMISSION_SERVICE_STATE 	= "com.module.findphone.permission.SERVICE_STATE";
	
	private final static String 				DIALOG_WATCH_AD_TAG 	= "TAG_DIALOG_SHOW_AD_FREE";
	private final static String 				DIALOG_PERMISSION_TAG 	= "TAG_DIALOG_ACCESS_RIGHTS";

	private boolean 							backPressedOnce 		= false;
	private long 								lastBackPressTime 		= -1;
	
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			// This runs on the main thread, so it cannot fire before onCreate has assigned the
			// views it updates below.
			if ( intent == null ) {
				return;
			}
			
			NotificationHelper.log("[MainActivity][onReceive] ACTION = " + intent.getAction() );
			
			if ( ACTION_SERVICE_UNINITIALIZED.equals(intent.getAction()) ) {

				NotificationHelper.logEvent("[MAIN][onError]");
				
				descriptionText.setText( R.string.main_start_desc );
				switchButton.setImageResource(R.drawable.ic_service_off);
				
				// 현재 상태 저장
				AppPreferences.setActionState(MainActivity.this, false);
				
				// Both calls are needed: a service that is started and bound ends only after it is
				// stopped and every client has unbound.
				unbindFindService();
				stopFindService();
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView(R.layout.layout_main);
		
		// The completion callback is empty, so the ad loading further down does not wait for the
		// SDK to finish initialising.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		      @Override
		      public void onInitializationComplete( InitializationStatus initializationStatus ) {}
		    });
		
		// 메시지 핸들러 초기화
		handler = new MessageHandler(this);
		
		// Toolbar 초기화
		setupToolbar(R.id.toolbar);
		
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			actionBar.setTitle( R.string.app_name );
		}
		
		//// Initialize BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter(ACTION_SERVICE_UNINITIALIZED);
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(stateReceiver, intentFilter, PERMISSION_SERVICE_STATE, null);

		//// Initialize Layout
		// 설명
		descriptionText = findViewById(R.id.main_tv_description);
		// 컨트롤 바
		switchButton = findViewById(R.id.main_iv_switch);
		switchButton.setOnClickListener(this);
		
		// 광고 상태 설정
		adButton = findViewById(R.id.main_iv_ad);
		adButton.setOnClickListener(this);
		
		// The ad managers exist only when the stored reward time is not today. Otherwise rewardAd
		// and interstitialAd stay null, and every later ad path is skipped by its null check.
		if ( DateUtils.isToday(AppPreferences.getAdVideoTime(this)) ) {
			adButton.setVisibility(View.GONE);
		} else {
			interstitialAd = new InterstitialAdManager(this);
			interstitialAd.load();
			
			rewardAd = new RewardedAdManager(this);
			rewardAd.loadAd();
		}
		
		// 필요한 권한 허용 여부 확인
		if (!hasRequiredPermissions()) {
			// The saved state is not restored on this path; onRequestPermissionsResult restores it
			// once the permissions are granted.
			showPermissionDialog();
		}
		else 
		{	
			// 필요한 권한 획득

			//// 이전에 애플리케이션을 종료할 때 상태를 복원
			
			// 이전 동작 상태에 따라 화면 설정
			if ( AppPreferences.getActionState(this) )
			{
				// The saved state defaults to true, so on a first run with permissions already
				// granted the service starts at once.
				descriptionText.setText( R.string.main_stop_desc );
				switchButton.setImageResource(R.drawable.ic_service_on);

				// 서비스 시작
				startFindService();
				// 서비스 접근 허용
				bindFindService();
			} 
			else
			{
				descriptionText.setText( R.string.main_start_desc );
				switchButton.setImageResource(R.drawable.ic_service_off);
			}
			
			// 저장된 링톤이 없을 경우 시스템에 등록된 Default 링톤을 조회함
			if (AppPreferences.getRingtone(this).isEmpty()) {
				// Stores the system's valid default ringtone once, so later reads find a non-empty
				// value. When the device returns none, a toast asks the user to set a ringtone.
				Uri ringtoneUri = RingtoneManager.getValidRingtoneUri(this);
				if (ringtoneUri!=null) {
					NotificationHelper.log("[DEFAULT RINGTONE] " + ringtoneUri.toString() );
					AppPreferences.setRingtone(this, ringtoneUri.toString());
				} else {
					Toast.makeText(this, R.string.toast_need_to_set_ringtone, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			
			// Re-checks the real grants instead of reading grantResults. If either permission is
			// still missing, the screen closes.
			if (!hasRequiredPermissions()) { // 권한 획득 실패
				Toast.makeText(this, R.string.toast_must_accept_required, Toast.LENGTH_LONG).show();
				finish();
			} 
			else {	// 권한 획득 성공
			
				//// 이전에 애플리케이션을 종료할 때 상태를 복원
				
				// 이전 동작 상태에 따라 화면 설정
				if ( AppPreferences.getActionState(this) )
				{
					// Repeats the restore from onCreate, which skipped it while permissions were
					// missing.
					descriptionText.setText( R.string.main_stop_desc );
					switchButton.setImageResource(R.drawable.ic_service_on);

					// 서비스 시작
					startFindService();
					// 서비스 접근 허용
					bindFindService();
				} 
				else
				{
					descriptionText.setText( R.string.main_start_desc );
					switchButton.setImageResource(R.drawable.ic_service_off);
				}
				
				// 저장된 링톤이 없을 경우 시스템에 등록된 Default 링톤을 조회함
				if (AppPreferences.getRingtone(this).isEmpty()) {
					Uri ringtoneUri = RingtoneManager.getValidRingtoneUri(this);
					if (ringtoneUri!=null) {
						NotificationHelper.log("[DEFAULT RINGTONE] " + ringtoneUri.toString() );
						AppPreferences.setRingtone(this, ringtoneUri.toString());
					} else {
						Toast.makeText(this, R.string.toast_need_to_set_ringtone, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	public void onPause()
	{
		if ( rewardAd != null ) {
			rewardAd.pause();
		}

		// Stops the ad button's scale animation while the screen is paused.
		adButton.clearAnimation();
		
		if ( handler != null ) {
			// Stops reward polling and a pending interstitial while paused. onResume restarts the
			// polling with retryCount reset and schedules the interstitial check anew.
			handler.removeMessages(HANDLER_REWARD_LOAD);
			handler.removeMessages(HANDLER_INTERSTITIAL_SHOW);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// 백 키 플래그 초기화
		backPressedOnce = false;
		// Forgets a first back press made before the pause, so a single press after returning only
		// shows the toast.
		lastBackPressTime = -1;
		
		super.onResume();

		adButton.clearAnimation();

		// The ad button stays hidden until the reward polling below finds a loaded ad.
		adButton.setVisibility(View.GONE);
		
		if ( !DateUtils.isToday(AppPreferences.getAdVideoTime(this)) ){
			// After an interstitial was shown, this resume is the return from it: a new one is
			// loaded and nothing is shown.
			if ( pendingInterstitial ) {
				if ( interstitialAd != null ) {
					interstitialAd.load();
				}
				
				pendingInterstitial = false;
			} else {
				// Otherwise an interstitial check is scheduled one second later, but only when
				// both permissions are held and the current millisecond count is even.
				if ( hasRequiredPermissions() && System.currentTimeMillis() % 2 == 0 && handler != null ) {
					handler.removeMessages(HANDLER_INTERSTITIAL_SHOW);
					handler.sendEmptyMessageDelayed(HANDLER_INTERSTITIAL_SHOW, HANDLER_DELAY);
				}
			}
			
			if ( rewardAd != null ) {
				rewardAd.resume();

				// Polling starts again from zero. The first check runs after 1000 ms, and
				// handleDelayedMessage allows up to three more checks.
				retryCount = 0;
				if ( handler != null ) {
					handler.removeMessages(HANDLER_REWARD_LOAD);
					handler.sendEmptyMessageDelayed(HANDLER_REWARD_LOAD, HANDLER_DELAY);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// 서비스 접근 해제
		if ( hasRequiredPermissions()) {
			// 이전 동작 상태에 따라 서비스 조작
			if ( AppPreferences.getActionState(this) ) {
				// Unbinds only when the saved state is on and the permissions are held, which are
				// the cases where this activity bound. The started service keeps running after the
				// unbind.
				unbindFindService();
			}	
		}
		
		// BroadcastReceiver 해제
		this.unregisterReceiver(stateReceiver);

		if ( rewardAd != null )
			rewardAd.destroy();
		
		// Drops any queued checks so none reaches the destroyed activity.
		if ( handler != null ) {
			handler.removeMessages(HANDLER_INTERSTITIAL_SHOW);
			handler.removeMessages(HANDLER_REWARD_LOAD);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// 현재 시간을 획득
		long currentTime = System.currentTimeMillis();
		// Example: a press at 10,000 ms shows the toast and records that time. A second press at
		// 12,500 ms is 2,500 ms later, under 3,000, so the screen closes. A press at 13,500 ms
		// would only show the toast again and restart the window.
		if ( backPressedOnce  && currentTime-lastBackPressTime < 3000) {
			// 3초 안에 다시 백 키를 누른 경우 종료
			this.finish();
		} else {
			// 그 외의 경우 시간을 기록하고 메시지 표시
			backPressedOnce = true;
			lastBackPressTime = currentTime;

			Toast.makeText(this, R.string.toast_backpressed, Toast.LENGTH_SHORT).show();
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if ( item.getItemId() == R.id.menu_settings )
		{
			startActivity( new Intent( this, SettingActivity.class ) );
			return true;
		}
		
		// Other items, including the home button, go to BaseActivity, which closes the screen on
		// home.
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds only for the binder type that ServiceFindPhone returns within this
		// process.
		service = ((ServiceFindPhone.ServiceBinder)binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
	
	/**
	 * Starting the service, and not only binding it, keeps it running after this activity unbinds.
	 */
	private void startFindService() {
		startService(new Intent(this, ServiceFindPhone.class));
	}
	
	private void bindFindService() {
		// BIND_AUTO_CREATE creates the service if it is not running; its binder then arrives in
		// onServiceConnected.
		bindService(new Intent(this, ServiceFindPhone.class), this, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindFindService() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound, for
			// example after the receiver has already unbound it. That case is only logged.
			unbindService(this);
		} catch ( IllegalArgumentException e ) {
			NotificationHelper.logEvent("[unbindService][IllegalArgumentException] " + e);
		}
	}
	
	private void stopFindService() {
		stopService(new Intent(this, ServiceFindPhone.class));
	}
	
	public static ServiceFindPhone getService() {
		return service;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.main_iv_switch) {
			
			// Only RECORD_AUDIO gates the switch. Below Android M permissions are granted at
			// install, so the check is skipped there. Without the permission the tap does nothing.
			boolean hasPermission = false;
		
			// 권한을 체크함. M 버전 이상일 때만 체크함.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				
				int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
				if ( permissionResult == PackageManager.PERMISSION_GRANTED) { // 사용자가 해당 권한을 가지고 있는지 확인
					
					hasPermission = true;
				}
			} else {
				// 이전 버전이면 GRANT 된상태로 보기때문에
				hasPermission = true;
			}
	
			if ( hasPermission ) {
				// 동작 상태를 반전시킴
				boolean enabled = AppPreferences.getActionState(this);
				// The flipped state is saved before the service is started or stopped, so the
				// stored value already matches the tap.
				AppPreferences.setActionState(this, !enabled);
	
				// 이전 상태에 따라서 아이콘 및 텍스트를 변경함
				if ( !enabled ) {
	
					// 설명과 제어 이미지 변경
					descriptionText.setText( R.string.main_stop_desc );
					switchButton.setImageResource(R.drawable.ic_service_on);
	
					// 서비스 시작
					startFindService();
					// 서비스 접근 허용
					bindFindService();
	
				} else {
					
					// 설명과 제어 이미지 변경
					descriptionText.setText( R.string.main_start_desc );
					switchButton.setImageResource(R.drawable.ic_service_off);
					
					// 서비스 접근 해제
					unbindFindService();
					// 서비스 종료
					stopFindService();
				}
			}
		} else {
			if (view.getId() == R.id.main_iv_ad) {

				showAdFreeDialog();
			}
		}
	}
	
	// 필요한 권한을 획득했는지 여부를 반환
	private boolean hasRequiredPermissions() {

		// Checks the same two permissions that AppConfig.permissions requests, and returns true
		// only when both are granted.
		int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		if ( permissionResult == PackageManager.PERMISSION_GRANTED) { // 사용자가 해당 권한을 가지고 있는지 확인
			
			permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if ( permissionResult == PackageManager.PERMISSION_GRANTED) {
				
				return true;
			}
		}
		
		return false;
	}

	private void showPermissionDialog() {
		// A dialog the fragment manager already holds under this tag, for instance after
		// recreation, is reused rather than shown twice. Listeners are attached on both paths, so
		// a reused dialog reports to this instance.
		MessageDialogFragment dialog = ( MessageDialogFragment ) getSupportFragmentManager().findFragmentByTag( DIALOG_PERMISSION_TAG );
		if ( dialog == null ) {
			dialog = MessageDialogFragment.newInstance( R.string.dialog_title_rights,
					R.string.dialog_desc_access_rights,
					R.string.dialog_btn_ok,
					0,
					false );

			dialog.show( getSupportFragmentManager(), DIALOG_PERMISSION_TAG );
		}

		dialog.setClickListener( new PermissionClickListener(MainActivity.this) );
		dialog.setCancelListener(new PermissionCancelListener(MainActivity.this));
	}

	/**
	 * Holds the activity weakly, so an open dialog does not keep a finished activity alive. Clicks
	 * that arrive after the activity has been collected are dropped.
	 */
	private static class PermissionClickListener implements DialogInterface.OnClickListener {
		WeakReference<MainActivity> activityRef;

		PermissionClickListener(MainActivity activity) {
			this.activityRef =  new WeakReference<>(activity);
		}

		@Override
		public void onClick( DialogInterface dialogInterface, int which )
		{
			MainActivity activity = activityRef.get();

			if (activity != null) {
				activity.onPermissionDialogClick(dialogInterface, which);
			}
		}
	}

	/**
	 * Uses the same weak-reference relay as PermissionClickListener, for cancel events.
	 */
	private class PermissionCancelListener implements DialogInterface.OnCancelListener {
		WeakReference<MainActivity> activityRef;

		PermissionCancelListener(MainActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onCancel( DialogInterface dialogInterface )
		{
			MainActivity activity = activityRef.get();

			if (activity != null) {
				activity.onPermissionDialogCancel(dialogInterface);
			}
		}
	}

	private void onPermissionDialogClick( DialogInterface dialog, int button )
	{
		// Only the positive button requests permissions; the result arrives in
		// onRequestPermissionsResult under PERMISSION_REQUEST_CODE. Every button dismisses the
		// dialog.
		if ( button == DialogInterface.BUTTON_POSITIVE ) {
			ActivityCompat.requestPermissions(MainActivity.this, AppConfig.permissions, PERMISSION_REQUEST_CODE);
		}

		dialog.dismiss();
	}

	private void onPermissionDialogCancel( DialogInterface dialog )
	{
		// Cancelling the dialog closes the screen, the same outcome as a denial in
		// onRequestPermissionsResult.
		Toast.makeText(MainActivity.this, R.string.toast_must_accept_required, Toast.LENGTH_SHORT).show();
		finish();
	}

	private static class WatchAdClickListener implements DialogInterface.OnClickListener {
		WeakReference<MainActivity> activityRef;

		WatchAdClickListener(MainActivity activity) {
			this.activityRef =  new WeakReference<>(activity);
		}

		@Override
		public void onClick( DialogInterface dialogInterface, int which )
		{
			MainActivity activity = activityRef.get();

			if (activity != null) {
				activity.onAdFreeDialogClick(dialogInterface, which);
			}
		}
	}
	
	private void showAdFreeDialog() {
		
		MessageDialogFragment dialog = ( MessageDialogFragment ) getSupportFragmentManager().findFragmentByTag( DIALOG_WATCH_AD_TAG );
		if ( dialog == null ) {
			dialog = MessageDialogFragment.newInstance( R.string.dialog_title_info,
																										getString(R.string.dialog_ad_free),
																										R.string.dialog_btn_watch,
																										R.string.dialog_btn_cancel,
																										false );
			dialog.show( getSupportFragmentManager(), DIALOG_WATCH_AD_TAG );
		}
		
		dialog.setClickListener( new WatchAdClickListener(MainActivity.this) );
	}
	
	private void onAdFreeDialogClick( DialogInterface dialog, int button )
	{
		if ( button == DialogInterface.BUTTON_POSITIVE )
		{
			// Posting the message, instead of calling show directly, means rewardAd.show() runs
			// after this click handler has dismissed the dialog.
			handler.sendEmptyMessage( HANDLER_REWARD_SHOW );
		}

		dialog.dismiss();
	}

	private void handleDelayedMessage( Message msg ) {

        NotificationHelper.log("[delayHandleMessage] what = "+msg.what);
		
		// The null check matters because rewardAd is null when ads were skipped for today.
		if ( msg.what == HANDLER_REWARD_SHOW ) {
			if ( rewardAd != null ) {
				rewardAd.show();
			}
		}
		else if ( msg.what == HANDLER_REWARD_LOAD ) {
            NotificationHelper.log("[HANDLER] HANDLER_REWARD_IS_LOADED "+retryCount);
			// Once the ad has loaded, the ad button appears with its scale animation.
			if ( rewardAd != null && rewardAd.isLoaded() ) {

				adButton.setVisibility(View.VISIBLE);
				adButton.startAnimation( AnimationUtils.loadAnimation(this, R.anim.scale) );

			} else {
				// 로딩되지 않은 경우 1 초 후 다시 확인, 최대 3회
				if ( retryCount++ < 3 ) {
					// retryCount++ compares before it increments: values 0, 1 and 2 pass and 3
					// stops. So after the first check at most three more run, one second apart,
					// about four seconds in total.
					handler.removeMessages( HANDLER_REWARD_LOAD );
					handler.sendEmptyMessageDelayed( HANDLER_REWARD_LOAD, HANDLER_DELAY );
				}
			}
		}
		else if ( msg.what == HANDLER_INTERSTITIAL_SHOW ) {
			if ( interstitialAd != null ) {
	            NotificationHelper.log("[HANDLER] HANDLER_SHOW_INTERSTITIAL_AD "+interstitialAd.isLoaded());
				// A shown interstitial sets pendingInterstitial, so onResume loads a replacement.
				// An unloaded one is loaded now, and it can be shown only by a later scheduled
				// check.
				if ( interstitialAd.isLoaded() ) {
					interstitialAd.show();
					pendingInterstitial = true;
				} else {
					interstitialAd.load();
				}
			}
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the activity alive. It is
	 * created on the main thread in onCreate, so it uses that thread's looper.
	 */
	public static class MessageHandler extends Handler {
		private final WeakReference<MainActivity> activityRef;

		public MessageHandler ( MainActivity activity )
		{
			this.activityRef =  new WeakReference<>(activity);
		}

		@Override
		public void handleMessage( Message msg )
		{
			MainActivity activity = activityRef.get();

			if (activity != null) {
				activity.handleDelayedMessage(msg);
			}
		}
	}

}
