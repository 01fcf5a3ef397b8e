/*
 * Holds one process-wide configuration, built on first request from the plan named by
 * AppTemplateConfig, and derives every API endpoint from a base URL kept in the app settings.
 * getConfig() picks a plan object, and the private constructor copies that plan's instance field
 * values into the singleton by reflection, so callers read the copy and not the plan. The URL
 * getters are static and read the setting anew on each call, so setBaseURL changes every URL
 * returned afterwards without rebuilding the config.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;

import com.quanovo.libv2.GlobalConfig;
import com.quanovo.libv2.setting.AppSettingManager;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedAutoBuildConfig;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedTemplateBaseConfig;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedV1Config;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedV2Config;
import com.seldezo.androidstudiotemplate.custom.AppTemplateConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The configuration of AppTemplateConfig's plan, plus the API URLs (base URL setting + path).
 * The config is built on first use, never in a static initializer: AppCustomizedConfig's static
 * fields call the URL getters, and the V1/V2 plans read AppCustomizedConfig.
 */
public class AppConfig extends AppCustomizedTemplateBaseConfig {

    // APIのベースURLを保存するアプリ設定のキー
    public static final String SETTING_API_BASE_URL = "api_base_url";

    /**
     * Null until the first getConfig() call; after that the same instance is returned for the life
     * of the process.
     */
    private static AppConfig sConfig;

    // プランの設定値（インスタンスフィールド）をすべて写す
    private AppConfig(AppCustomizedTemplateBaseConfig plan) {
        // Only fields declared in AppCustomizedTemplateBaseConfig itself are walked, so extra
        // fields that a plan subclass declares are not copied. Statics belong to the class rather
        // than to the plan, so they are skipped.
        for (Field f : AppCustomizedTemplateBaseConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                f.set(this, f.get(plan));
            } catch (IllegalAccessException e) {
                // A field that cannot be read or written ends the build with an unchecked
                // exception instead of leaving a partly copied config. sConfig stays null, so the
                // next call tries again.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The auto-build plan needs MainApplication's config asset to have loaded.
     */
    public static synchronized AppConfig getConfig() {
        // The method is synchronized, so two threads arriving first still build a single instance.
        if (sConfig == null) {
            AppCustomizedTemplateBaseConfig plan;
            switch (AppTemplateConfig.getPlan()) {
                case EFTPlanV1Template:
                    plan = new AppCustomizedV1Config();
                    break;
                case EFTPlanV2Template:
                    plan = new AppCustomizedV2Config();
                    break;
                // Any plan other than the two template plans gets the auto-build config.
                default:
                    plan = new AppCustomizedAutoBuildConfig();
                    break;
            }
            sConfig = new AppConfig(plan);
        }
        return sConfig;
    }

    public static int getVersionCode(Context context) {
        return GlobalConfig.getVersionCode(context);
    }

    /**
     * The backend's base URL, from the app's settings, without a trailing "/".
     */
    public static String getBaseURL() {
        String url = new AppSettingManager(MainApplication.application).getString(SETTING_API_BASE_URL);
        // All trailing slashes are removed, so a stored value ending "/v1//" comes back ending
        // "/v1". The path constants are appended directly after it.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static void setBaseURL(String url) {
        // The value is stored as given; trailing slashes are stripped only when it is read back.
        new AppSettingManager(MainApplication.application).setString(SETTING_API_BASE_URL, url);
    }

    // "...BaseFor..." のURLは末尾の "/" の後にIDを付けて使う
    public static String getURLACKPushMessageBaseForPOST() { return getBaseURL() + GlobalConfig.POST_ACK_PUSH_MESSAGE; }
    /**
     * Each getter is plain concatenation of the current base URL and one GlobalConfig path
     * constant, with no separator added.
     */
    public static String getURLBlogDetailBaseForGET() { return getBaseURL() + GlobalConfig.GET_BLOG_DETAIL; }
    public static String getURLBlogForGET() { return getBaseURL() + GlobalConfig.GET_BLOG_LIST; }
    public static String getURLBlogLikeBaseForPOST() { return getBaseURL() + GlobalConfig.POST_BLOG; }
    public static String getURLBlogProductForGET() { return getBaseURL() + GlobalConfig.GET_BLOG_PRODUCT; }
    public static String getURLBrandFollowBaseForPOST() { return getBaseURL() + GlobalConfig.POST_BRANDFOLLOW; }
    public static String getURLBrandFollowDeleteBaseForPOST() { return getBaseURL() + GlobalConfig.POST_BRANDFOLLOW_DELETE; }
    public static String getURLBrandsForGET() { return getBaseURL() + GlobalConfig.GET_BRANDS; }
    public static String getURLCouponBaseForGET() { return getBaseURL() + GlobalConfig.GET_COUPON_DETAIL; }
    public static String getURLCouponconsumeBaseForPOST() { return getBaseURL() + GlobalConfig.POST_COUPONCONSUME; }
    public static String getURLCouponsForGET() { return getBaseURL() + GlobalConfig.GET_COUPONS; }
    public static String getURLFreeContentsBaseForGET() { return getBaseURL() + GlobalConfig.GET_FREECONTENTS; }
    public static String getURLItemDetailBaseForGET() { return getBaseURL() + GlobalConfig.GET_ITEM_DETAIL; }
    public static String getURLItemLikeBaseForPOST() { return getBaseURL() + GlobalConfig.POST_ITEM; }
    public static String getURLItemsForGET() { return getBaseURL() + GlobalConfig.GET_ITEM_LIST; }
    public static String getURLNeedToUpdateForGET() { return getBaseURL() + GlobalConfig.GET_NEED_TO_UPDATE; }
    public static String getURLNewsDetailBaseForGET() { return getBaseURL() + GlobalConfig.GET_NEWS_DETAIL; }
    public static String getURLNewsForGET() { return getBaseURL() + GlobalConfig.GET_NEWS_LIST; }
    public static String getURLNewsLikeBaseForPOST() { return getBaseURL() + GlobalConfig.POST_NEWS; }
    public static String getURLShopDetailBaseForGET() { return getBaseURL() + GlobalConfig.GET_SHOP_DETAIL; }
    public static String getURLShopFollowBaseForPOST() { return getBaseURL() + GlobalConfig.POST_SHOP; }
    public static String getURLShopsBrandForGET() { return getBaseURL() + GlobalConfig.GET_SHOP_LIST; }
    public static String getURLShopsForGET() { return getBaseURL() + GlobalConfig.GET_SHOPS; }
    public static String getURLShopsLocationForGET() { return getBaseURL() + GlobalConfig.GET_SHOPS_LOCATION; }
    public static String getURLShopsRegionForGET() { return getBaseURL() + GlobalConfig.GET_REGIONS; }
    public static String getURLSnapDetailBaseForGET() { return getBaseURL() + GlobalConfig.GET_SNAP_DETAIL; }
    public static String getURLSnapLikeBaseForPOST() { return getBaseURL() + GlobalConfig.POST_SNAP; }
    public static String getURLSnapsForGET() { return getBaseURL() + GlobalConfig.GET_SNAPS; }
    public static String getURLTagsForGET() { return getBaseURL() + GlobalConfig.GET_TAGS; }
    public static String getURLUserActionBaseForPOST() { return getBaseURL() + GlobalConfig.POST_ADD_ASYNCLOG; }
    public static String getURLUserBaseForGET() { return getBaseURL() + GlobalConfig.GET_USER; }
}
