/*
 * Shows a payment web page for the amount passed in the launching intent's "money" extra.
 * loadViewLayout reads the amount and creates the loading dialog. initView then sets up the title
 * bar, sets a cookie for the payment URL, loads that URL and installs the web view client. The
 * client shows the dialog while a page loads and routes each navigation: the return URL finishes
 * this screen and any recorded ReChargeActivity, the error URL opens WeChatLoginActivity with
 * request code 100, and any other URL loads in the same web view. A RESULT_OK coming back reloads
 * the payment page.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.AppManager;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;

public class YeePayActivity extends BaseActivity {
    private CustomWebView wv_yeepay;
    private LoadingDialog dialog;
    private String money;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_webview);
        // If the extra is missing, money stays null and the URL concatenation below ends in the
        // text "null".
        money = getIntent().getStringExtra("money");
        // The dialog is created here, before initView starts any load, because onPageStarted calls
        // show on it without a null check.
        dialog = new LoadingDialog(this, "");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
        titleBarView.setBackImageVisible(true);
        titleBarView.setCenterTitleText(getString(R.string.string_yeepay));
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YeePayActivity.this.finishActivity();
            }
        });
        wv_yeepay = (CustomWebView) findViewById(R.id.wv_qr);
        // The cookie is set with the same URL just before loadUrl, and onActivityResult repeats
        // this pair in the same order.
        wv_yeepay.setCookie("https://www.payportal.example/weixin/index.php?s=/App/Yeepay/doPay/amount/" + money);
        wv_yeepay.loadUrl("https://www.payportal.example/weixin/index.php?s=/App/Yeepay/doPay/amount/" + money);
        // Installs the client that routes later navigations and drives the loading dialog.
        wv_yeepay.setWebViewClient(new SimpleWebViewClient());
    }

    private class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("url易宝支付----", url);
            if (url.contains("/App/Yeepay/returnurl")) {//充值成功
                // hasActivity is checked first so killActivity runs only when a ReChargeActivity
                // is on record; this screen finishes in either case.
                if (AppManager.getActivityManager(YeePayActivity.this).hasActivity(ReChargeActivity.class.getName())) {
                    AppManager.getActivityManager(YeePayActivity.this).killActivity(ReChargeActivity.class);
                }
                YeePayActivity.this.finishActivity();
            } else if (url.contains(Constants.WEBVIEW_ERROR_URL)) {//微信登录授权
                Intent intent = new Intent(YeePayActivity.this, WeChatLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // onActivityResult does not compare the request code with 100; any RESULT_OK there
                // reloads the payment page.
                startActivityForResult(intent, 100);
            } else {
                view.loadUrl(url);
            }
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
            // The null and isShowing checks skip dismiss when the dialog is absent or already
            // hidden, for example on a second finish event.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 登录成功返回后重新加载支付页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled login, leaves the web view on its current
        // page.
        if (resultCode == RESULT_OK) {
            wv_yeepay.setCookie("https://www.payportal.example/weixin/index.php?s=/App/Yeepay/doPay/amount/" + money);
            wv_yeepay.loadUrl("https://www.payportal.example/weixin/index.php?s=/App/Yeepay/doPay/amount/" + money);
        }
    }
}
