/*
 * Opens RedWalletActivity twice for one signed-in user. The first time there are no red packets:
 * the no-data layout shows and the list is gone. After ServerSetup.bindPhone the list must hold
 * exactly one row for the phone-binding reward, and the no-data layout is hidden.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorvozo.zhongchou28.activity.RedWalletActivity;
import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Run;

/** The red packet list. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /** Without red packets the list shows its empty state; binding a phone earns a 100.00 red packet that it lists. */
    @Test
    public void bindingAPhoneEarnsARedPacketThatTheListShows() {
        Session.signIn();
        Activity empty = Robolectric.buildActivity(RedWalletActivity.class).setup().get();
        // Visibility is polled because the empty state can arrive after setup.
        assertTrue(Run.until(() -> empty.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, empty.findViewById(R.id.pull_refresh_listview).getVisibility());

        ServerSetup.bindPhone();
        // A new activity is built so its list loads after the binding; the first one is not
        // refreshed.
        Activity wallet = Robolectric.buildActivity(RedWalletActivity.class).setup().get();
        PullToRefreshListView list = wallet.findViewById(R.id.pull_refresh_listview);
        assertTrue(Run.until(() -> ServerSetup.rows(list) == 1, 10000));
        String row = ServerSetup.row(list, 0);
        assertTrue(row, row.contains("100.00") && row.contains("体验金") && row.contains("绑定手机奖励"));
        assertEquals(View.GONE, wallet.findViewById(R.id.layout_no_data).getVisibility());
    }
}
