/*
 * Checks the GIF sticker picker: its grid lists 21 entries with spoken descriptions, the first
 * card animates, and tapping a card finishes the picker with that GIF's item as the result. centre
 * renders whichever frame a GifDrawable currently holds into a fresh bitmap and samples its middle
 * pixel, so two calls differ once the animation has moved on.
 */
package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.activities.GifGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import model.GifItem;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifPickerTest {

    /**
     * The bitmap takes the GIF's intrinsic size, so a 100×100 GIF, for example, is sampled at (50,
     * 50).
     */
    private static int centre(GifDrawable gif) {
        Bitmap bitmap = Bitmap.createBitmap(gif.getIntrinsicWidth(), gif.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theGridAnimatesEachGifAndReturnsTheChosenOne() throws Exception {
        GifGridActivity picker = Robolectric.buildActivity(GifGridActivity.class).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.gif_stickers_recycle);
        assertEquals(21, grid.getAdapter().getItemCount());
        assertEquals("each card is read as its own sticker", "candle new year gif",
                grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gif_card_view).getContentDescription());
        // Position 19 needs a bound view holder, and measuring and laying out a 3000-pixel-tall
        // grid provides one; otherwise findViewHolderForAdapterPosition can return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 3000);
        assertEquals("time to new year gif",
                grid.findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.gif_card_view).getContentDescription());
        GifImageView icon = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gif_img);
        GifDrawable gif = (GifDrawable) icon.getDrawable();
        assertEquals(2, gif.getNumberOfFrames());
        int first = centre(gif);
        // Waits for the animation to advance, and the assertion after it gives a readable message
        // if it never does.
        settle(() -> centre(gif) != first);
        assertNotEquals("it moves on to its next frame", first, centre(gif));

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.gif_card_view).performClick();
        // One tap must both set RESULT_OK and finish the picker.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        GifItem chosen = (GifItem) shadowOf(picker).getResultIntent().getSerializableExtra("gif_obj");
        assertEquals(R.drawable.gif_new_year_11, chosen.getImageResId());
        assertEquals(6, chosen.getFrames().length);
    }
}
