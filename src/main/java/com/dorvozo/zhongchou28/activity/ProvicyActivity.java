/*
 * Shows the fixed agreement page in a CustomWebView under the string_provicy title, and the back
 * button simply finishes the screen. A network check made once at setup decides whether the web
 * view or the error layout is visible.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.TitleBarView;

public class ProvicyActivity extends BaseActivity {

	private CustomWebView wv_provicy;
	private LinearLayout layout_webview_error;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_provicy));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		wv_provicy = (CustomWebView) findViewById(R.id.wv_qr);
		wv_provicy.loadUrl("http://www.app.example/weixin/index.php?s=/Ucenter/Index/agreement");
		// Returning true after view.loadUrl keeps every tapped link inside this same WebView.
		wv_provicy.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);
		// Checked only once, when the view is set up; there is no later update.
		if (PhoneUtil.isNetworkConnected(ProvicyActivity.this)) {
			wv_provicy.setVisibility(View.VISIBLE);
			layout_webview_error.setVisibility(View.GONE);
		} else {
			wv_provicy.setVisibility(View.GONE);
			layout_webview_error.setVisibility(View.VISIBLE);
		}
	}
}
