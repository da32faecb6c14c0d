/*
 * Checks the home WebView and the DIC, HomeAll and PayNote screens. It reads each view's last
 * loaded URL from the Robolectric WebView shadow, calls its WebViewClient's
 * shouldOverrideUrlLoading directly, and inspects the intent the activity then starts. Each test
 * starts Backend before building screens. Helpers open a list screen with a type extra and let it
 * settle, turn a URL click into the started intent, and collect a pager's URLs in sorted order.
 * The error test walks up from each WebView to the page that holds its error panel.
 */
package com.dorvozo.zhongchou28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvozo.zhongchou28.activity.DICActivity;
import com.dorvozo.zhongchou28.activity.HomeAllActivity;
import com.dorvozo.zhongchou28.activity.MainActivity;
import com.dorvozo.zhongchou28.activity.PayNoteActivity;
import com.dorvozo.zhongchou28.activity.ProjectDetailActivity;
import com.dorvozo.zhongchou28.view.CustomWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;
import stub.Run;

/** The home web lists, the URL each loads and the rules for the URLs they intercept. */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTest {
    /**
     * Plain-http base used by the home page and by the status-5 list tabs.
     */
    private static final String APP = "http://www.crowdfund-app.example/weixin/index.php?s=/App/";
    /**
     * HTTPS base used by the status-6 tabs and by project detail, so both schemes are covered.
     */
    private static final String HTTPS = "https://www.crowdfund.example/weixin/index.php?s=/App/";
    private static final String DETAIL = HTTPS + "Project/detail/id/3";

    /** Home page: its URL and its rules to DIC, HomeAll, PayNote and project detail; tel links stay. */
    @Test
    public void homeRules() {
        Backend.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first WebView under the content container is the home page.
        WebView home = Screen.webViews(main.findViewById(R.id.content)).get(0);
        assertEquals(APP + "Index/index", shadowOf(home).getLastLoadedUrl());

        // dream.html maps to the type extra dream, while profit.html below maps to income.
        Intent dream = click(main, home, APP + "Project/lists/type/dream.html");
        assertEquals(DICActivity.class.getName(), dream.getComponent().getClassName());
        assertEquals("dream", dream.getStringExtra("type"));
        assertEquals("income", click(main, home, APP + "Project/lists/type/profit.html").getStringExtra("type"));
        Intent hot = click(main, home, APP + "Project/lists/type/recommend/status/5");
        assertEquals(HomeAllActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals("hot", hot.getStringExtra("type"));
        assertEquals("latest", click(main, home, APP + "Project/lists/type/all/status/5").getStringExtra("type"));
        Intent notOpen = click(main, home, APP + "Project/notOpen/type/credit");
        assertEquals(PayNoteActivity.class.getName(), notOpen.getComponent().getClassName());
        // PayNote receives the full URL as its type extra, not a short type name.
        assertEquals(APP + "Project/notOpen/type/credit", notOpen.getStringExtra("type"));
        assertDetail(click(main, home, DETAIL));
        // The tel link is consumed (true) but starts no activity, as the null check below
        // confirms.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "tel://400-000-0000"));
        assertNull(shadowOf(main).getNextStartedActivity());

        Activity credit = Robolectric.buildActivity(PayNoteActivity.class, notOpen).setup().get();
        // The title follows the URL it was given: the credit notOpen URL here, and the terms URL
        // below.
        assertEquals("信用", title(credit));
        assertEquals(APP + "Project/notOpen/type/credit", shadowOf(Screen.webViews(credit.getWindow().getDecorView()).get(0)).getLastLoadedUrl());
        Activity terms = Robolectric.buildActivity(PayNoteActivity.class,
                new Intent().putExtra("type", APP + "Project/terms")).setup().get();
        assertEquals("项目发起条款", title(terms));
        WebView termsView = Screen.webViews(terms.getWindow().getDecorView()).get(0);
        // On the terms page, the detail URL is consumed and loaded in the same view instead of
        // opening ProjectDetailActivity.
        assertTrue(shadowOf(termsView).getWebViewClient().shouldOverrideUrlLoading(termsView, DETAIL));
        assertEquals(DETAIL, shadowOf(termsView).getLastLoadedUrl());
    }

    /** DIC (dream/income tabs) and HomeAll (hot/latest, chiping/incoming tabs): titles, URLs, links to detail. */
    @Test
    public void listTabs() {
        Backend.start();
        Activity dic = open(DICActivity.class, "dream");
        assertEquals("梦想", title(dic));
        // Sorting puts dream.html before profit.html, so the comparison does not depend on the
        // order of the pager's children.
        assertEquals(Arrays.asList(APP + "Project/lists/type/dream.html", APP + "Project/lists/type/profit.html"), urls(dic));
        ViewPager pager = dic.findViewById(R.id.vp_my_project);
        assertEquals(0, pager.getCurrentItem());
        // Moving the pager to the second page switches the title.
        pager.setCurrentItem(1);
        assertEquals("收益", title(dic));
        Activity income = open(DICActivity.class, "income");
        assertEquals("收益", title(income));
        // The income type opens directly on page index 1.
        assertEquals(1, ((ViewPager) income.findViewById(R.id.vp_my_project)).getCurrentItem());

        Activity hot = open(HomeAllActivity.class, "hot");
        assertEquals("热门推荐", title(hot));
        // Sorted, the http status-5 URL comes before the https status-6 one.
        assertEquals(Arrays.asList(APP + "Project/lists/type/recommend/status/5", HTTPS + "Project/lists/type/recommend/status/6"), urls(hot));
        Activity latest = open(HomeAllActivity.class, "latest");
        assertEquals("最新发布", title(latest));
        assertEquals(Arrays.asList(APP + "Project/lists/type/all/status/5", HTTPS + "Project/lists/type/all/status/6"), urls(latest));
        for (Activity list : Arrays.asList(dic, latest)) {
            for (WebView view : Screen.webViews(list.findViewById(R.id.vp_my_project))) {
                assertDetail(click(list, view, DETAIL));
            }
        }
    }

    /** A home or list page whose load failed loads again when its error panel is tapped; a CustomWebView made in code sets its cache too. */
    @Test
    public void failedPagesLoadAgainFromTheErrorPanel() {
        Backend.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<WebView> views = Screen.webViews(main.findViewById(R.id.content));
        views.addAll(Screen.webViews(open(DICActivity.class, "dream").findViewById(R.id.vp_my_project)));
        views.addAll(Screen.webViews(open(HomeAllActivity.class, "latest").findViewById(R.id.vp_my_project)));
        // One home view plus two DIC and two HomeAll pages makes 5.
        assertEquals(5, views.size());
        for (WebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            View page = view;
            // Climbs the parents until an ancestor contains the error layout, which is the page
            // that owns this WebView.
            while (page.findViewById(R.id.layout_webview_error) == null) {
                page = (View) page.getParent();
            }
            // Simulates a DNS failure on the URL currently loaded.
            shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
            view.loadUrl("about:blank"); // the WebView's own error page
            View error = page.findViewById(R.id.layout_webview_error);
            // After the error, the refreshable WebView container is hidden.
            assertEquals(View.GONE, page.findViewById(R.id.pull_refresh_webview).getVisibility());
            error.performClick();
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.pull_refresh_webview).getVisibility());
            // Tapping the panel hides it, shows the view again and reloads the same URL that
            // failed.
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
        }
        // Builds the view in code, not from a layout, and calls setNeedCache on it.
        new CustomWebView(main).setNeedCache();
    }

    private static Activity open(Class<? extends Activity> type, String extra) {
        Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("type", extra)).setup().get();
        // Settling for 200 ms lets the pager's pages load their URLs before callers read them.
        Run.settle(200);
        return activity;
    }

    private static Intent click(Activity from, WebView view, String url) {
        // The override must return true, meaning the view does not load the URL itself; the
        // screen's reaction is the started intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertDetail(Intent intent) {
        assertEquals(ProjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DETAIL, intent.getStringExtra("url_detail"));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_center_title)).getText().toString();
    }

    private static List<String> urls(Activity activity) {
        List<String> urls = new ArrayList<>();
        for (WebView view : Screen.webViews(activity.findViewById(R.id.vp_my_project))) {
            urls.add(shadowOf(view).getLastLoadedUrl());
        }
        // A null comparator sorts the URLs in natural string order.
        urls.sort(null);
        return urls;
    }
}
