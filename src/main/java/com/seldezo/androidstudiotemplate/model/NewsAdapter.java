/*
 * Binds a list of content items into recycled rows for a news list. getView inflates a row only
 * when no recycled view is passed in. It then caches that row's child views in a ViewHolder kept
 * as the view's tag and applies the list colors from the app config once. Every call fills the
 * title, the formatted date, the first image's thumbnail, the first brand and shop names, the
 * new-badge visibility and the row background. The date pattern and the color models are fixed in
 * the constructor, and the new-badge state comes from an optional NewStatusHandler.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * ニュースデータを一覧表示するアダプタ
 */
public class NewsAdapter<T extends ContentModelMarker> extends ArrayAdapter<T> {
    private static final String TAG = "NewsAdapter";
    
    /**
     * Callback that decides whether an item id counts as new; when the adapter is given null,
     * every badge is set to GONE.
     */
    public interface NewStatusHandler {
        public boolean isNew(String id);
    }

    /**
     * List colors captured from AppConfig at construction; they are applied to the child views
     * only when a row is first inflated, not on each bind.
     */
    private CommonListModel mCommonListModelData;
    /**
     * Badge colors, which unlike the list colors are reapplied on every bind.
     */
    private TCommonSettingModel.NewIconModel mNewIconModel;
    /**
     * Layout resource id inflated for each new row.
     */
    private int mResource;
    private LayoutInflater mInflater;
    private HttpImageCacheManager mHICM;
    /**
     * One formatter shared by all rows, so every date in the list uses the same pattern.
     */
    private SimpleDateFormat mFormatForNews;
    private NewStatusHandler mHandler;

    /**
     * Holds the looked-up child views of one row so a recycled row skips the findViewById calls.
     */
    private class ViewHolder {
        public TextView date;
        public TextView title;
        public TextView content;
        public TextView newIcon;
        public TextView newText;
        public ImageView arrowIcon;
        public CustomInBoxImageView thumb;
        public TextView brandName;
        public TextView shopName;
        public ImageView logo;
        public ProgressBar logoPb;
        public ProgressBar pb;
    }

    /**
     * The handler may be null, which hides the new badge on every row.
     */
    public NewsAdapter(Context context, int resource,
            HttpImageCacheManager hicm, NewStatusHandler handler) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mHandler = handler;

        String format = MainApplication.getAutoConfig().dateFormat;
        // The configured pattern wins; a null or empty value falls back to the
        // R.string.format_date resource.
        if (format == null || format.equals("")) {
            format = context.getResources().getString(R.string.format_date);
        }
        mFormatForNews = new SimpleDateFormat(format);
        mInflater.inflate(mResource, null);
        // Both references are read once here and reused for every row the adapter builds.
        mCommonListModelData = AppConfig.getConfig().commonListModelData;
        mNewIconModel = AppConfig.getConfig().newsSettings.newIconModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(mResource, null);

            holder.thumb = (CustomInBoxImageView) convertView.findViewById(R.id.grid_cell_content_image);
            holder.thumb.setBackgroundColor(mCommonListModelData.list_thumbnailBackgroundColor);
            String mode = "horizontal";
            // cropMode 1 selects "horizontal" clipping, and any other value (for example 0 or 2)
            // selects "vertical".
            if(AppConfig.getConfig().newsSettings.cropMode == 1){
                mode = "horizontal";
            }else{
                mode = "vertical";
            }
            holder.thumb.setClippingMode(mode);
            holder.logo = null;
            holder.logoPb = null;
            holder.newIcon = (TextView) convertView.findViewById(R.id.grid_cell_content_image_new);
            holder.title = (TextView) convertView.findViewById(R.id.grid_cell_content_text_title);
            holder.title.setTextColor(mCommonListModelData.list_titleTextColor);
            holder.date = (TextView) convertView.findViewById(R.id.grid_cell_content_text_date);
            holder.date.setTextColor(mCommonListModelData.list_dateTextColor);
            holder.brandName = (TextView) convertView.findViewById(R.id.grid_cell_content_text_brand);
            holder.brandName.setTextColor(mCommonListModelData.list_brandTextColor);
            // The brand label is shown only when scopeType is 2; otherwise it is GONE and takes no
            // space in the row.
            holder.brandName.setVisibility(MainApplication.getAutoConfig().scopeType == 2 ? View.VISIBLE
                    : View.GONE);
            holder.shopName = (TextView) convertView.findViewById(R.id.grid_cell_content_text_shop);
            holder.shopName.setTextColor(mCommonListModelData.list_shopTextColor);
            // Storing the holder as the tag lets the else branch below recover it when this view
            // comes back for reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the item is null, no view is touched, so the row keeps whatever it showed before.
        ContentModelMarker item = getItem(position);
        Log.d(TAG, "item verbose: " + (item != null ? item.toVerboseString() : null));
        if (item != null) {
            Log.d(TAG, "set image");
            holder.title.setText(item.getTitle());
            Date date = item.getPublicAtInDate();
            // A missing date writes an empty string so that a reused row does not keep the
            // previous item's date.
            if (date != null) {
                String dateStr = mFormatForNews.format(date);
                holder.date.setText(dateStr);
            } else {
                holder.date.setText("");
            }

            // The loading placeholder is set first, so the previous thumbnail never lingers while
            // the request runs or when the item has no images.
            holder.thumb.setImageResource(R.drawable.nowloading);
            try {
                ArrayList<ImageData> images = item.getImages();
                if (images != null && images.size() > 0) {
                    // Only the first image is used, converted to its thumbnail URL and loaded into
                    // the thumb with a fade-in animation.
                    String url = S3ImageUrl.changeToThumbImage(images.get(0)
                            .getUrl());
                    // メインデータの設定
                    mHICM.request(url, holder.thumb, R.anim.image_faidin);
                }
            } catch (Exception e) {
                // A failure while requesting the image is only logged, and the rest of the row is
                // still filled.
                Log.e(TAG, e.getMessage(), e);
            }
            
            // Both labels default to empty so that a reused row is cleared when the item has no
            // brand or shop.
            String brandName = "";
            String shopName = "";
            try{
                // The brand name is used only when it is non-null and non-empty, while the shop
                // name below needs only to be non-null.
                if(item.getBrands() != null && item.getBrands().size() > 0 && item.getBrands().get(0).getName() != null && item.getBrands().get(0).getName().length() > 0){
                    brandName = item.getBrands().get(0).getName();
                }
                
                ArrayList<ShopListModel.ShopData> shops = item.getShops();
                if(shops != null && shops.size() > 0 && shops.get(0).getName() != null){
                    shopName = shops.get(0).getName();
                }
            }catch(Exception e){
                Log.e(TAG, e.getMessage(), e);
            }
            
            holder.brandName.setText(brandName);
            holder.shopName.setText(shopName);
            
            // With no handler the badge is GONE; otherwise INVISIBLE is used for old items, which
            // keeps the badge's space so rows line up.
            if (mHandler == null) {
                holder.newIcon.setVisibility(View.GONE);
            } else {
                if (mHandler.isNew(item.getId())) {
                    holder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newIcon.setVisibility(View.INVISIBLE);
                }
            }

            //new
            holder.newIcon.setTextColor(mNewIconModel.newIcon_textColor);
            // These colors are set on every bind, whether or not the badge is visible.
            holder.newIcon.setBackgroundColor(mNewIconModel.newIcon_backgroundColor);

            //行の色
            if(AppConfig.getConfig().isEvenLineColor) {
                // Striping is keyed on odd positions, so with positions counted from 0, the
                // second, fourth and later even rows as a user counts them get
                // even_number_rows_bg; for example position 3 gives 3 % 2 = 1 and is striped,
                // while position 2 is white.
                if(position % 2 != 0){
                    // From N upward the getColor overload that takes a theme is called with null;
                    // older releases use the single-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
                    }else{
                        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
                    }
                }else{
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                    }else{
                        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    }
                }
            }else{
                // With striping off, every row is set white on each bind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                } else {
                    convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                }
            }


        }

        // Returns the same view, either recycled or newly inflated, now filled for this position.
        return convertView;
    }
}
