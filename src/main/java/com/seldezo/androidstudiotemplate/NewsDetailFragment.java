/*
 * Shows one news item in detail: title, date, brand and shop names, a lead image, an HTML body in
 * a WebView, and a like toggle. onCreate reads the id, an optional title and a new-icon flag from
 * the arguments, and takes any ContentData left in ActivityBridgeData. onResume shows the loading
 * group, then either renders that handed-over data or requests the detail URL; the detail listener
 * stores the result and calls showDetail. showDetail fills the views, loads the wrapped HTML,
 * marks the id as seen and swaps the loading group for the body. Links tapped in the body are
 * tagged with tracking parameters, logged and opened outside the WebView.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonDetailModel;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.HTMLWrapperModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.NewsDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.seldezo.androidstudiotemplate.view.CommonLikeButton;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;
import com.quanovo.libv2.view.ObservableScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsDetailFragment extends EFBaseCustomFragment {
	
	private static final String TAG = "NewsDetailFragment";

	private ObservableScrollView mScrollView;
	/**
	 * Last vertical scroll offset seen by the listener attached after each page load. It is
	 * restored on the next page load only when above zero, and as a field it outlives view
	 * recreation within this fragment instance.
	 */
	private int mScrollY = 0;
	
	private TextView mTextTitle;
	
	private ImageView mImageView;
	
	private TextView mTextBrand;
	private TextView mTextShop;
	private TextView mTextDate;
	
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEW_ICON = "extra_new_icon";
	private String mNewsId;
	private String mTitle;
    /**
     * Read from EXTRA_NEW_ICON with a default of false; showDetail only ever turns the icon on
     * from it.
     */
    private Boolean mNewIconFlag;

    private WebView mWebView;
	private String mTabMode = "";
	private SimpleDateFormat mFormat;
 
    private NewStatusManager mNewMan;
    
    private ImageView mNewIcon;
	
	/**
	 * Set either from ActivityBridgeData in onCreate or by the detail listener. showDetail, the
	 * like click and the WebView callbacks all read it.
	 */
	private ContentData mNewsData;

	private RequestUrlUtil mRequestURL;

	private final boolean mIsShowingContent = false;

	private FailOverOnLoadListener<NewsDetailModel> mNewsDetailListener;
	private FailOverOnLoadListener<HTMLWrapperModel> mHTMLWrapperListener;
	
	private FailOverOnLoadListener<BaseCacheModel> mNewsLikeListener;
	private CommonLikeButton mButtonLiked;
	
	private TCommonSettingModel mTabSetting;

	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;

	@Override
	public void initUI() {
		
	}

	@Override
	public void reloadWithData(Bundle data) {
		Log.d(TAG,"reloadWithData");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mTabSetting = AppConfig.getConfig().newsSettings;
        // The preference key given here is the same key passed to setTabMenuNew in showDetail, so
        // the tab badge reflects this manager's count.
        mNewMan = new NewStatusManager(getActivity(), "pref_new_news_manager", 1209600000L);
        
        String viewdate = MainApplication.getAutoConfig().dateFormat;
        // An empty or missing configured format falls back to the R.string.format_date resource.
        if(viewdate == null || viewdate.equals(""))
        	viewdate = getActivity().getResources().getString(R.string.format_date);
        mFormat = new SimpleDateFormat(viewdate);
        
        Bundle args = getArguments();
        // A missing arguments bundle and a missing id raise the same exception. extra_mode
        // defaults to "", which later maps to the "all" media context.
        if(args == null){
        	throw new RuntimeException("need EXTRA_ID");
        }
        mTabMode = args.getString("extra_mode", "");
        mNewsId = args.getString(EXTRA_ID);
        if(mNewsId == null){
        	throw new RuntimeException("need EXTRA_ID");
        }
        mTitle = args.getString(EXTRA_TITLE);
        mNewIconFlag = args.getBoolean(EXTRA_NEW_ICON, false);
        
        mNewsData = ActivityBridgeData.contentData;
        // The shared slot is cleared right after it is read, so a later detail screen cannot pick
        // up this item's data.
        ActivityBridgeData.contentData = null;
        
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLNewsDetailBaseForGET() + mNewsId);
        if(mNewsData != null){
        	// data was handed over; request without a listener, the handed data is shown
        	mClient.requestCachelessGet(mRequestURL.getGetUrl(), NewsDetailModel.class, null);
        }
         
    }

	@SuppressWarnings({ "deprecation"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreate normally sets this already; the re-read covers the case where it is still null.
		if(mTabSetting == null)
			mTabSetting = AppConfig.getConfig().newsSettings;
		View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

		AppConfig.getConfig();
		view.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);

		view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		// The cast needs the hosting activity to implement StackEntry.StackEntryHolder; any other
		// activity makes the click throw ClassCastException.
		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View backButton) {
				((StackEntry.StackEntryHolder) mActivity).popSubFragment();
			}
		
		});
		
		// Headerの設定
		FrameLayout frameTitle = (FrameLayout)view.findViewById(R.id.group_title);
		ImageView infoImage = (ImageView)view.findViewById(R.id.header_image_info);
		TextView titleText = (TextView)view.findViewById(R.id.header_text_title);
		if(mTabSetting.header.backgroundImage != null){
			// 背景画像がある場合
			frameTitle.setBackground(getDrawableExtra(getResources(),mTabSetting.header.backgroundImage));
		}else{
			// 背景色のみの場合
			frameTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
		}
		
		if(mTabSetting.header.titleImage != null){
			// タイトル画像
			infoImage.setVisibility(View.VISIBLE);
			infoImage.setImageDrawable(getDrawableExtra(getResources(),mTabSetting.header.titleImage));
		}else{
			// タイトル画像なくテキストの場合
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(mTabSetting.header.titleText);
			titleText.setTextColor(mTabSetting.header.titleFontColor);
		}

		
		mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);

        // A passed title overwrites the header text. The text view is only made visible in the
        // branch without a title image, so with a title image this text stays hidden.
        if(mTitle != null && !"".equals(mTitle)){
			((TextView)view.findViewById(R.id.header_text_title)).setText(mTitle);
        }
        CommonDetailModel CommonDetailModelData = AppConfig.getConfig().commonDetailModelData;
        
        mTextTitle = (TextView)view.findViewById(R.id.fragment_news_detail_text_title);
		mImageView = (ImageView)view.findViewById(R.id.fragment_news_detail_image_thrumb);
        
		mTextDate = (TextView)view.findViewById(R.id.fragment_news_detail_text_date);
		mTextDate.setTextColor(CommonDetailModelData.detail_dateTextColor);
		mTextBrand = (TextView)view.findViewById(R.id.fragment_news_detail_text_brand);
		mTextBrand.setTextColor(CommonDetailModelData.detail_brandTextColor);
        // The brand label shows only when scopeType is 2. showDetail applies the same rule again
        // after filling it.
        if(MainApplication.getAutoConfig().scopeType == 2){
        	mTextBrand.setVisibility(View.VISIBLE);
        }else
        	mTextBrand.setVisibility(View.GONE);
		mTextShop = (TextView)view.findViewById(R.id.fragment_news_detail_text_shop);
		mTextShop.setTextColor(CommonDetailModelData.detail_shopTextColor);

        mScrollView = (ObservableScrollView)view.findViewById(R.id.fragment_news_detail_scrollview);
        mNewIcon = (ImageView) view.findViewById(R.id.list_row_news_image_new);

        mButtonLiked = (CommonLikeButton) view.findViewById(R.id.fragment_news_detail_button_like); 
        mButtonLiked.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CommonLikeButton btn = (CommonLikeButton) v;
                // The button's checked state after the click is the new like value. It is logged
                // as LIKE or UNLIKE and copied into mNewsData before the request is queued.
                boolean like = btn.isChecked();
                String content_id;
                content_id = mNewsData.getId();
				EverforthSendLog.getInstance(getActivity())
						.sendAction(
								getActivity(),
								SendLogModelBuilder.getActionLogModel(
										like ? SLConst.UAConst.Kind.LIKE : SLConst.UAConst.Kind.UNLIKE,
										SLConst.UAConst.MediaContext.NEWS_DETAIL,
										SLConst.UAConst.Resouce.NEWS, content_id));
                
                mNewsData.setLike(like);
                // The PUT is queued through mRPM under mNewsId, and a stored flag
                // need_to_refresh_news_like is set to true.
                mRPM.addRquestFollow(AppConfig.getURLNewsLikeBaseForPOST(), mNewsId, "PUT", "like", like, "news_like");
                mSetting.setBoolean("need_to_refresh_news_like", true);
            }
        });
        
        mWebView = (WebView) view.findViewById(R.id.fragment_news_detail_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is needed for the setTitle call in onPageFinished and for the height-fix
        // script injected in showDetail.
        webSettings.setJavaScriptEnabled(true);
        WebViewHeightFixJSI.addToWebView(mActivity, mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Example: extra_mode "mode_followshop" gives "shop", so utm_content becomes
				// "news_details_shop". Any unlisted mode keeps "all".
				String mediaContext = "all";
				if(mTabMode.equals("mode_all"))
					mediaContext = "all";
				else if(mTabMode.equals("mode_followbrand"))
					mediaContext = "brand";
				else if(mTabMode.equals("mode_followshop"))
					mediaContext = "shop";
				else if(mTabMode.equals("mode_like"))
					mediaContext = "like";
				
				String mediaSource = "FamiliarApp";
				String ab = "app_a";
				String content = "news_details_"+mediaContext;
				String thread = "ALL_"+mNewsData.getId();

				String addParamUrl = "";
				// Key and value alternate in this array, four pairs in all.
				String [] addParameter = new String[]{"utm_source",mediaSource,"utm_medium",ab,"utm_content",content,"utm_campaign",thread};
				// Only http and https URLs get the tracking parameters. For any other URL
				// addParamUrl stays empty and is logged as such, and the original URL is opened.
				if(url != null && !url.equals("") && (url.startsWith("http://") || url.startsWith("https://") )){
					addParamUrl = AddParameterUtil.urlWithExtraParams(url, addParameter);
				}
				
				EverforthSendLog.getInstance(
						getActivity())
						.sendLinkAction(
								mActivity,
								SendLogModelBuilder.getActionLinkTapLogModel(
										SLConst.UAConst.MediaContext.NEWS_DETAIL,
										addParamUrl,
										SLConst.UAConst.Mediator.NEWS,
										mNewsData.getId()));
				
				// The link opens in an external viewer through ACTION_VIEW. Returning true stops
				// the WebView from loading it itself.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(addParamUrl.equals("") ? url : addParamUrl));
				startActivity(intent);
				return true;
			}
        	@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// escape the title so it stays inside the JS string literal
				String jsTitle = String.valueOf(mNewsData.getTitle())
						.replace("\\", "\\\\").replace("'", "\\'");
				// Calls a page-side setTitle function with the news title. The title is escaped
				// first so that backslashes and quotes do not end the string literal early.
				view.loadUrl("javascript:setTitle('" + jsTitle
						+ "')");
				WebViewHeightFixJSI.fixWebViewHeight(mWebView);
				// After 500 ms the saved offset is restored, and only then is the scroll listener
				// attached. Because of this order, the restore itself is not recorded into
				// mScrollY by this listener.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (mScrollY > 0)
							mScrollView.scrollTo(0, mScrollY);

						mScrollView
								.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
									public void onScrollChanged(
											ObservableScrollView view, int l,
											int t, int oldl, int oldt) {
										mScrollY = t;
									}
								});
					}
				}, 500);

			}

            
        });
        // The listeners must exist before onResume passes mNewsDetailListener to requestGet;
        // onCreateView runs before onResume in the fragment lifecycle.
        setupListeners();
    	setColorForHeaderButtonBack(view);
    	setColorForHeaderButtonMenu(view);

        return view;
	}

	@Override
	public void onStart(){
		super.onStart();
		
		// The tab menu is hidden with an animation while this detail is on screen.
		if(getActivity() != null) {
			((EFBaseActivity)this.getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		
		// Each resume starts in the loading state. showDetail switches to the body at its end.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);
		
		// Handed-over data is rendered at once; without it the detail is fetched and rendered by
		// the listener.
		if (this.mNewsData == null) {
			mClient.requestGet(
					mRequestURL.getGetUrl(),
					NewsDetailModel.class, mNewsDetailListener);
		} else {
			showDetail();
		}
	}
	
	private void setupListeners() {
		mNewsLikeListener = new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
            @SuppressWarnings("unused")
            @Override
            public void onLoad(String url, BaseCacheModel model) {
                Log.d(TAG, "mNewsLikeListener onLoad()");
            }
			
		};
		mNewsDetailListener = new FailOverOnLoadListener<NewsDetailModel>(getActivity(), mClient) {
			@Override
			public void onLoad(String url, NewsDetailModel model) {
				Log.d(TAG, "mNewsDetailListener onLoad()");
				// The loaded item replaces mNewsData before rendering, so the like button and link
				// handlers use this data.
				mNewsData = model.getData();
				showDetail();
			}
		};
	}
	
	private void showDetail() {
		
		// A response can arrive after the fragment has been detached; rendering then stops here.
		if(!isAdded()){
			return;
		}
		
		String title = mNewsData.getTitle();
		// An empty or null title leaves whatever text the view already has.
		if(title != null && !"".equals(title)){
			mTextTitle.setText(title);
		}
		
		Date pubDate = mNewsData.getPublicAtInDate();
		if(pubDate != null){
			String dateString = mFormat.format(pubDate);
			mTextDate.setText(dateString);
		}

		String brandName = "";
		String shopName = "";
        try{
			// Brand is the first brand's name, and only when it is non-empty. Shop is the first
			// shop's name, and only when it is non-null, so an empty name is allowed. Both stay ""
			// otherwise, and also when an exception is caught and logged.
			if(mNewsData.getBrands() != null
					&& mNewsData.getBrands().size() > 0
					&& ((BrandData) mNewsData.getBrands().get(0)).getName() != null
					&& ((BrandData) mNewsData.getBrands().get(0)).getName().length() > 0)
				brandName = ((BrandData) mNewsData.getBrands().get(0)).getName();
			ArrayList<ShopListModel.ShopData> shopList = mNewsData.getShops();
			if(shopList != null 
					&& shopList.size() > 0
					&& shopList.get(0).getName() != null)
				shopName = shopList.get(0).getName();
        }catch(Exception e){
            Log.e(TAG,e.getMessage(), e);
		}
		mTextShop.setText(shopName);
		mTextBrand.setText(brandName);
		mTextBrand.setVisibility(MainApplication.getAutoConfig().scopeType == 2 ? View.VISIBLE : View.GONE);
		ArrayList<ImageData> imageList = mNewsData.getImages();
		if(imageList != null && imageList.size() > 0 && imageList.get(0).getUrl() != null){
			// Only the first image is shown; its URL is passed through
			// S3ImageUrl.changeToDefaultImage before the request.
			String _url = S3ImageUrl.changeToDefaultImage(imageList.get(0).getUrl());
			mHICM.request(_url, mImageView, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener(){

				@Override
				public boolean onLoadImage(Bitmap image,
						boolean isFromLocalCache, String requestedUrl,
						ImageView imageView, View attachment, Animation animationForSetImage) {
					if (image != null) {
						// Width divided by height: an 800 by 400 bitmap gives 2.0. The cast below
						// needs the view to be an InBoxImageView.
						float imageWH = ((float) image.getWidth()) / image.getHeight();
						if(imageView != null){
							((InBoxImageView)imageView).setWidthDivHeightRatio(imageWH);
							imageView.setImageBitmap(image);
						}
					}else{
						imageView.setVisibility(View.GONE);
					}
					return true;
				}

				@Override
				public boolean onFailDownload(String requestedUrl,
						ImageView imageView,View attachment, Animation animationForSetImage) {
					return false;
				}});
			mImageView.setVisibility(View.VISIBLE);
		}else{
			mImageView.setVisibility(View.GONE);
		}
		
		// The body is the header wrapper, then the content, then the footer wrapper. Each wrapper
		// is added only when its stored string is non-null, and String.format("%s", x) returns x
		// unchanged. Empty or null content skips loading the WebView entirely.
		String content = mNewsData.getContent();
		String headerWrapper = mSetting.getString("pref_wrapper_header_for_news");
		String footerWrapper = mSetting.getString("pref_wrapper_footer_for_news");
		if(content != null && !"".equals(content)){
			String html = content;
			
			if(headerWrapper != null){
				html = String.format("%s", headerWrapper + content);
			}
			
			if(footerWrapper != null){
				html = String.format("%s", html + footerWrapper);
			}
			
			// Only the exact uppercase "<!DOCTYPE HTML>" is removed, since replace is
			// case-sensitive. The height-fix script is then injected into the result.
			html = html.replace("<!DOCTYPE HTML>", "");
			html = WebViewHeightFixJSI.injectJavascript(html);
			mWebView.loadDataWithBaseURL(null, html,
					"text/html", "UTF-8", null);
		}
		
		// The id is marked as seen first, so the tab badge count below already excludes this item.
		mNewMan.consume(mNewsId);
		if(getActivity() != null) {
			((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_news_manager", (mNewMan.count() > 0));
		}
		
		if(mNewIconFlag){
			mNewIcon.setVisibility(View.VISIBLE);
		}

		// mRPM decides the shown like state, with the server's like value as the fallback and null
		// treated as false.
		boolean isFollowed = mRPM.isFollow(mNewsData.getId(), mNewsData.isLike() != null ? mNewsData.isLike() : false);
		mButtonLiked.setChecked(isFollowed);
		
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}


	private Drawable getDrawableExtra(Resources res, int drawableid){
		// The drawable is resolved with no theme.
		return ResourcesCompat.getDrawable(res, drawableid, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unhandled here.
		return false;
	}

}
