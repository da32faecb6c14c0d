/*
 * Shows a paged, pull-to-refresh list of records fetched from the withdrawLists endpoint. Pulling
 * down resets to page 1 and pulling up moves on one page; both paths call initCrashData. Its
 * response handler adopts the server's page numbers and switches between the list, a no-data
 * layout and a network-error layout. It then either replaces or appends rows in one list shared
 * with the adapter, and isManualRefresh decides whether that list is cleared first. Tapping the
 * error layout restarts from page 1 as a manual refresh.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.CrashHistoryAdapter;
import com.dorvozo.zhongchou28.bean.CrashHistory;
import com.dorvozo.zhongchou28.bean.CrashHistory.CrashHistoryResult;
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

public class HistoryCrashActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<ListView> {

	private PullToRefreshListView pull_refresh_listview; 
	private LinearLayout layout_no_data; 
	private LinearLayout layout_net_error; 
	
	private CrashHistoryAdapter crashHistoryAdapter;
	/**
	 * Rows of the latest response only; everything on screen is kept in crashHistoryResults.
	 */
	private List<CrashHistoryResult> netCrashHistoryResults; 
	/**
	 * Backing list given to the adapter when it is created; later pages are cleared from and added
	 * to this same object rather than replacing it.
	 */
	private List<CrashHistoryResult> crashHistoryResults; 
	
	/**
	 * One-based page to request next; after each parsed response it is overwritten with the
	 * server's p value.
	 */
	private int currentPage = 1 ; 
	/**
	 * Only compared with 1, to turn off pull-up loading when the whole history fits on one page.
	 */
	private int totalPage ; 
	
	/**
	 * Set by a user pull-down or an error-layout tap, so the next response replaces the rows
	 * instead of appending to them.
	 */
	private boolean isManualRefresh = false ; 
	/**
	 * Marks the first pull-down callback as the automatic initial load, which appends instead of
	 * clearing.
	 */
	private boolean isAutoRefresh = true ; 
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_history);
	}

	/**
	 * Left empty; loading is started by the refresh callbacks instead.
	 */
	@Override
	protected void initData() {
	}
	
	private void initCrashData(){
		// The page goes at the end of the URL; for example, currentPage 2 requests .../p/2.
		HttpUtil.get("http://api.example/weixin/index.php?s=/App/Myaccount/withdrawLists/p/" + currentPage, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(!StringUtil.isNullOrEmpty(content)){
					Logger.e("提现记录--->", content);
					CrashHistory crashHistory = FastJsonUtil.parseObject(content, CrashHistory.class);
					if(crashHistory!=null){
						// The server's values replace the local ones, and a p of 0 is read as an
						// empty history.
						currentPage = Integer.valueOf(crashHistory.getP());
						totalPage = Integer.valueOf(crashHistory.getTotal_page());
						layout_net_error.setVisibility(View.GONE);
						if(currentPage==0){
							layout_no_data.setVisibility(View.VISIBLE);
							pull_refresh_listview.setVisibility(View.GONE);
						}else{
							// With one page only pull-from-start stays on, so pull-up can't ask
							// for page 2; onPullDownToRefresh turns BOTH back on.
							if(totalPage==1){
								pull_refresh_listview.setMode(Mode.PULL_FROM_START);
							}
							layout_no_data.setVisibility(View.GONE);
							pull_refresh_listview.setVisibility(View.VISIBLE);
							if(isManualRefresh){//手动刷新
								// The rows shown, if any, are replaced; the flag is cleared with
								// this response either way, so the next pages append.
								if(crashHistoryResults!=null){
									crashHistoryResults.clear();
									crashHistoryAdapter.updateListView(crashHistoryResults);
								}
								isManualRefresh = false ;
							}
							netCrashHistoryResults = crashHistory.getData() ; 
							if(netCrashHistoryResults!=null&&netCrashHistoryResults.size()>0){
								// The first non-empty page builds the adapter around the response
								// list itself; later pages grow that list in place.
								if(crashHistoryAdapter==null){
									crashHistoryResults = netCrashHistoryResults;
									crashHistoryAdapter = new CrashHistoryAdapter(HistoryCrashActivity.this, crashHistoryResults);
									pull_refresh_listview.setAdapter(crashHistoryAdapter);
								}else{
									crashHistoryResults.addAll(netCrashHistoryResults);
									crashHistoryAdapter.updateListView(crashHistoryResults);
								}
							}else{
								// An empty page, such as a pull-up past the last page, keeps the
								// rows shown, shows a toast and closes the indicator after 500 ms.
								ToastUtil.showMessage(HistoryCrashActivity.this, getString(R.string.no_more_data));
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
				// Any failure replaces the list with the error layout, whose click handler retries
				// from page 1.
				layout_net_error.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE) ; 
				pull_refresh_listview.setVisibility(View.GONE) ; 
				ToastUtil.showMessage(HistoryCrashActivity.this, getString(R.string.string_net_error));
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure and hides the refresh indicator after a 500 ms
				// delay.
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
		title.setCenterTitleText(getString(R.string.string_history_crash));
		title.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		pull_refresh_listview = (PullToRefreshListView)findViewById(R.id.pull_refresh_listview);
		pull_refresh_listview.setOnRefreshListener(this);
		// Starts in the refreshing state; the first pull-down callback is then counted as
		// automatic through isAutoRefresh.
		pull_refresh_listview.setRefreshing(true);
		
		layout_no_data = (LinearLayout)findViewById(R.id.layout_no_data);
		layout_no_data.setVisibility(View.GONE);
		
		layout_net_error = (LinearLayout)findViewById(R.id.layout_net_error);
		layout_net_error.setOnClickListener(this);
		layout_net_error.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_net_error:
			// The list is shown again before the request, and page 1 with the manual flag makes
			// the response replace any stale rows.
			pull_refresh_listview.setVisibility(View.VISIBLE);
			isManualRefresh = true ; 
			currentPage = 1 ; 
			initCrashData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Only the first call leaves the manual flag off; every later pull-down clears the rows
		// once its response arrives.
		if(isAutoRefresh){
			isAutoRefresh = false ; 
		}else{
			isManualRefresh = true ; 
		}
		currentPage = 1 ; 
		// Turns pull-up back on in case a single-page response switched it off.
		pull_refresh_listview.setMode(Mode.BOTH);
		initCrashData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// For example, with page 2 shown, a pull-up requests page 3 and appends its rows.
		currentPage++; 
		initCrashData();
	}
	
	
}
