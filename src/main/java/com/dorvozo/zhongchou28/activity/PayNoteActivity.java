/*
 * Shows a terms page in a CustomWebView. With no "type" extra, a fixed risk-warning page loads
 * under the pay-note title. Otherwise the extra is loaded as a URL, titled "信用" when it contains
 * App/Project/notOpen and "项目发起条款" otherwise. Links open inside the same view, and a one-time
 * connectivity check picks whether the page or an error layout is visible.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 支付条款
 * 
 */
public class PayNoteActivity extends BaseActivity
{
	private LinearLayout layout_webview_error;

	private CustomWebView wv_qr;

	private String projectTermsURL;

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_webview);
		// Holds a URL to load, or null when the caller gives none.
		projectTermsURL = this.getIntent().getStringExtra("type");
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initView()
	{
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setOnBackClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finishActivity();
			}
		});
		wv_qr = (CustomWebView) findViewById(R.id.wv_qr);
		// Null selects the default page; the contains test runs only on a non-null value.
		if (projectTermsURL == null)
		{
			wv_qr.loadUrl("http://www.app.example/weixin/index.php?s=/App/Project/riskWarning");
			titleBarView.setCenterTitleText(getString(R.string.string_pay_note));
		}
		else if (projectTermsURL.contains("App/Project/notOpen"))
		{
			wv_qr.loadUrl(projectTermsURL);
			titleBarView.setCenterTitleText("信用");
		}
		else
		{
			wv_qr.loadUrl(projectTermsURL);
			titleBarView.setCenterTitleText("项目发起条款");
		}
		// The client is set after loadUrl was already called; returning true after view.loadUrl
		// keeps every clicked link in this view.
		wv_qr.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});

		layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);
		// Checked once during setup: offline shows the error layout instead, though the load was
		// already started.
		if (PhoneUtil.isNetworkConnected(this))
		{
			wv_qr.setVisibility(View.VISIBLE);
			layout_webview_error.setVisibility(View.GONE);
		}
		else
		{
			wv_qr.setVisibility(View.GONE);
			layout_webview_error.setVisibility(View.VISIBLE);
		}
	}
}
