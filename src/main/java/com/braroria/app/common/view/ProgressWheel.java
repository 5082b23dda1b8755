/*
 * Draws a light ring and, on top of it, a red arc whose sweep is progress times 360 degrees,
 * starting from the top. Both paints share a stroke width of three density-independent pixels, set
 * in the constructor. setProgress clamps and stores the value, and onDraw works out the circle's
 * bounds again on every draw.
 */
package com.braroria.app.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：一圈浅色的底环，上面按进度（0到1）画一段红色的弧，从12点钟方向顺时针。
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private float progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.parseColor("#ED1C24"));
    }

    /**
     * @param progress 0到1之间，超出的部分按边界算
     */
    public void setProgress(float progress) {
        // Redraws only when the clamped value changes; for example, setting 1.5 after 1.0 causes
        // no redraw.
        progress = Math.max(0f, Math.min(1f, progress));
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The circle is the largest square that fits inside the padding, centred along the longer
        // side. Example: an inner area of 100 by 60 gives size 60 and a left inset of 20.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The bounds are pulled in by half the stroke width, so the stroke, which is centred on
        // the path, stays inside the square.
        circleBounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        canvas.drawArc(circleBounds, -90, 360 * progress, false, barPaint);
    }
}
