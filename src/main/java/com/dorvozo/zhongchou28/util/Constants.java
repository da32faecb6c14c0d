/*
 * Holds the server endpoints the app calls, each built by string concatenation from one host
 * prefix whose query ends in s=, so the route appended after it becomes the value of the s
 * parameter. Because these are compile-time constants, Java copies them into each class that reads
 * them, and every such class must be recompiled after a change here.
 */
package com.dorvozo.zhongchou28.util;

public class Constants {
	
	public static final String URL = "https://www.fundplatform.example/weixin/index.php?s=";
	/**
	 * Prefix for app routes: URL plus /App/, so BASEURL + "Index/index" sends s=/App/Index/index.
	 */
	public static final String BASEURL = Constants.URL + "/App/";

	/**
	 * Unlike the others it carries no host prefix; its text is LOGIN_URL's route without the
	 * leading slash.
	 */
	public static final String PHPSESSION_ERROR = "App/Loginout/secureLogin"; //微信登录接口
	public static final String HOME_PROJECT_URL = BASEURL + "Index/index"; //项目首页列表查询
	/**
	 * Built on URL rather than BASEURL, so the route sits under /Api/ instead of /App/.
	 */
	public static final String GET_CITIES_URL = URL + "/Api/District/listDistrict"; //获取全部省市信息
	public static final String SHARE_URL = BASEURL +"Project/shareProject"; //分享项目
	public static final String IDENTIFY_CODE_NO_NEED_PHONE_URL = BASEURL + "Myaccount/sendSMS"; //手机验证码（注册、忘记登录密码，忘记手势密码 不需要手机号码）

	/**
	 * Same route as BINDING_PHONE_IDENTIFY_CODE_URL; both names resolve to one endpoint.
	 */
	public static final String IDENTIFY_CODE_NEED_PHONE_URL = BASEURL + "Myaccount/sendPhoneVerify"; //手机验证码（需要填写手机号码）
	public static final String INVEST_LIST_URL = BASEURL + "Myaccount/investLists"; //投资列表
	public static final String MODIFY_PHONE_SECOND_FINISH_URL = BASEURL + "Myaccount/editPhoneVerify"; //验证码验证
	public static final String BINDING_PHONE_IDENTIFY_CODE_URL = BASEURL + "Myaccount/sendPhoneVerify"; //手机验证码（需要填写手机号码）
	public static final String BINDING_PHONE_URL = BASEURL + "Myaccount/phoneVerify"; //验证码验证
	public static final String ACCOUNT_URL = BASEURL + "Myaccount/lists"; //我的账户列表
	public static final String READY_CRASH_URL = BASEURL + "Myaccount/mention"; //即将提现
	public static final String CRASH_LIST_URL = BASEURL + "Myaccount/withdrawLists"; //提现列表
	public static final String INCOME_LIST_URL = BASEURL + "Myaccount/profit"; //收益列表
	public static final String INCOME_DETAIL_LIST_URL = BASEURL + "Myaccount/dividendLists"; //收益详情列表（所获得的分红列表）
	public static final String RECHARGE_LIST_URL = BASEURL + "Myaccount/rechargeLists"; //充值列表
	public static final String MY_PUBLISH_URL = BASEURL + "Myproject/myProject"; //我的项目（发布的项目列表）
	public static final String MY_INVEST_URL = BASEURL + "Myproject/myInvest"; //投资的项目列表
	public static final String MY_ATTENTION_URL = BASEURL + "Myproject/myCollect"; //我的关注列表
	public static final String MEMBER_URL = BASEURL + "Ucenter/lists"; //会员信息列表
	public static final String CONTACTS_LIST_URL = BASEURL + "Mycontacts/contacts"; //通讯录数据导入
	public static final String RED_WALLET_URL = BASEURL + "Myredpack/lists"; //红包列表
	public static final String QR_URL = BASEURL + "Ucenter/myQR"; //会员中心二维码数据接口
	
	public static final String SEARCH_URL = BASEURL + "Project/searchProject"; //搜索
	/**
	 * Ends at the status segment with no value, unlike the status/5 and status/6 variants below.
	 */
	public static final String ALL_LATEST_URL = BASEURL + "Project/lists/type/all/status"; //最新项目全部列表
	/**
	 * These three type routes end in .html, while the all and recommend lists are extended with
	 * further path segments.
	 */
	public static final String DREAM_URL = BASEURL + "Project/lists/type/dream.html"; //梦想类列表
	public static final String INCOME_URL = BASEURL + "Project/lists/type/profit.html"; //收益类列表
	public static final String CREDIT_URL = BASEURL + "Project/lists/type/credit.html"; //债券类列表
	public static final String ALL_HOT_URL = BASEURL + "Project/lists/type/recommend"; //热门项目全部列表
	public static final String LATEST_INCOMING_URL = BASEURL + "Project/lists/type/all/status/6"; //最新即将开筹列表
	public static final String LATEST_CHIPING_URL = BASEURL + "Project/lists/type/all/status/5"; //最新开筹中列表
	public static final String HOT_INCOMING_URL = BASEURL + "Project/lists/type/recommend/status/6"; //热门即将开筹列表
	public static final String HOT_CHIPING_URL = BASEURL + "Project/lists/type/recommend/status/5"; //热门开筹中列表
	public static final String PAYMENT_NOTE_URL = BASEURL + "Project/riskWarning"; //风险提示
	public static final String PAYMENT_URL = BASEURL + "Project/balance"; //投资回报
	/**
	 * DELETE and EDIT end in a slash, so any text appended to them becomes a further path segment
	 * of the route.
	 */
	public static final String DELETE_PROJECT_URL = BASEURL + "Project/del/"; //删除项目
	public static final String EDIT_PROJECT_URL = BASEURL + "Project/addProject/"; //编辑项目
	public static final String RELEASE_CREDIT_URL = BASEURL + "Project/addProject/type/credit"; //发布债券类项目
	public static final String RELEASE_DREAM_URL = BASEURL + "Project/addProject/type/dream"; //发布梦想类项目
	public static final String MODIFY_BINDING_PHONE = BASEURL + "Common/verifyCodeVerify"; //验证码验证
	public static final String MODIFY_TRANS_PWD_URL = BASEURL + "Myaccount/trade_pass"; //设置交易密码
	public static final String AUTH_NAME_URL = BASEURL + "Myaccount/realName"; //实名认证
	public static final String APP_UPGRADE_URL = BASEURL + "Version/getVersion"; //版本更新
	/**
	 * Also built on URL directly, under /Ucenter/ rather than /App/.
	 */
	public static final String PRIVACY_AGREEMENT_URL = URL + "/Ucenter/Index/agreement"; //注册协议
	
	public static final String LOGIN_URL = BASEURL +"Loginout/secureLogin"; //登录
	public static final String LOG_OUT_URL = BASEURL + "Loginout/out"; //退出登录
	public static final String GESTURE_IDENTIFY_CODE = BASEURL + "Common/sendSMS"; //发送验证码
	/**
	 * FORGOT_GESTURE_PWD_URL and SUBMIT_GESTURE_IDENTIFY_CODE point at the same route.
	 */
	public static final String FORGOT_GESTURE_PWD_URL = BASEURL + "Common/verifyCodeVerifyTwo"; //校验验证码
	public static final String SUBMIT_GESTURE_IDENTIFY_CODE = BASEURL + "Common/verifyCodeVerifyTwo"; //校验验证码

	/**
	 * Ends with amount/, so an amount appended to it becomes the last path segment.
	 */
	public static final String YEEPAY_URL = BASEURL + "Yeepay/doPay/amount/"; //易宝支付
	/**
	 * A full address on its own host, not built from URL.
	 */
	public static final String WEBVIEW_ERROR_URL = "https://open.weixin.qq.com/connect/oauth2/authorize";
	
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
