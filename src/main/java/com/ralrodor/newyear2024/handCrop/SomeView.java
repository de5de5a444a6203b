/*
 * Draws HandCropActivity's working bitmap and records finger traces in one static, public list of
 * points. Each stroke's first index is pushed on a stack, so undo cuts the points from the last
 * start onward into the undone list and redo appends them back. A new stroke clears that undone
 * list. After changes, updateButtons dims and disables HandCropActivity's undo, redo and reset
 * buttons when their action has nothing to do.
 */
package com.ralrodor.newyear2024.handCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrodor.newyear2024.activities.HandCropActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows HandCropActivity.workingBitmap and lets a finger trace the outline to crop, as points.
 * Each stroke can be undone and redone; the undo, redo and reset buttons follow what is possible.
 */
public class SomeView extends View {
    public static List<PointF> points = new ArrayList<>();
    public static Bitmap bitmap;
    /**
     * Index in points where each recorded stroke begins, newest last.
     */
    private final List<Integer> strokeStarts = new ArrayList<>();
    private final List<List<PointF>> undone = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.WHITE);
        // Each new view starts from an empty static list, replacing the points of any earlier
        // view.
        points = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is read from the activity on every draw, so a new working bitmap shows at the
        // next invalidate.
        bitmap = HandCropActivity.workingBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // All strokes are joined into one path, so the end of one stroke is drawn connected to
            // the start of the next.
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records where this stroke begins; a new stroke also drops the undone strokes,
                // since they can no longer be redone.
                strokeStarts.add(points.size());
                undone.clear();
                // fall through: the stroke starts where the finger lands
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // Buttons are refreshed when the finger lifts, not on every move.
                updateButtons();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void undo() {
        if (!strokeStarts.isEmpty()) {
            int start = strokeStarts.remove(strokeStarts.size() - 1);
            // subList is a live view, so clearing it after the copy removes the stroke's points
            // from points itself.
            List<PointF> stroke = points.subList(start, points.size());
            undone.add(new ArrayList<>(stroke));
            stroke.clear();
        }
        updateButtons();
        invalidate();
    }

    public void redo() {
        if (!undone.isEmpty()) {
            // The redone stroke goes back on the end, with its start index pushed so it can be
            // undone again.
            strokeStarts.add(points.size());
            points.addAll(undone.remove(undone.size() - 1));
        }
        updateButtons();
        invalidate();
    }

    public void reset() {
        points.clear();
        strokeStarts.clear();
        undone.clear();
        updateButtons();
        invalidate();
    }

    private void updateButtons() {
        enable(HandCropActivity.undoBtn, !strokeStarts.isEmpty());
        enable(HandCropActivity.redoBtn, !undone.isEmpty());
        enable(HandCropActivity.resetBtn, !points.isEmpty());
    }

    private static void enable(View button, boolean enabled) {
        if (button != null) {
            // Disabled buttons are drawn at 20 percent opacity and stop taking clicks; a null
            // button is skipped.
            button.setAlpha(enabled ? 1f : .20f);
            button.setClickable(enabled);
        }
    }
}
