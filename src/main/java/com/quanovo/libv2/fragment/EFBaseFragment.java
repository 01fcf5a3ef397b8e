/*
 * Abstract base fragment that, on attach, copies the shared managers from its host EFBaseActivity
 * so subclasses can use them directly. It logs lifecycle steps under one common tag, tracks
 * whether it is resumed, and builds a header over its view once that view exists. Back and forward
 * navigation are routed either to TopActivity's sub-fragment stack or to the support fragment
 * manager, depending on the host's class name. Subclasses must implement initUI, key handling and
 * reloading with new data.
 */
package com.quanovo.libv2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seldezo.androidstudiotemplate.TopActivity;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.location.LocationUpdater;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.view.EFFragmentHeader;

import timber.log.Timber;

public abstract class EFBaseFragment extends Fragment
{
	/**
	 * Set in onAttach and null before the fragment is attached.
	 */
	protected EFBaseActivity mActivity;
	protected EFFragmentHeader mHeader;
	private boolean active;

	protected HttpImageCacheManager mHICM;
	protected RequestPoolManager mRPM;
	protected JsonCacheManager mClient;
	protected AppSettingManager mSetting;
	protected LocationUpdater mLocationUpdater;
	protected UserLoginManager mULM;

	/**
	 * Set by callers; nothing in this class reads them.
	 */
	public boolean fromStackEntry = false;
	public int stackEntryPosition;

	@Override
	public void onAttach(Activity arg0) {
		super.onAttach(arg0);
		// 共通のマネージャはActivityから引き継ぐ
		mActivity = (EFBaseActivity)arg0;
		mClient = mActivity.getClient();
		mSetting = mActivity.getSetting();
		mHICM = mActivity.getHICM();
		mRPM = mActivity.getRPM();
		mULM = mActivity.getULM();
		mLocationUpdater = mActivity.getLocationUpdater();

	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentLifecycleLog("onCreate()");
    }

    @Override
	public void onPause() {
		super.onPause();
		fragmentLifecycleLog("onPause()");
		active = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentLifecycleLog("onResume()");
		active = true;
	}

    @Override
    public void onStop() {
        super.onStop();
        fragmentLifecycleLog("onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentLifecycleLog("onDestroy()");
    }

    public boolean isActive() {
		return active;
	}

    /**
     * Writes a verbose log tagged with the runtime subclass name, e.g. a subclass named
     * ShopFragment logs under the tag ShopFragment.
     */
    public void log(final String log) {
            Class outer = getClass(); //get the actual class
            Timber.tag(outer.getSimpleName()).v(log); // set the tag to the enclosing class...
    }

    public void fragmentLifecycleLog(final String log) {
            // The fixed tag lets all fragment lifecycle lines be filtered together, and each
            // message is prefixed with the subclass name, e.g. "ShopFragment.onPause()".
            Timber.tag("FragmentLifecycle").d(getClass().getSimpleName() + '.' + log);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view just passed in. The header therefore exists only after the
        // view is created, and it is rebuilt each time the view is recreated.
        mHeader = new EFFragmentHeader(getView(), this);
    }

    public abstract void initUI();

	protected void onBack()
	{
		// Delegates to the host activity, whose default onBack does nothing.
		mActivity.onBack();
	}

    // StackEntryの仕込み
    public void goBack() {
        // The host is matched by its simple class name. Only an activity class named exactly
        // TopActivity takes this branch, and a subclass of it falls through to the fragment
        // manager path.
        if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
            TopActivity topActivity = (TopActivity) getActivity();
            topActivity.popSubFragment();
        } else {
            // Pops only the top back stack entry.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void goBackAll() {
        if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
            TopActivity topActivity = (TopActivity) getActivity();
            topActivity.popAllSubFragments();
        } else {
            // Pops the back stack entry with id 0 and every entry above it, because of the
            // INCLUSIVE flag.
            getActivity().getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Only one argument is used, depending on the host. TopActivity takes the StackEntry and
     * ignores newFragment, while any other host takes newFragment and ignores entry, so callers
     * must fill in the one their host needs.
     */
    public void showSubFragment(Fragment newFragment, StackEntry entry) {
        if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
            TopActivity topActivity = (TopActivity) getActivity();
            topActivity.addSubFragment(entry);
        } else {
            EFBaseActivity activity = (EFBaseActivity)getActivity();
            activity.showFragment(newFragment);
        }
    }

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract void reloadWithData(Bundle data);

	// キーボードを閉じる
    public void hideKeyboard() {
        // Does nothing when no view has focus.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Uses the given view's window token, so it works even when nothing has focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Empty by default; subclasses override it to react to the right button.
     */
    public void onClickRightButton(View view){

    }

    /**
     * Empty by default; subclasses override it to react to the left button.
     */
    public void onClickLeftButton(View view){

    }
}
