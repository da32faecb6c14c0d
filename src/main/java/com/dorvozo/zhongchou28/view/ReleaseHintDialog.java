/*
 * Shows a dialog with two rule lines, each with a colored prefix, and a confirm button that
 * dismisses it. Constructing the dialog displays it: the constructor calls show, which triggers
 * onCreate and then init, which builds the content and sizes the window.
 */
package com.dorvozo.zhongchou28.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;

public class ReleaseHintDialog extends Dialog{
    
    private Context context;
    private Button bt_confirm;
    
    public ReleaseHintDialog(Context context) {
        super(context , R.style.dialog);
        this.context = context;
        
        setCanceledOnTouchOutside(false);
        // show() runs onCreate and then init, so context must already be assigned above; callers
        // need not call show again.
        show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_release_hint, null);
        setContentView(view);
        TextView tv_rule01 = (TextView) view.findViewById(R.id.tv_rule01);
        TextView tv_rule02 = (TextView) view.findViewById(R.id.tv_rule02);
        // Html.fromHtml turns the font tag into a colored span, so only the label before the colon
        // is tinted.
        tv_rule01.setText(Html.fromHtml("<font color=#40b478>仅筹集资金：</font>项目在规定时间内达到设定目标金额，则项目成功。"));
        tv_rule02.setText(Html.fromHtml("<font color=#40b478>仅筹集资源：</font>项目在规定时间内筹集到任何一件物品或资源，则项目成功。"));
        
        bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // 对话框宽度设为屏幕宽度的85%
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is 85% of the screen width in pixels, truncated to an int; for example, 1080
        // px gives 918 px.
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

}
