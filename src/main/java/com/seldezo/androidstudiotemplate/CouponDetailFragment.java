/*
 * Shows one coupon's details and lets the user consume it with a three-second press on the consume
 * button. onCreate reads the coupon id from the arguments and takes any coupon data handed over
 * through ActivityBridgeData. onResume either renders that data or fetches it, and the fetch
 * listener renders the response. showCouponState fills the title, date, brand, shop and an HTML
 * body in a WebView, then chooses between the not-yet-started, consumed and expired overlays. A
 * press held long enough fires TimerLabelTask, which confirms through a dialog before queuing the
 * consume request, clearing cached coupon URLs and sending a consume log.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonDetailModel;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.view.CouponConsumeButton;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment pushed onto the StackEntry sub-fragment stack; its back button pops itself, and the
 * in-app browser is pushed the same way.
 */
public class CouponDetailFragment extends EFBaseCustomFragment
{
	private static final String TAG = "CouponDetailFragment";

	/**
	 * クーポンID
	 */
    public static final String EXTRAS_COUPON_ID = "extras_coupon_id";
    
    /**
     * Boolean argument read with default false; when true, showCouponState makes the NEW badge
     * visible.
     */
    public static final String EXTRA_NEW_ICON = "extra_new_icon";
    
    private TCommonSettingModel mTabSetting;
    
    private String mCouponId;
    private RequestUrlUtil mRequestURL;
    /**
     * Coupon being shown; it is null until either the bridged data or the network response
     * supplies it, and every render path reads it.
     */
    private CouponModel.CouponData mData;
	private SimpleDateFormat mFormat;
	private SimpleDateFormat mDateFormat;
	private NewStatusManager mNewMan;
	/**
	 * Set once the consumed overlay has been shown, so a later re-render, for example on resume,
	 * keeps the coupon marked as used.
	 */
	private boolean mCouponUsed = false;
	
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ImageButton mButtonShopList;
	private CouponConsumeButton mButtonConsume;
	
	private CustomInBoxImageView mImageCoupon;
	private TextView mTextTitle;
	private TextView mTextDate;
	private TextView mTextBrand;
	private TextView mTextShop;
	private TextView mTextShopList;
	private TextView mTextLimit;
	private TextView mTextWarning;
	private ImageView mNewIcon;
	private ViewGroup mGroupDisable;
	private ViewGroup mGroupDisable2;
	
	private TextView mMessageDisable;
	private TextView mMessageDisable2;
	private WebView mWebView;
	/**
	 * When true, the coupon_limit.html asset is filled with the expiry values and appended to the
	 * body text.
	 */
	private boolean mHtmlLayout = true;
	private boolean showThumbnailImg = false;
	/**
	 * Task of the press in progress; TimerLabelTask compares itself with this field, and release
	 * sets it to null, so only the latest unreleased press can open the dialog.
	 */
	private TimerLabelTask mTimerTask;
	private Timer mTimer;
	private FailOverOnLoadListener<CouponModel> mCouponListener;

	private Boolean mNewIconFlag;

	private String mEnglishBrandName = "", mEnglishShopName = "";
	/**
	 * Tab mode passed in "extra_mode"; it only chooses the utm_content value for outbound links.
	 */
	private String mTabMode = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTabSetting = AppConfig.getConfig().couponSettings;
		// Tracks which coupons still count as new under the "pref_new_coupon_manager" key; the
		// same key is used for the tab badge in showCouponState.
		mNewMan = new NewStatusManager(getActivity(), "pref_new_coupon_manager", 1209600000L);
		String dateFormat;
        // An empty or missing auto-config date format falls back to the format_date resource; the
        // result formats the publish date and future start dates.
        if ( MainApplication.getAutoConfig().dateFormat == null || MainApplication.getAutoConfig().dateFormat.equals("") ) {
    		dateFormat = getActivity().getResources().getString( R.string.format_date );
        } else {
        	dateFormat = MainApplication.getAutoConfig().dateFormat;
        }
 		mFormat = new SimpleDateFormat( dateFormat );
		
    	mDateFormat = new SimpleDateFormat(getString(R.string.format_date_1));
    	
    	Bundle extras = getArguments();
    	// The fragment cannot work without an id, so missing arguments or an empty id fail fast
    	// here rather than producing a bad request URL.
    	if ( extras == null) {
    		throw new RuntimeException("need EXTRAS_COUPON_ID");
    	}
    	mCouponId = extras.getString( EXTRAS_COUPON_ID );
    	mNewIconFlag = extras.getBoolean ( EXTRA_NEW_ICON, false );
    	mTabMode = extras.getString("extra_mode", "");
    	if ( mCouponId == null || mCouponId.equals("")) {
    		throw new RuntimeException("need EXTRAS_COUPON_ID");
    	}
    	
    	// couponData の値を取得
    	mData = ActivityBridgeData.couponData;
    	// The bridge is a one-shot handoff: clearing it stops a later detail screen from picking
    	// up this coupon's data.
    	ActivityBridgeData.couponData = null;

    	mRequestURL = new RequestUrlUtil();
    	// The GET URL is the coupon base URL with the id appended, e.g. base + "123"; onResume and
    	// the consume cache clearing rely on the same form.
    	mRequestURL.setUrl(AppConfig.getURLCouponBaseForGET() + mCouponId );

    	if ( mData != null) {
        	mClient.requestCachelessGet(
        			mRequestURL.getGetUrl(),
        			CouponModel.class,
        			null);
    	}
}
	
	/**
	 * Fragmentの表示が開始されるタイミング
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// The bottom tab menu is hidden while this detail screen is visible.
		if(getActivity() != null) {
			((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}
	
	/**
	 * Fragmentの表示が終了されるタイミング
	 */
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_coupon_detail3, container, false);
    	
    	// Normally set in onCreate; this re-reads the settings in case the view is created while
    	// the field is still null.
    	if ( mTabSetting == null) {
    		// 設定値を取得
        	mTabSetting = AppConfig.getConfig().couponSettings;
    	}
    	
    	CommonDetailModel detail = AppConfig.getConfig().commonDetailModelData;
    	AppConfig config = AppConfig.getConfig();
    	
    	//initialize header
		{
			v.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
			// Back removes this fragment from the host's sub-fragment stack; the host activity
			// must implement StackEntryHolder or the cast fails.
			v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StackEntry.StackEntryHolder subFrag = (StackEntry.StackEntryHolder) mActivity;
					subFrag.popSubFragment();
				}
			});
			
			FrameLayout frg = (FrameLayout)v.findViewById(R.id.group_title);
			ImageView img = (ImageView)v.findViewById(R.id.header_image_info);
			TextView text = (TextView)v.findViewById(R.id.header_text_title);
			
			// A header background image takes priority over the background color, and a title
			// image takes priority over the title text.
			if ( mTabSetting.header.backgroundImage != null) {
				// BackgroundImage
				frg.setBackground(getDrawableExtra( getResources(), mTabSetting.header.backgroundImage));
			} else {
				// BackgroundColor
				frg.setBackgroundColor(mTabSetting.header.backgroundColor);
			}
			
			if (mTabSetting.header.titleImage != null) {
				img.setVisibility(View.VISIBLE);
				img.setImageDrawable(getDrawableExtra( getResources(), mTabSetting.header.titleImage));
			} else {
				text.setVisibility(View.VISIBLE);
				text.setText(mTabSetting.header.titleText);
				text.setTextColor(mTabSetting.header.titleFontColor);
			}
		}
    	
    	mGroupLoading = (ViewGroup)v.findViewById(R.id.group_loading);
    	// The loading group stays visible and the body hidden until showCouponState finishes,
    	// which swaps them.
    	mGroupLoading.setVisibility(View.VISIBLE);
    	mGroupBody = (ViewGroup)v.findViewById(R.id.group_body);
    	mGroupBody.setVisibility(View.GONE);
    	
    	mImageCoupon = (CustomInBoxImageView)v.findViewById(R.id.fragment_coupon_image_coupon);
    	
    	String clippingMode = "vertical";
    	// A cropMode of 1 selects horizontal clipping; every other value, including 0, keeps
    	// vertical.
    	if ( mTabSetting.cropMode == 1 ) {
    		clippingMode = "horizontal";
    	}
    	
    	mImageCoupon.setClippingMode(clippingMode);
    	mImageCoupon.setBackgroundColor(detail.detail_thumbnailBackgroundColor);
    	mImageCoupon.setVisibility(View.GONE);
    	
    	mTextLimit = (TextView)v.findViewById(R.id.fragment_coupon_text_limit);
    	// Color.parseColor throws IllegalArgumentException if the configured string is not a valid
    	// color, such as "#RRGGBB".
    	mTextLimit.setTextColor(Color.parseColor(mTabSetting.couponData.res_COUPON_detail_expirationDateTextColor));
    	mTextWarning = (TextView)v.findViewById(R.id.fragment_coupon_warning_text);
    	mNewIcon = (ImageView)v.findViewById(R.id.list_row_coupon_image_new);
    	mGroupDisable = (ViewGroup)v.findViewById(R.id.fragment_coupon_image_disable);
    	mGroupDisable2 = (ViewGroup)v.findViewById(R.id.fragment_coupon_image_disable2);
    	mGroupDisable.setVisibility(View.GONE);
    	mGroupDisable2.setVisibility(View.GONE);
    	
    	mMessageDisable  = (TextView)v.findViewById(R.id.fragment_coupon_message_disable);
    	mMessageDisable2 = (TextView)v.findViewById(R.id.fragment_coupon_message_disable2);
    	
    	mTextTitle = (TextView)v.findViewById(R.id.fragment_coupon_detail_text_title);
    	
    	mTextDate = (TextView)v.findViewById(R.id.fragment_coupon_detail_text_date);
		mTextDate.setTextColor(detail.detail_dateTextColor);

    	mTextBrand = (TextView)v.findViewById(R.id.fragment_coupon_detail_text_brand);
		mTextBrand.setTextColor(detail.detail_brandTextColor);
		// The brand line appears only when the auto-config scopeType is 2; otherwise it is removed
		// from layout even though showCouponState still sets its text.
		mTextBrand.setVisibility((MainApplication.getAutoConfig().scopeType == 2) ? View.VISIBLE : View.GONE );

    	mTextShop = (TextView)v.findViewById(R.id.fragment_coupon_detail_text_shop);
		mTextShop.setTextColor(detail.detail_shopTextColor);
    	
    	mWebView = (WebView)v.findViewById(R.id.fragment_coupon_detail_webview);
    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A fully transparent background lets the layout behind the WebView show through the HTML
		// body.
		mWebView.setBackgroundColor(0x00000000);
    	mWebView.getSettings().setJavaScriptEnabled( true );
    	//クライアントを設定
		mWebView.setWebViewClient(new WebViewClient() {

			//通信を乗っ取ってリンク開くように
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			// ページの読み込みが完了すると呼び出される
			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
			}
		});
    	
    	mButtonConsume = (CouponConsumeButton)v.findViewById(R.id.fragment_coupon_button_consume);
    	mButtonConsume.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
                switch(action)
                {
					// Returning true on ACTION_DOWN claims the gesture so the later ACTION_UP
					// reaches this listener; the task fires only if the finger stays down 3000 ms.
					case MotionEvent.ACTION_DOWN:
						mButtonConsume.setPressed(true);
                        mTimer = new Timer();
						mTimerTask = new TimerLabelTask();
						mTimer.schedule(mTimerTask, 3000);
                        return true;
					case MotionEvent.ACTION_UP:
						mButtonConsume.setPressed(false);
						// Cancelling the timer and clearing mTimerTask covers both races: a task
						// not yet run is dropped, and one already posted to the button fails its
						// identity check.
						mTimer.cancel();
						mTimerTask = null;
                        break;
                }
				return false;
			}
		});
    	
    	// Must run before onResume, because requestNewCouponState passes mCouponListener to the
    	// request.
    	setupListeners();
    	
    	// 戻るボタンの色を設定
    	setColorForHeaderButtonBack(v);
    	
    	// メニューボタンの色を設定
    	setColorForHeaderButtonMenu(v);

		return v;
	}

    /**
     * インアプリブラウザへ遷移する
     */
    private void showInAppBrowzerFragment(String detailUrl) {
		// UTM
		String utmContent = "all";
		// Maps the tab mode to a utm_content suffix, e.g. "mode_followshop" gives
		// "coupon_details_shop"; unknown or empty modes keep "all".
		if ( mTabMode.equals("mode_all") ) {
			utmContent = "all";
		} else if ( mTabMode.equals("mode_followbrand") ) {
			utmContent = "brand";
		} else if ( mTabMode.equals("mode_followshop") ) {
			utmContent = "shop";
		} else if ( mTabMode.equals("mode_like") ) {
			utmContent = "like";
		}
		
		utmContent = "coupon_details_" + utmContent;
		
		String utmCampaign = "ALL_" + mCouponId;
		String[] params = {
			"utm_source"    , "FamiliarApp",
			"utm_medium"    , "app_a",
			"utm_content"   , utmContent,
			"utm_campaign"  , utmCampaign,
		};

		String resultUrl = "";
		// Only absolute http or https URLs get the UTM parameters; anything else leaves resultUrl
		// empty, and that empty URL is both logged and passed to the browser.
		if ( detailUrl != null && !detailUrl.equals("")
				&& ( detailUrl.startsWith("http://") || detailUrl.startsWith("https://") ) ) {
			// httpから始まっていたらインアプリブラウザで
			resultUrl = AddParameterUtil.urlWithExtraParams( detailUrl, params );
		}

		// 送信するデータ
		EverforthSendLog.getInstance(getActivity()).sendLinkAction(mActivity
				, SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.COUPON_DETAIL, resultUrl, SLConst.UAConst.Mediator.COUPON, mData.getId()));

		// The browser is opened by pushing an "InAppBrowzerFragment" entry with an empty title and
		// the tagged URL.
		Bundle args = new Bundle();
		args.putString("title", "");
		args.putString("url", resultUrl);
		StackEntry nextEntry = new StackEntry("InAppBrowzerFragment", args);
		((StackEntry.StackEntryHolder)mActivity).addSubFragment(nextEntry);
    }

	/**
	 * Fragmentの表示が再開されるタイミング
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Bridged data is rendered at once; without it the coupon is fetched, and mCouponListener
		// renders it when the response arrives.
		if ( mData == null ) {
			requestNewCouponState();
		} else {
			showCouponState();
		}
	}

	private void requestNewCouponState() {
		mClient.requestGet(mRequestURL.getGetUrl(), CouponModel.class, mCouponListener);
	}
	
	
	private void showConsumeViews() {
		mCouponUsed = true;
		// Only the "onetime" coupon type gets coupon_comment_1; every other type, including null,
		// gets coupon_comment_7.
		if ( "onetime".equals (mData.getCoupontype())) {
			mMessageDisable.setText(R.string.coupon_comment_1);
		} else {
			mMessageDisable.setText(R.string.coupon_comment_7);
		}
		mGroupDisable.setVisibility(View.VISIBLE);
		mButtonConsume.setEnabled(false);
	}
	/**
	 * Expired coupons get the second overlay and a disabled consume button; the consumed overlay
	 * is left untouched.
	 */
	private void showLimitViews() {
		String warn = getString(R.string.coupon_comment_2);
		mMessageDisable2.setText(warn);
		mGroupDisable2.setVisibility(View.VISIBLE);
		mButtonConsume.setEnabled(false);
	}
	
	
	private void showCouponState() {
		{
			// An empty title keeps whatever text the layout already holds.
			String strTitle = mData.getBefore().getTitle();
			if (strTitle != null && !"".equals(strTitle)) {
				mTextTitle.setText(strTitle);
			}
		}
		{ 
			Date date = mData.getPublicAtInDate();
			if (date!=null) {
				String strDate = mFormat.format(date);
				mTextDate.setText(strDate);
			}
		}
		{
			String strText = "";
			ArrayList<BrandData> brandDataList = mData.getBrands();
			if ( brandDataList != null &&
					brandDataList.size() > 0 &&
					brandDataList.get(0).getName() != null &&
					brandDataList.get(0).getName().length() > 0 ) {
				// A full-width space is appended so the brand name stays separated from text
				// placed after it.
				strText = brandDataList.get(0).getName() + "　";
			}
			mTextBrand.setText(strText);
		}
		
		{ 
			String strText = "";
			ArrayList<ShopListModel.ShopData>  shopList = mData.getShops();
			if ( shopList != null &&
					shopList.size() > 0 &&
					shopList.get(0).getName() != null ) {
				strText = shopList.get(0).getName();
			}
			mTextShop.setText(strText);
		}
		
		// The English brand and shop names come from the first entry only and are kept only when
		// present, so earlier values survive a render without them.
		if (mData.getBrands() != null && mData.getBrands().size() > 0 && mData.getBrands().get(0).getEnglish_name() != null) {
			mEnglishBrandName = mData.getBrands().get(0).getEnglish_name();
		}
		if (mData.getShops() != null && mData.getShops().size() > 0 && mData.getShops().get(0).getEnglish_name() != null) {
			mEnglishShopName = mData.getShops().get(0).getEnglish_name();
		}

		if(mNewIconFlag){
			mNewIcon.setVisibility(View.VISIBLE);
		}
		
		long nowTime = System.currentTimeMillis();
		Date date = mData.getCouponstartInDate();
		Date dateLimit = mData.getCouponlimitInDate();
		mGroupDisable.setVisibility(View.GONE);
		mTextLimit.setVisibility(View.VISIBLE);
		String strImage = null;
		String strText = "";
		
		// The after-consumption image and comment are used when the after image URL is non-empty;
		// otherwise the before comment is used and its image only if its URL is non-null.
		if (
				mData.getAfter() != null &&
				mData.getAfter().getImageurl() != null && 
				!"".equals(mData.getAfter().getImageurl()) ) {
			strImage = S3ImageUrl.changeToDefaultImage(mData.getAfter().getImageurl());
			strText = mData.getAfter().getComment();
		} else {
			if (
					mData.getBefore() != null &&
					mData.getBefore().getImageurl() != null) {
				strImage = S3ImageUrl.changeToDefaultImage(mData.getBefore().getImageurl());
			}
			strText = mData.getBefore().getComment();
		}
		//画像
		if ( strImage != null && showThumbnailImg ) {
			
	 		mHICM.request(strImage, mImageCoupon, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {
			
				@Override
				public boolean onLoadImage(Bitmap bitmap, boolean isDefaultImage, String url,
						ImageView imageView, View view, Animation anim) {
					if (bitmap != null) {
						// The aspect ratio drives the custom view's sizing, e.g. an 800 by 400
						// bitmap gives 2.0.
						float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
						if (imageView != null) {
							((CustomInBoxImageView)imageView).setWidthDivHeightRatio(ratio);
							((CustomInBoxImageView)imageView).setImageBitmap(bitmap);
						}
					} else {
						imageView.setVisibility(View.GONE);	
					}
					return true;
				}
			
				@Override
				public boolean onFailDownload(String url, ImageView imageView, View view,
						Animation anim) {
					return false;
				}
			});		
		}
		//本文
		String header = mSetting.getString("pref_wrapper_header");
		String footer = mSetting.getString("pref_wrapper_footer");
		
		Calendar cal = Calendar.getInstance();
		// The expiry is split into template fields; Calendar.MONTH is zero-based, hence +1, and
		// each field is zero-padded, so 9:07 on 5 March becomes "03", "05", "09", "07".
		cal.setTime(dateLimit);
		String sYear   = String.valueOf(cal.get(Calendar.YEAR));
		String sMonth  = String.format("%02d", cal.get(Calendar.MONTH)+1);
		String sDate   = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		String sHour   = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
		String sMinute = String.format("%02d", cal.get(Calendar.MINUTE));
		
		String limitMessage = "";

		// The same reusable or single-use message is shown under the button and inserted into the
		// HTML as warningMessage.
		if (mData.canUseManyTimes()) {
			mTextWarning.setText(getString(R.string.coupon_comment_4));
			limitMessage = getString(R.string.coupon_comment_4);
		} else {
			mTextWarning.setText(getString(R.string.coupon_comment_5));
			limitMessage = getString(R.string.coupon_comment_5);
		}
		
		if ( mHtmlLayout ) {
			StringBuilder sb = new StringBuilder();
			
			try {
				InputStream is = getActivity().getAssets().open("coupon_limit.html");
				InputStreamReader reader = new InputStreamReader(is);
				BufferedReader buff = new BufferedReader(reader);
				// Lines are joined without separators, so the template's line breaks are dropped;
				// a read failure leaves whatever was read so far.
				String line = buff.readLine();
				while( line != null){
					sb.append(line);
					line = buff.readLine();
				}
				buff.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			// テンプレート内のプレースホルダを置換
	        String ret = sb.toString()
	        		.replaceAll("limitColor", AppConfig.getConfig().couponSettings.couponData.res_COUPON_detail_expirationDateTextColor)
	        		.replaceAll("limitYear", sYear)
	        		.replaceAll("limitMonth", sMonth)
	        		.replaceAll("limitDate", sDate)
	        		.replaceAll("limitHour", sHour)
	        		.replaceAll("limitMinute", sMinute)
	        		.replaceAll("warningMessage", limitMessage);
	        Log.d(TAG, ret, null);
			strText += ret;
		}
		// Header and footer are added only around non-empty text; empty text hides the WebView
		// entirely.
		if ( strText != null && !"".equals(strText)) {
			if (header != null) {
				strText = header + strText;
			}
			if (footer != null) {
				strText = strText + footer;
			}
            // The DOCTYPE line is stripped because the header is put in front of the body text.
            strText = strText.replace("<!DOCTYPE HTML>", "");
			// With a null base URL the HTML is loaded as inline data; links inside it go through
			// shouldOverrideUrlLoading.
			mWebView.loadDataWithBaseURL(null, strText, "text/html", "UTF-8", null);
		} else {
			mWebView.setVisibility(View.GONE);	
		}

		
		// A start time still in the future shows the second overlay with the start date in
		// format_date_1 and disables the button.
		if ( nowTime < date.getTime()) {
			String strDate = mFormat.format(date);// 使わない？
			strDate = String.format(getString(R.string.coupon_comment_9), mDateFormat.format( date ));
			mMessageDisable2.setText(strDate);
			mGroupDisable2.setVisibility(View.VISIBLE);
			mButtonConsume.setEnabled( false );
		}

		
		// The consumed check comes before the expiry check, so a used coupon past its limit shows
		// as consumed rather than expired.
		if (mRPM.isFollow(mData.getId(), mData.isShown()) || mCouponUsed) {
			showConsumeViews();
		} else if (nowTime >= dateLimit.getTime()) {
			showLimitViews();
		}
		// Viewing the coupon registers it and marks it consumed as new, then the tab badge is
		// shown only while other new coupons remain.
		mNewMan.regist(mCouponId, new Date());
		mNewMan.consume(mCouponId);
		if(getActivity() != null){
			((EFBaseActivity)getActivity()).setTabMenuNew("pref_new_coupon_manager" ,mNewMan.count() > 0);	
		}
		
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * クーポン利用ボタン長押しの判定
	 * 
	 *
	 */
	class TimerLabelTask extends TimerTask {

		/**
		 * Runs after the 3 second hold, on the main thread: the timer's thread posts it to the
		 * button, which holds it while not attached. The identity check drops a task that was
		 * cancelled or replaced by a newer press.
		 */
		@Override
		public void run() {
			// The dialog and views must be touched on the main thread, so the timer thread
			// re-posts this task there.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				mButtonConsume.post(this);
				return;
			}
			if (mTimerTask != this || mTimerTask == null) {
				return;
			}
			// Reusable coupons get coupon_comment_6 and single-use ones coupon_comment_8 as the
			// confirmation text.
			CustomDialog dialog = new CustomDialog();
			if (mData.canUseManyTimes()) {
				dialog.setMessage(getString(R.string.coupon_comment_6));	
			} else {
				dialog.setMessage(getString(R.string.coupon_comment_8));
			}
			
			dialog.setResouce(R.layout.dialog_alert_common_yesno);
			dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
				
				@Override
				public void onClickCustomDialog(CustomDialog.CustomAction action) {
					// Only action 0 consumes; every other dialog action leaves the coupon
					// unchanged.
					if(action.action == 0) {
						// The consumed overlay is shown before the request is queued, so the UI
						// does not wait on the network.
						showConsumeViews();
						
						// "onetime" coupons use addRquestFollow with the id passed separately;
						// other types POST to the base URL with the id appended.
						if ("onetime".equals (mData.getCoupontype())) {
							mRPM.addRquestFollow(
									AppConfig.getURLCouponconsumeBaseForPOST(),
									mCouponId,
									"POST", true, "coupon_consume" );
						} else {
							mRPM.addRequest(
									AppConfig.getURLCouponconsumeBaseForPOST() + mCouponId,
									"POST",
									null
									);
						}
						
						String url;
						// クーポン情報
						url = AppConfig.getURLCouponBaseForGET() + mCouponId;
						// The coupon's own GET URL and the URL built on the same base from the
						// user's uuid are both passed to clearStartWith after consumption.
						mClient.clearStartWith(url);
						
						// UUID辞書情報 
						String uuid = EverforthOAuth20StatusManager.getInstance(getActivity()).get().uuid;
						url = AppConfig.getURLCouponBaseForGET() + uuid;
						mClient.clearStartWith(url);
						
						// コンシュームログ
						EverforthSendLog.getInstance(getActivity()).sendActionWithLabel(getActivity()
				    			, SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.CONSUME, SLConst.UAConst.MediaContext.COUPON_DETAIL, SLConst.UAConst.Resouce.COUPON, mCouponId));
						
					}
				}
			});
			// The dialog is shown with this fragment's tag through the fragment manager.
			dialog.show(getFragmentManager(), getTag());
		}		
	}
	

	private void setupListeners() {
		// FailOverOnLoadListener receives the activity and client; only onLoad is overridden,
		// which replaces mData and renders it.
		mCouponListener = new FailOverOnLoadListener<CouponModel>(getActivity(), mClient){

			@Override
			public void onLoad(String url, CouponModel response) {
				Log.d(TAG, "mCouponListener.onLoad()");
		    	mData = response.getData();
		    	showCouponState();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so this fragment handles none.
		return false;
	}

	@Override
	public void initUI() {
		
	}

	@Override
	public void reloadWithData(Bundle reloadData) {
		
	}
	
    private Drawable getDrawableExtra(Resources r, int id) {
    	// A null theme is passed, so theme attributes in the drawable are not resolved.
    	return ResourcesCompat.getDrawable(r, id, null);
    }
}
