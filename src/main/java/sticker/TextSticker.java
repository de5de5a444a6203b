/*
 * Draws a block of text as a sticker: the setters change the text or the shared TextPaint,
 * resizeText rebuilds the StaticLayout from them, and both the size and the drawing come from that
 * layout. The layout is first built in the constructor, so the size stays that of the old text and
 * paint until resizeText runs again.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text laid out with its typeface, colour and shadow; call resizeText after changing them.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int maxWidth;
    private CharSequence text = "";
    private StaticLayout layout;

    public TextSticker(Context context) {
        paint.setColor(Color.WHITE);
        // Default text is white at 32 sp, turned into pixels with the display's scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics()));
        // Lines wrap at the screen's width in pixels.
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        resizeText();
    }

    public void setText(CharSequence text) {
        // Null becomes an empty string, so length() in resizeText always has a value to work on.
        this.text = text == null ? "" : text;
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Lays the text out again, as wide as its longest line and no wider than the screen.
     */
    public void resizeText() {
        // Rounds the desired width up and adds one pixel of slack, capped by the screen width
        // first; a desired width of 200.3 gives 202.
        int width = (int) Math.ceil(Math.min(maxWidth, Layout.getDesiredWidth(text, paint))) + 1;
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The layout draws at the origin, so the matrix is applied to the canvas and undone by
        // restore.
        canvas.concat(getMatrix());
        layout.draw(canvas);
        canvas.restore();
    }
}
