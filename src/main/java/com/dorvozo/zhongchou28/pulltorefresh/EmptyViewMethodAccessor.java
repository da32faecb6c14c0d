/*
 * Two setters, each taking a View to act as the empty view.
 */
package com.dorvozo.zhongchou28.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
    
    public void setEmptyView(View emptyView);
    
    public void setEmptyViewInternal(View emptyView);

}
