/*
 * Binds ShopListModel.ShopData items to recycled list rows, showing a title, an optional distance,
 * the first brand's name or logo, a post link that opens ShopStaffTopFragment, and an optional
 * follow toggle. getView inflates the row layout only when no view is recycled, caches its child
 * views in a ViewHolder stored as the view's tag, and then fills them from the item at each
 * position. Follow state comes from the item's follow and followed flags, and a RequestPoolManager
 * overrides it when one is supplied. The shared mOnClickListener asks the OnClickFollowListener
 * whether to flip that state and writes the result back into the item. Before a post link is
 * tapped, setBaseFragment must have been called, and shopOrStaff decides whether shop or staff
 * identifiers go into the new fragment's arguments.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.ShopListFragment;
import com.seldezo.androidstudiotemplate.ShopStaffTopFragment;
import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.util.DistanceUtil;
import com.seldezo.androidstudiotemplate.view.CommonFollowButton;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

import java.util.ArrayList;

/**
 * @see ArrayAdapter
 * 店舗列表用のArrayAdapterクラス
 *
 */
public class ShopAdapter extends ArrayAdapter<ShopListModel.ShopData> {

    /**
     * このアダータが出力するクラス名のタグ
     */
    private static final String TAG = "ShopDistanceArrayAdapter";

    /**
     * Built once from the constructor's context and used to inflate mResource for each new row.
     */
    private final LayoutInflater mInflater;

    /**
     * Layout id inflated for every new row; it must contain every view id that getView looks up,
     * or the setter calls on the found views throw.
     */
    private final int mResource;


    /**
     * Asked to confirm follow changes; when null, no follow button is looked up or wired in any
     * row.
     */
    private final OnClickFollowListener mListener;

    /**
     * Loads brand logo images by URL into row views.
     */
    private final HttpImageCacheManager mHICM;

    private final Context mContext ;

	/**
	 * Host fragment that the post link uses to push ShopStaffTopFragment; it must be set before
	 * any post link is tapped.
	 */
	private EFBaseFragment baseFragment;

    /**
     * When equal to "staff", the post link sends staff identifiers; any other value, including
     * null, sends the item's own id.
     */
    private String shopOrStaff;

    private int defaultColor;


    /**
     * Optional source of follow state that overrides the item's flags; it is null when built by a
     * constructor without rpm.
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
    /**
     * The brand name shows only when scopeType is 2; showBrandLogo starts false and nothing here
     * sets it, so the logo branch in getView is skipped unless it is changed.
     */
    private boolean showBrandLogo = false;

    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param hicm HTTPイメージキャッシュマネージャー
     * @param rpm RequestPoolManager
     */
    public ShopAdapter(final Context context, final int resource, HttpImageCacheManager hicm, RequestPoolManager rpm) {
        // Passes a null listener, so rows get no follow button binding.
        this(context, resource, null, hicm, rpm);
    }

    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param hicm HTTPイメージキャッシュマネージャー
     */
    public ShopAdapter(final Context context, final int resource, HttpImageCacheManager hicm) {
        // Passes neither a listener nor a RequestPoolManager, so follow state comes only from item
        // flags and no follow button is wired.
        this(context, resource, null, hicm);
    }


    public EFBaseFragment getBaseFragment(){
    	return baseFragment;
    }
	/**
	 * Must be called before a post link can be tapped, because the link's click handler calls
	 * showSubFragment on this value.
	 */
	public void setBaseFragment(EFBaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}
    /**
     * Getter
     * @return
     */
    public String getShopOrStaff() {
    	return shopOrStaff;
    }
    /**
     * Setter
     */
    public void setShopOrStaff(String s) {
    	// Pass "staff" to make the post link look up the staff's shop id from tags.
    	shopOrStaff = s;
    }

    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param listener フォローボタンを押したときに呼ばれるリスナー
     * @param hicm HTTPイメージキャッシュマネージャー
     * @param rpm RequestPoolManager
     */
    public ShopAdapter(final Context context, final int resource, OnClickFollowListener listener, HttpImageCacheManager hicm, RequestPoolManager rpm) {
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
        // Parsed once per adapter; Color.parseColor throws IllegalArgumentException on an
        // unparsable string, so a bad configured color fails construction.
        mDistanceTextColor = Color.parseColor(config.res_SHOP_distanceTextColor);

    }

    /**
     * @param context コンテキスト
     * @param resource リソースオブジェクト
     * @param listener フォローボタンを押したときに呼ばれるリスナー
     * @param hicm HTTPイメージキャッシュマネージャー
     */
    public ShopAdapter(final Context context, final int resource, OnClickFollowListener listener, HttpImageCacheManager hicm) {
        super(context, resource);

        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mHICM = hicm;
        mListener = listener;
        mContext = context;
        // With no RequestPoolManager, follow state is taken only from the item's own flags.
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
         * Child views are found once at inflation and reused for every later binding of the
         * recycled row; followButton stays null when no listener exists, which later skips all
         * follow binding.
         */
        public TextView distance_text;
        public ImageView brand_logo;
        public TextView brand_name;
        public TextView title;
        public ImageView arrowIcon;
        public TextView postTextView;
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

			// Colors from config are applied only at inflation because they are the same for every
			// item.
			CommonListModel config = AppConfig.getConfig().commonListModelData;

			// distance
            holder.distance_text = (TextView) convertView.findViewById(R.id.list_row_shop_distance_text_distance);
			holder.distance_text.setTextColor(mDistanceTextColor);


            // brand
            holder.brand_logo  = (ImageView) convertView.findViewById(R.id.list_row_shop_brand_follow_image_logo);
            holder.brand_name  = (TextView) convertView.findViewById(R.id.list_row_shop_text_brand_name);
            holder.brand_name.setTextColor(config.list_brandTextColor);
            // Hidden at inflation and again on each bind, so only items with a brand name show it.
            holder.brand_name.setVisibility(View.GONE);


			//titlew
            holder.title  = (TextView) convertView.findViewById(R.id.list_row_shop_text_title);
            holder.title.setTextColor(config.list_shopTextColor);

			//arrowIcon
            holder.arrowIcon  = (ImageView) convertView.findViewById(R.id.list_row_shop_arrow_icon);
			// The arrow is tinted with the configured color in SRC_IN mode, so its shape keeps the
			// drawable's alpha while its color is replaced.
			Drawable mDrawable = holder.arrowIcon.getDrawable();
			DrawableCompat.setTint(mDrawable, config.list_arrowIconBackgroundColor);
			DrawableCompat.setTintMode(mDrawable,PorterDuff.Mode.SRC_IN);

			//投稿数
            holder.postTextView = convertView.findViewById(R.id.list_row_show_post);

			// follow
            if(mListener != null){
				holder.followButton = (CommonFollowButton)convertView.findViewById(R.id.list_row_shop_follow_button_follow);
				holder.followButton.setOnClickListener(mOnClickListener);
            }

            // Storing the holder lets recycled rows skip findViewById on later binds.
            convertView.setTag(holder);

        }else{

            holder = (ViewHolder) convertView.getTag();

        }

        // When the item is null, all binding is skipped and the row keeps whatever content it last
        // showed.
        final ShopListModel.ShopData shopData = (ShopListModel.ShopData)getItem(position);
        Log.d(TAG,"ShopListModel.ShopData: "+shopData);


        if (shopData != null) {

			BrandData brandData = null;


            // A new listener is set on every bind and captures this row's shopData, so a recycled
            // row never opens the item it showed before.
            if (holder.postTextView != null) {
                holder.postTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle bundle = new Bundle();
                        // In staff mode the shop id starts as the item's id and can be replaced by
                        // a tag name.
                        if(getShopOrStaff() != null && getShopOrStaff().equals("staff")){
                            ArrayList<TagsListModel.TagsData> tags = shopData.getTags();
                            String shopId = shopData.getId();

                            // タグからスタッフ紐づいている店舗のidを検索
                            for(TagsListModel.TagsData tag : tags){
                                String pathname = tag.getPathname();
                                if(pathname != null &&  pathname.startsWith("company.staff.profile.shop")){
                                    shopId = tag.getName();
                                }
                            }
                            // スタッフの場合はpathnameをいれる
                            bundle.putString("extras_staff_pathname", ShopListFragment.getStaffPathname(shopData));
                            bundle.putString("extras_shop_id", shopId);
                        }else{
                            // 店舗の情報
                            bundle.putString("extras_shop_id", shopData.getId()); //shopId
                        }

                        // The raw mode string is passed on even when it is null.
                        bundle.putString("extras_shop_or_staff", getShopOrStaff());

                        //画面遷移
                        Fragment fragment = new ShopStaffTopFragment();
                        fragment.setArguments(bundle);

                        // addStack
                        StackEntry stackEntry = new StackEntry(fragment.getClass().getSimpleName(), bundle);
                        baseFragment.showSubFragment(fragment, stackEntry);
                    }
                });
            }



            // 店舗とスタッフあり
            if(shopData.getDistance() != null){

                // The distance is formatted by DistanceUtil; when it is null the view is hidden,
                // so a recycled row does not keep the previous item's distance.
                holder.distance_text.setText(DistanceUtil.format(shopData.getDistance()));
                holder.distance_text.setVisibility(View.VISIBLE);
            }else{
                holder.distance_text.setVisibility(View.GONE);
            }




            // これは共通機能
            // ブランドのみ
            holder.brand_name.setVisibility(View.GONE);
            if(shopData.getBrands() != null && shopData.getBrands().size() > 0){

                // Only the first brand in the list is used for both the name and the logo.
                if(showBrandName || showBrandLogo){
                    brandData = shopData.getBrands().get(0);

                    if(showBrandName && brandData.getName() != null){
                        holder.brand_name.setText(brandData.getName());
                        holder.brand_name.setVisibility(View.VISIBLE);
                    }
                    // The logo is hidden and reset to the placeholder, then it is shown only if a
                    // thumbnail request is made; any exception is logged and leaves the logo
                    // hidden.
                    if(showBrandLogo && holder.brand_logo != null){
                        holder.brand_logo.setVisibility(View.GONE);
                        try {

                            holder.brand_logo.setImageResource(R.drawable.nonimage);

                            if(brandData.getImageData(3)!=null){
                                String url = S3ImageUrl.changeToThumbImage(brandData.getImageData(3).getUrl());
                                mHICM.request(url, holder.brand_logo, R.anim.image_faidin);

                                holder.brand_logo.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }

            // set name
            String name = shopData.getName();


            holder.title.setText(name);




            // followData
            if(holder.followButton != null){

                // The item is stored as the button's tag so the shared click listener knows which
                // row was tapped.
                holder.followButton.setTag(shopData);

                // Each of isFollow and isFollowed counts only when non-null and true; for example,
                // a null isFollow and a true isFollowed give true.
                boolean follow = (shopData.isFollow() != null && shopData.isFollow() == true) || (shopData.isFollowed() != null && shopData.isFollowed() == true) ? true : false;
                if (mRPM != null) {
                    // mRPM receives the id with the flag-based value as a default, and its answer
                    // replaces that value.
                    follow = mRPM.isFollow(shopData.getId(), follow);
                }

                if (follow) {
                    holder.followButton.setChecked(true);

                } else {
                    holder.followButton.setChecked(false);

                }

            }

			// When striping is on, odd positions (1, 3, 5…) get even_number_rows_bg and all others
			// get white; the background is always set, so a recycled row never keeps the wrong
			// color.
			if (AppConfig.getConfig().isEvenLineColor && position % 2 != 0) {
				// The theme-taking getColor overload is used on API 24 and above, and the
				// one-argument form is used below that.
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

        // Returns true only when some tag's pathname exactly equals value; a null list or value,
        // or no match, gives false.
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
        // Shared by every row; it reads the ShopData that getView stored as the button's tag.
        @Override
        public void onClick(final View v) {

            if(mListener != null){

                ShopListModel.ShopData shopData = (ShopListModel.ShopData)v.getTag();
                CommonFollowButton commonFollowButton = (CommonFollowButton)v;


                // The current state is derived the same way as in getView: from the flags, then
                // overridden by mRPM.
                boolean follow = (shopData.isFollow() != null && shopData.isFollow() == true) || (shopData.isFollowed() != null && shopData.isFollowed() == true) ? true : false;
                if (mRPM != null) {
                    follow = mRPM.isFollow(shopData.getId(), follow);
                }

                // The listener is asked for the opposite state, and its return alone decides
                // whether the item's flags change.
                boolean changed = mListener.judgeToChangeFollowing(shopData.getId(), !follow);

                if (changed) {
                    // Both flags are set so the OR test that follows reads the new value.
                    shopData.setFollow(!follow);
                    shopData.setFollowed(!follow);
                }

                 // The state is recomputed and passed through mRPM again. For example, when the
                 // state was false and the listener returns true, the button becomes checked
                 // unless mRPM reports otherwise; when the listener returns false, the button is
                 // set back to its prior state.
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
        // A row is enabled only when its item has a non-null id; this assumes getItem returns a
        // non-null item for every position.
        if(shopData.getId()!=null){
            ret = true;
        }
        return ret;
    }
}
