/*
 * Hosts the item tab, giving the shared tab base class its setting and the fragment_item layout.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

/**
 * Item tab host. It uses the global itemSettings unless a setting has already been assigned.
 */
public class ItemTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {
	@SuppressWarnings("unused")	private final String TAG = "ItemTabFragment";

	@Override
	public void initUI() {
	}

	@Override
	public void reloadWithData(Bundle data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setting and layout are set before the base class is created
		mTabSetting = getSetting();
		mUseLayout = getUseLayout();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again before the base view is built. getSetting() returns an already held setting
		// unchanged, so this cannot swap it.
		mTabSetting = getSetting();
		mUseLayout = getUseLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public TCommonSettingModel getSetting() {
		// Falls back to the itemSettings of the AppConfig singleton when none has been assigned.
		if (mTabSetting == null) {
			return AppConfig.getConfig().itemSettings;
		}
		return mTabSetting;
	}

	@Override
	public int getUseLayout() {
		return R.layout.fragment_item;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No key is consumed here.
		return false;
	}
}
