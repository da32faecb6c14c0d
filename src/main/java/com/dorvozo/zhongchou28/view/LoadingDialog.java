/*
 * Builds a loading dialog with no title that stays open on outside touches and shows a given
 * message, or a default text when the message is empty.
 */
package com.dorvozo.zhongchou28.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;

public class LoadingDialog extends Dialog{
    
    public LoadingDialog(Context context , String showMessage) {
        super(context , R.style.dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        // showMessage must be non-null because equals is called on it; an empty string selects the
        // default loading text.
        if(showMessage.equals("")){
            tv_message.setText("正在加载...");
        }else{
            tv_message.setText(showMessage);
        }
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }
}
