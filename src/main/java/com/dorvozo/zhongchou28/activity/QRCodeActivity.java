/*
 * Shows the user's QR code as an image instead of a web page. initView downloads the image bytes
 * through HttpUtil.downImage, decodes them into a Bitmap and puts it in iv_qr. A loading dialog is
 * closed when the request ends. The download starts whatever the result of the network check,
 * which only toggles visibility.
 */
package com.dorvozo.zhongchou28.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.BinaryHttpResponseHandler;

public class QRCodeActivity extends BaseActivity {

	private ImageView iv_qr;
	private LinearLayout layout_webview_error;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_qr);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setCenterTitleText(getString(R.string.string_qr_code));
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		iv_qr = (ImageView) findViewById(R.id.iv_qr);

		layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);
		if (PhoneUtil.isNetworkConnected(QRCodeActivity.this)) {
			iv_qr.setVisibility(View.VISIBLE);
			layout_webview_error.setVisibility(View.GONE);
		} else {
			iv_qr.setVisibility(View.GONE);
			layout_webview_error.setVisibility(View.VISIBLE);
		}

		// Dismissed in onFinish, which the loopj handler calls after both success and failure.
		final LoadingDialog loadingDialog = new LoadingDialog(this, "");
		HttpUtil.downImage("http://www.app.example/weixin/index.php?s=/App/Ucenter/myQR",
				new BinaryHttpResponseHandler() {
					@Override
					public void onSuccess(byte[] binaryData) {
						super.onSuccess(binaryData);
						// decodeByteArray returns null for bytes that are not an image, and
						// setImageBitmap(null) then leaves the view empty.
						Bitmap bmp = BitmapFactory.decodeByteArray(binaryData,
								0, binaryData.length);
						iv_qr.setImageBitmap(bmp);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadingDialog.dismiss();
					}
				});
	}
}
