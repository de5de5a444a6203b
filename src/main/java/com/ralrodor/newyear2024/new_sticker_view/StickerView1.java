/*
 * Draws a list of stickers over the layout's children, each placed by its own matrix, and edits
 * the selected one by touch. A down picks the topmost sticker whose shape holds the point, or
 * deletes the selected one when it lands on the corner handle. Later events feed one
 * MatrixTouchListener, which rewrites that sticker's matrix; when constrained, the result is
 * clamped so the centre stays on the view. The selected sticker, the down point and the drag flag
 * carry state between the events of one gesture, and the listener hears of adds, deletes, drags,
 * clicks and touch-ups.
 */
package com.ralrodor.newyear2024.new_sticker_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralrodor.newyear2024.MatrixTouchListener;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Holds text and picture stickers: a touch selects the sticker under the finger, one finger drags
 * it, two scale and turn it, and the cross on the selected sticker's corner deletes it.
 */
public class StickerView1 extends FrameLayout {

    /**
     * Callbacks for changes to the stickers on this view; each gets the sticker concerned.
     */
    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerDragged(Sticker sticker);

        void onStickerTouchUp(Sticker sticker);
    }

    /**
     * Drawing order: later stickers are drawn on top and are hit first by stickerAt.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * One gesture tracker shared by all stickers; it is only ever given the selected sticker's
     * matrix.
     */
    private final MatrixTouchListener gesture = new MatrixTouchListener();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the delete handle in pixels, 12 dp; the hit area is 1.5 times this and the drag
     * threshold half of it, e.g. at density 2 a 24 px handle, hits within 36 px and a drag after
     * 12 px.
     */
    private final float handleRadius;
    private StickerListener listener;
    /**
     * The selected sticker, or null; it gets the border, the handle and the touches.
     */
    private Sticker current;
    private boolean constrained;
    private boolean locked;
    /**
     * Set once a move goes past the drag threshold; an up with it unset counts as a click.
     */
    private boolean dragged;
    /**
     * Where the current touch went down, measured against for the drag threshold.
     */
    private float downX, downY;

    public StickerView1(Context context) {
        this(context, null);
    }

    public StickerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    public void setOnStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the stickers' centres inside the view while they are dragged.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * A locked view takes no touches and shows no handles.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * Adds the sticker in the middle of the view, at most half its size, and selects it.
     */
    public void addSticker(Sticker sticker, String tag) {
        sticker.setTag(tag);
        // Before the first layout the view has no size, so the screen width is used instead and
        // the height falls back to that width.
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float height = getHeight() > 0 ? getHeight() : width;
        // Shrinks but never enlarges: a 1000x400 sticker on a 1080x1920 view gets min(1, 540/1000,
        // 960/400) = 0.54.
        float scale = Math.min(1f, Math.min(width / 2 / sticker.getWidth(), height / 2 / sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale);
        // Centres the scaled sticker: with the numbers above it moves by ((1080 - 540) / 2, (1920
        // - 216) / 2) = (270, 852).
        sticker.getMatrix().postTranslate((width - sticker.getWidth() * scale) / 2,
                (height - sticker.getHeight() * scale) / 2);
        // Appended last, so the new sticker is drawn above the others and picked before them.
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Called only from the delete handle; the selection clears when the removed sticker was the
     * selected one.
     */
    private void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
        if (current == sticker) {
            current = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    public void clearSelection() {
        current = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers and the selection frame lie over them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null && !locked) {
            // The frame is the upright box around the mapped sticker, so a turned sticker gets a
            // box larger than its shape.
            RectF bounds = current.getMappedBounds();
            canvas.drawRect(bounds, borderPaint);
            canvas.drawCircle(bounds.left, bounds.top, handleRadius, handlePaint);
        }
    }

    private boolean onDeleteHandle(float x, float y) {
        RectF bounds = current.getMappedBounds();
        // Needs a selected sticker; accepts touches up to 1.5 times the drawn radius from the
        // corner.
        return Math.hypot(x - bounds.left, y - bounds.top) <= handleRadius * 1.5f;
    }

    private Sticker stickerAt(float x, float y) {
        // Walks from the end so the topmost sticker wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (current != null && onDeleteHandle(x, y)) {
                    removeSticker(current);
                    return true;
                }
                // A down anywhere else reselects; on empty space the selection clears and
                // returning false passes the rest of the gesture on.
                current = stickerAt(x, y);
                invalidate();
                if (current == null) {
                    return false;
                }
                downX = x;
                downY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The listener hears of a drag once per gesture, when the finger first gets more
                // than half the handle radius from the down point.
                if (!dragged && Math.hypot(x - downX, y - downY) > handleRadius / 2) {
                    dragged = true;
                    if (listener != null) {
                        listener.onStickerDragged(current);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // An up without a drag is a click; either way the listener hears of the touch-up,
                // and the up never reaches the gesture tracker.
                if (!dragged && listener != null) {
                    listener.onStickerClicked(current);
                }
                if (listener != null) {
                    listener.onStickerTouchUp(current);
                }
                return true;
            default:
                break;
        }
        // Down, move and other pointer events all feed the tracker, which rewrites the selected
        // sticker's matrix in place.
        if (current != null) {
            gesture.update(current.getMatrix(), event);
            if (constrained) {
                keepInside(current);
            }
            invalidate();
        }
        return current != null;
    }

    private void keepInside(Sticker sticker) {
        RectF bounds = sticker.getMappedBounds();
        // Pushes the centre back in along each axis: a centre at x = -30 gives dx = 30, one at
        // width + 20 gives dx = -20, and one inside gives 0.
        float dx = Math.max(0, -bounds.centerX()) - Math.max(0, bounds.centerX() - getWidth());
        float dy = Math.max(0, -bounds.centerY()) - Math.max(0, bounds.centerY() - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }
}
