/*
 * Robolectric tests of the launcher home screen. Before each test, openHome installs the TestHost
 * providers, serves frame files from a temporary folder, builds the activity up to the visible
 * state and waits until the grid has an adapter. Tests drive the grid through three helpers: cell
 * forces a layout so a view holder exists, tap clicks and then advances the main looper clock, and
 * firstWith finds an item by status and frame type. Each test then checks the intents, results and
 * toasts that Robolectric records. settle is static and is reused by the other test classes to
 * poll a condition while worker threads run.
 */
package com.ralrodor.newyear2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.activities.HappyNewYearDualFrameEditActivity;
import com.ralrodor.newyear2024.activities.HappyNewYearDualFramesActivity;
import com.ralrodor.newyear2024.activities.HappyNewYearGreetingsActivity;
import com.ralrodor.newyear2024.activities.NewYearCreationsActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameEditActivity;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;
import com.ralrodor.newyear2024.exitpage.ExitActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import model.FrameItem;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Each test gets a fresh directory, which is removed afterwards; openHome creates the "server"
     * folder inside it for TestHost.serveFrames.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainLauncherActivity> controller;
    private MainLauncherActivity home;
    /**
     * The home screen's recycler: position 0 is the menu header and later positions are frame
     * cells, as the view-type checks below show.
     */
    private RecyclerView grid;

    @Before
    public void openHome() throws Exception {
        // Runs before the activity is built, because setup() takes the activity through onCreate,
        // onStart and onResume in one call.
        TestHost.installProviders();
        TestHost.serveFrames(folder.newFolder("server"));
        // visible() attaches the window, so the views can be measured, laid out and clicked.
        controller = Robolectric.buildActivity(MainLauncherActivity.class).setup().visible();
        home = controller.get();
        grid = home.findViewById(R.id.triple_recycler_view);
        // The adapter can be set after setup() returns, so the test waits for it instead of
        // reading the grid at once.
        settle(() -> grid.getAdapter() != null);
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    static void settle(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every round, so this returns at once if it already
        // holds. Otherwise it tries at most 400 rounds of a 10 ms sleep plus 10 ms of looper time,
        // about 4 s at worst. The sleep lets real background threads progress, and idleFor runs
        // whatever they posted to the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Turns a timeout into a test failure instead of letting the caller go on with a false
        // condition.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * scrollToPosition only requests a scroll. Measuring and laying out at an exact 320x2000 makes
     * the RecyclerView bind a holder for that position, since no frame loop would do it. Without
     * this, findViewHolderForAdapterPosition returns null.
     */
    private View cell(int position) {
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("cell " + position, holder);
        return holder.itemView;
    }

    private void tap(View view) {
        view.performClick();
        // Gives 300 ms of looper time, so work the click handler posts or delays runs before the
        // test checks its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Starts at 1 to skip the header at position 0. A null type matches any frame type, and the
     * tests pass the status "" to find frames that are ready to use. The first match wins, and the
     * AssertionError names the status and type that were missing.
     */
    private int firstWith(String status, String type) {
        for (int i = 1; i < home.items.size(); i++) {
            FrameItem item = home.items.get(i);
            if (status.equals(item.getStatus()) && (type == null || type.equals(item.getFrameType()))) {
                return i;
            }
        }
        throw new AssertionError("no " + status + " " + type);
    }

    @Test
    public void homeShowsTheMenuAndEveryFrame() {
        // header + 6 bundled + 44 frames + 6 bundled dual + 14 dual frames
        assertEquals(1 + 6 + GreetingAssets.frameUrls.length + 6 + GreetingAssets.dualFrameUrls.length,
                grid.getAdapter().getItemCount());
        // The header uses menu_layout; position 1 shows that frame cells use the triple item
        // layout.
        assertEquals(R.layout.menu_layout, grid.getAdapter().getItemViewType(0));
        assertEquals(R.layout.main_menu_triple_item_layout, grid.getAdapter().getItemViewType(1));
        assertEquals("consent answered", View.GONE, home.findViewById(R.id.blocker_layout).getVisibility());
        assertEquals("GDPR does not apply", View.GONE, home.findViewById(R.id.user_consent).getVisibility());
        // A frame still to be downloaded shows its free_lock badge.
        int download = firstWith("Download", null);
        assertEquals(View.VISIBLE, cell(download).findViewById(R.id.free_lock).getVisibility());
    }

    @Test
    public void privacyOptionsShowWhereGdprApplies() {
        // commit() writes the flag synchronously, so it is already stored when the second activity
        // reads it during setup.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("IABTCF_gdprApplies", 1).commit();
        // A second activity is built because the existing home already made its consent choice
        // when it was created.
        MainLauncherActivity again = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_consent).getVisibility());
    }

    @Test
    public void aDownloadCellFetchesTheFrameAndTurnsNew() throws Exception {
        int position = firstWith("Download", "SQUARE");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the tap must stop at the no_internet toast instead of
        // downloading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(cell(position).findViewById(R.id.menu_card_view));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The URL is read before the download, because the item is updated when it finishes. The
        // saved file must be named after the URL's last segment; for example, ".../f.png" gives
        // "f.png".
        String url = home.items.get(position).getDownloadUrl();
        tap(cell(position).findViewById(R.id.menu_card_view));
        // The download finishes off the main thread, so the test polls until the item's status
        // becomes "New".
        settle(() -> "New".equals(home.items.get(position).getStatus()));
        File saved = new File(home.items.get(position).getImagePath());
        assertTrue(saved.isFile());
        assertEquals(url.substring(url.lastIndexOf('/') + 1), saved.getName());
        assertEquals(View.VISIBLE, cell(position).findViewById(R.id.new_text_view).getVisibility());
    }

    @Test
    public void aFrameOpensThePickerThenItsEditor() throws Exception {
        ShadowActivity shadow = shadowOf(home);
        // A ready square frame must open the picker in single mode. Because getBooleanExtra
        // defaults to true here, the assertion only passes if the extra is present and false.
        int single = firstWith("", "SQUARE");
        String frame = home.items.get(single).getImagePath();
        tap(cell(single).findViewById(R.id.menu_card_view));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertFalse(pick.intent.getBooleanExtra("multiSelection", true));
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // Delivers a picker result carrying one photo, as the gallery would. The home must then
        // start the frame editor with that photo and the frame's image path in icon_resource.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(NewYearFrameEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getParcelableExtra("image_uri"));
        assertEquals(frame, editor.getStringExtra("icon_resource"));

        int dual = firstWith("", "LANDSCAPE");
        String dualFrame = home.items.get(dual).getImagePath();
        tap(cell(dual).findViewById(R.id.menu_card_view));
        pick = shadow.getNextStartedActivityForResult();
        // Landscape frames use the dual editor and ask for several photos. Here the default is
        // false, so the extra must be present and true.
        assertTrue(pick.intent.getBooleanExtra("multiSelection", false));
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.toString());
        photos.add(photo.toString());
        // Two photos are returned in image_list, and the dual editor must receive the same list.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", photos));
        editor = shadow.getNextStartedActivity();
        assertEquals(HappyNewYearDualFrameEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photos, editor.getStringArrayListExtra("image_list"));
        assertEquals(dualFrame, editor.getStringExtra("icon_resource"));
    }

    @Test
    public void menuCardsAndLinksOpenTheirScreens() throws Exception {
        // Granted here so that the creations card, tapped below, goes on to start its screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        View menu = cell(0);
        ShadowActivity shadow = shadowOf(home);
        // The two arrays run in parallel: tapping cards[i] must start screens[i].
        int[] cards = {R.id.img_btn_frames, R.id.img_btn_dual_frames, R.id.img_btn_greetings};
        Class<?>[] screens = {NewYearFrameActivity.class, HappyNewYearDualFramesActivity.class, HappyNewYearGreetingsActivity.class};
        for (int i = 0; i < cards.length; i++) {
            tap(menu.findViewById(cards[i]));
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        tap(menu.findViewById(R.id.img_btn_creations));
        // The creations screen starts after asynchronous work, so peekNextStartedActivity polls
        // without consuming the intent that is checked next.
        settle(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(NewYearCreationsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The wallpaper card asks the system to pick a live wallpaper, preselecting SunsetClock.
        tap(menu.findViewById(R.id.img_btn_set_wall));
        Intent wallpaper = shadow.getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
        assertEquals(SunsetClock.class.getName(), ((android.content.ComponentName) wallpaper.getParcelableExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());

        // The rate-us link opens the app's own URL, and the "more" link opens a plain view intent.
        home.findViewById(R.id.img_btn_rateus).performClick();
        assertEquals(Uri.parse(home.getString(R.string.app_url)), shadow.getNextStartedActivity().getData());
        home.findViewById(R.id.img_btn_more).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ShadowActivity shadow = shadowOf(home);
        // Back does not finish the home; it starts ExitActivity for a result.
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());

        // The exit screen is built as its own activity from the recorded intent. "No" finishes it
        // with RESULT_CANCELED.
        ExitActivity screen = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        screen.findViewById(R.id.btn_exit_no).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The cancelled result is fed back to the home, which must stay open.
        shadow.receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());

        // A fresh exit screen is built for "Yes", whose RESULT_OK must make the home finish.
        screen = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        screen.findViewById(R.id.btn_exit_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadow.receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }
}
