package com.quanovo.libv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A vertical pager over a ListView whose rows are each one list height tall: a scroll that ends
 * between rows settles on the nearer row. The listener hears when the user starts scrolling,
 * which page the list settled on, and when the last page is reached.
 */
public class PagingListView extends ListView
{
	private OnPagingListener mListener;
	private int mNowPage;
	private boolean mSettling;

	public interface OnPagingListener
	{
		void onScrollStart(int position);

		void onScrollFinish(int position);

		void onNextListLoad(int position);
	}

	public PagingListView(Context context) {
		super(context);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_TOUCH_SCROLL) {
					mSettling = false;
					if (mListener != null) {
						mListener.onScrollStart(mNowPage);
					}
				} else if (state == SCROLL_STATE_IDLE) {
					settle();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	/**
	 * Shows the page at once, without telling the listener.
	 */
	public void setNowPage(int page) {
		mNowPage = page;
		setSelectionFromTop(page, 0);
	}

	public void setOnPagingListener(OnPagingListener l) {
		mListener = l;
	}

	private void settle() {
		View first = getChildAt(0);
		if (first == null) {
			return;
		}
		int page = getFirstVisiblePosition();
		if (first.getTop() != 0 && !mSettling) {
			// 半分以上過ぎていれば次のページへ
			if (-first.getTop() > first.getHeight() / 2 && page + 1 < getCount()) {
				page++;
			}
			mSettling = true;
			smoothScrollToPositionFromTop(page, 0);
			return;
		}
		mSettling = false;
		if (first.getTop() != 0) {
			setSelectionFromTop(page, 0);
		}
		mNowPage = page;
		if (mListener != null) {
			mListener.onScrollFinish(page);
			if (page == getCount() - 1) {
				mListener.onNextListLoad(page);
			}
		}
	}
}
