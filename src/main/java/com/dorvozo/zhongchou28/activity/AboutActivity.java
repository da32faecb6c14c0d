/*
 * Shows the about-us screen with a back button in the title bar and a phone entry that hands the
 * number to the dialer.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_about_us));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		findViewById(R.id.tv_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// places the call and no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
	}
}
