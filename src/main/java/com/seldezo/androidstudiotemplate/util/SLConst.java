/*
 * Groups the string values used to label analytics events and user-action records into nested
 * holder classes, one class per field of such a record. For analytics these are category, action
 * and label; for the UA records they are kind, media context, trigger operation, resource,
 * resource filter, mediator and indication. Callers read them by path, as
 * SLConst.UAConst.Kind.LOGIN, and nothing here builds or sends a record. Each field is public
 * static but not final, so the values are not compile-time constants: any code can reassign them
 * at run time, and they cannot serve as switch case labels.
 */
package com.seldezo.androidstudiotemplate.util;

public class SLConst {

    /**
     * GoogleAnalytics統計用定数
     */
    public static class GoogleAnalyticsConstMessage {
        /**
         * ScreenTag, EventValue and EventLabel, like ResouceID, ResouceName,
         * MediaContextQualifier, MediatorID and MediatorName below, declare no constants, so their
         * names are all a caller can reference.
         */
        public static class ScreenTag {
        }

        public static class EventValue {
        }

        /**
         * Values are lower-case dot-separated paths. Each one except PRODUCTCLASS_DETAIL has a
         * twin with the same text in UAConst.MediaContext, for example "blog.detail", so the two
         * sets can be matched with String.equals.
         */
        public static class EventCategory {
            public static String ACCOUNT = "account";
            public static String SETTING_FOLLOW_BRAND_LIST = "setting.follow.brand.list";
            public static String SYSTEM_PUSH = "system.push";
            public static String BLOG_DETAIL = "blog.detail";
            public static String NEWS_DETAIL = "news.detail";
            public static String SETTING = "setting";
            public static String COUPON_DETAIL = "coupon.detail";
            public static String SNAP_DETAIL_FULL = "snap.detail.full";
            public static String MESSAGE_DETAIL = "message.detail";
            public static String SNAP_DETAIL = "snap.detail";
            public static String SHOP_DETAIL = "shop.detail";
            public static String SYSTEM = "system";
            public static String PRODUCTCLASS_DETAIL = "productclass.detail";
        }

        /**
         * Each action except VIEW has a twin with identical text in UAConst.Kind; Kind has no
         * plain "view", only "pageview", "listview" and "browserview".
         */
        public static class EventAction {
            public static String FOLLOW = "follow";
            public static String LOGOUT = "logout";
            public static String UNFOLLOW = "unfollow";
            public static String REFER = "refer";
            public static String INSTALL = "install";
            public static String SWIPE = "swipe";
            public static String LOGIN = "login";
            public static String FOCUS = "focus";
            public static String LIKE = "like";
            public static String UNSEAL = "unseal";
            public static String CONSUME = "consume";
            public static String REGISTER = "register";
            public static String UNLIKE = "unlike";
            public static String VIEW = "view";

        }

        public static class EventLabel {
        }
    }

    /**
     * The nested class names keep the spelling Resouce as it stands, so references must use that
     * exact spelling.
     */
    public static class UAConst {
        public static class ResouceID {
        }

        public static class ResouceName {
        }

        /**
         * Twenty values. The ones shared with EventAction carry the same text, so one action
         * string can fill both the analytics action and the UA kind.
         */
        public static class Kind {
            public static String MARKALL = "markall";
            public static String PAGEVIEW = "pageview";
            public static String LOGIN = "login";
            public static String LOGOUT = "logout";
            public static String FOLLOW = "follow";
            public static String UNFOLLOW = "unfollow";
            public static String LIKE = "like";
            public static String UNLIKE = "unlike";
            public static String NAVIGATE = "navigate";
            public static String UNSEAL = "unseal";
            public static String BROWSE = "browse";
            public static String SEARCH = "search";
            public static String REGISTER = "register";
            public static String FOCUS = "focus";
            public static String CONSUME = "consume";
            public static String LISTVIEW = "listview";
            public static String REFER = "refer";
            public static String BROWSERVIEW = "browserview";
            public static String INSTALL = "install";
            public static String SWIPE = "swipe";
        }

        /**
         * Each value starts with a feature word and narrows with more dot segments, for example
         * "blog", then "blog.list", then "blog.list.follow". Compare whole strings, because a
         * prefix test for "news.list" would also match "news.list.feature".
         */
        public static class MediaContext {
            public static String ACCOUNT = "account";
            public static String ACCOUNT_LOGIN = "account.login";
            public static String ACCOUNT_REGISTRATION = "account.registration";
            public static String ACCOUNT_TOP = "account.top";
            public static String APPBROWSER = "appbrowser";
            public static String BLOG_DETAIL = "blog.detail";
            public static String BLOG_LIST = "blog.list";
            public static String BLOG_LIST_ALL = "blog.list.all";
            public static String BLOG_LIST_FOLLOW = "blog.list.follow";
            /**
             * The constant name splits FOLLOW_BRAND, but the value joins it into the single
             * segment "followbrand", as the FOLLOW_SHOP names do with "followshop".
             * SETTING_FOLLOW_BRAND_LIST keeps "follow.brand" as two segments, so a value cannot be
             * rebuilt from its name by swapping underscores for dots.
             */
            public static String BLOG_LIST_FOLLOW_BRAND = "blog.list.followbrand";
            public static String BLOG_LIST_FOLLOW_SHOP = "blog.list.followshop";
            public static String BLOG_LIST_LIKE = "blog.list.like";
            public static String COUPON_DETAIL = "coupon.detail";
            public static String COUPON_LIST = "coupon.list";
            public static String COUPON_LIST_FOLLOW_BRAND = "coupon.list.followbrand";
            public static String COUPON_LIST_FOLLOW_SHOP = "coupon.list.followshop";
            public static String HOME_TOP = "home.top";
            public static String MEMBER = "member";
            public static String MESSAGE_DETAIL = "message.detail";
            public static String MESSAGE_LIST = "message.list";
            public static String NEWS_DETAIL = "news.detail";
            public static String NEWS_LIST = "news.list";
            public static String NEWS_LIST_FEATURE = "news.list.feature";
            public static String NEWS_LIST_FOLLOW = "news.list.follow";
            public static String NEWS_LIST_FOLLOW_BRAND = "news.list.followbrand";
            public static String NEWS_LIST_FOLLOW_SHOP = "news.list.followshop";
            public static String NEWS_LIST_LIKE = "news.list.like";
            public static String NEWS_LIST_NEWS = "news.list.news";
            public static String NEWS_LIST_RANKING = "news.list.ranking";
            public static String ONLINESHOP = "onlineshop";
            public static String ONLINESTORE = "onlinestore";
            public static String PRODUCT_CATEGORY = "product.category";
            public static String PRODUCT_DETAIL = "product.detail";
            public static String PRODUCT_DETAIL_FULL = "product.detail.full";
            /**
             * At six segments this is the longest path; stock lists sit under product.detail
             * rather than under product.list.
             */
            public static String PRODUCT_DETAIL_STOCK_LIST_BYLOCATION = "product.detail.stock.list.bylocation";
            public static String PRODUCT_DETAIL_STOCK_LIST_FOLLOWSHOP = "product.detail.stock.list.followshop";
            public static String PRODUCT_LIST = "product.list";
            public static String PRODUCT_LIST_FOLLOW_BRAND = "product.list.followbrand";
            public static String PRODUCT_LIST_LIKE = "product.list.like";
            public static String PRODUCT_SEARCH_LIST = "product.search.list";
            public static String SEARCH_COORDINATE = "search.coordinate";
            public static String SEARCH_ITEM = "search.item";
            public static String SEARCH_KEYWORDS = "search.keywords";
            public static String SEARCH_SCENE = "search.scene";
            public static String SEARCH_STYLE = "search.style";
            public static String SEARCH_TOP = "search.top";
            public static String SEARCH_TREND = "search.trend";
            public static String SETTING = "setting";
            public static String SETTING_FOLLOW_BRAND_LIST = "setting.follow.brand.list";
            public static String SETTING_FOLLOW_SHOP_LIST = "setting.follow.shop.list";
            public static String SHOP_DETAIL = "shop.detail";
            public static String SHOP_LIST = "shop.list";
            public static String SHOP_LIST_BYAREA = "shop.list.byarea";
            public static String SHOP_LIST_BYBRAND = "shop.list.bybrand";
            public static String SHOP_LIST_BYCATEGORY = "shop.list.bycategory";
            public static String SHOP_LIST_BYFLOOR = "shop.list.byfloor";
            public static String SHOP_LIST_BYKANA = "shop.list.bykana";
            public static String SHOP_LIST_BYLOCATION = "shop.list.bylocation";
            public static String SHOP_LIST_BYTYPE = "shop.list.bytype";
            public static String SHOP_TOP = "shop.top";
            public static String SNAP_DETAIL = "snap.detail";
            public static String SNAP_DETAIL_FULL = "snap.detail.full";
            public static String SNAP_LIST = "snap.list";
            public static String SNAP_LIST_FOLLOW = "snap.list.follow";
            public static String SNAP_LIST_FOLLOW_BRAND = "snap.list.followbrand";
            public static String SNAP_LIST_FOLLOW_SHOP = "snap.list.followshop";
            public static String SNAP_LIST_LIKE = "snap.list.like";
            public static String SNAP_LIST_MEN = "snap.list.men";
            public static String SNAP_LIST_OTHER = "snap.list.other";
            public static String SNAP_LIST_WEATHER = "snap.list.weather";
            public static String SNAP_LIST_WOMEN = "snap.list.women";
            public static String SYSTEM = "system";
            public static String SYSTEM_PUSH = "system.push";
        }

        public static class MediaContextQualifier {
        }

        /**
         * Six single-word values, none of which shares its text with a constant in any other
         * group.
         */
        public static class TriggerOperation {
            public static String TAP = "tap";
            public static String SCROLL = "scroll";
            public static String SLIDE = "slide";
            public static String REFRESH = "refresh";
            public static String DIRECT = "direct";
            public static String SELECTION = "selection";
        }

        /**
         * All single words except PRODUCTCLASS_CATEGORY, which extends "productclass" with a dot.
         * Nine of these values also appear with identical text in Mediator: blog, news, snap,
         * message, url, shop, push, coupon and productclass.
         */
        public static class Resouce {
            public static String PHONENUMBER = "phonenumber";
            public static String BLOG = "blog";
            public static String NEWS = "news";
            public static String SNAP = "snap";
            public static String MESSAGE = "message";
            public static String URL = "url";
            public static String SHOP = "shop";
            public static String MAP = "map";
            public static String PUSH = "push";
            public static String COUPON = "coupon";
            public static String USER = "user";
            public static String POWERTYPES = "powertypes";
            public static String BRAND = "brand";
            public static String PRODUCTCLASS = "productclass";
            public static String PRODUCTCLASS_CATEGORY = "productclass.category";
        }

        /**
         * Filters come in three shapes: single words such as "men", dotted pairs such as the
         * floor, kana and category values, and comma lists such as ITEM_COLOR. Only the dotted
         * pairs contain upper-case letters, so comparisons must respect case.
         */
        public static class ResouceFilter {
            /**
             * The floor, kana and category filters each come as two values that share their first
             * segment and differ only after the dot.
             */
            public static String FLOOR_LUCUA = "floor.LUCUA";
            public static String TRENDWORD = "trendword";
            public static String MEN = "men";
            public static String LOCATION = "location";
            public static String AREA = "area";
            public static String WOMEN = "women";
            public static String KANA_LUCUA1100 = "kana.LUCUA1100";
            /**
             * Uses a comma, not a dot, so splitting on commas gives two parts here, "item" and
             * "color", and three for ITEM_COLOR_BRANDS.
             */
            public static String ITEM_COLOR = "item,color";
            public static String FOLLOW_SHOP = "followshop";
            public static String STYLE = "style";
            public static String TYPE = "type";
            /**
             * BRAND has the same text as Resouce.BRAND, and FOLLOW, LIKE and FOLLOW_BRAND match
             * the last segments of MediaContext list values such as "blog.list.followbrand".
             */
            public static String BRAND = "brand";
            public static String FLOOR_LUCUA1100 = "floor.LUCUA1100";
            public static String ITEM_COLOR_BRANDS = "item,color,brands";
            public static String CATEGORIZED = "categorized";
            public static String SCENE = "scene";
            public static String CATEGORY_LUCUA = "category.LUCUA";

            public static String CATEGORY_LUCUA1100 = "category.LUCUA1100";
            public static String ALL = "all";
            public static String FOLLOW = "follow";
            public static String LIKE = "like";
            public static String KANA_LUCUA = "kana.LUCUA";
            public static String FOLLOW_BRAND = "followbrand";
        }

        /**
         * Fourteen values; five of them (pathname, home, account, member and setting) have no twin
         * in Resouce.
         */
        public static class Mediator {
            public static String PATHNAME = "pathname";
            public static String HOME = "home";
            public static String PRODUCTCLASS = "productclass";
            public static String MESSAGE = "message";
            public static String NEWS = "news";
            public static String URL = "url";
            public static String PUSH = "push";
            public static String SHOP = "shop";
            public static String BLOG = "blog";
            public static String ACCOUNT = "account";
            public static String MEMBER = "member";
            public static String COUPON = "coupon";
            public static String SNAP = "snap";
            public static String SETTING = "setting";
        }

        public static class MediatorID {
        }

        public static class MediatorName {
        }

        /**
         * Holds only two values, and neither matches the text of any other constant here.
         */
        public static class Indication {
            public static String IMPORTANT = "important";
            public static String READ = "read";
        }
    }
}
