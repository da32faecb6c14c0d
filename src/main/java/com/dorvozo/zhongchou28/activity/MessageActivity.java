/*
 * Shows the message notification screen from activity_message with a titled bar whose back button
 * calls finishActivity; initData loads nothing.
 */
package com.dorvozo.zhongchou28.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.view.TitleBarView;

/**
 * 消息通知
 */
public class MessageActivity extends BaseActivity {
	/**
	 * 没有数据显示
	 */
	private LinearLayout layout_no_data;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_message);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		// 标题
		final TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		// 显示返回图标
		titleBarView.setBackImageVisible(true);
		// The title comes from the string_message resource, unlike the literal title in the
		// merchant screen.
		titleBarView.setCenterTitleText(getString(R.string.string_message));
		/**
		 * 返回按钮点击事件
		 */
		titleBarView.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

}
