/*
 * Lets the user switch the gesture lock on or off and open LockSetupActivity to create or change
 * the pattern. State is kept in shared preferences, with "lockState" for the switch and "lockPWD"
 * for the saved pattern. onResume picks the row label from whether lockPWD is empty. A successful
 * setup result marks the pattern as saved and turns the lock on.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.dorvozo.zhongchou28.view.switchbutton.SwitchButton;

public class GesturePWDManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int LOCK_PWD_REQUEST_CODE = 104;

	private SwitchButton sb_pwd;
	private RelativeLayout rl_manager;
	private TextView tv_update;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_gesture_manager);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_gesture_pwd_manager));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		this.sb_pwd = (SwitchButton) findViewById(R.id.sb_pwd);
		// The switch starts from the stored lockState, which defaults to false.
		this.sb_pwd.setChecked((Boolean) SharePreferenceUtil
				.getParam(this, "lockState", false));
		this.sb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the switch on stores true only if a non-empty lockPWD already exists;
				// otherwise false is stored. The switch itself stays checked, so rl_manager can
				// still open setup to create a pattern.
				if (isChecked
						&& !SharePreferenceUtil
								.getParam(GesturePWDManagerActivity.this,
										"lockPWD", "").equals("")) {
					SharePreferenceUtil.setParam(GesturePWDManagerActivity.this,
							"lockState", true);
				} else {
					SharePreferenceUtil.setParam(GesturePWDManagerActivity.this,
							"lockState", false);
				}
			}
		});
		this.rl_manager = (RelativeLayout) findViewById(R.id.rl_manager);
		this.rl_manager.setOnClickListener(this);
		this.tv_update = (TextView) findViewById(R.id.tv_update);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This is done in onResume so the label reflects a pattern saved in LockSetupActivity as
		// soon as the user returns.
		if (SharePreferenceUtil.getParam(this, "lockPWD", "").equals("")) {
			tv_update.setText("创建");
		} else {
			tv_update.setText("修改");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_manager:
			// Setup opens only while the switch is checked. The current label text travels as the
			// "lockState" extra.
			if (sb_pwd.isChecked()) {
				Intent intent = new Intent(GesturePWDManagerActivity.this,
						LockSetupActivity.class);
				intent.putExtra("lockState", tv_update.getText().toString());
				startActivityForResult(intent, LOCK_PWD_REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				ToastUtil.showMessage(GesturePWDManagerActivity.this,
						"请开启手势密码开关");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 13: result code from LockSetupActivity when the gesture password was saved
		if (requestCode == LOCK_PWD_REQUEST_CODE
				&& resultCode == 13) {
			// This covers the case where the switch was on but no pattern existed yet, so
			// lockState was still stored as false.
			tv_update.setText("修改");
			SharePreferenceUtil.setParam(GesturePWDManagerActivity.this,
					"lockState", true);
		}
	}
}
