/*
 * Shows a paged, pull-to-refresh list of blog posts, filtered by a mode read from the fragment
 * arguments: all, followed brands, followed shops, liked, one shop, or followed staff. onCreate
 * picks the mode and onCreateView builds the mode's request URL and views. onResume clears the
 * list and calls requestListData. In STAFF mode that call first fetches the followed shops, and
 * when a refresh flag is set it first fetches the current user; both cases call requestListData
 * again once loaded. Each page response reaches showList, which filters and appends items, updates
 * new-item badges and picks an empty-state panel. The flags mLoading, mEndOfFile and
 * mPullToRefresh and the paging offset tie scroll loading, refresh and these callbacks together.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.NewBlogCellAdapter;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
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
import java.util.List;

/**
 * The mode enum and the fields below are fixed in onCreate and onCreateView, so changing the mode
 * needs a new fragment instance with new arguments.
 */
public class BlogGridTwoColumnFragment extends EFBaseCustomFragment {

    public enum Mode {FOLLOWBRAND, FOLLOWSHOP, LIKE, ALL, SHOP, STAFF}

    ;
    /**
     * Argument values for "extra_mode". onCreate maps each to a Mode, and MODE_FOLLOWSTAFF maps to
     * STAFF. MODE_ALL is never compared: any unmatched value, including the empty default, becomes
     * ALL.
     */
    public static final String MODE_ALL = "mode_all";
    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    public static final String MODE_FOLLOWSHOP = "mode_followshop";
    public static final String MODE_LIKE = "mode_like";
    public static final String MODE_SHOP = "mode_shop";
    public static final String MODE_FOLLOWSTAFF = "mode_followstaff";
    private static final String TAG = "BlogGridFragment";
    /**
     * View
     */
    private ViewGroup mGroupTitle;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private PullToRefreshListView mList;
    private String shopId;
    /**
     * Param
     */
    private boolean mOnceRequest;
    /**
     * Page size for each request. It is set to 20 in onCreateView and sent as the "limit"
     * parameter.
     */
    private int mLimitRquest;
    /**
     * Number of server items dropped by showList because they had no shop. getCurrentStart adds it
     * to the shown count, so the next "start" is the server-side offset and not the list length.
     */
    private int mPositionOfStartOfHavingData;
    /**
     * True from the start of requestListData until showList runs. The scroll trigger,
     * pull-to-refresh and onResume check it to avoid overlapping page requests.
     */
    private boolean mLoading;
    /**
     * Set when a page adds nothing, and reset at the start of every request and every refresh.
     * While true, scrolling to the bottom loads nothing more.
     */
    private boolean mEndOfFile;
    private Mode mMode = Mode.ALL; // 一覧のモード (fav/follow/shop)
    /**
     * Passed unchanged as "extra_mode" to the detail screen when an item is tapped.
     */
    private String mModeString;         //呼び出し元の情報を確実に引き継ぐためのモード
    /**
     * Adapter
     */
    private NewBlogCellAdapter mAdapter;
    /**
     * Params (for Request)
     */
    private RequestUrlUtil mRequestURL;
    private RequestUrlUtil mRequestFollowShopURL;
    /**
     * Listener
     */
    private FailOverOnLoadListener<UserModel> mUserListener;

    /**
     * Only one cell id, which matches the one-column row layout given to the adapter.
     */
    private int[] cellResId = {R.id.grid_cell_content1,};
    private FailOverOnLoadListener<BlogListModel> mBlogGridListener;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    private TextView mBodyEmptyText;
    private ViewGroup mGroupFollowBrandEmpty;
    private ImageButton mFollowShop;
    private Button mFollowBrand;
    private ViewGroup mGroupFollowShopEmpty;
    private ViewGroup mGroupFollowBlogEmpty;
    private TextView mLikeEmptyTitle;
    private TextView mLikeEmptyText;

    /**
     * Each of these is read from the arguments or set once in this class. mEnableRefresh stays
     * true, so pull-to-refresh is enabled unless that line changes.
     */
    private boolean mEnableTitle = true;
    private boolean mEnableMenu = true;
    private boolean mEnableRefresh = true;
    /**
     * Set by a pull-down. It makes the next request start at offset 0 and makes showList clear the
     * adapter before adding. showList resets it once the view exists.
     */
    private boolean mPullToRefresh;
    /**
     * Stays null until the followed-shops call returns in STAFF mode. After that the list is
     * reused for the fragment's lifetime, so later loads skip that call.
     */
    private ArrayList<String> followStaffPathnames = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アダプタ
        AppConfig.getConfig();
        // The adapter is created once here and not in onCreateView, so it outlives view
        // recreation. onResume clears it anyway because isReload returns true.
        mAdapter = new NewBlogCellAdapter(getActivity(), R.layout.list_row_cell_blog_one_column, cellResId, mHICM,
                null);

        // With no arguments the defaults stay in place: title and menu shown, mode ALL, no shop
        // id.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mEnableTitle = arguments.getBoolean("extra_show_title", true);
            mEnableMenu = arguments.getBoolean("extra_show_menu", true);
            shopId = arguments.getString("extras_id");
            mModeString = arguments.getString("extra_mode", "");
            Log.d("blog", "modeString=" + mModeString);
            if (MODE_FOLLOWBRAND.equals(mModeString)) {
                mMode = Mode.FOLLOWBRAND;
            } else if (MODE_FOLLOWSHOP.equals(mModeString)) {
                mMode = Mode.FOLLOWSHOP;
            } else if (MODE_LIKE.equals(mModeString)) {
                mMode = Mode.LIKE;
            } else if (MODE_SHOP.equals(mModeString)) {
                mMode = Mode.SHOP;
            } else if (MODE_FOLLOWSTAFF.equals(mModeString)) {
                mMode = Mode.STAFF;
            } else { // MODE_ALL.equals(mModeString)
                mMode = Mode.ALL;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The URL is rebuilt every time the view is created. SHOP mode needs "extras_id" from the
        // arguments as its shop filter. FOLLOWBRAND, FOLLOWSHOP and ALL join the "with" list using
        // the percent-encoded comma %2C. STAFF, LIKE and SHOP use a plain comma.
        mLimitRquest = 20;
        mRequestURL = new RequestUrlUtil();
        switch (mMode) {
            case FOLLOWBRAND:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followbrand", "true");
                mRequestURL.putParam("with", "content" + "%2C" + "like" + "%2C" + "using_to");
                break;
            case FOLLOWSHOP:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followshop", "true");
                mRequestURL.putParam("with", "content" + "%2C" + "like" + "%2C" + "using_to");
                break;
            // The "tags" filter for STAFF is added later in requestListData, once the followed
            // staff pathnames are known.
            case STAFF:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "content" + "," + "like" + "," + "follow");
                break;
            case LIKE:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("like", "true");
                mRequestURL.putParam("with", "content" + "," + "like" + "," + "follow");
                mRequestURL.putParam("orderby", "like");
                break;
            case SHOP:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("shop", shopId);
                mRequestURL.putParam("with", "content" + "," + "like" + "," + "follow");
                break;
            case ALL:
                mRequestURL.setUrl(AppConfig.getURLBlogForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "content" + "%2C" + "like" + "%2C" + "using_to");
                break;
        }

        View view = inflater.inflate(R.layout.fragment_blog_grid, container, false);

        // Loading is shown and every content and empty panel is hidden until the first showList
        // call picks the right panel.
        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        mGroupFollowShopEmpty = (ViewGroup) view.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = (ImageButton) view.findViewById(R.id.fragment_top_button_addfollowedshop);
        mGroupFollowBrandEmpty = (ViewGroup) view.findViewById(R.id.group_brand_empty);
        mGroupFollowBrandEmpty.setVisibility(View.GONE);
        mFollowBrand = (Button) view.findViewById(R.id.fragment_top_button_addfollowedbrand);
        mGroupFollowBlogEmpty = (ViewGroup) view.findViewById(R.id.group_like_empty);
        mGroupFollowBlogEmpty.setVisibility(View.GONE);
        mBodyEmptyText = (TextView) view.findViewById(R.id.body_empty_text);
        mBodyEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);
        mLikeEmptyTitle = (TextView) view.findViewById(R.id.like_empty_title);
        mLikeEmptyTitle.setText(getResources().getString(R.string.blog_fav_empty_message_label));
        mLikeEmptyText = (TextView) view.findViewById(R.id.like_empty_text);
        // Swaps the placeholder text inside the liked-empty message for a star icon. The message
        // must contain the placeholder text, because indexOf returns -1 otherwise and the span
        // range becomes invalid.
        ImageSpan span = new ImageSpan(getActivity(), R.drawable.icon_star, ImageSpan.ALIGN_BASELINE);
        String convertText = getResources().getString(R.string.empty_convert_text);
        SpannableString ss = new SpannableString(getResources().getString(R.string.blog_fav_empty_message));
        ss.setSpan(span, ss.toString().indexOf(convertText), ss.toString().indexOf(convertText) + convertText.length(), 0);
        mLikeEmptyText.setText(ss);
        if (mEnableTitle) {
            mGroupTitle = (ViewGroup) view.findViewById(R.id.group_title);
            if (!mEnableTitle) {
                ViewGroup.LayoutParams layoutParams = mGroupTitle.getLayoutParams();
                layoutParams.height = 0;
                mGroupTitle.setLayoutParams(layoutParams);
            }
            // With the tab menu enabled, the back button is hidden. Without it, the back button
            // pops this sub-fragment, which needs the host activity to be a
            // StackEntry.StackEntryHolder.
            if (mEnableMenu) {
                view.findViewById(R.id.header_button_back).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
                view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
                    }
                });
            }
            setBackButtonState(view);
        } else {
            view.findViewById(R.id.group_title).setVisibility(View.GONE);
        }
        // Both empty-state buttons open the same follow screen, ShopMenuFragment with the follow
        // and navigation-down flags, pushed as a sub-fragment.
        if (mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    ShopMenuFragment frag = new ShopMenuFragment();

                    args.putBoolean("extras_follow", true);
                    args.putBoolean("extras_navigationdown", true);
                    frag.setArguments(args);

                    StackEntry stackParameter = new StackEntry(frag.getClass().getSimpleName(), args);

                    showSubFragment(frag, stackParameter);
                }
            });
        }
        if (mFollowBrand != null) {
            mFollowBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    ShopMenuFragment frag = new ShopMenuFragment();

                    args.putBoolean("extras_follow", true);
                    args.putBoolean("extras_navigationdown", true);
                    frag.setArguments(args);

                    StackEntry stackParameter = new StackEntry(frag.getClass().getSimpleName(), args);

                    showSubFragment(frag, stackParameter);
                }
            });
        }

        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_item_list_grid);
        // Styles the pull-to-refresh list and adds one header row and one footer row. Neither is
        // selectable, because the second argument of addHeaderView and addFooterView is false.
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);
        mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
        ((TextView) view.findViewById(R.id.pull_to_refresh_text)).setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
        View headerView = inflater.inflate(R.layout.list_header_cell, null);
        mList.getRefreshableView().addHeaderView(headerView, null, false);
        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        // The footer spinner hints that more pages exist. It is hidden once the end has been
        // reached and refreshed again in showList.
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);
        mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        // A bottom spacer sized to the host activity's footer height, shown only when the tab menu
        // is enabled. The cast requires the host to be an EFBaseActivity.
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams footerParams = mFooterBottom.getLayoutParams();
        footerParams.height = ((EFBaseActivity) getActivity()).getFooterHeight();
        mFooterBottom.setLayoutParams(footerParams);
        if (mEnableRefresh) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // While a request is running, the pull is finished at once without loading, so
                    // two page requests never overlap.
                    if (!mLoading) {

                        // エンプティ表示を削除
                        mGroupFollowShopEmpty.setVisibility(View.GONE);
                        mGroupFollowBrandEmpty.setVisibility(View.GONE);
                        mGroupFollowBlogEmpty.setVisibility(View.GONE);
                        mGroupEmpty.setVisibility(View.GONE);

                        //Refresh
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                        // Raising this flag makes requestListData fetch the current user before
                        // the list, which refreshes the followed_shop and brand_follow settings
                        // used by the empty states.
                        mSetting.setBoolean("need_to_refresh_top_data", true);
                        mPullToRefresh = true;
                        requestListData();
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // do notings...
                }
            });
        } else {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last row is visible. This needs a non-empty list,
                // no request in flight and the end not yet reached. An empty list is loaded by
                // onResume instead.
                if (!adapterIsEmpty() && totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount && !mLoading && !mEndOfFile) {
                    requestListData();
                    sendTabViewUserAction(SLConst.UAConst.TriggerOperation.SCROLL);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (mEnableMenu == true) {
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        if (mEnableMenu == true) {
                        }
                        break;
                }
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions outside the adapter's data list are ignored. A valid tap logs a
                // blog-detail page view with the post's id, then opens the detail screen in
                // SubActivity.
                List<ContentData> list = mAdapter.getDatas();
                if (position < 0 || position >= list.size()) {
                    return;
                }
                ContentData data = list.get(position);
                EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(), SendLogModelBuilder.getPageViewLogModel(
                        SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.BLOG_DETAIL, SLConst.UAConst.TriggerOperation.SELECTION,
                        SLConst.UAConst.Resouce.BLOG, data.getId()),
                        data.getPublic_at() + "," + data.getTitle() + "," + data.getId());
                Intent intent = new Intent(getActivity(), SubActivity.class);
                intent.putExtra("extras_fragment_name", BlogDetailFragment.class.getSimpleName());
                Bundle args = new Bundle();
                intent.putExtra("extras_id", data.getId());
                intent.putExtra("extra_mode", mModeString);
                if (mNewMan != null) {
                    if (mNewMan.isNew(data.getId())) {
                        AppConfig.getConfig();
                    }
                }
                startActivity(intent);
            }
        });
        // Sets the tab-menu badge by new-item count. The tab name is the parent fragment's class
        // name, or NewsListFragment's name when this fragment isn't nested.
        if (mNewMan != null) {
            Fragment parent = getParentFragment();
            String name = parent != null ? parent.getClass().getSimpleName() : NewsListFragment.class.getSimpleName();
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setTabMenuNew(name, mNewMan.count() > 0 ? true : false);
            }
        }
        mList.setAdapter(mAdapter);

        // Listeners are built here, after mClient and the views exist. requestListData passes them
        // directly, so it must not run before this point.
        setupListeners();

        setColorForHeaderButtonBack(view);
        setColorForHeaderButtonMenu(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and listeners and drops view references. showList checks mList
        // before touching views, so a response that arrives after this only updates the data.
        super.onDestroyView();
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
    public void initUI() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start logs a list view with the REFRESH trigger, then shows or hides the tab menu
        // to match mEnableMenu.
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        // TabMenuの表示/非表示の設定
        if (mEnableMenu == true) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        } else {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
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
        // isReload always returns true, so every resume empties the list, resets paging and the
        // end flag, and clears cached responses whose URL starts with the list URL's clear form.
        if (isReload()) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;
            mPositionOfStartOfHavingData = 0;
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }
        // With an empty list, or during a pull-to-refresh, only the loading panel is shown until
        // showList decides what comes next.
        if (adapterIsEmpty() || mPullToRefresh)  {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
            mGroupFollowBlogEmpty.setVisibility(View.GONE);
        }

        // After the reload above the list is empty and mLoading is false, so this branch requests
        // page one. The else branch only applies if reloading is skipped.
        if (adapterIsEmpty() && !mLoading) {
            Log.d(TAG, "requestListData");
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
            mGroupFollowBlogEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Marks loading and clears the end flag first. Every path out, success or failure, ends in
     * showList, which resets mLoading.
     */
    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;

        // STAFF mode needs two steps. First it fetches the followed shops, with no cache, and
        // keeps the pathnames of those that ShopListFragment reports as staff. Then it calls this
        // method again, and the second pass joins them into the "tags" filter.
        if (mMode == Mode.STAFF) {
            if (followStaffPathnames == null) {
                mRequestFollowShopURL = new RequestUrlUtil();
                mRequestFollowShopURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestFollowShopURL.putParam("_execution_mode", "production");
                mRequestFollowShopURL.putParam("follow", "true");

                mClient.requestCachelessGet(mRequestFollowShopURL.getGetUrl(), ShopListModel.class, new FailOverOnLoadListener<ShopListModel>(getContext(), this.mClient) {
                    @Override
                    public void onLoad(String url, ShopListModel data) {
                        ArrayList<ShopListModel.ShopData> shopDataList = data.getData();

                        Log.d("blogpath ", shopDataList.size() + "");
                        followStaffPathnames = new ArrayList<String>();
                        String pathname;

                        for (ShopListModel.ShopData shop : shopDataList) {
                            if (ShopListFragment.isStaff(shop)) {
                                pathname = ShopListFragment.getStaffPathname(shop);
                                Log.d("blogpath ", "staff!");

                                if (pathname != null) {
                                    Log.d("blogpath ", "pathname != null!");

                                    followStaffPathnames.add(pathname);
                                }
                            }
                        }
                        // Re-enters this method with followStaffPathnames now set, so the else
                        // branch below builds the tag filter.
                        requestListData();
                    }


                    @Override
                    public void onFailAccess(String url, String errorMessage, int ec, boolean isManuallyCancel) {
                        super.onFailAccess(url, errorMessage, ec, isManuallyCancel);
                        // On failure the pathnames stay null, so the next load tries the
                        // followed-shops call again.
                        showList(null);
                    }
                });
                return;
            } else {
                Log.d("blogpath ", "followStaffPathnames != null!");

                // Joins the pathnames with commas, for example ["a","b"] becomes "a,b". With no
                // staff followed the string is empty, so showList(null) shows the empty state and
                // no list request is sent.
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < followStaffPathnames.size(); i++) {
                    Log.d("blogpath ", "pathname=" + followStaffPathnames.get(i));
                    builder.append(followStaffPathnames.get(i));
                    if (i != (followStaffPathnames.size() - 1)) {
                        builder.append(",");
                    }
                }

                Log.d("blogpath ", "builder" + builder.toString());

                if (builder.toString().length() <= 0) {
                    showList(null);
                    return;
                } else {
                    mRequestURL.putParam("tags", builder.toString());
                }
            }
        }

        // When the flag is set, only the current user is requested here. mUserListener clears the
        // flag and calls back into this method, which then takes the else branch and loads the
        // list.
        if (mSetting.getBoolean("need_to_refresh_top_data")) { // 変更された場合のみ
            RequestUrlUtil userRequestUrl = new RequestUrlUtil();
            userRequestUrl.setUrl(AppConfig.getURLUserBaseForGET() + "_current");
            mClient.clearEndpoint(userRequestUrl.getClearUrl());
            mClient.requestGet(userRequestUrl.getGetUrl(), UserModel.class, mUserListener);
        } else {
            // リストデータ取得
            if (mPullToRefresh) {
                // A pull-to-refresh drops the cached response for the list URL, so page one is
                // fetched again and not served from cache.
                mClient.clearEndpoint(mRequestURL.getClearUrl());
            }
            // Worked example with limit 20. When start is 40, the first request asks for start 40
            // and the prefetch asks for start 40+20+20 = 80. During a refresh the first request
            // uses 0 and the prefetch uses 20.
            int start = getCurrentStart();
            mRequestURL.putParam("start", mPullToRefresh ? 0 : start);
            // request 1 ページ目
            mRequestURL.putParam("limit", mLimitRquest);

            mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, mBlogGridListener);
            // Request 先読み
            mRequestURL.putParam("start", (mPullToRefresh ? 0 : mLimitRquest + start) + mLimitRquest);
            mRequestURL.putParam("limit", mLimitRquest);
            // The prefetch passes no listener, so only the first request's response reaches
            // showList.
            mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, null);
        }
    }

    private void setupListeners() {
        // The user listener clears the refresh flag and stores whether the user follows any shop
        // or brand. Each flag is true only when mRPM lacks the matching key and the user's list is
        // non-null and non-empty. It then resumes the list load.
        mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, UserModel data) {
                mSetting.setBoolean("need_to_refresh_top_data", false);
                if (!mRPM.contains("shop_follow") && data.getData().getShop_follow() != null && data.getData().getShop_follow().size() > 0) {
                    mSetting.setBoolean("followed_shop", true);
                } else {
                    mSetting.setBoolean("followed_shop", false);
                }
                if (!mRPM.contains("brand_follow") && data.getData().getBrand_follow() != null && data.getData().getBrand_follow().size() > 0) {
                    mSetting.setBoolean("brand_follow", true);
                } else {
                    mSetting.setBoolean("brand_follow", false);
                }
                requestListData();
            }

            @Override
            public void onFailAccess(String url, String errorMessage, int ec, boolean isManuallyCancel) {
                super.onFailAccess(url,errorMessage,ec,isManuallyCancel);

                showList(null);
            }
        };
        // Both outcomes of a page request end in showList. A failure passes null, which updates
        // the panels without adding data.
        mBlogGridListener = new FailOverOnLoadListener<BlogListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorMessage, int ec, boolean isManuallyCancel) {
                super.onFailAccess(url, errorMessage, ec, isManuallyCancel);
                Log.d("TAG", "onFailAccess");
                showList(null);
            }

            @Override
            public void onLoad(String url, BlogListModel data) {
                Log.d(TAG, "onLoad()");
                showList(data.getData());
            }
        };
    }

    /**
     * With null data, only loading state and panels are updated. With data, a refresh first clears
     * the adapter. Items with no shop are skipped but counted in the paging offset. The remaining
     * items are appended and registered for new-item badges, and the end is flagged when nothing
     * was added.
     */
    private void showList(List<ContentData> data) {
        if (data != null) {
            if (mPullToRefresh) {
                mEndOfFile = false;
                mPositionOfStartOfHavingData = 0;
                mAdapter.clear();
            }

            if (adapterIsEmpty() && mList != null) {
                mList.getRefreshableView().setSelection(0);
            }
            ArrayList<ContentData> list = new ArrayList<ContentData>();

            // Keeps only items that have at least one shop, and adds them to the adapter in server
            // order.
            for (ContentData d : data) {
                if (d.getShops().size() > 0) {
                    ShopListModel.ShopData shop = (ShopListModel.ShopData) d.getShops().get(0);
                    list.add(d);
                }
            }
            // Example: a page of 20 where 3 items have no shop adds 17 rows and raises the offset
            // by 3, so the next start is 20, the same as the server's count.
            mPositionOfStartOfHavingData += data.size() - list.size();
            if (adapterIsEmpty()) {
                boolean isFullFavoriteOrFollow = false;
                switch (mMode) {
                    case ALL:
                        break;
                    case FOLLOWBRAND:
                        isFullFavoriteOrFollow = mRPM.contains("brand_follow");
                        break;
                    case FOLLOWSHOP:
                        isFullFavoriteOrFollow = mRPM.contains("shop_follow");
                        break;
                    case LIKE:
                        isFullFavoriteOrFollow = mRPM.contains("blog_like");
                        break;
                    case SHOP:
                        break;
                }
                if (isFullFavoriteOrFollow) {
                    isActive();
                }
            }
            boolean hasUpdated = false;
            for (ContentData model : list) {
                mAdapter.addData(model);
                hasUpdated = true;
            }

            if (mNewMan != null) {
                ArrayList<NewIconShowable> showables = new ArrayList<NewIconShowable>();
                for (ContentData d : list) {
                    showables.add(d);
                }
                mNewMan.registAll(showables);
                if (getActivity() != null) {
                    ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
                }
            }

            //　終端チェック
            if (!hasUpdated || mOnceRequest) {
                mEndOfFile = true;
            }

            if (mNewMan != null) {
                ArrayList<NewIconShowable> showables = new ArrayList<NewIconShowable>();
                for (ContentData d : list) {
                    showables.add(d);
                }
                mNewMan.registAll(showables);
                if (getActivity() != null) {
                    ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
                }
            }
        }
        mLoading = false;
        mAdapter.notifyDataSetChanged();
        // View panels are only touched while the view exists. mList is null after onDestroyView.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            // Empty-state choice. ALL, FOLLOWBRAND, SHOP and STAFF show the brand-follow prompt.
            // FOLLOWSHOP shows a plain message if the user follows a shop, and the shop-follow
            // prompt otherwise. LIKE shows the liked-empty panel.
            if (adapterIsEmpty()) {
                switch (mMode) {
                    case ALL:
                        mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        break;
                    case FOLLOWBRAND:
                        mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        break;
                    case FOLLOWSHOP:
                        if (mSetting.getBoolean("followed_shop")) {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mBodyEmptyText.setText(R.string.warning_empty_followed_shop);
                        } else {
                            mGroupFollowShopEmpty.setVisibility(View.VISIBLE);

                        }
                        break;
                    case LIKE:
                        mGroupFollowBlogEmpty.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);

            // Ends the refresh spinner and clears the refresh flag, so the next scroll load pages
            // from the current offset.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        }
    }

    @Override
    public void reloadWithData(Bundle data) {
    }

    /**
     * A missing adapter counts as empty, so callers never need their own null check.
     */
    private boolean adapterIsEmpty() {
        return (mAdapter == null || mAdapter.getDatasCount() == 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private int getCurrentStart() {
        // The server-side offset of the next page: skipped items plus shown items.
        return mPositionOfStartOfHavingData + mAdapter.getDatas().size();
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////// NEW
    /////////////////////////////////////////////////////////////////////////////////
    private NewStatusManager mNewMan;
    /**
     * Reports nothing as new while mNewMan is null, otherwise it defers to mNewMan.
     */
    private final NewBlogCellAdapter.NewStatusHandler mNewStatusHandler = new NewBlogCellAdapter.NewStatusHandler() {
        @Override
        public boolean isNew(String id) {
            return mNewMan == null ? false : mNewMan.isNew(id);
        }
    };

    /**
     * モードに応じた更新フラグをリセットし、常に再読み込みを要求します
     */
    private boolean isReload() {
        // Clears this mode's refresh flag if it is set. For every mode except ALL, it does so only
        // when mRPM lacks the mode's key. STAFF shares FOLLOWSHOP's flag and SHOP clears none.
        // Every path returns true.
        if (mMode == Mode.ALL) {
            if (mSetting.getBoolean("need_to_refresh_shop_follow")) {
                mSetting.setBoolean("need_to_refresh_shop_follow", false);
            }
        } else if (mMode == Mode.FOLLOWBRAND) {
            if (!mRPM.contains("brand_follow")) {
                if (mSetting.getBoolean("need_to_refresh_blog_followbrand")) {
                    mSetting.setBoolean("need_to_refresh_blog_followbrand", false);
                }
            }
        } else if (mMode == Mode.FOLLOWSHOP || mMode == Mode.STAFF) {
            if (!mRPM.contains("shop_follow")) {
                if (mSetting.getBoolean("need_to_refresh_blog_followshop")) {
                    mSetting.setBoolean("need_to_refresh_blog_followshop", false);
                }
            }
        } else if (mMode == Mode.LIKE) {
            if (!mRPM.contains("blog_like")) {
                if (mSetting.getBoolean("need_to_refresh_blog_like")) {
                    mSetting.setBoolean("need_to_refresh_blog_like", false);
                }
            }
        }
        return true;
    }

    /**
     * Logs a list view for this mode with the given trigger. FOLLOWSHOP, FOLLOWBRAND and LIKE each
     * set their own context and filter. ALL, SHOP and STAFF log the plain blog-list context with
     * an empty filter.
     */
    public void sendTabViewUserAction(String action) {

        String mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST;

        String resouceFilter = "";
        if(mMode == Mode.FOLLOWSHOP) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_SHOP;
            resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        } else if(mMode == Mode.FOLLOWBRAND) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_BRAND;
            resouceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        } else if(mMode == Mode.LIKE) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_LIKE;
            resouceFilter = SLConst.UAConst.ResouceFilter.LIKE;
        } else if(mMode == Mode.ALL) {
            mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST;
        }


        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(
                SLConst.UAConst.Kind.LISTVIEW, mediaContext, action,
                SLConst.UAConst.Resouce.BLOG, resouceFilter ));

    }
}
