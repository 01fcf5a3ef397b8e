/*
 * Image view that can fix its measured size from explicit width and height or from a
 * width-to-height ratio. When its scale type is MATRIX, it builds a scale-and-translate matrix
 * that places the bitmap according to a clipping mode. The mode and ratio come from the unprefixed
 * clipping and widthDivHeightRatio attributes, or from a string tag of the form "mode:ratio". Auto
 * scales by the larger axis ratio and crops, Full scales by the smaller one and fits the whole
 * bitmap, and their variants change only the vertical placement.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quanovo.libv2.util.Log;

public class CustomInBoxImageView extends AppCompatImageView{
	private static final String TAG = "CustomInBoxImageView";
	public enum ClippingMode {
		None, Vertical, Horizontal,HorizontalExtra, Auto, AutoWithVerticalIsTopOnly, AutoWithVerticalIsBottomOnly, Full, FullWithVerticalIsTopOnly, FullWithVerticalIsBottomOnly,
	};
	private ClippingMode mClippingMode = ClippingMode.None;
	private Float mWidthDivHeightRatio = null;
	/**
	 * mWidth and mHeight, when set, replace the sizes taken from the measure specs.
	 */
	private Integer mWidth = null;
	private Integer mHeight = null;

	public void setWidthDivHeightRatio(Float mWidthDivHeightRatio) {
		this.mWidthDivHeightRatio = mWidthDivHeightRatio;
	}
	public void setmHeight(Integer mHeight) {
		this.mHeight = mHeight;
	}
	public void setmWidth(Integer mWidth) {
		this.mWidth = mWidth;
	}

	/**
	 * Without attributes init is skipped, so the mode stays None and no ratio is set.
	 */
	public CustomInBoxImageView(Context context) {
		super(context);
	}
	public CustomInBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public CustomInBoxImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if(attrs == null) {
			return;
		}

		// attrから各アトリビュートの値を取得
		float ratio = attrs.getAttributeFloatValue(null, "widthDivHeightRatio", -1);
		// An absent attribute returns the default -1, so a missing or non-positive ratio leaves
		// the field null.
		if(0f < ratio) {
			mWidthDivHeightRatio = ratio;
		}else {
			mWidthDivHeightRatio = null;
		}

		// parse
		mClippingMode = ClippingMode.None;
		String clipping = attrs.getAttributeValue(null, "clipping");

		// The View constructor has already applied android:tag, so a tag such as "auto:1.5"
		// replaces both the clipping attribute and the ratio.
		if (getTag() != null && getTag() instanceof String) {
			String clippingInStr = (String) getTag();

			if (clippingInStr.contains(":")) {
				String[] arr = clippingInStr.split(":");
				if (arr.length == 2) {
					clipping = arr[0];
					String ratioStr = arr[1];
					try {
						float ratioTag = Float.parseFloat(ratioStr);
						// A number that fails to parse keeps the attribute ratio, while the mode
						// part of the tag is still used.
						mWidthDivHeightRatio = 0 < ratioTag ? ratioTag : null;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

		setClippingMode(clipping);
	}

	/**
	 * Strings that match no constant, null included, leave the mode unchanged, which in init means
	 * None.
	 */
	public void setClippingMode(String attrClipping) {
		if( CLIPPING_VERTICAL.equals(attrClipping) ) {
			mClippingMode = ClippingMode.Vertical;
		} else if( CLIPPING_HORIZONTAL.equals(attrClipping) ) {
			mClippingMode = ClippingMode.Horizontal;
		} else if( CLIPPING_AUTO.equals(attrClipping) ) {
			mClippingMode = ClippingMode.Auto;
		} else if( CLIPPING_AUTO_WHEN_VERTICAL_IS_TOP_ONLY.equals(attrClipping) ) {
			mClippingMode = ClippingMode.AutoWithVerticalIsTopOnly;
		} else if( CLIPPING_AUTO_WHEN_VERTICAL_IS_BOTTOM_ONLY.equals(attrClipping) ){
			mClippingMode = ClippingMode.AutoWithVerticalIsBottomOnly;
		} else if( CLIPPING_FULL.equals(attrClipping) ) {
			mClippingMode = ClippingMode.Full;
		} else if( CLIPPING_FULL_WHEN_VERTICAL_IS_TOP_ONLY.equals(attrClipping) ) {
			mClippingMode = ClippingMode.FullWithVerticalIsTopOnly;
		} else if( CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_ONLY.equals(attrClipping)) {
			mClippingMode = ClippingMode.FullWithVerticalIsBottomOnly;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// アスペクト比が0では無い場合で、幅と高さのどちらか一方が0である場合。
		// 0ではない方の値から他方が決まる。
		if (mWidth != null) {
			width = mWidth;
		}
		if (mHeight != null) {
			height = mHeight;
		}
		// With width 300, height 0 and ratio 1.5 the height becomes 200; if both sides are
		// non-zero, the ratio is ignored.
		if (mWidthDivHeightRatio != null) {
			if (height == 0) {
				height = (int) (width / mWidthDivHeightRatio);
			} else if (width == 0) {
				// 幅が0である場合。
				width = (int) (height * mWidthDivHeightRatio);
			}
		}

		setMeasuredDimension(width, height);

		// For other scale types ImageView places the drawable itself, so only the size is set
		// here.
		if (!ScaleType.MATRIX.equals(getScaleType())) {
			return;
		}
		float scaleX = 1f;
		float scaleY = 1f;
		float dx = 0f;
		float dy = 0f;
		Drawable drawb = getDrawable();

		if (drawb instanceof BitmapDrawable) {
			Bitmap bitmapb = ((BitmapDrawable) drawb).getBitmap();

			if (bitmapb != null) {
				// Example for a 300x200 view and a 600x600 bitmap: scaleX is 0.5 and scaleY is
				// 0.333.
				scaleY = height / (float) bitmapb.getHeight();
				scaleX = width / (float) bitmapb.getWidth();

				switch (mClippingMode) {
				case None:
					// keep the bitmap at its original scale
					scaleX = 1f;
					scaleY = 1f;
					break;
				case Vertical:
					// Scales to the view width and centres vertically; dy turns negative when the
					// scaled bitmap is taller than the view.
					dy = (height - bitmapb.getHeight() * scaleX) / 2F;
					scaleY = scaleX;
					break;
				case Horizontal:
					dx = (width - bitmapb.getWidth() * scaleY) / 2F;
					scaleX = scaleY;
					break;
				case HorizontalExtra:
					// より大きいスケールを採用する
					scaleX = scaleY = 
					(bitmapb.getHeight() * mWidthDivHeightRatio >= bitmapb.getWidth()) ?
								scaleX : scaleY;
					dx = (width - bitmapb.getWidth() * scaleX) / 2F;
					break;
				// Auto takes the larger scale and crops: in the example it uses 0.5 with dy -50,
				// trimming 50 px at top and bottom. Full takes the smaller scale and fits: 0.333
				// with dx 50, leaving 50 px bands at left and right.
				case Full:
				case Auto:
					// fallthrough;
					if (ClippingMode.Auto == mClippingMode ? scaleY < scaleX : scaleY > scaleX) {
						// 幅： 高さ = height : height / B.height * B.width
						dy = (height - bitmapb.getHeight() * scaleX) / 2F;
						scaleY = scaleX;
					} else {
						// 高さ： 幅 = width : width / B.width * B.height
						dx = (width - bitmapb.getWidth() * scaleY) / 2F;
						scaleX = scaleY;
					}
					break;
				case FullWithVerticalIsBottomOnly:
				case AutoWithVerticalIsTopOnly:
					// The vertical branch sets dy to the full leftover height, so the bitmap's
					// bottom edge meets the view's bottom: Full leaves a gap above, and Auto crops
					// the top, by 100 px in the example.
					if (ClippingMode.AutoWithVerticalIsTopOnly == mClippingMode ? scaleY < scaleX : scaleY > scaleX) {
						// 高さ： 幅 = height : height / B.height * B.width
						dy = height - bitmapb.getHeight() * scaleX;
						scaleY = scaleX;
					} else {
						// 幅： 高さ = width : width / B.width * B.height
						dx = (width - bitmapb.getWidth() * scaleY) / 2F;
						scaleX = scaleY;
					}
					break;
				case FullWithVerticalIsTopOnly:
				case AutoWithVerticalIsBottomOnly:
					// Here the vertical branch leaves dy at 0, so the bitmap's top edge stays at
					// the view's top.
					if (ClippingMode.AutoWithVerticalIsBottomOnly == mClippingMode ? scaleY < scaleX : scaleY > scaleX) {
						// 幅： 高さ = height : height / B.height * B.width
						scaleY = scaleX;
					} else {
						// 幅： 高さ = height : height / B.height * B.width
						dx = (width - bitmapb.getWidth() * scaleY) / 2F;
						scaleX = scaleY;
					}
					break;
				}
			}

			// Reached even with a null bitmap, in which case the matrix is the identity. Scaling
			// is set first and translation is posted after it, so dx and dy are in view pixels.
			Matrix m = getImageMatrix();
			m.reset();
			m.setScale(scaleX, scaleY, 0f, 0f);
			m.postTranslate(dx, dy);

			setImageMatrix(m);
		}
	}
	/**
	 * Labels in the order Matrix.getValues fills its nine values; logMatrix prints one row of
	 * three per log line.
	 */
	final private String mMatrixString[] = {
			"MSCALE_X",
			"MSKEW_X",
			"MTRANS_X",
			"MSKEW_Y",
			"MSCALE_Y",
			"MTRANS_Y",
			"MPERSP_0",
			"MPERSP_1",
			"MPERS_2"
	};
	private void logMatrix (String msg, Matrix m ) {
		float[] values = new float[9];
		m.getValues(values);
		for(int i=0; i < 9; i+=3 ) {
			Log.d(TAG, msg + " matrix [" + mMatrixString[i]  + "]: " + values[i] + ", [" + mMatrixString[i+1]  + "]: " + values[i+1] + ", [" + mMatrixString[i+2]  + "]: " + values[i+2]);
		}
	}
	/**
	 * Accepted values for the clipping attribute and for the mode part of the tag.
	 */
	public static final String CLIPPING_VERTICAL = "vertical";
	public static final String CLIPPING_HORIZONTAL = "horizontal";
	public static final String CLIPPING_HORIZONTALEXTRA = "horizontalextra";
	public static final String CLIPPING_AUTO = "auto";
	public static final String CLIPPING_AUTO_WHEN_VERTICAL_IS_TOP_ONLY = "auto_with_vertical_is_top_only";
	public static final String CLIPPING_AUTO_WHEN_VERTICAL_IS_BOTTOM_ONLY = "auto_with_vertical_is_bottom_only";
	public static final String CLIPPING_FULL = "full";
	public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_TOP_ONLY = "full_with_vertical_is_top_only";
	public static final String CLIPPING_FULL_WHEN_VERTICAL_IS_BOTTOM_ONLY = "full_with_vertical_is_bottom_only";
}
