/*
 * Runs the app's main screen: a bottom bar that switches between a home fragment and a member
 * fragment, a search button in the title bar, an arc menu of project types, and a WeChat login
 * overlay. loadViewLayout sets up the WeChat API and the fragment manager before initView binds
 * the views, and initData asks the server whether an upgrade is needed. On resume, if the home tab
 * is current and a stored user has an app code, login posts that code. When the reply carries a
 * PHPSESSID cookie and an accepted user, that user replaces the stored one. currentChecked records
 * the shown tab so that onResume and the arc menu's login callback can act on it.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.Upgrade;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.fragment.HomeFragment;
import com.dorvozo.zhongchou28.fragment.MemberFragment;
import com.dorvozo.zhongchou28.update.DownloadService;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.LoginAnimUitl;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.RandomUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.ForceUpdateDialog;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.dorvozo.zhongchou28.view.UpdateAlertDialog;
import com.dorvozo.zhongchou28.view.arcmenu.ArcMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ArcMenu.ISLoginCallBack {
	/**
	 * fragment管理器
	 */
	private FragmentManager fragmentManager;
	/**
	 * 发起项目管理器
	 */
	private ArcMenu am;
	/**
	 * 标题管理器
	 */
	private TitleBarView titleBarView;
	/**
	 * 再按一次退出程序
	 */
	private long exitTime = 0;
	/**
	 * 底部导航
	 */
	private RelativeLayout rl_project, rl_active, rl_member;
	/**
	 * 项目
	 */
	private ImageView iv_project;
	private TextView tv_project;
	/**
	 * 活动
	 */
	private ImageView iv_active;
	private TextView tv_active;
	/**
	 * 我的
	 */
	private ImageView iv_member;
	private TextView tv_member;
	/**
	 * 当前选中fragment
	 */
	private int currentChecked;
	/**
	 * Both fragments are created lazily by setTabSelection the first time their tab is chosen and
	 * kept afterwards, so later switches only hide and show them.
	 */
	private HomeFragment homeFragment;
	private MemberFragment memberFragment;
	/**
	 * 微信登录背景管理器
	 */
	private RelativeLayout rl_login_bg;
	/**
	 * 微信登录管理器
	 */
	public LinearLayout ll_wechat_anim;
	private LinearLayout ll_wechat_login;
	/**
	 * 微信Api
	 */
	private IWXAPI api;
	/**
	 * 发起项目（跳转H5）
	 */
	private String release_project_url;
	/**
	 * 发起项目图标数组
	 */
	private int[] menusArr = { R.drawable.icon_dream_project, R.drawable.icon_credit_project, R.drawable.icon_income_project,
			R.drawable.icon_public_welfare_project };

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
		/**
		 * 状态分析统计数据
		 */
		MobclickAgent.openActivityDurationTrack(false);
		/**
		 * 微信Api
		 */
		api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
		// This same api instance is later used by onClick to check that WeChat is installed and by
		// weChatLogin to send the auth request.
		api.registerApp(Constants.WECHAT_APP_ID);
		/**
		 * fragment管理器
		 */
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void initData() {
		/**
		 * 检测版本更新
		 */
		try {
			// The installed version name and a fixed platform string are posted; if reading the
			// version throws, the trace is printed and no check is made.
			upGrade(PhoneUtil.getVersionName(this), "Android");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 状态分析统计数据
		 */
		MobclickAgent.onResume(this);
		/**
		 * 体验上帝
		 */
		if (ZCApplication.getInstance().isExperienceGode) {
			// A one-shot flag on the application forces the member tab once and is then cleared,
			// so later resumes no longer switch tabs.
			setTabSelection(1);
			// currentChecked is set beside every setTabSelection call except the default one in
			// initView, where its initial 0 already matches the home tab.
			currentChecked = 1;
			/**
			 * 设置体验上帝
			 */
			ZCApplication.getInstance().setIsExperienceGode(false);
		}

		// Because the flag above sets currentChecked to 1, a forced switch to the member tab also
		// skips this automatic re-login on the same resume.
		if (currentChecked == 0) {
			if (ZCApplication.getInstance().getCurrentUser() != null && ZCApplication.getInstance().getCurrentUser().getApp_code() != null) {
				login(ZCApplication.getInstance().getCurrentUser().getApp_code());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 状态分析统计数据
		 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initView() {
		// 标题
		titleBarView = (TitleBarView) findViewById(R.id.title_view);
		// 隐藏返回图标
		titleBarView.setBackImageVisible(false);
		titleBarView.setCenterTitleText("28众筹");
		// 显示搜索图标
		titleBarView.setPayNoteVisible(View.VISIBLE);
		titleBarView.setRightImageBg(R.drawable.icon_search);
		// 显示标题图标隐藏标题文字
		titleBarView.setCenterImageVisible(View.VISIBLE);
		titleBarView.setCenterTitleTextVisible(View.GONE);
		/**
		 * 发起项目搜索图标点击事件
		 */
		titleBarView.setOnPayNoteClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A clickable backdrop is taken to mean the arc menu is open. The menu collapses,
				// its hint icon rotates from 45 back to 0 degrees and the backdrop turns
				// transparent, then search opens 400 ms later so the collapse can finish first.
				if (am.fl_bg.isClickable()) {
					am.fl_bg.setClickable(false);
					// 关闭发起项目
					am.mArcLayout.switchState(true);
					am.mHintView.startAnimation(createHintSwitchAnimation(true));
					am.fl_bg.setBackgroundColor(getResources().getColor(R.color.translate_color));
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// 跳转搜索界面
							Intent intent = new Intent(MainActivity.this, SearchActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}, 400);
				} else {
					// 跳转搜索界面
					Intent intent = new Intent(MainActivity.this, SearchActivity.class);
					// With the menu closed, search opens at once, using the same slide-in
					// transition.
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		// 主页导航
		rl_project = (RelativeLayout) findViewById(R.id.rl_project);
		rl_project.setOnClickListener(this);
		// 发起项目导航
		rl_active = (RelativeLayout) findViewById(R.id.rl_active);
		/**
		 * 发起项目图标
		 */
		am = (ArcMenu) findViewById(R.id.am);
		am.setIsLoginCallBack(this);
		// 当布局的状态或者控件的可视区域发生变化的时候，Observer监听到了变化，然后执行onGlobalLayout()方法
		ViewTreeObserver vto = am.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// 回调方法
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass, so the margin below is
				// computed only once, from the first measured height.
				am.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// 设置Margin
				lp.setMargins(0, 0, 0, -am.getHeight() + PhoneUtil.dip2px(MainActivity.this, 52));
				am.setLayoutParams(lp);
			}
		});
		// 发起项目item加载
		initArcMenu(am, menusArr);
		// 我的导航
		rl_member = (RelativeLayout) findViewById(R.id.rl_member);
		rl_member.setOnClickListener(this);
		// 项目
		iv_project = (ImageView) findViewById(R.id.iv_project);
		tv_project = (TextView) findViewById(R.id.tv_project);
		// 活动
		iv_active = (ImageView) findViewById(R.id.iv_active);
		tv_active = (TextView) findViewById(R.id.tv_active);
		// 我的
		iv_member = (ImageView) findViewById(R.id.iv_member);
		tv_member = (TextView) findViewById(R.id.tv_member);
		// 默认首页显示
		setTabSelection(0);
		rl_login_bg = (RelativeLayout) findViewById(R.id.rl_login_bg);
		rl_login_bg.setOnClickListener(this);
		// ll_wechat_anim is the panel that loginAnim and loginAnimOut slide in and out, while
		// rl_login_bg is the backdrop behind it.
		ll_wechat_anim = (LinearLayout) findViewById(R.id.ll_wechat_anim);
		ll_wechat_login = (LinearLayout) findViewById(R.id.ll_wechat_login);
		ll_wechat_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 主页
		case R.id.rl_project:
			setTabSelection(0);
			currentChecked = 0;
			// Returning to the home tab also closes the login overlay if it was open.
			if (rl_login_bg.getVisibility() == View.VISIBLE) {
				rl_login_bg.setVisibility(View.GONE);
			}
			break;
		// 我的
		case R.id.rl_member:
			setTabSelection(1);
			currentChecked = 1;
			// Here the overlay is hidden without checking its state, since the member tab never
			// shows it.
			rl_login_bg.setVisibility(View.GONE);
			break;
		// 微信登陆点击事件
		case R.id.rl_login_bg:
			// Tapping the dimmed backdrop slides the login panel out and hides the backdrop.
			loginAnimOut();
			break;
		case R.id.ll_wechat_login:
			// If WeChat is missing, a toast is shown instead of an auth request.
			if (api.isWXAppInstalled()) {
				weChatLogin();
			} else {
				ToastUtil.showMessage(this, getString(R.string.string_install_wechat));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0 = 首页, 1 = 我的
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// One transaction hides every fragment already created, then adds or shows the chosen one,
		// and commit is called inside each case; any index other than 0 or 1 only resets the nav
		// bar.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止重复显示
		hideFragments(transaction);
		switch (index) {
		case 0:
			// The search button appears only on the home tab and is hidden on the member tab.
			titleBarView.setPayNoteVisible(View.VISIBLE);
			iv_project.setImageResource(R.drawable.icon_home);
			tv_project.setTextColor(getResources().getColor(R.color.tv_main_nav_select));
			if (homeFragment == null) {
				// 如果HomeFragment为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			transaction.commit();
			break;
		case 1:
			titleBarView.setPayNoteVisible(View.GONE);
			iv_member.setImageResource(R.drawable.icon_member);
			tv_member.setTextColor(getResources().getColor(R.color.tv_main_nav_select));
			if (memberFragment == null) {
				// 如果MemberFragment为空，则创建一个并添加到界面上
				memberFragment = new MemberFragment();
				transaction.add(R.id.content, memberFragment);
			} else {
				// 如果MemberFragment不为空，则直接将它显示出来
				transaction.show(memberFragment);
			}
			transaction.commit();
			break;
		}
	}

	/**
	 * 清除掉所有的选中状态
	 */
	private void clearSelection() {
		// All three nav items are reset, including the middle one, so that only the item
		// highlighted afterwards looks selected.
		iv_project.setImageResource(R.drawable.icon_home_default);
		tv_project.setTextColor(getResources().getColor(R.color.tv_main_nav_select_default));
		iv_active.setImageResource(R.drawable.icon_active_default);
		tv_active.setTextColor(getResources().getColor(R.color.tv_main_nav_select_default));
		iv_member.setImageResource(R.drawable.icon_member_default);
		tv_member.setTextColor(getResources().getColor(R.color.tv_main_nav_select_default));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip fragments not yet created, since they are added lazily.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (memberFragment != null) {
			transaction.hide(memberFragment);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. For example, a press at t=10000 shows the toast
		// and stores exitTime; a press at t=11500 is 1500 ms later and finishes and exits the
		// process, while one at t=12500 only shows the toast again. Returning true consumes the
		// key, so the first press does not close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {// 判断是否按下Back键
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showMessage(MainActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 发起项目item加载
	 * 
	 * @param menu
	 * @param itemDrawables
	 */
	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		// Each drawable becomes one ImageView item, added in array order, so its index is its menu
		// slot.
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);

			// The loop index is copied into a final local so each click listener keeps its own
			// slot number.
			final int position = i;
			menu.addItem(item, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only slot 0 leads anywhere; slots 1 to 3 only show a toast saying the
					// project type is not yet open.
					switch (position) {
					// 梦想项目
					case 0:
						// The URL is stored in a field, which jumpRelease reads 400 ms later when
						// it builds the intent.
						release_project_url = "http://www.crowdfund.example/weixin/index.php?s=/App/Project/addProject/type/dream";
						jumpRelease();
						break;
					// 信用项目
					case 1:
						ToastUtil.showMessage(MainActivity.this, "信用项目暂未向普通用户开放，敬请期待");
						break;
					// 收益项目
					case 2:
						ToastUtil.showMessage(MainActivity.this, "收益项目暂未向普通用户开放，敬请期待");
						break;
					// 公益项目
					case 3:
						ToastUtil.showMessage(MainActivity.this, "公益项目暂未向普通用户开放，敬请期待");
						break;
					}
				}
			});
		}
	}

	/**
	 * 延时跳转发起项目
	 */
	private void jumpRelease() {
		// The start of ProjectReleaseActivity waits 400 ms, the same delay the search button uses
		// after closing the menu; the URL is passed in the release_project_url extra.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(MainActivity.this, ProjectReleaseActivity.class);
				intent.putExtra("release_project_url", release_project_url);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}, 400);
	}

	/**
	 * 登陆动画
	 */
	private void loginAnim() {
		// Shows the backdrop together with the panel, so tapping outside the panel reaches the
		// rl_login_bg click handler.
		LoginAnimUitl.animationIn(this, ll_wechat_anim);
		rl_login_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * 登陆关闭动画
	 */
	private void loginAnimOut() {
		LoginAnimUitl.animationOut(this, ll_wechat_anim);
		rl_login_bg.setVisibility(View.GONE);
	}

	/**
	 * 微信登陆
	 */
	private void weChatLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The scope asks for user info, and the state is a fixed prefix followed by
		// RandomUtil.getRandom(5).
		req.state = "28zhongchou" + RandomUtil.getRandom(5);
		api.sendReq(req);
	}

	/**
	 * 微信登陆
	 * 
	 * @param app_code
	 */
	private void login(String app_code) {
		// A loading dialog covers the request and is closed in onFinish. A PersistentCookieStore
		// is attached so the cookies the server sets can be read back in onSuccess.
		final LoadingDialog loadingDialog = new LoadingDialog(this, "正在登陆...");
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(ZCApplication.getInstance().getUserAgent());
		final PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("app_code", app_code);
		client.post("https://www.crowdfund.example/weixin/index.php?s=/App/Loginout/secureLogin", requestParams, new AsyncHttpResponseHandler() {

			public void onSuccess(String content) {
				super.onSuccess(content);
				Logger.e("微信登陆:", content);
				// Cookies are checked by name. The body is parsed as a User only when a PHPSESSID
				// cookie is present, and that cookie's value becomes the user's stored cookie.
				List<Cookie> cookies = myCookieStore.getCookies();
				Logger.e("cookies", cookies.size() + "");
				for (int i = 0; i < cookies.size(); i++) {
					Logger.e("cookies==============", cookies.get(i).getName());
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						User user = FastJsonUtil.parseObject(content, User.class);
						if (user == null || !user.isStatus()) { // 登录被拒绝：保留原来的用户
							break;
						}
						// 切换手势密码登陆账号删除手势密码数据
						if (ZCApplication.getInstance().getCurrentUser() != null && ZCApplication.getInstance().getCurrentUser().getNickname() != null) {
							// If a different nickname logs in, the saved gesture lock password and
							// lock state are cleared so the new account does not inherit them.
							if ((user.getNickname() != null) && !user.getNickname().equals(ZCApplication.getInstance().getCurrentUser().getNickname())) {
								SharePreferenceUtil.setParam(MainActivity.this, "lockPWD", "");
								SharePreferenceUtil.setParam(MainActivity.this, "lockState", false);
							}
							// The previous user record is deleted whenever it had a nickname, even
							// if it is the same person, before the new record is saved.
							ZCApplication.getInstance().getCurrentUser().delete();
						}
						// The new user is saved with its session cookie and made current, and the
						// login overlay is hidden.
						user.setCookie(cookies.get(i).getValue());
						user.save();
						ZCApplication.getInstance().setUser(user);
						rl_login_bg.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Logger.e("登陆出错异常", error.toString());
			}

			public void onFinish() {
				super.onFinish();
				// The dialog is closed only if it is still showing.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

		});
	}

	/**
	 * 版本更新
	 * 
	 * @param version
	 *            版本号
	 * @param type
	 *            ：安卓还是ios
	 */
	private void upGrade(String version, String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("version", version);
		requestParams.put("type", type);
		Logger.e("url版本升级====", "http://www.crowdfund.example/weixin/index.php?s=/App/Version/getVersion");
		client.post("http://www.crowdfund.example/weixin/index.php?s=/App/Version/getVersion", requestParams, new AsyncHttpResponseHandler() {

			public void onSuccess(String content) {
				super.onSuccess(content);
				final Upgrade upgrade = FastJsonUtil.parseObject(content, Upgrade.class);
				String update = upgrade != null ? upgrade.getUpate() : null;
				// 1.不需要升级 2.提示用户升级 3强制升级
				if (upgrade != null && upgrade.getStatus().equals("1")) {
					// Dialogs appear only when status is "1"; an update value other than "2" or
					// "3" shows nothing.
					if (update.equals("2")) {
						// Confirm starts DownloadService with the apk URL from the response and
						// closes the dialog; cancel only closes it.
						final UpdateAlertDialog customAlertDialog = new UpdateAlertDialog(MainActivity.this, upgrade.getMessage(), "升级", "取消");
						customAlertDialog.show();
						customAlertDialog.setClicklistener(new UpdateAlertDialog.ClickListenerInterface() {
							@Override
							public void clickConfirm() {
								// 开启service服务更新
								Intent intent = new Intent(MainActivity.this, DownloadService.class);
								intent.putExtra("apkUrl", upgrade.getUrl());
								startService(intent);
								customAlertDialog.dismiss();
							}

							@Override
							public void clickCancel() {
								customAlertDialog.dismiss();
							}
						});
					} else if (update.equals("3")) {
						// The forced dialog has a single confirm button, which starts the download
						// but does not dismiss the dialog.
						ForceUpdateDialog forceUpgradeDialog = new ForceUpdateDialog(MainActivity.this, upgrade.getMessage(), "强制升级");
						forceUpgradeDialog.show();
						forceUpgradeDialog.setClicklistener(new com.dorvozo.zhongchou28.view.ForceUpdateDialog.ClickListenerInterface() {
							@Override
							public void clickConfirm() {
								// 开启service服务更新
								Intent intent = new Intent(MainActivity.this, DownloadService.class);
								intent.putExtra("apkUrl", upgrade.getUrl());
								startService(intent);
							}
						});
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 发起项目登陆回调
	 */
	@Override
	public void isLogin(boolean isLogin) {
		// Called by the arc menu with the login state. When offline, a network error toast is
		// shown. When online and not logged in, the login panel slides in, but only on the home
		// tab and only if the backdrop is hidden, so repeated callbacks do not restart the
		// animation.
		if (PhoneUtil.isNetworkConnected(this)) {
			if (!isLogin) {
				if (currentChecked == 0) {
					if (rl_login_bg.getVisibility() == View.GONE) {
						loginAnim();
					}
				}
			}
		} else {
			ToastUtil.showMessage(this, getString(R.string.string_net_error));
		}
	}

	/**
	 * 发起项目图标旋转动画
	 */
	private Animation createHintSwitchAnimation(boolean expanded) {
		// When expanded is true, the icon rotates from 45 back to 0 degrees about its centre; when
		// false, from 0 to 45. fillAfter keeps the end angle after the 100 ms run.
		Animation animation = new RotateAnimation(expanded ? 45 : 0, expanded ? 0 : 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setStartOffset(0);
		animation.setDuration(100);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

}
