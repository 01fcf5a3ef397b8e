/*
 * Shows a paged list of shops fetched from the server, with the query, row layout, header and
 * paging rules chosen once in onCreate from a mode read from the fragment arguments. onCreateView
 * builds the header and list, wires pull-down refresh and scroll paging, and creates the response
 * listener in setupListeners, which has to exist before onResume makes the first requestListData
 * call. requestListData adds start and limit (plus coordinates in the location modes) to
 * mRequestURL and sends it through mClient; onLoad drops staff rows and hands the rest to
 * showList, which appends them, moves the paging offset, decides end-of-list and switches the
 * loading, body and empty groups. The flags mLoading, mEndOfFile and mPullToRefresh are shared by
 * these paths, and the scroll, pull and resume paths check them before starting a request. Follow
 * toggles in the follow layouts set mReloadNew, which onPause turns into refresh flags in
 * mSetting.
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
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 店舗一覧
 **/
public class ShopListFragment extends EFBaseCustomFragment {

    // 遷移元によって異なる取得を行う為、Modeを定義する。
    private enum Mode {
        /**
         * Set once in onCreate from the EXTRAS_MODE argument; it then picks the row layout, the
         * header image, whether the menu button is hidden, the query parameters in requestListData
         * and the context sent with view logs.
         */
        ALL, REGION, BRAND, GPS, FOLLOWGPS, FOLLOWGPS_FOR_ITEM, FOLLOWBRAND, CATEGORY, TYPE, FOLLOW, FOLLOWREGION
    }

    private static final String TAG = "ShopListFragment";
    public static final String EXTRAS_LAT = "extras_lat";
    public static final String EXTRAS_LON = "extras_lon";
    /**
     * Holds one of the EXTRAS_MODE_* strings; any other value, or no value, falls through to the
     * final else in onCreate and gives Mode.ALL.
     */
    public static final String EXTRAS_MODE = "extras_mode";
    /**
     * Not compared anywhere in onCreate; a bundle carrying it reaches the final else branch, which
     * yields Mode.ALL.
     */
    public static final String EXTRAS_MODE_ALL = "extras_mode_all";
    public static final String EXTRAS_MODE_REGION = "extras_mode_region";
    public static final String EXTRAS_MODE_BRAND = "extras_mode_brand";
    public static final String EXTRAS_MODE_TYPE = "extras_mode_type";
    public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
    public static final String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";
    public static final String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";
    public static final String EXTRAS_MODE_GPS = "extras_mode_gps";
    /**
     * Unlike EXTRAS_MODE_GPS, this mode ignores EXTRAS_LAT and EXTRAS_LON and always starts from
     * NOT_FOUND_LOCATION, so the first request asks the LocationUpdater for a fix.
     */
    public static final String EXTRAS_MODE_GPS_ONLY = "extras_mode_gps_only";
    public static final String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
    public static final String EXTRAS_MODE_FOLLOWGPS_FOR_ITEM = "extras_mode_followgps_for_item";
    public static final String EXTRAS_BRAND_ID = "extras_brand_id";
    public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
    public static final String EXTRAS_BRAND_PATHNAME = "extras_brand_pathname";
    public static final String EXTRAS_BRAND_LOGO = "extras_brand_logo";
    public static final String EXTRAS_REGION_ID = "extras_region_id";
    public static final String EXTRAS_REGION_NAME = "extras_region_name";
    public static final String EXTRAS_TYPE_ID = "extras_type_id";
    public static final String EXTRAS_TYPE_NAME = "extras_type_name";
    public static final String EXTRAS_AREA_ID = "extras_area_id";
    public static final String EXTRAS_AREA_NAME = "extras_area_name";
    public static final String EXTRAS_PATHNAME = "extras_pathname";
    public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
    /**
     * When true in the arguments, onCreate shows the follow-shop warning message dialog straight
     * away.
     */
    public static final String EXTRAS_FIRST_FOLLOW = "extras_first_follow";
    /**
     * onCreate reads this flag with the same literal key, and the add-followed-shop button passes
     * it as true to ShopMenuFragment.
     */
    public static final String EXTRAS_FOLLOW = "extras_follow";

    /**
     * Sentinel for "no coordinates yet"; 99999 lies outside the valid latitude range of -90 to 90,
     * so it can never equal a real fix. Only mLat is compared against it, and mLon is always set
     * together with it.
     */
    public static final double NOT_FOUND_LOCATION = 99999d;
    /**
     * When true, each request adds with=follow and goes through requestCachelessGet, and the
     * BRAND, GPS and TYPE modes hide the menu button; FOLLOW mode forces it to true.
     */
    private boolean mFollow;
    /**
     * Stays ALL when the arguments are missing or carry an unknown mode string.
     */
    private Mode mMode = Mode.ALL;
    private PullToRefreshListView mList;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mGroupGPS;
    private ViewGroup mGroupFollowShopEmpty;
    private ImageButton mFollowShop;
    /**
     * Built in onCreate rather than onCreateView, so it is not dropped by onDestroyView; a
     * recreated view gets back the rows it already held, and onResume then shows the body without
     * a new request.
     */
    private ShopAdapter mAdapter;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    /**
     * Non-null only in the GPS, FOLLOWGPS and FOLLOWGPS_FOR_ITEM modes; onResume and onPause skip
     * all location handling when it is null.
     */
    private LocationUpdater mLocationUpdater;
    private double mLon;
    private double mLat;
    private String mRegionId;
    private String mAreaId;
    private String mTypes;
    private String mCategoryId;
    private String mBrandId;

    private String mRegionName;
    private String mAreaName;
    private String mTypeId;
    private String mTypeName;
    private String mBrandName;
    private String mBrandLogo;
    private boolean mBlogFollowShop = false;
    private boolean mBrandHeader = false;
    /**
     * True only in Mode.ALL; it shows the list footer's bottom area and makes onStart show the tab
     * menu instead of hiding it.
     */
    private boolean mEnableMenu = false;
    /**
     * When true, pull-down refresh is wired in onCreateView; otherwise the list's pull mode is
     * disabled.
     */
    private boolean mEnableRefreash = true;

    private LinearLayout mBrandHeaderArea;
    private TextView mBrandHeaderTitle;

    /**
     * Page size sent as "limit" and used in showList to detect the last page: 50 in the location
     * modes, 40 for REGION, FOLLOW, FOLLOWBRAND, BRAND and ALL, while TYPE keeps the default of 20
     * set when the arguments are read.
     */
    private int mLimitRquest;
    /**
     * Count of server rows that were received but not added to the adapter (staff rows, and rows
     * rejected by the TYPE filter). getCurrentStart adds it to the adapter count so the next page
     * starts after them.
     */
    private int mPositionOfStartOfHavingData;
    /**
     * Raw size of the last server page, counted in onLoad before staff rows are removed.
     */
    private int mLastPageSize;
    /**
     * When true, scroll paging never fires and the footer spinner stays hidden, so only one page
     * is shown; true for ALL, BRAND and the location modes, false for REGION and TYPE, and left
     * false by FOLLOW and FOLLOWBRAND.
     */
    private boolean mOnceRequest;
    private boolean mEndOfFile;
    /**
     * Set by a pull-down; it forces start to 0, clears the client endpoint for the URL, makes
     * showList clear the adapter first, and is reset once onRefreshComplete is called.
     */
    private boolean mPullToRefresh;
    /**
     * True from the start of requestListData until showList runs (or until the location lookup
     * fails); the scroll, pull and resume paths check it before starting another request.
     */
    private boolean mLoading;
    private TextView mEmptyText;
    /**
     * Created in setupListeners and passed to every mClient request; its callbacks end in
     * showList.
     */
    private FailOverOnLoadListener<ShopListModel> mShopListListener;
    /**
     * One URL builder per fragment; requestListData puts start, limit and the location parameters
     * on it again before every request.
     */
    private RequestUrlUtil mRequestURL;

    private FrameLayout mHeaderBg;
    private ImageView mHeaderImageLogo;
    private TextView mHeaderTextTitle;
    private TCommonSettingModel mTabSetting;
    /**
     * When true, the next location lookup is skipped once, which ends in the no-location toast,
     * and the flag is reset to false.
     */
    private boolean gpsErrorDBUG = false;
    /**
     * Set when a shop row is opened or when returning from location settings, so the next onResume
     * does not show the GPS-off panel; the else branch in onResume resets it.
     */
    private boolean mNoCheckGPS;
    /**
     * Set when the user taps the GPS settings button; the next onResume consumes it and, if GPS is
     * now on, reloads the list after a delay.
     */
    private boolean mSettingGPS;

    /**
     * Set after each follow toggle; onPause turns it into refresh flags for other screens and then
     * clears it.
     */
    private boolean mReloadNew = false;

    /**
     * Must be true, together with a brand name in BRAND or FOLLOWBRAND mode, for onCreateView to
     * show the brand title bar.
     */
    private boolean showBrandHeader = false;

    /**
     * In FOLLOWBRAND mode, while this is false, showList clears the brands of every row before
     * adding it.
     */
    private boolean showBrand = false;

    private String shopOrStaff;

    /**
     * フォロー切り替え時の処理
     */
    private ShopAdapter.OnClickFollowListener mOnClickFollowListener = new ShopAdapter.OnClickFollowListener() {
        @Override
        public boolean judgeToChangeFollowing(String id, boolean current) {
            final int COUNT = mAdapter.getCount();
            for (int i = 0; i < COUNT; i++) {
                ShopListModel.ShopData data = (ShopListModel.ShopData) mAdapter.getItem(i);
                if (data.isFollow() != null && data.isFollow()) {

                } else {
                    // Unfollow.
                    if (data.isFollowed() != null && data.isFollowed()) {

                    }
                }
            }
            // The current flag picks the logged action, FOLLOW for true and UNFOLLOW otherwise,
            // and the same flag goes to the follow request below.
            String kind = (current ? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW);
            String mediacontext = SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST;

            EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
                    SendLogModelBuilder.getActionLogModel(kind, mediacontext, SLConst.UAConst.Resouce.SHOP, id));

            // Hands the change to mRPM.addRquestFollow under the "shop_follow" key; while
            // mRPM.contains reports that key, isReload skips the FOLLOW refresh and showList shows
            // the read-only warning.
            mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), id, "PUT", "follow", current, "shop_follow");
            // Marks that follow state changed so onPause raises the refresh flags that other
            // follow lists read.
            mReloadNew = true;
            // This listener returns true on every call.
            return true;
        }
    };

    /**
     * Androidライフサイクル
     *
     * @param savedInstanceState 保存したときは、 onSaveInstanceState(Bundle)内で前に提供された値を含む Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the view exists, so mode, URL and adapter are all fixed before onCreateView
        // reads them.
        super.onCreate(savedInstanceState);

        // Header settings for the shop tab; onCreateView reads them again if this is still null.
        mTabSetting = AppConfig.getConfig().shopSettings;

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The builder is created in both the bundle and the no-bundle branch before any
            // putParam call, because every mode writes to it.
            mRequestURL = new RequestUrlUtil();
            // Default page size; only the TYPE branch keeps this 20, the other branches overwrite
            // it.
            mLimitRquest = 20;
            // 店舗フォロー
            mFollow = bundle.getBoolean("extras_follow", false);
            String mode = bundle.getString(EXTRAS_MODE);
            // ブログから遷移か判別。
            mBlogFollowShop = bundle.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);
            this.shopOrStaff = bundle.getString("extras_shop_or_staff", null);
            if (bundle.getBoolean(EXTRAS_FIRST_FOLLOW)) {
                String s = getActivity().getResources().getString(R.string.warning_followshop);
                MessageDialog.showMessage(getActivity().getSupportFragmentManager(), s);
            }

            // Coordinates start at the sentinel so the first requestListData takes a fix from the
            // LocationUpdater created here.
            if (EXTRAS_MODE_GPS_ONLY.equals(mode)) {
                mMode = Mode.GPS;
                mLat = NOT_FOUND_LOCATION;
                mLon = NOT_FOUND_LOCATION;
                mLocationUpdater = new LocationUpdater(getActivity());
                mOnceRequest = true;
                mLimitRquest = 50;
                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");

            } else if (EXTRAS_MODE_FOLLOWGPS.equals(mode) || EXTRAS_MODE_FOLLOWGPS_FOR_ITEM.equals(mode)) {
                if (EXTRAS_MODE_FOLLOWGPS.equals(mode)) {
                    mMode = Mode.FOLLOWGPS;
                } else {
                    mMode = Mode.FOLLOWGPS_FOR_ITEM;
                }
                // A missing key falls back to NOT_FOUND_LOCATION, which makes the first request
                // look up the device location instead.
                mLat = bundle.getDouble(EXTRAS_LAT, NOT_FOUND_LOCATION);
                mLon = bundle.getDouble(EXTRAS_LON, NOT_FOUND_LOCATION);
                mLocationUpdater = new LocationUpdater(getActivity());
                mOnceRequest = true;
                mLimitRquest = 50;
                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");

            } else if (EXTRAS_MODE_GPS.equals(mode)) {
                mMode = Mode.GPS;
                mLat = bundle.getDouble(EXTRAS_LAT, NOT_FOUND_LOCATION);
                mLon = bundle.getDouble(EXTRAS_LON, NOT_FOUND_LOCATION);
                mLocationUpdater = new LocationUpdater(getActivity());
                mOnceRequest = true;
                mLimitRquest = 50;
                mRequestURL.setUrl(AppConfig.getURLShopsLocationForGET());
                mRequestURL.putParam("_execution_mode", "production");

            } else if (EXTRAS_MODE_REGION.equals(mode) || EXTRAS_MODE_FOLLOWREGION.equals(mode)) {
                if (EXTRAS_MODE_FOLLOWREGION.equals(mode)) {
                    mMode = Mode.FOLLOWREGION;
                } else {
                    mMode = Mode.REGION;
                }
                mAreaId = bundle.getString(EXTRAS_AREA_ID);
                mAreaName = bundle.getString(EXTRAS_AREA_NAME);
                mOnceRequest = false;
                mLimitRquest = 40;
                mRequestURL.setUrl(AppConfig.getURLShopsRegionForGET());
                mRequestURL.putParam("_execution_mode", "production");
                if (mAreaId != null) {
                    mRequestURL.putParam("tags", mAreaId);
                }

            } else if (EXTRAS_MODE_TYPE.equals(mode)) {
                mMode = Mode.TYPE;
                mTypeId = bundle.getString(EXTRAS_TYPE_ID);
                mTypeName = bundle.getString(EXTRAS_TYPE_NAME);
                mOnceRequest = false;
                mRequestURL.setUrl(AppConfig.getURLShopsForGET());
                mRequestURL.putParam("_execution_mode", "production");
                if (mTypeId != null) {
                    mRequestURL.putParam("tags", mTypeId);
                }

            } else if (EXTRAS_MODE_FOLLOW.equals(mode)) {
                mMode = Mode.FOLLOW;
                mFollow = true;
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("follow", "true");
                mLimitRquest = 40;

            } else if (EXTRAS_MODE_FOLLOWBRAND.equals(mode)) {
                mMode = Mode.FOLLOWBRAND;
                mAreaId = bundle.getString(EXTRAS_AREA_ID);
                mAreaName = bundle.getString(EXTRAS_AREA_NAME);
                mRegionId = bundle.getString(EXTRAS_REGION_ID);
                mRegionName = bundle.getString(EXTRAS_REGION_NAME);
                mBrandId = bundle.getString(EXTRAS_BRAND_ID);
                mBrandName = bundle.getString(EXTRAS_BRAND_NAME);
                mBrandLogo = bundle.getString(EXTRAS_BRAND_LOGO);
                mBrandHeader = true;
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("brands", mBrandId);
                mLimitRquest = 40;

            } else if (EXTRAS_MODE_BRAND.equals(mode)) {
                mMode = Mode.BRAND;
                mBrandId = bundle.getString(EXTRAS_BRAND_ID);
                mBrandName = bundle.getString(EXTRAS_BRAND_NAME);
                mOnceRequest = true;
                mLimitRquest = 40;
                mRequestURL.setUrl(AppConfig.getURLShopsBrandForGET());
                mRequestURL.putParam("_execution_mode", "production");
                mRequestURL.putParam("brands", mBrandId);

            } else {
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

        // The row layout depends on the mode; only the follow modes get mOnClickFollowListener,
        // and ALL, TYPE and any other mode fall to list_row_shop in the last branch.
        if (mMode == Mode.GPS) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_shop, mHICM, mRPM);

        } else if (mMode == Mode.REGION) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop, mHICM, mRPM);

        } else if (mMode == Mode.BRAND) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_brandlist_from_shop, mHICM, mRPM);

        } else if (mMode == Mode.FOLLOW || mMode == Mode.FOLLOWREGION) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_following, mOnClickFollowListener, mHICM, mRPM);

        } else if (mMode == Mode.FOLLOWGPS) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_setting, mOnClickFollowListener, mHICM, mRPM);

        } else if (mMode == Mode.FOLLOWBRAND) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_follow_for_brand, mOnClickFollowListener, mHICM, mRPM);
        } else if (mMode == Mode.FOLLOWGPS_FOR_ITEM) {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop_gps_from_setting, mOnClickFollowListener, mHICM, mRPM);
        } else {
            mAdapter = new ShopAdapter(getActivity(), R.layout.list_row_shop, mHICM, mRPM);
        }
    }

    /**
     * Fragmentを表示させたい場合、配置する場所のViewである
     *
     * @param inflater           xmlファイルをViewに展開するためのオブジェクト
     * @param container          親となるView
     * @param savedInstanceState 取得したデータ
     * @return 表示したい内容のView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreate may not have set it on every path to this call, so it is loaded again here
        // before the header code reads it.
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        final CommonListModel constants = AppConfig.getConfig().commonListModelData;
        View root = inflater.inflate(R.layout.fragment_shop_list, container, false);
        // The view starts in the loading state with body, empty, follow-empty and GPS groups
        // hidden; onResume, requestListData and showList switch them later.
        mGroupLoading = root.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE); //ローディング中
        mGroupBody = root.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE); //ローディング中
        mGroupEmpty = root.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        mGroupFollowShopEmpty = root.findViewById(R.id.group_shop_empty);
        mGroupFollowShopEmpty.setVisibility(View.GONE);
        mFollowShop = root.findViewById(R.id.fragment_top_button_addfollowedshop);
        mGroupGPS = root.findViewById(R.id.group_gps_setting);
        mGroupGPS.setVisibility(View.GONE);

        mEmptyText = root.findViewById(R.id.body_empty_text);
        mEmptyText.setTextColor(constants.list_emptyTextColor);


        mBrandHeaderArea = root.findViewById(R.id.fragment_shop_list_header_title_area);
        mBrandHeaderTitle = root.findViewById(R.id.fragment_shop_list_header_title);

        // The brand title bar is shown only for BRAND or FOLLOWBRAND with a brand name and
        // showBrandHeader set; in every other case both views are hidden.
        if ((mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) &&  mBrandName != null && showBrandHeader) {
            mBrandHeaderArea.setVisibility(View.VISIBLE);
            mBrandHeaderTitle.setVisibility(View.VISIBLE);
            mBrandHeaderTitle.setText(mBrandName);
        } else {
            mBrandHeaderArea.setVisibility(View.GONE);
            mBrandHeaderTitle.setVisibility(View.GONE);
        }

        mTypes = mSetting.getString("init_types");

        root.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        // The back button is always visible and calls goBack.
        root.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        if (mBlogFollowShop) {
            root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else {
            AppConfig.getConfig();
            root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }
        // A tap opens the side menu through mActivity; it only fires if a later change makes the
        // button visible.
        root.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.sideMenuOpen(view);
            }
        });

        mHeaderBg = root.findViewById(R.id.group_title);
        mHeaderImageLogo = root.findViewById(R.id.header_image_info);
        mHeaderTextTitle = root.findViewById(R.id.header_text_title);
        // A background image resource wins over the background colour from the tab settings.
        if(mTabSetting.header.backgroundImage != null){
            mHeaderBg.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        }else{
            mHeaderBg.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // With a title image, the four follow modes FOLLOWREGION, FOLLOWGPS, FOLLOW and
        // FOLLOWBRAND replace it with the follow-shop header image; without one, the text title is
        // styled from the settings.
        if(mTabSetting.header.titleImage != null){
            mHeaderImageLogo.setVisibility(View.VISIBLE);
            mHeaderImageLogo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
            if(mMode.equals(Mode.FOLLOWREGION) || mMode.equals(Mode.FOLLOWGPS) || mMode.equals(Mode.FOLLOW) || mMode.equals(Mode.FOLLOWBRAND)){
                mHeaderImageLogo.setImageResource(R.drawable.header_followshop);
            }

        }else{
            mHeaderTextTitle.setVisibility(View.VISIBLE);
            mHeaderTextTitle.setText(mTabSetting.header.titleText);
            mHeaderTextTitle.setTextSize(mTabSetting.header.titleFontSize.intValue());
            mHeaderTextTitle.setTextColor(mTabSetting.header.titleFontColor.intValue());
        }

        // Hides the menu button per mode: always in the follow modes, and in BRAND, GPS and TYPE
        // only when mFollow is set.
        switch (mMode) {
            case ALL:
                break;
            case REGION:
                break;
            case BRAND:
                if (mFollow) {
                    root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                }
                break;
            case GPS:
                if (mFollow) {
                    root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                }
                break;
            case FOLLOWGPS:
                root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                break;
            case FOLLOWBRAND:
                root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                break;
            case FOLLOWGPS_FOR_ITEM:
                root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                break;
            case TYPE:
                if (mFollow) {
                    root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                }
                break;
            case FOLLOW:
                root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The add-followed-shop button opens ShopMenuFragment in follow-setting mode, pushed
        // through showSubFragment with a StackEntry named after the fragment class.
        if (mFollowShop != null) {
            mFollowShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRAS_FOLLOW, true);
                    args.putBoolean("extras_settingfollow", true);

                    Fragment fragment = new ShopMenuFragment();
                    fragment.setArguments(args);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
                    showSubFragment(fragment, entry);
                }
            });
        }

        mList = root.findViewById(R.id.fragment_shop_list_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        // Turns off the list's scrolling drawing cache on the inner ListView.
        mList.getRefreshableView().setScrollingCacheEnabled(false);
        mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

        ((TextView) root.findViewById(R.id.pull_to_refresh_text)).setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

        // The footer is added as non-selectable and holds the paging spinner and the bottom area.
        View footer = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footer, null, false);
        mFooterLoading = footer.findViewById(R.id.list_footer_loading);
        // The spinner is shown only while more pages can be loaded: for example REGION
        // (mOnceRequest false) shows it, while GPS or ALL (mOnceRequest true) hide it.
        mFooterLoading.setVisibility((mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE));
        mFooterBottom = footer.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility((!mEnableMenu ? View.GONE : View.VISIBLE));
        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            // Only pull-down is enabled; the pull-up callback is left empty.
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull during a running request is ignored, and onRefreshComplete ends the
                    // pull indicator at once.
                    if (!mLoading) {
                        // The location modes drop their coordinates so requestListData takes a new
                        // fix from the LocationUpdater.
                        if (Mode.GPS == mMode) {
                            mLat = NOT_FOUND_LOCATION;
                            mLon = NOT_FOUND_LOCATION;
                        }
                        if (Mode.FOLLOWGPS == mMode) {
                            mLat = NOT_FOUND_LOCATION;
                            mLon = NOT_FOUND_LOCATION;
                        }
                        if (Mode.FOLLOWGPS_FOR_ITEM == mMode) {
                            mLat = NOT_FOUND_LOCATION;
                            mLon = NOT_FOUND_LOCATION;
                        }

                        // Setting the flag before the call makes requestListData ask from start 0
                        // and makes showList replace the rows instead of appending.
                        mPullToRefresh = true;
                        requestListData();
                        // Every mode except FOLLOW logs a REFRESH view.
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
        // Requests the next page when the last row comes into view; for example with 40 rows,
        // first visible 30 and 10 visible, 30 + 10 equals 40 and a request starts.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!adapterIsEmpty()) {
                    if (totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                        // Paging runs only in scroll-paged modes, with no request running and no
                        // end-of-list seen, so one scroll position triggers at most one request
                        // until showList clears mLoading.
                        if (!mOnceRequest && !mLoading && !mEndOfFile) {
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

        // Rows are not clickable in FOLLOWGPS_FOR_ITEM; every other mode opens the shop detail.
        if (mMode != Mode.FOLLOWGPS_FOR_ITEM) {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Makes the next onResume skip the GPS-off check on return from the detail
                    // screen.
                    mNoCheckGPS = true;

                    ListView listView = mList.getRefreshableView();
                    // The position counts the list's header rows, so the item is fetched through
                    // the ListView, whose wrapped adapter accounts for them, rather than
                    // mAdapter.getItem(position).
                    ShopListModel.ShopData data = (ShopListModel.ShopData) listView.getItemAtPosition(position);

                    Bundle args = new Bundle();
                    args.putString("extras_shop_id", data.getId());

                    Fragment fragment = new ShopDetailFragment();
                    fragment.setArguments(args);
                    StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), args);
                    showSubFragment(fragment, entry);
                }
            });
        }

        View header = root.findViewById(R.id.list_shop_header);
        header.setVisibility(View.GONE);
        // The adapter may already hold rows from an earlier view, which are shown again here.
        mList.setAdapter(mAdapter);
        // Creates mShopListListener here, before onResume runs the first requestListData that
        // passes it to mClient.
        setupListeners();

        setColorForHeaderButtonBack(root);
        setColorForHeaderButtonMenu(root);

        return root;
    }

    /**
     * Overrides with no body; no work is done on these calls.
     */
    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }

    /**
     * Viewが破棄された際に呼ばれ、リソースの解放を行う
     */
    @Override
    public void onDestroyView() {
        // Detaches the adapter and listeners and drops the view references; mAdapter and the
        // paging fields stay, so onResume can show the held rows on a new view.
        super.onDestroyView();
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2) null);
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
     * Fragmentが開始された時に呼ばれる
     */
    @Override
    public void onStart() {
        // Logs a REFRESH view on every start and shows the tab menu only when mEnableMenu is set
        // (Mode.ALL), hiding it otherwise.
        super.onStart();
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

    /**
     * Fragmentが停止した時に呼ばれる
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * キーが押された時に呼ばれる
     *
     * @param keyCode イベントのキーコード。
     * @param event   実行されるイベントの詳細に関する情報。
     * @return トリガーされたイベントの処理を終了する場合、 trueです。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the caller.
        return false;
    }

    /**
     * Activity に制御を戻すアクティビティ内のタイミングで呼ばれる
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Location checks run only in the location modes; other modes go straight to the reload
        // check below.
        if (mLocationUpdater != null) {
            mGroupGPS.setVisibility(View.GONE);
            // Returning from location settings: if GPS is now on, the list is cleared and the
            // request runs 7000 ms later, and the early return keeps the code below from starting
            // a second request now.
            if (mSettingGPS) {
                mSettingGPS = false;
                mNoCheckGPS = true;
                mLocationUpdater.onResume();
                if (mLocationUpdater.checkGPSService()) {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mLoading = false;
                    mEndOfFile = false;
                    mPositionOfStartOfHavingData = 0;
                    // The Handler is created on the thread running onResume, so the delayed
                    // request runs on that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The fragment may have been removed during the delay; the isAdded
                            // check keeps the late request from running without one.
                            if (isAdded()) {
                                requestListData();
                            }
                        }
                    }, 7000);
                    return;
                }
            }
            // With GPS off and no skip flag, the settings panel is shown and nothing is loaded
            // until the user returns.
            if (!mNoCheckGPS && !mLocationUpdater.checkGPSService()) {
                mGroupGPS.setVisibility(View.VISIBLE);
                View gpsButton = mGroupGPS.findViewById(R.id.fragment_shop_btn_gps);
                gpsButton.setEnabled(true);
                gpsButton.setVisibility(View.VISIBLE);
                gpsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling and hiding the button keeps a second tap from opening settings
                        // again, and mSettingGPS routes the next onResume into the reload branch
                        // above.
                        view.setEnabled(false);
                        mSettingGPS = true;
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        view.setVisibility(View.GONE);
                    }
                });
                return;

            } else {
                // The skip flag lasts only one resume; clearing it makes the next resume check GPS
                // again.
                mNoCheckGPS = false;
                mLocationUpdater.onResume();
            }
        }

        // Only FOLLOW mode can reload here; the adapter and paging state are reset and
        // mClient.clearStartWith is called with the URL's clear form before the new request.
        if (isReload()) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;
            mPositionOfStartOfHavingData = 0;
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

        // 初回の通信時やページ切り替え時チェック
        if (adapterIsEmpty() || mPullToRefresh) {
            // Shows the loading state when there is nothing to show yet or a pull-down is still
            // pending.
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE); //ローディング中
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }

        // Requests only when the list is empty and no request is running; when rows exist and no
        // pull is pending, the body is shown as it is.
        if (adapterIsEmpty() && !mLoading) {
            requestListData();

        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mGroupFollowShopEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Activity の一時停止時に呼ばれる
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Location updates are paused only in the location modes, matching the onResume call.
        if (mLocationUpdater != null) {
            mLocationUpdater.onPause();
        }

        // After a follow change, every dependent screen's refresh flag is raised once; isReload
        // reads need_to_refresh_shop_follow in FOLLOW mode, and clearing mReloadNew stops repeats
        // on later pauses.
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

    /**
     * データ取得処理
     */
    private void requestListData() {
        // mLoading is set up front; the location branches may set it back to false, which sends
        // the method to the no-request path at the end.
        mLoading = true;
        // Cleared here so a new page can arrive; showList sets it again if the page is short or
        // empty.
        mEndOfFile = false;
        if (mPullToRefresh) {
            // On pull-down, mClient.clearEndpoint is called with the URL's clear form before the
            // start-0 request.
            mClient.clearEndpoint(mRequestURL.getClearUrl());
        }
        switch (mMode) {
            case ALL:
                // start is 0 on pull-down, otherwise getCurrentStart; for example with 40 rows
                // held and 2 skipped it asks from 42.
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
            case REGION:
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
            case BRAND:
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
            case GPS:
                // The device location is looked up only when no coordinates are set, which happens
                // on first load, after a pull-down or when the arguments had none.
                if (mLat == NOT_FOUND_LOCATION) {
                    // OnResumeなどで現在地を取得できていない場合
                    Location l = null;
                    if (mLocationUpdater != null) {
                        if (!gpsErrorDBUG) {
                            l = mLocationUpdater.getLocation();

                        } else {
                            gpsErrorDBUG = false;
                        }
                    }
                    // A null fix shows a toast and leaves mLat at the sentinel, so no request is
                    // sent.
                    if (l == null) {
                        Log.d(TAG, "l is null");
                        Toast.makeText(getActivity(),
                                "現在位置を取得できませんでした。見通しの良い場所でお試しください。",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }
                // With coordinates the request carries latitude, longitude, "radious" 100000,
                // start and limit; without them mLoading becomes false and the no-request path
                // runs.
                if (mLat != NOT_FOUND_LOCATION) {
                    mRequestURL.putParam("latitude", Double.valueOf(mLat));
                    mRequestURL.putParam("longitude", Double.valueOf(mLon));

                    mRequestURL.putParam("radious", 100000);
                    mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                    mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                } else {
                    // 情報が取得ができない場合
                    mLoading = false;
                }
                break;
            case TYPE:
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
            case FOLLOW:
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
            case FOLLOWBRAND:
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
            case FOLLOWGPS:
            // Both follow location modes share the lookup; FOLLOWGPS_FOR_ITEM then puts only
            // latitude, longitude and start on the URL, with no radius or limit.
            case FOLLOWGPS_FOR_ITEM:
                if (mLat == NOT_FOUND_LOCATION) {
                    // OnResumeなどで現在地を取得できていない場合
                    Location l = null;
                    if (mLocationUpdater != null) {
                        if (!gpsErrorDBUG) {
                            l = mLocationUpdater.getLocation();

                        } else {
                            gpsErrorDBUG = false;
                        }
                    }
                    if (l == null) {
                        Log.d(TAG, "l is null");
                        Toast.makeText(getActivity(),
                                "現在位置を取得できませんでした。見通しの良い場所でお試しください。",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "l is not null");
                        mLat = l.getLatitude();
                        mLon = l.getLongitude();
                    }
                }
                if (mLat != NOT_FOUND_LOCATION) {
                    if (Mode.FOLLOWGPS == mMode) {
                        mRequestURL.putParam("latitude", Double.valueOf(mLat));
                        mRequestURL.putParam("longitude", Double.valueOf(mLon));

                        mRequestURL.putParam("radious", 100000);
                        mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                        mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));

                    } else {
                        //FOLLOWGPS_FOR_ITEM
                        mRequestURL.putParam("latitude", Double.valueOf(mLat));
                        mRequestURL.putParam("longitude", Double.valueOf(mLon));
                        mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                    }
                } else {
                    // 情報が取得ができない場合
                    mLoading = false;
                }
                break;
            // Covers FOLLOWREGION and any other mode without a case: plain start and limit.
            default:
                mRequestURL.putParam("start", Integer.valueOf((mPullToRefresh ? 0 : getCurrentStart())));
                mRequestURL.putParam("limit", Integer.valueOf(mLimitRquest));
                break;
        }

        // Only a request that still has mLoading set is sent; the result arrives in
        // mShopListListener, whose onLoad and onFailAccess both end in showList.
        if (mLoading) {
            if (mFollow) {
                mRequestURL.putParam("with", "follow");
                mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);

            } else {
                mClient.requestGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
            }

        } else {
            // The no-request path ends the loading state directly, shows the empty text if the
            // list is empty and ends any pull indicator; the mList check skips view work once
            // onDestroyView has run.
            if (mList != null) {
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                mFooterLoading.setVisibility(((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE));
                if (adapterIsEmpty()) {
                    mEmptyText.setText(R.string.warning_empty);
                    mGroupEmpty.setVisibility(View.VISIBLE);
                    mFooterLoading.setVisibility(View.GONE);
                    mGroupFollowShopEmpty.setVisibility(View.GONE);
                } else {
                    mGroupEmpty.setVisibility(View.GONE);
                }
                if (mPullToRefresh) {
                    mPullToRefresh = false;
                    mList.onRefreshComplete();
                }
            }
        }
    }

    /**
     * リスナークラス
     */
    private void setupListeners() {
        // The listener is bound to the activity and mClient, and both callbacks route into
        // showList.
        mShopListListener = new FailOverOnLoadListener<ShopListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorBody, int code, boolean offline) {
                // A failed request passes null, so showList keeps the current rows and only ends
                // the loading state and refreshes the views.
                super.onFailAccess(url, errorBody, code, offline);
                Log.d(TAG, "onFailAccess()");
                showList(null);
            }

            @Override
            public void onLoad(String url, ShopListModel data) {
                Log.d(TAG, "onLoad()");
                // Staff rows (any tag whose pathname starts with the staff prefix) are removed,
                // while mLastPageSize keeps the raw count; for example 40 returned with 3 staff
                // shows 37 and the offset grows by 3.
                ArrayList<ShopListModel.ShopData> source = data.getData();
                ArrayList<ShopListModel.ShopData> sourceNoStaff = new ArrayList<>();
                for (ShopListModel.ShopData item : source) {
                    if (!isStaff(item)) {
                        sourceNoStaff.add(item);
                    }
                }
                mLastPageSize = source.size();
                showList(sourceNoStaff);
            }

        };
    }

    /**
     * 取得したデータリストをadapterに追加して、データをListに表示させる
     * @param list 表示するデータ
     */
    private void showList(List<ShopListModel.ShopData> list) {

        // Responses that arrive after the fragment is detached are dropped before any adapter or
        // view work.
        if (!isAdded()) {
            return;
        }

        // A null list means the request failed; rows and paging state are then left as they were.
        if (list != null) {
            // On pull-down the old rows and skip count are cleared first, so the fresh page
            // replaces them.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
                mPositionOfStartOfHavingData = 0;
            }
            // The count before adding lets the skip calculation below know how many rows this page
            // added.
            int countBefore = mAdapter.getCount();

            // The first page of a follow list, while a "shop_follow" change is still pending in
            // mRPM, shows a read-only warning dialog if the fragment is active.
            if (adapterIsEmpty() && mFollow && mRPM.contains("shop_follow")) {
                // フォロー送信待ちがある場合は読み取り専用の警告を表示
                if (isActive()) {
                    CustomDialog dialog = new CustomDialog();
                    dialog.setResouce(R.layout.dialog_alert_common2);
                    dialog.setMessage(getString(R.string.warning_readonly));
                    dialog.show(getFragmentManager(), this.getTag());
                }
            }
            Iterator<ShopListModel.ShopData> it = list.iterator();
            while (it.hasNext()) {
                ShopListModel.ShopData data = it.next();

                // Distance is kept only in the location modes when coordinates are known; in every
                // other case it is cleared before the row is shown.
                if (!(((Mode.GPS == mMode) || (Mode.FOLLOWGPS == mMode) || (Mode.FOLLOWGPS_FOR_ITEM == mMode)) && (mLat != NOT_FOUND_LOCATION && Mode.BRAND != mMode))) {
                    data.setDistance(null);
                }

                // In FOLLOWBRAND the brand data of each row is dropped unless showBrand is set.
                if (mMode == Mode.FOLLOWBRAND) {
                    if(!showBrand){
                        data.setBrands(null);
                    }
                }

                // TYPE keeps a row only if one of its tags starts with the shop category prefix
                // and equals mTypeId; rows without such a tag are not added and count toward the
                // skip offset.
                if (Mode.TYPE == mMode) {
                    for (int i = 0; i < data.getTags().size(); i++) {
                        if (data.getTags().get(i).getPathname().startsWith("company.shop.category")) {
                            if (data.getTags().get(i).getPathname().equals(mTypeId)) {
                                mAdapter.add(data);
                                break;
                            }
                        }
                    }
                } else {
                    mAdapter.add(data);
                }
            }
            // Server rows that were not added are counted so the next offset skips them.
            mPositionOfStartOfHavingData += mLastPageSize - (mAdapter.getCount() - countBefore);
            // Paging stops when the server page was empty, or when the page held fewer rows than
            // were asked for. For example, with a limit of 40 and 25 rows returned, no further
            // page is requested. The size counted is the server page before staff rows were
            // removed in onLoad.
            if (mLastPageSize == 0) {
                // 一つもデータが表示されない場合は
                // データが無いということにする
                mEndOfFile = true;

            } else if (mLimitRquest > mLastPageSize) {
                // 取得件数より少ない場合、データはそれで終わりということ
                mEndOfFile = true;
            }
        }

        // Cleared after success and failure alike, so the next scroll or pull can start a request.
        mLoading = false;

        // 更新
        mAdapter.notifyDataSetChanged();
        // View updates run only while the view exists; the adapter and paging state are updated
        // either way.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            if (adapterIsEmpty()) {
                // When empty, FOLLOW shows the follow-shop empty group with its add button, while
                // other modes set the not-found text; both then show the empty group.
                if (Mode.FOLLOW == mMode) {
                    mGroupFollowShopEmpty.setVisibility(View.VISIBLE);

                } else {
                    mEmptyText.setText(R.string.warning_notfound_shop);
                }
                mGroupEmpty.setVisibility(View.VISIBLE);
            } else {
                mGroupEmpty.setVisibility(View.GONE);
                mGroupFollowShopEmpty.setVisibility(View.GONE);
            }
            // The spinner hides once the end is reached or the mode shows a single page.
            mFooterLoading.setVisibility(((mEndOfFile || mOnceRequest) ? View.GONE : View.VISIBLE));

            // The pull indicator is ended only after the new rows are in place.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        }
    }

    /**
     * adapterの要素の番号から要素が何番目かを取得する
     * @return リストの順番
     */
    private int getCurrentStart() {
        // Offset for the next page is mPositionOfStartOfHavingData plus the rows already held.
        // That field counts server rows that were received but not added, and is reset to 0
        // whenever the rows are cleared; with 40 rows loaded and none skipped the next request
        // asks from start 40.
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    /**
     * adapterが空かチェックする
     * @return 空ならtrueを返す
     */
    private boolean adapterIsEmpty() {
        // A null adapter counts as empty, so callers need no separate null check.
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    /**
     * 再表示処理チェック
     */
    private boolean isReload() {
        // Only FOLLOW mode can reload; the flag is consumed (set false) so one change causes one
        // reload, and while a "shop_follow" change is pending the flag is left set for a later
        // resume.
        boolean reload = false;
        switch (mMode) {
            case FOLLOW:
                if (!mRPM.contains("shop_follow")) {
                    if (mSetting.getBoolean("need_to_refresh_shop_follow")) {
                        mSetting.setBoolean("need_to_refresh_shop_follow", false);
                        reload = true;
                    }

                }
                break;
        }
        return reload;
    }

    /**
     * ビューログ送信
     */
    public void sendTabViewUserAction(String ope) {

        // ALL, TYPE, FOLLOWGPS_FOR_ITEM and any other unmatched mode log empty context and filter
        // strings; FOLLOW logs a context with no filter.
        String mediacontext = "";
        String filter = "";

        // GPS and FOLLOWGPS log the location context; FOLLOWGPS_FOR_ITEM is not in this branch.
        if (mMode == Mode.GPS || mMode == Mode.FOLLOWGPS) {
            mediacontext = SLConst.UAConst.MediaContext.SHOP_LIST_BYLOCATION;
            filter = SLConst.UAConst.ResouceFilter.LOCATION;

        } else if (mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND) {
            mediacontext = SLConst.UAConst.MediaContext.SHOP_LIST_BYBRAND;
            filter = SLConst.UAConst.ResouceFilter.BRAND;

        } else if (mMode == Mode.REGION || mMode == Mode.FOLLOWREGION) {
            mediacontext = SLConst.UAConst.MediaContext.SHOP_LIST_BYAREA;
            filter = SLConst.UAConst.ResouceFilter.CATEGORIZED;

        } else if (mMode == Mode.FOLLOW) {
            mediacontext = SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST;
        }

        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                        mediacontext, ope, SLConst.UAConst.Resouce.SHOP, filter));
    }

    /**
     * Loads a drawable resource with no theme, through ResourcesCompat.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }

    /**
     * Returns the first tag pathname starting with the staff profile prefix, or null when the shop
     * is null or has no such tag.
     */
    public static String getStaffPathname(ShopListModel.ShopData shop) {
        if (shop != null) {
            for (TagsListModel.TagsData tag : shop.getTags()) {
                String pathname = tag.getPathname();
                if (pathname != null) {
                    if (pathname.startsWith("company.staff.profile.staff")) {
                        return pathname;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null shop is not staff; otherwise the check is made on its tags.
     */
    public static boolean isStaff(ShopListModel.ShopData shop) {
        if (shop != null) {
            return isStaff(shop.getTags());
        }
        return false;
    }

    /**
     * True on the first tag whose pathname starts with the staff profile prefix; null tags, null
     * pathnames and lists with no match give false.
     */
    public static boolean  isStaff(ArrayList<TagsListModel.TagsData> tags){
        if (tags != null) {
            for (TagsListModel.TagsData tag : tags) {
                String pathname = tag.getPathname();
                Log.d("staffpathname",pathname);
                if (pathname != null) {
                    if (pathname.startsWith("company.staff.profile.staff")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
