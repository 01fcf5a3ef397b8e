/*
 * Builds and shows an item detail overlay whose body is a WebView page assembled from HTML
 * strings. The constructors pick the root view. init binds the child views, wires the caller's
 * click listener and installs a WebViewClient that routes link taps. show fetches the snaps that
 * use the item, stores them in mSnapDatas and then calls createHtml whether the request succeeds
 * or fails. createHtml stacks the material, description, a style block, a color image grid and a
 * linked styling grid inside the saved wrapper header and footer. A tap on a styling link looks up
 * mSnapDatas by index and opens a sub-fragment; other links open in an external viewer.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.WebViewHeightFixJSI;
import com.seldezo.androidstudiotemplate.view.CommonOverlayButton;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ObservableWebView;

import java.util.ArrayList;

public class ItemOverlay {

    private static final String TAG = "ItemOverlay";


    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mColorStylingArea;
    private ViewGroup mColorArea;
    private ViewGroup mStylingArea;
    private TextView mStylingAreaLabel;
    private ViewGroup mStylingLoading;
    private ViewGroup mGroupBody_d;
    private ObservableWebView mWebContent;
    private TextView mNoStylingText;
    private CommonOverlayButton mImageButton;
    private float mScale;
    private ArrayList<ImageView> mColors;
    private ArrayList<ImageView> mStyles;
    private boolean isTextWhite = false;

    /**
     * Columns per grid row; it sets both how many images each row div holds and the cell width,
     * rWidth = vWidth / mColumns.
     */
    private int mColumns = 4;

    /**
     * Caps on how many color images and styling snaps createHtml renders; null means no cap, and
     * zero or less drops that section.
     */
    private Integer ColorMaxCount = 12;
    private Integer StylingMaxCount = 8;

    /**
     * When true, styling cells are plain img tags sized by width; when false, they are fixed
     * square divs with a background image. The color grid receives isHeightFreeColorImg but writes
     * img tags whatever its value.
     */
    private boolean isHeightFreeColorImg = true;
    private boolean isHeightFreeRelatedImg = true;

    private String relatedItemPath = "app://tap_snap_btn";

    private View.OnClickListener mListener;
    private Activity mActivity;
    private JsonCacheManager mClient;
    private RequestUrlUtil mRequestURL;
    private HttpImageCacheManager mHICM;

    private FailOverOnLoadListener<SnapListModel> mSnapGridListener;


    /**
     * Snaps from the latest successful show request. createHtml numbers its styling links by
     * position in this list and tapRelatedItem resolves taps against it, so both must see the same
     * list.
     */
    private ArrayList<SnapListModel.SnapData> mSnapDatas;

    private View mView;
    private AppSettingManager mSetting;
    private int mDisplayWidth;


    private ArrayList<SnapListModel.SnapData> mSnaps;
    private ArrayList<ContentData> mBlogDatas;

    /**
     * Item id sent with link-tap logs; show overwrites it only when the item has a non-null id.
     */
    private String mId="";


    /**
     * Uses the window's decor view as root, so the overlay views must be part of the activity's
     * layout.
     */
    public ItemOverlay(Activity activity,View.OnClickListener listener) {
        this.mView = activity.getWindow().getDecorView();

        this.mListener = listener;

        init(activity);

    }

    /**
     * Looks up the overlay views under v instead of the whole window.
     */
    public ItemOverlay(Activity activity , View v,View.OnClickListener listener) {
        this.mView = v;

        this.mListener = listener;

        init(activity);
    }
    /**
     * The activity must be a TopActivity, since the display width is read through that cast. The
     * parameter shadows the field of the same name, hence the this. assignment below.
     */
    private void init(final Activity mActivity) {
        Integer pixel = ((TopActivity) mActivity).getDisplayWidth();


        // For example, 1080 px at density 3.0 gives mDisplayWidth 360, the width createHtml lays
        // its grids out against.
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();

        // display width in density-independent pixels
        mDisplayWidth = (int) (pixel / displayMetrics.density);



        this.mActivity = mActivity;
        // Each manager is built from the application context rather than the activity.
        mClient = JsonCacheManagerBuilder.build(mActivity.getApplicationContext());
        mHICM = new HttpImageCacheManager(mActivity.getApplicationContext());
        mSetting = new AppSettingManager(mActivity.getApplicationContext());
        mGroupLoading = (ViewGroup) mView.findViewById(R.id.group_detail_loading);
        mGroupBody = (ViewGroup) mView.findViewById(R.id.group_detail_body);
        // Taps on the body, the dummy body, the close button and the WebView all go to the same
        // listener supplied by the caller.
        mGroupBody.setClickable(true);
        mGroupBody.setOnClickListener(mListener);
        mColorStylingArea = (ViewGroup) mView.findViewById(R.id.detail_item_colorstyling_area);
        mColorStylingArea.setVisibility(View.VISIBLE);
        mColorArea = (ViewGroup) mView.findViewById(R.id.detail_item_color_area);
        mStylingArea = (ViewGroup) mView.findViewById(R.id.detail_item_styling_area);
        mStylingAreaLabel = (TextView) mView.findViewById(R.id.detail_item_styling_section_label);
        mStylingLoading = (ViewGroup) mView.findViewById(R.id.group_loading);
        mColors = new ArrayList<>();
        mStyles = new ArrayList<>();

        mGroupBody_d = (ViewGroup) mView.findViewById(R.id.group_detail_body_dummy);
        mGroupBody_d.setOnClickListener(mListener);


        mImageButton = (CommonOverlayButton) mView.findViewById(R.id.detail_item_button_close);
        mImageButton.setOnClickListener(mListener);
        mNoStylingText = (TextView) mView
                .findViewById(R.id.detail_item_no_styling);
        mWebContent = (ObservableWebView) mView
                .findViewById(R.id.detail_item_webview_content);
        mWebContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is needed for the height-fix script that createHtml injects into each page.
        mWebContent.getSettings().setJavaScriptEnabled(true);

        mWebContent.setOnClickListener(mListener);
        WebViewHeightFixJSI.addToWebView(mActivity, mWebContent);

        mWebContent.setWebViewClient(new WebViewClient() {

            // Every link tap first fires the shared listener with a null view, so that listener
            // must accept null. Returning true keeps the WebView from navigating by itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                mListener.onClick(null);
                // Styling links carry the snap's list index after the prefix and a slash; parseInt
                // throws if anything else follows the prefix.
                if (url.startsWith(relatedItemPath)) {
                    String convUrl = url.replace(relatedItemPath + "/", "");
                    Integer position = Integer.parseInt(convUrl);
                    tapRelatedItem(position,mActivity);

                } else {

                    try {

                        // Tracking parameters are joined with & when the URL already has a query
                        // and with ? otherwise, e.g. a/b?x=1 becomes a/b?x=1&utm_source=app_a....
                        if(url.contains("?")) {
                            url += "&utm_source=app_a&utm_medium=item&utm_campaign=overlay_link" ;
                        } else {
                            url += "?utm_source=app_a&utm_medium=item&utm_campaign=overlay_link" ;
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // Logs the tagged URL with the current item id before handing it to an
                    // external viewer.
                    EverforthSendLog.getInstance(mActivity)
                            .sendLinkAction(mActivity, SendLogModelBuilder.getActionLinkTapLogModel(
                                    SLConst.UAConst.MediaContext.PRODUCT_DETAIL_FULL, url,
                                    SLConst.UAConst.Mediator.PRODUCTCLASS, mId));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ((EFBaseActivity) mActivity).startActivity(i);


                }

                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mScale = mActivity.getResources().getDisplayMetrics().density;
    }



    /**
     * Fetches the snaps that use this item and then renders the page. Rendering runs in both
     * callbacks, so the overlay still shows the item text when the request fails.
     */
    public void show(ItemListModel.ItemData itemData, final ArrayList<String> colors, final Activity activity) {


        if (itemData.getId() != null) {
            mId = itemData.getId();
        }

        RequestUrlUtil request = new RequestUrlUtil();
        request.setUrl(AppConfig.getURLSnapsForGET());
        request.putParam("_execution_mode", "production");
        request.putParam("using_to", itemData.getId());
        request.putParam("with", "like,content,using_to");

        FailOverOnLoadListener<SnapListModel> listener =
                new FailOverOnLoadListener<SnapListModel>(activity, mClient) {
                    public void onLoad(String url, SnapListModel result) {

                        // Stores the snaps first, because createHtml reads them through the field.
                        mSnapDatas = result.getData();
                        createHtml(itemData, colors);
                    }

                    @Override
                    public void onFailAccess(String method, String requestUrl, int errorId, boolean networkFail) {
                        super.onFailAccess(method, requestUrl, errorId, networkFail);

                        // mSnapDatas keeps its previous value here; when it is null, the styling
                        // section is left out.
                        createHtml(itemData, colors);

                    }
                };
        mClient.requestCachelessGet(request.getGetUrl(), SnapListModel.class, listener);

    }

    /**
     * Opens the styling detail for a tapped snap. id is the list index from the link and serves
     * both to look up the snap id and as the starting position. It reads mRequestURL, which only
     * requestStylingData sets, so that call must come before a tap. The whole snap list travels on
     * the StackEntry.
     */
    private void tapRelatedItem(int id, Activity activity) {

        String ids = mSnapDatas.get(id).getId();


        Bundle b = new Bundle();
        b.putString("extras_id", ids);
        b.putInt("extras_current_position", id);
        b.putBoolean("extras_use_bridge_data_for_snap", true);
        b.putString("extra_mode", "mode_all");
        b.putString("extras_get_url", mRequestURL.getGetUrl());


        StackEntry sb = new StackEntry("StylingDetailFragment", b);
        sb.snapList = mSnapDatas;
        ((TopActivity) activity).addSubFragment(sb);
    }


    /**
     * Builds the full page as one string in a fixed order (material, description, styles, colors,
     * styling, then the wrapper) and loads it. It ends by switching from the loading view to the
     * body. Sections with no data add nothing.
     */
    public void createHtml(ItemListModel.ItemData itemData, final ArrayList<String> colors) {


        String htmlText = "";

        // 素材
        if (itemData.getMaterial() != null && !itemData.getMaterial().isEmpty()) {
            htmlText += "<div style=\"margin-bottom:2px; margin-top:20px;\"><b><img src=\"file:///android_asset/item_model.png\" height=\"15px\" /></b></div>";
            htmlText += itemData.getMaterial();
        }

        // 商品紹介文
        String content = "";

        // Full content wins over the summary; when both are null, the description section is
        // skipped.
        if (itemData.getContent() != null) {
            content = itemData.getContent();
        } else if (itemData.getContent_summary() != null) {
            content = itemData.getContent_summary();
        }

        if (!content.equals("")) {
            htmlText += "<div style=\"margin-bottom:2px; margin-top:20px;\"><b><img src=\"file:///android_asset/item_comment.png\" height=\"15px\" /></b></div>";
            htmlText += content;
        }


        // Either wrapper may be null, in which case it is simply not added.
        String wrapperHeader = mSetting.getString("pref_wrapper_header");
        String wrapperFooter = mSetting.getString("pref_wrapper_footer");


        int margin = 3;
        int linePadding = 34;
        int screenPadding = 12;
        // Width left for the grid after screen and line padding. For example, 360 dp gives 360 -
        // (24 + 34) = 302, and rWidth = 302 / 4 = 75 px per cell.
        int vWidth = mDisplayWidth - ((screenPadding * 2) + linePadding);
        int rWidth = vWidth / mColumns;

        // <style></style>の中に要素を加えていく
        htmlText += "<style>";

        // .related-item-height-free
        String styleTag = String.format(".related-item-height-free img { width: %dpx; margin:%dpx; vertical-align: top;}", rWidth, margin);
        htmlText += styleTag;

        // .related-item-height-fixed
        styleTag = String.format(".related-item-height-fixed div { width: %dpx; height: %dpx; margin:%dpx; background-position: center top; background-size: cover; float: left;}", rWidth, rWidth * 1, margin);
        htmlText += styleTag;

        // Keeps sections transparent, in line with the transparent WebView background set after
        // loading.
        styleTag = "section{background:rgba(255,255,255,0);}";
        htmlText += styleTag;

        // 商品紹介文が白い場合
        if (isTextWhite) {
            styleTag = "*{color:white;}";
            htmlText += styleTag;
        }

        htmlText += "</style>";

        // カラー画像
        if (ColorMaxCount == null || ColorMaxCount > 0) {
            htmlText += createRelativeColorHtml(colors, "item_color.png", ColorMaxCount, isHeightFreeColorImg);
        }

        // 関連スタイリング画像
        if (StylingMaxCount == null || StylingMaxCount > 0) {
            htmlText += createRelativeStylingHtml(mSnapDatas, "item_styling.png", StylingMaxCount, isHeightFreeRelatedImg);
        }

        // The header is prefixed to the page, and a transparent section rule is inserted just
        // before its closing head tag. A header without </head> is used unchanged.
        if (wrapperHeader != null) {

            String header = wrapperHeader;
            // When the release string starts with 4.4.2, the exact uppercase doctype text is
            // removed from the header.
            if(Build.VERSION.RELEASE.startsWith("4.4.2")){
                header = header.replace("<!DOCTYPE HTML>", "");
            }

            String afterHeader = "</head>";
            String beforeHeader = "<style type=\"text/css\"> section{ background: transparent; }</style></head>";
            String replaceHeader = header.replace(afterHeader, beforeHeader);

            htmlText = replaceHeader + htmlText;
        }


        if (wrapperFooter != null) {
            htmlText += wrapperFooter;
        }

        // The height-fix script is injected into the finished page, after the wrapper is in place.
        htmlText = WebViewHeightFixJSI.injectJavascript(htmlText);

        mWebContent.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);

        mWebContent.setBackgroundColor(0x00000000);

        showDetail();
    }




    /**
     * Renders color image URLs as a labeled grid of mColumns images per row div; a null or empty
     * list yields an empty string with no label. A label containing .png becomes an asset image.
     * For example, 5 URLs with maxCount 12 cut maxCount to 5, so the first row holds indices 0 to
     * 3 and the second holds only 4.
     */
    private String createRelativeColorHtml(ArrayList<String> urlString, String label, Integer maxCount, boolean isHeightFree) {
        String htmlText = "";
        if (urlString == null || urlString.size() <= 0) return htmlText;

        //ラベルの記述
        if (label.contains(".png"))
            label = "<img src=\"file:///android_asset/" + label + "\" height=\"15px\" style=\"margin-bottom:0px; margin-top:0px;\"/>";

        htmlText = "<div style=\"margin-bottom:2px; margin-top:20px;\"><b>" + label + "</b></div>";

        // maxCountが未指定、または抽出データがmaxCountより小さい場合は抽出データで上書きする
        if (maxCount == null || urlString.size() < maxCount)
            maxCount = urlString.size();

        // i advances only inside the inner loop, so each outer pass emits one row of up to
        // mColumns images.
        for (int i = 0; i < maxCount; ) {
            htmlText += "<div class='related-item-height-free'>";
            for (int j = 0; j < mColumns; j++) {
                if (i >= maxCount) break;
                String img = urlString.get(i);
                // Each URL is HTML-escaped before it goes into the src attribute.
                htmlText += String.format("<img src=\"%s\" />", encodeAttribute(img));
                i++;
            }
            htmlText += "</div>";
        }
        return htmlText;

    }

    /**
     * Uses the same grid as the color builder, but each cell links to relatedItemPath plus the
     * snap's index, which the WebViewClient turns back into a tapRelatedItem call. A snap with no
     * images gets an empty image URL.
     */
    private String createRelativeStylingHtml(ArrayList<SnapListModel.SnapData> urlString, String label, Integer maxCount, boolean isHeightFree) {
        String htmlText = "";
        if (urlString == null || urlString.size() <= 0) return htmlText;

        //ラベルの記述
        if (label.contains(".png"))
            label = "<img src=\"file:///android_asset/" + label + "\" height=\"15px\" style=\"margin-bottom:0px; margin-top:0px;\"/>";

        htmlText = "<div style=\"margin-bottom:2px; margin-top:20px;\"><b>" + label + "</b></div>";

        // maxCountが未指定、または抽出データがmaxCountより小さい場合は抽出データで上書きする
        if (maxCount == null || urlString.size() < maxCount)
            maxCount = urlString.size();

        for (int i = 0; i < maxCount; ) {
            htmlText += "<div class='related-item-height-free'>";
            for (int j = 0; j < mColumns; j++) {
                if (i >= maxCount) break;

                String url = "",ids;

                if (urlString.get(i).getImages().size() > 0) {
                    url = ((ImageData) urlString.get(i).getImages().get(0)).getUrl();
                }

                ids = urlString.get(i).getId();

                if (isHeightFree) {
                    // The link carries i, the snap's position in the list, not its id.
                    htmlText += String.format("<a href=\"" + relatedItemPath + "/%d\"><img src=\"%s\" /></a>", i, encodeAttribute(url));
                } else {
                    // For the background variant, the URL is first made fit for the single-quoted
                    // CSS url() and then escaped for the style attribute.
                    htmlText += String.format("<a href=\"" + relatedItemPath + "/%d\"><div style=\"background-image:url('%s')\" /></div></a>", i, encodeAttribute(encodeCssUrl(url)));
                }
                i++;
            }
            htmlText += "</div>";
        }
        return htmlText;
    }


    /**
     * String.valueOf turns null into the text null before escaping.
     */
    private static String encodeAttribute(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Percent-encodes backslash and single quote and drops line breaks, so the value cannot end
     * the url('...') string early.
     */
    private static String encodeCssUrl(String value) {
        return String.valueOf(value).replace("\\", "%5C").replace("'", "%27")
                .replace("\r", "").replace("\n", "");
    }

    /**
     * Joins the ids with commas; for example, ids a, b and c give a,b,c, and an empty list gives
     * an empty string.
     */
    private String createIds(ArrayList<ItemListModel.UsedByModel> usedBy) {
        String ret = "";
        for (int i = 0; i < usedBy.size(); i++) {
            ItemListModel.UsedByModel temp = usedBy.get(i);
            if (ret.equals("")) {
                ret = String.format("%s", temp.getId());
            } else {
                ret = String.format("%s,%s", ret, temp.getId());
            }
        }
        return ret;


    }


    public void showLoading() {
        mGroupBody.setVisibility(View.GONE);
        mGroupLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the styling spinner, which hide and showLoading leave as they are.
     */
    public void showDetail() {
        mGroupBody.setVisibility(View.VISIBLE);
        mGroupLoading.setVisibility(View.GONE);
        mStylingLoading.setVisibility(View.GONE);
    }

    public void hide() {
        mGroupBody.setVisibility(View.GONE);

        mGroupLoading.setVisibility(View.GONE);

    }

    /**
     * Requests the item's snaps with limit 5 into mSnapGridListener. The built URL is kept in
     * mRequestURL, which tapRelatedItem later passes on as extras_get_url.
     */
    public void requestStylingData(ItemListModel.ItemData data) {

        Log.d(TAG, "requestStylingData: " + data.getId());
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("using_to", data.getId());
        mRequestURL.putParam("limit", "5");

        mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mSnapGridListener);

    }


}
