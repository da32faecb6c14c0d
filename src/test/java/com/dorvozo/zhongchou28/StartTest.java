/*
 * Launches LoadingActivity and checks which activity it starts next, based on the isFirstRun
 * preference and, for a signed-in user, lockState and lockPWD. Preferences are written through
 * SharePreferenceUtil, using an unstarted LoadingActivity as the Context, and every launch builds
 * a new LoadingActivity. The guide test pages the splash ViewPager, checks which drawable each dot
 * was created from, then taps the enter button.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorvozo.zhongchou28.activity.LoadingActivity;
import com.dorvozo.zhongchou28.activity.LockActivity;
import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.SplashActivity;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;
import stub.Run;

/** The welcome screen's routing and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** First run to the guide, later runs to Main, a signed-in user with a gesture lock to LockActivity. */
    @Test
    public void welcomeRoutesByFirstRunAndLock() {
        Backend.start();
        // With no preferences set, the first launch goes to the guide.
        assertEquals(SplashActivity.class.getName(), started(launch()).getComponent().getClassName());
        // This activity is only built, never set up, and serves only as the Context for preference
        // writes.
        Activity any = Robolectric.buildActivity(LoadingActivity.class).get();
        SharePreferenceUtil.setParam(any, "isFirstRun", false);
        assertEquals(MainActivity.class.getName(), started(launch()).getComponent().getClassName());
        Session.signIn();
        SharePreferenceUtil.setParam(any, "lockState", true);
        // The lock needs both the flag and a stored password, and it applies to the user signed in
        // just above.
        SharePreferenceUtil.setParam(any, "lockPWD", "0124");
        Intent lock = started(launch());
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // LockActivity receives the "fromLoading" extra set to the same string.
        assertEquals("fromLoading", lock.getStringExtra("fromLoading"));
    }

    /** The guide's dots follow the page; its enter button opens Main and clears the first-run flag. */
    @Test
    public void guideDotsAndEnterButton() {
        Backend.start();
        // Run.next waits for the activity that the loading screen starts and returns it.
        Activity guide = Run.next(launch(), 5000);
        assertTrue(guide instanceof SplashActivity);
        assertEquals(R.drawable.dot_focused, dot(guide, R.id.v_dot0));
        assertEquals(R.drawable.dot_normal, dot(guide, R.id.v_dot1));
        ((ViewPager) guide.findViewById(R.id.sp_vp)).setCurrentItem(1);
        Run.settle(300);
        assertEquals(R.drawable.dot_normal, dot(guide, R.id.v_dot0));
        assertEquals(R.drawable.dot_focused, dot(guide, R.id.v_dot1));
        assertEquals(R.drawable.dot_normal, dot(guide, R.id.v_dot2));
        guide.findViewById(R.id.tv_main).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Reading the flag with a default of true means false can only come from a stored value.
        assertFalse((Boolean) SharePreferenceUtil.getParam(guide, "isFirstRun", true));
        assertEquals(MainActivity.class.getName(), started(launch()).getComponent().getClassName());
    }

    private static Activity launch() {
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // Polls for up to 3 s, and the array carries the found intent out of the lambda. The
        // launching activity must also be finishing.
        Run.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 3000);
        assertTrue(from.isFinishing());
        return next[0];
    }

    private static int dot(Activity guide, int id) {
        // Returns the resource id the background drawable was created from, to compare with
        // R.drawable ids.
        return shadowOf(guide.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
