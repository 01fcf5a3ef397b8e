/*
 * Shows one shop's detail screen, with a map pin, contact rows, free text and a follow toggle.
 * onCreate reads the shop id and mode from the arguments and takes any shop data handed over
 * through ActivityBridgeData. onCreateView builds the header, buttons and click handlers, and adds
 * a map fragment when Play Services is available. onResume then requests the map and either shows
 * the handed-over data or fetches it through mShopListListener, whose onLoad stores the result and
 * calls showDetail. mShopData is read by showDetail and by every click handler, and mReloadNew
 * carries a follow change from the follow click to onPause.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonDetailModel;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ShopDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment for the shop detail screen; it relies on the inherited mClient for HTTP requests, mRPM
 * for follow requests and state, and mSetting for stored flags.
 */
public class ShopDetailFragment extends EFBaseCustomFragment {

    /**
     * Required argument; onCreate throws a RuntimeException when it is missing.
     */
    public static final String EXTRAS_SHOP_ID = "extras_shop_id";
    /**
     * When true, onCreateView removes the header menu button from the layout.
     */
    public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";

    /**
     * Argument key for the mode string; the four values below map to Mode, and any other value,
     * including an absent one, gives Mode.ALL.
     */
    public static final String EXTRAS_MODE = "extras_mode";
    public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
    public static final String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
    public static final String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";
    public static final String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";

    public static final String EXTRAS_BRAND_NAME = "extras_brand_name";


    private RequestUrlUtil mRequestURL;
    private String mBrandName;
    /**
     * Stays null until bridge data or a network load supplies it; once set, showDetail and the
     * call, map and follow handlers all read it.
     */
    private ShopListModel.ShopData mShopData = null;
    /**
     * Set only in onMapReady; if showDetail runs before that, the resulting exception is caught
     * there, which disables the map button and hides the map view.
     */
    private GoogleMap mMap;
    /**
     * Null when Play Services was not reported available in onCreateView; onResume uses that null
     * to choose the no-map toast.
     */
    private SupportMapFragment mSMF;
    /**
     * Created in setupListeners during onCreateView, so it exists before onResume passes it to the
     * detail request.
     */
    private FailOverOnLoadListener<ShopDetailModel> mShopListListener;

    private ImageView mHeaderImageLogo;
    private TextView mHeaderTextTitle;

    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ImageButton mButtonCall;
    private ImageButton mButtonMap;
    private CommonFollowButton mButtonFollowed;

    private TextView mTextBrandName;
    private TextView mTextShopName;
    private TextView mTextAddress;
    private TextView mTextTel;
    private TextView mTextHours;
    private TableRow mTextBlog;
    private TextView mTextFreeText;

    private ImageView mImageBrandLogo;

    /**
     * Set by each follow or unfollow click and consumed in onPause, which turns it into refresh
     * flags for other screens.
     */
    private boolean mReloadNew = false;

    private NewStatusManager mNewNewsMan;
    private NewStatusManager mNewCouponMan;

    private TextView shopDetailTextView;

    private Mode mMode;

    private boolean mBlogFollowShop = false;

    /**
     * All four follow modes act the same here: they remove the header menu button and replace the
     * header title image.
     */
    private enum Mode {
        ALL,
        FOLLOW,
        FOLLOWGPS,
        FOLLOWBRAND,
        FOLLOWREGION,

    }


    /**
     * Loaded lazily in onCreateView, so a recreated view keeps the settings object it already has.
     */
    private TCommonSettingModel mTabSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getArguments();
        // Fails fast without arguments, before any state is read; the message is the same as for a
        // missing shop id.
        if (extras == null) {
            throw new RuntimeException("need EXTRAS_SHOP_ID");
        }

        // The comparisons call equals on the constants, so a null mode string falls through to ALL
        // without an exception.
        String mode = extras.getString(EXTRAS_MODE);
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

        mBlogFollowShop = extras.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);


        mShopId = extras.getString(EXTRAS_SHOP_ID);
        if (mShopId == null) {
            throw new RuntimeException("need EXTRAS_SHOP_ID");
        }
        // The shared static field is read and then cleared, so the hand-over is consumed once; a
        // later detail screen opened without new bridge data fetches from the network instead.
        mShopData = ActivityBridgeData.shopData;
        ActivityBridgeData.shopData = null;

        AppConfig.getConfig();

        // ニュース未読フラグ 保存期間2週間
        mNewNewsMan = new NewStatusManager(getActivity(),
                "pref_new_news_manager",
                1209600000L);

        // クーポン未読フラグ 保存期間2週間
        mNewCouponMan = new NewStatusManager(getActivity(),
                "pref_new_coupon_manager",
                1209600000L);

        // The detail URL is the GET base URL with the shop id appended directly.
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLShopDetailBaseForGET() + mShopId);
        // With bridge data present, a cacheless GET is sent here with a null listener; the screen
        // itself is filled from the bridge data in onResume.
        if (mShopData != null) {
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopDetailModel.class, null);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflates without attaching; the returned root is attached by the fragment framework.
        final View root = inflater.inflate(R.layout.fragment_shop_detail, container, false);

        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().shopSettings;
        }

        CommonDetailModel cm =AppConfig.getConfig().commonDetailModelData;
        // The shop image and link text are always hidden on this screen.
        root.findViewById(R.id.shop_image).setVisibility(View.GONE);
        root.findViewById(R.id.shop_link_text).setVisibility(View.GONE);

        root.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        root.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // INVISIBLE keeps the button's space in the header, while the blog and follow cases below
        // use GONE to collapse it.
        root.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);

        if (mBlogFollowShop == true) {
            root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }

        switch (mMode) {
            case FOLLOW:
            case FOLLOWGPS:
            case FOLLOWREGION:
            case FOLLOWBRAND:
                root.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The listener is attached even when the button is hidden; it casts the host to
        // EFBaseActivity to open the side menu.
        root.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(v);
            }
        });

        shopDetailTextView = root.findViewById(R.id.shop_detail_text);

        // ヘッダ
        final FrameLayout groupTitle = root.findViewById(R.id.group_title);
        final ImageView headerImageInfo = root.findViewById(R.id.header_image_info);

        final TextView headerTextTitle = root.findViewById(R.id.header_text_title);

        // A configured background image resource wins over the header background color.
        if (mTabSetting.header.backgroundImage != null) {
            Resources res1 = getResources();
            Drawable backgroundImage = getDrawableExtra(res1, mTabSetting.header.backgroundImage);
            groupTitle.setBackground(backgroundImage);
        } else {
            groupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // With a title image the image view is shown; otherwise the header falls back to the
        // configured title text and its color.
        if (mTabSetting.header.titleImage != null) {
            headerImageInfo.setVisibility(View.VISIBLE);
            Resources res1 = getResources();
            Drawable titleImage = getDrawableExtra(res1, mTabSetting.header.titleImage);
            headerImageInfo.setImageDrawable(titleImage);
            // In follow modes the configured title image is replaced by header_followshop right
            // after being set.
            switch (mMode) {
                case FOLLOWGPS:
                case FOLLOW:
                case FOLLOWREGION:
                case FOLLOWBRAND:
                    headerImageInfo.setImageResource(R.drawable.header_followshop);
                    break;
                default:
                    break;
            }
        } else {
            headerTextTitle.setVisibility(View.VISIBLE);
            headerTextTitle.setText(mTabSetting.header.titleText);
            headerTextTitle.setTextColor(mTabSetting.header.titleFontColor);
        }

        // Opens ShopStaffTopFragment for this shop, with "shop" as the shop-or-staff marker,
        // pushed through showSubFragment with a stack entry named after the fragment class.
        root.findViewById(R.id.shop_detail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Bundle b = new Bundle();
                b.putString(EXTRAS_SHOP_ID, mShopId);
                b.putString("extras_shop_or_staff", "shop");

                final Fragment f = new ShopStaffTopFragment();
                f.setArguments(b);
                StackEntry entry = new StackEntry(f.getClass().getSimpleName(), b);
                showSubFragment(f, entry);

            }
        });

        // Opens ShopStaffListFragment for this shop through the same sub-fragment stack.
        root.findViewById(R.id.staff_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle b = new Bundle();
                b.putString(EXTRAS_SHOP_ID, mShopId);

                final Fragment f = new ShopStaffListFragment();
                f.setArguments(b);
                StackEntry entry = new StackEntry(f.getClass().getSimpleName(), b);
                showSubFragment(f, entry);
            }
        });


        mGroupLoading = (ViewGroup) root.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) root.findViewById(R.id.group_body);

        mButtonFollowed = (CommonFollowButton) root.findViewById(R.id.fragment_shop_detail_button_follow);
        // Follow toggle: logs the action, updates the local shop data, queues a PUT through mRPM,
        // marks a reload for onPause, and on follow only shows a confirmation dialog.
        mButtonFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // b is the checked state read from the button when the click arrives; true means
                // follow and false means unfollow.
                boolean b = ((CommonFollowButton) v).isChecked();

                String targetId = mShopData.getId();

                EverforthSendLog ueverforthSendLog = EverforthSendLog.getInstance(getActivity());
                ueverforthSendLog.sendAction(getActivity(),SendLogModelBuilder.getActionLogModel(
                        b ? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW,
                        SLConst.UAConst.MediaContext.SHOP_DETAIL,
                        SLConst.UAConst.Resouce.SHOP,
                        targetId
                ));


                // Both follow flags are set because showDetail treats the shop as followed when
                // either one is true.
                mShopData.setFollow(b);
                mShopData.setFollowed(b);

                // The request is queued in mRPM, whose isFollow result showDetail later uses for
                // the checkbox.
                mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), targetId, "PUT", "follow", b, "shop_follow");

                mReloadNew = true;
                if (b) {
                    CustomDialog dialog = new CustomDialog();
                    dialog.setResouce(R.layout.dialog_custom_top2);
                    dialog.setMessage(getString(R.string.setting_shop_comment_0));
                    dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                        @Override
                        public void onClickCustomDialog(CustomDialog.CustomAction action) {
                            // Action 2 leaves the screen: on TopActivity all sub-fragments are
                            // popped; otherwise the whole back stack is popped, including entry 0.
                            if (2 == action.action) {
                                if (getActivity().getClass().getSimpleName().equals("TopActivity")) {
                                    ((TopActivity) getActivity()).popAllSubFragments();
                                } else {
                                    getActivity().getSupportFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), getTag());

                }


            }
        });

        mTextShopName = (TextView) root.findViewById(R.id.fragment_shop_detail_text_shop_name);
        mTextShopName.setTextColor(cm.detail_titleTextColor);

        mTextBrandName = (TextView) root.findViewById(R.id.fragment_shop_detail_text_brand_name);
        mTextBrandName.setTextColor(cm.detail_brandTextColor);

        // The brand name row is shown only when the app's scopeType equals 2.
        mTextBrandName.setVisibility(
                MainApplication.getAutoConfig().scopeType == 2 ? View.VISIBLE : View.GONE
        );

        TextView mTextLabelAddress = (TextView) root.findViewById(R.id.fragment_shop_detail_label_address);
        mTextAddress = (TextView) root.findViewById(R.id.fragment_shop_detail_text_address);

        TextView mTextLabelTel = (TextView) root.findViewById(R.id.fragment_shop_detail_label_tel);
        mTextTel = (TextView) root.findViewById(R.id.fragment_shop_detail_text_tel);

        TextView mTextLabelHours = (TextView) root.findViewById(R.id.fragment_shop_detail_label_business_hours);
        mTextHours = (TextView) root.findViewById(R.id.fragment_shop_detail_text_business_hours);

        mTextBlog = (TableRow) root.findViewById(R.id.fragment_shop_detail_text_blog);

        TextView mTextLabelFreeText = (TextView) root.findViewById(R.id.fragment_shop_detail_label_free_text);
        mTextFreeText = (TextView) root.findViewById(R.id.fragment_shop_detail_text_free_text);
        // Hidden until showDetail finds a non-empty freetext1.
        mTextFreeText.setVisibility(View.GONE);

        mButtonCall = (ImageButton) root.findViewById(R.id.fragment_shop_detail_button_call);
        mButtonMap = (ImageButton) root.findViewById(R.id.fragment_shop_detail_button_map);

        TCommonSettingModel.ShopSettingModel sm = AppConfig.getConfig().shopSettings.shopData;

        {
            // Labels and values share one parsed color; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            int otherTextColor =   Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_otherTextColor);
            mTextLabelAddress.setTextColor(otherTextColor);
            mTextAddress.setTextColor(otherTextColor);
            mTextLabelTel.setTextColor(otherTextColor);
            mTextTel.setTextColor(otherTextColor);
            mTextLabelHours.setTextColor(otherTextColor);
            mTextHours.setTextColor(otherTextColor);
            mTextLabelFreeText.setTextColor(otherTextColor);
            mTextFreeText.setTextColor(otherTextColor);

            // A ColorStateList uses the first state set that matches, so disabled comes first,
            // then pressed, then enabled; with enabled listed before pressed, the pressed color
            // would never show.
            Drawable tel = mButtonCall.getBackground();
            DrawableCompat.setTintList(tel, new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_pressed}, //pressed
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[] {
                            Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_disableTelButtonColor),
                            Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_highlightTelButtonColor),
                            Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_telButtonColor),

                    }
            ));
            // SRC_IN keeps the background's shape and paints it entirely in the tint color.
            DrawableCompat.setTintMode(tel, PorterDuff.Mode.SRC_IN);
            mButtonCall.setBackground(tel);

            Drawable loc = mButtonMap.getBackground();
            DrawableCompat.setTintList(loc, new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_pressed}, //pressed
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[] {
                            Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_disableLocationButtonColor),
                            Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_highlightLocationButtonColor),
                            Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_detail_locationButtonColor),
                    }
            ));
            DrawableCompat.setTintMode(loc, PorterDuff.Mode.SRC_IN);
            mButtonMap.setBackground(loc);
        }

        // Logs the map view with "lat,lon" as the value, then opens a geo URI; for lat 35.0 and
        // lon 139.0 the URI is geo:0,0?q=35.0,139.0&z=15.
        mButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EverforthSendLog ueverforthSendLog = EverforthSendLog.getInstance(getActivity());
                ueverforthSendLog.sendAction(getActivity(),SendLogModelBuilder.getActionLogWithMediatorModel(
                        SLConst.UAConst.Kind.REFER,
                        SLConst.UAConst.MediaContext.SHOP_DETAIL,
                        SLConst.UAConst.Resouce.MAP,
                        "",
                        mShopData.getLatitude()+","+mShopData.getLongitude(),
                        SLConst.UAConst.Mediator.SHOP,
                        mShopData.getId()
                ));

                String uri = "geo:0,0?q="+mShopData.getLatitude()+","+mShopData.getLongitude()+"&z=15";

                // ACTION_VIEW with the geo URI lets the system choose the map app; startActivity
                // throws ActivityNotFoundException if none handles it.
                Intent intent0 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent0);
            }
        });

        mButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String tel = mShopData.getTel().trim().replace("　", "");

                EverforthSendLog ueverforthSendLog = EverforthSendLog.getInstance(getActivity());
                ueverforthSendLog.sendAction(getActivity(),SendLogModelBuilder.getActionLogWithMediatorModel(
                        SLConst.UAConst.Kind.REFER,
                        SLConst.UAConst.MediaContext.SHOP_DETAIL,
                        SLConst.UAConst.Resouce.PHONENUMBER,
                        "",
                        tel,
                        SLConst.UAConst.Mediator.SHOP,
                        mShopData.getId()
                ));

                // The tel: URI opens the dialer with the number and does not place the call
                // itself.
                String uri = "tel:" + tel;

                Intent intent0 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent0);
            }
        });

        // Both buttons start disabled; showDetail enables the map button after a successful map
        // update and the call button only when a phone number exists.
        mButtonCall.setEnabled(false);
        mButtonMap.setEnabled(false);

        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // On success a new SupportMapFragment replaces the map container through the child
        // fragment manager, so it lives and dies with this fragment.
        if (resultCode == ConnectionResult.SUCCESS) {
            mSMF = SupportMapFragment.newInstance();
            final FragmentManager fmgr = this.getChildFragmentManager();
            final FragmentTransaction ftx = fmgr.beginTransaction();
            ftx.replace(R.id.fragment_shop_detail_fragment_map, mSMF);
            ftx.commit();
        } else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            // The first dialog is only checked for null; a second one, built with request code 1
            // and an empty cancel listener, is the one shown.
            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
            if (dlg != null) {
                dlg =
                        GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 1,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(final DialogInterface dialog) {
                                    }
                                });
                dlg.show();
            }
        } else {
            // For unrecoverable errors a toast is shown and mSMF stays null, which leads onResume
            // to the no-map toast.
            Toast.makeText(getActivity(), "Google Play Services is not available.",
                    Toast.LENGTH_LONG).show();
        }

        // Must run before onResume, which passes mShopListListener to the detail request.
        setupListeners();


        setColorForHeaderButtonBack(root);
        setColorForHeaderButtonMenu(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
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

        // Google Play Services が利用できないときの対応
        if (mSMF != null) {
            // The callback keeps the map, sets zoom 15, and hides the map view until showDetail
            // places the marker, then shows any data already present so the pin appears even when
            // the data came first.
            mSMF.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(15));

                    mSMF.getView().setVisibility(View.INVISIBLE);
                    if (mShopData != null) {
                        showDetail(mShopData);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(),
                    "\u304a\u4f7f\u3044\u306e\u7aef\u672b\u3067\u306f\u3001MAP\u304c\u8868\u793a\u3055\u308c\u307e\u305b\u3093\u3002\n\u3054\u4e86\u627f\u304f\u3060\u3055\u3044\u307e\u305b",
                    Toast.LENGTH_LONG).show();
        }

        // Loading stays visible until showDetail swaps it for the body at its end.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody.setVisibility(View.GONE);

        // Without data, the cacheless request goes through mShopListListener, which calls
        // showDetail on success.
        if (mShopData == null) {
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopDetailModel.class, mShopListListener);
        } else {
            showDetail(mShopData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mReloadNew == true) {
            Log.d("TEST", "followed");
            mSetting.setBoolean("need_to_refresh_shop_follow", true);
            mSetting.setBoolean("need_to_refresh_blog_followshop", true);
            mSetting.setBoolean("need_to_refresh_news_follow", true);
            mSetting.setBoolean("need_to_refresh_message_follow", true);
            mSetting.setBoolean("need_to_refresh_coupon", true);
            mSetting.setBoolean("need_to_refresh_styling_follow", true);
            mSetting.setBoolean("followed_shop", true);
            // Reset so a later pause without a new follow change does not set the flags again.
            mReloadNew = false;
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).checkNewStatus();
            }
        }
    }

    private void setupListeners() {
        // FailOverOnLoadListener is built with the activity and mClient; onLoad replaces mShopData
        // with the server's shop data and shows it.
        mShopListListener = new FailOverOnLoadListener<ShopDetailModel>(getActivity(), mClient) {
            @Override
            public void onLoad(final String url, final ShopDetailModel data) {
                Log.d(TAG, "mShopListListener　onLoad()");
                mShopData = data.getData();
                showDetail(mShopData);
            }
        };
    }

    private void showDetail(final ShopListModel.ShopData data) {
        // Returns when the fragment is not attached, since the resource and view work below needs
        // a host.
        if (!isAdded()) {
            return;
        }
        try {
            // Double.valueOf throws on a non-numeric coordinate and on null, and both land in the
            // catch below.
            final Double lat = Double.valueOf(data.getLatitude());
            final Double lon = Double.valueOf(data.getLongitude());
            final LatLng p = new LatLng(lat, lon);

            // Clearing first keeps exactly one marker when showDetail runs more than once, for
            // example from onMapReady and again from onResume.
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(p));
            // Moves to the shop at zoom 15 over 1000 ms, with no completion callback.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p, 15),
                    1000,
                    null);

            // whether to show the zoom controls.
            mMap.getUiSettings().setZoomControlsEnabled(false);

            mButtonMap.setEnabled(true);

            mSMF.getView().setVisibility(View.VISIBLE);
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
            mButtonMap.setEnabled(false);
            if (mSMF != null) {
                final View v = mSMF.getView();
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }

        shopDetailTextView.setText(data.getDescription());

        // Shows only the first brand's name, and only when the list is non-empty and that name is
        // not null.
        if ((data.getBrands() != null && data.getBrands().size() > 0) && ((BrandData) data.getBrands().get(0)).getName() != null) {
            mTextBrandName.setText(((BrandData) data.getBrands().get(0)).getName());
        }

        if (data.getName() != null && data.getName().length() > 0) {
            mTextShopName.setText(data.getName());
        }

        // Builds the address as zipcode plus a newline, then region, address1 and address2 joined
        // with no separator; zipcode Z, region R and address1 A give "Z\nRA", and empty parts are
        // skipped.
        String address = "";
        final String eol = "\n";


        if (data.getZipcode() != null && data.getZipcode().length() != 0) {
            address = data.getZipcode() + eol;
        }
        if (data.getRegion_name() != null && data.getRegion_name().length() != 0) {
            address += data.getRegion_name();
        }
        if (data.getAddress1() != null && data.getAddress1().length() != 0) {
            address += data.getAddress1();
        }
        if (data.getAddress2() != null && data.getAddress2().length() != 0) {
            address += data.getAddress2();
        }

        mTextAddress.setText(address);

        String tel = data.getTel();
        // The number is cleaned the same way as in the call handler; a null or empty number blanks
        // the row and keeps the call button disabled.
        if (tel != null && !"".equals(tel)) {
            tel = tel.trim().replace("　", "");
            mTextTel.setText(tel);
            mButtonCall.setEnabled(true);
        } else {
            mTextTel.setText("");
            mButtonCall.setEnabled(false);
        }

        if (data.getOpen_hours() == null && "".equals(data.getOpen_hours())) {
            mTextHours.setText("");
        } else {
            mTextHours.setText(data.getOpen_hours());
        }


        if (data.getFreetext1() != null && data.getFreetext1().length() != 0) {
            final String _freeText1Url = data.getFreetext1();
            mTextBlog.setVisibility(View.VISIBLE);
            mTextFreeText.setVisibility(View.VISIBLE);
            if (_freeText1Url.contains("https://") || _freeText1Url.contains("http://")) {
                final SpannableString spannableString = new SpannableString(_freeText1Url);
                mTextFreeText.setText(spannableString);
                mTextFreeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "mShopBlogLink.setOnClickListener");

                        Intent b = new Intent(getActivity(), SubActivity.class);
                        b.putExtra("extras_fragment_name", InAppBrowzerFragment.class.getSimpleName());
                        b.putExtra("url", _freeText1Url);
                        startActivity(b);

                    }
                });
            } else {
                mTextFreeText.setText(_freeText1Url);
            }
        } else {
            mTextBlog.setVisibility(View.GONE);
        }

        // A null flag counts as false, so the shop is followed when either flag is true.
        boolean b = data.isFollow() != null && data.isFollow();
        b = b || (data.isFollowed() != null && data.isFollowed());

        // The checkbox shows mRPM.isFollow for this id, given the server-derived state b.
        mButtonFollowed.setChecked(mRPM.isFollow(data.getId(), b));

        // Swapping loading for body here means the body appears only after a full showDetail run.
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
    }


    /**
     * Log tag used by this fragment's Log calls.
     */
    private static final String TAG = "ShopDetailActivity";

    /**
     * Returns true when any tag in the list has a pathname equal to tag; a null list, a null tag
     * or no match gives false.
     */
    private boolean checkSV(ArrayList<TagsListModel.TagsData> tagsData, String tag) {
        if (tagsData != null && tag != null) {
            Iterator<TagsListModel.TagsData> it = tagsData.iterator();
            while (it.hasNext()) {
                TagsListModel.TagsData tagsModelData = it.next();

                if (tagsModelData.getPathname() != null && tag.equals(tagsModelData.getPathname())) {
                    return true;
                }
            }
        }

        return false;
    }

    private String mShopId;


    /**
     * Loads a drawable by resource id with no theme applied.
     */
    private Drawable getDrawableExtra(Resources res, int id) {
        return ResourcesCompat.getDrawable(res, id, null);
    }

    @Override
    public void initUI() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void reloadWithData(Bundle data) {

    }
}
