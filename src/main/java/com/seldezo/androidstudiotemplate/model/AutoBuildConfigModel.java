/*
 * Turns one nested JSON configuration object into flat public fields holding app identity, colour
 * strings, layout numbers, tab lists and setting sections, all filled by the constructor. The
 * constructor reads the root object section by section: top-level keys first, then "common", then
 * one object per screen from HOME to ONLINE_SHOP. Tab entries go to CommonTabModel, the navigation
 * block to GlobalNavigationModel, and each setting section to CommonSettingSectionModel, which
 * builds CommonSettingSectionContentModel rows. Each of these constructors catches JSONException
 * itself, so a missing or mistyped key leaves fields null, 0 or false instead of failing
 * construction. The four boolean query methods read mode strings set during parsing.
 */
package com.seldezo.androidstudiotemplate.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no logic besides parsing and the mode checks, and every field is public and mutable, so
 * callers can read or overwrite any value after construction.
 */
public class AutoBuildConfigModel
{
    public String appName;
    public String appID;
    public String gATrackingId;
    public String googleMapsAPIKey;
    /**
     * Raw "application_mode" string: isShopMode compares it with "shop" and isStaffMode with
     * "staff", so any other value makes both return false.
     */
    public String applicationMode;
    /**
     * Raw "top_pattern" string kept as text: isInfoTop matches "1" and isHomeTop matches "2".
     */
    public String topMode;

    /**
     * One entry per element of the "features" array, in array order, with duplicates kept.
     */
    public ArrayList<String> features;
    public String appVersion;
    public String appBuildNumber;

    // Common
    public String header_backgroundColor;
    public String header_titleTextColor;
    public String header_backButton_buttonColor;
    public String header_backButton_highlightButtonColor;
    public String header_sidemenuButton_buttonColor;
    public String header_sidemenuButton_highlightButtonColor;
    /**
     * Not read from JSON directly; it holds the pattern string the constructor chooses from the
     * numeric "common.dateFormat" code.
     */
    public String dateFormat;
    public String browserBar_backgroundColor;
    public String browserBar_buttonColor;
    public String browserBar_highlightButtonColor;
    public String browserBar_disableButtonColor;

    /**
     * Built from "common.globalNavigation"; its colours and tabs live inside GlobalNavigationModel
     * rather than in flat fields.
     */
    public GlobalNavigationModel globalNavigationModelData;

    public String followButton_backgroundColor;
    public String followButton_selectedBackgroundColor;
    public String followButton_textColor;
    public String followButton_selectedTextColor;

    /**
     * Read with getInt from "common.likeButton.type", so a non-numeric value ends the parse here
     * and leaves the four like-button colours below it null.
     */
    public int likeButton_type;
    public String likeButton_backgroundColor;
    public String likeButton_selectedBackgroundColor;
    public String likeButton_foregroundColor;
    public String likeButton_selectedForegroundColor;

    public String overlayButton_backgroundColor;
    public String overlayButton_selectedBackgroundColor;
    public String overlayButton_foregroundColor;
    public String overlayButton_selectedForegroundColor;

    public String list_dateTextColor;
    public String list_brandTextColor;
    public String list_shopTextColor;
    public String list_titleTextColor;
    public String list_thumbnailBackgroundColor;
    public String list_emptyTextColor;
    public String list_pullToRefreshTextColor;
    public String list_arrowIconBackgroundColor;

    public String detail_dateTextColor;
    public String detail_brandTextColor;
    public String detail_shopTextColor;
    public String detail_titleTextColor;
    public String detail_thumbnailBackgroundColor;

    /**
     * Read as an int from "common.scopeType"; no mapping is applied, so the raw number is kept.
     */
    public int scopeType;

    public String res_HOME_scrollIndicatorColor;
    public String res_HOME_selectedScrollIndicatorColor;
    /**
     * Raw integer from "HOME.cropMode"; each later screen section carries its own crop mode, read
     * the same way.
     */
    public int res_HOME_cropMode;

    public String res_NEWS_new_backgroundColor;
    public String res_NEWS_new_textColor;
    /**
     * Each tab list is created empty just before its JSON array is read, so once its section is
     * reached, a screen with no tabs has an empty list rather than null.
     */
    public ArrayList<CommonTabModel> res_NEWS_tabs;
    public int res_NEWS_cropMode;

    public String res_BLOG_new_backgroundColor;
    public String res_BLOG_new_textColor;
    public ArrayList<CommonTabModel> res_BLOG_tabs;
    public ArrayList<CommonTabModel> res_FOLLOW_tabs;
    public int res_BLOG_cropMode;

    public String res_COUPON_new_backgroundColor;
    public String res_COUPON_new_textColor;
    public ArrayList<CommonTabModel> res_COUPON_tabs;
    public int res_COUPON_cropMode;
    public String res_COUPON_detail_consumeButtonColor;
    public String res_COUPON_detail_highlightConsumeButtonColor;
    public String res_COUPON_detail_consumeButtonTextColor;
    public String res_COUPON_detail_highlightConsumeButtonTextColor;
    public String res_COUPON_detail_expirationDateTextColor;

    /**
     * Read as-is from "SNAP.columnCount" with no range check, so 0 or negative values pass through
     * unchanged.
     */
    public int res_SNAP_columnCount;
    public ArrayList<CommonTabModel> res_SNAP_tabs;
    public int res_SNAP_cropMode;

    public int res_ITEM_columnCount;
    public ArrayList<CommonTabModel> res_ITEM_tabs;
    public int res_ITEM_cropMode;
    public String res_ITEM_detail_priceTextColor;
    public String res_ITEM_detail_saleTextColor;

    public String res_SHOP_top_areaImageColor;
    public String res_SHOP_top_locationImageColor;
    public String res_SHOP_top_brandImageColor;
    public String res_SHOP_distanceTextColor;
    public String res_SHOP_detail_locationButtonColor;
    public String res_SHOP_detail_highlightLocationButtonColor;
    public String res_SHOP_detail_disableLocationButtonColor;
    public String res_SHOP_detail_telButtonColor;
    public String res_SHOP_detail_highlightTelButtonColor;
    public String res_SHOP_detail_disableTelButtonColor;
    public String res_SHOP_detail_otherTextColor;

    public String res_SETTING_sectionTextColor;
    public String res_SETTING_sectionBackgroundColor;
    public String res_SETTING_contentTextColor;
    public String res_SETTING_contentBackgroundColor;
    /**
     * One CommonSettingSectionModel per element of "SETTING.sections", in array order.
     */
    public ArrayList<CommonSettingSectionModel> res_SETTING_sections;

    /**
     * Taken from "ONLINE_SHOP.url" as plain text with no format check.
     */
    public String res_ONLINE_SHOP_url;

    /**
     * Fills the fields in source order from the root object. Each getString, getInt, getJSONObject
     * or getJSONArray throws JSONException when its key is missing or has the wrong type. The
     * single catch below then ends the whole parse at that point: fields assigned earlier keep
     * their values and every later field stays null or 0. A null rootJSONObject throws
     * NullPointerException, which this catch does not handle.
     */
    public AutoBuildConfigModel(JSONObject rootJSONObject)
    {
        try {

            appName = rootJSONObject.getString("appName");
            appID = rootJSONObject.getString("appID");
            gATrackingId = rootJSONObject.getString("GATrackingId");
            googleMapsAPIKey = rootJSONObject.getString("GoogleMapsAPIKey");
            applicationMode = rootJSONObject.getString("application_mode");
            topMode = rootJSONObject.getString("top_pattern");

            features = new ArrayList<String>();
            JSONArray featuresJSONArray = rootJSONObject.getJSONArray("features");
            for (int i = 0; i < featuresJSONArray.length(); i++) {
                // get(i).toString() turns any element into text, so the number 3 in the array is
                // stored as "3" rather than rejected.
                String feature = featuresJSONArray.get(i).toString();
                features.add(feature);
            }

            // Common
            JSONObject commonJSONObject = rootJSONObject.getJSONObject("common");

            JSONObject headerJSONObject = commonJSONObject.getJSONObject("header");
            header_backgroundColor = headerJSONObject.getString("backgroundColor");
            header_titleTextColor = headerJSONObject.getString("titleTextColor");

            JSONObject backButtonJSONObject = headerJSONObject.getJSONObject("backButton");
            header_backButton_buttonColor = backButtonJSONObject.getString("buttonColor");
            header_backButton_highlightButtonColor = backButtonJSONObject.getString("highlightButtonColor");

            JSONObject sidemenuButtonJSONObject = headerJSONObject.getJSONObject("sidemenuButton");
            header_sidemenuButton_buttonColor = sidemenuButtonJSONObject.getString("buttonColor");
            header_sidemenuButton_highlightButtonColor = sidemenuButtonJSONObject.getString("highlightButtonColor");

            // Maps the numeric code to a date pattern: 1 gives "yyyy.M.d" and 4 gives
            // "yyyy/MM/dd". Codes 5 and 6 use 年/月/日 separators, with 6 padding month and day to
            // two digits.
            int dateFormatInt = commonJSONObject.getInt("dateFormat");
            switch (dateFormatInt) {
                case 1:
                    dateFormat = "yyyy.M.d";
                    break;
                case 2:
                    dateFormat = "yyyy.MM.dd";
                    break;
                case 3:
                    dateFormat = "yyyy/M/d";
                    break;
                case 4:
                    dateFormat = "yyyy/MM/dd";
                    break;
                case 5:
                    dateFormat = "yyyy年M月d日";
                    break;
                case 6:
                    dateFormat = "yyyy年MM月dd日";
                    break;
                // Any code outside 1 to 6, such as 0 or 7, falls back to the same pattern as code
                // 1 instead of failing.
                default:
                    dateFormat = "yyyy.M.d";
                    break;
            }

            JSONObject browserBarJSONObject = commonJSONObject.getJSONObject("browserBar");
            browserBar_backgroundColor = browserBarJSONObject.getString("backgroundColor");
            browserBar_buttonColor = browserBarJSONObject.getString("buttonColor");
            browserBar_highlightButtonColor = browserBarJSONObject.getString("highlightButtonColor");
            browserBar_disableButtonColor = browserBarJSONObject.getString("disableButtonColor");

            JSONObject globalNavigationJSONObject = commonJSONObject.getJSONObject("globalNavigation");
            // GlobalNavigationModel catches its own JSON errors, so a malformed navigation block
            // does not stop the remaining common fields from being read; only a missing
            // "globalNavigation" object aborts the parse here.
            globalNavigationModelData = new GlobalNavigationModel(globalNavigationJSONObject);

            JSONObject followButtonJSONObject = commonJSONObject.getJSONObject("followButton");
            followButton_backgroundColor = followButtonJSONObject.getString("backgroundColor");
            followButton_selectedBackgroundColor = followButtonJSONObject.getString("selectedBackgroundColor");
            followButton_textColor = followButtonJSONObject.getString("textColor");
            followButton_selectedTextColor = followButtonJSONObject.getString("selectedTextColor");

            JSONObject likeButtonJSONObject = commonJSONObject.getJSONObject("likeButton");
            likeButton_type = likeButtonJSONObject.getInt("type");
            likeButton_backgroundColor = likeButtonJSONObject.getString("backgroundColor");
            likeButton_selectedBackgroundColor = likeButtonJSONObject.getString("selectedBackgroundColor");
            likeButton_foregroundColor = likeButtonJSONObject.getString("foregroundColor");
            likeButton_selectedForegroundColor = likeButtonJSONObject.getString("selectedForegroundColor");

            JSONObject overlayButtonJSONObject = commonJSONObject.getJSONObject("overlayButton");
            overlayButton_backgroundColor = overlayButtonJSONObject.getString("backgroundColor");
            overlayButton_selectedBackgroundColor = overlayButtonJSONObject.getString("selectedBackgroundColor");
            overlayButton_foregroundColor = overlayButtonJSONObject.getString("foregroundColor");
            overlayButton_selectedForegroundColor = overlayButtonJSONObject.getString("selectedForegroundColor");

            JSONObject listJSONObject = commonJSONObject.getJSONObject("list");
            list_dateTextColor = listJSONObject.getString("dateTextColor");
            list_brandTextColor = listJSONObject.getString("brandTextColor");
            list_shopTextColor = listJSONObject.getString("shopTextColor");
            list_titleTextColor = listJSONObject.getString("titleTextColor");
            list_thumbnailBackgroundColor = listJSONObject.getString("thumbnailBackgroundColor");
            list_emptyTextColor = listJSONObject.getString("emptyTextColor");
            list_pullToRefreshTextColor = listJSONObject.getString("pullToRefreshTextColor");
            list_arrowIconBackgroundColor = listJSONObject.getString("arrowIconBackgroundColor");

            JSONObject detailJSONOBject = commonJSONObject.getJSONObject("detail");
            detail_dateTextColor = detailJSONOBject.getString("dateTextColor");
            detail_brandTextColor = detailJSONOBject.getString("brandTextColor");
            detail_shopTextColor = detailJSONOBject.getString("shopTextColor");
            detail_titleTextColor = detailJSONOBject.getString("titleTextColor");
            detail_thumbnailBackgroundColor = detailJSONOBject.getString("thumbnailBackgroundColor");

            scopeType = commonJSONObject.getInt("scopeType");

            // HOME
            JSONObject HOMEJSONObject = rootJSONObject.getJSONObject("HOME");
            res_HOME_scrollIndicatorColor = HOMEJSONObject.getString("scrollIndicatorColor");
            res_HOME_selectedScrollIndicatorColor = HOMEJSONObject.getString("selectedScrollIndicatorColor");
            res_HOME_cropMode = HOMEJSONObject.getInt("cropMode");

            // NEWS
            JSONObject NEWSJSONObject = rootJSONObject.getJSONObject("NEWS");
            JSONObject NEWSNewJSONObject = NEWSJSONObject.getJSONObject("new");
            res_NEWS_new_backgroundColor = NEWSNewJSONObject.getString("backgroundColor");
            res_NEWS_new_textColor = NEWSNewJSONObject.getString("textColor");

            // Each tab is parsed by CommonTabModel, which catches its own errors, so a tab with a
            // missing key is still added, with its fields after that key left null.
            res_NEWS_tabs = new ArrayList<CommonTabModel>();
            JSONArray newsTabsJSONArray = NEWSJSONObject.getJSONArray("tabs");
            // A non-object element in "tabs" makes getJSONObject throw; the list then keeps only
            // the tabs before it, and the rest of the constructor is skipped.
            for (int i = 0; i < newsTabsJSONArray.length(); i++) {
                JSONObject newsJSONObject = newsTabsJSONArray.getJSONObject(i);
                CommonTabModel newsTabModel = new CommonTabModel(newsJSONObject);
                res_NEWS_tabs.add(newsTabModel);
            }

            res_NEWS_cropMode = NEWSJSONObject.getInt("cropMode");

            // BLOG
            JSONObject BLOGJSONObject = rootJSONObject.getJSONObject("BLOG");
            JSONObject BLOGNewJSONObject = BLOGJSONObject.getJSONObject("new");
            res_BLOG_new_backgroundColor = BLOGNewJSONObject.getString("backgroundColor");
            res_BLOG_new_textColor = BLOGNewJSONObject.getString("textColor");

            res_BLOG_tabs = new ArrayList<CommonTabModel>();
            JSONArray BLOGTabsJSONArray = BLOGJSONObject.getJSONArray("tabs");
            for (int i = 0; i < BLOGTabsJSONArray.length(); i++) {
                JSONObject BLOGJSONObject2 = BLOGTabsJSONArray.getJSONObject(i);
                CommonTabModel blogTabModel = new CommonTabModel(BLOGJSONObject2);
                res_BLOG_tabs.add(blogTabModel);
            }

            // FOLLOW
            JSONObject FOLLOWJSONObject = rootJSONObject.getJSONObject("FOLLOW");

            // FOLLOW carries only a tab list and has no colours or crop mode of its own.
            res_FOLLOW_tabs = new ArrayList<CommonTabModel>();
            JSONArray FOLLOWTabsJSONArray = FOLLOWJSONObject.getJSONArray("tabs");
            for (int i = 0; i < FOLLOWTabsJSONArray.length(); i++) {
                JSONObject FOLLOWJSONObject2 = FOLLOWTabsJSONArray.getJSONObject(i);
                CommonTabModel blogTabModel = new CommonTabModel(FOLLOWJSONObject2);
                res_FOLLOW_tabs.add(blogTabModel);
            }

            // BLOG's crop mode is read after the FOLLOW block, so a missing or bad FOLLOW object
            // leaves res_BLOG_cropMode at 0 even when the BLOG object itself was valid.
            res_BLOG_cropMode = BLOGJSONObject.getInt("cropMode");

            // COUPON
            JSONObject COUPONJSONObject = rootJSONObject.getJSONObject("COUPON");
            JSONObject COUPONNewJSONObject = COUPONJSONObject.getJSONObject("new");
            res_COUPON_new_backgroundColor = COUPONNewJSONObject.getString("backgroundColor");
            res_COUPON_new_textColor = COUPONNewJSONObject.getString("textColor");

            res_COUPON_tabs = new ArrayList<CommonTabModel>();
            JSONArray COUPONTabsJSONArray = COUPONJSONObject.getJSONArray("tabs");
            for (int i = 0; i < COUPONTabsJSONArray.length(); i++) {
                JSONObject COUPONJSONObject2 = COUPONTabsJSONArray.getJSONObject(i);
                CommonTabModel COUPONTabModel = new CommonTabModel(COUPONJSONObject2);
                res_COUPON_tabs.add(COUPONTabModel);
            }

            res_COUPON_cropMode = COUPONJSONObject.getInt("cropMode");

            JSONObject COUPONDetailJSONObject = COUPONJSONObject.getJSONObject("detail");
            res_COUPON_detail_consumeButtonColor = COUPONDetailJSONObject.getString("consumeButtonColor");
            res_COUPON_detail_highlightConsumeButtonColor = COUPONDetailJSONObject.getString("highlightConsumeButtonColor");
            res_COUPON_detail_consumeButtonTextColor = COUPONDetailJSONObject.getString("consumeButtonTextColor");
            res_COUPON_detail_highlightConsumeButtonTextColor = COUPONDetailJSONObject.getString("highlightConsumeButtonTextColor");
            res_COUPON_detail_expirationDateTextColor = COUPONDetailJSONObject.getString("expirationDateTextColor");

            // SNAP
            JSONObject SNAPJSONObject = rootJSONObject.getJSONObject("SNAP");

            res_SNAP_columnCount = SNAPJSONObject.getInt("columnCount");

            res_SNAP_tabs = new ArrayList<CommonTabModel>();
            JSONArray SNAPTabsJSONArray = SNAPJSONObject.getJSONArray("tabs");
            for (int i = 0; i < SNAPTabsJSONArray.length(); i++) {
                JSONObject SNAPJSONObject2 = SNAPTabsJSONArray.getJSONObject(i);
                CommonTabModel SNAPTabModel = new CommonTabModel(SNAPJSONObject2);
                res_SNAP_tabs.add(SNAPTabModel);
            }

            res_SNAP_cropMode = SNAPJSONObject.getInt("cropMode");

            // ITEM
            JSONObject ITEMJSONObject = rootJSONObject.getJSONObject("ITEM");

            // ITEM follows the same order as SNAP: a column count, a tab list, then a crop mode,
            // plus two detail colours after them.
            res_ITEM_columnCount = ITEMJSONObject.getInt("columnCount");

            res_ITEM_tabs = new ArrayList<CommonTabModel>();
            JSONArray ITEMabsJSONArray = ITEMJSONObject.getJSONArray("tabs");
            for (int i = 0; i < ITEMabsJSONArray.length(); i++) {
                JSONObject ITEMJSONObject2 = ITEMabsJSONArray.getJSONObject(i);
                CommonTabModel ITEMTabModel = new CommonTabModel(ITEMJSONObject2);
                res_ITEM_tabs.add(ITEMTabModel);
            }

            res_ITEM_cropMode = ITEMJSONObject.getInt("cropMode");

            JSONObject ITEMDetailJSONObject = ITEMJSONObject.getJSONObject("detail");
            res_ITEM_detail_priceTextColor = ITEMDetailJSONObject.getString("priceTextColor");
            res_ITEM_detail_saleTextColor = ITEMDetailJSONObject.getString("saleTextColor");

            // SHOP
            JSONObject SHOPJSONObject = rootJSONObject.getJSONObject("SHOP");

            JSONObject SHOPTopJSONObject = SHOPJSONObject.getJSONObject("top");
            res_SHOP_top_areaImageColor = SHOPTopJSONObject.getString("areaImageColor");
            res_SHOP_top_locationImageColor = SHOPTopJSONObject.getString("locationImageColor");
            res_SHOP_top_brandImageColor = SHOPTopJSONObject.getString("brandImageColor");

            // Unlike the other SHOP colours, this one sits directly in the SHOP object, not in
            // "top" or "detail".
            res_SHOP_distanceTextColor = SHOPJSONObject.getString("distanceTextColor");

            JSONObject SHOPDetailJSONObject = SHOPJSONObject.getJSONObject("detail");
            res_SHOP_detail_locationButtonColor = SHOPDetailJSONObject.getString("locationButtonColor");
            res_SHOP_detail_highlightLocationButtonColor = SHOPDetailJSONObject.getString("highlightLocationButtonColor");
            res_SHOP_detail_disableLocationButtonColor = SHOPDetailJSONObject.getString("disableLocationButtonColor");
            res_SHOP_detail_telButtonColor = SHOPDetailJSONObject.getString("telButtonColor");
            res_SHOP_detail_highlightTelButtonColor = SHOPDetailJSONObject.getString("highlightTelButtonColor");
            res_SHOP_detail_disableTelButtonColor = SHOPDetailJSONObject.getString("disableTelButtonColor");
            res_SHOP_detail_otherTextColor = SHOPDetailJSONObject.getString("otherTextColor");

            // SETTINGS
            JSONObject SETTINGSJSONObject = rootJSONObject.getJSONObject("SETTING");

            res_SETTING_sectionTextColor = SETTINGSJSONObject.getString("sectionTextColor");
            res_SETTING_sectionBackgroundColor = SETTINGSJSONObject.getString("sectionBackgroundColor");
            res_SETTING_contentTextColor = SETTINGSJSONObject.getString("contentTextColor");
            res_SETTING_contentBackgroundColor = SETTINGSJSONObject.getString("contentBackgroundColor");

            res_SETTING_sections = new ArrayList<CommonSettingSectionModel>();
            JSONArray SETTINGSectionsJSONArray = SETTINGSJSONObject.getJSONArray("sections");
            for (int i = 0; i < SETTINGSectionsJSONArray.length(); i++) {
                JSONObject SETTINGJSONObject2 = SETTINGSectionsJSONArray.getJSONObject(i);
                // Each section parses its own nested "contents" array into row models.
                CommonSettingSectionModel SETTINGTabModel = new CommonSettingSectionModel(SETTINGJSONObject2);
                res_SETTING_sections.add(SETTINGTabModel);
            }

            // ONLINE_SHOP
            JSONObject ONLINE_SHOPJSONObject = rootJSONObject.getJSONObject("ONLINE_SHOP");

            res_ONLINE_SHOP_url = ONLINE_SHOPJSONObject.getString("url");

            // IN_APP_BROWSER
            JSONObject IN_APP_BROWSERJSONObject = rootJSONObject.getJSONObject("IN_APP_BROWSER");

        } catch (JSONException e) {
            // Only the stack trace is printed and the object is still returned, so code using it
            // must expect null or 0 in any field after the failing key.
            e.printStackTrace();
        }
    }

    /**
     * Throws NullPointerException if applicationMode was never set, which happens when parsing
     * failed before the "application_mode" key.
     */
    public boolean isShopMode()
    {
        // The comparison is exact and case-sensitive, so "Shop" returns false.
        return applicationMode.equals("shop");
    }

    public boolean isStaffMode()
    {
        return applicationMode.equals("staff");
    }

    /**
     * The same null rule applies to topMode; the match is against the text "1", not a number.
     */
    public boolean isInfoTop()
    {
        return topMode.equals("1");
    }

    /**
     * Only "2" selects this; for any other value, such as "3", both isInfoTop and isHomeTop are
     * false.
     */
    public boolean isHomeTop()
    {
        return topMode.equals("2");
    }

    /**
     * Holds the "new" badge colours and the tab list of the global navigation block.
     */
    public static class GlobalNavigationModel
    {
        public String new_backgroundColor;
        public String new_textColor;
        public ArrayList<CommonTabModel> tabs;

        /**
         * A missing "new" object stops parsing before tabs is created, leaving tabs null; a
         * failure inside the loop leaves tabs holding the entries parsed so far.
         */
        public GlobalNavigationModel(JSONObject rawObjct) {
            try {
                JSONObject newJSONObject = rawObjct.getJSONObject("new");
                new_backgroundColor = newJSONObject.getString("backgroundColor");
                new_textColor = newJSONObject.getString("textColor");

                tabs = new ArrayList<CommonTabModel>();
                JSONArray tabsJSONArray = rawObjct.getJSONArray("tabs");
                for (int i = 0; i < tabsJSONArray.length(); i++) {
                    JSONObject tabJSONObject = tabsJSONArray.getJSONObject(i);
                    CommonTabModel tabModel = new CommonTabModel(tabJSONObject);
                    tabs.add(tabModel);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Six string attributes shared by the tab lists of every screen; each is read with getString,
     * so all six keys are required.
     */
    public static class CommonTabModel
    {
        public String backgroundColor;
        public String selectedBackgroundColor;
        public String selectedTextColor;
        public String textColor;
        public String title;
        public String type;

        public CommonTabModel(JSONObject rawObjct) {

            // Keys are read in this order, so a missing "textColor" leaves textColor, title and
            // type null while the three colours before it are set; the constructor still returns
            // normally.
            try {
                backgroundColor = rawObjct.getString("backgroundColor");
                selectedBackgroundColor = rawObjct.getString("selectedBackgroundColor");
                selectedTextColor = rawObjct.getString("selectedTextColor");
                textColor = rawObjct.getString("textColor");
                title = rawObjct.getString("title");
                type = rawObjct.getString("type");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One settings group with a type, a title, an enabled flag and an ordered list of content
     * rows.
     */
    public static class CommonSettingSectionModel
    {
        public String type;
        public String title;
        public boolean enabled;
        public ArrayList<CommonSettingSectionContentModel> contents;

        public CommonSettingSectionModel(JSONObject rawObjct) {
            try {
                type = rawObjct.getString("type");
                title = rawObjct.getString("title");
                // A non-boolean "enabled" throws here, so contents is never created and stays
                // null.
                enabled = rawObjct.getBoolean("enabled");

                contents = new ArrayList<CommonSettingSectionContentModel>();
                JSONArray contentsJSONArray = rawObjct.getJSONArray("contents");
                for (int i = 0; i < contentsJSONArray.length(); i++) {
                    JSONObject tabJSONObject = contentsJSONArray.getJSONObject(i);
                    CommonSettingSectionContentModel tabModel = new CommonSettingSectionContentModel(tabJSONObject);
                    contents.add(tabModel);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One row of a settings section; its url is the only optional key.
     */
    public static class CommonSettingSectionContentModel
    {
        public String url;
        public String title;
        public String type;
        public boolean enabled;

        public CommonSettingSectionContentModel(JSONObject rawObjct) {

            try {
                // has() guards the one optional key, so a row without "url" keeps url null without
                // reaching the catch, while title, type and enabled stay required.
                if (rawObjct.has("url")) {
                    url = rawObjct.getString("url");
                }
                title = rawObjct.getString("title");
                type = rawObjct.getString("type");
                // enabled stays false if parsing stops earlier, so a row missing "title" or "type"
                // also reads as disabled.
                enabled = rawObjct.getBoolean("enabled");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
