/*
 * Hosts one full-screen fragment, created by reflection from a simple class name in this package,
 * plus any sub-screens it pushes. Each screen replaces the content view and is added to the
 * fragment back stack. A listener finishes the activity when that stack becomes empty, and an
 * unknown name finishes it at once. mStack keeps each pushed StackEntry, so a fragment can fetch
 * its data by the index stored in params_stack_position. Tab-bar and side-menu calls do nothing
 * here.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.seldezo.androidstudiotemplate.base.StackEntry;

import java.util.ArrayList;

/**
 * Shows one screen, named by the "extras_fragment_name" extra, outside the tab bar. The other
 * extras are that screen's arguments. Its screens go on the fragment back stack, and the activity
 * finishes when the stack is empty.
 */
public class SubActivity extends EFBaseActivity implements StackEntry.StackEntryHolder {

	private String mFragmentName;
	/**
	 * Holds only the pushed sub-screens; an entry's index equals its params_stack_position.
	 */
	private ArrayList<StackEntry> mStack = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sub);

		// Registered before the first fragment is shown, so popping the last screen closes the
		// activity.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});

		mFragmentName = getIntent().getStringExtra("extras_fragment_name");
		// Example: "ShopBrandListFragment" resolves to
		// com.seldezo.androidstudiotemplate.ShopBrandListFragment.
		EFBaseFragment fragment = creatFragment(mFragmentName);
		if (fragment == null) {
			finish();
			return;
		}
		// Every intent extra, including extras_fragment_name itself, becomes one of the fragment's
		// arguments.
		fragment.setArguments(getIntent().getExtras());
		showFragment(fragment);
	}

	private EFBaseFragment creatFragment(String name) {
		try {
			// The class must be an EFBaseFragment with an accessible no-argument constructor; any
			// exception, including a failed cast, is printed and turned into null.
			return (EFBaseFragment) Class.forName("com.seldezo.androidstudiotemplate." + name).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);
		// Each screen replaces the one before it and is pushed on the back stack, so going back
		// restores the previous screen; the commit is allowed even after state has been saved.
		ft.replace(R.id.content, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void addSubFragment(StackEntry stackEntry) {
		mStack.add(stackEntry);
		// The position is written before the fragment is shown, so the fragment can read it in
		// onCreate; the first entry gets 0.
		stackEntry.params.putInt("params_stack_position", mStack.size() - 1);
		showSubFragment(stackEntry, true);
	}

	@Override
	public void showSubFragment(StackEntry stackEntry, boolean forward) {
		// A prebuilt fragment keeps any arguments it already has; the entry's params are set only
		// on a fragment without arguments.
		EFBaseFragment fragment = stackEntry.fragment != null ? stackEntry.fragment : creatFragment(stackEntry.fragmentName);
		if (fragment.getArguments() == null) {
			fragment.setArguments(stackEntry.params);
		}
		fragment.fromStackEntry = true;
		fragment.stackEntryPosition = stackEntry.params.getInt("params_stack_position");
		showFragment(fragment);
	}

	@Override
	public void popSubFragment() {
		if (!mStack.isEmpty()) {
			// Removing the last entry keeps mStack in step with the back-stack pop below.
			mStack.remove(mStack.size() - 1);
		}
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void popAllSubFragments() {
		// Finishing the activity drops every screen at once.
		finish();
	}

	@Override
	public StackEntry getStackEntry(int position) {
		return mStack.get(position);
	}

	@Override
	public String getActivityClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getBottomFragmentName() {
		return mFragmentName;
	}

	@Override
	public int getDisplayWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getDisplayHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public int getmWidth() {
		return getDisplayWidth();
	}

	@Override
	public int getmHeight() {
		return getDisplayHeight();
	}

	@Override
	public int getFooterHeight() {
		// With no tab bar there is no footer space.
		return 0;
	}

	// No tab bar and no side menu here.
	@Override
	public void showFragment(int requestCode) {
	}

	@Override
	public void checkNewStatus() {
	}

	@Override
	public void setTabMenuNew(String menuTag, boolean isView) {
	}

	@Override
	public void setVisibleTabMenu(boolean isView) {
	}

	@Override
	public void setVisibleTabMenuWithAnim(boolean isView) {
	}

	@Override
	public void sideMenuOpen(View v) {
	}
}
