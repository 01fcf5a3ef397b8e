/*
 * Shows the top page for a shop or a staff member. onCreate reads the arguments and builds the
 * shop detail URL. onCreateView wires the header, the follow button, the Blog and Snap tab buttons
 * and the link text. onResume then either renders shop data handed over through ActivityBridgeData
 * or fetches it with mShopListListener. showDetail fills the views, in staff mode for staff
 * through a second tag-based shops query, and then embeds the blog grid in R.id.content. Follow
 * taps update the data, queue a request on mRPM and set mReloadNew, which onPause turns into
 * refresh flags in mSetting.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonDetailModel;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ShopDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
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
import com.seldezo.androidstudiotemplate.view.CommonFollowButton;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Hosts BlogGridFragment or StylingGridFragment as a child in R.id.content, below a shop or staff
 * header with a follow button.
 */
public class ShopStaffTopFragment extends EFBaseCustomFragment {
	/**
	 * Entry route chosen in onCreate from EXTRAS_MODE. Every value except ALL hides the side menu
	 * button and, when a title image is configured, swaps in the follow header image.
	 */
	private enum Mode {
		ALL, FOLLOW, FOLLOWGPS, FOLLOWBRAND, FOLLOWREGION
	};

	private static final String TAG = "ShopDetailActivity";

	/**
	 * Required argument: onCreate throws a RuntimeException when the arguments bundle or this
	 * value is missing.
	 */
	public static final String EXTRAS_SHOP_ID = "extras_shop_id";
	public static final String EXTRAS_STAFF_PATHNAME = "extras_staff_pathname";
	/**
	 * Holds one of the four EXTRAS_MODE_* strings below. Any other value, or none, leaves mMode at
	 * ALL.
	 */
	public static final String EXTRAS_MODE = "extras_mode";
	public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
	public static final String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
	public static final String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";
	public static final String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";
	public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
	/**
	 * Shopのフォローをしてもらいたい場合設定する
	 */
	public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";

	/**
	 * Set once in onCreate, read in onCreateView to decide header button visibility and header
	 * image.
	 */
	private Mode mMode;

	/**
	 * Comes either from ActivityBridgeData or from the detail response in mShopListListener. While
	 * it is null, onResume keeps requesting it.
	 */
	private ShopListModel.ShopData mShopData = null;
	/**
	 * Set only by the tag query in showDetail; the follow button uses it instead of mShopData when
	 * shopOrStaff is "staff".
	 */
	private ShopListModel.ShopData mStaffData = null;


	/**
	 * Shop detail GET URL, built in onCreate as the detail base URL followed by mShopId.
	 */
	private RequestUrlUtil mRequestURL;

	private ImageView mHeaderImageLogo;
	private CommonFollowButton mButtonFollowed;

	private TextView mHeaderTextTitle;
	private TextView mTextShopName;
	private TextView mTextDetail;
	private TextView mTextBrandName;

	private NewStatusManager mNewCouponMan;
	private NewStatusManager mNewNewsMan;

	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;

	/**
	 * Created in setupListeners during onCreateView, so it exists before onResume passes it to the
	 * request.
	 */
	private FailOverOnLoadListener<ShopDetailModel> mShopListListener;
	/**
	 * フォローボタンを押した際に、TOP画面から再読み込みするためのフラグ
	 */
	private boolean mReloadNew = false;
	private String mBrandName;
	private ImageView mImageBrandLogo;
	private SupportMapFragment mSMF;
	private Button blogButton;
	private FrameLayout blogLayout;
	private Button snapButton;
	private FrameLayout snapLayout;
	private CustomInBoxImageView shopImageView;
	private TextView mStaffTextTitle;
	/**
	 * Either "shop" or "staff" from the extras_shop_or_staff argument. onCreateView and the detail
	 * methods call equals on it, so callers need to supply it.
	 */
	private String shopOrStaff;
	/**
	 * Tag pathname that identifies the staff member. It is passed on to the blog and snap grids
	 * and used as the tags filter when loading staff data.
	 */
	private String mStaffPathname;

	/**
	 * Lazily taken from the global shop settings in onCreateView; supplies header background,
	 * title image, text and colour.
	 */
	private TCommonSettingModel mTabSetting;
	/**
	 * Blogでのフォローの場合
	 */
	private boolean mBlogFollowShop = false;

	@Override
	public void initUI() {

	}

	/**
	 * Returns false so the key event is not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void reloadWithData(Bundle bundle) {

	}

	/**
	 * Reads all arguments before any view exists; onCreateView and onResume rely on mMode, mShopId
	 * and mRequestURL being set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b == null) {
			throw new RuntimeException("need EXTRAS_SHOP_ID");
		}
		// The null default means a missing key leaves shopOrStaff null.
		shopOrStaff = b.getString("extras_shop_or_staff",null);

		// Example: "extras_mode_followgps" maps to Mode.FOLLOWGPS, while a null or unknown string
		// falls through to Mode.ALL.
		String mode = b.getString(EXTRAS_MODE);
		if (EXTRAS_MODE_FOLLOW.equals(mode)) {
			mMode = Mode.FOLLOW;
		} else if (EXTRAS_MODE_FOLLOWGPS.equals(mode)) {
			mMode = Mode.FOLLOWGPS;
		} else if (EXTRAS_MODE_FOLLOWREGION.equals(mode)) {
			mMode = Mode.FOLLOWREGION;
		} else if (EXTRAS_MODE_FOLLOWBRAND.equals(mode)) {
			mMode = Mode.FOLLOWBRAND;
		} else {
			mMode = Mode.ALL;
		}
		mBlogFollowShop = b.getBoolean(EXTRAS_BLOG_FOLLOWSHOP,false);
		mShopId = b.getString(EXTRAS_SHOP_ID);
		mStaffPathname = b.getString(EXTRAS_STAFF_PATHNAME,null);
		Log.d("staffpathname=",""+mStaffPathname);
		if (mShopId == null) {
			throw new RuntimeException("need EXTRAS_SHOP_ID");
		}
		// The shared static is cleared right after reading, so the handed-over shop data is
		// consumed by this fragment only once.
		mShopData = ActivityBridgeData.shopData;
		ActivityBridgeData.shopData = null;

		mRequestURL = new RequestUrlUtil();
		mRequestURL.setUrl(AppConfig.getURLShopDetailBaseForGET() + mShopId);

		// With bridged data a cacheless GET is still issued, but with a null listener. The screen
		// itself is rendered from the bridged object in onResume.
		if (mShopData != null) {
			mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopDetailModel.class, null);
		}

	}
	/**
	 * Builds the whole view. setupListeners runs here, so onResume's fetch depends on this having
	 * run first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop_staff_top, container, false);

		// Only filled when unset, so a value already present is kept.
		if(mTabSetting == null){
			mTabSetting = AppConfig.getConfig().shopSettings;
		}
		CommonDetailModel cddm = AppConfig.getConfig().commonDetailModelData;

		v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		AppConfig.getConfig();

		// Menu button starts INVISIBLE and keeps its space. It becomes GONE for blog follow and
		// for every FOLLOW* mode, and stays INVISIBLE for ALL.
		v.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
		// サイドメニュー表示モード設定
		if(mBlogFollowShop){
			// フォローの場合は、サイドメニュー消す
			v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
		}
		switch (mMode) {
			case FOLLOW:
			case FOLLOWGPS:
			case FOLLOWREGION:
			case FOLLOWBRAND:
				v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
				break;

			case ALL:
			default:
				break;
		}
		// The listener is attached even when the button is hidden. It casts the host to
		// EFBaseActivity to open the side menu.
		v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((EFBaseActivity) getActivity()).sideMenuOpen(v);
			}
		});

		FrameLayout group_title = (FrameLayout) v.findViewById(R.id.group_title);
		ImageView header_image_info = (ImageView) v.findViewById(R.id.header_image_info);
		TextView header_text_title = (TextView) v.findViewById(R.id.header_text_title);

		//【共通設定】NavigationBarBackGroundImage
		if(mTabSetting.header.backgroundImage != null){
			// A configured background image wins; the plain colour is used only when no image is
			// set.
			group_title.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
		}else{
			group_title.setBackgroundColor(mTabSetting.header.backgroundColor);
		}
		mStaffTextTitle = (TextView) v.findViewById(R.id.staff_text);
		mStaffTextTitle.setVisibility(View.GONE);

		// Title image and title text are exclusive. Follow modes replace the configured image with
		// header_followshop, and staff pages replace the text with "STAFF" and show the staff name
		// line.
		if(mTabSetting.header.titleImage != null){
			header_image_info.setVisibility(View.VISIBLE);
			header_image_info.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));

			if(mMode.equals(Mode.FOLLOWGPS) || mMode.equals(Mode.FOLLOW) || mMode.equals(Mode.FOLLOWREGION) || mMode.equals(Mode.FOLLOWBRAND)) {
				/* フォローからの遷移 */
				header_image_info.setImageResource(R.drawable.header_followshop);
			}
		}else{
			header_text_title.setVisibility(View.VISIBLE);
			header_text_title.setText(mTabSetting.header.titleText);

			if(shopOrStaff.equals("staff")){
				header_text_title.setText("STAFF");
				mStaffTextTitle.setVisibility(View.VISIBLE);
			}
			header_text_title.setTextColor(mTabSetting.header.titleFontColor);
		}
		// Link text is hidden from the start; its label and click handler are still set further
		// down.
		v.findViewById(R.id.shop_link_text).setVisibility(View.GONE);

		mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);

		mTextDetail = (TextView) v.findViewById(R.id.fragment_shop_detail_detail_text);

		mButtonFollowed = (CommonFollowButton) v.findViewById(R.id.fragment_shop_detail_button_follow);
		// The checked state has already toggled when onClick runs, so isChecked gives the new
		// follow state.
		mButtonFollowed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean followed = ((CommonFollowButton) v).isChecked();
				// Staff pages act on mStaffData from the tag query in showDetail. While the needed
				// object is still null, the toggle is undone by flipping the check back.
				ShopListModel.ShopData sd = mShopData;
				if(shopOrStaff.equals("staff")){
					sd = mStaffData;
				}
				if (sd == null) {
					((CommonFollowButton) v).setChecked(!followed);
					return;
				}
				String id = sd.getId();
				// Logs FOLLOW or UNFOLLOW for the shop resource in the shop-detail context, using
				// the same id as the request below.
				EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
						SendLogModelBuilder.getActionLogModel(followed ? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW,
								SLConst.UAConst.MediaContext.SHOP_DETAIL, SLConst.UAConst.Resouce.SHOP, id));
				sd.setFollow(followed);
				sd.setFollowed(followed);
				// The follow change is queued as a PUT through mRPM. Both follow flags on the data
				// object are set first, so later renders agree.
				mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), id, "PUT", "follow", followed,
						"shop_follow");
				// Makes onPause raise the refresh flags for the top screens.
				mReloadNew = true;

				// The confirmation dialog appears only when following, not when unfollowing.
				if (followed) {
					CustomDialog dialog = new CustomDialog();
					dialog.setResouce(R.layout.dialog_custom_top2);
					dialog.setMessage(getString(R.string.setting_shop_comment_0));
					dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {

						@Override
						public void onClickCustomDialog(CustomDialog.CustomAction sAction) {
							// Only action code 2 navigates away; any other action leaves the back
							// stack as it is.
							if (2 == sAction.action) {
								// The host is checked by simple class name before the cast, so the
								// TopActivity cast runs only in that activity.
								String cls = ShopStaffTopFragment.this.getActivity().getClass().getSimpleName();
								if (cls.equals("TopActivity")) {
									((TopActivity) ShopStaffTopFragment.this.getActivity()).popAllSubFragments();
								} else {
									// Pops the activity back stack to and including the entry with
									// id 0, removing every entry from that one up.
									getActivity().getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								}

							}
						}
					});
					// Shown with this fragment's tag on the fragment manager that holds this
					// fragment.
					dialog.show(getFragmentManager(), getTag());
				}
			}
		});
		// The shop name view stays INVISIBLE on the staff detail path; the async staff query only
		// sets its text.
		mTextShopName = (TextView) v.findViewById(R.id.fragment_shop_detail_text_shop_name);
		mTextBrandName = (TextView) v.findViewById(R.id.fragment_shop_detail_text_brand_name);
		mTextBrandName.setVisibility(View.VISIBLE);

		TCommonSettingModel.ShopSettingModel ssm = AppConfig.getConfig().shopSettings.shopData;
		int res_SHOP_detail_otherTextColor = Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_otherTextColor);
		// ColorStateList uses the first state set that matches: a disabled button gets the disable
		// colour, an enabled pressed one the highlight colour, otherwise the normal colour.
		ColorStateList res_SHOP_detail_telButtonColor = new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {
				android.R.attr.state_pressed }, { android.R.attr.state_enabled } }, new int[] {
				Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_disableTelButtonColor),
				Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_highlightTelButtonColor),
				Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_telButtonColor) });
		ColorStateList res_SHOP_detail_locationButtonColor = new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {
				android.R.attr.state_pressed }, { android.R.attr.state_enabled } }, new int[] {
				Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_disableLocationButtonColor),
				Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_highlightLocationButtonColor),
				Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_locationButtonColor) });

		setupListeners();

		//【共通設定】ナビゲーションバーボタンハイライト
		setColorForHeaderButtonBack(v);
		//【共通設定】ナビゲーションバーメニューボタンハイライト
		setColorForHeaderButtonMenu(v);

		blogButton = (Button) v.findViewById(R.id.blog_button);
		// View.findViewById also matches the view's own id, so this returns blogButton itself and
		// the listener lands on the button.
		blogButton.findViewById(R.id.blog_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBlog();
			}
		});
		snapButton = (Button) v.findViewById(R.id.snap_button);
		// Same self-lookup as for the blog button; the listener goes on snapButton.
		snapButton.findViewById(R.id.snap_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSnap();
			}
		});

		shopImageView = (CustomInBoxImageView) v.findViewById(R.id.shop_image);

		TextView textView = (TextView) v.findViewById(R.id.shop_link_text);
		// Wraps the label in <u> to underline it. For "shop" or "staff" the layout text is then
		// replaced by a fixed Japanese label.
		textView.setText(Html.fromHtml("<u>" + textView.getText() + "</u>"));
		if(shopOrStaff.equals("shop")){
			textView.setText(Html.fromHtml("<u>" + "ショップ情報をみる" + "</u>"));
		}else if(shopOrStaff.equals("staff")){
			textView.setText(Html.fromHtml("<u>" + "スタッフ情報をみる" + "</u>"));
		}
		// Opens ShopDetailFragment as a sub-fragment with only the shop id; a StackEntry keyed by
		// its simple class name records it.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle arguments = new Bundle();
				arguments.putString(EXTRAS_SHOP_ID,mShopId);

				Fragment fragment = new ShopDetailFragment();
				fragment.setArguments(arguments);

				StackEntry entry = new StackEntry(fragment.getClass().getSimpleName(), arguments);
				showSubFragment(fragment,entry);
			}
		});

		return v;
	}
	/**
	 * Required; set in onCreate, where a null value throws.
	 */
	private String mShopId;
	@Override
	public void onStart() {
		super.onStart();
		// Hides the tab menu with animation while this page is started; getActivity can be null
		// after detach, hence the check.
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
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

		// Loading view is shown on every resume. showDetail hides it again, either now with
		// bridged data or once the fetch returns.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);

		// Only unloaded data triggers the fetch. Returning to the page with mShopData set
		// re-renders it and, through showDetail, recreates the blog grid.
		if (mShopData == null) {
			mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopDetailModel.class, mShopListListener);
		} else {
			showDetail(mShopData);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Flags are raised once per follow session: one or more follow taps set mReloadNew, and it
		// is cleared here after the shared refresh keys are written.
		if (mReloadNew) {
			Log.d("TEST","followed");
			// フォローボタンで状態を変更した場合には、TOP画面フォロー更新
			mSetting.setBoolean("need_to_refresh_shop_follow", true);
			mSetting.setBoolean("need_to_refresh_blog_followshop", true);
			mSetting.setBoolean("need_to_refresh_news_follow", true);
			mSetting.setBoolean("need_to_refresh_message_follow", true);
			mSetting.setBoolean("need_to_refresh_coupon", true);
			// スタイリングフォローも更新
			mSetting.setBoolean("need_to_refresh_styling_follow", true);
			mSetting.setBoolean("followed_shop", true);

			mReloadNew = false;
			// Asks the host to recheck new-item status after the follow change.
			if (getActivity() != null) {
				((EFBaseActivity) getActivity()).checkNewStatus();
			}
		}
	}

	private void setupListeners() {
		// Stores the response data into mShopData before rendering, so later resumes skip the
		// network request.
		mShopListListener = new FailOverOnLoadListener<ShopDetailModel>(this.getActivity(), mClient) {
			@Override
			public void onLoad(String aRequestUrl, ShopDetailModel aModel) {
				Log.d(TAG, "mShopListListener　onLoad()");
				mShopData = aModel.getData();
				showDetail(mShopData);
			}
		};
	}

	/**
	 * Fills image, name, description and follow state straight from the given data. Staff images
	 * get a circular Picasso transform, and shop images go through mHICM with a fade-in animation.
	 */
	private void showStaffDetail(ShopListModel.ShopData data){
		// 画像
		ArrayList<ImageData> imgs = data.getImages();
		if (imgs != null && data.getImages().size() > 0 && data.getImages().get(0).getUrl() != null) {
			String url = data.getImages().get(0).getUrl();
			if(shopOrStaff.equals("staff")){
				Picasso.get().load(url)
						.placeholder(R.drawable.nowloading)
						.transform(new CircleTransform())
						.into(shopImageView);
			}else{
				mHICM.request(url, shopImageView, R.anim.image_faidin);
			}
			shopImageView.setVisibility(View.VISIBLE);
		} else {
			shopImageView.setVisibility(View.GONE);
		}

		// 店舗名
		if(data.getName() != null){
			mStaffTextTitle.setVisibility(View.VISIBLE);
			mStaffTextTitle.setText(data.getName());
		}
		// INVISIBLE rather than GONE keeps the name line's space in the layout.
		mTextShopName.setVisibility(View.INVISIBLE);

		// 詳細
		if (data.getDescription() != null && data.getDescription().length() > 0) {
			mTextDetail.setVisibility(View.VISIBLE);
			mTextDetail.setText(data.getDescription());
		} else {
			mTextDetail.setVisibility(View.GONE);
		}


		// フォロー
		boolean followed = (data.isFollow() != null && data.isFollow()) || (data.isFollowed() != null && data.isFollowed());
		// The button is checked if either isFollow or isFollowed is true. A null Boolean counts as
		// false, and the result is passed with the id to mRPM.isFollow.
		mButtonFollowed.setChecked(mRPM.isFollow(data.getId(), followed));

	}


	/**
	 * Ignored when the fragment is not attached, because the async fetch can finish after detach.
	 */
	private void showDetail(ShopListModel.ShopData data) {
		if(!isAdded()){
			return;
		}

		// Staff-mode builds with a staff pathname look the staff member up by tag. All other cases
		// render the passed data directly through showStaffDetail.
		if(MainApplication.getAutoConfig().isStaffMode()){
			// スタッフの場合はタグで検索してスタッフ情報を取得する
			if (shopOrStaff.equals("staff") && mStaffPathname != null) {
				RequestUrlUtil requestlURL = new RequestUrlUtil();

				requestlURL.setUrl(AppConfig.getURLShopsForGET());
				requestlURL.putParam("_execution_mode", "production");

				// Queries the shops list filtered by the staff pathname as a tag, in production
				// execution mode, with content, like and using_to included.
				requestlURL.putParam("tags", mStaffPathname);
				requestlURL.putParam("with", "content,like,using_to");

				if (data.getName() != null && data.getName().length() > 0) {
					mTextShopName.setText(data.getName());
				}

				// This callback fills the staff views later. The shared steps below it, including
				// showBlog, run right away without waiting.
				mClient.requestCachelessGet(requestlURL.getGetUrl(), ShopListModel.class, new FailOverOnLoadListener<ShopListModel>(getContext(), mClient) {
							@Override
							public void onLoad(String aRequestUrl, ShopListModel list) {
								// Only the first match is used; an empty result leaves the staff
								// views and mStaffData unchanged.
								if (list.getData().size() > 0) {
									ShopListModel.ShopData data = list.getData().get(0);
									mStaffData = data;

									// 店舗名
									if (data.getName() != null) {
										mStaffTextTitle.setText(data.getName());
									}

									// 詳細
									if (data.getDescription() != null && data.getDescription().length() > 0) {
										mTextDetail.setVisibility(View.VISIBLE);
										mTextDetail.setText(data.getDescription());
									} else {
										mTextDetail.setVisibility(View.GONE);
									}

									// 画像

									if (data.getImages() != null && data.getImages().size() > 0 && data.getImages().get(0).getUrl() != null) {
										// Unlike showStaffDetail, a missing image URL leaves the
										// image view's visibility as it is.
										Log.d("staff image", data.getImages().get(0).getUrl());
										Picasso.get().load(data.getImages().get(0).getUrl())
												.placeholder(R.drawable.nowloading)
												.transform(new CircleTransform())
												.into(shopImageView);
									}

									// フォロー

									boolean followed = (data.isFollow() != null && data.isFollow()) || (data.isFollowed() != null && data.isFollowed());

									// Same follow rule as showStaffDetail, using the staff
									// record's flags and id.
									mButtonFollowed.setChecked(mRPM.isFollow(data.getId(), followed));

								}
							}
						}
				);
			} else {
				showStaffDetail(data);
			}
		}else{
			showStaffDetail(data);
		}
		// Shows the first brand's name only. Without brands the text view keeps its layout text
		// while staying visible.
		if(data.getBrands() != null
				&& data.getBrands().size() > 0
				&& data.getBrands().get(0).getName() != null){
			mTextBrandName.setText(data.getBrands().get(0).getName());
		}

		if (data.getZipcode() != null && data.getZipcode().length() != 0) {
			String zipcode = data.getZipcode();
		}

		if (data.getAddress1() != null && data.getAddress1().length() != 0) {
			String address1 = data.getAddress1();
		}

		if (data.getAddress2() != null && data.getAddress2().length() != 0) {
			String address2 = data.getAddress2();
		}

		if (data.getRegion_name() != null && data.getRegion_name().length() != 0) {
			String region_name = data.getRegion_name();

		}
		// Swaps the loading view for the body only after the synchronous steps above.
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);

		// The Blog tab is always the default selection after rendering.
		showBlog();

	}

	/**
	 * Returns true when any tag's pathname equals pathName exactly; null list or null pathName
	 * gives false.
	 */
	private boolean checkSV(ArrayList<TagsListModel.TagsData> input, String pathName){
		if(input == null || pathName == null)
			return false;

		for(TagsListModel.TagsData data : input){
			if(data.getPathname() != null && pathName.equals(data.getPathname())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads a drawable by resource id without a theme.
	 */
	private Drawable getDrawableExtra(Resources res, int value) {
		return ResourcesCompat.getDrawable(res, value, null);
	}

	/**
	 * Marks Blog as selected by pressed state, background and white text, and resets Snap. It then
	 * replaces the child content with a new BlogGridFragment.
	 */
	private void showBlog() {
		blogButton.setPressed(true);
		snapButton.setPressed(false);
		blogButton.setBackgroundResource(R.color.shop_staff_top_button_selected);
		snapButton.setBackgroundResource(R.color.shop_staff_top_button);
		blogButton.setTextColor(getResources().getColor(R.color.white));
		snapButton.setTextColor(getResources().getColor(R.color.template_navigationbar_title_fontColor));

		BlogGridFragment fragment = new BlogGridFragment();
		Bundle b = new Bundle();
		AutoBuildConfigModel abe = MainApplication.getAutoConfig();
		// Defaults to shop mode. Staff mode and the pathname are sent only when the build is in
		// staff mode and a staff pathname exists.
		b.putString("extra_mode","mode_shop");

		if (abe.isStaffMode() && mStaffPathname != null) {
			b.putString("extra_mode","mode_staff");
			b.putString("pathname",mStaffPathname);
		}
		b.putString("extras_shop_or_staff",shopOrStaff);
		b.putString("extras_id",mShopId);
		fragment.setArguments(b);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		// Each tab switch adds a child back-stack entry, so back steps through earlier tab
		// selections.
		ft.addToBackStack(null);
		ft.commit();
	}
	/**
	 * Mirror of showBlog for the Snap tab; it hosts StylingGridFragment with its title and menu
	 * hidden.
	 */
	private void showSnap() {
		// Reads mShopData directly, so the tag scan needs shop data to be loaded. Matching is by
		// the staff_pathname_prefix string resource.
		ArrayList<TagsListModel.TagsData> tags = mShopData.getTags() != null ? mShopData.getTags() : new ArrayList<TagsListModel.TagsData>();
		ArrayList<String> stafflist = new ArrayList<String>();
		for(TagsListModel.TagsData dt : tags){

			if(dt.getPathname() != null && dt.getPathname().startsWith(this.getString(R.string.staff_pathname_prefix))){
				stafflist.add(dt.getName());
			}

		}

		blogButton.setPressed(false);
		snapButton.setPressed(true);
		blogButton.setBackgroundResource(R.color.shop_staff_top_button);
		snapButton.setBackgroundResource(R.color.shop_staff_top_button_selected);
		snapButton.setTextColor(getResources().getColor(R.color.white));
		blogButton.setTextColor(getResources().getColor(R.color.template_navigationbar_title_fontColor));

		Bundle bundle = new Bundle();

		AutoBuildConfigModel abe = MainApplication.getAutoConfig();
		bundle.putString("extra_mode","mode_staff");
		bundle.putBoolean("extra_show_title", false);
		bundle.putBoolean("extra_show_menu", false);

		// Unlike showBlog, the staff pathname alone picks staff mode here, with no build-mode
		// check. Without it the grid is filtered by shop id.
		if (mStaffPathname != null ) {
			bundle.putString("extra_mode","mode_staff");
			bundle.putString("pathname",mStaffPathname);
			Log.d("staffpathname",mStaffPathname);
		} else {
			bundle.putString("extra_mode","mode_shop");
			bundle.putString("extras_id",mShopId);
		}
		bundle.putString("extras_shop_or_staff",shopOrStaff);
		// Replaces whatever grid currently sits in R.id.content and adds the change to the child
		// back stack.
		StylingGridFragment f = new StylingGridFragment();
		f.setArguments(bundle);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.content, f);
		ft.addToBackStack(null);
		ft.commit();

	}
}
