package com.dorvozo.zhongchou28.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;

/**
 * Forced-update prompt: the server's message and one confirm button. It cannot be cancelled and a
 * click does not dismiss it, so it stays up while the new version downloads. Callers call show()
 * before setClicklistener, so the button reads the listener when clicked.
 */
public class ForceUpdateDialog extends Dialog {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void clickConfirm();
    }

    public ForceUpdateDialog(Context context, String message, String confirmText) {
        super(context, R.style.dialog);
        // Must come before setContentView; window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_force_update, null);
        setContentView(view);
        // Neither the back key nor outside taps close it. Only code can dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
        tv_message.setText(message);
        bt_confirm.setText(confirmText);

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the button does nothing and the dialog cannot be left.
                if (clickListenerInterface != null) {
                    clickListenerInterface.clickConfirm();
                }
            }
        });

        // 对话框宽度设为屏幕宽度的85%
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a screen 720 px wide gives a dialog 612 px wide.
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
