/*
 * Shows a paged, pull-to-refreshable list of blog cells, filtered by a display mode read from the
 * fragment arguments. onCreate picks the mode and onCreateView builds the matching GET URL, the
 * loading, body and empty view groups, and the list listeners, with setupListeners running last.
 * onResume clears the adapter and calls requestListData, which may fetch the current user first
 * and then requests one page plus a prefetch page. Both listeners end in showList, which appends
 * items, decides end-of-data and switches the view groups. The mLoading, mEndOfFile and
 * mPullToRefresh flags tie the scroll, refresh and response paths together.
 */
package com.seldezo.androidstudiotemplate;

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
import com.seldezo.androidstudiotemplate.model.BlogCellAdapter;
import com.seldezo.androidstudiotemplate.model.BlogListModel;
import com.seldezo.androidstudiotemplate.model.ContentData;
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
 * Relies on inherited members (mClient, mSetting, mRPM, mHICM, mActivity) for HTTP calls, stored
 * flags and navigation, so each list mode keeps its own paging state only in the fields below.
 */
public class BlogGridFragment extends EFBaseCustomFragment {

    private static final String TAG = "BlogGridFragment";

    /**
     * Argument key whose value is sent as the "tags" query parameter in STAFF mode.
     */
    public final static String EXTAR_PATHNAME = "pathname";
    public final static String MODE_ALL = "mode_all";
    public final static String MODE_FOLLOWBRAND = "mode_followbrand";
    public final static String MODE_FOLLOWSHOP = "mode_followshop";
    public final static String MODE_LIKE = "mode_like";
    public final static String MODE_STAFF = "mode_staff";
    
    //以下、パラメータ値
    private String shopOrStaff;
    private String shopId;
    private String pathname;

    /** 表示モード。 */
    public enum Mode {
        FOLLOWBRAND,
        FOLLOWSHOP,
        LIKE,
        ALL,
        SHOP,
        FOLLOWSTAFF,
        STAFF
    }
    /**
     * Stays ALL when the fragment has no arguments, because onCreate only reassigns it inside the
     * args != null branch.
     */
    private Mode mMode = Mode.ALL;
    private String mModeString;
    
    
    private BlogCellAdapter mAdapter;
    private PullToRefreshListView mList;
    
    //Status Manager
    private NewStatusManager mNewMan;

    private ViewGroup mGroupTitle;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;

    private ViewGroup mGroupEmpty;
    private TextView mBodyEmptyText;
    
    //Tab Menu
    private ViewGroup mGroupShopEmpty;
    private ImageButton mShopBtn;
    
    private ViewGroup mGroupBrandEmpty;
    private Button mBrandBtn;
    
    private ViewGroup mGroupLikeEmpty;
    private TextView likeEmptyTitle;
    private TextView likeEmptyText;
    
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    
    private boolean mEnableTitle = true;        // タイトルを表示するか？
    private boolean mEnableMenu = true;         // タブメニューを表示するか？
    private boolean mEnableRefresh = true;      // リフレッシュを許可するか？ 
    private boolean mPullToRefresh;             // プルトゥリフレッシュでこのFragmentが表示されたか？
    private boolean mLoading;                   // ロード中か？
    private boolean mEndOfFile;                 // EOFか？

    
    /**
     * Page size used both as the request "limit" and as the end-of-data threshold in showList;
     * onCreateView sets it to 20.
     */
    private int mLimitRquest;           //規定＝20
    /**
     * When true, the footer spinner stays hidden, the scroll listener requests no further pages
     * and showList marks end-of-data after the first response.
     */
    private boolean mOnceRequest;
    private RequestUrlUtil mRequestURL;
    
    /**
     * Offset added to the adapter's item count in getCurrentStart to form the "start" parameter of
     * the next page request.
     */
    private int mPositionOfStartOfHavingData; // 現在データを所有している先頭のIDのindex
    
    // for GridView
    private int[] cellResId =
    {        
        R.id.grid_cell_content1,
        R.id.grid_cell_content2
    };
    
    // Listener
    private FailOverOnLoadListener<UserModel> mUserListener; 
    /**
     * Created in setupListeners, which onCreateView calls, so requestListData must not run before
     * the view has been built.
     */
    private FailOverOnLoadListener<BlogListModel> mBlogGridListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.getConfig();

        // The adapter is built in onCreate, before any view exists, so it survives view
        // destruction and keeps its items across onDestroyView/onCreateView cycles.
        mAdapter = new BlogCellAdapter(getActivity(), R.layout.list_row_cell_blog, cellResId, mHICM, null);
       
        Bundle args = getArguments();
        if (args != null) {
            // パラメータ受け渡し
            mEnableTitle = args.getBoolean("extra_show_title", true);
            mEnableMenu = args.getBoolean("extra_show_menu", true);
            
            shopOrStaff = args.getString("extras_shop_or_staff", null);
            shopId = args.getString("extras_id");
            pathname = args.getString(EXTAR_PATHNAME);
            
            // Maps the string to a Mode; a missing, empty or unrecognised value falls through to
            // ALL. Two of the accepted values ("mode_shop", "mode_followstaff") are literals with
            // no matching constant here.
            mModeString = args.getString("extra_mode", "");
            if (MODE_FOLLOWBRAND.equals(mModeString)) {
                this.mMode = Mode.FOLLOWBRAND;
            } else if (MODE_FOLLOWSHOP.equals(mModeString)) {
                this.mMode = Mode.FOLLOWSHOP;
            } else if (MODE_LIKE.equals(mModeString)) {
                this.mMode = Mode.LIKE;
            } else if ("mode_shop".equals(mModeString)) {
                this.mMode = Mode.SHOP;
            } else if ("mode_followstaff".equals(mModeString)) {
                this.mMode = Mode.FOLLOWSTAFF;
            } else if (MODE_STAFF.equals(mModeString)) {
                this.mMode = Mode.STAFF;
            } else {
                this.mMode = Mode.ALL;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset on every view creation, so the page size is always 20 whatever happened to the
        // previous view.
        mLimitRquest = 20;
        
    	// Request用URLクラスを作成
    	mRequestURL = new RequestUrlUtil();
    	// Each mode uses the same blog endpoint and production execution mode and differs only in
    	// filter parameters. For example, SHOP adds shop=<extras_id> and STAFF adds
    	// tags=<pathname>; "start" and "limit" are added later by requestListData.
    	switch(mMode){
		case ALL:
			mRequestURL.setUrl(AppConfig.getURLBlogForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("with", "content,like,using_to");
			break;
		case FOLLOWBRAND:
			mRequestURL.setUrl(AppConfig.getURLBlogForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("followbrand", "true");
			mRequestURL.putParam("with", "content,like,follow");
			break;
		case LIKE:
			mRequestURL.setUrl(AppConfig.getURLBlogForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("like", "true");
			mRequestURL.putParam("with", "content,like,using_to");
			mRequestURL.putParam("orderby", "like");
			break;
		case SHOP:
			mRequestURL.setUrl(AppConfig.getURLBlogForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("shop", shopId);
			mRequestURL.putParam("with", "content,like,using_to");
			break;
		case FOLLOWSTAFF:
		// FOLLOWSTAFF shares FOLLOWSHOP's parameters, so both send followshop=true.
		case FOLLOWSHOP:
			mRequestURL.setUrl(AppConfig.getURLBlogForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("followshop", "true");
			mRequestURL.putParam("with", "content,like,using_to");
			break;
		case STAFF:
			mRequestURL.setUrl(AppConfig.getURLBlogForGET());
			mRequestURL.putParam("_execution_mode", "production");
			mRequestURL.putParam("tags", pathname);
			mRequestURL.putParam("with", "content,like,using_to");
			break;
		default:
			break;
    	}
    	
        // Loading starts visible and the body and every empty group start hidden; onResume and
        // showList later choose which one to show.
        View view = inflater.inflate(R.layout.fragment_blog_grid, container, false);
        View none = (View) view.findViewById(R.id.group_header_id);
        none.setVisibility(View.GONE);
       
        // ローディング中のViewGroup
        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        
        //TabMenuカスタマイズ
        mGroupShopEmpty = (ViewGroup) view.findViewById(R.id.group_shop_empty);
        mGroupShopEmpty.setVisibility(View.GONE);
        mShopBtn = (ImageButton) view.findViewById(R.id.fragment_top_button_addfollowedshop);

        mGroupBrandEmpty = (ViewGroup) view.findViewById(R.id.group_brand_empty);
        mGroupBrandEmpty.setVisibility(View.GONE);
        mBrandBtn = (Button) view.findViewById(R.id.fragment_top_button_addfollowedbrand);;
                
        mGroupLikeEmpty = (ViewGroup) view.findViewById(R.id.group_like_empty);
        mGroupLikeEmpty.setVisibility(View.GONE);
        
        mBodyEmptyText = (TextView) view.findViewById(R.id.body_empty_text);
        mBodyEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);

        likeEmptyTitle = (TextView) view.findViewById(R.id.like_empty_title);
        likeEmptyTitle.setText(getResources().getString(R.string.blog_fav_empty_message_label));
        likeEmptyText = (TextView) view.findViewById(R.id.like_empty_text);
        
        // Replaces the placeholder text inside the favourites empty message with a star icon. The
        // placeholder must occur in the message, or indexOf returns -1 and setSpan receives a
        // negative start.
        ImageSpan icon = new ImageSpan(getActivity(), R.drawable.icon_star, ImageSpan.ALIGN_BASELINE);
        //★をタップして保存しようの"★"
        String blogLike = getResources().getString(R.string.empty_convert_text);
       
        SpannableString spanStr = new SpannableString(getResources().getString(R.string.blog_fav_empty_message));
        spanStr.setSpan(icon, spanStr.toString().indexOf(blogLike), spanStr.toString().indexOf(blogLike) + blogLike.length(), 0);
       
        likeEmptyText.setText(spanStr);
        
        // タイトル・バー初期化
        if (mEnableTitle) {
            mGroupTitle = (ViewGroup) view.findViewById(R.id.group_title);
            if (!mEnableTitle) {
                ViewGroup.LayoutParams lp = mGroupTitle.getLayoutParams();
                lp.height = 0;
                mGroupTitle.setLayoutParams(lp);
            }
            // With the tab menu enabled the back button is hidden. Without it, the back button
            // pops this fragment off the activity's sub-fragment stack, which requires the
            // activity to implement StackEntry.StackEntryHolder.
            if (mEnableMenu) {
                // Backボタンは表示しない。
                view.findViewById(R.id.header_button_back).setVisibility(View.GONE);
                
            } else {
                view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
                
                view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // スタックエントリーを戻す（このFragmentを破棄）
                        ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
                    }                       
                });
            }
            // Runs after the visibility chosen above, so the base class can adjust the back button
            // state last.
            setBackButtonState(view);
            
        } else {
            // タイトル領域を表示しない
            view.findViewById(R.id.group_title).setVisibility(View.GONE);
            
        }
        
        
        // Button Listener
        if (mShopBtn != null) {
            // Opens ShopMenuFragment as a sub-fragment with the follow and navigation-down flags
            // set, so the user can follow a shop from the empty state.
            mShopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putBoolean("extras_follow", true);
                    args.putBoolean("extras_navigationdown", true);
                    
                    Fragment fragment = new ShopMenuFragment();
                    fragment.setArguments(args);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
                    showSubFragment(fragment, entry);
                }
            });
        }
        
        if (mBrandBtn != null) {
            // Opens FollowTabFragment without a tab menu; the same Bundle serves as both its
            // arguments and its stack entry data.
            mBrandBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    Bundle args = new Bundle();
                    
                    Fragment fragment = new FollowTabFragment();
                    args.putBoolean("extra_show_menu", false);
                    fragment.setArguments(args);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
                    showSubFragment(fragment, entry);
                }
            });
        }
        
        
        // ListView初期化
        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_item_list_grid);
        
        mList.setShowIndicator(false);
        
        // フェードエッジを使用しない
        mList.setFadingEdgeLength(0);
        
        // Turns off the scrolling cache on the inner ListView, which the pull-to-refresh wrapper
        // exposes through getRefreshableView.
        mList.getRefreshableView().setScrollingCacheEnabled(false);
        
        // Pull To Refreshのテキスト色設定
        mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
        TextView lb = (TextView)view.findViewById(R.id.pull_to_refresh_text);
        lb.setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
        
        
        // Both the header and the footer are added as non-selectable views, but they still count
        // in the scroll listener's totalItemCount.
        final View headerView = inflater.inflate(R.layout.list_header_cell, null);
        mList.getRefreshableView().addHeaderView(headerView, null, false);
        
        // フッター
        final View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        // The footer spinner shows that another page may follow; it is hidden once end-of-data is
        // reached or for single-request lists.
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);
        
        mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams lp = mFooterBottom.getLayoutParams();
        // Pads the list bottom by the activity's footer height so the last cells are not covered
        // by the tab menu; the activity must be an EFBaseActivity or this cast fails.
        lp.height = ((EFBaseActivity) getActivity()).getFooterHeight();
        mFooterBottom.setLayoutParams(lp);
        
        
        // リフレッシュの可否
        if (mEnableRefresh) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // リフレッシュ実行時の動作を設定
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a load is ended at once instead of starting a second request,
                    // because showList resets mLoading only after one response.
                    if (mLoading) {
                        mList.onRefreshComplete();
                        
                    } else {
                    	
                    	//エラービューの非・表示もリセットする 
                    	mGroupShopEmpty.setVisibility(View.GONE);
                    	mGroupBrandEmpty.setVisibility(View.GONE);
                    	mGroupLikeEmpty.setVisibility(View.GONE);
                        mGroupEmpty.setVisibility(View.GONE);

                       //プルトゥリフレッシュユーザーアクション記録
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                        //初回やリフレッシュ時には上段データを更新する
                        mSetting.setBoolean("need_to_refresh_top_data", true);  

                        // Set before requestListData so that it clears the cached endpoint and
                        // requests from start 0; showList then clears the adapter when the new
                        // data arrives and resets this flag.
                        mPullToRefresh = true;
                        requestListData();
                    }
                }
                
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });

        } else {
            // With refreshing disabled only bottom scrolling can trigger requests.
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // リスト・Bottom到達時の動作
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while empty because the first page is requested by onResume, not by
                // scrolling.
                if (adapterIsEmpty()) {
                    return;
                }

                // MaxにAdapterが初期化されてなくて、かつ FooterViewを含むCountが返ってきたら、無視する。
                if (totalItemCount > 0 && (totalItemCount == firstVisibleItem + visibleItemCount)) {
                    // 次のデータリクエスト
                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        // Runs when the last visible row is the last row, header and footer
                        // included. With 20 items plus header and footer, totalItemCount is 22, so
                        // showing rows 12–21 (first 12, count 10) triggers the next page. The
                        // three flags stop repeat requests while a load is in flight or after
                        // end-of-data.
                        requestListData();

                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.SCROLL);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    /* スクロール中 */
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                }

                if (mEnableMenu) {
                    
                } else {
                    
                }
            }
        });
        
        // ListView項目のClickリスナ
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // Uses the position passed by the list and checks it against the adapter's data
                // size before reading, so out-of-range positions are ignored.
                List<ContentData> list = mAdapter.getDatas();
                if (position < 0 || position >= list.size()) {
                    return;
                }
                
                ContentData data = list.get(position);

                
                //ブログ詳細ビューユーザーアクション記録
                {
                    EverforthSendLog mEverforthsendlog1 = EverforthSendLog.getInstance(getActivity());
                    mEverforthsendlog1.sendViewWithAction(getActivity(),
                            SendLogModelBuilder.getPageViewLogModel(
                                    SLConst.UAConst.Kind.PAGEVIEW,
                                    SLConst.UAConst.MediaContext.BLOG_DETAIL,
                                    SLConst.UAConst.TriggerOperation.SELECTION,
                                    SLConst.UAConst.Resouce.BLOG,
                                    data.getId()
                                    ),
                            data.getPublic_at() + "," + data.getTitle() + "," + data.getId());
                }
                
                Bundle args = new Bundle();
                // The detail screen receives the blog id and the current mode string; the full
                // ContentData travels on the stack entry itself.
                args.putString("extras_id", data.getId());	
                args.putString("extra_mode", mModeString);
                
                if (mNewMan != null && mNewMan.isNew(data.getId())) {
                    AppConfig.getConfig();
                   
                }

                // スタックエントリーを積む（新しいFragmentへ遷移）
                StackEntry entry = new StackEntry("BlogDetailFragment", args);
                // Passing the already loaded item lets the detail screen start from this data; the
                // activity must implement StackEntry.StackEntryHolder to push the entry.
                entry.blogData = data;
                ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
                
            }
        });
         
        
        // UserListDataModel新着管理設定
        if (mNewMan != null) {
            // The tab whose new-badge is updated is named after the parent fragment's class,
            // falling back to NewsListFragment when there is no parent.
            Fragment parent = getParentFragment();
            String tabName;
            if (parent != null) {
                tabName = parent.getClass().getSimpleName();
            } else {
                tabName = NewsListFragment.class.getSimpleName();
            }
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setTabMenuNew(tabName, mNewMan.count() > 0);
            }
        }

        // Reattaches the surviving adapter, so a recreated view shows previously loaded items at
        // once.
        mList.setAdapter(mAdapter);
        
        // Must run after the views exist and before onResume triggers a request, since both
        // listeners end in showList, which touches these views.
        setupListeners();
        
        // 戻るボタンと、メニューボタンの色を昨日画面の色にする
        setColorForHeaderButtonBack(view);  // 戻るボタンの色設定
        setColorForHeaderButtonMenu(view);
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // プアマン・リソース・リーク対策。
        
        mList.getRefreshableView().setAdapter(null);
        // Detaches the adapter and listeners from the list so the destroyed view no longer refers
        // back to this fragment or its adapter.
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        // Nulling mList is what showList checks to skip view updates when a response arrives after
        // the view is gone.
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
        
        //ユーザーアクション記録
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        

        // Both branches hide the tab menu with animation; the list view event is logged first as a
        // refresh trigger.
        if (mEnableMenu) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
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
    

    /**
     * Intentionally empty: this fragment ignores reload data and reloads itself in onResume.
     */
    @Override
    public void reloadWithData(Bundle data) {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key handling, including back, to the caller.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        
        // 更新条件の吟味
        if (isReload()) {
            // 条件に合致しないので、破棄。
            mAdapter.clear();

            // isReload returns true on every path, so each resume clears the list, resets the
            // paging flags and expires cached responses whose URL starts with this list's clear
            // URL, forcing a fresh first page.
            mLoading = false;
            mEndOfFile = false;

            // 古いURLキャッシュの有効期間を切る
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

        // リストが空なら、データのリクエスト
        if (adapterIsEmpty() || mPullToRefresh) {
            // Shows the loading group and hides body and every empty group whenever a fresh load
            // or a pull-to-refresh is under way.
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
            
            mGroupShopEmpty.setVisibility(View.GONE);
            mGroupBrandEmpty.setVisibility(View.GONE);
            mGroupLikeEmpty.setVisibility(View.GONE);
        }

        // After the clear above the adapter is empty and mLoading is false, so this branch
        // requests the first page; the else branch only shows existing items when no refresh is
        // pending.
        if (adapterIsEmpty() && !mLoading) {
            Log.d(TAG, "requestListData");
            requestListData();

        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            // Shows the already loaded items and hides the loading and empty groups.
            mGroupLoading.setVisibility(View.GONE);
            
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            
            mGroupShopEmpty.setVisibility(View.GONE);
            mGroupBrandEmpty.setVisibility(View.GONE);
            mGroupLikeEmpty.setVisibility(View.GONE);
        }
    }
    
    private void requestListData() {
        // mLoading stays true until showList runs from either listener, including on failure,
        // which blocks duplicate scroll and pull requests.
        mLoading = true;
        mEndOfFile = false;
	    
        // When the stored flag is set, the current user is fetched first and its listener calls
        // this method again with the flag cleared, so the list request runs only on the second
        // pass.
        if(mSetting.getBoolean("need_to_refresh_top_data")){
	        RequestUrlUtil useBaseURL = new RequestUrlUtil();
	        useBaseURL.setUrl(AppConfig.getURLUserBaseForGET() + "_current");
	        mClient.clearEndpoint(useBaseURL.getClearUrl());
	        // The user endpoint is cleared first so the current user is fetched fresh rather than
	        // served from cache.
	        mClient.requestGet(useBaseURL.getGetUrl(), UserModel.class, mUserListener);
        }else{
            //プルトゥリフレッシュ時にURLキャッシュを削除する
            if(mPullToRefresh){
                mClient.clearEndpoint(mRequestURL.getClearUrl());
            }
            // Worked example without refresh, offset 0 and 20 items held: currentStart is 20, so
            // the main request asks start=20, limit=20. On pull-to-refresh it asks start=0.
            int currentStart = getCurrentStart();
            mRequestURL.putParam("start", Integer.valueOf(mPullToRefresh ? 0 : currentStart));
            mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
            mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, mBlogGridListener);
            
            // ブログの先読みを行う
            int prefetchStart = (mPullToRefresh ? 0 : currentStart + mLimitRquest);
            // The second request has a null listener, so its response is only fetched through
            // mClient and is not shown here. Continuing the example, prefetchStart is 40 and the
            // "start" sent is 40 + 20 = 60; on refresh, prefetchStart is 0 and the "start" sent is
            // 20.
            mRequestURL.putParam("start", Integer.valueOf(prefetchStart + mLimitRquest));
            mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
            mClient.requestGet(mRequestURL.getGetUrl(), BlogListModel.class, null);
        }
        
    }

    /**
     * Builds both response listeners; each reports failures through FailOverOnLoadListener's base
     * handling and then falls back to showList(null), which clears mLoading and hides the loading
     * view.
     */
    private void setupListeners() { 
    	
        // User情報取得
        mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, UserModel model) {
                // Clearing the flag before calling requestListData makes the next pass take the
                // list branch, so the user fetch and the list request do not loop.
                mSetting.setBoolean("need_to_refresh_top_data", false);  
                
                //フォローなので何もないはずのModeは下記内容の書き換え処理しない
                if (!mRPM.contains("shop_follow") && model.getData().getShop_follow() != null && model.getData().getShop_follow().size() > 0) {
                    // Stores whether the user follows any shop; it is stored true only when mRPM
                    // lacks "shop_follow" and the user data holds a non-empty shop list.
                    mSetting.setBoolean("followed_shop", true);  
				} else{
                    mSetting.setBoolean("followed_shop", false);  
                }
                
                if (!mRPM.contains("brand_follow") && model.getData().getBrand_follow() != null  && model.getData().getBrand_follow().size() > 0 ) {
                    mSetting.setBoolean("brand_follow", true);
                } else{
                    mSetting.setBoolean("brand_follow", false);
                }
                
                // Continues to the actual blog page request now that user data is stored.
                requestListData();
            }
            
            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean cached) {
                // With no user data the list request is skipped and the current adapter contents
                // are shown as they are.
                super.onFailAccess(url, message, statusCode, cached);
                
                // 結果データなし。そのまま、Adapterの提供するデータを表示する。
                showList(null);
            }
        };

        // Shares showList with the user listener so every outcome, success or failure, ends
        // loading and updates the views.
        mBlogGridListener = new FailOverOnLoadListener<BlogListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean cached) {
                super.onFailAccess(url, message, statusCode, cached);
                
                Log.d("TAG", "onFailAccess");
                // 結果データなし。そのまま、Adapterの提供するデータを表示する。
                showList(null);
            }
            
            @Override
            public void onLoad(String url, BlogListModel model) {
                Log.d(TAG, "onLoad()");
                
                // Only the model's item list is passed on; paging and end-of-data come from its
                // size.
                showList(model.getData());
            }
        };
    }
    
    /**
     * Appends a page to the adapter, decides end-of-data, then switches the view groups; null
     * means a failed request and skips straight to clearing mLoading and updating visibility.
     */
    private void showList(List<ContentData> list) {
        
        // コンテンツ追加
        if (list != null) {          
            // A refresh replaces the list rather than extending it, so existing items are dropped
            // only once new data has arrived.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }
        	
            // リストが空から、コンテンツが表示された場合
            if (adapterIsEmpty()) {
                // Scrolls back to the top when the list is about to be filled from empty, as after
                // a refresh.
                if (this.mList != null) {
                    mList.getRefreshableView().setSelection(0);
                }
            }        
        	
            if (adapterIsEmpty()) { 
            	// For the follow-brand, follow-shop and like modes, isActive is called when mRPM
            	// contains that mode's key and the list is still empty; other modes skip the call.
            	boolean follow = false;
            	switch(mMode){
            	case ALL:
            		// nothing
            	    break;
            	case FOLLOWBRAND:
            		if(mRPM.contains("brand_follow")){
            		    follow = true;
            		}
            	    break;
            	case FOLLOWSHOP:
            		if(mRPM.contains("shop_follow")){
            			follow = true;
            		}
            	    break;
            	case LIKE:
            		//ブログお気に入りAPIはレスポンスbodyになにも入っていない問題のため修正
            		if(mRPM.contains("blog_like")){
            			follow = true;
            		}
            	    break;
            	case SHOP:
            		break;
            	case FOLLOWSTAFF:
            		break;
            	case STAFF:
            		break;
            	default:
            		break;
            	}
            	if (follow) {
            	    isActive();
            	}
            }
            
            boolean hasData = false;
            // hasData becomes true as soon as one item is appended, so an empty page leaves it
            // false.
            for (ContentData data : list) {
                mAdapter.addData(data);
                hasData = true;
            }
            
            // UserListDataModel新着管理に登録
            if (mNewMan != null) {
                // Registers the new items with the new-status manager and updates the blog tab's
                // new-badge from its remaining count.
                ArrayList<NewIconShowable> array = new ArrayList<NewIconShowable>();
                for (ContentData data : list) {
                    array.add(data);
                }
                mNewMan.registAll(array);

                if (getActivity() != null) {
                    ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
                }
            }
                    
            // Max指定件数がAPIから返されなければ、EOF到達状態にする
            if (!hasData || mOnceRequest) {
                // An empty page means no more data. Example: a page of 13 items with limit 20 sets
                // end-of-data through the branch below; exactly 20 items leaves it false so the
                // next scroll requests again.
                mEndOfFile = true;
            } else if (mLimitRquest > list.size()) {
                // A short page (fewer items than the limit) is taken as the last page.
                mEndOfFile = true;
            }

            // UserListDataModel新着管理に登録
            if (mNewMan != null) {
                // Registers the same items a second time and updates the badge again; this block
                // matches the one above.
                ArrayList<NewIconShowable> array = new ArrayList<NewIconShowable>();
                for (ContentData data : list) {
                    array.add(data);
                }
                mNewMan.registAll(array);
                if (getActivity() != null) {
                    ((EFBaseActivity) getActivity()).setTabMenuNew("pref_new_blog_manager", mNewMan.count() > 0);
                }
            }
        }

        // Cleared on every call, including failures, so scroll and pull can start new requests
        // afterwards.
        mLoading = false;
        
        // Redraws the list for appended or cleared items even when no view is attached.
        mAdapter.notifyDataSetChanged();
        
        if (mList != null) {
            // View groups are touched only while mList is non-null, that is between onCreateView
            // and onDestroyView.
            mGroupLoading.setVisibility(View.GONE);
            
            mGroupBody.setVisibility(View.VISIBLE);
            if (adapterIsEmpty()) {
                // The empty message depends on mode: LIKE shows the favourites prompt, SHOP shows
                // the generic text, and every other mode shows the follow-brand prompt.
                switch(mMode){
                case LIKE:
                	mGroupLikeEmpty.setVisibility(View.VISIBLE);
                    break;
                case SHOP:
                	mGroupEmpty.setVisibility(View.VISIBLE);
                	mBodyEmptyText.setText("該当データがありません。");
                	break;
                default:
                	mGroupBrandEmpty.setVisibility(View.VISIBLE);
                	break;
                }
            } else {
                mGroupEmpty.setVisibility(View.GONE);
            }
            
            // Hides the bottom spinner once no further page will be requested.
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);
            
            // Ends the pull animation and clears the refresh flag so later scroll pages are
            // appended instead of replacing the list.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        }
    }

     /* データを追加できる（現在、データが登録されていない）場合、trueを返す。
     */
    private boolean adapterIsEmpty() {
        // A missing adapter counts as empty so callers request data instead of reading a null
        // adapter.
        if (mAdapter == null) {
            return true;
        }
        
        return mAdapter.getDatasCount() == 0;
    }


    /* Indexを計算し返す
    */
    private int getCurrentStart() {
        // Next page offset: first held index plus the number of items already held, e.g. 0 + 40
        // gives 40.
        return mPositionOfStartOfHavingData + mAdapter.getDatas().size();
    }

    /* 更新をせねばならぬか？
     */
    private boolean isReload() {
            // 連動、または生成条件が合致しないので、強制更新
            if(mMode == Mode.ALL){
            	// Each mode clears its own stored refresh flag when set (for follow and like
            	// modes, only when mRPM lacks the matching key); the result is true on every path
            	// regardless.
            	if(mSetting.getBoolean("need_to_refresh_shop_follow")){
            	    mSetting.setBoolean("need_to_refresh_shop_follow", false);
            		
            	}
            }else if(mMode == Mode.FOLLOWBRAND){
            	// 判定条件
            	if(!mRPM.contains("brand_follow") && mSetting.getBoolean("need_to_refresh_blog_followbrand")){
            	    mSetting.setBoolean("need_to_refresh_blog_followbrand", false);
            	}
            }else if(mMode == Mode.FOLLOWSHOP){
            	// 判定条件
            	if(!mRPM.contains("shop_follow") && mSetting.getBoolean("need_to_refresh_blog_followshop")){
            	    mSetting.setBoolean("need_to_refresh_blog_followshop", false);
            	}
            }else if(mMode == Mode.LIKE){
            	// 判定条件
            	if(!mRPM.contains("blog_like") && mSetting.getBoolean("need_to_refresh_blog_like")){
            		mSetting.setBoolean("need_to_refresh_blog_like", false);
            	}
            }
        
        // Always true, so onResume clears and reloads on each resume.
        return true;
    }
    
    /**
     * 各リスト画面のユーザーアクション記録
     * @param triggerOperation
     */
    public void sendTabViewUserAction(String triggerOperation){
        
        // Defaults to the plain blog list context with an empty filter, which covers ALL, SHOP,
        // STAFF and FOLLOWSTAFF; only the follow-shop, follow-brand and like modes get their own
        // context and filter.
        String mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST; 
        String resourceFilter = "";
        if(mMode == Mode.FOLLOWSHOP){
        	mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_SHOP;
        	resourceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        } else if(mMode == Mode.FOLLOWBRAND){
        	mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_FOLLOW_BRAND;
        	resourceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        } else if(mMode == Mode.LIKE){
        	mediaContext = SLConst.UAConst.MediaContext.BLOG_LIST_LIKE;
        	resourceFilter = SLConst.UAConst.ResouceFilter.LIKE;
        } 
        // Logs a list view event with the trigger given by the caller, such as REFRESH on start or
        // pull and SCROLL on paging.
        EverforthSendLog mEverforthsendlog = EverforthSendLog.getInstance(getActivity());
        
        mEverforthsendlog.sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(
                SLConst.UAConst.Kind.LISTVIEW, 
                mediaContext, 
                triggerOperation, 
                SLConst.UAConst.Resouce.BLOG, 
                resourceFilter
                ));
    }
    
    
	@Override
	public void initUI() {
		
	}

    
    /**
     * Reports an id as new only when a new-status manager exists; with none, every id is treated
     * as not new.
     */
    private final BlogCellAdapter.NewStatusHandler mNewStatusHandler = new BlogCellAdapter.NewStatusHandler() {
        @Override
        public boolean isNew(String uId) {
            return mNewMan != null ? mNewMan.isNew(uId) : false;
        }
    };
}
