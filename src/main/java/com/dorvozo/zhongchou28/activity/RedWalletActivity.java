/*
 * Pages through the user's red-wallet records shown under the points title. A pull-down resets to
 * page 1 and a pull-up moves to the next page. Both call initRedWalletData, which fetches page
 * currentPage, parses it into RedWallet and takes totalPage and currentPage from the response. It
 * then either shows the no-data layout or appends the page to the list the adapter shows.
 * isManualRefresh makes the next non-empty response clear the list first; the first pull-down does
 * not set it. Tapping the network-error layout reloads page 1.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.RedWalletAdapter;
import com.dorvozo.zhongchou28.bean.RedWallet;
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

public class RedWalletActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	// 我的积分整个显示框
	private PullToRefreshListView pull_refresh_listview;
	private LinearLayout layout_net_error;
	private LinearLayout layout_no_data;

	private RedWalletAdapter redWalletAdapter;
	/**
	 * netRedWalletResults holds the page just parsed. redWalletResults is the list the adapter
	 * displays: the first non-empty page becomes that very list, and later pages are appended to
	 * it.
	 */
	private List<RedWallet.RedWalletResult> netRedWalletResults;
	private List<RedWallet.RedWalletResult> redWalletResults;

	/**
	 * Overwritten from total_page and p on each parsed response; Integer.valueOf throws
	 * NumberFormatException on non-numeric text.
	 */
	private int totalPage;
	private int currentPage = 1;
	// 是否手动刷新
	private boolean isManualRefresh = false;
	private boolean isAutoRefresh = true;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_history);
	}

	@Override
	protected void initData() {
	}

	private void initRedWalletData() {
		HttpUtil.get("http://www.app.example/weixin/index.php?s=/App/Myredpack/lists/p/" + currentPage,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!StringUtil.isNullOrEmpty(content)) {
							Logger.e("我的积分：", content);
							RedWallet redWallet = FastJsonUtil.parseObject(content, RedWallet.class);
							if (redWallet != null) {
								// Example: total_page "3" and p "2" give totalPage 3 and
								// currentPage 2, so the next pull-up requests page 3.
								totalPage = Integer.valueOf(redWallet
										.getTotal_page());
								currentPage = Integer.valueOf(redWallet.getP());
								layout_net_error.setVisibility(View.GONE);
								if (totalPage == 0) {
									pull_refresh_listview
											.setVisibility(View.GONE);
									layout_no_data.setVisibility(View.VISIBLE);
								} else {
									// With a single page the mode is limited to pull-down, so no
									// pull-up can request page 2. onPullDownToRefresh sets BOTH
									// again.
									if (totalPage == 1) {
										pull_refresh_listview
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
									pull_refresh_listview
											.setVisibility(View.VISIBLE);
									layout_no_data.setVisibility(View.GONE);

									// Clearing before appending makes a refresh replace the list
									// instead of adding page 1 again. The flag is reset whether or
									// not the list existed.
									if (isManualRefresh
											&& redWalletResults != null) {
										redWalletResults.clear();
										redWalletAdapter.updateListView(redWalletResults);
									}
									isManualRefresh = false;
									netRedWalletResults = redWallet.getData();
									if (netRedWalletResults != null
											&& netRedWalletResults.size() > 0) {
										// The adapter is created once, on the first non-empty
										// page; after that data is only appended.
										if (redWalletAdapter == null) {
											redWalletResults = netRedWalletResults;
											redWalletAdapter = new RedWalletAdapter(
													RedWalletActivity.this,
													redWalletResults);
											pull_refresh_listview
													.setAdapter(redWalletAdapter);
										} else {
											redWalletResults
													.addAll(netRedWalletResults);
											redWalletAdapter
													.updateListView(redWalletResults);
										}
									} else {
										// An empty page shows "no more data" and ends the refresh
										// spinner after 500 ms; onFinish schedules the same call
										// too.
										ToastUtil.showMessage(
												RedWalletActivity.this,
												getString(R.string.no_more_data));
										pull_refresh_listview
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																pull_refresh_listview
																		.onRefreshComplete();
															}
														}, 500);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// On failure only the error layout stays visible; currentPage keeps
						// whatever value the pull set.
						super.onFailure(error);
						layout_net_error.setVisibility(View.VISIBLE);
						layout_no_data.setVisibility(View.GONE);
						pull_refresh_listview.setVisibility(View.GONE);
						ToastUtil.showMessage(RedWalletActivity.this,
								getString(R.string.string_net_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Ends the refresh animation 500 ms after every request, whether it
						// succeeded or failed.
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
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_my_points));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		pull_refresh_listview.setOnRefreshListener(this);
		// Starts in the refreshing state. The first onPullDownToRefresh call only clears
		// isAutoRefresh, so it does not set isManualRefresh.
		pull_refresh_listview.setRefreshing(true);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		layout_no_data.setVisibility(View.GONE);
		layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
		layout_net_error.setOnClickListener(this);
		layout_net_error.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts at page 1 and turns pull-up back on.
		currentPage = 1;
		pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
		if (isAutoRefresh) {
			isAutoRefresh = false;
		} else {
			isManualRefresh = true;
		}
		initRedWalletData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is raised before the request; the response then replaces it with the
		// server's p value.
		currentPage++;
		initRedWalletData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_net_error:
			// Shows the list again, marks the next response to clear old rows and reloads from
			// page 1.
			pull_refresh_listview.setVisibility(View.VISIBLE);
			isManualRefresh = true;
			currentPage = 1;
			initRedWalletData();
			break;
		}
	}
}
