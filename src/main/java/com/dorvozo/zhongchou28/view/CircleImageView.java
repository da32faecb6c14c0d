/*
 * Draws the image as a circle. onDraw turns the drawable into a bitmap through getBitmap, scales
 * it so it covers the area inside the padding, and centres it. It then paints the bitmap through a
 * shader onto a circle whose diameter is the shorter side. The paint and matrix are made once and
 * reused on every draw; only the shader is new each time.
 */
package com.dorvozo.zhongchou28.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into the largest circle that fits the view.
 * The background is drawn as usual.
 */
public class CircleImageView extends ImageView {

    private Paint paint;
    private Matrix matrix;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no drawable or when the padding leaves no room.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        // The larger ratio makes the image cover the whole area, so one side may overflow; e.g. a
        // 200x100 bitmap in a 100x100 area scales by 1.0 (the max of 0.5 and 1.0), and the
        // translate below shifts it by (100 - 200) / 2 = -50 to centre it.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2);
        // CLAMP repeats the edge pixels wherever the circle reaches past the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The radius is half the shorter side, so the circle fits inside the padding.
        canvas.drawCircle(getPaddingLeft() + width / 2.0f, getPaddingTop() + height / 2.0f,
                Math.min(width, height) / 2.0f, paint);
    }

    /**
     * The drawable's own bitmap, or the drawable painted into a new bitmap of its intrinsic size
     * (the view's size when it has none).
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size, such as a plain colour, reports -1 and takes the
        // view's size instead.
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The old bounds are copied and restored after drawing, so the ImageView's own layout of
        // the drawable is left as it was.
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(bitmapCanvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
