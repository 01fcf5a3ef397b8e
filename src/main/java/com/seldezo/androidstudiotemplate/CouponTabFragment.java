/*
 * Coupon tab screen built on EFBaseTabFragment. It puts the fragment_coupon layout and the coupon
 * tab settings into inherited fields, which the base class lifecycle methods then use. Key events,
 * UI setup and data reloads are left as no-ops.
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

public class CouponTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {

    private final String TAG = CouponTabFragment.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are filled before super.onCreate so they are already set when the base class
        // method runs.
        mTabSetting = this.getSetting();
        mUseLayout = this.getUseLayout();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Repeated before the base view is built. Since getSetting returns mTabSetting once it is
        // non-null, this keeps the object chosen in onCreate.
        mTabSetting = this.getSetting();
        mUseLayout = this.getUseLayout();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both branches index childFragments directly, so index must lie within its length. Otherwise
     * ArrayIndexOutOfBoundsException is thrown, including when the array is empty.
     */
    public Fragment getCouponListFragment(int index){
        if(childFragments.length>0){

            return (Fragment) childFragments[index];
        }
        return (Fragment) childFragments[index];
    }

    @Override
    public int getUseLayout() {
        return R.layout.fragment_coupon;
    }

    @Override
    public TCommonSettingModel getSetting() {

        // Falls back to the app-wide coupon settings only until mTabSetting has been assigned.
        if(mTabSetting==null){
            return AppConfig.getConfig().couponSettings;
        }
        else{
            return mTabSetting;
        }
    }

    @Override
    public void initUI() {



    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle data) {
    }

}
