/*
 * Shows the card-coupon screen's layout under a title bar whose back arrow closes the screen. No
 * data is loaded.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 卡券
 * 
 */
public class CardCouponActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_card_cuopon);
	}

	/**
	 * Left empty because the screen has no data to prepare.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		// The title comes from string_my_card_coupon, and the back arrow is made visible and wired
		// to finishActivity.
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_my_card_coupon));
		titleBarView.setOnBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

}
