/*
 * Shows a shop's details in a WebView loaded from the "project_shop_detail" intent extra, under a
 * title bar whose back button closes the screen.
 */
package com.dorvozo.zhongchou28.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 店铺详细信息
 * 
 */
public class ShopDetailActivity extends BaseActivity {

	private WebView wv_shop_detail;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_shop_detail);
	}

	@Override
	protected void initData() {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_shop_detail));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		wv_shop_detail = (WebView) findViewById(R.id.wv_shop_detail);
		// JavaScript is turned on for the loaded page.
		wv_shop_detail.getSettings().setJavaScriptEnabled(true);
		wv_shop_detail.loadUrl(getIntent().getStringExtra("project_shop_detail"));
		// Each link the page follows is loaded into this same WebView and reported as handled, so
		// navigation stays on this screen instead of passing to another app.
		wv_shop_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
