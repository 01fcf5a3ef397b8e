/*
 * Shows a pull-to-refresh list of item photos, laid out in rows of a configured column count, and
 * fetches pages of ItemListModel data whose query depends on the Mode chosen from the arguments.
 * onCreate loads a placeholder bitmap, builds the adapter and runs reloadWithData, which must come
 * before onCreateView because it sets mMode and creates mRequestURL. Each onResume drops the held
 * data and calls requestListData, which sends the page request and then a delayed prefetch of the
 * following page. The response reaches setAdapterData through mItemGridListener; it packs items
 * into CellDatas rows, sets the end-of-file flag and picks the empty-state view for the mode.
 * Scrolling to the last row requests the next page, and tapping a photo opens
 * ItemPagingDetailFragment with the flat mItems list and the paging state.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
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
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.PowertypeData;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Most fields are view references bound in onCreateView and nulled in onDestroyView; the load
 * callbacks test mList to tell whether those references are still live.
 */
public class ItemGridFragment extends EFBaseCustomFragment {

    /**
     * Argument keys read by reloadWithData: the category query parameter, the search query
     * parameter, the title shown in CATEGORY_ALL mode, and whether thumbnails come from product
     * powertype images.
     */
    public static final String EXTRAS_CATEGORY = "extras_category";
    public static final String EXTRAS_SEARCH = "extras_search";
    public static final String EXTRAS_CATEGORY_NAME = "extras_category_name";
    public static final String EXTRAS_SEARCH_COLOR = "search_color";

    /**
     * reloadWithData compares the ALL, FOLLOWBRAND and LIKE strings against AppConfig's values
     * rather than these, while the category and search constants below are matched directly.
     */
    public static final String MODE_ALL = "mode_all";
    public static final String MODE_FOLLOWBRAND = "mode_followbrand";
    public static final String MODE_LIKE= "mode_like";
    public static final String MODE_CATEGORY_FOLLOW = "mode_category_follow";
    public static final String MODE_CATEGORY_ALL = "mode_category_all";
    public static final String MODE_SEARCH = "mode_search";
    /**
     * Argument keys for showing the title bar and the tab menu; both default to true when absent.
     */
    public static final String EXTRAS_SHOW_TITLE = "extra_show_title";
    public static final String EXTRAS_SHOW_MENU = "extra_show_menu";

    /**
     * Photos per list row, read once from the app config when the class loads; it sizes every
     * per-column array here and in the adapter, and only a value of 3 selects the three-photo row
     * layout in onCreate.
     */
    private static final int ITEM_GRID_CELL_HORIZONTAL_COUNT = AppConfig.getConfig().itemSettings.columnCount;

    private static final String TAG = "ItemGridFragment";

    /**
     * Placeholder shown before a thumbnail arrives and in blank cells; it is static, so each new
     * instance's onCreate replaces it for all instances.
     */
    public static Bitmap mNonImageBmp;

    private boolean mEnableTitle = true;
    private boolean mEnableMenu = true;
    /**
     * When true, initUI enables pull-down refresh from the start of the list.
     */
    private boolean mEnableRefresh = true;

    /**
     * Created on the thread that builds the fragment, so the delayed next-page prefetch posted by
     * requestListData runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    private Mode mMode = Mode.ALL;

    /**
     * Every loaded item in server order, one entry per item rather than per row; its size gives
     * the next page offset and the same object is handed to the detail screen.
     */
    private ArrayList<ItemListModel.ItemData> mItems;

    private ItemArrayAdapter mAdapter;
    private FailOverOnLoadListener<ItemListModel> mItemGridListener;
    private PullToRefreshListView mList;
    private ViewGroup mGroupTitle;
    private TextView mItemName;
    private TextView mEmptyText;
    private TextView mLikeEmptyTitle;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupLoading;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    /**
     * Set while a pull-down refresh is in flight; it makes requestListData start at 0 and makes
     * setAdapterData replace the held rows rather than append to them.
     */
    private boolean mPullToRefresh;
    /**
     * True from requestListData until the load or failure callback runs; it blocks scroll paging,
     * a second pull refresh and the reset in onResume.
     */
    private boolean mLoading;
    /**
     * When true, no further pages are requested on scroll, the footer spinner stays hidden and
     * setAdapterData marks the end of file.
     */
    private boolean mOnceRequest;
    /**
     * Set when a page returns fewer items than mLimitRequest or none at all; it stops scroll
     * paging until a refresh or resume clears it.
     */
    private boolean mEndOfFile;
    private int mLimitRequest;
    /**
     * Server offset of the first item held in mItems; getCurrentStart adds mItems.size() to it to
     * get the next start.
     */
    private int mPositionOfStartOfHavingData;
    private RequestUrlUtil mRequestURL;
    private View mRootView;

    private String mCategory;
    private String mSearchCriteria;
    private String mModeString;
    private boolean mSearchColor;
    private String mCategoryName;
    private ViewGroup mGroupFollowItemEmpty;
    private ViewGroup mGroupFollowBrandEmpty;
    private ViewGroup mGroupFollowShopEmpty;
    private ViewGroup mGroupCategoryEmpty;
    private ViewGroup mGroupItemSearchEmpty;
    private Button mFollowBrand;
    private ImageButton mFollowShop;

    /**
     * View ids of each column's image and of its layer, indexed by column; onItemClick matches the
     * clicked view's id against the first array to find the column.
     */
    private int[] mCellImageResId = new int[ITEM_GRID_CELL_HORIZONTAL_COUNT];
    private int[] mCellImageLayerResId = new int[ITEM_GRID_CELL_HORIZONTAL_COUNT];

    private TextView mItemEmptyLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // The placeholder is read from the app's private file storage first; if that file is
            // missing, the bundled asset below is used instead.
            FileInputStream fis = getActivity().openFileInput("nonImage.png");

            mNonImageBmp = BitmapFactory.decodeStream(fis);
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {

            AssetManager assets = getResources().getAssets();

            InputStream in;
            Bitmap bmp;

            try {

                in = assets.open("noimage_item.png");
                bmp = BitmapFactory.decodeStream(in);
                in.close();
                mNonImageBmp = bmp;

            } catch (IOException e1) {

                e1.printStackTrace();

            }
        }

        // Columns 0 and 1 are filled for every layout; the third slot is filled only when the
        // config asks for three columns.
        mCellImageResId[0] = R.id.grid_cell_simple_photo_image1;
        mCellImageResId[1] = R.id.grid_cell_simple_photo_image2;
        mCellImageLayerResId[0] = R.id.grid_cell_simple_photo_image_layer1;
        mCellImageLayerResId[1] = R.id.grid_cell_simple_photo_image_layer2;

        if( ITEM_GRID_CELL_HORIZONTAL_COUNT == 3) {
            mCellImageResId[2] = R.id.grid_cell_simple_photo_image3;
            mCellImageLayerResId[2] = R.id.grid_cell_simple_photo_image_layer3;
            // Both branches build the same adapter class; only the row layout resource differs.
            mAdapter = new ItemArrayAdapter(getActivity(), R.layout.list_row_cell_3photo, android.R.layout.simple_list_item_multiple_choice, mHICM);
        }else{
            mAdapter = new ItemArrayAdapter(getActivity(), R.layout.list_row_cell_photo, android.R.layout.simple_list_item_multiple_choice, mHICM);
        }
        mItems = new ArrayList<ItemListModel.ItemData>();
        // Page size, sent as limit on every request and compared against each page's size to
        // detect the end of the data.
        mLimitRequest = 40;
        // Must run before onCreateView, because it sets mMode, the enable flags and mRequestURL,
        // which initUI and requestListData use.
        reloadWithData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the loading group starts visible; the body and every empty-state group stay hidden
        // until the first load or failure callback picks one.
        View view = inflater.inflate(R.layout.fragment_item_grid, container, false);
        SetTypeFaceUtil.setSANS_SERIF(view);

        mGroupLoading = (ViewGroup)view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        TextView textView = (TextView)view.findViewById(R.id.group_loading_text);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        mGroupBody = (ViewGroup)view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup)view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        mGroupFollowItemEmpty = (ViewGroup)view.findViewById(R.id.group_like_empty);
        mGroupFollowItemEmpty.setVisibility(View.GONE);
        mGroupItemSearchEmpty = (ViewGroup)view.findViewById(R.id.group_categorysearch_empty);
        mGroupItemSearchEmpty.setVisibility(View.GONE);
        mGroupFollowBrandEmpty = (ViewGroup)view.findViewById(R.id.group_brand_empty);
        mGroupFollowBrandEmpty.setVisibility(View.GONE);
        mFollowBrand = (Button)view.findViewById(R.id.fragment_top_button_addfollowedbrand);
        mGroupFollowShopEmpty = (ViewGroup)view.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = (ImageButton)view.findViewById(R.id.fragment_top_button_addfollowedshop);
        mGroupCategoryEmpty = (ViewGroup)view.findViewById(R.id.group_category_empty);
        mGroupCategoryEmpty.setVisibility(View.GONE);
        mEmptyText = (TextView)view.findViewById(R.id.body_empty_text);
        mEmptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);

        // These buttons exist only in some layouts, hence the null checks; each one opens the
        // screen for following brands or shops.
        if(mFollowBrand != null) {
            mFollowBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment brandList = new BrandListFragment();
                    Bundle args = new Bundle();
                    brandList.setArguments(args);
                    showSubFragment(brandList, new StackEntry("BrandListFragment", args));
                }
            });
        }

        if(mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putBoolean("extras_follow", true);
                    args.putBoolean("extras_navigationdown", true);
                    Fragment subFragment = new ShopMenuFragment();
                    subFragment.setArguments(args);
                    StackEntry entry = new StackEntry(subFragment.getClass().getSimpleName(), args);
                    showSubFragment(subFragment, entry);
                }
            });
        }

        mLikeEmptyTitle = (TextView)view.findViewById(R.id.like_empty_title);
        mLikeEmptyTitle.setText(getResources().getString(R.string.item_fav_empty_message_label));

        mItemEmptyLabel = (TextView)view.findViewById(R.id.like_empty_text);
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.icon_star, DynamicDrawableSpan.ALIGN_BASELINE);
        String searchWord = getResources().getString(R.string.empty_convert_text);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.item_fav_empty_message));
        // Replaces the first occurrence of empty_convert_text in the message with the star icon.
        // The message resource must contain that word, because otherwise indexOf gives -1 and
        // setSpan rejects the range.
        spannableString.setSpan(imageSpan, spannableString.toString().indexOf(searchWord), spannableString.toString().indexOf(searchWord) + searchWord.length(), 0);
        mItemEmptyLabel.setText(spannableString);

        mGroupTitle = (ViewGroup)view.findViewById(R.id.group_title);
        mItemName = (TextView)view.findViewById(R.id.header_text_title);
        mItemName.setVisibility(View.VISIBLE);
        // The category name from the arguments becomes the header title only in CATEGORY_ALL mode;
        // SEARCH mode sets its own title in initUI.
        if(mMode != null && Mode.CATEGORY_ALL.equals(mMode)) {
            if(mCategoryName != null && mCategoryName.length() > 0) {
                mItemName.setText(mCategoryName);
            }
        }
        mList = (PullToRefreshListView)view.findViewById(R.id.fragment_item_list_grid);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);

        // list header and footer
        View header = inflater.inflate(R.layout.list_header_cell, null);
        SetTypeFaceUtil.setSANS_SERIF(header);
        // Header and footer are added as non-selectable list views; the footer carries the paging
        // spinner and the bottom area that initUI toggles.
        mList.getRefreshableView().addHeaderView(header, null, false);
        final View footer = inflater.inflate(R.layout.list_footer_cell, null);
        SetTypeFaceUtil.setSANS_SERIF(footer);
        mList.getRefreshableView().addFooterView(footer, null, false);
        mFooterLoading = (ViewGroup)footer.findViewById(R.id.list_footer_loading);
        mFooterBottom = (ViewGroup)footer.findViewById(R.id.list_footer_bottom);

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        if(mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if(mEnableMenu) {
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last list view, footer included, is on screen. For example, 20
                // rows plus the header and footer give 22 views, a total reached when
                // firstVisibleItem is 15 and 7 views are visible. The flags keep paging to one
                // request at a time and stop it after the last page.
                if (!adapterIsEmpty() && totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {

                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.SCROLL);
                    }
                }

            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are disabled, so clicks arrive only from AdapterOnClickListener, which
                // passes the clicked image view; that view's id picks the column.
                int selectedPhotoIndex = 0;
                for( ; selectedPhotoIndex < ITEM_GRID_CELL_HORIZONTAL_COUNT; selectedPhotoIndex ++) {

                    if( mCellImageResId[selectedPhotoIndex] == view.getId() ){
                        break;
                    }
                }

                // position is the adapter row index that getView stored in the row's listener.
                CellDatas<ItemListModel.ItemData> lives = (CellDatas<ItemListModel.ItemData>)mAdapter.getItem(position);
                ItemListModel.ItemData selectedItem = lives.getCellData(selectedPhotoIndex);
                // Flat index of the item in mItems: with 2 columns, the right photo of row 3 gives
                // 3 * 2 + 1 = 7.
                int livePos = position * ITEM_GRID_CELL_HORIZONTAL_COUNT + selectedPhotoIndex;

                // Only items whose first image has a non-empty URL open the detail screen; taps on
                // other items do nothing.
                if( selectedItem != null && selectedItem.getImages() != null && selectedItem.getImages().size() != 0 && selectedItem.getImages().get(0) != null && selectedItem.getImages().get(0).getUrl() != null ){

                    String imageUrl = selectedItem.getImages().get(0).getUrl();
                    if(!imageUrl.equals("")){

                        Bundle args = new Bundle();
                        // Passes the paging state of this query so the detail screen can keep
                        // loading pages from the same request.
                        args.putInt("extras_position_of_start_of_having_data", mPositionOfStartOfHavingData);
                        args.putInt("extras_current_position", livePos);
                        args.putBoolean("extras_use_bridge_data_for_item", true);
                        args.putString("extra_mode", mModeString);
                        // requestListData last set start to the prefetch offset, so this URL
                        // addresses the page after the latest request.
                        args.putString("extras_get_url", mRequestURL.getGetUrl());
                        args.putInt("extras_limit_request", mLimitRequest);
                        args.putBoolean("extras_end_of_file", mEndOfFile);
                        args.putBoolean("search_color", mSearchColor);
                        Fragment subFragment = new ItemPagingDetailFragment();
                        subFragment.setArguments(args);
                        StackEntry entry = new StackEntry(subFragment.getClass().getSimpleName(), args);
                        entry.itemList = mItems;
                        ActivityBridgeData.items = mItems;
                        // The stack entry and ActivityBridgeData both receive the same mItems
                        // object, so the clear in onResume and the appends in setAdapterData
                        // change that object too.
                        showSubFragment(subFragment, entry);

                        // Missing fields become empty strings, so the log label is always three
                        // comma-separated values: publish time, product name and id.
                        String productId = "";
                        String publicAt = "";
                        String productName = "";
                        try{
                            if(selectedItem.getPublic_at() != null){
                                publicAt = selectedItem.getPublic_at();
                            }
                            if(selectedItem.getProduct_name() != null) {
                                productName = selectedItem.getProduct_name();
                            }
                            if (selectedItem.getId() != null) {
                                productId = selectedItem.getId();
                            }
                        } catch ( Exception e) {
                            e.getStackTrace();
                        }
                        EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(), SendLogModelBuilder.getPageViewLogModel(
                                        SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.PRODUCT_DETAIL,
                                        SLConst.UAConst.TriggerOperation.SELECTION, SLConst.UAConst.Resouce.PRODUCTCLASS,
                                        productId),
                                publicAt + "," + productName + "," + productId);

                    }
                }
            }
        });

        mList.setAdapter(mAdapter);

        // Creates mItemGridListener, which requestListData passes to every page request.
        setupListeners();

        mRootView = view;

        // initUI reads mRootView, so the assignment above must come first.
        initUI();

        setColorForHeaderButtonBack(view);

        setColorForHeaderButtonMenu(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and listeners and drops the view references; the load callbacks
        // check mList for null, so a response that arrives after this point changes no views.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2)null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mGroupBody = null;
        mGroupEmpty = null;
        mGroupCategoryEmpty = null;
        mGroupItemSearchEmpty = null;
        mGroupFollowItemEmpty = null;
        mGroupFollowBrandEmpty = null;
        mGroupFollowShopEmpty = null;
        mGroupLoading = null;
        mFooterLoading = null;
        mFooterBottom = null;
    }



    @Override
    public void onStart() {
        super.onStart();

        // SEARCH mode logs a search-list view with no trigger; every other mode logs the tab view
        // as a refresh.
        if(mMode == Mode.SEARCH) {
            EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(), SendLogModelBuilder.getListViewLogModel(
                            SLConst.UAConst.Kind.LISTVIEW, SLConst.UAConst.MediaContext.PRODUCT_SEARCH_LIST,
                            "", SLConst.UAConst.Resouce.PRODUCTCLASS, ""),
                    "");
        } else {
            sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        }

        // The tab menu follows mEnableMenu, which CATEGORY_ALL mode forces off; onStop shows the
        // menu again.
        if(mEnableMenu) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        } else {
            if(getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Show the tab menu again when this screen had it hidden
        if(!mEnableMenu && getActivity() != null){
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.d(TAG, "onResume()");

        // Clears the current mode's refresh flag in settings when it is set; SEARCH mode has no
        // flag.
        if (mMode == Mode.ALL) {

            if(mSetting.getBoolean("need_to_refresh_item_all")) {
                mSetting.setBoolean("need_to_refresh_item_all", false);
            }

        } else if(mMode == Mode.FOLLOWBRAND) {

            if(mSetting.getBoolean("need_to_refresh_item_followbrand")) {
                mSetting.setBoolean("need_to_refresh_item_followbrand", false);
            }

        } else if(mMode == Mode.FOLLOWSHOP) {

            if(mSetting.getBoolean("need_to_refresh_item_followshop")) {
                mSetting.setBoolean("need_to_refresh_item_followshop", false);
            }

        } else if(mMode == Mode.LIKE) {

            if (mSetting.getBoolean("need_to_refresh_item_like")) {
                mSetting.setBoolean("need_to_refresh_item_like", false);
            }

        }else if(mMode == Mode.CATEGORY_FOLLOW) {

            if (mSetting.getBoolean("need_to_refresh_item_category_follow")) {
                mSetting.setBoolean("need_to_refresh_item_category_follow", false);
            }
        }else if(mMode == Mode.CATEGORY_ALL) {

            if (mSetting.getBoolean("need_to_refresh_item_category_all")) {
                mSetting.setBoolean("need_to_refresh_item_category_all", false);
            }
        }

        // Unless a page load is still pending, each resume drops the held rows and the client's
        // data for the clear URL, then requests the first page again. With the adapter just
        // cleared, the first branch is the one taken.
        if (!mLoading) {
            mAdapter.clear();
            mItems.clear();
            mEndOfFile = false;
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }
        if (adapterIsEmpty() && !mLoading) {
            requestListData();
        } else if(mPullToRefresh || adapterIsEmpty()) {
        } else {
            // Reached only while a load is pending and rows are still held: the body stays shown
            // and every empty state is hidden.
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowItemEmpty.setVisibility(View.GONE);
            mGroupCategoryEmpty.setVisibility(View.GONE);
            mGroupItemSearchEmpty.setVisibility(View.GONE);
            mGroupFollowBrandEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }
    }

    private void requestListData() {
        // Stays true until onLoad or onFailAccess runs; the other triggers check it so that page
        // loads never run in parallel.
        mLoading = true;
        // Offset of the next unseen item, taken before the URL changes: with 40 items held and an
        // offset of 0, it is 40.
        int currentStart = getCurrentStart();

        // Related data the server is asked to embed; every mode case below adds product, and LIKE
        // also adds like.
        List<String> list = new ArrayList<String>();
        list.add("powertypeinstance");
        list.add("content");

        // Each case sets the same items URL and production flag, plus the mode's own filter:
        // followbrand, followshop, like with like ordering, the raw search criteria, or the raw
        // category parameter. CATEGORY_FOLLOW matches no case and keeps whatever mRequestURL
        // already holds.
        switch (mMode) {

            case ALL:

                mRequestURL.setUrl(AppConfig.getURLItemsForGET());

                mRequestURL.putParam("_execution_mode", "production");

                list.add("product");

                break;

            case FOLLOWBRAND:

                mRequestURL.setUrl(AppConfig.getURLItemsForGET());

                mRequestURL.putParam("_execution_mode", "production");

                mRequestURL.putParam("followbrand", "true");

                list.add("product");

                break;

            case FOLLOWSHOP:

                mRequestURL.setUrl(AppConfig.getURLItemsForGET());

                mRequestURL.putParam("_execution_mode", "production");

                mRequestURL.putParam("followshop", "true");

                list.add("product");

                break;

            case LIKE:

                mRequestURL.setUrl(AppConfig.getURLItemsForGET());

                mRequestURL.putParam("_execution_mode", "production");

                mRequestURL.putParam("like", "true");

                list.add("product");

                list.add("like");

                mRequestURL.putParam("orderby", "like");

                break;

            case SEARCH:

                mRequestURL.setUrl(AppConfig.getURLItemsForGET());

                mRequestURL.putParam("_execution_mode", "production");

                mRequestURL.putParam(mSearchCriteria);

                list.add("product");

                break;

            case CATEGORY_ALL:

                mRequestURL.setUrl(AppConfig.getURLItemsForGET());

                mRequestURL.putParam("_execution_mode", "production");

                mRequestURL.putParam(mCategory);

                list.add("product");

                break;

        }

        mRequestURL.putParam("with", TextUtils.join(",", list));

        // A pull refresh restarts at 0; otherwise paging continues from currentStart.
        mRequestURL.putParam("start", mPullToRefresh ? 0 : currentStart);

        mRequestURL.putParam("limit", mLimitRequest);

        // Only this request carries the listener, so only its response reaches setAdapterData.
        mClient.requestGet(mRequestURL.getGetUrl(), ItemListModel.class, mItemGridListener);

        // Rewrites start to the following page, for example 40 + 40 = 80, and builds that URL for
        // the prefetch; mRequestURL keeps these values afterwards.
        mRequestURL.putParam("start", (mPullToRefresh ? 0 : currentStart) + mLimitRequest);

        mRequestURL.putParam("limit", mLimitRequest);

        // prefetch the next page
        final String getNextPageUrl = mRequestURL.getGetUrl();

        // The prefetch has no listener, so its response is handled only inside mClient; it waits
        // 2000 ms when currentStart is 0 and runs at once otherwise, even during a pull refresh.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mClient.requestGet(getNextPageUrl, ItemListModel.class, null);
            }
        }, currentStart == 0 ? 2000 : 0);
    }

    /**
     * Both terms are 0 right after onResume clears the items, so the first page always starts at
     * 0.
     */
    private int getCurrentStart() {

        return mPositionOfStartOfHavingData + mItems.size();
    }

    private void setupListeners() {

        // item list

        mItemGridListener = new FailOverOnLoadListener<ItemListModel>(getActivity(), mClient) {

            // A loaded page goes straight into setAdapterData, which clears mLoading and updates
            // the views.
            @Override
            public void onLoad(String url, ItemListModel model) {

                Log.d(TAG, "onLoad()");
                setAdapterData(model);

            }
            @Override
            public void onFailAccess(String url, String errorMessage, int statusCode, boolean isRetry) {
                // After the base failure handling, clears mLoading so that scrolling or pulling
                // can retry, and shows the body. The footer spinner hides at the end of the data
                // or when mOnceRequest is set; if no rows are held, the spinner also hides and the
                // generic empty group appears.
                super.onFailAccess(url, errorMessage, statusCode, isRetry);
                mLoading = false;
                mAdapter.notifyDataSetChanged();
                if(mList != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);
                    if(adapterIsEmpty()){
                        mGroupEmpty.setVisibility(View.VISIBLE);
                        mFooterLoading.setVisibility(View.GONE);
                    }else{
                        mGroupEmpty.setVisibility(View.GONE);
                    }
                    if(mPullToRefresh) {
                        mPullToRefresh = false;
                        mList.onRefreshComplete();
                    }
                }
            }
        };
    }

    private void setAdapterData(BaseCacheModel baseModel) {
        // Assumes the response is an ItemListModel; a null data list is treated as an empty page.
        ArrayList<ItemListModel.ItemData> data = ((ItemListModel) baseModel).getData();
        int count = 0;
        // A pull refresh replaces everything: the held rows, the items and the end flag are reset
        // before the new page is added.
        if (mPullToRefresh) {
            mEndOfFile = false;
            mAdapter.clear();
            mItems.clear();
        }
        if (adapterIsEmpty() && mList != null) {
            mList.getRefreshableView().setSelection(0);
        }
        if (data != null) {
            CellDatas<ItemListModel.ItemData> cellDatas = null;
            // A partly filled last row is taken out and filled further, so items keep flowing left
            // to right across pages. With 2 columns, a last row holding 1 item and a 3-item page,
            // the first item completes that row, which is re-added, and the next two form a new
            // full row.
            if (mAdapter.getCount() > 0) {
                cellDatas = (CellDatas<ItemListModel.ItemData>) mAdapter.getItem(mAdapter.getCount() - 1);
                if (cellDatas != null) {
                    // Hacks to remove the last cell and add to the next index
                    if (cellDatas.checkCellData()) {
                        mAdapter.remove(cellDatas);
                    } else {
                        // A full last row is left in place, and new items start a new row.
                        cellDatas = null;
                    }
                }
            }
            for (ItemListModel.ItemData modelData : data) {
                mItems.add(modelData);
                if (cellDatas == null || !cellDatas.checkCellData()) {
                    // Not fill all cell
                    cellDatas = new CellDatas<ItemListModel.ItemData>(ITEM_GRID_CELL_HORIZONTAL_COUNT);
                }
                cellDatas.setCellData(modelData);
                if (!cellDatas.checkCellData()) {
                    // fill all cell
                    mAdapter.add(cellDatas);
                    cellDatas = null;
                }
                count++;
            }
            if (cellDatas != null) {
                // Add cell which is not filled
                mAdapter.add(cellDatas);
            }
        }

        mLoading = false;
        // A count of 0 or a set mOnceRequest ends paging; otherwise a short page ends it, for
        // example 25 items against a limit of 40. A null data list gives a count of 0, so
        // data.size() is never reached.
        if (count == 0 || mOnceRequest) {
            mEndOfFile = true;
        } else if (mLimitRequest > data.size()) {
            mEndOfFile = true;
        }
        mAdapter.notifyDataSetChanged();

        if (mList != null) {

            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            // Each mode shows its own empty state. The follow modes prompt the user to follow a
            // brand or shop when settings show none is followed, and otherwise show the generic
            // group with a mode-specific message.
            if (adapterIsEmpty()) {

                switch (mMode) {

                    case FOLLOWBRAND:

                        if (!mSetting.getBoolean("followed_brand")) {
                            mGroupFollowBrandEmpty.setVisibility(View.VISIBLE);
                        }else{
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.warning_empty_followed_brand);
                        }
                        break;

                    case FOLLOWSHOP:

                        if (!mSetting.getBoolean("followed_shop")) {
                            mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
                        }else{
                            mGroupEmpty.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.warning_empty_followed_shop);
                        }
                        break;

                    case LIKE:

                        mGroupFollowItemEmpty.setVisibility(View.VISIBLE);

                        break;

                    case SEARCH:

                        mGroupItemSearchEmpty.setVisibility(View.VISIBLE);

                        break;

                    case CATEGORY_ALL:

                        mGroupCategoryEmpty.setVisibility(View.VISIBLE);

                        break;

                    default:

                        mGroupEmpty.setVisibility(View.VISIBLE);
                        mEmptyText.setText(R.string.warning_empty2);

                        break;
                }

            } else {

                mGroupEmpty.setVisibility(View.GONE);
                mGroupFollowShopEmpty.setVisibility(View.GONE);
                mGroupFollowBrandEmpty.setVisibility(View.GONE);
                mGroupFollowItemEmpty.setVisibility(View.GONE);
                mGroupCategoryEmpty.setVisibility(View.GONE);
                mGroupItemSearchEmpty.setVisibility(View.GONE);
            }

            // The footer spinner stays visible only while more pages can still be requested.
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        }

    }

    /**
     * A null adapter counts as empty, so callers need no separate null check.
     */
    private boolean adapterIsEmpty() {
        return mAdapter == null || mAdapter.getCount() == 0;
    }


    /**
     * Returns false for every key, so the event is never consumed here.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle bundle) {

        Log.d(TAG, "reloadWithData");
        if(bundle != null) {

            // Both flags default to true when their keys are absent.
            mEnableTitle = bundle.getBoolean(EXTRAS_SHOW_TITLE, true);
            mEnableMenu = bundle.getBoolean(EXTRAS_SHOW_MENU, true);

            mCategoryName = bundle.getString(EXTRAS_CATEGORY_NAME);

            mModeString = bundle.getString("extra_mode");

            // The ALL, FOLLOWBRAND, FOLLOWSHOP and LIKE strings come from AppConfig, while the
            // category and search strings are this class's constants. An unmatched or null mode
            // string leaves mMode unchanged, which is ALL for a new fragment.
            if(AppConfig.getConfig().MODE_ALL.equals(mModeString)) {

                mMode = Mode.ALL;

            }else if(AppConfig.getConfig().MODE_FOLLOWBRAND.equals(mModeString)){
                mMode = Mode.FOLLOWBRAND;
            } else if(AppConfig.getConfig().MODE_FOLLOWSHOP.equals(mModeString)) {
                mMode = Mode.FOLLOWSHOP;
            } else if(AppConfig.getConfig().MODE_LIKE.equals(mModeString)) {
                mMode = Mode.LIKE;
                mPullToRefresh = false;
            } else if(MODE_CATEGORY_FOLLOW.equals(mModeString)) {
                mMode = Mode.CATEGORY_FOLLOW;
            }else if(MODE_CATEGORY_ALL.equals(mModeString)) {
                mMode = Mode.CATEGORY_ALL;
                // CATEGORY_ALL always hides the tab menu, overriding EXTRAS_SHOW_MENU, which also
                // makes initUI show the back button.
                mEnableMenu = false;
            } else if(MODE_SEARCH.equals(mModeString)) {
                mMode = Mode.SEARCH;
            }

            mCategory = bundle.getString(EXTRAS_CATEGORY);
            mSearchCriteria = bundle.getString(EXTRAS_SEARCH);
            mSearchColor = bundle.getBoolean(EXTRAS_SEARCH_COLOR, false);

            // Each call starts a fresh URL builder, so parameters from an earlier mode are not
            // carried over.
            mRequestURL = new RequestUrlUtil();
            mRequestURL.setUrl(AppConfig.getURLItemsForGET());
        }
    }

    @Override
    public void initUI() {

        // Needs the views bound in onCreateView and mRootView set, and is called at the end of
        // onCreateView.
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

        if(!mEnableTitle){

            // A hidden title keeps its view but collapses it to zero height.
            ViewGroup.LayoutParams params = mGroupTitle.getLayoutParams();

            params.height = 0;

            mGroupTitle.setLayoutParams(params);

        }else{

            if(Mode.SEARCH.equals(mMode)) {

                mRootView.findViewById(R.id.header_divider).setVisibility(View.GONE);
                mItemName.setText(R.string.title_item_result);
            }
        }

        // The back button is visible only when the tab menu is hidden.
        if(mEnableMenu)
            mRootView.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        else
            mRootView.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);

        if(mEnableRefresh) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                    // A pull made while a load is pending ends at once instead of starting a
                    // second request; otherwise the empty states are hidden and the first page is
                    // fetched again with start 0.
                    if (!mLoading) {

                        mGroupFollowBrandEmpty.setVisibility(View.GONE);
                        mGroupFollowShopEmpty.setVisibility(View.GONE);
                        mGroupFollowItemEmpty.setVisibility(View.GONE);
                        mGroupCategoryEmpty.setVisibility(View.GONE);
                        mGroupItemSearchEmpty.setVisibility(View.GONE);
                        mGroupEmpty.setVisibility(View.GONE);
                        mPullToRefresh = true;
                        requestListData();
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                    } else {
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

        // The back button pops this screen through goBack whenever it is tapped.
        mRootView.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }


    public void sendTabViewUserAction(String tgOpe) {

        // Only FOLLOWBRAND and LIKE get their own media context and filter; every other mode logs
        // the plain product list with an empty filter.
        String mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST;
        String resourceFilter = "";

        if( mMode == Mode.FOLLOWBRAND){
            mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST_FOLLOW_BRAND;
            resourceFilter = SLConst.UAConst.ResouceFilter.FOLLOW_BRAND;

        } else if (mMode == Mode.LIKE ){
            mediaContext = SLConst.UAConst.MediaContext.PRODUCT_LIST_LIKE;
            resourceFilter = SLConst.UAConst.ResouceFilter.LIKE;
        }

        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(
                        SLConst.UAConst.Kind.LISTVIEW, mediaContext,
                        tgOpe, SLConst.UAConst.Resouce.PRODUCTCLASS,
                        resourceFilter));

    }

    /**
     * Query variants chosen in reloadWithData; requestListData, setAdapterData, onResume and the
     * logging code branch on them.
     */
    public enum Mode {

        ALL,
        FOLLOWBRAND,
        FOLLOWSHOP,
        LIKE,
        SEARCH,
        CATEGORY_FOLLOW,
        CATEGORY_ALL

    }

    /**
     * Each adapter entry is one CellDatas row; getView lays out the row's photos and blanks the
     * empty columns.
     */
    public class ItemArrayAdapter extends ArrayAdapter<CellDatas<ItemListModel.ItemData>> {

        private static final String TAG = "ItemArrayAdapter";
        private LayoutInflater mInflater;
        private int mResource;
        private HttpImageCacheManager mHICM;

        public ItemArrayAdapter(Context context, int resource, int viewResourceId, HttpImageCacheManager hicm) {
            super(context, resource, viewResourceId);
            mInflater = LayoutInflater.from(context);
            mResource = resource;
            mHICM = hicm;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets its image views, click listener and photo height once; a
            // recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(mResource, null);
                SetTypeFaceUtil.setSANS_SERIF(convertView);
                holder = new ViewHolder();

                holder.listener.parent = parent;

                // Photo width is the screen width less 20 px, divided by the column count in
                // integer division, and the height is that width / 0.82. For a 1080 px screen and
                // 2 columns, that is 1060 / 2 = 530 wide and 530 / 0.82 = 646 high after
                // truncation.
                int screenwidth = (Resources.getSystem().getDisplayMetrics().widthPixels )- 20;
                double photoWidth = screenwidth / ITEM_GRID_CELL_HORIZONTAL_COUNT;
                int photoHeight = (int)(photoWidth / 0.82);
                Timber.d("photoSize: %d x %d", (int)photoWidth, (int)photoHeight);
                for(int i = 0; i < ITEM_GRID_CELL_HORIZONTAL_COUNT; i ++) {

                    holder.imageView[i] = (CustomInBoxImageView)convertView.findViewById(mCellImageResId[i]);
                    holder.imageView[i].setOnClickListener(holder.listener);

                    // A config cropMode of 1 clips horizontally; any other value clips vertically.
                    if( AppConfig.getConfig().itemSettings.cropMode == 1 ){

                        holder.imageView[i].setClippingMode("horizontal");

                    }else{

                        holder.imageView[i].setClippingMode("vertical");

                    }

                    holder.imageLayer[i] = (ViewGroup) convertView.findViewById(mCellImageLayerResId[i]);

                    holder.imageView[i].getLayoutParams().height = photoHeight;

                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            CellDatas<ItemListModel.ItemData> show = (CellDatas<ItemListModel.ItemData>)getItem(position);
            if (show == null) {
            } else {
                for(int i = 0; i < ITEM_GRID_CELL_HORIZONTAL_COUNT; i ++) {

                    ItemListModel.ItemData itemData = show.getCellData(i);

                    if( itemData != null ){

                        Log.d(TAG, "set image");
                        try {
                            holder.imageView[i].setVisibility(View.VISIBLE);
                            holder.imageLayer[i].setVisibility(View.VISIBLE);
                            holder.imageView[i].setEnabled(true);
                            // The placeholder is set first, so a recycled view never shows an
                            // earlier row's photo while the new one loads.
                            if (mNonImageBmp != null) {
                                Log.d("item", "no image exists");
                                holder.imageView[i].setImageBitmap(mNonImageBmp);
                            }
                            String imagePath = null;
                            // Normally the item's first image is used. In search-color mode, the
                            // first non-empty URL among the products' powertype images is used
                            // instead, and the nested loops stop at the first hit.
                            if (!mSearchColor) {
                                if (itemData.getImages() != null && itemData.getImages().size() > 0) {
                                    imagePath = S3ImageUrl.changeToThumbImage(itemData.getImages().get(0).getUrl());
                                }
                            } else {
                                if (itemData.getProducts() != null) {
                                    // first non-empty image of any product powertype
                                    for (ProductData product : itemData.getProducts()) {
                                        for (PowertypeData powertype : product.getPowertypes()) {
                                            for (ImageData image : powertype.getImages()) {
                                                if (image.getUrl() != null && !"".equals(image.getUrl())) {
                                                    imagePath = S3ImageUrl.changeToThumbImage(image.getUrl());
                                                    break;
                                                }
                                            }
                                            if (imagePath != null) {
                                                break;
                                            }
                                        }
                                        if (imagePath != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // When no path is found, the cell keeps the placeholder.
                            if (imagePath != null) {
                                mHICM.request(imagePath, holder.imageView[i], R.anim.image_faidin);
                                holder.imageView[i].setBackgroundColor(getResources().getColor(R.color.nowloading_translucent));
                            }
                        } catch (Exception e) {
                            // An error while filling one cell is logged, and the loop continues
                            // with the next column.
                            Log.e(TAG, e.getMessage(), e);
                        }
                    } else {
                        // A missing item leaves an invisible, disabled cell, so the row keeps its
                        // column widths and the blank slot cannot be clicked.
                        holder.imageView[i].setBackgroundColor(getResources().getColor(R.color.nowloading_translucent));
                        holder.imageView[i].setVisibility(View.INVISIBLE);
                        holder.imageLayer[i].setVisibility(View.INVISIBLE);
                        holder.imageView[i].setEnabled(false);
                        if (mNonImageBmp != null) {
                            holder.imageView[i].setImageBitmap(mNonImageBmp);
                        }
                    }
                }

                // The row's click listener needs the current position because recycled views move
                // between rows.
                holder.listener.position = position;
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are never enabled as a whole, so whole-row clicks in the ListView do not fire;
            // item clicks come only from each image's listener.
            return false;
        }

        /**
         * Shared by the images of one row; it forwards an image tap to the list as an item click
         * carrying the image view, which onItemClick uses to find the column.
         */
        public class AdapterOnClickListener implements View.OnClickListener {

            public ViewGroup parent;
            public int position;

            @Override
            public void onClick(View view) {
                ((ListView)parent).performItemClick(view, position, view.getId());
            }
        }

        /**
         * Per-row view cache kept in the row view's tag; its arrays are indexed by column.
         */
        public class ViewHolder {
            public int position;
            public ViewGroup[] cell = new ViewGroup[ITEM_GRID_CELL_HORIZONTAL_COUNT];
            public CustomInBoxImageView[] imageView = new CustomInBoxImageView[ITEM_GRID_CELL_HORIZONTAL_COUNT];
            public ViewGroup[] imageLayer = new ViewGroup[ITEM_GRID_CELL_HORIZONTAL_COUNT];
            public AdapterOnClickListener listener = new AdapterOnClickListener();
        }
    }

    /**
     * Fixed-size row of up to mNumColumns items, filled from the left; mNum is one past the
     * highest slot written.
     */
    public class CellDatas<T> {

        private Object[] cellDatas;
        private int mNum = 0;
        private int mNumColumns;

        public CellDatas(int numColumns) {
            mNumColumns = numColumns;
            cellDatas = new Object[numColumns];
            mNum = 0;
        }

        /**
         * True while the row still has a free slot; setAdapterData uses it to decide whether a row
         * is complete.
         */
        public boolean checkCellData() {
            return mNum < mNumColumns;
        }

        /**
         * Reports true for any slot index within the row's width.
         */
        public boolean checkCellData(int pos) {
            if (pos < mNumColumns) {
                return true;
            }
            return cellDatas[pos] == null;
        }

        /**
         * Appends to the next free slot; with 3 columns, the fourth call returns false and changes
         * nothing.
         */
        public boolean setCellData(T cellData) {
            if (checkCellData()) {
                cellDatas[mNum] = cellData;
                mNum++;
                return true;
            }
            return false;
        }

        /**
         * Writes to a given slot and raises mNum past it, so writing slot 2 of an empty 3-slot row
         * leaves slots 0 and 1 null and marks the row full; getView shows null slots as blank
         * cells. With force, the row must still have room.
         */
        public boolean setCellData(T cellData, int pos, boolean force) {
            if (force && checkCellData()) {
                cellDatas[pos] = cellData;
                if (mNum <= pos) {
                    mNum = pos + 1;
                }
                return true;
            } else if (checkCellData(pos)) {
                cellDatas[pos] = cellData;
                if (mNum <= pos) {
                    mNum = pos + 1;
                }
                return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        public T getCellData(int pos) {
            return (T)cellDatas[pos];
        }

        @SuppressWarnings("unchecked")
        public T[] getCellDatas() {
            // Returns the backing array itself, so writes through the returned array change the
            // row.
            return (T[])cellDatas;
        }
    }

}
