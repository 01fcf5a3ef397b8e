/*
 * Holds the app's settings as public static constants: remote endpoint URLs and paths, key strings
 * for flags and preferences, feature switches, content tag strings, and sets of UTM tracking
 * parameters. A few fields are computed when the class initializes. The image URLs join a base
 * from AppConfig with a path, and the site URLs pass a fixed address plus one of the parameter
 * arrays to AddParameterUtil.urlWithExtraParams. Those computed fields read other fields during
 * static initialization, so their declaration order matters. The plain literal constants are
 * inlined by the compiler and carry no such constraint.
 */
package com.seldezo.androidstudiotemplate;

import com.seldezo.androidstudiotemplate.util.AddParameterUtil;

/**
 * No instances are ever created and every member is static. The first read of a non-constant field
 * runs the whole static initializer, including the calls to AppConfig and AddParameterUtil.
 * Reading a literal constant does not run the initializer, because the compiler copies its value
 * into the caller.
 */
public class AppCustomizedConfig {

    // First Page Info
    // Top Background Images URL ( GET )
    public static final String TOP_IMAGES_URL = AppConfig.getURLFreeContentsBaseForGET() + "FamiliarApp/InitialImage";
    // Home Background Images URL ( GET )
    public static final String HOME_IMAGES_URL = AppConfig.getURLFreeContentsBaseForGET() + "FamiliarApp/topimages";
    // HomeTab Button Images URL ( GET )
    public static final String TOP_BUTTON_IMAGES_URL = AppConfig.getURLFreeContentsBaseForGET() + "FamiliarApp/TopLink";
    // First Boot Slide Finish
    public static final String SETTING_FIRST_BOOT = "setting_first_boot";
    /**
     * CONFIG DATABASE :: START
     */
    public static final String APP_DATABASE_NAME = "FamiliarApp.db";
    /**
     * CONFIG FOR CLIENT's PREFERENCE
     */
    public static final String PREF_NAME_USERDATA = "pref_name_userdata";
    public static final String PREF_NAME_USERNAME = "pref_name_username";
    public static final String PREF_NAME_USERPASSWORD = "pref_name_userpassword";

    /**
     * If your app has more than 1 subdomain under your main domain, please fill out domain name
     * for SHAREDOMAIN and set BLOG_TAG to true:
     * Note: Please start from after domain.
     */
    public static final String SHAREDOMAIN = "";
    public static final boolean BLOG_TAG = false;

    /**
     * These endpoint values are relative paths that start with a slash. COUPON_CONSUME below is a
     * bare name with no slash, so whatever joins these values to a base sees that difference as
     * part of the value.
     */
    public static final String GET_CARD_IMAGE = "/contents/DIESELApp/CLUBCARDImage";
    public static final String GET_MESSAGE_ALL_READ = "/message_mark_read_all";
    public static final String GET_MESSAGE_INFO = "/message_info";
    public static final String GET_MESSAGE_DETAIL = "/message_fetch";
    public static final String GET_MESSAGE_LIST = "/message_select";
    public static final String GET_CHECK_PASSWORD = "/checkpassword";
    public static final String COUPON_CONSUME = "coupon_consume";

    // TOP and REFRESH
    public static final String INIT_STORE = "init_store";
    /**
     * INIT_STORE, this key and INIT_FINISH are plain name strings under the top/refresh heading;
     * this class depends only on their values being distinct.
     */
    public static final String INIT_TYPES = "init_types";
    public static final String INIT_FINISH = "init_finish";

    public static final String SHOP_FOLLOW = "shop_follow";
    public static final String BRAND_FOLLOW = "brand_follow";

    public static final String FOLLOWED_SHOP = "followed_shop";
    public static final String FOLLOWED_BRAND = "followed_brand";

    /**
     * Each NEED_TO_REFRESH_ value is its constant's name in lower case, which keeps every key
     * distinct. A new key should follow the same pattern so it cannot equal an existing one,
     * because a lookup by string cannot tell two equal values apart.
     */
    public static final String NEED_TO_REFRESH_TOP_DATA = "need_to_refresh_top_data";
    public static final String NEED_TO_REFRESH_ITEM_ALL = "need_to_refresh_item_all";
    public static final String NEED_TO_REFRESH_ITEM_LIKE = "need_to_refresh_item_like";
    public static final String NEED_TO_REFRESH_ITEM_FOLLOW = "need_to_refresh_item_follow";
    public static final String NEED_TO_REFRESH_ITEM_FOLLOWSHOP = "need_to_refresh_item_followshop";
    public static final String NEED_TO_REFRESH_ITEM_FOLLOWBRAND = "need_to_refresh_item_followbrand";

    public static final String NEED_TO_REFRESH_STYLING_LIKE = "need_to_refresh_styling_like";
    public static final String NEED_TO_REFRESH_STYLING_ALL = "need_to_refresh_styling_all";
    public static final String NEED_TO_REFRESH_STYLING_FOLLOW = "need_to_refresh_styling_follow";
    public static final String NEED_TO_REFRESH_STYLING_FOLLOWSHOP = "need_to_refresh_styling_followshop";
    public static final String NEED_TO_REFRESH_STYLING_FOLLOWBRAND = "need_to_refresh_styling_followbrand";
    public static final String NEED_TO_REFRESH_STYLING_WOMEN = "need_to_refresh_styling_women";
    public static final String NEED_TO_REFRESH_STYLING_MEN = "need_to_refresh_styling_men";

    public static final String NEED_TO_REFRESH_ITEM_CATEGORY_ALL = "need_to_refresh_item_category_all";
    public static final String NEED_TO_REFRESH_ITEM_CATEGORY_FOLLOW = "need_to_refresh_item_category_follow";

    public static final String NEED_TO_REFRESH_COUPON = "need_to_refresh_coupon";
    public static final String NEED_TO_REFRESH_COUPON_FOLLOWSHOP = "need_to_refresh_coupon_followshop";
    public static final String NEED_TO_REFRESH_COUPON_FOLLOWBRAND = "need_to_refresh_coupon_followbrand";

    public static final String NEED_TO_REFRESH_NEWS_FOLLOW = "need_to_refresh_news_follow";
    public static final String NEED_TO_REFRESH_NEWS_FOLLOWSHOP = "need_to_refresh_news_followshop";
    public static final String NEED_TO_REFRESH_NEWS_FOLLOWBRAND = "need_to_refresh_news_followbrand";

    public static final String NEED_TO_REFRESH_NEWS_LIKE = "need_to_refresh_news_like";
    public static final String NEED_TO_REFRESH_NEWS_INFO = "need_to_refresh_news_info";

    public static final String NEED_TO_REFRESH_BLOG_FOLLOWSHOP = "need_to_refresh_blog_followshop";
    public static final String NEED_TO_REFRESH_BLOG_FOLLOWBRAND = "need_to_refresh_blog_followbrand";
    public static final String NEED_TO_REFRESH_BLOG_LIKE = "need_to_refresh_blog_like";

    public static final String NEED_TO_REFRESH_SHOP_FOLLOW = "need_to_refresh_shop_follow";
    public static final String NEED_TO_REFRESH_MESSAGE_FOLLOW = "need_to_refresh_message_follow";

    public static final String NEED_TO_REFRESH_STOCK_FOLLOW = "need_to_refresh_stock_follow";

    public static final String SNAP_OVERLAY_OPEN_FLAG = "snap_overlay_open_flag";
    public static final String CONTENTLINKAGE_PUSH_RESOURCE_ID = "contentlinkage_push_resource_id";

    /**
     * CONFIG FOR CLIENT's PARAMETERS :: START
     */
    public static final boolean OVERWRITE_PARAMETER = true;

    /**
     * Both switches are compile-time constants set to false. Code in other classes that tests them
     * is compiled against the value, so changing one needs those classes recompiled, not just this
     * one.
     */
    public static final boolean FIRST_REGISTRATION = false;
    public static final boolean ITEM_STOCK = false;

    // Slide wait time in milliseconds
    public static final long SLIDE_WAIT_MSEC = 4000;

    // SNS
    public static final boolean SHARING_SNS = false;
    public static final boolean REMOVE_BACKSLASH = false;
    public static final String SNS_PRE_MESSAGE = "Appでクーポンゲット！";
    public final static String APP_VERSION_NAME = "app_version_name";
    public static final int HAVE_FOLLOW_BRAND_MINIMUM = 0;
    /**
     * This is a dotted tag path in the same company.<kind>.category form as the TAG_ constants
     * further down.
     */
    public static final String TAG_SHOP_SV_LOGO = "company.shop.category.タイプ.SV取り扱い店舗";

    // Contact Us Form
    public static final String CONTACTUS_APP_VERSION = "";

    public static final String BLOG_LIKE = "blog_like";
    public static final String ITEM_LIKE = "item_like";
    public static final String STYLING_LIKE = "styling_like";
    /**
     * The four _LIKE keys here are separate from the NEED_TO_REFRESH_*_LIKE keys above; for
     * example, item_like differs from need_to_refresh_item_like.
     */
    public static final String NEWS_LIKE = "news_like";

    // TAG
    public static final String TAG_COUPON = "company.coupon.category.クーポン種別.クーポン";
    /**
     * Unlike the coupon tags around it, this tag sits under company.free rather than
     * company.coupon.category.
     */
    public static final String TAG_NEWS_INFO = "company.free.INFORMATION";
    public static final String TAG_EXTRA_BRAND = "company.coupon.category.クーポン種別.特典.ブランド";
    public static final String TAG_EXTRA_COMMON = "company.coupon.category.クーポン種別.特典.共通";

    /**
     * TAG_EXTRA is the shared prefix of TAG_EXTRA_BRAND and TAG_EXTRA_COMMON. Each of those is
     * this value plus one more dotted segment, so a prefix test against TAG_EXTRA matches both of
     * them as well as itself.
     */
    public static final String TAG_EXTRA = "company.coupon.category.クーポン種別.特典";

// ***** END OF CLIENT's PARAMETERS

    /**
     * MOVING DESTINATION :: START
     */

        public static final String AGREE_URL = "https://www.google.co.jp/";

    /**
     * This is the action string for an intent filter. The sender and receiver must use this exact
     * value, so it is kept as written even though it does not match this class's package name.
     */
    public static final String APP_SEND_LOG_INTENT_FILTER_NAME = "jp.co.familiar.app.TopActivity.SendLogs";

    /**
     * MOVING DESTINATION :: END
     */
    /**
     * GOOGLE ANALYTICS UTM :: START
     */
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_CONTENT = "utm_content";

    /**
     * app_a fills utm_source in the first group of arrays, but fills utm_medium in the _NEW arrays
     * further down.
     */
    public static final String URL_PARAM_UTM_SOURCE_APP_A = "app_a";

    public static final String URL_PARAM_UTM_MEDIUM_NEWS = "news";
    public static final String URL_PARAM_UTM_MEDIUM_COUPON = "coupon";
    public static final String URL_PARAM_UTM_MEDIUM_BLOG = "blog";
    public static final String URL_PARAM_UTM_MEDIUM_ITEM = "item";
    public static final String URL_PARAM_UTM_MEDIUM_SETTING = "setting";
    public static final String URL_PARAM_UTM_MEDIUM_NAVI = "navi";
    public static final String URL_PARAM_UTM_MEDIUM_MEMBERS = "members";
    public static final String URL_PARAM_UTM_MEDIUM_SNAP = "snap";

    public static final String URL_PARAM_UTM_CAMPAIGN_CONTENT_LINK = "content_link";
    public static final String URL_PARAM_UTM_CAMPAIGN_OVERLAY_LINK = "overlay_link";
    public static final String URL_PARAM_UTM_CAMPAIGN_LINK_LIST = "link_list";
    public static final String URL_PARAM_UTM_CAMPAIGN_PAGING = "paging";

    /**
     * Each URL_PARAMS_ array alternates a name and its value, so its length must be even: entries
     * 0, 2 and 4 are utm_ names, and entries 1, 3 and 5 are their values. This array gives
     * utm_source=app_a, utm_medium=blog and utm_campaign=content_link.
     */
    public static final String[] URL_PARAMS_FOR_BLOG = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_BLOG,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_CONTENT_LINK
    };

    public static final String[] URL_PARAMS_FOR_NEWS = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_NEWS,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_CONTENT_LINK
    };

    public static final String[] URL_PARAMS_FOR_COUPON = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_COUPON,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_CONTENT_LINK
    };

    public static final String[] URL_PARAMS_FOR_ITEM_BUTTON = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_ITEM,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_CONTENT_LINK
    };

    /**
     * This array differs from URL_PARAMS_FOR_ITEM_BUTTON only in its campaign value, which is
     * overlay_link instead of content_link.
     */
    public static final String[] URL_PARAMS_FOR_ITEM_OVERLAY = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_ITEM,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_OVERLAY_LINK
    };

    public static final String[] URL_PARAMS_FOR_SNAP_OVERLAY = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_SNAP,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_OVERLAY_LINK
    };

    /**
     * The settings set uses link_list as its campaign value, while the two arrays after it use
     * paging.
     */
    public static final String[] URL_PARAMS_FOR_SETTING = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_SETTING,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_LINK_LIST
    };

    public static final String[] URL_PARAMS_FOR_TOP_ONLINESHOP = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_NAVI,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_PAGING
    };

    public static final String[] URL_PARAMS_FOR_MEMBER = new String[]{
            UTM_SOURCE, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_MEDIUM, URL_PARAM_UTM_MEDIUM_MEMBERS,
            UTM_CAMPAIGN, URL_PARAM_UTM_CAMPAIGN_PAGING
    };

    /**
     * The _NEW arrays have four pairs, adding utm_content. In each, source and campaign are both
     * the literal FamiliarApp and medium is app_a. The utm_content value comes from a field
     * declared further down and is read through the class name. That qualified form is what the
     * compiler accepts for a forward reference. It yields top_mv rather than null only because the
     * field is a compile-time constant string.
     */
    public static final String[] URL_PARAMS_FOR_TOP_MV_NEW = new String[]{
            UTM_SOURCE, "FamiliarApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, AppCustomizedConfig.URL_PARAM_UTM_CONTENT_TOP_MV,
            UTM_CAMPAIGN, "FamiliarApp"
    };

    public static final String[] URL_PARAMS_FOR_TOP_NEWSBUTTON_NEW = new String[]{
            UTM_SOURCE, "FamiliarApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, AppCustomizedConfig.URL_PARAM_UTM_CONTENT_TOP_NEWSBUTTON,
            UTM_CAMPAIGN, "FamiliarApp"
    };

    public static final String[] URL_PARAMS_FOR_NAVI_PICKUP_NEW = new String[]{
            UTM_SOURCE, "FamiliarApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, AppCustomizedConfig.URL_PARAM_UTM_CONTENT_NAVI_PICKUP,
            UTM_CAMPAIGN, "FamiliarApp"
    };

    public static final String[] URL_PARAMS_FOR_NAVI_ONLINE_NEW = new String[]{
            UTM_SOURCE, "FamiliarApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, AppCustomizedConfig.URL_PARAM_UTM_CONTENT_NAVI_ONLINE,
            UTM_CAMPAIGN, "FamiliarApp"
    };

    public static final String[] URL_PARAMS_FOR_NAVI_MEMBERS_NEW = new String[]{
            UTM_SOURCE, "FamiliarApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, AppCustomizedConfig.URL_PARAM_UTM_CONTENT_NAVI_MEMBERS,
            UTM_CAMPAIGN, "FamiliarApp"
    };

    /**
     * All seven menu URLs that follow use this set, so each of them carries
     * utm_content=app_setting.
     */
    public static final String[] URL_PARAMS_FOR_SETTING_NEW = new String[]{
            UTM_SOURCE, "FamiliarApp",
            UTM_MEDIUM, URL_PARAM_UTM_SOURCE_APP_A,
            UTM_CONTENT, AppCustomizedConfig.URL_PARAM_UTM_CONTENT_APP_SETTING,
            UTM_CAMPAIGN, "FamiliarApp"
    };

    // Access URL By Organization Name
    public static final String BRAND_SITE_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);

    /**
     * Each of these URLs is built once, during static initialization, after the arrays above are
     * filled. The arrays are not constants. If one were moved below the field that uses it, a
     * simple-name reference would fail to compile, and a qualified one would pass null to
     * urlWithExtraParams. The final keyword fixes only the array reference, so elements can still
     * be written later, but such a write leaves these already-built strings unchanged.
     */
    public static final String ONLINE_SITE_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);

    public static final String BLOG_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);

    public static final String INSTAGRAM_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);

    public static final String MEMBER_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);

    // Menu URL -> CONTACT US
    public static final String CONTACTUS_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);

    // Menu URL -> Privacy Policy
    public static final String PRIVACY_POLICY_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_SETTING_NEW);


    /**
     * This URL uses the navi-members set, so its utm_content is navi_members; NAVI_ONLINE_SHOP_URL
     * below uses the navi-online set and gets navi_online.
     */
    public static final String NAVI_MEMBERS_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_NAVI_MEMBERS_NEW);

    public static final String NAVI_ONLINE_SHOP_URL = AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", URL_PARAMS_FOR_NAVI_ONLINE_NEW);

    /**
     * The _NEW arrays above reference these utm_content values. They must stay plain string
     * literals so the compiler can inline them there; if they became computed values, those arrays
     * would read null.
     */
    public static final String URL_PARAM_UTM_CONTENT_TOP_MV = "top_mv";
    public static final String URL_PARAM_UTM_CONTENT_TOP_NEWSBUTTON = "top_newsbutton";

    public static final String URL_PARAM_UTM_CONTENT_NAVI_PICKUP = "navi_pickup";
    public static final String URL_PARAM_UTM_CONTENT_NAVI_ONLINE = "navi_online";

    public static final String URL_PARAM_UTM_CONTENT_NAVI_MEMBERS = "navi_members";
    public static final String URL_PARAM_UTM_CONTENT_APP_SETTING = "app_setting";

    /**
     * From here down, each URL is used exactly as written, with no tracking parameters added,
     * unlike the URLs built above with urlWithExtraParams.
     */
    public static final String MYPAGE_URL = "https://www.google.co.jp/";

    public static final String MY_APP_DOWNLOAD_PAGE = "https://www.google.co.jp/";

    public static final String REMINDER_URL = "https://www.google.co.jp/";

    public static final String SIGN_UP_URL = "https://www.google.co.jp/";

    public static final String ABOUT_MEMBER_BTN_URL = "https://www.google.co.jp/";

        /**
         * GOOGLE ANALYTICS UTM :: END
         */

    public static final String REGISTRATION_URL = "https://www.google.co.jp/";

}
