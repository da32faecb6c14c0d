/*
 * Tests a signed-in user's wealth screens against Backend. Data is prepared straight through
 * ServerSetup with a trade password, recharges, project payments from balance and withdrawals.
 * Then AccountActivity and the history activities are opened and their figures and rows are read
 * as text. Other tests page a history list with simulated pull up and pull down drags, make every
 * list fail with the network off and come back from its retry panel, and check
 * InvestHistoryAdapter on its own for a recycled row.
 */
package com.dorvozo.zhongchou28;

import static com.dorvozo.zhongchou28.ServerSetup.row;
import static com.dorvozo.zhongchou28.ServerSetup.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.AccountActivity;
import com.dorvozo.zhongchou28.activity.HistoryCrashActivity;
import com.dorvozo.zhongchou28.activity.HistoryIncomeActivity;
import com.dorvozo.zhongchou28.activity.HistoryIncomeDetailActivity;
import com.dorvozo.zhongchou28.activity.HistoryInvestActivity;
import com.dorvozo.zhongchou28.activity.HistoryRechargeActivity;
import com.dorvozo.zhongchou28.activity.RedWalletActivity;
import com.dorvozo.zhongchou28.adapter.InvestHistoryAdapter;
import com.dorvozo.zhongchou28.bean.AccountBean;
import com.dorvozo.zhongchou28.bean.InvestHistory.InvestHistoryResult;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** My wealth. */
@RunWith(RobolectricTestRunner.class)
public class WealthTest {
    /** Totals from Myaccount/lists (kept as AccountBean), the pie chart, and the four history lists showing real records. */
    @Test
    public void wealthShowsTotalsPieChartAndHistories() {
        Session.signIn();
        // The payment and withdrawal calls below must send this same trade password, 135790.
        ServerSetup.tradePassword("135790");
        ServerSetup.recharge(1000);
        // Pays from the balance for one unit of project 1.
        ServerSetup.call("App/Project/balance", "pid=1&num=1&pay_message=&trade_password=135790");
        ServerSetup.call("App/Myaccount/mention", "amount=200&bound_card_id=&bank_card_status=&bank_id=1&location=330100"
                + "&branch_name=A&card_no=6222020000001234&trade_password=135790");
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(Run.until(() -> text(account, R.id.tv_total_money).equals("￥1000.03"), 10000));
        // The figures add up: 1000 recharged, 200 withdrawn and 100 paid, plus 0.03, leave 700.03,
        // and 700.03 + 200 + 100 gives the total of 1000.03.
        assertEquals("￥700.03 ￥0.03 ￥200.00 ￥100.00", text(account, R.id.tv_accont_money01) + " " + text(account, R.id.tv_accont_money02)
                + " " + text(account, R.id.tv_accont_money03) + " " + text(account, R.id.tv_accont_money04));
        // The account figures are also saved locally as an AccountBean, which LitePal reads back
        // here.
        assertEquals("￥700.03", DataSupport.findFirst(AccountBean.class).getAvailable_amount());

        account.findViewById(R.id.iv_pie).performClick();
        Activity pie = Run.next(account, 5000);
        // The pie screen shows three of the same figures in another order.
        assertEquals("￥100.00 ￥700.03 ￥200.00", text(pie, R.id.tv_pie01) + " " + text(pie, R.id.tv_pie02) + " " + text(pie, R.id.tv_pie04));

        // open taps an entry and waits until its list holds exactly the one record the setup above
        // created.
        assertTrue(row(open(account, R.id.rl_recharge_his), 0).contains(" 1000.00 "));
        assertTrue(row(open(account, R.id.rl_invest_his), 0).contains(" 有机茶园众筹计划 "));
        assertTrue(row(open(account, R.id.rl_crash_his), 0).contains(" 200.00 "));
        PullToRefreshListView incomes = open(account, R.id.rl_incom_his);
        assertTrue(row(incomes, 0).contains(" 有机茶园众筹计划 "));
        // The income detail receives a gid extra, which must be one of the ids on page 1 of the
        // user's invest list.
        incomes.getRefreshableView().performItemClick(null, 1, 1);
        Activity detail = Run.next((Activity) incomes.getContext(), 5000);
        assertTrue(ServerSetup.call("App/Myaccount/investLists/p/1", null).contains("\"id\":\"" + detail.getIntent().getStringExtra("gid") + "\""));
        PullToRefreshListView dividends = detail.findViewById(R.id.pull_refresh_listview);
        // The detail's own list must load exactly one row, the 0.03 income.
        assertTrue(Run.until(() -> rows(dividends) == 1, 10000));
        assertTrue(row(dividends, 0).contains(" 0.03 "));
    }

    /** Paging: first page on opening, next page appended on pull up, no more data past the end, pull down back to page one. */
    @Test
    public void historyPagesWithPullUpAndPullDown() {
        Session.signIn();
        // Eleven recharges of 1 to 11 fill a 10-row page plus one. Newest comes first, so 11.00 is
        // row 0 and 1.00 is row 10.
        for (int amount = 1; amount <= 11; amount++) {
            ServerSetup.recharge(amount);
        }
        Activity history = Robolectric.buildActivity(HistoryRechargeActivity.class).setup().get();
        PullToRefreshListView list = history.findViewById(R.id.pull_refresh_listview);
        assertTrue(Run.until(() -> rows(list) == 10, 10000));
        assertTrue(row(list, 0).contains(" 11.00 "));
        pull(list, false);
        assertTrue(Run.until(() -> rows(list) == 11, 10000));
        assertTrue(row(list, 10).contains(" 1.00 "));
        pull(list, false);
        // The toast is the app's no_more_data string, and the row count stays at 11.
        assertTrue(Run.until(() -> history.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(11, rows(list));
        // A pull down reloads page one, cutting the list back to 10 rows.
        pull(list, true);
        assertTrue(Run.until(() -> rows(list) == 10, 10000));
    }

    /** A list whose load failed comes back from its retry panel: the panel goes, page one shows, and pull up appends page two to it. */
    @Test
    public void historiesComeBackFromTheRetryPanel() {
        Session.signIn();
        ServerSetup.tradePassword("135790");
        // Each round recharges 200, pays for one unit and withdraws 1. Eleven rounds give each
        // history one record more than a page.
        for (int i = 0; i < 11; i++) {
            ServerSetup.recharge(200);
            ServerSetup.call("App/Project/balance", "pid=1&num=1&pay_message=&trade_password=135790");
            ServerSetup.call("App/Myaccount/mention", "amount=1&bound_card_id=&bank_card_status=&bank_id=1&location=330100"
                    + "&branch_name=A&card_no=6222020000001234&trade_password=135790");
        }
        List<Class<? extends Activity>> paged = Arrays.asList(HistoryCrashActivity.class, HistoryIncomeActivity.class,
                HistoryInvestActivity.class, HistoryRechargeActivity.class);
        for (Class<? extends Activity> type : paged) {
            // Each paged list must show 10 rows after the retry and 11 after a pull up.
            PullToRefreshListView list = retried(type, new Intent(), 10);
            pull(list, false);
            assertTrue(type.getSimpleName(), Run.until(() -> rows(list) == 11, 10000));
        }
        // The red wallet and the income detail need only reload one row. The detail takes the gid
        // of the first profit record.
        retried(RedWalletActivity.class, new Intent(), 1);
        String gid = ServerSetup.json("App/Myaccount/profit/p/1").getJSONArray("data").getJSONObject(0).getString("gid");
        retried(HistoryIncomeDetailActivity.class, new Intent().putExtra("gid", gid), 1);
    }

    /** A recycled row of an investment neither paid nor refunded shows no icon from the row it showed before. */
    @Test
    public void recycledInvestRowDropsTheOldStatusIcon() {
        InvestHistoryResult paid = new InvestHistoryResult();
        paid.setStatus("2");
        InvestHistoryResult pending = new InvestHistoryResult();
        pending.setStatus("1");
        InvestHistoryAdapter adapter = new InvestHistoryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(paid, pending));
        // Row 0 (status 2) is built first. Row 1 (status 1) gets that view as convertView, must
        // get the same view back, and must have its icon cleared.
        View row = adapter.getView(0, null, null);
        assertEquals(row, adapter.getView(1, row, null));
        assertNull(((ImageView) row.findViewById(R.id.iv_invest_his_status)).getDrawable());
    }

    /** Opens the list with the network off, waits for its retry panel, then taps it with the network on. */
    private static PullToRefreshListView retried(Class<? extends Activity> type, Intent intent, int rows) {
        Activity history;
        // The network is restored in finally even if the error panel never appears.
        ServerSetup.network(false);
        try {
            history = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(Run.until(() -> history.findViewById(R.id.layout_net_error).getVisibility() == View.VISIBLE, 20000));
        } finally {
            ServerSetup.network(true);
        }
        history.findViewById(R.id.layout_net_error).performClick();
        PullToRefreshListView list = history.findViewById(R.id.pull_refresh_listview);
        // The message names the activity, so a failure shows which list did not reload.
        assertTrue(type.getSimpleName(), Run.until(() -> rows(list) == rows, 10000));
        assertEquals(View.GONE, history.findViewById(R.id.layout_net_error).getVisibility());
        return list;
    }

    private static PullToRefreshListView open(Activity account, int entry) {
        account.findViewById(entry).performClick();
        // Run.next returns the history activity that the entry started.
        PullToRefreshListView list = Run.next(account, 5000).findViewById(R.id.pull_refresh_listview);
        assertTrue(Run.until(() -> rows(list) == 1, 10000));
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pull(PullToRefreshListView list, boolean down) {
        Run.settle(600);
        ListView view = list.getRefreshableView();
        // Twenty 200 px scrolls bring the list to its end, or to its start for a pull down, before
        // the drag begins.
        for (int i = 0; i < 20; i++) {
            view.scrollListBy(down ? -200 : 200);
        }
        Run.settle(100);
        // The 300 px drag starts 20 px inside the edge being pulled, moves in ten equal steps 10
        // ms apart and is released at 200 ms. For example, with a height of 800, pulling up goes
        // from 780 to 480 in 30 px steps.
        float from = down ? 20 : list.getHeight() - 20;
        float to = down ? from + 300 : from - 300;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
    }
}
