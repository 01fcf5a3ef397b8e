/*
 * Binds brand rows in a list and keeps each row's follow toggle in step with the brand's follow
 * state. Rows are inflated once, and their views are cached in a ViewHolder stored as the row's
 * tag. Each bind fills the name, an optional logo from the image cache manager, the follow button
 * when a listener exists, and the row background. Follow state comes from the RequestPoolManager
 * when one was given, with the item's own flags as its fallback, and otherwise from those flags
 * alone. One shared click listener asks the listener for approval before flipping the brand's
 * flags, then re-syncs the button from the same source.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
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
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.view.CommonFollowButton;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

public class BrandAdapter extends ArrayAdapter<BrandData> {
	private final LayoutInflater mInflater;
	private final int mResource;
	private final HttpImageCacheManager mHICM;
	private final RequestPoolManager mRPM;
	/**
	 * When null, as with the three-argument constructor, rows get no follow button wiring or
	 * state, and the click handler does nothing.
	 */
	private final OnClickFollowListener mListener;
	private boolean showBrandLogo = false;

	private CommonListModel mListSettings;

	/**
	 * Consulted before every toggle; returning false leaves the brand's follow and followed flags
	 * unchanged.
	 */
	public interface OnClickFollowListener {
		/**
		 * 
		 * @param id ブランドID
		 * @param value 変更後のフォロー状態
		 * @return 変更許可（トグルするかどうか）
		 */
		public boolean judgeToChangeFollowing(String id, boolean value);
	}

	public BrandAdapter(Context context, int resource,
			OnClickFollowListener listener, HttpImageCacheManager hicm) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mListener = listener;
		mHICM = hicm;
		// Without a pool manager, the displayed follow state is taken only from the item's own
		// flags.
		mRPM = null;
		mListSettings = AppConfig.getConfig().commonListModelData;
	}

	public BrandAdapter(Context context, int resource,
			OnClickFollowListener listener, HttpImageCacheManager hicm,
			RequestPoolManager rpm) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mListener = listener;
		mHICM = hicm;
		// When set, its isFollow result decides the displayed state, and the item's combined flags
		// are passed only as the fallback value.
		mRPM = rpm;
		mListSettings = AppConfig.getConfig().commonListModelData;
	}

	public BrandAdapter(Context context, int resource, HttpImageCacheManager hicm) {
		// Passes a null listener, so follow buttons are never looked up, tagged or given a click
		// listener.
		this(context, resource, null, hicm);
		mListSettings = AppConfig.getConfig().commonListModelData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Listener wiring and arrow tinting run only when a row is inflated, not on every bind of
		// a recycled row.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			vh = new ViewHolder();
			vh.title = (TextView) convertView.findViewById(R.id.list_row_simple_allow_text);
			vh.logo = (ImageView) convertView.findViewById(R.id.list_row_brand_follow_image_logo);
			vh.title = (TextView) convertView.findViewById(R.id.list_row_brand_follow_text_title);
			vh.title.setTextColor(mListSettings.list_titleTextColor);
			vh.arrowIcon = (ImageView) convertView.findViewById(R.id.list_row_brand_follow__arrow_icon);
			Drawable d = vh.arrowIcon.getDrawable();
			// The tint color and SRC_IN mode come from the shared list settings, so every row's
			// arrow uses the same configured color.
			DrawableCompat.setTint(d, mListSettings.list_arrowIconBackgroundColor);
			DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
			// The button is looked up under the same condition that guards the bind step, so
			// vh.followButton is only used when it was assigned.
			if (mListener != null) {
				vh.followButton = (CommonFollowButton) convertView.findViewById(R.id.list_row_brand_follow_button_follow);
				vh.followButton.setOnClickListener(mOnClickListener);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BrandData item = getItem(position);
		
		Log.d(TAG, "BrandData: " + item);
		
		if (item != null) {
			try {
				if (vh.title != null) {
					vh.title.setText(item.getName());
				}
				// The placeholder is set first so that a recycled row does not keep the previous
				// brand's logo while the thumbnail URL of the first image loads.
				if (vh.logo != null && showBrandLogo) {
					vh.logo.setImageResource(R.drawable.nonimage);
					if (item.getImageData(0) != null) {
						String url = item.getImageData(0).getUrl();
						url = S3ImageUrl.changeToThumbImage(url);
						mHICM.request(url, vh.logo, R.anim.image_faidin);
					}
				}
				if (mListener != null) {
					// The tag is reset on every bind because recycled buttons move between brands,
					// and the click handler reads the brand from it.
					vh.followButton.setTag(item);
					if (mRPM != null) {
						// For example, followed=false and follow=true pass true as the fallback,
						// and the manager's answer decides whether the button is checked.
						if (mRPM.isFollow(item.getId(), item.isFollowed() || item.isFollow())) {
							vh.followButton.setChecked(true);
						} else {
							vh.followButton.setChecked(false);
						}
					} else {
						if (item.isFollowed() || item.isFollow()) {
							vh.followButton.setChecked(true);
						} else {
							vh.followButton.setChecked(false);
						}
					}
				}
				
				// row color
				if (AppConfig.getConfig().isEvenLineColor) {
					// Position 0, 2, 4 and so on get white, and odd positions get
					// even_number_rows_bg; the color is set on every bind because a recycled row
					// may carry another position's color.
					if(position % 2 == 0){
						//他カラー
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// On API 24 and above the theme-aware getColor overload is used, and
							// older devices use the single-argument form.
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
				// An exception while binding is logged, and the row is returned only partly
				// filled.
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView arrowIcon;
		public ImageView logo;
		public TextView title;
		public CommonFollowButton followButton;
	}

	/**
	 * Works out the current state the same way as getView, then asks the listener about the
	 * negated value.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				BrandData brand = (BrandData) v.getTag();
				CommonFollowButton cfb = (CommonFollowButton) v;
				boolean checkFollow = false;
				if (mRPM != null) {
					checkFollow = mRPM.isFollow(brand.getId(), brand.isFollowed() || brand.isFollow());
				} else {
					checkFollow = (brand.isFollowed() || brand.isFollow());
				}
				// For example, if the current state is false, the listener is asked about true,
				// and approval sets both flags to true.
				if (mListener.judgeToChangeFollowing(brand.getId(), !checkFollow)) {
					brand.setFollow(!checkFollow);
					brand.setFollowed(!checkFollow);
				}
				
				if (mRPM != null) {
					// The button is re-synced after the decision, so a refused toggle shows the
					// unchanged state; with a pool manager, the flipped flags act only as its
					// fallback.
					if (mRPM.isFollow(brand.getId(), brand.isFollowed() || brand.isFollow())) {
						cfb.setChecked(true);
					} else {
						cfb.setChecked(false);
					}
				} else {
					if (brand.isFollowed() || brand.isFollow()) {
						cfb.setChecked(true);
					} else {
						cfb.setChecked(false);
					}
				}
			}
		}
	};

	private static final String TAG = "BrandFollowArrayAdapter";
}
