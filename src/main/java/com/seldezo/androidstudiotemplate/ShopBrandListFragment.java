/*
 * Lists brands from the brands endpoint, and a tap opens ShopListFragment as a sub-screen with
 * that brand's id, name, logo and mode. onCreate turns the arguments into flags. onCreateView
 * builds the header from shopSettings and wires up the list. onResume fetches only while the
 * adapter is empty, and showList switches between the loading, body and empty groups once data or
 * a failure arrives. Follow mode comes from either of two arguments, and it changes both the
 * header image and the mode of the shop list it opens.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandAdapter;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.BrandListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * ブランドから店舗を探す：ブランド一覧を出し、選んだブランドの店舗一覧（ShopListFragment）を開く。
 * フォロー設定から来たとき（extras_with_tags_brand_follow / extras_blog_followshop）は
 * フォローボタンつきの店舗一覧（FOLLOWBRAND）を開く。
 */
public class ShopBrandListFragment extends EFBaseCustomFragment {

    public static final String EXTRAS_WITH_TAGS_BRAND = "extras_with_tags_brand";
    /**
     * When this argument or ShopListFragment.EXTRAS_BLOG_FOLLOWSHOP is true, onCreate turns on
     * follow mode.
     */
    public static final String EXTRAS_WITH_TAGS_BRAND_FOLLOW = "extras_with_tags_brand_follow";

    private TCommonSettingModel mTabSetting;
    private BrandAdapter mAdapter;
    private PullToRefreshListView mList;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    /**
     * Chooses the FOLLOWBRAND mode and the follow header image instead of the plain brand list.
     */
    private boolean mFollowMode;
    /**
     * Read from the incoming EXTRAS_FOLLOW; follow mode forces the value passed on to true.
     */
    private boolean mFollow;
    private boolean mBlogFollowShop;
    /**
     * Forwarded unchanged to the shop list; it is null when the argument is absent.
     */
    private String shopOrStaff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().shopSettings;
        // The adapter is created here, once per fragment instance, so it outlives recreated views;
        // onResume uses its count to skip refetching.
        mAdapter = new BrandAdapter(getActivity(), R.layout.list_row_brand_text, mHICM);
        Bundle bundle = getArguments();
        // Without arguments every flag stays false and shopOrStaff stays null, which gives the
        // plain brand list.
        if (bundle != null) {
            mBlogFollowShop = bundle.getBoolean(ShopListFragment.EXTRAS_BLOG_FOLLOWSHOP, false);
            mFollowMode = bundle.getBoolean(EXTRAS_WITH_TAGS_BRAND_FOLLOW, false) || mBlogFollowShop;
            mFollow = bundle.getBoolean(ShopListFragment.EXTRAS_FOLLOW, false);
            shopOrStaff = bundle.getString(ShopMenuFragment.EXTRAS_SHOPP_OR_STAFF, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_list, container, false);
        mGroupLoading = view.findViewById(R.id.group_loading);
        mGroupBody = view.findViewById(R.id.group_body);
        mGroupEmpty = view.findViewById(R.id.body_empty);
        TextView emptyText = view.findViewById(R.id.body_empty_text);
        emptyText.setText(R.string.warning_empty);
        emptyText.setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);

        FrameLayout groupTitle = view.findViewById(R.id.group_title);
        ImageView imgTitle = view.findViewById(R.id.header_image_info);
        TextView txtTitle = view.findViewById(R.id.header_text_title);
        // A configured background image takes precedence over the background colour.
        if (mTabSetting.header.backgroundImage != null) {
            groupTitle.setBackground(ResourcesCompat.getDrawable(getResources(), mTabSetting.header.backgroundImage, null));
        } else {
            groupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (mTabSetting.header.titleImage != null) {
            imgTitle.setVisibility(View.VISIBLE);
            imgTitle.setImageDrawable(ResourcesCompat.getDrawable(getResources(), mTabSetting.header.titleImage, null));
            // Follow mode swaps in the follow-shop image only when a title image is configured; a
            // text title is left as configured.
            if (mFollowMode) {
                imgTitle.setImageResource(R.drawable.header_followshop);
            }
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(mTabSetting.header.titleText);
            txtTitle.setTextColor(mTabSetting.header.titleFontColor);
        }
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setBackButtonState(view);

        mList = view.findViewById(R.id.fragment_brand_list_list);
        mList.setShowIndicator(false);
        // Pull-to-refresh is off, so the brand list is loaded only from onResume.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 位置にはプルリフレッシュのヘッダーが含まれるため、ListView から項目を取る
                BrandData brand = (BrandData) mList.getRefreshableView().getItemAtPosition(position);
                Bundle args = new Bundle();
                // Example: opened from follow settings, the shop list gets FOLLOWBRAND mode;
                // otherwise it gets BRAND mode.
                args.putString(ShopListFragment.EXTRAS_MODE, mFollowMode ? ShopListFragment.EXTRAS_MODE_FOLLOWBRAND : ShopListFragment.EXTRAS_MODE_BRAND);
                args.putString(ShopListFragment.EXTRAS_BRAND_ID, brand.getId());
                args.putString(ShopListFragment.EXTRAS_BRAND_NAME, brand.getName());
                // The logo is optional; a brand without a first image leaves EXTRAS_BRAND_LOGO out
                // of the arguments.
                if (brand.getImageData(0) != null) {
                    args.putString(ShopListFragment.EXTRAS_BRAND_LOGO, brand.getImageData(0).getUrl());
                }
                // フォローボタンつきの一覧は現在のフォロー状態（with=follow）で取得する
                args.putBoolean(ShopListFragment.EXTRAS_FOLLOW, mFollow || mFollowMode);
                args.putBoolean(ShopListFragment.EXTRAS_BLOG_FOLLOWSHOP, mBlogFollowShop);
                args.putString(ShopMenuFragment.EXTRAS_SHOPP_OR_STAFF, shopOrStaff);
                Fragment fragment = new ShopListFragment();
                fragment.setArguments(args);
                // The fragment and the StackEntry share the same args bundle, and the entry names
                // the screen by its simple class name.
                showSubFragment(fragment, new StackEntry(fragment.getClass().getSimpleName(), args));
            }
        });
        setColorForHeaderButtonBack(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked for null before use; in SubActivity this call does nothing, because it has no
        // tab bar.
        if (mActivity != null) {
            mActivity.setVisibleTabMenuWithAnim(false);
        }
        // The list-view log goes out every time the screen starts, not only on the first load.
        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(), SendLogModelBuilder.getListViewLogModel(SLConst.UAConst.Kind.LISTVIEW,
                SLConst.UAConst.MediaContext.SHOP_LIST_BYBRAND, SLConst.UAConst.TriggerOperation.REFRESH, SLConst.UAConst.Resouce.BRAND, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 一覧を持っていれば再取得しない
        if (mAdapter.getCount() > 0) {
            showList();
            return;
        }
        // Only the loading group stays visible until the request ends.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty.setVisibility(View.GONE);
        RequestUrlUtil url = new RequestUrlUtil();
        url.setUrl(AppConfig.getURLBrandsForGET());
        url.putParam("_execution_mode", "production");
        // Both callbacks end in showList. On failure the adapter keeps its contents (empty at this
        // point), so the empty message appears after the base listener has handled the failure.
        mClient.requestGet(url.getGetUrl(), BrandListModel.class, new FailOverOnLoadListener<BrandListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorBody, int code, boolean offline) {
                super.onFailAccess(url, errorBody, code, offline);
                showList();
            }

            @Override
            public void onLoad(String url, BrandListModel data) {
                // Clearing first means a second response, for example from a resume while the
                // first request was still pending, replaces the rows instead of appending to them.
                mAdapter.clear();
                mAdapter.addAll(data.getData());
                showList();
            }
        });
    }

    /**
     * Shows the list once a load has finished, and shows the empty message when there are no
     * brands.
     */
    private void showList() {
        // 応答が画面を離れた後に届いたときはビューに触れない
        if (!isAdded() || getView() == null) {
            return;
        }
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
        // Example: with zero brands the body and the empty group are both visible; with three
        // brands the empty group is hidden.
        mGroupEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
