package com.ralrodor.newyear2024;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, with a filled dot on the selected page that follows a swipe.
 */
public class PageIndicatorView extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selection;
    private float progress;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        progress = 0;
        invalidate();
    }

    /**
     * The selected dot moves from the page at index towards the next one as the swipe goes on.
     */
    public void setScrollProgress(int index, float progress) {
        this.selection = index;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 3;
        float start = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + step * i, y, radius, dotPaint);
        }
        if (count > 0) {
            float position = selection + progress;
            canvas.drawCircle(start + step * (position % count), y, radius, selectedPaint);
        }
    }
}
