/*
 * Shows the user's account balances, fetched from the server on every resume while a network is
 * up, otherwise read back from the locally stored copy. A parsed response replaces the stored
 * first AccountBean row and fills the five money fields. The url from the latest response gates
 * every tap: when it equals the session-error constant, the tap opens WeChat login instead of its
 * target. Recharge and withdraw also need a bound phone, real-name verification and a trade
 * password, checked in that order.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.AccountBean;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.DialogUitl;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.litepal.crud.DataSupport;

/**
 * 我的财富
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Latest data from the server or the local store; null until one of them supplies it, which
	 * the pie tap checks.
	 */
	private AccountBean accountBean;

	/** 账户余额总额 */
	private TextView tv_total_money;
	/** 饼状图 */
	private ImageView iv_pie;
	private TextView tv_accont_money01;
	private TextView tv_accont_money02;
	private TextView tv_accont_money03;
	private TextView tv_accont_money04;
	private Button bt_recharge;
	private Button bt_crash;

	private RelativeLayout rl_recharge_his;
	private RelativeLayout rl_invest_his;
	private RelativeLayout rl_incom_his;
	private RelativeLayout rl_crash_his;
	
	/**
	 * Only the first request shows a loading dialog; later resumes refresh the numbers without
	 * one.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set only from a parsed response, so it stays null (taps work normally) until then and keeps
	 * the last response's value afterwards.
	 */
	private String errorURL;
	private LoadingDialog loadingDialog = null;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_account);
	}

	@Override
	protected void initData() {
	}

	/**
	 * 请求账户数据
	 */
	private void initNet() {
		if (isFirstLoad && loadingDialog == null) { // 首次请求未完成时再回到本页不再另开一个
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.show();
		}
		HttpUtil.get("http://api.crowdfund.example/weixin/index.php?s=/App/Myaccount/lists", new AsyncHttpResponseHandler() {

			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("Account:", content);
				if (!StringUtil.isNullOrEmpty(content)) {
					// A response that does not parse to an object leaves the old data and the
					// screen unchanged.
					accountBean = FastJsonUtil.parseObject(content, AccountBean.class);
					if (null != accountBean) {
						errorURL = accountBean.getUrl(); // 保存请求错误的URL
						// Deletes the stored first row before saving the new data, because the
						// offline branch in onResume reads back only the first row.
						AccountBean accountBeanDB = DataSupport.findFirst(AccountBean.class);
						if (accountBeanDB != null) {
							accountBeanDB.delete();
						}
						
						accountBean.save();
						
						setAccountData();
					}
				}
			}

			public void onFailure(Throwable error) {
				super.onFailure(error);
				ToastUtil.showMessage(AccountActivity.this, getString(R.string.string_net_error));
			}

			public void onFinish() {
				super.onFinish();
				// Dismissed here so the dialog closes on success and on failure alike; clearing
				// the flag stops later requests from opening a new one.
				if (isFirstLoad) {
					loadingDialog.dismiss();
					isFirstLoad = false;
				}
			}

		});
	}

	/**
	 * Shows the strings as the server formatted them; no parsing or rounding happens here.
	 */
	private void setAccountData() {
		tv_total_money.setText(accountBean.getTotal_amount()); // 账户余额
		tv_accont_money01.setText(accountBean.getAvailable_amount()); // 可用余额
		tv_accont_money02.setText(accountBean.getIncome()); // 累计收益
		tv_accont_money03.setText(accountBean.getFrozen_amount()); // 冻结余额
		tv_accont_money04.setText(accountBean.getAmount()); // 累计投资
	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_my_account));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		iv_pie = (ImageView) findViewById(R.id.iv_pie);
		iv_pie.setOnClickListener(this);
		tv_accont_money01 = (TextView) findViewById(R.id.tv_accont_money01);
		tv_accont_money02 = (TextView) findViewById(R.id.tv_accont_money02);
		tv_accont_money03 = (TextView) findViewById(R.id.tv_accont_money03);
		tv_accont_money04 = (TextView) findViewById(R.id.tv_accont_money04);
		bt_recharge = (Button) findViewById(R.id.bt_recharge);
		bt_crash = (Button) findViewById(R.id.bt_crash);
		rl_recharge_his = (RelativeLayout) findViewById(R.id.rl_recharge_his);
		rl_invest_his = (RelativeLayout) findViewById(R.id.rl_invest_his);
		rl_incom_his = (RelativeLayout) findViewById(R.id.rl_incom_his);
		rl_crash_his = (RelativeLayout) findViewById(R.id.rl_crash_his);
		bt_recharge.setOnClickListener(this);
		bt_crash.setOnClickListener(this);
		rl_recharge_his.setOnClickListener(this);
		rl_invest_his.setOnClickListener(this);
		rl_incom_his.setOnClickListener(this);
		rl_crash_his.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all cases; each case sets only its own target class before
		// starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_recharge: // 充值
			// The session check comes before the profile checks, so an expired session never
			// reaches the phone, real-name or trade-password dialogs.
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			if (checkReChargeAndCrash()) {
				intent.setClass(this, ReChargeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.bt_crash: // 提现
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			if (checkReChargeAndCrash()) {
				intent.setClass(this, CrashActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.iv_pie:
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			// Opens the pie chart only when data exists and the total is not exactly the string
			// "￥0.00"; any other spelling of zero still passes.
			if(accountBean == null || accountBean.getTotal_amount().equals("￥0.00")) {
				break;
			}
			// Passes the whole bean as an extra so the chart screen needs no request of its own.
			intent.putExtra("AccountBean", accountBean);
			intent.setClass(this, PieChartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_recharge_his: // 充值记录
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			intent.setClass(this, HistoryRechargeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_invest_his: // 投资记录
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			intent.setClass(this, HistoryInvestActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_incom_his: // 收益记录
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			intent.setClass(this, HistoryIncomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_crash_his: // 提现记录
			if(errorURL != null && errorURL.equals(Constants.PHPSESSION_ERROR)){
				loginWeChat();
				break;
			}
			intent.setClass(this, HistoryCrashActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops at the first missing step and shows only that step's dialog: for example, a user with
	 * a phone but no real-name verification gets the auth-name dialog and false. Returns true only
	 * when all three checks pass.
	 */
	private boolean checkReChargeAndCrash() {
		boolean flag = false;
		if (user.getTelephone().equals("")) {
			DialogUitl.showBindingPhoneDialog(this);
		} else if (!user.isRealNameVerifyStatus()) {
			DialogUitl.showAuthNameDialog(this);
		} else if (!user.isTradePasswordStatus()) {
			DialogUitl.showTransPWDDialog(this);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume because BaseActivity sets the user only once in onCreate, while
		// other screens such as real-name verification update the current user.
		user = ZCApplication.getInstance().getCurrentUser();
		// 判断是否连接网络
		if (PhoneUtil.isNetworkConnected(this)) {
			initNet();
		} else {
			// Offline with nothing stored leaves the fields as the layout defines them.
			accountBean = DataSupport.findFirst(AccountBean.class);
			if(accountBean != null) {
				setAccountData();
			}
		}
	}

}
