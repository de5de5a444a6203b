/*
 * Exercises the single-photo frame editor under Robolectric with native graphics. It covers Done
 * saving a JPEG and opening the share screen, the text tool's empty-input check and the stickers
 * it makes, a frame downloaded from the strip, and the sticker and photo tools. open builds the
 * editor on one red photo and a chosen frame and waits until the frame shows. stickersAdded swaps
 * in a listener that records each added sticker, so it must be called before the action that adds
 * one. Downloads reuse FramesGridTest's reflection and search helpers.
 */
package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ralrodor.newyear2024.new_sticker_view.StickerView1;

import com.ralrodor.newyear2024.activities.MyShareActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameEditActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;
import media.MediaItem;
import sticker.BitmapSticker;
import sticker.Sticker;
import sticker.TextSticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private Uri photo;

    @Before
    public void photo() throws Exception {
        // Providers are installed before the photo is added and before any editor is built.
        TestHost.installProviders();
        photo = TestHost.addPhoto(context, "Camera", "a.jpg", 0xFF0000);
    }

    /**
     * The frame id travels as a string in icon_resource, the same extra the grid fills with a file
     * path for a downloaded frame. Waiting for the frame drawable means loading has ended before a
     * test acts.
     */
    private NewYearFrameEditActivity open(int frame) throws InterruptedException {
        Intent intent = new Intent(context, NewYearFrameEditActivity.class).putExtra("image_uri", photo)
                .putExtra("icon_resource", String.valueOf(frame));
        NewYearFrameEditActivity editor = Robolectric.buildActivity(NewYearFrameEditActivity.class, intent)
                .setup().visible().get();
        ImageView frameView = editor.findViewById(R.id.frame_imageView);
        settle(() -> frameView.getDrawable() != null);
        return editor;
    }

    /**
     * Replaces whatever listener the sticker view had, and only onStickerAdded records anything.
     * The returned list fills in the order stickers are added.
     */
    private static List<Sticker> stickersAdded(NewYearFrameEditActivity editor) {
        List<Sticker> added = new ArrayList<>();
        ((StickerView1) editor.findViewById(R.id.sticker1)).setOnStickerListener(new StickerView1.StickerListener() {
            public void onStickerAdded(Sticker sticker) { added.add(sticker); }
            public void onStickerClicked(Sticker sticker) { }
            public void onStickerDeleted(Sticker sticker) { }
            public void onStickerFlipped(Sticker sticker) { }
            public void onStickerDoubleTapped(Sticker sticker) { }
            public void onStickerDragged(Sticker sticker) { }
            public void onStickerTouchUp(Sticker sticker) { }
        });
        return added;
    }

    @Test
    public void doneSavesTheFramedPhotoAndOpensTheShareScreen() throws Exception {
        NewYearFrameEditActivity editor = open(R.drawable.happy_new_year_s_1);
        // The photo view must already hold a bitmap before Done is pressed, or the cast or
        // getBitmap fails here.
        assertNotNull(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.photo)).getDrawable()).getBitmap());
        editor.findViewById(R.id.img_btn_frame_done).performClick();
        settle(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        MediaItem saved = share.getParcelableExtra("media_object");
        // Reads the saved entry's MIME type back through the content resolver to prove the picture
        // was stored as a JPEG, and the cursor closes with the try block.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(saved.getUri()),
                new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("image/jpeg", cursor.getString(0));
        }
    }

    @Test
    public void theTextToolMakesStickersFromWhatWasTyped() throws Exception {
        NewYearFrameEditActivity editor = open(R.drawable.happy_new_year_v_21);
        List<Sticker> added = stickersAdded(editor);
        editor.findViewById(R.id.img_btn_frame_text).performClick();
        // The text dialog may appear only after posted work has run, so the test waits until the
        // latest dialog exists and is showing.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog text = ShadowDialog.getLatestDialog();
        EditText input = text.findViewById(R.id.et_text);

        // Text that is only spaces counts as empty: a toast asks for text and no sticker is added.
        input.setText("   ");
        text.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(added.isEmpty());

        input.setText("Happy 2024");
        // Font 2, colour 5 and background 30 are picked while the dialog is open, and the sticker
        // must still carry exactly the typed text.
        editor.onFontSelected(2);
        editor.onColorSelected(5);
        editor.onBackgroundSelected(30);
        text.findViewById(R.id.done).performClick();
        assertEquals(1, added.size());
        assertEquals("Happy 2024", ((TextSticker) added.get(0)).getText().toString());

        editor.findViewById(R.id.img_btn_frame_text).performClick();
        // The second tap must open a new dialog rather than reshow the first, so the wait compares
        // against text.
        settle(() -> ShadowDialog.getLatestDialog() != text && ShadowDialog.getLatestDialog().isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.et_text)).setText("Cheers");
        editor.onColorSelected(5);
        editor.onBackgroundSelected(30);
        // onTextClick(3) is the last pick, and afterwards the preview must show text in
        // R.color.color6 with an R.color.color31 shadow.
        editor.onTextClick(3);
        AutofitTextView preview = second.findViewById(R.id.tv_autofit);
        assertEquals("the preview's shadow takes the shadow colour",
                ContextCompat.getColor(context, R.color.color31), preview.getShadowColor());
        assertEquals(ContextCompat.getColor(context, R.color.color6), preview.getCurrentTextColor());
        TestHost.typeOverBackground(editor, "Party Night");
        // Index 1 is the second sticker added, and text typed over a background must arrive as a
        // BitmapSticker rather than a TextSticker.
        assertTrue("text over a background becomes a picture", added.get(1) instanceof BitmapSticker);
        editor.findViewById(R.id.img_btn_frame_done).performClick();
        settle(() -> shadowOf(editor).peekNextStartedActivity() != null);
        MediaItem saved = shadowOf(editor).getNextStartedActivity().getParcelableExtra("media_object");
        assertTrue("the saved picture holds the background and the text", TestHost.showsTextOnBackground(Uri.parse(saved.getUri())));
    }

    @Test
    public void aFrameDownloadedInTheStripReplacesTheFrame() throws Exception {
        // Only this test needs the frame server, so it is started here rather than in photo().
        TestHost.serveFrames(folder.newFolder("server"));
        NewYearFrameEditActivity editor = open(R.drawable.happy_new_year_s_2);
        List<model.FrameItem> items = FramesGridTest.items(editor, "frameItems");
        // first skips ad entries and throws if no item still reads "Download".
        int position = FramesGridTest.first(items, "Download");
        String url = items.get(position).getDownloadUrl();
        editor.onFrameClick(items.get(position).getImagePath(), url, position);
        settle(() -> "New".equals(items.get(position).getStatus()));
        // The substring keeps the leading slash, so the path must end with a whole file name:
        // ".../f9.png" must end in "/f9.png".
        assertTrue(items.get(position).getImagePath().endsWith(url.substring(url.lastIndexOf('/'))));
        android.graphics.Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frame_imageView)).getDrawable()).getBitmap();
        // sameAs compares the shown bitmap with the downloaded file decoded again from disk.
        assertTrue("the downloaded frame", shown.sameAs(android.graphics.BitmapFactory.decodeFile(items.get(position).getImagePath())));
        editor.onBackPressed();
        // This editor reports downloads by strip position, whereas the dual editor reports file
        // paths.
        assertEquals(List.of(position), shadowOf(editor).getResultIntent().getIntegerArrayListExtra("downloadedItemPositionsArrayList"));
    }

    @Test
    public void theStickerAndPhotoToolsAct() throws Exception {
        NewYearFrameEditActivity editor = open(R.drawable.happy_new_year_v_22);
        List<Sticker> added = stickersAdded(editor);
        editor.findViewById(R.id.img_btn_frame_stickers).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        androidx.recyclerview.widget.RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sticker_recycle);
        // The sticker dialog's grid must list every drawable in GreetingAssets.stickerDrawables.
        assertEquals(GreetingAssets.stickerDrawables.length, grid.getAdapter().getItemCount());
        editor.onStickerSelected(4);
        assertEquals(1, added.size());
        assertTrue(added.get(0) instanceof BitmapSticker);

        Uri green = TestHost.addPhoto(context, "Camera", "g.jpg", 0x00FF00);
        editor.findViewById(R.id.img_btn_frame_image).performClick();
        // The photo button starts a picker for a result, and the wait covers a start that happens
        // after posted work.
        settle(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Green replaces the red starting photo, so a green centre pixel proves the newly picked
        // photo is shown.
        shadowOf(editor).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("image_uri", green));
        ImageView photo = editor.findViewById(R.id.photo);
        settle(() -> {
            android.graphics.Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            return Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 240;
        });
    }
}
