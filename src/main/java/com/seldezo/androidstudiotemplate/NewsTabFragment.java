/*
 * Provides the news tab on top of EFBaseTabFragment, supplying the news tab settings from
 * AppConfig and the fragment_news layout. Both are assigned in onCreate and again in onCreateView,
 * each time before the base call that uses them. getNewsListFragment hands out a child fragment by
 * index.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class NewsTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {
	@SuppressWarnings("unused")	private final String TAG = "NewsTabFragment";

    public static final String NEWS_RESOURCE_ID = "newsResouceId"; 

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

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTabSetting = getSetting();	
		mUseLayout = getUseLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Returns childFragments[index] directly. The index must be within the array, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public Fragment getNewsListFragment(int index){			Fragment fragment = null;

		if(childFragments.length>0){
			fragment = childFragments[index];
		}
		
		return childFragments[index];
	}

	@Override
	public TCommonSettingModel getSetting() {
		// While mTabSetting is still null, as on the first call from onCreate, the news settings
		// come straight from AppConfig.
		if (mTabSetting == null) {
			return  AppConfig.getConfig().newsSettings;
		}
		return mTabSetting;
	}

	@Override
	public int getUseLayout() {
		return R.layout.fragment_news;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unhandled here.
		return false;
	}
}
