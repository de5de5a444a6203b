/*
 * Shows one sticker image in an ImageView whose image matrix is driven by touch. A picture comes
 * from setBitmap; an animated sticker keeps an array of frame drawables and a main-thread Handler
 * that decodes and shows the next one every 150 ms, while getNext walks the same frames with its
 * own counter. The first size change centres and scales the sticker. After that, a down on the
 * sticker raises it and asks to edit it, a down on the corner handle asks to delete it, and the
 * gesture's events feed the MatrixTouchListener.
 */
package stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrodor.newyear2024.MatrixTouchListener;

import editing.EditableView;

/**
 * One sticker of the card editor's GIF layer: a picture, or an animation stepping through its
 * frames. It spans the layer; its matrix places it, and touches outside it pass through.
 */
public class StickerItemView extends AppCompatImageView implements EditableView {

    /**
     * Calls to the owning layer; onDelete carries no item, unlike the other two.
     */
    public interface OperationListener {
        void onDelete();

        void onTop(StickerItemView item);

        void onEdit(StickerItemView item);
    }

    /**
     * Time between animation frames, in milliseconds.
     */
    private static final long FRAME_DELAY = 150;
    /**
     * Public and bound to the main looper, so frame updates run on the UI thread and the owner can
     * remove the posted callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean isStatic = true;
    /**
     * Owned by this view and passed to setImageMatrix after each change; mappedBounds reads it for
     * the frame and hit tests.
     */
    private final Matrix matrix = new Matrix();
    private final MatrixTouchListener gesture = new MatrixTouchListener();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private OperationListener operationListener;
    private int ids;
    private int[] frames;
    /**
     * shownFrame drives the on-screen loop and nextFrame the order getNext returns; they advance
     * independently.
     */
    private int shownFrame;
    private int nextFrame;
    private boolean inEdit;
    /**
     * Keeps the first-fit placement from running again on later resizes.
     */
    private boolean placed;

    public StickerItemView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    /**
     * The kind of sticker: 1 animated, 2 drawable.
     */
    public void setIds(int ids) {
        this.ids = ids;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Makes this an animated sticker that shows the frame drawables in turn.
     */
    public void setImageResourceType(int[] frames) {
        this.frames = frames;
        setImageBitmap(frame(0));
        handler.postDelayed(this::showNextFrame, FRAME_DELAY);
    }

    private Bitmap frame(int index) {
        // Decodes a new Bitmap from the resource on every call.
        return BitmapFactory.decodeResource(getResources(), frames[index]);
    }

    private void showNextFrame() {
        // Wraps around: with 4 frames the shown index goes 1, 2, 3, 0, 1 and so on.
        shownFrame = (shownFrame + 1) % frames.length;
        setImageBitmap(frame(shownFrame));
        // Reposts itself, so the loop runs until the handler's callbacks are removed.
        handler.postDelayed(this::showNextFrame, FRAME_DELAY);
    }

    /**
     * The next frame of an animated sticker, for a GIF made of the frames in turn; a picture
     * sticker has no frames.
     */
    public Bitmap getNext() {
        if (frames == null) {
            return null;
        }
        Bitmap bitmap = frame(nextFrame);
        // With 3 frames, successive calls return frames 0, 1, 2, 0.
        nextFrame = (nextFrame + 1) % frames.length;
        return bitmap;
    }

    @Override
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private RectF mappedBounds() {
        Drawable drawable = getDrawable();
        // With no drawable the box is empty, so every hit test on it misses.
        RectF bounds = drawable == null ? new RectF()
                : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        // Runs at most once, and only when a drawable is set and the view has width; a drawable
        // set after the last size change is never placed here.
        if (!placed && drawable != null && w > 0) {
            // A new sticker starts in the middle, at most half the layer's width.
            float scale = Math.min(1f, w / 2f / drawable.getIntrinsicWidth());
            matrix.setScale(scale, scale);
            // The scale looks only at the width: a 400x300 drawable on a 1080x1920 view keeps
            // scale 1 and moves by (340, 810).
            matrix.postTranslate((w - drawable.getIntrinsicWidth() * scale) / 2,
                    (h - drawable.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(matrix);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, then the frame and handle over it while in edit.
        super.onDraw(canvas);
        if (inEdit) {
            RectF bounds = mappedBounds();
            canvas.drawRect(bounds, borderPaint);
            canvas.drawCircle(bounds.left, bounds.top, handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            RectF bounds = mappedBounds();
            // The handle is live only while in edit, with a hit radius 1.5 times the drawn one;
            // the down is consumed even with no listener set.
            if (inEdit && Math.hypot(event.getX() - bounds.left, event.getY() - bounds.top) <= handleRadius * 1.5f) {
                if (operationListener != null) {
                    operationListener.onDelete();
                }
                return true;
            }
            // This view spans the layer, so returning false on a down outside the sticker leaves
            // the gesture to the views beneath.
            if (!bounds.contains(event.getX(), event.getY())) {
                return false;
            }
            // With a listener set, a down on the sticker asks to raise it, and asks to edit it
            // only when it is not in edit already.
            if (operationListener != null) {
                operationListener.onTop(this);
                if (!inEdit) {
                    operationListener.onEdit(this);
                }
            }
        }
        // Every event of a claimed gesture, the down included, updates the matrix, which is then
        // pushed to the ImageView to redraw.
        gesture.update(matrix, event);
        setImageMatrix(matrix);
        return true;
    }
}
