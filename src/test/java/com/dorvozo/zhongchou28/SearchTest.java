/*
 * Drives SearchActivity against Backend. A keyword is put in the search box and submitted with the
 * IME search action, results are counted from the pull-to-refresh list's adapter, and more pages
 * are requested by a simulated drag up from the bottom of the list. The first test covers a single
 * hit, paging, the end of data, opening a result and a search with no match. The second cuts the
 * app's network so the search fails, then retries from the error view. Every wait polls through
 * Run.until with a timeout.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvozo.zhongchou28.activity.ProjectDetailActivity;
import com.dorvozo.zhongchou28.activity.SearchActivity;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Run;

/** Search by keyword, paged results, open a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** After the one result of "咖啡", "众筹" gives 10 then, pulled up, 12 results; a further pull says no more data; a result opens its detail; no match shows the empty view. */
    @Test
    public void searchPagesAndOpensAResult() {
        Backend.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        PullToRefreshListView pull = search.findViewById(R.id.pull_refresh_listview);
        ListView list = pull.getRefreshableView();
        search("咖啡", search);
        // The one-hit keyword also makes sure the list has an adapter before the paged keyword is
        // searched.
        assertTrue(Run.until(() -> results(list) == 1, 10000));
        search("众筹", search);
        assertTrue(Run.until(() -> results(list) == 10, 10000));
        pullUp(pull);
        // The wait itself is not asserted, so the next line reports the actual count if it timed
        // out.
        Run.until(() -> results(list) == 12, 10000);
        assertEquals(12, results(list));
        pullUp(pull);
        assertTrue(Run.until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The extra pull adds no rows.
        assertEquals(12, results(list));

        // The list's item click listener must start ProjectDetailActivity with the result's detail
        // URL in the url_detail extra.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://www.crowdfund.example/weixin/index.php?s=/App/Project/detail/id/1", detail.getStringExtra("url_detail"));

        search("没有这个项目", search);
        assertTrue(Run.until(() -> search.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE, 10000));
    }

    /** A search that failed is retried from the error view: the view goes, page one shows, and pull up appends page two. */
    @Test
    public void failedSearchRetriedFromTheErrorView() {
        Backend.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        PullToRefreshListView pull = search.findViewById(R.id.pull_refresh_listview);
        View error = search.findViewById(R.id.layout_net_error);
        // The network is switched back on in finally, so a failed wait cannot leave the dead proxy
        // in place for later steps.
        ServerSetup.network(false);
        try {
            search("众筹", search);
            // This timeout is longer than the others because the error view appears only after the
            // request through the dead proxy fails.
            assertTrue(Run.until(() -> error.getVisibility() == View.VISIBLE, 20000));
        } finally {
            ServerSetup.network(true);
        }
        // Tapping the error view is the retry: it must hide itself and load page one again.
        error.performClick();
        assertTrue(Run.until(() -> results(pull.getRefreshableView()) == 10, 10000));
        assertEquals(View.GONE, error.getVisibility());
        pullUp(pull);
        Run.until(() -> results(pull.getRefreshableView()) == 12, 10000);
        assertEquals(12, results(pull.getRefreshableView()));
    }

    private static void search(String keyword, SearchActivity search) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(keyword);
        // IME_ACTION_SEARCH runs the box's editor action listener, the same way the keyboard's
        // search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static int results(ListView list) {
        // The adapter count includes header views, so they are subtracted. For example, 10 results
        // and one header give 11 − 1 = 10. With no adapter the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void pullUp(PullToRefreshListView pull) {
        // Gives the list 600 ms through Run.settle, then jumps to its last row, so the drag starts
        // at the bottom.
        Run.settle(600);
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        Run.settle(100);
        // The drag starts mid-width, 10 px above the bottom edge, moves up 30 px and then 300 px,
        // and is released at the last point.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 30},
                {MotionEvent.ACTION_MOVE, y - 300}, {MotionEvent.ACTION_UP, y - 300}}) {
            long now = SystemClock.uptimeMillis();
            // Each step is a new MotionEvent whose down time and event time are both the current
            // uptime.
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) step[0], x, step[1], 0));
        }
    }
}
