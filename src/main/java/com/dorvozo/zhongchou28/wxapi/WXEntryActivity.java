package com.dorvozo.zhongchou28.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.util.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调
 * WeChat hands its answers to this activity. A successful sign-in puts the code on the current
 * user (a new User when none is signed in) as app_code; the screen underneath then logs in with it
 * in onResume (MainActivity, WeChatLoginActivity, MemberFragment). The user is not saved here: the
 * login saves the User the server returns and drops this one. A share answer, a cancelled or a
 * failed sign-in only closes this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID);
		// handleIntent passes WeChat's request or answer to onReq or onResp below.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent then returns the latest intent rather than the one that started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not acted on; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful sign-in answer is kept. Share answers and failed or cancelled sign-ins
		// fall through to finish.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			User user = ZCApplication.getInstance().getCurrentUser();
			if (user == null) {
				user = new User();
			}
			user.setApp_code(((SendAuth.Resp) resp).code);
			// Kept in memory only, for the login the screen underneath runs in onResume.
			ZCApplication.getInstance().setUser(user);
		}
		finish();
	}
}
