// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (the handmark pull-to-refresh
// library, not served here): a small working replacement. A LinearLayout holding a label (a TextView
// with id R.id.pull_to_refresh_text, shown only while pulling or refreshing) and the real refreshable
// view. A drag past the start edge (PULL_FROM_START) or the end edge (PULL_FROM_END) that goes
// further than PULL_DISTANCE_DP and is released, or setRefreshing(true), calls the listener. Nothing
// is added to the refreshable view itself (no header rows).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** The library's older name for PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 64;
    private static final String TEXT_PULL = "引っ張って更新…";
    private static final String TEXT_RELEASE = "指を離して更新…";
    private static final String TEXT_REFRESHING = "読み込み中…";

    private final T mRefreshableView;
    private final TextView mLabel;
    private final int mTouchSlop;
    private final float mPullDistance;
    private Mode mMode;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private boolean mFromEnd;
    private float mDownX;
    private float mDownY;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView, int orientation, Mode mode) {
        super(context, attrs);
        setOrientation(orientation);
        final boolean vertical = orientation == VERTICAL;
        mRefreshableView = refreshableView;
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

        mLabel = new TextView(context);
        mLabel.setId(R.id.pull_to_refresh_text);
        mLabel.setGravity(Gravity.CENTER);
        final int pad = (int) (mPullDistance / 4);
        mLabel.setPadding(pad, pad, pad, pad);
        mLabel.setVisibility(GONE);
        addView(mLabel, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(refreshableView, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Colours the label (this stand-in draws no indicator arrow). */
    public final void setPullToRefreshTextColor(int color) {
        mLabel.setTextColor(color);
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * true starts a refresh as a pull would: from the start when the mode allows it, otherwise from
     * the end; nothing happens when DISABLED or already refreshing. false is onRefreshComplete().
     */
    public final void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            onRefreshComplete();
        } else if (mMode.permitsPullFromStart()) {
            startRefresh(false);
        } else if (mMode.permitsPullFromEnd()) {
            startRefresh(true);
        }
    }

    /** Ends a refresh; does nothing when none is running. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mLabel.setVisibility(GONE);
        }
    }

    private void startRefresh(boolean fromEnd) {
        if (mRefreshing) {
            return;
        }
        // The state is set before the listener runs: listeners may call onRefreshComplete() at once.
        mRefreshing = true;
        showLabel(fromEnd, TEXT_REFRESHING);
        if (mListener != null) {
            if (fromEnd) {
                mListener.onPullUpToRefresh(this);
            } else {
                mListener.onPullDownToRefresh(this);
            }
        }
    }

    private void showLabel(boolean atEnd, String text) {
        final int index = atEnd ? 1 : 0;
        if (indexOfChild(mLabel) != index) {
            removeView(mLabel);
            addView(mLabel, index);
        }
        mLabel.setText(text);
        mLabel.setVisibility(VISIBLE);
    }

    /** The drag distance along the pull axis, positive towards the end of the content. */
    private float pullDelta(MotionEvent ev) {
        return getOrientation() == VERTICAL ? mDownY - ev.getY() : mDownX - ev.getX();
    }

    /** How far the drag has gone out past the edge it started at (negative when it went back). */
    private float pulled(MotionEvent ev) {
        return mFromEnd ? pullDelta(ev) : -pullDelta(ev);
    }

    private float crossDelta(MotionEvent ev) {
        return getOrientation() == VERTICAL ? mDownX - ev.getX() : mDownY - ev.getY();
    }

    private boolean canScroll(int direction) {
        return getOrientation() == VERTICAL ? mRefreshableView.canScrollVertically(direction)
                : mRefreshableView.canScrollHorizontally(direction);
    }

    /** Starts a drag when the finger has moved past the slop towards an edge the view is already at. */
    private boolean checkStartDrag(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        final float delta = pullDelta(ev);
        if (Math.abs(delta) <= mTouchSlop || Math.abs(delta) <= Math.abs(crossDelta(ev))) {
            return false;
        }
        if (delta < 0 && mMode.permitsPullFromStart() && !canScroll(-1)) {
            mFromEnd = false;
            mDragging = true;
        } else if (delta > 0 && mMode.permitsPullFromEnd() && !canScroll(1)) {
            mFromEnd = true;
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || checkStartDrag(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty list).
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return mMode != Mode.DISABLED && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !checkStartDrag(ev)) {
                    return false;
                }
                showLabel(mFromEnd, pulled(ev) > mPullDistance ? TEXT_RELEASE : TEXT_PULL);
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                mLabel.setVisibility(GONE);
                if (pulled(ev) > mPullDistance) {
                    startRefresh(mFromEnd);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mLabel.setVisibility(GONE);
                }
                return true;
            default:
                return mDragging;
        }
    }
}
