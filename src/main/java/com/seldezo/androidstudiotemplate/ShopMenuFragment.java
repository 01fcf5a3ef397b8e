/*
 * Builds a shop search menu: a header styled from the app's shop settings and rows that each push
 * a list fragment through showSubFragment with a matching StackEntry. onCreate reads four
 * arguments: the follow, setting-follow and navigation-down flags and the shop-or-staff type.
 * onCreateView uses them to choose header button visibility, which rows to relabel or hide, and
 * which extras each child fragment gets. The GPS row does not navigate directly.
 * requestNecessaryPermissions either calls goToGPS at once or asks the system for permission, and
 * onRequestPermissionsResult sends the answer back through onPermissionCheck. onStart logs a
 * navigate view and shows or hides the host activity's tab menu.
 */
package com.seldezo.androidstudiotemplate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopMenuFragment extends EFBaseCustomFragment {

    /**
     * Argument keys read in onCreate. ShopStaffMenuFragment uses EXTRAS_SHOPP_OR_STAFF with
     * TYPE_SHOP and TYPE_STAFF to open this screen in either mode.
     */
    public static final String EXTRAS_FOLLOW = "extras_follow";
    public static final String EXTRAS_SETTINGFOLLOW = "extras_settingfollow";
    public static final String EXTRAS_NAVIGATIONDOWN = "extras_navigationdown";
    public static final String EXTRAS_SHOPP_OR_STAFF = "extras_shop_or_staff";
    public static final String SHOP_RESOURCE_ID = "shopResourceId";

    /**
     * Values for EXTRAS_SHOPP_OR_STAFF. Only TYPE_STAFF changes this screen itself: it hides the
     * GPS row and swaps the title text. Any value, including null, is forwarded to the region,
     * brand and GPS children.
     */
    public static final String TYPE_SHOP = "shop";
    public static final String TYPE_STAFF = "staff";
    /**
     * Stays null when there are no arguments or the key is absent, and is forwarded unchanged in
     * that case.
     */
    private String shopOrStaff = null;

    private static final String TAG = "ShopMenuFragment";
    private TCommonSettingModel mTabSetting;
    private boolean mFollow;
    private boolean mSettingFollow = false;
    private boolean mNavigationDown = false;
    /**
     * Chooses the layout in onCreateView. With its initial 0 the switch keeps fragment_shop_menu.
     */
    private int tableLayoutType = 0; // 0 - button round 1- button text 2 - table

    /**
     * These flags decide which rows onCreateView reveals and wires. With these initial values the
     * GPS and region blocks run and the brand and type blocks are skipped.
     */
    private boolean isShowMenuGps = true;
    private boolean isShowMenuRegion = true;
    private boolean isShowMenuType = false;
    private boolean isShowMenuBrand = false;


    private Fragment[] childFragments;
    private int currentChildFragmentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists so onCreateView can style the header. onCreateView reloads
        // it if it is still null.
        mTabSetting = AppConfig.getConfig().shopSettings;

        // follow data
        Bundle bundle = getArguments();
        // With no arguments every flag stays false and shopOrStaff stays null.
        if (bundle != null) {
            mFollow = bundle.getBoolean(EXTRAS_FOLLOW, false);
            mSettingFollow = bundle.getBoolean(EXTRAS_SETTINGFOLLOW, false);
            mNavigationDown = bundle.getBoolean(EXTRAS_NAVIGATIONDOWN, false);
            shopOrStaff = bundle.getString(EXTRAS_SHOPP_OR_STAFF, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = R.layout.fragment_shop_menu;
        // Any value other than 1 or 2 keeps the default layout.
        switch (tableLayoutType) {
            case 1:
                layoutID = R.layout.fragment_shop_menu_text_button;
                break;
            case 2:
                layoutID = R.layout.fragment_shop_menu_table;
                break;
        }

        View v = inflater.inflate(layoutID, container, false);

        // The header code below dereferences mTabSetting.header, so a null setting must be
        // reloaded first.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        if (mFollow) {
            v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        setBackButtonState(v);

        // The side-menu button is hidden in setting-follow and navigate-down modes, and onStart
        // also hides the tab menu in navigate-down mode.
        if (mSettingFollow || mNavigationDown) {
            v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast assumes the host activity is an EFBaseActivity. Any other host throws
                // ClassCastException on click.
                EFBaseActivity baseActvity = (EFBaseActivity) getActivity();
                baseActvity.sideMenuOpen(view);
            }
        });

        FrameLayout group_title = v.findViewById(R.id.group_title);
        ImageView header_image_info = v.findViewById(R.id.header_image_info);
        TextView header_text_title = v.findViewById(R.id.header_text_title);
        // A configured background image takes priority over the background colour.
        if (mTabSetting.header.backgroundImage != null) {
            group_title.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            group_title.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        // A title image takes priority over title text. In setting-follow mode the configured
        // image is set and then replaced by header_followshop.
        if (mTabSetting.header.titleImage != null) {
            header_image_info.setVisibility(View.VISIBLE);
            header_image_info.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));

            if (mSettingFollow) {
                header_image_info.setImageResource(R.drawable.header_followshop);
            }
        } else {
            header_text_title.setVisibility(View.VISIBLE);
            header_text_title.setText(mTabSetting.header.titleText);
            header_text_title.setTextColor(mTabSetting.header.titleFontColor);
        }

        // The click runs the permission check rather than opening the GPS list directly.
        if (isShowMenuGps) {
            v.findViewById(R.id.shop_menu_gps).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_gps_button).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_gps_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestNecessaryPermissions();
                }
            });
        }
        // This runs after the GPS block, so in staff mode it hides the row that block made
        // visible.
        if (TYPE_STAFF.equals(shopOrStaff)) {
            v.findViewById(R.id.shop_menu_gps).setVisibility(View.GONE);
            TextView shopMenuTitle = v.findViewById(R.id.shop_menu_title);
            shopMenuTitle.setText(R.string.shop_menu_comment_staff);
        }

        // The follow list always opens in shop mode with the follow extras mode, whatever
        // shopOrStaff is.
        v.findViewById(R.id.follow_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Fragment fragment = new FollowListFragment();
                bundle.putBoolean("extra_show_menu", false);
                bundle.putString(EXTRAS_SHOPP_OR_STAFF, TYPE_SHOP);
                bundle.putString("extras_mode", "extras_mode_follow");
                fragment.setArguments(bundle);
                // The entry pairs the child's simple class name with the same bundle set as its
                // arguments.
                StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                showSubFragment(fragment, entry);
            }
        });

        if (isShowMenuRegion) {
            v.findViewById(R.id.shop_menu_region).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_region_button).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_region_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_with_tags_region_settingfollow", false);
                    // Forwards the current shop-or-staff type unchanged, including null.
                    bundle.putString(EXTRAS_SHOPP_OR_STAFF, shopOrStaff);
                    Fragment fragment = new ShopAreaListNewFragment();
                    fragment.setArguments(bundle);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                    showSubFragment(fragment, entry);
                }
            });
        }

        if (isShowMenuBrand) {
            v.findViewById(R.id.shop_menu_brand).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_brand_button).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_brand_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // mSettingFollow is checked first, so when both flags are true only the
                    // setting-follow extras are sent. With neither flag set, only the plain
                    // brand-tag flag is sent.
                    if (mSettingFollow) {
                        bundle.putBoolean("extras_with_tags_brand_follow", true);
                        bundle.putBoolean(ShopMenuFragment.EXTRAS_FOLLOW, true);
                    } else if (mNavigationDown) {
                        bundle.putBoolean("extras_blog_followshop", true);
                    } else {
                        bundle.putBoolean("extras_with_tags_brand", true);
                    }
                    bundle.putString(EXTRAS_SHOPP_OR_STAFF, shopOrStaff);
                    Fragment fragment = new ShopBrandListFragment();
                    fragment.setArguments(bundle);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                    showSubFragment(fragment, entry);
                }
            });
        }

        if (isShowMenuType) {
            v.findViewById(R.id.shop_menu_type).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_type_button).setVisibility(View.VISIBLE);
            v.findViewById(R.id.shop_menu_type_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This path sends no EXTRAS_SHOPP_OR_STAFF.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_with_tags_type", true);
                    Fragment fragment = new ShopAreaListNewFragment();
                    fragment.setArguments(bundle);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                    showSubFragment(fragment, entry);
                }
            });
        }
        setColorForHeaderButtonBack(v);
        setColorForHeaderButtonMenu(v);
        return v;
    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }

    @Override
    public void onStart() {
        super.onStart();

        //// BEACON update read-in code start //
        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.NAVIGATE, SLConst.UAConst.MediaContext.SHOP_TOP, "", "", ""));

        //// BEACON update read-in code end ////

        // Hide the tab menu when navigated down
        if (mNavigationDown) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        } else {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passing a null theme loads the drawable without theme attributes.
     */
    private Drawable getDrawableExtra(Resources resources, int id) {
        return ResourcesCompat.getDrawable(resources, id, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public void initUI() {
    }

    /**
     * onRequestPermissionsResult matches this code. Results with other codes only reach the super
     * call.
     */
    protected static final int PERMISSION_REQUEST_CODE = 1110;

    protected void requestNecessaryPermissions() {
        String[] requestPermissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        Context context = getContext();
        // Below API 23 (LOLLIPOP_MR1 is 22) there are no runtime grants, so it goes straight to
        // the GPS list. A null context takes the same branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            List<String> noGrantedPermissions = new ArrayList<>();
            for (int i = 0; i < requestPermissions.length; i++) {
                String permission = requestPermissions[i];

                int grantResult = context.checkSelfPermission(permission);
                // Only permissions that are currently denied are collected, so the system is asked
                // for those alone.
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    noGrantedPermissions.add(permission);
                }
            }
            if (noGrantedPermissions.isEmpty()) {
                // When everything is already granted, onPermissionCheck receives true and opens
                // the GPS list without a dialog.
                onPermissionCheck(true);
            } else {
                String[] requestPermissionsForNotGranted = new String[noGrantedPermissions.size()];
                for (int i = 0; i < noGrantedPermissions.size(); i++) {
                    requestPermissionsForNotGranted[i] = noGrantedPermissions.get(i);
                }
                // The answer arrives later in onRequestPermissionsResult, not here.
                requestPermissions(requestPermissionsForNotGranted, PERMISSION_REQUEST_CODE);
            }
        } else {
            goToGPS();
        }
    }

    /**
     * true opens the GPS list. false shows a short toast and stays on this screen.
     */
    private void onPermissionCheck(boolean hasError) {
        if (hasError) {
            goToGPS();
        } else {
            Toast.makeText(getActivity(), "当アプリにおける「位置情報へのアクセス権限」を「許可する」へ設定をご変更ください。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean menuFlag = grantResults.length > 0;
            // A single denial makes the result false; an empty grantResults also makes it false.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    menuFlag = false;
                }
            }
            // For example, {GRANTED} gives true and opens the GPS list, while {DENIED} gives false
            // and shows the toast.
            onPermissionCheck(menuFlag);
        }
    }

    /**
     * Opens ShopListFragment in gps mode and forwards shopOrStaff, so a staff-mode menu passes its
     * type to the list.
     */
    private void goToGPS() {
        Bundle bundle = new Bundle();
        bundle.putString("extras_mode", "extras_mode_gps");
        bundle.putString(EXTRAS_SHOPP_OR_STAFF, shopOrStaff);
        Fragment fragment = new ShopListFragment();
        fragment.setArguments(bundle);
        StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
        showSubFragment(fragment, entry);
    }
}
