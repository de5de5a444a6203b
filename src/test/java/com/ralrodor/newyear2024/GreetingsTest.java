/*
 * Covers the greeting cards grid and the greeting editor. The grid tests count cards and ad slots
 * online and offline, download a card after a cut-off attempt, check that the position handed to
 * the editor skips the ad slots, and leave the grid while a download runs. The editor tests open a
 * card by position, add text, a GIF sticker or a cropped photo, toggle the card strip, and press
 * Done. Done must open the share screen with a JPEG or, when an animated sticker is present, a
 * six-frame GIF, and a media provider whose inserts fail exercises the error path.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.activities.GifGridActivity;
import com.ralrodor.newyear2024.activities.GreetingsActivity;
import com.ralrodor.newyear2024.activities.HappyNewYearGreetingsActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import media.MediaItem;
import mediaprovider.MediaProvider;
import model.FrameItem;
import model.GifItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        // Providers and the frame server are in place before each test builds an activity.
        TestHost.installProviders();
        TestHost.serveFrames(folder.newFolder("server"));
    }

    /**
     * Taps the cell at a list position and checks the greeting_position the editor starts with;
     * the list index and that extra differ once ad slots come before the card.
     */
    private void opensTheTappedCard(HappyNewYearGreetingsActivity grid, int position, int expected) throws Exception {
        FramesGridTest.tap(FramesGridTest.cell(grid, position));
        Intent editor = shadowOf(grid).getNextStartedActivity();
        assertEquals(GreetingsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(expected, editor.getIntExtra("greeting_position", -1));
    }

    @Test
    public void theGridDownloadsAndOpensTheTappedCardOnlineAndOffline() throws Exception {
        HappyNewYearGreetingsActivity grid = Robolectric.buildActivity(HappyNewYearGreetingsActivity.class).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.wallpapers_recycler_view);
        settle(() -> list.getAdapter() != null);
        List<FrameItem> cards = FramesGridTest.items(grid, "greetings");
        // The card list includes the two ad slots, so cards.size() - 1 is the last card's list
        // index.
        assertEquals("cards and two ad slots", 6 + GreetingAssets.greetingUrls.length + 2, list.getAdapter().getItemCount());
        int last = cards.size() - 1;
        FramesGridTest.aCutDownloadFails(grid, cards, last);
        FramesGridTest.tap(FramesGridTest.cell(grid, last));
        settle(() -> "New".equals(cards.get(last).getStatus()));
        // Both ad slots come before the last card, so it opens as position last - 2, while card 3
        // opens as 3 because no ad slot precedes it.
        opensTheTappedCard(grid, last, last - 2);
        opensTheTappedCard(grid, 3, 3);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the next grid is built with no ad slots, so list index and
        // card position match, and the card downloaded above now has an empty status.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HappyNewYearGreetingsActivity offline = Robolectric.buildActivity(HappyNewYearGreetingsActivity.class).setup().visible().get();
        RecyclerView offlineList = offline.findViewById(R.id.wallpapers_recycler_view);
        settle(() -> offlineList.getAdapter() != null);
        assertEquals("no ad slots offline", 6 + GreetingAssets.greetingUrls.length, offlineList.getAdapter().getItemCount());
        List<FrameItem> offlineCards = FramesGridTest.items(offline, "greetings");
        int downloaded = offlineCards.size() - 1;
        assertEquals("", offlineCards.get(downloaded).getStatus());
        opensTheTappedCard(offline, downloaded, downloaded);
    }

    @Test
    public void theGridCanBeLeftWhileACardDownloads() throws Exception {
        ActivityController<HappyNewYearGreetingsActivity> controller =
                Robolectric.buildActivity(HappyNewYearGreetingsActivity.class).setup().visible();
        HappyNewYearGreetingsActivity grid = controller.get();
        RecyclerView list = grid.findViewById(R.id.wallpapers_recycler_view);
        settle(() -> list.getAdapter() != null);
        List<FrameItem> cards = FramesGridTest.items(grid, "greetings");
        int last = cards.size() - 1;
        // A slow download that is not cut off is started, and the grid is destroyed while it runs.
        cards.get(last).setDownloadUrl(TestHost.slowDownload("slow.png", false));
        FramesGridTest.tap(FramesGridTest.cell(grid, last));
        controller.pause().stop().destroy();
        // The progress posted once the screen is gone finds no grid to show it in.
        settle(() -> TestHost.saved("slow.png") != null && TestHost.saved("slow.png").length() == 40000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private GreetingsActivity openCard(int position) throws InterruptedException {
        Intent intent = new Intent(context, GreetingsActivity.class).putExtra("greeting_position", position);
        GreetingsActivity editor = Robolectric.buildActivity(GreetingsActivity.class, intent).setup().visible().get();
        ImageView card = editor.findViewById(R.id.imageView);
        // A BitmapDrawable in the card view shows that the card has finished loading.
        settle(() -> card.getDrawable() instanceof BitmapDrawable);
        return editor;
    }

    private MediaItem done(GreetingsActivity editor, boolean gif) throws InterruptedException {
        editor.findViewById(R.id.img_btn_gretng_done).performClick();
        settle(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing is_gif extra fails the
        // check.
        assertEquals(gif, share.getBooleanExtra("is_gif", !gif));
        return share.getParcelableExtra("media_object");
    }

    @Test
    public void aCardIsSavedAsAJpegWithItsText() throws Exception {
        GreetingsActivity editor = openCard(2);
        editor.findViewById(R.id.img_btn_gretng_text).performClick();
        TestHost.typeOverBackground(editor, "Party Night");
        MediaItem saved = done(editor, false);
        assertTrue("the text over its background", TestHost.showsTextOnBackground(Uri.parse(saved.getUri())));
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(saved.getUri()))) {
            // Only the first two bytes are compared, FF D8, which begin every JPEG.
            byte[] head = in.readNBytes(3);
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    @Test
    public void theCardsButtonShowsTheStripOfCardsAndHidesIt() throws Exception {
        GreetingsActivity editor = openCard(0);
        View strip = editor.findViewById(R.id.bg_change_rel);
        editor.findViewById(R.id.img_btn_gretng_bgs).performClick();
        settle(() -> strip.getVisibility() == View.VISIBLE);
        editor.findViewById(R.id.img_btn_gretng_bgs).performClick();
        // The second tap hides the strip as INVISIBLE, not GONE.
        settle(() -> strip.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aCardWithAnAnimatedStickerIsSavedAsASixFrameGif() throws Exception {
        GreetingsActivity editor = openCard(0);
        editor.findViewById(R.id.img_btn_gretng_gifs).performClick();
        settle(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // A start for a result is also listed among started activities, and reading that entry
        // checks that the picker is the GIF grid.
        assertEquals(GifGridActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The GifItem is built by hand with the preview resource and six frame resources, as the
        // picker would return it.
        GifItem gif = new GifItem();
        gif.setImageResId(R.drawable.gif_new_year_11);
        gif.setFrames(new int[]{R.drawable.gif11_1, R.drawable.gif11_2, R.drawable.gif11_3,
                R.drawable.gif11_4, R.drawable.gif11_5, R.drawable.gif11_6});
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("gif_obj", gif));

        // A device that takes no new picture: the overlay goes and the user is told.
        Robolectric.setupContentProvider(RefusingProvider.class, android.provider.MediaStore.AUTHORITY);
        editor.findViewById(R.id.img_btn_gretng_done).performClick();
        settle(() -> editor.getString(R.string.file_not_created).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading overlay must be hidden again.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.loading_lay).getVisibility());
        // Reinstalling the normal providers lets the second Done save.
        TestHost.installProviders();

        MediaItem saved = done(editor, true);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(saved.getUri()))) {
            reader.setInput(ImageIO.createImageInputStream(in));
            // Six images are expected, one for each frame resource in the GifItem.
            assertEquals(6, reader.getNumImages(true));
            assertTrue(reader.getWidth(0) > 0);
        }
    }

    /** The media provider, but every insert fails. */
    public static class RefusingProvider extends MediaProvider {
        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Returning null in place of a new row's URI is what the save path sees as a refused
            // insert.
            return null;
        }
    }

    @Test
    public void aPickedPhotoBecomesAStickerCroppedToAShapeOrByHand() throws Exception {
        GreetingsActivity editor = openCard(1);
        Uri photo = TestHost.addPhoto(context, "Camera", "p.jpg", 0x00FF00);
        android.widget.RelativeLayout layer = editor.findViewById(R.id.layoutForGifStickers);
        // Pass 0 chooses cropping to a shape and pass 1 cropping by hand, by item index in the
        // dialog that follows the pick.
        for (int choice = 0; choice < 2; choice++) {
            editor.findViewById(R.id.img_btn_gretng_gallery).performClick();
            settle(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
            // Takes the same start off the started-activity list, so the crop screen's start is
            // the next entry read.
            shadowOf(editor).getNextStartedActivity();
            shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));
            android.app.AlertDialog how = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(how).clickOnItem(choice);
            ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
            shadowOf(editor).getNextStartedActivity();
            android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888);
            cropped.eraseColor(android.graphics.Color.GREEN);
            if (choice == 0) {
                assertEquals(com.ralrodor.newyear2024.activities.CropWithShapeActivity.class.getName(), crop.intent.getComponent().getClassName());
                assertEquals(photo.toString(), crop.intent.getStringExtra("pic_uri"));
                // The crop screens hand back their bitmap through static fields, which the test
                // sets before delivering the result.
                com.ralrodor.newyear2024.activities.CropWithShapeActivity.croppedResult = cropped;
            } else {
                assertEquals(com.ralrodor.newyear2024.activities.HandCropActivity.class.getName(), crop.intent.getComponent().getClassName());
                // Hand cropping reads the photo from GreetingsActivity.cachedBitmap, which must
                // already be set when the crop screen starts.
                assertNotNull("the photo to crop by hand", GreetingsActivity.cachedBitmap);
                com.ralrodor.newyear2024.activities.HandCropActivity.resultBitmap = cropped;
            }
            int before = layer.getChildCount();
            // No result intent is needed, and each pass must add exactly one view to the sticker
            // layer.
            shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);
            settle(() -> layer.getChildCount() == before + 1);
        }
    }
}
