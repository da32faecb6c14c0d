/*
 * Signs a user in, turns the digits of their nickname into an invite code, and has two fresh
 * sessions log in on the server and accept that code. It then opens the contacts screen and waits
 * for its pull-to-refresh list to show exactly two rows. Finally it checks the header's count text
 * and that row 0 and row 1 hold the first and second friend's nickname, padded by spaces.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dorvozo.zhongchou28.activity.ContactsActivity;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;

import stub.Run;

/** My contacts: the friends who accepted the user's invitation. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /** Two users accept the invitation of the QR code (ZC28- and the user id, which the stand-in's nickname ends with); the screen counts and lists both. */
    @Test
    public void contactsListTheFriendsWhoAcceptedTheInvitation() {
        // What remains of the nickname after the prefix is removed must parse as an int, which is
        // then zero-padded to six digits; a remainder of 42 gives ZC28-000042.
        String code = String.format("ZC28-%06d", Integer.parseInt(Session.signIn().getNickname().replace("微信用户", "")));
        String[] friends = new String[2];
        for (int i = 0; i < friends.length; i++) {
            // The random UUID is both the session and the app_code, so each pass signs in a
            // distinct new user whose nickname is kept.
            String session = UUID.randomUUID().toString();
            friends[i] = JSON.parseObject(ServerSetup.call(session, "App/Loginout/secureLogin", "app_code=" + session)).getString("nickname");
            assertEquals("1", JSON.parseObject(ServerSetup.call(session, "App/Mycontacts/accept/code/" + code, null)).getString("status"));
        }

        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        PullToRefreshListView list = contacts.findViewById(R.id.lv_points);
        // The list fills asynchronously, so this polls for up to 10000 ms until the row count is
        // exactly 2 before any row is read.
        assertTrue(Run.until(() -> ServerSetup.rows(list) == 2, 10000));
        ListView view = list.getRefreshableView();
        // The header count minus one is the position of the last header, and that header's view
        // holds the friend-count text.
        assertEquals(" 您已经有2位小伙伴 ", ServerSetup.text(view.getAdapter().getView(view.getHeaderViewsCount() - 1, null, view)));
        assertTrue(ServerSetup.row(list, 0).contains(" " + friends[0] + " "));
        assertTrue(ServerSetup.row(list, 1).contains(" " + friends[1] + " "));
    }
}
