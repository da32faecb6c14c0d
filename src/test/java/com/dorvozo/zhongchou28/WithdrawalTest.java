/*
 * Drives the withdrawal screen end to end under Robolectric against the test server: it signs in,
 * sets the trade password, opens the screen, walks the province and city pickers, then fills the
 * form one field at a time. Each click of the submit button is judged by the toast it leaves.
 * First come the client-side refusals in field order, then the server's balance refusal, then
 * acceptance after a recharge. The server's account and record lists, and a reopened screen,
 * confirm what was stored.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.CrashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** Withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {
    /** The form from Myaccount/mention, province (one without cities too) then city pickers, and submit refused client-side, refused by the server, then accepted over https. */
    @Test
    public void withdrawalFormPickersAndSubmitChecks() {
        Session.signIn();
        ServerSetup.tradePassword("246810");
        Activity crash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        // The city arrives after an asynchronous load, so the test waits for the default city
        // before reading the other fields.
        assertTrue(Run.until(() -> text(crash, R.id.tv_city).equals("北京市"), 10000));
        assertEquals("中国工商银行", text(crash, R.id.tv_bank_name));
        assertEquals("北京市", text(crash, R.id.tv_province));

        crash.findViewById(R.id.tv_province).performClick();
        pick(6, 5);
        assertEquals("香港特别行政区", text(crash, R.id.tv_province));
        // Hong Kong has no cities; settling first gives a late city answer time to land before the
        // empty check.
        Run.settle(1500);
        assertEquals("", text(crash, R.id.tv_city));
        crash.findViewById(R.id.tv_province).performClick();
        pick(6, 3);
        assertEquals("浙江省", text(crash, R.id.tv_province));
        assertTrue(Run.until(() -> text(crash, R.id.tv_city).equals("杭州市"), 10000));
        // Kept so the wait below can tell when the city dialog has replaced it as the latest,
        // since pick always reads the latest dialog.
        Dialog provinces = ShadowDialog.getLatestDialog();
        crash.findViewById(R.id.tv_city).performClick();
        assertTrue(Run.until(() -> ShadowDialog.getLatestDialog() != provinces, 10000));
        pick(3, 1);
        assertEquals("宁波市", text(crash, R.id.tv_city));

        // Each refusal names the first empty field, so filling one field per step walks the checks
        // in order: amount, trade password, branch, card number.
        submit(crash, "请输入提现金额");
        type(crash, R.id.et_crash_money, "200");
        submit(crash, "请输入交易密码");
        type(crash, R.id.et_trans_pwd, "246810");
        submit(crash, "请输入支行名称");
        type(crash, R.id.et_bransh_bank, "宁波江北支行");
        submit(crash, "请输入银行卡号");
        type(crash, R.id.et_bank_code, "6222021234567890123");
        // Taken just before the first submit that reaches the server; the https check below is
        // asked relative to this mark.
        long mark = ServerSetup.logMark();
        submit(crash, null);
        assertTrue(Run.until(() -> "可用余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(crash.isFinishing());

        ServerSetup.recharge(1000);
        submit(crash, null);
        assertTrue(Run.until(crash::isFinishing, 10000));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("https", ServerSetup.scheme(mark, "App/Myaccount/mention"));
        String account = ServerSetup.call("App/Myaccount/lists", null);
        // Holds only for an account that starts empty: 0 + 1000 recharged − 200 withdrawn leaves
        // 800 available, with the 200 frozen.
        assertTrue(account, account.contains("\"available_amount\":\"￥800.00\"") && account.contains("\"frozen_amount\":\"￥200.00\""));
        String records = ServerSetup.call("App/Myaccount/withdrawLists/p/1", null);
        assertTrue(records, records.contains("\"status\":\"1\",\"amount\":\"200.00\"") && records.contains("\"total_page\":\"1\""));

        Activity again = Robolectric.buildActivity(CrashActivity.class).setup().get();
        assertTrue(Run.until(() -> text(again, R.id.tv_bank_code).equals("6222021234567890123"), 10000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_show_card).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void submit(Activity activity, String refusal) {
        // Clearing first means the check sees only this click's toast; null skips the check
        // because the server's answer lands later and the caller waits for it.
        ShadowToast.reset();
        activity.findViewById(R.id.bt_crash).performClick();
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        }
    }

    private static void pick(int entries, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_bank_or_province);
        assertEquals(entries, list.getAdapter().getCount());
        list.performItemClick(null, position, position);
        assertFalse(dialog.isShowing());
    }
}
