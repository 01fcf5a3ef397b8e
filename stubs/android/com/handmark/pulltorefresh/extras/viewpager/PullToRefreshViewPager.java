// Stand-in for com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager (the handmark
// pull-to-refresh library, not served here): PullToRefreshBase around a real androidx ViewPager,
// pulled sideways. The default mode is BOTH, so a swipe past the last page calls onPullUpToRefresh
// (StylingDetailFragment never sets a mode and loads its next page there).
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context) {
        this(context, null);
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs, new ViewPager(context), HORIZONTAL, Mode.BOTH);
    }
}
