/*
 * Shows one level of an area tag tree as a list, keeping only areas that at least one shop is
 * tagged with, and lets the user drill down. onResume calls requestListData while the adapter is
 * empty. requestListData gets the tag tree for the current pathname, or uses a list handed over
 * through ActivityBridgeData, and also fetches the shop list. The two listeners built in
 * setupListeners each set a load flag and call showList, which waits for both flags before it
 * filters the area tags against the shops' tag pathnames and fills the adapter. Tapping a
 * childless tag opens a ShopListFragment for that area; tapping one with children pushes another
 * instance of this fragment for the child pathname.
 */
package com.seldezo.androidstudiotemplate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsAdapter;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TagsTreeModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EFBaseCustomFragment;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ShopAreaListNewFragment extends EFBaseCustomFragment {

    private static final String TAG = "ShopAreaListNewFragment";

    /**
     * Where a field follows a key, the field is filled from the matching argument in onCreate.
     */
    public static final String EXTRAS_WITH_TAGS_REGION = "extras_with_tags_region";
    public boolean mWithTagsRegion = false;
    public static final String EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW = "extras_with_tags_region_settingfollow";
    public boolean mWithTagsRegionSettingFollow = false;
    public static final String EXTRAS_WITH_TAGS_TYPE = "extras_with_tags_type";
    public boolean mWithTagsType = false;
    public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
    public boolean mBlogFollowShop = false;
    public static final String EXTRAS_REGION_ID = "extras_region_id";
    public static final String EXTRAS_REGION_NAME = "extras_region_name";
    public static final String EXTRAS_TYPE_ID = "extras_type_id";
    private String mTypeId;
    public static final String EXTRAS_TYPE_NAME = "extras_type_name";
    private String mTypeName;
    /**
     * Set only on bundles built for the next screen in the item click handler; onCreate never
     * reads it.
     */
    public static final String EXTRAS_MODE = "extras_mode";

    /**
     * mRequestURL fetches the tag tree under mPathname and mRequestURL2 fetches the shop list;
     * both are rebuilt on each onCreateView.
     */
    private RequestUrlUtil mRequestURL;
    private RequestUrlUtil mRequestURL2;
    private PullToRefreshListView mList;
    private TagsAdapter mAdapter;
    private ViewGroup mGroupBody,mGroupEmpty,mGroupLoading,mFooterLoading,mFooterBottom;
    /**
     * onCreate always sets mOnceRequest, which means one request of up to 1000 entries is the
     * whole load, so the scroll paging in onScroll never fires.
     */
    private boolean mLoading,mPullToRefresh,mEndOfFile,mOnceRequest;
    private FailOverOnLoadListener<TagsTreeModel> mAreaListListener;
    /**
     * Holds the direct children of the current pathname, either bridged from the caller or copied
     * from the tree response; null means the tree must be fetched.
     */
    private ArrayList<TagsListModel.TagsData> mTagsDatas;
    private FailOverOnLoadListener<ShopListModel> mShopListListener;
    private ArrayList<ShopListModel.ShopData> mShopdata;
    private TCommonSettingModel mTabSetting;
    private boolean mEnableMenu = true;
    private boolean mEnableRefreash = true;
    /**
     * showList renders only when both load flags are true. The shop flag starts true, but
     * requestListData clears it before any callback can run.
     */
    private Boolean mAreaListloadflag = false;
    private Boolean mShopListloadflag = true;
    /**
     * Root pathname used when no extras_pathname argument is given; child instances receive the
     * tapped tag's pathname.
     */
    private String mPathname = "company.shop.area";
    private String mAreaName = null;
    /**
     * Passed unchanged to both kinds of child screen, and may be null.
     */
    private String shopOrStaff;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView takes the header colours, images and title from this shared configuration.
        mTabSetting = AppConfig.getConfig().shopSettings;


        // The adapter is made here, not in onCreateView, so its rows outlive a destroyed view and
        // onResume can show them again without a new request.
        mAdapter = new TagsAdapter(getActivity().getApplicationContext(), R.layout.list_row_simple_allow);
        mAdapter.setMode(TagsAdapter.Mode.TAG_TITLE);


        // Without arguments every flag stays false, the pathname keeps its default and the type id
        // and name stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(EXTRAS_WITH_TAGS_REGION, false)) {
                mWithTagsRegion = true;
            }
            mWithTagsRegionSettingFollow = bundle.getBoolean(EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW, false);

            if (bundle.getBoolean(EXTRAS_WITH_TAGS_TYPE, false)) {
                mWithTagsType = true;
            }

            mBlogFollowShop = bundle.getBoolean(EXTRAS_BLOG_FOLLOWSHOP,false);


            // The type id and name are read only in type mode; otherwise no tags filter is added
            // to the shop request.
            if (mWithTagsType) {
                mTypeId = bundle.getString(EXTRAS_TYPE_ID);
                mTypeName = bundle.getString(EXTRAS_TYPE_NAME);
            }
            mPathname = bundle.getString("extras_pathname", mPathname);
            mAreaName = bundle.getString("extras_area_name");
            shopOrStaff = bundle.getString("extras_shop_or_staff",null);

        }


        // These assignments come after the arguments are read, so this screen always runs with no
        // side menu, no pull-to-refresh and no scroll paging, whatever the bundle holds.
        mEnableMenu = false;
        mEnableRefreash = false;
        mOnceRequest = true;

        // Takes a child list that a caller may have left in the static bridge and clears the
        // bridge, so a later instance does not reuse it; null here leads to a server fetch.
        mTagsDatas = ActivityBridgeData.tagsDatas;
        ActivityBridgeData.tagsDatas = null;
    }

    @Override
    public void initUI() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Both URLs must exist before requestListData runs, and onResume, which makes the first
        // request, comes after onCreateView.
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLTagsForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("pathname", mPathname);
        mRequestURL.putParam("scope", "tree");
        mRequestURL.putParam("start", 0);
        mRequestURL.putParam("limit", 1000);

        mRequestURL2 = new RequestUrlUtil();
        mRequestURL2.setUrl(AppConfig.getURLShopsForGET());
        mRequestURL2.putParam("_execution_mode", "production");
        mRequestURL2.putParam("start", 0);
        mRequestURL2.putParam("limit", 1000);
        // With a type id the shop list is narrowed to shops carrying that tag, so only areas
        // holding such shops survive the filter in showList.
        if (mWithTagsType) {
            // 業種絞り込み
            if (mTypeId != null) {
                mRequestURL2.putParam("tags", mTypeId);
            }
        }


        View view = inflater.inflate(R.layout.fragment_shop_regionlist, container, false);

        FrameLayout headerGroup = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView headerImage = (ImageView) view.findViewById(R.id.header_image_info);
        TextView headerText = (TextView) view.findViewById(R.id.header_text_title);
        // A configured background image takes priority over the background colour.
        if (mTabSetting.header.backgroundImage != null) {
            headerGroup.setBackground(getDrawableExtra(getResources(),mTabSetting.header.backgroundImage));
        } else {
            headerGroup.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (mTabSetting.header.titleImage != null) {
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setImageDrawable(getDrawableExtra(getResources(),mTabSetting.header.titleImage));
            // The fixed follow drawable replaces the configured title image only in this branch;
            // in the text branch the flag has no effect.
            if (mWithTagsRegionSettingFollow) {
                headerImage.setImageResource(R.drawable.header_followshop);
            }
        } else {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(mTabSetting.header.titleText);
            headerText.setTextColor(mTabSetting.header.titleFontColor);
        }

        // Only the loading group shows until onResume or showList switches to the body.
        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        // mEnableMenu is false after onCreate, so the back button is shown.
        if (mEnableMenu) {
            view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Each branch of the chain below sets the menu button to GONE, whichever follow flag is
        // set.
        view.findViewById(R.id.header_button_menu).setVisibility(View.VISIBLE);
        if (mWithTagsRegionSettingFollow) {
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else if (mBlogFollowShop) {
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        }
        view.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity)getActivity()).sideMenuOpen(v);
            }
        });

        mList = (PullToRefreshListView) view.findViewById(R.id.fragment_shop_regionlist_list);

        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);

        ((TextView)view.findViewById(R.id.body_empty_text)).setTextColor(AppConfig.getConfig().commonListModelData.list_emptyTextColor);

        // The footer is added as not selectable. Its loading view starts hidden because
        // mOnceRequest is set, and its bottom view is hidden while the menu is disabled.
        View footer = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footer, null, false);
        mFooterLoading = (ViewGroup) footer.findViewById(R.id.list_footer_loading);
        if (mOnceRequest || mEndOfFile) {
            mFooterLoading.setVisibility(View.GONE);
        } else {
            mFooterLoading.setVisibility(View.VISIBLE);
        }
        mFooterBottom = (ViewGroup) footer.findViewById(R.id.list_footer_bottom);
        if (!mEnableMenu) {
            mFooterBottom.setVisibility(View.GONE);
        } else {
            mFooterBottom.setVisibility(View.VISIBLE);
        }

        // After onCreate refresh is disabled, so only the DISABLED branch runs here; in the
        // listener, a pull during a load just ends the refresh animation.
        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!mLoading) {
                        mPullToRefresh = true;
                        requestListData();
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

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE : // 停止状態
                        if (mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL : // スクロール中
                        if (mEnableMenu) {
                        }
                        break;
                    case SCROLL_STATE_FLING : // スクロール中
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for the next page once the last row is visible, but the mOnceRequest check
                // stops this on this screen.
                if (!adapterIsEmpty() && totalItemCount > 0) {
                    if (totalItemCount == (firstVisibleItem + visibleItemCount)) { //for get NextPage
                        if (!mOnceRequest && !mLoading && !mEndOfFile) {
                            requestListData();
                        }
                    }
                }
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagsListModel.TagsData data = (TagsListModel.TagsData)((ListView) mList.getRefreshableView()).getItemAtPosition(position);

                // A tag with no children is a leaf area whose shops are listed; any other tag
                // opens the next level of the tree.
                if (data.getChildren().isEmpty()) {
                    // show shops from pathname
                    Bundle bundle = new Bundle();
                    bundle.putString("extras_area_id",data.getPathname());
                    bundle.putString("extras_area_name",data.getName());

                    // The mode is overwritten in order, so the last matching flag wins: region
                    // plus type gives extras_mode_type, and either follow flag replaces both with
                    // extras_mode_followregion.
                    if (mWithTagsRegion) {
                        bundle.putString(EXTRAS_MODE,"extras_mode_region");
                    }
                    if (mWithTagsType) {
                        bundle.putString(EXTRAS_TYPE_ID,mTypeId);
                        bundle.putString(EXTRAS_TYPE_NAME,mTypeName);
                        bundle.putString(EXTRAS_MODE,"extras_mode_type");
                    }
                    if (mWithTagsRegionSettingFollow || mBlogFollowShop) {
                        // フォロー処理
                        bundle.putString(EXTRAS_MODE,"extras_mode_followregion");
                        bundle.putBoolean(EXTRAS_BLOG_FOLLOWSHOP,true);
                    }
                    bundle.putString("extras_shop_or_staff",shopOrStaff);

                    Fragment subFragment = new ShopListFragment();
                    subFragment.setArguments(bundle);
                    StackEntry stackEntry = new StackEntry(subFragment.getClass().getSimpleName(), bundle);
                    showSubFragment(subFragment, stackEntry);
                } else {
                    // show tree from pathname
                    Bundle bundle = new Bundle();
                    // The child tree screen is always in region mode and carries the
                    // setting-follow flag; the type id, type name and blog-follow flag are not put
                    // in this bundle.
                    bundle.putBoolean(EXTRAS_WITH_TAGS_REGION,true);
                    bundle.putBoolean(EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW,false);
                    if (mWithTagsRegionSettingFollow) {
                        bundle.putBoolean(EXTRAS_WITH_TAGS_REGION_SETTINGFOLLOW,true);
                        bundle.putString(EXTRAS_MODE,"extras_mode_followregion");
                    }
                    // Nothing is placed in ActivityBridgeData, so the child fetches the tree for
                    // this pathname itself.
                    bundle.putString("extras_pathname", data.getPathname());
                    bundle.putString("extras_area_name",data.getName());
                    bundle.putString("extras_shop_or_staff",shopOrStaff);
                    Fragment subFragment = new ShopAreaListNewFragment();
                    subFragment.setArguments(bundle);
                    StackEntry stackEntry = new StackEntry(subFragment.getClass().getSimpleName(), bundle);
                    showSubFragment(subFragment, stackEntry);
                }

            }
        });

        mList.setAdapter(mAdapter);


        // Back and menu button colours are applied once the header views exist.
        setColorForHeaderButtonBack(view);
        setColorForHeaderButtonMenu(view);


        // The listeners must exist before onResume calls requestListData, which hands them to
        // mClient or calls the area listener directly.
        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and callbacks and drops view references, but mAdapter and the
        // loaded data stay. A late response still updates the adapter, because showList skips view
        // work while mList is null.
        super.onDestroyView();

        ((ListView) mList.getRefreshableView()).setAdapter(null);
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

    @Override
    public void onStart() {
        super.onStart();
        // mEnableMenu is false after onCreate, so the activity's tab menu is hidden with
        // animation.
        if (mEnableMenu) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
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


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume()");

        // A non-empty adapter, such as one kept after returning from a child screen, is shown
        // again without a new request; only an empty adapter triggers a load.
        if (adapterIsEmpty() || mPullToRefresh){
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }

        if (adapterIsEmpty()) {
            requestListData();
        }else{
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
        }
    }


    @Override
    public void reloadWithData(Bundle bundle) {

    }

    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;
        // On a pull-to-refresh both endpoints are cleared in mClient before they are requested
        // again.
        if (mPullToRefresh) {
            mClient.clearEndpoint(mRequestURL.getClearUrl());
            mClient.clearEndpoint(mRequestURL2.getClearUrl());
        }

        // This flag is cleared before the area branch, so an area callback made synchronously
        // below waits for the shop response.
        mShopListloadflag = false;
        // With no bridged list the tree is fetched. Otherwise the list is wrapped as the children
        // of a synthetic root and passed straight to the area listener, which copies it into a new
        // list.
        if (mTagsDatas == null) {
            mAreaListloadflag = false;
            mClient.requestGet(mRequestURL.getGetUrl(), TagsTreeModel.class, mAreaListListener);
        } else {
            TagsTreeModel model = new TagsTreeModel();
            TagsListModel.TagsData data = new TagsListModel.TagsData();
            data.setChildren(mTagsDatas);
            model.setData(data);
            mAreaListListener.onLoad(null,model);

        }
        // The shop request is made on every call, even when the area list was bridged.
        mClient.requestGet(mRequestURL2.getGetUrl(), ShopListModel.class, mShopListListener);
    }

    private void setupListeners() {
        mAreaListListener = new FailOverOnLoadListener<TagsTreeModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorMessage, int resId, boolean isTimeout) {
                super.onFailAccess(url, errorMessage, resId, isTimeout);

                // A failed tree load still sets its flag, so showList can leave the loading view;
                // mTagsDatas keeps its old value, and if that is null no rows are added and the
                // empty view shows.
                mAreaListloadflag = true;
                showList();

            }

            @Override
            public void onLoad(String url, TagsTreeModel response) {

                Log.d(TAG, "onLoad()");
                mAreaListloadflag = true;
                // A new list replaces the old one instead of being appended to, so repeated loads
                // do not duplicate tags.
                mTagsDatas = new ArrayList<TagsListModel.TagsData>();

                // Only the root's direct children are kept, and showList compares against their
                // pathnames.
                mTagsDatas.addAll(response.getData().getChildren());

                showList();

            }
        };

        mShopListListener = new FailOverOnLoadListener<ShopListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String errorMessage, int resId, boolean isTimeout) {
                super.onFailAccess(url, errorMessage, resId, isTimeout);
                Log.d(TAG, "onFailAccess()");
                // On failure mShopdata keeps its old value; on a first load that is null, so
                // showList adds nothing and the empty view appears.
                mShopListloadflag = true;
                showList();

            }

            @Override
            public void onLoad(String url, ShopListModel response) {
                Log.d(TAG, "onLoad()");
                mShopListloadflag = true;

                mShopdata = response.getData();

                showList();
            }
        };
    }

    /**
     * Called after each response and renders only once both flags are set, so whichever response
     * arrives second triggers the display.
     */
    private void showList() {
        // Responses that arrive after the fragment is detached are dropped.
        if(!isAdded()){
            return;
        }
        boolean added = false;
        if (mShopListloadflag && mAreaListloadflag) {
            if (mShopdata != null) {
                // Rows are cleared only on refresh and appended otherwise, which works because
                // onResume requests data only while the adapter is empty.
                if (mPullToRefresh) {
                    mEndOfFile = false;
                    mAdapter.clear();
                }
                if (mShopdata != null && mTagsDatas != null) {
                    ArrayList<TagsListModel.TagsData> tagsDatas = new ArrayList<TagsListModel.TagsData>();
                    // Keeps only the area tags that at least one shop carries, in the order of
                    // mTagsDatas. A shop tag matches when its pathname equals the area pathname
                    // or lies under it, so area "company.shop.area.a" matches a shop tagged
                    // "company.shop.area.a.b".
                    for (int i = 0; mTagsDatas.size() > i; i++) {
                        // For each area, a shop's first matching tag ends the scan of that shop's
                        // tags. Later shops are still scanned, and the duplicate check keeps the
                        // area from being added twice.
                        boolean data = false;
                        String tagPathname = mTagsDatas.get(i).getPathname();
                        for (ShopListModel.ShopData shopData : mShopdata) {
                            for (TagsListModel.TagsData dataS : shopData.getTags()) {
                                // Appending the dot stops partial-word matches: area
                                // "company.shop.area" does not match a shop tag
                                // "company.shop.areab".
                                if (dataS.getPathname().equals(tagPathname) || dataS.getPathname().startsWith(tagPathname + ".")) {
                                    data = true;
                                    // 重複チェック
                                    for (TagsListModel.TagsData dataCheck : tagsDatas) {
                                        // Two entries with the same pathname yield a single row,
                                        // the first in list order.
                                        if (dataCheck.getPathname().equals(mTagsDatas.get(i).getPathname())) {
                                            // すでに存在する
                                            data = false;
                                            break;
                                        }
                                    }
                                    if (data) {
                                        // はいってなければ入れる
                                        tagsDatas.add(mTagsDatas.get(i));
                                    }
                                    break;
                                }
                            }

                        }
                    }
                    for (TagsListModel.TagsData data : tagsDatas) {
                        mAdapter.add(data);
                        added = true;
                    }

                    if (added && !mOnceRequest) {
                        mEndOfFile = true;
                    } else {
                        mEndOfFile = true;
                    }
                }
            }

            // mEndOfFile is true on every path here, so after a completed load the footer loading
            // view is hidden and onScroll cannot page.
            if (added && !mOnceRequest) {
                mEndOfFile = true;
            } else {
                mEndOfFile = true;
            }
            // mLoading is cleared only here, after both responses are in.
            mLoading = false;
            mAdapter.notifyDataSetChanged();
            // After onDestroyView the view groups are null, so only the adapter is updated.
            if (mList != null) {
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                if (adapterIsEmpty()) {
                    // 空画面表示
                    mGroupEmpty.setVisibility(View.VISIBLE);
                } else {
                    // 空画面非表示
                    mGroupEmpty.setVisibility(View.GONE);
                }
                mFooterLoading.setVisibility(mEndOfFile || mOnceRequest ? View.GONE : View.VISIBLE);
                // Resetting mPullToRefresh here keeps the next request from being treated as a
                // refresh.
                if (mPullToRefresh) {
                    mPullToRefresh = false;
                    mList.onRefreshComplete();
                }

            }
        }
    }

    /**
     * Treats a missing adapter as empty, so onResume and onScroll need no null check of their own.
     */
    private boolean adapterIsEmpty() {
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    // キー押下処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false for every key code and handles none of them.
        return false;
    }


    /**
     * Loads a drawable resource id with no theme; ResourcesCompat throws
     * Resources.NotFoundException for an id that does not exist.
     */
    private Drawable getDrawableExtra(Resources resources,int id) {
        Drawable ret = null;
        ret = ResourcesCompat.getDrawable(resources,id,null);
        return ret;
    }
}
