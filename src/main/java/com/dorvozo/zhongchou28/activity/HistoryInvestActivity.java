/*
 * Shows the user's investment records as a paged, pull-to-refresh list loaded from the server.
 * Pulling down resets the request to page 1, and pulling up asks for the next page. Both go
 * through initInvest, whose success handler parses the JSON, takes the page number and page count
 * from the server, and switches between the list, the empty panel and the error panel. The first
 * non-empty page creates the adapter, and later pages are appended to the same list. The fields
 * currentPage, isManualRefresh and isAutoRefresh are shared between the refresh callbacks and the
 * response handler and decide whether a response replaces or extends the list.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.InvestHistoryAdapter;
import com.dorvozo.zhongchou28.bean.InvestHistory;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class HistoryInvestActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Page sent with the next request: pull-down and retry set it to 1, pull-up adds one, and a
     * successful response overwrites it with the server's own page value.
     */
    private int currentPage = 1;
    /**
     * Taken from the server's total_page; it is only compared with 1 to decide whether pull-up
     * stays enabled.
     */
    private int totalPage;
    private LinearLayout layout_no_data;
    private LinearLayout layout_net_error;
    /**
     * When true, the next successful response empties the accumulated list before adding its page,
     * so a reload replaces the entries instead of appending them.
     */
    private boolean isManualRefresh = false;
    /**
     * Lets the first pull-down callback count as the initial load, so it does not set
     * isManualRefresh; every later pull-down does.
     */
    private boolean isAutoRefresh = true;
    //从网络获取的原始数据
    private List<InvestHistory.InvestHistoryResult> netInvestHistoryResults;
    //使用的全部数据
    private List<InvestHistory.InvestHistoryResult> investHistoryResults;
    /**
     * Stays null until a response brings at least one record; whether it exists chooses between
     * creating the adapter and appending to it.
     */
    private InvestHistoryAdapter investHistoryAdapter;
    private PullToRefreshListView pull_refresh_listview;
    private ListView lv_invest_his;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_history);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
        titleBarView.setBackImageVisible(true);
        titleBarView.setCenterTitleText(getString(R.string.string_history_invest));
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        lv_invest_his = pull_refresh_listview.getRefreshableView();
        pull_refresh_listview.setOnRefreshListener(this);
        // Puts the list into its refreshing state at start, so the indicator shows during the
        // first load.
        pull_refresh_listview.setRefreshing(true);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        layout_no_data.setVisibility(View.GONE);
        layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
        // The error panel doubles as a retry button, handled in onClick.
        layout_net_error.setOnClickListener(this);
        layout_net_error.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_net_error:
                // Retry shows the list again, restarts from page 1 as a manual refresh so old rows
                // are dropped, and restores both pull directions, which a single-page response may
                // have narrowed.
                pull_refresh_listview.setVisibility(View.VISIBLE);
                isManualRefresh = true;
                currentPage = 1;
                pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
                initInvest();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currentPage = 1;
        // Re-enables pull-up, because a response with only one page sets the mode to
        // PULL_FROM_START.
        pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        if (isAutoRefresh) {
            isAutoRefresh = false;
        } else {
            isManualRefresh = true;
        }
        initInvest();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // For example, after page 2 has loaded, this requests page 3; a failed request leaves the
        // counter at the incremented value.
        currentPage++;
        initInvest();
    }

    /**
     * @Description 请求投资记录数据
     */
    private void initInvest() {
        // The page number is appended to the request path.
        HttpUtil.get("http://www.appserver.example/weixin/index.php?s=/App/Myaccount/investLists/p/" + currentPage, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Logger.e("投资记录：", content);
                if (!StringUtil.isNullOrEmpty(content)) {
                    InvestHistory investHistory = FastJsonUtil.parseObject(content, InvestHistory.class);
                    if (investHistory != null) {
                        // Both fields arrive as strings; Integer.valueOf throws
                        // NumberFormatException if either is not a decimal integer.
                        totalPage = Integer.valueOf(investHistory.getTotal_page());
                        currentPage = Integer.valueOf(investHistory.getP());
                        layout_net_error.setVisibility(View.GONE);
                        // A page value of 0 from the server means the user has no records, so the
                        // empty panel replaces the list.
                        if (currentPage == 0) {
                            layout_no_data.setVisibility(View.VISIBLE);
                            pull_refresh_listview.setVisibility(View.GONE);
                        } else {
                            // With a single page, only pull-down is allowed, so the user cannot
                            // ask for a page 2.
                            if (totalPage == 1) {
                                pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            layout_no_data.setVisibility(View.GONE);
                            pull_refresh_listview.setVisibility(View.VISIBLE);
                            // The null check skips clearing on the very first load, when no list
                            // exists yet.
                            if (isManualRefresh && investHistoryResults != null) {
                                investHistoryResults.clear();
                                investHistoryAdapter.updateListView(investHistoryResults);
                            }
                            // Reset after every shown page, so the next pull-up appends.
                            isManualRefresh = false;
                            netInvestHistoryResults = investHistory.getData();
                            if (netInvestHistoryResults != null && netInvestHistoryResults.size() > 0) {
                                // For example, a first page of 10 records creates the adapter over
                                // that exact list object; a second page of 10 is added to it,
                                // giving 20 rows.
                                if (investHistoryAdapter == null) {
                                    investHistoryResults = netInvestHistoryResults;
                                    investHistoryAdapter = new InvestHistoryAdapter(HistoryInvestActivity.this, investHistoryResults);
                                    lv_invest_his.setAdapter(investHistoryAdapter);
                                } else {
                                    investHistoryResults.addAll(netInvestHistoryResults);
                                    investHistoryAdapter.updateListView(investHistoryResults);
                                }
                            } else {
                                // An empty page means there is nothing further to load: a toast is
                                // shown and the refresh indicator is closed after 500 ms.
                                ToastUtil.showMessage(HistoryInvestActivity.this, getString(R.string.no_more_data));
                                pull_refresh_listview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pull_refresh_listview.onRefreshComplete();
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // On failure, only the error panel stays visible, and tapping it retries.
                layout_net_error.setVisibility(View.VISIBLE);
                layout_no_data.setVisibility(View.GONE);
                pull_refresh_listview.setVisibility(View.GONE);
                ToastUtil.showMessage(HistoryInvestActivity.this, getString(R.string.string_net_error));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh indicator always closes, 500
                // ms later.
                pull_refresh_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pull_refresh_listview.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }
}
