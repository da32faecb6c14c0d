package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvozo.zhongchou28.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

/** Job 5: WeChat sign-in stores the user with its session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInStoresTheUserWithItsSession() {
        User user = Session.signIn();
        assertNotNull(user);
        assertNull(user.getApp_code());
        assertTrue(user.getNickname().startsWith("微信用户"));
        User stored = DataSupport.findFirst(User.class);
        assertEquals(user.getCookie(), stored.getCookie());
        assertEquals(26, stored.getCookie().length());
    }
}
