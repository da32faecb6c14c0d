/*
 * Second step of changing the bound number: it takes the token from the first step, plus a new
 * number and its SMS code, and posts all three to make the change. checkMobile validates the new
 * number and stores it in newPhoneNum, which is used by both the send-code request and the final
 * submit. On status "1" the new number is set on user, saved, and set on the application instance.
 * The first-step screen is killed if it is still open, and this screen finishes. As in the first
 * step, replies whose url equals Constants.PHPSESSION_ERROR trigger loginWeChat.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 完成绑定手机
 * 
 */
public class ModifyFinishBindingPhoneActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Token from the first step's verify reply; getStringExtra gives null when the "token" extra
	 * is absent.
	 */
	private String token;

	private TextView tv_auth_phone_num;

	private EditText et_new_phone_num;

	private EditText et_identify_code;

	private Button bt_get_identify_code;

	private Button bt_confirm;

	/**
	 * Set by checkMobile; the success handler of postBindingPhone saves this field, not the posted
	 * argument.
	 */
	private String newPhoneNum;

	private String identifyCode;

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_modify_finish_binding_phone);
		// The token is read while the layout is set, before initView runs its setup.
		token = this.getIntent().getStringExtra("token");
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
		et_new_phone_num = (EditText) findViewById(R.id.et_new_phone_num);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		bt_get_identify_code = (Button) findViewById(R.id.bt_get_identify_code);
		bt_get_identify_code.setOnClickListener(this);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		// Shows the old, still-bound number above the field for the new one.
		tv_auth_phone_num.setText(user.getTelephone());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_get_identify_code:
			// An empty or malformed number gets a message here, and no countdown starts and no
			// request is sent.
			if (checkMobile())
			{
				// 没有网络连接
				if (!PhoneUtil.isNetworkConnected(this))
				{
					ToastUtil.showMessage(this, getString(R.string.string_net_error));
				}
				else
				{
					// The countdown starts only once the number is valid and the network is up.
					CountDownUtil countDownUtil = new CountDownUtil(bt_get_identify_code, getString(R.string.string_identify_code), 180, 1);
					countDownUtil.start();
					// 获取验证码
					getIdentifyCode(newPhoneNum);
				}
			}
			break;

		case R.id.bt_confirm:
			// checkConfirm returns nothing: it either shows a message or posts the change itself.
			checkConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查确定信息
	 */
	private void checkConfirm()
	{
		if (checkMobile())
		{
			// The code is trimmed, so a code made only of spaces counts as empty.
			identifyCode = et_identify_code.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(identifyCode))
			{
				ToastUtil.showMessage(this, getString(R.string.string_identify_code_null));
			}
			else
			{
				postBindingPhone(newPhoneNum, identifyCode, token);
			}
		}
	}

	/**
	 * 检查手机号
	 */
	private boolean checkMobile()
	{
		// flag stays false unless both checks pass.
		boolean flag = false;
		newPhoneNum = et_new_phone_num.getText().toString().trim();
		// The empty check comes first, so each tap shows at most one of the two messages.
		if (StringUtil.isNullOrEmpty(newPhoneNum))
		{
			ToastUtil.showMessage(this, getString(R.string.string_phone_num_null));
		}
		else if (!StringUtil.isMobileNO(newPhoneNum))
		{
			ToastUtil.showMessage(this, getString(R.string.string_phone_num_illegal));
		}
		else
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取验证码
	 */
	private void getIdentifyCode(String phoneNum)
	{
		RequestParams params = new RequestParams();
		// Unlike the first step, the new number is sent, so the code goes to the phone being
		// bound.
		params.put("telephone", phoneNum);
		HttpUtil.post("http://www.app.example/weixin/index.php?s=/App/Myaccount/sendPhoneVerify", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Logger.e("验证码获取", content);
				if (content != null)
				{
					BaseData data = FastJsonUtil.parseObject(content, BaseData.class);
					if (data != null)
					{
						// A session error starts loginWeChat; the info text is still shown
						// afterwards.
						if (data.getUrl() != null && data.getUrl().equals(Constants.PHPSESSION_ERROR))
						{
							loginWeChat();
						}
						ToastUtil.showMessage(ModifyFinishBindingPhoneActivity.this, data.getInfo());
					}
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				super.onFailure(error);
				ToastUtil.showMessage(ModifyFinishBindingPhoneActivity.this, getString(R.string.string_net_error));
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}
		});
	}

	/**
	 * 绑定手机号
	 */
	private void postBindingPhone(String phoneNum, String identifyCode, String token)
	{
		// Dismissed in onFinish, so the dialog closes whatever the outcome.
		final LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.string_submiting));
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("telephone", phoneNum);
		params.put("checkcode", identifyCode);
		// The first step's token is sent along with the new number and its code.
		params.put("token", token);
		HttpUtil.post("https://www.app.example/weixin/index.php?s=/App/Myaccount/editPhoneVerify", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Logger.e("绑定手机号", content);
				if (content != null)
				{
					BaseData data = FastJsonUtil.parseObject(content, BaseData.class);
					if (data != null)
					{
						// 绑定成功
						if (data.getStatus().equals("1"))
						{
							// Success: the new number is written to user, saved, and put on the
							// application instance too.
							user.setTelephone(newPhoneNum);
							user.save();
							ZCApplication.getInstance().setUser(user);
							// 如果已经开启了修改手机绑定的流程，则销毁
							if (AppManager.getActivityManager(ModifyFinishBindingPhoneActivity.this).hasActivity(ModifyBindingPhoneActivity.class.getName()))
							{
								// Kills the first-step screen so going back does not land on a
								// finished flow.
								AppManager.getActivityManager(ModifyFinishBindingPhoneActivity.this).killActivity(ModifyBindingPhoneActivity.class);
							}
							// Finishes with a right-push animation, the reverse of how the first
							// step opened this screen.
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						// The server's info is shown for both success and failure replies.
						ToastUtil.showMessage(ModifyFinishBindingPhoneActivity.this, data.getInfo());
						if (data.getUrl() != null && data.getUrl().equals(Constants.PHPSESSION_ERROR))
						{
							loginWeChat();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				super.onFailure(error);
				ToastUtil.showMessage(ModifyFinishBindingPhoneActivity.this, getString(R.string.string_net_error));
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Closing the dialog here covers the paths through both onSuccess and onFailure.
				loadingDialog.dismiss();
			}
		});
	}

}
