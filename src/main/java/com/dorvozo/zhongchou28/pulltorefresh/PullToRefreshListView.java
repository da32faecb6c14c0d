/*
 * Adapts a ListView to PullToRefreshBase. The base class gets the list from createRefreshableView
 * and places its pull header through addHeaderLayout. Before a pull begins, it asks
 * isReadyForPullStart or isReadyForPullEnd whether the list sits at its top or bottom edge.
 * setAdapter and setOnItemClickListener pass straight through to the inner list.
 */
package com.dorvozo.zhongchou28.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The pull header is the list's one header row, so item positions
 * given to listeners are one more than the adapter positions.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void addHeaderLayout(LoadingLayout headerLayout) {
        // The header is added with no data and as not selectable, so it cannot be clicked as an
        // item.
        getRefreshableView().addHeaderView(headerLayout, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, no items or no laid-out rows there is nothing to scroll, so a pull may
        // start at once.
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // The list is at its top only when row 0 is the first one shown and its top edge has not
        // slid above the top padding; e.g. with padding 0, a top of 0 is ready but a top of -5 is
        // not.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastPosition = listView.getLastVisiblePosition();
        // The bottom edge is checked only once the last item is visible; getChildAt takes an index
        // among the visible children, so the position is made relative to the first visible one.
        if (lastPosition >= adapter.getCount() - 1) {
            View lastChild = listView.getChildAt(lastPosition - listView.getFirstVisiblePosition());
            return lastChild != null
                    && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }
}
