/*
 * Checks the user's own project screens: ProjectActivity's three tab pages, then
 * EditProjectActivity reached from the my-project page. There edit, share and delete are driven
 * through the UI and confirmed against the server's share data. The second test builds
 * EditProjectActivity from a detail URL whose actor segment is 1 and expects both buttons hidden.
 * Logger.DEBUG_LEVEL is a static field, so it is raised only inside the first test and reset after
 * every test.
 */
package com.dorvozo.zhongchou28;

import static com.dorvozo.zhongchou28.Screen.click;
import static com.dorvozo.zhongchou28.Screen.follow;
import static com.dorvozo.zhongchou28.Screen.loaded;
import static com.dorvozo.zhongchou28.Screen.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvozo.zhongchou28.activity.EditProjectActivity;
import com.dorvozo.zhongchou28.activity.ProjectActivity;
import com.dorvozo.zhongchou28.activity.ProjectReleaseActivity;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.view.CustomAlertDialog;
import com.dorvozo.zhongchou28.view.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Run;

/** My projects tabs, and editing, sharing and deleting one's own project. */
@RunWith(RobolectricTestRunner.class)
public class MyProjectsTest {
    private static final String SITE = "http://www.portal.example/weixin/index.php?s=/App/";

    @After
    public void quiet() {
        Logger.DEBUG_LEVEL = 0;
    }

    /** The three tabs load their pages; the user's draft opens EditProject, which edits, shares the server's text and deletes it at the server. */
    @Test
    public void editShareAndDeleteOwnProject() {
        // The share checks read logged lines through logged(), so the level is raised before
        // anything is shared.
        Logger.DEBUG_LEVEL = 2;
        User user = Session.signIn();
        // The project id is derived from the nickname: substring(4) drops its first four
        // characters and 12 is added, so a remainder of "7" gives id 19.
        String id = String.valueOf(12 + Integer.parseInt(user.getNickname().substring(4)));
        JSONObject text = ServerSetup.json("App/Project/shareProject/pid/" + id);
        // Before the UI is touched, the server's share title for that id must already name the
        // user.
        assertEquals(user.getNickname() + "的梦想众筹", text.getString("title"));

        Activity projects = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        ((ViewGroup) projects.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // After clicking the third tab and settling, the pager must sit on index 2.
        Run.settle(300);
        assertEquals(2, ((ViewPager) projects.findViewById(R.id.vp_my_project)).getCurrentItem());
        // Pages are keyed by their last loaded URL, so the check below does not depend on pager
        // order; the key list is the failure message.
        Map<String, WebView> pages = new HashMap<>();
        for (WebView page : Screen.webViews(projects.findViewById(R.id.vp_my_project))) {
            pages.put(shadowOf(page).getLastLoadedUrl(), page);
        }
        assertTrue(pages.keySet().toString(), pages.keySet().containsAll(Arrays.asList(
                SITE + "Myproject/myInvest", SITE + "Myproject/myCollect", SITE + "Myproject/myProject")));
        // actor/0 marks the user's own project, which keeps edit and delete visible; the second
        // test uses actor/1.
        String url = SITE + "Project/detail/id/" + id + "/actor/0/user_type/0/type/4";
        follow(pages.get(SITE + "Myproject/myProject"), url);
        Activity edit = Run.next(projects, 3000);
        assertEquals(EditProjectActivity.class, edit.getClass());
        assertEquals(url, loaded(edit));

        click(edit, R.id.iv_edit);
        // The edit button only starts ProjectReleaseActivity, passing a release URL with
        // type/dream and the same id on its own host.
        Intent release = shadowOf(edit).getNextStartedActivity();
        assertEquals(ProjectReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("http://www.sample-app.example/weixin/index.php?s=/App/Project/addProject/type/dream/id/" + id,
                release.getStringExtra("release_project_url"));

        follow(edit, SITE + "Project/shareProject/pid/" + id);
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Exactly one share-content log line must appear before the Weibo button is pressed.
        assertTrue(Run.until(() -> logged("分享内容").size() == 1, 5000));
        share.findViewById(R.id.bt_share_sina).performClick();
        assertTrue(Run.until(() -> ShadowToast.showedToast("分享成功"), 3000));
        assertTrue(logged("新浪分享===").get(0).contains("title=" + text.getString("title") + "  url=http://www.sample-app.example/weixin/index.php?s=/App/Project/detail/id/" + id));

        click(edit, R.id.iv_delete);
        CustomAlertDialog ask = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除项目？", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.bt_confirm).performClick();
        // Confirming delete finishes the edit screen, and afterwards the server's share query for
        // the id answers that the project does not exist.
        assertTrue(Run.until(edit::isFinishing, 10000));
        assertEquals("项目删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("项目不存在", ServerSetup.json("App/Project/shareProject/pid/" + id).getString("info"));
    }

    /** Someone else's project (actor not 0) shows neither edit nor delete. */
    @Test
    public void othersProjectCannotBeEditedOrDeleted() {
        Activity edit = Robolectric.buildActivity(EditProjectActivity.class, new Intent().putExtra("url_detail",
                SITE + "Project/detail/id/7/actor/1/user_type/0/type/4")).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.iv_delete).getVisibility());
    }
}
