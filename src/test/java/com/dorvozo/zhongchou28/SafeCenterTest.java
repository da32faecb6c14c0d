/*
 * Drives SafeCenterActivity and the screens it opens. It covers binding, changing and rejecting
 * phones, real-name checks, trade passwords, logout and an expired session. The static helpers are
 * package-visible and share one pattern: click a row, take the started screen with Run.next, type
 * into it and wait for it to finish. code() resets toasts, waits for the sent-code toast and then
 * asks Backend for the code. ServerSetup.logMark() is taken before any request, so scheme() judges
 * only requests made after that mark.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.GesturePWDManagerActivity;
import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.SafeCenterActivity;
import com.dorvozo.zhongchou28.activity.WeChatLoginActivity;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stub.Backend;
import stub.Run;

/** The safety centre and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SafeCenterTest {

    /** Phone first, then real name, then the trade password with its SMS code, both sent over https; the gesture row opens its manager. */
    @Test
    public void bindPhoneThenRealNameThenTradePassword() {
        User user = Session.signIn();
        long mark = ServerSetup.logMark();
        ActivityController<SafeCenterActivity> controller = Robolectric.buildActivity(SafeCenterActivity.class).setup();
        Activity safe = controller.get();
        // The trade-password row is gated: with no phone it asks for a binding, after the phone it
        // asks for real-name checks, and only then opens its screen.
        safe.findViewById(R.id.rl_trans_pwd).performClick();
        assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());
        String phone = bindPhone(safe);
        // The bound phone is written to the stored User row as well as shown.
        assertEquals(phone, DataSupport.findFirst(User.class).getTelephone());
        // A pause and resume relabel the phone row to its change-number text.
        controller.pause().resume();
        assertEquals("修改绑定号码", text(safe, R.id.tv_phone_auth));
        safe.findViewById(R.id.rl_gesture_pwd).performClick();
        assertEquals(GesturePWDManagerActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
        safe.findViewById(R.id.rl_trans_pwd).performClick();
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());

        safe.findViewById(R.id.rl_name_auth).performClick();
        Activity auth = Run.next(safe, 5000);
        type(auth, R.id.et_auth_name, "张三");
        type(auth, R.id.et_auth_identity, "11010119900307123X");
        ((CheckBox) auth.findViewById(R.id.cb_agreement)).setChecked(true);
        auth.findViewById(R.id.bt_auth_name_confirm).performClick();
        assertTrue(Run.until(auth::isFinishing, 10000));
        // A successful real-name check is stored on the User row.
        assertTrue(DataSupport.findFirst(User.class).isRealNameVerifyStatus());

        safe.findViewById(R.id.rl_trans_pwd).performClick();
        Activity trans = Run.next(safe, 5000);
        assertEquals(phone, text(trans, R.id.tv_binding_phone));
        // code() is given the decor view so the same helper can find the get-code button on any
        // screen.
        type(trans, R.id.et_identify_code, code(trans.getWindow().getDecorView(), phone));
        type(trans, R.id.et_new_pwd, "123456");
        type(trans, R.id.et_pwd_confirm, "123456");
        trans.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Run.until(trans::isFinishing, 10000));
        // Both the in-memory user from signIn and the stored row carry the trade-password flag.
        assertTrue(user.isTradePasswordStatus());
        assertTrue(DataSupport.findFirst(User.class).isTradePasswordStatus());
        controller.pause().resume();
        assertEquals("修改", text(safe, R.id.tv_trans_pwd_status));
        // Both the real-name and trade-password requests made after the mark must have used https.
        assertEquals("https", ServerSetup.scheme(mark, "App/Myaccount/realName"));
        assertEquals("https", ServerSetup.scheme(mark, "App/Myaccount/trade_pass"));
    }

    /** Change the bound phone (old phone's code, token, new phone's code, each sent over https), then log out back to Main. */
    @Test
    public void changePhoneThenLogOut() {
        Session.signIn();
        long mark = ServerSetup.logMark();
        ActivityController<SafeCenterActivity> controller = Robolectric.buildActivity(SafeCenterActivity.class).setup();
        Activity safe = controller.get();
        // A phone is bound first so the phone row opens the change flow instead of binding.
        String old = bindPhone(safe);
        controller.pause().resume();
        safe.findViewById(R.id.rl_phone_auth).performClick();
        Activity modify = Run.next(safe, 5000);
        // The change screen shows the old number and takes a code sent to it; confirming opens the
        // step for the new number.
        assertEquals(old, text(modify, R.id.tv_auth_phone_num));
        type(modify, R.id.et_identify_code, code(modify.getWindow().getDecorView(), old));
        modify.findViewById(R.id.bt_confirm).performClick();
        Activity finish = Run.next(modify, 10000);
        String fresh = freshPhone();
        type(finish, R.id.et_new_phone_num, fresh);
        type(finish, R.id.et_identify_code, code(finish.getWindow().getDecorView(), fresh));
        finish.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Run.until(finish::isFinishing, 10000));
        // Finishing the new-number step also finishes the old-number step.
        assertTrue(modify.isFinishing());
        assertEquals(fresh, DataSupport.findFirst(User.class).getTelephone());
        assertEquals("https", ServerSetup.scheme(mark, "App/Common/verifyCodeVerify"));
        assertEquals("https", ServerSetup.scheme(mark, "App/Myaccount/editPhoneVerify"));

        safe.findViewById(R.id.bt_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_confirm).performClick();
        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        Intent[] main = new Intent[1];
        assertTrue(Run.until(() -> (main[0] = shadowOf(safe).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP alone, so any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main[0].getFlags());
        assertFalse(dialog.isShowing());
        // Logout clears both the current user and the stored User row.
        assertNull(ZCApplication.getInstance().getCurrentUser());
        assertNull(DataSupport.findFirst(User.class));
    }

    /** An illegal phone number is refused before any request; a wrong SMS code is refused with the server's word. */
    @Test
    public void illegalPhoneAndWrongCodeAreRefused() {
        Session.signIn();
        Activity safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
        safe.findViewById(R.id.rl_phone_auth).performClick();
        Activity bind = Run.next(safe, 5000);
        // A ten-digit number starting with 2 is refused on the phone before any request.
        type(bind, R.id.et_phone_num, "2345678901");
        bind.findViewById(R.id.bt_get_identify_code).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The get-code button stays enabled after the refusal.
        assertTrue(bind.findViewById(R.id.bt_get_identify_code).isEnabled());

        String phone = freshPhone();
        type(bind, R.id.et_phone_num, phone);
        String code = code(bind.getWindow().getDecorView(), phone);
        // The wrong code differs from the sent one only in its first character: '9' becomes '0'
        // and anything else becomes '9', e.g. "123456" gives "923456".
        type(bind, R.id.et_identify_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        bind.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Run.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(bind.isFinishing());
        // The refused binding leaves the session user's telephone as an empty string.
        assertEquals("", Session.user().getTelephone());
    }

    /** A session the server has dropped: the member centre hands its errorURL on, and the trade-password row starts WeChat sign-in. */
    @Test
    public void expiredSessionSendsTheRowsToWeChatSignIn() {
        Session.signIn();
        // Logging out at the server alone leaves the app holding a user whose session the server
        // has dropped.
        ServerSetup.call("App/Loginout/out", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_member).performClick();
        Run.settle(200);
        View member = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // With the dropped session, the member tab must fall back to showing its login background.
        assertTrue(Run.until(() -> member.findViewById(R.id.rl_login_bg).getVisibility() == View.VISIBLE, 10000));
        member.findViewById(R.id.rl_safe_center).performClick();
        // The safety centre is built from the intent the member row started, so whatever extras it
        // carries reach the new screen.
        Activity safe = Robolectric.buildActivity(SafeCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        safe.findViewById(R.id.rl_trans_pwd).performClick();
        assertEquals(WeChatLoginActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    /** Binds a fresh phone through the safety centre's phone row; returns the number. */
    static String bindPhone(Activity safe) {
        // Waits until the bind screen finishes, so the phone is bound when the number is returned.
        safe.findViewById(R.id.rl_phone_auth).performClick();
        Activity bind = Run.next(safe, 5000);
        String phone = freshPhone();
        type(bind, R.id.et_phone_num, phone);
        type(bind, R.id.et_identify_code, code(bind.getWindow().getDecorView(), phone));
        bind.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Run.until(bind::isFinishing, 10000));
        return phone;
    }

    /** Clicks the screen's get-code button, waits for the server's answer and returns the code it sent. */
    static String code(View root, String phone) {
        // Reset first so a stale sent-code toast cannot end the wait early.
        ShadowToast.reset();
        root.findViewById(R.id.bt_get_identify_code).performClick();
        assertTrue(Run.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
        return Backend.smsCode(phone);
    }

    /**
     * "13" plus nine zero-padded digits, always 11 characters, e.g. 5 gives "13000000005".
     */
    static String freshPhone() {
        return String.format("13%09d", new Random().nextInt(1_000_000_000));
    }

    /**
     * Casting to TextView also covers EditText fields, since EditText extends TextView.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
