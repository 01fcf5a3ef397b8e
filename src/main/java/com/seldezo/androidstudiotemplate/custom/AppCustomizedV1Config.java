/*
 * Builds a fixed configuration from drawable resources instead of runtime data. Navigation entries
 * are created with background images, plus title images, text, new-tag keys and URLs where needed.
 * Six of them are added to the menu list in a fixed order. Each screen gets an image header, and
 * tabbed screens get image tabs with a mode string. Colour and model fields keep the base-class
 * defaults.
 */
package com.seldezo.androidstudiotemplate.custom;

import com.seldezo.androidstudiotemplate.AppCustomizedConfig;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import java.util.ArrayList;

public class AppCustomizedV1Config extends AppCustomizedTemplateBaseConfig {


    public AppCustomizedV1Config() {

        // GLOBALMENU
            TGlobalNavigationSettingModel infoModel = new TGlobalNavigationSettingModel();
                // Entries with only a background image set no title image or text.
                infoModel.fragmentName = "InfoFragment";
                infoModel.globalMenuBackgroundImage = R.drawable.menu_top;


            TGlobalNavigationSettingModel blogModel = new TGlobalNavigationSettingModel();
                blogModel.fragmentName = "BlogTabFragment";
                blogModel.globalMenuBackgroundImage = R.drawable.menu_blog;


            // Entries on the shared navi_menu_bg background add a separate title image on top.
            TGlobalNavigationSettingModel newsModel = new TGlobalNavigationSettingModel();
                newsModel.fragmentName = "NewsTabFragment";
                newsModel.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
                newsModel.globalMenuTitleImage = R.drawable.menu_news;
                // Sets the new-tag key for this entry, and coupon uses its own key below.
                newsModel.globalMenuNewTagName = "pref_new_news_manager";

            TGlobalNavigationSettingModel itemModel = new TGlobalNavigationSettingModel();
                itemModel.fragmentName = "ItemTabFragment";
                itemModel.globalMenuBackgroundImage = R.drawable.menu_item;


            TGlobalNavigationSettingModel stylingModel = new TGlobalNavigationSettingModel();
                stylingModel.fragmentName = "StylingTabFragment";
                stylingModel.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
                stylingModel.globalMenuTitleImage = R.drawable.menu_styling;
                stylingModel.globalMenuTitleText = "SNAP";


            TGlobalNavigationSettingModel couponModel = new TGlobalNavigationSettingModel();
                couponModel.fragmentName = "CouponListFragment";
                couponModel.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
                couponModel.globalMenuTitleImage = R.drawable.menu_coupon;
                couponModel.globalMenuTitleText = "COUPON";
                couponModel.globalMenuNewTagName = "pref_new_coupon_manager";

            TGlobalNavigationSettingModel membersModel = new TGlobalNavigationSettingModel();
                membersModel.fragmentName = "MembersFragment";
                membersModel.globalMenuBackgroundImage = R.drawable.menu_members;

            TGlobalNavigationSettingModel membersModel2 = new TGlobalNavigationSettingModel();
                membersModel2.fragmentName = "InAppBrowzerFragmentForMember";
                membersModel2.globalMenuBackgroundImage = R.drawable.menu_members;
                membersModel2.globalMenuTitleImage = R.drawable.menu_members;
                membersModel2.globalMenuTitleText = "MEMBER";
                // The URL comes from a constant in AppCustomizedConfig, not from runtime config.
                membersModel2.fragmentBundleUrl = AppCustomizedConfig.NAVI_MEMBERS_URL;

            TGlobalNavigationSettingModel shopModel = new TGlobalNavigationSettingModel();
                shopModel.fragmentName = "ShopMenuFragment";
                shopModel.globalMenuBackgroundImage = R.drawable.menu_shop;

            TGlobalNavigationSettingModel shopModel2 = new TGlobalNavigationSettingModel();
                shopModel2.fragmentName = "InAppBrowzerFragmentForOnlineStore";
                shopModel2.globalMenuBackgroundImage = R.drawable.navi_menu_bg;
                shopModel2.globalMenuTitleImage = R.drawable.menu_onlineshop;
                // The title text holds a line break between its two words.
                shopModel2.globalMenuTitleText = "ONLINE\nSHOP";
                shopModel2.fragmentBundleUrl = AppCustomizedConfig.NAVI_ONLINE_SHOP_URL;


        // # navigation model list

        globalNavigationSettings = new ArrayList<TGlobalNavigationSettingModel>();

        // Insertion order defines the menu order: info, styling, blog, item, members, shop.
        globalNavigationSettings.add(infoModel);
        globalNavigationSettings.add(stylingModel);
        globalNavigationSettings.add(blogModel);
        globalNavigationSettings.add(itemModel);
        globalNavigationSettings.add(membersModel);
        globalNavigationSettings.add(shopModel);








        // each fragment settings

        // TOP
        TCommonSettingModel topSettingModel = new TCommonSettingModel();
        // The top screen has a header image only and no tabs.
        topSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_logo);
        topSettings = topSettingModel;

        // BLOG
        TCommonSettingModel blogSettingModel = new TCommonSettingModel();
        blogSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_blog);
        // Tabs appear in insertion order. Here they are three tabs with left, middle and right
        // backgrounds, using modes ALL, FOLLOWBRAND and LIKE.
        blogSettingModel.addTabWithImage("BlogGridFragment", R.drawable.tab_3_bg_l, R.drawable.tab_blog_logo_all, AppCustomizedTemplateBaseConfig.MODE_ALL);
        blogSettingModel.addTabWithImage("BlogGridFragment", R.drawable.tab_3_bg, R.drawable.tab_4_logo_followbrand, AppCustomizedTemplateBaseConfig.MODE_FOLLOWBRAND);
        blogSettingModel.addTabWithImage("BlogGridFragment", R.drawable.tab_3_bg_r, R.drawable.tab_blog_logo_fav, AppCustomizedTemplateBaseConfig.MODE_LIKE);
        blogSettings = blogSettingModel;

        // NEWS
        TCommonSettingModel newsSettingModel = new TCommonSettingModel();
        newsSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_news);
        // News has two tabs, so it uses the tab_2 backgrounds instead of tab_3.
        newsSettingModel.addTabWithImage("NewsListFragment", R.drawable.tab_2_bg, R.drawable.tab_blog_logo_all, AppCustomizedTemplateBaseConfig.MODE_ALL);
        newsSettingModel.addTabWithImage("NewsListFragment", R.drawable.tab_2_bg_r, R.drawable.tab_4_logo_followbrand, AppCustomizedTemplateBaseConfig.MODE_FOLLOWBRAND);
        newsSettings = newsSettingModel;

        // ITEM
        TCommonSettingModel itemSettingModel = new TCommonSettingModel();
        itemSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_item);
        itemSettingModel.addTabWithImage("ItemGridFragment", R.drawable.tab_3_bg_l, R.drawable.tab_blog_logo_all, AppCustomizedTemplateBaseConfig.MODE_ALL);
        itemSettingModel.addTabWithImage("ItemGridFragment", R.drawable.tab_3_bg, R.drawable.tab_4_logo_followbrand, AppCustomizedTemplateBaseConfig.MODE_FOLLOWBRAND);
        itemSettingModel.addTabWithImage("ItemGridFragment", R.drawable.tab_3_bg_r, R.drawable.tab_item_logo_fav, AppCustomizedTemplateBaseConfig.MODE_LIKE);
        itemSettings = itemSettingModel;



        // STYLING
        TCommonSettingModel stylingSettingModel = new TCommonSettingModel();
        stylingSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_styling);
        stylingSettingModel.addTabWithImage("StylingGridFragment", R.drawable.tab_3_bg_l, R.drawable.tab_blog_logo_all, AppCustomizedTemplateBaseConfig.MODE_ALL);
        stylingSettingModel.addTabWithImage("StylingGridFragment", R.drawable.tab_3_bg, R.drawable.tab_4_logo_followbrand, AppCustomizedTemplateBaseConfig.MODE_FOLLOWBRAND);
        // The third styling tab uses its own favourite logo with MODE_LIKE.
        stylingSettingModel.addTabWithImage("StylingGridFragment", R.drawable.tab_3_bg_r, R.drawable.tab_styling_logo_fav, AppCustomizedTemplateBaseConfig.MODE_LIKE);
        stylingSettings = stylingSettingModel;


        // COUPON
        TCommonSettingModel couponSettingModel = new TCommonSettingModel();
        couponSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_coupon);
        // All three coupon tabs share one background, and the third uses MODE_FOLLOWSHOP instead
        // of MODE_LIKE.
        couponSettingModel.addTabWithImage("CouponListFragment", R.drawable.tab_3_bg, R.drawable.tab_blog_logo_all, AppCustomizedTemplateBaseConfig.MODE_ALL);
        couponSettingModel.addTabWithImage("CouponListFragment", R.drawable.tab_3_bg, R.drawable.tab_4_logo_followbrand, AppCustomizedTemplateBaseConfig.MODE_FOLLOWBRAND);
        couponSettingModel.addTabWithImage("CouponListFragment", R.drawable.tab_3_bg, R.drawable.tab_blog_logo_fav, AppCustomizedTemplateBaseConfig.MODE_FOLLOWSHOP);
        couponSettings = couponSettingModel;

        // MEMBERS
        TCommonSettingModel membersSettingModel = new TCommonSettingModel();
        membersSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_member);
        membersSettings = membersSettingModel;

        // SHOP
        TCommonSettingModel shopSettingModel = new TCommonSettingModel();
        shopSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_shop);
        shopSettings = shopSettingModel;


        // SIDENAVI
        TCommonSettingModel sidenaviSettingModel = new TCommonSettingModel();
        // The side menu reuses the shop header image.
        sidenaviSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_shop);
        sidemenuSettings = sidenaviSettingModel;

        // FollowBRAND
        TCommonSettingModel follwbrandSettingModel = new TCommonSettingModel();
        // Only the header is set for the follow-brand screen, which has no tabs.
        follwbrandSettingModel.setHeaderWithImage(R.drawable.header_bg, R.drawable.header_followbrand);
        brandFollowSettings = follwbrandSettingModel;

    }
}
