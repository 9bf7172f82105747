/*
 * Serves as the common base for the app's screens. It colours the status bar, tints the icons of
 * the toolbar and action-mode menus, lets the toolbar home button close the screen, and owns one
 * banner ad. The banner is built in onPostCreate only when the stored reward-video time is not
 * today. It then follows the activity through pause, resume, destroy and configuration changes.
 */
package com.module.findphone.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.module.findphone.R;
import com.module.findphone.config.AppPreferences;
import com.module.findphone.ads.BannerAdManager;
import com.module.findphone.ads.MenuIconTinter;

public class BaseActivity extends AppCompatActivity {

	private BannerAdManager bannerAd;
	private Toolbar         toolbar;
	
	/**
	 * Looks the toolbar up in the current content view, so the subclass must have called
	 * setContentView first.
	 */
	public void setupToolbar(int toolbarId) {
		toolbar = findViewById(toolbarId);
		setSupportActionBar(toolbar);		
	}
	
	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// setStatusBarColor exists only from Lollipop, and it takes effect only while
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor( ResourcesCompat.getColor(getResources(), R.color.toolbar_background, null) );
		}		
	}
	
	@Override
	protected void onPostCreate( @Nullable Bundle savedInstanceState ) {
		super.onPostCreate( savedInstanceState );
		
		// onPostCreate runs after the subclass onCreate has set its layout, so the banner
		// container can be found by id. The default stored time of 0 is never today, so the banner
		// is shown until a reward time is saved.
		if ( !DateUtils.isToday(AppPreferences.getAdVideoTime(this)) ) {
			bannerAd = new BannerAdManager(this, findViewById(R.id.adview_rl_banner));
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuIconTinter.tintMenuIcons( menu, ResourcesCompat.getColor( getResources(), R.color.FloralWhite_100_FFFAF0, null) );
		return super.onPrepareOptionsMenu( menu );
	}
		
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		// The toolbar home (up) button simply closes this screen.
		if (item.getItemId() == android.R.id.home) {
	        finish();
            return true;
		}
		
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	public void onSupportActionModeStarted( @NonNull ActionMode mode ) {
		super.onSupportActionModeStarted( mode );
		
		if ( mode.getMenu() != null )
			MenuIconTinter.tintMenuIcons( mode.getMenu(), ResourcesCompat.getColor( getResources(), R.color.FloralWhite_100_FFFAF0, null) );
	}
	
	@Override
	protected void onPause() {
		
		// The null check covers days when no banner was created.
		if (bannerAd != null)
			bannerAd.pause();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// If the stored reward time has become today since the banner was created, the banner is
		// hidden and destroyed here instead of resumed.
		if ( DateUtils.isToday(AppPreferences.getAdVideoTime(this)) ) {
			if ( bannerAd != null ) {
				bannerAd.hide();
				bannerAd.destroy();
			}
		} else {
			if (bannerAd != null)
				bannerAd.resume();
		}
	}
	
	@Override
	protected void onDestroy() {
				
		if (bannerAd != null)
			bannerAd.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged( Configuration configuration ) {
		super.onConfigurationChanged( configuration );
		
		if ( bannerAd != null ) {
			// This callback runs only for changes the activity handles itself, so the banner is
			// requested again under the new configuration without recreation.
			bannerAd.loadAd();
		}
	}
}
