/*
 * Drives the member page: the user's profile and balances, WeChat login, the account menu and
 * cache clearing. onResume picks the path. Online with a stored session cookie, initNet fetches
 * the profile, keeps it as the saved MemberInfo row and shows it. Online without a cookie, login
 * trades the stored app_code for a session, saves the new User and then calls initNet. With no
 * user, the login overlay is shown. Offline, the last saved profile is shown. The errorURL from
 * initNet then decides whether menu taps open screens or bring the overlay back.
 */
package com.dorvozo.zhongchou28.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.activity.AboutActivity;
import com.dorvozo.zhongchou28.activity.AccountActivity;
import com.dorvozo.zhongchou28.activity.CardCouponActivity;
import com.dorvozo.zhongchou28.activity.CrashActivity;
import com.dorvozo.zhongchou28.activity.MessageActivity;
import com.dorvozo.zhongchou28.activity.ProjectActivity;
import com.dorvozo.zhongchou28.activity.ReChargeActivity;
import com.dorvozo.zhongchou28.activity.RedWalletActivity;
import com.dorvozo.zhongchou28.activity.SafeCenterActivity;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.MemberInfo;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.DataCleanManager;
import com.dorvozo.zhongchou28.util.DialogUitl;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.LoginAnimUitl;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.RandomUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.CircleImageView;
import com.dorvozo.zhongchou28.view.CustomAlertDialog;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.litepal.crud.DataSupport;

public class MemberFragment extends Fragment implements View.OnClickListener {
	private CircleImageView iv_user_pic;
	private TextView tv_user_nick_name, tv_today_income, tv_user_balance,
			tv_experience_money;
	private Button bt_recharge, bt_crash;
	private RelativeLayout rl_my_project, rl_message, rl_card_coupon,
			rl_red_wallet, rl_wallet, rl_safe_center, rl_about_us,
			rl_clear_cache, rl_login_bg;
	private TextView tv_cache_size;
	public LinearLayout ll_wechat_anim;
	private LinearLayout ll_wechat_login;
	private MemberInfo memberInfo;
	/**
	 * The url field of the last parsed profile, and null until initNet succeeds; so before that
	 * every menu entry opens without the session check.
	 */
	private String errorURL;
	// 微信登陆API
	private IWXAPI api;
	
	private File appCacheDir;
	private File webviewCacheDir; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The WeChat API is created and registered with the app id each time the view is built;
		// onClick uses it to check the app is installed and weChatLogin sends through it.
		api = WXAPIFactory.createWXAPI(getActivity(), Constants.WECHAT_APP_ID, true);
		api.registerApp(Constants.WECHAT_APP_ID);
		
		// Below KitKat the web cache is looked for under the files directory as "webcache"; from
		// KitKat on, under the package's data directory as "app_webview/Cache".
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			appCacheDir =new File(getActivity().getFilesDir().getAbsolutePath(),"/webcache");
		}else{
			appCacheDir =new File("/data/data/"+ getActivity().getPackageName(), "/app_webview/Cache");
		}
		// The whole app cache directory; its size is added to appCacheDir's for the shown total,
		// and clearWebViewCache deletes it.
		webviewCacheDir = new File(getActivity().getCacheDir().getAbsolutePath());
		
		View rootView = inflater.inflate(R.layout.fragment_member, container,
				false);
		findView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MemberFragment.class.getSimpleName());
		// Each branch reads getCookie with equals, so a stored user must have a non-null cookie,
		// and "" means no session.
		if (PhoneUtil.isNetworkConnected(getActivity())) {
			if (ZCApplication.getInstance().getCurrentUser() != null) {
				if (!ZCApplication.getInstance().getCurrentUser().getCookie()
						.equals("")) {
					initNet();
					rl_login_bg.setVisibility(View.GONE);
				} else {
					// With a user but no cookie, the saved app_code goes to login; if app_code is
					// null nothing is sent and the overlay stays as it was.
					if (ZCApplication.getInstance().getCurrentUser().getApp_code()!=null) {
						login(ZCApplication.getInstance().getCurrentUser().getApp_code());
					}
					
				}
			} else {
				loginAnim();
			}
		} else {
			// 无网络时显示本地保存的用户数据
			if (ZCApplication.getInstance().getCurrentUser() != null
					&& !ZCApplication.getInstance().getCurrentUser().getCookie()
							.equals("")) {
				rl_login_bg.setVisibility(View.GONE);

				// Offline, the page shows the row that the last successful initNet saved; with no
				// saved row the fields keep their layout text.
				memberInfo = DataSupport.findFirst(MemberInfo.class);
				if (memberInfo != null) {
					setMemberData();
				}
			} else {
				loginAnim();
			}
		}
		try {
			// Shows both folders' sizes added together; if measuring throws, the trace is printed
			// and the label keeps its old text.
			tv_cache_size.setText(DataCleanManager.getFormatSize((DataCleanManager.getFolderSize(appCacheDir) + DataCleanManager.getFolderSize(webviewCacheDir))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登陆动画
	 */
	private void loginAnim(){
		// Plays the WeChat button animation and shows the login overlay that covers the member
		// page.
		LoginAnimUitl.animationIn(getActivity(), ll_wechat_anim);
		rl_login_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化UI
	 * 
	 * @param rootView
	 */
	private void findView(View rootView) {

		iv_user_pic = (CircleImageView) rootView.findViewById(R.id.iv_user_pic);
		tv_user_nick_name = (TextView) rootView
				.findViewById(R.id.tv_user_nick_name);
		tv_today_income = (TextView) rootView
				.findViewById(R.id.tv_today_income);
		tv_user_balance = (TextView) rootView
				.findViewById(R.id.tv_user_balance);
		tv_experience_money = (TextView) rootView
				.findViewById(R.id.tv_experience_money);

		bt_recharge = (Button) rootView.findViewById(R.id.bt_recharge);
		bt_crash = (Button) rootView.findViewById(R.id.bt_crash);

		bt_recharge.setOnClickListener(this);
		bt_crash.setOnClickListener(this);

		rl_my_project = (RelativeLayout) rootView
				.findViewById(R.id.rl_my_project);
		rl_card_coupon = (RelativeLayout) rootView
				.findViewById(R.id.rl_card_coupon);
		rl_red_wallet = (RelativeLayout) rootView
				.findViewById(R.id.rl_red_wallet);
		rl_wallet = (RelativeLayout) rootView.findViewById(R.id.rl_wallet);
		rl_safe_center = (RelativeLayout) rootView
				.findViewById(R.id.rl_safe_center);
		rl_message = (RelativeLayout) rootView.findViewById(R.id.rl_message);
		rl_about_us = (RelativeLayout) rootView.findViewById(R.id.rl_about_us);
		rl_clear_cache = (RelativeLayout) rootView
				.findViewById(R.id.rl_clear_cache);
		tv_cache_size = (TextView) rootView.findViewById(R.id.tv_cache_size);

		rl_my_project.setOnClickListener(this);
		rl_card_coupon.setOnClickListener(this);
		rl_red_wallet.setOnClickListener(this);
		rl_wallet.setOnClickListener(this);
		rl_safe_center.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_clear_cache.setOnClickListener(this);

		rl_login_bg = (RelativeLayout) rootView.findViewById(R.id.rl_login_bg);
		rl_login_bg.setOnClickListener(this);
		ll_wechat_anim = (LinearLayout) rootView
				.findViewById(R.id.ll_wechat_anim);
		ll_wechat_login = (LinearLayout) rootView
				.findViewById(R.id.ll_wechat_login);
		ll_wechat_login.setOnClickListener(this);
	}

	private void initNet() {
		// The profile reply is parsed as MemberInfo; an empty or unparsable reply changes nothing
		// on screen.
		HttpUtil.get("https://www.crowdfund.example/weixin/index.php?s=/App/Ucenter/lists", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!StringUtil.isNullOrEmpty(content)) {
					Logger.e("用户信息：", content);
					memberInfo = FastJsonUtil.parseObject(content,
							MemberInfo.class);
					if (memberInfo != null) {
						errorURL = memberInfo.getUrl();
						// The first saved row is deleted before the new one is saved, so the
						// offline branch of onResume finds this latest profile.
						MemberInfo dbMemberInfo = DataSupport
								.findFirst(MemberInfo.class);
						if (dbMemberInfo != null) {
							dbMemberInfo.delete();
						}
						memberInfo.save();
						setMemberData();

						// The profile is saved and shown first, and only then does an
						// expired-session url bring the overlay back.
						if (errorURL != null
								&& errorURL
										.equals(Constants.PHPSESSION_ERROR)) {
							loginAnim();
						}
					}
				}

			}

			// A failed request leaves errorURL and the shown data as they were.
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 设置用户数据
	 */
	private void setMemberData() {
		// A null or empty head image address falls back to the default picture as the view's
		// background.
		if (memberInfo.getHeadimgurl() != null
				&& !memberInfo.getHeadimgurl().equals("")) {
			ImageLoader.getInstance().displayImage(memberInfo.getHeadimgurl(),
					iv_user_pic);
		} else {
			iv_user_pic
					.setBackgroundResource(R.drawable.icon_user_head_default);
		}
		tv_user_nick_name.setText(memberInfo.getNickname());
		tv_today_income.setText(memberInfo.getIncome());
		tv_user_balance.setText(memberInfo.getAvailable_amount());
		tv_experience_money.setText(memberInfo.getVirtual_amount());
	}

	/**
	 * 微信登陆
	 */
	private void weChatLogin() {
		SendAuth.Req req = new SendAuth.Req();
		// Asks WeChat for user-info scope; state is "crowdapp" followed by
		// RandomUtil.getRandom(5), and the authorization result does not come back through this
		// method.
		req.scope = "snsapi_userinfo";
		req.state = "crowdapp" + RandomUtil.getRandom(5);
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		// One intent per tap; only the branches that open a screen set its class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_recharge:// 充值
			// The same expired-session check guards each entry below except safe centre, which
			// hands errorURL on and checks it itself, and about, which opens without it.
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				// The recharge and withdraw screens open only when checkReChargeAndCrash passes.
				if (checkReChargeAndCrash()) {
					intent.setClass(getActivity(), ReChargeActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
			break;
		case R.id.bt_crash:// 提现
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				if (checkReChargeAndCrash()) {
					intent.setClass(getActivity(), CrashActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
			break;
		case R.id.ll_wechat_login:// 微信登陆
			// Without the WeChat app, a toast is shown and no request is sent.
			if (api.isWXAppInstalled()) {
				weChatLogin();
			} else {
				ToastUtil.showMessage(getActivity(),
						getString(R.string.string_install_wechat));
			}
			break;
		case R.id.rl_my_project:// 我的项目
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				intent.setClass(getActivity(), ProjectActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_card_coupon:// 卡卷
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				intent.setClass(getActivity(), CardCouponActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_red_wallet:// 红包
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				intent.setClass(getActivity(), RedWalletActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_wallet:// 钱包
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				intent.setClass(getActivity(), AccountActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_safe_center:// 安全中心
			intent.setClass(getActivity(), SafeCenterActivity.class);
			// Safe centre opens even with an expired session and is given errorURL, which may be
			// null.
			intent.putExtra("errorURL", errorURL);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_message:// 消息
			if (errorURL != null
					&& errorURL.equals(Constants.PHPSESSION_ERROR)) {
				loginAnim();
			} else {
				intent.setClass(getActivity(), MessageActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.rl_about_us:// 关于我们
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_clear_cache:// 清除缓存
			showClearCacheDialog();
			break;
		}
	}

	/**
	 * 判断充值和提现时需要认证的项目
	 */
	private boolean checkReChargeAndCrash() {
		boolean pass = false;
		// The checks run in a fixed order and only the first failing one shows its dialog: a user
		// with a bound phone but no real-name check sees the real-name dialog and gets false. The
		// current user and its telephone must be non-null.
		if (ZCApplication.getInstance().getCurrentUser().getTelephone().equals("")) {// 判断手机号是否绑定
			DialogUitl.showBindingPhoneDialog(getActivity());
		} else if (!ZCApplication.getInstance().getCurrentUser()
				.isRealNameVerifyStatus()) {// 判断是否实名认证
			DialogUitl.showAuthNameDialog(getActivity());
		} else if (!ZCApplication.getInstance().getCurrentUser()
				.isTradePasswordStatus()) {// 判断是否设置交易密码
			DialogUitl.showTransPWDDialog(getActivity());
		} else {
			pass = true;
 		}
		return pass;
	}

	private void login(String app_code) {
		// The dialog is shown before the request and closed in onFinish, after success or failure.
		final LoadingDialog loadingDialog = new LoadingDialog(getActivity(), "正在登陆...");
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(ZCApplication.getInstance().getUserAgent());
		// The cookies set by the server's reply are read from this store in onSuccess to find the
		// session.
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(myCookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("app_code", app_code);
		client.post("https://www.crowdfund.example/weixin/index.php?s=/App/Loginout/secureLogin", requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Logger.e("微信登陆:***********", content);
						List<Cookie> cookies = 	myCookieStore.getCookies();
						Logger.e("cookies", ""+cookies.size());
						for (int i = 0; i < cookies.size(); i++) {
							Logger.e("cookies==============", cookies.get(i).getName());
							// A user is saved only when a PHPSESSID cookie is present and the
							// server accepted the code. The cookie's value becomes the user's
							// cookie, which onResume checks for a session.
							if ("PHPSESSID".equals(cookies.get(i).getName())) {
								User user = FastJsonUtil.parseObject(content,
										User.class);
								if (user == null || !user.isStatus()) { // 登录被拒绝：保留原来的用户
									break;
								}
								if (ZCApplication.getInstance().getCurrentUser() != null && ZCApplication.getInstance().getCurrentUser().getNickname() != null) {
									// When the returned nickname differs from the stored user's,
									// the saved lock password and lock state are reset, so another
									// account does not inherit them.
									if(user.getNickname() != null && !user.getNickname().equals(ZCApplication.getInstance().getCurrentUser().getNickname())) {
										SharePreferenceUtil.setParam(getActivity(), "lockPWD", "");
										SharePreferenceUtil.setParam(getActivity(), "lockState", false);
									}
									// The old user's record is deleted only when it has a
									// nickname; otherwise it is kept and the new user is saved
									// next to it.
									ZCApplication.getInstance().getCurrentUser().delete();
								} 
								// The session id becomes the user's cookie; the user is then saved
								// and made current before the overlay is hidden and the profile
								// fetched.
								user.setCookie(cookies.get(i).getValue());
								user.save();
								ZCApplication.getInstance().setUser(user);
								rl_login_bg.setVisibility(View.GONE);
								initNet();
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// A failed login is only logged; the overlay and the stored user stay as
						// they were.
						Logger.e("登陆出错异常", error.toString());
					}
					
					
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the dialog is closed
						// either way.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

				});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MemberFragment.class.getSimpleName());
	}

	/**
	 * 显示清理缓存的弹出框
	 */
	private void showClearCacheDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				"确定清除缓存?", getString(R.string.string_confrim),
				getString(R.string.string_cancel));
		dialog.show();
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {

			@Override
			public void clickConfirm() {
				// The cache is cleared before the dialog is closed; cancel only closes it.
				clearWebViewCache();
				dialog.dismiss();
			}

			@Override
			public void clickCancel() {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 清除应用缓存目录和程序目录下的缓存
	 */
	private void clearWebViewCache() {
		// 清理Webview缓存数据库
		try {
			// A failure on the databases is printed and the file deletion below still runs.
			DataCleanManager.cleanDatabaseByName(getActivity(), "webview.db");
			DataCleanManager
					.cleanDatabaseByName(getActivity(), "webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// WebView 缓存文件
		if (webviewCacheDir.exists()) {
			DataCleanManager.deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存目录
		if (appCacheDir != null && appCacheDir.exists()) {
			DataCleanManager.deleteFile(appCacheDir);
		}
		// The label is set to "0KB" without measuring again; the next onResume measures the
		// folders anew.
		tv_cache_size.setText("0KB");
	}

}
