package com.dorvozo.zhongchou28;

import com.dorvozo.zhongchou28.activity.WeChatLoginActivity;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.Backend;
import stub.Run;

/** Test helper: signs in as a new WeChat user the way the app does it. */
public final class Session {
    private Session() {
    }

    /**
     * The sign-in sheet's WeChat button, the WeChat stand-in's answer through the app's
     * WXEntryActivity, then the sheet's secureLogin on resume.
     */
    public static User signIn() {
        Backend.start();
        ActivityController<WeChatLoginActivity> sheet = Robolectric.buildActivity(WeChatLoginActivity.class).setup();
        sheet.get().findViewById(R.id.ll_wechat_login).performClick();
        Run.next(sheet.get(), 5000);
        sheet.pause().resume();
        Run.until(() -> user() != null && !user().getCookie().equals(""), 15000);
        return user();
    }

    public static User user() {
        return ZCApplication.getInstance().getCurrentUser();
    }
}
