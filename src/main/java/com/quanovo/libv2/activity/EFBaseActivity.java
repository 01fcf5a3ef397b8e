/*
 * Abstract base activity that builds the shared managers in onCreate and hands them out through
 * getters, which fragments read when they attach. It tracks whether it is in the foreground. On
 * pause it stops the request pool and location updates, but on resume it restarts only the request
 * pool. Location updates start through requestNecessaryPermissions: on API 23 and above it asks
 * for fine location at runtime, and the answer returns through onRequestPermissionsResult to
 * onPermissionCheck. Subclasses supply navigation, tab menu and display size behaviour.
 */
package com.quanovo.libv2.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.location.LocationUpdater;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;

import java.util.ArrayList;
import java.util.List;

public abstract class EFBaseActivity extends FragmentActivity
{

	/**
	 * True between onResume and onPause, and false before the first resume.
	 */
	private boolean active;
	
	protected HttpImageCacheManager mHICM;
	protected RequestPoolManager mRPM;
	protected JsonCacheManager mClient;
	protected AppSettingManager mSetting;
	protected LocationUpdater mLocationUpdater;
	protected UserLoginManager mULM;

	/**
	 * The managers are created here, so the getters return null until this has run. All are built
	 * from the application context except LocationUpdater, which is given the activity itself.
	 */
	@Override
	protected void onCreate(Bundle arg) {

		super.onCreate(arg);

		mClient = JsonCacheManagerBuilder.build(getApplicationContext());
		mSetting = new AppSettingManager(getApplicationContext());

		// OSバージョンに応じて画像キャッシュのモードを切り替える
		if (android.os.Build.VERSION_CODES.FROYO >= Build.VERSION.SDK_INT)
		{
			mHICM = new HttpImageCacheManager(getApplicationContext(), 1);
		}
		else if (android.os.Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT)
		{
			mHICM = new HttpImageCacheManager(getApplicationContext(), 2);
		}
		else
		{
			mHICM = new HttpImageCacheManager(getApplicationContext(), 3);
		}

		mLocationUpdater = new LocationUpdater(this);

		// This is obtained through getInstance with the JSON client created just above, so mClient
		// must be built before this line.
		mRPM = RequestPoolManager.getInstance(this.getApplicationContext(), mClient);

		mULM = UserLoginManager.getInstance(getApplicationContext());
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		active = false;
		// Location updates stop here but are not restarted in onResume; they start again only
		// through the permission flow.
		mLocationUpdater.onPause();
		mRPM.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
		mRPM.onResume();
	}

	public boolean isActive() {
		return active;
	}

	public JsonCacheManager getClient() {
		return mClient;
	}

	public AppSettingManager getSetting() {
		return mSetting;
	}
	
	public HttpImageCacheManager getHICM() {
		return mHICM;
	}

	public RequestPoolManager getRPM(){
		return mRPM;
	}

	public UserLoginManager getULM(){
		return mULM;
	}

	// 位置情報パーミッション許可要求コード
	protected static final int PERMISSION_REQUEST_CODE = 1110;

	/**
	 * Empty hook that EFBaseFragment.onBack forwards to, so subclasses override it to handle back
	 * navigation coming from fragments.
	 */
	public void onBack(){
	}

	// 必要最低限のパーミッション取得要求を行う
	protected void requestNecessaryPermissions()
	{
		String[] permissions =
				{Manifest.permission.ACCESS_FINE_LOCATION};
		Context context = getApplicationContext();
		// Runtime permission checks apply only above API 22. On older versions, or when the
		// context is null, updates start directly without asking.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
			// パーミッションがあるかの確認
			List<String> targetList = new ArrayList<>();
			for (int i = 0; i < permissions.length; i++) {
				String targetPermission = permissions[i];
				int checkResult = context.checkSelfPermission(targetPermission);
				if (checkResult == PackageManager.PERMISSION_DENIED) {
					// 許可されていないパーミッションをリストに加える
					targetList.add(targetPermission);
				}
			}
			if (targetList.isEmpty()) {
				// 必要なパーミッションが既にある場合は、処理要求をする
				onPermissionCheck(true);
			} else {
				// ない場合は、リクエストを投げる
				String[] requestPermissions = new String[targetList.size()];
				for (int i = 0; i < targetList.size(); i++) {
					requestPermissions[i] = targetList.get(i);
				}
				// The answer arrives later in onRequestPermissionsResult with this request code,
				// and no location updates start until then.
				requestPermissions(requestPermissions, PERMISSION_REQUEST_CODE);
			}
		} else {
			// 上記以前のバージョンではManifestの記述のみで許可される
			mLocationUpdater.onResumeForBackground();
		}
	}

	// ユーザのパーミッションの許可を処理
	private void onPermissionCheck(boolean isAllGranted) {
		// A denial does nothing here, so updates simply stay off.
		if (isAllGranted) {
			// 許可された場合は位置情報の更新を開始する
			mLocationUpdater.onResumeForBackground();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                          String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each returned permission is matched by name and only fine location is acted on. A
		// cancelled request yields empty arrays, so nothing happens.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			for (int i = 0; i < permissions.length; i++) {
				String permission =
						Manifest.permission.ACCESS_FINE_LOCATION;
				if (permission.equals(permissions[i])) {
					onPermissionCheck(PackageManager.PERMISSION_GRANTED == grantResults[i]);
				}
			}
		}
	}

	public LocationUpdater getLocationUpdater(){
		return mLocationUpdater;
	}

	// abstract
	public abstract void checkNewStatus();
	/**
	 * These are hooks each subclass must implement. Fragments reach showFragment through
	 * EFBaseFragment.showSubFragment when the host is not TopActivity.
	 */
	public abstract void setTabMenuNew(String menuTag, boolean isView);
	public abstract void setVisibleTabMenu(boolean isView);
	public abstract void setVisibleTabMenuWithAnim(boolean isView);
	public abstract void showFragment(Fragment fragment);
	public abstract void showFragment(int requestCode);
	public abstract int getDisplayWidth();
	public abstract int getDisplayHeight();

	public abstract int getmWidth();

	public abstract int getmHeight();

	public abstract int getFooterHeight();
	
	public abstract void sideMenuOpen(View v);
}
