/*
 * Shows a login panel that starts WeChat authorization through the SDK, and exchanges the current
 * user's app code with the server for a session. loadViewLayout creates and registers the SDK API
 * before any click can reach it. Tapping the background closes the screen with no transition, and
 * tapping the login panel sends a SendAuth request when WeChat is installed. This class handles no
 * authorization reply; each onResume instead checks the current user for an app code and, if one
 * is there, calls login. A successful login stores the user with its session cookie, returns
 * RESULT_OK and finishes.
 */
package com.dorvozo.zhongchou28.activity;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.LoginAnimUitl;
import com.dorvozo.zhongchou28.util.RandomUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class WeChatLoginActivity extends BaseActivity implements View.OnClickListener {

	public LinearLayout ll_wechat_anim;
	private LinearLayout ll_wechat_login;
	private RelativeLayout rl_login_bg;
	private IWXAPI api;

	@Override
	protected void loadViewLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_we_chat_login);
		
		api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
		api.registerApp(Constants.WECHAT_APP_ID);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		rl_login_bg = (RelativeLayout) findViewById(R.id.rl_login_bg);
		rl_login_bg.setOnClickListener(this);
		ll_wechat_anim = (LinearLayout) findViewById(R.id.ll_wechat_anim);
		ll_wechat_login = (LinearLayout) findViewById(R.id.ll_wechat_login);
		ll_wechat_login.setOnClickListener(this);
		LoginAnimUitl.animationIn(WeChatLoginActivity.this, ll_wechat_anim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login_bg:
			finish();
			// Passing 0, 0 after finish turns off the exit animation; onBackPressed does the same.
			overridePendingTransition(0, 0);
			break;

		case R.id.ll_wechat_login:
			if(api.isWXAppInstalled()){
				weChatLogin();
			}else{
				ToastUtil.showMessage(WeChatLoginActivity.this, getString(R.string.string_install_wechat));
			}
			break;
		}
	}

	private void weChatLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value is a fixed prefix plus a random part from RandomUtil.
		req.state = "demoapp" + RandomUtil.getRandom(5);
		api.sendReq(req);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, including a return from the WeChat app. Nothing happens unless
		// there is a current user with a non-null app code.
		if(ZCApplication.getInstance().getCurrentUser() != null && ZCApplication.getInstance().getCurrentUser().getApp_code() != null){		
			login(ZCApplication.getInstance().getCurrentUser().getApp_code());
		}
	}
	
	private void login(String app_code) {
		final LoadingDialog loadingDialog = new LoadingDialog(this, "正在登陆...");
		loadingDialog.show();

		// A fresh client with a persistent cookie store, so the session cookie the server sets can
		// be read from myCookieStore in onSuccess.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(ZCApplication.getInstance().getUserAgent());
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		client.setCookieStore(myCookieStore);

		RequestParams params = new RequestParams();
		params.put("app_code", app_code);

		client.post("https://www.demoapp.example/weixin/index.php?s=/App/Loginout/secureLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("微信登陆:", content);
				// The response body is parsed only when a PHPSESSID cookie is present; without
				// one, saved stays false and the screen stays open.
				List<Cookie> cookies = myCookieStore.getCookies();
				Logger.e("cookies", "" + cookies.size());
				boolean saved = false;
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						user = FastJsonUtil.parseObject(content,
								User.class);
						if (user == null || !user.isStatus()) { // 登录被拒绝：保留原来的用户
							break;
						}
						// 缓存user
						if (ZCApplication.getInstance().getCurrentUser() != null && ZCApplication.getInstance().getCurrentUser().getNickname() != null) {
							if (user.getNickname() != null && !user.getNickname().equals(ZCApplication.getInstance().getCurrentUser().getNickname())) {
								SharePreferenceUtil.setParam(WeChatLoginActivity.this, "lockPWD", "");
								SharePreferenceUtil.setParam(WeChatLoginActivity.this, "lockState", false);
								SharePreferenceUtil.setParam(WeChatLoginActivity.this, "errorDate",
										"1970-01-01");
							}
							ZCApplication.getInstance().getCurrentUser().delete();
						}
						// The session cookie value is kept on the user before saving, so later
						// requests can use it.
						user.setCookie(cookies.get(i).getValue());
						user.save();
						ZCApplication.getInstance().setUser(user);
						saved = true;
					}
				}
				if (!saved) { // 没有保存用户就不算登录成功
					return;
				}
				ToastUtil
						.showMessage(WeChatLoginActivity.this,
								getString(R.string.string_login_success));
				// RESULT_OK tells the caller the login succeeded. No onFailure is overridden, so a
				// failed request only dismisses the dialog in onFinish.
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(0, 0);

			}

			@Override
		    public void onFinish(){
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}

}
