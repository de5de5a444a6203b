/*
 * Shows a drawable fitted and centred in the view, with a user zoom matrix applied on top. The
 * scale detector changes the zoom by pinch, and one-finger moves pan it only while zoomed in.
 * applyZoom rebuilds the view's image matrix as the fit followed by the zoom, and setting a new
 * drawable resets the zoom to 1.
 */
package com.ralrodor.newyear2024;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view and zooms with a pinch, up to four times, and pans while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    /**
     * User scale and pan in view coordinates, applied after the fit-to-view matrix; zoomLevel
     * tracks its total scale.
     */
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoomLevel = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total stays between 1 and 4: at zoomLevel 3, a reported
                // factor of 2 becomes 4/3, giving exactly 4.
                float factor = Math.max(1f / zoomLevel, Math.min(MAX_ZOOM / zoomLevel, detector.getScaleFactor()));
                zoomLevel *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
    }

    public void resetZoom() {
        zoomLevel = 1f;
        zoom.reset();
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        // Without a drawable or before layout there is nothing to fit; onSizeChanged calls this
        // again once the width is known.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans only when zoomed in and no pinch is running, by the finger's offset since the
        // previous event.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomLevel > 1f && !scaleDetector.isInProgress()) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyZoom();
        }
        // Updated on every event, down included, so the first move of a drag measures from the
        // touch point and not from an older position.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
