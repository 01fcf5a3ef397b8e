/*
 * Shows one blog post. The post id from the arguments drives a detail request, that reply's
 * using_to entries drive a second request for related products, and only after both replies does
 * showDetail fill the texts, the like button and a WebView holding the post HTML plus a generated
 * product grid. When a page finishes loading, a delayed task restores the saved scroll position
 * and injects CSS sized to the WebView width. Links tapped in the post leave the WebView through
 * an ACTION_VIEW intent, and web links get tracking parameters added. The build config's shop or
 * staff mode decides whether the author line shows the first shop or a staff member found through
 * the post's tags.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonDetailModel;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.BlogContentData;
import com.seldezo.androidstudiotemplate.model.BlogDetailModel;
import com.seldezo.androidstudiotemplate.model.BlogProductData;
import com.seldezo.androidstudiotemplate.model.BlogProductModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.CircleTransform;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.seldezo.androidstudiotemplate.view.CommonLikeButton;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.view.ObservableScrollView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * ブログ詳細画面.
 *
 */
public class BlogDetailFragment extends EFBaseCustomFragment {

  // ログ用タグ
  private static final String TAG = "BlogDetailFragment";

  /**
   * Argument key for the blog id. onCreate throws a RuntimeException when it is absent, and the id
   * is appended to the detail URL.
   */
  public static final String EXTRAS_ID = "extras_id";
  /**
   * Argument key for a boolean that makes showDetail reveal the new icon when true; it defaults to
   * false.
   */
  public static final String EXTRA_NEW_ICON = "extra_new_icon";


  /**
   * Argument key that seeds mStaffPathname; staff mode replaces it with the pathname of the first
   * matching staff tag.
   */
  public static final String EXTRA_PATHNAME = "pathname";

  /**
   * LINEのアプリケーションID
   */
  private static final String LINE_APP_ID = "jp.naver.line.android";

  /**
   * タブ設定
   */
  private TCommonSettingModel mTabSetting;

  /**
   * Passed to the staff page as extras_staff_pathname; it stays null when the argument is missing
   * and no staff tag is found.
   */
  private String mStaffPathname;

  private ViewGroup mGroupLoading;
  private ViewGroup mGroupBody;
  private TextView mTextHeaderTitle;
  private TextView mTextTitle;
  private TextView shopLinkTextView;
  private TextView mTextBrand;
  private TextView mTextShop;
  private TextView mTextStaff;
  private TextView mTextDate;
  private ImageView mNewIcon;
  private CustomInBoxImageView staffImageView;
  private WebView mWebView;
  private CommonLikeButton mIButtonLiked;

  private ObservableScrollView mScrollView;
  private NewStatusManager mNewMan;

  /**
   * シェアボタン
   */
  private FloatingActionMenu mButtonsView;
  private FloatingActionButton mSharingTwitter;
  private FloatingActionButton mSharingLine;
  private FloatingActionButton mSharingFacebook;
  private ViewGroup mSharingGroup;
  private String mSharingUrl = "";

  private ShopListModel.ShopData mShopData = null;

  /**
   * ブログ詳細のデータ
   */
  private BlogContentData mBlogData;
  private String mBlogId;
  private SimpleDateFormat mFormat;

  /**
   * HTML of the related product grid, appended after the post content; it stays empty when the
   * product list is empty, so nothing is added.
   */
  private String mProductHtmlString = "";
  private final boolean mIsShowingContent = false;

  /** スクロールY軸の状態保持用 */
  private int mScrollY;

  /**
   * One builder is shared by the detail and product requests. Each use clears its parameters
   * first, because the product step repoints it to a different URL.
   */
  private RequestUrlUtil mRequestURL;
  private FailOverOnLoadListener<BlogDetailModel> mBlogDetailListener;
  private FailOverOnLoadListener<BlogProductModel> mBlogProductListener;

  /**
   * Read once from EXTRA_NEW_ICON; it only ever turns the new icon on, never off.
   */
  private Boolean mNewIconFlag;

  private boolean mReloadNew = false;

  boolean isSelected = false;

  /**
   * English names of the first brand and shop. showDetail fills them and the link handler joins
   * them into the utm_campaign value; they are empty until the post has loaded.
   */
  private String mEnglishBrandName = "";
  private String mEnglishShopName = "";

  /**
   * Value of the extra_mode argument, mapped to the utm_content suffix in the link handler; an
   * unknown or empty mode falls back to all.
   */
  private String mTabMode = "";

  public BlogDetailFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mTabSetting = AppConfig.getConfig().blogSettings;
    // The last argument is 14 days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000. The
    // same preference name is used again when showDetail updates the tab badge.
    mNewMan = new NewStatusManager(getActivity(), "pref_new_blog_manager", 14L * 24 * 60 * 60 * 1000);

    String format;
    // A configured date format is used only when it is non-null and non-empty; otherwise the
    // string resource is used. The pattern is parsed once here and reused by showDetail.
    if(MainApplication.getAutoConfig().dateFormat != null && !MainApplication.getAutoConfig().dateFormat.equals("")) {
      format = MainApplication.getAutoConfig().dateFormat;
    } else {
      format = getActivity().getResources().getString(R.string.format_date);
    }
    mFormat = new SimpleDateFormat(format);
    mStaffPathname = null;
    //ブログ詳細IDを取得
    Bundle bundle = this.getArguments();
    // Missing arguments and a missing id both fail fast with the same message, so the fragment
    // never runs without an id.
    if( bundle == null ) {
      throw new RuntimeException("need EXTRAS_ID");
    }

    reloadWithData(bundle);

    mTabMode = bundle.getString("extra_mode", "");
    mBlogId = bundle.getString(EXTRAS_ID);
    if( mBlogId == null ) {
      throw new RuntimeException("need EXTRAS_ID");
    }

    mNewIconFlag = bundle.getBoolean(EXTRA_NEW_ICON, false);
    mStaffPathname = bundle.getString(EXTRA_PATHNAME, null);
    mRequestURL = new RequestUrlUtil();
    // The first detail URL is the GET base plus the id, with like=true and a with list. onResume
    // rebuilds this request before sending it, so any change here must be made there too.
    mRequestURL.setUrl(AppConfig.getURLBlogDetailBaseForGET()+ mBlogId);
    mRequestURL.putParam("like", "true");
    mRequestURL.putParam("with", "like,using_to,content");

    if( mBlogData != null ) {
      mClient.requestCachelessGet(mRequestURL.getGetUrl(), BlogDetailModel.class, null);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Reads the blog settings again if onCreate did not set them.
    if(mTabSetting == null) {
      mTabSetting = AppConfig.getConfig().blogSettings;
    }

    View vWindow = inflater.inflate(R.layout.fragment_blog_detail, container, false);

    vWindow.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
    vWindow.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
    setBackButtonState(vWindow);
    AppConfig.getConfig();
    vWindow.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);

    FrameLayout mTitleGroup = (FrameLayout) vWindow.findViewById(R.id.group_title);
    ImageView mImageTitle = (ImageView) vWindow.findViewById(R.id.header_image_info);
    TextView mTextTitle2 = (TextView) vWindow.findViewById(R.id.header_text_title);

    // Header styling comes from the blog tab settings: a background image resource takes the place
    // of a plain color, and a title image takes the place of the title text and its color.
    if( mTabSetting.header.backgroundImage != null ) {
      mTitleGroup.setBackground( getDrawableExtra(getResources(), mTabSetting.header.backgroundImage) );
    } else {
      mTitleGroup.setBackgroundColor( mTabSetting.header.backgroundColor );
    }

    if( mTabSetting.header.titleImage != null ) {
      mImageTitle.setVisibility(View.VISIBLE);
      mImageTitle.setImageDrawable( getDrawableExtra(getResources(), mTabSetting.header.titleImage) );
    } else {
      mTextTitle2.setVisibility(View.VISIBLE);
      mTextTitle2.setText( mTabSetting.header.titleText );
      mTextTitle2.setTextColor(mTabSetting.header.titleFontColor);
    }

    mGroupLoading = (ViewGroup) vWindow.findViewById(R.id.group_loading);
    mGroupBody = (ViewGroup) vWindow.findViewById(R.id.group_body);

    CommonDetailModel data = AppConfig.getConfig().commonDetailModelData;
    //ブログ詳細で表示するTextViewつなげていく＜ID＞

    //タイトル
    mTextTitle = (TextView) vWindow.findViewById(R.id.fragment_blog_detail_text_title);
    //店舗
    shopLinkTextView = (TextView) vWindow.findViewById(R.id.shop_link_text);
    //スタッフ用写真
    staffImageView = (CustomInBoxImageView) vWindow.findViewById(R.id.staff_image);
    //いいねボタン<ID>
    mIButtonLiked = (CommonLikeButton) vWindow.findViewById(R.id.fragment_blog_detail_button_like);
    // The like button starts hidden and is shown only when some blog tab has mode_like; showDetail
    // repeats this check after the data arrives.
    mIButtonLiked.setVisibility(View.GONE);
    if(showButtonLiked(AppConfig.getConfig().blogSettings)) {
      mIButtonLiked.setVisibility(View.VISIBLE);
      mIButtonLiked.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the new checked state, logs LIKE or UNLIKE, stores it on the loaded post, passes
          // it to mRPM as a PUT like request and raises the need_to_refresh_blog_like setting.
          boolean liked = ((CommonLikeButton) v).isChecked();
          String id = mBlogData.getId();
          EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(liked ? SLConst.UAConst.Kind.LIKE : SLConst.UAConst.Kind.UNLIKE, SLConst.UAConst.MediaContext.BLOG_DETAIL, SLConst.UAConst.Resouce.BLOG, id));
          mBlogData.setLike(liked);
          mRPM.addRquestFollow( AppConfig.getURLBlogLikeBaseForPOST(), mBlogId, "PUT", "like", liked, "blog_like");
          mSetting.setBoolean("need_to_refresh_blog_like", true);
        }
      });
    } else {
      mIButtonLiked.setVisibility(View.GONE);
    }

    // 日付
    mTextDate = (TextView) vWindow.findViewById(R.id.fragment_blog_detail_text_date);
    mTextDate.setTextColor(data.detail_dateTextColor);

    //ブランド名
    mTextBrand = (TextView) vWindow.findViewById(R.id.fragment_blog_detail_text_brand);
    mTextBrand.setTextColor(data.detail_brandTextColor);
    // The brand name is shown only when the auto config scopeType equals 2; any other value hides
    // it.
    mTextBrand.setVisibility(MainApplication.getAutoConfig().scopeType == 2 ? View.VISIBLE : View.GONE);

    //店舗名
    mTextShop = (TextView) vWindow.findViewById(R.id.fragment_blog_detail_text_shop);
    mTextShop.setTextColor(data.detail_shopTextColor);
    mTextStaff = (TextView) vWindow.findViewById(R.id.fragment_blog_detail_text_staff);

    //スクロールする部分
    mScrollView = (ObservableScrollView) vWindow.findViewById(R.id.fragment_blog_detail_scrollview);

    mNewIcon = (ImageView) vWindow.findViewById(R.id.list_row_news_image_new);

    //WebView
    mWebView = (WebView) vWindow.findViewById(R.id.fragment_blog_detail_webview);
    mWebView.setVerticalScrollbarOverlay(true);
    // A color of 0 is fully transparent, so the layout background shows behind the post.
    mWebView.setBackgroundColor(0); // Transparent
    // JavaScript is needed both for the height fix interface added next and for the CSS injected
    // after each page load.
    mWebView.getSettings().setJavaScriptEnabled(true);
    WebViewHeightFixJSI.addToWebView(mActivity, mWebView);

    mWebView.setWebViewClient(new WebViewClient(){
      @Override
      public boolean shouldOverrideUrlLoading(WebView end, String url){
        // Maps the tab mode to the utm_content suffix; for example, mode_followshop gives
        // blog_details_shop.
        String mediaString = "all";
        if (mTabMode.equals("mode_all"))                mediaString = "all";
        else if (mTabMode.equals("mode_followbrand"))   mediaString = "brand";
        else if (mTabMode.equals("mode_followshop"))    mediaString = "shop";
        else if (mTabMode.equals("mode_like"))          mediaString = "like";

        // Tracking pairs are listed as key, value, key, value. utm_campaign joins brand, shop and
        // post id, for example brandA_shopB_123; empty names leave bare underscores.
        String[] extraParams = {
            "utm_source", "FamiliarApp",
            "utm_medium", "app_a",
            "utm_content", "blog_details_" + mediaString,
            "utm_campaign", mEnglishBrandName + "_" + mEnglishShopName + "_" + mBlogData.getId()
        };

        String convertedUrl = "";
        // Only http and https links get the tracking parameters, and mailto and tel links pass
        // through unchanged. Any other scheme, or a null URL, returns false so the WebView handles
        // it itself.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
          convertedUrl = AddParameterUtil.urlWithExtraParams(url, extraParams);
        } else if (url != null && (url.startsWith("mailto:") || url.startsWith("tel:"))) {
          convertedUrl = url;
        } else {
          return false;
        }
        // All spaces are removed before the link is logged and handed to an external ACTION_VIEW
        // activity. Returning true stops the WebView from loading the link.
        convertedUrl = convertedUrl.replace(" ","");
        EverforthSendLog.getInstance(getActivity()).sendLinkAction(mActivity, SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.BLOG_DETAIL, convertedUrl, SLConst.UAConst.Mediator.BLOG, mBlogData.getId()));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(convertedUrl));
        startActivity(i);
        return true;
      }

      @Override
      public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);

        // The height is fixed first. The rest of the work is posted 500 ms later on the thread
        // running onPageFinished, and it returns early if the fragment has left its activity by
        // then.
        WebViewHeightFixJSI.fixWebViewHeight(mWebView);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() == null) {
              return;
            }
            // A positive saved offset is restored before the listener is attached, and the
            // listener then keeps mScrollY current, so a recreated view returns to where the
            // reader left off.
            if (mScrollY > 0) {
              mScrollView.scrollTo(0, mScrollY);
            }
            mScrollView.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener(){
              @Override
              public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                mScrollY = y;
              }
            });


            getDisplaySize(getActivity());

            // Item width is found by taking the WebView width less 30 px, dividing by 5,
            // subtracting 12 and converting to dp. For a 1080 px WebView at density 3.0 that is
            // (1050 / 5 − 12) / 3 = 66 dp, and the height is 3 × 66 / 2 = 99 dp.
            float webViewWidth = mWebView.getWidth() - 30;

            float fillAllowNum = 5;
            // 関連商品1件あたりの幅と高さ(dp)
            float relativeItemWidth = convertPx2Dp((int) (webViewWidth / fillAllowNum - 12), getContext());
            float relativeItemHeight = 3 * relativeItemWidth / 2;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              // Remote WebView debugging is switched on only for builds flagged debuggable.
              WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            String iPhoneCss = " .cf:after {  content: url(data:image/gif;base64,R0lGODlhAQABAIAAAP//////zCH5BAEHAAAALAAAAAABAAEAAAICRAEAOw==);  display: block;  clear: both;  height: 0;} .iosembed-related-product ._caption { padding: 20px 0 10px;} .iosembed-related-product-item ._product {  margin: 0;  padding: 0;  display: block;  float: left;  width: relativeItemWidthpx;  vertical-align: top;  margin-right: 10px;  margin-bottom: 8px;} .iosembed-related-product-item ._product:nth-of-type(4n) { margin-right: 0px; } .iosembed-related-product-item img { width: relativeItemWidthpx; height: auto; } .iosembed-related-product-item ._paragraph { font-size: 9px; line-height: 1.2; padding: 0; margin: 2px 0; } .iosembed-related-product-item a:link{text-decoration: none!important;color: #202020}, .iosembed-related-product a:visited { color: #202020 } ";
            // Every relativeItemWidth token in the CSS becomes the formatted width, so
            // relativeItemWidthpx turns into, for example, 66.000000px.
            String a = iPhoneCss.replace("relativeItemWidth", String.format("%f", relativeItemWidth)).replace("relativeItemHeight", String.format("%f", relativeItemHeight));
            StringBuilder sb = new StringBuilder();

            sb.append(" var style = document.createElement('style');");
            sb.append("style.type = 'text/css';");
            // The CSS goes inside a double-quoted JavaScript string, so it must not contain double
            // quotes. The script then appends a style element to the page head.
            sb.append(String.format("var cssContent = document.createTextNode(\"%s\");", a));
            sb.append("style.appendChild(cssContent);");
            sb.append("document.getElementsByTagName('head')[0].appendChild(style);");

            sb.append("return 'test';");
            // Before API 19 the script goes through loadUrl. From API 19 it is wrapped in an
            // immediately invoked function and run with evaluateJavascript, and its result is
            // ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
              // in Android < 4.4
              mWebView.loadUrl(sb.toString());
            } else {
              mWebView.evaluateJavascript("(function(){" + sb.toString() + "})();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                  Log.d("", "");
                }
              });
            }
          }
        }, 500);
      }
    });

    // Listeners are created here, before onResume sends the first detail request with
    // mBlogDetailListener.
    setupListeners();
    setColorForHeaderButtonBack(vWindow);
    setColorForHeaderButtonMenu(vWindow);
    return vWindow;
  }

  @Override
  public void initUI() {

  }

  @Override
  public void onStart() {
    super.onStart();
    // Hides the host activity's tab menu with an animation while this screen is shown; the host
    // must be an EFBaseActivity for the cast.
    if(getActivity() != null){
      ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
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
    // Every resume shows the loading view. Without loaded data, the detail request is rebuilt and
    // sent; with data, showDetail redraws straight away.
    mGroupLoading.setVisibility(View.VISIBLE);
    mGroupBody.setVisibility(View.GONE);
    if( mBlogData == null ) {
      mIButtonLiked.setVisibility(View.GONE);
      // Parameters are cleared because the product request leaves ids and _execution_mode on the
      // same builder.
      mRequestURL.clreaAllParams();
      mRequestURL.setUrl(AppConfig.getURLBlogDetailBaseForGET() + mBlogId);
      mRequestURL.putParam("like", "true");
      mRequestURL.putParam("with", "using_to,like,content");
      mClient.requestCachelessGet(mRequestURL.getGetUrl(), BlogDetailModel.class, mBlogDetailListener);
    } else {
      showDetail();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // When mReloadNew is set, raises the follow-related refresh flags for the other tabs once,
    // then resets it.
    if(mReloadNew){
      Log.d("TEST", "followed");
      mSetting.setBoolean("need_to_refresh_shop_follow", true);
      mSetting.setBoolean("need_to_refresh_blog_followshop", true);
      mSetting.setBoolean("need_to_refresh_news_follow", true);
      mSetting.setBoolean("need_to_refresh_message_follow", true);
      mSetting.setBoolean("need_to_refresh_coupon", true);
      mSetting.setBoolean("need_to_refresh_styling_follow", true);
      mSetting.setBoolean("followed_shop", true);
      mReloadNew = false;
    }
  }

  private void setupListeners() {
    // On a detail reply, stores the post and then requests its related products by the ids in
    // using_to. The ids are joined with %2C, an encoded comma; for example, 10, 11 and 12 give
    // 10%2C11%2C12.
    mBlogDetailListener = new FailOverOnLoadListener<BlogDetailModel>(getActivity(), mClient) {
      @Override
      public void onLoad(String url, BlogDetailModel model) {
        Log.d(TAG, "mBlogDetailListener onLoad()");
        mBlogData = model.getData();

        mRequestURL.clreaAllParams();

        mRequestURL.setUrl(AppConfig.getURLBlogProductForGET());

        StringBuilder ids = new StringBuilder();
        for(int i = 0; i < mBlogData.getUsing_to().size(); i++) {
          if(i != 0) {
            ids.append("%2C");
          }
          ids.append(mBlogData.getUsing_to().get(i).getId());
        }
        mRequestURL.putParam("ids", ids.toString());
        mRequestURL.putParam("_execution_mode", "dev");
        mClient.requestCachelessGet(mRequestURL.getGetUrl(), BlogProductModel.class, mBlogProductListener);
      }
    };

    mBlogProductListener = new FailOverOnLoadListener<BlogProductModel>(getActivity(), mClient) {
      @Override
      public void onLoad(String url, BlogProductModel model) {
        // On a product reply, builds the grid HTML and only then calls showDetail, so the body
        // appears after both requests succeed. The failure path only delegates to the base
        // listener and does not call showDetail.
        ArrayList<BlogProductData> products = model.getData();
        mProductHtmlString = createProductHtml(products);
        showDetail();
      }

      @Override
      public void onFailAccess(String url, String errorMessage, int code, boolean isNetworkError) {
        super.onFailAccess(url, errorMessage, code, isNetworkError);
      }
    };
  }

  /**
   * Builds the related products block as rows of up to four linked items, each with its first
   * image's url_xs, its name and its price. The outer loop advances only through the inner one, so
   * six products give one row of four and one of two. An empty list returns an empty string.
   */
  private String createProductHtml(ArrayList<BlogProductData> productDatas) {
    String retHtml = "";
    String lineHtml = "";
    if(productDatas.size() > 0) {
      for (int i = 0; i < productDatas.size(); ) {
        lineHtml += "<div class='_line cf'>";
        for (int j = 0; j < 4 && i < productDatas.size(); i++, j++) {
          BlogProductData data = productDatas.get(i);

          String priceString = "";
          // A product on sale uses its sell price; otherwise it uses the list price, then the sell
          // price. Positive prices are formatted with Japanese grouping; for example, 12800 gives
          // ¥12,800.
          if (data.isOn_sale()) {
            if (data.getSell_price() > 0) {
              priceString = String.format(Locale.JAPAN, "¥%,d", data.getSell_price());
            } else {
              priceString = "¥---";
            }
          } else {
            if (data.getPrice() > 0) {
              priceString = String.format(Locale.JAPAN, "¥%,d", data.getPrice());
            } else {
              if (data.getSell_price() > 0) {
                priceString = String.format(Locale.JAPAN, "¥%,d", data.getSell_price());
              } else {
                priceString = "¥---";
              }
            }
          }
          String productName = data.getProduct_name() != null && data.getProduct_name().length() > 0 ? data.getProduct_name() : "";
          // Every case that reached a placeholder above ends as ¥-: a sale with no sell price, or
          // no list price and no sell price.
          if (data.getSell_price() <= 0 && (data.isOn_sale() || data.getPrice() <= 0)) {
            priceString = "¥-";
          }
          String imageUrl = "";
          ArrayList<ImageData> imageList = data.getImages();
          if (imageList != null && imageList.size() > 0 && imageList.get(0).getUrl_xs() != null) {
            imageUrl = imageList.get(0).getUrl_xs();
          }
          // URL, image and name are HTML-escaped, while the price string is inserted as is. A null
          // URL or name becomes the text null through String.valueOf.
          lineHtml += String.format("<a class='_product' href='%s'>" +
                  "  <img src='%s' />" +
                  "  <p class='_paragraph'>%s</p>" +
                  "  <p class='_paragraph'>%s</p>" +
                  "</a>",
              TextUtils.htmlEncode(String.valueOf(data.getUrl())),
              TextUtils.htmlEncode(imageUrl),
              TextUtils.htmlEncode(String.valueOf(data.getProduct_name())),
              priceString);
        }
        lineHtml += "</div>";
      }
      // Wraps the rows in the container whose class names match the CSS injected after page load.
      retHtml = String.format(Locale.JAPAN,
          "<div id='js-iosembed-related-product' class='iosembed-related-product' >" +
              " <div style=\"font-size:1.3em; color:#000000; padding: 20px 0 10px;\"> 関連商品" +
        "  </div>" +
              "  <div class='iosembed-related-product-item'>%s</div>" +
              "</div>",
              lineHtml);
    }
    return retHtml;
  }

  private void showDetail() {
    AutoBuildConfigModel config = MainApplication.getAutoConfig();

    // The staff name stays hidden unless the staff lookup below finds a record with an image.
    mTextStaff.setVisibility(View.INVISIBLE);

    // Shop mode always uses the shop link. Staff mode falls back to it when
    // ShopListFragment.isStaff rejects the tags, no tag matches the prefix, or the staff record
    // has no image. If neither mode is set, the link line is left as it was.
    if (config.isShopMode()) {
      showDetailShopMode();
    } else if (config.isStaffMode()) {
      if (ShopListFragment.isStaff(mBlogData.getTags())) {
        // The staff link opens the staff page for the first shop and passes mStaffPathname; it
        // does nothing when the post has no shops.
        shopLinkTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            //遷移先のタッチイベント
            if (mBlogData.getShops() == null || mBlogData.getShops().isEmpty()) {
              return;
            }
            Bundle bundle = new Bundle();
            bundle.putString( "extras_shop_id", mBlogData.getShops().get(0).getId() );
            bundle.putString( "extras_shop_or_staff", "staff" );
            bundle.putString( "extras_staff_pathname", mStaffPathname );
            Fragment fragment = new ShopStaffTopFragment();
            fragment.setArguments(bundle);
            StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
            showSubFragment( fragment, entry );
          }
        });

        //スタッフのタグを検索
        ArrayList<TagsListModel.TagsData> tagsData = mBlogData.getTags();
        TagsListModel.TagsData staffTag = null;
        // Takes the first tag whose pathname starts with the staff prefix string resource.
        for (TagsListModel.TagsData tag : tagsData) {
          if (tag.getPathname().startsWith(getContext().getString(R.string.staff_pathname_prefix))) {
            config.isStaffMode();
            staffTag = tag;
            break;
          }
        }

        if (staffTag != null) {
          mStaffPathname = staffTag.getPathname();
          // Looks up the staff record by that tag pathname. The reply arrives after the rest of
          // showDetail has run, so these views update later.
          RequestUrlUtil shopRequestUrl = new RequestUrlUtil();
          shopRequestUrl.setUrl(AppConfig.getURLShopsForGET());
          shopRequestUrl.putParam("_execution_mode", "production");
          shopRequestUrl.putParam("tags", staffTag.getPathname());
          shopRequestUrl.putParam("with", "content%2Clike%2Cusing_to");
          mClient.requestCachelessGet(shopRequestUrl.getGetUrl(), ShopListModel.class,
              new FailOverOnLoadListener<ShopListModel>(getContext(), mClient) {
            @Override
            public void onLoad(String url, ShopListModel model) {
              // Only the first record is used. The link text, the name and a circle-cropped image
              // appear only when that record has a first image URL.
              if (model.getData().size() > 0) {
                ShopListModel.ShopData staffData = model.getData().get(0);
                if (staffData.getImages() != null && staffData.getImages().size() > 0 && staffData.getImages().get(0).getUrl() != null) {
                  shopLinkTextView.setText(Html.fromHtml("<u>このスタッフの投稿をみる>></u>"));
                  Log.d("staff image", staffData.getImages().get(0).getUrl());
                  mTextStaff.setVisibility(View.VISIBLE);
                  mTextStaff.setText(staffData.getName());
                  Picasso.get()
                      .load(staffData.getImages().get(0).getUrl())
                      .placeholder(R.drawable.nowloading)
                      .transform(new CircleTransform())
                      .into(staffImageView);
                } else {
                  showDetailShopMode();
                }
              } else {
                showDetailShopMode();
              }
            }
          });
        } else {
          showDetailShopMode();
        }
      } else {
        showDetailShopMode();
      }
    }

    // Title and date replace the layout text only when present.
    String title = mBlogData.getTitle();
    if( title != null && !"".equals(title) ) {
      mTextTitle.setText(title);
    }

    Date date = mBlogData.getPublicAtInDate();
    if( date != null ) {
      String dateString = mFormat.format(date);
      mTextDate.setText(dateString);
    }

    //ブランド名と店舗名
    String brandName = "";
    String shopName = "";
    // Brand and shop names default to empty strings. Any exception while reading them is logged
    // and keeps whatever was found so far.
    try {
      if (mBlogData.getBrands() != null && mBlogData.getBrands().size() > 0 && mBlogData.getBrands().get(0).getName() != null && mBlogData.getBrands().get(0).getName().length() > 0) {
        brandName = mBlogData.getBrands().get(0).getName();
      }
      ArrayList<ShopListModel.ShopData> shopDatas = mBlogData.getShops();
      if (shopDatas != null && shopDatas.size() > 0 && shopDatas.get(0).getName() != null) {
        shopName = shopDatas.get(0).getName();
      }
    } catch (Exception e) {
      Log.e("BlogDetailFragment", e.getMessage(), e);
    }
    mTextShop.setText(shopName);
    mTextBrand.setText(brandName);

    // English names are kept only when present, so a missing one keeps its previous value, which
    // starts empty.
    if (mBlogData.getBrands() != null && mBlogData.getBrands().size() > 0 && mBlogData.getBrands().get(0).getEnglish_name() != null) {
      mEnglishBrandName = mBlogData.getBrands().get(0).getEnglish_name();
    }
    if (mBlogData.getShops() != null && mBlogData.getShops().size() > 0 && mBlogData.getShops().get(0).getEnglish_name() != null) {
      mEnglishShopName = mBlogData.getShops().get(0).getEnglish_name();
    }

    String content = mBlogData.getContent();

    // Post HTML is wrapped as header + content + product grid + footer, taken from stored
    // settings. A null header or footer is skipped, and an empty post loads nothing.
    String header = mSetting.getString("pref_wrapper_header_for_blog");
    String footer = mSetting.getString("pref_wrapper_footer_for_blog");
    if( content != null && !"".equals(content) ) {
      if (header != null) {
        content = header + content;
      }
      if (mProductHtmlString != null) {
        content += mProductHtmlString;
      }
      if( footer != null ) {
        content += footer;
      }
      // Only the exact uppercase <!DOCTYPE HTML> is removed before the height fix script is
      // injected. A null base URL loads the HTML as data.
      content = content.replace("<!DOCTYPE HTML>", "");
      content = WebViewHeightFixJSI.injectJavascript(content);
      mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
    // The checked state comes from mRPM.isFollow, with the server's like flag, or false when that
    // is null, as the default.
    boolean liked = mRPM.isFollow(mBlogData.getId(), (mBlogData.isLike() != null) ? mBlogData.isLike() : false);
    mIButtonLiked.setChecked(liked);
    mIButtonLiked.setVisibility(showButtonLiked(AppConfig.getConfig().blogSettings) ? View.VISIBLE : View.GONE);
    if(mNewIconFlag) {
      mNewIcon.setVisibility(View.VISIBLE);
    }
    // Marks this id as consumed in the new status manager, then shows the tab's new marker only
    // while the count stays above zero.
    mNewMan.consume(mBlogId);
    if (getActivity() != null) {
      ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
    }
    // Swaps the loading view for the body once the data has been applied.
    mGroupLoading.setVisibility(View.GONE);
    mGroupBody.setVisibility(View.VISIBLE);
  }

  /**
   * Sets the link text and makes the link open the first shop's page as shop; the round image
   * shows the first shop's first image.
   */
  private void showDetailShopMode() {
    shopLinkTextView.setText(Html.fromHtml("<u>このショップの投稿をみる>></u>"));
    shopLinkTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //遷移先のタッチイベント
        if (mBlogData.getShops() == null || mBlogData.getShops().isEmpty()) {
          return;
        }
        Bundle bundle = new Bundle();
        bundle.putString( "extras_shop_id", mBlogData.getShops().get(0).getId() );
        bundle.putString( "extras_shop_or_staff", "shop" );
        Fragment fragment = new ShopStaffTopFragment();
        fragment.setArguments(bundle);
        StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
        showSubFragment( fragment, entry );

      }
    });

    // The image loads only when the first shop has a first image with a URL. A present image with
    // no URL hides the view, while a shop without images leaves the view unchanged.
    ArrayList<ShopListModel.ShopData> shops = mBlogData.getShops();
    if (shops.size() > 0 && shops.get(0) != null && shops.get(0).getImages() != null && shops.get(0).getImages().size() > 0) {
      ImageData shopImage = shops.get(0).getImages().get(0);
      if(shopImage != null && shopImage.getUrl() != null) {
        String shopUrl = shopImage.getUrl();
        Log.d("shopUrl = ", shopUrl);
        if (shopUrl != null && staffImageView != null) {
          staffImageView.setVisibility(View.VISIBLE);
          Log.d("shopUrl", "request start");
          Picasso.get().load(shopUrl)
              .placeholder(R.drawable.nowloading)
              .transform(new CircleTransform())
              .into(staffImageView);
        } else {
          Log.d("shopUrl", "request failed");
          staffImageView.setVisibility(View.GONE);
        }
      } else {
        Log.d("shopUrl", "request failed");
        staffImageView.setVisibility(View.GONE);
      }
    }
  }

  private void showDetailStaffMode() {
  }

  @Override
  public void reloadWithData(Bundle data) {
    Log.d(TAG, "reloadWithData");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returns false, so the key event is not consumed here.
    return false;
  }

  private Drawable getDrawableExtra(Resources res, int id) {
    // Loads a drawable resource with no theme.
    return ResourcesCompat.getDrawable(res, id, null);
  }

  /**
   * Builds a relative share path /brand/<brand>/shop/<shop>/<shortid> from the English brand and
   * shop names and the short id; for example, abc, def and g1 give /brand/abc/shop/def/g1. If any
   * part is missing or empty, the result is an empty string.
   */
  private String getShareUrl() {
    String shareUrl = "";
    String brandEngName = "";
    String shopEngName = "";
    String titleEngName = "";
    if(mBlogData.getBrands().size() > 0 && mBlogData.getBrands().get(0).getEnglish_name() != null
        && mBlogData.getBrands().get(0).getEnglish_name().length() > 0) {
      brandEngName = mBlogData.getBrands().get(0).getEnglish_name();
    }
    if(mBlogData.getShops().size() > 0 && ((ShopListModel.ShopData) mBlogData.getShops().get(0)).getEnglish_name() != null
        && ((ShopListModel.ShopData) mBlogData.getShops().get(0)).getEnglish_name().length() > 0) {
      shopEngName = ((ShopListModel.ShopData) mBlogData.getShops().get(0)).getEnglish_name();
    }
    if(mBlogData.getShortid() != null) {
      titleEngName =  mBlogData.getShortid();
    }
    if(!brandEngName.equals("") && !shopEngName.equals("") && !titleEngName.equals("")) {
      shareUrl = String.format("%s/brand/%s/shop/%s/%s", "", brandEngName, shopEngName, titleEngName);
    }
    Log.d("shareUrl", shareUrl);
    return shareUrl;
  }

  /**
   * Divides pixels by display density; for example, 198 px at density 3.0 gives 66 dp.
   */
  public static float convertPx2Dp(int px, Context context){
    return px / context.getResources().getDisplayMetrics().density;

  }

  /**
   * Returns true when any blog tab has modeString mode_like; an empty tab list returns false.
   */
  public boolean showButtonLiked(TCommonSettingModel blogSettings) {
    if(blogSettings.tabs.size() > 0) {
      for (TCommonSettingModel.Tab tab : blogSettings.tabs) {
        if (tab.modeString.equals("mode_like")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the default display size reported by the window manager.
   */
  public static Point getDisplaySize(Activity activity) {
    Display disp = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    disp.getSize(size);
    return size;
  }

  /**
   * Returns the full display size. From API 17 it uses getRealSize, and on API 13 to 16 it calls
   * getRawWidth and getRawHeight through reflection. Below that, or when reflection fails, the
   * size stays 0 by 0, because it is set only after both calls succeed.
   */
  public static Point getRealSize(Activity activity) {
    Display disp = activity.getWindowManager().getDefaultDisplay();

    Point size = new Point(0,0);
    if( Build.VERSION.SDK_INT >= 17)
      disp.getRealSize(size);
    else if( Build.VERSION.SDK_INT >= 13)
      try {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        size.set( (Integer) mGetRawW.invoke(disp), (Integer) mGetRawH.invoke(disp));
      } catch (Exception e) {
        e.printStackTrace();
      }

    return size;
  }
}
