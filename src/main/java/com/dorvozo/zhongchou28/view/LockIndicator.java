/*
 * Draws a 3x3 grid of dots and fills each dot whose cell is in the current path. setPath copies a
 * pattern of LockPatternView cells and redraws. onDraw splits the padded area into nine equal
 * cells and checks each one, built with Cell.of(row, column), against the path, so the order of
 * the cells in the path does not change the drawing.
 */
package com.dorvozo.zhongchou28.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Small 3x3 preview of a gesture pattern: the dots of the path are filled, the others outlined.
 */
public class LockIndicator extends View {

    private static final int COLOR_DOT = Color.parseColor("#CCCCCC");
    private static final int COLOR_PATH = Color.parseColor("#3FA9F5");

    /**
     * Starts empty, so before setPath is called all nine dots are drawn as outlines.
     */
    private List<LockPatternView.Cell> path = new ArrayList<LockPatternView.Cell>();
    private Paint paint;

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Shows the given pattern; the list is copied, so clearing it later leaves the preview as is.
     */
    public void setPath(List<LockPatternView.Cell> path) {
        this.path = new ArrayList<LockPatternView.Cell>(path);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp rounded to pixels unless the parent fixes or caps the size; e.g. density
        // 2 gives 80 px.
        int defaultSize = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3.0f;
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3.0f;
        // Each dot's radius is a third of the smaller cell side, and the outline is a quarter of
        // that radius but at least 1 px; e.g. a 90x90 area gives 30 px cells, a radius of 10 and a
        // stroke of 2.5.
        float radius = Math.min(cellWidth, cellHeight) / 3;
        paint.setStrokeWidth(Math.max(1, radius / 4));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = getPaddingLeft() + column * cellWidth + cellWidth / 2;
                float cy = getPaddingTop() + row * cellHeight + cellHeight / 2;
                // The style and colour are set for every dot because one paint is shared across
                // the whole loop.
                if (path.contains(LockPatternView.Cell.of(row, column))) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(COLOR_PATH);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(COLOR_DOT);
                }
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
