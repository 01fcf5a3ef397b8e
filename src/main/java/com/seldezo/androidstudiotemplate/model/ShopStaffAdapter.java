/*
 * Binds ShopListModel.ShopData items to recycled list rows that show a title, a circular image
 * from the item's first image URL, and an optional follow toggle, while the distance view is
 * always hidden. getView inflates the row layout only when no view is recycled, caches child views
 * in a ViewHolder set as the view's tag, and then fills them from the item at each position.
 * Follow state comes from the item's follow and followed flags, and a RequestPoolManager overrides
 * it when one is supplied. The shared mOnClickListener asks the OnClickFollowListener whether to
 * flip that state and writes the result back into the item.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.util.CircleTransform;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.view.CommonFollowButton;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * @see ArrayAdapter
 * 店舗列表用のArrayAdapterクラス
 *
 */
public class ShopStaffAdapter extends ArrayAdapter<ShopListModel.ShopData> {

    /**
     * このアダータが出力するクラス名のタグ
     */
    private static final String TAG = "ShopDistanceArrayAdapter";

    /**
     * Built once from the constructor's context and used to inflate mResource for each new row.
     */
    private final LayoutInflater mInflater;

    /**
     * Layout id inflated for each new row; it must contain every view id that getView looks up,
     * including staff_image.
     */
    private final int mResource;


    /**
     * Asked to confirm follow changes; when null, no follow button is looked up or wired.
     */
    private final OnClickFollowListener mListener;

    private final HttpImageCacheManager mHICM;

    private final Context mContext ;

    private int defaultColor;


    /**
     * Optional follow-state source that overrides the item's flags; it is null when built without
     * rpm.
     */
    private final RequestPoolManager mRPM;


    /*
     * distance
     */
    private int mDistanceTextColor;

    /*
     * brand
     */
    private boolean showBrandName = MainApplication.getAutoConfig().scopeType==2;
    private boolean showBrandLogo = false;



    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param hicm HTTPイメージキャッシュマネージャー
     * @param rpm RequestPoolManager
     */
    public ShopStaffAdapter(final Context context, final int resource, HttpImageCacheManager hicm, RequestPoolManager rpm) {
        // Passes a null listener, so rows get no follow button.
        this(context, resource, null, hicm, rpm);
    }

    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param hicm HTTPイメージキャッシュマネージャー
     */
    public ShopStaffAdapter(final Context context, final int resource, HttpImageCacheManager hicm) {
        // Passes neither a listener nor a RequestPoolManager.
        this(context, resource, null, hicm);
    }


    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param listener フォローボタンを押したときに呼ばれるリスナー
     * @param hicm HTTPイメージキャッシュマネージャー
     * @param rpm RequestPoolManager
     */
    public ShopStaffAdapter(final Context context, final int resource, OnClickFollowListener listener, HttpImageCacheManager hicm, RequestPoolManager rpm) {
        super(context, resource);

        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mListener = listener;
        mContext = context;
        mRPM = rpm;

		/*
		 * distance
		 */
        TCommonSettingModel.ShopSettingModel config = AppConfig.getConfig().shopSettings.shopData;
        // Parsed once; Color.parseColor throws IllegalArgumentException on an unparsable
        // configured string.
        mDistanceTextColor = Color.parseColor(config.res_SHOP_distanceTextColor);

    }

    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param listener フォローボタンを押したときに呼ばれるリスナー
     * @param hicm HTTPイメージキャッシュマネージャー
     */
    public ShopStaffAdapter(final Context context, final int resource, OnClickFollowListener listener, HttpImageCacheManager hicm) {
        super(context, resource);

        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mListener = listener;
        mContext = context;
        // Without a RequestPoolManager, follow state comes only from the item flags.
        mRPM = null;

		/*
		 * distance
		 */
        TCommonSettingModel.ShopSettingModel config = AppConfig.getConfig().shopSettings.shopData;
        mDistanceTextColor = Color.parseColor(config.res_SHOP_distanceTextColor);

    }


    /**
     * 店の情報と関連付ける
     */
    private class ViewHolder {

        /**
         * Child views are found once per inflated row and reused on each bind; followButton stays
         * null when no listener exists, which skips follow binding.
         */
        public TextView distance_text;
        public ImageView brand_logo;
        public TextView brand_name;
        public TextView title;
        public ImageView arrowIcon;
        public CustomInBoxImageView shopImageView;
        public CommonFollowButton followButton;
    }

    /**
     * @see android.view.View ホルダーの情報をセットする
     * @see android.view.ViewGroup 親要素となるViewGroupクラス
     * @return 更新させるビューオブジェクト
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the root's layout_ attributes from XML are not
            // applied against the list.
            convertView = mInflater.inflate(mResource, null);

            holder = new ViewHolder();

            CommonListModel config = AppConfig.getConfig().commonListModelData;

            // distance
            holder.distance_text = (TextView) convertView.findViewById(R.id.list_row_shop_distance_text_distance);
            holder.distance_text.setTextColor(mDistanceTextColor);


            // brand
            holder.brand_logo  = (ImageView) convertView.findViewById(R.id.list_row_shop_brand_follow_image_logo);
            holder.brand_name  = (TextView) convertView.findViewById(R.id.list_row_shop_text_brand_name);
            holder.brand_name.setTextColor(config.list_brandTextColor);
            // Hidden at inflation, and getView never shows it afterward.
            holder.brand_name.setVisibility(View.GONE);


            //titlew
            holder.title  = (TextView) convertView.findViewById(R.id.list_row_shop_text_title);
            holder.title.setTextColor(config.list_shopTextColor);

            //arrowIcon
            holder.arrowIcon  = (ImageView) convertView.findViewById(R.id.list_row_shop_arrow_icon);
            // The arrow is tinted in SRC_IN mode, which keeps its shape and replaces its color
            // with the configured one.
            Drawable mDrawable = holder.arrowIcon.getDrawable();
            DrawableCompat.setTint(mDrawable, config.list_arrowIconBackgroundColor);
            DrawableCompat.setTintMode(mDrawable,PorterDuff.Mode.SRC_IN);

            //画像
            holder.shopImageView = convertView.findViewById(R.id.staff_image);

            // follow
            if(mListener != null){
				// Looked up and wired only when a listener exists, and all rows share one click
				// listener.
				holder.followButton = (CommonFollowButton)convertView.findViewById(R.id.list_row_shop_follow_button_follow);
				holder.followButton.setOnClickListener(mOnClickListener);
            }

            // Storing the holder lets recycled rows skip findViewById.
            convertView.setTag(holder);

        }else{

            holder = (ViewHolder) convertView.getTag();

        }

        // When the item is null, binding is skipped and the row keeps its previous content.
        final ShopListModel.ShopData shopData = (ShopListModel.ShopData)getItem(position);
        Log.d(TAG,"ShopListModel.ShopData: "+shopData);


        if (shopData != null) {

            // 店舗とスタッフあり
            holder.distance_text.setVisibility(View.GONE);

            // set name
            String name = shopData.getName();
            // The title is set on every bind, so a recycled row never shows the previous item's
            // name.
            holder.title.setText(name);

            ArrayList<ImageData> shopImageDataList = shopData.getImages();
            // An image is loaded only when the first image exists and has a non-null URL.
            if(shopImageDataList != null && shopImageDataList.size() > 0 && shopImageDataList.get(0).getUrl() != null){
                String defaultImgUrl =  shopImageDataList.get(0).getUrl();
                // Picasso shows the loading placeholder, crops the result to a circle with
                // CircleTransform, and loads it into the row's image view.
                Picasso.get().load(defaultImgUrl).placeholder(R.drawable.nowloading).transform(new CircleTransform()).into(holder.shopImageView);
            } else {
                // Any pending request for this recycled view is cancelled first, so a late image
                // from the previous item cannot land here after it is cleared.
                Picasso.get().cancelRequest(holder.shopImageView);
                holder.shopImageView.setImageDrawable(null);
            }



            // followData
            if(holder.followButton != null){

                // The item is stored as the button's tag for the shared click listener.
                holder.followButton.setTag(shopData);

                // Each flag counts only when non-null and true; for example, a null isFollow and a
                // false isFollowed give false.
                boolean follow = (shopData.isFollow() != null && shopData.isFollow() == true) || (shopData.isFollowed() != null && shopData.isFollowed() == true) ? true : false;
                if (mRPM != null) {
                    follow = mRPM.isFollow(shopData.getId(), follow);
                }

                if (follow) {
                    holder.followButton.setChecked(true);

                } else {
                    holder.followButton.setChecked(false);

                }

            }

			// When striping is on, odd positions get even_number_rows_bg and the rest get white;
			// it is always set so recycled rows never keep the wrong color.
			if (AppConfig.getConfig().isEvenLineColor && position % 2 != 0) {
				if (Build.VERSION.SDK_INT >= 24) {
					convertView.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
				} else {
					convertView.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
				}
			} else {
				if (Build.VERSION.SDK_INT >= 24) {
					convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
				}else{
					convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
				}
			}

        }
        // A view is returned even when the item is null, and in that case it is left unbound.
        return convertView;
    }

    /**
     * @see java.util.ArrayList TagsData タグの情報
     * @see java.lang.String 値
     * @return 値がtagData内あればtrue are false
     */
    private boolean checkSV(ArrayList<TagsListModel.TagsData> tagList, String value){

        // True only when some tag's pathname exactly equals value; a null list or value gives
        // false.
        if (tagList==null || value==null) {
            return false;
        }
        boolean ret = false;
        TagsListModel.TagsData tagData;

        for (int i = 0; i < tagList.size(); i++) {

            tagData = tagList.get(i);
            if(tagData.getPathname()!=null && value.equals(tagData.getPathname())){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * @see View.OnClickListener onclickのリスナー
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Shared by all rows; it reads the ShopData that getView stored as the button's tag.
        @Override
        public void onClick(final View v) {

            if(mListener != null){

                ShopListModel.ShopData shopData = (ShopListModel.ShopData)v.getTag();
                CommonFollowButton commonFollowButton = (CommonFollowButton)v;


                boolean follow = (shopData.isFollow() != null && shopData.isFollow() == true) || (shopData.isFollowed() != null && shopData.isFollowed() == true) ? true : false;
                if (mRPM != null) {
                    follow = mRPM.isFollow(shopData.getId(), follow);
                }

                // The opposite of the current state is requested, and the listener's return
                // decides whether the flags change.
                boolean changed = mListener.judgeToChangeFollowing(shopData.getId(), !follow);

                // Both flags are updated together so the OR test below reflects the change.
                if (changed) {
                    shopData.setFollow(!follow);
                    shopData.setFollowed(!follow);
                }

                // The state is recomputed and passed through mRPM again, so if the listener
                // refused, the button is set back to the prior state.
                follow = (shopData.isFollow() != null && shopData.isFollow() == true) || (shopData.isFollowed() != null && shopData.isFollowed() == true) ? true : false;

                // followData
                if (mRPM != null) {
                    follow = mRPM.isFollow(shopData.getId(), follow);
                }
                commonFollowButton.setChecked(follow);
            }

        }
    };

    /**
     * Implementations receive the item id and the requested new follow state, and return whether
     * the change was accepted.
     */
    public interface OnClickFollowListener {
        public boolean judgeToChangeFollowing(String id, boolean vallue);

    }



    @Override
    public boolean isEnabled(int position) {

        boolean ret = false;

        final ShopListModel.ShopData shopData = (ShopListModel.ShopData)getItem(position);
        // Only items with a non-null id are enabled; getItem must return a non-null item for the
        // position.
        if(shopData.getId()!=null){
            ret = true;
        }
        return ret;
    }
}
