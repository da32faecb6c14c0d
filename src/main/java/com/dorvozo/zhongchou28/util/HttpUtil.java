/*
 * Routes every request through one shared AsyncHttpClient whose user agent is taken from the
 * application object when the class loads. get, post, downFile and downImage all pass through
 * client(), which attaches the signed-in user's session cookie as a PHPSESSID header before each
 * call. getClient returns the client without that step.
 */
package com.dorvozo.zhongchou28.util;

import com.dorvozo.zhongchou28.application.ZCApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static{
		// Runs once on class load, so ZCApplication.getInstance() must already return the
		// application by the first use of HttpUtil.
		client.setUserAgent(ZCApplication.getInstance().getUserAgent());
	}

	// The session cookie of the user signed in now, so that a sign-in after the first use counts.
	private static AsyncHttpClient client() {
		if(ZCApplication.getInstance().getCurrentUser()!= null&&!ZCApplication.getInstance().getCurrentUser().getCookie().equals("")){
			client.addHeader("Cookie", "PHPSESSID="+ZCApplication.getInstance()
					.getCurrentUser().getCookie());	
 		}
		return client;
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		client().get(urlString, res);
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		client().post(urlString, params, res);
	}

	public static void downFile(String urlString, FileAsyncHttpResponseHandler file) // 下载文件
	{
		client().get(urlString, file);
	}

	public static void downImage(String urlString, BinaryHttpResponseHandler image) // 下载图片
	{
		client().get(urlString, image);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
}
