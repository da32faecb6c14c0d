/*
 * Keeps a row of child tab views in step with a ViewPager. setViewPager wires both ways: tab
 * clicks move the pager, and a PageListener copies the pager's position and scroll fraction into
 * currentPosition and currentPositionOffset. dispatchDraw reads those two fields to paint a grey
 * baseline and the sliding indicator. updateTabStyles and the OnCurrentSelected callback run only
 * when a page becomes selected. setViewPager has to come after the tabs exist, since only children
 * present then get click listeners.
 */
package com.dorvozo.zhongchou28.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager. The strip's child views (declared in the layout, e.g. TextViews with
 * the tab labels) are the tabs, child i for page i. Clicking a tab selects its page; an indicator
 * line is drawn under the selected tab and follows the page scroll, and the selected label is
 * coloured.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#FF6600");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_UNDERLINE = Color.parseColor("#DDDDDD");

    private ViewPager pager;
    private OnCurrentSelected onCurrentSelected;
    /**
     * Page the indicator starts from; the offset runs from 0 up to below 1 toward the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private Paint paint;
    private int indicatorHeight;
    private int underlineHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the indicator is 6 px tall and the baseline 2 px.
        indicatorHeight = (int) (3 * density + 0.5f);
        underlineHeight = (int) (1 * density + 0.5f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnCurrentSelected(OnCurrentSelected onCurrentSelected) {
        this.onCurrentSelected = onCurrentSelected;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // setOnPageChangeListener holds a single listener, so this replaces any set earlier on the
        // same pager.
        pager.setOnPageChangeListener(new PageListener());
        for (int i = 0; i < getChildCount(); i++) {
            // A final copy per tab, so each click listener keeps its own page index.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
        }
        // Starting from the pager's current item with no offset places the indicator before any
        // scroll happens.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles(currentPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Every child gets its selected state, for state-based backgrounds; only TextViews are
            // recoloured as well.
            tab.setSelected(i == selected);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the baseline and indicator over them.
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(COLOR_UNDERLINE);
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);

        // The pager can have more pages than there are tabs; then only the baseline is drawn.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        View currentTab = getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Between two pages the indicator slides toward the next tab.
        if (currentPositionOffset > 0 && currentPosition < getChildCount() - 1) {
            View nextTab = getChildAt(currentPosition + 1);
            // A current tab spanning 0 to 100, a next tab spanning 100 to 200 and an offset of
            // 0.25 give an indicator from 25 to 125.
            left = left + currentPositionOffset * (nextTab.getLeft() - left);
            right = right + currentPositionOffset * (nextTab.getRight() - right);
        }
        paint.setColor(COLOR_SELECTED);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While scrolling, the position is the left page of the pair, so the indicator moves
            // from it toward the next tab.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0;
            updateTabStyles(position);
            invalidate();
            if (onCurrentSelected != null) {
                onCurrentSelected.onCurrentSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Called with the index of the page that became selected.
     */
    public interface OnCurrentSelected {
        void onCurrentSelected(int currentIndex);
    }
}
