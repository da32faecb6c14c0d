/*
 * Collects a mobile number, asks the server to send a verification code to it, then posts the
 * number with the entered code to bind it to the current user. The "setting_binding_phone" intent
 * extra, read in loadViewLayout, sets the confirm button's label and what follows a successful
 * bind: with "setting_binding_phone" the screen closes, and with "setting_other" it goes on to
 * name authentication. checkMobile reads and validates the number field into phoneNum, which both
 * the code request and the bind submission reuse. On success the user's telephone is set, saved
 * and handed to the application-wide instance.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.CountDownUtil;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 绑定手机
 * 
 */
public class BindingPhoneActivity extends BaseActivity implements
		OnClickListener {

	private EditText et_phone_num;
	private EditText et_identify_code;

	private Button bt_get_identify_code;
	private Button bt_confirm;

	private String phoneNum;
	private String identifyCode;
	/**
	 * Mode from the launching intent: "setting_binding_phone" means opened from settings,
	 * "setting_other" means this is one step in a chain that continues to AuthNameActivity.
	 */
	private String phoneAuth;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_binding_phone);
		// Read here because initView compares it when choosing the button label, and the bind
		// callback compares it again.
		phoneAuth = getIntent().getStringExtra("setting_binding_phone");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_setting_binding_phone));
		titleBarView.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);

		bt_get_identify_code = (Button) findViewById(R.id.bt_get_identify_code);
		bt_get_identify_code.setOnClickListener(this);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		// Any value other than "setting_binding_phone" gets the "next" label.
		if(phoneAuth.equals("setting_binding_phone")){
			bt_confirm.setText("提交");
		}else{
			bt_confirm.setText(getString(R.string.string_next));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_identify_code:
			if (checkMobile()) {
				if (PhoneUtil.isNetworkConnected(this)) {
					// The countdown gets the button, its label text, 180 and 1, and is started
					// before the request is sent, so it runs even if the request later fails.
					CountDownUtil countDownUtil = new CountDownUtil(
							bt_get_identify_code,
							getString(R.string.string_identify_code), 180, 1);
					countDownUtil.start();
					// phoneNum was refreshed by checkMobile just above, so the code is requested
					// for the number currently in the field.
					getIdentifyCode(phoneNum);
				} else {
					ToastUtil.showMessage(this,
							getString(R.string.string_net_error));
				}
			}
			break;
		case R.id.bt_confirm:
			checkConfirm();
			break;
		}
	}

	/**
	 * Validates the number first, which also refreshes phoneNum, then needs a non-blank trimmed
	 * code before anything is posted.
	 */
	private void checkConfirm() {
		if (checkMobile()) {
			identifyCode = et_identify_code.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(identifyCode)) {
				ToastUtil.showMessage(this,
						getString(R.string.string_identify_code_null));
			} else {
				postBindingPhone(phoneNum, identifyCode);
			}
		}
	}

	/**
	 * Returns true only for a non-empty number that passes StringUtil.isMobileNO, and each failure
	 * shows its own toast. phoneNum is overwritten with the trimmed text even when it is rejected.
	 */
	private boolean checkMobile() {
		boolean isLegal = false;
		phoneNum = et_phone_num.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(phoneNum)) {
			ToastUtil.showMessage(this,
					getString(R.string.string_phone_num_null));
		} else if (!StringUtil.isMobileNO(phoneNum)) {
			ToastUtil.showMessage(this,
					getString(R.string.string_phone_num_illegal));
		} else {
			isLegal = true;
		}
		return isLegal;
	}

	// 获取验证码
	private void getIdentifyCode(String phoneNum) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("telephone", phoneNum);
		// Whatever the status, the server's info text is toasted. A null body or an unparsable
		// reply shows nothing.
		HttpUtil.post("https://www.funding-demo.example/weixin/index.php?s=/App/Myaccount/sendPhoneVerify", requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("验证码获取", content);
						if (content != null) {
							BaseData baseData = FastJsonUtil.parseObject(
									content, BaseData.class);
							if (baseData != null) {
								ToastUtil.showMessage(BindingPhoneActivity.this, baseData.getInfo());
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						ToastUtil.showMessage(BindingPhoneActivity.this,
								getString(R.string.string_net_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	// 绑定手机号的post
	private void postBindingPhone(final String phoneNum, String identifyCode) {
		// Shown before the post and dismissed in onFinish, so it covers both the success and the
		// failure path.
		final LoadingDialog loadingDialog = new LoadingDialog(this,
				getString(R.string.string_submiting));
		loadingDialog.show();
		RequestParams requestParams = new RequestParams();
		requestParams.put("telephone", phoneNum);
		requestParams.put("checkcode", identifyCode);
		HttpUtil.post("https://www.funding-demo.example/weixin/index.php?s=/App/Myaccount/phoneVerify", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("绑定手机号", content);
						if (content != null) {
							BaseData baseData = FastJsonUtil.parseObject(
									content, BaseData.class);
							if (baseData != null) {
								// Status "1" is success, and only then is the local user updated
								// and the screen moved on.
								if(baseData.getStatus().equals("1")){
									// The same user object is saved and then set on the
									// application, so other screens read the new number.
									user.setTelephone(phoneNum);
									user.save();
									ZCApplication.getInstance().setUser(user);
									if(phoneAuth.equals("setting_binding_phone")){
										finishActivity();
									}else if(phoneAuth.equals("setting_other")){
										Intent intent = new Intent(BindingPhoneActivity.this,AuthNameActivity.class);
										intent.putExtra("setting_auth_name", "setting_other");
										startActivity(intent);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										et_identify_code.setText("");
									}
								}
								// Toasted for both successful and failed statuses, after any
								// navigation above.
								ToastUtil.showMessage(
										BindingPhoneActivity.this,
										baseData.getInfo());
								// A url equal to Constants.PHPSESSION_ERROR is treated as a
								// session error, and loginWeChat is called whatever the status
								// was.
								if(baseData.getUrl().equals(Constants.PHPSESSION_ERROR)){
									loginWeChat();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						ToastUtil.showMessage(BindingPhoneActivity.this,
								getString(R.string.string_net_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadingDialog.dismiss();
					}

				});

	}

}
