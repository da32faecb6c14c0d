package com.dorvozo.zhongchou28.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView; the view's XML child becomes the ScrollView's child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // A short child (a web page still loading) still fills the visible area.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only when not scrolled at all. Any offset, even one pixel, blocks the pull.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With no child it is never ready. Example: a child 1500 high in a view 1000 high is ready
        // from scrollY 500. A child shorter than the view gives a negative bound, so it is always
        // ready.
        return child != null && scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
