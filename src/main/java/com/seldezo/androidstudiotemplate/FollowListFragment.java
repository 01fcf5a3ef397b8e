/*
 * Shows a pull-to-refresh list of shops or staff, loaded page by page from a server endpoint, with
 * optional follow and unfollow on each row. onCreate reads the arguments once to choose the list
 * mode, endpoint URL, page size and row layout. onResume then decides whether to gate loading on
 * location services, to reset, or to request data. requestListData adds paging and location
 * parameters and sends the request. The response goes through the listener built in setupListeners
 * into showList, which merges rows into the adapter and updates the end-of-data, loading and
 * visibility state that the scroll and refresh handlers read.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.ShopAdapter;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.location.LocationUpdater;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FollowListFragment extends EFBaseCustomFragment {

    /**
     * Internal list modes, picked in onCreate from the EXTRAS_MODE argument. The mode drives the
     * row layout, the request parameters, whether distances are kept, and which analytics context
     * is logged. CATEGORY is handled in requestListData but is never assigned in onCreate, so it
     * behaves like the default branch there.
     */
    private enum Mode {
	    ALL,
	    REGION,
	    BRAND,
	    GPS,
	    FOLLOWGPS,				// GPS
        FOLLOWGPS_FOR_ITEM,
        FOLLOWBRAND,            // BRAND
        CATEGORY,				// Common category
        TYPE,
        FOLLOW,                  // follow
        FOLLOWREGION            // region follow
    }

    /**
     * Sentinel meaning "no position yet". It lies outside the valid latitude range of -90 to 90,
     * so it cannot be mistaken for a real coordinate. requestListData compares mLat against it to
     * decide whether to ask the location updater for a fix.
     */
    public static final double NOT_FOUND_LOCATION = 99999;
    private static final String TAG = "ShopListFragment";

    /**
     * Values accepted under EXTRAS_MODE. onCreate compares them with equals, so an unknown or
     * missing value falls through to ALL mode.
     */
    public final static String EXTRAS_MODE = "extras_mode";
    public final static String EXTRAS_MODE_ALL = "extras_mode_all";
    public final static String EXTRAS_MODE_REGION = "extras_mode_region";
    public final static String EXTRAS_MODE_BRAND = "extras_mode_brand";
    public final static String EXTRAS_MODE_GPS = "extras_mode_gps";
    public final static String EXTRAS_MODE_GPS_ONLY = "extras_mode_gps_only";
    public final static String EXTRAS_MODE_TYPE = "extras_mode_type";
    ///
    public final static String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
    public final static String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
    public final static String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";
    public final static String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";
    public final static String EXTRAS_MODE_FOLLOWGPS_FOR_ITEM = "extras_mode_followgps_for_item";
    ///
    public final static String EXTRAS_FOLLOW = "extras_follow";
    public final static String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
    ///
    public final static String EXTRAS_BRAND_ID = "extras_brand_id";
    public final static String EXTRAS_BRAND_PATHNAME = "extras_brand_pathname";
    public final static String EXTRAS_BRAND_NAME = "extras_brand_name";
    public static final String EXTRAS_BRAND_LOGO = "extras_brand_logo";
    ///
    public final static String EXTRAS_AREA_ID = "extras_area_id";
    public final static String EXTRAS_AREA_NAME = "extras_area_name";
    public final static String EXTRAS_REGION_ID = "extras_region_id";
    public final static String EXTRAS_REGION_NAME = "extras_region_name";
    ///
    public final static String EXTRAS_TYPE_ID = "extras_type_id";
    public final static String EXTRAS_TYPE_NAME = "extras_type_name";
    ///
    public final static String EXTRAS_LAT = "extras_lat";
    public final static String EXTRAS_LON = "extras_lon";

    //
    public static final String EXTRAS_PATHNAME = "extras_pathname";

    /** 最初のフォロー */
    public final static String EXTRAS_FIRST_FOLLOW = "extras_first_follow";

    // common
    private PullToRefreshListView mList;                // ListView
    private ShopAdapter mAdapter;                       // Adapter

    /**
     * Holds the base URL and query parameters for the list request. putParam is called again on
     * every page, so later calls overwrite start, limit and location instead of piling them up.
     */
    private RequestUrlUtil mRequestURL;
    /**
     * Page size sent as the limit parameter. It is also the threshold in showList: a page shorter
     * than this marks the end of data. It is 20 when arguments exist, then 50 for GPS modes and 40
     * for most others. TYPE mode keeps 20.
     */
    private int mLimitRquest;
    private double mLon;
    private double mLat;
    private String mAreaId;
    private String mRegionId;
    private String mBrandId;
    private String mAreaName;
    private String mRegionName;
    private String mBrandName;
    private String mBrandLogo;
    private String mTypeId;
    private String mTypeName;
    private String mCategoryId;

    /**
     * Running count of server rows that were received but not added to the adapter, for example
     * TYPE rows whose category tag does not match. getCurrentStart adds it to the adapter count so
     * paging offsets follow the server's row count rather than the visible row count.
     */
    private int mPositionOfStartOfHavingData;
    /**
     * Raw size of the last response before filtering. showList uses it both for the skipped-row
     * count and for the end-of-data test.
     */
    private int mLastResponseSize;

    // status
    private Mode mMode = Mode.ALL;
    /**
     * True while a request is in flight. The scroll and pull handlers check it so they never start
     * a second request at the same time.
     */
    private boolean mLoading;
    /**
     * Set once a page comes back empty after filtering, or shorter than mLimitRquest. The scroll
     * handler and footer spinner check it to stop further paging.
     */
    private boolean mEndOfFile;
    /**
     * When true, the list loads a single page only: scrolling never fetches more and the footer
     * spinner stays hidden. ALL, BRAND and the GPS modes set it. REGION, TYPE, FOLLOW and
     * FOLLOWBRAND leave it false so they page.
     */
    private boolean mOnceRequest;
    /**
     * Marks a refresh started by pulling down. It makes the next request start at offset 0 and
     * clears the adapter only once new data arrives. showList and requestListData reset it and
     * call onRefreshComplete.
     */
    private boolean mPullToRefresh;
    private boolean mBlogFollowShop = false;
    private boolean mBrandHeader = false;
    private boolean mEnableMenu = false;
    private boolean mEnableRefreash = true;
    /**
     * Skips the location-services check on the next onResume once. It is set when opening a row or
     * returning from location settings, so coming back from those screens does not show the GPS
     * prompt.
     */
    private boolean mNoCheckGPS;
    /**
     * Either "staff", "shop" or null. It decides how onLoad filters responses, which id is passed
     * on row click, and the header text and button targets.
     */
    private String shopOrStaff;

    // views
    private LinearLayout mBrandHeaderArea;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupFollowShopEmpty;
    private TextView mEmptyText;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    private ViewGroup mGroupGPS;
    /**
     * Created only in the GPS modes, so a non-null value is what turns on the location-services
     * checks in onResume and the pause and resume calls on it.
     */
    private LocationUpdater mLocationUpdater;
    private TextView mBrandHeaderTitle;

    // listener
    private FailOverOnLoadListener<ShopListModel> mShopListListener;

    // setting
    private TCommonSettingModel mTabSetting;

    private Button shopListButton;

    private FrameLayout mHeaderBg;
    private ImageView mHeaderImageLogo;
    private TextView mHeaderTextTitle;

    private boolean gpsErrorDBUG = false;

    /**
     * Set from EXTRAS_FOLLOW and forced on in FOLLOW mode. requestListData reads it to add
     * with=follow and to bypass the client cache. TYPE mode also reads it to pass FOLLOW mode on
     * to the detail screen.
     */
    private boolean mFollow; // フォロー要求判定

    private ImageButton mFollowShop;

    /**
     * True between tapping the GPS settings button and the next onResume. That resume then reloads
     * the list after a delay if location services are now on.
     */
    private boolean mSettingGPS; // 設定画面を開いたか

    /** reload new */
    private boolean mReloadNew = false;

    /**
     * Both flags start false and nothing in this class sets them. As a result the brand header
     * stays hidden and FOLLOWBRAND rows have their brands removed.
     */
    private boolean showBrandHeader = false;
    private boolean showBrand = false;
    private String mTypes;

    /**
     * Follow toggle callback given to the adapter in follow-capable modes. It logs the follow or
     * unfollow action and queues a PUT follow request tagged "shop_follow" on the request manager.
     * Returning true tells the adapter the change is accepted.
     */
    private ShopAdapter.OnClickFollowListener mOnClickFollowListener = new ShopAdapter.OnClickFollowListener() {

        @Override
        public boolean judgeToChangeFollowing(String shop_id, boolean newIsFollow) {
            int size = mAdapter.getCount();

            for (int i = 0; i < size; i++) {
                ShopListModel.ShopData item = (ShopListModel.ShopData) mAdapter.getItem(i);
                if ((item.isFollow() == null || item.isFollow() == false) && item.isFollowed() != null) {
                    item.isFollowed().booleanValue();
                }
            }

            // フォロー操作を行ったデータをログに学習させる
            EverforthSendLog.getInstance(getActivity()).
                sendAction(getActivity(),
                    SendLogModelBuilder.getActionLogModel((newIsFollow) ? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW,
                        SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST,
                        SLConst.UAConst.Resouce.SHOP,
                        shop_id));

            // update followed
            mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), shop_id, "PUT", "follow", newIsFollow, "shop_follow");
            // Marks that follow state changed. onPause turns this into refresh flags that other
            // screens read. It also makes isReload reload FOLLOW lists once the queued
            // "shop_follow" request has left mRPM.
            mReloadNew = true;
            return true;
        }

    };

    //***********************************************************************************
    // Fragment override functions
    //***********************************************************************************

    // Created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per instance and fixes the mode, endpoint, page size, paging behaviour and
        // adapter before any view exists. With no arguments it falls back to ALL mode with a page
        // size of 40.
        super.onCreate(savedInstanceState);

        // The header settings are read here and read again in onCreateView if they are null, so
        // the header colors and images are always there when views are built.
        mTabSetting = AppConfig.getConfig().shopSettings;

        // arguments
        Bundle args = getArguments();

        if (args != null){
            // A fresh request builder per fragment. Every branch below sets its URL and adds
            // _execution_mode=production before the mode-specific parameters.
            mRequestURL = new RequestUrlUtil();
            mLimitRquest = 20;

            mFollow = args.getBoolean(EXTRAS_FOLLOW, false);
            String mode = args.getString(EXTRAS_MODE);

            //from Blog
            mBlogFollowShop = args.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);

            // Raw key used for the shop or staff switch. Rows opened from this list get the same
            // value under the same key, so the next screen filters in the same way.
            shopOrStaff = args.getString("extras_shop_or_staff",null);

            // 最初のフォロー
            boolean firstFallow = args.getBoolean(EXTRAS_FIRST_FOLLOW);
            // On a first follow, a warning message dialog opens as soon as the fragment is
            // created.
            if (firstFallow) {
                final String message = getActivity().getResources().getString(R.string.warning_followshop);
                MessageDialog.showMessage(getActivity().getSupportFragmentManager(), message);
            }

            // GPS_ONLY is the GPS mode with no given coordinates. Setting both to the sentinel
            // makes the first requestListData ask the location updater for a current fix.
            if (EXTRAS_MODE_GPS_ONLY.equals(mode)) {
                mMode =  Mode.GPS;
                mLon = NOT_FOUND_LOCATION;
                mLat = NOT_FOUND_LOCATION;

                mLocationUpdater = new LocationUpdater(getActivity());

                // NOT Loading
                mOnceRequest = true;
                mLimitRquest = 50;

                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");
            } else if (EXTRAS_MODE_FOLLOWGPS.equals(mode) || EXTRAS_MODE_FOLLOWGPS_FOR_ITEM.equals(mode)) {
                // follow GPS
                if (EXTRAS_MODE_FOLLOWGPS.equals(mode))
                    mMode =  Mode.FOLLOWGPS;
                else
                    mMode =  Mode.FOLLOWGPS_FOR_ITEM;
                // The coordinates may come from the caller. If they are missing, the sentinel
                // default sends requestListData to the location updater instead.
                mLat = args.getDouble(EXTRAS_LAT, NOT_FOUND_LOCATION);
                mLon = args.getDouble(EXTRAS_LON, NOT_FOUND_LOCATION);

                mLocationUpdater = new LocationUpdater(getActivity());

                // NOT Loading
                mOnceRequest = true;
                mLimitRquest = 50;

                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");

            } else if (EXTRAS_MODE_GPS.equals(mode)) {
                // GPS
                mMode =  Mode.GPS;

                mLat = args.getDouble(EXTRAS_LAT, NOT_FOUND_LOCATION);
                mLon = args.getDouble(EXTRAS_LON, NOT_FOUND_LOCATION);

                mLocationUpdater = new LocationUpdater(getActivity());

                mOnceRequest = true;
                mLimitRquest = 50;

                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");

            } else if (EXTRAS_MODE_REGION.equals(mode) || EXTRAS_MODE_FOLLOWREGION.equals(mode)) {

                // REGION and FOLLOWREGION page through results. Each scroll to the end asks for 40
                // more rows.
                mOnceRequest = false; // 全件取得
                mLimitRquest = 40;

                // フォロー地域
                if (EXTRAS_MODE_FOLLOWREGION.equals(mode))
                    mMode =  Mode.FOLLOWREGION;
                else
                    mMode =  Mode.REGION;

                // The area id becomes the tags filter on the region endpoint. With no area id, no
                // tags parameter is sent.
                mAreaId = args.getString(EXTRAS_AREA_ID);
                mAreaName = args.getString(EXTRAS_AREA_NAME);

                mRequestURL.setUrl(AppConfig.getURLShopsRegionForGET());
                mRequestURL.putParam("_execution_mode", "production");
                if (mAreaId != null) {
                    mRequestURL.putParam("tags", mAreaId);
                }
            } else if (EXTRAS_MODE_TYPE.equals(mode)) {
                mMode = Mode.TYPE;

                mTypeId = args.getString(EXTRAS_TYPE_ID);
                mTypeName = args.getString(EXTRAS_TYPE_NAME);

                mOnceRequest = false; // 全件取得

                mRequestURL.setUrl(AppConfig.getURLShopsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                if (mTypeId != null) {
                    mRequestURL.putParam("tags", mTypeId);
                }
            } else if (EXTRAS_MODE_FOLLOW.equals(mode)) {
                // フォロー
                mMode = Mode.FOLLOW;
                mEnableMenu = true;
                mFollow = true;

                // FOLLOW uses the brand shop endpoint with follow=true. It pages with the default
                // mOnceRequest of false and enables the menu footer and tab menu.
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("follow", "true");

                mLimitRquest = 40;
            } else if (EXTRAS_MODE_FOLLOWBRAND.equals(mode)) {
                // フォローブランド
                mMode = Mode.FOLLOWBRAND;

                mAreaId = args.getString(EXTRAS_AREA_ID);
                mAreaName = args.getString(EXTRAS_AREA_NAME);
                mRegionId = args.getString(EXTRAS_REGION_ID);
                mRegionName = args.getString(EXTRAS_REGION_NAME);
                mBrandId = args.getString(EXTRAS_BRAND_ID);
                mBrandName = args.getString(EXTRAS_BRAND_NAME);
                mBrandLogo = args.getString(EXTRAS_BRAND_LOGO);

                // mBrandHeader is set for FOLLOWBRAND. The brand header view itself depends on
                // showBrandHeader in onCreateView.
                mBrandHeader = true;

                mLimitRquest = 40;

                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");

                // Filters by the brand id from the arguments. A missing id is still passed to
                // putParam as null.
                mRequestURL.putParam("brands", mBrandId);
            } else if (EXTRAS_MODE_BRAND.equals(mode)) {
                mMode = Mode.BRAND;

                // Param
                mBrandId = args.getString(EXTRAS_BRAND_ID);
                mBrandName = args.getString(EXTRAS_BRAND_NAME);

                // NOT Loading
                mOnceRequest = true;
                mLimitRquest = 40;

                // BRAND loads one page of up to 40 shops for the brand, with no scroll paging.
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");

                mRequestURL.putParam("brands", mBrandId);

            } else {
                // Default for ALL and for any unknown mode string. It is one page of 40 from the
                // general shops endpoint, with the menu enabled.
                mMode = Mode.ALL;

                mEnableMenu = true;

                mRequestURL.setUrl(AppConfig.getURLShopsForGET());
                mRequestURL.putParam("_execution_mode", "production");

                mOnceRequest = true;
                mLimitRquest = 40;
            }

        } else {
            mMode = Mode.ALL;

            mEnableMenu = true;

            mRequestURL = new RequestUrlUtil();
            mLimitRquest = 40;
            mRequestURL.setUrl(AppConfig.getURLShopsForGET());
            mRequestURL.putParam("_execution_mode", "production");

            mOnceRequest = true;
        }

        // Picks the row layout per mode. Only FOLLOW, FOLLOWREGION, FOLLOWGPS, FOLLOWBRAND and
        // FOLLOWGPS_FOR_ITEM get mOnClickFollowListener, so only their rows can change follow
        // state. TYPE and ALL share the staff shop row layout.
        if (mMode == Mode.GPS) {
            // gps
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_shop, mHICM, mRPM);
        } else if(mMode == Mode.REGION) {
            // region
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_staff_shop, mHICM, mRPM);
        } else if (mMode == Mode.BRAND) {
            // brand
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_brandlist_from_shop, mHICM, mRPM);
        } else if(mMode == Mode.FOLLOW || mMode == Mode.FOLLOWREGION){
            //mode =Follow Followregion
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_staff_shop_following,
                    mOnClickFollowListener, mHICM, mRPM);
        } else if(mMode == Mode.FOLLOWGPS) {
            // gps
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_setting,
                    mOnClickFollowListener, mHICM, mRPM);
        } else if(mMode == Mode.FOLLOWBRAND) {
            // brand
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_follow_for_brand,
                    mOnClickFollowListener, mHICM, mRPM);
        } else if(mMode == Mode.FOLLOWGPS_FOR_ITEM) {
            // gps for item
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_setting,
                    mOnClickFollowListener, mHICM, mRPM);
        } else {
            // all shop
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_staff_shop, mHICM, mRPM);
        }
        // Gives the adapter this fragment and the shop or staff value. The adapter lives as long
        // as the fragment, so loaded rows survive view recreation.
        mAdapter.setBaseFragment(this);
        mAdapter.setShopOrStaff(shopOrStaff);
    }

    // Created View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view tree each time the view is created. It configures the header, menu
        // buttons, footer, refresh and scroll paging, and row clicks, then binds the kept adapter.
        // Groups start as loading-visible and everything else hidden until onResume or showList
        // swaps them.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        CommonListModel listModel
                = AppConfig.getConfig().commonListModelData;

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_follow_list, container, false);

        // General UI
        mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
        // Only the loading group is visible at first. onResume switches straight to the body if
        // the adapter already holds rows.
        mGroupLoading.setVisibility(View.VISIBLE);

        mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);

        mGroupEmpty = (ViewGroup)v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        mGroupFollowShopEmpty = (ViewGroup)v.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);

        mFollowShop = (ImageButton)v.findViewById(R.id.fragment_top_button_addfollowedshop);

        mGroupGPS = (ViewGroup)v.findViewById(R.id.group_gps_setting);
        mGroupGPS.setVisibility(View.GONE);

        mEmptyText = (TextView)v.findViewById(R.id.body_empty_text);
        mEmptyText.setTextColor(listModel.list_emptyTextColor);

        mBrandHeaderArea = (LinearLayout)v.findViewById(R.id.fragment_shop_list_header_title_area);
        mBrandHeaderTitle = (TextView)v.findViewById(R.id.fragment_shop_list_header_title);
        // The brand title shows only in brand modes with a known brand name and showBrandHeader
        // set.
        if ((mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) && mBrandName != null && showBrandHeader) {
            mBrandHeaderArea.setVisibility(View.VISIBLE);
            mBrandHeaderTitle.setVisibility(View.VISIBLE);
            mBrandHeaderTitle.setText(mBrandName);
        } else {
            mBrandHeaderArea.setVisibility(View.GONE);
            mBrandHeaderTitle.setVisibility(View.GONE);
        }

        // mTypes is read from the stored settings here and is not used elsewhere in this class.
        mTypes = mSetting.getString("init_types");

        // The back button is always shown and calls goBack. setBackButtonState then applies the
        // base class's state to it.
        View btnMenu = v.findViewById(R.id.header_button_back);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setBackButtonState(v);

        // Both branches hide the header menu button, so in practice the side-menu listener set
        // just below is attached to a hidden view.
        if (mBlogFollowShop) {  // blog follow
            View btnTMenu = v.findViewById(R.id.header_button_menu);
            btnTMenu.setVisibility(View.GONE);
        } else {
            AppConfig.getConfig();
            View btnTMenu = v.findViewById(R.id.header_button_menu);
            btnTMenu.setVisibility(View.GONE);
        }

        View btnMenu2 = v.findViewById(R.id.header_button_menu);
        btnMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.sideMenuOpen(v);
            }
        });

        mHeaderBg = (FrameLayout)v.findViewById(R.id.group_title);

        mHeaderImageLogo = (ImageView)v.findViewById(R.id.header_image_info);

        mHeaderTextTitle = (TextView)v.findViewById(R.id.header_text_title);
        mHeaderTextTitle.setText("FOLLOW");

        // A header background image from the tab settings takes priority over the plain background
        // color.
        if (mTabSetting.header.backgroundImage != null) {
            mHeaderBg.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            mHeaderBg.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // When a title image is configured, the follow modes replace it with the follow-shop
        // header drawable. Without one, the text title "FOLLOW" is shown in the configured size
        // and color.
        if (mTabSetting.header.titleImage != null) {
            mHeaderImageLogo.setVisibility(View.VISIBLE);
            mHeaderImageLogo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));

            if (mMode.equals(Mode.FOLLOWREGION) || mMode.equals(Mode.FOLLOWGPS) ||
                    mMode.equals(Mode.FOLLOW) ||
                    mMode.equals(Mode.FOLLOWBRAND)) {
                mHeaderImageLogo.setImageResource(R.drawable.header_followshop);
            }

        } else {
            mHeaderTextTitle.setVisibility(View.VISIBLE);
            mHeaderTextTitle.setText("FOLLOW");
            mHeaderTextTitle.setTextSize(mTabSetting.header.titleFontSize);
            mHeaderTextTitle.setTextColor(mTabSetting.header.titleFontColor);
        }

        // Hides the header menu for the follow modes, and for GPS, BRAND and TYPE when follow is
        // requested. Other modes leave it as already set.
        switch (mMode) {
            case GPS:
                if (mFollow) {
                    View btnTMenu = v.findViewById(R.id.header_button_menu);
                    btnTMenu.setVisibility(View.GONE);
                }
                break;
            case BRAND:
                if (mFollow) {
                    View btnTMenu = v.findViewById(R.id.header_button_menu);
                    btnTMenu.setVisibility(View.GONE);
                }
                break;
            case TYPE:
                if (mFollow) {
                    View btnTMenu = v.findViewById(R.id.header_button_menu);
                    btnTMenu.setVisibility(View.GONE);
                }
                break;
            case FOLLOWGPS:
            case FOLLOWBRAND:
            case FOLLOW:
            case FOLLOWGPS_FOR_ITEM:
                // hide menu
                View btnTMenu = v.findViewById(R.id.header_button_menu);
                btnTMenu.setVisibility(View.GONE);
                break;
            default:

        }

        // adds follow shop
        if (mFollowShop != null) {
            // Opens the shop menu in follow-setting mode, pushed as a sub fragment with its
            // arguments recorded in the stack entry.
            mFollowShop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putBoolean(EXTRAS_FOLLOW, true);
                    args.putBoolean("extras_settingfollow", true);

                    Fragment nextFragment = new ShopMenuFragment();
                    nextFragment.setArguments(args);

                    StackEntry nextStack = new StackEntry(nextFragment.getClass().getSimpleName(), args);
                    showSubFragment(nextFragment, nextStack);
                }
            });
        }

        // The list view lives inside the pull-to-refresh wrapper. Adapter, footer and scroll cache
        // settings go on getRefreshableView, and refresh settings go on the wrapper.
        mList = (PullToRefreshListView)v.findViewById(R.id.fragment_shop_list_list);

        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        // The pull-to-refresh text color is set both through the wrapper and on the label view,
        // using the same common list color.
        mList.getRefreshableView().setScrollingCacheEnabled(false);

        mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
        TextView pullToRefreshText = (TextView) v.findViewById(R.id.pull_to_refresh_text);
        pullToRefreshText.setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

        // FooterView
        View footView = inflater.inflate(R.layout.list_footer_cell, null);
        // The footer is not selectable (false). It holds the paging spinner and the menu footer,
        // whose visibility is set from mOnceRequest, mEndOfFile and mEnableMenu.
        mList.getRefreshableView().addFooterView(footView, null, false);

        mFooterLoading = (ViewGroup)footView.findViewById(R.id.list_footer_loading);
        // The spinner shows only for paged lists that still have more data. showList and
        // requestListData recompute it after each load.
        mFooterLoading.setVisibility((mOnceRequest || mEndOfFile) ? View.GONE : View.VISIBLE);

        // Footer
        mFooterBottom = (ViewGroup)footView.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

        // mEnableRefreash is always true in the shown code, so pull-down refresh is always
        // enabled.
        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during an active load just ends the refresh animation, which avoids
                    // overlapping requests.
                    if(!mLoading) {
                        // GPS modes drop the old coordinates so the refresh fetches a new fix from
                        // the location updater.
                        if(Mode.GPS == mMode) {
                            mLat = mLon = NOT_FOUND_LOCATION;
                        }
                        if(Mode.FOLLOWGPS == mMode) {
                            mLat = mLon = NOT_FOUND_LOCATION;
                        }
                        if(Mode.FOLLOWGPS_FOR_ITEM == mMode) {
                            mLat = mLon = NOT_FOUND_LOCATION;
                        }

                        // The flag makes requestListData send start=0, and makes showList clear
                        // the old rows only when the new page arrives.
                        mPullToRefresh = true;
                        requestListData();

                        // FOLLOW mode sends no list-view log on refresh or scroll.
                        if (mMode != Mode.FOLLOW) {
                            sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                        }
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });
        } else {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // Infinite scroll: the next page is requested when the last row, footer included, becomes
        // visible.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the adapter is empty, nothing is requested here, so the first page always
                // comes from onResume.
                if (!adapterIsEmpty()) {
                    if(totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                        // Paging stops for single-page modes, during a load, or after end of data.
                        if(!mOnceRequest && !mLoading && !mEndOfFile) {
                            requestListData();

                            if (mMode != Mode.FOLLOW) {
                                sendTabViewUserAction(SLConst.UAConst.TriggerOperation.SCROLL);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


        });

        // In FOLLOWGPS_FOR_ITEM no row click handler is set, so rows there only act through the
        // follow toggle.
        if(mMode != Mode.FOLLOWGPS_FOR_ITEM )
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Suppresses the GPS check once when this screen comes back from the detail
                    // screen.
                    mNoCheckGPS = true;

                    // Get selected item's data
                    ShopListModel.ShopData data = (ShopListModel.ShopData) ((ListView) mList.getRefreshableView())
                            .getItemAtPosition(position);

                    // Builds the "brand,name" label for the page-view log, using the first brand's
                    // name and the shop name. Missing or empty values give empty strings, for
                    // example ",Shop A".
                    String brands = "";
                    if (data != null &&
                            data.getBrands() != null && data.getBrands().size() > 0) {
                        if (! "".equals(data.getBrands().get(0).getName())) {
                            brands = data.getBrands().get(0).getName();
                        }
                    }
                    String name = "";
                    if (data != null && !"".equals(data.getName())) {
                        name = data.getName();
                    }

                    EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(),
                            SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.SHOP_DETAIL, SLConst.UAConst.TriggerOperation.SELECTION, SLConst.UAConst.Resouce.SHOP, data.getId()),
                            brands + "," + name);

                    // Build params for StackEntry
                    Bundle args = new Bundle();
                    // For staff rows the id sent on is the name of the first tag whose pathname
                    // starts with "company.staff.profile.shop". If no tag matches, the row's own
                    // id is used.
                    if (shopOrStaff != null && shopOrStaff.equals("staff")) {
                        // if staff send tag name instead of id
                        // find the parent tag
                        ArrayList<TagsListModel.TagsData> tags = data.getTags();
                        String shopId = data.getId();
                        for (TagsListModel.TagsData tD : tags) {
                            String tag =tD.getPathname();
                            if(tag != null && tag.startsWith("company.staff.profile.shop")){

                                shopId = tD.getName();
                                break;
                            }
                        }
                        args.putString("extras_shop_id", shopId);
                    } else {
                        args.putString("extras_shop_id", data.getId());
                    }

                    // Passes the shop or staff value, the blog flag and the follow-related mode to
                    // the next screen. The follow modes map one to one. TYPE maps to FOLLOW only
                    // when mFollow is set.
                    args.putString("extras_shop_or_staff",shopOrStaff);

                    //from Blog
                    if (mBlogFollowShop) {
                        args.putBoolean(EXTRAS_BLOG_FOLLOWSHOP, true);
                    }
                    if (mMode == Mode.FOLLOW) {
                        args.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOW);
                    }
                    if (mMode == Mode.FOLLOWGPS) {
                        args.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOWGPS);
                    }
                    if (mMode == Mode.FOLLOWREGION) {
                        args.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOWREGION);
                    }
                    if (mMode == Mode.FOLLOWBRAND) {
                        args.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOWBRAND);
                    }
                    if (mMode == Mode.TYPE && mFollow) {
                        args.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOW);
                    }

                    // Build StackEntry
                    Fragment nextFragment;
                    // Every row opens ShopStaffListFragment, pushed as a sub fragment with the
                    // same arguments stored in its stack entry.
                    nextFragment = new ShopStaffListFragment();
                    nextFragment.setArguments(args);

                    StackEntry nextStack = new StackEntry(nextFragment.getClass().getSimpleName(), args);
                    showSubFragment(nextFragment, nextStack);
                }
            });

        // The list header section is always hidden. The header group is shown only when the menu
        // is enabled (FOLLOW and ALL).
        v.findViewById(R.id.list_shop_header).setVisibility(View.GONE);

        // Binds the adapter that onCreate created. The adapter keeps its rows across view
        // recreation.
        mList.setAdapter(mAdapter);

        // Setup for listener
        setupListeners();

        // set header button back
        setColorForHeaderButtonBack(v);
        setColorForHeaderButtonMenu(v);

        // Starts hidden and is shown again only for menu-enabled modes.
        v.findViewById(R.id.group_header_id).setVisibility(View.GONE);
        if (mEnableMenu) {
            v.findViewById(R.id.group_header_id).setVisibility(View.VISIBLE);
        }

        shopListButton = (Button) v.findViewById(R.id.shop_list_buton);

        TextView brandTevt = (TextView) v.findViewById(R.id.header_brand_text);
        // The header label and the add button depend on shopOrStaff. Both open ShopMenuFragment
        // with the matching value, and any value other than "staff" takes the SHOP branch.
        if ("staff".equals(shopOrStaff)) {
            brandTevt.setText("STAFF");
            brandTevt.setVisibility(View.VISIBLE);
            shopListButton.setText("FOLLOW STAFF追加");
            shopListButton.setVisibility(View.VISIBLE);
            // move to item when clicked
            shopListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("extras_shop_or_staff", "staff");
                    Fragment nextFragment  = new ShopMenuFragment();
                    nextFragment.setArguments(args);

                    StackEntry nextStack = new StackEntry(nextFragment.getClass().getSimpleName(), args);
                    showSubFragment(nextFragment, nextStack);
                }
            });

        } else {
            brandTevt.setText("SHOP\n");
            brandTevt.setVisibility(View.VISIBLE);

            shopListButton.setText("FOLLOW SHOP追加");
            shopListButton.setVisibility(View.VISIBLE);
            // move to item when clicked
            shopListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("extras_shop_or_staff", "shop");
                    Fragment nextFragment = new ShopMenuFragment();
                    nextFragment.setArguments(args);

                    StackEntry nextStack = new StackEntry(nextFragment.getClass().getSimpleName(), args);
                    showSubFragment(nextFragment, nextStack);
                }
            });
        }

        return v;
    }

    /**
     * Before replacing adapter, the adapter is nullified.
     */
    @Override
    public void onDestroyView() {
        // Detaches the adapter and every list listener before releasing the view references, so
        // the old list no longer reaches the adapter or this fragment. mList becomes null, which
        // the load callbacks check before touching views.
        super.onDestroyView();

        // The adapter is unset both on the inner ListView and on the wrapper.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2)null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mFooterLoading = null;

        mFooterBottom = null;
    }

    /**
     * Each start logs a list view with the REFRESH trigger. The activity's tab menu is shown only
     * for menu-enabled modes.
     */
    @Override
    public void onStart() {
        super.onStart();

        // send view log for tab display
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);

        if (mEnableMenu) {
            if (mActivity != null) {
                mActivity.setVisibleTabMenuWithAnim(true);
            }
        } else {
            if (mActivity != null) {
                mActivity.setVisibleTabMenuWithAnim(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Decides what happens when the screen returns. In GPS modes it may show the location-settings
     * prompt and stop there, or reload after returning from settings. FOLLOW lists reload if
     * flagged. An empty adapter starts a request, and a filled one shows the body directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.quanovo.libv2.util.Log.d(TAG, "onResume()");

        // GPS check
        if (mLocationUpdater != null) {
            // The prompt is hidden first and shown again only if location services are still off
            // below.
            mGroupGPS.setVisibility(View.GONE);
            if (mSettingGPS) {
                // リターンして、フラグをまっさらに
                mSettingGPS = false;
                // After returning from settings with location now on, the list is cleared and
                // paging reset. The request is posted 7000 ms later on the main thread, so
                // requestListData, which reads getLocation, runs only after the updater has been
                // resumed for that long.
                mNoCheckGPS = true;
                mLocationUpdater.onResume();
                if (mLocationUpdater.checkGPSService()) {
                    // 遅延を入れてみる
                    mAdapter.clear();
                    mPositionOfStartOfHavingData = 0;
                    mAdapter.notifyDataSetChanged();
                    mLoading = false;
                    mEndOfFile = false;   // restart loading
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                requestListData();
                            }
                        }
                    }, 7000);
                    // Returning here skips the empty-adapter request below, so only the delayed
                    // request runs.
                    return;
                }

            }

            // A one-time skip (mNoCheckGPS) or active location services just resume updates and
            // let loading continue. Otherwise the prompt is shown and nothing loads.
            if (mNoCheckGPS || mLocationUpdater.checkGPSService()) {
                // 位置情報取得の再開のみを行う
                mNoCheckGPS = false;
                mLocationUpdater.onResume();
            } else {
                mGroupGPS.setVisibility(View.VISIBLE);
                mGroupGPS.findViewById(R.id.fragment_shop_btn_gps).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button disables and hides itself before opening the system location
                        // settings, so it cannot start the settings activity twice.
                        v.setEnabled(false);
                        mSettingGPS = true;
                        // open location settings
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        v.setVisibility(View.GONE);
                    }
                });
                // The list stays on its current state until location is enabled and the screen
                // resumes.
                return;
            }
        }

        // A reload resets paging to offset 0 and clears the client's entries that start with the
        // request's clear URL, then refills through the empty-adapter branch below.
        if (isReload()) {
            mAdapter.clear();
            mPositionOfStartOfHavingData = 0;
            mLoading = false;
            mEndOfFile = false;   // restart loading

            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

        // An empty list or a running pull shows the loading group.
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }

        // A non-empty list outside a pull shows the body straight away with no request, so
        // returning from a detail screen keeps the scroll data.
        if (adapterIsEmpty() && !mLoading) {
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Location updates pause together with the fragment.
        super.onPause();

        com.quanovo.libv2.util.Log.d(TAG, "onPause()");

        if (mLocationUpdater != null) {
            mLocationUpdater.onPause();
        }

        // A follow change in this screen sets refresh flags for the follow-related feeds. isReload
        // reads need_to_refresh_shop_follow when a FOLLOW list resumes. The flag is reset here so
        // the flags are set once per batch of changes.
        if (mReloadNew) {
            mSetting.setBoolean("need_to_refresh_shop_follow", true);
            mSetting.setBoolean("need_to_refresh_blog_followshop", true);
            mSetting.setBoolean("need_to_refresh_news_follow", true);
            mSetting.setBoolean("need_to_refresh_message_follow", true);
            mSetting.setBoolean("need_to_refresh_coupon", true);
            mSetting.setBoolean("need_to_refresh_styling_follow", true);
            mSetting.setBoolean("followed_shop", true);

            mReloadNew = false;
        }
    }

    // ****************************************************************************
    // Original functions
    // ****************************************************************************

    // Request List from Server
    private void requestListData() {

        // mEndOfFile is cleared before each request and set again by showList if the page is short
        // or empty.
        mLoading = true;
        mEndOfFile = false;

        // A pull first clears the client's stored data for this endpoint, so the refreshed page
        // comes from the server.
        if (mPullToRefresh)
            mClient.clearEndpoint(mRequestURL.getClearUrl());

        // Sets paging and location parameters per mode. GPS modes without a known position try the
        // location updater. If that also fails, the user sees a toast and mLoading turns false, so
        // no request is sent.
        switch (mMode) {
            case FOLLOWGPS:
            case FOLLOWGPS_FOR_ITEM:
                // Only the sentinel latitude is checked. Both coordinates are set and reset
                // together, so the longitude follows.
                if (mLat == NOT_FOUND_LOCATION) {
                    // 位置情報から取得
                    Location l = null;
                    if (mLocationUpdater != null) {
                        if (!gpsErrorDBUG) {
                            l = mLocationUpdater.getLocation();
                        } else {
                            gpsErrorDBUG = false;
                        }
                    }

                    // A missing fix leaves the sentinel in place, which sends this call down the
                    // no-request branch below.
                    if (l == null) {
                        com.quanovo.libv2.util.Log.d(TAG, "l is null");

                        Toast.makeText(getActivity(), "現在位置を取得できませんでした。見通しの良い場所でお試しください。",
                                Toast.LENGTH_LONG).show();
                    } else {
                        com.quanovo.libv2.util.Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }

                if (mLat != NOT_FOUND_LOCATION) {
                    // FOLLOWGPS sends a radious of 100000 and a page limit. FOLLOWGPS_FOR_ITEM
                    // sends only the coordinates and start.
                    if (Mode.FOLLOWGPS == mMode) {
                        mRequestURL.putParam("latitude", mLat);
                        mRequestURL.putParam("longitude", mLon);
                        mRequestURL.putParam("radious", 100000);
                        // A pull restarts at 0. Otherwise start is the number of server rows
                        // already consumed; for example, 30 shown plus 10 filtered out gives 40.
                        mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
                        mRequestURL.putParam("limit", mLimitRquest);
                    } else { // follow gps for item
                        mRequestURL.putParam("latitude", mLat);
                        mRequestURL.putParam("longitude", mLon);
                        mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
                    }
                } else {
                    // With no position there is no request. The flag lets the else branch at the
                    // end show the body and close any pull.
                    mLoading = false;
                }
                break;
            case GPS:
                if (mLat == NOT_FOUND_LOCATION) {
                    // 位置情報から取得
                    Location l = null;
                    if (mLocationUpdater != null) {
                        if (!gpsErrorDBUG) {
                            l = mLocationUpdater.getLocation();
                        } else {
                            gpsErrorDBUG = false;
                        }
                    }

                    if (l == null) {
                        com.quanovo.libv2.util.Log.d(TAG, "l is null");

                        Toast.makeText(getActivity(), "現在位置を取得できませんでした。見通しの良い場所でお試しください。",
                                Toast.LENGTH_LONG).show();
                    } else {
                        com.quanovo.libv2.util.Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }
                if (mLat != NOT_FOUND_LOCATION) {
                    mRequestURL.putParam("latitude", mLat);
                    mRequestURL.putParam("longitude", mLon);
                    mRequestURL.putParam("radious", 100000);
                    mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
                    mRequestURL.putParam("limit", mLimitRquest);
                } else {
                    mLoading = false;
                }
                break;
            // REGION, CATEGORY and TYPE page the same way as the default: start plus limit, with
            // no location.
            case REGION:
            case CATEGORY:
            case TYPE:
                mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
                mRequestURL.putParam("limit", mLimitRquest);
                break;
            default:
                mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
                mRequestURL.putParam("limit", mLimitRquest);
                break;
        }

        // mLoading is false here only when a GPS mode has no position.
        if (mLoading) {
            if (mFollow) {
                mRequestURL.putParam("with", "follow");
                // Follow lists always go to the server, so the follow state shown is current.
                // Other lists use requestGet.
                mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
            } else {
                mClient.requestGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
            }

        } else {
            // mList is null between onDestroyView and the next onCreateView, so view updates are
            // skipped while there is no view.
            if (mList != null) {
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);
                mGroupEmpty.setVisibility(View.GONE);
                shopListButton.setVisibility(View.VISIBLE);

                // Finishing the pull here keeps the refresh header from spinning when no request
                // went out.
                if (mPullToRefresh) {
                    mPullToRefresh = false;
                    mList.onRefreshComplete();
                }
            }
        }
    }

    // Setup for listeners
    private void setupListeners() {

        // Builds the single response listener shared by every request. Both success and failure
        // end in showList, which clears mLoading. Without this, paging and pull-to-refresh would
        // stay blocked.
        mShopListListener = new FailOverOnLoadListener<ShopListModel>(getActivity(), mClient) {

            // On failure the base class runs first, then showList(null) clears the loading state
            // and shows the body without changing the rows.
            @Override
            public void onFailAccess(String url, String message, int errorCode, boolean clientIsCache) {
                super.onFailAccess(url, message, errorCode, clientIsCache);
                com.quanovo.libv2.util.Log.d(TAG, "onFailAccess()");
                // A null list makes showList skip merging but still reset the loading and refresh
                // state.
                showList(null);
            }

            @Override
            public void onLoad(String url, ShopListModel response) {
                com.quanovo.libv2.util.Log.d(TAG, "onLoad()");
                // getData may be null. mLastResponseSize then becomes 0, which showList treats as
                // a short page.
                List<ShopListModel.ShopData> lt = response.getData();
                List<ShopListModel.ShopData> rt = null;
                // The size is taken before filtering, so paging offsets still match the server's
                // rows.
                mLastResponseSize = (lt != null) ? lt.size() : 0;

                // For "staff", only rows that ShopListFragment.isStaff accepts are kept. For
                // "shop", only rows it rejects are kept. Any other value passes the data through
                // unchanged.
                if (shopOrStaff != null && shopOrStaff.equals("staff")) {

                    rt = new ArrayList<ShopListModel.ShopData>
                            ();
                    for (ShopListModel.ShopData sData : lt) {
                        if (ShopListFragment.isStaff(sData)) {
                            rt.add(sData);
                        }
                    }
                } else if(shopOrStaff !=null && shopOrStaff.equals("shop")){
                    rt = new ArrayList<ShopListModel.ShopData>
                            ();
                    for (ShopListModel.ShopData sData : lt) {
                        if (!ShopListFragment.isStaff(sData)) {
                            rt.add(sData);
                        }
                    }
                } else {
                    rt = response.getData();
                }
                // Filtered-out rows make mLastResponseSize larger than the rows added, and
                // showList counts the difference into the paging offset.
                showList(rt);
            }

        };

    }

    // Show list
    private void showList(List<ShopListModel.ShopData> list) {
        // A response can arrive after the fragment is detached. Returning here avoids using the
        // activity or resources with none attached.
        if (!isAdded()) {
            return;
        }

        // Merges a page into the adapter, updates paging and end-of-data state, then finishes
        // loading and refreshes the views.
        if (list != null) {
            // list is cleared
            if (mPullToRefresh) {
                // Old rows are cleared only once the refreshed page exists, so a pull keeps the
                // current list on screen until then.
                mEndOfFile = false;
                mAdapter.clear();
                mPositionOfStartOfHavingData = 0;
            }
            // When a follow list comes back empty while a "shop_follow" request is still queued
            // and the fragment is active, a read-only warning dialog is shown.
            if (adapterIsEmpty() &&
                    mFollow && mRPM.contains("shop_follow") &&
                    isActive()) {
                CustomDialog dialog = new CustomDialog();
                dialog.setResouce(R.layout.dialog_alert_common2);
                dialog.setMessage(getString(R.string.warning_readonly));
                dialog.show(getFragmentManager(), getTag());
            }
            // The count is taken after any clearing, so the difference below is the number of rows
            // this page added.
            int countBefore = mAdapter.getCount();
            boolean hasData = false;
            for (ShopListModel.ShopData o : list) {

                // Distance stays only for GPS modes with a known position. Every other row has its
                // distance set to null.
                if ((Mode.GPS == mMode || Mode.FOLLOWGPS == mMode || Mode.FOLLOWGPS_FOR_ITEM == mMode)
                        && mLat != NOT_FOUND_LOCATION &&
                        (Mode.BRAND != mMode)
                        )   {
                    // distance stays visible
                } else {
                    o.setDistance(null);
                }
                // In FOLLOWBRAND rows lose their brand list unless showBrand is set.
                if (mMode == Mode.FOLLOWBRAND) {
                    if (!showBrand) {
                        o.setBrands(null);
                    }
                }

                boolean  canAdd = false;
                // TYPE keeps a row only if one of its tags, with a pathname starting with
                // "company.shop.category", equals mTypeId exactly. Every other mode adds every
                // row.
                if (Mode.TYPE == mMode) {
                    for(int i = 0 ; i < o.getTags().size(); ++i){
                        if(o.getTags().get(i).getPathname().startsWith("company.shop.category")) {
                            if (o.getTags().get(i).getPathname().equals(mTypeId)) {
                                mAdapter.add(o);

                                canAdd = true;
                                break;
                            }
                        }

                    }
                } else {
                    mAdapter.add(o);

                    canAdd = true;
                }

                if(canAdd)
                    hasData = true;

            }
            // Adds the rows dropped from this page to the offset. For example, 20 received and 12
            // added raises it by 8, so getCurrentStart continues after all 20 server rows.
            mPositionOfStartOfHavingData += mLastResponseSize - (mAdapter.getCount() - countBefore);
            // An empty page, or one with nothing kept, ends paging. So does a short raw page:
            // limit 40 and 25 received gives end of data.
            if (!hasData) {
                mEndOfFile = true;
            } else {
                if(mLimitRquest > mLastResponseSize) {
                    // 取得件数が設定値未満だった時
                    mEndOfFile = true;
                }
            }
        }

        // Cleared on every path, failures included, so the scroll and pull handlers can request
        // again.
        mLoading = false;

        // Apply to Adapter
        mAdapter.notifyDataSetChanged();

        // The body replaces the loading group whether or not rows arrived. The empty groups are
        // not changed here.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mFooterLoading.setVisibility((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE);

            // Ends the pull animation after the page is applied.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        }
    }

    //get current position of start データ取得実績数を返す
    private int getCurrentStart() {
        // Paging offset for the next request: rows kept in the adapter plus rows received but
        // filtered out.
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    /**
     * A null adapter also counts as empty, so callers never need a separate null check.
     */
    private boolean adapterIsEmpty() {
        return (mAdapter == null || mAdapter.getCount() == 0);
    }

    /**
     * Reports whether onResume must reload from scratch. Only FOLLOW mode ever returns true.
     */
    private boolean isReload() {

        boolean result = false;

        switch (mMode) {
            case FOLLOW:   // List of Follow
                // While a "shop_follow" request is still queued, the reload waits and the flag is
                // kept for a later resume.
                if (!mRPM.contains("shop_follow")) {
                    if (mSetting.getBoolean("need_to_refresh_shop_follow")) {
                        // The flag is cleared as it is read, so one change triggers one reload.
                        mSetting.setBoolean("need_to_refresh_shop_follow", false);

                        result = true;
                    }
                }
                break;

            default:
        }

        return result;
    }

    /**
     * These base-class hooks do nothing here. onKeyDown returns false, which leaves key events
     * unhandled by this fragment.
     */
    @Override
    public void initUI() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle args) {

    }

    /**
     * Loads a drawable by resource id with no theme, through the compatibility helper.
     */
    private Drawable getDrawableExtra(Resources res, int resId) {
        return ResourcesCompat.getDrawable(res, resId, null);
    }

    /**
     * Logs a list view with the given trigger. The mode picks the media context and resource
     * filter: GPS and FOLLOWGPS map to location, BRAND and FOLLOWBRAND to brand, REGION and
     * FOLLOWREGION to area, FOLLOW to the follow-shop setting list.
     */
    public void sendTabViewUserAction(
        String triggerOperation) {
        // ALL, TYPE, CATEGORY and FOLLOWGPS_FOR_ITEM match no branch and are logged with empty
        // context and filter strings.
        String mediaContent = "";
        String resFilter = "";

        // メディアコンテンツの生成
        if (mMode == Mode.GPS || mMode == Mode.FOLLOWGPS) {
            mediaContent = SLConst.UAConst.MediaContext.SHOP_LIST_BYLOCATION;
            resFilter = SLConst.UAConst.ResouceFilter.LOCATION;
        } else if (mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) {
            mediaContent = SLConst.UAConst.MediaContext.SHOP_LIST_BYBRAND;
            resFilter = SLConst.UAConst.ResouceFilter.BRAND;
        } else if (mMode == Mode.REGION || mMode == Mode.FOLLOWREGION) {
            mediaContent = SLConst.UAConst.MediaContext.SHOP_LIST_BYAREA;
            resFilter = SLConst.UAConst.ResouceFilter.CATEGORIZED;
        } else if (mMode == Mode.FOLLOW) {
            mediaContent = SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST;
            // FOLLOW sets no filter, though onCreateView skips this call for FOLLOW on refresh and
            // scroll. onStart still calls it for every mode.
            resFilter = "";
        }
        // ログ送信
        EverforthSendLog.getInstance(getActivity()).
            sendView(getActivity(),
                SendLogModelBuilder.getListViewLogModel(
                    SLConst.UAConst.Kind.LISTVIEW,
                    mediaContent,
                    triggerOperation,
                    SLConst.UAConst.Resouce.SHOP,
                    resFilter));
    }
}
