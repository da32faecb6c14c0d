/*
 * Opens ProjectDetailActivity on project 7 and follows links from its page to see which screens
 * they start. opens() follows a URL, checks the started class and the extra holding that URL, then
 * builds that screen from the same intent and checks it loads the URL. share() follows the share
 * link, counting the share-content log lines first so an earlier share cannot satisfy its wait.
 * Logger.DEBUG_LEVEL is raised only in the share test and reset after each test.
 */
package com.dorvozo.zhongchou28;

import static com.dorvozo.zhongchou28.Screen.follow;
import static com.dorvozo.zhongchou28.Screen.loaded;
import static com.dorvozo.zhongchou28.Screen.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dorvozo.zhongchou28.activity.ConfirmPayActivity;
import com.dorvozo.zhongchou28.activity.MerchantAuthActivity;
import com.dorvozo.zhongchou28.activity.ProjectCommentActivity;
import com.dorvozo.zhongchou28.activity.ProjectDetailActivity;
import com.dorvozo.zhongchou28.activity.ShopDetailActivity;
import com.dorvozo.zhongchou28.activity.WeChatLoginActivity;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.view.ShareDialog;
import com.dorvozo.zhongchou28.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** Project detail, its URL rules and its share. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest {
    private static final String SITE = "http://www.crowdfunding-site.example/weixin/index.php?s=/App/";
    private static final String DETAIL = SITE + "Project/detail/id/7";

    @After
    public void quiet() {
        Logger.DEBUG_LEVEL = 0;
    }

    /** Comments, shop, merchant page and invest open their screens with the link; invest asks for sign-in first. */
    @Test
    public void linksOpenTheirScreens() {
        ActivityController<ProjectDetailActivity> detail = open();
        assertEquals(DETAIL, loaded(detail.get()));
        // Before sign-in the payment link starts WeChatLoginActivity instead of the pay screen.
        String pay = SITE + "Project/payment1/pid/7";
        follow(detail.get(), pay);
        assertEquals(WeChatLoginActivity.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
        Session.signIn();
        // After signing in, a pause and resume let the screen see the new session before the same
        // link is followed again.
        detail.pause().resume();
        // The extra key "confrim_pay" is used exactly as written.
        opens(detail.get(), pay, ConfirmPayActivity.class, "confrim_pay");
        opens(detail.get(), SITE + "Comment/comment/pid/7", ProjectCommentActivity.class, "project_comment_url");
        opens(detail.get(), SITE + "Project/moreDetail/id/7", ShopDetailActivity.class, "project_shop_detail");
        opens(detail.get(), SITE + "Project/authentication/id/7", MerchantAuthActivity.class, "merchant_auth");
    }

    /** WeChat shares through the WeChat stand-in; QZone and Weibo authorise, send the server's share text and report success. */
    @Test
    public void shareSendsTheServersText() {
        Logger.DEBUG_LEVEL = 2;
        JSONObject text = ServerSetup.json("App/Project/shareProject/pid/7");
        ProjectDetailActivity detail = open().get();
        ShareDialog dialog = share(detail);
        dialog.findViewById(R.id.bt_share_wechat).performClick();
        // The WeChat button closes the dialog at once and starts WXEntryActivity.
        assertFalse(dialog.isShowing());
        assertEquals(WXEntryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        share(detail).findViewById(R.id.bt_share_qq).performClick();
        assertTrue(Run.until(() -> ShadowToast.showedToast("分享成功"), 3000));
        // The QQ share shows both an authorisation toast and the success toast.
        assertTrue(ShadowToast.showedToast("授权成功"));
        // The toast count is kept so the Weibo share can be checked by exactly two new toasts, the
        // last being success.
        int toasts = ShadowToast.shownToastCount();
        share(detail).findViewById(R.id.bt_share_sina).performClick();
        assertTrue(Run.until(() -> ShadowToast.shownToastCount() == toasts + 2, 3000));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        String sent = logged("新浪分享===").get(0);
        // The logged Weibo payload must carry the server's title, DETAIL and the server's desc,
        // separated by two spaces as written.
        assertTrue(sent, sent.contains("title=" + text.getString("title") + "  url=" + DETAIL + "  info=" + text.getString("desc")));
    }

    private static ActivityController<ProjectDetailActivity> open() {
        return Robolectric.buildActivity(ProjectDetailActivity.class, new Intent().putExtra("url_detail", DETAIL)).setup();
    }

    private static ShareDialog share(Activity detail) {
        // Counting first means the wait below needs a line newer than any earlier share.
        int answers = logged("分享内容").size();
        follow(detail, SITE + "Project/shareProject/pid/7");
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Run.until(() -> logged("分享内容").size() > answers, 5000));
        return dialog;
    }

    private static void opens(Activity detail, String url, Class<? extends Activity> screen, String extra) {
        follow(detail, url);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra(extra));
        // Building the started screen from the very intent proves the extra is enough for it to
        // load the same URL.
        assertEquals(url, loaded(Robolectric.buildActivity(screen, started).setup().get()));
    }
}
