/*
 * Passes every change of the ScrollView's scroll position, together with the old position, on to
 * one optional listener.
 */
package com.quanovo.libv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll to its listener.
 */
public class ObservableScrollView extends ScrollView
{
	private ScrollViewListener mListener;

	public interface ScrollViewListener
	{
		void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(ScrollViewListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The superclass runs first. With no listener set, the scroll is simply not reported.
		if (mListener != null) {
			mListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
