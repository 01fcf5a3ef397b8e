/*
 * Shows one coupon's detail screen and lets the user redeem it. onCreate reads the coupon id and
 * brand extras from the arguments and takes any coupon data handed over through
 * ActivityBridgeData. onCreateView inflates the layout, wires the WebView, back button and
 * long-press consume button, and builds the load listener. onResume then either renders the
 * handed-over data or fetches it, and the listener renders it once loaded. showCouponState fills
 * in the image, HTML body, period text and button state, and showConsumeViews and showLimitViews
 * overlay the disabled panel on top.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberExtraDetailFragment extends EFBaseFragment {
    public static final String EXTRAS_COUPON_ID = "extras_coupon_id";
    public static final String EXTRA_BRAND_ID = "extra_brand_id";
    public static final String EXTRA_BRAND_NAME = "extra_brand_name";
    public static final String EXTRA_BRAND_LOGO = "extra_brand_logo";
    private static final String TAG = "MemberExtraDetailFragment";

    /**
     * Coupon being shown; it comes from ActivityBridgeData or from the GET response and must be
     * set before showCouponState or showConsumeViews runs.
     */
    private CouponModel.CouponData mData;
    private String mCouponId;
    private String mBrandId;
    private String mBrandName;
    private String mBrandLogo;

    private JsonCacheManager mClient;
    private HttpImageCacheManager mHICM;
    private NewStatusManager mNewMan;
    private SimpleDateFormat mDateFormat;
    private AppSettingManager mSetting;
    private RequestPoolManager mRPM;

    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ImageView mImageCoupon;
    private TextView mTextLimit;
    private WebView mWebView;
    private TextView mTextWarning;
    private ViewGroup mGroupDisable;
    private TextView mMessageDisable;

    private ImageButton mButtonConsume;

    private FailOverOnLoadListener<CouponModel> mCouponListener;

    /**
     * Set once the user confirms consumption on this screen, so that any later showCouponState,
     * for example on the next onResume, still shows the redeemed overlay whatever mRPM.isFollow
     * returns.
     */
    private boolean mExtraUsed = false;

    public MemberExtraDetailFragment() {
    }


    @Override
    public void initUI() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // new status expires after 2 weeks (milliseconds)
        mNewMan = new NewStatusManager(getActivity(), "pref_new_coupon_manager", 1209600000L);
        mHICM = new HttpImageCacheManager(getActivity().getApplicationContext());
        mSetting = new AppSettingManager(getActivity().getApplicationContext());
        mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
        mRPM = RequestPoolManager.getInstance(getActivity().getApplicationContext(), mClient);

        // The coupon id is required: a missing bundle or a null or empty id fails at once with a
        // RuntimeException, while the brand extras may be null.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new RuntimeException("need EXTRAS_COUPON_ID");
        }
        mCouponId = bundle.getString(EXTRAS_COUPON_ID);
        if (mCouponId == null || mCouponId.equals("")) {
            throw new RuntimeException("need EXTRAS_COUPON_ID");
        }
        mBrandId = bundle.getString(EXTRA_BRAND_ID);
        mBrandName = bundle.getString(EXTRA_BRAND_NAME);
        mBrandLogo = bundle.getString(EXTRA_BRAND_LOGO);

        // Handed-over data is read once and the shared static slot is cleared, so a detail screen
        // opened later cannot pick up this coupon; if nothing was handed over, onResume fetches
        // the coupon instead.
        mData = ActivityBridgeData.couponData;
        ActivityBridgeData.couponData = null;

        // Uses the config's dateFormat when the config parsed and the value is non-empty,
        // otherwise the R.string.format_date resource; getAutoConfig is null when the config asset
        // failed to load.
        String format = (MainApplication.getAutoConfig() != null && MainApplication.getAutoConfig().dateFormat != null && !MainApplication.getAutoConfig().dateFormat.equals("")) ? MainApplication.getAutoConfig().dateFormat : getActivity().getResources().getString(R.string.format_date);
        mDateFormat = new SimpleDateFormat(format);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_member_extra_detail, container, false);

        mGroupLoading = (ViewGroup) rootView.findViewById(R.id.group_loading);
        // The loading group shows and the body stays hidden until showCouponState swaps them.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) rootView.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);

        mImageCoupon = (ImageView) rootView.findViewById(R.id.fragment_extra_image_extra);

        mTextLimit = (TextView) rootView.findViewById(R.id.fragment_extra_text_limit);

        mTextWarning = (TextView) rootView.findViewById(R.id.fragment_extra_warning_text);

        mGroupDisable = (ViewGroup) rootView.findViewById(R.id.fragment_extra_image_disable);
        mGroupDisable.setVisibility(View.GONE);
        mMessageDisable = (TextView) rootView.findViewById(R.id.fragment_extra_message_disable);

        mWebView = (WebView) rootView.findViewById(R.id.fragment_extra_detail_webview);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links tapped inside the coupon HTML are not followed in the WebView but sent out as an
        // ACTION_VIEW intent, so another app opens them.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(action);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the first page finishes, the same WebView gets a new client that keeps the
                // external-link handling but does nothing more on later page loads, so this
                // rewiring happens only once.
                mWebView = (WebView) view.findViewById(R.id.fragment_extra_detail_webview);
                mWebView.setVerticalScrollbarOverlay(true);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(action);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
            }
        });
        rootView.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mButtonConsume = (ImageButton) rootView.findViewById(R.id.fragment_extra_button_consume);
        // Redemption needs a long press followed by confirmation in CustomDialog; only action 0
        // goes ahead.
        mButtonConsume.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomDialog dialog = new CustomDialog();
                dialog.setMessage(getString(R.string.extra_comment_9));
                dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                    @Override
                    public void onClickCustomDialog(CustomDialog.CustomAction action) {
                        if (action.action == 0) {
                            // The disabled overlay is shown before the request is queued, so the
                            // screen shows redemption at once.
                            showConsumeViews();
                            // Onetime coupons go through addRquestFollow with the id passed
                            // separately and a coupon_consume tag, which is what isFollow later
                            // consults; other types post straight to the consume URL with the id
                            // appended.
                            if ("onetime".equals(mData.getCoupontype())) {
                                mRPM.addRquestFollow(AppConfig.getURLCouponconsumeBaseForPOST(), mCouponId, "POST", true, "coupon_consume");
                            } else {
                                mRPM.addRequest(AppConfig.getURLCouponconsumeBaseForPOST() + mCouponId, "POST", null);
                            }
                            // Then clearStartWith is called on the JSON cache with the coupon GET
                            // URL for this coupon id and again for the current user's uuid, so
                            // those prefixes are dropped from the cache after redemption.
                            String url = AppConfig.getURLCouponBaseForGET() + mCouponId;
                            mClient.clearStartWith(url);
                            String uuid = EverforthOAuth20StatusManager.getInstance(getActivity()).get().uuid;
                            url = AppConfig.getURLCouponBaseForGET() + uuid;
                            mClient.clearStartWith(url);
                        }
                    }
                });
                dialog.show(getFragmentManager(), getTag());
                return true;
            }
        });

        // The brand logo is requested only when the extra was supplied; otherwise the layout's
        // image is left as it is.
        if (mBrandLogo != null) {
            ImageView imageLogo = (ImageView) rootView.findViewById(R.id.fragment_member_extra_image_logo);
            mHICM.request(mBrandLogo, imageLogo);
        }

        // Must run here, before onResume, because requestNewCouponState passes mCouponListener to
        // the request.
        setupListeners();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be an EFBaseActivity; the tab menu is hidden while this screen is started
        // and shown again in onStop.
        if (getActivity() != null && this.getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null && this.getActivity() != null) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events to the host's default handling.
        return false;
    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Every resume re-renders: handed-over or already loaded data is shown directly, otherwise
        // a GET is issued and mCouponListener renders the result.
        if (mData == null) {
            requestNewCouponState();
        } else {
            showCouponState();
        }
    }

    private void requestNewCouponState() {
        RequestUrlUtil ru = new RequestUrlUtil();
        ru.setUrl(AppConfig.getURLCouponBaseForGET() + mCouponId);
        mClient.requestGet(ru.getGetUrl(), CouponModel.class, mCouponListener);
    }

    private void showConsumeViews() {
        mExtraUsed = true;
        // Onetime coupons get a different overlay message from the other coupon types.
        if ("onetime".equals(mData.getCoupontype())) {
            mMessageDisable.setText(R.string.extra_comment_10);
        } else {
            mMessageDisable.setText(R.string.extra_comment_13);
        }

        mGroupDisable.setVisibility(View.VISIBLE);
        mButtonConsume.setEnabled(false);
    }

    private void showLimitViews() {
        String message = getString(R.string.extra_comment_11);
        mMessageDisable.setText(message);
        mGroupDisable.setVisibility(View.VISIBLE);
        mButtonConsume.setEnabled(false);
    }

    private void showCouponState() {
        long now = System.currentTimeMillis();

        // Both dates are dereferenced below, so the coupon must carry a start and a limit.
        Date start = mData.getCouponstartInDate();
        Date limit = mData.getCouponlimitInDate();

        mGroupDisable.setVisibility(View.GONE);
        mTextLimit.setVisibility(View.VISIBLE);

        String imageUrl = "";
        String html = "";
        // The after variant is used when it has a non-empty image URL, with its comment as the
        // HTML; otherwise the before variant supplies both.
        if (mData.getAfter() != null && mData.getAfter().getImageurl() != null && !"".equals(mData.getAfter().getImageurl())) {
            imageUrl = S3ImageUrl.changeToDefaultImage(mData.getAfter().getImageurl());
            html = mData.getAfter().getComment();
        } else {
            imageUrl = S3ImageUrl.changeToDefaultImage(mData.getBefore().getImageurl());
            html = mData.getBefore().getComment();
        }

        mHICM.request(imageUrl, mImageCoupon, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {
            @Override
            public boolean onLoadImage(Bitmap bitmap, boolean isSuccess, String url, ImageView image, View v, Animation animation) {
                if (bitmap != null) {
                    // Aspect ratio handed to InBoxImageView, for example 2.0 for an 800x400
                    // bitmap; the cast requires the layout's coupon image to be that view type.
                    float widthDivHeightRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    if (image != null) {
                        ((InBoxImageView) image).setWidthDivHeightRatio(widthDivHeightRatio);
                        image.setImageBitmap(bitmap);
                    }
                } else {
                    image.setVisibility(View.GONE);
                }

                return true;
            }

            @Override
            public boolean onFailDownload(String url, ImageView image, View v, Animation animation) {
                return false;
            }
        });

        String header = mSetting.getString("pref_wrapper_header");
        String footer = mSetting.getString("pref_wrapper_footer");
        // Header and footer HTML from the settings wrap the body only when there is a body; an
        // empty or null body hides the WebView instead.
        if (html != null && !"".equals(html)) {
            if (header != null) {
                html = header + html;
            }
            if (footer != null) {
                html = html + footer;
            }

            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            mWebView.setVisibility(View.GONE);
        }

        // The warning text differs for coupons usable many times and single-use ones.
        if (mData.canUseManyTimes()) {
            mTextWarning.setText(getString(R.string.extra_comment_6));
        } else {
            mTextWarning.setText(getString(R.string.extra_comment_7));
        }

        // Start and limit are formatted with mDateFormat, joined by a wave dash and inserted into
        // the period string resource.
        String periodText = mDateFormat.format(start) + "〜" + mDateFormat.format(limit);
        mTextLimit.setText(getString(R.string.extra_comment_5, periodText));

        // Before the start time the button is disabled and shows the before-start image; from the
        // start onward it is enabled with the confirm image, though the checks below can disable
        // it again.
        if (now < start.getTime()) {
            mButtonConsume.setEnabled(false);
            mButtonConsume.setBackgroundResource(R.drawable.btn_before_n);
        } else {
            mButtonConsume.setEnabled(true);
            mButtonConsume.setBackgroundResource(R.drawable.btn_store_confirm);
        }

        // Redeemed state wins over expiry: when the request pool reports this coupon as followed,
        // or it was consumed on this screen, the consume overlay shows; only otherwise does now >=
        // limit show the expired overlay.
        if (mRPM.isFollow(mData.getId(), mData.isShown()) || mExtraUsed) {
            showConsumeViews();
        } else if (now >= limit.getTime()) {
            showLimitViews();
        }

        // Runs on every render, passing the coupon id to the new-status manager, and then swaps
        // the loading group for the body.
        mNewMan.consume(mCouponId);
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        // Bound to the activity and mClient; onLoad takes the coupon data out of the response and
        // renders it through showCouponState.
        mCouponListener = new FailOverOnLoadListener<CouponModel>(getActivity(), mClient) {

            @Override
            public void onLoad(String url, CouponModel data) {
                Log.d(TAG, "mCouponListener.onLoad()");
                mData = data.getData();
                showCouponState();
            }

        };
    }
}
