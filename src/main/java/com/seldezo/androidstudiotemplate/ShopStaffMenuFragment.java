/*
 * Builds a top menu that branches to a brand list, to ShopMenuFragment in shop or staff mode, and
 * to a follow tab. The header is styled from the same shop settings as ShopMenuFragment. Follow,
 * setting-follow and navigation-down flags read in onCreate decide the back and side-menu buttons,
 * the tab menu in onStart, and the mode goToGPS picks. It also holds a location-permission flow:
 * requestNecessaryPermissions leads to goToGPS either directly or through
 * onRequestPermissionsResult and onPermissionCheck.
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

public class ShopStaffMenuFragment extends EFBaseCustomFragment {

    /**
     * These hold the same literal keys as ShopMenuFragment's constants, so one bundle shape serves
     * both screens.
     */
    public static final String EXTRAS_FOLLOW = "extras_follow";
    public static final String EXTRAS_SETTINGFOLLOW = "extras_settingfollow";
    public static final String EXTRAS_NAVIGATIONDOWN = "extras_navigationdown";

    private static final String TAG = "ShopMenuFragment";
    private TCommonSettingModel mTabSetting;
    private boolean mFollow;
    private boolean mSettingFollow = false;
    private boolean mNavigationDown = false;
    private int tableLayoutType = 0; // 0 - button round 1- button text 2 - table

    private boolean isShowMenuGps = true;
    private boolean isShowMenuRegion = true;
    private boolean isShowMenuType = false;
    /**
     * Evaluated once when the instance is created, from the auto config's scopeType.
     */
    private boolean isShowMenuBrand = MainApplication.getAutoConfig().scopeType == 2 ? true : false;


    private Fragment[] childFragments;
    private int currentChildFragmentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view is built so the header can be styled; onCreateView reloads it if
        // it is still null.
        mTabSetting = AppConfig.getConfig().shopSettings;

        // follow data
        Bundle bundle = getArguments();
        // With no arguments all three flags stay false.
        if (bundle != null) {
            mFollow = bundle.getBoolean(EXTRAS_FOLLOW, false);
            mSettingFollow = bundle.getBoolean(EXTRAS_SETTINGFOLLOW, false);
            mNavigationDown = bundle.getBoolean(EXTRAS_NAVIGATIONDOWN, false);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = R.layout.fragment_shop_staff_menu;

        View v = inflater.inflate(layoutID, container, false);


        if (mTabSetting == null)
            mTabSetting = AppConfig.getConfig().shopSettings;


        // The back button starts hidden and is shown only when the follow flag is set.
        v.findViewById(R.id.header_button_back).setVisibility(View.GONE);
        if (mFollow) {
            v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // The side-menu button is hidden in setting-follow or navigate-down mode.
        if (mSettingFollow || mNavigationDown) {
            v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast assumes the host is an EFBaseActivity; any other host throws
                // ClassCastException on click.
                EFBaseActivity baseActvity = (EFBaseActivity) getActivity();
                baseActvity.sideMenuOpen(view);
            }
        });


        FrameLayout group_title = v.findViewById(R.id.group_title);
        ImageView header_image_info = v.findViewById(R.id.header_image_info);
        TextView header_text_title = v.findViewById(R.id.header_text_title);
        // A background image takes priority over the colour.
        if (mTabSetting.header.backgroundImage != null) {
            group_title.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            group_title.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        // A title image takes priority over text. In setting-follow mode header_followshop
        // replaces the configured image.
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

        v.findViewById(R.id.brand_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Title shown and side menu hidden for the brand list. The bundle is given to the
                // StackEntry.
                bundle.putBoolean("extra_show_title", true);
                // 由ブランド一覧
                bundle.putBoolean("extra_show_menu", false);
                Fragment fragment = new BrandListFragment();

                StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                showSubFragment(fragment, entry);
            }
        });

        v.findViewById(R.id.shop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                // With TYPE_SHOP, ShopMenuFragment keeps its GPS row and default title.
                bundle.putString(ShopMenuFragment.EXTRAS_SHOPP_OR_STAFF, ShopMenuFragment.TYPE_SHOP);

                Fragment fragment = new ShopMenuFragment();
                StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                showSubFragment(fragment, entry);
            }
        });

        if (MainApplication.getAutoConfig().isShopMode()) { // 地域メニューはショップモードでは非表示
            v.findViewById(R.id.shop_menu_region).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.shop_menu_region).setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.staff_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                // With TYPE_STAFF, ShopMenuFragment hides its GPS row and shows the staff title.
                bundle.putString(ShopMenuFragment.EXTRAS_SHOPP_OR_STAFF, ShopMenuFragment.TYPE_STAFF);

                Fragment fragment = new ShopMenuFragment();
                StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                showSubFragment(fragment, entry);
            }
        });

        v.findViewById(R.id.follow_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Opens FollowTabFragment, whereas ShopMenuFragment's follow button opens
                // FollowListFragment.
                Fragment fragment = new FollowTabFragment();
                bundle.putBoolean("extra_show_menu", false);
                StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                showSubFragment(fragment, entry);
            }
        });

        setColorForHeaderButtonBack(v);
        setColorForHeaderButtonMenu(v);
        return v;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle dataBundle) {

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

    private Drawable getDrawableExtra(Resources r, int id) {
        // A null theme loads the drawable without theme attributes.
        return ResourcesCompat.getDrawable(r, id, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events unconsumed.
        return false;
    }


    /**
     * Same value as in ShopMenuFragment; it is matched in onRequestPermissionsResult.
     */
    protected static final int PERMISSION_REQUEST_CODE = 1110;

    protected void requestNecessaryPermissions() {
        String[] requestPermissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        Context context = getContext();
        // Below API 23 there are no runtime grants, so it goes straight to goToGPS, as it also
        // does when the context is null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            List<String> noGrantedPermissions = new ArrayList<>();
            for (int i = 0; i < requestPermissions.length; i++) {
                String permission = requestPermissions[i];

                int grantResult = context.checkSelfPermission(permission);
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    noGrantedPermissions.add(permission);
                }
            }
            if (noGrantedPermissions.isEmpty()) {
                // If the permission is already granted, it navigates at once without a dialog.
                onPermissionCheck(true);
            } else {
                String[] requestPermissionsForNotGranted = new String[noGrantedPermissions.size()];
                for (int i = 0; i < noGrantedPermissions.size(); i++) {
                    requestPermissionsForNotGranted[i] = noGrantedPermissions.get(i);
                }
                // The result comes back asynchronously in onRequestPermissionsResult.
                requestPermissions(requestPermissionsForNotGranted, PERMISSION_REQUEST_CODE);
            }
        } else {
            goToGPS();
        }
    }

    /**
     * Only true navigates. false does nothing, with no toast, unlike ShopMenuFragment.
     */
    private void onPermissionCheck(boolean hasError) {
        if (hasError == true) {
            goToGPS();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean menuFlag = grantResults.length > 0;
            // Any denial turns the result false; an empty grantResults also makes it false.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    menuFlag = false;
                }
            }
            onPermissionCheck(menuFlag);
        }
    }

    /**
     * The mode is chosen by flag, with setting-follow checked first. Setting-follow gives
     * followgps; navigate-down gives followgps plus the blog-followshop flag; otherwise gps. No
     * shop-or-staff type is forwarded.
     */
    private void goToGPS() {
        Bundle bundle = new Bundle();
        if (mSettingFollow) {
            bundle.putString("extras_mode", "extras_mode_followgps");
        } else if (mNavigationDown) {
            bundle.putString("extras_mode", "extras_mode_followgps");
            bundle.putBoolean("extras_blog_followshop", true);
        } else {
            bundle.putString("extras_mode", "extras_mode_gps");
        }

        Fragment fragment = new ShopListFragment();
        // The same bundle is set as arguments and stored in the StackEntry.
        fragment.setArguments(bundle);
        StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
        showSubFragment(fragment, entry);
    }
}
