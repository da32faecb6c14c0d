/*
 * Shows the project publish or edit web page, with its URL and an optional "from" marker read from
 * the launching Intent, in a custom WebView. initView depends on loadViewLayout having already
 * stored both extras. The WebViewClient handles every navigation itself: three URL fragments open
 * native screens, and any other URL is loaded into the same view. Image inputs on the page go
 * through the chrome client's openFileChooser overloads, which park the page's callback in
 * mUploadMessage and start a picker. onActivityResult then hands the pick to that callback and
 * clears it. The title-bar back button and the hardware back key both go through one confirmation
 * dialog.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.view.CustomAlertDialog;
import com.dorvozo.zhongchou28.view.CustomWebView;
import com.dorvozo.zhongchou28.view.ReleaseHintDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;

import java.io.File;

public class ProjectReleaseActivity extends BaseActivity {

	private CustomWebView wv_release_project;
	private LinearLayout layout_webview_error;
	/**
	 * Only tested for null: any value at all switches the title to the edit-project text.
	 */
	private String from;
	// 项目发布地址
	private String release_project_url;
	/**
	 * Request code that lets onActivityResult tell picker results apart from the login screen,
	 * which is started with 100.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending upload callback from the page. It holds one chooser at a time, since a new
	 * openFileChooser call overwrites it, and it is set to null after a single delivery.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_webview);
		release_project_url = getIntent().getStringExtra("release_project_url");
		Logger.e("release_project_url", release_project_url);

		from = getIntent().getStringExtra("from");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		if (from != null) {
			titleBarView.setCenterTitleText("编辑项目");
		} else {
			titleBarView
					.setCenterTitleText(getString(R.string.string_release_project));
		}
		titleBarView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitPublishDialog();
			}
		});

		@SuppressWarnings("unused")
		ReleaseHintDialog releaseHintDialog = new ReleaseHintDialog(this);

		wv_release_project = (CustomWebView) findViewById(R.id.wv_qr);
		// The cookie is set with the same URL before the first loadUrl call.
		wv_release_project.setCookie(release_project_url);
		wv_release_project.loadUrl(release_project_url);

		wv_release_project.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.e("url====", url);
				// Opens the native project list with release=releaseSuccess. This screen is not
				// finished, so it stays on the back stack.
				if (url.contains("Ucenter/Index/myProject")) {
					Intent intent = new Intent(ProjectReleaseActivity.this,
							ProjectActivity.class);
					intent.putExtra("release", "releaseSuccess");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (url.contains("/App/Project/terms")) {
					Intent intent = new Intent(ProjectReleaseActivity.this,
							PayNoteActivity.class);
					intent.putExtra("type", url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (url
						.contains(Constants.WEBVIEW_ERROR_URL)) {
					Intent intent = new Intent(ProjectReleaseActivity.this,
							WeChatLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 100);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		layout_webview_error = (LinearLayout) findViewById(R.id.layout_webview_error);
		// The network is checked once, at setup; the visibility set here is not changed again in
		// this class.
		if (PhoneUtil.isNetworkConnected(ProjectReleaseActivity.this)) {
			wv_release_project.setVisibility(View.VISIBLE);
			layout_webview_error.setVisibility(View.GONE);
		} else {
			wv_release_project.setVisibility(View.GONE);
			layout_webview_error.setVisibility(View.VISIBLE);
		}

		wv_release_project.setWebChromeClient(new CustomWebChromeClient());
	}

	/**
	 * The three overloads share one body and cover the different openFileChooser signatures
	 * WebView calls on different platform versions. acceptType and capture are ignored, so the
	 * picker is always limited to images.
	 */
	protected class CustomWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "Image Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "Image Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "Image Browser"),
					FILECHOOSER_RESULTCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (requestCode == FILECHOOSER_RESULTCODE) {
			// No callback is waiting, so the pick has nowhere to go.
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled pick gives null, and null is still passed on so the page's file input is
			// released. For example, resultCode RESULT_CANCELED gives result = null, which leads
			// to onReceiveValue(null).
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			if (result != null) {
				String img_path = getRealPathFromURI(result);
				// The chosen content URI is turned into a file path and then a file URI before it
				// is passed to the page; a provider that gives no file path passes its URI as it is.
				mUploadMessage.onReceiveValue(img_path == null ? result : Uri.fromFile(new File(img_path)));
			} else {
				mUploadMessage.onReceiveValue(result);
			}
			// Cleared so the same callback is never invoked a second time.
			mUploadMessage = null;
		}
	}

	/**
	 * Returns the file path from the first row, or null, for use by onActivityResult.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		// Queries only the media DATA column; the result stays null when the provider answers no
		// cursor, no rows or no such column.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null) {
			return res;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index >= 0 && cursor.moveToFirst()) {
			res = cursor.getString(column_index);
		}
		// Closed on every path that obtained a cursor.
		cursor.close();
		return res;
	}

	/**
	 * Confirm dismisses the dialog and finishes the screen through finishActivity; cancel only
	 * dismisses it. The listener is attached right after show().
	 */
	private void quitPublishDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(this, "放弃发布项目",
				getString(R.string.string_confrim),
				getString(R.string.string_cancel));
		dialog.show();
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {
			@Override
			public void clickConfirm() {
				dialog.dismiss();
				finishActivity();
			}

			@Override
			public void clickCancel() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitPublishDialog();
		}

		return false;
	}
}
