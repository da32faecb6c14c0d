/*
 * Startup screen that stores a WebView user-agent string with an app suffix in the application
 * object, once per process. After 500 ms it opens SplashActivity on first run. Otherwise it opens
 * LockActivity if a user is present and a lock with a password is enabled, and MainActivity in
 * every other case.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;

/**
 * 欢迎界面
 */
public class LoadingActivity extends BaseActivity {
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_loading);
        /**得到UserAgent*/
        if (ZCApplication.getInstance().getUserAgent() == null) {
            WebView webView = new WebView(this);
            String userAgent = webView.getSettings().getUserAgentString();
            // The same suffixed string is set on this WebView and stored for later use.
            webView.getSettings().setUserAgentString(userAgent + " /Zhongchou/1.1 (Android)");
            ZCApplication.getInstance().setUserAgent(userAgent + " /Zhongchou/1.1 (Android)");
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // No stored flag counts as a first run, because the default is true.
        final boolean isFirstRun = (Boolean) SharePreferenceUtil.getParam(this, "isFirstRun", true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (isFirstRun) {
                    intent.setClass(LoadingActivity.this, SplashActivity.class);
                } else {
                    boolean lockState = (Boolean) SharePreferenceUtil.getParam(LoadingActivity.this, "lockState", false);
                    String lockPWD = (String) SharePreferenceUtil.getParam(LoadingActivity.this, "lockPWD", "");
                    // The lock screen needs all three: a user object, the lock enabled, and a
                    // non-empty stored password.
                    if (user != null && lockState && !lockPWD.equals("")) {
                        intent.setClass(LoadingActivity.this, LockActivity.class);
                        // Marks that LockActivity was opened from the startup screen.
                        intent.putExtra("fromLoading", "fromLoading");
                    } else {
                        intent.setClass(LoadingActivity.this, MainActivity.class);
                    }
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Finishing removes the loading screen, so Back does not return to it.
                finish();
            }
        }, 500);
    }
}
