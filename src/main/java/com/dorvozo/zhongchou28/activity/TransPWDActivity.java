/*
 * Lets the signed-in user set or change a trade password, confirmed by an SMS code. In
 * BaseActivity's steps, loadViewLayout reads the launch extra and initView fills in the bound
 * phone and a title that depends on the inherited user's trade-password flag. The get-code button
 * starts a countdown on itself and requests an SMS. The confirm button checks the inputs, then
 * posts the phone, code and new password. On success the user's flag is saved, and depending on
 * how the screen was opened, other screens are closed too; a session-error url from either request
 * triggers loginWeChat.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.util.AppManager;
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

import org.apache.http.Header;

public class TransPWDActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * settingTrans holds the "setting_trans_pwd" extra; it is null when the extra is absent, and
	 * that selects the branch that also closes other screens after success.
	 */
	private String phoneNum, identifyCode, newPWD, pwdConfirm, settingTrans;
	private TextView tv_binding_phone;
	private EditText et_identify_code, et_new_pwd, et_pwd_confirm;
	private Button bt_get_identify_code, bt_confirm;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_trans_pwd);
		settingTrans = getIntent().getStringExtra("setting_trans_pwd");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		// The phone comes from the current user. An empty value blocks the code request in onClick
		// with a toast.
		phoneNum = ZCApplication.getInstance().getCurrentUser().getTelephone();
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		// The title reflects whether the inherited user already has a trade password.
		if (user.isTradePasswordStatus()) {
			titleBarView.setCenterTitleText("修改交易密码");
		} else {
			titleBarView.setCenterTitleText("设置交易密码");
		}
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		tv_binding_phone = (TextView) findViewById(R.id.tv_binding_phone);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		bt_get_identify_code = (Button) findViewById(R.id.bt_get_identify_code);
		bt_get_identify_code.setOnClickListener(this);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);

		tv_binding_phone.setText(phoneNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_identify_code:
			// The checks run in order: a phone is bound, then the network is connected. The
			// countdown starts before the request is sent and keeps running whatever the request
			// returns.
			if (!StringUtil.isNullOrEmpty(phoneNum)) {
				if (PhoneUtil.isNetworkConnected(TransPWDActivity.this)) {
					CountDownUtil countDownUtil = new CountDownUtil(
							bt_get_identify_code, getString(R.string.string_identify_code), 180, 1);
					countDownUtil.start();
					getIdentifyCode();
				} else {
					ToastUtil.showMessage(TransPWDActivity.this,
							getString(R.string.string_net_error));
				}
			} else {
				ToastUtil.showMessage(TransPWDActivity.this,
						"请绑定手机");
			}
			break;

		case R.id.bt_confirm:
			checkConfirm();
			break;
		}
	}

	/**
	 * Each check shows a toast and stops at the first failure. Only the code is trimmed, so spaces
	 * in the passwords count toward the length. Example: "abc12" (5 characters) fails as too
	 * short, and a 21-character password fails as too long. "abc123" with the confirmation
	 * "abc124" fails as a mismatch, while lengths 6 to 20 with matching entries are posted.
	 */
	private void checkConfirm() {
		identifyCode = et_identify_code.getText().toString().trim();
		newPWD = et_new_pwd.getText().toString();
		pwdConfirm = et_pwd_confirm.getText().toString();
		if (StringUtil.isNullOrEmpty(identifyCode)) {
			ToastUtil.showMessage(TransPWDActivity.this,
					getString(R.string.string_identify_code_null));
		} else if (StringUtil.isNullOrEmpty(newPWD)) {
			ToastUtil.showMessage(TransPWDActivity.this,
					"请输入密码");
		} else if (newPWD.length() < 6) {
			ToastUtil.showMessage(TransPWDActivity.this,
					"密码不能小于6位");
		} else if (newPWD.length() > 20) {
			ToastUtil.showMessage(TransPWDActivity.this,
					"密码不能大于20位");
		} else if (StringUtil.isNullOrEmpty(pwdConfirm)) {
			ToastUtil.showMessage(TransPWDActivity.this,
					"请输入确认密码");
		} else if (!newPWD.equals(pwdConfirm)) {
			ToastUtil.showMessage(TransPWDActivity.this,
					"两次输入密码不一致");
		} else {
			postModifyPWD(phoneNum, identifyCode, newPWD);
		}
	}
    
	/**
	 * Posts an empty parameter set. On success it shows the server's info text whatever the
	 * status, and re-logs in when the url equals Constants.PHPSESSION_ERROR.
	 */
	private void getIdentifyCode() {
		RequestParams params = new RequestParams();
		HttpUtil.post("http://www.demoapp.example/weixin/index.php?s=/App/Myaccount/sendSMS", params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("验证码获取", content);
						if(content != null){
							BaseData baseData = FastJsonUtil.parseObject(content, BaseData.class);
							if(baseData != null){
								ToastUtil.showMessage(TransPWDActivity.this, baseData.getInfo());
								if(baseData.getUrl() != null && baseData.getUrl().equals(Constants.PHPSESSION_ERROR)){
									loginWeChat();
								}
							}
						}
					}
					
					@Override
				    public void onFailure(Throwable error) {
						super.onFailure(error);
						ToastUtil.showMessage(TransPWDActivity.this, getString(R.string.string_net_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * The loading dialog is dismissed in onFinish, which runs after both success and failure.
	 */
	private void postModifyPWD(String phoneNum,String identifyCode,String newPWD) {
		final LoadingDialog loadingDialog = new LoadingDialog(this, "");
		loadingDialog.show();

		RequestParams params = new RequestParams();
		params.put("telephone", phoneNum);
		params.put("validate_code", identifyCode);
		params.put("new_pass", newPWD);
		HttpUtil.post("https://www.demoapp.example/weixin/index.php?s=/App/Myaccount/trade_pass", params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("修改支付密码:", content);
				if(content != null){
					BaseData baseData = FastJsonUtil.parseObject(content, BaseData.class);
					if(baseData != null){
						ToastUtil.showMessage(TransPWDActivity.this, baseData.getInfo());
						// Status "1" marks success. The flag is set on the user, persisted, and
						// handed to the application so other screens read the updated user.
						if(baseData.getStatus().equals("1")){
							user.setTradePasswordStatus(true);
							user.save();
					    	ZCApplication.getInstance().setUser(user);
							// Putting the constant first makes a null extra fall into the else
							// branch instead of throwing.
							if("setting_trans_pwd".equals(settingTrans)){
								finishActivity();
							}else{
								// When not opened from settings, the binding-phone and real-name
								// screens are closed if they are on the stack, so finishing this
								// screen does not land on them.
								if (AppManager.getActivityManager(TransPWDActivity.this).hasActivity(
										BindingPhoneActivity.class.getName())) {
									AppManager.getActivityManager(TransPWDActivity.this).killActivity(BindingPhoneActivity.class);
								}
								if (AppManager.getActivityManager(TransPWDActivity.this).hasActivity(
										AuthNameActivity.class.getName())) {
									AppManager.getActivityManager(TransPWDActivity.this).killActivity(AuthNameActivity.class);
								}
								finishActivity();
							}

						}
						// The session check runs whether or not the status was "1".
						if(baseData.getUrl() != null && baseData.getUrl().equals(Constants.PHPSESSION_ERROR)){
							loginWeChat();
						}
					}
				}
				
			}
			
			@Override
	        public void onFailure(int statusCode, Header[] headers,
	                Throwable error, String content) {
	            super.onFailure(statusCode, headers, error, content);
	            ToastUtil.showMessage(TransPWDActivity.this, getString(R.string.string_net_error));
	        }

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});

	}
}
