/*
 * Shows a swipeable pager of styling snaps, one page per SnapListModel.SnapData, under a header
 * styled from the styling settings. onCreate creates the adapter and passes the arguments to
 * reloadWithData. That method fills the adapter from a back-stack entry or from ActivityBridgeData
 * and builds the URL used for paging. onCreateView wires the pager, page-change logging and
 * pull-up paging, then calls setupListeners to create mSnapPagerListener; onResume relies on that
 * listener to fetch a first page when nothing was handed over. Each page is built in
 * instantiateItem, which registers a ViewHolder in mViewHolders under its position; destroyItem
 * removes it. mSlideOpen carries the overlay's open state from page to page.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonDetailModel;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.SnapDetailModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.CircleTransform;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;
import com.seldezo.androidstudiotemplate.view.CommonLikeButton;
import com.seldezo.androidstudiotemplate.view.CommonOverlayButton;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Assumes the hosting activity implements StackEntry.StackEntryHolder: the back button, stack
 * restore in reloadWithData and setStackEntrySnapIndex all cast mActivity to it without checking.
 */
public class StylingDetailFragment extends EFBaseCustomFragment {
    private final static String TAG = StylingDetailFragment.class.getSimpleName();

    /**
     * Created in onCreate, so every view callback and loader below assumes onCreate has already
     * run.
     */
    private SwipePhotoAdapter<SnapListModel.SnapData> mAdapter;
    private SimpleDateFormat mFormat;
    /**
     * Snap of the selected page, or null while the adapter is empty. requestLikeInfo compares
     * against it by reference, and switchDetailOverlay takes the overlay content from it.
     */
    private SnapListModel.SnapData mCurrentSnapData;
    /**
     * Index of the selected page. It starts from EXTRAS_CURRENT_POSITION, changes in
     * onPageSelected, and instantiateItem compares it to decide whether a new page should reopen
     * its overlay.
     */
    private int mPosition;

    private PullToRefreshViewPager mViewPager;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupLoading;
    private ArrayList<SnapListModel.SnapData> mSnaps;
    /**
     * True while a detail overlay is open, so that the page at mPosition reopens its overlay when
     * it is instantiated again.
     */
    private boolean mSlideOpen;
    /**
     * Shared by pull-up paging and onResume. It only exists after setupListeners runs from
     * onCreateView.
     */
    private FailOverOnLoadListener<SnapListModel> mSnapPagerListener;
    /**
     * Holds only the pages the pager currently has attached, keyed by adapter position. It is null
     * after onDestroyView, which is why the adapter checks for null before reading or writing it.
     */
    private HashMap<Integer, ViewHolder> mViewHolders;
    /**
     * Server-side offset of the first snap held by the adapter. The next page starts at this
     * offset plus the adapter count.
     */
    public static final String EXTRAS_POSITION_OF_START_OF_HAVING_DATA = "extras_position_of_start_of_having_data";
    public static final String EXTRAS_CURRENT_POSITION = "extras_current_position";
    public static final String EXTRAS_USE_BRIDGE_DATA_FOR_SNAPS = "extras_use_bridge_data_for_snap";
    public static final String EXTRAS_GET_URL = "extras_get_url";
    public static final String EXTRAS_LIMIT_REQUEST = "extras_limit_request";
    public static final String EXTRAS_ID = "extras_id";
    public static final String EXTRA_SEARCH = "extra_search";

    /**
     * reloadWithData defaults this to true, so pull-up paging stays off unless the caller passes
     * false.
     */
    public static final String EXTRAS_END_OF_FILE = "extras_end_of_file";



    private int mPositionOfStartOfHavingData;
    /**
     * Set only when the mode string matches one of the four constants. An unknown or empty string
     * leaves it unchanged, which is null on first load, and onResume treats null as not LIKE.
     */
    private Mode mMode;
    private String mModeString;
    public static final String MODE_FOLLOW = "mode_follow";
    public static final String MODE_ALL = "mode_all";
    public static final String MODE_LIKE = "mode_like";
    public static final String MODE_SEARCH  = "mode_search";

    public static enum Mode {
        FOLLOW, ALL, LIKE, SEARCH;
    }

    /**
     * Page size sent as "limit" on pull-up; defaults to 20.
     */
    private int mLimitRquest;
    private String mStylingId;
    /**
     * Rebuilt on every reloadWithData call. Pull-up overwrites its "start" and "limit" params
     * before each request.
     */
    private RequestUrlUtil mRequestURL;
    /**
     * Only reloadWithData assigns this. While it is true, a pull-up just ends the refresh spinner.
     */
    private boolean mEndOfFile;
    private TCommonSettingModel mTabSetting;
    private String mStaffPathname=null; //スタッフ詳細からのスナップ遷移時にこのフラグを利用 通常時はnull

    /**
     * Read from EXTRA_SEARCH only when the mode is MODE_SEARCH.
     */
    public String mSearchCriteria;
    /**
     * Position selected before the latest page change. onPageSelected reads it and then replaces
     * it with the new position.
     */
    public int mOffSetPosition;
    @Override
    public void initUI() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here; onCreateView reads it again if it is still null.
        mTabSetting = AppConfig.getConfig().stylingSettings;

        mPositionOfStartOfHavingData = 0;
        // Must exist before reloadWithData, because that method fills this adapter.
        mAdapter = new SwipePhotoAdapter<SnapListModel.SnapData>(getActivity(), R.layout.pager_styling_photo, mHICM);

        // Uses the auto config's dateFormat only when it is non-null and non-empty; otherwise, for
        // example when it is "", it falls back to the R.string.format_date resource.
        String format;
        if (
                (MainApplication.getAutoConfig().dateFormat) != null &&
                        !MainApplication.getAutoConfig().dateFormat.equals("")
                ) {
            format = MainApplication.getAutoConfig().dateFormat;
        } else {
            format = getActivity().getResources().getString(R.string.format_date);
        }
        mFormat = new SimpleDateFormat(format);

        // With arguments, snaps, positions, mode and paging URL come from reloadWithData, and an
        // optional "pathname" extra is kept in mStaffPathname. Without arguments the adapter stays
        // empty and onResume requests a first page.
        Bundle bundleParam = this.getArguments();
        mStaffPathname = null;
        if (bundleParam != null) {

            Log.d(TAG, "has list");

            // reloadWithData may read a stack entry through mActivity, so the fragment must
            // already be attached here.
            this.reloadWithData(bundleParam);

            String caredPathname = bundleParam.getString("pathname", null);
            if(caredPathname != null){
                mStaffPathname = caredPathname;
            }
        } else {
            Log.d(TAG, "no list");
            // No handed-over list, so paging will start at offset 0 and there is no selected snap
            // yet.
            mPositionOfStartOfHavingData = 0;
            mCurrentSnapData = null;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Guards against a view being created without onCreate having set the settings.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().stylingSettings;
        }

        View view = inflater.inflate(R.layout.fragment_styling_detail, container, false);
        AppConfig.getConfig();
        // This screen is a sub-page: the menu button is hidden and back pops it off the activity's
        // sub-fragment stack.
        view.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
            }
        });

        //ヘッダーの装飾
        FrameLayout headerBackground = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView headerTitleImage = (ImageView) view.findViewById(R.id.header_image_info);
        TextView headerTitleText = (TextView) view.findViewById(R.id.header_text_title);

        // A background image wins over the background colour, and a title image wins over title
        // text. Only one of the two title views is made visible.
        if (mTabSetting.header.backgroundImage != null) {
            headerBackground.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            headerBackground.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        if (mTabSetting.header.titleImage != null) {
            headerTitleImage.setVisibility(View.VISIBLE);
            headerTitleImage.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            headerTitleText.setVisibility(View.VISIBLE);
            headerTitleText.setText(mTabSetting.header.titleText);
            headerTitleText.setTextColor(mTabSetting.header.titleFontColor);
        }


        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);


        // Recreated on each view creation because onDestroyView nulls it.
        mViewHolders = new HashMap<>();

        mViewPager = (PullToRefreshViewPager) view.findViewById(R.id.fragment_snap_detail_viewpager);
        // Pull-down has nothing to reload and only ends the spinner; pull-up requests the next
        // page.
        mViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                Log.d(TAG, "onPullDownToRefresh()");
                mViewPager.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                Log.d(TAG,"onPullUpToRefresh");
                // Example: with an offset of 40 and 20 snaps loaded, the request carries start=60
                // and limit=mLimitRquest. The result is appended by mSnapPagerListener.
                if(mRequestURL != null && !mEndOfFile) {
                    mRequestURL.putParam("start", getCurrentStart());
                    mRequestURL.putParam("limit", mLimitRquest);

                    // Request
                    mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mSnapPagerListener);
                }else{
                    // No URL or no more data: show the body and end the spinner so the pull
                    // gesture does not hang.
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mViewPager.onRefreshComplete();
                }
            }
        });
        mViewPager.getRefreshableView().setAdapter(mAdapter);
        mViewPager.getRefreshableView().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The snap and index are updated first, because the stack write and the
                // like-button refresh below both depend on them.
                mCurrentSnapData = mAdapter.getItemAtPosition(position);
                mPosition = position;

                // 戻ったときに復元できるよう、表示中の位置をスタックに保存する
                setStackEntrySnapIndex(mPosition);

                if(mViewPager != null){

                    ViewHolder prevViewHolder = mViewHolders.get(mOffSetPosition);
                    // Remember this page so the next selection can find the holder it leaves.
                    mOffSetPosition = position;
                    ViewHolder holder = mViewHolders.get(position);
                    // The holder is null if the page has not been instantiated yet. When isLike is
                    // still null, the button shows unchecked and disabled until requestLikeInfo
                    // fills it in.
                    if (holder != null) {
                        final CommonLikeButton likeBtn = holder.buttonLike;
                        likeBtn.setChecked((mCurrentSnapData.isLike() != null) ? mCurrentSnapData.isLike().booleanValue() : false);
                        likeBtn.setEnabled(mCurrentSnapData.isLike() != null);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                super.onPageScrollStateChanged(state);

                // Logs a page view once a swipe settles, not on every intermediate page. Missing
                // fields stay as empty strings. An exception, for example when mCurrentSnapData is
                // null, leaves every field not read yet empty.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    String publicAt = "";
                    String title = "";
                    String snap_id = "";

                    try {
                        if(mCurrentSnapData.getPublic_at() != null){
                            publicAt = mCurrentSnapData.getPublic_at();
                        }
                        if(mCurrentSnapData.getTitle() != null){
                            title = mCurrentSnapData.getTitle();
                        }
                        if(mCurrentSnapData.getId() != null){
                            snap_id = mCurrentSnapData.getId();
                        }
                    } catch (Exception e){
                        e.getStackTrace();
                    }


                    // The label joins the three values with commas. For example, an empty
                    // publicAt, title "Look" and id "42" give ",Look,42".
                    EverforthSendLog ureLogger =  EverforthSendLog.getInstance(getActivity());
                    ureLogger.sendViewWithAction(getActivity(),
                            SendLogModelBuilder.getPageViewLogModel(
                                    SLConst.UAConst.Kind.PAGEVIEW,
                                    SLConst.UAConst.MediaContext.SNAP_DETAIL,
                                    SLConst.UAConst.TriggerOperation.SLIDE,
                                    SLConst.UAConst.Resouce.SNAP,
                                    snap_id),
                            publicAt + "," + title + "," + snap_id);

                }
            }
        });

        // Restores the page given by EXTRAS_CURRENT_POSITION, so returning through the stack shows
        // the same snap.
        mCurrentSnapData = adapterIsEmpty() ? null : mAdapter.getItemAtPosition(mPosition);
        mViewPager.getRefreshableView().setCurrentItem(mPosition);

        // Must run here, before onResume, which passes mSnapPagerListener to its request.
        setupListeners();

        setColorForHeaderButtonBack(view);
        setColorForHeaderButtonMenu(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the adapter lets the pager drop its pages. Nulling the views makes the async
        // listeners, which check mViewPager, skip their UI updates.
        if(mViewPager != null){
            mViewPager.getRefreshableView().setAdapter(null);
            mViewPager = null;
        }
        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mCurrentSnapData = null;
        // Setting the map to null makes later instantiateItem and destroyItem calls stop recording
        // holders.
        if(mViewHolders != null){
            mViewHolders.clear();
            mViewHolders = null;
        }
    }

    @Override
    public void reloadWithData(Bundle bundle){

        Log.d(TAG, "reloadWithData");

        // -1 means no stack entry was given. In that case the snaps come from the static
        // ActivityBridgeData.
        int stackEntryPosition = bundle.getInt("params_stack_position", -1);
        if (stackEntryPosition != -1){
            Log.d("StackEntry", "using snap data from stack entry");
            //スタック上に引き渡されたデータがあれば
            mSnaps = ((StackEntry.StackEntryHolder)mActivity).getStackEntry(stackEntryPosition).snapList;
        }else{
            Log.d("StackEntry", "using snap data from activity bridge");
            mSnaps = ActivityBridgeData.snaps;
        }


        // The adapter gets a copy because addAll keeps the list it is given and later appends go
        // into that list; mSnaps is left untouched. The bridge is cleared even when the data came
        // from the stack, so a later screen never reuses a stale hand-over.
        if (mSnaps != null) {
            ArrayList<SnapListModel.SnapData> addList = new ArrayList<SnapListModel.SnapData>(mSnaps);
            mAdapter.addAll(addList);
            mAdapter.notifyDataSetChanged();

            ActivityBridgeData.snaps = null;
        }
        // Both positions default to 0, the start of the list.
        mPositionOfStartOfHavingData = bundle.getInt(EXTRAS_POSITION_OF_START_OF_HAVING_DATA, 0);
        mPosition = bundle.getInt(EXTRAS_CURRENT_POSITION, 0);

        mModeString = bundle.getString("extra_mode", "");

        mStylingId = bundle.getString(EXTRAS_ID);

        // Only SEARCH reads an extra value, the search criteria.
        if(MODE_FOLLOW.equals( mModeString )){
            mMode = Mode.FOLLOW;
        }else if( MODE_ALL.equals( mModeString )){
            mMode = Mode.ALL;
        }else if( MODE_LIKE.equals( mModeString )){
            mMode = Mode.LIKE;
        }else if( MODE_SEARCH.equals( mModeString )){
            mMode = Mode.SEARCH;
            mSearchCriteria = bundle.getString(EXTRA_SEARCH);
        }

        // With an id, paging targets the snap-detail URL plus that id. Otherwise it uses the full
        // GET URL passed in EXTRAS_GET_URL.
        mRequestURL = new RequestUrlUtil();
        if(mStylingId != null) {
            mRequestURL.setUrl(AppConfig.getURLSnapDetailBaseForGET() + mStylingId);
        }else {
            mRequestURL.setGetUrl(bundle.getString(EXTRAS_GET_URL));
        }
        // Defaults: 20 snaps per request, and no paging.
        mLimitRquest = bundle.getInt(EXTRAS_LIMIT_REQUEST, 20);
        mEndOfFile = bundle.getBoolean(EXTRAS_END_OF_FILE, true);
    }

    /**
     * Writes into the params bundle of this fragment's own stack entry. When the entry is
     * replayed, reloadWithData reads EXTRAS_CURRENT_POSITION back from it and reopens at this
     * index.
     */
    public void setStackEntrySnapIndex( int snapIndex ){
        ((StackEntry.StackEntryHolder) mActivity).getStackEntry(this.stackEntryPosition).params.putInt(EXTRAS_CURRENT_POSITION, snapIndex);
    }

    /**
     * The clicked view carries its page's ViewHolder as its tag, which instantiateItem sets on the
     * overlay button.
     */
    private View.OnClickListener mDetailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switchDetailOverlay((ViewHolder) v.getTag());

        }
    };

    /**
     * Inner class so pages can reach the fragment's client, holders and overlay state. Only
     * SnapListModel.SnapData items get filled in.
     */
    public class SwipePhotoAdapter<T> extends PagerAdapter {

        private ArrayList<T> mList;
        private int mLayoutResource;
        private LayoutInflater mInflater;
        private HttpImageCacheManager mHICM;

        public SwipePhotoAdapter(Context context, int resource, HttpImageCacheManager hicm) {

            mList = new ArrayList<T>();
            mLayoutResource = resource;
            mHICM = hicm;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Appends to whatever list addAll last installed.
         */
        public void add(T entry) {

            mList.add(entry);
        }

        /**
         * Replaces the backing list with the given one rather than copying, so later add calls
         * change the caller's list.
         */
        public void addAll(ArrayList<T> list) {

            mList = list;
        }

        /**
         * Returns null only when there is no list at all. Because ArrayList.get is used, an index
         * outside 0..count-1 throws.
         */
        public T getItemAtPosition(int position) {

            T object = null;

            if (mList != null) {
                object = mList.get(position);
            }
            return object;
        }

        /**
         * Fallback display built from the snap's first shop. It hides the staff name, shows the
         * shop name, and turns the link into a jump to ShopStaffTopFragment in "shop" mode. The
         * shop's first image is shown as a circular avatar in staffImage; the avatar is hidden
         * when there is no URL.
         */
        private void showDetailShopMode(final TextView shopLink, CustomInBoxImageView staffImage, final SnapListModel.SnapData snapData, TextView shopName, TextView staffName){

            staffName.setVisibility(View.INVISIBLE);
            shopLink.setText( Html.fromHtml("<u>" + "この" + "シ" + "ョ" + "ッ" + "プの投稿をみる>" + ">" + "</u>") );
            shopLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The id comes from the first shop at click time, not when the page was built.
                    Bundle shopListParams = new Bundle();

                    shopListParams.putString("extras_shop_id", snapData.getShops().get(0).getId());
                    shopListParams.putString("extras_shop_or_staff", "shop");


                    Fragment shopStaffTopFragment = new ShopStaffTopFragment();
                    shopStaffTopFragment.setArguments(shopListParams);

                    StackEntry stackEntry = new StackEntry(shopStaffTopFragment.getClass().getSimpleName(), shopListParams);

                    showSubFragment(shopStaffTopFragment, stackEntry);
                }
            });

            shopName.setVisibility(View.VISIBLE);
            staffImage.setVisibility(View.GONE);
            ArrayList<ShopListModel.ShopData> list = snapData.getShops();
            // Only the first shop and its first image are considered.
            if (list.size() > 0) {
                if( list.get(0) != null && list.get(0).getImages() != null && list.get(0).getImages().size() > 0 ){
                    ImageData shopimageData = list.get(0).getImages().get(0);
                    String shopUrl = null;
                    if( shopimageData != null && shopimageData.getUrl() != null ) {
                        shopUrl = shopimageData.getUrl();
                        Log.d("shopUrl = ", shopUrl );

                    }
                    if( shopUrl != null  && staffImage != null ){
                        staffImage.setVisibility(View.VISIBLE);
                        Log.d("shopUrl", "request start");
                        Picasso.get().load( shopUrl ).placeholder(R.drawable.nowloading).transform(new CircleTransform()).into(staffImage);
                    }else{
                        Log.d("shopUrl", "request failed");
                        staffImage.setVisibility(View.GONE);
                    }
                }
            }

        }

        /**
         * Builds one page: the background image and text fields, the like button, the overlay and
         * drawer, and the shop or staff link according to the app's mode. It then registers the
         * page's holder and adds the view to the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("snap", "instantiateItem " + position );

            CommonDetailModel commonDetailModelData = AppConfig.getConfig().commonDetailModelData;

            SnapListModel.SnapData data = null;
            T item = mList.get(position);
            if (item instanceof SnapListModel.SnapData) {
                data = (SnapListModel.SnapData) item;
            }
            ViewPager viewPager = (ViewPager) container;
            View layout = mInflater.inflate(mLayoutResource, viewPager, false);
            // Applies the sans-serif face across the inflated page tree. The title is made bold
            // afterwards so the bold style stays.
            SetTypeFaceUtil.setSANS_SERIF( layout );

            final TextView shopLink = (TextView) layout.findViewById(R.id.shop_link_text);
            AutoBuildConfigModel autoModel = MainApplication.getAutoConfig();
            CustomInBoxImageView staff_image = (CustomInBoxImageView) layout.findViewById(R.id.staff_image);
            TextView detaiStaffName = layout.findViewById( R.id.detail_staff_name );
            TextView detailTitle = (TextView) layout.findViewById( R.id.detail_title_text );
            detailTitle.setTypeface(null, Typeface.BOLD);
            detaiStaffName.setVisibility(View.INVISIBLE);

            // Like Button
            final SnapListModel.SnapData modeldata = data;
            CommonLikeButton buttonLike = (CommonLikeButton) layout.findViewById(R.id.detail_detail_button_like);

            // A null like state shows as unchecked; requestLikeInfo loads the real value.
            buttonLike.setChecked( (data.isLike() != null) ? (boolean) data.isLike() : false );
            // The like event is logged according to the button's current checked state, and the
            // model is updated before the PUT returns. A failed request restores both the button
            // and the model. A reply without status "OK" restores only the model, leaving the
            // button as the user set it.
            buttonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CommonLikeButton buttonLike = (CommonLikeButton) view;
                    final boolean isChecked = buttonLike.isChecked();
                    final String snapId = modeldata.getId();

                    //ログ送信
                    EverforthSendLog uaLogger =  EverforthSendLog.getInstance(getActivity());
                    uaLogger.sendAction(getActivity(),
                            SendLogModelBuilder.getActionLogModel(
                                    (isChecked == true ? SLConst.UAConst.Kind.LIKE : SLConst.UAConst.Kind.UNLIKE),
                                    SLConst.UAConst.MediaContext.SNAP_DETAIL,
                                    SLConst.UAConst.Resouce.SNAP,
                                    snapId ));
                    //データ上の変更
                    modeldata.setLike(isChecked);

                    final SnapListModel.SnapData snapData = modeldata;
                    String url = AppConfig.getURLSnapLikeBaseForPOST() + snapId;
                    HashMap<String,String> params = new HashMap<>();
                    //パラメータセット
                    if(isChecked) {
                        Log.d(TAG, "checked");
                        params.put("like","true");
                    }else{
                        Log.d(TAG, "unchecked");
                        params.put("like","false");
                    }
                    mClient.requestPut(
                            url,
                            BaseCacheModel.class, params,
                            new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {

                                @Override
                                public void onFailAccess(String url, String response, int responseCode, boolean networkProblem) {

                                    super.onFailAccess(url, response, responseCode, networkProblem);

                                    buttonLike.setChecked(!isChecked);
                                    if(snapData != null){
                                        snapData.setLike( !isChecked );
                                        snapData.setLiked(!isChecked);
                                    }

                                }

                                @Override
                                public void onLoad(String url, BaseCacheModel model) {

                                    // On success a shared setting is raised so the styling list
                                    // knows to refetch its like data.
                                    if(model != null && "OK".equals(model.getStatus())){
                                        Log.d(TAG, "like updated");
                                        // ライク更新時にスタイリングの再取得フラグを立てる。
                                        mSetting.setBoolean("need_to_refresh_styling_like", true);

                                    } else {
                                        snapData.setLike( !isChecked );
                                    }
                                }

                            }
                    );                }
            });

            final CommonOverlayButton overlayButton = (CommonOverlayButton) layout.findViewById(R.id.pager_detail_button_slide);
            overlayButton.setOnClickListener(mDetailOnClickListener);

            // With a real view it behaves like a tap on the overlay button. Called with null, it
            // only marks the overlay as open. It is handed to StylingOverlay and to the background
            // image.
            View.OnClickListener updateOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (view != null) {
                        mDetailOnClickListener.onClick(overlayButton);

                    } else {
                        mSlideOpen = true;

                    }
                }
            };


            SlidingDrawer slidingDrawer = (SlidingDrawer) layout.findViewById(R.id.slidingdrawer);
            StylingOverlay stylingOverlay = new StylingOverlay(getActivity(), layout, updateOnClickListener);

            ViewGroup slidingHandleGroup = (ViewGroup) layout.findViewById(R.id.handle);


            ImageView brandImage = (ImageView) layout.findViewById(R.id.detail_brand_image_logo);
            CustomInBoxImageView detailBackground = (CustomInBoxImageView) layout.findViewById(R.id.pager_simple_photo_image);
            // Crop mode 1 clips horizontally; any other value clips vertically.
            int cropMode = AppConfig.getConfig().stylingSettings.cropMode;
            detailBackground.setClippingMode((cropMode == 1)?"horizontal":"vertical");

            detailBackground.setBackgroundColor(commonDetailModelData.detail_thumbnailBackgroundColor);
            detailBackground.setOnClickListener(updateOnClickListener);
            TextView brandTextView = layout.findViewById(R.id.detail_brand_name_text);
            brandTextView.setTextColor(commonDetailModelData.detail_brandTextColor);


            // The brand name is only shown when scopeType is 2.
            brandTextView.setVisibility( ( autoModel.scopeType == 2 ) ? View.VISIBLE : View.GONE );


            TextView snapDateTextView = layout.findViewById(R.id.detail_update_text);
            snapDateTextView.setTextColor(commonDetailModelData.detail_dateTextColor);

            TextView snapShopTextView = layout.findViewById(R.id.detail_shop_name);
            snapShopTextView.setTextColor(commonDetailModelData.detail_shopTextColor);


            // Each field sits in its own try block, so a missing image, brand, shop or title
            // blanks just that field. The other fields still fill in.
            if (data != null) {

                try {
                    String url = data.getImages().get(0).getUrl();

                    // Devices older than Honeycomb load the thumbnail variant; others load the
                    // default image. The nonimage placeholder shows until the request fades the
                    // image in.
                    if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT) {
                        url = S3ImageUrl.changeToThumbImage(url);
                    } else {
                        url = S3ImageUrl.changeToDefaultImage(url);
                    }

                    detailBackground.setImageResource(R.drawable.nonimage);
                    mHICM.request(url, detailBackground, R.anim.image_faidin);
                } catch (Exception e) {
                    Log.e(TAG, "項目がありません。", e);
                }

                try {
                    // The brand name is followed by a full-width space.
                    brandTextView.setText(data.getBrands().get(0).getName() + "　");
                } catch (Exception e) {
                    Log.e(TAG, "ブランド・ショップ名の項目がありません。", e);
                    brandTextView.setText("");
                }

                try {
                    snapShopTextView.setText(data.getShops().get(0).getName());
                } catch (Exception e) {
                    Log.e(TAG, "ブランド・ショップ名の項目がありません。", e);
                    snapShopTextView.setText("");
                }

                try {
                    detailTitle.setText(data.getTitle());
                } catch (Exception e) {
                    Log.e(TAG, "タイトル項目がありません。", e);
                    detailTitle.setText("");
                }
            }


            // Shop mode always shows the shop display. Staff mode shows a staff link only when the
            // snap's tags mark a staff member. When neither mode applies, the link is left as
            // inflated.
            if(autoModel.isShopMode()){
                Log.d("snap", "instantiateItem shop  " + position );

                showDetailShopMode(shopLink, staff_image, data, snapShopTextView, detaiStaffName);

            }else if(autoModel.isStaffMode()){
                Log.d("snap", "instantiateItem staff  " + position );

                //スタッフに関するデータがあるか
                if(ShopListFragment.isStaff(data.getTags())){
                    Log.d("snap", "instantiateItem isstaff " + position );
                    shopLink.setText( Html.fromHtml("<u>" + "この" + "ス" + "タ" + "ッ" + "フ" + "の投稿をみる>" + ">" + "</u>") );
                    shopLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Bundle shopListParams = new Bundle();

                            shopListParams.putString("extras_shop_id", modeldata.getShops().get(0).getId());
                            shopListParams.putString("extras_shop_or_staff", "staff");
                            // Reads the pathname stored in the link's tag further down. A tap
                            // before that tag is set passes null.
                            shopListParams.putString("extras_staff_pathname", (String) shopLink.getTag());

                            Fragment shopStaffTopFragment = new ShopStaffTopFragment();
                            shopStaffTopFragment.setArguments(shopListParams);

                            StackEntry stackEntry = new StackEntry(shopStaffTopFragment.getClass().getSimpleName(), shopListParams);

                            showSubFragment(shopStaffTopFragment, stackEntry);
                        }
                    });

                    ArrayList<TagsListModel.TagsData> list = data.getTags();




                    TagsListModel.TagsData tagData = null;
                    Log.d("snap", "instantiateItem for " + position );
                    // Takes the first tag whose pathname starts with the staff prefix resource,
                    // and stops there.
                    for( TagsListModel.TagsData t : list ){
                        if( t.getPathname().startsWith(getContext().getString(R.string.staff_pathname_prefix)) ){
                            tagData = t;
                            Log.d("snap", "instantiateItem staffdata " + position );
                            if( autoModel.isStaffMode() ) {
                                detaiStaffName.setText(t.getDisplayName());
                            }
                            break;
                        }
                    }

                    if( tagData != null ) {
                        // 最初に見つかったスタッフタグのパスネームで店舗情報を取得する。
                        Log.d("snap", "instantiateItem staffdata exists" + position );
                        // The staff link passes on its own page's pathname, kept in the link's tag.
                        shopLink.setTag(tagData.getPathname());
                        // Looks up the shop tagged with that staff pathname. The request uses
                        // production execution mode, asks for content, like and using_to, and
                        // bypasses the cache.
                        RequestUrlUtil requestUrlUtil = new RequestUrlUtil();
                        requestUrlUtil.setUrl(AppConfig.getURLShopsForGET());

                        requestUrlUtil.putParam("_execution_mode",    "production");
                        requestUrlUtil.putParam("tags", tagData.getPathname());
                        requestUrlUtil.putParam("with", "content,like,using_to");

                        final TextView fdetaiStaffName = detaiStaffName;
                        FailOverOnLoadListener shopListener = new FailOverOnLoadListener<ShopListModel>(getContext(), mClient) {

                            @Override
                            public void onLoad(String url, ShopListModel model) {

                                // Uses the first returned shop only if it has an image URL: its
                                // name goes into the staff-name view and its image becomes the
                                // circular avatar. No shop, or no image, falls back to the shop
                                // display.
                                if(model.getData().size() >0) {

                                    Log.d("snap", "instantiateItem model getData > 0");
                                    ShopListModel.ShopData sdata = model.getData().get(0);
                                    if (sdata.getImages() != null && sdata.getImages().size() > 0 && sdata.getImages().get(0).getUrl() != null) {
                                        fdetaiStaffName.setVisibility(View.VISIBLE);
                                        fdetaiStaffName.setText(sdata.getName());

                                        Log.d("snap", "instantiateItem image > 0");
                                        Log.d("staff image",sdata.getImages().get(0).getUrl());
                                        Picasso.get().load( sdata.getImages().get(0).getUrl() ).placeholder(R.drawable.nowloading).transform(new CircleTransform()).into(staff_image);
                                    } else {
                                        Log.d("snap", "instantiateItem image = 0");
                                        showDetailShopMode(shopLink, staff_image, modeldata, snapShopTextView, fdetaiStaffName);
                                    }
                                }else{
                                    Log.d("snap", "instantiateItem model getData = 0");
                                    showDetailShopMode(shopLink, staff_image, modeldata, snapShopTextView, fdetaiStaffName);
                                }
                            }
                        };

                        mClient.requestCachelessGet(requestUrlUtil.getGetUrl(), ShopListModel.class, shopListener);

                    }else{
                        Log.d("snap", "instantiateItem staffdata not exists" + position );
                        showDetailShopMode(shopLink, staff_image, data, snapShopTextView, detaiStaffName);
                    }
                }else{
                    Log.d("snap", "instantiateItem isstaff not  " + position );
                    showDetailShopMode(shopLink, staff_image, data, snapShopTextView, detaiStaffName);
                }

            }


            // Creating the holder also starts stylingOverlay.requestUsingToData for this snap.
            ViewHolder viewHolder = new ViewHolder(overlayButton, slidingDrawer, stylingOverlay, slidingHandleGroup, buttonLike, brandImage, detailBackground, data);
            // Lets mDetailOnClickListener find this page's holder from the clicked button.
            overlayButton.setTag(viewHolder);

            if(mViewHolders != null){
                mViewHolders.put(position, viewHolder);
            }

            // Reopens the overlay when the page being built is the selected one and an overlay was
            // open before.
            if(mPosition == position && mSlideOpen) {
                switchDetailOverlay(viewHolder);
            }

            viewPager.addView(layout, 0);

            // Runs after the page is attached. It only fetches when the snap's like state is still
            // unknown.
            requestLikeInfo(buttonLike, data);


            return layout;
        }

        /**
         * Removes the view and releases the holder's listeners and images, so pages scrolled off
         * screen do not keep views alive.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

            if(mViewHolders != null){
                ViewHolder viewHolder = mViewHolders.remove(position);
                if(viewHolder != null){
                    viewHolder.clear();
                }
            }

        }

        /**
         * A null list counts as zero pages.
         */
        @Override
        public int getCount() {
            int count = 0;

            if (mList != null) {
                count = mList.size();
            }

            return count;
        }

        /**
         * instantiateItem returns the page layout itself as the key, so identity with the view is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals((View) object);
        }

    }

    /**
     * Disables the button and fetches the snap with like info only when isLike is null. The result
     * is always stored on the snap. The button is enabled and checked only if that snap is still
     * the selected one; otherwise onPageSelected sets the button when the user returns to the
     * page.
     */
    private void requestLikeInfo(CommonLikeButton buttonLike, final SnapListModel.SnapData currentSnapData) {
        if(currentSnapData.isLike() == null) {
            buttonLike.setEnabled(false);

            String url = AppConfig.getURLSnapDetailBaseForGET()
                    + currentSnapData.getId() + "?with=like";

            mClient.requestCachelessGet(url, SnapDetailModel.class,
                    new FailOverOnLoadListener<SnapDetailModel>(getActivity(), mClient) {

                        @Override
                        public void onLoad(String url, SnapDetailModel model) {
                            Log.d(TAG, "onLoad()");
                            SnapListModel.SnapData snapData = model.getData();
                            currentSnapData.setLike(snapData.isLike());

                            if (currentSnapData == mCurrentSnapData) {
                                buttonLike.setEnabled(true);
                                buttonLike.setChecked((snapData.isLike() != null) ? snapData.isLike().booleanValue() : false);
                            }
                        }

                    });
        }
    }

    /**
     * Per-page references kept so the overlay can be toggled and the page released in destroyItem.
     */
    public class ViewHolder {

        public CommonOverlayButton button;
        public SlidingDrawer slidingDrawer;
        public StylingOverlay stylingOverlay;
        public ViewGroup groupSlidingHandle;
        public CommonLikeButton buttonLike;
        public ImageView brandLogo;
        public CustomInBoxImageView imageView;
        public ArrayList<String> items;
        public SnapListModel.SnapData modeldata;

        public ViewHolder(CommonOverlayButton button, SlidingDrawer slidingDrawer,
                          StylingOverlay stylingOverlay, ViewGroup groupSlidingHandle,
                          CommonLikeButton buttonLike, ImageView brandLogo, CustomInBoxImageView imageView,SnapListModel.SnapData data) {
            this.button = button;
            this.slidingDrawer = slidingDrawer;
            this.stylingOverlay = stylingOverlay;
            this.groupSlidingHandle = groupSlidingHandle;
            this.buttonLike = buttonLike;
            this.brandLogo = brandLogo;
            this.imageView = imageView;


            modeldata = data;
            stylingOverlay.requestUsingToData(data);
        }

        /**
         * Detaches listeners and clears images before dropping references, so destroyed pages
         * cannot call back into the fragment.
         */
        public void clear(){

            if(button != null){
                button.setOnClickListener(null);
                button = null;
            }


            if(buttonLike != null){
                buttonLike.setOnCheckedChangeListener(null);
                buttonLike = null;
            }

            groupSlidingHandle = null;
            slidingDrawer = null;
            stylingOverlay = null;

            if(brandLogo != null) {
                brandLogo.setImageDrawable(null);
                brandLogo = null;
            }

            if(imageView != null) {
                imageView.setImageDrawable(null);
                imageView = null;
            }
        }
    }

    /**
     * One listener serves both the first load in onResume and pull-up paging. Both paths hide the
     * loader, show the body, show the empty view only when the adapter has no items, and end the
     * refresh. The UI is skipped when the view has already been destroyed.
     */
    private void setupListeners() {

        mSnapPagerListener = new FailOverOnLoadListener<SnapListModel>(getActivity(), mClient) {

            @Override
            public void onFailAccess(String url, String response,
                                     int responseCode, boolean networkProblem) {

                super.onFailAccess(url, response, responseCode, networkProblem);
                if(mViewPager != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);

                    if (adapterIsEmpty()) {

                        mGroupEmpty.setVisibility(View.VISIBLE);
                    } else {

                        mGroupEmpty.setVisibility(View.GONE);
                    }
                    mViewPager.onRefreshComplete();
                }
            }

            @Override
            public void onLoad(String url, SnapListModel model) {
                Log.d(TAG, "onLoad()");

                // New snaps are appended in server order after those already held, which keeps
                // getCurrentStart in line with the server offset.
                for (SnapListModel.SnapData data : model.getData()) {
                    mAdapter.add(data);
                }
                mAdapter.notifyDataSetChanged();


                if(mViewPager != null) {
                    // Selects the pager's current item when nothing was selected yet, for example
                    // on the first load after an empty start.
                    if (mCurrentSnapData == null && !adapterIsEmpty()) {
                        mCurrentSnapData = mAdapter.getItemAtPosition(mViewPager.getRefreshableView().getCurrentItem());
                    }
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);

                    if (adapterIsEmpty()) {

                        mGroupEmpty.setVisibility(View.VISIBLE);
                    } else {

                        mGroupEmpty.setVisibility(View.GONE);
                    }
                    mViewPager.onRefreshComplete();
                }
            }
        };
    }

    /**
     * Example: an offset of 0 with 20 snaps loaded gives 20 as the next start.
     */
    private int getCurrentStart() {

        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    private boolean adapterIsEmpty() {

        return mAdapter.getCount() == 0;
    }

    /**
     * Ignores taps while the drawer is animating. Each branch clicks the drawer handle to toggle
     * it and swaps the overlay button's visibility. Opening fills the overlay from the selected
     * snap and the mode string, and logs a FOCUS action. mSlideOpen tracks the result for pages
     * instantiated later.
     */
    private void switchDetailOverlay(ViewHolder holder) {

        if (holder.slidingDrawer.isMoving()) {
            return;
        }

        if (holder.slidingDrawer.isOpened()) {
            holder.stylingOverlay.hide();

            holder.groupSlidingHandle.performClick();

            holder.button.setVisibility(View.VISIBLE);
            mSlideOpen = false;

        } else {
            holder.stylingOverlay.show(mCurrentSnapData, getActivity(), mModeString);

            holder.groupSlidingHandle.performClick();

            holder.button.setVisibility(View.GONE);
            mSlideOpen = true;

            String snapId = "";

            if (mCurrentSnapData.getId() != null) {
                snapId = mCurrentSnapData.getId();
            }

            //ログ送信
            EverforthSendLog uaLogger = EverforthSendLog.getInstance(getActivity());
            uaLogger.sendAction(getActivity(),
                    SendLogModelBuilder.getActionLogModel(
                            SLConst.UAConst.Kind.FOCUS,
                            SLConst.UAConst.MediaContext.SNAP_DETAIL_FULL ,
                            SLConst.UAConst.Resouce.SNAP,
                            snapId));
        }
    }

    /**
     * Loads the drawable without a theme.
     */
    private Drawable getDrawableExtra(Resources resources, int resourceId){
        return ResourcesCompat.getDrawable(resources, resourceId, null);
    }

    @Override
    public void onStart(){
        super.onStart();
        if (getActivity() != null) {
            ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if(adapterIsEmpty() && Mode.LIKE != mMode) {

            String getUrl = AppConfig.getURLSnapsForGET() + "?start=" + getCurrentStart() + "&limit=20&with=using_to";
            mClient.requestGet(getUrl, SnapListModel.class, mSnapPagerListener);
        }else{
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
        }
    }
}
