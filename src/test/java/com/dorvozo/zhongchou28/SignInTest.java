/*
 * Checks WeChat sign-in against Backend. The first test signs in through Session and checks the
 * user, the LitePal row and session cookie it stores, and that secureLogin went over https. The
 * second sets an empty app code and triggers three secureLogin attempts, from the sign-in sheet,
 * from MainActivity on start, and from a tap on the member tab, and checks that each one leaves
 * the current user in place. Each attempt is detected by marking the backend log and waiting for
 * the request to show up in it.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.WeChatLoginActivity;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** WeChat sign-in stores the user with its session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String LOGIN = "App/Loginout/secureLogin";

    @Test
    public void signInStoresTheUserWithItsSession() {
        long mark = ServerSetup.logMark();
        User user = Session.signIn();
        assertNotNull(user);
        // Right after sign-in, the user has no app code.
        assertNull(user.getApp_code());
        assertTrue(user.getNickname().startsWith("微信用户"));
        User stored = DataSupport.findFirst(User.class);
        assertEquals(user.getCookie(), stored.getCookie());
        // Checks the stored session id's length as well as its value.
        assertEquals(26, stored.getCookie().length());
        assertEquals("https", ServerSetup.scheme(mark, LOGIN));
    }

    /**
     * A code the server refuses (WeChat answered with an empty one) signs nobody in, though the cookie store keeps
     * the earlier session: the sheet claims no success and stays, Main keeps the user, and the member tab keeps its
     * signed-out user.
     */
    @Test
    public void aRefusedCodeSignsNobodyIn() {
        User user = Session.signIn();
        // The empty app code makes the next secureLogin get refused.
        user.setApp_code("");
        ShadowToast.reset();
        long mark = ServerSetup.logMark();
        WeChatLoginActivity sheet = Robolectric.buildActivity(WeChatLoginActivity.class).setup().get();
        answered(mark);
        assertFalse(sheet.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertSame(user, Session.user());

        mark = ServerSetup.logMark();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answered(mark);
        assertSame(user, Session.user());
        assertEquals(user.getNickname(), DataSupport.findFirst(User.class).getNickname());
        assertEquals("https", ServerSetup.scheme(mark, LOGIN));

        // A new User with an empty app code replaces the signed-in one before the member tab is
        // tapped.
        User signedOut = new User();
        signedOut.setApp_code("");
        ZCApplication.getInstance().setUser(signedOut);
        mark = ServerSetup.logMark();
        main.findViewById(R.id.rl_member).performClick();
        answered(mark);
        assertSame(signedOut, Session.user());
        // The failed login leaves the new user's cookie empty.
        assertEquals("", signedOut.getCookie());
    }

    private static void answered(long mark) {
        // Polls the log after the mark until a secureLogin POST appears, then gives the app 500 ms
        // to handle the answer.
        assertTrue(Run.until(() -> ServerSetup.scheme(mark, LOGIN) != null, 10000));
        Run.settle(500);
    }
}
