/*
 * Opens simple screens one at a time and checks the title in tv_center_title. open() builds and
 * sets up each activity; url() reads the last URL loaded into its wv_qr web view. The QR screen is
 * opened last, after Session.signIn(), because the test expects it to draw the signed-in user's
 * code.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.AboutActivity;
import com.dorvozo.zhongchou28.activity.CardActivity;
import com.dorvozo.zhongchou28.activity.CardCouponActivity;
import com.dorvozo.zhongchou28.activity.MessageActivity;
import com.dorvozo.zhongchou28.activity.PayNoteActivity;
import com.dorvozo.zhongchou28.activity.ProvicyActivity;
import com.dorvozo.zhongchou28.activity.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Run;

/** The plain screens open with their titles and pages. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    /** About, agreement, messages, cards, card coupons, risk notice and the signed-in user's QR image. */
    @Test
    public void plainScreensOpen() {
        Activity about = open(AboutActivity.class, "关于我们");
        // Tapping the phone number starts an ACTION_DIAL intent with a tel: URI, which only fills
        // in the dialer and does not place the call.
        about.findViewById(R.id.tv_tel).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        open(MessageActivity.class, "消息通知");
        open(CardActivity.class, "我的卡券");
        open(CardCouponActivity.class, "卡券");
        // The agreement and risk-notice screens both load their page into a view with id wv_qr,
        // which url() reads.
        assertEquals("http://www.app.example/weixin/index.php?s=/Ucenter/Index/agreement", url(open(ProvicyActivity.class, "隐私协议")));
        assertEquals("http://www.app.example/weixin/index.php?s=/App/Project/riskWarning", url(open(PayNoteActivity.class, "风险提示")));

        Session.signIn();
        ImageView qr = open(QRCodeActivity.class, "我的二维码").findViewById(R.id.iv_qr);
        // The image is polled until it becomes a BitmapDrawable, and that bitmap must be 240
        // pixels wide.
        assertTrue(Run.until(() -> qr.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(240, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    private static Activity open(Class<? extends Activity> type, String title) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_center_title)).getText().toString());
        return activity;
    }

    private static String url(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_qr)).getLastLoadedUrl();
    }
}
