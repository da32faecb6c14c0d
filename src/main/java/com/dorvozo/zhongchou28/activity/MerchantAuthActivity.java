/*
 * Shows a merchant certification web page in the shared activity_webview layout, loading the URL
 * from the merchant_auth intent extra, with a titled bar and a back button that closes the screen.
 * Links stay inside the view, and a one-time network check chooses between the page and an error
 * layout.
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

public class MerchantAuthActivity extends BaseActivity {
	/**
	 * 加载H5页面
	 */
	private CustomWebView wv_merchant_auth;
	/**
	 * H5网络异常显示
	 */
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
		// 标题
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		// 显示返回图标
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText("商家认证");
		/**
		 * 返回按钮点击事件
		 */
		titleBarView.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		wv_merchant_auth = (CustomWebView) findViewById(R.id.wv_qr);
		// 加载商家认证
		wv_merchant_auth.loadUrl(getIntent().getStringExtra("merchant_auth"));
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// handing links to another app.
		wv_merchant_auth.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);
		// The network is checked once at start, after the page has already been requested; the
		// error layout replaces the page when offline.
		if (PhoneUtil.isNetworkConnected(this)) {
			wv_merchant_auth.setVisibility(View.VISIBLE);
			layout_webview_error.setVisibility(View.GONE);
		} else {
			wv_merchant_auth.setVisibility(View.GONE);
			layout_webview_error.setVisibility(View.VISIBLE);
		}
	}

}
