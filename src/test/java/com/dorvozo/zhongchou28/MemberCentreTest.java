/*
 * Drives the member tab of MainActivity end to end, after Backend.start(). The first test covers
 * WeChat sign-in, the profile figures, the stored MemberInfo row, cache clearing and an offline
 * rebuild. The second clicks every entry row, then walks the recharge gate through phone, real
 * name and trade password in that order. The third rebuilds ZCApplication by hand to check the
 * stored user. The private helpers open the tab, read and type text, fetch an SMS code and check a
 * dialog. dialog() only looks at the most recent dialog, so each call must follow the click that
 * raised it.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.AboutActivity;
import com.dorvozo.zhongchou28.activity.AccountActivity;
import com.dorvozo.zhongchou28.activity.CardCouponActivity;
import com.dorvozo.zhongchou28.activity.CrashActivity;
import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.MessageActivity;
import com.dorvozo.zhongchou28.activity.ProjectActivity;
import com.dorvozo.zhongchou28.activity.ReChargeActivity;
import com.dorvozo.zhongchou28.activity.RedWalletActivity;
import com.dorvozo.zhongchou28.activity.SafeCenterActivity;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.MemberInfo;
import com.dorvozo.zhongchou28.bean.User;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Backend;
import stub.Run;

/** The member centre. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
    /** Signed out it offers WeChat sign-in; signed in it shows Ucenter/lists, kept as MemberInfo and shown again offline; clear cache empties the cache. */
    @Test
    public void signInProfileStoredProfileAndClearCache() throws Exception {
        Backend.start();
        // A 4096-byte file is written into the cache directory so the cache size has a known
        // value: 4096 / 1024 gives the "4.00KB" checked after sign-in.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        Files.write(cached.toPath(), new byte[4096]);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View member = memberTab(main.get());
        assertEquals(View.VISIBLE, member.findViewById(R.id.rl_login_bg).getVisibility());

        member.findViewById(R.id.ll_wechat_login).performClick();
        Run.next(main.get(), 5000);
        // Pausing and resuming MainActivity after the sign-in screen has run lets the member tab
        // pick up the new session before the nickname wait starts.
        main.pause().resume();
        // The nickname is polled rather than read once because it can arrive after the tab is
        // drawn; 15000 bounds the wait.
        assertTrue(Run.until(() -> text(member, R.id.tv_user_nick_name).startsWith("微信用户"), 15000));
        // The expected nickname comes from the session rather than a literal, so the checks hold
        // whatever name the account was given.
        String nickname = Session.user().getNickname();
        assertEquals(nickname, text(member, R.id.tv_user_nick_name));
        // A fresh account shows zero for today's income, balance and experience money, joined into
        // one string so a single assertion covers all three.
        assertEquals("0.00 0.00 0.00", text(member, R.id.tv_today_income) + " " + text(member, R.id.tv_user_balance) + " "
                + text(member, R.id.tv_experience_money));
        assertEquals(View.GONE, member.findViewById(R.id.rl_login_bg).getVisibility());
        // The same nickname must be in the first stored MemberInfo row; the offline check at the
        // end depends on that row.
        assertEquals(nickname, DataSupport.findFirst(MemberInfo.class).getNickname());

        assertEquals("4.00KB", text(member, R.id.tv_cache_size));
        member.findViewById(R.id.rl_clear_cache).performClick();
        // Clearing needs the confirm button of the latest dialog, and dialog() first checks that
        // it is the clear-cache question.
        dialog("确定清除缓存?").findViewById(R.id.bt_confirm).performClick();
        // After clearing, the label reads "0KB" with no decimals, and the file written at the
        // start is gone.
        assertEquals("0KB", text(member, R.id.tv_cache_size));
        assertFalse(cached.exists());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the connectivity manager reports no network, so the next
        // MainActivity must fill the member tab from stored data alone.
        shadowOf(network).setActiveNetworkInfo(null);
        View offline = memberTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(nickname, text(offline, R.id.tv_user_nick_name));
        assertEquals(View.GONE, offline.findViewById(R.id.rl_login_bg).getVisibility());
    }

    /** Each entry opens its screen; recharge and withdraw ask for the phone, real name and trade password in turn first. */
    @Test
    public void entriesOpenTheirScreensAfterTheirChecks() {
        Session.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View member = memberTab(main.get());
        assertTrue(Run.until(() -> text(member, R.id.tv_user_nick_name).startsWith("微信用户"), 10000));
        // Each pair is a row id and the activity class its click must start;
        // getNextStartedActivity takes one started intent per check, so a row that started nothing
        // fails the loop.
        Object[][] entries = { { R.id.rl_my_project, ProjectActivity.class }, { R.id.rl_card_coupon, CardCouponActivity.class },
                { R.id.rl_red_wallet, RedWalletActivity.class }, { R.id.rl_wallet, AccountActivity.class },
                { R.id.rl_safe_center, SafeCenterActivity.class }, { R.id.rl_message, MessageActivity.class },
                { R.id.rl_about_us, AboutActivity.class } };
        for (Object[] entry : entries) {
            member.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }

        View recharge = member.findViewById(R.id.bt_recharge);
        recharge.performClick();
        // Without a bound phone the recharge button starts nothing and only shows the
        // phone-verification dialog.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        dialog("您还未进行手机认证").findViewById(R.id.bt_confirm).performClick();
        Activity bind = Run.next(main.get(), 5000);
        // An 11-digit number: "13" plus nextInt zero-padded to nine digits, e.g. 42 gives
        // "13000000042".
        String phone = "13" + String.format("%09d", new Random().nextInt(1_000_000_000));
        type(bind, R.id.et_phone_num, phone);
        type(bind, R.id.et_identify_code, code(bind, R.id.bt_get_identify_code, phone));
        bind.findViewById(R.id.bt_confirm).performClick();
        Activity auth = Run.next(bind, 10000);
        // Each later recharge click reports the next missing step; the real-name dialog is
        // cancelled so the test carries on in the auth screen already open.
        recharge.performClick();
        dialog("您还未实名认证").findViewById(R.id.bt_cancel).performClick();

        type(auth, R.id.et_auth_name, "张三");
        type(auth, R.id.et_auth_identity, "11010119900307123X");
        ((CheckBox) auth.findViewById(R.id.cb_agreement)).setChecked(true);
        auth.findViewById(R.id.bt_auth_name_confirm).performClick();
        Activity trade = Run.next(auth, 10000);
        recharge.performClick();
        dialog("您还未设置交易密码").findViewById(R.id.bt_cancel).performClick();

        type(trade, R.id.et_identify_code, code(trade, R.id.bt_get_identify_code, phone));
        type(trade, R.id.et_new_pwd, "112233");
        type(trade, R.id.et_pwd_confirm, "112233");
        trade.findViewById(R.id.bt_confirm).performClick();
        // Saving the trade password must finish all three screens of the chain: bind, auth and
        // trade.
        assertTrue(Run.until(() -> trade.isFinishing() && bind.isFinishing() && auth.isFinishing(), 10000));
        recharge.performClick();
        assertEquals(ReChargeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        member.findViewById(R.id.bt_crash).performClick();
        assertEquals(CrashActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().resume();
        // After a resume the experience money shows 100.00, the same amount RedPacketTest expects
        // a phone binding to earn.
        assertTrue(Run.until(() -> text(member, R.id.tv_experience_money).equals("100.00"), 10000));
    }

    /** The stored user survives a restart: a new ZCApplication over the same database finds it with its session. */
    @Test
    public void storedUserSurvivesRestart() {
        User before = Session.signIn();
        // attachBaseContext is protected, so it is called reflectively with the running
        // application's base context, giving the new instance the same database before onCreate
        // runs.
        ZCApplication restarted = new ZCApplication();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        User after = ZCApplication.getInstance().getCurrentUser();
        // A different object with equal nickname and cookie shows the user was read back from
        // storage with its session intact.
        assertNotSame(before, after);
        assertEquals(before.getNickname(), after.getNickname());
        assertEquals(before.getCookie(), after.getCookie());
    }

    /**
     * Switches MainActivity to the member tab and returns the view of the fragment in
     * R.id.content; Run.settle(200) gives the switch time before the lookup.
     */
    private static View memberTab(MainActivity main) {
        main.findViewById(R.id.rl_member).performClick();
        Run.settle(200);
        return main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * ShadowToast.reset clears earlier toasts, so a sent-code toast left from a previous request
     * cannot satisfy the wait.
     */
    private static String code(Activity activity, int button, String phone) {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        assertTrue(Run.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
        return Backend.smsCode(phone);
    }

    /**
     * Fails unless the newest dialog shows exactly this message, so callers get the dialog they
     * expect or a failure.
     */
    private static Dialog dialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        return dialog;
    }
}
