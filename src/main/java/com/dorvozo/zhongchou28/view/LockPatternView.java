/*
 * Turns touches on a 3x3 grid into an ordered list of dots and paints it. onSizeChanged sizes the
 * cells, and the same centres and radius serve cellAt for hit tests and onDraw for painting.
 * onTouchEvent starts a pattern once a touch reaches a dot and grows it through detectAndAddHit
 * and addCell, which keep the pattern list and the selected array in step. It reports each step to
 * the listener, and onDraw paints from that shared state. The static helpers convert a pattern to
 * and from one digit per dot.
 */
package com.dorvozo.zhongchou28.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture grid. Touching and dragging over the dots draws a pattern; the listener hears the
 * start, each added dot and the finished pattern. In DisplayMode.Wrong the pattern is drawn red.
 */
public class LockPatternView extends View {

    private static final int COLOR_DOT = Color.parseColor("#CCCCCC");
    private static final int COLOR_CORRECT = Color.parseColor("#3FA9F5");
    private static final int COLOR_WRONG = Color.parseColor("#FF3B30");

    private OnPatternListener onPatternListener;
    /**
     * Dots in the order they were reached; it never holds a dot twice, because detectAndAddHit
     * skips any dot already marked in selected.
     */
    private ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /** selected[row][column] is true for every dot already in the pattern. */
    private boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first dot hit until the finger lifts or the gesture is cancelled; while true,
     * onDraw extends the line to the finger.
     */
    private boolean patternInProgress = false;
    /**
     * Last touch point of any event, used only for the trailing line to the finger.
     */
    private float inProgressX;
    private float inProgressY;

    /**
     * Set in onSizeChanged; both are zero before the first size change, so every hit test misses
     * until then.
     */
    private float cellWidth;
    private float cellHeight;
    private Paint paint;
    /**
     * Reused for every frame and reset before each rebuild.
     */
    private Path path = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * While disabled, onTouchEvent returns false, so the view does not take the gesture.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Removes the drawn pattern and goes back to DisplayMode.Correct.
     */
    public void clearPattern() {
        // clearPattern does not call onPatternCleared; only a cancelled gesture in onTouchEvent
        // does.
        pattern.clear();
        selected = new boolean[3][3];
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * "" gives an empty pattern; each other character is a dot index row * 3 + column.
     */
    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++) {
            // The digit's value is the index, so "048" gives (0,0), (1,1), (2,2), the diagonal.
            int index = string.charAt(i) - '0';
            result.add(Cell.of(index / 3, index % 3));
        }
        return result;
    }

    /**
     * Writes each dot as its index row * 3 + column, e.g. the top row is "012".
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Round-trips with stringToPattern, e.g. dots (1,0) then (2,2) give "38".
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 280 dp rounded to pixels, e.g. 560 at density 2; the smaller resolved side makes the
        // view square.
        int defaultSize = (int) (280 * getResources().getDisplayMetrics().density + 0.5f);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The padded area is split in thirds, e.g. width 600 with padding 30 each side gives cells
        // 180 wide.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float centerX(int column) {
        // Column 2 with left padding 30 and cells 180 wide centres at 30 + 360 + 90 = 480.
        return getPaddingLeft() + column * cellWidth + cellWidth / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2;
    }

    /**
     * The dot whose circle (a third of the cell) contains the point, or null.
     */
    private Cell cellAt(float x, float y) {
        // The radius is a third of the smaller cell side, below half the gap between neighbouring
        // centres, so the nine circles never overlap and at most one can match. Squared distances
        // avoid a square root.
        float radius = Math.min(cellWidth, cellHeight) / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /**
     * Adds the dot under the point if it is new. A dot lying exactly between the last dot and the
     * new one (e.g. the centre between two corners) is added first if not yet in the pattern.
     */
    private void detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // A miss or a dot already taken changes nothing.
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // In a 3x3 grid each difference is between -2 and 2, and not both are 0 because the
            // dot is new. If neither is 1, the move jumps two rows, two columns or both. For
            // example, going from (0,0) to (2,2) gives a middle of (1,1), and going from (0,0) to
            // (0,2) gives (0,1). A move such as (0,0) to (1,2) has a 1, so no dot is added in
            // between.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                // Integer halving also works backwards, e.g. dRow -2 gives -1.
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                if (!selected[middleRow][middleColumn]) {
                    addCell(Cell.of(middleRow, middleColumn));
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // The listener gets a copy, so its list does not change as later dots are added.
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also stops the view from receiving the rest of this gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch wipes the previous pattern and its Wrong colour even if it lands off the
            // dots.
            clearPattern();
            startIfHit(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (patternInProgress) {
                // Points batched into one move event are checked in order before the current one,
                // so a fast swipe does not skip a dot it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(x, y);
            } else {
                // A drag that began off the grid starts the pattern when it first reaches a dot.
                startIfHit(x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            // The finished pattern stays drawn; it goes only on the next touch or clearPattern.
            if (patternInProgress) {
                patternInProgress = false;
                if (onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (patternInProgress) {
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
            }
            break;
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
        // Returning true for every event, including a down that missed, keeps the move events
        // coming so a later dot can start the pattern.
        return true;
    }

    private void startIfHit(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell != null) {
            patternInProgress = true;
            displayMode = DisplayMode.Correct;
            if (onPatternListener != null) {
                // onPatternStart comes before the first onPatternCellAdded, since the first dot is
                // added after it.
                onPatternListener.onPatternStart();
            }
            detectAndAddHit(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the same radius as in cellAt, so each drawn ring is exactly its touch area.
        float radius = Math.min(cellWidth, cellHeight) / 3;
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        // The path between the chosen dots, and on to the finger while drawing.
        if (!pattern.isEmpty()) {
            // The path is drawn before the dots, so the rings cover the line ends.
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            paint.setStyle(Paint.Style.STROKE);
            // For a radius of 60, the line is 15 wide, the rings are 6 wide and the filled centre
            // has radius 20.
            paint.setStrokeWidth(radius / 4);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                // The shared Paint was left in stroke or fill style by the previous step, so the
                // style is set again for each dot.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 10);
                if (selected[row][column]) {
                    paint.setColor(color);
                    canvas.drawCircle(cx, cy, radius, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, radius / 3, paint);
                } else {
                    paint.setColor(COLOR_DOT);
                    canvas.drawCircle(cx, cy, radius, paint);
                }
            }
        }
    }

    /**
     * One dot of the grid. Cell.of returns one shared instance per position, so cells and lists
     * of cells compare by position.
     */
    public static class Cell {
        final int row;
        final int column;

        /**
         * Nine instances, made once when the class loads.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Arguments outside 0 to 2 throw ArrayIndexOutOfBoundsException.
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    public enum DisplayMode {
        /** The pattern as drawn, or a pattern that was accepted. */
        Correct,
        /** A pattern that was refused: drawn red. */
        Wrong
    }

    /**
     * For one gesture the order is onPatternStart, then onPatternCellAdded once per dot with a
     * copy of the list, then onPatternDetected on lift or onPatternCleared on cancel.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }
}
