/*
 * Drives a snap detail overlay: init binds views under a root view, sets up JSON and image clients
 * and configures the WebView. show then fills the header and link rows from a SnapData, requests
 * the snap's related items by id and, on success or failure, calls createHtml, which loads the
 * assembled page and reveals the body. Taps on link rows, and on in-page anchors, add tracking
 * parameters, send a link-tap log and open the URL with a VIEW intent. Anchors using the in-page
 * item scheme open an item detail fragment instead, indexed into mItemDatas. The tracking
 * parameters come from mTabMode, mId and the English names, which show sets before any tap can
 * read them.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel.ItemData;
import com.seldezo.androidstudiotemplate.model.LinkData;
import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;
import com.seldezo.androidstudiotemplate.model.SnapListModel.SnapData;
import com.seldezo.androidstudiotemplate.model.SnapListModel.SnapData.ProductForSnap;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.seldezo.androidstudiotemplate.view.CommonOverlayButton;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.view.ObservableWebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds view references and the state of the snap shown last; one instance serves repeated show
 * calls, and show resets the id and English names each time.
 */
public class StylingOverlay {

	private static final String TAG = "StylingOverlay";

	/**
	 * Shared by show, which makes an uncached GET for the related items, and requestUsingToData,
	 * which uses requestGet.
	 */
	private JsonCacheManager mClient;
	/**
	 * Links of the current snap, replaced on each show while showLinkBtn is true.
	 */
	private ArrayList<LinkData> mLinks;
	private LayoutInflater mInflater;
	private HttpImageCacheManager mHICM;
	private Activity mTopActivity;

	/**
	 * Root for every findViewById in init, so it must contain all the ids looked up there; init
	 * calls methods on several of the results, so a missing id fails during construction.
	 */
	private View mView;
	private ViewGroup mGroupLinks;
	private TextView mBrandName;
	private TextView mDate;
	private TextView mShopName;
	/**
	 * Built once in init and used only for the date line in show.
	 */
	private SimpleDateFormat mFormat;
	private AppSettingManager mSetting;
	Context context;

	/**
	 * Handles taps on the link rows inflated by show.
	 */
	private OnClickListener mOnClickListener;
	/**
	 * Caller's listener, fired by the body, the dummy body, the close button and the in-page close
	 * URL, so the caller decides what closing means.
	 */
	private OnClickListener mListener;

	/**
	 * The loading and body groups are toggled against each other by showLoading, showDetail and
	 * hide.
	 */
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupBody_d;

    private CommonOverlayButton mImageButton;
	private ObservableWebView mWebContent;

	private TextView mContentTitle;
	private TextView mContentComment;
	private TextView mModelProf;

	/**
	 * Set only by requestUsingToData; tapRelatedItem passes its GET URL on to the item detail, so
	 * that call must come first.
	 */
	private RequestUrlUtil mRequestURL;
	private FailOverOnLoadListener<ItemListModel> mItemListListener;

	// 関連商品の表示列数
	private int mColumns = 3;

	// ディスプレイのサイズ
	private int mDisplayWidth;

	//タブモード(マガジンの種類を指定)格納用
	private String mTabMode = "";

	// 関連商品のデータ
	private ArrayList<ItemData> mItemDatas;
	private ArrayList<ShopData> mShops;
	private ArrayList<SnapData.ProductForSnap> mProducts;

	/**
	 * Uses the window's decor view as the root, so the overlay's views must be part of the
	 * activity's own layout.
	 */
	public StylingOverlay(Activity activity, OnClickListener listener) {
		mView = activity.getWindow().getDecorView();
		mListener = listener;
		init(activity);
	}

	/**
	 * Looks the views up under the given view, for an overlay held outside the activity's content.
	 */
	public StylingOverlay(Activity activity, View view, OnClickListener listener) {
		mView = view;
		mListener = listener;
		init(activity);
	}

	/**
	 * Binds views and clients; both constructors call it, so everything show needs exists once
	 * construction returns. The activity is captured by the WebView client and the link listener,
	 * which use it for logging and for starting intents.
	 */
	private void init(final Activity activity) {
		TopActivity top = null;
		SubActivity sub = null;
		int dspWidth = 0;
		int dspHeight = 0;
		float density = 1;
		int dspsWidth = 0;
		float densitys = 1;

		// アクティビティのタイプに応じて表示幅を取得
		if (activity.getClass().equals(TopActivity.class)) {
			// Only an exact class match counts, because getClass().equals rejects subclasses; for
			// any other activity dspWidth stays 0 and mDisplayWidth becomes 0.
			top = (TopActivity) activity;
			dspWidth = top.getDisplayWidth();
		} else if (activity.getClass().equals(SubActivity.class)) {
			sub = (SubActivity) activity;
			dspWidth = sub.getDisplayWidth();
		}

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		dspHeight = dm.heightPixels;
		density = dm.density;
		dspsWidth = dm.widthPixels;
		densitys = dm.density;

		// Converts pixels to density-independent units with truncation, e.g. 1080 px at density
		// 3.0 gives 360, which createHtml uses to size the related-item images.
		mDisplayWidth = (int) (dspWidth / density);

		// Kept for the WebView height helper below.
		mTopActivity = activity;

		// JSONのリクエストクライアント
		mClient = JsonCacheManagerBuilder.build(activity);
		// 画像のリクエストクライアント
		mHICM = new HttpImageCacheManager(activity);

		// 設定マネージャ
		mSetting = new AppSettingManager(activity);

		// Viewインフレータ
		mInflater = activity.getLayoutInflater();

		// 日付表示
		String pattern = "";
		// The configured pattern wins when it is non-null and non-empty; otherwise the string
		// resource supplies it.
		if ( MainApplication.getAutoConfig().dateFormat != null && !MainApplication.getAutoConfig().dateFormat.equals("")) {
			pattern = MainApplication.getAutoConfig().dateFormat;
		} else {
			pattern = activity.getResources().getString(R.string.format_date);
		}
		// No Locale is passed, so any month or day names in the pattern follow the device's
		// default locale.
		mFormat = new SimpleDateFormat(pattern);

		// ローディングエリア
		mGroupLoading = (ViewGroup) mView.findViewById(R.id.group_detail_loading);
		// ボディエリア
		mGroupBody = (ViewGroup) mView.findViewById(R.id.group_detail_body);
		// Body, dummy body and close button all forward taps to the caller's listener.
		mGroupBody.setOnClickListener(mListener);

		mGroupBody_d = (ViewGroup) mView.findViewById(R.id.group_detail_body_dummy);
		mGroupBody_d.setOnClickListener(mListener);

        // 更新情報
        mUpdate = (TextView)mView.findViewById(R.id.detail_update_text);

		// DATE
        mDate = (TextView) mView.findViewById(R.id.detail_date);
        // ショップ名
        mShopName = (TextView) mView.findViewById(R.id.detail_shop_name_snap);
        // ブランド名
        mBrandName = (TextView) mView.findViewById(R.id.detail_brand_name_snap);

		// タイトル・コメント
		mContentTitle = (TextView)mView.findViewById(R.id.item_overlay_content_title);
		mContentComment = (TextView)mView.findViewById(R.id.item_overlay_content_comment);
		mModelProf = (TextView)mView.findViewById(R.id.detail_model_profile);

		// 閉じるボタン
        mImageButton = (CommonOverlayButton)mView.findViewById(R.id.detail_item_button_close);
        mImageButton.setOnClickListener(mListener);

		mGroupLinks = (ViewGroup) mView.findViewById(R.id.group_links);
		// コンテンツ
		mWebContent = (ObservableWebView) mView.findViewById(R.id.detail_item_webview_content);

		mWebContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is needed for the height fix and for the CSS injected after the page loads.
		mWebContent.getSettings().setJavaScriptEnabled(true);

        // 1. ビューの高さをWEBコンテンツに合わせる
        WebViewHeightFixJSI.addToWebView( mTopActivity, mWebContent );

		// Intercepts every navigation: each branch of shouldOverrideUrlLoading returns true, so
		// the WebView itself never leaves the loaded HTML.
		mWebContent.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The page closes the overlay by navigating to this literal URL; the WebView is
                // passed as the clicked view.
                if (url.equals("SNAP_OVERLAY_CLOSE")) {
                    mListener.onClick(view);
                    return true;
                }

                // スナップ詳細フル画像描画HTML内の関連商品への遷移先
                if (url.startsWith(relatedItemPath)) {
                    tapRelatedItem(Integer.parseInt(url.replace(relatedItemPath + "/","")), activity);

                    return true;
                }

                // 送客ロギング対応
                String logNewUrl = "";

				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

                    try{
                        // The tracking parameters from createStylingLinkParam are appended only to
                        // http and https URLs. For any other scheme, or when appending throws,
                        // logNewUrl stays empty, that empty string is logged, and nothing is
                        // opened.
                        logNewUrl = AddParameterUtil.urlWithExtraParams(url, createStylingLinkParam());
                    } catch(Exception e) {
                        e.getStackTrace();
                        logNewUrl = "";
                    }

                    // 空白削除
                    logNewUrl = logNewUrl.replace(" ", "");

                }

                // Logged with the snap detail context, the snap mediator and mId from the most
                // recent show, before any intent is started.
                EverforthSendLog
                        .getInstance(activity)
                        .sendLinkAction(
                                activity, SendLogModelBuilder.getActionLinkTapLogModel(
                                        SLConst.UAConst.MediaContext.SNAP_DETAIL_FULL
                                        , logNewUrl
                                        , SLConst.UAConst.Mediator.SNAP
                                        , mId
                                )
                        );

                // Only a successfully rewritten http(s) URL is opened, through an implicit VIEW
                // intent handled by another app.
                if (!logNewUrl.equals("")) {
                    Intent i = new Intent("android.intent.action.VIEW", Uri.parse(logNewUrl));
                    activity.startActivity(i);
                }

				return true;
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);

                // The height is fixed at once; the CSS injection below runs 500 ms later through a
                // Handler on the current thread's looper.
                WebViewHeightFixJSI.fixWebViewHeight(view);

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // 2. 画像のwitdh値、height値をリサイズ
                        Point p = getDisplaySize(activity);

                        // Per-item width in pixels: a 1080 px wide view gives (1080 - 50) / 3 - 66
                        // = 277.33, truncated to 277, which at density 3.0 is about 92.33 dp.
                        int relatedItemWidth = (int)((view.getWidth()-50.0f)/3-66);
                        float relatedItemDP = convertPx2Dp(relatedItemWidth, activity.getBaseContext() );
                        float relativeItemHeightDP = (relatedItemDP*3)/2;

                        // Remote WebView debugging is switched on only for debuggable builds on
                        // API 19 and above.
                        if (Build.VERSION.SDK_INT >= 19 && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                            WebView.setWebContentsDebuggingEnabled(true);
                        }

                        // JavaScript
                        // css
                        String jsiCss = " .cf:after {  content: url(data:image/gif;base64,R0lGODlhAQABAIAAAP//////zCH5BAEHAAAALAAAAAABAAEAAAICRAEAOw==);  display: block;  clear: both;  height: 0;} .iosembed-related-product ._caption { padding: 20px 0 10px;} .iosembed-related-product-item ._product {  margin: 0;  padding: 0;  display: block;  float: left;  width: relativeItemWidthpx;  vertical-align: top;  margin-right: 10px;  margin-bottom: 8px;} .iosembed-related-product-item ._product:nth-of-type(4n) { margin-right: 0px; } .iosembed-related-product-item img { width: relativeItemWidthpx; height: auto; } .iosembed-related-product-item ._paragraph { font-size: 9px; line-height: 1.2; padding: 0; margin: 2px 0; } .iosembed-related-product-item a:link{text-decoration: none!important;color: #202020}, .iosembed-related-product a:visited { color: #202020 } ";
                        // Puts the computed dp value into the CSS width rules; %f writes six
                        // decimals, e.g. 92.333336px.
                        jsiCss = jsiCss.replace("relativeItemWidth",String.format("%f",relatedItemDP)).replace("relativeItemHeight",String.format("%f",relativeItemHeightDP));
                        StringBuilder sb = new StringBuilder();
                        sb.append(" var style = document.createElement('style');");
                        sb.append("style.type = 'text/css';");
                        // The CSS sits inside a double-quoted JavaScript string, so it must not
                        // contain a double quote or a line break.
                        sb.append(String.format("var cssContent = document.createTextNode(\"%s\");", jsiCss));
                        sb.append("style.appendChild(cssContent);");
                        sb.append("document.getElementsByTagName('head')[0].appendChild(style);");
                        // The return statement is valid only because the API 19+ branch wraps the
                        // script in a function; its value reaches onReceiveValue.
                        sb.append("return 'test';");


                        // JavaScript実行
                        int build = android.os.Build.VERSION.SDK_INT;
                        // evaluateJavascript exists only from API 19, so older versions pass the
                        // script to loadUrl instead.
                        if (build < 19) {
                            // KitKat未満の場合
                            // Method#0: add <style> block to <head>.
                            view.loadUrl(sb.toString());
                        } else {
                            // KitKat以降の場合
                            view.evaluateJavascript("(function(){" + sb.toString() + "})();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String result) {
                                    com.quanovo.libv2.util.Log.d("", "");
                                }
                            });
                        }
                    }
                }, 500);

			}
		});

		// Reads the title and URL back from the tapped row's own text views, not from mLinks, so
		// whatever text the row shows is what gets logged and opened.
		mOnClickListener = new OnClickListener() {

			// 送客リンク押下
			@Override
			public void onClick(View v) {
				TextView name = (TextView) v.findViewById(R.id.detail_link_name);
				String nameStr = name.getText().toString();
				TextView link = (TextView) v.findViewById(R.id.detail_link);
				String linkUrl = link.getText().toString();

				// 送客ロギング対応
				String logNewUrl = "";

				// Mirrors the in-page link handling, with the same outcome for non-http(s) URLs or
				// a failing rewrite.
				if (linkUrl != null && (linkUrl.startsWith("http://") || linkUrl.startsWith("https://"))) {

					try{
						logNewUrl = AddParameterUtil.urlWithExtraParams(linkUrl, createStylingLinkParam());
					} catch(Exception e) {
						e.getStackTrace();
						logNewUrl = "";
					}

					// 空白削除
					logNewUrl = logNewUrl.replace(" ", "");

				}

				EverforthSendLog
						.getInstance(activity)
						.sendLinkAction(
								activity, SendLogModelBuilder.getActionLinkTapLogModel(
										SLConst.UAConst.MediaContext.SNAP_DETAIL_FULL
										, logNewUrl
										, SLConst.UAConst.Mediator.SNAP
                                        , mId
                                )
						);

                if (!logNewUrl.equals("")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(logNewUrl));
                    activity.startActivity(intent);
                }
			}
		};
	}

	/**
	 * Field initializers run before the constructor body, so these are already empty strings when
	 * init creates the handlers that read mId.
	 */
	private String mId = "";
	private String mEnglishBrandName = "";
	private String mEnglishShopName = "";

	/**
	 * スタイリングリンクの追加パラメータ作成
	 *
	 * @return String[]
	 */
	private String[] createStylingLinkParam() {

		//タブモードから汎用モードへ変換
		String mode = "all";
		// Any mode other than the three named ones, including empty or unknown values, maps to
		// "all"; mTabMode must not be null, since equals is called on it and show stores whatever
		// mode it is given.
		if (!mTabMode.equals("mode_all")) {
			if (mTabMode.equals("mode_followbrand")) {
				mode = "brand";
			} else if (mTabMode.equals("mode_followshop")) {
				mode = "shop";
			} else if (mTabMode.equals("mode_like")) {
				mode = "like";
			}
		}

		// Flat key/value pairs in order: with mode "brand", English names "Abc" and "Xyz" and id
		// "42", utm_content is snap_details_brand and utm_campaign is Abc_Xyz_42; empty names
		// still keep the underscores, as in __42.
		String[] params = new String[]{
                "utm_source", "FamiliarApp",
                "utm_medium", "app_a",
                "utm_content", "snap_details_" + mode,
                "utm_campaign", mEnglishBrandName + "_" + mEnglishShopName + "_" + mId
        };
		return params;
	}

	// 更新情報の表示
    private TextView mUpdate;

	// 文字色を白にするか
    private boolean isTextWhite = true;
	/**
	 * Null or a positive count lets createHtml add the related products; zero or a negative count
	 * leaves them out.
	 */
	private Integer RelatedItemMaxCount = null;

	private boolean isHeightFreeRelatedImg = true;

	// 関連商品のHTMLに商品のタップ用埋め込みスキーマ
	private String relatedItemPath = "app://tap_item_btn";

	//送客リンクの表示・非表示
	private boolean showLinkBtn = true;

	/**
	 * スナップをタップした時にオーバーレイ表示する。
	 *
	 * @param data
	 */
	public void show(final SnapData data, final Activity activity, String mode) {

		// タブモードをセット
		mTabMode = mode;

		// 表示データを登録

        mId = "";
        mEnglishBrandName = "";
        mEnglishShopName = "";
        // One try block covers the header fields and the names, so an exception at any step skips
        // the steps after it, while show goes on to the links and the request.
        try {
        	// mId and the English names are reset above and overwritten only when the new data
        	// provides them.
        	if (data.getId() != null) mId = data.getId();
            Date date = data.getPublicAtInDate();
            mDate.setText( "DATE：" + mFormat.format(date) + " UP" );

            mShops = data.getShops();

            // The shop, brand and author views are set only when data is present, so otherwise
            // they keep the text of the previous snap.
            if (mShops != null && mShops.size() > 0) {
                mShopName.setText("SHOP INFO：" + mShops.get(0).getName());
            }
            if (mShops != null && mShops.size() > 0 && mShops.get(0).getBrands() != null && mShops.get(0).getBrands().size() > 0) {
                mBrandName.setText(mShops.get(0).getBrands().get(0).getName());
            }
            if (!TextUtils.isEmpty(data.getAuthor_name())){
                mModelProf.setText("MODEL PROFILE：" +data.getAuthor_name());
            }

            // The tracking brand comes from the snap's own brands, while the displayed brand comes
            // from the first shop's brands.
            if (data.getBrands() != null && data.getBrands().size() > 0) {
                if (data.getBrands().get(0).getEnglish_name() != null) {
                    mEnglishBrandName = data.getBrands().get(0).getEnglish_name();
                }
            }
            if (mShops != null && mShops.size() > 0) {
                if (mShops.get(0).getEnglish_name() != null) {
                    mEnglishShopName = mShops.get(0).getEnglish_name();
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
			android.util.Log.e("StylingOverlay", "項目がありません。", e);
        }

		// 送客リンクの表示更新
		mGroupLinks.setVisibility(View.GONE);
		// スナップに登録されているリンクが存在する場合は、リンクを表示する
		if ( showLinkBtn ) {
			// mLinks must be non-null here, since its size is read directly. The group starts
			// hidden and becomes visible only once a link with a non-empty URL is added.
			mLinks = data.getLinks();
			mGroupLinks.removeAllViews();
			for (int i = 0; i < mLinks.size(); i++) {
				if (mLinks.get(i).getUrl() != null && !mLinks.get(i).getUrl().equals("")) {
					// Inflated with attachToRoot false so the group supplies layout params; the
					// row is added by hand, and its divider is hidden.
					View child = mInflater.inflate(R.layout.link_detail_area,
							mGroupLinks, false);
					mGroupLinks.setVisibility(View.VISIBLE);
					View divider = child.findViewById(R.id.detail_link_divider);
					divider.setVisibility(View.GONE);
					mGroupLinks.addView(child);

					TextView tv = (TextView) child.findViewById(R.id.detail_link_name);
					tv.setText(mLinks.get(i).getTitle());
					TextView lv =  (TextView) child.findViewById(R.id.detail_link);
					lv.setText(mLinks.get(i).getUrl());

					// Every row shares one listener, which tells the rows apart by their text
					// views.
					child.setOnClickListener(mOnClickListener);
				}
			}
		}

		// Joins product ids with commas, e.g. 10, 11 and 12 give "10,11,12"; with no using_to
		// products the ids parameter is sent empty.
		String itemIds = "";
		if (data.getUsing_to() != null && data.getUsing_to().size() > 0) {
			for (SnapData.ProductForSnap item : data.getUsing_to()) {
				if (itemIds.equals("")) {
					itemIds += item.getId();
				} else {
					itemIds += ("," + item.getId());
				}
			}
		}

		// A local request object, separate from mRequestURL, so show leaves the URL tapRelatedItem
		// hands on unchanged.
		RequestUrlUtil requestUrlUtil = new RequestUrlUtil();
		requestUrlUtil.setUrl( AppConfig.getURLItemsForGET() );
		requestUrlUtil.putParam("_execution_mode", "production");
		requestUrlUtil.putParam("ids", itemIds);
		requestUrlUtil.putParam("with", "content,like,using_to");

		// Both callbacks call createHtml, so the page is built whether or not the request
		// succeeds; mItemDatas is assigned only on success, and on failure createHtml uses its
		// previous value.
		mClient.requestCachelessGet(requestUrlUtil.getGetUrl(), ItemListModel.class
                , new FailOverOnLoadListener<ItemListModel>(activity, mClient) {

			@Override
			public void onLoad(String url, ItemListModel model) {

				// 関連商品のリストを取得
				mItemDatas = model.getData();
				// htmlを作成
				createHtml(data);
			}

			@Override
			public void onFailAccess(String reqUrl, String failImageUrl, int responseCode, boolean isRatelimit) {
				super.onFailAccess(reqUrl, failImageUrl, responseCode, isRatelimit);

				// エラー時は関連商品を中表示できないので作成しない
				// htmlを作成
				createHtml(data);
			}
		});
	}

	// アイテムをタップした場合
	private void tapRelatedItem(final int position, Activity activity) {
        // position indexes mItemDatas directly, so it must lie within the list last loaded by
        // show. The whole list goes to the detail screen through entry.itemList, with the position
        // and mRequestURL's GET URL, and the cast below requires the activity to be a TopActivity.
        String itemId = mItemDatas.get(position).getId();

        Bundle bundle = new Bundle();
        bundle.putString("extras_id", itemId);
        bundle.putInt("extras_current_position", position);
        bundle.putBoolean("extras_use_bridge_data_for_item", true);
        bundle.putString("extra_mode", "mode_all");
        bundle.putString("extras_get_url", mRequestURL.getGetUrl());
        StackEntry entry = new StackEntry("ItemPagingDetailFragment", bundle);

        entry.itemList = mItemDatas;

        ( (TopActivity)activity).addSubFragment(entry);
	}

	/**
	 * htmlを作成する。
	 */
    public void createHtml(SnapData data) {

        // Content wins over content_summary; both are checked with isEmpty, so neither may be
        // null, and with neither present the title and comment views keep their earlier text.
        String shotDescription = "";

		if ( !data.getContent().isEmpty() ){
			shotDescription = data.getContent();
		} else if(!data.getContent_summary().isEmpty()) {
			shotDescription = data.getContent_summary();
		}

		// shotDescriptionがあるとき
        if (!shotDescription.equals("")) {
			// コンテンツ用のタイトル設定
			mContentTitle.setText("COMMENT");

			// コンテンツ用のコメント文設定
            mContentComment.setText(shotDescription);
        }

        // ヘッダーHTML
        String header = mSetting.getString("pref_wrapper_header");
        // フッターHTML
        String footer = mSetting.getString("pref_wrapper_footer");

        String html = "";

        // 関連商品のHTMLを作成
        int size1 = mDisplayWidth - 24 - 34;
        // With mDisplayWidth 360 and three columns: size1 = 360 - 24 - 34 = 302 and size2 = 302 /
        // 2 = 151 px per image; mColumns must be above 1, or this divides by zero.
        int size2 = size1 / (mColumns - 1);

        String strStyle = "<style>";
        strStyle += String
                .format(".related-item-height-free img { width: %dpx; margin:3px; vertical-align: top;}",
                        size2);
        strStyle += String
                .format(".related-item-height-fixed div { width: %dpx; height: %dpx; margin:10px; background-position: center top; background-size: cover; float: left;}",
                        size2, size2 * 1);
        // セクションを透過背景
        strStyle += "section{background:rgba(255,255,255,0);}";
        // When on, every element's text is forced to white.
        if (isTextWhite) strStyle += "*{color:white;}";
        strStyle += "</style>";
        html += strStyle;

        // 関連商品を表示するか否か
        // RelatedItemMaxCountがnullか1以上なら表示する
        if (RelatedItemMaxCount == null || RelatedItemMaxCount > 0) {
            // createProductHtml adds nothing for a null or empty mItemDatas.
            html += createProductHtml(mItemDatas);

        }


        // ヘッダーがある場合
        if (header != null) {
            // 一旦DOCTYPEを削除
            if (android.os.Build.VERSION.RELEASE.startsWith("4.4.2")) {
                // Only releases whose version string starts with 4.4.2 drop the doctype, and only
                // when it is written exactly in this uppercase form.
                header = header.replace("<!DOCTYPE HTML>", "");
            }
            // imgにスタイルを加える
            header = header
                    .replace(
                            "</head>",
                            "<style type=\"text/css\"> a:link{ text-decoration: none; }  section{ background: transparent; } p{ font-size: 9px; line-height: 1.2; padding: 0; margin: 2px 0; }</style></head>");
            // The header goes first and the footer last, around the style and product markup; the
            // style added before </head> applies only if the header contains that tag.
            html = header + html;
        }

        // フッターがある場合
        if (footer != null) {
            html += footer;
        }

        // Adds the height-fix script to the finished markup, using the same helper as init and
        // onPageFinished.
        html = WebViewHeightFixJSI.injectJavascript(html);

        // Loaded with a null base URL; background colour 0 is fully transparent, matching the
        // transparent section styles.
        mWebContent.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        mWebContent.setBackgroundColor(0);

        // 詳細画面の表示
        showDetail();
    }

	/**
	 * Joins product ids with commas in list order, e.g. ids 5 and 7 give "5,7"; an empty list
	 * gives an empty string.
	 */
	private String createIds(ArrayList<ProductForSnap> snaplists) {

		String ids = "";
		for (int i = 0; i < snaplists.size(); i++) {
			SnapData.ProductForSnap item = snaplists.get(i);

			if (ids.equals("")) {
				ids = String.format("%s", item.getId());
			} else {
				ids = String.format("%s,%s", ids, item.getId());
			}

		}

		return ids;
	}

    /**
     * 関連商品タグHTML作成
     *
     * @param items
     * @param title
     * @param max がnullの場合は全件表示
     * @return
     */
    private String createRelativeItemHtml(ArrayList<ItemData> items,
            String title, Integer max, boolean needTagImageView) {

        String html = "";

        // A title naming a .png becomes an img tag loading that file from the app's assets at 15px
        // height; other titles are inserted as text.
        if (title.contains(".png")) {
            title = "<img src=\"file:///android_asset/"+title+"\" height=\"15px\" style=\"margin-bottom:0px; margin-top:0px;\"/>";
        }
        // 商品にタグがある場合のみ表示
        if (items != null && items.size() > 0) {

            // 上限がない、または商品数が上限未満の場合は全件表示
            if (max == null || items.size() < max) {
                // max is capped at the list size: with 7 items, max 6 stays 6, while max 9 or null
                // becomes 7.
                max = items.size();
            }

            html += "<div style=\"margin-bottom:2px; margin-top:20px;\"><b>" + title
                    + "</b></div>";

            // Both loops advance itemnum, so rows hold mColumns items; 7 items with 3 columns give
            // rows of 3, 3 and 1.
            for (int itemnum = 0; itemnum < max; ) {
                html += "<div class='related-item-height-free'>";
                for (int idx = 0; idx < mColumns && itemnum < max; idx++, itemnum++) {
                    // 画像
                    String imageUrl = "";
                    // An item without images gets an empty src.
                    if(items.get(itemnum).getImages().size() > 0) {
                        imageUrl = items.get(itemnum).getImages().get(0).getUrl();
                    }
                    // 商品ID
                    String id = items.get(itemnum).getId();
                    // 価格
                    String price = "";
                    ItemData item = items.get(itemnum);
                    // On sale, a positive sell price is shown; off sale, the list price is tried
                    // before the sell price, with ¥--- when neither is positive. Japanese grouping
                    // turns 12800 into ¥12,800.
                    if(item.isOn_sale()) {
                        if(item.getSell_price() > 0) {
                            price = String.format(Locale.JAPAN, "\u00A5%,d", item.getSell_price());
                        }else{
                            price = "\u00A5---";
                        }
                    } else {
                        if(item.getPrice() != null && item.getPrice() > 0) {
                            price = String.format(Locale.JAPAN, "\u00A5%,d", item.getPrice());
                        } else if(item.getSell_price() != null && item.getSell_price() > 0) {
                            price = String.format(Locale.JAPAN, "\u00A5%,d", item.getSell_price());
                        } else {
                            price = "\u00A5---";
                        }
                    }

                    // 商品名
                    String comment = item.getProduct_name();
                    if(comment == null || comment.length() <= 0) {
                        comment = "";
                    }

                    int price_sale = item.getSell_price() != null ? item.getSell_price() : 0;

					//比率固定の画像サイズ
                    if ( needTagImageView ) {
                        // Each anchor carries the app scheme and the item index, which
                        // shouldOverrideUrlLoading turns back into a tapRelatedItem call.
                        html += String.format(
                                    "<a href=\"" + relatedItemPath + "/%d\"><img src=\"%s\" /><p>%s</p><p style=\"display:inline;\">%s</p></a>"
                                    , itemnum
                                    , encodeHtml(imageUrl)
                                    , encodeHtml(comment)
                                    , encodeHtml(price)
                        );

                    } else {
                        // The fixed-size variant shows only a background image; the name and price
                        // arguments have no placeholder, so String.format ignores them.
                        html += String.format(
                                "<a href=\"" + relatedItemPath + "/%d\"><div style=\"background-image:url('%s')\" /></div></a>"
                                , itemnum
                                , encodeHtml(imageUrl),
                                comment,
                                price
                        );

                    }
                }

                html += "</div>";

            }


        }

        return html;
    }


    /**
     * Builds the related-products block from items in rows of three, each a _product anchor with
     * the extra-small image, name and price, inside the container the CSS injected in
     * onPageFinished targets. Anchors point at the item's own http(s) URL, so taps go through the
     * tracking and intent path, not tapRelatedItem. Returns an empty string for a null or empty
     * list.
     */
    private String createProductHtml(ArrayList<ItemData> items) {

        String html = "";
        if ( items != null && items.size() > 0 ) {

            String product = "";
            String line = "";
            for (int i = 0; i < items.size(); ) {

                // Each _line div holds up to three products; 5 items give lines of 3 and 2.
                line += "<div class='_line cf'>";
                for (int j = 0; j < 3 && i < items.size(); j++, i++) {

                    ItemData item = items.get(i);

                    // 金額
                    String price = "";
                    if(item.isOn_sale()) {
                        if(item.getSell_price() != null && item.getSell_price() > 0) {
                            price = String.format(Locale.JAPAN, "\u00A5%,d", item.getSell_price());
                        }else{
                            price = "\u00A5---";
                        }
                    } else {
                        if(item.getPrice() != null && item.getPrice() > 0) {
                            price = String.format(Locale.JAPAN, "\u00A5%,d", item.getPrice());
                        } else if(item.getSell_price() != null && item.getSell_price() > 0) {
                            price = String.format(Locale.JAPAN, "\u00A5%,d", item.getSell_price());
                        } else {
                            price = "\u00A5---";
                        }
                    }

                    // 商品名
                    String comment = item.getProduct_name();
                    if(comment == null || comment.length() <= 0) {
                        comment = "";
                    }

                    int price_sale = item.getSell_price() != null ? item.getSell_price() : 0;
                    // Without a positive sell price the item shows "¥-", unless it is off sale with
                    // a list price.
                    if ( price_sale <= 0 && (item.isOn_sale() || item.getPrice() == null || item.getPrice() <= 0) ) {
                        price = "\u00A5-";
                    }

                    // 商品画像
                    ArrayList<ImageData> image = item.getImages();
                    String url_i = "";
                    if ( image != null && image.size() > 0 ) {
                        // Only the first image's extra-small URL is used; without it the src stays
                        // empty.
                        if ( image.get(0).getUrl_xs() != null ) {
                            url_i = image.get(0).getUrl_xs();

                        }
                    }

                    // Every value is escaped, and the href passes through encodeHref, which blanks
                    // any non-http(s) URL.
                    product = String.format(
                            "<a class='_product' href='%s'>"
                            + "  <img src='%s' />"
                            + "  <p class='_paragraph'>%s</p>"
                            + "  <p class='_paragraph'>%s</p>"
                            + "</a>"
                            , encodeHref(item.getUrl())
                            , encodeHtml(url_i)
                            , encodeHtml(comment)
                            , encodeHtml(price)
                    );

                    line += product;
                }
                line += "</div>";

            }

            // The rows are already escaped per value, so they are inserted as they are; the
            // heading text is fixed markup.
            html = String.format(
                    Locale.JAPAN,
                    "<div id='js-iosembed-related-product' class='iosembed-related-product' > " +
                    "<div style=\"font-size:1.3em; color:#FFFFFF; padding: 20px 0 10px;\"> 関連商品  </div>" +
                    "  <div class='iosembed-related-product-item'>%s</div>" +
                    "</div>",
                    line
            );

        }

        return html;

    }


	/**
	 * The loading and body areas are shown one at a time, and hide clears both.
	 */
	public void showLoading() {

		mGroupBody.setVisibility(View.GONE);
		mGroupLoading.setVisibility(View.VISIBLE);
	}

	public void showDetail() {

		mGroupBody.setVisibility(View.VISIBLE);
		mGroupLoading.setVisibility(View.GONE);
	}

	public void hide() {

		mGroupBody.setVisibility(View.GONE);
		mGroupLoading.setVisibility(View.GONE);
	}


	/**
	 * using_to の ids をパラメータに設定して商品を取得する。
	 */
	public void requestUsingToData( SnapData data ) {

		// Stores a new mRequestURL filtered by using_to equal to the snap id, which tapRelatedItem
		// later hands to the item detail; this uses requestGet, not the cacheless call in show.
		android.util.Log.d( "StylingOverlay", "requestItemData: " + data.getId() );

		mRequestURL = new RequestUrlUtil();
		mRequestURL.setUrl( AppConfig.getURLItemsForGET() );
		mRequestURL.putParam( "_execution_mode", "production" );
		mRequestURL.putParam( "using_to", data.getId() );
		mRequestURL.putParam( "with", "using_to" );

		mClient.requestGet( mRequestURL.getGetUrl(), ItemListModel.class, mItemListListener );

	}


    /**
     * Gives the default display's size as reported by getSize, the area available to the app;
     * getRealSize below tries to include the system bars.
     */
    public static Point getDisplaySize(Activity activity) {
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        return size;
    }

    public static Point getRealSize(Activity activity) {

        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point(0, 0);
        // API 17+ reads the full size directly, and API 13 to 16 calls the raw-size getters by
        // reflection; on older versions, or when reflection fails, the result stays 0 by 0.
        if (Build.VERSION.SDK_INT >= 17) {
            // すべてのデバイスでバーを含めた画面のサイズが取れる
            disp.getRealSize(realSize);
        } else if (Build.VERSION.SDK_INT >= 13) {
            // API 13〜16ではリフレクションが必要
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                realSize.set((Integer) mGetRawW.invoke(disp), (Integer) mGetRawH.invoke(disp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return realSize;
    }

    /**
     * Divides by the display density, e.g. 277 px at density 3.0 gives about 92.33 dp.
     */
    public static float convertPx2Dp(int pixel, Context context) {
        float dp = pixel / context.getResources().getDisplayMetrics().density;
        return dp;
    }

    private static String encodeHtml(String value) {
        // String.valueOf turns null into the text "null", so a null value is rendered as that word
        // instead of failing.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Only http and https URLs are kept, escaped; anything else, including null, gives an empty
     * href.
     */
    private static String encodeHref(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return encodeHtml(url);
        }
        return "";
    }

}
