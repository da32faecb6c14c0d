/*
 * Collects a real name and an ID number, requires the privacy box to be ticked, then posts them to
 * the server for real-name verification. On status "1" it marks the current user verified, saves
 * the user and sets it on the application. The "setting_auth_name" extra picks the flow: with that
 * value the button reads 提交 and the screen closes after success; with any other value it reads
 * "next" and success opens trade-password setup with "setting_other". A session-error url in the
 * response opens WeChat login.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 实名认证
 */
public class AuthNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Caller-supplied flow marker; compared with "setting_auth_name" both when labelling the
	 * button and after a successful submit.
	 */
	private String settingAuthName;
	private String authName;
	private String authIdentify;

	private TextView tv_auth_note;

	private EditText et_auth_name;
	private EditText et_auth_identity;

	private CheckBox cb_agreement;

	private TextView tv_agreement;

	private Button bt_auth_name_confirm;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_auth_name);
		// Read in loadViewLayout because BaseActivity runs it before initView, which already needs
		// this value for the button text.
		settingAuthName = getIntent().getStringExtra("setting_auth_name");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_auth_name));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tv_auth_note = (TextView) findViewById(R.id.tv_auth_note);
		tv_auth_note.setText(Html.fromHtml("请准确填写您的身份信息，<font color=#40b478>实名认证</font>一旦成功将不可修改。"));
		et_auth_name = (EditText) findViewById(R.id.et_auth_name);
		et_auth_identity = (EditText) findViewById(R.id.et_auth_identity);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setText(Html.fromHtml("我已经同意,《<font color=#40b478>隐私协议</font>》"));
		tv_agreement.setOnClickListener(this);
		bt_auth_name_confirm = (Button) findViewById(R.id.bt_auth_name_confirm);
		bt_auth_name_confirm.setOnClickListener(this);
		if(settingAuthName.equals("setting_auth_name")) {
			bt_auth_name_confirm.setText("提交");
		}else {
			bt_auth_name_confirm.setText(getString(R.string.string_next));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement: // 隐私协议
			Intent intent = new Intent(this, ProvicyActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bt_auth_name_confirm: // 确定
			checkConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Inputs are trimmed first, so spaces alone count as empty. Name, ID and checkbox are checked
	 * in that order; the first failure shows one toast and nothing is sent.
	 */
	private void checkConfirm() {
		authName = et_auth_name.getText().toString().trim();
		authIdentify = et_auth_identity.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(authName)) {
			ToastUtil.showMessage(this, "请输入姓名");
		}else if(StringUtil.isNullOrEmpty(authIdentify)){
			ToastUtil.showMessage(this, "请输入身份证号");
		}else if(!cb_agreement.isChecked()) {
			ToastUtil.showMessage(this, "请勾选隐私协议");
		}else{
			// Created per submit and held final so the callback can close this same dialog.
			final LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.string_submiting));
			loadingDialog.show();

			RequestParams params = new RequestParams();
			params.put("real_name", authName);
			params.put("identity", authIdentify);
			HttpUtil.post("https://api.crowdfund.example/weixin/index.php?s=/App/Myaccount/realName", params, new AsyncHttpResponseHandler() {
				public void onSuccess(String content) {
					super.onSuccess(content);
					Logger.e("实名认证", content);
					BaseData baseData = FastJsonUtil.parseObject(content, BaseData.class);
					if(baseData != null) {
						String status = baseData.getStatus();
						String info = baseData.getInfo();
						// The server's message is shown whatever the status, so the user sees the
						// failure reason too.
						ToastUtil.showMessage(AuthNameActivity.this, info);
						if(status.equals("1")) {
							// Updated locally only on status "1"; saving it and setting it on the
							// application lets other screens see the verified state without asking
							// the server again.
							user.setRealNameVerifyStatus(true);
							user.save();
							ZCApplication.getInstance().setUser(user);
							if(settingAuthName.equals("setting_auth_name")) {
								finishActivity();
							}else {
								// 跳转到交易密码设置
								Intent intent = new Intent(AuthNameActivity.this, TransPWDActivity.class);
								intent.putExtra("setting_trans_pwd", "setting_other");
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
						// Checked apart from the status, so a session-error response opens WeChat
						// login after its message is shown.
						if(baseData.getUrl().equals(Constants.PHPSESSION_ERROR)){
							loginWeChat();
						}
					}
				}

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					ToastUtil.showMessage(AuthNameActivity.this, getString(R.string.string_net_error));
				}

				public void onFinish() {
					super.onFinish();
					// Dismissed in onFinish so the dialog closes after success and network failure
					// alike.
					loadingDialog.dismiss();
				}

			});
		}
	}
}
