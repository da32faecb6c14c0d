package com.dorvozo.zhongchou28.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb: green track with the thumb on the
 * right when checked, grey track with the thumb on the left when not. A click toggles it.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_TRACK_ON = Color.parseColor("#4CD964");
    private static final int COLOR_TRACK_OFF = Color.parseColor("#CCCCCC");
    private static final int COLOR_THUMB = Color.parseColor("#FFFFFF");
    private static final int COLOR_THUMB_BORDER = Color.parseColor("#999999");

    private Paint paint;
    private RectF trackRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The track and thumb are drawn here, not by a state drawable, so redraw on each change.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 50dp by 30dp unless the parent fixes the size.
        setMeasuredDimension(resolveSize((int) (50 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (30 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when padding leaves no room.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        trackRect.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(trackRect, height / 2, height / 2, paint);

        // For height 60: inset 5, thumb radius 25, border width about 1.67, never below 1.
        float inset = height / 12;
        float thumbRadius = height / 2 - inset;
        // The thumb centre is half the height in from the end, so it sits inside the round end.
        float thumbX = isChecked() ? right - height / 2 : left + height / 2;
        float thumbY = top + height / 2;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, inset / 3));
        paint.setColor(COLOR_THUMB_BORDER);
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);
    }
}
