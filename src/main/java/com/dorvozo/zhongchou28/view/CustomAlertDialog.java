/*
 * A two-button message dialog. The constructor inflates a layout, fills in the message and button
 * texts, wires both buttons to the stored listener and sizes the window to 85% of the screen
 * width. setClicklistener may be called any time before a click, because each click reads the
 * listener field at that moment. With no listener set, a click does nothing.
 */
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
 * A message with a confirm and a cancel button. Callers call show() before setClicklistener, so the
 * buttons read the listener when clicked. A click does not dismiss the dialog; the listener does.
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Null until setClicklistener is called; both button handlers check it on every click.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void clickConfirm();

        void clickCancel();
    }

    public CustomAlertDialog(Context context, String message, String confirmText, String cancelText) {
        this(context, R.layout.dialog_custom_alert, message, confirmText, cancelText);
    }

    /**
     * A subclass may pass another layout, but it must contain views with the ids tv_message,
     * bt_confirm and bt_cancel, because the setText calls below use the results of findViewById
     * directly.
     */
    protected CustomAlertDialog(Context context, int layout, String message, String confirmText, String cancelText) {
        super(context, R.style.dialog);
        // Android requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layout, null);
        setContentView(view);
        // Touching outside does not close the dialog, but the back key still can, since
        // setCancelable keeps its default.
        setCanceledOnTouchOutside(false);

        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        tv_message.setText(message);
        bt_confirm.setText(confirmText);
        bt_cancel.setText(cancelText);

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.clickConfirm();
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.clickCancel();
                }
            }
        });

        // 对话框宽度设为屏幕宽度的85%
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // e.g. a screen 1080 px wide gives a dialog 918 px wide.
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
