/*
 * Loads a payment page in a web view and catches its navigation to a balance link, showing a
 * native password panel filled from that link's query parameters instead. getParameter stores
 * those parameters in fields (pid, num, pay_message and three amounts), and submitPay later posts
 * them with the typed trade password. Before paying or recharging, the user is sent to phone
 * binding, name authentication or trade-password setup, whichever is the first one missing. A
 * successful payment closes this screen and, if open, the project detail screen.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.util.AppManager;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 确认支付
 * 
 */
public class ConfirmPayActivity extends BaseActivity implements OnClickListener {

	private CustomWebView wv_confirm_pay;
	/**
	 * Shared by every page load: shown in onPageStarted and dismissed in onPageFinished or
	 * onReceivedError.
	 */
	private LoadingDialog loadingDialog;

	// 输入密码支付界面
	private LinearLayout ll_pay;

	private TextView tv_available_money;
	private TextView tv_experience_money;
	private EditText et_pwd;
	private Button bt_confim_pay;

	private TextView tv_forgot_pwd;

	// 余额不足的支付界面
	private LinearLayout ll_money_less;
	private TextView tv_need_recharge_money;
	private Button bt_recharge;

	private String pid;
	private String num;
	/**
	 * Taken from the link's pay_message parameter and URL-decoded as UTF-8 before being posted.
	 */
	private String payMessage;
	/**
	 * Recharge shortfall as text, where exactly "0" hides the recharge panel.
	 */
	private String rechargeAmount;
	private String goldAmount;
	private String availableAmount;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_confirm_pay);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_confim_pay));
		titleBarView.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputManager();
				finishActivity();
			}
		});
		// Adds a pay-note entry to the title bar that slides in PayNoteActivity.
		titleBarView.setPayNoteVisible(View.VISIBLE);
		titleBarView.setOnPayNoteClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfirmPayActivity.this,PayNoteActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}
		});

		loadingDialog = new LoadingDialog(this, "");

		wv_confirm_pay = (CustomWebView) findViewById(R.id.wv_confirm_pay);

		// The page URL comes from the "confrim_pay" extra and gets its cookie set before it is
		// loaded.
		String url = getIntent().getStringExtra("confrim_pay");
		wv_confirm_pay.setCookie(url);
		wv_confirm_pay.loadUrl(url);
		wv_confirm_pay.setWebViewClient(new SimpleWebViewClient());

		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(this);
		tv_available_money = (TextView) findViewById(R.id.tv_available_money);
		tv_experience_money = (TextView) findViewById(R.id.tv_experience_money);

		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_confim_pay = (Button) findViewById(R.id.bt_confim_pay);
		bt_confim_pay.setOnClickListener(this);
		ll_money_less = (LinearLayout) findViewById(R.id.ll_money_less);
		tv_need_recharge_money = (TextView) findViewById(R.id.tv_need_recharge_money);
		bt_recharge = (Button) findViewById(R.id.bt_recharge);
		bt_recharge.setOnClickListener(this);
		tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
		tv_forgot_pwd.setOnClickListener(this);
		//设置忘记密码提示语
		if(user.isTradePasswordStatus()){
			tv_forgot_pwd.setText(getString(R.string.string_forgot_pwd));
		}else{
			tv_forgot_pwd.setText(getString(R.string.string_setting_pwd));
		}
	}

	/**
	 * 解析参数
	 */
	private void getParameter(String url) {

		// Missing keys come back as null from the map. For example,
		// "...&pid=12&num=2&rechargeAmount=0" gives pid "12", num "2" and rechargeAmount "0".
		HashMap<String, String> paramMap = StringUtil.getParameterMap(url);

		pid = paramMap.get("pid");
		num = paramMap.get("num");
		payMessage = paramMap.get("pay_message");
		try {
			// Turns percent-encoding and '+' back into text, e.g. "a+b%20c" becomes "a b c". On
			// UnsupportedEncodingException the raw value is kept and only the stack trace is
			// printed.
			payMessage = URLDecoder.decode(payMessage, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rechargeAmount = paramMap.get("rechargeAmount");
		availableAmount = paramMap.get("availableAmount");
		goldAmount = paramMap.get("goldAmount");
	}

	/**
	 * Turns web navigation into native UI and drives the shared loading dialog.
	 */
	private class SimpleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("url的地址：", url);
			// Only links containing "/App/Project/balance" fill the fields and open the password
			// panel.
			if (url != null && url.contains("/App/Project/balance")) {
				getParameter(url);

				tv_available_money.setText(availableAmount);
				tv_need_recharge_money.setText(rechargeAmount);
				tv_experience_money.setText(goldAmount);
				// Compared as a string, so only exactly "0" hides the panel; "0.00" would still
				// show it.
				if (rechargeAmount.equals("0")) {
					ll_money_less.setVisibility(View.GONE);
				} else {
					ll_money_less.setVisibility(View.VISIBLE);
				}
				ll_pay.setVisibility(View.VISIBLE);
				
				// Asks for the soft keyboard on the web view so the password can be typed straight
				// away.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
			// Returns true for every URL, so the web view never follows any link itself, and links
			// other than the balance link lead nowhere.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view,url,favicon);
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
		}


	}

	@Override
	public void onClick(View v) {
		// One intent is reused and given whatever target class the chosen branch needs.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_pay:
			// Tapping the panel's background closes it and the keyboard, but only while it is
			// showing.
			if(ll_pay.getVisibility() == View.VISIBLE){
				ll_pay.setVisibility(View.GONE);
				hideInputManager();				
			}
			break;
		case R.id.tv_forgot_pwd:
			//当用户未绑定手机时，跳转到绑定手机界面
			if(user.getTelephone().equals("")){
				intent.setClass(this, BindingPhoneActivity.class);
				intent.putExtra("setting_binding_phone", "setting_other");
				startActivity(intent);
			}else if (!user.isRealNameVerifyStatus()){
				//当用户未认证姓名时，跳转到认证姓名界面
				intent.setClass(this, AuthNameActivity.class);
				intent.putExtra("setting_auth_name", "setting_other");
				startActivity(intent);
			}else{
				//当用户绑定手机和姓名时则跳转到交易密码设置界面
				intent.setClass(this, TransPWDActivity.class);
				intent.putExtra("setting_trans_pwd", "setting_other");
				startActivity(intent);
			}
			// Clears the typed password and hides the panel, since the user is leaving this screen
			// for another one.
			et_pwd.setText("");
			jumpPage();
			break;
		case R.id.bt_confim_pay:
			String pwd = et_pwd.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(pwd)) {
				ToastUtil.showMessage(this,
						getString(R.string.string_trans_pwd_null));
			} else {
				//当用户未绑定手机时，跳转到绑定手机界面
				if(user.getTelephone().equals("")){
					intent.setClass(this, BindingPhoneActivity.class);
					intent.putExtra("setting_binding_phone", "setting_other");
					startActivity(intent);
					jumpPage();
				}else if (!user.isRealNameVerifyStatus()){
					//当用户未认证姓名时，跳转到认证姓名界面
					intent.setClass(this, AuthNameActivity.class);
					intent.putExtra("setting_auth_name", "setting_other");
					startActivity(intent);
					jumpPage();
				}else if(!user.isTradePasswordStatus()){
					//当用户未设置交易密码时，跳转到设置交易密码界面
					intent.setClass(this, TransPWDActivity.class);
					intent.putExtra("setting_trans_pwd", "setting_other");
					startActivity(intent);
					jumpPage();
				}else{
					submitPay(pid, num, payMessage, pwd);
				}
			}
			break;
		// Same checks as payment, ending at ReChargeActivity when all are met.
		case R.id.bt_recharge:
			//当用户未绑定手机时，跳转到绑定手机界面
			if(user.getTelephone().equals("")){
				intent.setClass(this, BindingPhoneActivity.class);
				intent.putExtra("setting_binding_phone", "setting_other");
				startActivity(intent);
			}else if (!user.isRealNameVerifyStatus()){
				//当用户未认证姓名时，跳转到认证姓名界面
				intent.setClass(this, AuthNameActivity.class);
				intent.putExtra("setting_auth_name", "setting_other");
				startActivity(intent);
			}else if(!user.isTradePasswordStatus()){
				//当用户未设置交易密码时，跳转到设置交易密码界面
				intent.setClass(this, TransPWDActivity.class);
				intent.putExtra("setting_trans_pwd", "setting_other");
				startActivity(intent);
			}else{
				intent.setClass(this, ReChargeActivity.class);
				startActivity(intent);
			}
			// Runs after every branch so the slide animation applies to whichever activity was
			// just started.
			jumpPage();
			break;
		}
	}

	/**
	 * Posts the order id, quantity, decoded message and password to the balance endpoint, with its
	 * own dialog covering the request.
	 */
	private void submitPay(String pid, String num, String pay_message,
			String trade_password) {
		final LoadingDialog dialog = new LoadingDialog(this,
				getString(R.string.string_submiting));
		dialog.show();
		RequestParams requestParams = new RequestParams();
		requestParams.put("pid", pid);
		requestParams.put("num", num);
		requestParams.put("pay_message", pay_message);
		requestParams.put("trade_password", trade_password);
		Logger.e("支付地址", "https://www.funding-demo.example/weixin/index.php?s=/App/Project/balance");
		HttpUtil.post("https://www.funding-demo.example/weixin/index.php?s=/App/Project/balance", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("支付结果", content);
				BaseData baseData = FastJsonUtil
						.parseObject(content, BaseData.class);
				if (baseData != null) {
					String status = baseData.getStatus();
					String info = baseData.getInfo();
					ToastUtil.showMessage(ConfirmPayActivity.this, info);
					// Status "1" closes this screen, then successBack also closes the project
					// detail screen.
					if (status.equals("1")) {
						finishActivity();
						successBack();
					} 
					// Checked apart from the status, so a session error sends the user to
					// loginWeChat even after the toast.
					if(baseData.getUrl().equals(Constants.PHPSESSION_ERROR)){//重新登录
						loginWeChat();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Logs the response body and shows the generic network error toast.
				super.onFailure(error, content);
				Logger.e("错误", content);
				ToastUtil.showMessage(ConfirmPayActivity.this,
						getString(R.string.string_net_error));
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 支付成功之后关闭项目详情
	 */
	private void successBack() {
		// Only asks AppManager to kill ProjectDetailActivity when it reports that activity as
		// present.
		if (AppManager.getActivityManager(this).hasActivity(
				ProjectDetailActivity.class.getName())) {
			AppManager.getActivityManager(this).killActivity(
					ProjectDetailActivity.class);
		}
		hideInputManager();
	}
	
	private void hideInputManager(){
		// Hides the keyboard using the password field's window token, then clears focus so it does
		// not reopen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
		et_pwd.clearFocus();		
	}
	
	private void jumpPage(){
		// Must follow startActivity directly so the slide animation applies to that launch. It
		// then hides the keyboard and the password panel.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		hideInputManager();
		ll_pay.setVisibility(View.GONE);
	}
	
}
