package com.dorvozo.zhongchou28.view;

import android.content.Context;

import com.dorvozo.zhongchou28.R;

/**
 * Optional-update prompt: the server's message with an upgrade and a cancel button, as
 * CustomAlertDialog under its own heading.
 */
public class UpdateAlertDialog extends CustomAlertDialog {

    /**
     * Adds nothing; it exists so callers can name the update dialog's listener.
     */
    public interface ClickListenerInterface extends CustomAlertDialog.ClickListenerInterface {
    }

    public UpdateAlertDialog(Context context, String message, String confirmText, String cancelText) {
        // Only the layout differs from CustomAlertDialog.
        super(context, R.layout.dialog_update_alert, message, confirmText, cancelText);
    }
}
