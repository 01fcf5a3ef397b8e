/*
 * Shows a paged, pull-to-refresh list of coupons from the coupon API, in one of four modes taken
 * from the "extra_mode" argument, each adding different query parameters. onCreate builds the
 * request URL and the adapter, onCreateView wires the header, empty-state groups, footer and list
 * listeners, and onResume empties the adapter and starts loading. requestListData either fetches
 * the current user first (when the "need_to_refresh_top_data" setting is set), whose listener
 * records follow flags and calls requestListData again, or fetches one page of coupons with start
 * and limit; both listeners end in showList. showList sorts each page by coupon expiry, appends
 * it, decides whether more pages remain, and picks which loading, body or empty view is visible.
 * The flags mLoading, mEndOfFile, mPullToRefresh and mFailAccess are shared between these steps
 * and gate scroll-triggered paging.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.CouponAdapter;
import com.seldezo.androidstudiotemplate.model.CouponListModel;
import com.seldezo.androidstudiotemplate.model.CouponModel.CouponData;
import com.seldezo.androidstudiotemplate.model.CouponModel.CouponState;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.model.NewIconShowable;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CouponListFragment extends EFBaseCustomFragment {

    private static final String TAG = "CouponListFragment";

    /**
     * Row layouts the adapter can draw; each value is a layout resource id passed straight to
     * CouponAdapter.
     */
    public static final int LIST_TYPE_SMALL_IMAGE = R.layout.list_row_coupon1;
    public static final int LIST_TYPE_BIG_IMAGE = R.layout.list_row_coupon2;
    public static final int LIST_TYPE_SMALL_IMAGE_WITH_EXPIRY = R.layout.list_row_member_extra;

    /**
     * Layout used for every row, handed to the adapter in onCreate.
     */
    public static final int LIST_TYPE = LIST_TYPE_BIG_IMAGE;

    //mode
    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    /**
     * Values of the "extra_mode" argument; onCreate maps them to Mode, and any other or missing
     * value gives ALL.
     */
    public static final String MODE_FOLLOWSHOP = "mode_followshop";
    public static final String MODE_ALL = "mode_all";
    public static final String MODE_LIKE = "mode_like";

    /**
     * Chooses the query parameters in onCreate, and later the empty-state view and the log
     * context.
     */
    public enum Mode {FOLLOWBRAND, FOLLOWSHOP, ALL, LIKE}

    //設定
    private TCommonSettingModel mTabSetting;
    /**
     * These defaults apply only when the fragment has no arguments; with arguments, onCreate reads
     * title with a false default and menu with a true default.
     */
    private boolean mEnableTitle = true;
    private boolean mEnableMenu = false;
    /**
     * Never changed in this class, so onCreateView always sets up pull-to-refresh.
     */
    private boolean mEnableRefreash = true;

    //APIにどのようなパラメータで要求するか
    private Mode mMode = Mode.ALL;

    /**
     * Page size sent as "limit"; a page shorter than this marks the end of the data.
     */
    private int mLimitRquest;


    private RequestUrlUtil mRequestURL;

    /**
     * Offset added to the adapter count to form the next "start"; onCreate sets it to 0.
     */
    private int mPositionOfStartOfHavingData;


    /**
     * Raw mode argument, forwarded to the detail screen when a row is tapped.
     */
    private String mModeString;
    //サーバーに対し初回に一度だけリクエストするか
    private boolean mOnceRequest;

    //追加データが存在しないかどうか
    private boolean mEndOfFile;

    //表示
    private PullToRefreshListView mList;
    /**
     * Holds every row loaded so far; its count drives paging and all the empty checks.
     */
    private CouponAdapter mAdapter;

    /**
     * Three top-level states: loading spinner, list body and a generic empty message. showList and
     * onResume switch between them.
     */
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;

    /**
     * Mode-specific empty prompts that showList shows instead of the generic empty group.
     */
    private ViewGroup mGroupFollowShopEmpty;
    private ViewGroup mGroupFollowBrandEmpty;
    private ViewGroup mGroupFollowCouponEmpty;

    private ImageButton mFollowShop;
    private Button mFollowBrand;
    private TextView mEmptyText;

    /**
     * Footer rows: a paging spinner that is hidden once no more pages will come, and a bottom view
     * shown only when the menu is enabled.
     */
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;

    //情報取得状態
    private boolean mLoading;

    //情報取得失敗
    private boolean mFailAccess;

    //プルダウンでリフレッシュしたか
    private boolean mPullToRefresh;

    /**
     * Tracks which coupon ids count as new, stored under "pref_new_coupon_manager". onCreate
     * creates it before the adapter, which queries it through mNewStatusHandler.
     */
    private NewStatusManager mNewMan;
    private final CouponAdapter.NewStatusHandler mNewStatusHandler = new CouponAdapter.NewStatusHandler() {
        @Override
        public boolean isNew(String id) {
            return mNewMan.isNew(id);
        }
    };

    //listener
    private FailOverOnLoadListener<UserModel> mUserListener;
    /**
     * Both listeners are built in setupListeners at the end of onCreateView, so no request may be
     * sent before then.
     */
    private FailOverOnLoadListener<CouponListModel> mCouponListAtFirstListener;

    /***************************************************
     *  Life Cycle
     ***************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header colours and images come from the shared app config; onCreateView reads it again
        // if it is still null.
        mTabSetting = AppConfig.getConfig().couponSettings;
        mPositionOfStartOfHavingData = 0;
        mNewMan = new NewStatusManager(
                getActivity(),
                "pref_new_coupon_manager",
                1209600000L);
        // The adapter is created once per fragment instance, so its rows outlive view recreation
        // until onResume clears them.
        mAdapter = new CouponAdapter(
                getActivity(),
                LIST_TYPE,
                mHICM,
                mNewStatusHandler,
                mRPM
        );
        Bundle data = getArguments();
        if (data != null) {
            mEnableTitle = data.getBoolean("extra_show_title", false);
            mEnableMenu = data.getBoolean("extra_show_menu", true);

            // An absent mode key yields an empty string, which falls through to ALL below.
            mModeString = data.getString("extra_mode", "");
            if (MODE_FOLLOWBRAND.equals(mModeString)) {
                mMode = Mode.FOLLOWBRAND;
            } else if (MODE_FOLLOWSHOP.equals(mModeString)) {
                mMode = Mode.FOLLOWSHOP;
            } else if (MODE_LIKE.equals(mModeString)) {
                mMode = Mode.LIKE;
            } else {
                mMode = Mode.ALL;
            }
        }


        // Left false here, so scroll paging is enabled and the footer spinner shows until the end
        // of the data is reached.
        mOnceRequest = false;

        mRequestURL = new RequestUrlUtil();

        // Each mode sets the same coupon URL and adds its own filter; start and limit are added
        // later, on each request.
        switch (mMode) {
            case FOLLOWBRAND:
                mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followbrand", "true");

                break;
            case FOLLOWSHOP:
                mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followshop", "true");

                break;
            // After falling through, LIKE ends up with like, with, orderby and _execution_mode,
            // because ALL sets the same URL again and adds the production parameter.
            case LIKE:
                mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
                mRequestURL.putParam("like", "true");
                mRequestURL.putParam("with", "content" + "," + "like");
                mRequestURL.putParam("orderby", "like");
                // breakなしで共通処理へ続く
            case ALL:
            default:
                mRequestURL.setUrl(AppConfig.getURLCouponsForGET());
                mRequestURL.putParam("_execution_mode", "production");

                break;
        }
        mLimitRquest = 40;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header code below reads this config without further null checks.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().couponSettings;
        }

        View v = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        //back
        v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);

        // ヘッダーを設定
        FrameLayout title_group = (FrameLayout) v.findViewById(R.id.group_title);
        ImageView title_imageview = (ImageView) v.findViewById(R.id.header_image_info);
        TextView title_textview = (TextView) v.findViewById(R.id.header_text_title);

        // A background image takes priority over the colour, and a title image over the text; only
        // the chosen title view is made visible.
        if (mTabSetting.header.backgroundImage != null) {
            title_group.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            title_group.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        if (mTabSetting.header.titleImage != null) {
            title_imageview.setVisibility(View.VISIBLE);
            title_imageview.setImageDrawable(getDrawableExtra(getResources(),
                    mTabSetting.header.titleImage));
        } else {
            title_textview.setVisibility(View.VISIBLE);
            title_textview.setText(mTabSetting.header.titleText);
            title_textview.setTextColor(mTabSetting.header.titleFontColor);
        }

        // The view starts in the loading state; showList later swaps it for the body or an empty
        // group.
        mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        if (mEnableTitle) {
            v.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.group_title).setVisibility(View.GONE);
        }


        // With the menu enabled, the back button is hidden.
        if (mEnableMenu) {
            v.findViewById(R.id.header_button_back).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        }
        setBackButtonState(v);


        // 戻るボタン
        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(view);
            }
        });

        //ShopList
        mGroupFollowShopEmpty = (ViewGroup) v.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = (ImageButton) v.findViewById(R.id.fragment_top_button_addfollowedshop);


        //Coupon
        mGroupFollowCouponEmpty = (ViewGroup) v.findViewById(R.id.group_like_empty);
        mGroupFollowCouponEmpty.setVisibility(View.GONE);


        //BrandList
        mGroupFollowBrandEmpty = (ViewGroup) v.findViewById(R.id.group_brand_empty);
        mGroupFollowBrandEmpty.setVisibility(View.GONE);
        mFollowBrand = (Button) v.findViewById(R.id.fragment_top_button_addfollowedbrand);

        //Empty
        mEmptyText = (TextView) v.findViewById(R.id.body_empty_text);
        mEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);

        // The follow buttons are optional, so listeners are set only when the views exist.
        if (mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the shop menu with follow and navigation-down flags through the
                    // activity's stack; the activity must implement StackEntry.StackEntryHolder or
                    // the cast fails.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_follow", true);
                    bundle.putBoolean("extras_navigationdown", true);
                    ShopMenuFragment sub = new ShopMenuFragment();
                    sub.setArguments(bundle);

                    StackEntry entry = new StackEntry(sub.getClass().getSimpleName(), bundle);
                    ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
                }
            });
        }

        if (mFollowBrand != null) {
            mFollowBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The brand list opens with empty arguments through showSubFragment, not
                    // through the activity stack call used for shops.
                    BrandListFragment sub = new BrandListFragment();
                    Bundle params = new Bundle();
                    sub.setArguments(params);
                    showSubFragment(sub, new StackEntry("BrandListFragment", params));
                }
            });
        }

        mList = (PullToRefreshListView) v.findViewById(R.id.fragment_coupon_list_list);
        mList.setFadingEdgeLength(0);
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mList.setShowIndicator(false);

        mList.getRefreshableView().setScrollingCacheEnabled(false);
        // プルダウンの文字色と右の矢印の色を変える
        mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

        TextView text_text = (TextView) v.findViewById(R.id.pull_to_refresh_text);
        text_text.setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

        // The footer is added as non-selectable, so taps on it never reach the item click
        // listener.
        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        // showList applies the same rule again after each page: the spinner is hidden once no
        // further page will be requested.
        mFooterLoading.setVisibility(
                (mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE
        );
        mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(
                mEnableMenu ? View.VISIBLE : View.GONE
        );


        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A refresh is refused while a request is in flight; onRefreshComplete then
                    // just dismisses the pull indicator. Setting need_to_refresh_top_data makes
                    // requestListData fetch the user first and then the first coupon page.
                    if (!mLoading) {
                        mSetting.setBoolean("need_to_refresh_top_data", true);
                        mGroupEmpty.setVisibility(View.GONE);
                        mPullToRefresh = true;
                        requestListData();
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                    //サポートしていない
                }
            });
        } else {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        if (mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        if (mEnableMenu) {
                        }
                        break;
                }
            }


            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapterIsEmpty()) {
                    //リストが空
                    return;
                }

                // Paging starts when the last item, footer included, is on screen. For example,
                // with firstVisibleItem 30, visibleItemCount 11 and totalItemCount 41, 30 + 11
                // equals 41, so the next page is requested.
                if (totalItemCount <= 0) {
                    //何もデータがない
                    return;
                } else if (totalItemCount != firstVisibleItem + visibleItemCount) {
                    //まだ下までスクロールしていない
                    return;
                } else if (mOnceRequest) {
                    //一度だけ要求する場合にそれ以上のリクエストを行わない
                    return;
                } else if (mLoading) {
                    //読み込み中
                    return;
                } else if (mEndOfFile) {
                    //最後のデータまでたどり着いていた
                    return;
                }

                //追加データを取得
                requestListData();
                sendTabViewUserAction(SLConst.UAConst.TriggerOperation.SCROLL);
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row is looked up through the inner ListView and cast to CouponData,
                // so it must be a coupon row.
                ListView list = ((ListView) mList.getRefreshableView());
                CouponData data = (CouponData) list.getItemAtPosition(position);

                // The log extra joins public_at, the title from getBefore() and the id with
                // commas.
                CouponState cs = data.getBefore();
                // LOG
                EverforthSendLog.getInstance(getActivity())
                        .sendViewWithAction(getActivity(),
                                SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
                                        SLConst.UAConst.MediaContext.COUPON_DETAIL,
                                        SLConst.UAConst.TriggerOperation.SELECTION,
                                        SLConst.UAConst.Resouce.COUPON,
                                        data.getId()),
                                data.getPublic_at() + ","
                                        + cs.getTitle() + ","
                                        + data.getId()
                        );

                //詳細へ
                Bundle bundle = new Bundle();
                bundle.putString("extras_coupon_id", data.getId());
                if (mNewMan != null) {
                    if (mNewMan.isNew(data.getId())) {
                        AppConfig.getConfig();
                    }
                }
                bundle.putString("extra_mode", mModeString);
                // The full row object reaches the detail screen through a static field, alongside
                // the id and mode in the bundle.
                ActivityBridgeData.couponData = data;
                StackEntry entry = new StackEntry("CouponDetailFragment", bundle);
                ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
            }
        });
        mList.setAdapter(mAdapter);
        // setupListeners runs here, before onResume can call requestListData, which hands these
        // listeners to mClient.
        setupListeners();
        setColorForHeaderButtonBack(v);
        setColorForHeaderButtonMenu(v);
        return v;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Adapter and listeners are detached from both the wrapper and its inner ListView, then
        // the views are nulled. showList checks mList, so a response that arrives later skips view
        // updates.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);

        mList = null;
        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mFooterLoading = null;
        mFooterBottom = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start logs a list view with the REFRESH trigger, and the tab menu is shown or
        // hidden to match mEnableMenu.
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

        if (mEnableMenu) {
            if (getActivity() != null) {
                //タブメニューを表示
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        } else {
            if (getActivity() != null) {
                //タブメニュを非表示
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");
        //状況の整理
        if (isReload()) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;

            //別のオブジェクトが同じURIのクライアントにアクセスするのでクリア
            //HTTPクライアントはインスタンスを使いまわすのでクリア
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }
        // During a pull refresh, the loading view replaces the list until showList runs.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);

            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
        }

        // With the adapter just cleared, this starts the first page unless a request is already
        // running; the else branch applies only when rows remain and no refresh is pending.
        if (adapterIsEmpty() && !mLoading) {
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);

            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
        }

        //pushで選択されたらそのクーポンを表示する
        String selectId = mSetting.getString("contentlinkage_push_resource_id");

        mSetting.setString("contentlinkage_push_resource_id", "");

        if (selectId.length() > 0) {
            //pushの内容にもとずきページを表示
            showCouponFromPush(selectId);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }


    private void requestListData() {

        //listを要求
        mLoading = true;
        mEndOfFile = false;
        mFailAccess = false;

        //トップデータの更新が必要な場合
        if (mSetting.getBoolean("need_to_refresh_top_data")) {

            //ユーザ情報の要求
            RequestUrlUtil req = new RequestUrlUtil();
            req.setUrl(AppConfig.getURLUserBaseForGET() + "_current");

            //別のオブジェクトが同じURIのクライアントにアクセスするのでクリア
            //HTTPクライアントはインスタンスを使いまわすのでクリア
            mClient.clearEndpoint(req.getClearUrl());

            mClient.requestGet(req.getGetUrl(), UserModel.class, mUserListener);
        } else {

            //別のオブジェクトが同じURIのクライアントにアクセスするのでクリア
            //HTTPクライアントはインスタンスを使いまわすのでクリア
            if (mPullToRefresh) {
                // Only a pull refresh clears the client's entries for this endpoint before
                // requesting.
                mClient.clearEndpoint(mRequestURL.getClearUrl());
            }

            // 取得cursor指定
            mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
            //リクエストパタメータに追加
            mRequestURL.putParam("limit", mLimitRquest);

            //クーポン一覧の要求
            mClient.requestGet(mRequestURL.getGetUrl(), CouponListModel.class, mCouponListAtFirstListener);
        }
    }

    //listener作成
    private void setupListeners() {
        //ユーザ情報を取得したときの処理設定

        mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, UserModel model) {
                mSetting.setBoolean("need_to_refresh_top_data", false);
                mSetting.getBoolean("init_finish");
                // A follow flag is true only when mRPM lacks the matching key and the user's
                // follow list is non-empty; showList reads these flags to pick the empty prompt
                // for FOLLOWSHOP and FOLLOWBRAND.
                if (!mRPM.contains("shop_follow") && model.getData().getShop_follow() != null && model.getData().getShop_follow().size() > 0) {
                    mSetting.setBoolean("followed_shop", true);
                } else {
                    mSetting.setBoolean("followed_shop", false);
                }
                if (!mRPM.contains("brand_follow") && model.getData().getBrand_follow() != null && model.getData().getBrand_follow().size() > 0) {
                    mSetting.setBoolean("followed_brand", true);
                } else {
                    mSetting.setBoolean("followed_brand", false);
                }
                requestListData();
            }

            @Override
            public void onFailAccess(String url, String error, int resource, boolean throwable) {
                super.onFailAccess(url, error, resource, throwable);
                // A failed user fetch skips the coupon request and goes straight to showList with
                // null, which shows the failure text.
                mFailAccess = true;
                showList(null);
            }
        };


        //クーポン一覧を取得したときの処理設定
        mCouponListAtFirstListener = new FailOverOnLoadListener<CouponListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String error, int resource, boolean throwable) {
                super.onFailAccess(url, error, resource, throwable);
                Log.d(TAG, "onFailAccess");
                mFailAccess = true;
                showList(null);
            }

            @Override
            public void onLoad(String url, CouponListModel model) {
                Log.d(TAG, "onLoad()");
                // model.getData() is passed on as it is; showList sorts it in place and appends
                // it.
                showList(model.getData());
            }
        };
    }

    private void showList(List<CouponData> newdata) {

        // newdataがあったなら
        if (newdata != null) {
            // A refresh replaces the rows, so the adapter is emptied here before the new first
            // page is added.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }
            // This check runs after the refresh clear, so the read-only dialog appears on a first
            // page when mRPM holds any of the three keys, and only while the fragment is active.
            if (adapterIsEmpty()) {
                // 初めてのデータで、
                if (mRPM.contains("coupon_consume") || mRPM.contains("brand_follow") || mRPM.contains("shop_follow")) {
                    // API権限でexceptionがある場合
                    if (isActive()) {
                        CustomDialog dialog = new CustomDialog();
                        dialog.setResouce(R.layout.dialog_alert_common2);
                        String message = getString(R.string.warning_readonly);
                        dialog.setMessage(message);
                        dialog.show(getFragmentManager(), this.getTag());
                    }
                }
            }

            if (newdata != null) {
                //sort
                Object[] array = newdata.toArray();//list型からobject型
                Arrays.sort(array, new DataComparator());
                newdata.clear();
                for (Object value : array) {
                    newdata.add((CouponData) value);
                }
            }

            boolean added = false;
            for (CouponData d : newdata) {
                added = true;
                mAdapter.add(d);
            }

            // With a limit of 40, a page of 25 ends paging; an empty page or a once-only list ends
            // it too.
            if (!added || mOnceRequest) {
                //追加ページロードが発生しない
                mEndOfFile = true;
            } else {
                //末尾に来たか
                if (mLimitRquest > newdata.size()) {
                    mEndOfFile = true;
                }
            }

            //new Icon表示
            AppConfig.getConfig();
            // The new page's coupons are registered with mNewMan, and the tab's NEW badge shows
            // whether any new item remains.
            ArrayList<NewIconShowable> list = new ArrayList<NewIconShowable>();
            for (CouponData d : newdata) {
                list.add(d);
            }
            mNewMan.registAll(list);

            if (getActivity() != null) {
                //NEWタグ表示
                ((EFBaseActivity) getActivity()).setTabMenuNew(
                        "pref_new_coupon_manager",
                        mNewMan.count() > 0
                );
            }
        }
        // Reached on both success and failure, so mLoading is always released and the loading view
        // is replaced whenever the views still exist.
        mLoading = false;
        mAdapter.notifyDataSetChanged();
        if (mList != null) {
            //listViewのロード完了
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            //Empty処理
            if (adapterIsEmpty()) {
                // For FOLLOWBRAND and FOLLOWSHOP, the follow prompt shows when the user follows
                // nothing; otherwise the generic empty group shows that mode's text.
                switch (mMode) {
                    case FOLLOWBRAND:
                        if (!mSetting.getBoolean("followed_brand")) {
                            mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.warning_empty_followed_brand);
                        }
                        break;
                    case FOLLOWSHOP:
                        if (!mSetting.getBoolean("followed_shop")) {
                            mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.warning_empty_followed_shop);
                        }
                        break;
                    case LIKE:
                        mGroupFollowCouponEmpty.setVisibility(View.VISIBLE);
                        break;
                    case ALL:
                    default:
                        mGroupEmpty.setVisibility(View.VISIBLE);
                        mEmptyText.setText(R.string.coupon_empty);
                        break;
                }
            } else {
                //データあり
                mGroupEmpty.setVisibility(View.GONE);
                mGroupFollowShopEmpty.setVisibility(View.GONE);
                mGroupFollowBrandEmpty.setVisibility(View.GONE);
                mGroupFollowCouponEmpty.setVisibility(View.GONE);
            }

            //flag最下部の要求中を表示
            mFooterLoading.setVisibility(
                    (mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE
            );
            //プルダウンのリフレッシュ
            if (mPullToRefresh) {
                // Clearing mPullToRefresh here sends the next scroll request back to offset-based
                // paging.
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }

            //コンテンツの取得失敗
            if (mFailAccess) {
                // A failure overrides the views chosen above: the body is hidden and the generic
                // empty group shows a centred failure text.
                mGroupBody.setVisibility(View.GONE);
                mGroupEmpty.setVisibility(View.VISIBLE);
                mEmptyText.setText(R.string.warning_empty2);
                mEmptyText.setGravity(Gravity.CENTER);
            }
        }

    }

    private int getCurrentStart() {
        // Offset for the next page; for example, 0 + 80 rows gives start 80.
        return (mPositionOfStartOfHavingData + mAdapter.getCount());
    }

    private boolean adapterIsEmpty() {
        // A null adapter counts as empty.
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    private boolean isReload() {
        // Each branch clears its mode's refresh flag in mSetting when mRPM lacks the listed keys;
        // the returned value does not depend on any of them.
        if (mMode == Mode.FOLLOWBRAND) {
            if (!mRPM.contains("brand_follow") && !mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_coupon_followbrand")) {
                mSetting.setBoolean("need_to_refresh_coupon_followbrand", false);
            }
        } else if (mMode == Mode.FOLLOWSHOP) {
            if (!mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_coupon_followshop")) {
                mSetting.setBoolean("need_to_refresh_coupon_followshop", false);
            }
        } else {
            if (!mRPM.contains("brand_follow") && !mRPM.contains("shop_follow"))
                if (mSetting.getBoolean("need_to_refresh_coupon")) {
                    mSetting.setBoolean("need_to_refresh_coupon", false);
                }
        }

        return true;
    }

    public void sendTabViewUserAction(String trigger) {
        // ALL and LIKE log the plain coupon list context with an empty filter; the follow modes
        // use their own context and filter.
        String action = SLConst.UAConst.MediaContext.COUPON_LIST;
        String action_resouceFilter = "";
        if (mMode == Mode.FOLLOWBRAND) {
            action = SLConst.UAConst.MediaContext.COUPON_LIST_FOLLOW_BRAND;
            action_resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        } else if (mMode == Mode.FOLLOWSHOP) {
            action = SLConst.UAConst.MediaContext.COUPON_LIST_FOLLOW_SHOP;
            action_resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        }
        EverforthSendLog.getInstance(getActivity())
                .sendView(getActivity(),
                        SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                                action, //mediaContext
                                trigger,
                                SLConst.UAConst.Resouce.COUPON,
                                        /*resouceFilter*/ action_resouceFilter)
                );
    }

    /**
     * クーポンの表示
     *
     * @param id クーポンID
     */
    public void showCouponFromPush(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("extras_coupon_id", id);
        // The detail screen always opens in MODE_ALL, whatever mode this list is in.
        bundle.putString("extra_mode", MODE_ALL);

        StackEntry entry = new StackEntry("CouponDetailFragment", bundle);
        ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
    }

    /**
     * 互換性系
     *
     * @param res
     * @param resourceId
     * @return
     */
    private Drawable getDrawableExtra(Resources res, int resourceId) {
        // Passing null as the theme resolves the drawable without theme attributes.
        return ResourcesCompat.getDrawable(res, resourceId, null);
    }

    /*
     * クーポンを有効期限の昇順に並べる。
     */
    public class DataComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            CouponData c_a = (CouponData) a;
            CouponData c_b = (CouponData) b;

            // Expiry times in milliseconds are compared rather than subtracted, so a large gap
            // cannot overflow an int; the earlier expiry returns -1 and sorts first.
            long a_date = c_a.getCouponlimitInDate().getTime();
            long b_date = c_b.getCouponlimitInDate().getTime();

            if (a_date > b_date) {
                return 1;
            }
            if (a_date < b_date) {
                return -1;
            }
            return 0;
        }
    }
}
