/*
 * Central constants for the app: keys for values passed between components in Intent extras,
 * relative server paths grouped by feature, and one helper that reads the installed app's version
 * code. The groups cover login and registration, timeline content, likes and follows, coupons,
 * logging, account checks, forced update and push notifications. The paths carry no scheme or
 * host. Several names hold the same string: GET_NEWS and GET_NEWS_LIST are both "/news", and
 * GET_ITEM_DETAIL equals POST_ITEM. Changing one of these constants therefore does not change its
 * twins.
 */
package com.quanovo.libv2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import timber.log.Timber;

public class GlobalConfig
{
	// インテント受け渡し用
	public static final String EXTRAS_PUSH_ID = "extras_push_id";
	/**
	 * Paired with EXTRAS_PUSH_ID; the two key strings must stay distinct, since Intent extras with
	 * the same key overwrite each other.
	 */
	public static final String EXTRAS_IS_KICKED_FROM_PUSH = "extras_is_kicked_from_push";

	/**
	 * Every path here starts with a slash and is relative to the server; GET_BLOGS holds the same
	 * value as GET_BLOG_LIST further down.
	 */
	public static final String POST_LOGIN = "/login";
	public static final String POST_REGISTER = "/register";
	public static final String POST_REGISTER_PROVISIONAL = "/register_provisional";
	public static final String POST_RESET_PASSWORD = "/resetpassword";
	public static final String GET_BLOGS = "/blog";
	public static final String POST_LOGOUT = "/logout";
	public static final String POST_REFRESH_TOKEN = "/refreshtoken";

    // タイムライン
	public static final String GET_USER = "/users/";
	public static final String GET_SNAPS = "/snaps";
	public static final String GET_FOLLOWED_CONTENTS = "/followedcontents";
	public static final String GET_FOLLOWED_CONTENTS_BY_SHOP = "/followedcontents/shop/";
	public static final String GET_FREECONTENTS = "/contents/";
	public static final String GET_REGIONS = "/regions";
	public static final String GET_TAGS = "/tags";
	public static final String GET_SHOPS = "/shops";
	public static final String GET_SHOPS_LOCATION = "/shops_location";
	public static final String GET_BRANDS = "/brands";

	public static final String GET_BLOG_LIST = "/blog";
	/**
	 * Detail paths differ from their list paths only by the trailing slash, e.g. GET_BLOG_LIST is
	 * "/blog" and GET_BLOG_DETAIL is "/blog/".
	 */
	public static final String GET_BLOG_DETAIL = "/blog/";
	public static final String GET_SHOP_LIST = "/shop";
	public static final String GET_SHOP_DETAIL = "/shop/";
	public static final String GET_SNAP_LIST = "/snap";
	public static final String GET_SNAP_DETAIL = "/snap/";
	public static final String GET_BRAND = "/brand";
	public static final String GET_BLOG_PRODUCT = "/productclass";
	public static final String GET_BLOG_PRODUCT_LIST = "productclass";

	// お知らせ
	public static final String GET_NEWS = "/news";
	public static final String GET_NEWS_LIST = "/news";
	public static final String GET_NEWS_DETAIL = "/news/";
	// お気に入りブランド
	public static final String POST_BRANDFOLLOW = "/users/brandfollow/";
	// お気に入り取り消し
	public static final String POST_BRANDFOLLOW_DELETE = "/users/brandfollow_delete/";
	// お気に入り店舗
	public static final String POST_SHOPFOLLOW = "/users/shopfollow/";
	// お気に入り店舗取り消し
	public static final String POST_SHOPFOLLOW_DELETE = "/users/shopfollow_delete/";
	/**
	 * Each like path has a matching _delete path that undoes it; the brand and shop follow paths
	 * above are paired the same way.
	 */
	public static final String POST_NEWSLIKE = "/users/newslike/";
	public static final String POST_NEWSLIKE_DELETE = "/users/newslike_delete/";
	public static final String POST_BLOGLIKE = "/users/bloglike/";
	public static final String POST_BLOGLIKE_DELETE = "/users/bloglike_delete/";
	public static final String POST_SNAPLIKE = "/users/snaplike/";
	public static final String POST_SNAPLIKE_DELETE = "/users/snaplike_delete/";

	public static final String POST_BLOG = "/blog/";
	public static final String POST_ITEM = "/productclass/";
	public static final String POST_BRAND = "/brand/";
	public static final String POST_SHOP = "/shop/";
	public static final String POST_SNAP = "/snap/";
	public static final String POST_NEWS = "/news/";

	// 投稿→商品詳細用
	public static final String GET_ITEM_DETAIL = "/productclass/";
	public static final String GET_ITEM_LIST = "/productclass";

	// クーポン関連
	public static final String GET_COUPONS = "/coupon";
	public static final String GET_COUPON = "/coupon";
	public static final String GET_COUPON_DETAIL = "/coupon/";
	public static final String POST_COUPONCONSUME = "/couponconsume/";

	// ログ登録POST用
	public static final String POST_ADD_ASYNCLOG = "/addasynclog";

	// ユーザー登録系
	public static final String POST_UNREGISTER = "/unregister";
	public static final String POST_UPDATEPROFILE = "/updateprofile";
	public static final String GET_CHECKPASSWORD = "/checkpassword";
	public static final String GET_CHECKUSERNAME = "/checkusername";

	// アプリの強制アップデート用
	public static final String GET_NEED_TO_UPDATE = "/needtoupdate";

	// プッシュ通知を届けるタイプ
	public static final String POST_USER_EVENT = "/user_event";
	// プッシュ通知の届いた既読数
	public static final String POST_ACK_PUSH_MESSAGE = "/ack_push_message/";
	// プッシュトークンをサーバー(APWSP)へ登録
	public static final String POST_UPDATE_PUSH_TOKEN = "/update_push_token";

	/**
	 * Looks up this app's own package by the context's package name and returns its versionCode.
	 * It returns -1 when the package manager cannot find the package, so callers must treat -1 as
	 * unknown rather than as a real version. GET_ACTIVITIES also requests activity info, though
	 * only versionCode is read.
	 */
	public static int getVersionCode(Context arg)
	{
		int result = -1;
		try {
			result = arg.getPackageManager().getPackageInfo(
					arg.getPackageName(), PackageManager.GET_ACTIVITIES)
					.versionCode;
		} catch (NameNotFoundException e) {
			// The lookup failure is only logged, and control falls through to return the initial
			// -1.
			Timber.e(e.getMessage(), e);
		}
		return result;
	}
}
