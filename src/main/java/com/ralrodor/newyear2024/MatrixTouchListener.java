/*
 * Turns touch gestures into an image matrix. onTouch feeds each event to update, which rebuilds
 * the target from a snapshot taken when the gesture or its finger count last changed, then shows
 * the result on the ImageView. One finger translates the image. A second finger starts a pinch
 * that scales and rotates about the two fingers' first midpoint and follows that midpoint as it
 * moves.
 */
package com.ralrodor.newyear2024;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves an image with one finger and scales and turns it with two, through its image matrix.
 */
public class MatrixTouchListener implements View.OnTouchListener {
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of the matrix at the latest down or pointer change; every move is applied to a copy
     * of it, so moves do not add up from event to event.
     */
    private final Matrix start = new Matrix();
    private float startX, startY, startDistance, startAngle, midX, midY;
    private boolean pinching;

    /**
     * Copies the matrix the image starts from.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener's own matrix is the target, so the view's matrix is replaced by it on every
        // event; setMatrix must run first for the gesture to begin from the image's matrix.
        update(matrix, event);
        ((ImageView) view).setImageMatrix(matrix);
        return true;
    }

    /**
     * Applies the gesture so far to the target, from the matrix it had when the gesture began.
     */
    public void update(Matrix target, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start.set(target);
                startX = event.getX();
                startY = event.getY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third or later finger leaves the
                // gesture as it is.
                if (event.getPointerCount() == 2) {
                    start.set(target);
                    // Clamped to at least 1 pixel, so the scale ratio below never divides by zero
                    // when both fingers land at one spot.
                    startDistance = Math.max(1f, distance(event));
                    startAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    pinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                target.set(start);
                if (pinching && event.getPointerCount() >= 2) {
                    // For example, fingers that start 200 px apart and move to 300 px apart give a
                    // scale of 1.5 about the first midpoint.
                    float scale = distance(event) / startDistance;
                    target.postScale(scale, scale, midX, midY);
                    target.postRotate(angle(event) - startAngle, midX, midY);
                    target.postTranslate((event.getX(0) + event.getX(1)) / 2 - midX,
                            (event.getY(0) + event.getY(1)) / 2 - midY);
                } else if (!pinching) {
                    target.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left keeps dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // Re-snapshots the current pinch result, so the drag continues from it without a
                // jump.
                start.set(target);
                startX = event.getX(remaining);
                startY = event.getY(remaining);
                pinching = false;
                break;
            default:
                break;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
