/*
 * Shows a horizontally swiping pager of item detail pages, where each page holds a vertically
 * paging image list with a radio-button dot indicator, a like button, stock and online-store
 * buttons, price texts and a sliding detail overlay. reloadWithData fills the pager adapter from
 * the fragment arguments: a stack entry's item list or the shared bridge list. A pull-up gesture
 * then fetches further items through mRequestURL with start and limit parameters, and
 * mItemPagerListener appends them. Each instantiated page stores an ItemViewHolder in mViewHolders
 * keyed by pager position, and the selection, overlay, image and logging code looks holders up
 * there until destroyItem removes and clears them. onCreate must run reloadWithData before
 * onCreateView wires the pager. Product images and like state load lazily per page through
 * requestDetailInfo, and setImages fills the image list once products exist.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.PowertypeData;
import com.seldezo.androidstudiotemplate.model.ProductData;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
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
import com.quanovo.libv2.view.PagingListView;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 商品詳細をスワイプで切り替えて表示するフラグメント
 */
public class ItemPagingDetailFragment extends EFBaseCustomFragment {
    /**
     * Placeholder entry put into a page's image list when the item has neither powertype images
     * nor a main image. It is kept out of colorVariations, but PagingAdapter still hands it to the
     * image loader like any other entry.
     */
    public static final String SHOW_NOIMAGE = "showNoImage";
    private static final String TAG = "ItemPagingDetailFragment";
    private static final float IOS_PAGE_CONTROL_MAX_HEIGHT = 374.0f;

    /**
     * Chosen in reloadWithData from the "extra_mode" argument string. If the string matches none
     * of the extras below, the field keeps its previous value, which is null on first load. In
     * this class only SCAN changes behaviour: initUI turns pull-to-refresh off for it.
     */
    public enum Mode {
        FOLLOW,
        ALL,
        LIKE,
        SEARCH,
        SCAN
    }

    /**
     * Full list URL used for pull-up paging when no EXTRAS_ID is given.
     */
    public static final String EXTRAS_GET_URL = "extras_get_url";
    public static final String EXTRAS_ID = "extras_id";
    public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
    public static final String EXTRAS_MODE_ALL = "extras_mode_all";
    public static final String EXTRAS_MODE_LIKE = "extras_mode_like";
    public static final String EXTRAS_MODE_SEARCH = "extras_mode_search";
    public static final String EXTRAS_MODE_SCAN = "extras_mode_scan";
    /**
     * Read on load as the starting pager position. setStackEntryItemIndex rewrites it on every
     * page selection, so a stack entry rebuilt later reopens on the last viewed item.
     */
    public static final String EXTRAS_CURRENT_POSITION = "extras_current_position";
    /**
     * Page size for pull-up requests; reloadWithData defaults it to 20.
     */
    public static final String EXTRAS_LIMIT_REQUEST = "extras_limit_request";
    /**
     * Offset of the first loaded item within the server's full list. getCurrentStart adds the
     * adapter count to it to get the next request's start.
     */
    public static final String EXTRAS_POSITION_OF_START_OF_HAVING_DATA
            = "extras_position_of_start_of_having_data";

    /**
     * Defaults to true, so no pull-up request is made unless the caller passes false explicitly.
     */
    public static final String EXTRAS_END_OF_FILE = "extras_end_of_file";
    public static final String EXTRAS_USE_BRIDGE_DATA_FOR_ITEM = "extras_use_bridge_data_for_item";
    /**
     * true の間はセール価格を表示しない
     */
    boolean isSellPriceOnly = true;

    /**
     * Fixed bar heights in dp, converted to pixels and subtracted from the content view height in
     * radioButtonHeight to get the space left for the dot indicator.
     */
    private static final int NAVIGATION_BAR_HEIGHT_DP = 46;
    private static final int ITEM_TITLE_BAR_HEIGHT_DP = 62;
    private static final int DOT_GRAPHIC_HEIGHT_DP = 16;
    private static final int BOTTOM_BUTTON_PADDING_DP = 70;

    /**
     * Fractions of the pager's maximum height used as the indicator's top and bottom margin.
     * radioButtonGroupMargin picks a smaller fraction the more dots there are.
     */
    private static final float PAGE_CONTROL_MARGIN_S_RATIO = 0.026737968F;
    private static final float PAGE_CONTROL_MARGIN_M_RATIO = 0.21390374F;
    private static final float PAGE_CONTROL_MARGIN_L_RATIO = 0.32085562F;
    private static final float PAGE_CONTROL_MARGIN_XL_RATIO = 0.40106952F;
    private static final float PAGE_CONTROL_MARGIN_XXL_RATIO = 0.42780748F;
    /**
     * Pager position that was selected before the current selection. onPageSelected compares the
     * new position with it to decide whether the vertical image page must start again at 0.
     */
    public int mOffSetPosition;


    /**
     * Pull-to-refresh wrapper whose inner ViewPager holds mAdapter; onDestroyView sets it to null,
     * and the list callbacks check for null before touching views.
     */
    private PullToRefreshViewPager mViewPager;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ArrayList<ItemListModel.ItemData> mItems;
    private String mModeString;
    private String mItemId;
    private Mode mMode;
    /**
     * Vertical image index of the selected item. instantiateItem restores it for the page at
     * mPosition, and it is reset to 0 when the selection moves to a different item.
     */
    private int mPagePosison;
    /**
     * Whether the detail overlay should be open. instantiateItem reopens the overlay on the page
     * at mPosition when this is true.
     */
    private boolean mSlideOpen;
    private boolean mEndOfFile;
    private FailOverOnLoadListener<ItemListModel> mItemPagerListener;
    private ImageView mHeaderImageLogo;
    public TextView mTitle;
    public static final String EXTRAS_SEARCH_COLOR = "search_color";
    /**
     * In setImages, lowers the "already filled" threshold from 1 image to 0, so a page holding
     * even a single image is not rebuilt.
     */
    private boolean mSearchColor;
    private int mLimitRquest;
    private SwipePhotoPagingAdapter<ItemListModel.ItemData> mAdapter;
    private RequestUrlUtil mRequestURL;
    /**
     * Item of the currently selected page. The stock, store and overlay actions read this field at
     * click time rather than the page's own item.
     */
    private ItemListModel.ItemData mCurrentItemData;
    private int mPosition;
    private int mPositionOfStartOfHavingData;
    private TCommonSettingModel mTabSetting;

    /**
     * Holders of the live pages keyed by pager position. Pages are built and destroyed from the
     * pager's callbacks, so a concurrent map is used. Created in onCreateView and nulled in
     * onDestroyView.
     */
    private ConcurrentHashMap<Integer, ItemViewHolder> mViewHolders;

    /**
     * Groups one page's item and views so listeners and callbacks can reach them. It is stored as
     * the slide button's tag and in mViewHolders.
     */
    public class ItemViewHolder {
        public ItemListModel.ItemData itemData;
        public CommonOverlayButton button;
        public SlidingDrawer slidingDrawer;
        public ItemOverlay itemOverlay;
        public ViewGroup groupSlidingHandle;
        public PagingListView pagingListView;
        public PagingAdapter adapter;
        public RadioGroup radioGroup;
        public CommonLikeButton buttonLike;
        public List<String> imagesUrlEnd;
        public ArrayList<String> colorVariations;

        public ItemViewHolder(ItemListModel.ItemData data, CommonOverlayButton button,
                              SlidingDrawer drawer, ItemOverlay overlay,
                              ViewGroup handle, PagingListView _pagingListView,
                              PagingAdapter adapter, RadioGroup _radioGroup,
                              CommonLikeButton likeButton) {
            itemData = data;
            this.button = button;
            slidingDrawer = drawer;
            itemOverlay = overlay;
            groupSlidingHandle = handle;
            pagingListView = _pagingListView;
            this.adapter = adapter;
            radioGroup = _radioGroup;
            buttonLike = likeButton;

            // Building a holder also starts the overlay's styling request for the item, so every
            // instantiated page triggers it once.
            overlay.requestStylingData(data);
        }

        /**
         * Breaks the links from page views back to listeners and adapters when the page is
         * destroyed. imagesUrlEnd and colorVariations are kept. Afterwards setImages does nothing
         * for this holder because itemData is null, and a late detail callback skips the image
         * refresh because adapter is null.
         */
        public void clear() {
            if (button != null) {
                button.setOnClickListener(null);
                button = null;
            }
            if (buttonLike != null) {
                buttonLike.setOnClickListener(null);
                buttonLike = null;
            }
            groupSlidingHandle = null;
            if (adapter != null) {
                // The adapter is emptied and notified before it is detached, so the list view
                // drops its rows first.
                adapter.clear();
                adapter.notifyDataSetChanged();
                adapter = null;
            }
            if (pagingListView != null) {
                pagingListView.setAdapter(null);
                pagingListView.setOnPagingListener(null);
                pagingListView = null;
            }
            slidingDrawer = null;
            itemOverlay = null;
            itemData = null;
        }
    }

    // ボタン数に応じてページコントロール上下の余白の比率を決める（30個を超えると余白なし）
    private static float radioButtonGroupMargin(DisplayMetrics metrics, int radioButtonCount,
                                                float maxHeight) {

        // Example: 4 buttons fall in the "up to 5" band and take the XL ratio; with a max height
        // of 1386 px that gives about 555.9 px of margin on each side.
        float ratio = 0.0F;
        if (radioButtonCount <= 3) {
            ratio = PAGE_CONTROL_MARGIN_XXL_RATIO;
            Log.d("ItemDetailPager", "margin ratio: " + ratio);
        } else if (radioButtonCount <= 5) {
            ratio = PAGE_CONTROL_MARGIN_XL_RATIO;
            Log.d("ItemDetailPager", "margin ratio: " + ratio);
        } else if (radioButtonCount <= 10) {
            ratio = PAGE_CONTROL_MARGIN_L_RATIO;
            Log.d("ItemDetailPager", "margin ratio: " + ratio);
        } else if (radioButtonCount <= 20) {
            ratio = PAGE_CONTROL_MARGIN_M_RATIO;
            Log.d("ItemDetailPager", "margin ratio: " + ratio);
        } else if (radioButtonCount <= 30) {
            ratio = PAGE_CONTROL_MARGIN_S_RATIO;
            Log.d("ItemDetailPager", "margin ratio: " + ratio);
        } else {
            // More than 30 dots leave no margin, so the dots fill the whole pager height.
            return 0.0F;
        }

        return maxHeight * ratio;
    }

    /**
     * Derives each dot's height so the indicator spans the pager area: content height minus the
     * navigation, title and bottom-button bars, minus the margin on both sides, divided by the dot
     * count. Example at density 3: 1920 − 138 − 186 − 210 = 1386 px; 4 dots give a 555.9 px margin
     * each, so 274.2 px usable and about 68.6 px per dot. setImages only calls it with more than
     * one dot, so the division never uses zero.
     */
    private float radioButtonHeight(int radioButtonCount) {
        Log.d("ItemDetailPager", "==================================================");
        Log.d("ItemDetailPager", "radioButtonHeight for " + radioButtonCount + " buttons");

        DisplayMetrics metrics = this.getResources()
                .getDisplayMetrics();

        // Measured from the activity window's content view, so the fragment must be attached and
        // the window laid out for a meaningful height.
        float contentViewHeight = this.getActivity()
                .getWindow()
                .findViewById(android.R.id.content)
                .getHeight();
        Log.d("ItemDetailPager", "contentViewHeight: " + contentViewHeight + "px, " + (int) (
                contentViewHeight / 3.0F) + "dp");

        float brandTitleHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                NAVIGATION_BAR_HEIGHT_DP,
                metrics
        );
        Log.d("ItemDetailPager", "brandTitleHeight: " + brandTitleHeight + "px, " + (int) (
                brandTitleHeight / 3.0F) + "dp");

        float itemTitleHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                ITEM_TITLE_BAR_HEIGHT_DP,
                metrics
        );
        Log.d("ItemDetailPager", "itemTitleHeight: " + itemTitleHeight + "px, " + (int) (
                itemTitleHeight / 3.0F) + "dp");

        float bottomButtonPaddingRaw = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                BOTTOM_BUTTON_PADDING_DP,
                metrics
        );
        Log.d("ItemDetailPager", "bottomButtonPaddingRaw: " + bottomButtonPaddingRaw + "px, " + (
                int) (bottomButtonPaddingRaw / 3.0F) + "dp");

        float pagerMaxHeight =
                contentViewHeight - brandTitleHeight - itemTitleHeight - bottomButtonPaddingRaw;
        float pagerMargin = radioButtonGroupMargin(metrics, radioButtonCount, pagerMaxHeight);
        // The margin is taken off both the top and the bottom of the indicator.
        float pagerUsableHeight = pagerMaxHeight - (pagerMargin * 2);

        float buttonHeight = pagerUsableHeight / radioButtonCount;

        Log.d("ItemDetailPager", "pagerMaxHeight: " + pagerMaxHeight + "px");
        Log.d("ItemDetailPager", "pagerMargin: " + pagerMargin + "px");
        Log.d("ItemDetailPager", "pagerUsableHeight: " + pagerUsableHeight + "px");
        Log.d("ItemDetailPager", "buttonHeight: " + buttonHeight + "px");
        return buttonHeight;
    }

    /**
     * Adapter for one item's vertical image list. Its entries are image URLs, or SHOW_NOIMAGE, in
     * the order setImages built them, and each row is sized to fill the whole list height so one
     * image shows per page.
     */
    public class PagingAdapter extends ArrayAdapter<String> {
        private static final String TAG = "PagingAdapter";
        private LayoutInflater mInflater;
        private final int mResource;
        private final HttpImageCacheManager mHICM;
        private final PagingListView mList;
        private final View.OnClickListener mListener;

        public PagingAdapter(Context context, int resource, HttpImageCacheManager hicm,
                             PagingListView list, RadioGroup radioGroup,
                             View.OnClickListener listener) {
            super(context, resource);
            mInflater = LayoutInflater.from(context);
            mResource = resource;
            mHICM = hicm;
            mList = list;
            mListener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PagingAdapter.ViewHolder holder = null;

            if (convertView == null) {
                // Sizing is done only when a row is inflated; recycled rows keep the sizes they
                // got then.
                convertView = mInflater.inflate(mResource, null);
                SetTypeFaceUtil.setSANS_SERIF(convertView);
                // 画像の高さはリスト幅の1.2倍
                int height = (int) (mList.getWidth() * 1.2);
                holder = new PagingAdapter.ViewHolder();
                holder.iv = (CustomInBoxImageView) convertView.findViewById(R.id.pager_simple_photo_image);

                // A crop mode of 1 clips horizontally; any other value clips vertically.
                String clippingMode = AppConfig.getConfig().itemSettings.cropMode == 1 ? "horizontal" : "vertical";
                holder.iv.setClippingMode(clippingMode);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.iv.getLayoutParams();
                params.height = height;
                holder.iv.setLayoutParams(params);
                convertView.setTag(holder);

                holder.body = (ViewGroup) convertView.findViewById(R.id.pager_simple_photo_body);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.body.getLayoutParams();
                marginParams.height = height;
                // The bottom margin pads the row up to the full list height so the list pages one
                // image at a time. Example: a list 1080 px wide and 1600 px tall gives a 1296 px
                // image and a 304 px bottom margin.
                marginParams.bottomMargin = mList.getHeight() - height;
                holder.body.setLayoutParams(marginParams);
            } else {
                holder = (PagingAdapter.ViewHolder) convertView.getTag();
            }

            // Tag and listener are set on every bind because recycled rows can now stand at
            // another position; tapping an image runs the shared open listener.
            holder.iv.setTag(position);
            holder.iv.setOnClickListener(mListener);

            String url = getItem(position);
            if (url != null) {
                Log.d(TAG, "set image");
                try {
                    // The placeholder bitmap replaces whatever a recycled row showed while the new
                    // image loads.
                    if (ItemGridFragment.mNonImageBmp != null)
                        holder.iv.setImageBitmap(ItemGridFragment.mNonImageBmp);
                    try {
                        String thumb;
                        // Below API level 11 the thumbnail variant of the URL is requested,
                        // otherwise the default-size variant.
                        if (Build.VERSION.SDK_INT < 11) {
                            thumb = S3ImageUrl.changeToThumbImage(url);
                        } else {
                            thumb = S3ImageUrl.changeToDefaultImage(url);
                        }
                        // The cache manager loads the image into the view with a fade-in
                        // animation.
                        mHICM.request(thumb, holder.iv, R.anim.image_faidin);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            public ViewGroup body;
            public CustomInBoxImageView iv;
        }
    }

    /**
     * Pager adapter for the horizontal item pages. Pages are built from scratch in instantiateItem
     * and removed in destroyItem, with no view recycling.
     */
    public class SwipePhotoPagingAdapter<T> extends PagerAdapter {
        private ArrayList<T> mList;
        private LayoutInflater mInflater;
        private int mLayoutResource;
        private HttpImageCacheManager mHICM;
        private Context mContext;

        public SwipePhotoPagingAdapter(Context context, int layoutResource,
                                       HttpImageCacheManager hicm) {
            mContext = context;
            mList = new ArrayList<T>();
            mLayoutResource = layoutResource;
            mHICM = hicm;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Appends one item; the pull-up list callback adds each new item this way.
         */
        public void add(T data) {
            mList.add(data);
        }

        /**
         * Replaces the backing list with the given list instead of appending to it; reloadWithData
         * passes its own copy.
         */
        public void addAll(ArrayList<T> list) {
            mList = list;
        }

        /**
         * Returns null for an out-of-range position instead of throwing, so page selection and
         * view setup can ask for mPosition before any items exist.
         */
        public T getItemAtPosition(int position) {
            if (mList != null && position >= 0 && position < mList.size())
                return mList.get(position);
            else
                return null;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        /**
         * Each page object is the page's root view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Builds one item page: like button, stock and store buttons, slide button and overlay,
         * vertical image list and text fields. It then registers the holder, fills the images and
         * restores the open overlay and vertical page when this is the selected position. The view
         * is added at index 0 before the detail request starts.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            T d = mList.get(position);
            Log.d(TAG, "instantiateItem() item: " + d);
            final ItemListModel.ItemData data;

            // A non-item entry leaves data null.
            if (d instanceof ItemListModel.ItemData)
                data = (ItemListModel.ItemData) d;
            else
                data = null;

            View view = mInflater.inflate(mLayoutResource, (ViewPager) container, false);
            SetTypeFaceUtil.setSANS_SERIF(view);
            final CommonLikeButton buttonLike = (CommonLikeButton) view.findViewById(R.id.detail_detail_button_like);
            // An unknown like state (null) shows as unchecked; requestDetailInfo disables the
            // button until the real state arrives.
            final boolean like = data.isLike() != null ? data.isLike() : false;
            buttonLike.setChecked(like);
            final ItemListModel.ItemData modeldata = data;
            // Like toggle: logs the action, sets the model at once and sends a PUT with like=true
            // or like=false. A failed request reverts both the button and the model, a response
            // whose status is not "OK" reverts only the model, and success raises a setting flag
            // so like lists reload.
            buttonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((CommonLikeButton) v).isChecked();
                    String tyrText = modeldata.getId();
                    EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
                    // The action kind is LIKE or UNLIKE depending on the button's new checked
                    // state.
                    sendLog.sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(checked ? SLConst.UAConst.Kind.LIKE : SLConst.UAConst.Kind.UNLIKE, SLConst.UAConst.MediaContext.PRODUCT_DETAIL, SLConst.UAConst.Resouce.PRODUCTCLASS, tyrText));

                    // The model is updated before the request so the page reflects the tap at
                    // once.
                    modeldata.setLike(checked);

                    final ItemListModel.ItemData itemData = modeldata;

                    // The like endpoint takes the item id appended to its base URL.
                    String url = AppConfig.getURLItemLikeBaseForPOST() + tyrText;
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (checked) {
                        Log.d(TAG, "checked");
                        params.put("like", "true");
                    } else {
                        Log.d(TAG, "unchecked");
                        params.put("like", "false");
                    }
                    FailOverOnLoadListener<BaseCacheModel> listener = new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
                        @Override
                        public void onFailAccess(String errUrl, String errMessage, int status, boolean needRelogin) {
                            super.onFailAccess(errUrl, errMessage, status, needRelogin);
                            // On failure the button and both like fields go back to the state from
                            // before the tap.
                            buttonLike.setChecked(!checked);
                            if (modeldata != null) {
                                modeldata.setLike(!checked);
                                modeldata.setLiked(!checked);

                            }
                        }

                        @Override
                        public void onLoad(String url, BaseCacheModel model) {
                            if (model != null && "OK".equals(model.getStatus())) {
                                Log.d(TAG, "like updated");
                                mSetting.setBoolean("need_to_refresh_item_like", true);
                            } else {
                                // Only the model is reverted here; the button keeps the tapped
                                // state.
                                itemData.setLike(!checked);
                            }
                        }
                    };
                    mClient.requestPut(url, BaseCacheModel.class, params, listener);
                }
            });

            // The stock button starts hidden. Its listener is attached only when the currently
            // selected item has brands.
            view.findViewById(R.id.pager_detail_button_stock).setVisibility(View.GONE);
            if (mCurrentItemData.getBrands() != null && mCurrentItemData.getBrands().size() != 0) {
                view.findViewById(R.id.pager_detail_button_stock).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the item id and its first brand's id to the stock list. The
                        // detail model is placed both on the stack entry and in the shared bridge
                        // data.
                        Bundle extras = new Bundle();
                        ItemDetailModel detailModel = new ItemDetailModel();
                        detailModel.setData(mCurrentItemData);


                        extras.putString("extras_item_id", mCurrentItemData.getId());
                        extras.putString("extras_brand_id", mCurrentItemData.getBrands().get(0).getId());

                        Fragment f = new StockVariationListFragment();
                        f.setArguments(extras);

                        StackEntry stackEntry = new StackEntry(f.getClass().getSimpleName(), extras);
                        stackEntry.itemDetail = detailModel;
                        ActivityBridgeData.itemDetail = detailModel;
                        showSubFragment(f, stackEntry);
                    }
                });
            }

            view.findViewById(R.id.pager_detail_button_onlinestore).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pager_detail_button_onlinestore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View origin) {
                    // Tracking query parameters are joined with "&" when the URL already has a
                    // query and with "?" otherwise. Any exception, such as a null URL, leaves an
                    // empty URL that is still logged and passed on.
                    String url_forLog;
                    try {
                        if (mCurrentItemData.getUrl().contains("?")) {
                            url_forLog = mCurrentItemData.getUrl() + "&utm_source=app_a&utm_medium=item&utm_campaign=content_link";
                        } else {
                            url_forLog = mCurrentItemData.getUrl() + "?utm_source=app_a&utm_medium=item&utm_campaign=content_link";
                        }
                    } catch (Exception ex) {
                        url_forLog = "";
                        ex.getStackTrace();
                    }
                    EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
                    sendLog.sendLinkAction(getActivity(), SendLogModelBuilder.getActionLinkTapLogModel(SLConst.UAConst.MediaContext.PRODUCT_DETAIL, url_forLog, SLConst.UAConst.Mediator.PRODUCTCLASS, mCurrentItemData.getId()));

                    Log.d(TAG, "buy url:" + mCurrentItemData.getUrl());
                    Bundle extras = new Bundle();
                    extras.putBoolean("show_menu", false);
                    extras.putString("title", mCurrentItemData.getProduct_name());
                    extras.putString("url", url_forLog);
                    extras.putString("item_id", mCurrentItemData.getId());

                    // Opens the store page in the in-app browser with its menu hidden and the
                    // product name as title.
                    Fragment f = new InAppBrowzerFragment();
                    f.setArguments(extras);
                    StackEntry stackEntry = new StackEntry(f.getClass().getSimpleName(), extras);
                    showSubFragment(f, stackEntry);
                }
            });

            // The slide button toggles the overlay through mDetailOnClickListener, which finds
            // this page's holder in the button's tag set below.
            final CommonOverlayButton bt =
                    (CommonOverlayButton) view.findViewById(R.id.pager_detail_button_slide);
            bt.setOnClickListener(mDetailOnClickListener);

            // Handed to the overlay and to every image row. With a real view it toggles the
            // overlay through the slide button; called with null it only marks the overlay as
            // open.
            View.OnClickListener openListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        mDetailOnClickListener.onClick(bt);
                    } else {

                        mSlideOpen = true;
                    }

                }
            };

            final SlidingDrawer slidingDrawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);
            final ItemOverlay itemOverlay = new ItemOverlay(getActivity(), view, openListener);
            final ViewGroup groupSlidingHandle = (ViewGroup) view.findViewById(R.id.handle);
            final PagingListView pagingListView = (PagingListView) view.findViewById(R.id.pager_pading_list);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.pager_page_control);
            // Each page gets its own image adapter bound to its own paging list.
            final PagingAdapter adapter = new PagingAdapter(mContext, R.layout.pager_paging_simple_photo, mHICM, pagingListView, radioGroup, openListener);
            pagingListView.setAdapter(adapter);

            TCommonSettingModel.ItemSettingModel textSettings = AppConfig.getConfig().itemSettings.itemData;

            TextView brandName = (TextView) view.findViewById(R.id.detail_brand_name_text);
            TextView itemName = (TextView) view.findViewById(R.id.detail_item_name_text);
            TextView priceText = (TextView) view.findViewById(R.id.detail_item_price_text);
            // Price and sale colours come from static config colour strings parsed for every page.
            priceText.setTextColor(Color.parseColor(TCommonSettingModel.ItemSettingModel.res_ITEM_detail_priceTextColor));
            TextView salePriceText = (TextView) view.findViewById(R.id.detail_item_sall_price_text);
            salePriceText.setTextColor(Color.parseColor(TCommonSettingModel.ItemSettingModel.res_ITEM_detail_saleTextColor));
            TextView itemNumberText = (TextView) view.findViewById(R.id.detail_item_item_number_text);
            if (data != null) {
                BrandData brand = null;
                try {
                    // The first brand's name is shown, or an empty text when there is no brand or
                    // no name.
                    if (data.getBrands() != null && data.getBrands().size() > 0)
                        brand = data.getBrands().get(0);
                    if (brand != null && brand.getName() != null) {
                        brandName.setText(brand.getName());
                    } else {
                        brandName.setText("");
                    }
                    itemName.setText(data.getProduct_name());
                    priceText.setVisibility(View.VISIBLE);
                    // "%1$,3d" adds thousands separators with a minimum width of 3, so 12800 shows
                    // as "12,800円（税込） ". A null or negative price shows dashes.
                    if (data.getSell_price() != null && data.getSell_price() >= 0) {
                        priceText.setText(String.format("%1$,3d円（税込） ", data.getSell_price()));
                    } else {
                        priceText.setText("---円（税込）");
                    }
                    // While isSellPriceOnly is true this whole block is skipped. When it runs, the
                    // regular price is struck through, the sale text turns red and the stock
                    // button is disabled with its inactive background.
                    if (data.isOn_sale() && !isSellPriceOnly) {
                        if (data.getSale_price() != null && data.getSale_price() >= 0) {
                            salePriceText.setText(String.format("セール価格：%1$,3d円（税込）", data.getSale_price()));
                            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        } else {
                            salePriceText.setText("セール価格：---円（税込）");
                        }
                        salePriceText.setVisibility(View.VISIBLE);
                        salePriceText.setTextColor(getResources().getColor(R.color.red));
                        view.findViewById(R.id.pager_detail_button_stock).setEnabled(false);
                        view.findViewById(R.id.pager_detail_button_stock).setBackgroundResource(R.drawable.btn_item_stock_np);
                    }
                    if (!TextUtils.isEmpty(data.getProduct_number())) {
                        itemNumberText.setText(String.format("メーカー品番：%s ", data.getProduct_number()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "項目がありません。", e);
                }
            }
            ItemViewHolder holder = new ItemViewHolder(data, bt, slidingDrawer, itemOverlay,
                    groupSlidingHandle, pagingListView, adapter, radioGroup, buttonLike);
            // mDetailOnClickListener reads the holder back from this tag.
            bt.setTag(holder);

            // The map is null after onDestroyView, and then the page is not registered.
            if (mViewHolders != null) {
                mViewHolders.put(position, holder);
            }
            // If products are not loaded yet this does nothing; requestDetailInfo's callback calls
            // setImages again once they arrive.
            setImages(holder);
            adapter.notifyDataSetChanged();
            // Every page starts on its first image; only the selected page is moved to the saved
            // image index below.
            pagingListView.setNowPage(0);
            // Only the page at the selected position restores the open overlay and the vertical
            // image index. Dot ids equal image indices (setImages sets them), so checking
            // mPagePosison selects the matching dot.
            if (mPosition == position) {
                if (mSlideOpen) {
                    switchDetailOverlay(holder);
                }
                final RadioGroup rg = radioGroup;
                pagingListView.setNowPage(mPagePosison);
                radioGroup.check(mPagePosison);
                // Only the selected page gets a paging listener here; onPageSelected installs one
                // on each page as it becomes selected.
                pagingListView.setOnPagingListener(new PagingListView.OnPagingListener() {

                    @Override
                    public void onScrollStart(int position) {

                    }

                    @Override
                    public void onScrollFinish(final int position) {


                        Log.v("PowerTypeLog", "=============");
                        Log.v("PowerTypeLog", "_nowPag：　" + String.valueOf(position));

                        // Saves the image index so a rebuilt page reopens on it, moves the dot and
                        // logs which powertype image is shown.
                        mPagePosison = position;
                        rg.check(position);
                        sendLogLongitudinalSwipeLog(position);

                    }

                    @Override
                    public void onNextListLoad(int position) {

                    }
                });
            }

            ((ViewPager) container).addView(view, 0);

            // Fetches missing products or like state after the page is in the pager.
            requestDetailInfo(holder);
            return view;
        }

        /**
         * Removes the page view and its holder. The holder is cleared under the item's lock so it
         * cannot interleave with setImages or the detail callback, which lock the same object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

            if (mViewHolders != null) {
                ItemViewHolder vh = mViewHolders.remove(position);
                if (vh != null) {
                    synchronized (vh.itemData) {
                        vh.clear();
                    }
                }
            }
            Log.d("TEST", "vh count:" + mViewHolders.size());

        }
    }

    /**
     * Shared slide-button listener; the clicked button's tag holds its page's holder.
     */
    private View.OnClickListener mDetailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemViewHolder h = (ItemViewHolder) v.getTag();
            switchDetailOverlay(h);
        }

    };

    /**
     * Toggles a page's detail overlay. It does nothing for a null holder or a drawer that is still
     * moving. Clicking the drawer handle opens or closes the drawer while the overlay, slide
     * button and mSlideOpen change with it. Opening shows the selected item's data with the page's
     * colour variations and logs a focus action.
     */
    private void switchDetailOverlay(ItemViewHolder holder) {

        if (holder == null) {
            return;
        } else if (holder.slidingDrawer.isMoving()) {
            return;
        }


        if (holder.slidingDrawer.isOpened()) {

            holder.itemOverlay.hide();
            // Clicking the handle runs the drawer's own open or close animation.
            holder.groupSlidingHandle.performClick();
            holder.button.setVisibility(View.VISIBLE);
            mSlideOpen = false;


        } else {
            holder.itemOverlay.show(mCurrentItemData, holder.colorVariations, getActivity());
            holder.groupSlidingHandle.performClick();
            holder.button.setVisibility(View.GONE);
            mSlideOpen = true;


            // A null item id is logged as an empty string.
            String productCustomID = "";
            if (mCurrentItemData.getId() != null) {
                productCustomID = mCurrentItemData.getId();
            }

            EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
            sendLog.sendActionWithLabel(getActivity(), SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.FOCUS, SLConst.UAConst.MediaContext.PRODUCT_DETAIL_FULL, SLConst.UAConst.Resouce.PRODUCTCLASS,
                    productCustomID));
        }
    }

    /**
     * The pager adapter must exist before reloadWithData, which fills it. mHICM comes from the
     * base fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().itemSettings;
        mPositionOfStartOfHavingData = 0;
        Bundle extras = getArguments();

        mAdapter = new SwipePhotoPagingAdapter<ItemListModel.ItemData>(getActivity(),
                R.layout.pager_item_paging, mHICM);

        if (extras != null) {
            Log.d(TAG, "has list");
            reloadWithData(extras);
        } else {
            Log.d(TAG, "no list");
            mPositionOfStartOfHavingData = 0;
            mCurrentItemData = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mTabSetting == null)
            mTabSetting = AppConfig.getConfig().itemSettings;

        View v = inflater.inflate(R.layout.fragment_item_detail, container, false);

        SetTypeFaceUtil.setSANS_SERIF(v);
        mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
        // The loading view stays up until onResume or a list callback swaps in the body.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);

        AppConfig.getConfig();
        // The menu button is hidden, though its listener is still attached.
        v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EFBaseActivity) getActivity()).sideMenuOpen(view);
            }
        });

        v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        setBackButtonState(v);

        // Search opens the search screen by pushing a stack entry with the fragment's class name
        // and empty arguments.
        v.findViewById(R.id.header_button_search).setVisibility(View.VISIBLE);
        v.findViewById(R.id.header_button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                StackEntry stackEntry = new StackEntry("ItemSearchFragment", extras);

                StackEntry.StackEntryHolder holder = (StackEntry.StackEntryHolder)
                        mActivity;
                holder.addSubFragment(stackEntry);
            }
        });


        FrameLayout header = (FrameLayout) v.findViewById(R.id.group_title);
        ImageView imageView = (ImageView) v.findViewById(R.id.header_image_info);
        mTitle = ((TextView) v.findViewById(R.id.header_text_title));
        // The header uses the background image resource when one is configured, otherwise the flat
        // colour; likewise it uses the title image, otherwise the styled title text.
        if (mTabSetting.header.backgroundImage != null) {
            header.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            header.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        if (mTabSetting.header.titleImage != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTabSetting.header.titleText);
            mTitle.setTextSize(mTabSetting.header.titleFontSize);
            mTitle.setTextColor(mTabSetting.header.titleFontColor);
        }

        // A fresh holder map per created view; pages are instantiated only after this point.
        mViewHolders = new ConcurrentHashMap<Integer, ItemViewHolder>();

        mViewPager = (PullToRefreshViewPager) v.findViewById(R.id.fragment_item_detail_viewpager);
        // Pull-down only ends the refresh animation. Pull-up requests the next slice when a list
        // URL exists and the list is not at its end. Example: with an offset of 40 and 20 loaded
        // items the request asks start=60, limit=20.
        mViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                Log.d(TAG, "onPullDownToRefresh()");
                mViewPager.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                Log.d(TAG, "onPullUpToRefresh");
                if (mRequestURL != null && !mEndOfFile) {
                    mRequestURL.putParam("start", getCurrentStart());
                    mRequestURL.putParam("limit", mLimitRquest);
                    mClient.requestGet(mRequestURL.getGetUrl(), ItemListModel.class,
                            mItemPagerListener);
                } else {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mViewPager.onRefreshComplete();
                }
            }
        });
        mViewPager.getRefreshableView().setAdapter(mAdapter);
        // Page selection updates the current item, position and saved stack index. It resets the
        // image index when the selection moves to another item, then refreshes the new page's
        // images and like button and installs its paging listener.
        mViewPager.getRefreshableView().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.v(TAG, "onPageSelected position=" + position);
                mCurrentItemData = mAdapter.getItemAtPosition(position);
                mPosition = position;
                setStackEntryItemIndex(position);

                if (mViewPager != null) {
                    final ItemViewHolder oldHolder = mViewHolders.get(mOffSetPosition);
                    // Staying on the same position keeps the saved vertical image index.
                    if (position != mOffSetPosition) {
                        mPagePosison = 0;
                    }
                    mOffSetPosition = position;
                    final ItemViewHolder vh = mViewHolders.get(position);


                    if (vh != null) {
                        setImages(vh);
                        if (vh != null && vh.adapter != null)
                            vh.adapter.notifyDataSetChanged();

                        if (vh != null && vh.buttonLike != null) {
                            final boolean like = mCurrentItemData.isLike() != null ?
                                    mCurrentItemData.isLike() : false;
                            vh.buttonLike.setChecked(like);
                            // The like button stays disabled while the like state is still
                            // unknown.
                            vh.buttonLike.setEnabled(mCurrentItemData.isLike() != null);

                        }

                        final RadioGroup rg = vh.radioGroup;
                        PagingListView listView = vh.pagingListView;
                        listView.setOnPagingListener(new PagingListView.OnPagingListener() {

                            @Override
                            public void onScrollStart(int position) {

                            }

                            @Override
                            public void onScrollFinish(int position) {
                                mPagePosison = position;
                                rg.check(position);
                                sendLogLongitudinalSwipeLog(position);

                            }

                            @Override
                            public void onNextListLoad(int position) {

                            }
                        });
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // Each time the pager comes to rest, a page view is logged with the publish date,
                // product name and id joined by commas; null fields become empty strings.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    String evCat = "";
                    String evAction = "";
                    String evLabel = "";

                    try {
                        if (mCurrentItemData.getPublic_at() != null) {
                            evCat = mCurrentItemData.getPublic_at();
                        }
                        if (mCurrentItemData.getProduct_name() != null) {
                            evAction = mCurrentItemData.getProduct_name();
                        }
                        if (mCurrentItemData.getId() != null) {
                            evLabel = mCurrentItemData.getId();
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }

                    EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
                    sendLog.sendViewWithAction(getActivity(), SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.PRODUCT_DETAIL, SLConst.UAConst.TriggerOperation.SLIDE, SLConst.UAConst.Resouce.PRODUCTCLASS, evLabel), evCat + "," + evAction + "," + evLabel);

                }

            }
        });

        // Sets the initial current item and jumps to the saved position; an out-of-range position
        // gives a null item.
        mCurrentItemData = mAdapter.getItemAtPosition(mPosition);
        mViewPager.getRefreshableView().setCurrentItem(mPosition);

        // mItemPagerListener must exist before a pull-up can use it, and initUI needs mViewPager
        // set.
        setupListeners();
        initUI();

        setColorForHeaderButtonBack(v);
        setColorForHeaderButtonMenu(v);

        return v;
    }

    /**
     * Detaches the pager adapter and drops the holder map and view references. mAdapter keeps its
     * items, so a recreated view shows the same list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mViewPager != null) {
            mViewPager.getRefreshableView().setAdapter(null);

            mViewPager = null;
        }

        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mCurrentItemData = null;
        if (mViewHolders != null) {
            mViewHolders.clear();
            mViewHolders = null;
        }
    }

    /**
     * Hides the tab menu with an animation while this screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null)
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Swaps the loading view for the body on every resume, whether or not any items exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the item detail only for what is missing. The "with" parameter lists
     * "product,powertypeinstance", "like" or both joined by a comma, e.g.
     * "product,powertypeinstance,like". The callback stores the results under the item lock and
     * refreshes views only if the item is still the selected one.
     */
    private void requestDetailInfo(final ItemViewHolder holder) {
        final ItemListModel.ItemData data = holder.itemData;

        if (data != null) {
            synchronized (data) {
                final boolean requestProducts = data.getProducts() == null;
                final boolean requestLike;
                if (data.isLike() == null) {
                    // The like button is disabled until the like state is known.
                    holder.buttonLike.setEnabled(false);
                    requestLike = true;
                } else {
                    requestLike = false;
                }

                if (requestProducts || requestLike) {
                    RequestUrlUtil util = new RequestUrlUtil();
                    util.setUrl(AppConfig.getURLItemDetailBaseForGET() + data.getId());
                    util.putParam("_execution_mode", "production");

                    StringBuffer params = new StringBuffer("");
                    if (requestProducts) {
                        params.append("product,powertypeinstance");
                    }
                    if (requestLike) {
                        if (!"".equals(params.toString())) {
                            params.append(",");
                        }
                        params.append("like");
                    }
                    util.putParam("with", params.toString());

                    mClient.requestCachelessGet(
                            util.getGetUrl(),
                            ItemDetailModel.class,
                            new FailOverOnLoadListener<ItemDetailModel>(getActivity(), mClient) {
                                @Override
                                public void onLoad(String url, ItemDetailModel model) {
                                    Log.d(TAG, "onLoad()");

                                    ItemListModel.ItemData dt = model.getData();

                                    synchronized (data) {
                                        if (requestProducts) {
                                            data.setProducts(dt.getProducts());
                                            // The compare is by identity. A page that is not
                                            // selected is refreshed later, when onPageSelected
                                            // calls setImages for it.
                                            if (data == mCurrentItemData) {
                                                setImages(holder);
                                                if (holder.adapter != null) {
                                                    holder.adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                        if (requestLike) {
                                            data.setLike(dt.isLike());
                                            if (data == mCurrentItemData) {
                                                if (holder.buttonLike != null) {
                                                    holder.buttonLike.setEnabled(true);
                                                    holder.buttonLike.setChecked(dt.isLike() != null ? dt.isLike() : false);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * List callback shared by all pull-up requests. On both success and failure it shows the body,
     * shows the empty view when the adapter has no items and ends the refresh animation; after
     * onDestroyView it touches no views.
     */
    private void setupListeners() {
        mItemPagerListener = new FailOverOnLoadListener<ItemListModel>(getActivity(), mClient) {

            @Override
            public void onFailAccess(String url, String errorMessage, int status,
                                     boolean isTryingtoRelogin) {
                super.onFailAccess(url, errorMessage, status, isTryingtoRelogin);
                if (mViewPager != null) {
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
            public void onLoad(String url, ItemListModel data) {
                Log.d(TAG, "onLoad()");
                // New items are appended after the existing ones, so pager positions of loaded
                // items do not shift.
                for (ItemListModel.ItemData d : data.getData()) {
                    mAdapter.add(d);
                }
                mAdapter.notifyDataSetChanged();

                if (mViewPager != null) {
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
     * Example: an offset of 40 with 20 items loaded gives 60.
     */
    private int getCurrentStart() {
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    /**
     * A missing adapter counts as empty.
     */
    private boolean adapterIsEmpty() {
        return !(mAdapter != null && mAdapter.getCount() != 0);
    }

    /**
     * Builds the image list of a page's vertical pager: the first image of each unique powertype
     * name across products, then every image of item powertypes with unseen names, with the item's
     * main image moved first or used alone, and a placeholder when nothing is found. It then fills
     * the adapter and the dot indicator. It runs only when products are loaded and the adapter
     * holds at most one entry (none in search-colour mode), so later calls on a filled page change
     * nothing. imagesUrlEnd is kept in the same order as the adapter.
     */
    private void setImages(ItemViewHolder holder) {
        ItemListModel.ItemData data = holder.itemData;
        final PagingAdapter adapter = holder.adapter;
        final RadioGroup rg = holder.radioGroup;

        if (data != null) {

            synchronized (data) {

                if (data.getProducts() != null && adapter != null && adapter.getCount() <= (mSearchColor ? 0 : 1)) {
                    Log.d(TAG, "setImages: " + data.getId());

                    ArrayList<String> images = new ArrayList<String>();
                    holder.imagesUrlEnd = new ArrayList<String>();

                    //Powertypes
                    //Loop all products
                    ArrayList<String> hadImageName = new ArrayList<String>();
                    holder.colorVariations = new ArrayList<String>();
                    if (data.getProducts() != null) {
                        for (ProductData product : data.getProducts()) {
                            for (PowertypeData pt : product.getPowertypes()) {
                                // A powertype name is taken once; later products with the same
                                // name add no image.
                                if (!hadImageName.contains(pt.getName())) {
                                    if (pt.getImages().size() > 0) {
                                        hadImageName.add(pt.getName());
                                        ImageData img = pt.getImages().get(0);

                                        // The last path segment identifies the image. Example:
                                        // "a/b/c.jpg" gives "c.jpg"; a URL without "/" gives null.
                                        String[] s = img.getUrl().split("/");

                                        String pLastImage = null;
                                        if (s != null && s.length > 1) {
                                            pLastImage = s[s.length - 1];
                                        }
                                        images.add(img.getUrl());
                                        holder.imagesUrlEnd.add(pLastImage);

                                        // Names starting with "color-variation" also add their
                                        // first image URL to the colour variations, skipping
                                        // duplicates.
                                        if (pt.getName().startsWith("color-variation")) {
                                            String p = img.getUrl();
                                            if (p != null && !"".equals(p)) {
                                                if (!holder.colorVariations.contains(p)) {
                                                    holder.colorVariations.add(p);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //Item powertypes
                    if (data.getPowertypes() != null && data.getPowertypes().size() > 0) {
                        for (PowertypeData pt : data.getPowertypes()) {
                            if (!hadImageName.contains(pt.getName())) {
                                if (pt.getImages().size() > 0) {
                                    hadImageName.add(pt.getName());
                                    // Unlike product powertypes, every image of an item powertype
                                    // is added.
                                    for (ImageData img : pt.getImages()) {
                                        String[] s = img.getUrl().split("/");

                                        String pLastImage = null;
                                        if (s != null && s.length > 1) {
                                            pLastImage = s[s.length - 1];
                                        }

                                        images.add(img.getUrl());
                                        holder.imagesUrlEnd.add(pLastImage);
                                    }
                                }
                            }
                        }
                    }

                    //Item images
                    if (data.getImages() != null && data.getImages().size() != 0 && !"".equals(data.getImages().get(0).getUrl()) && data.getImages().get(0).getUrl().length() > 0) {
                        // With no powertype images, the main image becomes the only entry.
                        if (images.size() == 0) {

                            String outer = data.getImages().get(0).getUrl();

                            images.add(outer);

                            String[] s = outer.split("/");

                            String pLastImage = null;
                            if (s != null && s.length > 1) {
                                pLastImage = s[s.length - 1];
                            }

                            holder.imagesUrlEnd.add(0, pLastImage);
                        }

                    /*Set item main image*/
                        String[] s = data.getImages().get(0).getUrl().split("/");

                        String pLastImage = null;
                        if (s != null && s.length > 1) {
                            pLastImage = s[s.length - 1];
                        }

                        // The first entry whose last segment matches the main image moves to the
                        // front in both lists. Example: [x/1.jpg, y/main.jpg] with main z/main.jpg
                        // becomes [y/main.jpg, x/1.jpg].
                        for (int i = 0; images.size() > i; i++) {
                            String imageUrl = images.get(i);
                            String[] w = imageUrl.split("/");

                            String pLastImageImg = null;
                            if (w != null && w.length > 1) {
                                pLastImageImg = w[w.length - 1];
                            }

                            if (pLastImage.equals(pLastImageImg)) {
                                images.remove(i);
                                images.add(0, imageUrl);
                                holder.imagesUrlEnd.remove(i);
                                holder.imagesUrlEnd.add(0, pLastImageImg);
                                break;
                            }
                        }
                    } else {
                        // Neither powertype nor main images: a single placeholder entry.
                        if (images.size() == 0) {
                            images.add(0, SHOW_NOIMAGE);

                            holder.imagesUrlEnd.add(0, SHOW_NOIMAGE);

                        }
                    }

                /*Set adapter*/
                    adapter.clear();
                    // Every real image URL is also appended to the colour variations, after any
                    // colour-variation entries added above.
                    for (int i = 0; images.size() > i; i++) {
                        adapter.add(images.get(i));
                        if (!images.get(i).equals(SHOW_NOIMAGE)) {
                            holder.colorVariations.add(images.get(i));

                        }
                    }

                    // Dots are built only for more than one image: each is 9 dp wide and as tall
                    // as radioButtonHeight gives, disabled so it only indicates, with its id equal
                    // to its index so check(index) selects it. The first dot starts checked.
                    if (rg != null && adapter != null && adapter.getCount() > 1) {
                        float unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9,
                                getResources().getDisplayMetrics());

                        float buttonHeight = radioButtonHeight(adapter.getCount());

                        for (int i = 0; i < adapter.getCount(); i++) {
                            RadioButton rb = new RadioButton(getActivity());
                            rb.setButtonDrawable(R.drawable.icon_paging);
                            rb.setEnabled(false);
                            rb.setId(i);
                            rb.setLayoutParams(new ViewGroup.LayoutParams((int) unit,
                                    (int) buttonHeight));

                            if (i == 0) {
                                rb.setChecked(true);
                            }

                            if (rg != null)
                                rg.addView(rb);
                        }

                        if (rg != null)
                            rg.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Loads the item list and paging settings from the arguments. With "params_stack_position" the
     * list comes from that stack entry; otherwise it is taken from the shared bridge data, which
     * is then cleared so it is used only once.
     */
    @Override
    public void reloadWithData(Bundle extras) {
        Log.d(TAG, "reloadWithData");
        int position = extras.getInt("params_stack_position", -1);
        if (position != -1) {
            Log.d("StackEntry", "using product data from stack entry");
            mItems = ((StackEntry.StackEntryHolder) mActivity).getStackEntry(position).itemList;
        } else {
            Log.d("StackEntry", "using product data from activity bridge");
            mItems = ActivityBridgeData.items;
            ActivityBridgeData.items = null;
        }

        // The adapter gets a copy, so items appended on pull-up do not change mItems or the stack
        // entry's list.
        ArrayList<ItemListModel.ItemData> data = mItems != null
                ? new ArrayList<ItemListModel.ItemData>(mItems)
                : new ArrayList<ItemListModel.ItemData>();

        mAdapter.addAll(data);
        mAdapter.notifyDataSetChanged();

        mPositionOfStartOfHavingData = extras.getInt(EXTRAS_POSITION_OF_START_OF_HAVING_DATA, 0);

        mPosition = extras.getInt(EXTRAS_CURRENT_POSITION, 0);

        mModeString = extras.getString("extra_mode");
        mItemId = extras.getString(EXTRAS_ID);
        if (EXTRAS_MODE_FOLLOW.equals(mModeString)) {
            mMode = Mode.FOLLOW;
        } else if (EXTRAS_MODE_ALL.equals(mModeString)) {
            mMode = Mode.ALL;
        } else if (EXTRAS_MODE_LIKE.equals(mModeString)) {
            mMode = Mode.LIKE;
        } else if (EXTRAS_MODE_SEARCH.equals(mModeString)) {
            mMode = Mode.SEARCH;
        } else if (EXTRAS_MODE_SCAN.equals(mModeString)) {
            mMode = Mode.SCAN;
        }

        // The starting position counts as the previously selected one, so the first selection
        // keeps the saved image index.
        mOffSetPosition = mPosition;

        mRequestURL = new RequestUrlUtil();
        // With an item id the paging URL is the item detail URL for that id; otherwise it is the
        // full list URL from the arguments.
        if (mItemId != null) {
            mRequestURL.setUrl(AppConfig.getURLItemDetailBaseForGET() + mItemId);
        } else {
            mRequestURL.setGetUrl(extras.getString(EXTRAS_GET_URL));
        }

        mLimitRquest = extras.getInt(EXTRAS_LIMIT_REQUEST, 20);
        mEndOfFile = extras.getBoolean(EXTRAS_END_OF_FILE, true);

        mSearchColor = extras.getBoolean(EXTRAS_SEARCH_COLOR, false);

    }

    /**
     * Scan mode turns pull-to-refresh off; every other mode allows pulling from both ends.
     */
    @Override
    public void initUI() {
        if (Mode.SCAN == mMode)
            mViewPager.setMode(PullToRefreshBase.Mode.DISABLED);
        else
            mViewPager.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Returns false, so no key event is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private Drawable getDrawableExtra(Resources resources, int id) {
        return ResourcesCompat.getDrawable(resources, id, null);
    }

    /**
     * Writes the selected index into this fragment's stack entry parameters so the entry reopens
     * on the same item.
     */
    public void setStackEntryItemIndex(int index) {
        StackEntry stack = ((StackEntry.StackEntryHolder) mActivity).getStackEntry(stackEntryPosition);
        stack.params.putInt(ItemPagingDetailFragment.EXTRAS_CURRENT_POSITION, index);

    }

    /**
     * Logs a powertype view for a vertical swipe. The image index selects the last path segment
     * from the selected page's imagesUrlEnd, which follows the adapter order, and the item maps it
     * to a powertype id. Nothing is sent when that id is empty.
     */
    private void sendLogLongitudinalSwipeLog(int index) {
        String pLastImage = mViewHolders.get(mPosition).imagesUrlEnd.get(index);
        String powerTypeID = mCurrentItemData.getPowertypeId(pLastImage);

        Log.v("PowerTypeLog", "=============");
        Log.v("PowerTypeLog", "image: " + pLastImage);
        Log.v("PowerTypeLog", "powerTypeID: " + powerTypeID);

        boolean isEmpty = powerTypeID.equals("");

        if (!isEmpty) {
            EverforthSendLog sendLog = EverforthSendLog.getInstance(getActivity());
            sendLog.sendViewWithAction(getActivity(), SendLogModelBuilder.getPageViewLogModelWithMediator(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.PRODUCT_DETAIL, SLConst.UAConst.TriggerOperation.SLIDE, SLConst.UAConst.Resouce.POWERTYPES, powerTypeID, SLConst.UAConst.Mediator.PRODUCTCLASS, mCurrentItemData.getId()), mCurrentItemData.getName() + "," + mCurrentItemData.getId());
        }
    }
}
