/*
 * Robolectric tests of the balance payment screen, run against a server prepared through
 * ServerSetup and a user from Session.signIn. paysFromTheBalance goes from a project detail page
 * to ConfirmPayActivity. It tries a purchase the balance cannot cover and then one it can, and
 * checks the toasts, the screens started or finished, and the account the server reports
 * afterwards. checksBeforePaying shows the order of checks on pressing pay: password, phone, real
 * name, then trade password. Both tests load a balance link into the screen through the helpers.
 */
package com.dorvozo.zhongchou28;

import static com.dorvozo.zhongchou28.Screen.click;
import static com.dorvozo.zhongchou28.Screen.follow;
import static com.dorvozo.zhongchou28.Screen.loaded;
import static com.dorvozo.zhongchou28.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dorvozo.zhongchou28.activity.AuthNameActivity;
import com.dorvozo.zhongchou28.activity.BindingPhoneActivity;
import com.dorvozo.zhongchou28.activity.ConfirmPayActivity;
import com.dorvozo.zhongchou28.activity.ProjectDetailActivity;
import com.dorvozo.zhongchou28.activity.ReChargeActivity;
import com.dorvozo.zhongchou28.activity.TransPWDActivity;
import com.dorvozo.zhongchou28.bean.User;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** Confirm pay from the balance with the trade password. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPayTest {
    private static final String SITE = "https://www.funding-demo.example/weixin/index.php?s=/App/Project/";

    /** Too little balance is refused and offers recharge; paying 2 units of project 7 takes 100.00 and records the investment. */
    @Test
    public void paysFromTheBalance() {
        User user = Session.signIn();
        // The phone returned here is put on the local user below, together with the verified
        // flags, so that no check sends the payment to another screen.
        String phone = ServerSetup.tradePassword("123456");
        ok("App/Myaccount/realName&real_name=%E5%BC%A0%E4%B8%89&identity=11010119900101123X");
        ServerSetup.recharge(1000);
        user.setTelephone(phone);
        user.setRealNameVerifyStatus(true);
        user.setTradePasswordStatus(true);

        Activity detail = Robolectric.buildActivity(ProjectDetailActivity.class,
                new Intent().putExtra("url_detail", SITE + "detail/id/7")).setup().get();
        follow(detail, SITE + "payment1/pid/7");
        // Following the payment link from the detail page opens ConfirmPayActivity, which loads
        // that same link.
        ConfirmPayActivity pay = (ConfirmPayActivity) Run.next(detail, 3000);
        assertEquals(SITE + "payment1/pid/7", loaded(pay));

        // For 100 units the link asks for a 4000.00 recharge against the 1000.00 available, so the
        // shortfall row shows.
        balanceLink(pay, 100, "4000.00");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_money_less).getVisibility());
        type(pay, R.id.et_pwd, "123456");
        click(pay, R.id.bt_confim_pay);
        assertTrue(Run.until(() -> "可用余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused payment leaves the screen open, and its recharge button starts
        // ReChargeActivity.
        assertFalse(pay.isFinishing());
        click(pay, R.id.bt_recharge);
        assertEquals(ReChargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // With 2 units and no recharge needed, the shortfall row hides and paying closes both this
        // screen and the detail page.
        balanceLink(pay, 2, "0");
        assertEquals(View.GONE, pay.findViewById(R.id.ll_money_less).getVisibility());
        click(pay, R.id.bt_confim_pay);
        assertTrue(Run.until(pay::isFinishing, 10000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The 1000 recharged minus the 100.00 paid leaves 900.00. The first investment listed
        // holds project 7, 2 units, 100.00 and the pay message from the link.
        assertEquals("￥900.00", ServerSetup.json("App/Myaccount/lists").getString("available_amount"));
        JSONObject invest = ServerSetup.json("App/Myaccount/investLists").getJSONArray("data").getJSONObject(0);
        assertEquals("7/2/100.00/加油", invest.getString("pid") + "/" + invest.getString("num") + "/"
                + invest.getString("amount") + "/" + invest.getString("pay_message"));
    }

    /** Before paying: no password is refused; no phone, no real name, no trade password lead to their screens. */
    @Test
    public void checksBeforePaying() {
        User user = Session.signIn();
        ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class,
                new Intent().putExtra("confrim_pay", SITE + "payment1/pid/7")).setup().get();
        balanceLink(pay, 1, "0");
        click(pay, R.id.bt_confim_pay);
        assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());
        // An empty password stops the payment before any screen is started.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        type(pay, R.id.et_pwd, "123456");
        // Each missing item leads to its own screen, checked one at a time: phone, then real name,
        // then trade password.
        assertEquals(BindingPhoneActivity.class.getName(), payAndFollow(pay));
        user.setTelephone("13800000000");
        assertEquals(AuthNameActivity.class.getName(), payAndFollow(pay));
        user.setRealNameVerifyStatus(true);
        assertEquals(TransPWDActivity.class.getName(), payAndFollow(pay));
    }

    private static void ok(String route) {
        JSONObject answer = ServerSetup.json(route);
        // On failure, the whole answer is shown as the assertion message.
        assertEquals(answer.toString(), "1", answer.getString("status"));
    }

    private static void balanceLink(Activity pay, int num, String recharge) {
        follow(pay, SITE + "balance&pid=7&num=" + num + "&pay_message=%E5%8A%A0%E6%B2%B9&rechargeAmount=" + recharge
                + "&availableAmount=1000.00&goldAmount=0.00");
        // The payment section must be showing after each balance link before a test goes on.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_pay).getVisibility());
    }

    private static String payAndFollow(Activity pay) {
        click(pay, R.id.bt_confim_pay);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // the screen started by this click.
        return shadowOf(pay).getNextStartedActivity().getComponent().getClassName();
    }
}
