package com.dorvozo.zhongchou28.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dorvozo.zhongchou28.R;

/**
 * Share targets: WeChat Moments, WeChat friend, QQ Zone and Sina Weibo. It is created once and shown
 * again for each share. The listener arrives only after the share data has loaded, while the dialog
 * may already be showing, so each button reads it when clicked and does nothing without one. A click
 * does not dismiss the dialog; the listener does.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private OnClickShareListenerInterface onClickShareListenerInterface;

    public interface OnClickShareListenerInterface {
        void clickShareWechatMoments();

        void clickShareWechat();

        void clickShareQQ();

        void clickShareSina();
    }

    public ShareDialog(Context context) {
        super(context, R.style.dialog);
        // Must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the layout root's own width is not used. The window width
        // is set below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        setContentView(view);

        Button bt_share_wechat_moments = (Button) view.findViewById(R.id.bt_share_wechat_moments);
        Button bt_share_wechat = (Button) view.findViewById(R.id.bt_share_wechat);
        Button bt_share_qq = (Button) view.findViewById(R.id.bt_share_qq);
        Button bt_share_sina = (Button) view.findViewById(R.id.bt_share_sina);
        bt_share_wechat_moments.setOnClickListener(this);
        bt_share_wechat.setOnClickListener(this);
        bt_share_qq.setOnClickListener(this);
        bt_share_sina.setOnClickListener(this);

        // 对话框宽度设为屏幕宽度的85%
        Window dialogWindow = getWindow();
        // The width comes from the screen at construction, e.g. 918 pixels on a 1080-pixel-wide
        // screen; the height keeps the window's setting.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (onClickShareListenerInterface == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.bt_share_wechat_moments: // 微信朋友圈
            onClickShareListenerInterface.clickShareWechatMoments();
            break;
        case R.id.bt_share_wechat: // 微信好友
            onClickShareListenerInterface.clickShareWechat();
            break;
        case R.id.bt_share_qq: // QQ空间
            onClickShareListenerInterface.clickShareQQ();
            break;
        case R.id.bt_share_sina: // 新浪微博
            onClickShareListenerInterface.clickShareSina();
            break;
        default:
            break;
        }
    }

    /**
     * May be called while the dialog is showing. It replaces the previous listener, and later
     * clicks use the new one.
     */
    public void setClicklistener(OnClickShareListenerInterface onClickShareListenerInterface) {
        this.onClickShareListenerInterface = onClickShareListenerInterface;
    }
}
