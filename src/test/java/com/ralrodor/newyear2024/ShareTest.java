/*
 * Tests MyShareActivity with an image saved to the gallery by ImageSaver and wrapped in a
 * MediaItem. The test opens the share screen with that item, waits for the preview to load, and
 * then taps each share card in turn. For a target app, it installs the app's package first,
 * unwraps a chooser if one was used, and checks the send intent's action, package and stream. It
 * also checks the generic chooser, the expanded preview fragment and the return to the home
 * screen.
 */
package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.ralrodor.newyear2024.activities.MyShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import media.MediaItem;
import utils.ImageSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MediaItem saved;

    @Before
    public void aSavedCreation() {
        TestHost.installProviders();
        // Saves a blank 80x60 bitmap and builds the MediaItem from the returned URI; the id is the
        // URI's last numeric segment.
        Uri uri = ImageSaver.saveToGallery(context, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), 1700000000000L, null);
        saved = new MediaItem();
        saved.setUri(uri.toString());
        saved.setId(ContentUris.parseId(uri));
    }

    private void tap(MyShareActivity share, int id) {
        share.findViewById(id).performClick();
        // Gives 150 ms of looper time, so work posted by the click runs before the test checks its
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void theShareScreenPreviewsAndSendsToEachTarget() throws Exception {
        Intent intent = new Intent(context, MyShareActivity.class).putExtra("media_object", saved).putExtra("is_gif", false);
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, intent).setup().visible().get();
        ImageView preview = share.findViewById(R.id.preview_image);
        settle(() -> preview.getDrawable() != null);
        ShadowActivity shadow = shadowOf(share);

        // No packages are installed yet, so the WhatsApp card must show the not-installed toast
        // instead of sending.
        tap(share, R.id.whats_app_card);
        assertEquals(share.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        int[] cards = {R.id.face_book_card, R.id.whats_app_card, R.id.twitter_card, R.id.insta_card};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android"};
        for (int i = 0; i < cards.length; i++) {
            // Each target's package is installed just before its card is tapped, so the card finds
            // its app.
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            shadowOf(context.getPackageManager()).installPackage(info);
            tap(share, cards[i]);
            Intent sent = shadow.getNextStartedActivity();
            // A send intent can arrive wrapped in a chooser, so the inner intent is checked
            // instead.
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            // Every target must receive the saved image's URI as the shared stream.
            assertEquals(Uri.parse(saved.getUri()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        tap(share, R.id.more_card);
        // The "more" card opens a general chooser that is not tied to one app.
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());

        share.findViewById(R.id.expand_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expanding the preview adds a fragment asynchronously; the condition accepts either a
        // fragment with no tag or any fragment at all. The fragment's view must hold its own
        // preview_image.
        settle(() -> share.getSupportFragmentManager().findFragmentByTag(null) != null
                || share.getSupportFragmentManager().getFragments().size() > 0);
        assertNotNull(share.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.preview_image));

        // The home button returns to MainLauncherActivity.
        tap(share, R.id.home_frame_layout);
        assertEquals(MainLauncherActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
