/*
 * Binds coupon and member-extra rows for three layouts, chosen by the resource id passed in. Each
 * call sizes the thumbnail from the screen width and caches looked-up views in a ViewHolder tag.
 * It then fills the title and requests the thumbnail through the image cache manager. It also
 * shows a NEW marker as decided by the NewStatusHandler, and sets a layout-specific date or status
 * text. The date pattern is fixed at construction from the auto-config value, or from a string
 * resource when that value is empty. Whether a coupon counts as obtained comes from the
 * RequestPoolManager when one is given, and otherwise from the item's shown flag.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.drampicker.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * クーポンリストのアダプタ
 */
public class CouponAdapter extends ArrayAdapter<CouponModel.CouponData> {
    //リストのスペースを調整
    private static final int LIST_ROW_PADDING = 0;

    //クーポングリッドの定数設定
    private static final int COUPON_GRID_CELL_HORIZONTAL_COUNT = 1;
    /**
     * Thumbnail height is the width divided by this, so a 984 px wide thumbnail is 820 px tall.
     */
    private static final double PHOTO_WIDTH_DIV_HEIGHT_RATIO = 1.2;
    /**
     * Scaled by Util.getDisplayScale and then subtracted from the screen width before division by
     * the cell count.
     */
    private static final int CELL_PADDING_AND_MARGIN = 32;

    //インフレータ
    private final LayoutInflater mInflater;
    //リソース
    private final int mResource;
    //イメージ管理者
    private final HttpImageCacheManager mHICM;
    //New情報を設定、保持しておく
    private final NewStatusHandler mHandler;
    //リクエストプールマネージャー
    private final RequestPoolManager mRPM;

    /**
     * Used to read the status strings that are formatted into the date text.
     */
    private final Context mContext;

    /**
     * Used only for the updated-at date in list_row_coupon1 rows.
     */
    private SimpleDateFormat mFormatForCoupon;

    private CommonListModel mCommonListModelData;

    /**
     * Supplies the text and background colors for the NEW text label.
     */
    private TCommonSettingModel.NewIconModel mNewIconModel;

    //コンストラクタ(クーポンアダプターを生成)
    public CouponAdapter(Context context,
                         int resource,
                         HttpImageCacheManager hicm,
                         NewStatusHandler handler) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mHandler = handler;
        mContext = context;
        mRPM = null;

        String dateFormat = null;
        //設定に日付フォーマットがなければリソースの既定値を使う
        do {
            // The do/while(false) lets break skip the config value: a null or empty configured
            // format falls back to R.string.format_date.
            if (MainApplication.getAutoConfig().dateFormat == null || MainApplication.getAutoConfig().dateFormat.equals("")) {
                dateFormat = context.getResources().getString(R.string.format_date);
                break;
            }
            dateFormat = MainApplication.getAutoConfig().dateFormat;
        } while (false);
        // SimpleDateFormat throws IllegalArgumentException for an invalid pattern, so a bad
        // configured format fails here in the constructor.
        mFormatForCoupon = new SimpleDateFormat(dateFormat);
        mCommonListModelData = AppConfig.getConfig().commonListModelData;
        mNewIconModel = AppConfig.getConfig().couponSettings.newIconModel;
    }

    public CouponAdapter(Context context,
                         int resource,
                         HttpImageCacheManager hicm,
                         NewStatusHandler handler,
                         RequestPoolManager rpm) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mHandler = handler;
        mContext = context;
        // With a pool manager, the obtained state of a coupon comes from its isFollow result
        // instead of the item's shown flag.
        mRPM = rpm;

        String dateFormat = null;
        //設定に日付フォーマットがなければリソースの既定値を使う
        do {
            if (MainApplication.getAutoConfig().dateFormat == null || MainApplication.getAutoConfig().dateFormat.equals("")) {
                dateFormat = context.getResources().getString(R.string.format_date);
                break;
            }
            dateFormat = MainApplication.getAutoConfig().dateFormat;
        } while (false);
        mFormatForCoupon = new SimpleDateFormat(dateFormat);
        mCommonListModelData = AppConfig.getConfig().commonListModelData;
        mNewIconModel = AppConfig.getConfig().couponSettings.newIconModel;
    }

    //getView(各アイテムにはビュー(BaseAdapterではView)が一つ必要)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        double photoHeight = 0;
        double photoWidth = 0;

        // For example, a screen 1080 px wide with a scale of 3 gives 1080 − 96 = 984 px of width,
        // divided by a count of 1. The size uses the system display metrics, not the parent's
        // width.
        photoWidth = (Resources.getSystem().getDisplayMetrics().widthPixels
                - Util.getDisplayScale(getContext()) * CELL_PADDING_AND_MARGIN)
                / COUPON_GRID_CELL_HORIZONTAL_COUNT;

        // Computed on every call, but applied only when a row is inflated, so recycled rows keep
        // the height they got at inflation.
        photoHeight = photoWidth / PHOTO_WIDTH_DIV_HEIGHT_RATIO;

        Timber.d("photoSize: %d x %d", (int) photoWidth, (int) photoHeight);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            vh = new ViewHolder();
            // The resource must be one of these three layouts, since the thumbnail is dereferenced
            // right after. Only list_row_coupon1 looks up the brand view, and
            // list_row_member_extra has no NEW icon.
            if (R.layout.list_row_coupon1 == mResource) {
                vh.thumb = (CustomInBoxImageView) convertView.findViewById(R.id.list_row_coupon_image_thumb);
                vh.newIcon = (ImageView) convertView.findViewById(R.id.list_row_coupon_image_new);
                vh.title = (TextView) convertView.findViewById(R.id.list_row_coupon_text_title);
                vh.brand = (TextView) convertView.findViewById(R.id.list_row_coupon_text_brand);
                vh.date = (TextView) convertView.findViewById(R.id.list_row_coupon_text_date);
            }
            if (R.layout.list_row_coupon2 == mResource) {
                vh.thumb = (CustomInBoxImageView) convertView.findViewById(R.id.list_row_coupon_image_thumb);
                vh.newIcon = (ImageView) convertView.findViewById(R.id.list_row_coupon_image_new);
                vh.title = (TextView) convertView.findViewById(R.id.list_row_coupon_text_title);
                vh.title = (TextView) convertView.findViewById(R.id.list_row_coupon_text_title);
                vh.date = (TextView) convertView.findViewById(R.id.list_row_coupon_text_date);
            }
            if (R.layout.list_row_member_extra == mResource) {
                vh.thumb = (CustomInBoxImageView) convertView.findViewById(R.id.list_row_member_extra_image_thumb);
                vh.newIcon = null;
                vh.title = (TextView) convertView.findViewById(R.id.list_row_member_extra_text_title);
                vh.date = (TextView) convertView.findViewById(R.id.list_row_member_extra_text_date);
            }
            vh.thumb.getLayoutParams().height = (int) photoHeight;
            //サムネイルの背景色
            vh.thumb.setBackgroundColor(mCommonListModelData.list_thumbnailBackgroundColor);
            //サムネイル固定サイズ（横並びで）
            if (AppConfig.getConfig().couponSettings.cropMode == 1) vh.thumb.setClippingMode("horizontal");
                //サムネイル固定サイズ（上下で）
            else vh.thumb.setClippingMode("vertical");
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String date=null;

        CouponModel.CouponData item = getItem(position);

        // Title and image URL come from the item's getBefore() state, while the id, brands, dates
        // and flags are read from the item itself.
        CouponModel.CouponState ct = item.getBefore();
        Log.d(TAG, "item verbose: " + item.toVerboseString());
        if (item != null) {
            Log.d(TAG, "set image");
            try {
                vh.title.setText(ct.getTitle());
                //nowloadingの画像をセット
                vh.thumb.setImageResource(R.drawable.nowloading);
                // The image request has its own try, so a bad URL is logged without skipping the
                // rest of the bind.
                try {
                    String url = S3ImageUrl.changeToDefaultImage(ct.getImageurl());
                    //サムネイルを出す
                    mHICM.request(url, vh.thumb, R.anim.image_faidin);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                //NEWアイコンを表示
                if (vh.newIcon != null) {
                    // NEW is shown only when a handler exists and reports this id as new;
                    // INVISIBLE keeps the icon's space in the layout.
                    if (mHandler != null && mHandler.isNew(item.getId())) {
                        vh.newIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.newIcon.setVisibility(View.INVISIBLE);
                    }
                }

                //NEWテキストを表示
                if (vh.newIconText != null) {
                    if (mHandler != null && mHandler.isNew(item.getId())) {
                        vh.newIconText.setVisibility(View.VISIBLE);
                    } else {
                        vh.newIconText.setVisibility(View.INVISIBLE);
                    }
                    vh.newIconText.setTextColor(mNewIconModel.newIcon_textColor);
                    vh.newIconText.setBackgroundColor(mNewIconModel.newIcon_backgroundColor);
                }



                //ブランドのテキスト
                if (R.layout.list_row_coupon1 == mResource) {

                    // Shows the first brand's name, and clears the text when there are no brands
                    // or the name is null, so no stale text is left from a recycled row.
                    if (item.getBrands() != null && item.getBrands().size() > 0 && item.getBrands().get(0).getName() != null) {
                        vh.brand.setText(item.getBrands().get(0).getName());
                    } else {
                        vh.brand.setText("");
                    }
                }

                //NEWアイコンの表示非表示
                if (vh.newIcon != null) {
                    if (mHandler != null && mHandler.isNew(item.getId())) {
                        vh.newIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.newIcon.setVisibility(View.INVISIBLE);
                    }
                }

                long now = System.currentTimeMillis();
                Date start = item.getCouponstartInDate();
                Date end = item.getCouponlimitInDate();
                // The value of canUseManyTimes() is kept under this name, and the status checks
                // below test its negation.
                boolean oneTime = item.canUseManyTimes();
                boolean isGet = false;
                if (mRPM != null) {
                    // The item's shown flag is the fallback that the pool manager receives.
                    isGet = mRPM.isFollow(item.getId(), item.isShown());
                } else {
                    isGet = item.isShown();
                }
                String showDate = null;
                if (R.layout.list_row_coupon1 == mResource) {
                    // Shows the updated-at date in the configured format; if it is missing,
                    // showDate stays null and the setText after the branches clears the date text.
                    do {
                        Date updated = item.getUpdatedAtInDate();
                        if (updated == null) {
                            break;
                        }
                        date = mFormatForCoupon.format(updated);
                        if (date == null) {
                            break;
                        }
                        showDate = date;
                        vh.date.setText(showDate);
                        vh.date.setVisibility(View.VISIBLE);
                    } while (false);
                } else if (R.layout.list_row_coupon2 == mResource) {
                    date = null;
                    // The checks run in order: obtained while !oneTime, not yet started (now
                    // before start), expired (now at or past end), and otherwise active. For
                    // example, a coupon that starts tomorrow and has not been obtained shows
                    // comment_2 with its start date.
                    if (!oneTime && isGet) {
                        showDate = mContext.getString(R.string.coupon_list_comment_1);
                    } else if (start != null && now < start.getTime()) {
                        date = item.getStartDateString();
                        showDate = String.format(mContext.getString(R.string.coupon_list_comment_2), date);
                    } else if (end != null && now >= end.getTime()) {
                        showDate = mContext.getString(R.string.coupon_list_comment_3);
                    } else {
                        date = item.getLimitDateString();
                        showDate = String.format(mContext.getString(R.string.coupon_list_comment_4), date);
                    }
                } else if (R.layout.list_row_member_extra == mResource) {
                    date = null;
                    // Same order as the coupon2 branch, except that the upcoming and active texts
                    // show the start and limit strings joined by a separator character.
                    if (!oneTime && isGet) {
                        showDate = mContext.getString(R.string.extra_list_comment_1);
                    } else if (start != null && now < start.getTime()) {
                        date = item.getStartDateString() + "\u301c" + item.getLimitDateString();
                        showDate = String.format(mContext.getString(R.string.extra_list_comment_2), date);
                    } else if (end != null && now >= end.getTime()) {
                        showDate = mContext.getString(R.string.extra_list_comment_3);
                    } else {
                        date = item.getStartDateString() + "\u301c" + item.getLimitDateString();
                        showDate = String.format(mContext.getString(R.string.extra_list_comment_4), date);
                    }
                }
                // Runs for every layout; for list_row_coupon1 it repeats the value already set, or
                // clears the text when no date was found.
                vh.date.setText(showDate);

                //背景カラーを設定
                if (AppConfig.getConfig().isEvenLineColor) {
                    // Same scheme as the brand list: even positions are white and odd positions
                    // use even_number_rows_bg, reset on every bind.
                    if (position % 2 == 0) {
                        //他カラー
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                        } else {
                            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        }
                    } else {
                        //偶数ラインのカラー
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
                        } else {
                            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
                        }
                    }
                } else {
                    //他カラー
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                    } else {
                        convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    }
                }

            } catch (Exception e) {
                // Any failure in binding is logged, and the row is returned only partly updated.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return convertView;
    }


    public String makeDate(Date date) {
        return null;
    }

    /**
     * Fields a layout has no view for stay null, which is why the bind code null-checks newIcon
     * and newIconText.
     */
    private class ViewHolder {
        public CustomInBoxImageView thumb;
        public TextView brand;
        public TextView title;
        public TextView date;
        public TextView shopName;
        public ImageView newIcon;
        public TextView newIconText;
    }

    /**
     * Decides for each coupon id whether the NEW marker shows; a null handler means no row is
     * marked new.
     */
    public interface NewStatusHandler {
        public boolean isNew(String id);
    }

    private static final String TAG = "CouponAdapter";
}
