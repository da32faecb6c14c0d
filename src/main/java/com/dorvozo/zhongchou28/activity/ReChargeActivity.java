/*
 * Reads a recharge amount typed by the user, checks it, and passes it on as a string extra to the
 * payment screen. initView wires up the title bar and the confirm button. onClick runs the checks
 * in order: empty input first, then the numeric test in isPositive. Only when both pass does it
 * start the next activity with a left-push transition.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 充值
 * Asks for the amount and opens YeePayActivity with it as the "money" extra. This screen stays
 * underneath; YeePayActivity closes it through AppManager once the payment has succeeded.
 */
public class ReChargeActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_recharge_money;
	private Button bt_recharge_confirm;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_re_charge);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText("充值");
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
		bt_recharge_confirm = (Button) findViewById(R.id.bt_recharge_confirm);
		bt_recharge_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_recharge_confirm: // 确认充值
			// The trimmed text is sent exactly as typed, so "  5.50 " becomes "5.50"; no rounding
			// or formatting happens here.
			String money = et_recharge_money.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(money)) {
				ToastUtil.showMessage(this, "请输入充值金额");
			} else if (!isPositive(money)) {
				ToastUtil.showMessage(this, "充值金额必须大于0");
			} else {
				Intent intent = new Intent(this, YeePayActivity.class);
				intent.putExtra("money", money);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	/** 金额是否为大于0的数字 */
	private boolean isPositive(String money) {
		try {
			// Any text Double.valueOf can parse counts, including forms such as "1e2"; "0", "-3"
			// and "NaN" give false because the comparison fails.
			return Double.valueOf(money) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
