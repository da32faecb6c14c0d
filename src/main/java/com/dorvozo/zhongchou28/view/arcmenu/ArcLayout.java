package com.dorvozo.zhongchou28.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Lays its children (square, childSize each) out on an arc around its centre, from fromDegrees
 * to toDegrees (0 points right, 90 down), when expanded. When collapsed the children sit at the
 * centre, hidden. switchState toggles between the two, optionally sliding the children.
 */
public class ArcLayout extends ViewGroup {

    /**
     * The slide length, and also the delay before collapsed children are hidden, so they vanish as
     * the slide ends.
     */
    private static final long DURATION = 300;

    private int mChildSize;
    /** Space kept between neighbouring children on the arc. */
    private int mChildPadding;
    /** Space kept between the arc's children and the layout's edge. */
    private int mLayoutPadding;
    private int mMinRadius;
    /**
     * By default a quarter arc from straight up (270) to the right (360).
     */
    private float mFromDegrees = 270.0f;
    private float mToDegrees = 360.0f;
    private int mRadius;
    private boolean mExpanded = false;

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mChildSize = (int) (48 * density + 0.5f);
        mChildPadding = (int) (5 * density + 0.5f);
        mLayoutPadding = (int) (10 * density + 0.5f);
        mMinRadius = (int) (90 * density + 0.5f);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setArc(float fromDegrees, float toDegrees) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        requestLayout();
    }

    public int getChildSize() {
        return mChildSize;
    }

    public void setChildSize(int size) {
        mChildSize = size;
        requestLayout();
    }

    /**
     * New children take the current state: hidden while collapsed.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView overloads end here, so children from an inflated layout also start
        // hidden while collapsed.
        child.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
        super.addView(child, index, params);
    }

    /**
     * Expands when collapsed and collapses when expanded. With showAnimation the children slide
     * out from the centre or back into it; without it they jump.
     */
    public void switchState(boolean showAnimation) {
        // The state flips first, so the delayed hide below can see a later switch back.
        mExpanded = !mExpanded;
        int count = getChildCount();
        if (mExpanded) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.setVisibility(View.VISIBLE);
                if (showAnimation) {
                    child.startAnimation(createSlideAnimation(i, true));
                }
            }
            // The expanded layout places the children on the arc; the slide then starts offset to
            // the centre.
            requestLayout();
        } else if (showAnimation) {
            for (int i = 0; i < count; i++) {
                getChildAt(i).startAnimation(createSlideAnimation(i, false));
            }
            // Hiding waits for the slide. Until then setFillAfter keeps each child at the centre.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A switch back to expanded during the slide keeps the children shown.
                    if (!mExpanded) {
                        hideChildren();
                    }
                }
            }, DURATION);
        } else {
            hideChildren();
        }
        invalidate();
    }

    private void hideChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Clearing the animation drops the held translation; the collapsed layout at radius 0
            // keeps the child at the centre.
            child.clearAnimation();
            child.setVisibility(View.INVISIBLE);
        }
        requestLayout();
    }

    /**
     * Slides child index between its place on the arc and the centre. Expanding, the child is
     * already laid out on the arc and starts at the centre; collapsing, it ends at the centre and
     * stays there until hidden.
     */
    private Animation createSlideAnimation(int index, boolean expand) {
        // Uses mRadius from the last measure pass, the radius the layout actually used.
        Rect frame = computeChildFrame(getWidth() / 2, getHeight() / 2, mRadius,
                degreesAt(index, getChildCount()));
        float toCenterX = getWidth() / 2 - frame.centerX();
        float toCenterY = getHeight() / 2 - frame.centerY();
        Animation animation;
        if (expand) {
            animation = new TranslateAnimation(toCenterX, 0, toCenterY, 0);
            animation.setInterpolator(new DecelerateInterpolator());
        } else {
            animation = new TranslateAnimation(0, toCenterX, 0, toCenterY);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
        }
        animation.setDuration(DURATION);
        return animation;
    }

    private float degreesAt(int index, int count) {
        if (count < 2) {
            return mFromDegrees;
        }
        // Spreads children evenly with both ends used: 270 to 360 with 4 children gives 270, 300,
        // 330 and 360.
        return mFromDegrees + index * (mToDegrees - mFromDegrees) / (count - 1);
    }

    /**
     * The smallest radius at which neighbouring children do not overlap, but at least the
     * minimum radius.
     */
    private int computeRadius(int count) {
        if (count < 2) {
            return mMinRadius;
        }
        // Neighbours on radius r are 2r * sin(step / 2) apart, and that must reach the child size
        // plus padding. At density 1 and a 30-degree step: (48 + 5) / 2 = 26 in integer division,
        // 26 / 0.2588 gives 100, above the 90 minimum.
        float perDegrees = Math.abs(mToDegrees - mFromDegrees) / (count - 1);
        double halfSine = Math.sin(Math.toRadians(perDegrees / 2));
        // Equal ends give a step of 0 and sine 0; then the minimum radius is used.
        if (halfSine <= 0) {
            return mMinRadius;
        }
        int radius = (int) ((mChildSize + mChildPadding) / 2 / halfSine);
        return Math.max(radius, mMinRadius);
    }

    private Rect computeChildFrame(int centerX, int centerY, int radius, float degrees) {
        double radians = Math.toRadians(degrees);
        // Screen y grows downward, so 90 degrees points down and 270 up.
        int childCenterX = centerX + (int) Math.round(radius * Math.cos(radians));
        int childCenterY = centerY + (int) Math.round(radius * Math.sin(radians));
        return new Rect(childCenterX - mChildSize / 2, childCenterY - mChildSize / 2,
                childCenterX + mChildSize / 2, childCenterY + mChildSize / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        mRadius = computeRadius(count);
        // Room for a full circle plus one child and the padding on each side, whatever part of the
        // arc is used. Radius 100, child 48 and padding 10 give 268.
        int size = 2 * mRadius + mChildSize + 2 * mLayoutPadding;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        // Collapsed children are laid out stacked at the centre.
        int radius = mExpanded ? mRadius : 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Rect frame = computeChildFrame(centerX, centerY, radius, degreesAt(i, count));
            getChildAt(i).layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
