/*
 * Builds a header or footer view in code: a vertical LinearLayout with a main label and a smaller
 * second line, placed in a FrameLayout whose content height starts at 0. The pull container drives
 * it by calling setVisibleHeight as the finger moves. It also calls one of pullToRefresh,
 * releaseToRefresh, refreshing or reset to switch the main label among the three stored texts;
 * reset shows the pull text again. The label setters only change the stored text, so new text
 * appears at the next state switch.
 */
package com.dorvozo.zhongchou28.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer of a PullToRefreshBase: a label (and an optional second line) whose visible
 * height follows the drag. Height 0 hides it, so the layout itself can stay wrap_content, also as
 * a ListView header row.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private LinearLayout ll_content;
    private TextView tv_label;
    private TextView tv_sub_label;

    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    /**
     * gravity places the text inside the visible part: Gravity.BOTTOM for the header (the text
     * comes down with the pull), Gravity.TOP for the footer.
     */
    public LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
            CharSequence refreshingLabel, int gravity) {
        super(context);
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        // This is 8 dp in pixels, rounded: on a density-2.0 screen, 8*2+0.5 = 16.5, which
        // truncates to 16.
        int padding = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);

        ll_content = new LinearLayout(context);
        ll_content.setOrientation(LinearLayout.VERTICAL);
        // Combining with CENTER_HORIZONTAL keeps the text centred across the width, while the
        // vertical gravity decides whether it clings to the bottom or top edge as the height
        // grows.
        ll_content.setGravity(gravity | Gravity.CENTER_HORIZONTAL);
        ll_content.setPadding(0, padding, 0, padding);

        tv_label = new TextView(context);
        tv_label.setTextColor(Color.parseColor("#666666"));
        tv_label.setTextSize(14);
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setText(pullLabel);
        ll_content.addView(tv_label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        tv_sub_label = new TextView(context);
        tv_sub_label.setTextColor(Color.parseColor("#999999"));
        tv_sub_label.setTextSize(12);
        tv_sub_label.setGravity(Gravity.CENTER);
        // Hidden until setLastUpdatedLabel gets non-empty text, so an unused second line takes no
        // space.
        tv_sub_label.setVisibility(View.GONE);
        ll_content.addView(tv_sub_label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // Height is 0 at the start, so the layout stays collapsed until setVisibleHeight opens it.
        addView(ll_content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Shows height pixels of the layout; 0 hides it.
     */
    public void setVisibleHeight(int height) {
        // The cast works because ll_content was added with FrameLayout.LayoutParams in the
        // constructor.
        LayoutParams lp = (LayoutParams) ll_content.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, avoiding a layout request on every
        // move event that yields the same height.
        if (lp.height != height) {
            lp.height = height;
            ll_content.setLayoutParams(lp);
        }
    }

    public void pullToRefresh() {
        tv_label.setText(pullLabel);
    }

    public void releaseToRefresh() {
        tv_label.setText(releaseLabel);
    }

    public void refreshing() {
        tv_label.setText(refreshingLabel);
    }

    public void reset() {
        tv_label.setText(pullLabel);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        tv_sub_label.setText(label);
        // null or "" hides the line; any other text shows it.
        tv_sub_label.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        tv_label.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        tv_label.setTypeface(tf);
        tv_sub_label.setTypeface(tf);
    }
}
