/*
 * Shows the signed-in user's security settings (trade password, real-name check, gesture lock,
 * bound phone) and routes a tap on each row to its setup screen or to a toast. onResume rereads
 * the current user from ZCApplication and the gesture-lock preferences, so every status icon and
 * label is refreshed whenever the screen comes back from a sub-screen. onClick gates the rows on
 * the "errorURL" session-error extra, on a bound phone and on the real-name flag. The logout
 * button opens a confirm dialog; confirming sends a logout request and, on success, wipes the
 * stored login data and returns to MainActivity.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.CustomAlertDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.litepal.crud.DataSupport;

/**
 * 安全中心
 * 
 */
public class SafeCenterActivity extends BaseActivity implements
		View.OnClickListener {
	// 交易密码状态
	private ImageView iv_trans_pwd_status;
	// 实名认证状态
	private ImageView iv_name_auth_status;
	// 手势密码状态
	private ImageView iv_gesture_pwd_status;
	// 绑定手机状态
	private ImageView iv_phone_auth_status;
	/**
	 * Text labels paired with the status icons above; onResume sets each pair together.
	 */
	private TextView tv_trans_pwd_status;
	private TextView tv_name_auth_status;
	private TextView tv_gesture_pwd_status;
	private TextView tv_phone_auth;
	/**
	 * Clickable rows, each handled by onClick through its view id.
	 */
	private RelativeLayout rl_trans_pwd;
	private RelativeLayout rl_name_auth;
	private RelativeLayout rl_gesture_pwd;
	private RelativeLayout rl_phone_auth;
	// 退出当前账户
	private Button bt_logout;
	/**
	 * Kept so that a successful logout can remove any authorized accounts on these two ShareSDK
	 * platforms.
	 */
	private Platform qZonePlatform;
	private Platform sinaPlatform;
	private String errorURL;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_safe_center);
		/* 初始化分享 */
		ShareSDK.initSDK(this);
		qZonePlatform = ShareSDK.getPlatform(SafeCenterActivity.this,
				QZone.NAME);
		sinaPlatform = ShareSDK.getPlatform(SafeCenterActivity.this,
				SinaWeibo.NAME);
		// When this extra equals Constants.PHPSESSION_ERROR, the protected rows send the user to
		// loginWeChat() instead of opening their screens.
		errorURL = getIntent().getStringExtra("errorURL");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_safe_center));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		rl_trans_pwd = (RelativeLayout) findViewById(R.id.rl_trans_pwd);
		rl_name_auth = (RelativeLayout) findViewById(R.id.rl_name_auth);
		rl_gesture_pwd = (RelativeLayout) findViewById(R.id.rl_gesture_pwd);
		rl_phone_auth = (RelativeLayout) findViewById(R.id.rl_phone_auth);
		rl_trans_pwd.setOnClickListener(this);
		rl_name_auth.setOnClickListener(this);
		rl_gesture_pwd.setOnClickListener(this);
		rl_phone_auth.setOnClickListener(this);
		iv_trans_pwd_status = (ImageView) findViewById(R.id.iv_trans_pwd_status);
		iv_name_auth_status = (ImageView) findViewById(R.id.iv_name_auth_status);
		iv_gesture_pwd_status = 
				(ImageView) findViewById(R.id.iv_gesture_pwd_status);
		iv_phone_auth_status = (ImageView) findViewById(R.id.iv_phone_auth_status);
		tv_trans_pwd_status = (TextView) findViewById(R.id.tv_trans_pwd_status);
		tv_name_auth_status = (TextView) findViewById(R.id.tv_name_auth_status);
		tv_gesture_pwd_status = (TextView) findViewById(R.id.tv_gesture_pwd_status);
		tv_phone_auth = (TextView) findViewById(R.id.tv_phone_auth);
		bt_logout = (Button) findViewById(R.id.bt_logout);
		bt_logout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = ZCApplication.getInstance().getCurrentUser();
		// The gesture lock shows as open only when lockState is true and lockPWD is non-empty; for
		// example, lockState true with lockPWD "" still shows closed.
		String lockPWD = (String) SharePreferenceUtil.getParam(this, "lockPWD",
				"");
		boolean lockState = (Boolean) SharePreferenceUtil.getParam(this,
				"lockState", false);
		if (lockState && !lockPWD.equals("")) {
			tv_gesture_pwd_status.setText(getString(R.string.string_status_open));
			iv_gesture_pwd_status.setImageResource(R.drawable.icon_auth);
		} else {
			tv_gesture_pwd_status
					.setText(getString(R.string.string_status_close));
			iv_gesture_pwd_status.setImageResource(R.drawable.icon_no_auth);
		}
		// The trade password row reads "修改" (change) once a password is set and "未设置" (not set)
		// otherwise.
		if (user.isTradePasswordStatus()) {
			iv_trans_pwd_status.setImageResource(R.drawable.icon_auth);
			tv_trans_pwd_status.setText("修改");
		} else {
			iv_trans_pwd_status.setImageResource(R.drawable.icon_no_auth);
			tv_trans_pwd_status.setText("未设置");
		}
		if (user.isRealNameVerifyStatus()) {
			iv_name_auth_status.setImageResource(R.drawable.icon_auth);
			tv_name_auth_status.setText(getString(R.string.string_status_auth));
		} else {
			iv_name_auth_status.setImageResource(R.drawable.icon_no_auth);
			tv_name_auth_status.setText(getString(R.string.string_status_no_auth));
		}
		// A null or empty telephone counts as unbound, and the phone row then offers binding
		// instead of changing the number.
		if (!StringUtil.isNullOrEmpty(user.getTelephone())) {
			iv_phone_auth_status.setImageResource(R.drawable.icon_auth);
			tv_phone_auth.setText("修改绑定号码");
		} else {
			iv_phone_auth_status.setImageResource(R.drawable.icon_no_auth);
			tv_phone_auth.setText(getString(R.string.string_status_no_auth));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Trade password setup needs, in this order, a valid session, a bound phone and finished
		// real-name verification. The first check that fails shows its toast, and nothing opens.
		case R.id.rl_trans_pwd:
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginWeChat();
			} else {
				if (user.getTelephone().equals("")) {
					ToastUtil.showMessage(SafeCenterActivity.this,
							getString(R.string.string_phone_no_auth));
				} else {
					if (!user.isRealNameVerifyStatus()) {
						ToastUtil.showMessage(SafeCenterActivity.this,
								getString(R.string.string_real_name_no_auth));
					} else {
						intent.setClass(SafeCenterActivity.this,
								TransPWDActivity.class);
						// The extra's value is a marker string equal to its key.
						intent.putExtra("setting_trans_pwd",
								"setting_trans_pwd");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			}
			break;
		// Real-name verification opens only while it is not yet done. Once the user is verified,
		// the row only shows a toast, because the name can no longer be changed.
		case R.id.rl_name_auth:
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginWeChat();
			} else {
				if (user.getTelephone().equals("")) {
					ToastUtil.showMessage(SafeCenterActivity.this,
							getString(R.string.string_phone_no_auth));
				} else {
					if (!user.isRealNameVerifyStatus()) {
						intent.setClass(SafeCenterActivity.this,
								AuthNameActivity.class);
						intent.putExtra("setting_auth_name", 
								"setting_auth_name");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						ToastUtil.showMessage(SafeCenterActivity.this, "您已实名不能修改");
					}
				}
			}
			break;
		// Gesture password management checks only for a bound phone; it does not look at errorURL.
		case R.id.rl_gesture_pwd:
			if (user.getTelephone().equals("")) {
				ToastUtil.showMessage(SafeCenterActivity.this,
						getString(R.string.string_phone_no_auth));
			} else {
				intent.setClass(SafeCenterActivity.this,
						GesturePWDManagerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// Opens the bind screen when no phone is stored and the modify screen otherwise; both use
		// the slide animation below.
		case R.id.rl_phone_auth:
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginWeChat();
			} else {
				if (user.getTelephone().equals("")) {
					intent.setClass(SafeCenterActivity.this,
					        BindingPhoneActivity.class);
					intent.putExtra("setting_binding_phone",
					        "setting_binding_phone");
					startActivity(intent);
				} else {
					intent.setClass(SafeCenterActivity.this,
							ModifyBindingPhoneActivity.class);
					startActivity(intent);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.bt_logout:
			showLogoutDialog();
			break;
		}
	}

	/* 显示确定注销Dialog */
	private void showLogoutDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(
				SafeCenterActivity.this, "确定退出登录?",
				getString(R.string.string_confrim),
				getString(R.string.string_cancel));
		dialog.show();
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {
			@Override
			public void clickConfirm() {
				// The dialog stays open while the request runs, and both callbacks dismiss it.
				String logoutURL = "http://www.crowdfund.example/weixin/"
						+ "index.php?s=/App/Loginout/out";
				HttpUtil.get(logoutURL, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// 注销登录，清除登录状态下的各项数据
						SharePreferenceUtil.setParam(SafeCenterActivity.this,
								"lockPWD", "");
						// Writes fixed values to lockPWD, lockState, tryNum and errorDate. The
						// empty lockPWD and false lockState are what onResume reads to show the
						// gesture lock as closed.
						SharePreferenceUtil.setParam(SafeCenterActivity.
								this, "lockState", false);
						SharePreferenceUtil.setParam(SafeCenterActivity.
								this, "tryNum", 5);
						SharePreferenceUtil.setParam(SafeCenterActivity.
								this, "errorDate", "1970-01-01");
						// Deletes every stored User row through LitePal and clears the in-memory
						// user, so no account remains after logout.
						DataSupport.deleteAll(User.class);
						ZCApplication.getInstance().setUser(null);
						// Only platforms holding a valid authorization have their account removed.
						if (qZonePlatform.isValid()) {
							qZonePlatform.removeAccount();
						}
						if (sinaPlatform.isValid()) {
							sinaPlatform.removeAccount();
						}
						dialog.dismiss();
						Intent intent = new Intent(SafeCenterActivity.this,
								MainActivity.class);
						// When MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
						// finishes the activities above it, this one included, so Back does not
						// return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						dialog.dismiss();
					}
				});
			}

			@Override
			public void clickCancel() {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// stopSDK pairs with the initSDK call in loadViewLayout.
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
}
