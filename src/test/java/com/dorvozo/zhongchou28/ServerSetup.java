/*
 * Sends setup requests straight to Backend with HttpURLConnection, carrying the signed-in user's
 * session cookie, so tests can prepare a bound phone, a trade password and payments without going
 * through the UI. It also switches the app's own HTTP client between a dead proxy and direct
 * connections. It reads the backend log, named by the server.log system property, from a saved
 * offset to learn which scheme a route was called with. Finally, it reads rows of the app's
 * pull-to-refresh lists as flattened text. The request and log helpers wrap any failure in
 * IllegalStateException.
 */
package com.dorvozo.zhongchou28;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.pulltorefresh.PullToRefreshListView;
import com.dorvozo.zhongchou28.util.HttpUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.params.ConnRoutePNames;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stub.Backend;

/** Test helper: setup requests with the signed-in user's session, and reading the app's lists. */
final class ServerSetup {
    private ServerSetup() {
    }

    static String call(String route, String form) {
        // With no signed-in user, no cookie is sent.
        return call(Session.user() == null ? null : Session.user().getCookie(), route, form);
    }

    /** A request with the given session id (secureLogin keeps a PHPSESSID that the client sends). */
    static String call(String session, String route, String form) {
        try {
            // The route follows "s=/". The request is a GET unless a form is given, because
            // setDoOutput makes HttpURLConnection send a POST.
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.app.example/weixin/index.php?s=/" + route).openConnection();
            if (session != null) {
                c.setRequestProperty("Cookie", "PHPSESSID=" + session);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response is what sends the request. An error status makes getInputStream
            // throw, which becomes an IllegalStateException named after the route.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(route, e);
        }
    }

    static String bindPhone() {
        // Builds a random 11-digit number from "13" and a zero-padded value below 10^9; for
        // example, 42 gives 13000000042.
        String phone = "13" + String.format("%09d", new Random().nextInt(1_000_000_000));
        call("App/Myaccount/sendPhoneVerify", "telephone=" + phone);
        // The check code is taken from Backend for the same number that sendPhoneVerify was just
        // called with.
        call("App/Myaccount/phoneVerify", "telephone=" + phone + "&checkcode=" + Backend.smsCode(phone));
        return phone;
    }

    static String tradePassword(String password) {
        String phone = bindPhone();
        // The phone is bound first so the code sent by sendSMS can be read for it, and that code
        // then sets the new trade password.
        call("App/Myaccount/sendSMS", "");
        call("App/Myaccount/trade_pass", "telephone=" + phone + "&validate_code=" + Backend.smsCode(phone) + "&new_pass=" + password);
        return phone;
    }

    static JSONObject json(String route) {
        return JSON.parseObject(call(route, null));
    }

    /** YeePay's notice that the signed-in user paid the amount. */
    static void recharge(int amount) {
        // The amount is carried in the route path, and the request has no body.
        call("App/Yeepay/notify/amount/" + amount, null);
    }

    /** Off, the app's requests go to a proxy that nothing listens on and fail as on a lost network; on, straight again. */
    static void network(boolean on) {
        if (on) {
            // Removing the proxy parameter makes the client's later requests connect directly.
            HttpUtil.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        } else {
            HttpUtil.getClient().setProxy("127.0.0.1", 9);
        }
    }

    static long logMark() {
        // Returns the log's current byte length; scheme searches only the bytes written after this
        // mark.
        return new File(System.getProperty("server.log")).length();
    }

    /** The scheme ("http" or "https") of the first POST to the route that the stand-in logged after the mark. */
    static String scheme(long mark, String route) {
        try (RandomAccessFile log = new RandomAccessFile(System.getProperty("server.log"), "r")) {
            // Reads everything written after the mark into memory. The int cast limits this to
            // under 2 GB.
            byte[] rest = new byte[(int) (log.length() - mark)];
            log.seek(mark);
            log.readFully(rest);
            // The route is quoted so it matches literally, and the trailing space keeps a longer
            // route with the same prefix from matching. For example, "…/secureLoginX " does not
            // match "…/secureLogin ".
            Matcher m = Pattern.compile("(https?) POST /weixin/index\\.php\\?s=/" + Pattern.quote(route) + " ")
                    .matcher(new String(rest, StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // Unwraps the HeaderViewListAdapter so header and footer views are not counted. The cast
        // throws if the adapter is not wrapped.
        return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    static String row(PullToRefreshListView list, int position) {
        ListView view = list.getRefreshableView();
        // Builds a new row view for the position with no convert view, then flattens its text.
        return text(((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getView(position, null, view));
    }

    static String text(View view) {
        if (view instanceof TextView) {
            // Pads every text with spaces, so contains(" 1.00 ") matches a whole value and not
            // part of " 11.00 ".
            return " " + ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
