/*
 * Drives the two-photo frame editor under Robolectric with native graphics. Each test starts from
 * an editor opened on two coloured photos and a bundled frame. The tests then check what the
 * editor shows, what Done hands to the share screen, how a long press swaps one photo, and what a
 * frame downloaded from the editor's own strip changes and reports on exit. Photos, content
 * providers and a frame server come from TestHost and are set up before the activity is built, and
 * settle holds a test until the condition it is given becomes true.
 */
package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.activities.HappyNewYearDualFrameEditActivity;
import com.ralrodor.newyear2024.activities.MyShareActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.MediaItem;
import model.FrameItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DualEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private Uri red, green, blue;
    private HappyNewYearDualFrameEditActivity editor;

    @Before
    public void openEditor() throws Exception {
        // The intent below carries content URIs of these photos, so the providers that serve them
        // and the frame server are set up before the activity is built.
        TestHost.installProviders();
        TestHost.serveFrames(folder.newFolder("server"));
        // Colours are given as RGB, and the tests later tell the photos apart by the dominant
        // channel of their centre pixel.
        red = TestHost.addPhoto(context, "Camera", "r.jpg", 0xFF0000);
        green = TestHost.addPhoto(context, "Camera", "g.jpg", 0x00FF00);
        blue = TestHost.addPhoto(context, "Camera", "b.jpg", 0x0000FF);
        // The order of image_list decides placement: the first URI is expected in photo_1 and the
        // second in photo_2, while icon_resource carries a drawable id as a string.
        Intent intent = new Intent(context, HappyNewYearDualFrameEditActivity.class)
                .putStringArrayListExtra("image_list", new ArrayList<>(List.of(red.toString(), green.toString())))
                .putExtra("icon_resource", String.valueOf(R.drawable.newyear_dual_3));
        editor = Robolectric.buildActivity(HappyNewYearDualFrameEditActivity.class, intent).setup().visible().get();
        // No test starts until the second slot, filled from the later URI in the list, holds a
        // drawable.
        settle(() -> ((ImageView) editor.findViewById(R.id.photo_2)).getDrawable() != null);
    }

    /**
     * Samples the middle pixel of the view's current bitmap, so the drawable must be a
     * BitmapDrawable or the cast throws; a 400×300 bitmap, for example, is read at (200, 150).
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theChosenFrameHoldsBothPhotosAndDoneSavesIt() throws Exception {
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame_imageView)).getDrawable()).getBitmap();
        // The frame view must match, pixel for pixel, the resource named in the intent.
        assertTrue(frame.sameAs(android.graphics.BitmapFactory.decodeResource(editor.getResources(), R.drawable.newyear_dual_3)));
        assertTrue(Color.red(centre(editor.findViewById(R.id.photo_1))) > 240);
        assertTrue(Color.green(centre(editor.findViewById(R.id.photo_2))) > 240);
        // Opens the text tool, after which typeOverBackground enters text with a background that
        // the saved picture must still show.
        editor.findViewById(R.id.img_btn_frame_text).performClick();
        TestHost.typeOverBackground(editor, "Party Night");

        editor.findViewById(R.id.img_btn_frame_done).performClick();
        // Saving after Done finishes later, so the test waits until a started activity is queued
        // before taking it.
        settle(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        MediaItem saved = share.getParcelableExtra("media_object");
        assertTrue("the text over its background", TestHost.showsTextOnBackground(Uri.parse(saved.getUri())));
    }

    @Test
    public void aLongPressReplacesOnePhoto() throws Exception {
        editor.findViewById(R.id.photo_2).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The default of true makes the assertion fail if the extra is absent, so the picker must
        // be asked explicitly for a single photo.
        assertFalse(pick.intent.getBooleanExtra("multiSelection", true));
        // Delivering blue as the picker's result must change only the long-pressed slot.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_uri", blue));
        settle(() -> Color.blue(centre(editor.findViewById(R.id.photo_2))) > 240);
        assertTrue("the other photo stays", Color.red(centre(editor.findViewById(R.id.photo_1))) > 240);
    }

    @Test
    public void aFrameDownloadedInTheStripIsApplied() throws Exception {
        // frameItems is private, so reflection reaches the activity's live list itself, and status
        // and path changes the editor makes are visible through items.
        java.lang.reflect.Field field = HappyNewYearDualFrameEditActivity.class.getDeclaredField("frameItems");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<FrameItem> items = (List<FrameItem>) field.get(editor);
        // The last strip entry is taken as a frame that still has to be downloaded.
        int position = items.size() - 1;
        String url = items.get(position).getDownloadUrl();
        editor.onFrameClick(items.get(position).getImagePath(), url, position);
        // Status "New" marks a finished download.
        settle(() -> "New".equals(items.get(position).getStatus()));
        File saved = new File(items.get(position).getImagePath());
        // The saved file is named after the URL's last path segment, so ".../f9.png" gives
        // "f9.png".
        assertEquals(url.substring(url.lastIndexOf('/') + 1), saved.getName());
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame_imageView)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        RecyclerView strip = editor.findViewById(R.id.frames_recyle);
        assertEquals(items.size(), strip.getAdapter().getItemCount());

        // Leaving the editor reports its downloads to the caller as absolute file paths, one per
        // frame fetched here.
        editor.onBackPressed();
        assertEquals(List.of(saved.getAbsolutePath()),
                shadowOf(editor).getResultIntent().getStringArrayListExtra("downloadedItemPathsArrayList"));
    }
}
