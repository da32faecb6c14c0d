/*
 * Shows yes/no dialogs that send the user to a missing setup step or let them abandon publishing.
 * The three setup prompts share one shape: confirm starts the matching activity with an extra
 * whose value is setting_other and then dismisses the dialog, while cancel only dismisses it. Each
 * call builds a new dialog, so repeated calls stack separate dialogs.
 */
package com.dorvozo.zhongchou28.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.activity.AuthNameActivity;
import com.dorvozo.zhongchou28.activity.BindingPhoneActivity;
import com.dorvozo.zhongchou28.activity.TransPWDActivity;
import com.dorvozo.zhongchou28.view.CustomAlertDialog;

public class DialogUitl {
	
	public static void showBindingPhoneDialog(final Context context){
		final CustomAlertDialog dialog = new CustomAlertDialog(context, "您还未进行手机认证", "认证", "取消");
		dialog.show();
		// Attaching the listener after show works because clicks arrive only after this method
		// returns on the UI thread.
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {
			
			@Override
			public void clickConfirm() {
				Intent intent = new Intent(context, BindingPhoneActivity.class);
				intent.putExtra("setting_binding_phone", "setting_other");
				context.startActivity(intent);
				dialog.dismiss(); 
			}
			
			@Override
			public void clickCancel() {
				dialog.dismiss(); 
			}
		});
	}
	
	public static void showAuthNameDialog(final Context context){
		final CustomAlertDialog dialog = new CustomAlertDialog(context, "您还未实名认证", "认证", "取消");
		dialog.show();
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {
			
			@Override
			public void clickConfirm() {
				Intent intent = new Intent(context, AuthNameActivity.class);
				intent.putExtra("setting_auth_name", "setting_other");
				context.startActivity(intent);
				
				dialog.dismiss(); 
			}
			
			@Override
			public void clickCancel() {
				dialog.dismiss(); 
			}
		});
	}
	
	public static void showTransPWDDialog(final Context context){
		final CustomAlertDialog dialog = new CustomAlertDialog(context, "您还未设置交易密码", "设置", "取消");
		dialog.show();
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {
			
			@Override
			public void clickConfirm() {
				Intent intent = new Intent(context, TransPWDActivity.class);
				intent.putExtra("setting_trans_pwd", "setting_other");
				context.startActivity(intent);
				
				dialog.dismiss(); 
			}
			
			@Override
			public void clickCancel() {
				dialog.dismiss(); 
			}
		});
	}
	
	/**
	 * Takes an Activity rather than a Context because confirm must finish it.
	 */
	public static void cancelPublishProject(final Activity activity){
		final CustomAlertDialog dialog = new CustomAlertDialog(activity, "放弃发布项目", "确定", "取消");
		dialog.show();
		dialog.setClicklistener(new CustomAlertDialog.ClickListenerInterface() {
			
			@Override
			public void clickConfirm() {
				// Confirm closes the host activity, then overrides its transition with
				// push_right_in for both the enter and the exit animation.
				activity.finish();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_in);
				
			}
			
			@Override
			public void clickCancel() {
				dialog.dismiss(); 
			}
		});
	}

}
