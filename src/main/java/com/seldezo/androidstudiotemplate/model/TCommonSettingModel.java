/*
 * Collects the app-wide screen settings: one header, an ordered list of tabs, one side-menu title
 * and the new-icon colors, plus per-feature color sets copied out of an AutoBuildConfigModel.
 * Callers fill it through the set and add methods. The header and side-menu methods overwrite
 * fields of the single existing object, while each add-tab call appends a new Tab, so tabs keep
 * the order in which they were added. Tab and SidemenuTitle take their default colors from
 * AppTemplateConfig's theme when they are created, so the theme must be available before the model
 * is built or a tab is added.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

import java.util.ArrayList;

public class TCommonSettingModel {

    public int columnCount;
    public int cropMode;
    public Header header = new Header();
    public ArrayList<Tab> tabs = new ArrayList<Tab>();
    public SidemenuTitle sidemenuTitle = new SidemenuTitle();
    public NewIconModel newIconModel = new NewIconModel();

    /**
     * The four feature color models are never created here and stay null until assigned from
     * outside.
     */
    public HomeSettingModel homeData;
    public CouponSettingModel couponData;
    public ShopSettingModel shopData;
    public ItemSettingModel  itemData;

    /**
     * Replaces the header, tabs and side-menu title made by the field initializers with fresh
     * ones; newIconModel keeps its initializer instance.
     */
    public TCommonSettingModel() {
        header = new Header();
        tabs = new ArrayList<Tab>();
        sidemenuTitle = new SidemenuTitle();
    }

    /**
     * Sets only the image fields; any text, color or size set earlier by setHeaderWithText stays
     * in place, so a header can end up holding both.
     */
    public void setHeaderWithImage(int backgroundImage, int titleImage) {
        header.backgroundImage = backgroundImage;
        header.titleImage = titleImage;
    }
    public void setHeaderWithText(int backgroundColor, String titleText, int titleFontColor, int titleFontSize) {
        header.backgroundColor = backgroundColor;
        header.titleText = titleText;
        header.titleFontColor = titleFontColor;
        header.titleFontSize = titleFontSize;
    }
    public void addTabWithImage(String fragmentName, int tabBackGroundImage, int titleImage, String modeString) {
        // Tab is an inner class, so it is built on this instance; its theme-based colors and font
        // size 13 are filled in at this moment.
        Tab tab = this.new Tab();
        tab.fragmentName = fragmentName;
        tab.backgroundImage = tabBackGroundImage;
        tab.titleImage = titleImage;
        tab.modeString = modeString;

        tabs.add(tab);
    }
    /**
     * Short text form: colors stay at the theme defaults and the font size at 13.
     */
    public void addTabWithText(String fragmentName, String titleText, String modeString) {
        Tab tab = this.new Tab();
        tab.fragmentName = fragmentName;
        tab.titleText = titleText;
        tab.modeString = modeString;

        tabs.add(tab);
    }

    public void addTabWithText(String fragmentName, int tabActiveBackGroundColor, int tabPassiveBackGroundColor ,String titleText, int titleActiveFontColor, int titlePassiveFontColor, int titleFontSize, String modeString) {
        Tab tab = this.new Tab();
        tab.fragmentName = fragmentName;
        tab.tabActiveBackGroundColor = tabActiveBackGroundColor;
        tab.tabPassiveBackGroundColor = tabPassiveBackGroundColor;
        tab.titleText = titleText;
        tab.titleActiveFontColor = titleActiveFontColor;
        tab.titlePassiveFontColor = titlePassiveFontColor;
        tab.titleFontSize = titleFontSize;
        tab.modeString = modeString;

        tabs.add(tab);
    }

    /**
     * Overwrites the single sidemenuTitle rather than adding one; a second call replaces the first
     * call's values.
     */
    public void addSidemenuTitleWithImage(int backGroundImage, int titleImage) {
        sidemenuTitle.backgroundImage = backGroundImage;
        sidemenuTitle.image = titleImage;
    }
    public void addSidemenuTitleWithText(int backgroundColor, String title, int titleFontColor, int titleFontSize) {
        sidemenuTitle.backGroundColor = backgroundColor;
        sidemenuTitle.text = title;
        sidemenuTitle.fontColor = titleFontColor;
        sidemenuTitle.fontSize = titleFontSize;
    }


    /**
     * Integer fields are nullable so that null can mark a value as not set.
     */
    public class Header {

        public Integer backgroundImage= null;
        public Integer backgroundColor= null ;
        public Integer titleImage= null;
        public Integer titleFontColor = null;
        public String titleText= null;
        public Integer titleFontSize= null;
    }

    /**
     * Colors come from the theme when the tab is built, not when it is shown, so later theme
     * changes do not reach tabs already built.
     */
    public class Tab {

        public String fragmentName= null;
        public Integer backgroundImage= null;
        public Integer tabActiveBackGroundColor = AppTemplateConfig.getTheme().getTabActiveBackgroundColor();
        public Integer tabPassiveBackGroundColor = AppTemplateConfig.getTheme().getTabPassiveBackgroundColor();
        public Integer titleImage= null;
        public String titleText= null;
        public Integer titleActiveFontColor = AppTemplateConfig.getTheme().getTabActiveFontColor();
        public Integer titlePassiveFontColor = AppTemplateConfig.getTheme().getTabPassiveFontColor();
        public Integer titleFontSize= 13;
        public String modeString= null;
    }

    public class SidemenuTitle {

        public Integer backgroundImage= null;
        /**
         * Background and font color come from the theme; fontSize has no default and stays null
         * unless addSidemenuTitleWithText sets it.
         */
        public Integer backGroundColor= AppTemplateConfig.getTheme().getSidemenuTitleBackgroundColor() ;
        public Integer image= null;
        public String text= null;
        public Integer fontColor = AppTemplateConfig.getTheme().getSidemenuTitleFontColor();
        public Integer fontSize= null;
    }

    /**
     * Fields are static, so each construction overwrites the class-wide values that every reader
     * sees, and the last AutoBuildConfigModel passed in wins.
     */
    public static class ShopSettingModel {
        // インナー変数を定義する
        public static String res_SHOP_top_areaImageColor;
        public static String res_SHOP_top_locationImageColor;
        public static String res_SHOP_top_brandImageColor;
        public static String res_SHOP_distanceTextColor;
        public static String res_SHOP_detail_locationButtonColor;
        public static String res_SHOP_detail_highlightLocationButtonColor;
        public static String res_SHOP_detail_disableLocationButtonColor;
        public static String res_SHOP_detail_telButtonColor;
        public static String res_SHOP_detail_highlightTelButtonColor;
        public static String res_SHOP_detail_disableTelButtonColor;
        public static String res_SHOP_detail_otherTextColor;

        // constructor
        public ShopSettingModel(AutoBuildConfigModel autoConfig) {
            // システムリソースのイニシャライズ
            res_SHOP_top_areaImageColor = autoConfig.res_SHOP_top_areaImageColor;
            res_SHOP_top_locationImageColor = autoConfig.res_SHOP_top_locationImageColor;
            res_SHOP_top_brandImageColor = autoConfig.res_SHOP_top_brandImageColor;
            res_SHOP_distanceTextColor = autoConfig.res_SHOP_distanceTextColor;
            res_SHOP_detail_locationButtonColor = autoConfig.res_SHOP_detail_locationButtonColor;
            res_SHOP_detail_highlightLocationButtonColor = autoConfig.res_SHOP_detail_highlightLocationButtonColor;
            res_SHOP_detail_disableLocationButtonColor = autoConfig.res_SHOP_detail_disableLocationButtonColor;
            res_SHOP_detail_telButtonColor = autoConfig.res_SHOP_detail_telButtonColor;
            res_SHOP_detail_highlightTelButtonColor = autoConfig.res_SHOP_detail_highlightTelButtonColor;
            res_SHOP_detail_disableTelButtonColor = autoConfig.res_SHOP_detail_disableTelButtonColor;
            res_SHOP_detail_otherTextColor = autoConfig.res_SHOP_detail_otherTextColor;
        }
    }
    /**
     * Same static pattern as ShopSettingModel: constructing it sets the values for the whole
     * class.
     */
    public static class ItemSettingModel {
        // インナー変数を定義する
        public static String res_ITEM_detail_priceTextColor;
        public static String res_ITEM_detail_saleTextColor;

        // constructor
        public ItemSettingModel(AutoBuildConfigModel autoConfig) {
            // システムリソースのイニシャライズ
            res_ITEM_detail_priceTextColor = autoConfig.res_ITEM_detail_priceTextColor;
            res_ITEM_detail_saleTextColor = autoConfig.res_ITEM_detail_saleTextColor;
        }
    }

    /**
     * Unlike the shop and item models, its fields belong to the instance, so readers need the
     * object itself, e.g. the one held in couponData.
     */
    public static class CouponSettingModel {
        // インナー変数を定義する
        public String res_COUPON_detail_consumeButtonColor;
        public String res_COUPON_detail_highlightConsumeButtonColor;
        public String res_COUPON_detail_consumeButtonTextColor;
        public String res_COUPON_detail_highlightConsumeButtonTextColor;
        public String res_COUPON_detail_expirationDateTextColor;

        // constructor
        public CouponSettingModel(AutoBuildConfigModel autoConfig) {
            // システムリソースのイニシャライズ
            res_COUPON_detail_consumeButtonColor = autoConfig.res_COUPON_detail_consumeButtonColor;
            res_COUPON_detail_highlightConsumeButtonColor = autoConfig.res_COUPON_detail_highlightConsumeButtonColor;
            res_COUPON_detail_consumeButtonTextColor = autoConfig.res_COUPON_detail_consumeButtonTextColor;
            res_COUPON_detail_highlightConsumeButtonTextColor = autoConfig.res_COUPON_detail_highlightConsumeButtonTextColor;
            res_COUPON_detail_expirationDateTextColor = autoConfig.res_COUPON_detail_expirationDateTextColor;
        }
    }

    /**
     * Per-instance like the coupon model; copies the two scroll indicator colors.
     */
    public  static class HomeSettingModel {
        // インナー変数を定義する
        public String res_HOME_scrollIndicatorColor;
        public String res_HOME_selectedScrollIndicatorColor;

        // インナーコンストラクタを定義する
        public HomeSettingModel(AutoBuildConfigModel autoConfig) {
            // システムリソースのイニシャライズ
            res_HOME_scrollIndicatorColor = autoConfig.res_HOME_scrollIndicatorColor;
            res_HOME_selectedScrollIndicatorColor = autoConfig.res_HOME_selectedScrollIndicatorColor;

        }
    }

    /**
     * Both colors start null and are never set in this class.
     */
    public class NewIconModel {
        public Integer newIcon_backgroundColor = null;
        public Integer newIcon_textColor = null;
    }
}
