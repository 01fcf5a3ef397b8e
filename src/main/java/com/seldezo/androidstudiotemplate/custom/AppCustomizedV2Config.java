/*
 * Builds the fixed UI settings for one plan in its constructor. It creates navigation entries,
 * picks which of them go into globalNavigationSettings and in what order, and fills one
 * header-and-tabs settings object per screen into fields inherited from
 * AppCustomizedTemplateBaseConfig. Every header reuses the inherited headerBgColor,
 * headerTitleFontColor and headerTitleFontSize. Java runs the base class constructor before this
 * body, so any values the base class assigns are already in those fields here. Nothing is
 * computed: the whole result is literal strings, URL constants and inherited style values.
 */
package com.seldezo.androidstudiotemplate.custom;

import com.seldezo.androidstudiotemplate.AppCustomizedConfig;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;

/**
 *
 * APPのカスタマイズ情報一式
 *
 */
public class AppCustomizedV2Config extends AppCustomizedTemplateBaseConfig {

    /**
     * All work happens here, so a new instance always starts from the same settings, and the
     * inherited list and settings fields are replaced, not appended to.
     */
    public AppCustomizedV2Config() {

        // Each entry pairs a fragment name, given as a plain string rather than a class reference,
        // with the label text for the navigation; a misspelled name is not caught by the compiler.
        TGlobalNavigationSettingModel menuHome = new TGlobalNavigationSettingModel();
        menuHome.fragmentName = "InfoFragment";
        menuHome.globalMenuTitleText = "HOME";

        TGlobalNavigationSettingModel menuBlog = new TGlobalNavigationSettingModel();
        menuBlog.fragmentName = "BlogTabFragment";
        menuBlog.globalMenuTitleText = "BLOG";

        TGlobalNavigationSettingModel menuNews = new TGlobalNavigationSettingModel();
        menuNews.fragmentName = "NewsTabFragment";
        menuNews.globalMenuTitleText = "NEWS";
        // Only NEWS and COUPON set globalMenuNewTagName; the other entries leave it at whatever
        // TGlobalNavigationSettingModel starts with.
        menuNews.globalMenuNewTagName = "pref_new_news_manager";

        TGlobalNavigationSettingModel menuItem = new TGlobalNavigationSettingModel();
        menuItem.fragmentName = "ItemTabFragment";
        menuItem.globalMenuTitleText = "ITEM";

        TGlobalNavigationSettingModel menuSnap = new TGlobalNavigationSettingModel();
        menuSnap.fragmentName = "StylingTabFragment";
        menuSnap.globalMenuTitleText = "SNAP";

        TGlobalNavigationSettingModel menuCoupon = new TGlobalNavigationSettingModel();
        menuCoupon.fragmentName = "CouponTabFragment";
        menuCoupon.globalMenuTitleText = "COUPON";
        menuCoupon.globalMenuNewTagName = "pref_new_coupon_manager";

        TGlobalNavigationSettingModel menuInAppBrowzerMembers = new TGlobalNavigationSettingModel();
        menuInAppBrowzerMembers.fragmentName = "InAppBrowzerFragmentForMember";
        menuInAppBrowzerMembers.globalMenuTitleText = "MEMBER";
        // The two browser entries use different fragment names and each carries its own URL from
        // an AppCustomizedConfig constant in fragmentBundleUrl.
        menuInAppBrowzerMembers.fragmentBundleUrl = AppCustomizedConfig.NAVI_MEMBERS_URL;

        TGlobalNavigationSettingModel menuShop = new TGlobalNavigationSettingModel();
        menuShop.fragmentName = "ShopMenuFragment";
        menuShop.globalMenuTitleText = "SHOP";

        TGlobalNavigationSettingModel menuInAppBrowzerOnlineShop = new TGlobalNavigationSettingModel();
        menuInAppBrowzerOnlineShop.fragmentName = "InAppBrowzerFragmentForOnlineStore";
        // The embedded newline splits this label over two lines, the same device several tab
        // titles below use.
        menuInAppBrowzerOnlineShop.globalMenuTitleText = "ONLINE\nSHOP";
        menuInAppBrowzerOnlineShop.fragmentBundleUrl = AppCustomizedConfig.NAVI_ONLINE_SHOP_URL;

        // BLOG, ITEM, MEMBER are built but not shown in the global navigation
        globalNavigationSettings = new ArrayList<>();
        // ArrayList keeps insertion order, so the order of these add calls is the order of the
        // entries; SNAP comes second here although it was built fifth.
        globalNavigationSettings.add(menuHome);
        globalNavigationSettings.add(menuSnap);
        globalNavigationSettings.add(menuCoupon);
        globalNavigationSettings.add(menuNews);
        globalNavigationSettings.add(menuShop);
        globalNavigationSettings.add(menuInAppBrowzerOnlineShop);

        TCommonSettingModel originalHomeSetting = new TCommonSettingModel();
        // Every settings object gets its header first; all of them share the inherited colour and
        // font values and differ only in the title text.
        originalHomeSetting.setHeaderWithText(headerBgColor, "HOME", headerTitleFontColor, headerTitleFontSize);
        topSettings = originalHomeSetting;

        //blog
        TCommonSettingModel originalBlogSetting = new TCommonSettingModel();
        originalBlogSetting.setHeaderWithText(headerBgColor, "BLOG", headerTitleFontColor, headerTitleFontSize);
        // addTabWithText takes a fragment name, a tab title and a mode string; all four BLOG tabs
        // reuse BlogGridFragment and differ only in title and mode.
        originalBlogSetting.addTabWithText("BlogGridFragment","ALL","mode_all");
        originalBlogSetting.addTabWithText("BlogGridFragment","FOLLOW\nBRAND","mode_followbrand");
        originalBlogSetting.addTabWithText("BlogGridFragment","FOLLOW\nSHOP","mode_followshop");
        originalBlogSetting.addTabWithText("BlogGridFragment","LIKE","mode_like");
        blogSettings = originalBlogSetting;

        //news
        TCommonSettingModel originalNewsSetting = new TCommonSettingModel();
        originalNewsSetting.setHeaderWithText(headerBgColor, "NEWS", headerTitleFontColor, headerTitleFontSize);
        // NEWS and COUPON have three tabs with no LIKE mode, and their titles use a space where
        // BLOG, ITEM and SNAP use a newline.
        originalNewsSetting.addTabWithText("NewsListFragment", "ALL", "mode_all");
        originalNewsSetting.addTabWithText("NewsListFragment", "FOLLOW BRAND", "mode_followbrand");
        originalNewsSetting.addTabWithText("NewsListFragment", "FOLLOW SHOP", "mode_followshop");
        newsSettings = originalNewsSetting;

        //item
        TCommonSettingModel originalItemSetting = new TCommonSettingModel();
        originalItemSetting.setHeaderWithText(headerBgColor, "ITEM", headerTitleFontColor, headerTitleFontSize);
        originalItemSetting.addTabWithText("ItemGridFragment","ALL","mode_all");
        originalItemSetting.addTabWithText("ItemGridFragment","FOLLOW\nBRAND","mode_followbrand");
        originalItemSetting.addTabWithText("ItemGridFragment","FOLLOW\nSHOP","mode_followshop");
        originalItemSetting.addTabWithText("ItemGridFragment","LIKE","mode_like");
        itemSettings = originalItemSetting;

        //snap
        TCommonSettingModel originalStylingSetting = new TCommonSettingModel();
        originalStylingSetting.setHeaderWithText(headerBgColor, "SNAP", headerTitleFontColor, headerTitleFontSize);

        originalStylingSetting.addTabWithText("StylingGridFragment","ALL","mode_all");
        originalStylingSetting.addTabWithText("StylingGridFragment","FOLLOW\nBRAND","mode_followbrand");
        originalStylingSetting.addTabWithText("StylingGridFragment","FOLLOW\nSHOP","mode_followshop");
        originalStylingSetting.addTabWithText("StylingGridFragment","LIKE","mode_like");
        stylingSettings = originalStylingSetting;

        //coupon
        TCommonSettingModel originalCouponSetting = new TCommonSettingModel();
        originalCouponSetting.setHeaderWithText(headerBgColor, "COUPON", headerTitleFontColor, headerTitleFontSize);
        originalCouponSetting.addTabWithText("CouponListFragment", "ALL", "mode_all");
        originalCouponSetting.addTabWithText("CouponListFragment", "FOLLOW BRAND", "mode_followbrand");
        originalCouponSetting.addTabWithText("CouponListFragment", "FOLLOW SHOP", "mode_followshop");
        couponSettings = originalCouponSetting;

        //members
        TCommonSettingModel originalMembersSetting = new TCommonSettingModel();
        // MEMBER, SHOP, SETTING and BRAND FOLLOW get a header only and no tabs.
        originalMembersSetting.setHeaderWithText(headerBgColor, "MEMBER", headerTitleFontColor, headerTitleFontSize);
        membersSettings = originalMembersSetting;

        //shop
        TCommonSettingModel originalShopSetting = new TCommonSettingModel();
        originalShopSetting.setHeaderWithText(headerBgColor,"SHOP",headerTitleFontColor,headerTitleFontSize);
        shopSettings = originalShopSetting;

        //sidemenu
        TCommonSettingModel originalSideMenuSetting = new TCommonSettingModel();
        originalSideMenuSetting.setHeaderWithText(headerBgColor, "SETTING", headerTitleFontColor, headerTitleFontSize);
        sidemenuSettings = originalSideMenuSetting;

        //brand follow
        TCommonSettingModel originalBrandFollowSetting = new TCommonSettingModel();
        originalBrandFollowSetting.setHeaderWithText(headerBgColor, "BRAND FOLLOW", headerTitleFontColor, headerTitleFontSize);
        brandFollowSettings = originalBrandFollowSetting;

    }

}
