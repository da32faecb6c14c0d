/*
 * Provides a title bar that inflates a fixed layout into itself and exposes setters for its back
 * icon, center text and image, right-hand text and right-hand image. Only the attribute-set
 * constructor exists, so the bar can be created from XML layouts but not from code with a Context
 * alone. All view lookups happen in that constructor, and each setter uses the view it found
 * there.
 */
package com.dorvozo.zhongchou28.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;

public class TitleBarView extends LinearLayout{
    
    private ImageView iv_back;//返回
    private TextView tv_center_title;//标题
    private ImageView iv_center_title;//要显示在中心的title
    private TextView tv_title_setting;//设置
    private ImageView iv_pay_note;//支付记录
    
    public TitleBarView(Context context , AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated views as children, so findViewById below
        // searches them.
        LayoutInflater.from(context).inflate(com.dorvozo.zhongchou28.R.layout.layout_title, this);
        
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_center_title = (TextView) findViewById(R.id.tv_center_title);
        iv_center_title = (ImageView) findViewById(R.id.iv_center_title);
        tv_title_setting = (TextView) findViewById(R.id.tv_title_setting);
        iv_pay_note = (ImageView) findViewById(R.id.iv_pay_note);
    }
    
    //返回键点击事件
    public void setOnBackClickListener(OnClickListener listener){
        iv_back.setOnClickListener(listener);
    }
    
    //显示隐藏返回键
    public void setBackImageVisible(boolean visible){
        // A hidden back icon uses GONE, so it gives up its space in the layout instead of leaving
        // a gap.
        if(visible){
            iv_back.setVisibility(View.VISIBLE);
        }else{
            iv_back.setVisibility(View.GONE);
        }
    }
    
    //title中心显示的图标
    public void setCenterImageVisible(int visible){
        // Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE), unlike
        // setBackImageVisible, which takes a boolean.
        iv_center_title.setVisibility(visible);
    }
    
    //标题
    public void setCenterTitleText(String text){
        tv_center_title.setText(text);
    }
    
    //改变中心文字的显示与隐藏
    public void setCenterTitleTextVisible(int visible){
        tv_center_title.setVisibility(visible);
    }
    
    //改变右侧文字的显示与隐藏
    public void setSettingVisible(int visible){
        tv_title_setting.setVisibility(visible);
    }
    
    //改变右侧文字的点击事件
    public void setOnSettingClickListener(OnClickListener listener){
        tv_title_setting.setOnClickListener(listener);
    }
    
    //支付记录点击事件
    public void setOnPayNoteClickListener(OnClickListener listener){
        iv_pay_note.setOnClickListener(listener);
    }
    
    //支付记录的显示与隐藏
    public void setPayNoteVisible(int visible){
        iv_pay_note.setVisibility(visible);
    }
    
    //改变右侧图片
    public void setRightImageBg(int bg){
        // Replaces the image of the same view that serves as the payment-record icon, so that
        // icon's click listener and visibility apply to the new image too.
        iv_pay_note.setImageResource(bg);
    }
    
}
