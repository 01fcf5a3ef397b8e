/*
 * Describes one entry of the global navigation menu. setFragmentNameByResType turns a resource
 * type string into the simple class name of the fragment to show and an icon.
 * setGlobalMenuNewTagByResType picks the preference key behind the entry's new tag. The other
 * fields hold colors, text and a URL for the entry, with active and passive colors taken from
 * AppTemplateConfig's theme when the object is created.
 */
package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.BlogTabFragment;
import com.seldezo.androidstudiotemplate.CouponTabFragment;
import com.seldezo.androidstudiotemplate.DummyFragment;
import com.seldezo.androidstudiotemplate.HomeFragment;
import com.seldezo.androidstudiotemplate.InAppBrowzerFragmentForMember;
import com.seldezo.androidstudiotemplate.InfoFragment;
import com.seldezo.androidstudiotemplate.ItemTabFragment;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.NewsTabFragment;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.ShopMenuFragment;
import com.seldezo.androidstudiotemplate.ShopStaffMenuFragment;
import com.seldezo.androidstudiotemplate.StylingTabFragment;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

public class TGlobalNavigationSettingModel {

    // 各menu項目のresource型一覧
    public static final String RES_TYPE_NAME_HOME = "HOME";
    public static final String RES_TYPE_NAME_NEWS = "NEWS";
    public static final String RES_TYPE_NAME_BLOG = "BLOG";
    public static final String RES_TYPE_NAME_COUPON = "COUPON";
    public static final String RES_TYPE_NAME_SNAP = "SNAP";
    public static final String RES_TYPE_NAME_ITEM = "ITEM";
    public static final String RES_TYPE_NAME_SHOP = "SHOP";
    public static final String RES_TYPE_NAME_SHOP_STAFF = "SHOP_STAFF";
    public static final String RES_TYPE_NAME_ONLINE_SHOP = "ONLINE_SHOP";
    public static final String RES_TYPE_NAME_BRAND = "BRAND";
    public static final String RES_TYPE_NAME_FOLLOW = "FOLLOW";
    public static final String RES_TYPE_NAME_MORE = "MORE";
    public static final String RES_TYPE_NAME_IN_APP_BROWSER = "IN_APP_BROWSER";
    public static final String RES_TYPE_NAME_SETTING = "SETTING";


    /**
     * Holds a simple class name, not a fully qualified one, so it must be matched against
     * getSimpleName of the fragment classes.
     */
    public String fragmentName = null;
    public Integer globalMenuBackgroundImage= null;
    public Integer globalMenuActiveBackGroundColor = AppTemplateConfig.getTheme().getActiveBackGroundColor();
    public Integer globalMenuPassiveBackGroundColor = AppTemplateConfig.getTheme().getPassiveBackgroundColor();
    public Integer globalMenuTitleImage= null;
    public String globalMenuTitleText= null;
    public Integer globalMenuTitleActiveFontColor = AppTemplateConfig.getTheme().getActiveFontColor();
    public Integer globalMenuTitlePassiveFontColor = AppTemplateConfig.getTheme().getPassiveFontColor();
    public Integer globalMenuTitleFontSize = 8;
    /**
     * Stays empty until setGlobalMenuNewTagByResType meets a type that has a new tag.
     */
    public String globalMenuNewTagName = "";  // new タグについての名前
    public String globalMenuNewTagTitleText = "";  // タイトル前のnewタグの文字
    public Integer globalMenuNewTagTitleColor = null;  // タイトル前のnewタグの文字色
    public Integer globalMenuNewTagBackGroundColor = null;  // newタグの背景色

    public String fragmentBundleUrl = ""; // fragmentBundle用のurl


    /**
     * resourceType must not be null, since equals is called on it. Types without a branch keep
     * fragmentName as it was and get the home icon, e.g. "BRAND" leaves fragmentName null on a
     * fresh object.
     */
    public void setFragmentNameByResType(String resourceType) {
        // Default icon applied first so that MORE and any unmatched type still get one.
        globalMenuTitleImage= R.drawable.icon_home;

        if ( resourceType.equals(RES_TYPE_NAME_HOME) ) {
            // HOME depends on the auto-build config: HomeFragment when isHomeTop() is true,
            // otherwise InfoFragment.
            if (MainApplication.getAutoConfig().isHomeTop()) {
                fragmentName = HomeFragment.class.getSimpleName();
            } else {
                fragmentName = InfoFragment.class.getSimpleName();
            }
            globalMenuTitleImage = R.drawable.icon_home;

        } else if ( resourceType.equals(RES_TYPE_NAME_NEWS) ) {
            fragmentName = NewsTabFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_news;

        } else if ( resourceType.equals(RES_TYPE_NAME_BLOG) ) {
            fragmentName = BlogTabFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_blog;

        } else if ( resourceType.equals(RES_TYPE_NAME_COUPON) ) {
            fragmentName = CouponTabFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_couppon;

        } else if ( resourceType.equals(RES_TYPE_NAME_SNAP) ) {
            fragmentName = StylingTabFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_snap;

        } else if ( resourceType.equals(RES_TYPE_NAME_ITEM) ) {
            fragmentName = ItemTabFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_item;

        } else if ( resourceType.equals(RES_TYPE_NAME_SHOP) ) {
            fragmentName = ShopMenuFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_pin;

        } else if ( resourceType.equals(RES_TYPE_NAME_SHOP_STAFF) ) {
            fragmentName = ShopStaffMenuFragment.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_people;

        } else if ( resourceType.equals(RES_TYPE_NAME_ONLINE_SHOP) ) {
            // ONLINE_SHOP opens InAppBrowzerFragmentForMember and uses the same icon as
            // SHOP_STAFF.
            fragmentName = InAppBrowzerFragmentForMember.class.getSimpleName();
            globalMenuTitleImage = R.drawable.icon_people;

        } else if ( resourceType.equals(RES_TYPE_NAME_MORE) ) {
            // MORE maps to DummyFragment and keeps the home icon set above.
            fragmentName = DummyFragment.class.getSimpleName();
        }
    }

    /**
     * Only NEWS and COUPON set a key; BLOG and every other type leave the previous value, which is
     * "" on a fresh object. resourceType must not be null.
     */
    public void setGlobalMenuNewTagByResType(String resourceType) {
        if ( resourceType.equals(RES_TYPE_NAME_NEWS) ) {
            globalMenuNewTagName = "pref_new_news_manager";

        } else if ( resourceType.equals(RES_TYPE_NAME_BLOG) ) {
            // BLOG has no new tag

        } else if ( resourceType.equals(RES_TYPE_NAME_COUPON) ) {
            globalMenuNewTagName = "pref_new_coupon_manager";

        }
    }

}
