/*
 * Draws a grey full ring as the track and a white arc over it whose sweep is progress out of max.
 * The setters only store values and invalidate; all geometry comes from the view's current size
 * when it draws.
 */
package com.ralrodor.newyear2024.progressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress as a ring that fills clockwise from the top.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
        // Gives the ring its default thickness of 4 dp.
        setRadius(4);
    }

    /**
     * The thickness of the ring, in dp.
     */
    public void setRadius(int dp) {
        float width = dp * getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the stroke's outer edge stays inside the square that fits
        // the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight()) - inset;
        RectF ring = new RectF(inset, inset, size, size);
        canvas.drawOval(ring, trackPaint);
        // Sweep is 360 * progress / max degrees from -90, the top: progress 25 of 100 gives 90
        // degrees, reaching three o'clock; a max below 1 is treated as 1.
        canvas.drawArc(ring, -90, 360f * progress / Math.max(1, max), false, progressPaint);
    }
}
