package com.quanovo.libv2.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that keeps width / height = ratio: when one side measures 0 it follows from the
 * other. The ratio comes from setWidthDivHeightRatio or the XML attribute widthDivHeightRatio
 * (no namespace); none (or not above 0) means no ratio.
 */
public class InBoxImageView extends AppCompatImageView
{
	private float mRatio;

	public InBoxImageView(Context context) {
		super(context);
	}

	public InBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			mRatio = attrs.getAttributeFloatValue(null, "widthDivHeightRatio", -1);
		}
	}

	public void setWidthDivHeightRatio(float ratio) {
		mRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mRatio <= 0) {
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (height == 0) {
			height = (int) (width / mRatio);
		} else if (width == 0) {
			width = (int) (height * mRatio);
		} else {
			return;
		}
		setMeasuredDimension(width, height);
	}
}
