/*
 * Builds every template setting at runtime from the AutoBuildConfigModel returned by
 * MainApplication.getAutoConfig(), filling the public fields declared in
 * AppCustomizedTemplateBaseConfig. The constructor creates the button and list models, then one
 * global navigation entry per configured tab. It then calls setSettingData once per screen type.
 * setSettingData looks up that screen's header title among the tabs and adds its screen-specific
 * data through setNewIconConfig and setTabConfig, and setTabConfig uses setTabMode to turn numeric
 * type codes into mode strings. Colours parsed with Color.parseColor throw on a malformed string,
 * while those passed through convertColor fall back to white.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;

public class AppCustomizedAutoBuildConfig extends AppCustomizedTemplateBaseConfig {

    // PARAM VALUES
    final static int DEFAULT_FONT_SIZE_FOR_TAB = 12;

    public AppCustomizedAutoBuildConfig() {
        // The config is read once, and every section below takes its values from this same object.
        AutoBuildConfigModel autoConfig = MainApplication.getAutoConfig();

        // BaseInfo
        baseInfoModelData = new BaseInfoModel(autoConfig);

        // CommonFollowButton
        commonFollowButtonModelData = new CommonFollowButtonModel(autoConfig);

        // CommonLikeButton
        commonLikeButtonModelData = new CommonLikeButtonModel(autoConfig);

        // CommonOverLayButton
        commonOverLayButtonModelData = new CommonOverLayButtonModel(autoConfig);

        // CommonListModel
        commonListModelData = new CommonListModel(autoConfig);

        // CommonDetailModel
        commonDetailModelData = new CommonDetailModel(autoConfig);

        // GlovalMenu
        globalNavigationSettings = new ArrayList<>();
        // Entries are added in the tabs' configured order, so that order becomes the menu order.
        // Each colour is parsed with Color.parseColor, so a malformed colour in any tab throws out
        // of the constructor.
        for (AutoBuildConfigModel.CommonTabModel t : autoConfig.globalNavigationModelData.tabs) {
            TGlobalNavigationSettingModel sm = new TGlobalNavigationSettingModel();
            sm.setFragmentNameByResType(t.type);
            sm.setGlobalMenuNewTagByResType(t.type);
            sm.globalMenuTitleText = t.title;
            sm.globalMenuPassiveBackGroundColor = Color.parseColor(t.backgroundColor);
            sm.globalMenuActiveBackGroundColor = Color.parseColor(t.selectedBackgroundColor);
            sm.globalMenuTitlePassiveFontColor = Color.parseColor(t.textColor);
            sm.globalMenuTitleActiveFontColor = Color.parseColor(t.selectedTextColor);
            // Only ONLINE_SHOP tabs receive a bundle URL, and all other types keep the model's own
            // value.
            if(t.type.equals("ONLINE_SHOP")){
                sm.fragmentBundleUrl = autoConfig.res_ONLINE_SHOP_url;
            }
            // The new-tag text is fixed, and its two colours come from the navigation section, so
            // every entry gets the same tag styling.
            sm.globalMenuNewTagTitleText = "NEW";
            sm.globalMenuNewTagTitleColor = Color.parseColor(autoConfig.globalNavigationModelData.new_textColor);
            sm.globalMenuNewTagBackGroundColor = Color.parseColor(autoConfig.globalNavigationModelData.new_backgroundColor);
            globalNavigationSettings.add(sm);
        }
        // Replaces the base default of 5 with the real entry count. For example, 4 configured tabs
        // give 4, and an empty tab list gives 0.
        showGlovalMenuCount = globalNavigationSettings.size();

        // TOP
        topSettings = setSettingData("HOME", autoConfig);
        // BLOG
        blogSettings = setSettingData("BLOG", autoConfig);
        // FOLLOW
        shopFollowSettings = setSettingData("FOLLOW", autoConfig);
        // NEWS
        newsSettings = setSettingData("NEWS", autoConfig);
        // ITEM
        itemSettings = setSettingData("ITEM", autoConfig);
        // STYLING
        stylingSettings = setSettingData("SNAP", autoConfig);
        // COUPON
        couponSettings = setSettingData("COUPON", autoConfig);
        // SHOP
        shopSettings = setSettingData("SHOP", autoConfig);
        // setSettingData already gave this model a header titled with the SHOP tab's title, or an
        // empty title if there is none. This second call passes the fixed text "SHOP" with the
        // same colours and size.
        shopSettings.setHeaderWithText(convertColor(autoConfig.header_backgroundColor), "SHOP", convertColor(autoConfig.header_titleTextColor), headerTitleFontSize);


        // SIDENAVI
        sidemenuSettings = new TCommonSettingModel();
        // The side menu has no tab lookup, so its header title is the fixed text "SETTING".
        sidemenuSettings.setHeaderWithText(convertColor(autoConfig.header_backgroundColor), "SETTING", convertColor(autoConfig.header_titleTextColor), headerTitleFontSize);


        // SETTING
        settingContentBackgroundColor = convertColor(autoConfig.res_SETTING_contentBackgroundColor);
        settingContentTextColor = convertColor(autoConfig.res_SETTING_contentTextColor);
        settingSectionBackgroundColor = convertColor(autoConfig.res_SETTING_sectionBackgroundColor);
        settingSectionTextColor = convertColor(autoConfig.res_SETTING_sectionTextColor);
        // The section list is assigned by reference, so this config and autoConfig share the same
        // list object.
        settingSections = autoConfig.res_SETTING_sections;


        // MEMBERS
        membersSettings = new TCommonSettingModel();
        membersSettings.setHeaderWithText(convertColor(autoConfig.header_backgroundColor), "MEMBER", convertColor(autoConfig.header_titleTextColor), headerTitleFontSize);

        // FllowBRAND
        brandFollowSettings = new TCommonSettingModel();
        brandFollowSettings.setHeaderWithText(convertColor(autoConfig.header_backgroundColor), "BRAND", convertColor(autoConfig.header_titleTextColor), headerTitleFontSize);
    }

    // #### common model ####
    public class CommonFollowButtonModel {
        public int followButton_backgroundColor;
        public int followButton_selectedBackgroundColor;
        public int followButton_textColor;
        public int followButton_selectedTextColor;
        /**
         * All four colours are parsed eagerly with Color.parseColor and have no white fallback, so
         * a malformed string fails construction of the whole config.
         */
        public CommonFollowButtonModel(AutoBuildConfigModel config) {
            followButton_backgroundColor = Color.parseColor(config.followButton_backgroundColor);
            followButton_selectedBackgroundColor = Color.parseColor(config.followButton_selectedBackgroundColor);
            followButton_textColor = Color.parseColor(config.followButton_textColor);
            followButton_selectedTextColor = Color.parseColor(config.followButton_selectedTextColor);
        }
    }
    /**
     * These are non-static inner classes, so they can only be created with an enclosing instance,
     * as the constructor above does through this.
     */
    public class CommonLikeButtonModel {
        public int likeButton_type;
        public int likeButton_backgroundColor;
        public int likeButton_selectedBackgroundColor;
        public int likeButton_foregroundColor;
        public int likeButton_selectedForegroundColor;
        public CommonLikeButtonModel(AutoBuildConfigModel config) {
            // The type value is copied unchanged as an int, and only the four colours are parsed.
            likeButton_type = config.likeButton_type;
            likeButton_backgroundColor = Color.parseColor(config.likeButton_backgroundColor);
            likeButton_selectedBackgroundColor = Color.parseColor(config.likeButton_selectedBackgroundColor);
            likeButton_foregroundColor = Color.parseColor(config.likeButton_foregroundColor);
            likeButton_selectedForegroundColor = Color.parseColor(config.likeButton_selectedForegroundColor);
        }
    }
    public class CommonOverLayButtonModel {
        public int overlayButton_backgroundColor;
        public int overlayButton_selectedBackgroundColor;
        public int overlayButton_foregroundColor;
        public int overlayButton_selectedForegroundColor;
        /**
         * The overlay colours are parsed the same strict way as the follow button's, so a
         * malformed string throws.
         */
        public CommonOverLayButtonModel(AutoBuildConfigModel config) {
            overlayButton_backgroundColor = Color.parseColor(config.overlayButton_backgroundColor);
            overlayButton_selectedBackgroundColor = Color.parseColor(config.overlayButton_selectedBackgroundColor);
            overlayButton_foregroundColor = Color.parseColor(config.overlayButton_foregroundColor);
            overlayButton_selectedForegroundColor = Color.parseColor(config.overlayButton_selectedForegroundColor);
        }
    }




    // MEthod
    private TCommonSettingModel setSettingData(String resType, AutoBuildConfigModel config) {
        // The title stays empty when no tab has this type. The first matching tab wins: with tabs
        // HOME "Top" and BLOG "Blog", "BLOG" yields "Blog", while "FOLLOW" yields "".
        String headerTitleText = "";
        for (AutoBuildConfigModel.CommonTabModel t : config.globalNavigationModelData.tabs) {
            if (t.type.equals(resType)) {
                headerTitleText = t.title;
                break;
            }
        }

        TCommonSettingModel sm = new TCommonSettingModel();
        // Every screen gets the same header colours and font size, and only the title differs.
        sm.setHeaderWithText(convertColor(config.header_backgroundColor), headerTitleText, convertColor(config.header_titleTextColor), headerTitleFontSize);

        // At most one of these branches runs for a given resType. Unlisted types such as FOLLOW's
        // cropMode keep the model's defaults, and SHOP receives only shopData.
        if (resType.equals("HOME")) {
            sm.homeData = new TCommonSettingModel.HomeSettingModel(config);
            sm.cropMode = config.res_HOME_cropMode;
        }
        if (resType.equals("BLOG")) {
            // setNewIconConfig parses with Color.parseColor, so a malformed new-icon colour
            // throws, unlike the header colours.
            setNewIconConfig(sm, config.res_BLOG_new_backgroundColor, config.res_BLOG_new_textColor);
            setTabConfig("BlogGridTwoColumnFragment", sm, config.res_BLOG_tabs);
            sm.cropMode = config.res_BLOG_cropMode;
        }
        if (resType.equals("FOLLOW")) {
            setTabConfig("FollowListFragment", sm, config.res_FOLLOW_tabs);
        }
        if (resType.equals("NEWS")) {
            setNewIconConfig(sm, config.res_NEWS_new_backgroundColor, config.res_NEWS_new_textColor);
            setTabConfig("NewsListFragment", sm, config.res_NEWS_tabs);
            sm.cropMode = config.res_NEWS_cropMode;
        }
        if (resType.equals("COUPON")) {
            // couponData is built before the tabs are added, from the same config object.
            sm.couponData = new TCommonSettingModel.CouponSettingModel(config);
            setNewIconConfig(sm, config.res_COUPON_new_backgroundColor, config.res_COUPON_new_textColor);
            setTabConfig("CouponListFragment", sm, config.res_COUPON_tabs);
            sm.cropMode = config.res_COUPON_cropMode;
        }
        if (resType.equals("SNAP")) {
            setTabConfig("StylingGridFragment", sm, config.res_SNAP_tabs);
            sm.cropMode = config.res_SNAP_cropMode;
            // Only SNAP and ITEM set a column count, and it is taken straight from the config.
            sm.columnCount = config.res_SNAP_columnCount;
        }
        if (resType.equals("ITEM")) {
            sm.itemData = new TCommonSettingModel.ItemSettingModel(config);
            setTabConfig("ItemGridFragment", sm, config.res_ITEM_tabs);
            sm.cropMode = config.res_ITEM_cropMode;
            sm.columnCount = config.res_ITEM_columnCount;
        }
        if (resType.equals("SHOP")) {
            sm.shopData = new TCommonSettingModel.ShopSettingModel(config);
        }
        return sm;
    }

    /**
     * Dereferences newIconModel directly, so the model passed in must already have one, or a
     * NullPointerException follows.
     */
    private void setNewIconConfig(TCommonSettingModel composert, String newback, String txtcolor) {
        composert.newIconModel.newIcon_backgroundColor = Color.parseColor(newback);
        composert.newIconModel.newIcon_textColor = Color.parseColor(txtcolor);
    }

    /**
     * Adds tabs in list order, all pointing at the same fragment name, with the fixed 12-point
     * font. An empty list adds no tabs.
     */
    private void setTabConfig(String fragmentName, TCommonSettingModel sm, ArrayList<AutoBuildConfigModel.CommonTabModel> tabs) {
        for (AutoBuildConfigModel.CommonTabModel t : tabs) {
            sm.addTabWithText(fragmentName, Color.parseColor(t.selectedBackgroundColor), Color.parseColor(t.backgroundColor), t.title, Color.parseColor(t.selectedTextColor), Color.parseColor(t.textColor), DEFAULT_FONT_SIZE_FOR_TAB, setTabMode(t.type));
        }
    }

    /**
     * Maps the codes "1" to "6" onto mode strings. Any other code falls back to MODE_ALL, so "3"
     * gives MODE_FOLLOWSHOP while "7" gives MODE_ALL.
     */
    private String setTabMode(String val) {
        String re = AppCustomizedTemplateBaseConfig.MODE_ALL;
        if(val.equals("1")){
            re = AppCustomizedTemplateBaseConfig.MODE_ALL;
        }else if(val.equals("2")){
            re = AppCustomizedTemplateBaseConfig.MODE_FOLLOWBRAND;
        }else if(val.equals("3")){
            re = AppCustomizedTemplateBaseConfig.MODE_FOLLOWSHOP;
        }else if(val.equals("4")){
            re = AppCustomizedTemplateBaseConfig.MODE_LIKE;
        }else if(val.equals("5")){
            re = AppCustomizedTemplateBaseConfig.MODE_FOLLOWALL;
        }else if(val.equals("6")){
            re = AppCustomizedTemplateBaseConfig.MODE_FOLLOWSTAFF;
        }
        return re;
    }


}
