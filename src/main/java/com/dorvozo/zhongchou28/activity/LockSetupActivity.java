/*
 * Runs a gesture-password setup screen as a small step machine. In create mode the user draws a
 * pattern and then draws it again; if the two match, the pattern string is saved under "lockPWD"
 * in shared preferences and the activity finishes with result 13. In modify mode the drawing is
 * first compared with the stored pattern: a match switches lockState to create mode and restarts
 * the steps, and each mismatch lowers tryNum. When tryNum reaches zero, drawing is locked and a
 * dialog offers an SMS code check for the current user's phone; once the server accepts the code,
 * the stored pattern is cleared and the screen closes. The pattern view reports each finished
 * drawing to onPatternDetected, which sets step and calls updateView to redraw the hint, the
 * indicator and the input state.
 */
package com.dorvozo.zhongchou28.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.util.CountDownUtil;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LockIndicator;
import com.dorvozo.zhongchou28.view.LockPatternView;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码设置页面
 * 
 */
public class LockSetupActivity extends BaseActivity implements
		LockPatternView.OnPatternListener, View.OnClickListener {

	private static final String TAG = "LockSetupActivity";
	/** 手势设置界面的4个步骤 */
	private static final int STEP_1 = 1; // 开始
	private static final int STEP_2 = 2; // 第一次设置手势完成
	private static final int STEP_3 = 3; // 按下继续
	private static final int STEP_4 = 4; // 第二次设置手势完成
	/** 用户选择的手势图案序列 */
	private List<LockPatternView.Cell> choosePattern;
	/** 是否已确认完毕 */
	private boolean confirm = false;
	/** 当前步骤 */
	private int step;
	/** 九宫图 */
	private LockPatternView lockPatternView;
	/** 提示文本框 */
	private TextView mHint;
	/** 重新绘制 */
	private TextView mTryAgain;
	/** 指示器 */
	private LockIndicator mLockIndicator;
	/** 输错尝试次数 */
	private int tryNum = 5;
	/** 进入setup界面时的状态:创建、修改 */
	private String lockState;
	/**
	 * The dialog widgets below are assigned only in showDialog, so they stay null until the
	 * retries run out; onClick and checkConfirm reach them only through the dialog's own
	 * listeners.
	 */
	private Button bt_confirm;
	private EditText et_phone_num, et_identify_code;
	private ImageView iv_cancel;
	private Button bt_get_identify_code;
	private Dialog dialog;
	private String identifyCode;
	TextView tv_phone_num;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_lock_setup);
		// initView and onPatternDetected compare lockState with the two literal mode strings;
		// onPatternDetected treats any value other than the create string as modify mode.
		lockState = getIntent().getStringExtra("lockState");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
		titleBarView.setBackImageVisible(true);
		titleBarView.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		mHint = (TextView) findViewById(R.id.tv_hint);
		mTryAgain = (TextView) findViewById(R.id.tv_try_again);
		mTryAgain.setOnClickListener(this);
		// Both modes start at STEP_1, but only create mode calls updateView here; in modify mode
		// the hint asks for the old pattern and updateView first runs after that pattern matches.
		step = STEP_1;
		if (lockState.equals("创建")) {
			updateView();
			mTryAgain.setText("点击此处重新开始");
			titleBarView.setCenterTitleText("创建解锁密码");
		} else if (lockState.equals("修改")) {
			mHint.setText("请输入原来的密码");
			mTryAgain.setText("点击此处重新开始");
			titleBarView.setCenterTitleText("修改解锁密码");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Applies the UI for the current step. STEP_2 moves itself to STEP_3 and recurses, so after
	 * the first drawing the screen goes straight to the "draw again" state with the indicator
	 * showing the first pattern. STEP_4 reads confirm, which onPatternDetected sets before calling
	 * this method.
	 */
	private void updateView() {
		switch (step) {
		case STEP_1:
			mHint.setText("创建解锁密码");
			mHint.setTextColor(getResources().getColor(R.color.white));
			mLockIndicator.setVisibility(View.INVISIBLE);
			// Resetting choosePattern to null is what makes onPatternDetected treat the next
			// drawing as a new first pattern.
			choosePattern = null;
			confirm = false;
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_2:
			mLockIndicator.setVisibility(View.VISIBLE);
			lockPatternView.disableInput();
			step = STEP_3;
			updateView(); // 相当于 case STEP_3:
			break;
		case STEP_3:
			mTryAgain.setVisibility(View.VISIBLE);
			mHint.setText("请再次绘制手势密码");
			mHint.setTextColor(getResources().getColor(R.color.white));
			mLockIndicator.setPath(choosePattern);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_4:
			if (confirm) {
				lockPatternView.disableInput();
				lockPatternView.clearPattern();
				// 保存手势密码
				SharePreferenceUtil.setParam(this, "lockPWD",
						LockPatternView.patternToString(choosePattern));
				// The success dialog cannot be cancelled, so its OK button is the only way out;
				// that button sets result 13 and closes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("手势密码创建成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(13);
								finishActivity();
							}
						}).setCancelable(false).show();

			} else {
				// 与上次绘制不一致，提示重新绘制
				mHint.setText("与上一次绘制不一致，请重新绘制");
				mHint.setTextColor(getResources().getColor(R.color.color_red));
				// shakeAnimation(5) runs 5 cycles over 500 ms, about 100 ms per swing, moving the
				// hint between -30 and +30 px horizontally.
				mHint.setAnimation(shakeAnimation(5));
				// choosePattern is left set, so the next drawing is compared with the first
				// pattern again instead of starting over.
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.enableInput();
				clearPattern();

			}
			break;
		}
	}

	/**
	 * 延迟清除绘制的图案
	 */
	private void clearPattern() {
		// The Handler is created on the thread that calls this method, here the UI thread from the
		// pattern callbacks. The 200 ms delay keeps the wrong pattern visible briefly before it is
		// cleared.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
					@Override
					public void run() {
						lockPatternView.clearPattern();
					}
				}, 200);
	}

	/**
	 * 输错后左右移动
	 */
	public Animation shakeAnimation(int CycleTimes) {
		// Moves the view from 0 to 30 px on the x axis only; the CycleInterpolator turns that one
		// move into a back-and-forth swing.
		Animation translateAnimation = new TranslateAnimation(0, 30, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
		translateAnimation.setDuration(500L);
		return translateAnimation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_identify_code:
			if (PhoneUtil.isNetworkConnected(this)) {
				// The countdown starts on the button before the request is sent, so it runs even
				// if the request later fails.
				CountDownUtil countDownUtil = new CountDownUtil(
						bt_get_identify_code,
						getString(R.string.string_identify_code),
						180, 1);
				countDownUtil.start();
				getIdentifyCode();
			} else {
				ToastUtil.showMessage(LockSetupActivity.this,
						getString(R.string.string_net_error));
			}
			break;
		case R.id.bt_confirm:
			checkConfirm();
			break;
		case R.id.tv_try_again:
			// Restarting resets step to STEP_1, which also clears choosePattern and confirm inside
			// updateView, and hides the restart text until the next first drawing is made.
			step = STEP_1;
			updateView();
			mTryAgain.setVisibility(View.GONE);
			break;
		case R.id.iv_cancel:
			// Closing the dialog leaves pattern input disabled and tryNum at zero, so the user can
			// only leave the screen.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}
	}

	/**
	 * 在某个区域按下手指时的callback
	 */
	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	/**
	 * 清除绘制图案的callback
	 */
	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	/**
	 * 图案中添加一个点时的callback
	 */
	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	/**
	 * 绘制完成后的callback
	 */
	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		if (lockState.equals("创建")) {
			if (choosePattern == null) { // choosePattern还未赋值说明开始绘制选择的密码序列
				// This reads the launch extra rather than lockState. After a modify-mode check
				// lockState says create but the extra still says modify, so the stored password is
				// wiped here only when the screen was opened for creation; in the modify flow the
				// old password stays until STEP_4 saves the new one.
				if (getIntent().getStringExtra("lockState").equals("创建")) { // 修改时原密码保留到新密码确认
					SharePreferenceUtil.setParam(this,
							"lockPWD", "");
				}
				// A new ArrayList is built so that choosePattern holds its own list, unaffected by
				// later changes to the list passed in.
				choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
				Log.d(TAG, "choosePattern = "
						+ Arrays.toString(choosePattern.toArray()));
				step = STEP_2;
				updateView();
			} else { // 若choosePattern不为null，则说明进行密码序列的验证；若密码与上一次相同，confirm=true，否则为false

				Logger.e(TAG,
						"choosePattern = "
								+ Arrays.toString(choosePattern.toArray()));
				Logger.e(TAG,
						"pattern = " + Arrays.toString(pattern.toArray()));
				// List.equals needs the same size and pairwise-equal cells in the same order, so
				// the same cells drawn in a different order count as a mismatch.
				if (choosePattern.equals(pattern)) {
					Logger.d(TAG,
							"pattern = " + Arrays.toString(pattern.toArray()));
					confirm = true;
				} else {
					confirm = false;
				}
				step = STEP_4;
				updateView();
			}
		} else { // 当该activity启动状态为修改时，要验证保存的手势密码是否与绘制的密码序列一致，若一致则再次两次绘制确认

			String lockPWD = (String) SharePreferenceUtil.getParam(this,
					"lockPWD", "");
			// The stored string is turned back into a cell list and compared in order with the
			// drawing, in the same way as the create-mode check.
			if (LockPatternView.stringToPattern(lockPWD).equals(pattern)) {
				// 设置lockState=创建，并按创建步骤再次设置密码
				lockState = "创建";
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				updateView();
			} else {
				// 与原密码不一致，提示错误
				mLockIndicator.setPath(pattern);
				mLockIndicator.setVisibility(View.VISIBLE);
				mHint.setTextColor(getResources().getColor(R.color.color_red));
				mHint.setAnimation(shakeAnimation(5));
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.enableInput();

				// tryNum starts at 5: the first miss leaves 4 and the hint says 4 tries remain;
				// the fifth miss reaches 0, which disables input and opens the phone-check dialog.
				tryNum--;
				if (tryNum > 0)
					mHint.setText("密码错误，还可以输入" + tryNum + "次");
				else if (tryNum == 0) {
					mHint.setText("没有机会咯");
					lockPatternView.disableInput();
					showDialog();
				}
				clearPattern();
			}
		}
	}

	private void showDialog() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.layout_binding_phone_dialog, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// The dialog is made non-cancellable, so the back key cannot close it; only iv_cancel or a
		// successful code check does.
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setLayout(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setContentView(popView);
		iv_cancel = (ImageView) popView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);
		et_phone_num = (EditText) popView.findViewById(R.id.et_phone_num);
		et_phone_num.setVisibility(View.GONE);
		tv_phone_num = (TextView) popView.findViewById(R.id.tv_phone_num);
		tv_phone_num.setVisibility(View.VISIBLE);
		// The shown number comes from the current user, and checkConfirm sends that same number,
		// because the phone input field is hidden.
		tv_phone_num.setText("已验证手机："
				+ ZCApplication.getInstance().getCurrentUser().getTelephone());
		et_identify_code = (EditText) popView
				.findViewById(R.id.et_identify_code);
		bt_get_identify_code = (Button) popView
				.findViewById(R.id.bt_get_identify_code);
		bt_get_identify_code.setOnClickListener(this);
		bt_confirm = (Button) popView.findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
	}

	private void checkConfirm() {
		// The code is trimmed first, so input made only of spaces counts as empty and shows a
		// toast instead of sending a request.
		identifyCode = et_identify_code.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(identifyCode)) {
			ToastUtil.showMessage(this, getString(R.string.string_identify_code_null));
		} else {
			// The result is handled asynchronously in postBindingPhone's handler; nothing further
			// happens in this method.
			postBindingPhone(ZCApplication.getInstance().getCurrentUser().getTelephone(), identifyCode);
		}
	}

	private void getIdentifyCode() {
		RequestParams requestParams = new RequestParams();
		HttpUtil.post("http://www.app-server.example/weixin/index.php?s=/App/Myaccount/sendSMS", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("验证码获取", content);
						if (content != null) {
							BaseData baseData = FastJsonUtil.parseObject(
									content, BaseData.class);
							if (baseData != null) {
								ToastUtil.showMessage(LockSetupActivity.this,
										baseData.getInfo());
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						ToastUtil.showMessage(LockSetupActivity.this,
								getString(R.string.string_net_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void postBindingPhone(String phoneNum, String identifyCode) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("telephone", phoneNum);
		requestParams.put("checkcode", identifyCode);
		HttpUtil.post("https://www.app-server.example/weixin/index.php?s=/App/Common/verifyCodeVerifyTwo", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("绑定手机号", content);
						if (content != null) {
							BaseData baseData = FastJsonUtil.parseObject(
									content, BaseData.class);
							if (baseData != null) {
								// Only status "1" counts as a pass: it clears the stored pattern,
								// dismisses the dialog and closes the screen with no transition.
								// The server's info text is shown in either case.
								if (baseData.getStatus().equals("1")) {
									SharePreferenceUtil.setParam(LockSetupActivity.this,
											"lockPWD", "");
									dialog.dismiss();
									finish();
									overridePendingTransition(0, 0); // 取消动画
								}
								ToastUtil.showMessage(LockSetupActivity.this,
										baseData.getInfo());
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						ToastUtil.showMessage(LockSetupActivity.this,
								getString(R.string.string_net_error));
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
}
