/*
 * Shows a single fixed project list in a pull-to-refresh web view. onCreateView inflates the
 * shared web view layout, and findView starts the first load and sends every link tap to
 * ProjectDetailActivity. findView also shows a loading dialog while a page loads and swaps in an
 * error layout when a load fails. onRefresh reloads the same page for pull gestures and
 * error-layout taps. onResume and onPause report page start and end to Umeng analytics.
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
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshScrollView;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class IncomeFragment extends Fragment implements OnRefreshListener<ScrollView> {

	private CustomWebView wv_income_project;
	private LinearLayout layout_webview_error;
	private LoadingDialog dialog;
	private PullToRefreshScrollView pull_refresh_webview;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_common_webview,
				container, false);
		findView(rootView);
		return rootView;
	}

	private void findView(View rootView) {
		pull_refresh_webview = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_webview);
		dialog = new LoadingDialog(getActivity(), "");
		wv_income_project = (CustomWebView) rootView.findViewById(R.id.wv_qr);
		// Shows the refresh indicator during the first load; onPageFinished clears it with
		// onRefreshComplete.
		pull_refresh_webview.setRefreshing(true);
		pull_refresh_webview.setOnRefreshListener(this);
		// The cookie is set with the same URL that loadUrl opens, before that load; onRefresh
		// reloads without setting it again.
		wv_income_project.setCookie("http://www.crowdfund-app.example/weixin/index.php?s=/App/Project/lists/type/profit.html");
		wv_income_project.setNeedCache();
		wv_income_project.loadUrl("http://www.crowdfund-app.example/weixin/index.php?s=/App/Project/lists/type/profit.html");
		layout_webview_error = (LinearLayout) rootView.findViewById(R.id.layout_webview_error);
		// 点击错误页面重新加载
		layout_webview_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes what onReceivedError did and then reloads; a second failure shows the
				// error layout again.
				layout_webview_error.setVisibility(View.GONE);
				pull_refresh_webview.setVisibility(View.VISIBLE);
				onRefresh(pull_refresh_webview);
			}
		});
		wv_income_project.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
					intent.putExtra("url_detail", url);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				return true;
			};
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown for each page start, reloads included, and dismissed in onPageFinished or
				// onReceivedError.
				dialog.show();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Switches automatic image loading on if it is off, so the loaded page's images
				// are fetched.
				if (!wv_income_project.getSettings().getLoadsImagesAutomatically()) {
					wv_income_project.getSettings().setLoadsImagesAutomatically(true);
				}
				pull_refresh_webview.onRefreshComplete();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Swaps the pull-to-refresh container for the tappable error layout.
				super.onReceivedError(view, errorCode, description, failingUrl);
				dialog.dismiss();
				layout_webview_error.setVisibility(View.VISIBLE);
				pull_refresh_webview.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		wv_income_project.loadUrl("http://www.crowdfund-app.example/weixin/index.php?s=/App/Project/lists/type/profit.html");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(IncomeFragment.class.getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same simple class name as onPageStart in onResume, so start and end pair up for
		// each visit.
		MobclickAgent.onPageEnd(IncomeFragment.class.getSimpleName());
	}
}
