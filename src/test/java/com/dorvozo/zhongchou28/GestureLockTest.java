/*
 * Drives the gesture-lock screens in Robolectric by dragging synthetic touches across the pattern
 * grid, then reading the outcome from the lockPWD, lockState, tryNum and errorDate preference
 * keys. The tests cover setting a pattern, where a second matching draw confirms it, and unlocking
 * from the loading screen. They also cover the five-try lockout, its release by an SMS code,
 * changing a pattern, and the three-minute background timeout. Helpers store a pattern directly
 * and fake the process importance that ActivityManager reports. They also map dot indices to grid
 * coordinates and read preferences through the application instance.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.GesturePWDManagerActivity;
import com.dorvozo.zhongchou28.activity.LoadingActivity;
import com.dorvozo.zhongchou28.activity.LockActivity;
import com.dorvozo.zhongchou28.activity.LockSetupActivity;
import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.SafeCenterActivity;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import stub.Run;

/** The gesture lock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dorvozo.zhongchou28.activity", "com.dorvozo.zhongchou28.receiver"})
public class GestureLockTest {
    // The dots run down the left column and then along the bottom row, and are stored as the digit
    // string 03678, which lockWithPattern and the asserts use.
    private static final int[] PATTERN = {0, 3, 6, 7, 8};
    // The top row, used both as the wrong unlock try and as the mismatched confirmation draw.
    private static final int[] WRONG = {0, 1, 2};

    /** Set a pattern twice (a mismatch refused), then unlock with it from the welcome screen: a wrong try counts down, the right one opens Main. */
    @Test
    public void setPatternTwiceThenUnlockWithIt() {
        Session.signIn();
        Activity manager = Robolectric.buildActivity(GesturePWDManagerActivity.class).setup().get();
        // The switch is turned on before the manager row is tapped; the intent that row starts is
        // kept so that setup's result can be routed back to the manager later.
        manager.findViewById(R.id.sb_pwd).performClick();
        manager.findViewById(R.id.rl_manager).performClick();
        Intent request = shadowOf(manager).getNextStartedActivity();
        Activity setup = Robolectric.buildActivity(LockSetupActivity.class, request).setup().get();
        View grid = setup.findViewById(R.id.lock_pattern);
        draw(grid, PATTERN);
        draw(grid, WRONG);
        assertEquals("与上一次绘制不一致，请重新绘制", text(setup, R.id.tv_hint));
        // A mismatched confirmation must leave nothing stored under lockPWD.
        assertEquals("", param("lockPWD", ""));
        draw(grid, PATTERN);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the queued click handling and finish() run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.isFinishing());
        // Delivers setup's result code to the manager as the framework would; the stored pattern
        // and lockState are checked only after this step.
        shadowOf(manager).receiveResult(request, shadowOf(setup).getResultCode(), null);
        assertEquals("03678", param("lockPWD", ""));
        assertEquals(true, param("lockState", false));

        // isFirstRun is set false before LoadingActivity starts, and with a stored pattern, the
        // activity it starts within 5000 ms must be LockActivity.
        SharePreferenceUtil.setParam(app(), "isFirstRun", false);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Activity lock = Run.next(loading, 5000);
        assertTrue(lock instanceof LockActivity);
        draw(lock.findViewById(R.id.lock_pattern), WRONG);
        assertEquals("密码错误，还可以输入4次", text(lock, R.id.tv_hint));
        // One wrong try lowers tryNum from its default of 5 to 4.
        assertEquals(4, param("tryNum", 5));
        draw(lock.findViewById(R.id.lock_pattern), PATTERN);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
        // A correct unlock sets tryNum back to 5.
        assertEquals(5, param("tryNum", 5));
    }

    /** Five wrong tries lock the pattern out (still on a new day, unlike 1-4 left); the SMS code to the bound phone, sent over https, clears the lock. */
    @Test
    public void fiveWrongTriesLockOutAndTheSmsCodeClearsTheLock() {
        Session.signIn();
        // A phone is bound first so the unlock dialog has a number to send the code to.
        String phone = SafeCenterTest.bindPhone(Robolectric.buildActivity(SafeCenterActivity.class).setup().get());
        lockWithPattern();
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            draw(lock.findViewById(R.id.lock_pattern), WRONG);
        }
        assertEquals("没有机会咯", text(lock, R.id.tv_hint));
        assertEquals(0, param("tryNum", 5));
        // errorDate holds the lockout day in the StringUtil.getCurrentDate format, which the
        // day-change checks below compare against.
        assertEquals(StringUtil.getCurrentDate(), param("errorDate", ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        draw(lock.findViewById(R.id.lock_pattern), PATTERN);
        // While locked out, even the correct pattern starts nothing.
        assertNull(shadowOf(lock).getNextStartedActivity());

        // errorDate is moved back a day and onCreate is rerun, showing that a tryNum of 0 survives
        // a day change.
        String yesterday = LocalDate.now().minusDays(1).toString();
        SharePreferenceUtil.setParam(app(), "errorDate", yesterday);
        ZCApplication.getInstance().onCreate();
        assertEquals(0, param("tryNum", 5));
        // With one try left and an older errorDate, onCreate resets tryNum to 5.
        SharePreferenceUtil.setParam(app(), "tryNum", 1);
        ZCApplication.getInstance().onCreate();
        assertEquals(5, param("tryNum", 5));
        // tryNum is set back to 0 so the next LockActivity opens locked out.
        SharePreferenceUtil.setParam(app(), "tryNum", 0);

        // The mark lets ServerSetup.scheme look only at requests made after this point.
        long mark = ServerSetup.logMark();
        Activity locked = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals("获取验证码解锁", text(locked, R.id.tv_hint));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.et_phone_num)).setText(phone);
        String code = SafeCenterTest.code(dialog.getWindow().getDecorView(), phone);
        ((TextView) dialog.findViewById(R.id.et_identify_code)).setText(code);
        dialog.findViewById(R.id.bt_confirm).performClick();
        // The code is verified through the server, so this polls for up to 10 s for the lock
        // screen to finish.
        assertTrue(Run.until(locked::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        // The fallbacks are the opposite of the expected values, so a missing key would fail these
        // asserts. A successful SMS unlock clears the pattern, switches the lock off and restores
        // the five tries.
        assertEquals("", param("lockPWD", ""));
        assertEquals(false, param("lockState", true));
        assertEquals(5, param("tryNum", 0));
        assertEquals("https", ServerSetup.scheme(mark, "App/Common/verifyCodeVerifyTwo"));
    }

    /** Changing the pattern keeps the old one until the new one is drawn twice: leaving after drawing it once still locks with the old. */
    @Test
    public void changingThePatternKeepsTheOldUntilTheNewIsConfirmed() {
        Session.signIn();
        lockWithPattern();
        // The extra opens setup in change mode while 03678 is already stored.
        Activity setup = Robolectric.buildActivity(LockSetupActivity.class, new Intent().putExtra("lockState", "修改")).setup().get();
        View grid = setup.findViewById(R.id.lock_pattern);
        draw(grid, PATTERN);
        assertEquals("创建解锁密码", text(setup, R.id.tv_hint));
        // A second, different draw (2, 4, 6, 7) asks for another draw instead of saving, so the
        // old pattern is still stored.
        draw(grid, 2, 4, 6, 7);
        assertEquals("请再次绘制手势密码", text(setup, R.id.tv_hint));
        assertEquals("03678", param("lockPWD", ""));
    }

    /** Back from the background (or screen off) after more than three minutes asks for the pattern; under three does not. */
    @Test
    public void backAfterThreeMinutesAsksForThePattern() {
        // The activity is built and set up before sign-in. Its pause, stop, restart and resume
        // calls are what drive background detection in this test.
        ActivityController<GesturePWDManagerActivity> controller = Robolectric.buildActivity(GesturePWDManagerActivity.class).setup();
        Activity screen = controller.get();
        Session.signIn();
        lockWithPattern();
        // The static flag is shared by every test in the process, so it is reset before the
        // checks.
        ZCApplication.isRunBackground = false;

        // The process must already be reported as cached when the activity stops, so that the app
        // records itself as in the background.
        background(true);
        controller.pause().stop();
        assertTrue(ZCApplication.isRunBackground);
        // Two minutes is under the three-minute limit, so coming back starts nothing.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        background(false);
        controller.restart().resume();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(ZCApplication.isRunBackground);

        background(true);
        controller.pause().stop();
        // 181 s is one second over three minutes, which is enough to start LockActivity on resume.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(181));
        background(false);
        controller.restart().resume();
        assertEquals(LockActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        controller.pause();
        // Here the activity is only paused, and the screen-off broadcast alone marks the app as in
        // the background; idling delivers the broadcast to its receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZCApplication.isRunBackground);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(181));
        controller.resume();
        assertEquals(LockActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // Stores PATTERN's digit string and turns the lock on directly, skipping the setup screens.
    private static void lockWithPattern() {
        SharePreferenceUtil.setParam(app(), "lockPWD", "03678");
        SharePreferenceUtil.setParam(app(), "lockState", true);
    }

    // Replaces the process list that the ActivityManager shadow reports with one entry for this
    // package: cached when background is true, foreground otherwise.
    private static void background(boolean background) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app().getPackageName();
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Drags a finger over the grid's dots (index row * 3 + column) and lifts it. */
    private static void draw(View grid, int... dots) {
        // Each of the 3×3 cells gets an equal share of the padded area. With a width of 300 and no
        // padding a cell is 100 wide, so dot 7 (row 2, column 1) lands at x 150, y 250.
        float w = (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / 3f;
        float h = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
        // Declared outside the loop so that ACTION_UP lifts the finger at the last dot.
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = grid.getPaddingLeft() + (dots[i] % 3 + 0.5f) * w;
            y = grid.getPaddingTop() + (dots[i] / 3 + 0.5f) * h;
            // The loop index serves as the event time, so each event is later than the one before
            // it.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, dots.length, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 300 ms so that work the grid posts after the lift runs
        // before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // The fallback is returned when the key is absent.
    private static Object param(String key, Object fallback) {
        return SharePreferenceUtil.getParam(app(), key, fallback);
    }

    private static Context app() {
        return ZCApplication.getInstance();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
