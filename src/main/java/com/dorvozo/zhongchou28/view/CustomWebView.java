/*
 * Wraps WebView with setup helpers: the XML constructor turns on JavaScript and a transparent
 * background, setNeedCache picks cache and storage settings from network state and API level, and
 * setCookie hands the logged-in user's session cookie to the shared CookieManager. Neither
 * constructor calls setNeedCache or setCookie, so callers must invoke them themselves. Touch
 * handling adds a scroll callback on each press before the normal WebView handling.
 */
package com.dorvozo.zhongchou28.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.util.DataCleanManager;
import com.dorvozo.zhongchou28.util.PhoneUtil;

public class CustomWebView extends WebView{
    
    private Context context;
    
    /**
     * Programmatic constructor; unlike the XML one, it leaves JavaScript and the background at the
     * WebView defaults.
     */
    public CustomWebView(Context context) {
        super(context);
        this.context = context;
    }
    
    public CustomWebView(Context context , AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * Online, pages load with the default policy; offline, any cached copy is used, even if
     * expired, before the network is tried. Connectivity is read once per call, so the mode does
     * not follow later network changes.
     */
    public void setNeedCache(){
        // 没联网优先加载缓存
        if(PhoneUtil.isNetworkConnected(context)){
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getSettings().setLoadsImagesAutomatically(true);
        }else{
            // Below KitKat, images are not loaded automatically, and the database path points at
            // the same directory that is used for the app cache further down.
            getSettings().setLoadsImagesAutomatically(false);
            getSettings().setDatabasePath(DataCleanManager.getWebViewCacheDir(context));
        }
        
        // 加入自定义UA
        getSettings().setUserAgentString(ZCApplication.getInstance().getUserAgent());
        // 开启DOM storage API 功能
        getSettings().setDomStorageEnabled(true);
        // 开启 database storage API 功能
        getSettings().setDatabaseEnabled(true);
        // 开启 Application Caches 功能
        getSettings().setAppCachePath(DataCleanManager.getWebViewCacheDir(context));
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(true);    
    }
    
    public void setCookie(String cookieURL){
        // Sets the cookie only when a user is logged in and their stored cookie is non-empty; the
        // value is sent as PHPSESSID for the given URL.
        if(ZCApplication.getInstance().getCurrentUser()!=null&&!ZCApplication.getInstance().getCurrentUser().getCookie().equals("")){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(cookieURL, "PHPSESSID="+ZCApplication.getInstance().getCurrentUser().getCookie());
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Old and new positions are equal, so overrides of onScrollChanged see a zero delta; the
        // event still reaches WebView afterwards.
        if(ev.getAction()== MotionEvent.ACTION_DOWN){
            // 按下时以当前位置触发一次滚动回调
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
       }
        return super.onTouchEvent(ev);
    }
}
