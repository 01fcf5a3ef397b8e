package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.HomeModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ObservableScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFragment extends EFBaseCustomFragment
{
	private static final String TAG = "HomeFragment";

	/**
	 * Custom-scheme links the top page uses to ask for a tab. MENU_TOP and MENU_SNAP must match
	 * exactly, shop, blog and news are prefix matches that may carry "&resourceId", and
	 * MENU_APPBROWSER is followed directly by the http(s) URL to open.
	 */
	private static final String MENU_ITEM = "app-api://show_item_top";
	private static final String MENU_SHOP = "app-api://show_shop_top";
	private static final String MENU_BLOG = "app-api://show_blog_top";
	private static final String MENU_NEWS = "app-api://show_news_top";
	private static final String MENU_SNAP = "app-api://show_snap_top";
	private static final String MENU_COUPON = "app-api://show_coupon_top";
	private static final String MENU_MEMBER = "app-api://show_members_top";
	private static final String MENU_TOP = "app-api://show_top_top";
	private static final String MENU_APPBROWSER = "app-api://show_appbrowser_";

	/**
	 * Suffixes that a matched blog or news resource label must end with before its ID is put into
	 * the arguments.
	 */
	public static final String PUSH_STRING_APPARELCLOUD_BLOG = "-apparelcloud.blog-";
	public static final String PUSH_STRING_APPARELCLOUD_NEWS = "-apparelcloud.news-";

	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ObservableScrollView mScrollView;
	private WebView mWebView;
	/**
	 * Last vertical offset reported by the scroll view, kept across WebView reloads so the page
	 * can return to the same spot after showDetail reloads it.
	 */
	private int mScrollY;
	private TCommonSettingModel mTabSetting;
	private Fragment mPushFragment;
	private String mResource_id;

	private ContentData mHomeData;
	private FailOverOnLoadListener<HomeModel> mHomeListener;
	private FailOverOnLoadListener<HomeModel> mHomeTopimagesListener;
	private RequestUrlUtil mRequestURL;

	/**
	 * Contents of assets/top.html, read in the first onResume; it stays null until then and after
	 * a failed read, so the next resume tries again.
	 */
	private String topHtmlString;
	private ContentData mTopimagesData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTabSetting = AppConfig.getConfig().topSettings;

		getArguments();

		// Consumes the content handed over through the static bridge field and clears it, so a
		// later HomeFragment does not pick up the same data.
		mHomeData = ActivityBridgeData.contentData;
		ActivityBridgeData.contentData = null;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		// onCreate normally sets this; reading it again covers the case where the view is created
		// without it.
		if(mTabSetting == null)
			mTabSetting = AppConfig.getConfig().topSettings;

		View view = inflater.inflate(R.layout.fragment_home, container, false);

		/* ヘッダ */
		view.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
		view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((EFBaseActivity)getActivity()).sideMenuOpen(view);
			}
		});

		view.findViewById(R.id.header_button_back).setVisibility(View.GONE);

		FrameLayout groupTitle = (FrameLayout)view.findViewById(R.id.group_title);
		ImageView infoImage = (ImageView)view.findViewById(R.id.header_image_info);
		TextView headerTitle = (TextView)view.findViewById(R.id.header_text_title);

		// A background image, when set, wins over the background colour; likewise either the title
		// image or the text title is made visible, never both.
		if(mTabSetting.header.backgroundImage != null)
		{
			groupTitle.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
		}
		else
		{
			groupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
		}
		if(mTabSetting.header.titleImage != null)
		{
			infoImage.setVisibility(View.VISIBLE);
			infoImage.setImageDrawable(
					getDrawableExtra(getResources(), mTabSetting.header.titleImage));
		}
		else
		{
			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(mTabSetting.header.titleText);
			headerTitle.setTextColor(mTabSetting.header.titleFontColor);
		}

		// 表示を切り替えるための領域
		mGroupLoading	= (ViewGroup)view.findViewById(R.id.group_loading);
		mGroupBody		= (ViewGroup)view.findViewById(R.id.group_body);

		mScrollView = (ObservableScrollView)view.findViewById(R.id.fragment_home_scrollview);
		mWebView = (WebView)view.findViewById(R.id.fragment_home_webview);
		mWebView.setVerticalScrollbarOverlay(true);
		// Colour 0 is fully transparent, so whatever is behind the WebView shows through.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Fragment fragment = new HomeFragment();
				String moduleId = "";
				Bundle args = new Bundle();

				// ログ送信と外部ブラウザ表示に使うパラメータ付きURL
				String paramUrl;
				// The logged and externally opened URL carries the extra top-page parameters; if
				// adding them throws, an empty string is used instead.
				try {
					paramUrl = AddParameterUtil.urlWithExtraParams(url, AppCustomizedConfig.URL_PARAMS_FOR_TOP_MV_NEW);
				} catch (Exception e) {
					e.getStackTrace();
					paramUrl = "";
				}
				// The tap is logged for every intercepted URL before any branch is chosen,
				// including URLs that are then ignored.
				EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
				sendLog.sendLinkAction(mActivity, SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.HOME_TOP, paramUrl, SLConst.UAConst.Mediator.HOME, ""));

				//http(s)のURLであれば外部ブラウザで開く
				if (url.startsWith("https://")||url.startsWith("http://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramUrl));
					startActivity(intent);
					return true;
				} else if (MENU_TOP.equals(url)) {
					fragment = new HomeFragment();
					moduleId = "Home";
				} else if (MENU_SNAP.equals(url)) { // snap
					fragment = new StylingTabFragment();
					moduleId = "Styling";
				} else if (url.startsWith(MENU_SHOP)) { // shop
					String[] s = url.split("&", 2);// '&'で最大2つに分割し、後半をリソースIDとする
					if (s != null && s.length <= 1) {
						fragment = new ShopMenuFragment();
					} else if (s != null && s.length > 1) {
						fragment = new ShopMenuFragment();
						mResource_id = s[1];
						args.putString("shopResourceId", mResource_id);
					}
					moduleId = "Shop";
				} else if (url.startsWith(MENU_BLOG)) { // blog
					fragment = new BlogTabFragment();
					String[] s = url.split("&", 2);// '&'で最大2つに分割し、後半をリソースIDとする
					if (s != null && s.length > 1) {
						mResource_id = s[1];

						// The pattern needs two hyphen-terminated runs, a number and a hyphen, an
						// optional word segment ending in '.', then lowercase letters and a
						// hyphen. find() searches anywhere in the ID and group() returns the whole
						// match, so "a-b-12-x.blog-" yields itself. An ID that does not match ends
						// handling with no tab switch.
						final String CMATCH = "(?:[^-]+-){2}\\d+-(?:[\\w\\d]+\\.)?([a-z]+)-";
						Pattern p = Pattern.compile(CMATCH);
						Matcher m = p.matcher(mResource_id);
						String moduleLabel;
						if (m.find()) {
							moduleLabel = m.group();
						} else {
							//blog resourceに一致せず
							return true;
						}
						/*
						* 一致した場合、moduleLabelには
						* 	-3159-311-2018060615262400240-apparelcloud.blog-
						* のような文字列が入る
						*/
						if (moduleLabel != null && !"".equals(moduleLabel) && moduleLabel.length() > 0 && moduleLabel.endsWith(PUSH_STRING_APPARELCLOUD_BLOG)) {
							args.putString("blogResouceId", mResource_id);
						}
					}
					moduleId = "Blog";
				} else if (url.startsWith(MENU_NEWS)) { // news
					fragment = new NewsTabFragment();
					String[] s = url.split("&", 2);// '&'で最大2つに分割し、後半をリソースIDとする
					if (s != null && s.length > 1) {
						mResource_id = s[1];

						// Same resource-label check as the blog branch, here requiring the news
						// suffix.
						final String CMATCH = "(?:[^-]+-){2}\\d+-(?:[\\w\\d]+\\.)?([a-z]+)-";
						Pattern p = Pattern.compile(CMATCH);
						Matcher m = p.matcher(mResource_id);
						String moduleLabel;
						if (m.find()) {
							moduleLabel = m.group();
						} else {
							//news resourceに一致せず
							return true;
						}
						/*
						* 一致した場合、moduleLabelには
						* 	-3159-311-2018060615262400240-apparelcloud.news-
						* のような文字列が入る
						*/
						if (moduleLabel != null && !"".equals(moduleLabel) && moduleLabel.length() > 0 && moduleLabel.endsWith(PUSH_STRING_APPARELCLOUD_NEWS)) {
							args.putString("newsResouceId", mResource_id);
						}
					}
					moduleId = "News";
				} else if (url.startsWith(MENU_APPBROWSER)) { // open in app browser
					String link = url.replace(MENU_APPBROWSER, "");
					if (link.startsWith("https://") || link.startsWith("http://")) {
						showAppBrowser(AddParameterUtil.urlWithExtraParams(link, AppCustomizedConfig.URL_PARAMS_FOR_TOP_MV_NEW));
					}
					fragment.setArguments(args);

					return true;

				}

				fragment.setArguments(args);

				ArrayList<TGlobalNavigationSettingModel> menulist = AppConfig.getConfig().globalNavigationSettings;

				// Only the tab index reaches TopActivity here. An unmatched URL leaves moduleId
				// empty, and since every string contains "", getTabId then returns 0 whenever the
				// list is non-empty.
				int fragment_id = getTabId(moduleId);
				((TopActivity)getActivity()).showFragment(fragment_id);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The restore runs 500 ms after loading finishes; the listener is attached only
				// after that and then records each new offset in mScrollY.
				int delay = 500;
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						// An offset of zero needs no scroll, because a freshly loaded page already
						// starts at the top.
						if(mScrollY > 0){
							mScrollView.scrollTo(0, mScrollY);
						}

						mScrollView.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {

							@Override
							public void onScrollChanged(
									ObservableScrollView view,
									int x,
									int y,
									int oldx,
									int oldy) {
								mScrollY = y;
							}
						});
					}
				}, delay);

			}
		});

		setupListeners();

		setColorForHeaderButtonBack(view);
		setColorForHeaderButtonMenu(view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start shows the tab menu with animation; the null check covers a fragment that has
		// no activity.
		if(getActivity() != null)
		{
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume()");

		// The loading group stays visible and the body hidden until showDetail runs.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);

		if(topHtmlString == null)
		{
			// URLリクエストクラス
			mRequestURL = new RequestUrlUtil();

			InputStream is = null;
			try
			{
				is = getContext().getAssets().open("top.html");
				// available() sizes the buffer for the whole asset, and new String uses the
				// platform default charset, which is UTF-8 on Android.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				topHtmlString = new String(buffer);

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
					}
				}
			}

			// The first resume fetches the images without the cache; the onLoad of
			// mHomeTopimagesListener stores them and calls showDetail.
			mRequestURL.setUrl(AppCustomizedConfig.HOME_IMAGES_URL);
			mClient.requestCachelessGet(
					mRequestURL.getGetUrl(), HomeModel.class, mHomeTopimagesListener);
		}
		else
		{
			showDetail();
		}
	}

	private void setupListeners() {
		// ホーム情報取得結果受取用リスナー
		mHomeListener = new FailOverOnLoadListener<HomeModel>(getActivity(), mClient) {
			@Override
			public void onLoad(String url, HomeModel model) {
				Log.d(TAG, "mHomeListener onLoad()");

				mHomeData = model.getData();

				mRequestURL.setUrl(AppCustomizedConfig.TOP_IMAGES_URL);
				mClient.requestCachelessGet(
						mRequestURL.getGetUrl(), HomeModel.class, mHomeTopimagesListener);
			}
		};


		mHomeTopimagesListener = new FailOverOnLoadListener<HomeModel>(getActivity(), mClient)
		{
			@Override
			public void onLoad(String url, HomeModel model)
			{
				Log.d(TAG, "mHomeTopimagesListener onLoad()");

				mTopimagesData = model.getData();

				showDetail();
			}

			@Override
			public void onFailAccess(String url, String errorCode, int statusCode, boolean isFatal) {
				super.onFailAccess(url, errorCode, statusCode, isFatal);

			}
		};
	}

	//
	// internal
	//
	private void showDetail() {
		// Network callbacks can arrive after the fragment is detached, when its views and
		// resources must not be touched.
		if (!isAdded()) return;
		String html = topHtmlString;

		// Without images the placeholder tag is left in the page as it is.
		if(mTopimagesData != null &&
				mTopimagesData.getImages() != null && mTopimagesData.getImages().size() > 0)
		{
			html = html.replace("<MothersIndustryAppImages>",
					createImageHtml(mTopimagesData.getImages()));
		}

		// 余計な記述を削除
		html = html.replace("<!DOCTYPE HTML>", "");

		// HTML表示
		mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one linked image div per entry. An empty or null link becomes "#". Both values are
	 * HTML-escaped because they go inside attribute quotes, so "a?b=1&c=2" becomes
	 * "a?b=1&amp;c=2".
	 */
	private String createImageHtml(ArrayList<ImageData> images)
	{
		String html = "";
		for (ImageData image : images)
		{
			String newHtml = "<div style='border-bottom: 0.1em solid #FFFFFF;'>" +
					"<a href=\"%s\"><img src=\"%s\" alt=\"\" ></a></div>";

			String urlpath = "";
			String imgpath = "";

			// getUrl is the image source and getUrl_link is the tap target; a null source gives an
			// empty src.
			if(image.getUrl() != null)
			{
				imgpath = image.getUrl();
			}

			if(image.getUrl_link() != null && !image.getUrl_link().equals(""))
			{
				urlpath = image.getUrl_link();
			}
			else
			{
				urlpath = "#";
			}

			newHtml = String.format(newHtml, TextUtils.htmlEncode(urlpath), TextUtils.htmlEncode(imgpath));
			html = html + newHtml;
		}

		return html;
	}

	/**
	 * Joins the asset's lines with no separator, so lines "a" and "b" become "ab"; a read error
	 * returns whatever was read up to that point.
	 */
	private String getHtml(String fileName) {
		StringBuilder strBuf = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							getActivity().getAssets().open(fileName)));
			String str = reader.readLine();
			while (str != null) {
				strBuf.append(str);
				str = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strBuf.toString();
	}

	@Override
	public void reloadWithData(Bundle bundle)
	{
		Log.d(TAG, "reloadWithData");
	}

	@Override
	public void initUI() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false, so key events are never consumed here.
		return false;
	}

	private Drawable getDrawableExtra(Resources r, int resourceId)
	{
		return ResourcesCompat.getDrawable(r, resourceId, null);
	}

	/**
	 * Returns the first navigation index whose fragmentName contains moduleId, so "Blog" matches a
	 * name such as "BlogTabFragment"; returns -1 when none does.
	 */
	private int getTabId(String moduleId) {
		for (int i = 0; i < AppConfig.getConfig().globalNavigationSettings.size(); i++)
		{
			if (AppConfig.getConfig().globalNavigationSettings.get(i).fragmentName.contains(moduleId))
			{
				return i;
			}
		}
		return -1;

	}
	/**
	 * Pushes a stack entry named after InAppBrowzerFragment whose arguments hold the URL under
	 * "url"; TopActivity adds it as a sub-fragment.
	 */
	public void showAppBrowser(String url) {
		Fragment fragment =new InAppBrowzerFragment();

		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);

		StackEntry entry = new StackEntry("InAppBrowzerFragment", args);
		((TopActivity)getActivity()).addSubFragment(entry);
	}
}
