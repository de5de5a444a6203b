/*
 * Runs the live wallpaper as the system's picker would: each test starts from an engine already
 * created, given a bitmap-backed surface, made visible and drawn for two ticks. Time moves only
 * through the paused main looper, so each frames call draws a known number of frames into the same
 * bitmap that frame holds. Touches go straight to the engine's onTouchEvent, and created media
 * players are collected so the sounds can be checked. The settings tests build the settings
 * activity on the same shared preferences the engine reads.
 */
package com.ralrodor.newyear2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wallpaper.BitmapSurfaceHolder;

/**
 * The wallpaper as the system's wallpaper picker runs it: service, engine, surface, visibility and touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Plain 24-bit RGB values with no alpha byte; every pixel read is masked with 0xFFFFFF before
     * it is compared with them.
     */
    static final int BACKGROUND = 0xf41c69, ROCKET = 0x015f28, BURST_2 = 0x0ad532, RED_STAR = 0xF44336;
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private WallpaperService.Engine engine;
    private Bitmap frame;

    @Before
    public void startWallpaper() {
        // Every sound source gets a 300 ms duration and no preparation delay, so the players can
        // prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Players are kept in creation order, so index 0 is the first sound played after setup.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // Written before the engine exists, so it starts with burst type 2 and star colour 2,
        // which the tests expect as BURST_2 and red stars.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sparktype", "2").putString("starscolor", "2").commit();
        // The calls follow the order the system uses: create the engine, attach the holder, create
        // the surface, then show it.
        engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
        BitmapSurfaceHolder holder = (BitmapSurfaceHolder) engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        // The engine keeps drawing into this same bitmap, so later reads of frame see each new
        // frame without fetching it again.
        frame = holder.getBitmap();
        // Two ticks give the background time to be drawn before the first assertion reads pixel
        // (3, 3).
        frames(2);
    }

    /**
     * Treats 30 ms as one tick: count 2 moves the looper clock 60 ms and runs each callback due by
     * then.
     */
    static void frames(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30L * count));
    }

    /** Whether the colour shows anywhere in the square of the given half size around (x, y). */
    static boolean shows(Bitmap bitmap, int colour, int x, int y, int half) {
        // The square covers [x - half, x + half) on each axis, clipped to the bitmap; with x = 10
        // and half = 20, i runs from 0 to 29.
        for (int i = Math.max(0, x - half); i < Math.min(bitmap.getWidth(), x + half); i++) {
            for (int j = Math.max(0, y - half); j < Math.min(bitmap.getHeight(), y + half); j++) {
                if ((bitmap.getPixel(i, j) & 0xFFFFFF) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void touchLaunchesARocketThatBursts() {
        assertEquals(BACKGROUND, frame.getPixel(3, 3) & 0xFFFFFF);
        int x = frame.getWidth() / 2, y = frame.getHeight() / 4;
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        // The square is centred halfway between the touch and the bottom edge, with half size
        // equal to that distance; at height 800 and y = 200 it spans rows 200 to 799, the whole
        // path of the rising rocket.
        assertTrue("the rocket rises", shows(frame, ROCKET, x + 8, (y + frame.getHeight()) / 2, frame.getHeight() / 2 - y));
        assertFalse("no burst yet", shows(frame, BURST_2, x + 5, y - 5, 40));
        boolean burst = false;
        // Allows up to 20 ticks (600 ms) for the rocket to reach the touch point and burst.
        for (int i = 0; i < 20 && !burst; i++) {
            frames(1);
            burst = shows(frame, BURST_2, x + 5, y - 5, 40);
        }
        assertTrue("it bursts into the chosen sprite", burst);
        frames(2);
        // This square is centred at mid-height with half the height as its half size, so it covers
        // every row the rocket could occupy.
        assertFalse("the rocket is gone", shows(frame, ROCKET, x + 8, frame.getHeight() / 2, frame.getHeight() / 2));
        // The first player must have left PREPARED, and a second must exist for the burst.
        assertTrue("the rocket and the burst sound", sounds.size() >= 2 && sounds.get(0).getState() != ShadowMediaPlayer.State.PREPARED);
    }

    @Test
    public void oneFrameATickHoweverOftenTheWallpaperIsShown() {
        // A second visibility call while already visible, followed by a drain, must not add
        // another frame loop.
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        int x = frame.getWidth() / 2, bottom = frame.getHeight();
        touch(MotionEvent.ACTION_DOWN, x, bottom / 4);
        frames(1);
        // Checks only rows bottom - 54 to bottom - 35 after one tick, so a rocket that moved two
        // steps would fall outside them.
        assertTrue("the rocket has risen one step of 60", shows(frame, ROCKET, x + 8, bottom - 44, 10));
    }

    @Test
    public void aMovingFingerLeavesStarsInTheChosenColour() {
        touch(MotionEvent.ACTION_DOWN, 40, 300);
        // The move goes from x 40 to x 120, and the square around x 80 with half size 40 covers
        // columns 40 to 119.
        touch(MotionEvent.ACTION_MOVE, 120, 300);
        frames(1);
        assertTrue(shows(frame, RED_STAR, 80, 300, 40));
    }

    @Test
    public void aSettingChosenOnTheSettingsScreenReachesItsSummaryAndTheEngine() {
        // Built after setup has stored colour 2 and burst 2, so the summaries show those choices.
        PhotoSettings settings = Robolectric.buildActivity(PhotoSettings.class).setup().get();
        Preference stars = settings.findPreference("starscolor");
        assertEquals("Star colour:Red", stars.getSummary().toString());
        assertEquals("Burst:Burst 2", settings.findPreference("sparktype").getSummary().toString());
        assertEquals("Background:  Night sky 1", settings.findPreference("back_ground").getSummary().toString());

        ListView list = settings.getListView();
        ListAdapter items = list.getAdapter();
        // Matches by identity to find the star colour row's position, then clicks it so its choice
        // dialog opens.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == stars) {
                list.performItemClick(null, i, i);
            }
        }
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 is Blue; the summary has to change with no further call.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("Star colour:Blue", stars.getSummary().toString());

        // A single down with no move is enough for stars to appear around the touch point in the
        // newly chosen colour.
        touch(MotionEvent.ACTION_DOWN, 40, 300);
        frames(1);
        assertTrue("the engine draws blue stars now", shows(frame, 0x2196F3, 40, 300, 30));
    }

    @Test
    public void theVolumeSliderGoesWithTheSwitchesItBelongsTo() {
        // Both switches are stored as off before the screen exists, which leaves category cate4
        // with one preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("sparks_sound", false).putBoolean("sparks", false).commit();
        PhotoSettings settings = Robolectric.buildActivity(PhotoSettings.class).setup().get();
        PreferenceCategory sparks = (PreferenceCategory) settings.findPreference("cate4");
        assertEquals(1, sparks.getPreferenceCount());

        // The screen follows later preference writes: turning sparks on adds two preferences, and
        // turning the sound on as well adds the volume slider as the fourth.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("sparks", true).commit();
        assertEquals("no volume while the sound is off", 3, sparks.getPreferenceCount());
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("sparks_sound", true).commit();
        assertEquals(4, sparks.getPreferenceCount());
    }
}
