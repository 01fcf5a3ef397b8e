/*
 * Follow screen tab host on EFBaseTabFragment that shows a back button and a FOLLOW title. It
 * picks its tab settings from the shop follow configuration and fills each child tab's bundle by
 * position. Positions 0, 1 and 2 are brand, shop and staff follows. Position 0 maps to
 * BrandListFragment and the rest are resolved by the base class. In shop mode the shared settings
 * object loses its third tab the first time getSetting sees it.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.EFBaseTabFragment;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class FollowTabFragment extends EFBaseTabFragment implements EFBaseTabFragment.TabFragmentInterface {


    public static final String BLOG_RESOURCE_ID = "blogResouceId";
    private final String TAG = FollowTabFragment.class.getSimpleName();

    /**
     * Tab positions compared against pos in addBundle and position in createFragmentName.
     */
    private static final int TAB_BRAND_FOLLOW = 0;
    private static final int TAB_SHOP_FOLLOW = TAB_BRAND_FOLLOW + 1;
    private static final int TAB_STAFF_FOLLOW = TAB_BRAND_FOLLOW + 2;

    /** The shared shop follow settings object whose tabs list has already been trimmed. */
    private static TCommonSettingModel sTrimmedShopSettings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTabSetting = this.getSetting();
        mUseLayout = this.getUseLayout();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mTabSetting = this.getSetting();
        mUseLayout = this.getUseLayout();
        View view = super.onCreateView(inflater, container, savedInstanceState);


        // The back button is shown and calls goBack; the menu button is hidden.
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();

            }
        });
        view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.header_text_title)).setText("FOLLOW");
        return view;

    }

    @Override
    public int getUseLayout() {
        return R.layout.fragment_follow;
    }

    @Override
    public TCommonSettingModel getSetting() {
        if (mTabSetting == null) {
            // In shop mode the tab at index 2 is removed once from the tabs list of the
            // shopFollowSettings object held by AppConfig. This needs at least three tabs, or
            // remove throws IndexOutOfBoundsException.
            if (MainApplication.getAutoConfig().isShopMode()) {
                TCommonSettingModel dto = AppConfig.getConfig().shopFollowSettings;
                // Compared by identity, and the field is static, so a given settings object is
                // trimmed once per process even as fragments are recreated. A different object
                // returned by AppConfig would be trimmed again.
                if (dto != sTrimmedShopSettings) {
                    dto.tabs.remove(2);
                    sTrimmedShopSettings = dto;
                }
                return dto;
            } else {
                // Outside shop mode the object is returned as is, without removing a tab.
                return AppConfig.getConfig().shopFollowSettings;
            }
        } else {
            return mTabSetting;
        }
    }

    @Override
    public void initUI() {


    }

    @Override
    protected void addBundle(Bundle bundle, int pos) {
        // For example, pos 1 adds extras_shop_or_staff "shop", extras_mode_follow and
        // extras_follow. Positions past 2 get no extras.
        if (pos == TAB_BRAND_FOLLOW) {
            bundle.putBoolean("extras_follow", true);
        } else if (pos == TAB_SHOP_FOLLOW) {
            bundle.putString("extras_shop_or_staff", "shop");
            bundle.putString("extras_mode", "extras_mode_follow");
            bundle.putBoolean("extras_follow", true);

        } else if (pos == TAB_STAFF_FOLLOW) {
            bundle.putString("extras_shop_or_staff", "staff");
            bundle.putString("extras_mode", "extras_mode_follow");
            bundle.putBoolean("extras_follow", true);
        }


    }

    @Override
    protected Class createFragmentName(int position) throws ClassNotFoundException {
        if (position == TAB_BRAND_FOLLOW) {

            // The name is built from this package and BrandListFragment's simple name, so
            // Class.forName throws ClassNotFoundException if that class lives in another package.
            Class fragmentClass = Class.forName("com.seldezo.androidstudiotemplate." + BrandListFragment.class.getSimpleName());
            return fragmentClass;
        }
        return super.createFragmentName(position);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle data) {

    }

}
