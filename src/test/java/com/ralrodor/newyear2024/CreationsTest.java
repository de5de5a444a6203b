package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ralrodor.newyear2024.activities.CreationsShareActivity;
import com.ralrodor.newyear2024.activities.NewYearCreationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.MediaItem;
import utils.ImageSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the three saved images in save order, so the viewer test can send them as its media
     * list.
     */
    private final ArrayList<MediaItem> images = new ArrayList<>();

    @Before
    public void savedCreations() throws Exception {
        // The providers must be in place before saveToGallery inserts through the content
        // resolver.
        TestHost.installProviders();
        for (long time : new long[]{1700000000000L, 1700000001000L, 1700000002000L}) {
            Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            green.eraseColor(0xFF00FF00);
            // The id parsed from the returned uri becomes the MediaItem id, so deleting through
            // the viewer can match the provider row.
            Uri uri = ImageSaver.saveToGallery(context, green, time, null);
            MediaItem item = new MediaItem();
            item.setUri(uri.toString());
            item.setId(ContentUris.parseId(uri));
            images.add(item);
        }
        // The GIF is inserted straight into the provider under the same creations folder name. The
        // test then expects it in the GIF tab and not among the three images.
        ContentValues gif = new ContentValues();
        gif.put(MediaStore.MediaColumns.DISPLAY_NAME, "1700000003000.gif");
        gif.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
        gif.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + context.getString(R.string.app_creations_folder_name) + "/");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gif);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A single 20 by 20 blue frame is encoded in memory and then written through the provider,
        // so the row has readable GIF content.
        GifEncoder encoder = new GifEncoder(true);
        encoder.start(bytes, -1, -1);
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF0000FF);
        encoder.addFrame(bytes, blue);
        encoder.finish(bytes);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(bytes.toByteArray());
        }
    }

    private static RecyclerView grid(Fragment fragment) {
        return fragment.getView().findViewById(R.id.grid_view);
    }

    /**
     * Returns null until the GIF fragment has a view, so callers wait on it with settle.
     */
    private static RecyclerView gifGrid(NewYearCreationsActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.creations.GifCreationsFragment && fragment.getView() != null) {
                return grid(fragment);
            }
        }
        return null;
    }

    /**
     * Runs 300 ms of main-looper time after the click, so posted or delayed click work, such as
     * starting an activity, happens before the caller checks.
     */
    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Counts every row in the images collection, the GIF included, so it starts at 4.
     */
    private int rows() {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void myCreationsListsImagesAndGifsSelectsDeletesAndOpensOne() throws Exception {
        NewYearCreationsActivity screen = Robolectric.buildActivity(NewYearCreationsActivity.class).setup().visible().get();
        settle(() -> screen.getSupportFragmentManager().getFragments().size() > 0
                && grid(screen.getSupportFragmentManager().getFragments().get(0)).getAdapter() != null);
        RecyclerView imageGrid = grid(screen.getSupportFragmentManager().getFragments().get(0));
        assertEquals(3, imageGrid.getAdapter().getItemCount());
        // Waits until the last card has drawn green, meaning the image load reached the screen.
        settle(() -> TestHost.shows(imageGrid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.creation_imageView), 0x00FF00));

        View first = imageGrid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card);
        // The first long press selects the card. The second must still report handled without
        // adding a second selection, so the delete removes one image: 3 becomes 2.
        assertTrue(first.performLongClick());
        assertTrue("a second long press keeps one selection", first.performLongClick());
        screen.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, imageGrid.getAdapter().getItemCount());
        // Four rows less the one deleted image.
        assertEquals(3, rows());

        // With one image gone, tapping position 1 must start the viewer with imagePosition 1 and
        // the two remaining items.
        tap(imageGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreationsShareActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("imagePosition", -1));
        List<MediaItem> sent = viewer.getParcelableArrayListExtra("media_object");
        assertEquals(2, sent.size());

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        settle(() -> gifGrid(screen) != null && gifGrid(screen).getAdapter() != null);
        assertEquals(1, gifGrid(screen).getAdapter().getItemCount());
        // Waits until the single GIF card has drawn blue before pressing it.
        settle(() -> gifGrid(screen).getChildCount() == 1 && TestHost.shows(gifGrid(screen).getChildAt(0).findViewById(R.id.gif), 0x0000FF));
        View gif = gifGrid(screen).getChildAt(0).findViewById(R.id.card);
        assertTrue(gif.performLongClick());
        assertTrue(gif.performLongClick());
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the GIF is deleted the tab shows none.
        assertEquals(0, gifGrid(screen).getAdapter().getItemCount());
    }

    /** The tab's fragment while it has a view, or null. */
    private static Fragment shown(NewYearCreationsActivity screen, boolean gifs) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Comparing the instanceof result with gifs picks the GIF fragment when gifs is true
            // and any other fragment with a view when it is false.
            if (fragment instanceof app.creations.GifCreationsFragment == gifs && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void bothTabsDeleteAgainWhenTheirRecycledPagesComeBack() throws Exception {
        NewYearCreationsActivity screen = Robolectric.buildActivity(NewYearCreationsActivity.class).setup().visible().get();
        ViewPager2 pager = screen.findViewById(R.id.viewpager);
        // No page is kept off screen: leaving a tab removes its fragment, and coming back adds it again.
        ((RecyclerView) pager.getChildAt(0)).setItemViewCacheSize(0);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The tab order GIF, images, GIF makes each page come back once after it was left and its
        // fragment removed.
        for (boolean gifs : new boolean[]{true, false, true}) {
            tabs.getTabAt(gifs ? 1 : 0).select();
            // Waits until the page just left has lost its view, so the next check finds the
            // freshly added fragment.
            settle(() -> shown(screen, !gifs) == null);
            settle(() -> shown(screen, gifs) != null && grid(shown(screen, gifs)).getChildCount() > 0);
            grid(shown(screen, gifs)).getChildAt(0).findViewById(R.id.card).performLongClick();
            screen.findViewById(R.id.delete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue("the page asks before it deletes", confirm != null && confirm.isShowing());
            // Answering no deletes nothing, so every later round still has a card to press.
            confirm.findViewById(R.id.no).performClick();
        }
    }

    @Test
    public void theViewerLoopsThroughTheCreationsAndDeletesTheShownOne() throws Exception {
        Intent intent = new Intent(context, CreationsShareActivity.class).putParcelableArrayListExtra("media_object", images)
                .putExtra("imagePosition", 1).putExtra("fromCreation", true);
        CreationsShareActivity viewer = Robolectric.buildActivity(CreationsShareActivity.class, intent).setup().visible().get();
        LoopingViewPager pager = viewer.findViewById(R.id.viewpager);
        // Three items make five adapter pages, one extra page at each end. Position 1 shows as
        // item 2, and items 1 to 3 are the real ones.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, pager.getIndicatorCount());
        assertEquals(5, pager.getAdapter().getCount());
        // Counts this process's open file descriptors, which /proc/self/fd lists on Linux.
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 30; i++) {
            // 1 + i % 3 cycles through items 1, 2 and 3 ten times. The check below allows fewer
            // than 15 more open descriptors after the 30 moves.
            pager.setCurrentItem(1 + i % 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("sizing the preview of each page leaves no file open", new java.io.File("/proc/self/fd").list().length - open < 15);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Expanding adds the full-screen fragment as the viewer's first fragment.
        tap(viewer.findViewById(R.id.expand_layout));
        ExpandImageFragment2 full = (ExpandImageFragment2) viewer.getSupportFragmentManager().getFragments().get(0);
        LoopingViewPager fullPager = full.getView().findViewById(R.id.viewpager);
        assertEquals("the full-screen pager opens on the same item", 2, fullPager.getCurrentItem());
        // Moving the full-screen pager to item 3 and closing it must leave the main pager on item
        // 3 too.
        fullPager.setCurrentItem(3);
        full.getView().findViewById(R.id.bt_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("and hands its item back", 3, pager.getCurrentItem());

        // Deleting item 3, the last image, leaves 3 rows and 2 indicators, and the pager wraps to
        // item 1.
        deleteShown(viewer);
        assertEquals(3, rows());
        assertEquals(2, pager.getIndicatorCount());
        assertEquals("the last one gone, the first one is shown", 1, pager.getCurrentItem());
        // The two remaining images go next. The viewer then finishes with RESULT_OK and all 3 in
        // deleted_list, and only the GIF row is left.
        deleteShown(viewer);
        deleteShown(viewer);
        settle(viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        List<MediaItem> deleted = shadowOf(viewer).getResultIntent().getParcelableArrayListExtra("deleted_list");
        assertEquals(3, deleted.size());
        assertEquals(1, rows());
    }

    private static void deleteShown(CreationsShareActivity viewer) throws InterruptedException {
        viewer.findViewById(R.id.delete_frame_layout).performClick();
        // Gives the delete click 300 ms so the confirm dialog is showing before its yes button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Clearing earlier toasts makes the settle below wait for this deletion's toast, not an
        // older one.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        settle(() -> viewer.getString(R.string.deleted_successfully).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
