/*
 * Stand-in for MPAndroidChart's PieChart: a small View, written from this app's calls, that draws
 * the slices of its PieData in the data set's colours (as a ring when the hole is on), the values
 * and x labels on the slices, the centre text and the description, and on a touch tells the
 * OnChartValueSelectedListener which slice was hit. The legend is not drawn; animateY only redraws.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class PieChart extends View {

	private PieData data;
	private Highlight[] highlighted;
	private OnChartValueSelectedListener listener;
	private final Legend legend = new Legend();

	private boolean usePercentValues;
	private String description = "";
	private boolean drawHole = true;
	private boolean drawSliceText = true;
	private boolean holeColorTransparent;
	private int transparentCircleColor = Color.WHITE;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private boolean drawCenterText = true;
	private String centerText = "";
	private float centerTextSize = 12f;
	private float rotationAngle = 270f;
	private boolean touchEnabled = true;

	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF oval = new RectF();

	/**
	 * Only the layout-inflation constructor is given; MPAndroidChart's PieChart can also be built
	 * in code from a Context alone.
	 */
	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	/** Marks the given values as selected (their slices move out); null clears the selection. */
	public void highlightValues(Highlight[] highs) {
		this.highlighted = highs;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		this.listener = l;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Values are given to the formatter as percentages of the total. */
	public void setUsePercentValues(boolean enabled) {
		this.usePercentValues = enabled;
	}

	/** Text drawn at the bottom right; empty for none. */
	public void setDescription(String desc) {
		this.description = desc;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		this.drawHole = enabled;
	}

	/** Whether the x labels are written on the slices. */
	public void setDrawSliceText(boolean enabled) {
		this.drawSliceText = enabled;
	}

	/** A transparent hole shows what is behind the chart; otherwise it is white. */
	public void setHoleColorTransparent(boolean enabled) {
		this.holeColorTransparent = enabled;
	}

	/** Colour of the half-transparent ring around the hole. */
	public void setTransparentCircleColor(int color) {
		this.transparentCircleColor = color;
	}

	/** Radius of the hole, in percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		this.holeRadius = percent;
	}

	/** Outer radius of the half-transparent ring, in percent of the pie's radius. */
	public void setTransparentCircleRadius(float percent) {
		this.transparentCircleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		this.drawCenterText = enabled;
	}

	public void setCenterText(String text) {
		this.centerText = text;
	}

	/** Centre text size, in dp. */
	public void setCenterTextSize(float size) {
		this.centerTextSize = size;
	}

	/** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
	public void setRotationAngle(float angle) {
		this.rotationAngle = angle;
	}

	/** Whether touches select slices. */
	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	/** Shows the chart; this small chart draws it at once instead of animating. */
	public void animateY(int durationMillis, Easing.EasingOption option) {
		invalidate();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private float radius() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
				- dp(data.getDataSet().getSelectionShift());
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float total() {
		float total = 0;
		for (Entry e : data.getDataSet().getYVals()) {
			total += Math.abs(e.getVal());
		}
		return total;
	}

	private boolean isHighlighted(Entry e) {
		if (highlighted == null) {
			return false;
		}
		for (Highlight h : highlighted) {
			if (h != null && h.getXIndex() == e.getXIndex() && h.getDataSetIndex() == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data != null && data.getDataSet() != null) {
			drawPie(canvas);
		}
		if (description != null && description.length() > 0) {
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(dp(9f));
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - dp(10f),
					getHeight() - getPaddingBottom() - dp(10f), textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	private void drawPie(Canvas canvas) {
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		List<Integer> colors = set.getColors();
		float radius = radius();
		if (radius <= 0) {
			return;
		}
		float cx = centerX();
		float cy = centerY();
		float inner = drawHole ? radius * holeRadius / 100f : 0f;
		float shift = dp(set.getSelectionShift());
		float total = total();

		float angle = rotationAngle;
		for (int i = 0; total > 0 && i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = Math.abs(e.getVal()) / total * 360f;
			float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
			if (sweep > 0) {
				float outer = radius + (isHighlighted(e) ? shift : 0f);
				float start = angle + space / 2f;
				float drawn = sweep - space;
				path.reset();
				oval.set(cx - outer, cy - outer, cx + outer, cy + outer);
				if (drawn >= 360f) {
					path.addCircle(cx, cy, outer, Path.Direction.CW);
					if (inner > 0) {
						path.addCircle(cx, cy, inner, Path.Direction.CCW);
					}
				} else {
					path.arcTo(oval, start, drawn, true);
					if (inner > 0) {
						oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
						path.arcTo(oval, start + drawn, -drawn);
					} else {
						path.lineTo(cx, cy);
					}
					path.close();
				}
				slicePaint.setColor(colors == null || colors.isEmpty() ? Color.GRAY
						: colors.get(i % colors.size()));
				canvas.drawPath(path, slicePaint);
			}
			angle += sweep;
		}

		if (drawHole) {
			float ring = radius * transparentCircleRadius / 100f;
			if (ring > inner) {
				path.reset();
				path.setFillType(Path.FillType.EVEN_ODD);
				path.addCircle(cx, cy, ring, Path.Direction.CW);
				path.addCircle(cx, cy, inner, Path.Direction.CW);
				slicePaint.setColor(transparentCircleColor);
				slicePaint.setAlpha(100);
				canvas.drawPath(path, slicePaint);
				path.setFillType(Path.FillType.WINDING);
			}
			if (!holeColorTransparent) {
				slicePaint.setColor(Color.WHITE);
				canvas.drawCircle(cx, cy, inner, slicePaint);
			}
		}

		drawSliceTexts(canvas, entries, cx, cy, radius, inner, total);

		if (drawCenterText && centerText != null && centerText.length() > 0) {
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(dp(centerTextSize));
			canvas.drawText(centerText, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
		}
	}

	private void drawSliceTexts(Canvas canvas, List<Entry> entries, float cx, float cy, float radius,
			float inner, float total) {
		if (total <= 0) {
			return;
		}
		ValueFormatter formatter = data.getValueFormatter();
		List<String> xVals = data.getXVals();
		float textRadius = inner > 0 ? (inner + radius) / 2f : radius * 0.6f;
		textPaint.setColor(data.getValueTextColor());
		textPaint.setTextSize(dp(data.getValueTextSize()));
		float lineHeight = textPaint.descent() - textPaint.ascent();
		float angle = rotationAngle;
		for (Entry e : entries) {
			float sweep = Math.abs(e.getVal()) / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			angle += sweep;
			if (sweep <= 0) {
				continue;
			}
			float x = cx + (float) (textRadius * Math.cos(mid));
			float y = cy + (float) (textRadius * Math.sin(mid));
			float value = usePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
			String text = formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
			String label = drawSliceText && e.getXIndex() >= 0 && xVals != null && e.getXIndex() < xVals.size()
					? xVals.get(e.getXIndex()) : null;
			boolean hasText = text != null && text.length() > 0;
			if (hasText) {
				canvas.drawText(text, x, label != null ? y : y + lineHeight / 3f, textPaint);
			}
			if (label != null) {
				canvas.drawText(label, x, hasText ? y + lineHeight : y + lineHeight / 3f, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null || data.getDataSet() == null) {
			return super.onTouchEvent(event);
		}
		// Only the lifted finger is handled: a drag does not rotate the pie as MPAndroidChart's
		// PieChart does by default, and a lift after a drag still selects the slice beneath it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Entry hit = entryAt(event.getX(), event.getY());
			if (hit != null) {
				Highlight h = new Highlight(hit.getXIndex(), 0);
				highlighted = new Highlight[] { h };
				invalidate();
				if (listener != null) {
					listener.onValueSelected(hit, 0, h);
				}
			} else {
				highlighted = null;
				invalidate();
				if (listener != null) {
					listener.onNothingSelected();
				}
			}
		}
		return true;
	}

	/** The entry whose slice lies under the point, or null. */
	private Entry entryAt(float x, float y) {
		float radius = radius();
		float total = total();
		if (radius <= 0 || total <= 0) {
			return null;
		}
		float dx = x - centerX();
		float dy = y - centerY();
		double distance = Math.sqrt(dx * dx + dy * dy);
		float inner = drawHole ? radius * holeRadius / 100f : 0f;
		if (distance < inner || distance > radius) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
		angle = ((angle % 360) + 360) % 360;
		float start = 0;
		for (Entry e : data.getDataSet().getYVals()) {
			float sweep = Math.abs(e.getVal()) / total * 360f;
			if (sweep > 0 && angle >= start && angle < start + sweep) {
				return e;
			}
			start += sweep;
		}
		return null;
	}
}
