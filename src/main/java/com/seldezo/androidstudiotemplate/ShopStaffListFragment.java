/*
 * Shows the staff members of one shop as a pull-to-refresh list, under a header that shows that
 * shop's name and first image. onCreate builds two requests from the shop id in the arguments: a
 * shop detail request, and a list request filtered by a staff tag that ends in that id. onResume
 * sends the detail request through mShopHeaderListener, whose success and failure callbacks both
 * call showHeader. showHeader draws the header, rebuilds the list request and calls
 * requestListData, whose responses pass through mShopListListener into showList; showList fills
 * the shared ShopStaffAdapter and switches the loading, body, empty and footer views. Tapping a
 * row opens ShopStaffTopFragment for that staff member, and tapping the header opens
 * ShopDetailFragment for the shop.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ShopAdapter;
import com.seldezo.androidstudiotemplate.model.ShopDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.ShopStaffAdapter;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.location.LocationUpdater;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShopStaffListFragment extends EFBaseCustomFragment {
	/**
	 * Keys and values for fragment arguments. When a row is tapped, some of the EXTRAS_MODE_*
	 * strings are stored under EXTRAS_MODE in the bundle passed to ShopStaffTopFragment, so the
	 * next screen gets the list's follow mode.
	 */
	public static final String EXTRAS_MODE = "extras_mode";
	public static final String EXTRAS_MODE_REGION = "extras_mode_region";
	public static final String EXTRAS_MODE_TYPE = "extras_mode_type";
	public static final String EXTRAS_MODE_BRAND = "extras_mode_brand";
	public static final String EXTRAS_MODE_GPS = "extras_mode_gps";
	public static final String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
	public static final String EXTRAS_MODE_FOLLOWGPS_FOR_ITEM = "extras_mode_followgps_for_item";
	public static final String EXTRAS_MODE_GPS_ONLY = "extras_mode_gps_only";
	public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
	public static final String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";
	public static final String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";

	public static final String EXTRAS_MODE_ALL = "extras_mode_all";

	public static final String EXTRAS_FOLLOW = "extras_follow";
	public static final String EXTRAS_TYPE_ID = "extras_type_id";
	public static final String EXTRAS_TYPE_NAME = "extras_type_name";
	public static final String EXTRAS_AREA_ID = "extras_area_id";
	public static final String EXTRAS_AREA_NAME = "extras_area_name";
	public static final String EXTRAS_REGION_ID = "extras_region_id";
	public static final String EXTRAS_REGION_NAME = "extras_region_name";
	public static final String EXTRAS_BRAND_ID = "extras_brand_id";
	public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
	public static final String EXTRAS_BRAND_LOGO = "extras_brand_logo";
	public static final String EXTRAS_BRAND_PATHNAME = "extras_brand_pathname";
	public static final String EXTRAS_LAT = "extras_lat";
	public static final String EXTRAS_LON = "extras_lon";
	public static final String EXTRAS_PATHNAME = "extras_pathname";
	private static final String TAG = "ShopListFragment";
	public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
	/**
	 * List variants. The mode chooses which request parameters requestListData adds, how showList
	 * trims each row, which header logo and menu state onCreateView sets, and which log context
	 * sendTabViewUserAction reports. onCreate sets it to ALL.
	 */
	private static enum Mode {
		ALL, REGION, BRAND, GPS, FOLLOWGPS,FOLLOWGPS_FOR_ITEM,FOLLOWBRAND, CATEGORY, TYPE, FOLLOW,FOLLOWREGION
	}

	private Mode mMode = Mode.ALL;
	private String mTypeId;
	private String mTypeName;
	private String mAreaId;
	private String mAreaName;
	private String mRegionId;
	private String mRegionName;
	private String mBrandId;
	private String mBrandName;
	private String mBrandLogo;
	/**
	 * requestListData reads a new location fix only while mLat equals NOT_FOUND_LOCATION, and a
	 * pull-to-refresh in a GPS mode sets both fields to that value to force a new fix.
	 */
	private double mLat;
	private double mLon;
	/**
	 * Set when the GPS button opens the system location settings, so the next showHeader pass
	 * knows the user is coming back from there. That pass clears it.
	 */
	private boolean mSettingGPS;
	private LocationUpdater mLocationUpdater;
	private TextView mEmptyText;
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupFollowShopEmpty;

	private String mCategoryId;
	private String mTypes;
	private boolean mFollow;
	/**
	 * Set on a row tap so that coming back from the staff screen does not show the GPS prompt
	 * again. showHeader clears it after skipping the check once.
	 */
	private boolean mNoCheckGPS;
	private ImageButton mFollowShop;

	private ViewGroup mGroupEmpty;
	private ViewGroup mGroupGPS;
	private ViewGroup mFooterLoading;
	private ViewGroup mFooterBottom;

	private RequestUrlUtil mRequestURL;

	private boolean mBlogFollowShop = false;

	/**
	 * Page size sent as the limit parameter. showList also uses it as the end-of-list threshold: a
	 * response with fewer rows than this marks the last page.
	 */
	private int mLimitRquest;

	private boolean mBrandHeader =false;

	/**
	 * Offset added to the adapter count in getCurrentStart to form the start parameter.
	 */
	private int  mPositionOfStartOfHavingData;
	private LinearLayout mBrandHeaderArea;
	private TextView mBrandHeaderTitle;
	private boolean mEnableMenu = false;
	private boolean mEnableRefreash = true;
	private boolean gpsErrorDBUG = false;
	/**
	 * True while a list request is in flight. Pull-to-refresh, scroll paging and showHeader check
	 * it so that no second request is sent on top of the first.
	 */
	private boolean mLoading;
	/**
	 * Set by showList when the last page has arrived. It stops scroll paging and hides the footer
	 * spinner, and requestListData resets it before each request.
	 */
	private boolean mEndOfFile;
	private ShopStaffAdapter mAdapter;

	private PullToRefreshListView mList;

	/**
	 * True from a pull-down until its response is shown. While it is set, requests start at 0 and
	 * clear the cached endpoint, showList clears the adapter before adding rows, and
	 * onRefreshComplete closes the spinner once the list is updated.
	 */
	private boolean mPullToRefresh;

	/**
	 * Set after a follow change. onPause turns it into refresh flags for other screens and then
	 * clears it.
	 */
	private boolean mReloadNew = false;

	private boolean showBrandHeader = false;
	private boolean showBrand = false;

	private String shopOrStaff;
	private String shopId;
	private ViewGroup shopHeaderView;
	private CustomInBoxImageView headerImageView;
	private TextView headerShopNameTextView;
	private RequestUrlUtil mRequestURLShop;
	/**
	 * Shop detail shown in the header. It is null until the detail request succeeds; after that,
	 * onResume redraws the header from it without fetching again.
	 */
	private ShopListModel.ShopData mShopData;


	private TCommonSettingModel mTabSetting ;

	/**
	 * When true, the list comes from a single request: scroll paging is skipped and the footer
	 * spinner stays hidden. onCreate and showHeader both set it.
	 */
	private boolean mOnceRequest;

	/**
	 * Both listeners are created in setupListeners, which onCreateView calls. They therefore exist
	 * before onResume sends the first detail request.
	 */
	private FailOverOnLoadListener<ShopListModel> mShopListListener;

	private FailOverOnLoadListener<ShopDetailModel> mShopHeaderListener;

	private FrameLayout mHeaderBg;
	private ImageView mHeaderImageLogo;
	private TextView mHeaderTextTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Header styling (background, title image or title text) that onCreateView applies.
		mTabSetting = AppConfig.getConfig().shopSettings;
		Bundle extra = getArguments();

		// Both request URLs are built only inside this block. onResume reads mRequestURLShop, so
		// the fragment expects to be created with arguments.
		if (extra != null) {
			mRequestURL = new RequestUrlUtil();
			mLimitRquest = 20;

			mFollow = extra.getBoolean(EXTRAS_FOLLOW, false);
			extra.getString(EXTRAS_MODE);
			mBlogFollowShop = extra.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);

			shopOrStaff = extra.getString("extras_shop_or_staff",null);
			// The shop whose staff are listed. Its id is appended to the detail URL and to the
			// staff tag below.
			shopId = extra.getString("extras_shop_id");
			boolean firstFollowShop = extra.getBoolean(
					ShopStaffListFragment.EXTRAS_FIRST_FOLLOW);

			mMode = Mode.ALL;
			// When opened with EXTRAS_FIRST_FOLLOW set, a warning message dialog is shown over the
			// list.
			if(firstFollowShop){
				String warningMessage = getActivity().getResources().getString(R.string.warning_followshop);
				MessageDialog.showMessage(getActivity().getSupportFragmentManager(), warningMessage);
			}

			mEnableMenu = true;
			mRequestURL = new RequestUrlUtil();
			mLimitRquest = 40;
			mRequestURLShop = new RequestUrlUtil() ;
			// Detail URL is the detail base URL followed directly by the raw id; for shop id 12 it
			// ends in 12.
			mRequestURLShop.setUrl(AppConfig.getURLShopDetailBaseForGET()+shopId);

			if(mShopData !=null){
				mClient.requestCachelessGet(mRequestURLShop.getGetUrl(), ShopDetailModel.class, null);
			}

			mRequestURL.setUrl(AppConfig.getURLShopsForGET());
			mRequestURL.putParam("_execution_mode", "production");
			// The list comes from the shops endpoint, narrowed by one tag. For shop id 12 the tag
			// is company.staff.profile.shop.306.12.
			mRequestURL.putParam("tags", "company.staff.profile.shop.306."+shopId);
			mOnceRequest = true;
		}

		// The adapter is created here rather than in onCreateView, so it outlives view recreation
		// and its rows survive onDestroyView.
		mAdapter = new ShopStaffAdapter(getActivity(), R.layout.list_row_shop_staff, mHICM, mRPM);
	}

	/**
	 * Handles a follow toggle for a shop id. It logs a follow or unfollow action, queues a PUT
	 * follow request through mRPM under the key shop_follow, sets mReloadNew and returns true.
	 */
	private ShopAdapter.OnClickFollowListener mOnClickFollowListener = new ShopAdapter.OnClickFollowListener() {

		@Override
		public boolean judgeToChangeFollowing(String id, boolean isFollowing) {

			final int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				ShopListModel.ShopData item = (ShopListModel.ShopData) mAdapter.getItem(i);
				boolean staffFollow = false;
				if (item
						.isFollow() != null) {
					staffFollow = item.isFollow().booleanValue();
				}
				if (staffFollow == false) {
					if (item.isFollowed() != null) {
						staffFollow = item.isFollowed().booleanValue();
					}
				}
			}

			String action = isFollowing ? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW;
			EverforthSendLog.getInstance(getActivity()).sendAction(
					getActivity(),
					SendLogModelBuilder.getActionLogModel(action,SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST, SLConst.UAConst.Resouce.SHOP, id));

			// showList and isReload look up the key shop_follow with mRPM.contains to tell whether
			// such a request is still pending.
			mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), id,
					"PUT", "follow", isFollowing, "shop_follow");

			mReloadNew = true;
			return true;
		}
	};

	public static final String EXTRAS_FIRST_FOLLOW = "extras_first_follow";

	/**
	 * Sentinel for "no location fix". 99999 lies outside every valid latitude (-90 to 90) and
	 * longitude (-180 to 180), so it cannot clash with a real fix.
	 */
	public static final double NOT_FOUND_LOCATION = 99999D;

	@Override
	public void initUI() {

	}

	@Override
	public void reloadWithData(Bundle extra) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Normally set in onCreate; this reads the settings again if the field is still null.
		if (mTabSetting == null)
			mTabSetting = AppConfig.getConfig().shopSettings;

		final CommonListModel listModel = AppConfig.getConfig().commonListModelData;

		View v = inflater.inflate(R.layout.fragment_shop_staff_list, container, false);

		// The view starts in the loading state, with the spinner shown and the body, empty,
		// follow-empty and GPS groups hidden. requestListData and showList switch these later.
		mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
		mGroupLoading.setVisibility(View.VISIBLE);

		mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);

		mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
		mGroupEmpty.setVisibility(View.GONE);

		mGroupFollowShopEmpty = (ViewGroup) v.findViewById(R.id.group_shop_empty);
		mGroupFollowShopEmpty.setVisibility(View.GONE);

		mFollowShop = (ImageButton) v
				.findViewById(R.id.fragment_top_button_addfollowedshop);



		mGroupGPS = (ViewGroup) v.findViewById(R.id.group_gps_setting);
		mGroupGPS.setVisibility(View.GONE);

		mEmptyText = (TextView) v.findViewById(R.id.body_empty_text);
		mEmptyText.setTextColor(listModel.list_emptyTextColor);

		shopHeaderView = (ViewGroup) v.findViewById(R.id.shop_list_header);
		// The header opens ShopDetailFragment for the same shop id, marked as "shop" rather than
		// "staff".
		shopHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("extras_shop_id", shopId);
				data.putString("extras_shop_or_staff", "shop");

				Fragment fragment=new ShopDetailFragment();

				fragment.setArguments(data);

				StackEntry stackEntry =
						new StackEntry(fragment.getClass().getSimpleName(), data);

				showSubFragment(fragment,stackEntry);

			}
		});
		headerImageView = (CustomInBoxImageView) v.findViewById(R.id.shop_image);
		headerShopNameTextView = (TextView) v.findViewById(R.id.fragment_shop_detail_text_shop_name);
		headerShopNameTextView.setGravity(Gravity.CENTER);

		mBrandHeaderArea = (LinearLayout) v.findViewById(R.id.fragment_shop_list_header_title_area);
		mBrandHeaderTitle = (TextView) v.findViewById(R.id.fragment_shop_list_header_title);
		// The brand title bar appears only in BRAND or FOLLOWBRAND mode, and only with a brand
		// name and showBrandHeader set.
		if ((mMode == Mode.BRAND || mMode == Mode.FOLLOWBRAND)
				&& mBrandName != null && true == showBrandHeader) {
			mBrandHeaderArea.setVisibility(View.VISIBLE);
			mBrandHeaderTitle.setVisibility(View.VISIBLE);
			mBrandHeaderTitle.setText(mBrandName);
		} else {
			mBrandHeaderArea.setVisibility(View.GONE);
			mBrandHeaderTitle.setVisibility(View.GONE);
		}

		mTypes = mSetting.getString("init_types");

		// header //

		View button_back = v.findViewById(R.id.header_button_back);
		button_back.setVisibility(View.VISIBLE);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		View button_menu = v.findViewById(R.id.header_button_menu);
		if (mBlogFollowShop) {
			button_menu.setVisibility(View.GONE);
		} else {
			button_menu.setVisibility(View.GONE);
		}
		button_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.sideMenuOpen(v);
			}
		});

		mHeaderBg = (FrameLayout) v.findViewById(R.id.group_title);
		mHeaderImageLogo = (ImageView) v.findViewById(R.id.header_image_info);
		mHeaderTextTitle = (TextView) v.findViewById(R.id.header_text_title);

		// The header fields hold drawable resource ids, resolved through getDrawableExtra. A
		// background image takes precedence over the background colour.
		if (mTabSetting.header.backgroundImage != null) {
			mHeaderBg.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
		} else {
			mHeaderBg.setBackgroundColor(mTabSetting.header.backgroundColor);
		}

		// A title image takes precedence over title text. In follow modes the logo is replaced by
		// the follow-shop header drawable.
		if (mTabSetting.header.titleImage != null) {
			mHeaderImageLogo.setVisibility(View.VISIBLE);
			mHeaderImageLogo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
			if (mMode.equals(Mode.FOLLOWREGION) || mMode.equals(Mode.FOLLOWGPS)
					|| mMode.equals(Mode.FOLLOW)   || mMode.equals(Mode.FOLLOWBRAND)) {
				mHeaderImageLogo.setImageResource(R.drawable.header_followshop);
			}
		} else {
			mHeaderTextTitle.setVisibility(View.VISIBLE);
			mHeaderTextTitle.setText(mTabSetting.header.titleText);
			mHeaderTextTitle.setTextSize(mTabSetting.header.titleFontSize);
			mHeaderTextTitle.setTextColor(mTabSetting.header.titleFontColor);
		}


		switch (mMode) {
			case GPS:
			case BRAND:
			case TYPE:
				if (mFollow) {
					button_menu.setVisibility(View.GONE);
				}
				break;
			case FOLLOW:
			case FOLLOWBRAND:
			case FOLLOWGPS:
			case FOLLOWGPS_FOR_ITEM:
				button_menu.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		if (mFollowShop != null) {


			// Opens ShopMenuFragment in follow-setting mode, so the user can pick more shops to
			// follow.
			mFollowShop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putBoolean(EXTRAS_FOLLOW, true);
					b.putBoolean("extras_settingfollow", true);
					Fragment fragment = new ShopMenuFragment();
					fragment.setArguments(b);
					StackEntry stackEntry =
							new StackEntry(fragment.getClass().getSimpleName(), b);
					showSubFragment(fragment, stackEntry);

				}
			});
		}

		mList = (PullToRefreshListView) v.findViewById(R.id.fragment_shop_list_list);
		mList.setShowIndicator(false);
		mList.setFadingEdgeLength(0);
		mList.getRefreshableView().setScrollingCacheEnabled(false);
		mList.setPullToRefreshTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);
		TextView loadingText = (TextView) v.findViewById(R.id.pull_to_refresh_text);
		loadingText.setTextColor(AppConfig.getConfig().commonListModelData.list_pullToRefreshTextColor);

		// The footer holds the paging spinner and a bottom spacer. Adding it as not selectable
		// keeps taps on it out of onItemClick, but it still counts in totalItemCount inside
		// onScroll.
		View footerView = inflater.inflate(R.layout.list_footer_cell, null);
		mList.getRefreshableView().addFooterView(footerView, null, false);

		mFooterLoading = (ViewGroup) footerView.findViewById(R.id.list_footer_loading);
		// Because onCreate set mOnceRequest, the paging spinner starts hidden.
		mFooterLoading.setVisibility(( mOnceRequest || mEndOfFile ) ? View.GONE : View.VISIBLE);

		mFooterBottom = (ViewGroup) footerView.findViewById(R.id.list_footer_bottom);
		mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

		if (mEnableRefreash) {
			mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> arg0) {
					// A pull made while a request is in flight is ignored, and its spinner is
					// closed at once.
					if(mLoading == false){
						// GPS modes drop the old fix so that requestListData reads the current
						// location.
						if(Mode.GPS==mMode){
							mLat = NOT_FOUND_LOCATION;
							mLon = NOT_FOUND_LOCATION;
						}
						if(Mode.FOLLOWGPS==mMode){
							mLat = NOT_FOUND_LOCATION;
							mLon = NOT_FOUND_LOCATION;
						}

						if(Mode.FOLLOWGPS_FOR_ITEM==mMode){
							mLat = NOT_FOUND_LOCATION;
							mLon = NOT_FOUND_LOCATION;
						}
						// Must be set before requestListData so the request starts at 0 and clears
						// the cached endpoint.
						mPullToRefresh = true;
						requestListData();
						if(mMode != Mode.FOLLOW){
							sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
						}
					}else{
						mList.onRefreshComplete();
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> arg0) {

				}
			});
		} else {
			mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// No paging before the first page has filled the adapter.
				if( adapterIsEmpty()) return;

				// load the next page once the end of the list is reached
				if (totalItemCount > 0 && totalItemCount == (firstVisibleItem + visibleItemCount)) {
					// Example: with 40 rows plus the footer, totalItemCount is 41, so the end is
					// reached when firstVisibleItem 32 and 9 visible items add up to 41. Paging is
					// still skipped while mOnceRequest is set, while loading, or after the last
					// page.
					if(mOnceRequest == false && mLoading == false && mEndOfFile == false){
						requestListData();
						if(mMode != Mode.FOLLOW){
							sendTabViewUserAction(SLConst.UAConst.TriggerOperation.SCROLL);
						}

					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (mEnableMenu)
						break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (mEnableMenu)
						break;
				}
			}
		});

		// In FOLLOWGPS_FOR_ITEM mode rows are not clickable.
		if (mMode != Mode.FOLLOWGPS_FOR_ITEM) {
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Keeps the GPS prompt from reappearing when the user comes back from the
					// staff screen.
					mNoCheckGPS = true;
					ListView lv = mList.getRefreshableView();
					ShopListModel.ShopData d =
					(ShopListModel.ShopData) lv.getItemAtPosition(position);
					String brandName = "";
					String shopName = "";
					// The brand name comes from the first brand only, and only when that brand's
					// name is not empty.
					if(d!=null && d.getBrands()!=null && d.getBrands().size() > 0 && !"".equals(((BrandData) d.getBrands().get(0)).getName())){
						brandName = ((BrandData) d.getBrands().get(0)).getName();
					}
					if(d!=null && !"".equals(d.getName())){
						shopName = d.getName();
					}
					String staffPathname=   ShopListFragment.getStaffPathname(d);

					// The log label is brand and shop name joined by a comma. Brand "A" and shop
					// "B" give "A,B"; a row with no brand gives ",B".
					EverforthSendLog.getInstance(getActivity()).sendViewWithAction(
							getActivity(),
							SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.SHOP_DETAIL, SLConst.UAConst.TriggerOperation.SELECTION, SLConst.UAConst.Resouce.SHOP, d.getId()),
							brandName+","+shopName);

					Bundle b = new Bundle();
					// The staff screen gets the staff pathname plus the parent shop id, marked as
					// "staff".
					b.putString("extras_shop_or_staff", "staff");
					b.putString("extras_staff_pathname",staffPathname);
					b.putString("extras_shop_id", shopId);

					Log.d("shopStaff", "id "+d.getId());
					Log.d("shopStaff", "name "+d.getDescription());
					Log.d("shopStaff", "pathname "+staffPathname);

					if (mBlogFollowShop) {
						b.putBoolean(EXTRAS_BLOG_FOLLOWSHOP, true);
					}
					// Passes the follow variant of the current mode on as an EXTRAS_MODE value.
					if (mMode == Mode.FOLLOW) {
						b.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOW);
					}
					if (mMode == Mode.FOLLOWGPS) {
						b.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOWGPS);
					}
					if (mMode == Mode.FOLLOWREGION) {
						b.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOWREGION);
					}
					if (mMode == Mode.FOLLOWBRAND) {
						b.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOWBRAND);
					}

					if (mMode == Mode.TYPE && mFollow) {
						b.putString(EXTRAS_MODE, EXTRAS_MODE_FOLLOW);
					}

					Fragment fragment=new ShopStaffTopFragment();

					fragment.setArguments(b);

					StackEntry stackEntry =
							new StackEntry(fragment.getClass().getSimpleName(), b);

					showSubFragment(fragment,stackEntry);
				}
			});

		}
		v.findViewById(R.id.list_shop_header).setVisibility(View.GONE);
		mList.setAdapter(mAdapter);

		// Must run before onResume, which passes mShopHeaderListener to the detail request.
		setupListeners();

		setColorForHeaderButtonBack(v);
		setColorForHeaderButtonMenu(v);

		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter and listeners and drops view references. mAdapter itself is kept,
		// so a recreated view shows the same rows. Because the view fields become null here,
		// requestListData and showList check mList before touching views.
		mList.getRefreshableView().setAdapter(null);
		mList.setAdapter(null);
		mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
		mList.setOnScrollListener(null);
		mList.setOnItemClickListener(null);

		mList = null;
		mGroupBody =null;
		mGroupEmpty =null;
		mGroupLoading =null;
		mFooterLoading =null;
		mFooterBottom =null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Logs a list view with the REFRESH trigger each time the fragment starts, then hides the
		// tab menu.
		sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH) ;
		if (mEnableMenu) {
			if( mActivity != null ) mActivity.setVisibleTabMenuWithAnim(false);
		} else {
			if( mActivity != null ) mActivity.setVisibleTabMenuWithAnim(false);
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

		// Shows the loading state when there are no rows yet or a pull-to-refresh is still
		// running.
		if (adapterIsEmpty() || mPullToRefresh ) {
			mGroupLoading.setVisibility(View.VISIBLE);
			mGroupBody.setVisibility(View.GONE);
			mGroupEmpty.setVisibility(View.GONE);
			mGroupFollowShopEmpty.setVisibility(View.GONE);
		}

		// Both branches end in showHeader: after the detail response arrives, or at once from
		// cached data. showHeader also starts the list load.
		if(mShopData==null){
			Log.d("showHeader","requestCachelessGet");
			mClient.requestCachelessGet(mRequestURLShop.getGetUrl(), ShopDetailModel.class, mShopHeaderListener);

		}else{
			showHeader(mShopData);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");

		if (mLocationUpdater != null) {
			mLocationUpdater.onPause();
		}
		// Raises refresh flags in mSetting for screens that show followed content. Clearing
		// mReloadNew afterwards means the flags are raised once per batch of follow changes.
		if (mReloadNew) {
			mSetting.setBoolean("need_to_refresh_shop_follow",
					true);
			mSetting.setBoolean(
					"need_to_refresh_blog_followshop", true);
			mSetting.setBoolean("need_to_refresh_news_follow",
					true);
			mSetting.setBoolean(
					"need_to_refresh_message_follow", true);
			mSetting.setBoolean("need_to_refresh_coupon", true);
			mSetting.setBoolean("need_to_refresh_styling_follow",
					true);

			mSetting.setBoolean("followed_shop", true);

			mReloadNew = false;
		}
	}


	private void requestListData(){
		Log.d("","requestListData start");
		// mLoading is set first. Below, it is cleared only when no request can be sent (no
		// location fix); otherwise showList clears it when the response arrives.
		mLoading = true;
		mEndOfFile = false;

		if(mPullToRefresh){
			// Drops the cached response for this URL so the refresh fetches fresh data.
			mClient.clearEndpoint(mRequestURL.getClearUrl());
		}

		switch (mMode) {
			case GPS:


			if(mLat==NOT_FOUND_LOCATION){
				Location l = null;
				if(mLocationUpdater != null){
					// When gpsErrorDBUG is set, the read is made to fail once and the flag is
					// reset.
					if(!gpsErrorDBUG){
						l = mLocationUpdater.getLocation();
					}else{
						gpsErrorDBUG = false;
						l=null;
					}
				}
				if(l==null){
					Log.d(TAG, "l is null");
					Toast.makeText(getActivity(),
							"現在位置を取得できませんでした。見通しの良い場所でお試しください。",
							Toast.LENGTH_LONG).show();
				}else{
					Log.d(TAG, "l is not null");
					mLat = l.getLatitude();
					mLon = l.getLongitude();
				}
			}
			// Without a fix, no parameters are added and mLoading becomes false. Control then
			// falls to the no-request branch below, which shows the body instead of waiting.
			if(mLat != NOT_FOUND_LOCATION){
				mRequestURL.putParam("latitude", mLat );
				mRequestURL.putParam("longitude", mLon );
				mRequestURL.putParam("radious" , 100000);
				// Example: a page request with 40 rows already loaded sends start 40 and limit 40,
				// while a refresh sends start 0.
				mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
				mRequestURL.putParam("limit", mLimitRquest);
			}else{
				mLoading = false;
			}
			break;
			case FOLLOWGPS:
			case FOLLOWGPS_FOR_ITEM:

				if(mLat==NOT_FOUND_LOCATION){
					Location l = null;
					if(mLocationUpdater != null){
						if(!gpsErrorDBUG){
							l = mLocationUpdater.getLocation();
						}else{
							gpsErrorDBUG = false;
							l=null;
						}
					}
					if(l==null){
						Log.d(TAG, "l is null");
						Toast.makeText(getActivity(),
								"現在位置を取得できませんでした。見通しの良い場所でお試しください。",
								Toast.LENGTH_LONG).show();
					}else{
						Log.d(TAG, "l is not null");
						mLat = l.getLatitude();
						mLon = l.getLongitude();
					}
				}
				if(mLat != NOT_FOUND_LOCATION){
					if(Mode.FOLLOWGPS ==mMode){
						mRequestURL.putParam("latitude", mLat );
						mRequestURL.putParam("longitude", mLon );
						mRequestURL.putParam("radious" , 100000);
						mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
						mRequestURL.putParam("limit", mLimitRquest);
					}else{
						mRequestURL.putParam("latitude", mLat );
						mRequestURL.putParam("longitude", mLon );
						mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
					}

				}else{
					mLoading = false;
			}
			break;
			default:
				//other type needed params
				mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
				mRequestURL.putParam("limit", mLimitRquest);
				break;
		}


		if (mLoading) {
			// With mFollow set, the request asks for follow state (with=follow) and goes through
			// requestCachelessGet; otherwise it goes through requestGet.
			if(mFollow){
			mRequestURL.putParam("with", "follow");
			mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
			}else{
				mClient.requestGet(mRequestURL.getGetUrl(), ShopListModel.class, mShopListListener);
			}
		} else if (mList != null) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			mFooterLoading.setVisibility((mEndOfFile || mOnceRequest ) ? View.GONE: View.VISIBLE);
			if(adapterIsEmpty()){
				mEmptyText.setText(R.string.warning_empty);
				mGroupEmpty.setVisibility(View.GONE);
				mFooterLoading.setVisibility(View.GONE);
				mGroupFollowShopEmpty.setVisibility(View.GONE);
			}
			else {
				mGroupEmpty.setVisibility(View.GONE);
			}
			if ( mPullToRefresh ) {
				mPullToRefresh = false;
				mList.onRefreshComplete();
			}
		}
	}



	private void setupListeners(){

		// A successful detail response is stored in mShopData and drawn. A failed one still calls
		// showHeader with the current mShopData (null on the first load), so the list load that
		// showHeader starts still happens.
		mShopHeaderListener = new FailOverOnLoadListener<ShopDetailModel>(
				getActivity(), mClient) {
			@Override
			public void onLoad(String endPoint,
					ShopDetailModel responceData) {
				Log.d("ShopListFragment", "mShopListListener　onLoad()");
				mShopData = responceData.getData();
				showHeader(mShopData);

			}

			@Override
			public void onFailAccess(String startWith, String endPoint,
					int StatusCode, boolean hasCash) {
				Log.d("","");
				showHeader(mShopData);
			}

		};
		mShopListListener = new FailOverOnLoadListener<ShopListModel>(
				getActivity(), mClient) {

			@Override
			public void onFailAccess(String endPoint, String startWith,
					int StatusCode, boolean hasCash) {
				Log.d(TAG, "onFailAccess()");
				// A failed list request passes null, so showList adds no rows but still clears
				// mLoading and leaves the loading state.
				showList(null);
			}

			@Override
			public void onLoad(String endPoint, ShopListModel responceData) {
				Log.d(TAG, "onLoad()");
				ArrayList<ShopListModel.ShopData> datas = responceData.getData();
				showList(datas);
			}
		};


	}




	/**
	 * Fills the header views when data is present. In every case it then rebuilds the list
	 * request, handles the GPS prompt and decides whether to load the list.
	 */
	private void showHeader(ShopListModel.ShopData responceData) {
		Log.d("showHeader","");
		if(responceData != null){
			headerShopNameTextView.setText(responceData.getName());
			// The image is requested only when the first image entry has a URL; otherwise the
			// image view is hidden.
			if (responceData.getImages() != null
					&& responceData.getImages().size() > 0
					&& ((ImageData) responceData.getImages().get(0)).getUrl() != null) {
				String url = ((ImageData) responceData.getImages().get(0))
						.getUrl();
				mHICM.request(url, headerImageView,
						R.anim.image_faidin);
				mHICM.request(url, headerImageView,
						null,
						R.anim.image_faidin,
						new HttpImageCacheManager.OnLoadImageListener() {

							@Override
							public boolean onLoadImage(
									Bitmap image, boolean animated,
									String url,
									ImageView view, View itemview,
									Animation anim) {
								if (image != null) {

									float iw = image.getWidth();
									float ih = image.getHeight();
									// Layout-param width and height are used as pixel sizes, so
									// this scaling assumes the view has fixed dimensions;
									// MATCH_PARENT would give -1.
									float vw = view.getLayoutParams().width;
									float vh = view.getLayoutParams().height;


									// Portrait images get a matrix, all others CENTER_CROP.
									// Example: iw 400, ih 800, vw 200, vh 200 gives f 0.5, f2 400,
									// f3 400. So the lower part of the bitmap fills the view at
									// one scale.
									if (ih > iw) {

										Matrix matrix = view.getImageMatrix();

										float f = (float) vw / iw;
										float f2 = (float) vh / f;
										float f3 = ih - f2;

										matrix.setRectToRect(new RectF(
												0f, f3, iw,
												ih),
												new RectF(
														0f, 0f,
														vw, vh),
												Matrix.ScaleToFit.FILL);

										view.setImageMatrix(matrix);
										view.setScaleType(ImageView.ScaleType.MATRIX);
									} else {
										// Landscape and square images are centre-cropped instead.
										view.setScaleType(ImageView.ScaleType.CENTER_CROP);
									}
									if (view != null) {
										view.setImageBitmap(image);
									}
								}

								return true;
							}

							@Override
							public boolean onFailDownload(
									String url,
									ImageView view, View itemview,
									Animation anim) {
								return false;
							}
						});
				headerImageView
						.setVisibility(View.VISIBLE);

			} else {
				headerImageView
						.setVisibility(View.GONE);
			}
		}



		// A new RequestUrlUtil is built on every call, so parameters added in an earlier pass
		// (start, limit, latitude) do not carry over.
		mRequestURL = new RequestUrlUtil();
		mLimitRquest=  40;
		mRequestURL.setUrl(AppConfig.getURLShopsForGET());
		mRequestURL.putParam("_execution_mode", "production");
		mRequestURL.putParam("tags", "company.staff.profile.shop.306."+shopId);
		mOnceRequest = true;

		if (mLocationUpdater != null) {
			mGroupGPS.setVisibility(View.GONE);

			// returning from the location settings screen
			if (mSettingGPS) {
				mSettingGPS = false;
				mNoCheckGPS = true;
				mLocationUpdater.onResume();
				// If GPS is now on, the list is emptied and reloaded after a 7000 ms delay. The
				// Runnable checks mAdapter before requesting, and the return skips the rest of
				// this method.
				if (mLocationUpdater.checkGPSService()) {
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					mLoading = false;
					mEndOfFile = false;

					Handler handler = new Handler();
					handler.postDelayed(
							new Runnable() {
								public void run() {
									if (mAdapter != null)
										requestListData();
								}
							}, 7000);

					return;
				}
			}

			// GPS is off and the check was not skipped, so the prompt is shown and loading stops
			// here until the user comes back.
			if (mNoCheckGPS == false && mLocationUpdater.checkGPSService() == false) {

				mGroupGPS.setVisibility(View.VISIBLE);

				mGroupGPS.findViewById(R.id.fragment_shop_btn_gps)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is disabled and hidden at once so that a second tap cannot
						// open the settings twice.
						v.setEnabled(false);
						mSettingGPS = true;
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						v.setVisibility(View.GONE);
					}
				});

				return;
			} else {
				// The skip from a row tap lasts one pass only.
				mNoCheckGPS = false;
				mLocationUpdater.onResume();
			}
		}

		if ( isReload() ) {
			mAdapter.clear();
			mLoading = false;
			mEndOfFile = false;
			// When a reload is due, cached pages under this URL are cleared so the next request
			// fetches them again.
			mClient.clearStartWith(mRequestURL.getClearUrl());
		}

		// Loads only when the list is empty and idle. Otherwise existing rows, such as those kept
		// after returning from the staff screen, are shown without a new request.
		if( adapterIsEmpty() && ! mLoading){
			requestListData();
		} else if(mPullToRefresh == false && adapterIsEmpty() == false) {

			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			mGroupEmpty.setVisibility(View.GONE);
			mGroupFollowShopEmpty.setVisibility(View.GONE);
		}

	}

	private void showList(List<ShopListModel.ShopData> datas) {
		// A response can arrive after the fragment is detached; in that case nothing is touched.
		if ( isAdded() == false) return;

		// Null means the request failed; only the loading flags and views are updated below.
		if( datas != null ){
			if( mPullToRefresh == true ) {
				mEndOfFile = false;

				mAdapter.clear();
			}

			// Shows the read-only warning when a followed list comes back empty while a
			// shop_follow request is still pending and the fragment is active.
			if( adapterIsEmpty() && mFollow && mRPM.contains("shop_follow") && isActive() ){
				CustomDialog dialog = new CustomDialog();
				dialog.setResouce(R.layout.dialog_alert_common2);
				dialog.setMessage(getString(R.string.warning_readonly));
				dialog.show(getFragmentManager(), getTag());
			}

			boolean upperVolume = false;
			for (ShopListModel.ShopData d : datas) {
				// Distance is kept only in GPS modes with a real fix; every other row has it
				// cleared.
				if ((Mode.GPS == mMode || Mode.FOLLOWGPS == mMode
						|| Mode.FOLLOWGPS_FOR_ITEM ==mMode)
						&& mLat != NOT_FOUND_LOCATION) {
					// do nothing
				} else {
					d.setDistance(null);
				}
				if(mMode==Mode.FOLLOWBRAND){
					if(!showBrand){
						d.setBrands(null);
					}
				}

				// TYPE mode keeps a row only if one of its company.shop.category tags has a
				// pathname equal to mTypeId. The first such match adds the row and stops the tag
				// scan.
				if (Mode.TYPE == mMode) {
					for (int i = 0; i < d.getTags().size(); i++) {
						if (((TagsListModel.TagsData) d.getTags().get(i)).getPathname()
								.startsWith("company.shop.category")) {
							if (((TagsListModel.TagsData) d.getTags().get(i)).getPathname()
									.equals(mTypeId)) {
								mAdapter.add(d);
								upperVolume = true;
								break;
							}
						}
					}
				} else {

					mAdapter.add(d);
					upperVolume = true;
				}
			}
			// Example: with limit 40, a 25-row page marks the end. A full 40-row page in TYPE mode
			// where no row matched also marks the end, because nothing was added.
			if( upperVolume == false){
				mEndOfFile = true;
			}else if(mLimitRquest > datas.size()){
				mEndOfFile = true;
			}
		}

		mLoading = false;



		mAdapter.notifyDataSetChanged();

		if (mList != null) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);

			// An empty list shows the follow-shop empty group in FOLLOW mode, and sets the
			// not-found text in other modes.
			if (adapterIsEmpty()) {
				if (Mode.FOLLOW == mMode) {
					mGroupFollowShopEmpty.setVisibility(View.VISIBLE);
				} else {
					mEmptyText.setText(R.string.warning_notfound_shop);
				}
				mGroupEmpty.setVisibility(View.GONE);
			} else {
				mGroupEmpty.setVisibility(View.GONE);
			}

			// The paging spinner stays only while more pages may come and mOnceRequest is off.
			mFooterLoading.setVisibility((mEndOfFile || mOnceRequest ) ? View.GONE : View.VISIBLE);

			if ( mPullToRefresh == true ) {
				mPullToRefresh = false;
				mList.onRefreshComplete();
			}
		}
	}




	/**
	 * Example: with an offset of 0 and 40 rows in the adapter, the next start is 40. The footer is
	 * not counted because only adapter rows are.
	 */
	private int getCurrentStart() {
		return mPositionOfStartOfHavingData + mAdapter.getCount();
	}


    /**
     * A missing adapter counts as empty, so scroll and resume checks work before the adapter
     * exists.
     */
    private boolean adapterIsEmpty() {
        if( mAdapter == null ) return true;
        else if( mAdapter.getCount() == 0 ) return true;
        return false;
    }


	/**
	 * Only FOLLOW mode reloads, and only when need_to_refresh_shop_follow is set and no
	 * shop_follow request is pending. The flag is cleared when consumed; while a request is
	 * pending it stays set and is checked again on the next pass.
	 */
	private boolean isReload() {
		boolean ret = false;
		switch (mMode) {
			case FOLLOW:
				if (mRPM.contains("shop_follow") == false ) {
					if (mSetting
							.getBoolean("need_to_refresh_shop_follow")) {
						mSetting.setBoolean(

								"need_to_refresh_shop_follow", false);
						ret = true;
					}
				}
				break;
			default:
				break;
		}

		return ret;
	}


	/**
	 * Maps the mode to a log context and filter: location, brand and area modes get both, FOLLOW
	 * gets only a context, and all other modes send both as empty strings.
	 */
	public void sendTabViewUserAction(String triggerOperation) {
		String contextMedia ="";
		String resourceAttribute = "";
		if(mMode==Mode.GPS||mMode==Mode.FOLLOWGPS){
			contextMedia = SLConst.UAConst.MediaContext.SHOP_LIST_BYLOCATION;
			resourceAttribute = SLConst.UAConst.ResouceFilter.LOCATION;
		}
		else if(mMode==Mode.BRAND ||mMode==Mode.FOLLOWBRAND){
			contextMedia = SLConst.UAConst.MediaContext.SHOP_LIST_BYBRAND;
			resourceAttribute = SLConst.UAConst.ResouceFilter.BRAND;
		}
		else if(mMode==Mode.REGION ||mMode==Mode.FOLLOWREGION){
			contextMedia = SLConst.UAConst.MediaContext.SHOP_LIST_BYAREA;
			resourceAttribute = SLConst.UAConst.ResouceFilter.CATEGORIZED;
		}
		else if(mMode==Mode.FOLLOW){
			contextMedia = SLConst.UAConst.MediaContext.SETTING_FOLLOW_SHOP_LIST;
		}

		EverforthSendLog.getInstance(getActivity()).sendView(
				getActivity(),
				SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
						contextMedia,
						triggerOperation,
						SLConst.UAConst.Resouce.SHOP,
						resourceAttribute));
	}


	/**
	 * Resolves a drawable resource id with no theme, so theme attributes are not applied.
	 */
	private Drawable getDrawableExtra(Resources resource, int drawId) {
		return ResourcesCompat.getDrawable(resource, drawId, null);

	}


}
