/*
 * Shows, page by page, the income entries for one item, whose id comes from the "gid" intent extra
 * that HistoryIncomeActivity sets. Pull-down reloads page 1, pull-up requests the next page, and a
 * tap on the error layout retries from page 1. All of them go through initIncomeData, which adopts
 * the server's page numbers and chooses between the list, the no-data and the error layouts. It
 * then either clears and refills or extends the one row list the adapter shares.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.IncomeHistoryDetailAdapter;
import com.dorvozo.zhongchou28.bean.IncomeHistoryDetail;
import com.dorvozo.zhongchou28.bean.IncomeHistoryDetail.IncomeHistoryDetailResult;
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

public class HistoryIncomeDetailActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView> {
	private PullToRefreshListView pull_refresh_listview;
	private LinearLayout layout_no_data;
	private LinearLayout layout_net_error;

	private IncomeHistoryDetailAdapter incomeHistoryDetailAdapter;
	/**
	 * All rows shown; handed to the adapter on creation and later cleared or extended in place,
	 * never reassigned.
	 */
	private List<IncomeHistoryDetailResult> incomeHistoryDetailResults;
	/**
	 * Rows of the latest response only.
	 */
	private List<IncomeHistoryDetailResult> netIncomeHistoryDetailResults;

	/**
	 * Page for the next request; replaced by the server's p after each parsed reply.
	 */
	private int currentPage = 1;
	/**
	 * Checked only against 1, to disable pull-up when there is a single page.
	 */
	private int totalPage;

	/**
	 * Raised by user pull-downs and retries so that the next reply replaces the rows rather than
	 * appending.
	 */
	private boolean isManualRefresh = false;
	/**
	 * Makes the first, automatic pull-down append instead of clearing.
	 */
	private boolean isAutoRefresh = true;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_history);
	}

	/**
	 * Empty; the first load comes from the pull-down callback.
	 */
	@Override
	protected void initData() {
	}

	private void initIncomeData() {
		// The request carries both the page and the item id read from the intent, e.g. page 1 of
		// id 7 requests .../p/1/id/7.
		HttpUtil.get("http://api.example/weixin/index.php?s=/App/Myaccount/dividendLists/p/" + currentPage + "/id/" + getIntent().getStringExtra("gid"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("收益记录：", content);
				if (!StringUtil.isNullOrEmpty(content)) {
					IncomeHistoryDetail incomeHistoryDetail = FastJsonUtil.parseObject(content, IncomeHistoryDetail.class);
					if (incomeHistoryDetail != null) {
						totalPage = Integer.valueOf(incomeHistoryDetail.getTotal_page());
						// A p of 0 from the server is read as no entries for this item and shows
						// the no-data layout.
						currentPage = Integer.valueOf(incomeHistoryDetail.getP());
						layout_net_error.setVisibility(View.GONE);
						if (currentPage == 0) {
							layout_no_data.setVisibility(View.VISIBLE);
							pull_refresh_listview.setVisibility(View.GONE);
						} else {
							// With one page, pull-up is switched off until the next pull-down sets
							// BOTH again.
							if (totalPage == 1) {
								pull_refresh_listview.setMode(Mode.PULL_FROM_START);
							}
							layout_no_data.setVisibility(View.GONE);
							pull_refresh_listview.setVisibility(View.VISIBLE);
							if (isManualRefresh) {
								// The rows shown, if any, are replaced; the flag is cleared with
								// this response either way, so the next pages append.
								if (incomeHistoryDetailResults != null) {
									incomeHistoryDetailResults.clear();
									incomeHistoryDetailAdapter.updateListView(incomeHistoryDetailResults);
								}
								isManualRefresh = false;
							}
							netIncomeHistoryDetailResults = incomeHistoryDetail.getData();
							if (netIncomeHistoryDetailResults != null && netIncomeHistoryDetailResults.size() > 0) {
								// The first non-empty reply creates the adapter over its own list;
								// later replies are appended to that list.
								if (incomeHistoryDetailAdapter == null) {
									incomeHistoryDetailResults = netIncomeHistoryDetailResults;
									incomeHistoryDetailAdapter = new IncomeHistoryDetailAdapter(HistoryIncomeDetailActivity.this, incomeHistoryDetailResults);
									pull_refresh_listview.setAdapter(incomeHistoryDetailAdapter);
								} else {
									incomeHistoryDetailResults.addAll(netIncomeHistoryDetailResults);
									incomeHistoryDetailAdapter.updateListView(incomeHistoryDetailResults);
								}
							} else {
								// When a page has no rows, those already shown stay; a toast
								// appears and the indicator closes after 500 ms.
								ToastUtil.showMessage(HistoryIncomeDetailActivity.this, getString(R.string.no_more_data));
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
				// On failure the error layout replaces the list; its click handler retries from
				// page 1.
				layout_net_error.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
				pull_refresh_listview.setVisibility(View.GONE);
				ToastUtil.showMessage(HistoryIncomeDetailActivity.this, getString(R.string.string_net_error));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure and closes the refresh indicator after 500 ms.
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
		title.setCenterTitleText("项目收益列表");
		title.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		pull_refresh_listview.setOnRefreshListener(this);
		// Starts in the refreshing state; isAutoRefresh makes the first pull-down callback count
		// as the automatic load.
		pull_refresh_listview.setRefreshing(true);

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
			// Makes the list visible again; page 1 plus the manual flag make the retry's reply
			// replace any earlier rows.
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
		currentPage = 1;
		pull_refresh_listview.setMode(Mode.BOTH);
		// Only the first call leaves isManualRefresh unset; later pull-downs make their reply
		// clear the rows.
		if (isAutoRefresh) {
			isAutoRefresh = false;
		} else {
			isManualRefresh = true;
		}
		initIncomeData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Example: with page 1 shown, this requests page 2 for the same id and appends its rows.
		currentPage++;
		initIncomeData();
	}

}
