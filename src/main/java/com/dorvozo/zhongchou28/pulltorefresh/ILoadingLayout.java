package com.dorvozo.zhongchou28.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    
    public void setPullLabel(CharSequence pullLabel);
    
    public void setRefreshingLabel(CharSequence refreshingLabel);
    
    public void setReleaseLabel(CharSequence releaseLabel);
    
	public void setLastUpdatedLabel(CharSequence label);
	
    /**
     * Set the Drawable which will be used to display at the start of the header.
     * 
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);
    
    /**
     * Sets the Typeface that will be used by the Loading Layout's TextViews.
     * 
     * @param tf - Typeface to be used
     */
    public void setTextTypeface(Typeface tf);

}
