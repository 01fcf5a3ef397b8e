/*
 * Shows styling snaps as a pull-to-refresh list whose rows each hold a fixed number of photo
 * cells, with the column count read from app config. reloadWithData reads the fragment arguments
 * once into a mode and a base snaps request URL. onResume clears the loaded data and calls
 * requestListData, which sends a page request plus a look-ahead request. setAdapterData receives
 * each loaded page, packs the snaps into CellDatas rows and keeps mSnaps in the same order as the
 * grid cells. The flags mLoading, mPullToRefresh and mEndOfFile are shared by the scroll, refresh,
 * resume and network callbacks, and they decide when the next page may be requested.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.drampicker.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * All callbacks that touch views first check mList against null, because onDestroyView nulls it
 * while network responses can still arrive.
 */
public class StylingGridFragment extends EFBaseCustomFragment {
    private static final String TAG = "StylingGridFragment";


    /**
     * Has the same value as the "pathname" key that onCreate reads.
     */
    public static final String EXTAR_PATHNAME    = "pathname";

    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    public static final String EXTRA_SHOW_MENU  = "extra_show_menu";

    /**
     * Accepted values of the "extra_mode" argument; reloadWithData maps each one to a Mode, and
     * any other value falls back to ALL.
     */
    public static final String MODE_ALL          = "mode_all";
    public static final String MODE_FOLLOWSHOP   = "mode_followshop";
    public static final String MODE_FOLLOWBRAND  = "mode_followbrand";
    public static final String MODE_LIKE         = "mode_like";
    public static final String MODE_SEARCH       = "mode_search";
    public static final String MODE_SHOP         = "mode_shop";
    public static final String MODE_STAFF        = "mode_staff";
    public static final String MODE_FOLLOWALL    = "mode_followall";
    public static final String MODE_FOLLOWSTAFF  = "mode_followstaff";

    /**
     * Has the same value as the literal key that onCreate reads into staffIds.
     */
    public static final String EXTRA_STAFF_IDS   = "extra_staff_ids";
    public static final String EXTRA_SEARCH      = "extra_search";


    /**
     * Picks which filter parameters reloadWithData puts on the snaps URL and which empty view
     * setAdapterData shows.
     */
    public enum Mode {
        ALL,
        FOLLOWSHOP,
        FOLLOWBRAND,
        LIKE,
        SEARCH,
        FOLLOWALL,
        FOLLOWSTAFF,
        STAFF,
        SHOP
    }

    /**
     * The raw mode argument, kept so that it can be passed on unchanged to the detail screen.
     */
    private String       mModeString;
    private Mode         mMode          = Mode.ALL;
    /**
     * Base request for the current mode, built in reloadWithData; requestListData adds "start",
     * "limit" and, for FOLLOWSTAFF, "tags" before each call.
     */
    private RequestUrlUtil mRequestURL;
    private RequestUrlUtil mRequestFollowShopURL;
    private PullToRefreshListView mList;
    private SnapArrayAdapter      mAdapter;
    private ViewGroup            mGroupLoading;
    private ViewGroup            mGroupBody;
    private ViewGroup            mGroupEmpty;
    private ViewGroup            mGroupFollowShopEmpty;
    private ViewGroup            mGroupFollowBrandEmpty;
    private ViewGroup            mGroupFollowSnapEmpty;
    private ViewGroup            mGroupTitle;
    private TextView             mBodyEmptyText;
    private TextView             mEmptyText;
    private String               shopId;
    private ArrayList<String>    staffIds;
    private String               pathname;
    private TextView             mLikeEmptyTitle;
    private TextView             mSnapEmptyLabel;

    /**
     * Set at the start of requestListData and cleared by every completion path, so scrolling or
     * pulling cannot start a second load while one is pending.
     */
    private boolean mLoading;
    /**
     * Marks a load started by pull-to-refresh: the request starts at 0 and the next page load
     * replaces the list instead of appending to it.
     */
    private boolean mPullToRefresh;
    private FailOverOnLoadListener<SnapListModel> mSnapGridListener;
    private FailOverOnLoadListener<SnapListModel> mDummyListener;                  // 連続して２件次に取りに行くための、２件目のリクエスト用

    private boolean mOnceRequest;    // 連続して複数リクエストをしないようにするため

    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    private ImageButton mFollowShop;				// フォロー済店情報画面へ
    private Button  mFollowBrand;				// あなたがフォロー済のブランド画面へ

    /**
     * Set once a page comes back shorter than mLimitRequest or empty; it stops scroll paging and
     * hides the footer spinner until onResume or a refresh resets it.
     */
    private boolean mEndOfFile;

    /**
     * Every loaded snap in display order, flattened from the rows; tap positions index into it,
     * and it is handed by reference to the detail screen.
     */
    private ArrayList<SnapListModel.SnapData> mSnaps;


    // 有効・無効値
	private boolean mEnableTitle = true;		// ヘッダ部を表示するか否か
    /**
     * Both flags come from the arguments in reloadWithData and default to true when the key is
     * absent.
     */
    private boolean mEnableMenu = true;		// メインメニューを使用するか否か
	private boolean mEnableRefresh = true;		// リフレッシュを使用するか否か
    
	/**
	 * Both spacing values are in dp units; getView multiplies them by the display scale before
	 * subtracting them from the screen width.
	 */
	private static final int CELL_PADDING_AND_MARGIN    = 13;  // グリッド、セルの間の余白
	private static final int LIST_ROW_PADDING           = 10;
    /**
     * Read once when the class loads; onCreate fills ids only for 2 or 3 columns, and only 3
     * selects the three-photo row layout.
     */
    private static final int STYLING_GRID_CELL_HORIZONTAL_COUNT  = AppConfig.getConfig().stylingSettings.columnCount;  // 横方向のセル数
    private static final double PHOTO_WIDTH_DIV_HEIGHT_RATIO = 0.80;                     // 1:1.25 - アイテムの横と縦の比率

    /**
     * One view id per column, used by getView to find each cell and by the item click handler to
     * work out which column was tapped.
     */
    private int   mCellImageResId[]   = new int[STYLING_GRID_CELL_HORIZONTAL_COUNT];    // MAXとなるセル要素数を用意
    private int   mCellImageLayerResId[]   = new int[STYLING_GRID_CELL_HORIZONTAL_COUNT];    // MAXとなるセル要素数を用意

	private View           mRootView;

    /**
     * Search query string, set only in SEARCH mode and added as a whole to the request URL.
     */
    public String mSearchCriteria;
	
	/**
	 * Not assigned anywhere in this class, so it stays 0 and the request start equals the number
	 * of snaps already loaded.
	 */
	private int mPositionOfStartOfHavingData;    // 端末内DBに存在する要素のリストの始まりの位置
	


    /**
     * Null means not fetched yet; requestListData fills it from the followed-shops request before
     * the first FOLLOWSTAFF page load.
     */
    private ArrayList<String> followStaffPathnames = null;   // フォローしているstaffのpathnameの配列

	
    // リクエストリミット数	
	private int mLimitRequest;
	
    /**
     * Sets the per-column view ids and creates the adapter with the row layout that matches the
     * column count, then reads the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCellImageResId[0] = R.id.grid_cell_simple_photo_image1;        // TODO BUGFIX 決め打ちではなく繰り返しで
        mCellImageResId[1] = R.id.grid_cell_simple_photo_image2;
        mCellImageLayerResId[0] = R.id.grid_cell_simple_photo_image_layer1;        // TODO BUGFIX 決め打ちではなく繰り返しで
        mCellImageLayerResId[1] = R.id.grid_cell_simple_photo_image_layer2;
         // With three columns the third id pair and the three-photo row layout are used; any other
         // count uses the two-photo layout.
         if(STYLING_GRID_CELL_HORIZONTAL_COUNT == 3){
             mCellImageResId[2] = R.id.grid_cell_simple_photo_image3;
             mCellImageLayerResId[2] = R.id.grid_cell_simple_photo_image_layer3;
             mAdapter = new SnapArrayAdapter(getActivity(), R.layout.list_row_cell_styling_3photo, android.R.layout.simple_list_item_multiple_choice, mHICM);
        } else {
             mAdapter = new SnapArrayAdapter(getActivity(), R.layout.list_row_cell_styling_photo, android.R.layout.simple_list_item_multiple_choice, mHICM);
         }
        mSnaps = new ArrayList<SnapListModel.SnapData>();

        // shopId and pathname are stored before reloadWithData runs, because the SHOP and STAFF
        // URLs read them while the request is being built.
        Bundle args = getArguments();
        if (args != null) {
            staffIds = args.getStringArrayList("extra_staff_ids");
            shopId = args.getString("extras_id");
            pathname = args.getString("pathname");
            reloadWithData(args);
        }

    }
    
	/**
	 * Builds the view tree and wires the list's refresh, scroll and item click handling; it must
	 * run before onResume because requestListData needs the listeners created here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Page size for each request, and the threshold below which a page is treated as the last
        // one.
        mLimitRequest = 40;

		View rootInflate = inflater.inflate(R.layout.fragment_styling_grid, container, false);
        SetTypeFaceUtil.setSANS_SERIF(rootInflate);

        mGroupLoading     = (ViewGroup) rootInflate.findViewById(R.id.group_loading);
        // TODO BUGFIX 遅延読み込みの外観だけ
        ((TextView) rootInflate.findViewById(R.id.group_loading_text)).setTypeface(Typeface.DEFAULT_BOLD);
        mGroupBody        = (ViewGroup) rootInflate.findViewById(R.id.group_body);
        // The three follow and like empty groups start hidden; setAdapterData shows at most one of
        // them, chosen by mode, when nothing loaded.
        mGroupEmpty       = (ViewGroup) rootInflate.findViewById(R.id.body_empty);
        mGroupFollowShopEmpty   = (ViewGroup) rootInflate.findViewById(R.id.group_shop_empty);          // 一つもフォローしていない
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = (ImageButton) rootInflate.findViewById(R.id.fragment_top_button_addfollowedshop);   // 取り扱っているブランド一覧へ

        mGroupFollowBrandEmpty   = (ViewGroup) rootInflate.findViewById(R.id.group_brand_empty);     // あなたがフォローしたブランドはありません場合の画面
        mGroupFollowBrandEmpty.setVisibility(View.GONE);
        mFollowBrand = (Button) rootInflate.findViewById(R.id.fragment_top_button_addfollowedbrand);   // 取り扱っているブランド一覧へ

        mGroupFollowSnapEmpty   = (ViewGroup) rootInflate.findViewById(R.id.group_like_empty);          // スタイリングに「いいね！」がない場合の画面
        mGroupFollowSnapEmpty.setVisibility(View.GONE);


        mBodyEmptyText = (TextView)rootInflate.findViewById(R.id.body_empty_text);
        mBodyEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);


        if(mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // フラグメントを格納したStackEntryを新規に作成し、スタックに追加

                    Bundle argsstack = new Bundle();
                    argsstack.putBoolean("extras_follow", true);
                    argsstack.putBoolean("extras_navigationdown", true);           // NAVIGATION_DOWN のナビゲートの場合はビルドアップする
                    // 新規フラグメントを指定と、必要なら引数の指定
                    Fragment fragment = new ShopMenuFragment();
                    fragment.setArguments(argsstack);
                    // The StackEntry carries only the class name and arguments; the activity, cast
                    // to StackEntryHolder, builds and shows the screen.
                    StackEntry entry = new StackEntry("ShopMenuFragment", argsstack);
                    // スタックに加える
                    ((StackEntry.StackEntryHolder) mActivity).addSubFragment(entry);
                }
            });
        }

        if(mFollowBrand != null) {
            mFollowBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // フラグメントを格納したStackEntryを新規に作成し、スタックに追加

                    Bundle argsstack = new Bundle();
                    argsstack.putBoolean("extras_follow", true);
                    argsstack.putBoolean("extras_navigationdown", true);           // NAVIGATION_DOWN のナビゲートの場合はビルドアップする
                    // 新規フラグメントを指定と、必要なら引数の指定
                    Fragment fragment = new ShopStaffMenuFragment();
                    // スタックに加える
                    fragment.setArguments(argsstack);
                    // This button shows the new fragment instance directly through
                    // showSubFragment, unlike the shop button, which goes through the activity's
                    // stack holder.
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), argsstack);

                    showSubFragment(fragment, entry);
                }
            });
        }

        // Uses the same view id as mBodyEmptyText, so both fields point to one view.
        mEmptyText = (TextView)rootInflate.findViewById(R.id.body_empty_text);
        mEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);
        mLikeEmptyTitle = (TextView)rootInflate.findViewById(R.id.like_empty_title);
        mLikeEmptyTitle.setText( getResources().getString((R.string.styling_fav_empty_message_label)) );

        mSnapEmptyLabel = (TextView)rootInflate.findViewById(R.id.like_empty_text);
        // Puts the star icon in place of the first occurrence of the placeholder text in the
        // empty-like message, aligned to the text baseline; the message resource is expected to
        // contain that placeholder.
        ImageSpan image = new ImageSpan(getActivity(),R.drawable.icon_star,ImageSpan.ALIGN_BASELINE);
        String emptyText = getResources().getString(R.string.empty_convert_text);
        SpannableString spannablestr = new SpannableString(getResources().getString(R.string.styling_fav_empty_message));
        spannablestr.setSpan(image, spannablestr.toString().indexOf(emptyText),spannablestr.toString().indexOf(emptyText)+emptyText.length(), 0);
        mSnapEmptyLabel.setText(spannablestr);

        mGroupTitle       = (ViewGroup) rootInflate.findViewById(R.id.group_title);
        mList             = (PullToRefreshListView) rootInflate.findViewById(R.id.fragment_item_list_grid);

        // The indicator, fading edges and scrolling cache are turned off only for how the list
        // looks and scrolls; data loading does not depend on them.
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);
        mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
        ((TextView)rootInflate.findViewById(R.id.pull_to_refresh_text)).setTextColor(
                AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

        // Header and footer are added as non-selectable views, so the list's item count includes
        // two rows that are not adapter rows.
        View headerView = inflater.inflate(R.layout.list_header_cell, null);
        SetTypeFaceUtil.setSANS_SERIF(headerView);
        mList.getRefreshableView().addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.list_footer_cell, null);
        SetTypeFaceUtil.setSANS_SERIF(footerView);
        mList.getRefreshableView().addFooterView(footerView, null, false);
        // The footer spinner is visible only while more pages can still be loaded, the same rule
        // used after each load.
        mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
        // TODO 仮実装
        mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE);
        mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(!mEnableMenu ? View.GONE : View.VISIBLE);

        // リフレッシュを使う場合のみ
        if(mEnableRefresh) {
            // Only pulling down is enabled, so onPullUpToRefresh is never reached.
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!mLoading) {          // 読み込み中は無効にするが、読み込みがエラーで停止する場合でも次回読み込みはループする必要があるため、エラーDialogのCompleteで読み込み中を解除する
                        mGroupFollowShopEmpty.setVisibility(View.GONE);          // フォロー済店情報がない場合の表示
                        mGroupFollowBrandEmpty.setVisibility(View.GONE);         // あなたがフォローしたブランドはありませんの場合の表示
                        mGroupFollowSnapEmpty.setVisibility(View.GONE);         // スタイリングに「いいね！」がない場合の表示
                        mGroupEmpty.setVisibility(View.GONE);                   // 該当データがありません
                        // The flag makes requestListData ask for start 0 and makes setAdapterData
                        // drop the old rows when the page arrives.
                        mPullToRefresh = true;  // TODO 長押しなど誤動作に注意
                        requestListData();
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                    }else{
                        // A refresh while a load is pending is ended at once, so the spinner does
                        // not stay open with no request of its own.
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });
        }else{
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // Pages are loaded when the user scrolls to the bottom: the header and footer count in
        // totalItemCount, so with 10 rows the total is 12, and first 7 plus visible 5 equals 12,
        // which starts the next page.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Nothing happens while the adapter is empty, because the first page is requested
                // from onResume rather than from scrolling.
                if (adapterIsEmpty()) {
                    // 何もしない
                    // 初回はAdapterにデータがないので
                } else if(totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                    // The three checks keep this to one page load at a time and none after the
                    // last page.
                    if(!mOnceRequest && !mLoading && !mEndOfFile){
                        requestListData();

                        String filter  = "";
                        String context = SLConst.UAConst.MediaContext.SNAP_LIST;
                        if (mMode == Mode.FOLLOWSHOP) {
                            context = SLConst.UAConst.MediaContext.SNAP_LIST_FOLLOW_SHOP;
                            filter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
                        } else if (mMode == Mode.FOLLOWBRAND) {
                            context = SLConst.UAConst.MediaContext.SNAP_LIST_FOLLOW_BRAND;
                            filter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
                        } else if (mMode == Mode.LIKE) {
                            context = SLConst.UAConst.MediaContext.SNAP_LIST_LIKE;
                            filter = SLConst.UAConst.ResouceFilter.LIKE;
                        }

                        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(
                                SLConst.UAConst.Kind.LISTVIEW,
                                context,
                                SLConst.UAConst.TriggerOperation.SCROLL,
                                SLConst.UAConst.Resouce.SNAP,
                                filter));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if(mEnableMenu)
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if(mEnableMenu)

                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }
        });

        // Rows are disabled in the adapter, so this only runs when an image cell forwards its
        // click through performItemClick, with the image view as view and the adapter row as
        // position.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The column is the index whose view id matches the tapped image; then pos is row
                // times columns plus column, so with 2 columns row 3 column 1 gives snap 7 in
                // mSnaps.
                int idx = 0;
                // タップされた画像の列位置を求める
                for (idx=0; idx < STYLING_GRID_CELL_HORIZONTAL_COUNT; idx++) {
                    if( mCellImageResId[idx] == view.getId()  ){
                        break;
                    }
                }
                // 行と列から一覧上の位置を求める
                int pos = position * STYLING_GRID_CELL_HORIZONTAL_COUNT + idx;

                Bundle argsstack = new Bundle();
                argsstack.putInt("extras_position_of_start_of_having_data", mPositionOfStartOfHavingData);     // 端末内DBに存在する要素のリストの始まりの位置
                argsstack.putInt("extras_current_position", pos);
                argsstack.putBoolean("extras_use_bridge_data_for_snap", true);
                argsstack.putString("extra_mode", mModeString);                        // mode情報を受け継ぐ
                // 次への遷移先でデータを取得するために必要である
                argsstack.putString("extras_get_url", mRequestURL.getGetUrl());
                // The paging state is passed along so the detail screen can keep loading from the
                // same query.
                argsstack.putInt("extras_limit_request", mLimitRequest);
                argsstack.putBoolean("extras_end_of_file", mEndOfFile);
                if(Mode.SEARCH == mMode) {
                    argsstack.putString("extra_search",      mSearchCriteria);
                }
                StackEntry entry = new StackEntry("StylingDetailFragment",argsstack);

                // The list is assigned by reference, so the detail screen sees the same list
                // object this fragment keeps appending to.
                entry.snapList = mSnaps;

                ((StackEntry.StackEntryHolder)mActivity).addSubFragment(entry);

                // UAログ
                SnapListModel.SnapData data = mSnaps.get(pos);
                String publicAt = "";
                String title = "";
                String id_ = "";
                // Missing fields become empty strings, so the log value is always three
                // comma-joined parts such as "time,title,id".
                try{
                    publicAt = data.getPublic_at() != null ? data.getPublic_at() : "";
                    title = data.getTitle() != null ? data.getTitle() : "";
                    id_ = data.getId() != null ? data.getId() : "";
                }catch (Exception e){
                    e.getStackTrace();
                }

                EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(),
                        SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW,
                                SLConst.UAConst.MediaContext.SNAP_DETAIL,
                                SLConst.UAConst.TriggerOperation.SELECTION,
                                SLConst.UAConst.Resouce.SNAP,
                                id_), publicAt + "," + title + "," + id_);
            }
        });
        mList.setAdapter(mAdapter);

        setupListeners();

		// 親Fragmentとやり取りする場合に生の値を保持しておく
		mRootView = rootInflate;

        initUI();

        setColorForHeaderButtonBack(rootInflate);
        setColorForHeaderButtonMenu(rootInflate);

		return rootInflate;
	}

	/**
	 * Releases the adapter and listeners and nulls the view fields, which makes pending network
	 * callbacks skip their view updates.
	 */
	@Override
	public void onDestroyView() {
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
    public void onStart() {
        super.onStart();

        // Each start of the fragment logs a list view with the refresh trigger, and then shows or
        // hides the tab menu according to mEnableMenu.
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

        // メニューバー表示設定
        if(mEnableMenu){
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        }else{
            if (getActivity() != null) {
                ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
	@Override
	public void onResume(){
		super.onResume();

        Log.d(TAG, "onResume()");

        // 再読み込み要求フラグを落とす
        if (mMode == Mode.ALL){
            // Each mode with a refresh flag in settings has that flag cleared here; the reload
            // below happens whatever the flag's value.
            if( mSetting.getBoolean("need_to_refresh_styling_all") ){
                mSetting.setBoolean("need_to_refresh_styling_all", false);
            }
        }else if (mMode == Mode.FOLLOWSHOP){
            if( mSetting.getBoolean("need_to_refresh_styling_followshop") ){
                mSetting.setBoolean("need_to_refresh_styling_followshop", false);
            }
        }else if (mMode == Mode.FOLLOWBRAND){
            if( mSetting.getBoolean("need_to_refresh_styling_followbrand") ){
                mSetting.setBoolean("need_to_refresh_styling_followbrand", false);
            }
        }else if (mMode == Mode.LIKE){
            if( mSetting.getBoolean("need_to_refresh_styling_like") ){
                mSetting.setBoolean("need_to_refresh_styling_like", false);
            }
        }

        // Unless a page load is still pending, each resume drops the loaded rows and reloads from
        // the first page.
        if (!mLoading) {
            // Clears both the rows and the flat snap list together, so positions in mSnaps stay
            // aligned with grid cells.
            mAdapter.clear();
            mSnaps.clear();

            // The end flag is reset so that a list that reached its end does not block the new load.
            mEndOfFile = false;

            // TODO 強制再読み込みにする仕掛けを整理して、このチェックをなくす
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

		// After the reset above the adapter is empty, so a load starts unless one is already
		// pending.
		if(adapterIsEmpty() && false == mLoading){
            requestListData();
		}else{
            // Reached only while a load is pending; the body is shown when rows exist and no
            // pull-to-refresh is running.
            if( !mPullToRefresh && !adapterIsEmpty() ){
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                mGroupEmpty.setVisibility(View.GONE);
                mGroupFollowShopEmpty.setVisibility(View.GONE);    // フォロー済店情報が何もない場合
                mGroupFollowBrandEmpty.setVisibility(View.GONE);    // あなたがフォローしたブランドはありませんの場合の表示
                mGroupFollowSnapEmpty.setVisibility(View.GONE);    //  スタイリングに「いいね！」がない場合の表示
            }
        }
	}
	
	
	
	// 選択されたメニュー項目と状態で、リクエストするURLを取得する
	private void requestListData() {
        // Sets the busy flag before anything else so that the scroll and refresh handlers stop
        // calling in while requests are out.
        mLoading = true;

        // FOLLOWSTAFF needs the followed staff pathnames as a "tags" filter, so those are fetched
        // first and this method is called again once they arrive.
        if(mMode == Mode.FOLLOWSTAFF && followStaffPathnames == null){             // フォロー中のstaffが未取得の場合は先に取得する

            mRequestFollowShopURL = new RequestUrlUtil();
            mRequestFollowShopURL.setUrl( AppConfig.getURLShopsBrandForGET() );
            mRequestFollowShopURL.putParam("_execution_mode", "production");
            mRequestFollowShopURL.putParam("follow", "true");

            // The followed-shops list is fetched without the cache, so the staff list reflects the
            // current follows.
            mClient.requestCachelessGet(mRequestFollowShopURL.getGetUrl(), ShopListModel.class, new FailOverOnLoadListener<ShopListModel>(this.getContext(), mClient) {
                @Override
                public void onLoad(String url, ShopListModel model) {
                    ArrayList<ShopListModel.ShopData> data = model.getData();

                    // Only shops that ShopListFragment.isStaff accepts and that have a non-null
                    // pathname are kept; an empty result is valid and leads to the empty view on
                    // the retry.
                    followStaffPathnames = new ArrayList<String>();
                    for(ShopListModel.ShopData shop : data){
                        if(ShopListFragment.isStaff(shop)){
                            String pathname = ShopListFragment.getStaffPathname(shop);
                            if(pathname != null){
                                followStaffPathnames.add(pathname);
                            }
                        }
                    }

                    // リトライ
                    requestListData();
                }

                // On failure followStaffPathnames stays null, so the next load attempt fetches the
                // follow list again.
                @Override
                public void onFailAccess(String url, String errorMessage, int statusCode, boolean networkError) {
                    super.onFailAccess(url, errorMessage, statusCode, networkError);
                    mLoading = false;
                    if (mList != null) {
                        mGroupLoading.setVisibility(View.GONE);
                        mGroupBody.setVisibility(View.VISIBLE);
                        if (adapterIsEmpty()) {
                            mGroupEmpty.setVisibility(View.VISIBLE);
                        }
                        if (mPullToRefresh) {
                            mPullToRefresh = false;
                            mList.onRefreshComplete();
                        }
                    }
                }
            });
            return;

        }else{
            // Joins the pathnames with commas and no trailing comma, so ["a","b"] becomes "a,b".
            StringBuilder stbuf = new StringBuilder();
            if(mMode == Mode.FOLLOWSTAFF) {
                for (int idx = 0; idx < followStaffPathnames.size(); idx++) {
                    stbuf.append(followStaffPathnames.get(idx));
                    if (idx != followStaffPathnames.size() - 1) {
                        stbuf.append(",");
                    }
                }
                // No followed staff means no request can be made: the follow-brand empty group is
                // shown and the busy flag is cleared.
                if(stbuf.toString().length() <=0){
                    mLoading = false;
                    if(mList != null) {
                        mGroupLoading.setVisibility(View.GONE);
                        mGroupBody.setVisibility(View.VISIBLE);
                        mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);
                        if(mPullToRefresh) {
                            mPullToRefresh = false;
                            mList.onRefreshComplete();
                        }
                    }
                    return;
                }
                mRequestURL.putParam("tags", stbuf.toString());
                Log.d("staff pathnames", stbuf.toString());
            }
        }

		
		// The next page starts after the snaps already held; with 80 loaded and a page size of 40
		// the request asks for start 80 and limit 40.
		int reqStart = getCurrentStart();

		// A refresh always starts at 0, because the rows are only replaced once the new page
		// arrives.
		mRequestURL.putParam("start", mPullToRefresh ? 0 : reqStart);
		mRequestURL.putParam("limit", mLimitRequest);
		
        // Only this first request's result goes to mSnapGridListener and reaches the adapter.
        mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mSnapGridListener);
        // The second request is built from the same values: a normal load with reqStart 80 asks
        // for start 160, and a refresh asks for start 40.
        mRequestURL.putParam("start", mPullToRefresh ? 0+mLimitRequest : reqStart+mLimitRequest+mLimitRequest);
        mRequestURL.putParam("limit", mLimitRequest);
        // Its result goes to mDummyListener, which overrides nothing in this class, so it never
        // changes the adapter or the loading flags.
        mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mDummyListener);
	}

    /**
     * Creates the two response listeners; it must run before the first requestListData call, which
     * onCreateView guarantees by calling it before onResume can run.
     */
    private void setupListeners() {
        // Handles the page requests: onLoad passes the page to setAdapterData, and onFailAccess
        // restores the screen so the user can retry.
        mSnapGridListener = new FailOverOnLoadListener<SnapListModel>(this.getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorMessage,
                                     int statusCode, boolean networkError) {
                super.onFailAccess(url, errorMessage, statusCode,
                        networkError);
                // Clearing the busy flag on failure lets a later scroll or pull start a new
                // attempt.
                mLoading = false;

                mAdapter.notifyDataSetChanged();

                if (mList != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);

                    if(adapterIsEmpty()) {
                        mGroupEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mGroupEmpty.setVisibility(View.GONE);
                    }

                    mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);

                    if (mPullToRefresh) {
                        mPullToRefresh = false;
                        mList.onRefreshComplete();
                    }
                }
            }

            // The UI-side finishing work (busy flag, end flag, empty views, refresh spinner) is
            // done inside setAdapterData.
            @Override
            public void onLoad(String url, SnapListModel model) {
                Log.d(TAG, "onLoad()");

                setAdapterData(model);
            }
        };

        // Receives the look-ahead request, with no override of onLoad here.
        mDummyListener = new FailOverOnLoadListener<SnapListModel>(this.getActivity(), mClient);
    }

    /**
     * Adds one page of snaps to the grid, filling any partly filled last row first, then updates
     * the end flag and the visible groups.
     */
    private void setAdapterData(BaseCacheModel model) {
        ArrayList<SnapListModel.SnapData> snaps = new ArrayList<SnapListModel.SnapData>();
        ArrayList<CellDatas<SnapListModel.SnapData>> cellDatas = new ArrayList<CellDatas<SnapListModel.SnapData>>();

        SnapListModel list = (SnapListModel)model;
        snaps =list.getData();

        // On a refresh the old rows are dropped only now that the new page has arrived, so the
        // list is not blank while the request runs.
        if (mPullToRefresh) {
            mEndOfFile = false;
            mAdapter.clear();
            mSnaps.clear();
        }
        // An empty adapter here means a first page or a refresh, so the list is scrolled back to
        // the top.
        if(adapterIsEmpty() && mList != null){
            mList.getRefreshableView().setSelection(0);
        }

        boolean noData = true;
        if (null != snaps) {
            CellDatas cellData = null;

            // If the last row still has a free slot, it is taken out so that new snaps can fill it
            // and it is added back at the end; a full last row is left in place.
            if(mAdapter.getCount() > 0) {
                cellData = (CellDatas) mAdapter.getItem(mAdapter.getCount() - 1);
                if (cellData != null) {     // null or has data
                    if (cellData.checkCellData()) {        // not full
                        mAdapter.remove(cellData);
                    } else {
                        cellData = null;
                    }
                }
            }

            // Each snap goes to mSnaps and to the current row, and a row is added as soon as it is
            // full; with 2 columns, a reopened row holding 1 snap and a page of 3 gives one row
            // completed, one new full row, and nothing left over.
            for (SnapListModel.SnapData data : snaps) {
                mSnaps.add(data);
                if (cellData == null || !cellData.checkCellData()) {
                    cellData = new CellDatas(STYLING_GRID_CELL_HORIZONTAL_COUNT);
                }
                cellData.setCellData(data);
                if (!cellData.checkCellData()) {                      // 列が揃ってから
                    mAdapter.add(cellData);                          // データを追加
                    cellData = null;
                }
                noData = false;
            }
            // A row that is not full after the last snap is still added, so its empty slots show
            // as blank cells.
            if (cellData != null) {
                mAdapter.add(cellData);
            }
        }
        SnapListModel ptm = (SnapListModel)model;

        // The busy flag is cleared before the views are updated, so the scroll handler may ask for
        // the next page straight away.
        mLoading = false;

        // TODO 一番後ろに該当するかどうかはPagingOffsetModelから取れる必要がある
        // データが存在して、かつdata配列のサイズがリクエストサイズより小さい場合は、最後まで読み終えたと判断する
        if( !noData && !mOnceRequest ) {
            // A short page marks the end: with a limit of 40, receiving 25 sets the end flag; a
            // page of exactly 40 lets paging continue.
            if ( mLimitRequest > ptm.getData().size() ) {
                mEndOfFile = true;
            }
        } else {
            // An empty or null page also marks the end, which keeps the footer spinner hidden.
            mEndOfFile = true;
        }

        mAdapter.notifyDataSetChanged();

        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            if(adapterIsEmpty()) {
                // LIKE shows the like-empty screen, SHOP shows the general empty text, and every
                // other mode shows the follow-brand empty group.
                switch(mMode){
                    case LIKE:
                        mGroupFollowSnapEmpty.setVisibility(View.VISIBLE);
                        break;
                    case SHOP:
                        mGroupEmpty.setVisibility(View.VISIBLE);
                        String Nodata = "\u8a72\u5f53\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093\u3002";
                        mBodyEmptyText.setText(Nodata);				// 該当データなしのメッセージを表示
                        break;
                    default:
                        mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        break;
                }

            }else{
                mGroupEmpty.setVisibility(View.GONE);
                mGroupFollowBrandEmpty.setVisibility(View.GONE);
                mGroupFollowSnapEmpty.setVisibility(View.GONE);
            }
            mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);

            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        }


    }	
	
	
	/**
	 * A missing adapter counts as empty, so callers can ask before onCreate has built it.
	 */
	private boolean adapterIsEmpty() {
		if(null == mAdapter || mAdapter.getCount() == 0) return true;
		else return false;
	}


	/**
	 * Sums the start offset and the number of loaded snaps; since the offset stays 0, three full
	 * pages of 40 give 120.
	 */
	private int getCurrentStart(){
		int reqStart =  mPositionOfStartOfHavingData + mSnaps.size();
		
		return reqStart;
	}

    /**
     * Turns the arguments into the display flags, the mode and a new mRequestURL; it builds no
     * views and sends no requests.
     */
    @Override
    public void reloadWithData(Bundle bundle) {
        Log.d(TAG, "reloadWithData");

        // どちらの値も指定がなければtrue（デフォルトは表示）
        mEnableTitle = bundle.getBoolean(EXTRA_SHOW_TITLE, true);
        mEnableMenu  = bundle.getBoolean(EXTRA_SHOW_MENU, true);

        // A missing or unknown mode string falls through to ALL.
        mModeString = bundle.getString("extra_mode", "");
        if (  MODE_ALL.equals(mModeString)  ) {		// 遷移元からのmodeをセット
            mMode = Mode.ALL;
        } else if (  MODE_FOLLOWSHOP.equals(mModeString)  ) {
            mMode = Mode.FOLLOWSHOP;
        } else if (  MODE_FOLLOWBRAND.equals(mModeString) ) {
            mMode = Mode.FOLLOWBRAND;
        } else if (  MODE_LIKE.equals(mModeString)  ) {
            mMode = Mode.LIKE;
            // LIKE mode also clears any pending refresh state.
            mPullToRefresh = false;
        } else if (MODE_SEARCH.equals(mModeString)) {
            mMode = Mode.SEARCH;
			mSearchCriteria = bundle.getString(EXTRA_SEARCH);
        } else if (MODE_FOLLOWALL.equals(mModeString)) {
            mMode = Mode.FOLLOWALL;
        } else if (MODE_FOLLOWSTAFF.equals(mModeString)) {
            mMode = Mode.FOLLOWSTAFF;
        } else if (MODE_STAFF.equals(mModeString)) {
            mMode = Mode.STAFF;
        } else if (MODE_SHOP.equals(mModeString)) {
            mMode = Mode.SHOP;
        } else {
            // 該当なし
            mMode = Mode.ALL;
        }

        mRequestURL = new RequestUrlUtil();

        // 全部のスナップを取る場合
        switch(mMode) {
            case ALL:
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mMode = Mode.ALL;
                break;
        }

        // The request used for loading is built here from scratch, and every mode uses the same
        // snaps endpoint with its own filter and "with" values.
        mRequestURL = new RequestUrlUtil();

        switch(mMode) {
            case LIKE :
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("like", "true");
                mRequestURL.putParam("with", "content,like,follow,using_to");
                mRequestURL.putParam("orderby", "like");
                break;
            case SHOP :
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("shop", shopId);
                mRequestURL.putParam("with", "content,like,using_to");
                break;
            case ALL :
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "like,content,using_to");
                break;
            case FOLLOWSHOP :
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followshop", "true");
                mRequestURL.putParam("with", "content,follow,using_to");
                break;
            case FOLLOWBRAND:
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followbrand", "true");
                mRequestURL.putParam("with", "content,follow,using_to");
                break;
            case STAFF:
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("tags", pathname);
                mRequestURL.putParam("with", "content,like,using_to");
                break;
			case SEARCH:
				mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
				mRequestURL.putParam("_execution_mode", "production");
				// The whole search string is passed through the single-argument putParam rather
				// than as a named parameter.
				mRequestURL.putParam(mSearchCriteria);
				mRequestURL.putParam("with", "content,follow,using_to");
				break;
            case FOLLOWALL:
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("followbrand", "true");
                mRequestURL.putParam("followshop", "true");
                mRequestURL.putParam("with", "content,follow,using_to");
                break;
            // FOLLOWSTAFF gets its "tags" filter later, in requestListData, once the followed
            // staff pathnames are known.
            case FOLLOWSTAFF:
                mRequestURL.setUrl(AppConfig.getURLSnapsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("with", "content,follow,using_to");
                break;
        }


    }

	/**
	 * Shows the loading state, sets up the title and back button for the current flags, and wires
	 * the back action.
	 */
	@Override
	public void initUI() {
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty.setVisibility(View.GONE);

		// タイトルを設定する
		if(!mEnableTitle) {
			// タイトル部を出さない場合
			ViewGroup.LayoutParams params = mGroupTitle.getLayoutParams();
			// Setting the height to 0 hides the title while leaving the view in the layout.
			params.height = 0;
			mGroupTitle.setLayoutParams(params);
		} else if(Mode.SEARCH == mMode) {
			String searchResult = getActivity().getResources().getString(R.string.title_styling_result);
			TextView headerTextTitle = (TextView) mRootView.findViewById(R.id.header_text_title);
			headerTextTitle.setText(searchResult);
		}

		// VISIBILITYを設定
        if(mEnableMenu){
            // メニューを使う場合は戻るボタンを出さない
            mRootView.findViewById(R.id.header_button_back).setVisibility(View.GONE);
        }else{
            // メニューを使わない場合は戻るボタンを出す
            mRootView.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        }
        // The back action uses the sub-fragment stack when the fragment was opened from a
        // StackEntry, and the fragment manager's back stack otherwise.
        mRootView.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromStackEntry){
                    ((StackEntry.StackEntryHolder)mActivity).popSubFragment();
                }else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        setBackButtonState(mRootView);
	}


    /**
     * スタイリングタブのUAログ送信を共通化
     */
    public void sendTabViewUserAction(String triggerOperation) {
        // Only FOLLOWSHOP, FOLLOWBRAND and LIKE get their own context and filter; every other mode
        // logs the general snap-list context with an empty filter.
        String context = SLConst.UAConst.MediaContext.SNAP_LIST;
        String filter  = "";
        if (mMode == Mode.FOLLOWSHOP) {
            context = SLConst.UAConst.MediaContext.SNAP_LIST_FOLLOW_SHOP;
            filter = SLConst.UAConst.ResouceFilter.FOLLOW_SHOP;
        } else if (mMode == Mode.FOLLOWBRAND) {
            context = SLConst.UAConst.MediaContext.SNAP_LIST_FOLLOW_BRAND;
            filter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;
        } else if (mMode == Mode.LIKE) {
            context = SLConst.UAConst.MediaContext.SNAP_LIST_LIKE;
            filter = SLConst.UAConst.ResouceFilter.LIKE;
        }

        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(
                SLConst.UAConst.Kind.LISTVIEW,
                context,
                triggerOperation,
                SLConst.UAConst.Resouce.SNAP,
                filter));
    }

	/**
	 * Returning false leaves every key event for the host to handle.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	
	/**
	 * スタイリングセル用のアダプタ
	 */
	public class SnapArrayAdapter extends ArrayAdapter<CellDatas<SnapListModel.SnapData>> {
		private static final String TAG = "SnapArrayAdapter";
		private LayoutInflater mInflater;
		private HttpImageCacheManager mHICM;
		private int mResource;

		/**
		 * Each adapter item is one row of snaps; the layout passed as resource is inflated for
		 * each new row view.
		 */
		public SnapArrayAdapter(Context context, int resource,
								int textViewResourceId, HttpImageCacheManager hicm) {
			super(context, resource, textViewResourceId);
			mInflater = LayoutInflater.from(context);
			mResource = resource;
			mHICM = hicm;
		}

		/**
		 * Builds or reuses a row view, sizes its image cells on first inflation, and then binds
		 * each column to the snap in that slot or hides the slot.
		 */
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view;
			ViewHolder holder;

			// Sizes are worked out only for newly inflated views; a recycled view keeps the
			// heights it was given when first created.
			if (convertView == null) {
				view = mInflater.inflate(mResource, null);
                SetTypeFaceUtil.setSANS_SERIF(view);

				holder = new ViewHolder();
				holder.listener.parent = parent;

				// セルの幅を求める
                double cellWidth = (Resources.getSystem().getDisplayMetrics().widthPixels -
                        (STYLING_GRID_CELL_HORIZONTAL_COUNT * CELL_PADDING_AND_MARGIN + LIST_ROW_PADDING) * Util.getDisplayScale(getContext())) / STYLING_GRID_CELL_HORIZONTAL_COUNT;
                // Cell width is the full screen width minus the spacing times the scale, divided
                // by the columns; at 1080 px wide, 2 columns and scale 3, that is (1080 − 36×3)/2
                // = 486, and the height 486/0.8 gives 607.
                int rowWidth = (int) cellWidth;
                int rowHeight = (int) (cellWidth / PHOTO_WIDTH_DIV_HEIGHT_RATIO);

                Timber.d("photoSize: %d x %d", rowWidth, rowHeight);

                for (int i = 0; i < STYLING_GRID_CELL_HORIZONTAL_COUNT; i++) {
                    holder.imageView[i] = (CustomInBoxImageView) view.findViewById(mCellImageResId[i]);
                    // "horizontal" or "vertical"
                    String clippingMode = AppConfig.getConfig().stylingSettings.cropMode == 1 ? "horizontal" : "vertical";
                    // cropMode 1 selects horizontal clipping, and any other value selects
                    // vertical.
                    holder.imageView[i].setClippingMode(clippingMode);
                    holder.imageView[i].setBackgroundColor(AppConfig.getConfig().commonListModelData.list_thumbnailBackgroundColor);
                    holder.imageView[i].setOnClickListener(holder.listener);

                    holder.imageLayer[i] = (ViewGroup) view.findViewById(mCellImageLayerResId[i]);
                    // ITEMの高さを比率から設定
                    ViewGroup.LayoutParams params = holder.imageView[i].getLayoutParams();
                    // The height is set on the existing layout params object, so the image takes
                    // it on its next layout.
                    params.height = rowHeight;
                }

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs on every call, so the click handlers and images always match the row
			// now at this position.
			CellDatas<SnapListModel.SnapData> cellData = getItem(position);

			if (null != cellData) {
				for (int i=0; i < STYLING_GRID_CELL_HORIZONTAL_COUNT; i++) {
					final SnapListModel.SnapData item = cellData.getCellData(i);
                    // Each bind replaces the holder's shared listener with one that knows this
                    // slot's snap, so a reused view never forwards a click for an old row.
                    holder.imageView[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty slots in a short last row ignore taps, which keeps tap
                            // positions inside mSnaps.
                            if (item != null) {
                                ListView list = (ListView) parent;
                                list.performItemClick(v, position, v.getId());
                            }
                        }
                    });
                    if (item != null) {
						Log.d(TAG,  "set image");
						try {
                            // The placeholder is shown first, so a reused view never shows the
                            // previous row's photo while the thumbnail loads.
                            holder.imageView[i].setImageResource(R.drawable.nowloading);
                            holder.imageView[i].setVisibility(View.VISIBLE);
                            holder.imageLayer[i].setVisibility(View.VISIBLE);

                            // Only the first image of a snap is shown, as a thumbnail URL; a snap
                            // with no images keeps the placeholder.
                            if (item.getImages() != null && item.getImages().size() > 0) {
                                String url = item.getImages().get(0).getUrl();

                                // サムネイルを取得する
                                url = S3ImageUrl.changeToThumbImage(url);
                                mHICM.request(url, holder.imageView[i], R.anim.image_faidin);
                                holder.imageView[i].setBackgroundColor(getResources().getColor(R.color.nowloading_translucent));      // 読み込み中の背景色を設定
                            }
                        } catch (Exception e) {
                            // A failure while binding one cell is logged and the rest of the row
                            // still binds.
                            Log.e(TAG, e.getMessage(), e);
                        }

					} else {
                        // An empty slot is made invisible rather than gone, so the filled cells
                        // keep their column positions.
                        holder.imageView[i].setBackgroundColor(getResources().getColor(R.color.nowloading_translucent));      // 読み込み中の背景色を設定
                        holder.imageView[i].setImageResource(R.drawable.nowloading);
                        holder.imageView[i].setVisibility(View.INVISIBLE);
                        holder.imageLayer[i].setVisibility(View.INVISIBLE);
					}
				}

                // Keeps the shared listener's position in step with the row, for any view that
                // still has that listener.
                holder.listener.position = position;
			}
			return view;
		}
		
		/**
		 * Rows are never enabled as a whole; clicks reach the list only through each image cell's
		 * listener.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

        /**
         * Cached per row view through setTag, holding one image and one layer view for each
         * column.
         */
        public class ViewHolder {
            public int position;
            public ViewGroup[] cell = new ViewGroup[STYLING_GRID_CELL_HORIZONTAL_COUNT];
            public CustomInBoxImageView[] imageView = new CustomInBoxImageView[STYLING_GRID_CELL_HORIZONTAL_COUNT];
            public ViewGroup[] imageLayer = new ViewGroup[STYLING_GRID_CELL_HORIZONTAL_COUNT];
            public AdapterOnClickListener listener = new AdapterOnClickListener();
        }

        /**
         * Turns a cell click into the list's item click for the stored row position; parent must
         * be the ListView set when the holder was created.
         */
        public class AdapterOnClickListener implements View.OnClickListener {
            public ViewGroup parent;
            public int position;
            @Override
            public void onClick(View v) {
                ListView list = (ListView) parent;
                list.performItemClick(v, position, v.getId());
            }
        }
    }



    /**
     * One grid row: a fixed-size array of slots filled from the left, with mNum counting the used
     * slots.
     */
    public class CellDatas<T> {
        private int mNumColumns;
        private Object cellDatas[];

        /**
         * Number of slots in use; the row is full when it reaches mNumColumns.
         */
        private int mNum = 0;

        public CellDatas(int numColumns) {
            mNumColumns = numColumns;
            cellDatas = new Object[numColumns];
            mNum = 0;
        }

        /**
         * True while the row still has a free slot; setAdapterData uses it both to reopen the last
         * row and to decide when to add a row.
         */
        public boolean checkCellData() {
            return mNum < mNumColumns;
        }

        /**
         * Any index below the column count is accepted, whether or not its slot is already used.
         */
        public boolean checkCellData(int idx) {
            if (idx < mNumColumns) return true;
            return cellDatas[idx] == null;
        }

        /**
         * Appends at the next free slot and returns false without a change when the row is full.
         */
        public boolean setCellData(T data) {
            if (checkCellData()) {
                cellDatas[mNum] = data;
                mNum++;
                return true;

            } else {
                return false;

            }

        }

        /**
         * Writes at a given slot and moves mNum past it; in an empty 3-column row, setting index 2
         * makes mNum 3, so the row reads as full while slots 0 and 1 stay null.
         */
        public boolean setCellData(T data, int idx, boolean force_only) {

            if (force_only && checkCellData()) {
                cellDatas[idx] = data;
                if (mNum <= idx) mNum = idx + 1;
                return true;

            } else if (checkCellData(idx)) {
                cellDatas[idx] = data;
                if (mNum <= idx) mNum = idx + 1;
                return true;

            } else {
                return false;

            }

        }

        /**
         * Returns null for an unused slot, which getView treats as an empty cell.
         */
        public T getCellData(int idx) {
            return (T) cellDatas[idx];
        }

        public T[] getCellDatas() {
            return (T[]) cellDatas;
        }

    }    
}
