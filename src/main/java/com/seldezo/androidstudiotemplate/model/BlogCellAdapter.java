/*
 * Renders a list in which each row holds several blog cells side by side, one per view ID in the
 * cell ID array, and fills each cell from the row's CellDatas entry. getView inflates a row once,
 * keeps its child views in a ViewHolder stored as the view tag, and rebinds them when the row is
 * recycled. Each cell gets a title, shop name, date, new marker and thumbnail, the thumbnail
 * loaded through the shared HttpImageCacheManager. Each cell also gets a small image passed
 * through CircleTransform, taken from a cacheless shop request filtered by the blog's first
 * staff-prefixed tag or, failing that, from the blog's first shop via showShopImage. Taps go
 * through one AdapterOnClickListener per cell, which reports that cell's item index to the parent
 * ListView.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.base.EFCellAdapter;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;
import com.seldezo.androidstudiotemplate.util.CircleTransform;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;
import com.quanovo.libv2.view.drampicker.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class BlogCellAdapter extends EFCellAdapter<ContentData> {

    private static final String TAG                   = "BlogCellAdapter";

    /**
     * Taken from the hosting activity in the constructor and used for the per-cell staff shop
     * requests in getView.
     */
    protected JsonCacheManager  mClient;

    private static final int     CELL_PADDING_AND_MARGIN          = 8;
    private static final double  PHOTO_WIDTH_DIV_HEIGHT_RATIO       = 1.0d;
    private static final int     BLOG_GRID_CELL_HORIZONTAL_COUNT  = 2;
    private static final int    LIST_ROW_PADDING                                    = 8;


    private LayoutInflater mInflater;
    private int mResource;
    private HttpImageCacheManager mHICM;
    private NewStatusManager mNewMan;
    /**
     * Optional; when it is null every cell's new marker is hidden.
     */
    private NewStatusHandler mHandler;
    /**
     * One layout ID per cell in a row; its length sets how many cells each row shows and sizes
     * every ViewHolder array.
     */
    private int[] mCellResId;
    /**
     * Asked by getView with the bound item's id to decide whether that cell shows its new marker.
     */
    public static interface NewStatusHandler {
        public boolean isNew(String id);
    }

    private  CommonListModel mCommonListModelData;
    /**
     * Built once in the constructor and reused for every date that getView shows.
     */
    private SimpleDateFormat mDateFormat;
    private TCommonSettingModel.NewIconModel mNewIconModel;

    /**
     * cellResId must be non-null before any ViewHolder is made, since its length is logged here
     * and sizes every holder array.
     */
    public BlogCellAdapter(Context context, int resource, int[] cellResId, HttpImageCacheManager hicm, NewStatusHandler newHandler) {
        super(context, resource, cellResId);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mHandler = newHandler;
        mCellResId = cellResId;
        // The context is cast to EFBaseActivity to reach its client, so any other kind of Context
        // throws ClassCastException here.
        mClient =  ((EFBaseActivity)context).getClient();
        Log.d("blog cell size", "" + mCellResId.length);
        // 日付のフォーマットをautoconfigから設定する
        String strDateFormat;
        // The auto-config date format wins only when it is non-null and non-empty; for both null
        // and "" the format_date string resource is used.
        if(MainApplication.getAutoConfig().dateFormat != null && !MainApplication.getAutoConfig().dateFormat.equals("")){
            strDateFormat = MainApplication.getAutoConfig().dateFormat;
        } else {
            strDateFormat = context.getResources().getString(R.string.format_date);
        }
        mDateFormat = new SimpleDateFormat(strDateFormat);
        // Colors and new-marker settings are read once here, so config changes made after
        // construction do not reach this adapter.
        mCommonListModelData = AppConfig.getConfig().commonListModelData;
        mNewIconModel = AppConfig.getConfig().blogSettings.newIconModel;
    }

    /**
     * parent must be a ListView, since onClick casts it. getView rewrites position on every bind:
     * the item index for a filled cell, or -1 for an empty slot.
     */
    public static class AdapterOnClickListener implements View.OnClickListener {
        private ViewGroup parent;
        public  int position;

        public AdapterOnClickListener(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            // A position of -1 marks an empty slot, so a tap on it is dropped instead of being
            // reported to the list.
            if (position >= 0) {
                ((ListView) parent).performItemClick(v, position, v.getId());
            }
        }
    }

    /**
     * Not static because its arrays are sized from the enclosing adapter's cell ID array; index i
     * in every array refers to the same cell.
     */
    public class ViewHolder {
        public ViewGroup[] cell = new ViewGroup[mCellResId.length];
        public CustomInBoxImageView[] thumb = new CustomInBoxImageView[mCellResId.length];
        public ImageView[] logo = new ImageView[mCellResId.length];
        public TextView[] title = new TextView[mCellResId.length];
        public TextView[] shop = new TextView[mCellResId.length];
        public TextView[] brand = new TextView[mCellResId.length];
        public TextView[] date = new TextView[mCellResId.length];
        public TextView[] newIcon = new TextView[mCellResId.length];
        public InBoxImageView shopStaffImageView[] = new InBoxImageView[mCellResId.length];
        public TextView[] staff = new TextView[mCellResId.length];
        public AdapterOnClickListener[] listener = new AdapterOnClickListener[mCellResId.length];
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows report as disabled, so the ListView does not handle row taps itself; clicks reach
        // it only through the per-cell listeners calling performItemClick.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Screen width minus 24 display-scaled units, split across the two columns. With a
        // 1080-pixel screen and a scale of 3.0 this gives (1080 − 72) / 2 = 504.
        double photoWidth = (Resources.getSystem().getDisplayMetrics().widthPixels - 24
                * Util.getDisplayScale(getContext())) / BLOG_GRID_CELL_HORIZONTAL_COUNT;

        // A ratio of 1.0 makes the thumbnail square, so a width of 504 gives a height of 504.
        int photoHeight = (int) (photoWidth / PHOTO_WIDTH_DIV_HEIGHT_RATIO);

            /*
             * View の再利用.<br/> コンテンツが大きいと, 限られた
             * VIEWのpool から取得しないとめっちゃ重くなる.
             */

        Timber.d("photoSize: %d x %d", (int) photoWidth, photoHeight);
        // A fresh row looks up each cell's views once, applies config colors and the thumbnail
        // height, and stores the holder as the tag; a recycled row reuses that holder and keeps
        // those settings.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            for (int i=0; i<mCellResId.length; i++) {
                holder.cell[i] = (ViewGroup) convertView.findViewById(mCellResId[i]);
                holder.thumb[i] = (CustomInBoxImageView) holder.cell[i].findViewById(R.id.grid_cell_content_image);
                holder.thumb[i].setBackgroundColor(mCommonListModelData.list_thumbnailBackgroundColor);
                holder.logo[i] = (ImageView) holder.cell[i].findViewById(R.id.grid_cell_content_image_logo);
                holder.title[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_title);
                if(holder.title[i] != null){
                    holder.title[i].setTextColor(mCommonListModelData.list_titleTextColor);
                }
                holder.date[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_date);
                holder.date[i].setTextColor(mCommonListModelData.list_dateTextColor);
                holder.newIcon[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_image_new);
                holder.brand[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_brand);
                holder.brand[i].setTextColor(mCommonListModelData.list_brandTextColor);
                // Brand text is hidden at creation and no later step in getView changes its
                // visibility, so the brand name set on bind stays hidden.
                holder.brand[i].setVisibility(View.GONE);
                holder.shop[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_shop);
                holder.shop[i].setTextColor(mCommonListModelData.list_shopTextColor);
                // Each cell keeps one listener for the life of the row; rebinding only updates its
                // position field.
                holder.listener[i] = new AdapterOnClickListener(parent);
                holder.cell[i].setOnClickListener(holder.listener[i]);
                // Setting the height only at inflation is enough, because recycled rows keep their
                // layout params.
                holder.thumb[i].getLayoutParams().height = photoHeight;
                holder.shopStaffImageView[i] = (InBoxImageView) holder.cell[i].findViewById(R.id.grid_cell_content_image_shop_staff);
                holder.staff[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_staff);
            }




            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // CellDatas holds one item per cell slot; getCellData gives null for a slot with no item,
        // as in a final row shorter than the column count.
        CellDatas<ContentData> cellDatas = getItem(position);
        if (cellDatas != null) {
            for (int i=0; i<mCellResId.length; i++) {
                ContentData cell = cellDatas.getCellData(i);
                if (cell != null) {

                    holder.cell[i].setVisibility(View.VISIBLE);
                    // The listener gets the item's index from indexOf rather than the row
                    // position, so a tap on the second cell of a row reports that cell's own item.
                    holder.listener[i].position = indexOf(cell);

                    holder.title[i].setText(cell.getTitle());
                        Log.d("blog", position + " " + cell.getTitle());
                    // Both names start empty so a recycled cell never keeps the previous item's
                    // text; if the lookup throws, the exception is logged and any name found
                    // before it is kept.
                    String brandName = "";
                    String shopName = "";
                    try {
                        if (cell.getBrands() != null && cell.getBrands().size() > 0
                                && cell.getBrands().get(0).getName() != null
                                && cell.getBrands().get(0).getName().length() > 0) {
                            brandName = cell.getBrands().get(0).getName();
                        }
                        ArrayList<ShopData> shops = cell.getShops();
                        if (shops != null && shops.size() > 0
                                && shops.get(0).getName() != null) {
                            shopName  = shops.get(0).getName();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    holder.brand[i].setText(brandName);
                    holder.shop[i].setText(shopName);

                    // The marker shows only when a handler exists and reports the item's id as
                    // new.
                    if(mHandler == null){
                        holder.newIcon[i].setVisibility(View.GONE);
                    } else if (!mHandler.isNew(cell.getId())) {
                        holder.newIcon[i].setVisibility(View.GONE);
                    } else {
                        holder.newIcon[i].setVisibility(View.VISIBLE);
                    }
                    // Marker colors are reapplied on every bind, whatever the marker's visibility.
                    holder.newIcon[i].setTextColor(mNewIconModel.newIcon_textColor);
                    holder.newIcon[i].setBackgroundColor(mNewIconModel.newIcon_backgroundColor);

                    // もし、日本語など単位を書かないと意味でない言語で詰まったらどうしよう
                    ShopData firstShopDataInBlog = (cell.getShops() != null && cell.getShops().size() > 0)
                            ? cell.getShops().get(0) : null;
                    // A null publish date clears the date text.
                    Date tempDate = cell.getPublicAtInDate();
                    // The shared mDateFormat turns the publish date into text in the pattern
                    // chosen by the constructor.
                    if (tempDate != null) {
                        String date = mDateFormat.format(tempDate);

                        holder.date[i].setText(date);
                    } else {
                        holder.date[i].setText("");
                    }

                    // Showing Nowloading.
                    holder.thumb[i].setImageResource(R.drawable.nowloading);
                    // All three images are reset to the loading drawable first, so a recycled cell
                    // does not show the previous item's pictures while new ones load; the
                    // thumbnail stays on this drawable when the item has no images.
                    holder.logo[i].setImageResource(R.drawable.nowloading);
                    holder.shopStaffImageView[i].setImageResource(R.drawable.nowloading);

                    try {
                        List<ImageData> imageDataArray = cell.getImages();
                        if (imageDataArray != null && imageDataArray.size() > 0) {
                            // Only the first image is used, rewritten to its thumbnail URL before
                            // the cache manager loads it into the cell with the fade-in animation.
                            String thumbImageUrl = S3ImageUrl.changeToThumbImage(imageDataArray.get(0)
                                    .getUrl());
                            mHICM.request(thumbImageUrl, holder.thumb[i], R.anim.image_faidin);
                        }
                        // ブログのタグからスタッフ判断して、店舗画像を変えるようにする
                        holder.staff[i].setVisibility(View.INVISIBLE);
                        // The first tag whose pathname starts with the staff_pathname_prefix
                        // string is chosen; null tags make the loop throw, and the catch below
                        // logs it.
                        final ArrayList<TagsListModel.TagsData> tags = cell.getTags();
                        TagsListModel.TagsData tagsModelData = null;
                        for (TagsListModel.TagsData temp : tags) {
                            if (temp.getPathname().startsWith(getContext().getString(R.string.staff_pathname_prefix))) {
                                tagsModelData = temp;
                                break;
                            }
                        }
                        // With a staff tag, the shop list is requested without cache and filtered
                        // by that tag's pathname; the callback then draws the first matching
                        // shop's first image and name, or falls back to the blog's own shop.
                        if (tagsModelData != null) {
                            RequestUrlUtil mRequestUrlUtil;
                            mRequestUrlUtil = new RequestUrlUtil();
                            mRequestUrlUtil.setUrl(AppConfig.getURLShopsForGET());
                            mRequestUrlUtil.putParam("_execution_mode", "production");
                            mRequestUrlUtil.putParam("tags", tagsModelData.getPathname());
                            mRequestUrlUtil.putParam("with", "content,like,using_to");
                            // Captured as finals for the callback, which may run after this
                            // getView has returned.
                            final ImageView shopStaffImageView = holder.shopStaffImageView[i];
                            final TextView staff = holder.staff[i];
                            final AdapterOnClickListener rowListener = holder.listener[i];
                            mClient.requestCachelessGet(mRequestUrlUtil.getGetUrl(),
                                    ShopListModel.class, new FailOverOnLoadListener<ShopListModel>(getContext(), mClient) {
                                        @Override
                                        public void onLoad(String url, ShopListModel responseData) {
                                            // The cell may since have been rebound to another item.
                                            if (rowListener.position != indexOf(cell)) {
                                                return;
                                            }
                                            // An empty result, such as a tag that matches no shop,
                                            // falls back to the blog's shop image.
                                            if(responseData.getData().size() > 0) {
                                                ShopData shopModelData = responseData.getData().get(0);
                                                // スタッフ画像
                                                if(shopModelData.getImages() != null && shopModelData.getImages().size() > 0
                                                        && shopModelData.getImages().get(0).getUrl() != null) {
                                                    Log.d("staff image", shopModelData.getImages().get(0).getUrl());
                                                    shopStaffImageView.setVisibility(View.VISIBLE);
                                                    Picasso.get().load(shopModelData.getImages().get(0).getUrl())
                                                            .placeholder(R.drawable.nowloading)
                                                            .transform(new CircleTransform())
                                                            .into(shopStaffImageView);
                                                    // スタッフ名
                                                    staff.setVisibility(View.VISIBLE);
                                                    // The staff name is shown only together with the
                                                    // staff image; in both fallbacks it stays invisible
                                                    // from the bind step.
                                                    staff.setText(shopModelData.getName());
                                                } else {
                                                    showShopImage(cell.getShops(), shopStaffImageView);
                                                }
                                            } else {
                                                showShopImage(cell.getShops(), shopStaffImageView);
                                            }
                                        }
                                    });

                        } else {
                            // Without a staff tag the blog's first shop image is shown directly; a
                            // null or empty shop list throws here and the catch below logs it,
                            // leaving the loading drawable in place.
                            ArrayList<ShopData> shops = cell.getShops();

                            // スタッフタグがない場合は店舗画像を表示する
                            Log.d("shopUrl size = ", shops.size() + "");
                            ShopData shop = shops.get(0);
                            Log.d("shop data", shop.toString());
                            if (shop != null && shop.getImages() != null && shop.getImages().size() > 0) {
                                ImageData shopImageData = shop.getImages().get(0);
                                if (shopImageData != null && shopImageData.getUrl() != null) {
                                    String url = shopImageData.getUrl();
                                    Log.d("shopUrl = ", url);
                                    if (url != null && holder.shopStaffImageView[i] != null) {
                                        holder.shopStaffImageView[i].setVisibility(View.VISIBLE);
                                        Log.d("shopUrl", "request start");
                                        // Picasso loads asynchronously, showing the loading
                                        // drawable until the image arrives, and applies
                                        // CircleTransform to the result.
                                        Picasso.get()
                                                .load(url)
                                                .placeholder(R.drawable.nowloading)
                                                .transform(new CircleTransform())
                                                .into(holder.shopStaffImageView[i]);
                                    } else {
                                        Log.d("shopUrl", "request failed");
                                        holder.shopStaffImageView[i].setVisibility(View.GONE);
                                    }
                                } else {
                                    Log.d("shopUrl", "request failed");
                                    holder.shopStaffImageView[i].setVisibility(View.GONE);
                                }
                            } else {
                                Log.d("shopUrl", "shop images not found.");
                                holder.shopStaffImageView[i].setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // An exception in this cell's image steps is logged, and the loop still
                        // goes on to bind the remaining cells in the row.
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the slot's space in the row layout; setting
                    // the position to -1 turns off its click.
                    holder.cell[i].setVisibility(View.INVISIBLE);
                    holder.listener[i].position = -1;
                }
            }
        }

        // Returns the reused or newly inflated row.
        return convertView;
    }

    /**
     * 店舗の画像を表示する
     * @param shops
     * @param shopsImageView
     */

    private void showShopImage(ArrayList<ShopData>shops, ImageView shopsImageView) {

        // The view is hidden when there is no shop, and whenever the first shop has no first
        // image with a URL.
        if (shops == null || shops.isEmpty()) {
            if (shopsImageView != null) {
                shopsImageView.setVisibility(View.GONE);
            }
            return;
        }
        Log.d("shopUrl size = ", shops.size() + "");
        // Only the first shop is consulted, even when later shops in the list have images.
        ShopData shop = shops.get(0);
        Log.d("shop data", shop.toString());
        if (shop != null && shop.getImages() != null && shop.getImages().size() > 0) {
            ImageData shopImageData = shop.getImages().get(0);
            if (shopImageData != null && shopImageData.getUrl() != null) {
                String url = shopImageData.getUrl();
                Log.d("shopUrl = ", url);
                if (url != null && shopsImageView != null) {
                    // Made visible before the load, since an earlier bind of this recycled view
                    // may have hidden it.
                    shopsImageView.setVisibility(View.VISIBLE);
                    Log.d("shopUrl", "request start");
                    Picasso.get()
                            .load(url)
                            .placeholder(R.drawable.nowloading)
                            .transform(new CircleTransform())
                            .into(shopsImageView);
                } else {
                    Log.d("shopUrl", "request failed");
                    shopsImageView.setVisibility(View.GONE);
                }
            } else {
                Log.d("shopUrl", "request failed");
                shopsImageView.setVisibility(View.GONE);
            }
        } else {
            Log.d("shopUrl", "shop images not found.");
            shopsImageView.setVisibility(View.GONE);
        }
    }
}
