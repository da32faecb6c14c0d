/*
 * Shows a fixed web page in a pull-to-refresh scroll container and opens every tapped link in the
 * project detail screen. onCreateView inflates the shared web layout, and findView finds the
 * views, builds the loading dialog, installs the WebViewClient and issues the first load. The
 * client callbacks share the dialog, the scroll container and the error layout: a start shows the
 * dialog, a finish stops the refresh indicator and closes the dialog, and an error hides the
 * container behind the error layout. onRefresh is the single reload path, used by pull-to-refresh
 * and by tapping the error layout.
 */
package com.dorvozo.zhongchou28.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.activity.ProjectDetailActivity;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshScrollView;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class MyInvestFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	/** 我的投资 */
	private CustomWebView wv_my_invest;

	/**
	 * Hidden while the error layout is visible; onPageFinished ends its refreshing indicator.
	 */
	private PullToRefreshScrollView pull_refresh_webview;

	/**
	 * One instance per created view, shown on each page start and closed on finish or error.
	 */
	private LoadingDialog dialog;
	/**
	 * 网络请求错误界面
	 * */
	private LinearLayout layout_webview_error;

	@Override
	public android.view.View onCreateView(
			android.view.LayoutInflater inflater, android.view.ViewGroup
					container, Bundle savedInstanceState) {

		// attachToRoot is false since the fragment manager attaches the returned view to
		// container.
		View v = inflater.inflate(R.layout.layout_common_webview, container, false);

		findView(v);

		return v;
	};

	private void findView(View v) {
		pull_refresh_webview = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_webview);
		dialog = new LoadingDialog(getActivity(),"");
		wv_my_invest = (CustomWebView) v.findViewById(R.id.wv_qr);
		// Shows the refresh indicator for the initial load; it stays until onPageFinished calls
		// onRefreshComplete.
		pull_refresh_webview.setRefreshing(true);
		pull_refresh_webview.setOnRefreshListener(this);

		// Applied for the same address before the loadUrl below; keep this order so the setup
		// comes first.
		wv_my_invest.setCookie("http://www.portal.example/weixin/index.php?s=/App/Myproject/myInvest");
		wv_my_invest.setNeedCache();
		wv_my_invest.loadUrl("http://www.portal.example/weixin/index.php?s=/App/Myproject/myInvest");

		layout_webview_error = (LinearLayout)v.findViewById(R.id.layout_webview_error);
		// 点击错误页面重新加载
		layout_webview_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container must be visible again before the reload, or a successful page
				// would stay hidden behind nothing.
				layout_webview_error.setVisibility(View.GONE);
				pull_refresh_webview.setVisibility(View.VISIBLE);
				onRefresh(pull_refresh_webview);
			}
		});
		wv_my_invest.setWebViewClient(new WebViewClient() {

			// 所有链接都在项目详情页中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Logs every intercepted link before it is handed off.
				Logger.e("我的投资url", url);
				// Returning true below keeps the web view from navigating itself; when url is null
				// no screen opens but the load is still suppressed.
				if (url != null) {
					Intent intent = new Intent(getActivity(),
							ProjectDetailActivity.class);
					// ProjectDetailActivity takes the address from the "url_detail" extra.
					intent.putExtra("url_detail", url);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Called for every load, including pull-to-refresh reloads, so one dialog instance
				// is shown repeatedly.
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 延迟加载图片
				if (!wv_my_invest.getSettings().getLoadsImagesAutomatically()) {
					wv_my_invest.getSettings().setLoadsImagesAutomatically(true);
				}
				// Clears the indicator set by setRefreshing(true) or by a pull gesture.
				pull_refresh_webview.onRefreshComplete();
				// Guards against dismissing a dialog that is already closed, for example by
				// onReceivedError.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The error layout replaces the container; its click handler reverses this and
				// calls onRefresh.
				dialog.dismiss();
				layout_webview_error.setVisibility(View.VISIBLE);
				pull_refresh_webview.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Reloads the same fixed address as the first load in findView.
		wv_my_invest.loadUrl("http://www.portal.example/weixin/index.php?s=/App/Myproject/myInvest");
	}

@Override
public void onResume() {
	super.onResume();
	// Begins analytics page timing keyed by the class's simple name; onPause ends it with the same
	// key.
	MobclickAgent.onPageStart(MyInvestFragment.class.getSimpleName());
}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyInvestFragment.class.getSimpleName());
	}
}
