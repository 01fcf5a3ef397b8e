package com.quanovo.libv2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu under a sliding main pane. The last child is the main pane; the children before it
 * are the side menu, shown only while open. Opening slides the main pane by the scroll size away
 * from the menu: to the left when the first child has layout_gravity right (or end), otherwise to
 * the right. The listener hears every change with the new state and the slid distance.
 */
public class SideSlideLayout extends FrameLayout
{
	private static final long DURATION = 250;

	private int mScrollSize;
	private boolean mOpen;
	private OnChangedSideDrawerListener mListener;

	public interface OnChangedSideDrawerListener
	{
		void onChanged(boolean isSide, int distance);
	}

	public SideSlideLayout(Context context) {
		super(context);
	}

	public SideSlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollSize(int px) {
		mScrollSize = px;
	}

	public void setOnChangedSideListener(OnChangedSideDrawerListener l) {
		mListener = l;
	}

	/**
	 * Opens when closed, closes when open, with animation.
	 */
	public void scroll() {
		View pane = getChildAt(getChildCount() - 1);
		if (pane == null) {
			return;
		}
		mOpen = !mOpen;
		if (mOpen) {
			setMenuVisibility(VISIBLE);
		}
		pane.animate().cancel();
		pane.animate().translationX(mOpen ? openX() : 0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mOpen) {
					setMenuVisibility(INVISIBLE);
				}
			}
		});
		changed();
	}

	public void immediateClose() {
		View pane = getChildAt(getChildCount() - 1);
		if (pane != null) {
			pane.animate().cancel();
			pane.setTranslationX(0);
		}
		setMenuVisibility(INVISIBLE);
		if (mOpen) {
			mOpen = false;
			changed();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setMenuVisibility(INVISIBLE);
	}

	private int openX() {
		View menu = getChildAt(0);
		int gravity = Gravity.getAbsoluteGravity(((LayoutParams) menu.getLayoutParams()).gravity, getLayoutDirection());
		return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -mScrollSize : mScrollSize;
	}

	private void setMenuVisibility(int visibility) {
		for (int i = 0; i < getChildCount() - 1; i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	private void changed() {
		if (mListener != null) {
			mListener.onChanged(mOpen, mOpen ? mScrollSize : 0);
		}
	}
}
