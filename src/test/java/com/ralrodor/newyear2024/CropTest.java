package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralrodor.newyear2024.activities.CropWithShapeActivity;
import com.ralrodor.newyear2024.activities.GreetingsActivity;
import com.ralrodor.newyear2024.activities.HandCropActivity;
import com.ralrodor.newyear2024.handCrop.SomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds each event with down time and event time both now and no meta state, then sends it
     * through the view's normal touch dispatch.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Traces a rectangle with one down, three moves and an up. The undo test counts four outline
     * points for each such stroke.
     */
    private static void trace(View view, float left, float top, float right, float bottom) {
        touch(view, MotionEvent.ACTION_DOWN, left, top);
        touch(view, MotionEvent.ACTION_MOVE, right, top);
        touch(view, MotionEvent.ACTION_MOVE, right, bottom);
        touch(view, MotionEvent.ACTION_MOVE, left, bottom);
        touch(view, MotionEvent.ACTION_UP, left, bottom);
    }

    @Test
    public void aPhotoIsCroppedToTheChosenShape() throws Exception {
        // The provider must exist before addPhoto inserts the photo and the activity reads it
        // back.
        TestHost.installProviders();
        Uri photo = TestHost.addPhoto(context, "Camera", "a.jpg", 0xFF0000);
        Intent intent = new Intent(context, CropWithShapeActivity.class).putExtra("pic_uri", photo.toString());
        CropWithShapeActivity crop = Robolectric.buildActivity(CropWithShapeActivity.class, intent).setup().visible().get();
        // Waits until the done button exists and the photo has reached the crop view, so done
        // crops a loaded image.
        settle(() -> crop.findViewById(R.id.img_btn_shape_done) != null
                && ((ImageView) crop.findViewById(R.id.cp_img)).getDrawable() != null);
        crop.findViewById(R.id.img_btn_shape_done).performClick();
        settle(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        Bitmap result = CropWithShapeActivity.croppedResult;
        View mask = crop.findViewById(R.id.cp_face_template);
        int[] onScreen = new int[2];
        mask.getLocationOnScreen(onScreen);
        // Takes the display centre and subtracts the mask's on-screen position, reading the result
        // in the mask's own coordinates.
        int centreX = crop.getResources().getDisplayMetrics().widthPixels / 2 - onScreen[0];
        int centreY = crop.getResources().getDisplayMetrics().heightPixels / 2 - onScreen[1];
        assertTrue("the photo inside the shape", Color.red(result.getPixel(centreX, centreY)) > 240);
        // Pixel (2, 2) lies outside the shape, so it must be fully transparent.
        assertEquals("nothing outside it", 0, Color.alpha(result.getPixel(2, 2)));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheCrop() throws Exception {
        TestHost.installProviders();
        // Uses an id the test never inserted, so the photo cannot be opened.
        Intent intent = new Intent(context, CropWithShapeActivity.class).putExtra("pic_uri", "content://media/external/images/media/404");
        CropWithShapeActivity crop = Robolectric.buildActivity(CropWithShapeActivity.class, intent).setup().visible().get();
        settle(crop::isFinishing);
        // Assumes the activity showed a loading dialog; it must be dismissed once the activity is
        // finishing.
        assertFalse("no loading dialog left", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTracedRegionIsCroppedByHand() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The hand crop reads its photo from this static field rather than from an intent extra.
        GreetingsActivity.cachedBitmap = photo;
        HandCropActivity crop = Robolectric.buildActivity(HandCropActivity.class).setup().visible().get();
        SomeView outline = crop.findViewById(R.id.some_view);
        // Touches are sent only once the outline view is visible, so none are dropped.
        settle(() -> outline.getVisibility() == View.VISIBLE);
        // The traced region is 100 by 60, so at most 6000 pixels can come out blue.
        trace(outline, 40, 40, 140, 100);
        crop.findViewById(R.id.crop_ok).performClick();
        settle(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = HandCropActivity.resultBitmap;
        assertNotNull(result);
        int traced = 0;
        // Counts pixels that are mostly opaque and exactly blue, so blended edge pixels are not
        // counted.
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int pixel = result.getPixel(x, y);
                traced += Color.alpha(pixel) > 200 && (pixel & 0xFFFFFF) == 0x0000FF ? 1 : 0;
            }
        }
        // The traced 100 x 60 region, less its soft edge.
        assertTrue(traced > 1500 && traced < 6000);
        // The bottom-right corner lies outside the traced region.
        assertEquals("nothing outside it", 0, Color.alpha(result.getPixel(result.getWidth() - 1, result.getHeight() - 1)));
    }

    @Test
    public void theOutlineUndoesAndRedoesByStroke() {
        // Clears static state that another test may have left, so this test starts with an empty
        // working bitmap.
        HandCropActivity.workingBitmap = null;
        GreetingsActivity.cachedBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        HandCropActivity crop = Robolectric.buildActivity(HandCropActivity.class).setup().get();
        SomeView outline = crop.findViewById(R.id.some_view);
        trace(outline, 0, 0, 10, 10);
        trace(outline, 20, 20, 30, 30);
        assertEquals(8, SomeView.points.size());
        // Nothing has been undone yet, so redo is not clickable.
        assertFalse(HandCropActivity.redoBtn.isClickable());

        // Undo removes the whole last stroke, 8 points down to 4, and makes redo clickable.
        outline.undo();
        assertEquals(4, SomeView.points.size());
        assertTrue(HandCropActivity.redoBtn.isClickable());
        outline.undo();
        assertEquals(0, SomeView.points.size());
        // With no points left, undo is disabled.
        assertFalse(HandCropActivity.undoBtn.isClickable());

        // Redo brings back the first stroke, whose first point was traced at x 0.
        outline.redo();
        assertEquals(4, SomeView.points.size());
        assertEquals(0f, SomeView.points.get(0).x, 0);
        // Drawing a new stroke after an undo clears the redo history.
        trace(outline, 5, 5, 6, 6);
        assertFalse("a new stroke drops what was undone", HandCropActivity.redoBtn.isClickable());

        outline.reset();
        assertEquals(0, SomeView.points.size());
        assertFalse(HandCropActivity.resetBtn.isClickable());
        // Reset disables its own button and dims it to an alpha of about 0.2.
        assertEquals(0.2f, HandCropActivity.resetBtn.getAlpha(), 0.01f);
    }
}
