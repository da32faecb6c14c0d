/*
 * Signs in, then drives ReChargeActivity's amount checks and YeePayActivity's URL handling. The
 * test checks which links start WeChat sign-in, which reload the pay page and which close both
 * screens.
 */
package com.dorvozo.zhongchou28;

import static com.dorvozo.zhongchou28.Screen.click;
import static com.dorvozo.zhongchou28.Screen.follow;
import static com.dorvozo.zhongchou28.Screen.loaded;
import static com.dorvozo.zhongchou28.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.dorvozo.zhongchou28.activity.ReChargeActivity;
import com.dorvozo.zhongchou28.activity.WeChatLoginActivity;
import com.dorvozo.zhongchou28.activity.YeePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** Recharge an amount on the YeePay page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private static final String PAY = "https://www.payportal.example/weixin/index.php?s=/App/Yeepay/";

    /**
     * An empty or zero amount is refused; 200 opens the pay page for 200 under the session; its WeChat authorization
     * opens sign-in, after which the pay page loads again; its return URL closes both screens.
     */
    @Test
    public void rechargeOpensYeePayAndItsReturnClosesBoth() {
        Session.signIn();
        Activity recharge = Robolectric.buildActivity(ReChargeActivity.class).setup().get();
        // An empty amount and then "0" are each refused with a toast, and no screen is started.
        click(recharge, R.id.bt_recharge_confirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_recharge_money, "0");
        click(recharge, R.id.bt_recharge_confirm);
        assertEquals("充值金额必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());

        type(recharge, R.id.et_recharge_money, "200");
        click(recharge, R.id.bt_recharge_confirm);
        Activity yeePay = Run.next(recharge, 3000);
        // 200 passes: it travels as the string extra "money" and is appended to the pay URL,
        // giving doPay/amount/200.
        assertEquals("200", ((YeePayActivity) yeePay).getIntent().getStringExtra("money"));
        assertEquals(PAY + "doPay/amount/200", loaded(yeePay));
        // The session cookie is set as PHPSESSID for the pay URL, so the page loads under the
        // signed-in user.
        assertTrue(CookieManager.getInstance().getCookie(PAY + "doPay/amount/200").contains("PHPSESSID=" + Session.user().getCookie()));

        follow(yeePay, PAY + "bank/id/1");
        // The WeChat authorisation URL is not loaded: it starts WeChatLoginActivity and the view
        // stays on the bank page.
        follow(yeePay, "https://open.weixin.qq.com/connect/oauth2/authorize?appid=1");
        Intent signIn = shadowOf(yeePay).getNextStartedActivity();
        assertEquals(WeChatLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(PAY + "bank/id/1", loaded(yeePay));
        // A RESULT_OK from sign-in reloads the first pay URL, not the bank page it was on.
        shadowOf(yeePay).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(PAY + "doPay/amount/200", loaded(yeePay));

        // The return URL finishes both YeePay and the recharge screen beneath it.
        follow(yeePay, PAY + "returnurl/id/1");
        assertTrue(yeePay.isFinishing());
        assertTrue(recharge.isFinishing());
    }
}
