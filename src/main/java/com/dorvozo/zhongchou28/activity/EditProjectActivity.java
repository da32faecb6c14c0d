/*
 * Shows a project page from the url_detail extra in a web view, lets an owner edit or delete the
 * project, and turns some links clicked in the page into native screens or a share flow.
 * loadViewLayout parses id, actor, user_type and type out of url_detail, and initView depends on
 * those fields, so it must run afterwards. A share link opens ShareDialog and fetches share
 * content; when the content arrives, getShareData stores it and wires the dialog buttons. WeChat
 * targets go straight through IWXAPI. QZone and Sina go through ShareSDK, authorizing first when
 * needed; the authorization callbacks post to handleMessage, which finishes the share chosen by
 * shareType.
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
import android.widget.ImageView;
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
import com.dorvozo.zhongchou28.view.CustomAlertDialog;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.ShareDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProjectActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {

	/**
	 * Message codes that ShareSDK callbacks post through UIHandler and that handleMessage
	 * dispatches on.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;

	private CustomWebView wv_edit_project;
	private LoadingDialog loadingDialog;
	private ImageView iv_back, iv_edit, iv_delete;
	private LinearLayout layout_webview_error;
	/**
	 * Parsed from url_detail in loadViewLayout; type is then rewritten into the path word used by
	 * the edit URL.
	 */
	private String url_detail, user_type, actor, id, type;

	private ShareUtil shareUtil;
	private Platform qZonePlatform, sinaPlatform;
	private ShareDialog shareDialog;
	/**
	 * title, desc, link and imgurl come from the share response in getShareData; shareType records
	 * which ShareSDK platform was picked, so handleMessage can resume the share after
	 * authorization.
	 */
	private String title, desc, link, imgurl, shareType;

	private IWXAPI api;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_project);

		// ShareSDK is initialized before any platform is looked up and stopped again in onDestroy.
		ShareSDK.initSDK(this);
		qZonePlatform = ShareSDK.getPlatform(this, QZone.NAME);
		sinaPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		shareUtil = new ShareUtil(this);

		api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
		api.registerApp(Constants.WECHAT_APP_ID);

		url_detail = getIntent().getStringExtra("url_detail");

		// url_detail has to carry id, actor, user_type and type, because later code reads these
		// values without checks.
		HashMap<String, String> params = StringUtil
				.getEditProjectParams(url_detail);
		id = params.get("id");
		actor = params.get("actor");
		user_type = params.get("user_type");
		type = params.get("type");
		// Numeric codes become path words. For example "4" becomes "dream", so the edit URL ends
		// in /type/dream/id/<id>. Any other value is kept unchanged.
		if (type.equals("3")) {
			type = "lucre";
		} else if (type.equals("4")) {
			type = "dream";
		} else if (type.equals("5")) {
			type = "credit";
		}
	}

	@Override
	protected void initData() {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		this.iv_edit = (ImageView) findViewById(R.id.iv_edit);
		this.iv_delete = (ImageView) findViewById(R.id.iv_delete);
		this.iv_back.setOnClickListener(this);
		this.iv_edit.setOnClickListener(this);
		this.iv_delete.setOnClickListener(this);
		loadingDialog = new LoadingDialog(EditProjectActivity.this, "");

		layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);
		this.wv_edit_project = (CustomWebView) findViewById(R.id.wv_edit_project);
		this.wv_edit_project.setCookie(url_detail);
		this.wv_edit_project.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		this.wv_edit_project.loadUrl(url_detail);
		this.wv_edit_project.setWebViewClient(new SimpleWebViewClient());

		// Edit and delete are offered only when actor and user_type are both "0"; in every other
		// case both icons are hidden.
		if (actor.equals("0") && user_type.equals("0")) {
			iv_edit.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			iv_edit.setVisibility(View.GONE);
			iv_delete.setVisibility(View.GONE);
		}

		shareDialog = new ShareDialog(this);
	}

	/**
	 * Called from getShareData only once title, desc, link and imgurl are set, so each button
	 * shares the most recently fetched content.
	 */
	private void shareEvent() {
		shareDialog.setClicklistener(new ShareDialog.OnClickShareListenerInterface() {

			@Override
			public void clickShareWechatMoments() {
				// Both WeChat targets need the WeChat app. Without it the dialog stays open and a
				// toast asks the user to install it.
				if (api.isWXAppInstalled()) {
					shareDialog.dismiss();
					shareWechat(title, desc, link, imgurl,
							SendMessageToWX.Req.WXSceneTimeline);
				} else {
					ToastUtil.showMessage(EditProjectActivity.this,
							getString(R.string.string_install_wechat));
				}
			}

			@Override
			public void clickShareWechat() {
				if (api.isWXAppInstalled()) {
					shareDialog.dismiss();
					shareWechat(title, desc, link, imgurl,
							SendMessageToWX.Req.WXSceneSession);
				} else {
					ToastUtil.showMessage(EditProjectActivity.this,
							getString(R.string.string_install_wechat));
				}
			}

			@Override
			public void clickShareQQ() {
				shareDialog.dismiss();
				shareType = "qZone";

				// An already authorized platform shares at once. Otherwise authorize runs, and
				// handleMessage shares after MSG_AUTH_COMPLETE using the shareType set above.
				if (qZonePlatform.isValid()) {
					shareUtil.share(qZonePlatform, title, link, desc, imgurl);
				} else {
					authorize(qZonePlatform);
				}
			}

			@Override
			public void clickShareSina() {
				shareDialog.dismiss();
				shareType = "sina";

				if (sinaPlatform.isValid()) {
					shareUtil.share(sinaPlatform, title, link, desc, imgurl);
				} else {
					authorize(sinaPlatform);
				}
			}
		});
	}

	/**
	 * flag picks the WeChat scene: WXSceneSession for a chat, WXSceneTimeline for Moments. The
	 * thumbnail always comes from the bundled icon_share_logo resource rather than from imageURL.
	 */
	private void shareWechat(String title, String description, String link,
			String imageURL, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_share_logo);
		msg.thumbData = FileUtil.bmpToByteArray(bitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

	/**
	 * showUser(null) starts the user-info action. Its result returns through onComplete, onError
	 * or onCancel as ACTION_USER_INFOR. A null platform does nothing.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);
			plat.showUser(null);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// ACTION_USER_INFOR is the action these callbacks treat as authorisation; other actions
		// are only logged here.
		if (action == Platform.ACTION_USER_INFOR) {
			// Removing the account makes isValid report false, so the next share click goes
			// through authorization again.
			plat.removeAccount();
			// The toast and any follow-up share run in handleMessage through UIHandler, not inside
			// this callback.
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		Logger.e("分享出错", t.getMessage());
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_ERROR:
			Toast.makeText(EditProjectActivity.this, "授权错误", Toast.LENGTH_SHORT)
					.show();
			break;

		case MSG_AUTH_CANCEL:
			Toast.makeText(EditProjectActivity.this, "授权取消",
					Toast.LENGTH_SHORT).show();
			break;

		case MSG_AUTH_COMPLETE:
			Toast.makeText(EditProjectActivity.this, "授权成功", Toast.LENGTH_SHORT)
					.show();

			// shareType is set just before authorize in clickShareQQ and clickShareSina, so it
			// names the platform the user tapped.
			if (shareType.equals("qZone")) {
				shareUtil.share(qZonePlatform, title, link, desc, imgurl);
			} else if (shareType.equals("sina")) {
				shareUtil.share(sinaPlatform, title, link, desc, imgurl);
			}
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.iv_delete:
			showDeleteDialog();
			break;
		case R.id.iv_edit: // 编辑项目
			Intent intent_edit = new Intent(EditProjectActivity.this,
					ProjectReleaseActivity.class);
			// The "from" extra marks edit mode for ProjectReleaseActivity, and the URL is built
			// from the mapped type and id.
			intent_edit.putExtra("from", "edit_project");
			intent_edit.putExtra("release_project_url",
					"http://www.sample-app.example/weixin/index.php?s=/App/Project/addProject/type/"
							+ type + "/id/" + id);

			startActivity(intent_edit);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	private void showDeleteDialog() {
		final CustomAlertDialog alertDialog = new CustomAlertDialog(
				EditProjectActivity.this, "确定删除项目？",
				getString(R.string.string_confrim),
				getString(R.string.string_cancel));
		alertDialog.show();
		alertDialog
				.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {

					@Override
					public void clickConfirm() {
						// The delete request is keyed by id. The dialog is dismissed only in
						// onSuccess. A status of "1" shows success and closes this screen; any
						// other status, or a body that is not JSON, shows the failure toast.
						HttpUtil.get("http://www.sample-app.example/weixin/index.php?s=/App/Project/del/id/"
								+ id, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								Logger.e("删除项目", content);
								super.onSuccess(content);
								alertDialog.dismiss();
								try {
									JSONObject json = new JSONObject(content);
									if (json.getString("status").equals("1")) {
										ToastUtil.showMessage(
												EditProjectActivity.this,
												"项目删除成功");
										finishActivity();
									} else {
										ToastUtil.showMessage(
												EditProjectActivity.this,
												"项目删除失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(
											EditProjectActivity.this,
											"项目删除失败");
								}
							}
						});
					}

					@Override
					public void clickCancel() {
						alertDialog.dismiss();
					}
				});
	}

	/**
	 * Every navigation is intercepted and true is returned, so the WebView never follows a link on
	 * its own. Ordinary links are loaded explicitly in the final branch.
	 */
	private class SimpleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("url========>", url);

			// Substring checks run in order and the first match wins. A URL matching several
			// patterns takes the earliest branch.
			if (url != null) {
				if (url.contains("Comment/comment")) { // 项目评论
					Intent intent = new Intent(EditProjectActivity.this,
							ProjectCommentActivity.class);
					intent.putExtra("project_comment_url", url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (url.contains("Project/moreDetail")) { // 项目详情
					Intent intent = new Intent(EditProjectActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("project_shop_detail", url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (url.contains("/App/Project/payment1")) { // 支付
					// With no logged-in user, the payment link opens the login screen for result
					// with request code 110 instead of the payment screen.
					if (user == null) { // 未登录
						Intent intent_login = new Intent(
								EditProjectActivity.this,
								WeChatLoginActivity.class);
						intent_login
								.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(intent_login, 110);
					} else {
						Intent intent_pay = new Intent(
								EditProjectActivity.this,
								ConfirmPayActivity.class);
						intent_pay.putExtra("confrim_pay", url);
						startActivity(intent_pay);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if (url.contains("Project/Index")) {
					// The link is rewritten and then loaded. For example ".../Project/Index/x"
					// becomes ".../App/Project/x". The pattern has no regex metacharacters, so
					// replaceAll acts as a literal replace.
					view.loadUrl(url.replaceAll("Project/Index", "App/Project"));
				} else if (url.contains("Ucenter/Index")) {
					// Sets the application-wide flag before closing this screen.
					ZCApplication.getInstance().setIsExperienceGode(true);
					finishActivity();
				} else if (url.contains(Constants.WEBVIEW_ERROR_URL)) {// 微信授权登录
					Intent intent = new Intent(EditProjectActivity.this,
							WeChatLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 100);
				} else if (url.contains("App/Project/shareProject")) { // 分享项目详情H5
					// The dialog appears before the share data arrives. Its buttons only get
					// listeners once the response is parsed, and the share always uses this
					// activity's id, not the URL.
					shareDialog.show();
					getShareData(id);
				} else { // 其他链接正常访问
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown on every page start and dismissed on finish or on error, so redirects show and
			// hide it repeatedly.
			loadingDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadingDialog.dismiss();
			// On a load error the web view is swapped for the error layout; nothing in this class
			// switches them back.
			layout_webview_error.setVisibility(View.VISIBLE);
			wv_edit_project.setVisibility(View.GONE);
		}
	}

	private void getShareData(String pid) {
		HttpUtil.get("http://www.sample-app.example/weixin/index.php?s=/App/Project/shareProject/pid/" + pid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("分享内容", content);
						// A null parse result leaves the earlier share fields and listeners
						// unchanged.
						Share share = FastJsonUtil.parseObject(content, Share.class);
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
