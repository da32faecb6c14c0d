/*
 * Shares a project to QZone or Sina Weibo through ShareSDK and reports the result as a toast.
 * share fills the parameter object for the platform whose name matches and registers this object
 * as the action listener; any other platform does nothing. The listener callbacks hand a message
 * code to UIHandler with this object as the callback, and handleMessage maps that code to a string
 * resource and shows it through ToastUtil.
 */
package com.dorvozo.zhongchou28.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dorvozo.zhongchou28.R;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ShareUtil implements PlatformActionListener, Handler.Callback{
	private Context context;
	
	/**
	 * 分享结果的消息类型
	*/
	private static final int MSG_SHARE_CANCEL = 1;
	private static final int MSG_SHARE_ERROR = 2;
	private static final int MSG_SHARE_COMPLETE = 3;
	
	public ShareUtil(Context context){
		this.context = context;
	}
	
	public void share(Platform platform, String title, String url, String info, String img){
		QZone.ShareParams qZoneSp = new QZone.ShareParams();
		SinaWeibo.ShareParams sinaSp = new SinaWeibo.ShareParams();
		if(platform.getName().equals(QZone.NAME)){
			qZoneSp.setTitle(title);
			qZoneSp.setText(info);
			// img must be non-null; an empty string means no image is attached.
			if(!img.equals(""))
				qZoneSp.setImageUrl(img);
			qZoneSp.setTitleUrl(url);
			qZoneSp.setSite("示例平台");
			qZoneSp.setSiteUrl(url);		
			if(platform != null) {
				platform.setPlatformActionListener(this);
			}
			platform.share(qZoneSp);
			return;
		}else if(platform.getName().equals(SinaWeibo.NAME)){
			Logger.e("新浪分享===","platform="+platform.getName()+"  title="+title+"  url="+url+"  info="+info+" img="+img);
			sinaSp.setTitle(title);
			// The post text is a fixed prefix, the title in square brackets, the url, then a
			// hashtag, all on one line.
			sinaSp.setText("//"+
					"分享" + "  " + "示例平台:[" + title + "] " + url + " "+"#示例平台#");
			if(!img.equals(""))
				sinaSp.setImageUrl(img);
			sinaSp.setSiteUrl(url);
			if(platform != null) {
				platform.setPlatformActionListener(this);
			}
			platform.share(sinaSp);
		}
	}
	/**
	 * 处理操作结果和回调（9 为分享操作）
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 操作失败的处理代码
		if (action == Platform.ACTION_SHARE) {
			// Only share actions are toasted, but errors from any action are still printed below.
			UIHandler.sendEmptyMessage(MSG_SHARE_ERROR, this);
		}
		System.out.println("分享出错："+t.getMessage());
		t.printStackTrace();
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// 操作取消的处理代码
		if (action == Platform.ACTION_SHARE) {
			UIHandler.sendEmptyMessage(MSG_SHARE_CANCEL, this);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// 操作成功的处理代码
		if (action == Platform.ACTION_SHARE) {
			UIHandler.sendEmptyMessage(MSG_SHARE_COMPLETE, this);
		}
	}
	
	/**
	 * 对各种消息的处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHARE_CANCEL: {
			ToastUtil.showMessage(context, context.getString(R.string.string_share_cancel));
		}
			break;
		case MSG_SHARE_ERROR: {
			ToastUtil.showMessage(context, context.getString(R.string.string_share_fail));
		}
			break;
		case MSG_SHARE_COMPLETE: {
			ToastUtil.showMessage(context, context.getString(R.string.string_share_success));
		}
			break;
		default:
			break;
		}
		// Returning false reports the message as not fully handled to whoever dispatched it.
		return false;
	}
}
