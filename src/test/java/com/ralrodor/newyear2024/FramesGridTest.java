/*
 * Covers the single and dual frame grids and the path from a grid to its editor. The tests check
 * that bundled and remote frames are listed, that a cut-off download fails and a later one
 * completes, and that a tap opens the gallery and then the right editor. They also cover listing
 * while offline and a result from the editor marking a frame as downloaded. The package-level
 * helpers are shared with the other tests: items reads a grid's private list, cell lays the list
 * out so a position's card exists, tap clicks and runs the main looper, badgeShows checks the
 * download badge, and first finds an item by status.
 */
package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.activities.HappyNewYearDualFrameEditActivity;
import com.ralrodor.newyear2024.activities.HappyNewYearDualFramesActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameEditActivity;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.FrameItem;

/**
 * The frames and dual frames grids: what they list, a download, and a pick that opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesGridTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void server() throws Exception {
        // Every test here downloads from the frame server, so each one starts it from a fresh
        // temporary folder.
        TestHost.serveFrames(folder.newFolder("server"));
    }

    @SuppressWarnings("unchecked")
    static List<FrameItem> items(Activity grid, String name) throws Exception {
        Field field = grid.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (List<FrameItem>) field.get(grid);
    }

    /**
     * The RecyclerView binds no view holders until it is measured and laid out, and without them
     * findViewHolderForAdapterPosition finds nothing. Scrolling first and using a 3000-pixel
     * height bring the wanted position into the bound cells. The returned view is the card inside
     * the cell.
     */
    static View cell(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.wallpapers_recycler_view);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_card_view);
    }

    /**
     * Running 300 ms of main-looper time lets work that the click posts with a short delay finish
     * before the caller inspects results.
     */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Whether a card's "Download" badge shows, inside the cell that holds the card. */
    static boolean badgeShows(View card) {
        View badge = card.findViewById(R.id.free_lock);
        ViewGroup cell = (ViewGroup) card.getParent();
        Rect bounds = new Rect();
        badge.getDrawingRect(bounds);
        cell.offsetDescendantRectToMyCoords(badge, bounds);
        return badge.getVisibility() == View.VISIBLE && bounds.bottom <= cell.getHeight() && bounds.right <= cell.getWidth();
    }

    /**
     * Items holding a native ad are ad slots and are skipped, and callers pass an empty status to
     * find a frame that is already available. If nothing matches, it throws an AssertionError
     * whose message is the status.
     */
    static int first(List<FrameItem> items, String status) {
        for (int i = 0; i < items.size(); i++) {
            if (status.equals(items.get(i).getStatus()) && items.get(i).getNativeAd() == null) {
                return i;
            }
        }
        throw new AssertionError(status);
    }

    /**
     * A tap whose download is cut off says so, leaves no file and shows the badge again; the
     * item's address is then restored.
     */
    static void aCutDownloadFails(Activity grid, List<FrameItem> items, int position) throws Exception {
        // The name is the URL's last path segment, and TestHost.saved looks the download up by it.
        String url = items.get(position).getDownloadUrl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        items.get(position).setDownloadUrl(TestHost.slowDownload(name, true));
        tap(cell(grid, position));
        settle(() -> grid.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull("a download cut off leaves no file", TestHost.saved(name));
        assertTrue("and the badge again", badgeShows(cell(grid, position)));
        // Restoring the address matters because callers tap the same position again and expect the
        // real download.
        items.get(position).setDownloadUrl(url);
    }

    @Test
    public void framesGridDownloadsAndOpensTheEditorOnTheTappedFrame() throws Exception {
        NewYearFrameActivity grid = Robolectric.buildActivity(NewYearFrameActivity.class).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.wallpapers_recycler_view);
        settle(() -> list.getAdapter() != null);
        List<FrameItem> items = items(grid, "frameItems");
        assertEquals(6 + GreetingAssets.frameUrls.length, list.getAdapter().getItemCount());

        int download = first(items, "Download");
        // The cut-off attempt runs first, so the next tap proves that a retry after a failure
        // succeeds.
        aCutDownloadFails(grid, items, download);

        tap(cell(grid, download));
        settle(() -> "New".equals(items.get(download).getStatus()));
        assertTrue(new File(items.get(download).getImagePath()).isFile());

        // Once a frame is downloaded, tapping it opens the gallery for a photo instead of
        // downloading.
        tap(cell(grid, download));
        ShadowActivity shadow = shadowOf(grid);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The returned photo URI must reach the editor unchanged, together with the frame's local
        // path.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(NewYearFrameEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(items.get(download).getImagePath(), editor.getStringExtra("icon_resource"));
        assertEquals(photo, editor.getParcelableExtra("image_uri"));
    }

    @Test
    public void dualGridShowsEveryFrameAndOpensTheTappedOneOnlineAndOffline() throws Exception {
        HappyNewYearDualFramesActivity grid = Robolectric.buildActivity(HappyNewYearDualFramesActivity.class).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.wallpapers_recycler_view);
        settle(() -> list.getAdapter() != null);
        List<FrameItem> items = items(grid, "frameItems");
        // The last dual frame is expected to still need downloading and to show its badge inside
        // its cell.
        int download = items.size() - 1;
        assertEquals("Download", items.get(download).getStatus());
        assertTrue(badgeShows(cell(grid, download)));
        tap(cell(grid, download));
        settle(() -> "New".equals(items.get(download).getStatus()));

        // Every frame opens itself, those after the ad slot too.
        for (int position : new int[]{first(items, ""), download}) {
            String frame = items.get(position).getImagePath();
            tap(cell(grid, position));
            ShadowActivity shadow = shadowOf(grid);
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            // The default of false makes the check fail if the extra is missing, because the dual
            // grid must ask for multiple selection. The two URIs must come back to the editor in
            // the same order.
            assertTrue(pick.intent.getBooleanExtra("multiSelection", false));
            ArrayList<String> photos = new ArrayList<>(List.of("content://media/external/images/media/1",
                    "content://media/external/images/media/2"));
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", photos));
            Intent editor = shadow.getNextStartedActivity();
            assertEquals(HappyNewYearDualFrameEditActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(frame, editor.getStringExtra("icon_resource"));
            assertEquals(photos, editor.getStringArrayListExtra("image_list"));
            // The path handed on is the local file, not the https address it was fetched from.
            assertFalse(frame.contains("https"));
        }

        // Opened offline there is no ad slot: the frame at 12 is a frame cell like the others, downloaded once online.
        ConnectivityManager connectivity = (ConnectivityManager) grid.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the next grid build as offline, and the original
        // network info is kept so it can be restored before the tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HappyNewYearDualFramesActivity offline = Robolectric.buildActivity(HappyNewYearDualFramesActivity.class).setup().visible().get();
        settle(() -> ((RecyclerView) offline.findViewById(R.id.wallpapers_recycler_view)).getAdapter() != null);
        List<FrameItem> offlineItems = items(offline, "frameItems");
        assertTrue(badgeShows(cell(offline, 12)));
        // Restoring the network before the tap lets the download at position 12 reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(cell(offline, 12));
        settle(() -> "New".equals(offlineItems.get(12).getStatus()));
    }

    @Test
    public void aFrameDownloadedInTheEditorIsReadyOnTheGrid() throws Exception {
        NewYearFrameActivity grid = Robolectric.buildActivity(NewYearFrameActivity.class).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.wallpapers_recycler_view);
        settle(() -> list.getAdapter() != null);
        List<FrameItem> items = items(grid, "frameItems");
        // This Download item is the one that the position reported by the editor is expected to
        // map back to.
        int position = first(items, "Download");
        String url = items.get(position).getDownloadUrl();
        // The test creates the file the editor claims to have downloaded, named like the real
        // download.
        File file = folder.newFile(url.substring(url.lastIndexOf('/') + 1));

        // Tapping an available frame and answering the gallery starts the editor, whose result is
        // then delivered as if it had closed.
        tap(cell(grid, first(items, "")));
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        shadowOf(grid).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_uri", Uri.parse("content://media/external/images/media/7")));
        Intent editor = shadowOf(grid).getNextStartedActivity();
        // The editor reports the frame it downloaded by its own strip position, 6 + its index in frameUrls.
        shadowOf(grid).receiveResult(editor, Activity.RESULT_OK, new Intent()
                .putIntegerArrayListExtra("downloadedItemPositionsArrayList", new ArrayList<>(List.of(40)))
                .putStringArrayListExtra("downloadedItemPathsArrayList", new ArrayList<>(List.of(file.getAbsolutePath()))));
        // The grid clears the item's status and points it at the reported file, so a later tap
        // opens it without a download.
        assertEquals("", items.get(position).getStatus());
        assertEquals(file.getAbsolutePath(), items.get(position).getImagePath());
    }
}
