/*
 * Gates entry to the app behind a drawn unlock pattern and offers an SMS phone check as a
 * fallback. Each drawn pattern is compared with the one stored under "lockPWD" in shared
 * preferences. Wrong attempts lower a persisted counter, and when it reaches zero the pattern
 * input is disabled and a dialog asks for a phone number and code. The dialog's buttons route back
 * through onClick to validate the input and post two HTTP requests: one sends the code, the other
 * verifies it. A correct pattern or a verified code resets the counter and opens MainActivity or
 * finishes this screen.
 */
package com.dorvozo.zhongchou28.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.util.AppManager;
import com.dorvozo.zhongchou28.util.CountDownUtil;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LockPatternView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener
{
    private static final String TAG = "LockActivity";
    private TextView mHint;
    private LockPatternView lockPatternView;
    private TextView mTryAgain;
    private List<LockPatternView.Cell> choosePattern;

    /**
     * Remaining pattern attempts; it is read from preferences with a default of 5, written back
     * after every wrong pattern, and reset to 5 when unlocking succeeds.
     */
    private int tryNum;
    /**
     * Holds the most recent dialog from showDialog; each call builds a new one and also rebinds
     * all the dialog widget fields below.
     */
    private Dialog dialog;
    private ImageView iv_cancel;
    private EditText et_phone_num;
    private EditText et_identify_code;
    private Button bt_get_identify_code;
    private Button bt_confirm;

    /**
     * Filled in by checkMobile as a side effect and read only after that method returns true.
     */
    private String phoneNum;
    private String identifyCode;

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.activity_lock);
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void initView()
    {
        mHint = (TextView) findViewById(R.id.tv_hint);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);

        mTryAgain = (TextView) findViewById(R.id.tv_try_again);
        mTryAgain.setOnClickListener(this);

        // A stored value of 0 means the attempts ran out in an earlier session, so the screen
        // starts with the SMS dialog and pattern input turned off.
        tryNum = (int) SharePreferenceUtil.getParam(this, "tryNum", 5);
        if (tryNum == 0)
        {
            showDialog();
            mHint.setText("获取验证码解锁");
            lockPatternView.disableInput();
        }
    }

    /**
     * 错误密码晃动效果
     */
    public Animation shakeAnimation(int CycleTimes)
    {
        // Moves the view up to 30 px along x only, and the cycle interpolator repeats that motion,
        // so shakeAnimation(5) gives five back-and-forth swings within the 500 ms duration.
        Animation translateAnimation = new TranslateAnimation(0, 30, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.bt_get_identify_code:
            // checkMobile also stores the trimmed number in phoneNum, which getIdentifyCode then
            // receives.
            if (checkMobile())
            {
                if (PhoneUtil.isNetworkConnected(this))
                {
                    // The countdown on the button starts before the request is sent and does not
                    // depend on the server's reply.
                    CountDownUtil countDownUtil = new CountDownUtil(bt_get_identify_code, getString(R.string.string_identify_code), 180, 1);
                    countDownUtil.start();

                    getIdentifyCode(phoneNum);
                } else
                {
                    ToastUtil.showMessage(this, getString(R.string.string_net_error));
                }
            }
            break;
        case R.id.bt_confirm:
            checkConfirm();
            break;
        // 尝试重新解锁
        case R.id.tv_try_again:
            // Opens a new dialog even while attempts remain, so the SMS route is available at any
            // time.
            showDialog();
            break;

        // 取消
        case R.id.iv_cancel:
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            break;
        }
    }

    @Override
    public void onPatternStart()
    {
        Log.d(TAG, "onPatternStart");
    }

    @Override
    public void onPatternCleared()
    {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
    {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern)
    {
        // 密码正确 进入app主界面 并清空数据
        if (LockPatternView.stringToPattern((String) SharePreferenceUtil.getParam(this, "lockPWD", "")).equals(pattern))
        {
            // 判断是否从loading页面进入，而不是从手机返回进入
            String isFromLoading = getIntent().getStringExtra("fromLoading");
            // Only a launch that carries the extra "fromLoading" moves on to MainActivity;
            // otherwise the activity just finishes and reveals whatever screen lies beneath it.
            if (isFromLoading != null && isFromLoading.equals("fromLoading"))
            {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                finish();
            } else
            {
                finish();

                overridePendingTransition(0, 0);
            }

            // Success restores the full attempt count and sets errorDate to a fixed baseline
            // value.
            SharePreferenceUtil.setParam(this, "tryNum", 5);
            SharePreferenceUtil.setParam(this, "errorDate", "1970-01-01");
        }
        // 密码错误
        else
        {
            mHint.setTextColor(getResources().getColor(R.color.color_red));
            mHint.setAnimation(shakeAnimation(5));
            // The pattern is shown in the wrong state and input stays on, and clearPattern removes
            // it after a short delay so the user sees the error first.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.enableInput();
            clearPattern();

            // The counter is decremented and saved before the hint is chosen, so restarting the
            // app does not give back attempts; for example, 5 becomes 4 and the hint reports 4
            // tries left.
            tryNum--;
            SharePreferenceUtil.setParam(this, "tryNum", tryNum);
            // 错误次数大于零
            if (tryNum > 0)
            {
                mHint.setText("密码错误，还可以输入" + tryNum + "次");
                SharePreferenceUtil.setParam(this, "errorDate", StringUtil.getCurrentDate());
            }
            // 错误次数等于零
            else if (tryNum == 0)
            {
                mHint.setText("没有机会咯");

                showDialog();
                lockPatternView.disableInput();
            }

        }
    }

    /**
     * 显示对话框
     */
    private void showDialog()
    {
        // Each call inflates a new view and rebinds every dialog field, so handlers always read
        // the widgets of the dialog currently shown.
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_binding_phone_dialog, null);
        dialog = new Dialog(this, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before its window gets the full-width layout and content view.
        // setCancelable(false) means back and outside taps do not close it, which leaves iv_cancel
        // as the only dismiss path in this class.
        dialog.show();
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        // 设置window宽高
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 设置布局文件
        window.setContentView(popView);

        iv_cancel = (ImageView) popView.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);

        et_phone_num = (EditText) popView.findViewById(R.id.et_phone_num);
        et_identify_code = (EditText) popView.findViewById(R.id.et_identify_code);
        bt_get_identify_code = (Button) popView.findViewById(R.id.bt_get_identify_code);
        bt_get_identify_code.setOnClickListener(this);
        bt_confirm = (Button) popView.findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(this);
    }

    /**
     * 点击提交按钮
     */
    private void checkConfirm()
    {
        if (checkMobile())
        {
            // The phone number is checked first, then the code; an empty code shows a toast and no
            // request is sent.
            identifyCode = et_identify_code.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(identifyCode))
            {
                ToastUtil.showMessage(LockActivity.this, getString(R.string.string_identify_code_null));
                return;
            }

            postBindingPhone(phoneNum, identifyCode);
        }
    }

    /**
     * 校验手机号码
     * 
     * @return 校验通过返回true，否则返回false
     */
    private boolean checkMobile()
    {
        // Reads et_phone_num, which is only assigned in showDialog, so this must run after a
        // dialog has been shown. An empty number and an invalid number each show their own toast
        // and return false.
        boolean result = false;
        phoneNum = et_phone_num.getText().toString().trim();
        // 判断手机号码是否为空
        if (StringUtil.isNullOrEmpty(phoneNum))
        {
            ToastUtil.showMessage(LockActivity.this, getString(R.string.string_phone_num_null));
            return result;
        }
        // 判断手机号码是否合法
        if (!StringUtil.isMobileNO(phoneNum))
        {
            ToastUtil.showMessage(LockActivity.this, getString(R.string.string_phone_num_illegal));
            return result;
        }
        result = true;
        return result;
    }

    /**
     * 获取手机验证码
     */
    private void getIdentifyCode(String phoneNum)
    {
        /** 请求类 */
        RequestParams requestParams = new RequestParams();
        // The server's response is parsed and its info message is shown as a toast whatever the
        // status. A network failure shows the generic network-error toast.
        requestParams.put("telephone", phoneNum);

        /** 请求过程 */
        HttpUtil.post("http://www.crowdfund-app.example/weixin/index.php?s=/App/Common/sendSMS", requestParams, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);

                Logger.e("验证码获取", content);

                if (content != null)
                {
                    BaseData baseData = FastJsonUtil.parseObject(content, BaseData.class);
                    if (baseData != null)
                    {
                        ToastUtil.showMessage(LockActivity.this, baseData.getInfo());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                super.onFailure(error);

                ToastUtil.showMessage(LockActivity.this, getString(R.string.string_net_error));
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }

    /**
     * 绑定手机号码
     * 
     * @param phoneNum 手机号码
     * @param identifyCode 验证码
     */
    private void postBindingPhone(String phoneNum, String identifyCode)
    {
        /** 请求类 */
        RequestParams requestParams = new RequestParams();
        requestParams.put("telephone", phoneNum);
        requestParams.put("checkcode", identifyCode);

        /** 请求过程 */
        HttpUtil.post("https://www.crowdfund-app.example/weixin/index.php?s=/App/Common/verifyCodeVerifyTwo", requestParams, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);

                Logger.e("绑定手机号", content);

                if (content != null)
                {
                    BaseData baseData = FastJsonUtil.parseObject(content, BaseData.class);
                    if (baseData != null)
                    {
                        // A status of "1" counts as verified: the stored pattern is cleared,
                        // lockState is set to false, and the counters are reset, so later launches
                        // no longer ask for the pattern.
                        if (baseData.getStatus().equals("1"))
                        {
                        	// 清空锁屏数据
                            SharePreferenceUtil.setParam(LockActivity.this, "lockPWD", "");
                            SharePreferenceUtil.setParam(LockActivity.this, "lockState", false);
                            SharePreferenceUtil.setParam(LockActivity.this, "tryNum", 5);
                            SharePreferenceUtil.setParam(LockActivity.this, "errorDate", "1970-01-01");

                            // The dialog is dismissed before this activity finishes, and
                            // MainActivity is then started with the same slide transition used
                            // after a correct pattern.
                            dialog.dismiss();
                            finishActivity();
                            // 返回主页
                            Intent intent = new Intent(LockActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }

                        // Shown for both a verified and a rejected code, so the server's info text
                        // is what tells the user why verification failed.
                        ToastUtil.showMessage(LockActivity.this, baseData.getInfo());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error)
            {
                super.onFailure(error);

                ToastUtil.showMessage(LockActivity.this, getString(R.string.string_net_error));
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the default back handling, AppManager is asked to finish all the activities it
        // tracks, and the exit plays with no animation.
        AppManager.getActivityManager(this).finishAllActivity();

        overridePendingTransition(0, 0);
    }

    /**
     * 延迟200毫秒，然后清空内容
     */
    private void clearPattern()
    {
        // A Handler created on the UI thread runs the clear 200 ms later on that same thread,
        // which leaves the wrong-pattern display visible for that long.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                lockPatternView.clearPattern();
            }
        }, 200);
    }

}
