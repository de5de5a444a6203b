/*
 * Puts a StickerView1 into a plain Robolectric activity, lays it out at 400 by 400 and drives it
 * with synthetic touches through dispatchTouchEvent. The listener records each callback in a
 * shared list, so the test checks both the sticker's mapped bounds and the exact order of add,
 * drag, click and delete.
 */
package com.ralrodor.newyear2024.new_sticker_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sticker.BitmapSticker;
import sticker.Sticker;

@RunWith(RobolectricTestRunner.class)
public class StickerView1Test {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final StickerView1 view = new StickerView1(activity);
    private final List<String> events = new ArrayList<>();

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void stickersAreAddedMovedAndDeleted() {
        activity.setContentView(view);
        // The value 1 << 30 is MeasureSpec.EXACTLY, so both dimensions are fixed at 400.
        view.measure(400 | 1 << 30, 400 | 1 << 30);
        view.layout(0, 0, 400, 400);
        view.setOnStickerListener(new StickerView1.StickerListener() {
            public void onStickerAdded(Sticker s) { events.add("added " + s.getTag()); }
            public void onStickerClicked(Sticker s) { events.add("clicked"); }
            public void onStickerDeleted(Sticker s) { events.add("deleted"); }
            public void onStickerFlipped(Sticker s) { }
            public void onStickerDoubleTapped(Sticker s) { }
            public void onStickerDragged(Sticker s) { events.add("dragged"); }
            public void onStickerTouchUp(Sticker s) { }
        });
        Sticker sticker = new BitmapSticker(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        view.addSticker(sticker, "Show Text");
        // A 100 by 60 sticker is centred in 400 by 400: (400 - 100) / 2 = 150 and (400 - 60) / 2 =
        // 170.
        assertEquals(new RectF(150, 170, 250, 230), sticker.getMappedBounds());

        // A down on the sticker's centre must be consumed, or the later move and up would not
        // reach the view.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
        touch(MotionEvent.ACTION_MOVE, 230, 220);
        touch(MotionEvent.ACTION_UP, 230, 220);
        // Dragging by (30, 20) shifts the bounds by exactly that amount.
        assertEquals(new RectF(180, 190, 280, 250), sticker.getMappedBounds());

        // A tap with no movement counts as a click and leaves the sticker selected, which makes
        // its corner cross available.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // The cross on the selected sticker's top left corner deletes it.
        touch(MotionEvent.ACTION_DOWN, 181, 191);
        // With the only sticker gone, a down on its old centre is not consumed.
        assertFalse("nothing is left to touch", touch(MotionEvent.ACTION_DOWN, 200, 200));
        // Exactly one event per gesture in this order; an extra click or drag callback would fail
        // here.
        assertEquals(List.of("added Show Text", "dragged", "clicked", "deleted"), events);
    }
}
