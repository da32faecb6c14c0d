/*
 * Lists income records page by page from the profit endpoint, with pull-down to reload and pull-up
 * to load more. Each refresh callback sets currentPage and the refresh flags, then calls
 * initIncomeData. That method's response handler adopts the server's page numbers, picks which of
 * the list, no-data and network-error layouts is visible, and clears or extends the row list
 * shared with the adapter. Tapping a row opens HistoryIncomeDetailActivity with that row's gid as
 * the "gid" extra. Tapping the error layout reloads from page 1 and replaces the rows.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.IncomeHistoryAdapter;
import com.dorvozo.zhongchou28.bean.IncomeHistory;
import com.dorvozo.zhongchou28.bean.IncomeHistory.IncomeHistoryResult;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase.Mode;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class HistoryIncomeActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView> {
	private PullToRefreshListView pull_refresh_listview;
	private LinearLayout layout_no_data;
	private LinearLayout layout_net_error;

	private IncomeHistoryAdapter incomeHistoryAdapter;
	/**
	 * Every row shown so far; the adapter keeps this same list, so it is cleared or extended in
	 * place after the adapter exists.
	 */
	private List<IncomeHistoryResult> incomeHistoryResults;
	/**
	 * Only the rows of the most recent response.
	 */
	private List<IncomeHistoryResult> netIncomeHistoryResults;

	/**
	 * Next page to request, starting at 1; replaced by the server's p on each parsed reply.
	 */
	private int currentPage = 1;
	/**
	 * Used only to check for a single page, which disables pull-up.
	 */
	private int totalPage;

	/**
	 * True from a user pull-down or a retry tap until the next response has cleared the old rows.
	 */
	private boolean isManualRefresh = false;
	/**
	 * Lets the first pull-down, the automatic load, append rather than clear.
	 */
	private boolean isAutoRefresh = true;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_history);
	}

	/**
	 * Intentionally empty; the first request comes from the pull-down callback.
	 */
	@Override
	protected void initData() {
	}

	private void initIncomeData() {
		// Logs the exact URL requested, with the page number at the end.
		Logger.e("收益--------", "http://api.example/weixin/index.php?s=/App/Myaccount/profit/p/" + currentPage);
		HttpUtil.get("http://api.example/weixin/index.php?s=/App/Myaccount/profit/p/" + currentPage, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("收益记录：", content);
				if (!StringUtil.isNullOrEmpty(content)) {
					IncomeHistory incomeHistory = FastJsonUtil.parseObject(content, IncomeHistory.class);
					if (incomeHistory != null) {
						// Both values arrive as strings and are parsed; a p of 0 means the account
						// has no income records.
						totalPage = Integer.valueOf(incomeHistory.getTotal_page());
						currentPage = Integer.valueOf(incomeHistory.getP());
						layout_net_error.setVisibility(View.GONE);
						if (currentPage == 0) {
							layout_no_data.setVisibility(View.VISIBLE);
							pull_refresh_listview.setVisibility(View.GONE);
						} else {
							// A single page leaves only pull-from-start enabled, so pull-up is not
							// offered until a pull-down sets BOTH again.
							if (totalPage == 1) {
								pull_refresh_listview.setMode(Mode.PULL_FROM_START);
							}
							layout_no_data.setVisibility(View.GONE);
							pull_refresh_listview.setVisibility(View.VISIBLE);
							if (isManualRefresh) {
								// The rows shown, if any, are replaced; the flag is cleared with
								// this response either way, so the next pages append.
								if (incomeHistoryResults != null) {
									incomeHistoryResults.clear();
									incomeHistoryAdapter.updateListView(incomeHistoryResults);
								}
								isManualRefresh = false;
							}
							netIncomeHistoryResults = incomeHistory.getData();
							if (netIncomeHistoryResults != null && netIncomeHistoryResults.size() > 0) {
								// The first non-empty reply wraps its own list in a new adapter;
								// each later reply appends to that list and refreshes the adapter.
								if (incomeHistoryAdapter == null) {
									incomeHistoryResults = netIncomeHistoryResults;
									incomeHistoryAdapter = new IncomeHistoryAdapter(HistoryIncomeActivity.this, incomeHistoryResults);
									pull_refresh_listview.setAdapter(incomeHistoryAdapter);
								} else {
									incomeHistoryResults.addAll(netIncomeHistoryResults);
									incomeHistoryAdapter.updateListView(incomeHistoryResults);
								}
							} else {
								// An empty page, for example a pull-up past the end, leaves the
								// rows shown, shows a toast and closes the indicator after 500 ms.
								ToastUtil.showMessage(HistoryIncomeActivity.this, getString(R.string.no_more_data));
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
				// On any failure only the error layout stays visible; tapping it retries.
				layout_net_error.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
				pull_refresh_listview.setVisibility(View.GONE);
				ToastUtil.showMessage(HistoryIncomeActivity.this, getString(R.string.string_net_error));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Called after either outcome; the 500 ms delay gives the refresh indicator time
				// before it is dismissed.
				pull_refresh_listview.postDelayed(new Runnable() {
					@Override
					public void run() {
						pull_refresh_listview.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	@Override
	protected void initView() {
		TitleBarView title = (TitleBarView) findViewById(R.id.title_view);
		title.setBackImageVisible(true);
		title.setCenterTitleText(getString(R.string.string_history_income));
		title.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		pull_refresh_listview.setOnRefreshListener(this);
		// Shows the refreshing state at start-up; isAutoRefresh counts the first pull-down
		// callback as the automatic load.
		pull_refresh_listview.setRefreshing(true);

		pull_refresh_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    Intent intent = new Intent(HistoryIncomeActivity.this,HistoryIncomeDetailActivity.class); 
			    // position is offset by one for the pull-to-refresh header row
			    Logger.e("gid===", incomeHistoryResults.get(position-1).getGid());
			    intent.putExtra("gid", incomeHistoryResults.get(position-1).getGid());
			    startActivity(intent);
				// Slides the detail screen in from the left.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		layout_no_data.setVisibility(View.GONE);

		layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
		layout_net_error.setOnClickListener(this);
		layout_net_error.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_net_error:
			// Page 1 and the manual flag make the retry replace whatever rows were loaded before
			// the failure.
			pull_refresh_listview.setVisibility(View.VISIBLE);
			isManualRefresh = true;
			currentPage = 1;
			initIncomeData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Reset to page 1 and re-enable pull-up in case a single-page reply had limited the mode.
		currentPage = 1;
		pull_refresh_listview.setMode(Mode.BOTH);
		// The first call only clears isAutoRefresh, so that response appends; each later pull-down
		// sets isManualRefresh and its reply clears the rows.
		if (isAutoRefresh) {
			isAutoRefresh = false;
		} else {
			isManualRefresh = true;
		}
		initIncomeData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Example: with pages 1 and 2 loaded, this requests .../profit/p/3 and appends the result.
		currentPage++;
		initIncomeData();
	}

}
