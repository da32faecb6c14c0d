/*
 * Shows a project's detail page in a WebView and turns certain links on it into native screens:
 * comments, shop detail, payment, merchant authentication, login and sharing. loadViewLayout sets
 * up ShareSDK, the QZone and Sina Weibo platforms and the WeChat API, and takes the project id
 * from the url_detail extra; initView then loads that URL through SimpleWebViewClient. Sharing
 * runs in steps: a shareProject link shows the dialog and fetches share text for the id, and the
 * response fills title, desc, link and imgurl before the dialog's click handlers are attached.
 * QZone and Sina shares authorize first when needed, and handleMessage resumes the pending share
 * afterwards.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.Share;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.FileUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.ShareUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.ShareDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * <p/>
 * 项目详情Activity
 */
public class ProjectDetailActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    /**
     * Message codes posted through UIHandler by the ShareSDK callbacks and dispatched in
     * handleMessage.
     */
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR = 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    private CustomWebView wv_project_detail; // 项目详情展示WebView
    private LinearLayout layout_webview_error; // 网络异常布局
    private String url_detail;  // 跳转项目详情页面的URL
    private LoadingDialog loadingDialog; // 加载提示框
    private ShareDialog shareDialog; // 分享对话框
    private Platform qZonePlatform;
    private Platform sinaPlatform;
    private ShareUtil shareUtil; // 分享工具类
    private IWXAPI api;
    private String pID;
    /**
     * Set to qZone or sina when the user picks that platform, so handleMessage knows which share
     * to resume after authorization.
     */
    private String shareType;
    /**
     * title, desc, link and imgurl stay null until getShareData succeeds; every share path reads
     * them.
     */
    private String title;
    private String desc;
    private String link;
    private String imgurl;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_webview);
        ShareSDK.initSDK(this);
        qZonePlatform = ShareSDK.getPlatform(this, QZone.NAME);
        sinaPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        shareUtil = new ShareUtil(this);
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
        // The app id is registered once here; shareWechat sends its requests through this same api
        // object.
        api.registerApp(Constants.WECHAT_APP_ID);

        url_detail = getIntent().getStringExtra("url_detail");
        Logger.e("url_detail----->", url_detail);
        // pID is the id entry of the parameter map StringUtil builds from url_detail; getShareData
        // appends it to the share request URL.
        pID = StringUtil.getEditProjectParams(url_detail).get("id");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
        titleBarView.setBackImageVisible(true); // 设置返回图标显示
        titleBarView.setCenterTitleText(getString(R.string.string_project_detail)); // 设置标题文字
        titleBarView.setOnBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                }
        ); // 设置返回单击事件
        loadingDialog = new LoadingDialog(this, ""); // 设置加载小对话框

        wv_project_detail = (CustomWebView) findViewById(R.id.wv_qr);
        // Called before loadUrl so whatever it sets is in place when the first request for this
        // page is made.
        wv_project_detail.setCookie(url_detail);
        // No cache, so each load fetches the page again, as when a successful login reloads it.
        wv_project_detail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_project_detail.loadUrl(url_detail);
        wv_project_detail.setWebViewClient(new SimpleWebViewClient());

        layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);

        /** 项目详情分享功能实现 */
        shareDialog = new ShareDialog(this);
    }

    /**
     * Attaches the dialog's four click handlers; getShareData calls this only after the share data
     * is parsed, so the handlers read filled fields. WeChat entries check that the app is
     * installed and show a toast otherwise; QZone and Sina entries record shareType, then share
     * directly when the platform already holds a valid login or start authorize when it does not.
     */
    private void shareEvent() {
        shareDialog.setClicklistener(new ShareDialog.OnClickShareListenerInterface() {
            @Override
            public void clickShareWechatMoments() {
                if (api.isWXAppInstalled()) {
                    shareDialog.dismiss();
                    // WXSceneTimeline posts to Moments; the clickShareWechat handler below uses
                    // WXSceneSession to send to a chat instead.
                    shareWechat(title, desc, link, imgurl, SendMessageToWX.Req.WXSceneTimeline);
                } else {
                    ToastUtil.showMessage(ProjectDetailActivity.this, getString(R.string.string_install_wechat));
                }
            }

            @Override
            public void clickShareWechat() {
                if (api.isWXAppInstalled()) {
                    shareDialog.dismiss();
                    shareWechat(title, desc, link, imgurl, SendMessageToWX.Req.WXSceneSession);
                } else {
                    ToastUtil.showMessage(ProjectDetailActivity.this, getString(R.string.string_install_wechat));
                }
            }

            @Override
            public void clickShareQQ() {
                shareDialog.dismiss();
                shareType = "qZone";

                if (qZonePlatform.isValid()) {
                    /** qZone权限可用，openID和accessToken不为空 */
                    shareUtil.share(qZonePlatform, title, link, desc, imgurl);
                } else {
                    /** 用户之前没用此方式登录过或登录信息不全某信息 */
                    authorize(qZonePlatform);
                }
            }

            @Override
            public void clickShareSina() {
                shareDialog.dismiss();
                shareType = "sina";

                if (sinaPlatform.isValid()) {
                    /** sina权限可用，openID和accessToken不为空 */
                    shareUtil.share(sinaPlatform, title, link, desc, imgurl);
                } else {
                    /** 用户之前没用此方式登录过或登录信息不全某信息 */
                    authorize(sinaPlatform);
                }
            }
        });
    }

    /**
     * Routes each link by substring tests checked in order, and the first match wins: a URL
     * containing both Project/Index and the error marker takes the Project/Index branch. Matched
     * links open native screens with a left-push animation, and every path returns true, so the
     * WebView never navigates by itself.
     */
    private class SimpleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("url======*************==>", url);
            if (url != null) {
                if (url.contains("Comment/comment/")) {
                    Intent intent = new Intent(ProjectDetailActivity.this, ProjectCommentActivity.class);
                    intent.putExtra("project_comment_url", url);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (url.contains("Project/moreDetail")) {
                    Intent intent = new Intent(ProjectDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("project_shop_detail", url);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (url.contains("/App/Project/payment1")) {
                    // user is the inherited field refreshed in onResume; when it is null the login
                    // screen opens for a result instead of the payment screen.
                    if (user == null) {
                        Intent intent = new Intent(ProjectDetailActivity.this, WeChatLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intent, 110);
                    } else {
                        Intent intent = new Intent(ProjectDetailActivity.this, ConfirmPayActivity.class);
                        intent.putExtra("confrim_pay", url);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } else if (url.contains("Project/Index")) {
                    // Stays in this WebView with a rewritten path: .../Project/Index/id/5 becomes
                    // .../App/Project/id/5. replaceAll takes a regex, but this pattern has no
                    // special characters, so it matches literally.
                    view.loadUrl(url.replaceAll("Project/Index", "App/Project"));
                } else if (url.contains("Ucenter/Index")) {
                    // Sets the application-wide flag and closes this screen instead of loading the
                    // link.
                    ZCApplication.getInstance().setIsExperienceGode(true);
                    finishActivity();
                } else if (url.contains(Constants.WEBVIEW_ERROR_URL)) {
                    Intent intent = new Intent(ProjectDetailActivity.this, WeChatLoginActivity.class);
                    // 打开登录页面时不显示切换动画
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 100);
                } else if (url.contains("App/Project/shareProject")) {
                    // The dialog opens at once, while its handlers are attached only when the
                    // request started by getShareData returns.
                    shareDialog.show();
                    getShareData(pID);
                } else if (url.contains("App/Project/authentication")) {
                    Intent intent = new Intent(ProjectDetailActivity.this, MerchantAuthActivity.class);
                    intent.putExtra("merchant_auth", url);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    // 其他URL由WebView自己响应
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with the dismiss calls in onPageFinished and onReceivedError.
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingDialog.dismiss();
            // Swaps the WebView for the error layout; onActivityResult swaps them back before
            // reloading.
            layout_webview_error.setVisibility(View.VISIBLE);
            wv_project_detail.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新当前登录用户
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that a login completed in the login screen is seen by the
        // payment check in SimpleWebViewClient.
        user = ZCApplication.getInstance().getCurrentUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so a RESULT_OK from either login request (100 or 110)
        // restores the WebView and reloads the original url_detail from the intent.
        if (resultCode == RESULT_OK) {
            wv_project_detail.setVisibility(View.VISIBLE);
            layout_webview_error.setVisibility(View.GONE);
            wv_project_detail.loadUrl(getIntent().getStringExtra("url_detail"));
        }
    }

    /**
     * 微信分享
     */
    private void shareWechat(String title, String description, String webpageUrl, String imageURL, int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // The thumbnail is always the bundled share logo; the imageURL argument does not feed into
        // the message.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_logo);
        msg.thumbData = FileUtil.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag;
        api.sendReq(req);
    }

    // 执行授权
    private void authorize(Platform plat) {
        if (plat != null) {
            plat.setPlatformActionListener(this);
            // Requesting user info with a null account makes ShareSDK run authorization; the
            // outcome comes back to onComplete, onError or onCancel with action ACTION_USER_INFOR.
            plat.showUser(null);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Only user-info failures count as authorization errors; removing the stored account makes
        // isValid false, so the next share authorizes again. Every error is logged.
        if (action == Platform.ACTION_USER_INFOR) {
            platform.removeAccount();
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        Logger.e("分享出错", t.getMessage());
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            // Hands off to handleMessage through UIHandler, which shows the toast and resumes the
            // pending share.
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, "授权错误", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();

                // shareType was set by the click that started authorization; for any other value
                // nothing is shared.
                if (shareType.equals("qZone")) {
                    shareUtil.share(qZonePlatform, title, link, desc, imgurl);
                } else if (shareType.equals("sina")) {
                    shareUtil.share(sinaPlatform, title, link, desc, imgurl);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束ShareSDK
        ShareSDK.stopSDK(this);
    }

    /**
     * 获取分享内容及分享URL
     *
     * @param pid 项目ID
     */
    private void getShareData(String pid) {
        // The project id is the final path segment: with pid 42 the request ends in
        // /shareProject/pid/42.
        String url = "http://www.crowdfunding-site.example/weixin/index.php?s=/App/Project/shareProject/pid/" + pid;
        // Asynchronous GET; only onSuccess is overridden, so a failed request leaves the share
        // fields as they were and attaches no handlers.
        HttpUtil.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Logger.e("分享内容", content);
                Share share = FastJsonUtil.parseObject(content, Share.class);
                // If parsing yields null, the fields keep their previous values and shareEvent is
                // not called.
                if (share != null) {
                    title = share.getTitle();
                    imgurl = share.getImgurl();
                    desc = share.getDesc();
                    link = share.getLink();
                    shareEvent();
                }
            }
        });
    }
}
