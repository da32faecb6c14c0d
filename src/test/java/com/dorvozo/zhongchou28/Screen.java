/*
 * Static helpers for Robolectric tests: they find the WebViews in an activity's view tree, read
 * the URL last loaded, pass a navigation to the screen's WebViewClient, type into and click views
 * by id, and collect ShadowLog messages for a tag.
 */
package com.dorvozo.zhongchou28;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Test helper: finds and drives views of a started screen. */
public final class Screen {
    private Screen() {
    }

    /**
     * Searches depth-first in child order and does not look inside a WebView it has found. A leaf
     * that is not a WebView gives an empty list.
     */
    public static List<WebView> webViews(View root) {
        List<WebView> found = new ArrayList<>();
        if (root instanceof WebView) {
            found.add((WebView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(webViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    public static WebView webView(Activity activity) {
        // Takes the first WebView under the decor view and throws IndexOutOfBoundsException when
        // the screen has none.
        return webViews(activity.getWindow().getDecorView()).get(0);
    }

    public static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page navigates to url: the screen's WebViewClient decides. */
    public static void follow(WebView view, String url) {
        // Calls the client directly, so a page loads only if the client itself loads it. The
        // boolean result is dropped.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    public static void follow(Activity activity, String url) {
        follow(webView(activity), url);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Messages the app logged under this tag (the app logs only when Logger.DEBUG_LEVEL > 1). */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // Messages come back in ShadowLog's order, and the list is empty when nothing was logged
        // under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
