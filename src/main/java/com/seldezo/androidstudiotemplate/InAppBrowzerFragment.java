/*
 * Shows an in-app web browser screen whose header style, close button place, footer menu and start
 * URL come from the fragment's argument Bundle. onCreateView inflates one of two layouts and wires
 * the close, back, forward, reload and open-externally buttons. It installs a chrome client that
 * shows page popups in a full-screen dialog and page alerts and confirms as native dialogs, and a
 * view client that sends each link it is asked about to an Intent. The WebView history is saved
 * into mWebState in onDestroyView and restored in onStart. saveLogin reads the login form into
 * userId and password, and onPageFinished either stores those values in mSetting or writes stored
 * ones back into the form, depending on the page.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.util.Log;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Browser fragment; mSetting, used for the login values, is inherited from EFBaseCustomFragment.
 */
public class InAppBrowzerFragment extends EFBaseCustomFragment {
    private final static String TAG = "InAppBrowzerFragment";
    /**
     * Read once when the class loads and kept for the life of the process; its color strings tint
     * the browser bar and the back and forward buttons.
     */
    private final static AutoBuildConfigModel cfg = MainApplication.getAutoConfig();
    /**
     * Chooses the layout that puts the close button in the footer bar; onCreateView reads it both
     * when inflating and when looking up the close button.
     */
    private boolean isCloseBtnAtMenu = false;
    /**
     * Keys callers put into the fragment arguments; onCreate reads them into the fields below.
     */
    public final static String EXTRA_TITLE_IMAGE_MODE = "title_image_mode";
    public final static String EXTRA_TITLE_IMAGE = "title_image";
    public final static String EXTRA_TITLE = "title";

    public final static String EXTRA_ITEM_ID = "item_id";
    public final static String EXTRA_SHOW_MENU = "show_menu";
    public final static String EXTRA_TOP_LAYOUT = "top_layout";
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_PUT_USERAGENT = "put_useragent";
    public final static String EXTRAS_MODE = "extra_mode";
    public final static String EXTRA_APPEND_URL_PARAMS = "extra_append_url_params";
    public final static String EXTRA_IS_SUB_ACTIVITY_NEED_POP = "is_sub_activity_need_pop";

    /**
     * Read from the arguments but not consulted by any code here.
     */
    private boolean mUseragentFlag = false;
    private TCommonSettingModel mTabSetting;
    private boolean mTitleImageMode;
    private String mTitleImage;
    /**
     * Starting header text; onPageFinished replaces it with each loaded page's non-empty title.
     */
    public String mTitle;
    protected String mURL;
    /**
     * True from onPageStarted until onPageFinished.
     */
    public boolean isLoading;
    private Handler mHandler = new Handler();
    private boolean mShowMenu = false;
    private boolean mTopLayout = false;
    /**
     * Value of the EXTRAS_MODE argument that makes the close button pop every sub fragment when
     * the host is TopActivity.
     */
    public final static String MODE_POP_ALL = "mode_pop_all";
    private String mModeString;
    private boolean isSubActivityAndNeedPop = false;
    private String scanId;
    /**
     * Start out with the values stored in mSetting; saveLogin replaces them with the JSON-encoded
     * strings it gets back from evaluateJavascript.
     */
    private String userId ;
    private String password ;


    /**
     * With no arguments every flag stays false and the strings stay null. The stored login values
     * are loaded in both cases, so onPageFinished can compare against them later.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleImageMode = bundle.getBoolean(EXTRA_TITLE_IMAGE_MODE, false);
            mTitleImage = bundle.getString(EXTRA_TITLE_IMAGE);
            mTitle = bundle.getString(EXTRA_TITLE);
            mShowMenu = bundle.getBoolean(EXTRA_SHOW_MENU, false);
            mTopLayout = bundle.getBoolean(EXTRA_TOP_LAYOUT, false);
            mURL = bundle.getString(EXTRA_URL);
            mUseragentFlag = bundle.getBoolean(EXTRA_PUT_USERAGENT, false);
            mModeString = bundle.getString(EXTRAS_MODE);
            isSubActivityAndNeedPop = bundle.getBoolean(EXTRA_IS_SUB_ACTIVITY_NEED_POP,false);
        }
        userId = mSetting.getString("key_member_login_id");
        password = mSetting.getString("key_member_password");

    }

    /**
     * Adds scanId to strUrl as a raw query piece, with "?" when the URL has no query yet and "&"
     * otherwise. For example, scanId "k=1" on a URL with no query gives url + "?k=1", and on a URL
     * whose query is "a=2" gives url + "&k=1". A null or empty scanId, or a URL that java.net.URL
     * cannot parse, returns strUrl unchanged. Nothing is URL-encoded.
     */
    private String setAppendParams(String strUrl, String scanId) {
        StringBuffer sb = null;

        sb = new StringBuffer(strUrl);

        if (scanId != null && !"".equals(scanId)) {
            try {
                URL uri = new URL(strUrl);
                String query = uri.getQuery();
                if (query == null || "".equals(query)) {
                    sb.append("?" + scanId);
                } else {
                    sb.append("&" + scanId);
                }
            } catch (Exception e) {
            }
        }
        Log.d("TEST", "url:" + sb.toString());
        return sb.toString();
    }

    /**
     * Builds the whole screen in this order: header, close button, WebView clients and settings,
     * browser bar, button tints, and finally loadUrl. The clients are installed before the first
     * load, so they see that load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null mTabSetting falls back to the top settings of the shared AppConfig.
        if (mTabSetting == null) {
            AppConfig ac = AppConfig.getConfig();
            mTabSetting = ac.topSettings;
        }

        View containerView = null;
        if (isCloseBtnAtMenu) {
            containerView = inflater.inflate(R.layout.fragment_inapp_browzer_closebtn_at_menu, container, false);
        } else {
            containerView = inflater.inflate(R.layout.fragment_inapp_browzer, container, false);
        }
        FrameLayout group = (FrameLayout) containerView.findViewById(R.id.group_title);
        ImageView headerImage = (ImageView) containerView.findViewById(R.id.header_image_info);
        mHeaderTitle = (TextView) containerView.findViewById(R.id.header_text_title);


        // Only "MEMBERS" and "ONLINE_STORE" get an image; any other value leaves the image view
        // visible but empty. Near the end of this method mHeaderTitle is made visible again and
        // set to mTitle, whichever branch ran here.
        if (mTitleImageMode) {
            mHeaderTitle.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);

            if ("MEMBERS".equals(mTitleImage)) {
                containerView.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
                headerImage.setImageDrawable(getDrawableExtra(getResources(), R.drawable.header_ttl_members));
            } else if ("ONLINE_STORE".equals(mTitleImage)) {
                headerImage.setImageDrawable(getDrawableExtra(getResources(), R.drawable.head_onlinestore));
            }
            headerImage.setVisibility(View.VISIBLE);
        } else {
            // A header background image wins over the background color, and a title image wins
            // over the styled title text.
            if (mTabSetting.header.backgroundImage != null) {
                group.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
            } else {
                group.setBackgroundColor(mTabSetting.header.backgroundColor);
            }

            if (mTabSetting.header.titleImage != null) {
                headerImage.setVisibility(View.VISIBLE);
                headerImage.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
            } else {
                mHeaderTitle.setVisibility(View.VISIBLE);
                mHeaderTitle.setText(mTabSetting.header.titleText);
                mHeaderTitle.setTextSize(mTabSetting.header.titleFontSize);
                mHeaderTitle.setTextColor(mTabSetting.header.titleFontColor);
            }
        }

        // The footer layout always hides the header close button. The default layout hides it only
        // when the footer menu is shown, and then the close button is still looked up from the
        // header.
        if (isCloseBtnAtMenu) {
            mCloseIButton = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_close);
            containerView.findViewById(R.id.header_button_close).setVisibility(View.GONE);
            if (mShowMenu) {
                containerView.findViewById(R.id.footer_bottom).setVisibility(View.VISIBLE);
            }
        } else {
            mCloseIButton = (ImageView) containerView.findViewById(R.id.header_button_close);
            if (mShowMenu) {
                containerView.findViewById(R.id.header_button_close).setVisibility(View.GONE);
                containerView.findViewById(R.id.footer_bottom).setVisibility(View.VISIBLE);
            } else {
                containerView.findViewById(R.id.header_button_close).setVisibility(View.VISIBLE);
            }
        }

        mCloseIButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Host activities are matched by simple class name, so a subclass with another
                // name falls through to the plain back-stack pop. Checks run in order: pop-all
                // mode, then top layout, then any TopActivity, then SubActivity with the pop flag.
                if (getActivity().getClass().getSimpleName().equals("TopActivity") && MODE_POP_ALL.equals(mModeString)) {
                    ((TopActivity) getActivity()).popAllSubFragments();
                } else if (getActivity().getClass().getSimpleName().equals("TopActivity") && mTopLayout) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }else if(getActivity().getClass().getSimpleName().equals("TopActivity")){
                    ((TopActivity)getActivity()).popSubFragment();

                }else if(getActivity().getClass().getSimpleName().equals("SubActivity") && isSubActivityAndNeedPop){
                    ((SubActivity)getActivity()).popSubFragment();
                }

                else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        mWebView = (WebView) containerView.findViewById(R.id.activity_inappbrowzer_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Builds a vertical layout with a right-aligned close button over a new WebView and
            // shows it in a full-screen dialog. The new WebView is then handed to the page through
            // the WebViewTransport in resultMsg. It must be set on the transport before
            // sendToTarget, and returning true reports that a window was created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {

                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setBackgroundResource(R.color.omni_shop_header);

                    layout.setOrientation(LinearLayout.VERTICAL);
                    final ImageButton closeCross = new ImageButton(getContext(), null);

                    closeCross.setImageResource(R.drawable.btn_browser_close);
                    closeCross.setBackgroundResource(R.color.omni_shop_header);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.RIGHT;
                    closeCross.setLayoutParams(lp);
                    layout.addView(closeCross);

                    final WebView webview = new WebView(getContext());
                    WebSettings settings = webview.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setSupportMultipleWindows(true);

                    ViewGroup.LayoutParams br = webview.getLayoutParams();
                    // The popup WebView fills the space left under the close button.
                    webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.addView(webview);


                    // Popup windows are shown in a full-screen dialog with a close button on top
                    final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Material_NoActionBar_Fullscreen);
                    dialog.setContentView(layout);
                    dialog.show();

                    // Runs for both ways of closing, the close button and the page's window.close,
                    // and destroys the popup WebView each time.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mWebView.getUrl();
                            webview.destroy();
                        }
                    });

                    // Handles window.close from the popup page by dismissing its dialog.
                    webview.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView window) {
                            dialog.dismiss();

                        }
                    });


                    webview.setWebViewClient(new WebViewClient(){
                        @android.annotation.TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // While the popup has no URL yet, or its URL contains "null", the load
                            // stays inside the popup. After that every link the popup is asked
                            // about opens in an external viewer, and returning true stops the
                            // popup loading it.
                            if (view.getUrl() == null || view.getUrl().contains("null")) {
                                return false;
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                                startActivity(intent);
                                return true;
                            }
                        }
                    });

                    closeCross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });


                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(webview);
                    resultMsg.sendToTarget();

                return true;
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getContext()).setMessage(message)
                        .setPositiveButton("OK", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.confirm();
                            }
                        }).show();

                // trueを返す
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getContext()).setTitle("確認").setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                }).show();

                // trueを返す
                return true;
            }


        });


        WebSettings webSettings = mWebView.getSettings();
        // Zoom controls are turned on here and by the duplicate call below, and are then switched
        // off again by the next block.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);


        // Clear the private zoom-controls field; fall back to the public setter if that fails
        try {
            // getDeclaredField searches only the runtime class of the settings object, not its
            // superclasses. A missing field therefore raises NoSuchFieldException, which goes to
            // the catch.
            Field field = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");
            field.setAccessible(true);
            field.set(webSettings, false);
        } catch (Exception e) {
            e.printStackTrace();
            webSettings.setBuiltInZoomControls(false);
        }

        isLoading = false;
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoading = true;
                mWebButton.setEnabled(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (url.contains("https://www.ec.brand.example/mypage/index.php?")) {
                    Log.d("", "");
                    // saveLogin sets a value to "" when its field was missing. An input that
                    // exists but is empty comes back as the two-character string with both quotes,
                    // so it is not empty here.
                    if(userId.length() > 0 && password.length() > 0){
                        mSetting.setString("key_member_login_id",userId);
                        mSetting.setString("key_member_password",password);
                    }


                }

                if (url.equals("https://brand.example/account/login")) {
                    userId = mSetting.getString("key_member_login_id");
                    password = mSetting.getString("key_member_password");
                    if(userId.length() > 0 && password.length() > 0){
                        loadLogin();
                    }
                }

                isLoading = false;
                // A null or empty page title keeps the previous header text.
                if (view.getTitle() != null && !view.getTitle().equals("")) {
                    mTitle = view.getTitle();
                    mHeaderTitle.setVisibility(View.VISIBLE);
                    mHeaderTitle.setText(mTitle);
                }
                mWebButton.setEnabled(true);
                // Back and forward buttons are refreshed after each page so they match the new
                // history.
                resetPrevNextButtonStatus();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                saveLogin();
                if (url.startsWith("intent://")) {
                    Uri uri = Uri.parse(url);

                    String path = uri.getPath();
                    String host = uri.getHost();

                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host + path));
                    // A substring check, so any intent URL containing these letters takes the
                    // branch. For the first app it switches to the app's own scheme with the same
                    // host and path; for the second it keeps the https form. When the app is not
                    // installed, a toast is shown and the link is consumed.
                    if (url.contains("line")) {
                        if (!isInstallApp(getContext(), "jp.naver.line.android")) {
                            Toast.makeText(getContext(), "LINEアプリが\nインストールされていません。", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse("line://" + host + path));

                    } else if (url.contains("instagram")) {
                        if (!isInstallApp(getContext(), "com.instagram.android")) {
                            Toast.makeText(getContext(), "Instagramアプリが\nインストールされていません。", Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    try {
                        startActivity(in);
                        return true;
                    } catch (ActivityNotFoundException ignored) {
                        String fbUrl = url.replace("_u/", "");

                        Intent fbIn = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
                        startActivity(fbIn);
                        return true;
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }
        });

        // The top layout hides the title bar and shows the bottom margin view under the controls.
        if (mTopLayout) {
            containerView.findViewById(R.id.group_title).setVisibility(View.GONE);
            containerView.findViewById(R.id.activity_inappbrowzer_group_controlls_margin_bottom).setVisibility(View.VISIBLE);
        }
        // These fields must be set before the tinting calls below, which end in
        // resetPrevNextButtonStatus and use mPrevIButton and mNextIButton.
        mPrevIButton = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_prev);
        mNextIButton = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_next);
        mReloadIButton = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_reload);
        mReloadIButton.setOnClickListener(mReloadListener);
        mWebButton = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_browzer);

        mWebButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomDialog dlg = new CustomDialog();
                dlg.setResouce(R.layout.dialog_custom_open_webview);
                dlg.setTitle(R.string.open_browser);
                dlg.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                    @Override
                    public void onClickCustomDialog(CustomDialog.CustomAction action) {
                        // Action 2 opens the current page URL in an external viewer; action 0 does
                        // nothing.
                        if (2 == action.action) {
                            Uri uri = Uri.parse(mWebView.getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        if (action.action == 0) {
                        }
                    }
                });
                dlg.show(getFragmentManager(), getTag());
            }
        });

        mPrevIButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.goBack();
            }
        });
        mNextIButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.goForward();
            }
        });
        // Runs after the header branches above, so mTitle is shown even in image mode and replaces
        // any configured title text.
        mHeaderTitle.setVisibility(View.VISIBLE);
        mHeaderTitle.setText(mTitle);
        setColorForHeaderButtonBack(containerView);
        setColorForHeaderButtonMenu(containerView);
        setColorForHeaderButtonClose(containerView);
        setColorForBrowserBar(containerView);
        // Loads the start URL last, once every client and control is set up.
        mWebView.loadUrl(mURL);

        return containerView;
    }

    @Override
    public void reloadWithData(Bundle data) {

    }

    @Override
    public void initUI() {

    }

    /**
     * Logs the page view, then restores the saved history over the load started in onCreateView
     * when a saved state exists. Without a footer menu or top layout, it also hides the host's tab
     * menu with an animation.
     */
    public void onStart() {
        super.onStart();

        sendUAForBrowser();
        if (mWebState != null) {
            mWebView.restoreState(mWebState);
        }
        if (!mShowMenu && !mTopLayout) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }
    }

    /**
     * Sends a browse page-view log entry for the in-app browser, with the start URL as its
     * resource.
     */
    public void sendUAForBrowser() {
        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getPageViewLogModelWithResourceName(
                SLConst.UAConst.Kind.BROWSE, SLConst.UAConst.MediaContext.APPBROWSER
                , "", SLConst.UAConst.Resouce.URL, "", mURL));
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the WebView history into a field, not into the instance-state Bundle. It therefore
     * survives a view being rebuilt on this same fragment object, but not a new fragment instance.
     */
    public void onDestroyView() {
        if (mWebState == null) {
            mWebState = new Bundle();
        }
        mWebView.saveState(mWebState);
        super.onDestroyView();
    }

    /**
     * Returning false leaves every key, back included, to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Each button gets an enabled flag and tint from the same check: normal color when it can move
     * through history, disabled color when it cannot. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public void resetPrevNextButtonStatus() {
        if (mWebView.canGoBack() == true) {
            mPrevIButton.setEnabled(true);
            mPrevIButton.setColorFilter(Color.parseColor(cfg.browserBar_buttonColor), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            mPrevIButton.setEnabled(false);
            mPrevIButton.setColorFilter(Color.parseColor(cfg.browserBar_disableButtonColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        if (mWebView.canGoForward() == true) {
            mNextIButton.setEnabled(true);
            mNextIButton.setColorFilter(Color.parseColor(cfg.browserBar_buttonColor), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            mNextIButton.setEnabled(false);
            mNextIButton.setColorFilter(Color.parseColor(cfg.browserBar_disableButtonColor), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    // /////////////////////////////////////////
    // / Click Event Listener
    // ////////////////////////////////////////
    private View.OnClickListener mStopLoadingListener = new View.OnClickListener() {

        // Stops the current load and then refreshes the back and forward state.
        public void onClick(View v) {
            mWebView.stopLoading();
            resetPrevNextButtonStatus();
        }
    };

    private View.OnClickListener mReloadListener = new View.OnClickListener() {

        // Reloads the current page; the reload button uses this listener.
        public void onClick(View v) {
            mWebView.reload();
        }
    };

    // ///////////////////////////////////////
    // / Define
    // ////////////////////////////////////////

    public WebView mWebView;
    /**
     * Views looked up in onCreateView; they are null until it has run.
     */
    public TextView mHeaderTitle;
    private ImageView mReloadIButton;
    private ImageView mPrevIButton;
    private ImageView mNextIButton;
    public ImageView mCloseIButton;
    public ImageView mWebButton;

    /**
     * Created the first time the view is destroyed, then reused for every later save.
     */
    private Bundle mWebState;

    /**
     * Loads the drawable with no theme.
     */
    private Drawable getDrawableExtra(Resources res, int resId) {
        return ResourcesCompat.getDrawable(res, resId, null);
    }

    /**
     * Sets the bar background only when the configuration gives a color. It tints whichever of the
     * four buttons the layout contains; if none is found it returns before setColorFilter, so
     * resetPrevNextButtonStatus is not reached.
     */
    public void setColorForBrowserBar(View containerView) {
        LinearLayout group = (LinearLayout) containerView.findViewById(R.id.activity_inappbrowzer_group_controlls);
        if (group != null) {
            if (cfg != null && cfg.browserBar_backgroundColor != null
                    && cfg.browserBar_backgroundColor != null) {
                group.setBackgroundColor(Color.parseColor(cfg.browserBar_backgroundColor));
            }
        }

        ArrayList<ImageView> ivs = new ArrayList<ImageView>();
        ImageView ivPrev = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_prev);
        if (ivPrev != null)
            ivs.add(ivPrev);
        ImageView ivNext = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_next);
        if (ivNext != null)
            ivs.add(ivNext);
        ImageView ivReload = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_reload);
        if (ivReload != null)
            ivs.add(ivReload);
        ImageView ivBrowser = (ImageView) containerView.findViewById(R.id.activity_inappbrowzer_button_browzer);
        if (ivBrowser != null)
            ivs.add(ivBrowser);

        if (ivs.size() == 0) {
            return;
        }
        // call setColor method to update color.
        setColorFilter(ivs, cfg.browserBar_buttonColor, cfg.browserBar_highlightButtonColor, cfg.browserBar_disableButtonColor);
    }

    /**
     * Gives each view the normal tint, switching to the highlight tint on touch down and back on
     * up or cancel. The touch listener returns false, so click listeners still get the event. The
     * closing resetPrevNextButtonStatus then overrides the tint of the back and forward buttons
     * with their enabled or disabled color.
     */
    public void setColorFilter(final ArrayList<ImageView> ivs, final String nomalColor, final String highlightColor, String disableColor) {
        for (final ImageView image : ivs) {
            image.setColorFilter(Color.parseColor(nomalColor), android.graphics.PorterDuff.Mode.SRC_IN);
            image.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View touchedView, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        image.setColorFilter(Color.parseColor(highlightColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        image.setColorFilter(Color.parseColor(nomalColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    return false;
                }
            });
        }

        // update disable color
        resetPrevNextButtonStatus();
    }


    // userId and password hold JSON-encoded values returned by evaluateJavascript
    public void loadLogin() {
        // The values are joined in as raw script expressions. A stored JSON string such as the
        // quoted "abc" therefore becomes the string literal "abc" in the page. If the page has no
        // element with that name, item(0) is null and the script fails inside the page without any
        // notice here.
        String javaScript0 =
                "document.getElementsByName(\"mypage_login_email\").item(0).value = " + userId + "; ";
        String javaScript1 =
                "document.getElementsByName(\"mypage_login_pass\").item(0).value = " + password + ";";


        // evaluateJavascript exists only from API 19, so older devices take the loadUrl branch.
        if (Build.VERSION.SDK_INT < 19) {
            mWebView.loadUrl(javaScript0.toString());
            mWebView.loadUrl(javaScript1.toString());
        } else {
            final String javaScript_2 = javaScript1;
            // The password script runs only in the callback of the email script, so the two fields
            // are filled in order.
            mWebView.evaluateJavascript("(function(){" + javaScript0 + "})();", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(final String s) {
                    mWebView.evaluateJavascript("(function(){" + javaScript_2 + "})();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String id) {

                        }
                    });
                    Log.d("", "");
                }
            });
        }

    }

    /**
     * Reads the email field and then, in its callback, the password field. evaluateJavascript
     * returns the result as JSON, so a field holding abc arrives as "abc" with quotes included.
     * Both updates happen after this method has returned. On the pre-19 branch there is no
     * callback, so neither value changes.
     */
    public void saveLogin() {
        String javaScript0 =
                "var address = document.getElementsByName(\"mypage_login_email\").item(0).value; return address;";

        if (Build.VERSION.SDK_INT < 19) {
            mWebView.loadUrl(javaScript0);
        } else {
            mWebView.evaluateJavascript("(function(){" + javaScript0 + "})();", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String id) {
                    // A null result, the text "null" or an empty result resets the value to "".
                    // onPageFinished then refuses to store it.
                    if (id == null || id.equals("null") || id.length() <= 0) {
                        userId = "";
                    } else {
                        userId = id;
                    }
                    String javaScript=
                            "var pass = document.getElementsByName(\"mypage_login_pass\").item(0).value; return pass;";
                    javaScript = "(function(){" + javaScript + "})();";

                    mWebView.evaluateJavascript(javaScript, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String id) {
                            if (id == null || id.equals("null") || id.length() <= 0) {
                                password = "";
                            } else {
                                password = id;
                            }
                            Log.d("", "");
                        }
                    });
                    Log.d("", "");
                }
            });
        }

    }

    /**
     * Scans all installed applications, including ones uninstalled with their data kept, and
     * returns true at the first exact package-name match.
     */
    private boolean isInstallApp(Context c, String packageName) {
        boolean isInstalledApp = false;
        PackageManager pm = c.getPackageManager();

        List<ApplicationInfo> packageInfoList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(packageName)) {
                isInstalledApp = true;
                return isInstalledApp;
            }
        }

        return isInstalledApp;
    }




}
