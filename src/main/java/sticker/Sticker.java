/*
 * Base for shapes whose own width-by-height box is mapped to view pixels by a matrix; subclasses
 * give the size and the drawing.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Something drawn on a StickerView1, placed by its matrix.
 */
public abstract class Sticker {
    /**
     * Edited in place by its holder, since getMatrix returns this same object.
     */
    private final Matrix matrix = new Matrix();
    private String tag;

    public Matrix getMatrix() {
        return matrix;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /**
     * The sticker's outline on the view.
     */
    public RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Maps the point back through the inverted matrix and tests it against the unmapped box, so a
     * turned sticker is hit by its true shape, not its upright bounds.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
