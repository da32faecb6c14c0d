/*
 * Searches projects by keyword on the server, pages the results into a pull-to-refresh list and
 * opens a project's detail page on tap. The keyboard's search action starts a new search at page
 * 1; pulling down reloads page 1, and pulling up asks for the next page. All three go through
 * submitSearch. Its response handler shares currentPage, totalPage, searchResults and the adapter
 * with these callers. It takes the page numbers from the server, switches between the list, the
 * no-data view and the network-error view, and either creates the adapter or appends to the list.
 * isManualRefresh tells the handler to clear the list first, so a reload replaces rows instead of
 * duplicating them.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.adapter.SearchAdapter;
import com.dorvozo.zhongchou28.bean.Search;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	// 搜索关键字
	private EditText et_search;
	// 取消按钮
	private TextView tv_cancel;
	// 搜索结果显示
	private PullToRefreshListView pull_refresh_listview;
	// 没有数据时显示的页面
	private LinearLayout layout_no_data;
	// 无网络时显示的页面
	private LinearLayout layout_net_error;
	// 当前页数
	private int currentPage = 1;
	// 总页数
	private int totalPage;
	// 搜索结果适配器
	private SearchAdapter searchAdapter;
	// 搜索集合
	private List<Search.SearchResult> searchResults;
	// 根据搜索关键字取到网络上的对应内容
	private List<Search.SearchResult> netSearchResults;
	/* 搜索内容 */
	private String searchContent;
	/* 手动刷新 */
	private boolean isManualRefresh = false;
	/* 自动刷新 */
	private boolean isAutoRefresh = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isProcess = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchContent = et_search.getText().toString().trim();
					if (StringUtil.isNullOrEmpty(searchContent)) {
						ToastUtil.showMessage(SearchActivity.this, "请输入要搜索的内容");
					} else {
						// Old results are cleared and pull-up is re-enabled before page 1 is
						// requested, so the new page is appended to an empty list.
						if (searchResults != null && searchResults.size() > 0) {
							searchResults.clear();
						}
						pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
						submitSearch(searchContent, "1");
					}
					isProcess = true;
				}
				return isProcess;
			}
		});
		pull_refresh_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		pull_refresh_listview.setOnRefreshListener(this);
		pull_refresh_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(SearchActivity.this,
								ProjectDetailActivity.class);
						// The clicked position is reduced by one before indexing searchResults, so
						// position 1 opens the first result.
						intent.putExtra("url_detail",
								searchResults.get(position - 1).getTiaourl());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		layout_no_data.setVisibility(View.GONE);
		layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
		layout_net_error.setOnClickListener(this);
		layout_net_error.setVisibility(View.GONE);
	}

	/* 提交用户输入的搜索内容 */
	private void submitSearch(String keyword, String page) {
		String searchURL = "http://www.crowdfund.example/"
				+ "weixin/index.php?s=/App/Project/searchProject";
		RequestParams requestParams = new RequestParams();
		requestParams.put("keyword", keyword);
		requestParams.put("page", page);
		HttpUtil.post(searchURL, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("搜索", content);
				Search search = FastJsonUtil.parseObject(content, Search.class);
				if (search != null) {
					// currentPage is overwritten with the page the server reports, so later
					// pull-ups continue from that number.
					totalPage = Integer.valueOf(search.getTotal_page());
					currentPage = Integer.valueOf(search.getP());
					layout_net_error.setVisibility(View.GONE);
					// A total of zero pages shows the no-data view in place of the list.
					if (totalPage == 0) {
						pull_refresh_listview.setVisibility(View.GONE);
						layout_no_data.setVisibility(View.VISIBLE);
					} else {
						// With only one page, pull-up loading is switched off by limiting the mode
						// to pulling from the start. With totalPage 3, for example, both
						// directions stay on so pages 2 and 3 can load.
						if (totalPage == 1) {
							pull_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						pull_refresh_listview.setVisibility(View.VISIBLE);
						layout_no_data.setVisibility(View.GONE);
						// 手动刷新清空
						if (isManualRefresh && searchResults != null) {
							searchResults.clear();
							searchAdapter.updateListView(searchResults);
						}
						isManualRefresh = false;
						netSearchResults = search.getData();
						if (netSearchResults != null
								&& netSearchResults.size() > 0) {
							// The first non-empty page becomes the adapter's list itself, and
							// later pages are appended to that same list; for example, 10 rows
							// followed by 10 more give 20.
							if (searchAdapter == null) {
								searchResults = netSearchResults;
								searchAdapter = new SearchAdapter(
										SearchActivity.this, searchResults);
								pull_refresh_listview.setAdapter(searchAdapter);
							} else {
								searchResults.addAll(netSearchResults);
								searchAdapter.updateListView(searchResults);
							}
						} else {
							ToastUtil.showMessage(SearchActivity.this,
									getString(R.string.no_more_data));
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

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// A failed request hides both the list and the no-data view, leaving only the
				// error view, whose click retries.
				layout_net_error.setVisibility(View.VISIBLE);
				layout_no_data.setVisibility(View.GONE);
				pull_refresh_listview.setVisibility(View.GONE);
				ToastUtil.showMessage(SearchActivity.this,
						getString(R.string.string_net_error));
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure. It stops the refresh indicator after a 500
				// ms delay, hides the keyboard and takes focus off the search box.
				super.onFinish();
				// 停止刷新动作
				pull_refresh_listview.postDelayed(new Runnable() {
					@Override
					public void run() {
						pull_refresh_listview.onRefreshComplete();
					}
				}, 500);
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) 
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				et_search.clearFocus();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always restarts at page 1 and restores pull-up, in case a one-page result
		// had turned it off.
		currentPage = 1;
		pull_refresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
		if (isAutoRefresh) {
			isAutoRefresh = false;
		} else {
			isManualRefresh = true;
		}
		submitSearch(searchContent, "" + currentPage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// currentPage is advanced before the request; for example, after page 2 a pull-up requests
		// "3".
		currentPage++;
		submitSearch(searchContent, "" + currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retrying from the error view starts again at page 1 and replaces the list. The error
		// view stays visible until the answer comes: a success hides it.
		case R.id.layout_net_error:
			pull_refresh_listview.setVisibility(View.VISIBLE);
			isManualRefresh = true;
			currentPage = 1;
			submitSearch(searchContent, "1");
			break;
		}
	}
}
