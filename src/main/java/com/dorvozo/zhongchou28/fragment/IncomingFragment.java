/*
 * Shows a project list web page inside a pull-to-refresh scroll container, choosing the page from
 * the "type" argument, "hot" or "latest". Creating the view starts the first load in the
 * refreshing state, and a pull reloads the same page through onRefresh. A loading dialog stays up
 * while a page loads and closes when it finishes or fails. A tapped link opens the detail screen
 * instead of navigating here, and a load error swaps the list for a tappable error view that
 * retries.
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
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 即将到来的fragment
 * 
 */
public class IncomingFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ScrollView>{
	
	private PullToRefreshScrollView pull_refresh_webview;
	private CustomWebView wv_incoming_project;
	private String type;
	private LoadingDialog dialog;
	private LinearLayout layout_webview_error;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a "type" string, because findView and onRefresh call equals on
		// it; any value other than "hot" or "latest" loads no page.
		type = getArguments().getString("type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_common_webview, container, false);
		findView(rootView);
		return rootView;
	}

	private void findView(View rootView) {
		pull_refresh_webview = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_webview);
		dialog = new LoadingDialog(getActivity(), "");
		wv_incoming_project = (CustomWebView) rootView.findViewById(R.id.wv_qr);
		// Starts the container's refreshing state before the first load; onPageFinished ends it
		// through onRefreshComplete.
		pull_refresh_webview.setRefreshing(true);
		pull_refresh_webview.setOnRefreshListener(this);
		wv_incoming_project.setNeedCache();
		if(type.equals("hot")){
			// The cookie for the page address is set only on this first load; onRefresh reloads
			// the same address without setting it again.
			wv_incoming_project.setCookie("https://www.crowdfund.example/weixin/index.php?s=/App/Project/lists/type/recommend/status/6");
			wv_incoming_project.loadUrl("https://www.crowdfund.example/weixin/index.php?s=/App/Project/lists/type/recommend/status/6");
		}else if(type.equals("latest")){
			wv_incoming_project.setCookie("https://www.crowdfund.example/weixin/index.php?s=/App/Project/lists/type/all/status/6");
			wv_incoming_project.loadUrl("https://www.crowdfund.example/weixin/index.php?s=/App/Project/lists/type/all/status/6");
		}
		layout_webview_error = (LinearLayout) rootView.findViewById(R.id.layout_webview_error);
		// 点击错误页面重新加载
		layout_webview_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_webview_error.setVisibility(View.GONE);
				pull_refresh_webview.setVisibility(View.VISIBLE);
				// Reuses the pull handler, so a retry loads the same address that type chose.
				onRefresh(pull_refresh_webview);
			}
		});
		wv_incoming_project.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
					intent.putExtra("url_detail", url);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				// Returning true keeps the web view on the list; each non-null link address goes
				// to the detail activity as the "url_detail" extra.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// If image loading is off when a page finishes, it is switched on here; on later
				// pages the check finds it on and does nothing.
				if(!wv_incoming_project.getSettings().getLoadsImagesAutomatically()){
					wv_incoming_project.getSettings().setLoadsImagesAutomatically(true);
				}
				// Ends the refreshing state whether it came from the first load, a pull or an
				// error-view retry.
				pull_refresh_webview.onRefreshComplete();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On error the list container is hidden and the error layout shown. Tapping the
				// error layout switches them back and loads the list again.
				dialog.dismiss();
				layout_webview_error.setVisibility(View.VISIBLE);
				pull_refresh_webview.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if(type.equals("hot")){
			wv_incoming_project.loadUrl("https://www.crowdfund.example/weixin/index.php?s=/App/Project/lists/type/recommend/status/6");
		}else if(type.equals("latest")){
			wv_incoming_project.loadUrl("https://www.crowdfund.example/weixin/index.php?s=/App/Project/lists/type/all/status/6");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in onResume and onPause, so the pair brackets the time
		// the fragment is in front.
		MobclickAgent.onPageStart(IncomingFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(IncomingFragment.class.getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the dialog if a load was still running when the view went away.
		dialog.dismiss();
	}
}
