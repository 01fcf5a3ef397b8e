/*
 * Lists brands for the user to follow or unfollow, in either a settings mode or a tutorial (INIT)
 * mode chosen from the fragment arguments. onCreate reads the arguments into mode and display
 * flags. onCreateView builds the request URL, the views and the response listeners. onResume then
 * calls requestListData, and mBrandListListener fills mAdapter and switches between the loading,
 * body and empty groups. Follow toggles come back from the adapter through mOnClickFollowListener,
 * which logs them, queues requests on mRPM and sets mReloadNew; onPause turns that flag into
 * refresh markers in mSetting for other screens.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandAdapter;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.BrandListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.activity.EFBaseInitActivity;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * [基本設定画面　−　ブランド設定]画面とチュートリアル画面のフォローするブランドを選別する画面
 * 以降を、リスト表示するフラグメント
 *
 */
public class BrandListFragment extends EFBaseCustomFragment {

    /**
     * Argument keys read in onCreate; EXTARS_MODE_INIT is a value for the EXTRAS_MODE key, not a
     * key itself.
     */
    public static final String EXTRA_SHOW_MENU = "extra_show_menu";
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    public static final String EXTRAS_MODE = "extras_mode";
    public static final String EXTARS_MODE_INIT = "extras_mode_init";
    /**
     * onCreate compares EXTRAS_MODE only against the init value, so this or any other value, or
     * none, gives SETTING mode.
     */
    public static final String EXTRAS_MODE_SETTING = "extras_mode_setting";
    public static final String EXTRAS_TITLE = "extras_title";
    public static final String EXTRAS_FOLLOW = "extras_follow";

    private static final String TAG= "BrandListFragment";

    /**
     * Set in onCreate and fixed for the fragment's life; it decides the back button, the footer
     * spacer, the view log and whether at least one follow is enforced.
     */
    private Mode mMode;

    /* 0: INIT, 1:SETTING */
    private enum Mode{
        INIT,
        SETTING,
    }

    private TCommonSettingModel mTabSetting;
    private BrandAdapter mAdapter;

    private PullToRefreshListView mList;

    private RequestUrlUtil mRquestURL;

    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mFooterBottom;
    private ViewGroup mFooterLoading;

    private NewStatusManager mNewNewsMan;
    private NewStatusManager mNewCouponMan;

    /**
     * Built in setupListeners at the end of onCreateView, so requestListData must not run before
     * the first view exists.
     */
    private FailOverOnLoadListener<BrandListModel> mBrandListListener;
    private FailOverOnLoadListener<BaseCacheModel> mBrandFollowListener;

    private String mTitle;

    /**
     * Only used when argument EXTRA_SHOW_TITLE is given; it decides whether the themed header is
     * set up or hidden.
     */
    private boolean mEnableTitle = true;

    private boolean mEnableMenu = false;

    /**
     * onCreate forces this to false whatever the arguments say, so the list mode is set from that
     * value in onCreateView.
     */
    private boolean mEnableRefreash = true;

    /**
     * True from requestListData until either listener callback runs; it stops a second request
     * from scroll, refresh or onResume while one is in flight.
     */
    private boolean mLoading;

    /**
     * True once the last page has arrived; it stops scroll paging and hides the footer spinner.
     */
    private boolean mEndOfFile;

    /**
     * Set in onCreate, so the first successful response marks the list complete and scroll paging
     * never asks for more.
     */
    private boolean mOnceRequest;

    /**
     * Marks a full reload: onLoad clears the adapter before adding rows, and both listeners reset
     * it and end the refresh animation.
     */
    private boolean mPullToRefresh;

    /**
     * Treated as the page size: a page shorter than it ends paging, e.g. a limit of 20 with 7 rows
     * returned.
     */
    private int mLimitRquest;

    /**
     * Set by any queued follow or unfollow; onPause reads it to tell other screens their
     * follow-based data is stale.
     */
    private boolean mReloadNew = false;

    private Button brandListButton;

    /**
     * When true the request adds follow=true, the empty view stays hidden, and the button to open
     * the full list is shown.
     */
    private boolean showFollowOnly = false;

    //●フォロー・アンフォロー処理
    private BrandAdapter.OnClickFollowListener mOnClickFollowListener= new BrandAdapter.OnClickFollowListener() {
        // Counts rows whose isFollowed or isFollow is set, sends a FOLLOW or UNFOLLOW action log,
        // then queues the matching PUT on mRPM. The boolean result reports whether the change was
        // accepted; only the last-follow check in SETTING mode returns false.
        @Override
        public boolean judgeToChangeFollowing(String id, boolean currentFollow) {
            int cnt= mAdapter.getCount();
            int followerNum= 0;

            for (int i= 0; i < cnt; i++)
            {
                BrandData brandData= (BrandData)mAdapter.getItem(i);
                if (brandData.isFollowed() || brandData.isFollow()) {
                    followerNum++;
                }
            }

            //送客データ（定性）
            EverforthSendLog sendLog;

            // The action log is sent before the checks below, so a refused unfollow in SETTING
            // mode is still logged.
            if (currentFollow){
                sendLog = EverforthSendLog.getInstance(getActivity());
                sendLog.sendAction(getActivity(),
                        SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.FOLLOW,
                                SLConst.UAConst.MediaContext.SETTING_FOLLOW_BRAND_LIST,
                                SLConst.UAConst.Resouce.BRAND, id));
            }else {
                sendLog = EverforthSendLog.getInstance(getActivity());
                sendLog.sendAction(getActivity(),
                        SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.UNFOLLOW,
                                SLConst.UAConst.MediaContext.SETTING_FOLLOW_BRAND_LIST,
                                SLConst.UAConst.Resouce.BRAND, id));
            }

            if(currentFollow) {
                // Following never lowers the count, so it is queued at once, and in INIT mode the
                // footer submit button is enabled.
                mRPM.addRquestFollow(AppConfig.getURLBrandFollowBaseForPOST(), id, "PUT", "follow", true, "brand_follow");
                mReloadNew = true;

                if (Mode.INIT == mMode) {
                    ((EFBaseInitActivity) getActivity()).setButtonFooterSubmit(BrandListFragment.this, true);
                }
                return true;
            }

            //フォロー数が0の場合、基本設定画面ではエラー、チュートリアル画面ではOKボタンを無効にする
            if (followerNum - 1 <= 0) {
                // Unfollowing when the count is 1 or less would leave no followed brand (1 - 1 =
                // 0). Settings show an error and refuse without queuing a request; the tutorial
                // allows it but disables its submit button.
                if (Mode.INIT != mMode) {
                    //基本設定画面の場合、0は許可しない
                    String message = BrandListFragment.this.getActivity().getResources().getString(R.string.error_followbrand);
                    MessageDialog.showMessage(BrandListFragment.this.getActivity().getSupportFragmentManager(), message);
                    return false;
                } else {
                    //OKボタンの制御
                    ((EFBaseInitActivity) getActivity()).setButtonFooterSubmit(BrandListFragment.this, false);
                }
            }
            // Reached when the unfollow keeps at least one follow, or in INIT mode; it uses the
            // delete URL with a false flag.
            mRPM.addRquestFollow(AppConfig.getURLBrandFollowDeleteBaseForPOST(), id, "PUT", "follow", false, "brand_follow");
            mReloadNew = true;
            return true;
        }
    };

    public BrandListFragment() {
    }

    //●基本設定・ブランド設定 初期処理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Header colours and images for the title bar come from the app config's brand-follow
        // settings.
        mTabSetting = AppConfig.getConfig().brandFollowSettings;
        mAdapter= new BrandAdapter(getActivity(), R.layout.list_row_brand_follow_text
                , mOnClickFollowListener, mHICM, mRPM);
        // Default used when there are no arguments; the argument branch below may replace it.
        mMode = Mode.SETTING;

        Bundle argument = getArguments();
        if (argument != null){
            mEnableTitle = argument.getBoolean(EXTRA_SHOW_TITLE, true);
            mEnableMenu= argument.getBoolean(EXTRA_SHOW_MENU, false);

            // The title is kept only in INIT mode and is cleared in SETTING mode.
            String mode= argument.getString(EXTRAS_MODE);
            if (EXTARS_MODE_INIT.equals(mode)) {
                mMode = Mode.INIT;
                mTitle= argument.getString(EXTRAS_TITLE);
            } else {
                mMode= Mode.SETTING;
                mTitle= null;
            }

            // Defaults to the full brand list when the key is absent.
            showFollowOnly = argument.getBoolean(EXTRAS_FOLLOW,false);
        }
        mEnableRefreash = false;
        // Together with the line above, this makes every instance a single-request list without
        // pull-to-refresh.
        mOnceRequest= true;

        // チュートリアル画面の場合、ニュースとクーポンの新着チェックをしない。
        if (Mode.INIT != mMode) {
            // 2週間
            int validTime= 1000 * 60 * 60 * 24 * 14;
            // New-status managers are made only outside INIT mode, with a validity of 14 days in
            // milliseconds: 1000*60*60*24*14 = 1,209,600,000, which still fits in an int.
            mNewNewsMan= new NewStatusManager(getActivity(),
                    "pref_new_news_manager", (long)validTime);
            mNewCouponMan= new NewStatusManager(getActivity(),
                    "pref_new_coupon_manager", (long)validTime);
        }
    }

    //●基本設定・ブランド設定 初期処理
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reloads the header settings if they are missing when the view is rebuilt.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().brandFollowSettings;
        }

        // Rebuilt on each view creation; _execution_mode and with=follow are always sent, and
        // follow=true only in the follow-only list.
        mRquestURL= new RequestUrlUtil();
        mRquestURL.setUrl(AppConfig.getURLBrandsForGET());
        mRquestURL.putParam("_execution_mode", "production");
        mRquestURL.putParam("with", "follow");
        if (showFollowOnly) {
            mRquestURL.putParam("follow", "true");
        }

        // Starts with only the loading group visible; the listeners or onResume later swap in the
        // body or empty group.
        View view = inflater.inflate(R.layout.fragment_brand_list, container, false);

        mGroupLoading= (ViewGroup)view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody= (ViewGroup)view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty= (ViewGroup)view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        // The header takes a background image if one is set, otherwise a colour, and a title image
        // if one is set, otherwise styled title text.
        if (mEnableTitle) {
            // 設定されているタイトルバー アイコンまたは文字色を取得する
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            FrameLayout gropuTitle= (FrameLayout)view.findViewById(R.id.group_title);
            ImageView imgTitle= (ImageView)view.findViewById(R.id.header_image_info);
            TextView txtTitle= (TextView)view.findViewById(R.id.header_text_title);
            if (mTabSetting.header.backgroundImage != null) {
                gropuTitle.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
            } else {
                gropuTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
            }
            if (mTabSetting.header.titleImage != null) {
                imgTitle.setVisibility(View.VISIBLE);
                imgTitle.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
            } else {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(mTabSetting.header.titleText);
                txtTitle.setTextColor(mTabSetting.header.titleFontColor);
            }

            // Back works only in SETTING mode without the menu; otherwise it is made INVISIBLE
            // rather than GONE, so it keeps its place in the header layout.
            if (mMode != Mode.INIT && !mEnableMenu) {
                view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
            } else {
                view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
            }
            //back button
            setBackButtonState(view);

        } else {
            view.findViewById(R.id.group_title).setVisibility(View.GONE);
        }
        // Indicator, fading edge and scrolling cache are turned off on the list.
        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_brand_list_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);

        // The footer is added as a non-selectable view; older ListView versions need footers added
        // before setAdapter, which runs later here.
        View footer= inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footer, null, false);
        // 初回時はローディング中固定にする。（ローディング画面切り替えでちらつきを押さえる）
        mFooterLoading= (ViewGroup) footer.findViewById(R.id.list_footer_loading);
        mFooterLoading.setVisibility((!mOnceRequest && !mEndOfFile) ? View.VISIBLE : View.GONE);
        mFooterBottom= (ViewGroup) footer.findViewById(R.id.list_footer_bottom);
        // The loading spinner in the footer shows only while paging can continue. The bottom
        // spacer shows with the menu or in INIT mode.
        mFooterBottom.setVisibility((mEnableMenu || Mode.INIT == mMode) ? View.VISIBLE : View.GONE);

        if (Mode.INIT == mMode) {
            // チュートリアル画面のとき
            ViewGroup.LayoutParams lp = mFooterBottom.getLayoutParams();
            // In tutorial mode the spacer is given the activity's footer height.
            lp.height= ((EFBaseActivity)getActivity()).getFooterHeight();
            mFooterBottom.setLayoutParams(lp);
        }

        // With refresh on, a pull during a load just ends the animation; otherwise it marks a full
        // reload and refetches.
        if (mEnableRefreash) {
            // プルダウンリフレッシュ有効
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    if (!mLoading) {
                        mPullToRefresh= true;
                        requestListData();
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

                }
            });
        } else {
            // プルダウンリフレッシュ無効
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // In follow-only mode the button opens a new instance with EXTRAS_FOLLOW false and no
        // mode, so it shows every brand in SETTING mode.
        brandListButton= (Button) view.findViewById(R.id.brand_list_buton);
        if (showFollowOnly) {
            view.findViewById(R.id.header_brand_text).setVisibility(View.VISIBLE);
            brandListButton.setVisibility(View.VISIBLE);
            brandListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(EXTRAS_FOLLOW, false);
                    BrandListFragment brandListFragment = new BrandListFragment();
                    brandListFragment.setArguments(bundle);

                    //backStack
                    StackEntry stackEntry= new StackEntry(brandListFragment.getClass().getSimpleName(), bundle);
                    // The StackEntry records the class simple name and the same bundle for the
                    // back stack.
                    showSubFragment(brandListFragment, stackEntry);
                }
            });
        } else {
            view.findViewById(R.id.header_brand_text).setVisibility(View.GONE);
            brandListButton.setVisibility(View.GONE);
        }

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Every scroll state is ignored; paging is driven only from onScroll.
                switch (scrollState) {
                    //SCROLL_STATE_IDLE: 減速して停止する前から、スクロールがない（画面停止している）とき
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    //SCROLL_STATE_TOUCH_SCROLL: ユーザーがviewに触れ、スクロールしてるとき
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    // SCROLL_STATE_FLING:ユーザは画面に触れていないが、viewが慣性でスクロールしてる（自動スクロール）とき
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. total 20 with first 12 and visible 8. A
                // request is sent only when the flags show more data is possible and nothing is
                // loading.
                if(!adapterIsEmpty() && totalItemCount > 0) {
                    if(totalItemCount == firstVisibleItem + visibleItemCount) {
                        // 読み込み中や全件取得済みの場合はリクエストを行わない
                        if(!mOnceRequest && !mLoading && !mEndOfFile) {
                            requestListData();
                        }
                    }
                }
            }
        });

        // The adapter is the one created in onCreate, so rows survive view rebuilds while the
        // fragment sits in the back stack.
        mList.setAdapter(mAdapter);
        mList.setClickable(false);

        //set deta of header
        setColorForHeaderButtonBack(view);
        setColorForHeaderButtonMenu(view);

        // Must run before any request, because requestListData passes mBrandListListener to the
        // client.
        setupListeners();
        return view;
    }

    //●ビューが破棄（このインスタンスはバックスタックに保存されたまま）
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter and listeners on the list view so the destroyed views are no longer
        // referenced.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>)null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        // Nulling mList is what the listeners test, so a response after view destruction still
        // updates the adapter but leaves the views alone.
        mList= null;
        mGroupBody= null;
        mGroupEmpty= null;
        mGroupLoading= null;
        mFooterLoading= null;
        mFooterBottom= null;
    }

    //●ビューが表示状態になる（ユーザに見える状態）
    @Override
    public void onStart() {
        super.onStart();

        // メニューバー設定
        if (mMode != Mode.INIT && !mEnableMenu) {
            // Hides the tab menu only in SETTING mode without the menu, mirroring the back-button
            // rule in onCreateView.
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
        } else {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        }

        // The list-view log is sent each time the screen starts, and only in SETTING mode.
        if (mMode == Mode.SETTING){
            //送客データ（接触）
            EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
            sendLog.sendView(getActivity(),
                    SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                            SLConst.UAConst.MediaContext.SETTING_FOLLOW_BRAND_LIST,
                            "", SLConst.UAConst.Resouce.BRAND, ""));
        }
    }

    //●ビュー表示終了
    @Override
    public void onStop() {
        super.onStop();
    }

    //●画面が見える状態になる
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        // The follow-only list is reloaded on each return, so follow changes made on other screens show.
        if (showFollowOnly && !mLoading && !adapterIsEmpty()) {
            mPullToRefresh= true;
        }
        // An empty adapter or a pending reload shows the loading group first.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }
        if ((adapterIsEmpty() || mPullToRefresh) && !mLoading) {
            // [基本設定・ブランド設定] or [チュートリアル：ブランド登録]画面のとき
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            // すでに初回取得済みの場合は、すぐにビューを表示
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
        }
    }

    //●画面が見えなくなる
    @Override
    public void onPause() {
        super.onPause();
        //フォロー状態が変更されたとき
        if(mReloadNew) {
            mSetting.setBoolean("need_to_refresh_blog_followbrand", true);
            mSetting.setBoolean("need_to_refresh_item_followbrand", true);
            mSetting.setBoolean("need_to_refresh_styling_followbrand", true);
            mSetting.setBoolean("need_to_refresh_news_follow", true);
            mSetting.setBoolean("need_to_refresh_news_followbrand", true);
            mSetting.setBoolean("need_to_refresh_news_followshop", true);
            mSetting.setBoolean("need_to_refresh_coupon", true);
            mSetting.setBoolean("need_to_refresh_coupon_followbrand", true);
            mSetting.setBoolean("need_to_refresh_coupon_followshop", true);
            mSetting.setBoolean("need_to_refresh_message_follow", true);
            mSetting.setBoolean("need_to_refresh_top_data", true);
            mSetting.setBoolean("followed_brand", true);
            //タブに新着通知NEWを出す
            if (getActivity() != null) {
                ((EFBaseActivity)getActivity()).checkNewStatus();
            }
        }
    }

    //●ブランド一覧を取得する
    private void requestListData() {
        // Resets mEndOfFile so a reload can page again; mLoading stays true until one of the
        // listener callbacks runs.
        mLoading= true;
        mEndOfFile= false;
        // Bypasses the cache so follow states reflect the server.
        mClient.requestCachelessGet(mRquestURL.getGetUrl(), BrandListModel.class, mBrandListListener);
    }


    /**
     * Also true before the adapter exists, which onScroll and onResume rely on.
     */
    private boolean adapterIsEmpty() {
        return (mAdapter == null || mAdapter.getCount() == 0);
    }

    private void setupListeners() {
        // Response listener that only logs the load.
        mBrandFollowListener= new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, BaseCacheModel res) {

                Log.d(TAG, "mBrandFollowListener\u3000onLoad()");
            }
        };

        mBrandListListener= new FailOverOnLoadListener<BrandListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(final String url, final String cache, final int code, final boolean cacheLess) {
                super.onFailAccess(url, cache, code, cacheLess);
                // On failure the loading state still ends and the body is shown, so the user is
                // not left on the spinner.
                mLoading= false;
                mAdapter.notifyDataSetChanged();
                if (mList != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);
                    // With no rows, the empty view shows only in the full list, and the full-list
                    // button and footer spinner are hidden.
                    if (adapterIsEmpty()) {
                        if (!showFollowOnly) {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                        }
                        mFooterLoading.setVisibility(View.GONE);
                        brandListButton.setVisibility(View.GONE);
                    } else{
                        mGroupEmpty.setVisibility(View.GONE);
                        brandListButton.setVisibility(View.VISIBLE);
                    }
                    // Ends a refresh even on failure so the pull animation does not stay open.
                    if (mPullToRefresh) {
                        mPullToRefresh= false;
                        mList.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onLoad(String url, BrandListModel res)
            {
                Log.d(TAG, "onLoad()");
                // A reload clears old rows first so the response replaces them instead of being
                // appended.
                if (mPullToRefresh) {
                    mEndOfFile= false;
                    mAdapter.clear();
                }
                // Returns to the top when the list was empty before this response.
                if (adapterIsEmpty()) {
                    if (mList != null) {
                        ((ListView) mList.getRefreshableView()).setSelection(0);
                    }
                }
                boolean gotData= false;
                int followerNum= 0;

                // followerNum counts followed brands in this response only; INIT mode uses it
                // below to enable or disable the submit button.
                for (BrandData brandData: res.getData()) {
                    mAdapter.add(brandData);
                    if (brandData.isFollowed() || brandData.isFollow()) {
                        followerNum++;
                    }
                    gotData= true;
                }
                // A response with no rows, or single-request mode, ends paging; otherwise a short
                // page does.
                mLoading= false;
                if (!gotData || mOnceRequest) {
                    // 全部のデータを取得完了
                    mEndOfFile= true;
                } else {
                    if (mLimitRquest > res.getData().size()) {
                        mEndOfFile= true;
                    }
                }

                mAdapter.notifyDataSetChanged();
                if (mList != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    if (adapterIsEmpty()) {
                        if (!showFollowOnly) {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                        }
                    } else{
                        mGroupEmpty.setVisibility(View.GONE);
                    }
                    // The footer spinner stays visible only when more pages may follow.
                    mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);

                    if (mPullToRefresh) {
                        mPullToRefresh= false;
                        mList.onRefreshComplete();
                    }
                    // In the tutorial, at least one followed brand enables the submit button; zero
                    // disables it, matching judgeToChangeFollowing.
                    if(mMode == Mode.INIT) {
                        //フォロー数 0 の場合チュートリアル画面のOKボタンを無効にし、フォロー数が1以上なら有効にする
                        if (followerNum > 0) {
                            ((InitActivity) getActivity()).setButtonFooterSubmit(BrandListFragment.this, true);
                        } else {
                            ((InitActivity) getActivity()).setButtonFooterSubmit(BrandListFragment.this, false);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void initUI() {

    }

    /**
     * Loads the resource with no theme through ResourcesCompat, for the header images.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        Drawable ret= null;
        ret= ResourcesCompat.getDrawable(res, id, null);
        return ret;
    }

    @Override
    public void reloadWithData(final Bundle data) {

    }

    /**
     * Inside TopActivity the sub-fragment stack is popped; in any other activity the fragment
     * manager back stack is popped.
     */
    @Override
    public void goBack() {
        if(getActivity().getClass().getSimpleName().equals("TopActivity")) {
            ((TopActivity) getActivity()).popSubFragment();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Returns false for every key; no key is handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
