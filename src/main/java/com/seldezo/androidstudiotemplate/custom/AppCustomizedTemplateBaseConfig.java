/*
 * Holds the defaults and public fields shared by the template configurations; subclass
 * constructors assign the settings and model fields. Field initialisers, including the header
 * colours parsed through convertColor, run before a subclass constructor body. convertColor turns
 * a colour string into an int and substitutes white when parsing fails. The MODE_ strings are the
 * tab modes passed when tabs are added.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;

public class AppCustomizedTemplateBaseConfig {
    // COMMON PARAMETERS
    // # color setting
    public static Integer headerTitleFontSize = 20;
    /**
     * Parsed at construction through convertColor. "#ffffffff" is opaque white in the AARRGGBB
     * form.
     */
    public int headerBgColor = convertColor("#ffffffff");
    public int headerTitleFontColor = convertColor("#ff000000");

    // # navigation menu setting
    // INITIAL MENU BAR : If you want to change initial fragment, change numbers.
    public int defaultStartFragmentId = 0;
    /**
     * Default menu count. The auto-build config overwrites it with its real entry count, and
     * AppCustomizedV1Config leaves it at 5.
     */
    public int showGlovalMenuCount = 5;

    // # fragment setting
    // common tab setting
    public boolean isShowBackBtnOnTabFragment = false;
    public Integer tabHeightSize = 44;
    public int defaultStartTabIndex = 0;

    // global menu setting
    public Integer globalMenuHeightSize = 50;
    public boolean isEvenLineColor = false;

    // Common Flag
    public static final boolean NEW_ICON_AT_DETAIL = false;
    public static final boolean NEW_ICON_FOR_BLOG = false;
    public static final boolean NEW_ICON_FOR_NEWS = true;
    public static final boolean NEW_ICON_FOR_COUPON = true;

    public static final boolean showSetingBtnOnDetail = false;

    /**
     * Tab mode values handed to addTabWithText and addTabWithImage. setTabMode maps numeric codes
     * onto them.
     */
    public static final String MODE_FOLLOWSTAFF = "mode_followstaff";
    public static final String MODE_FOLLOWSHOP = "mode_followshop";
    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    public static final String MODE_FOLLOWALL = "mode_followall";
    public static final String MODE_LIKE = "mode_like";
    public static final String MODE_ALL = "mode_all";

    // Common model
    public BaseInfoModel baseInfoModelData;
    /**
     * Typed as inner classes of AppCustomizedAutoBuildConfig, which is the only class here that
     * assigns them. AppCustomizedV1Config leaves them null.
     */
    public AppCustomizedAutoBuildConfig.CommonFollowButtonModel commonFollowButtonModelData;
    public AppCustomizedAutoBuildConfig.CommonLikeButtonModel commonLikeButtonModelData;
    public AppCustomizedAutoBuildConfig.CommonOverLayButtonModel commonOverLayButtonModelData;
    public CommonListModel commonListModelData;
    public CommonDetailModel commonDetailModelData;

    public ArrayList<TGlobalNavigationSettingModel> globalNavigationSettings;
    public TCommonSettingModel topSettings;
    public TCommonSettingModel blogSettings;
    public TCommonSettingModel newsSettings;
    public TCommonSettingModel itemSettings;
    public TCommonSettingModel stylingSettings;
    public TCommonSettingModel couponSettings;
    public TCommonSettingModel shopSettings;
    public TCommonSettingModel sidemenuSettings;
    public TCommonSettingModel membersSettings;
    public TCommonSettingModel shopFollowSettings;
    public TCommonSettingModel brandFollowSettings;

    public int settingContentBackgroundColor;
    public int settingContentTextColor;
    public int settingSectionBackgroundColor;
    public int settingSectionTextColor;
    /**
     * Filled only by the auto-build config, which shares its source list directly.
     */
    public ArrayList<AutoBuildConfigModel.CommonSettingSectionModel> settingSections;



    // Common Method
    public int convertColor(String colorCode){
        // Any exception from parsing yields white, so "#12" or an unknown name gives
        // Color.parseColor("#FFFFFF") instead of failing.
        int re;
        try{
            re = Color.parseColor(colorCode);
        }catch(Exception e){
            re = Color.parseColor("#FFFFFF");
        }
        return re;
    }

    // #### common model ####
    public class BaseInfoModel {

        public String appName = "";
        public String appID = "";
        public String appVersion = "";
        public String appBuildNumber = "";

        /**
         * The "" initialisers are overwritten unconditionally, so a null in the config becomes
         * null here.
         */
        public BaseInfoModel(AutoBuildConfigModel config) {
            appName = config.appName;
            appID = config.appID;
            appVersion = config.appVersion;
            appBuildNumber = config.appBuildNumber;

        }
    }

}
