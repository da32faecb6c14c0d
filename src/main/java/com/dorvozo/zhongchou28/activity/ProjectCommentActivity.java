/*
 * Shows a project's comment page in a WebView, loading the URL passed in the project_comment_url
 * extra. Every link the page follows is intercepted: one containing Constants.WEBVIEW_ERROR_URL
 * opens the WeChat login screen for a result, and any other is loaded in the same WebView. A
 * successful login reloads the original comment URL, and a network check at start decides whether
 * the WebView or the error layout is shown.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 项目评论Activity
 */
public class ProjectCommentActivity extends BaseActivity {

    private CustomWebView wv_project_comment; // 评论内容展示WebView
    private LinearLayout layout_webview_error; // 网络异常布局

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
        titleBarView.setBackImageVisible(true); // 设置返回图标显示
        titleBarView.setCenterTitleText("用户评论"); // 设置标题文字
        titleBarView.setOnBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                }
        ); // 设置返回单击事件
        wv_project_comment = (CustomWebView) findViewById(R.id.wv_qr);
        wv_project_comment.loadUrl(getIntent().getStringExtra("project_comment_url"));
        wv_project_comment.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Substring match, so any URL that contains the error marker anywhere
                        // counts.
                        if (url.contains(Constants.WEBVIEW_ERROR_URL)) {
                            Intent intent = new Intent(ProjectCommentActivity.this, WeChatLoginActivity.class);
                            // 打开登录页面时不显示切换动画
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(intent, 100);
                        } else {
                            // 其他URL由WebView自己响应
                            view.loadUrl(url);
                        }
                        // Returning true for every URL means the WebView never navigates on its
                        // own; the else branch loads the URL explicitly instead.
                        return true;
                    }
                }
        );

        layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);

        // Checked once at creation; later connectivity changes do not switch the two layouts.
        if (PhoneUtil.isNetworkConnected(this)) {
            wv_project_comment.setVisibility(View.VISIBLE);
            layout_webview_error.setVisibility(View.GONE);
        } else {
            wv_project_comment.setVisibility(View.GONE);
            layout_webview_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 登录成功返回后重新加载评论页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not compared, so any RESULT_OK reloads the intent's original URL rather
        // than the last page visited; the visibility of the error layout is left as it was.
        if (resultCode == RESULT_OK) {
            wv_project_comment.loadUrl(getIntent().getStringExtra("project_comment_url"));
        }
    }
}
