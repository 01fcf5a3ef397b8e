/*
 * Builds a settings screen from app configuration: a header styled from the side-menu settings,
 * then a vertical list of sections and rows, where each row gets an action chosen by its type
 * code. onCreate captures the side-menu settings, onCreateView inflates section and row views into
 * setting_base_layout, and setTapAction routes each row's type string to one of the setAction
 * methods. Most actions open another screen (a sub fragment, SubActivity named by the
 * extras_fragment_name extra, or an external viewer) and then schedule mKickTask to close the side
 * menu one second later. The nearby-stores action first checks the location permission; its result
 * comes back through onRequestPermissionsResult before goToGPS runs.
 */
package com.seldezo.androidstudiotemplate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.fragment.EFBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen whose content is driven entirely by AppConfig; the lifecycle hooks other than
 * onCreate, onCreateView and onResume only call super or do nothing.
 */
public class SettingFragment extends EFBaseFragment {

    /**
     * Holds the toggle of the most recently wired type "7" row; if the configuration has several
     * push rows, only the last one stays referenced here.
     */
    private ToggleButton mTogglePush;
    /**
     * Side-menu settings whose header fields (background, title image or text, colours) style the
     * top bar of this screen.
     */
    private TCommonSettingModel mTabSetting;

    public SettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTabSetting = AppConfig.getConfig().sidemenuSettings;
    }
    private static final String TAG = "SettingFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Re-reads the settings if they are still null here, because every header lookup below
        // dereferences mTabSetting.header without further checks.
        if(mTabSetting==null){
            mTabSetting = AppConfig.getConfig().sidemenuSettings;
        }
        FrameLayout group_title = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView imageInfo = (ImageView) view.findViewById(R.id.header_image_info);
        TextView titleText = (TextView) view.findViewById(R.id.header_text_title);
        // A background image, when set, takes precedence over the background colour; the colour is
        // used only when no image is configured.
        if(mTabSetting.header.backgroundImage!=null){
            group_title.setBackground(getDrawableExtra(getResources(),mTabSetting.header.backgroundImage));
        }else{
            group_title.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        // The title is either an image or styled text, never both; whichever view is chosen is
        // made visible, so the layout is expected to hide both by default.
        if(mTabSetting.header.titleImage!=null){
            imageInfo.setVisibility(View.VISIBLE);
            imageInfo.setImageDrawable(getDrawableExtra(getResources(),mTabSetting.header.titleImage));
        }else{
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(mTabSetting.header.titleText);
            titleText.setTextColor(mTabSetting.header.titleFontColor);
        }

        // Back pops this fragment's back-stack entry from the hosting activity's support fragment
        // manager.
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        int settingContentBackgroundColor = AppConfig.getConfig().settingContentBackgroundColor;
        int settingContentTextColor = AppConfig.getConfig().settingContentTextColor;
        int settingSectionBackgroundColor = AppConfig.getConfig().settingSectionBackgroundColor;
        int settingSectionTextColor = AppConfig.getConfig().settingSectionTextColor;
        int arrowIconColor = AppConfig.getConfig().commonListModelData.list_arrowIconBackgroundColor;

        // Section and row order on screen follows the order of this list and of each section's
        // contents list.
        ArrayList<AutoBuildConfigModel.CommonSettingSectionModel> settingSections = AppConfig.getConfig().settingSections;

        LinearLayout settingListLayout = view.findViewById(R.id.setting_base_layout);

        for (AutoBuildConfigModel.CommonSettingSectionModel commonSettingSectionModel : settingSections) {
            // Each section view is inflated with a null parent, so layout params from the section
            // XML root are not applied when it is added to settingListLayout.
            LinearLayout settingViewSection = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.setting_section_view, null);
            FrameLayout settingSectionViewLayout = settingViewSection.findViewById(R.id.setting_section_view_main_layout);
            TextView settingSectionLabel = settingViewSection.findViewById(R.id.setting_section_view_main_layout_label);

            boolean isSectionHidden = commonSettingSectionModel.enabled;
            String sectionType = commonSettingSectionModel.type;
            ArrayList<AutoBuildConfigModel.CommonSettingSectionContentModel> contentList = commonSettingSectionModel.contents;
            String settingSectionLabelValue = commonSettingSectionModel.title;

            // Only sections whose enabled flag is true are drawn; the section header view is added
            // before its rows, so rows appear directly beneath their own header in a flat list.
            if (isSectionHidden) {
                // scope type 1 hides section type "2"
                if(MainApplication.getAutoConfig().scopeType == 1 && sectionType.equals("2")) continue;
                settingSectionViewLayout.setBackgroundColor(settingSectionBackgroundColor);
                settingSectionLabel.setTextColor(settingSectionTextColor);
                settingSectionLabel.setText(settingSectionLabelValue);
                settingListLayout.addView(settingViewSection);

                for (AutoBuildConfigModel.CommonSettingSectionContentModel commonSettingSectionContentModel : contentList) {

                    boolean isItemHidden = commonSettingSectionContentModel.enabled;
                    String itemType = commonSettingSectionContentModel.type;
                    String settingItemLabelValue = commonSettingSectionContentModel.title;
                    String itemUrl = commonSettingSectionContentModel.url;

                    LinearLayout settingViewSub = null;
                    // Type "7" rows use the push layout, which carries the toggle button that
                    // setActionTapPush later looks up.
                    if (itemType.equals("7")) {
                        settingViewSub = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.setting_section_sub_push, null);
                    } else {
                        settingViewSub = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.setting_section_sub_view, null);
                    }

                    // The push layout must expose the same frame, label and arrow ids as the
                    // normal row layout, because these lookups run for both layouts without null
                    // checks.
                    FrameLayout settingContentLayout = settingViewSub.findViewById(R.id.fragment_setting_section_sub_view_layout);
                    TextView settingContentLabel = settingViewSub.findViewById(R.id.fragment_setting_section_sub_view_layout_label);
                    ImageView arrowIcon = settingViewSub.findViewById(R.id.fragment_setting_section_sub_view_layout_arrow_icon);

                    // Rows whose enabled flag is false are inflated but never added to the list,
                    // so they cost an inflation and nothing else.
                    if (isItemHidden) {
                        // scope type 1 hides item types "3" and "5"
                        if(MainApplication.getAutoConfig().scopeType == 1 && (itemType.equals("3") || itemType.equals("5")))continue;
                        settingContentLayout.setBackgroundColor(settingContentBackgroundColor);
                        settingContentLabel.setTextColor(settingContentTextColor);
                        settingContentLabel.setText(settingItemLabelValue);

                        // Tints the arrow drawable with the common list arrow colour; SRC_IN keeps
                        // the icon's shape and replaces its colour.
                        Drawable arrIcon = arrowIcon.getDrawable();
                        DrawableCompat.setTint(arrIcon, arrowIconColor);
                        DrawableCompat.setTintMode(arrIcon, PorterDuff.Mode.SRC_IN);

                        // Listeners attach to the row's inner frame rather than the whole row
                        // view, so taps are detected on that frame.
                        setTapAction(itemType, settingContentLayout, itemUrl);
                        settingListLayout.addView(settingViewSub);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Maps type codes "1" to "9" to their actions; any other code leaves the row without a
     * listener, so it is shown but does nothing when tapped.
     */
    private void setTapAction(String settingItemType, View v, String itemUrl) {
        if (settingItemType.equals("1")) {
            setActionFollowNearbyStores(v);
        } else if (settingItemType.equals("2")) {
            setActionFollowFromArea(v);
        } else if (settingItemType.equals("3")) {
            setActionFollowShopFromBrand(v);
        } else if (settingItemType.equals("4")) {
            setActionWatchShopFollowing(v);
        } else if (settingItemType.equals("5")) {
            setActionFollowTheBrand(v);
        } else if (settingItemType.equals("6")) {
            setActionTapLink(v, itemUrl);
        } else if (settingItemType.equals("7")) {
            setActionTapPush(v);
        } else if (settingItemType.equals("8")) {
            setActionFollowList(v);
        } else if (settingItemType.equals("9")) {
            setActionFollow(v);
        }
    }


    /**
     * When run, closes the side menu only if the fragment is still attached to a TopActivity; if
     * it is detached or hosted elsewhere, getActivity() fails the instanceof check and nothing
     * happens.
     */
    private Runnable mKickTask = new Runnable() {
        @Override
        public void run() {
            if(getActivity() instanceof TopActivity){
                TopActivity activity = (TopActivity) getActivity();
                activity.sideMenuClose();
            }
        }
    };

    /**
     * The one-second delay lets the newly started screen or fragment appear before the side menu
     * slides shut.
     */
    private void closeSideMenuDelay(){
        new Handler().postDelayed(mKickTask,1000);
    }
    /**
     * Unlike the other actions, this sets no click listener: it syncs the toggle with the stored
     * push flag and writes every change back immediately.
     */
    private void setActionTapPush(View v){

        // The flag is read once when the view is built, so a change made elsewhere while this
        // screen exists is not reflected until the view is recreated.
        boolean isEnablePush =mSetting.getBoolean("is_enable_push_message");
        mTogglePush = (ToggleButton) v.findViewById(R.id.fragment_setting_toggle_push);

        mTogglePush.setChecked(isEnablePush);

        mTogglePush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSetting.setBoolean("is_enable_push_message",b);
            }
        });

    }

    /**
     * Location-based following: the tap requests permission first, and the list screen opens only
     * after permission is confirmed, either now or in onRequestPermissionsResult.
     */
    private void setActionFollowNearbyStores(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);

                requestNecessaryPermissions();

                // The side menu is scheduled to close whether or not permission is eventually
                // granted.
                closeSideMenuDelay();
            }
        });
    }
    /**
     * Opens the area list as a sub fragment in shop mode with region-follow tags; the StackEntry
     * carries the same bundle, so the entry can be rebuilt with these arguments.
     */
    private void setActionFollowFromArea(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                Bundle bundle = new Bundle();
                bundle.putBoolean("extras_with_tags_region_settingfollow",true);
                bundle.putString("extras_shop_or_staff","shop");//デフォルトをshopとする
                Fragment fragment = new ShopAreaListNewFragment();
                fragment.setArguments(bundle);
                showSubFragment(fragment,new StackEntry(fragment.getClass().getSimpleName(),bundle));

                closeSideMenuDelay();
            }
        });
    }
    /**
     * Opens the shop menu fragment as a sub fragment; the StackEntry records the staff bundle.
     */
    private void setActionFollow(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);

                Bundle bundle = new Bundle();
                bundle.putString("extras_shop_or_staff", "staff");
                Fragment fragment = new ShopMenuFragment();
                showSubFragment(fragment,new StackEntry(fragment.getClass().getSimpleName(),bundle));
                view.setSelected(true);

                closeSideMenuDelay();
            }
        });
    }

    /**
     * Opens the brand list inside SubActivity with brand-follow tags enabled.
     */
    private void setActionFollowShopFromBrand(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);

                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtra("extras_fragment_name", ShopBrandListFragment.class.getSimpleName());
                intent.putExtra("extras_with_tags_brand_follow", true);
                startActivity(intent);

                closeSideMenuDelay();
            }
        });
    }
    /**
     * Opens the follow list inside SubActivity for shops in follow mode.
     */
    private void setActionWatchShopFollowing(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtra("extras_fragment_name", FollowListFragment.class.getSimpleName());
                intent.putExtra("extras_shop_or_staff", "shop");
                intent.putExtra("extras_mode","extras_mode_follow");
                startActivity(intent);

                closeSideMenuDelay();
            }
        });
    }
    /**
     * Opens the brand list inside SubActivity with no extra flags, unlike the type "3" action.
     */
    private void setActionFollowTheBrand(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtra("extras_fragment_name", BrandListFragment.class.getSimpleName());
                startActivity(intent);

                closeSideMenuDelay();
            }
        });
    }
    /**
     * Logs the tap with the raw configured URL first, then opens the URL with the setting
     * parameters appended through ACTION_VIEW, so the logged URL and the opened URL can differ.
     */
    private void setActionTapLink(View v,String url){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLog(url);

                view.setSelected(true);
                String linkUrl = AddParameterUtil.urlWithExtraParams(url,AppCustomizedConfig.URL_PARAMS_FOR_SETTING_NEW);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                startActivity(intent);

                closeSideMenuDelay();
            }
        });
    }
    /**
     * Opens the follow tab screen in SubActivity with its menu hidden via extra_show_menu.
     */
    private void setActionFollowList(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtra("extra_show_menu",false);
                intent.putExtra("extras_fragment_name",FollowTabFragment.class.getSimpleName());
                startActivity(intent);

                closeSideMenuDelay();
            }
        });
    }

    @Override
    public void initUI() {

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
        // Called on every resume, so it runs each time the user returns to this screen.
        showGroupLogout();
    }

    @Override
    public void reloadWithData(Bundle args) {

    }
    public void showGroupLogout() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Sends a link-tap action log tagged with the setting media context and mediator, with an
     * empty final field and the URL given both inside the model and separately.
     */
    public void sendLog(String url){
        EverforthSendLog.getInstance(getActivity()).sendUrlAction(getActivity(), SendLogModelBuilder.getActionLinkTapLogModel(
                SLConst.UAConst.MediaContext.SETTING, url,
                SLConst.UAConst.Mediator.SETTING, ""), url);
    }

    /**
     * Loads a drawable by resource id with a null theme, so theme attributes in the drawable are
     * not resolved.
     */
    private Drawable getDrawableExtra(Resources res,int resId){
        return ResourcesCompat.getDrawable(res, resId, null);
    }

    /**
     * Collects only the permissions still denied; with ACCESS_FINE_LOCATION already granted the
     * list is empty and goToGPS runs at once through onPermissionCheck.
     */
    protected void requestNecessaryPermissions() {
        final String[] necessaryPermissionList =
                { Manifest.permission.ACCESS_FINE_LOCATION };

        Context context = getContext();
        // Runtime permissions exist from API 23, so on API 22 and below the request is skipped and
        // the screen opens directly; it is also skipped when the fragment has no context, in which
        // case goToGPS still runs.
        if (Build.VERSION.SDK_INT > 22 && context != null) {
            List<String> reqPermissionList = new ArrayList<String>();

            for (int i = 0; i < necessaryPermissionList.length; i++) {
                String perm = necessaryPermissionList[i];
                int ret = context.checkSelfPermission(perm);
                if (ret == PackageManager.PERMISSION_DENIED) {
                    reqPermissionList.add(perm);
                }
            }

            if (reqPermissionList.isEmpty()) {
                onPermissionCheck(true);
            } else {
                String[] reqPermissions = new String[reqPermissionList.size()];
                for (int i = 0; i < reqPermissionList.size(); i++) {
                    reqPermissions[i] = reqPermissionList.get(i);

                }
                // Request code 1110 must match the check in onRequestPermissionsResult, or the
                // result will be ignored and the screen will never open.
                requestPermissions(reqPermissions, 1110);
            }
        } else {
            goToGPS();
        }
    }

    /**
     * Opens the GPS follow list when permission is granted; otherwise it shows a short toast and
     * opens nothing.
     */
    private void onPermissionCheck(boolean granted) {
        if (granted) {
            goToGPS();
        } else {
            // 権限要求拒否
            Toast.makeText(getActivity(), "\u5f53\u30a2\u30d7\u30ea\u306b\u304a\u3051\u308b\u300c\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u6a29\u9650\u300d\u3092\u300c\u8a31\u53ef\u3059\u308b\u300d\u3078\u8a2d\u5b9a\u3092\u3054\u5909\u66f4\u304f\u3060\u3055\u3044\u3002", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results for other request codes are passed to super only and do not reach onPermissionCheck.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 結果が返却されるパラメータをチェック
        if (requestCode == 1110) {
            // granted starts false for an empty result array, which Android returns when the
            // request is interrupted, so a cancelled dialog takes the denial path; for example,
            // grantResults {GRANTED, DENIED} also ends false.
            boolean granted = grantResults.length > 0;
            // すべての権限を許可されたかどうかをチェック
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }
            onPermissionCheck(granted);
        }
    }

    /**
     * Opens the shop list inside SubActivity in GPS follow mode; it assumes the fragment is
     * attached, since it builds the intent from getActivity().
     */
    private void goToGPS(){
        Intent intent = new Intent(getActivity(), SubActivity.class);
        intent.putExtra("extras_fragment_name", ShopListFragment.class.getSimpleName());
        intent.putExtra("extras_mode","extras_mode_followgps");
        intent.putExtra("extras_follow",true);                    //フォローモードにするかフラグ
        startActivity(intent);
    }
}
