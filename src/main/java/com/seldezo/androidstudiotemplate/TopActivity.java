/*
 * Runs the main screen: a bottom tab bar built from the global navigation settings, a content area
 * where tab fragments and stacked sub-screens replace one another, a side slide menu and a sliding
 * sub-menu. onCreate builds the bar, moving entries past a "MORE" entry into a pop-up panel, then
 * creates the response listeners and shows the start tab. Each onResume handles one pending push
 * message, schedules the log-sending alarm and starts the new-arrival checks, whose responses
 * toggle the tab badges. Tab switches go through showFragment(int), which creates fragments lazily
 * and adds them to the FragmentManager back stack, while sub-screens live in mStack and are popped
 * by onBackPressed. Push messages are decoded, acknowledged and routed to the news, coupon or
 * message screen, optionally after an alert dialog.
 */
package com.seldezo.androidstudiotemplate;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.seldezo.androidstudiotemplate.model.CouponListModel;
import com.seldezo.androidstudiotemplate.model.MessageInfoModel;
import com.seldezo.androidstudiotemplate.model.NewsListModel;
import com.seldezo.androidstudiotemplate.model.NonImageModel;
import com.seldezo.androidstudiotemplate.model.PushMessageModel;
import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.AddParameterUtil;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.view.CircularTextView;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.NeedToUpdateResponseModel;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.push.PushMessageManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.EverforthEasyTracker;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.view.SideSlideLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

/**
 * As a StackEntry.StackEntryHolder it owns mStack; fragments navigate through addSubFragment,
 * popSubFragment, popAllSubFragments and getStackEntry.
 */
public class TopActivity extends EFBaseActivity implements StackEntry.StackEntryHolder {
    // showFragmentの引数indexに以下のいずれかを指定することで対象の画面を表示します

    public static final int MENU_TOP = 0;           //TOP
    public static final int MENU_SNAP = 1;          //スナップ
    public static final int MENU_NEWS = 2;          //ニュース:(ニュース一覧ページ)
    public static final int MENU_SHOP = 3;          //ショップ:(ショップ一覧ページ)
    /**
     * showFragment(int) checks this value before anything else: index 4 opens a browser instead of
     * a fragment, whatever navigation entry sits at that position.
     */
    public static final int MENU_ONLINE_STORE = 4;    //オンライン:(オンラインストア)

    public static int MAX_GLOVAL_MENU_COUNT = 4;

    public static final int MENU_MEMBER = -1;       //MYアカウント(マイページ)
    public static final int MENU_COUPON = -1;       //クーポン(クーポン一覧ページ)
    public static final int MENU_BLOG = -1;         //ブログ(ブログ一覧ページ)
    public static final int MENU_ITEM = -1;

    /**
     * These suffixes are compared with endsWith against the text matched from a push resource id
     * in showPushMessageIfReceived, so they include their surrounding dashes.
     */
    public static final String PUSH_STRING_APPARELCLOUD_NEWS = "-apparelcloud.news-";
    public static final String PUSH_STRING_APPARELCLOUD_COUPON = "-apparelcloud.coupon-";
    public static final String PUSH_STRING_MESSAGE = "-message-";
    public static final String PUSH_STRING_MESSAGECLASS = "-messageclass-";

    /**
     * Stored in mResourceName, and also searched for inside the lowercased navigation fragment
     * names by getResourceNameNumber to find the target tab.
     */
    public static final String PUSH_RESOURCE_NAME_NEWS = "news";
    public static final String PUSH_RESOURCE_NAME_COUPON = "coupon";
    public static final String PUSH_RESOURCE_NAME_MESSAGE = "message";

    public static final String URL_TOUCH_MODE = "url_touch_mode";
    public static final String URL_TOUCH_MODE_HOST = "url_touch_mode_host";
    public static final String URL_TOUCH_MODE_SCHEME = "url_touch_mode_scheme";
    public static final String URL_TOUCH_MODE_ID = "url_touch_mode_id";
    public static final String URL_TOUCH_MODE_PATH = "url_touch_mode_path";

    private static final String TAG = "TopActivity";
    private static final String SUBMENU = "submenu";
    /**
     * The same action string is used for the receiver's IntentFilter in onResume and for the alarm
     * PendingIntent in scheduleSendLogEvent; the alarm only reaches the receiver while both match.
     */
    private static final String SEND_LOG_INTENT_FILTER = "jp.co.example.app.TopActivity.SendLogs";
    /**
     * A fixed request code makes every scheduleSendLogEvent call address the same PendingIntent,
     * which FLAG_CANCEL_CURRENT then replaces.
     */
    private static final int SEND_LOG_REQUEST_CODE = 112358;

    /**
     * Holds the fragment last passed to showFragment, or the tab fragment picked by
     * setTabMenuSelected; onKeyDown re-shows it on back.
     */
    private Fragment currentFragment;
    /**
     * Indexes into fragments and the navigation settings for the selected tab. It is -1 from
     * onCreate until setTabMenuSelected marks a tab, so no click handler treats any tab as already
     * selected.
     */
    public int currentFragmentIndex;
    /**
     * Has one slot per navigation entry, filled lazily through creatFragment by showFragment(int)
     * and popSubFragment; a slot stays null until its tab is first shown.
     */
    private Fragment[] fragments;
    /**
     * These parallel arrays use the same indices as the navigation settings: tab buttons, MORE
     * panel rows (null for entries that stay on the bar), tab icons and new-arrival badges.
     */
    private Button[] menus;
    private View[] moreMenus;
    private ImageView[] submenusimage;
    private TextView[] news;
    private ImageView moreImageView;
    private Button moreButtonTabBg;
    /**
     * Position of the first entry titled "MORE", or -1. Most checks test for a value above 0, so a
     * MORE entry at position 0 is handled as if there were none.
     */
    private int moreMenuIndex;
    /**
     * This panel holds one row for each entry past the visible tab count; the MORE cell shows and
     * hides it.
     */
    private ViewGroup tabuMoreMenu;
    private ArrayList<TGlobalNavigationSettingModel> mGlSetting;

    private RequestPoolManager mRPM;

    /**
     * Last requested tab bar visibility; setVisibleTabMenuWithAnim returns early when asked for
     * the state it already holds.
     */
    private boolean menuVisible;
    /**
     * Reset on each push check; it is true only when the launching intent asked for an alert
     * dialog before a push is routed.
     */
    private Boolean mDialogOpenFlag = false;
    private LinearLayout mMenu;
    /**
     * Main-thread handler: side menu scroll actions and the delayed new-arrival checks are posted
     * to it.
     */
    private Handler mHandler = new Handler();

    private ViewGroup mSideMenu;
    /**
     * Kept in step with the layout by the SideSlideLayout listener and by sideMenuOpen and
     * sideMenuClose; while it is true, back closes the side menu.
     */
    private boolean mSideSlideOpen;
    /**
     * The view that opened the side menu; it is disabled while the menu is open and released to
     * null when the menu closes.
     */
    private View mSideSlideOpenBtn;

    /**
     * Alert text of the push being handled, shown by showPushAlertDialog; it stays empty when the
     * push had none.
     */
    private String mAlertMes;

    //サイドスライド
    private SideSlideLayout mSideSlideLayout;

    //サブメニュー
    private SlidingDrawer mSlidingDrawer;
    private ViewGroup mSlidingHandle;
    private ViewGroup mSlidingContent;

    private NewStatusManager mNewNewsMan;

    private NewStatusManager mNewCouponMan;
    /**
     * Package-private, unlike the news and coupon managers, so that BlogListForCheckListener can
     * register blog items and read the count.
     */
    NewStatusManager mNewBlogMan;
    private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Bar height in px, converted from the configured dp value, plus the display size captured
     * once in onCreate; tab button widths are derived from mDisplayWidth.
     */
    private int mFooterHeight;
    private int mDisplayHeight;
    private int mDisplayWidth;

    /**
     * Switch for checkNewStatusV2: true makes it fetch the current user first, and the user
     * listener sets it back to false before calling checkNewStatusV2 again.
     */
    private Boolean mIsNewStatus = false;
    private boolean mClickTab = false; // check when click tab -> true and commit FragmentTransaction and set  mFragmentID

    /**
     * Built once in onCreate (most in setupListeners, the blog one just before it) and reused for
     * every request of their kind, so they must exist before the first request or log broadcast
     * uses them.
     */
    private FailOverOnLoadListener<UserModel> mUserListener;
    private FailOverOnLoadListener<BlogListModel> mBlogListForCheckListener;
    private FailOverOnLoadListener<CouponListModel> mCouponListForCheckListener;
    private FailOverOnLoadListener<MessageInfoModel> mMessageListForCheckListener;
    private FailOverOnLoadListener<BaseCacheModel> mLogListener;
    private FailOverOnLoadListener<BaseCacheModel> mLogQueueListener;
    private FailOverOnLoadListener<NewsListModel> mNewsListForCheckListener;

    private AppSettingManager mSetting;

    private BroadcastReceiver mSendLogBroadcastReceiver;

    /**
     * Delay before the next log-send alarm, applied in scheduleSendLogEvent: NORMAL is one minute,
     * RETRY two minutes, DEBUG fifteen seconds.
     */
    public enum SendLogDelayType {
        NORMAL,
        RETRY,
        DEBUG
    }

    // ページごとのフラグメントを管理するマップ
    public HashMap<String, Integer> fragmentIDList;
    /**
     * Cache of sub-screen fragments keyed by class name, consulted by showSubFragment before it
     * creates a new fragment.
     */
    private HashMap<String, ? extends EFBaseFragment> subFragmentMap;

    // スタック
    private ArrayList<StackEntry> mStack;
    /**
     * Commit id of the last transaction committed while mClickTab was set; getFragmentId returns
     * it.
     */
    private int mFragmentID = 0;

    //push
    private String mPushId;
    /**
     * State of the push being handled, shared by showPushMessageIfReceived, the alert dialog
     * callback, sendPushLog and showFragmentByPush; each new push overwrites it.
     */
    private String mResourceName;
    private String mResource_id;
    private Fragment mPushFragment;
    private PushMessageManager mPushManager;
    private PushMessageModel mPushMessage;

    /**
     * Gives the lazily created fragment at position its arguments: the entry's fragmentBundleUrl
     * under "url" and top_layout set to true. It must run after creatFragment and before the
     * fragment is shown; a null fragment from creatFragment throws here.
     */
    private void setFragmentParams(int position) {
        String url = getGlobalNaviSetting().get(position).fragmentBundleUrl;
        Bundle params = new Bundle();
        params.putString("url", url);
        params.putBoolean("top_layout", true);
        fragments[position].setArguments(params);
    }

    /**
     * Order matters here: mGlSetting and mFooterHeight come first because the tab bar loop reads
     * them, mClient precedes every listener and request using it, setupListeners precedes the
     * first checks, and currentFragmentIndex is set to -1 before the first showFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature comes before setContentView, as Android requires for window
        // features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mGlSetting = getGlobalNaviSetting();

        mFooterHeight = convertDpToPx(this, AppConfig.getConfig().globalMenuHeightSize);

        mSetting = new AppSettingManager(getApplicationContext());
        mClient = JsonCacheManagerBuilder.build(getApplicationContext());

        // Picks the HttpImageCacheManager constructor argument by SDK level: 8 or lower gives 1, 9
        // and 10 give 2, 11 and up give 3.
        if (Build.VERSION.SDK_INT <= 8) {
            mHICM = new HttpImageCacheManager(getApplicationContext(), 1);
        } else if (Build.VERSION.SDK_INT < 11) {
            mHICM = new HttpImageCacheManager(getApplicationContext(), 2);
        } else {
            mHICM = new HttpImageCacheManager(getApplicationContext(), 3);
        }

        mRPM = RequestPoolManager.getInstance(this.getApplicationContext(), mClient);


        // 登録IDがない場合はプッシュ通知の設定をON
        mPushManager = new PushMessageManager(this);
        // Without a registration id, push messages and push vibration are switched on before
        // checkRegistered runs.
        if (!mPushManager.hasRegistrationId()) {
            mSetting.setBoolean("is_enable_push_message", true);
            mSetting.setBoolean("is_enable_push_vibrate", true);
        }
        mPushManager.checkRegistered();

        this.setContentView(R.layout.activity_top);
        fragmentIDList = new HashMap<String, Integer>();
        subFragmentMap = new HashMap<String, EFBaseFragment>();
        mStack = new ArrayList<>();

        // 送信ログイベントの受信処理の定義
        EverforthEasyTracker.setEnabled(true);
        // The receiver is only defined here; onResume registers it and onPause unregisters it, so
        // a broadcast arriving while paused is not handled. Each broadcast sends the queued logs
        // through mLogListener, whose success path schedules the next alarm.
        mSendLogBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                com.quanovo.libv2.util.Log.d("SendLog", "Send log event received!");
                EverforthSendLog.getInstance(TopActivity.this)
                        .sendLogQueueIfNeeded(TopActivity.this, true, mClient, mLogListener);
            }
        };

        tabuMoreMenu = (ViewGroup) this.findViewById(R.id.tab_more_menu);
        // The MORE panel starts hidden; setMoreButtonVisibility changes it later.
        tabuMoreMenu.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Display display = ((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display size is read once here, and every tab width computation uses these cached
        // values.
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();

        mSetting.setBoolean("need_to_refresh_top_data", true);

        mSideSlideLayout = (SideSlideLayout) findViewById(R.id.menu_content_side_slide_layout);
        mSideMenu = (ViewGroup)findViewById(R.id.activity_side_menu);
        // The scroll distance equals the side menu's layout width, so the slide uncovers exactly
        // the menu.
        mSideSlideLayout.setScrollSize(mSideMenu.getLayoutParams().width);
        mSideSlideLayout.setOnChangedSideListener(new SideSlideLayout.OnChangedSideDrawerListener() {
            @Override
            public void onChanged(boolean isSide, int distance) {
                // isSide true means the side menu is showing, so the flag is set and the opening
                // view disabled. On close the view is re-enabled and released, letting a later
                // sideMenuOpen record a new one.
                if (isSide){
                    mSideSlideOpen = true;
                    if (mSideSlideOpenBtn != null) {
                        mSideSlideOpenBtn.setEnabled(false);
                    }
                }
                else {
                    mSideSlideOpen = false;
                    if (mSideSlideOpenBtn != null) {
                        mSideSlideOpenBtn.setEnabled(true);
                        mSideSlideOpenBtn = null;
                    }
                }
            }
        });

        //サブメニュー
        mSlidingDrawer = (SlidingDrawer)this.findViewById(R.id.slidingdrawer);
        mSlidingHandle = (ViewGroup)this.findViewById(R.id.handle);
        mSlidingContent = (ViewGroup)findViewById(R.id.activity_submenu_group);
        // Tapping the sub-menu content area closes the sliding drawer.
        mSlidingContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleSubMenu(false);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // An empty back stack means the last tab transaction was popped, so the
                        // activity finishes and its task moves back; otherwise the tab for the
                        // fragment now in R.id.content is highlighted.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            TopActivity.this.finish();
                            TopActivity.this.moveTaskToBack(true);
                        } else {
                            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content);
                            if (topFragment != null) {
                                // getTabId receives the fully qualified class name while
                                // setTabMenuSelected receives the simple name. position is -1 when
                                // no entry's fragmentName contains the qualified name.
                                int position = getTabId(topFragment.getClass().getName());
                                TopActivity.this.setTabMenuSelected(topFragment.getClass().getSimpleName(), position);
                            }
                        }
                    }
                });


        // All per-entry arrays are sized to the navigation settings, so the loop below can index
        // them with the same i.
        menus = new Button[getGlobalNaviSetting().size()];
        moreMenus = new View[getGlobalNaviSetting().size()];
        submenusimage = new ImageView[getGlobalNaviSetting().size()];
        // 新着情報を表示するフィールド
        news = new TextView[getGlobalNaviSetting().size()];

        fragments = new EFBaseFragment[getGlobalNaviSetting().size()];
        mMenu = (LinearLayout) findViewById(R.id.glnavi_menu_group);
        ViewGroup.LayoutParams params = mMenu.getLayoutParams();
        // viewのheightを直接設定する
        params.height = getFooterHeight();
        mMenu.setLayoutParams(params);

        //show view more index
        moreMenuIndex = getMoreIndex();

        // Builds one bar cell per navigation entry. With six entries and MORE at 3, cells 0 to 3
        // stay on the bar, each displayWidth/4 wide, and cell 3 becomes the MORE toggle. Entries 4
        // and 5 are hidden on the bar and get rows in the MORE panel instead.
        for (int i = 0; i < getGlobalNaviSetting().size(); i++) {

            View contain = getLayoutInflater().inflate(R.layout.glnavi_base_more_layout, mMenu, false);
            ImageView submenuButton = (ImageView) contain.findViewById(R.id.gl_menu_title_image_id);

            if (moreMenuIndex > 0 && moreMenuIndex == i) {
                contain = getLayoutInflater().inflate(R.layout.glnavi_base_more_layout, mMenu, false);
                submenuButton = (ImageView) contain.findViewById(R.id.gl_menu_title_image_id);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                submenuButton.setTranslationZ(10);
            }

            // The tag carries the entry index for the click handler below.
            Button button = (Button) contain.findViewById(R.id.gl_menu_bg_image_id);

            button.setHeight(getFooterHeight());
            button.setGravity(Gravity.CENTER);
            button.setTag(i);

            // showGlovalMenuCount from the config limits the visible cells, with -1 meaning all of
            // them; a MORE entry overrides it with moreMenuIndex + 1.
            int glovalMenuCount = AppConfig.getConfig().showGlovalMenuCount;

            // By default the display width is split by the entry count; with a MORE entry only
            // moreMenuIndex + 1 cells share it.
            button.setWidth(getDisplayWidth() / getGlobalNaviSetting().size());
            if (moreMenuIndex > 0) {
                glovalMenuCount = moreMenuIndex + 1;
                button.setWidth(getDisplayWidth() / (moreMenuIndex + 1));

                if (moreMenuIndex == i) {
                    // setMoreButtonVisibility restyles this cell as MORE or CLOSE. It is assigned
                    // here, before the setMoreButtonVisibility call further down in the same
                    // iteration dereferences it.
                    moreButtonTabBg = button;
                    moreImageView = submenuButton;
                }
            }
            button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);//ボタン内全体を番号文字基準に移動するために記述

            // Entries at or past the visible count get a panel row instead of a bar cell.
            if (glovalMenuCount != -1 && i >= glovalMenuCount) {
                //hidden button menu
                contain.setVisibility(View.GONE);
                View contain2 = getLayoutInflater().inflate(R.layout.glnavi_more_layout, mMenu, false);
                contain2.setBackgroundColor(getResources().getColor(R.color.more_menu_selected_backgroundColor));
                TextView moreText = (TextView) contain2.findViewById(R.id.more_menu_text);
                moreText.setText(getGlobalNaviSetting().get(i).globalMenuTitleText);
                String fragmentName = mGlSetting.get(i).fragmentName;
                ImageView icon = (ImageView) contain2.findViewById(R.id.more_menu_image);
                icon.setImageDrawable(getDrawableExtra(getResources(), getGlobalNaviSetting().get(i).globalMenuTitleImage));
                tabuMoreMenu.addView(contain2);

                // If the row's fragment also appears on a bar cell before MORE, clicking the row
                // switches to that tab unless it is already selected; otherwise the row shows its
                // own entry. Without a MORE entry visibleTabIndex is -1, so the row's own index is
                // used.
                final int visibleTabIndex = gettTabIndexFromSunFragment(getGlobalNaviSetting().get(i).fragmentName);
                final int sabMenuIndex = i;

                contain2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreMenuIndex > 0 && visibleTabIndex >= 0) {
                            if (visibleTabIndex != currentFragmentIndex) {
                                TopActivity.this.showFragment(visibleTabIndex);
                            }
                        } else {
                            TopActivity.this .showFragment(sabMenuIndex);
                        }
                    }
                });

                moreMenus[i] = contain2;
            } else {
                // Bar cells other than MORE get the configured background, icon, title and font
                // size; setMoreButtonVisibility styles the MORE cell instead.
                if (getGlobalNaviSetting().get(i).globalMenuBackgroundImage != null && moreMenuIndex != i) {
                    button.setBackground(getDrawableExtra(getResources(),
                            getGlobalNaviSetting().get(i).globalMenuBackgroundImage));
                }
                if (moreMenuIndex != i) {
                    submenuButton.setImageDrawable(getDrawableExtra(getResources(), getGlobalNaviSetting().get(i).globalMenuTitleImage));


                    submenuButton.setVisibility(View.VISIBLE);
                    button.setText(getGlobalNaviSetting().get(i).globalMenuTitleText);
                    button.setTextSize(getGlobalNaviSetting().get(i).globalMenuTitleFontSize);
                } else {
                    setMoreButtonVisibility(View.GONE);
                }

            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Maps the tag back to an index: the loop finds j equal to the tag, so i
                    // equals the tag for any valid index and stays 0 otherwise.
                    int i = 0;
                    int index = (int) v.getTag();
                    for (int j = 0; j < getGlobalNaviSetting().size(); j++) {
                        if (index == j) {
                            i = j;
                            break;
                        }
                    }

                    // Clicking an unselected cell calls showFragment, which toggles the panel when
                    // the cell is MORE. A repeat click on the selected cell is ignored unless that
                    // cell is the MORE cell.
                    if (currentFragmentIndex != i) {
                        showFragment(i);
                    } else if (moreMenuIndex >= 0) {
                        if (currentFragmentIndex == moreMenuIndex && currentFragmentIndex == i) {
                            showFragment(i);
                        }
                    }
                }
            });

            // Each cell's new-arrival badge is styled from its entry and starts hidden;
            // setTabMenuNew shows it.
            CircularTextView newtag = (CircularTextView) contain.findViewById(R.id.newbatch);
            newtag.setText(getGlobalNaviSetting().get(i).globalMenuNewTagTitleText);
            newtag.setTextColor(getGlobalNaviSetting().get(i).globalMenuNewTagTitleColor);
            newtag.setSolidColor(getGlobalNaviSetting().get(i).globalMenuNewTagBackGroundColor);
            newtag.setVisibility(View.GONE);

            menus[i] = button;
            submenusimage[i] = submenuButton;
            news[i] = newtag;

            // サイズはweightで統一する
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WC, WC);
            // With weight 1 on every cell, the bar's LinearLayout shares its width among the
            // visible cells; cells set to GONE take no share.
            layoutParams.weight = 1;
            mMenu.addView(contain, layoutParams);
        }
        // This final reset puts the MORE cell into its closed MORE state and hides the panel;
        // without a MORE entry it does nothing.
        setMoreButtonVisibility(View.GONE);

        // 新着チェック（ニュース）。新着アイコンの表示期間は14日
        mNewNewsMan = new NewStatusManager(this, "pref_new_news_manager", 1209600000L);

        // 新着情報（クーポン）
        mNewCouponMan = new NewStatusManager(this, "pref_new_coupon_manager", 1209600000L);
        // Each manager uses the same key that its listener passes to setTabMenuNew, so the badge
        // lookup finds the entry whose globalMenuNewTagName contains that key.
        mNewBlogMan = new NewStatusManager(this, "pref_new_blog_manager", 1209600000L);
        // The blog listener is a separate class and receives this activity for isActive,
        // mNewBlogMan and setTabMenuNew.
        mBlogListForCheckListener = new BlogListForCheckListener(this, this, mClient);

        RequestUrlUtil requestUrl = new RequestUrlUtil();
        requestUrl.setUrl(AppConfig.getURLFreeContentsBaseForGET() + "app_item_list_noimage?_execution_mode=dev");
        // Fetches the placeholder image list without cache and downloads the first image's url_xs.
        // The bitmap is written as PNG to the private file nonImage.png, replacing any earlier
        // copy. A failed list request is ignored.
        mClient.requestCachelessGet(requestUrl.getGetUrl(), NonImageModel.class, new FailOverOnLoadListener<NonImageModel>(this, mClient) {
            @Override
            public void onLoad(String url, NonImageModel response) {
                if (response != null && response.getData() != null && !response.getData().equals("")) {
                    if (response.getData().getImages() != null && !response.getData().getImages().isEmpty()) {
                        String noneImage = response.getData().getImages().get(0).getUrl_xs();
                        if (noneImage != null && !noneImage.equals("")) {
                            com.quanovo.libv2.util.Log.d(TAG, "NonImageFile : " + noneImage);
                            mHICM.request(noneImage, new HttpImageCacheManager.OnLoadImageListener() {
                                @Override
                                public boolean onLoadImage(Bitmap bitmap, boolean isImmediate, String url, ImageView view, View stickyImageView, Animation animation) {
                                    FileOutputStream fOut = null;

                                    try {
                                        fOut = openFileOutput("nonImage.png", MODE_PRIVATE);

                                        // The quality value 100 has no effect for PNG, which is
                                        // lossless.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                        fOut.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onFailDownload(String url, final ImageView imageView, View stickyImageView, Animation animation) {
                                    try {
                                        // Only opens and closes nonImage.png. If an earlier
                                        // download saved it, the copy stays as is; if not, the
                                        // FileNotFoundException is printed.
                                        openFileInput("nonImage.png").close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean isNetworkError) {

            }
        });

        setupListeners();
        checkNewVersionAndCacheClear();

        // The bar starts visible and no tab counts as selected, so showFragment(int) shows the
        // configured start tab and highlights it.
        this.menuVisible = true;
        this.currentFragmentIndex = -1;
        this.showFragment(AppConfig.getConfig().defaultStartFragmentId);

        // Android 13以上では通知の許可をリクエストする
        if (Build.VERSION.SDK_INT > 32)
        {
            // shouldShowRequestPermissionRationale is false before the first request and also
            // after a permanent denial, so the request is issued in both cases; after a permanent
            // denial the system shows no dialog.
            if(shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)!=true){
                getNotificationPermission();
            }

        }

    }
    /**
     * Asks for POST_NOTIFICATIONS on API 33 and up with request code 1110, which
     * onRequestPermissionsResult switches on; any exception from the request is caught and
     * dropped.
     */
    public void getNotificationPermission(){
        try {
            if (Build.VERSION.SDK_INT > 32) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1110);
            }
        }
        catch (Exception e){

        }
    }


    //PUSHのパーミッション
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1110: {
                if (grantResults.length > 0 // 許可する場合は
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else { // 許可しない場合の動作

                }
                return;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps the newest intent, so the push check in onResume, which reads
        // getIntent(), sees the extras that brought the activity back.
        setIntent(intent);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Tracker start and stop are paired with onStart and onStop, the activity's visible
        // lifetime.
        EverforthEasyTracker.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EverforthEasyTracker.onStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order in onResume: handle a pending push, register the log receiver before scheduling
        // the alarm it listens for, send queued logs now, start the new-arrival checks, and resume
        // the request pool last.
        this.noticeToServerIfCalledFromPushMessage(getIntent());

        //ログ送信時間の予約処理
        registerReceiver(mSendLogBroadcastReceiver, new IntentFilter(SEND_LOG_INTENT_FILTER));
        //ログの予約処理
        scheduleSendLogEvent(AppConfigAuto.SENDLOG_SEND_TIMING);

        //ログの送信
        EverforthSendLog.getInstance(TopActivity.this)
                .sendLogQueueIfNeeded(TopActivity.this, true, mClient, mLogListener);

        this.requestListData();
        mRPM.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume; an alarm that fires after this point finds no registered receiver in
        // this activity.
        mRPM.onPause();

        //ログ送信時間の予約を解除
        unregisterReceiver(mSendLogBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the side menu is open only scrolls it closed and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSideSlideOpen) {
            mSideSlideLayout.scroll();
            return false;
        }
        // While the current fragment is an EFBaseFragment and no sub-screen is stacked over it,
        // back re-shows that fragment; other keys go on to the activity. With sub-screens, back
        // pops them (onBackPressed) without re-showing the tab underneath.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof EFBaseFragment && mStack.isEmpty()) {

            showFragment(this.currentFragment);
            return false;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does the same close action as the back key and nothing when the menu is not open; unlike
     * sideMenuClose it leaves the flag and button to the layout listener.
     */
    public void SideSlideClose() {
        if (mSideSlideOpen) {
            mSideSlideLayout.scroll();
        }
    }

    private void setupListeners() {

        // Each follow flag becomes true only when mRPM does not contain its key and the user's
        // follow list is non-empty. The listener then clears mIsNewStatus, so the checkNewStatusV2
        // call at the end falls through to checkNewStatus.
        mUserListener = new FailOverOnLoadListener<UserModel>(this, mClient) {
            @Override
            public void onLoad(String url, UserModel response) {
                //follow 情報
                mIsNewStatus = false;
                if (!mRPM.contains("shop_follow") && response.getData().getShop_follow() != null && response.getData().getShop_follow().size() > 0) {
                    mSetting.setBoolean("followed_shop", true);
                }else {
                    mSetting.setBoolean("followed_shop", false);
                }
                if(!mRPM.contains("brand_follow") && response.getData().getBrand_follow() != null && response.getData().getBrand_follow().size() > 0) {
                    mSetting.setBoolean("followed_brand", true);
                }else {
                    mSetting.setBoolean("followed_brand", false);
                }
                checkNewStatusV2();
            }

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean canRetry) {
                super.onFailAccess(url, errorMessage, errorCode, canRetry);
            }
        };

        // ログ送信成功のレスポンスリスナー
        mLogListener = new FailOverOnLoadListener<BaseCacheModel>(this, mClient) {

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean isNetworkError) {
                //送信失敗
                com.quanovo.libv2.util.Log.d("TopActivity", "Log Send Failed");
            }

            @Override
            public void onLoad(String url, BaseCacheModel model) {
                //送信成功
                //アプリ起動中の次回ログイベントを登録
                scheduleSendLogEvent(AppConfigAuto.SENDLOG_SEND_TIMING);


                com.quanovo.libv2.util.Log.d("SendLog", "送信したログのクリア");
                //送信成功したログをクリア
                EverforthSendLog.getInstance(TopActivity.this)
                        .clearWaitingLogs(TopActivity.this);
            }
        };

        // 新着チェック(ニュース)
        mNewsListForCheckListener = new FailOverOnLoadListener<NewsListModel>(this, mClient) {
            @Override
            public void onLoad(String url, NewsListModel model) {
                if (isActive()) {
                    Log.d("TopActivity", "mNewsListForCheckListener.onLoad()");
                    addNewStatus(model.getData(), mNewNewsMan);
                    mNewNewsMan.verbose();
                    setTabMenuNew("pref_new_news_manager", mNewNewsMan.count() > 0);
                    Log.d("TopActivity", "news new count:" + mNewNewsMan.count());
                }
            }

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean isNetworkError) {
                super.onFailAccess(url, errorMessage, errorCode, isNetworkError);
            }
        };

        // 新着情報（クーポン）
        mCouponListForCheckListener = new FailOverOnLoadListener<CouponListModel>(this, mClient) {
            @Override
            public void onLoad(String url, CouponListModel model) {

                Log.d("TopActivity", "mCouponListForCheckListener.onLoad()");
                addNewStatus(model.getData(), mNewCouponMan);

                mNewCouponMan.verbose();
                setTabMenuNew("pref_new_coupon_manager", mNewCouponMan.count() > 0);
                Log.d("TopActivity", "coupon new count:" + mNewCouponMan.count());
            }

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean isNetworkError) {
                super.onFailAccess(url, errorMessage, errorCode, isNetworkError);
            }
        };

        // 新着チェック（メッセージ）
        mMessageListForCheckListener = new FailOverOnLoadListener<MessageInfoModel>(this,mClient) {
            @Override
            public void onLoad(String url, MessageInfoModel model) {
                if (isActive()) {
                    Log.d("TopActivity", "mMessageListForCheckListener.onLoad()");
                    setTabMenuNew("pref_new_message_manager", model.getData().getUnreadCount() > 0);
                }
            }

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode, boolean isNetworkError) {
                super.onFailAccess(url, errorMessage, errorCode, isNetworkError);
            }
        };

        // Both paths first call the default handling; queued logs are cleared only after a
        // successful send.
        mLogQueueListener = new FailOverOnLoadListener<BaseCacheModel>(this, mClient) {

            @Override
            public void onFailAccess(String url, String errorMessage, int errorCode,
                                     boolean isNetworkError) {
                super.onFailAccess(url, errorMessage, errorCode, isNetworkError);
                com.quanovo.libv2.util.Log.d("EverforthSendLog", "TopActivity.mLogQueueListener failed");

                //送信失敗時はログを消さない
            }

            @Override
            public void onLoad(String url, BaseCacheModel model) {
                super.onLoad(url, model);

                com.quanovo.libv2.util.Log.d("EverforthSendLog", "TopActivity.mLogQueueListener logs sent!");
                //送信成功したログをクリア
                EverforthSendLog.getInstance(TopActivity.this)
                        .clearWaitingLogs(TopActivity.this);
            }
        };

    }

    // リストの要素をすべて新着管理に登録する
    <T extends NewIconShowable> void addNewStatus(ArrayList<T> items, NewStatusManager manager) {
        // The copy is needed because ArrayList<T> is not an ArrayList<NewIconShowable> even when T
        // implements NewIconShowable. An empty list is passed on empty, and a null list throws in
        // the loop.
        ArrayList<NewIconShowable> set = new ArrayList<>();
        for (NewIconShowable item : items) {
            set.add(item);
        }
        manager.registAll(set);
    }

    // 単一の要素を新着管理に登録する
    private <T extends NewIconShowable> void addNewStatus(T item, NewStatusManager manager) {
        // Applies the same conversion to one item so that registAll can take it.
        ArrayList<NewIconShowable> set = new ArrayList<>();
        set.add(item);
        manager.registAll(set);
    }

    /**
     * Trace: setting the flag makes checkNewStatusV2 request the current user, and the direct
     * checkNewStatus call schedules the list checks 2 s later. When the user response arrives, its
     * listener clears the flag and calls checkNewStatusV2, which schedules another round.
     */
    private void requestListData() {
        mIsNewStatus = true;
        checkNewStatusV2();
        checkNewStatus();
    }

    /**
     * Class names are relative to this package: "NewsTabFragment" loads
     * com.seldezo.androidstudiotemplate.NewsTabFragment. Returns null when the
     * class is missing or cannot be instantiated. A class that is not an EFBaseFragment throws
     * ClassCastException here.
     */
    @SuppressWarnings("rawtypes")
    private EFBaseFragment creatFragment(String mClass) {
        Class c;
        EFBaseFragment fragment = null;
        try {
            c = Class.forName("com.seldezo.androidstudiotemplate." + mClass);
            if (c != null) {
                fragment = (EFBaseFragment) c.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Index 4 opens the online store in a browser with tracking parameters appended. Any other
     * index creates the tab fragment on first use, then either toggles the MORE panel (MORE index)
     * or hides the panel, replaces the content with a fade and highlights the tab.
     */
    @Override
    public void showFragment(int index) {
        if (index == MENU_ONLINE_STORE) {
            String url = "https://shop.example/account/login";
            // The array lists four key/value pairs in alternation, key first.
            String resultUrl = AddParameterUtil.urlWithExtraParams(url, new String[]{
                    "utm_source", "ShopApp",
                    "utm_medium", "app_a",
                    "utm_content", "navi_online",
                    "utm_campaign", "ShopApp"});

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultUrl));
            startActivity(intent);

        } else {
            // If the entry's class cannot be loaded, creatFragment returns null and
            // setFragmentParams then throws.
            if (fragments[index] == null) {

                fragments[index] = creatFragment(getGlobalNaviSetting().get(index).fragmentName);
                setFragmentParams(index);
            }

            // The MORE cell only toggles the panel; the displayed fragment and the tab highlight
            // stay as they are.
            if (moreMenuIndex >= 0 && index == moreMenuIndex) {
                toggleMoreButton();
            } else {
                //hidden all
                setMoreButtonVisibility(View.GONE);
                showFragment(fragments[index], true);
                setTabMenuSelected(index);
            }
        }
    }

    private void toggleMoreButton() {
        int visible = (tabuMoreMenu.getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE;
        setMoreButtonVisibility(visible);
    }


    private void setMoreButtonVisibility(int visible) {
        // No-op without a MORE tab past position 0. This also guards moreImageView and
        // moreButtonTabBg, which are null in that case.
        if (moreMenuIndex <= 0) return;

        // GONE restores the MORE icon, passive background colour, white text and the MORE label;
        // any other value shows the panel with the close icon, active colour, black text and
        // CLOSE.
        tabuMoreMenu.setVisibility(visible);
        if (visible == View.GONE) {
            moreImageView.setImageResource(R.drawable.icon_more);
            moreButtonTabBg.setBackgroundResource(R.color.black);
            moreButtonTabBg.setBackgroundColor(getGlobalNaviSetting().get(moreMenuIndex).globalMenuPassiveBackGroundColor);
            moreButtonTabBg.setTextColor(Color.rgb(255, 255, 255));
            moreButtonTabBg.setText("MORE");
        } else {
            moreImageView.setImageResource(R.drawable.icon_close);
            moreButtonTabBg.setBackgroundResource(R.color.white);
            moreButtonTabBg.setBackgroundColor(getGlobalNaviSetting().get(moreMenuIndex).globalMenuActiveBackGroundColor);
            moreButtonTabBg.setTextColor(Color.rgb(0, 0, 0));
            moreButtonTabBg.setText("CLOSE");
        }
    }

    @Override
    public void showFragment(final Fragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Names the back stack entry after the outgoing fragment's simple class name, then replaces
     * R.id.content in a back-stacked transaction. Each call adds one entry, and the back stack
     * listener finishes the activity once all entries are popped.
     */
    @SuppressWarnings("deprecation")
    private void showFragment(Fragment fragment, final boolean fadeAnim) {

        String fragmentName = null;
        if (this.currentFragment != null) {
            fragmentName = this.currentFragment.getClass().getSimpleName();
        }

        // The cast makes any fragment that is not an EFBaseFragment throw ClassCastException
        // before a transaction starts.
        this.currentFragment = (EFBaseFragment) fragment;

        getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager().beginTransaction().commit();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (fadeAnim) {
            // API 21 and 22 get no custom animation; other levels fade for tab switches and use
            // the open/close slides otherwise.
            if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) {

            } else {
                ft.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit, R.anim.activity_faidin_enter, R.anim.activity_faidout_exit);
            }
        } else {
            if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) {

            } else {
                ft.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);

            }
        }
        ft.replace(R.id.content, fragment);

        ft.addToBackStack(fragmentName);
        if (mClickTab) {
            mFragmentID = ft.commit();
            Log.d(TAG, "FRAGMENT ID: " + mFragmentID);
            mClickTab = false;
        } else {
            ft.commit();
        }
    }

    /**
     * Negative indices, such as the -1 start value, are skipped; otherwise the entry's fragment
     * name is passed on with the index.
     */
    private void setTabMenuSelected(int fragmentIndex) {

        if (0 <= fragmentIndex && fragmentIndex <= getGlobalNaviSetting().size()) {
            setTabMenuSelected(getGlobalNaviSetting().get(fragmentIndex).fragmentName, fragmentIndex);
        }
    }

    /**
     * Used when returning from sub-screens: isPop plays the closing animations, the fragment is
     * tagged with its simple class name, and the commit id goes into fragmentIDList under that
     * name. The local mFragmentID hides the field, which keeps its value.
     */
    private void showFragment(Fragment fragment, final boolean fadeAnim, boolean isPop) {


        String fragmentName = null;
        if (this.currentFragment != null) {
            fragmentName = this.currentFragment.getClass().getSimpleName();
        }

        this.currentFragment = (EFBaseFragment) fragment;

        getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager().beginTransaction().commit();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if(isPop){
            ft.setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit, R.anim.fragment_open_enter, R.anim.fragment_open_exit);
        }
        else{
            if (fadeAnim) {
                ft.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit, R.anim.activity_faidin_enter, R.anim.activity_faidout_exit);
            } else {

                ft.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);

            }
        }
        ft.replace(R.id.content, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(fragmentName);
        int mFragmentID = ft.commit();

        fragmentIDList.put(fragment.getClass().getSimpleName(), mFragmentID);
    }

    /**
     * Does nothing unless some entry's fragmentName contains the given name. Bar cells are
     * coloured active or passive by exact name match, and the active one updates
     * currentFragmentIndex and currentFragment; the MORE cell itself is skipped.
     */
    private void setTabMenuSelected(String fragmentName, int fragmentIndex) {

        if (hasFragmentWithName(fragmentName)) {

            for (int i = 0; i < getGlobalNaviSetting().size(); i++) {
                if (moreMenuIndex > 0 && moreMenuIndex == i ) {
                    continue;
                }
                // A panel row gets the selected colour when it is the requested index or when its
                // fragment duplicates the current bar tab. Bar cells come first in the loop, so
                // currentFragmentIndex is already updated when the rows are checked.
                if ( moreMenuIndex < i && moreMenuIndex > 0&& fragmentIndex >= 0) {
                    Log.d("special", String.format("%s,index = %d i=%d",fragmentName,fragmentIndex,i));
                    View v1 = moreMenus[i];
                    int sabIndx = gettTabIndexFromSunFragment(getGlobalNaviSetting().get(i).fragmentName);
                    if (i == fragmentIndex) {
                        v1.setBackgroundColor(getResources().getColor(R.color.more_menu_selected_backgroundColor));
                    } else {
                        v1.setBackgroundColor(getResources().getColor(R.color.clear));
                    }
                    if (currentFragmentIndex == sabIndx) {
                        v1.setBackgroundColor(getResources().getColor(R.color.more_menu_selected_backgroundColor));
                    }
                    continue;
                }
                if (getGlobalNaviSetting().get(i).fragmentName.equals(fragmentName)) {
                    menus[i].setBackgroundColor(getGlobalNaviSetting().get(i).globalMenuActiveBackGroundColor);
                    menus[i].setTextColor(getGlobalNaviSetting().get(i).globalMenuTitleActiveFontColor);
                    currentFragmentIndex = i;
                    currentFragment = fragments[i];
                } else {
                    menus[i].setBackgroundColor(getGlobalNaviSetting().get(i).globalMenuPassiveBackGroundColor);
                    menus[i].setTextColor(getGlobalNaviSetting().get(i).globalMenuTitlePassiveFontColor);
                }
            }
        }

    }

    /**
     * A substring match: a name such as "ListFragment" is found inside "NewsListFragment".
     */
    private boolean hasFragmentWithName(String fragmentName) {

        for (int i = 0; i < getGlobalNaviSetting().size(); i++) {
            if (getGlobalNaviSetting().get(i).fragmentName.contains(fragmentName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows or hides the bar at once and enables the tab buttons only while the bar is visible.
     */
    @Override
    public void setVisibleTabMenu(boolean visible) {
        this.menuVisible = visible;

        if (visible) {
            this.mMenu.setVisibility(View.VISIBLE);
        } else {
            this.mMenu.setVisibility(View.GONE);
        }
        for (int i = 0; i < getGlobalNaviSetting().size(); i++) {
            this.menus[i].setEnabled(visible);
        }
    }

    @Override
    public void setVisibleTabMenuWithAnim(boolean visible) {
        // No-op when already in the requested state. The listener and the post after the
        // animation's duration both apply the visibility, the post using menuVisible as it is at
        // that moment, so a later reversal wins.
        if(menuVisible == visible) return;
        menuVisible = visible;
        final Animation anim;
        if (visible) {
            anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_open);
        } else {
            anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.menu_close);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(menuVisible)
                    mMenu.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(!menuVisible)
                    mMenu.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mMenu.startAnimation(anim);
        long durationMillis = anim.getDuration();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuVisible) {
                    mMenu.setVisibility(View.VISIBLE);
                } else {
                    mMenu.setVisibility(View.GONE);
                }
            }
        }, durationMillis);

        for (int i = 0; i < getGlobalNaviSetting().size(); i++) {
            this.menus[i].setEnabled(visible);
        }
    }

    // タブの新着マークの表示設定
    @Override
    public void setTabMenuNew(String fragmentName, final boolean isNew) {
        // For example, "pref_new_coupon_manager" picks the first entry whose globalMenuNewTagName
        // contains it; with no such entry the index is -1 and no badge changes.
        int index = this.hasNewTagsWithNameReturnIndex(fragmentName);
        if (0 <= index && index < news.length) {
            this.news[index].setVisibility(isNew ? View.VISIBLE : View.GONE);
        }
    }

    private int hasNewTagsWithNameReturnIndex(String tagName) {

        for (int i = 0; i < getGlobalNaviSetting().size(); i++) {
            if (getGlobalNaviSetting().get(i).globalMenuNewTagName.contains(tagName)) {

                return i;
            }
        }
        return -1;

    }

    /**
     * onResume calls this with getIntent(), so the same intent is read again on every resume. The
     * dialog flag is reset first, so a resume without push extras routes without a dialog.
     */
    public void noticeToServerIfCalledFromPushMessage(Intent intent) {
        Log.d(TAG, "noticeToServerIfCalledFromPushMessage()");
        mDialogOpenFlag = false;
        if (intent.getBooleanExtra("extras_is_kicked_from_push", false)) {
            Log.d(TAG, "detect called by a push message");
            Log.d(TAG, "pushId:" + intent.getStringExtra("extras_push_id"));
            mDialogOpenFlag = intent.getBooleanExtra("extras_push_alert_dialog_open", false);

        }

        // PUSH受信
        showPushMessageIfReceived();
    }
    /**
     * Handles at most one queued message per call: it takes the message, stores its ids, sends the
     * ACK GET with a default listener and an unseal action log, then routes by resource id.
     */
    public void showPushMessageIfReceived() {
        // PUSHメッセージの表示
        if (mPushManager.countMessage() > 0) {

            Log.e(TAG, String.valueOf(mPushManager.countMessage()), null);

            PushMessageModel model = JSON.decode(mPushManager.takeMessage(),PushMessageModel.class);
            mPushId = model.getPushid();
            mResource_id = model.getResource_id();

            // ACKを返すリクエストを送信
            String url = AppConfig.getURLACKPushMessageBaseForPOST();
            String param = model.getPushid();
            mClient.requestGet(url + param, BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(this,mClient));

            //ログの送信
            EverforthSendLog.getInstance(this).sendAction(this , SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.UNSEAL, SLConst.UAConst.MediaContext.SYSTEM_PUSH, SLConst.UAConst.Resouce.PUSH, mPushId));

            mAlertMes = "";
            // mAlertMes stays empty unless the model carries a non-empty alert.
            if (model.getAlert() != null && !"".equals(model.getAlert()) && model.getAlert().length() > 0) {
                mAlertMes = model.getAlert();
            }

            if ( mResource_id  != null && !"".equals(mResource_id) && mResource_id.length() > 0) {
                String pushCategory = "";
                // The pattern needs two dash-ended segments, a number, an optional word prefix
                // ending in a dot, and lowercase letters followed by a dash. For
                // "p-q-7-apparelcloud.news-3" the match is "p-q-7-apparelcloud.news-"; for
                // "p-q-7-message-3" it is "p-q-7-message-". With no match, nothing is routed.
                Matcher m = Pattern.compile("(?:[^-]+-){2}\\d+-(?:[\\w\\d]+\\.)?([a-z]+)-").matcher(mResource_id);
                if (!m.find()) {
                    return;
                }

                // group() returns the whole match rather than the captured letters, which is why
                // the checks below use endsWith with the dashed suffixes.
                pushCategory = m.group();

                if(pushCategory!=null && !"".equals(pushCategory) && pushCategory.length() > 0) {
                        // Each category sets mResourceName, finds its tab and sets mPushFragment,
                        // whose class name sendPushLog reads. With the dialog flag the user
                        // confirms first; otherwise the view log is sent and the screen opens at
                        // once. Any other category does nothing further.
                        if (pushCategory.endsWith(PUSH_STRING_APPARELCLOUD_NEWS)) {

                            mResourceName = PUSH_RESOURCE_NAME_NEWS;
                            int position = getResourceNameNumber(PUSH_RESOURCE_NAME_NEWS);
                            mPushFragment = new NewsDetailFragment();

                            if(mDialogOpenFlag){
                                showPushAlertDialog(R.layout.dialog_alert_push);
                            }else{
                                sendPushLog();

                                showFragmentByPush(position);
                            }


                        } else if (pushCategory.endsWith(PUSH_STRING_APPARELCLOUD_COUPON)) {
                            mResourceName = PUSH_RESOURCE_NAME_COUPON;
                            int position = getResourceNameNumber(PUSH_RESOURCE_NAME_COUPON);
                            mPushFragment = new CouponDetailFragment();

                            if(mDialogOpenFlag){
                                showPushAlertDialog(R.layout.dialog_alert_push);
                            }else{
                                sendPushLog();
                                showFragmentByPush(position);
                            }
                        } else if (pushCategory.endsWith(PUSH_STRING_MESSAGE)) {
                            mResourceName = PUSH_RESOURCE_NAME_MESSAGE;
                            int position = getResourceNameNumber(PUSH_RESOURCE_NAME_MESSAGE);
                            mPushFragment = new MessageDetailFragment();

                            if(mDialogOpenFlag){
                                showPushAlertDialog(R.layout.dialog_alert_push);
                            }else{
                                sendPushLog();
                                showFragmentByPush(position);
                            }
                        }
                } else {
                    mPushFragment = null;
                    return;
                }
            } else if (model.getAlert() != null && !"".equals(model.getAlert()) && model.getAlert().length() > 0) {
                mPushFragment = null;

                if(mDialogOpenFlag){
                    showPushAlertDialog(R.layout.dialog_alert_common);
                }

            }
        }
    }


    /**
     * When the target tab is already showing, the id goes straight to its list fragment, directly
     * or through the tab's first page. Otherwise it is stored under
     * contentlinkage_push_resource_id and the tab is shown. Only the block matching mResourceName
     * runs.
     */
    private void showFragmentByPush(int position) {

        if(PUSH_RESOURCE_NAME_NEWS.equals(mResourceName)){
            if(currentFragmentIndex == position){
                if(fragments[position].getClass().getSimpleName().equals("NewsTabFragment")){
                    NewsTabFragment newsPush = ((NewsTabFragment)fragments[position]);
                    if((NewsListFragment)newsPush.getNewsListFragment(0)!=null) {
                        ((NewsListFragment) newsPush.getNewsListFragment(0)).showNewsFromPush(mResource_id);
                    }
                }else if(fragments[position].getClass().getSimpleName().equals("NewsListFragment")){
                    ((NewsListFragment)fragments[position]).showNewsFromPush(mResource_id);
                }else{
                    com.quanovo.libv2.util.Log.d(TAG, "NEWSリストの型が一致しないため、遷移不可");
                }
            }else{
                mSetting.setString("contentlinkage_push_resource_id",mResource_id);
                showFragment(position);
            }
        }
        if(PUSH_RESOURCE_NAME_COUPON.equals(mResourceName)){
            if(currentFragmentIndex == position){
                if(fragments[position].getClass().getSimpleName().equals("CouponTabFragment")){
                    CouponTabFragment couponPush = ((CouponTabFragment) fragments[position]);
                    if ((CouponListFragment) couponPush.getCouponListFragment(0)!=null) {
                        ((CouponListFragment) couponPush.getCouponListFragment(0)).showCouponFromPush(mResource_id);
                    }
                }else if(fragments[position].getClass().getSimpleName().equals("CouponListFragment")){
                    ((CouponListFragment)fragments[position]).showCouponFromPush(mResource_id);
                }else {
                    com.quanovo.libv2.util.Log.d(TAG, "クーポンリストの型が一致しないため、遷移不可");
                }
            }else{
                mSetting.setString("contentlinkage_push_resource_id",mResource_id);
                showFragment(position);
            }
        }
        if(PUSH_RESOURCE_NAME_MESSAGE.equals(mResourceName)){
            // No tab holds the message list (position is getResourceNameNumber's fallback 0): the
            // message opens over the current screen.
            if(!getGlobalNaviSetting().get(position).fragmentName.toLowerCase().contains(PUSH_RESOURCE_NAME_MESSAGE)){
                Bundle bundle = new Bundle();
                bundle.putString("extra_id", mResource_id);
                addSubFragment(new StackEntry("MessageDetailFragment", bundle));
            }else if(currentFragmentIndex == position){
                if(fragments[position].getClass().getSimpleName().equals("MessageListFragment")){
                    ((MessageListFragment)fragments[position]).showMessageFromPush(mResource_id);
                }else {
                    com.quanovo.libv2.util.Log.d(TAG, "メッセージリストの型が一致しないため、遷移不可");
                }
            }else{
                mSetting.setString("contentlinkage_push_resource_id",mResource_id);
                showFragment(position);
            }
        }
    }


    /**
     * Example: with entries "TopFragment" and "NewsTabFragment", the resource "news" is found in
     * "newstabfragment", so 1 is returned. With no match the result is 0, the first entry.
     */
    private int getResourceNameNumber(String resourceName){
        int position = 0;

        for(int i = 0; i < getGlobalNaviSetting().size(); i++){

            if(getGlobalNaviSetting().get(i).fragmentName.toLowerCase().contains(resourceName)){
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Asks the server whether this version must update and when the caches were last flushed.
     */
    private void checkNewVersionAndCacheClear() {
        mClient.requestGet((AppConfig.getURLNeedToUpdateForGET() + "?os=android&currentver=" + AppConfig.getVersionCode(this)), NeedToUpdateResponseModel.class, new FailOverOnLoadListener<NeedToUpdateResponseModel>(this, mClient) {

            @Override
            public void onLoad(String url, final NeedToUpdateResponseModel response) {
                Date cacheFlashDate = response.getData().getCacheLastFlashInDate();
                long lastCacheFlushedAt = mSetting.getLong("cache_last_flash_date_in_long"); // -1 がデフォルト
                if (-1 == lastCacheFlushedAt) {
                    // キャッシュの削除時間が設定されていない場合は、キャッシュの削除は行わない
                    // cache_last_flash_date_in_longの初期化のみ行う
                    lastCacheFlushedAt = cacheFlashDate.getTime();
                    mSetting.setLong("cache_last_flash_date_in_long", lastCacheFlushedAt);
                }
                Log.d("TopActivity", "last cache flash date: " + lastCacheFlushedAt + ", got response: " + cacheFlashDate.getTime());
                Log.d("TopActivity", "last cache flash date: " + new java.util.Date(lastCacheFlushedAt).toLocaleString() + ", got response: " + cacheFlashDate.toLocaleString());
                // Example: with stored time T and server time T2 > T, entries before T2 are
                // cleared and T2 is stored, so each server-side flush time causes one clear.
                if (lastCacheFlushedAt < cacheFlashDate.getTime()) {
                    Log.d("TopActivity", "force clear all caches");
                    mClient.clearBefore(cacheFlashDate);
                    mSetting.setLong("cache_last_flash_date_in_long", cacheFlashDate.getTime());
                }

                // The update dialog appears only while the activity is active; action 0 opens the
                // server-supplied update URL in a browser.
                if (response.getData().isNeedtoupdate()) {
                    if(isActive()){
                        CustomDialog mDialog = new CustomDialog();
                        mDialog.setResouce(R.layout.dialog_alert_common2);
                        mDialog.setTitle(R.string.warning_versionup_title);
                        mDialog.setMessage(R.string.warning_versionup);
                        final NeedToUpdateResponseModel model = response;
                        mDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                            @Override
                            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                                if (action.action == 0) {
                                    Uri uri = Uri.parse(model.getData().getUpdateurl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }
                        });
                        mDialog.show(getSupportFragmentManager(), "");
                    }
                }
            }
        });
    }

    /**
     * Clicks the drawer handle only when the drawer's state differs from the request, and never
     * while it is moving, so repeated calls cannot toggle it twice.
     */
    private void visibleSubMenu(boolean visible) {

        if (mSlidingDrawer.isMoving()) return;

        if (mSlidingDrawer.isOpened()) {
            if (!visible) mSlidingHandle.performClick();
        } else {
            if (visible) mSlidingHandle.performClick();
        }

    }

    @Override
    public int getmWidth() {
        return getDisplayWidth();
    }

    @Override
    public int getmHeight() {
        return getDisplayHeight();
    }

    @Override
    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    @Override
    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    @Override
    public int getFooterHeight() {
        return mFooterHeight;
    }

    /**
     * Sets the flag at once so a second call is ignored, and refreshes the logout group when a
     * side fragment exists, which must then be a SettingFragment. The disable and scroll are
     * posted, so they run on a later pass of the message loop.
     */
    @Override
    public void sideMenuOpen(View view) {
        if (!mSideSlideOpen) {
            Fragment setting = getSupportFragmentManager().findFragmentById(R.id.activity_side_menu);
            if (setting != null) ((SettingFragment) setting).showGroupLogout();
            mSideSlideOpenBtn = view;
            mSideSlideOpen = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSideSlideOpenBtn.setEnabled(false);
                    mSideSlideLayout.scroll();
                }
            });
        }
    }

    /**
     * Clears the flag and button synchronously, then closes the layout without animation through a
     * posted immediateClose.
     */
    public void sideMenuClose() {
        if (mSideSlideOpen) {
            mSideSlideOpen = false;
            if (mSideSlideOpenBtn != null) {
                mSideSlideOpenBtn.setEnabled(true);
                mSideSlideOpenBtn = null;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSideSlideLayout.immediateClose();
                }
            });
        }
    }

    /**
     * The current-user endpoint is cleared from the cache before the GET, so a cached user is not
     * reused; mUserListener then calls back here with the flag cleared.
     */
    public void checkNewStatusV2() {
        if (mIsNewStatus) {
            RequestUrlUtil requestUrl = new RequestUrlUtil();
            requestUrl.setUrl(AppConfig.getURLUserBaseForGET() + "_current");
            mClient.clearEndpoint(requestUrl.getClearUrl());
            mClient.requestGet(requestUrl.getGetUrl(), UserModel.class, mUserListener);
        } else {
            checkNewStatus();
        }
    }

    public int getFragmentId(){
        return mFragmentID;
    }

    @Override
    public void checkNewStatus() {
        // Runs the three list checks 2000 ms later on mHandler. Each resets its manager's current
        // new icon, clears cached URLs starting with the request's clear URL, then asks for items
        // from 0 with limit 40; the matching listener sets the tab badge.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //新着情報チェック　ニュース
                AppConfig.getConfig();
                mNewNewsMan.forgetCurrentNewIcon();
                RequestUrlUtil request = new RequestUrlUtil();
                request.setUrl(AppConfig.getURLNewsForGET());
                request.clreaAllParams();
                request.putParam("_execution_mode", "production");
                request.putParam("with", "content");
                request.putParam("start", 0);
                request.putParam("limit", 40);


                TopActivity.this.mClient.clearStartWith(request.getClearUrl());
                TopActivity.this.mClient.requestGet(request.getGetUrl(), NewsListModel.class, mNewsListForCheckListener);


                //新着情報チェック　クーポン
                AppConfig.getConfig();
                AppConfig.getConfig();
                // newアイコンをリセット
                RequestUrlUtil requestUrl;
                mNewCouponMan.forgetCurrentNewIcon();
                requestUrl = new RequestUrlUtil();
                requestUrl.setUrl(AppConfig.getURLCouponsForGET());
                requestUrl.clreaAllParams();
                requestUrl.putParam("_execution_mode", "production");
                requestUrl.putParam("start", 0);
                requestUrl.putParam("limit", 40);

                mClient.clearStartWith(requestUrl.getClearUrl());
                mClient.requestGet(requestUrl.getGetUrl(), CouponListModel.class, mCouponListForCheckListener);

                //新着情報チェック　ブログ
                mNewBlogMan.forgetCurrentNewIcon();
                // The blog check reuses the coupon request object and changes its URL.
                requestUrl.setUrl(AppConfig.getURLBlogForGET());
                mClient.clearStartWith(requestUrl.getClearUrl());
                mClient.requestGet(requestUrl.getGetUrl(), BlogListModel.class, mBlogListForCheckListener);
            }
        }, 2000);
    }


    /**
     * Shows the alert text under a fixed title. On action 0 the view log is sent and, when a
     * resource id exists, showFragmentByPush routes to the tab for mResourceName; it relies on the
     * push fields just set by showPushMessageIfReceived.
     */
    private void showPushAlertDialog(int mResource) {
        CustomDialog mDialog = new CustomDialog();
        mDialog.setResouce(mResource);
        mDialog.setTitle(getString(R.string.member_login_alert_message20));
        mDialog.setMessage(mAlertMes);

        mDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
            @Override
            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                if (action.action == 0) {
                    //ログの送信
                    sendPushLog();
                    if(mResource_id != null && !"".equals(mResource_id) && mResource_id.length()>0) {

                        int position = getResourceNameNumber(mResourceName);
                        if(PUSH_RESOURCE_NAME_NEWS.equals(mResourceName)){
                            showFragmentByPush(position);
                        }
                        if(PUSH_RESOURCE_NAME_COUPON.equals(mResourceName)){
                            showFragmentByPush(position);
                        }
                        if(PUSH_RESOURCE_NAME_MESSAGE.equals(mResourceName)){
                            showFragmentByPush(position);
                        }
                    }
                }
            }
        });

        mDialog.show(getSupportFragmentManager(), mDialog.getClass().getSimpleName());
    }

    /**
     * Null ids become empty strings, then one page-view log naming the push as mediator is sent,
     * with media context and resource chosen by mPushFragment's class name; when mPushFragment is
     * null nothing is sent.
     */
    private void sendPushLog(){
        if (mPushId == null) {
            mPushId = "";
        }
        if (mResource_id == null) {
            mResource_id = "";
        }
        //ログの送信

        if (mPushFragment != null) {
            if ("NewsDetailFragment".equals(mPushFragment.getClass().getSimpleName())) {
                EverforthSendLog.getInstance(TopActivity.this).sendView(TopActivity.this,SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW,SLConst.UAConst.MediaContext.NEWS_DETAIL,SLConst.UAConst.TriggerOperation.DIRECT,SLConst.UAConst.Resouce.NEWS, mResource_id, SLConst.UAConst.Mediator.PUSH, mPushId));
            } else if ("CouponDetailFragment".equals(mPushFragment.getClass().getSimpleName())) {
                EverforthSendLog.getInstance(TopActivity.this).sendView(TopActivity.this,SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW,SLConst.UAConst.MediaContext.COUPON_DETAIL,SLConst.UAConst.TriggerOperation.DIRECT,SLConst.UAConst.Resouce.COUPON, mResource_id, SLConst.UAConst.Mediator.PUSH, mPushId));
            } else if ("MessageDetailFragment".equals(mPushFragment.getClass().getSimpleName())) {
                EverforthSendLog.getInstance(TopActivity.this).sendView(TopActivity.this,SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW,SLConst.UAConst.MediaContext.MESSAGE_DETAIL,SLConst.UAConst.TriggerOperation.DIRECT,SLConst.UAConst.Resouce.MESSAGE, mResource_id, SLConst.UAConst.Mediator.PUSH, mPushId));
            }
        }
    }

    /**
     * ログ送信イベントを遅延種別に応じた時間後に登録する
     *
     */
    public void scheduleSendLogEvent(SendLogDelayType delayType) {

        com.quanovo.libv2.util.Log.d("SendLog", "Scheduling send log event");
        Calendar calendar = Calendar.getInstance();
        switch (delayType) {
            case NORMAL:
                calendar.add(Calendar.MINUTE, 1);
                break;
            case RETRY:
                calendar.add(Calendar.MINUTE, 2);
                break;
            case DEBUG:
                calendar.add(Calendar.SECOND, 15);
                break;
        }


        // FLAG_CANCEL_CURRENT, together with the fixed request code and action, cancels the
        // previous PendingIntent, so at most one send alarm is pending; from API 23 it is also
        // marked immutable.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent intent = PendingIntent.getBroadcast(this, SEND_LOG_REQUEST_CODE,
                new Intent(SEND_LOG_INTENT_FILTER), flags);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC alarms use wall-clock time and do not wake the device; the broadcast reaches
        // mSendLogBroadcastReceiver only between onResume and onPause.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), intent);
    }

    @Override
    public void addSubFragment(StackEntry stackEntry) {
        // At 30 entries a limit message is shown and nothing is pushed. Otherwise the entry
        // records its index in params_stack_position (the first entry gets 0) before it is shown
        // with the forward animation.
        if (mStack.size() >= 30) {
            MessageDialog.showMessage(getSupportFragmentManager(),
                    getString(R.string.error_styling_item_link_limit_message), Gravity.CENTER);
            return;
        }
        mStack.add(stackEntry);
        com.quanovo.libv2.util.Log.d("StackEntry", "stackEntry count: " + mStack.size());
        stackEntry.params.putInt("params_stack_position", mStack.size() - 1);
        showSubFragment(stackEntry, true); // forward
    }

    @Override
    public void popAllSubFragments() {
        popSubFragment(true); // pop all
    }

    @Override
    public void popSubFragment() {
        popSubFragment(false);
    }

    /**
     * Requires a non-empty mStack, since remove(size - 1) throws on an empty list, and a valid
     * currentFragmentIndex. With entries left and all false, the new top is shown with the back
     * animation; otherwise the stack is cleared and the current tab fragment is re-shown, created
     * if needed, and highlighted.
     */
    private void popSubFragment(boolean all) { // if all == true, pop all fragments and go back to top fragment
        com.quanovo.libv2.util.Log.d("StackEntry", "popSubFragment");
        mStack.remove(mStack.size() - 1);

        if (mStack.size() > 0 && !all) {
            StackEntry stackEntry = mStack.get(mStack.size() - 1);
            com.quanovo.libv2.util.Log.d("StackEntry", "going back to previous sub fragment: " + stackEntry.fragmentName);
            showSubFragment(stackEntry, false); // back
        }
        else {
            com.quanovo.libv2.util.Log.d("StackEntry", "going back to top level fragment: " + getCurrentFragmentName());
            mStack.clear();
            if (fragments[currentFragmentIndex] == null) {
                fragments[currentFragmentIndex] = creatFragment(getGlobalNaviSetting().get(currentFragmentIndex).fragmentName);
                setFragmentParams(currentFragmentIndex);
            }
            showFragment(fragments[currentFragmentIndex], true, true);
            setTabMenuSelected(currentFragmentIndex);
        }
    }

    /**
     * Needs currentFragmentIndex to point at an entry; at -1 the get throws.
     */
    public String getCurrentFragmentName() {
        return getGlobalNaviSetting().get(currentFragmentIndex).fragmentName;
    }

    /**
     * Picks the fragment in this order: the one carried by the entry, one cached in subFragmentMap
     * (reloaded with the entry's params and its UI rebuilt), or a new one from creatFragment. The
     * replace is not added to the FragmentManager back stack, so sub-screen back navigation goes
     * through mStack and onBackPressed.
     */
    @Override
    public void showSubFragment(StackEntry stackEntry, boolean forward) { // forward: if true, fragment is fowarded, else it is going back
        com.quanovo.libv2.util.Log.d("StackEntry", "showSubFragment: " + stackEntry.fragmentName);
        setMoreButtonVisibility(View.GONE);
        EFBaseFragment fragment = subFragmentMap.get(stackEntry.fragmentName);
        // If fragment is not saved, creat new one. Else reload with new Bundle data.
        if (stackEntry.fragment != null) {
            // use fragment from StackEntry
            fragment = stackEntry.fragment;
        }
        else if (fragment == null) {
            fragment = creatFragment(stackEntry.fragmentName);
            fragment.setArguments(stackEntry.params);
            fragment.fromStackEntry = true;
            fragment.stackEntryPosition = stackEntry.params.getInt("params_stack_position");
        } else {
            fragment.reloadWithData(stackEntry.params);
            fragment.initUI();
            fragment.fromStackEntry = true;
            fragment.stackEntryPosition = stackEntry.params.getInt("params_stack_position");
        }
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // Entries shown on the way back are marked doNotReload.
        stackEntry.doNotReload = !forward;
        if (forward) {
            ft.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);
        } else {
            ft.setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit, R.anim.fragment_open_enter, R.anim.fragment_open_exit);
        }
        ft.replace(R.id.content, fragment, fragment.getClass().getSimpleName());

        // commitAllowingStateLoss lets this commit go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public StackEntry getStackEntry(final int position) {
        // Fragments read their entry with the index stored in params_stack_position; an index past
        // the stack throws.
        return mStack.get(position);
    }

    @Override
    public void onBackPressed() {
        // With sub-screens stacked, back pops one of them. At the top level the activity finishes
        // and its task moves back, without popping tab transactions.
        if (mStack.size() > 0) {
            popSubFragment();
        } else {
            finish();
            moveTaskToBack(true);
        }
    }

    @Override
    public String getActivityClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getBottomFragmentName() {
        return getCurrentFragmentName();
    }

    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 50 dp at density 1.5 gives 75 + 0.5 = 75.5, truncated to
        // 75, and 45 dp gives 67.5 + 0.5 = 68.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    private ArrayList<TGlobalNavigationSettingModel> getGlobalNaviSetting() {
        // Falls back to the config list while mGlSetting is still unassigned.
        return (mGlSetting == null) ? AppConfig.getConfig().globalNavigationSettings : mGlSetting;
    }

    /**
     * Reads mGlSetting directly, so onCreate must assign it first. The title must equal "MORE"
     * exactly and the first match wins: titles TOP, NEWS, SHOP, MORE, BLOG give 3.
     */
    private int getMoreIndex() {
        int i = 0;
        for (TGlobalNavigationSettingModel model : mGlSetting) {
            if (model.globalMenuTitleText.equals("MORE")) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * True when item equals one of the created tab fragments; slots not yet created are skipped.
     */
    public boolean isTabFragment(Fragment item) {
        boolean isTab = false;
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i].equals(item)) {
                isTab = true;
                break;
            }
        }
        return isTab;
    }

    /**
     * Searches only the bar cells before MORE for an exact fragmentName match: with MORE at 3 and
     * entry 5 naming the same fragment as entry 1, it returns 1. Without a MORE entry past
     * position 0 it returns -1.
     */
    private int gettTabIndexFromSunFragment(String sunFragmentName) {
        if (moreMenuIndex <= 0) return -1;

        for (int i = 0; i < moreMenuIndex; i++) {
            if (getGlobalNaviSetting().get(i).fragmentName.equals(sunFragmentName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the config list rather than mGlSetting and matches when an entry's fragmentName
     * contains the argument; -1 when none does.
     */
    private int getTabId(String fragmentName){
        for (int i = 0; i < AppConfig.getConfig().globalNavigationSettings.size(); i++) {
            if (AppConfig.getConfig().globalNavigationSettings.get(i).fragmentName.contains(fragmentName)) {
                return i;
            }
        }
        return -1;
    }
}
