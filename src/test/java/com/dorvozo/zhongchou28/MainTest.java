/*
 * Exercises MainActivity with the backend running. It checks tab switching, judged by which child
 * of the content container is visible, along with search and the two-press back exit. It also
 * covers the update prompt with DownloadService's download and install, and the arc release menu.
 * main() starts Backend, builds the activity and waits for the update dialog, so every test begins
 * with that dialog showing. The process exit is trapped by a temporary SecurityManager that turns
 * System.exit into an exception, and the previous manager is restored in finally.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.ProjectReleaseActivity;
import com.dorvozo.zhongchou28.activity.SearchActivity;
import com.dorvozo.zhongchou28.update.DownloadService;
import com.dorvozo.zhongchou28.view.UpdateAlertDialog;
import com.dorvozo.zhongchou28.view.arcmenu.ArcMenu;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.Run;

/** The main screen's tabs, search and back, the version check, the release menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Home and Member tabs switch the shown fragment, search opens SearchActivity, back twice leaves. */
    @Test
    @SuppressWarnings("removal")
    public void tabsSearchAndBackTwice() {
        MainActivity main = main();
        // wv_qr identifies the home fragment, and tv_user_balance the member fragment.
        assertNotNull(shown(main).findViewById(R.id.wv_qr));
        main.findViewById(R.id.rl_member).performClick();
        Run.settle(200);
        assertNotNull(shown(main).findViewById(R.id.tv_user_balance));
        main.findViewById(R.id.rl_project).performClick();
        Run.settle(200);
        assertNotNull(shown(main).findViewById(R.id.wv_qr));
        main.findViewById(R.id.iv_pay_note).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed so the test runs on, but checkExit throws with the exit
        // status so the test can catch it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // Waiting 2100 ms goes past the activity's double-press window, so the next back again
            // counts as a first press.
            Run.settle(2100);
            // Resetting the toasts makes sure the next assert sees a toast shown after this point.
            ShadowToast.reset();
            back(main);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            try {
                // A back within the window exits with status 0; finish() has already been called
                // by then, as the assert after the catch shows.
                back(main);
                fail("the second back should end the process");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The optional update prompt for 1.1; confirm starts DownloadService, which downloads and installs. */
    @Test
    public void versionCheckDownloadsAndInstalls() throws Exception {
        MainActivity main = main();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.2，是否升级？", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        prompt.findViewById(R.id.bt_confirm).performClick();
        assertFalse(prompt.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        String apkUrl = start.getStringExtra("apkUrl");
        assertTrue(apkUrl.endsWith("/weixin/download/zhongchou28.apk"));

        // Creates the service and delivers the start intent with flags 0 and start id 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda store the install intent; this polls for up to 15
        // s for it.
        assertTrue(Run.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served;
        try (InputStream in = new URL(apkUrl).openStream()) {
            served = in.readAllBytes();
        }
        // The downloaded file must match, byte for byte, what the same URL serves.
        assertArrayEquals(served, Files.readAllBytes(Paths.get(install[0].getData().getPath())));
        // The service stops itself only after the install starts, so this waits up to 2 s before
        // the assert.
        Run.until(() -> shadowOf(service.get()).isStoppedBySelf(), 2000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Signed out, the release menu asks for sign-in; signed in, dream opens ProjectRelease, the others show
     * notices. The release page's upload takes a picture from a provider that answers no cursor as its content URI.
     */
    @Test
    public void releaseMenu() throws Exception {
        MainActivity main = main();
        View loginSheet = main.findViewById(R.id.rl_login_bg);
        assertEquals(View.GONE, loginSheet.getVisibility());
        // While signed out, a touch on the control layout brings up the login sheet.
        touch(main);
        assertEquals(View.VISIBLE, loginSheet.getVisibility());

        Session.signIn();
        // The screen is rebuilt after sign-in so that it reads the new session.
        main = main();
        touch(main);
        assertEquals("您还未进行手机认证", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ArcMenu am = main.findViewById(R.id.am);
        String[] notices = { "信用项目暂未向普通用户开放，敬请期待", "收益项目暂未向普通用户开放，敬请期待", "公益项目暂未向普通用户开放，敬请期待" };
        // Children 1 to 3 of the arc layout match the notices in order, and child 0 is the dream
        // entry.
        for (int i = 1; i <= 3; i++) {
            am.mArcLayout.getChildAt(i).performClick();
            assertEquals(notices[i - 1], ShadowToast.getTextOfLatestToast());
        }
        am.mArcLayout.getChildAt(0).performClick();
        Activity release = Run.next(main, 3000);
        assertTrue(release instanceof ProjectReleaseActivity);
        assertEquals("http://www.crowdfund.example/weixin/index.php?s=/App/Project/addProject/type/dream",
                release.getIntent().getStringExtra("release_project_url"));
        assertEquals("发起项目", ((TextView) release.findViewById(R.id.tv_center_title)).getText().toString());

        Uri[] uploaded = new Uri[1];
        ValueCallback<Uri> upload = uri -> uploaded[0] = uri;
        WebChromeClient chrome = shadowOf(Screen.webView(release)).getWebChromeClient();
        // setAccessible lets the reflective call reach the method even when the client's class is
        // not public.
        Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class); // as the WebView finds it
        chooser.setAccessible(true);
        chooser.invoke(chrome, upload);
        ShadowActivity.IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://com.example.documents/document/image%3A12");
        // The picker's result is delivered with the content URI as its data.
        shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The upload callback receives the picked URI unchanged.
        assertEquals(picture, uploaded[0]);
    }

    private static MainActivity main() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check runs in the background, so this polls for up to 10 s for a showing
        // UpdateAlertDialog.
        assertTrue(Run.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateAlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return main;
    }

    private static View shown(Activity main) {
        ViewGroup content = main.findViewById(R.id.content);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                // At most one child may be visible; the method returns null if none is.
                assertTrue(shown == null);
                shown = content.getChildAt(i);
            }
        }
        return shown;
    }

    private static void back(Activity main) {
        // Calls onKeyDown directly, without dispatching the event through the view tree.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(Activity main) {
        // A single ACTION_DOWN at (1, 1) on the control layout, followed by a 300 ms settle so the
        // resulting sheet or dialog appears.
        main.findViewById(R.id.control_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Run.settle(300);
    }
}
