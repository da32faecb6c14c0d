/*
 * First step of changing the bound phone number: it shows the user's current telephone, lets them
 * request an SMS code and submit that code for checking. Tapping the code button starts a
 * countdown on the button and posts a send request. Tapping confirm reads the typed code into
 * identifyCode and posts it together with the current telephone. When the reply has status "1",
 * the reply's token goes in an intent to ModifyFinishBindingPhoneActivity, which completes the
 * change. In both requests, a reply whose url equals Constants.PHPSESSION_ERROR triggers
 * loginWeChat.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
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
 * 修改绑定手机号（验证原手机号）
 * 
 */
public class ModifyBindingPhoneActivity extends BaseActivity implements OnClickListener
{
	private TextView tv_auth_phone_num;

	private EditText et_identify_code;

	private Button bt_get_identify_code;

	private Button bt_confirm;

	/**
	 * Filled by checkConfirm on each confirm tap and read straight after by onClick, so it always
	 * holds the text typed at the latest tap.
	 */
	private String identifyCode;

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_modify_binding_phone);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initView()
	{
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText("修改绑定手机号码");
		titleBarView.setOnBackClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				finishActivity();
			}
		});
		tv_auth_phone_num = (TextView) findViewById(R.id.tv_auth_phone_num);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		bt_get_identify_code = (Button) findViewById(R.id.bt_get_identify_code);
		bt_get_identify_code.setOnClickListener(this);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		// user comes from the base class; this same telephone is later posted as the number being
		// verified.
		tv_auth_phone_num.setText(user.getTelephone());
		// Success leads on to a second screen, so the confirm button carries the next-step label.
		bt_confirm.setText(getString(R.string.string_next));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_get_identify_code:
			// 没有网络连接
			if (!PhoneUtil.isNetworkConnected(this))
			{
				ToastUtil.showMessage(this, getString(R.string.string_net_error));
			}
			else
			{
				// A new countdown is created and started on every tap, before the request is sent,
				// so it runs even if the request later fails.
				CountDownUtil countDownUtil = new CountDownUtil(bt_get_identify_code, getString(R.string.string_identify_code), 180, 1);
				countDownUtil.start();
				// 获取验证码
				getIdentifyCode();
			}
			break;

		case R.id.bt_confirm:
			// checkConfirm stores the code as a side effect, so it must run before identifyCode is
			// passed on the next line.
			if (checkConfirm())
			{
				postBindingPhone(user.getTelephone(), identifyCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查确定信息
	 */
	private boolean checkConfirm()
	{
		boolean flag = true;
		identifyCode = et_identify_code.getText().toString();
		if (StringUtil.isNullOrEmpty(identifyCode))
		{
			ToastUtil.showMessage(this, getString(R.string.string_identify_code_null));
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取验证码
	 */
	private void getIdentifyCode()
	{
		// The params stay empty, so no phone number is sent with this request.
		RequestParams params = new RequestParams();
		HttpUtil.post("http://www.app.example/weixin/index.php?s=/App/Myaccount/sendSMS", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Logger.e("验证码获取", content);
				// Only a non-null body is parsed; a null body ends the handler without a message.
				if (content != null)
				{
					BaseData data = FastJsonUtil.parseObject(content, BaseData.class);
					if (data != null)
					{
						// After loginWeChat is called, the server's info text is still shown by
						// the next line.
						if (data.getUrl() != null && data.getUrl().equals(Constants.PHPSESSION_ERROR))
						{
							loginWeChat();
						}
						// The server's info is shown for every parsed reply, whether the send
						// worked or not.
						ToastUtil.showMessage(ModifyBindingPhoneActivity.this, data.getInfo());
					}
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				super.onFailure(error);
				ToastUtil.showMessage(ModifyBindingPhoneActivity.this, getString(R.string.string_net_error));
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}
		});
	}

	/**
	 * 校验原手机号验证码
	 */
	private void postBindingPhone(String phoneNum, String identifyCode)
	{
		// The dialog is dismissed in onFinish, so it closes after both success and failure.
		final LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.string_submiting));
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("telephone", phoneNum);
		params.put("checkcode", identifyCode);
		HttpUtil.post("https://www.app.example/weixin/index.php?s=/App/Common/verifyCodeVerify", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Logger.e("绑定手机号", content);
				BaseData data = FastJsonUtil.parseObject(content, BaseData.class);
				if (data != null)
				{
					// 校验成功，进入绑定新手机号
					if (data.getStatus().equals("1"))
					{
						// Verification passed: the server's token is handed to the next screen,
						// which posts it with the new number.
						Intent intent = new Intent(ModifyBindingPhoneActivity.this, ModifyFinishBindingPhoneActivity.class);
						intent.putExtra("token", data.getToken());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// This screen stays open beneath the next one, so the old code is cleared
						// in case the user comes back.
						et_identify_code.setText("");
					}
					else
					{
						ToastUtil.showMessage(ModifyBindingPhoneActivity.this, data.getInfo());
					}
					// The session check runs after the status branch, so a reply can both show its
					// info and start loginWeChat.
					if (data.getUrl() != null && data.getUrl().equals(Constants.PHPSESSION_ERROR))
					{
						loginWeChat();
					}
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				super.onFailure(error);
				ToastUtil.showMessage(ModifyBindingPhoneActivity.this, getString(R.string.string_net_error));
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}

}
