/*
 * Tests GalleryActivity with photos added through TestHost: two in a "Camera" folder and one in
 * "Party", each in its own colour. open builds the picker in single or multiple mode and waits
 * until its grid shows cells; child reads a view from a bound holder. The tests cover how albums
 * and thumbnails are listed and ordered, single and two-photo picks, and a pick made after a
 * denied permission is granted. Native graphics mode gives decoded bitmaps real pixels, so
 * TestHost.shows can compare their colours.
 */
package com.ralrodor.newyear2024;

import static com.ralrodor.newyear2024.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.customgallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The URIs of the added photos, compared against what the picker returns.
     */
    private Uri older, newer, party;

    @Before
    public void photosOnTheDevice() throws Exception {
        TestHost.installProviders();
        older = TestHost.addPhoto(context, "Camera", "a.jpg", 0xFF0000);
        // The short sleeps give each photo a different time. The ordering checked below relies on
        // this: the newest photo comes first.
        Thread.sleep(5);
        newer = TestHost.addPhoto(context, "Camera", "b.jpg", 0x00FF00);
        Thread.sleep(5);
        party = TestHost.addPhoto(context, "Party", "c.jpg", 0x0000FF);
        // Granted before any picker opens, so photos load at once; the last test denies it again
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private GalleryActivity open(boolean multiSelection) throws InterruptedException {
        Intent intent = new Intent(context, GalleryActivity.class).putExtra("multiSelection", multiSelection);
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.gridGallery);
        // Photos load off the main thread, so this waits until the grid has an adapter and at
        // least one visible cell.
        settle(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return picker;
    }

    /**
     * Expects the holder at that position to be bound already; if it is not, the call fails with a
     * NullPointerException.
     */
    private static View child(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void albumsListTheirPhotosAndASinglePickReturnsIt() throws Exception {
        GalleryActivity picker = open(false);
        RecyclerView albums = picker.findViewById(R.id.listViewImage);
        RecyclerView grid = picker.findViewById(R.id.gridGallery);
        // Two folders give two albums. Party, whose only photo was added last, comes first, and
        // its thumbnail must show that photo's blue.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Party", ((TextView) child(albums, 0, R.id.albumName)).getText().toString());
        settle(() -> TestHost.shows(child(albums, 0, R.id.imageView1), 0x0000FF));

        // Tapping the Camera album reloads the grid with its two photos, so the test waits for
        // both the count and the laid-out cells.
        child(albums, 1, R.id.card).performClick();
        settle(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        // Position 1 shows red, the older photo, so each album also lists its photos newest first.
        settle(() -> TestHost.shows(child(grid, 1, R.id.imageView1), 0xFF0000));
        // In single mode, one tap finishes the picker with RESULT_OK and the photo's URI in
        // image_uri.
        child(grid, 1, R.id.imageView1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(older, shadowOf(picker).getResultIntent().getParcelableExtra("image_uri"));
    }

    @Test
    public void twoFoldersOfOneNameAreTwoAlbums() throws Exception {
        // A nested folder that is also named Camera forms a third album instead of merging with
        // the first. Because its photo is the newest, it is listed first and its photo fills the
        // grid when the picker opens.
        Uri holiday = TestHost.addPhoto(context, "Holiday/Camera", "d.jpg", 0xFFFF00);
        GalleryActivity picker = open(false);
        RecyclerView albums = picker.findViewById(R.id.listViewImage);
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) child(albums, 0, R.id.albumName)).getText().toString());
        child(picker.findViewById(R.id.gridGallery), 0, R.id.imageView1).performClick();
        assertEquals(holiday, shadowOf(picker).getResultIntent().getParcelableExtra("image_uri"));
    }

    @Test
    public void aPickOfTwoReturnsBothAndOneIsNotEnough() throws Exception {
        GalleryActivity picker = open(true);
        RecyclerView grid = picker.findViewById(R.id.gridGallery);
        // In multiple mode, one tap only selects the photo. Pressing Done with a single selection
        // leaves the picker open and sets no result.
        child(grid, 0, R.id.imageView1).performClick();
        picker.findViewById(R.id.imageDone1).performClick();
        assertFalse("one photo is not enough", picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());

        // The selection survives switching albums. After the newer Camera photo is added, Done
        // returns both photos in the order they were tapped.
        child(picker.findViewById(R.id.listViewImage), 1, R.id.card).performClick();
        settle(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        child(grid, 0, R.id.imageView1).performClick();
        picker.findViewById(R.id.imageDone1).performClick();
        assertTrue(picker.isFinishing());
        List<String> photos = shadowOf(picker).getResultIntent().getStringArrayListExtra("image_list");
        assertEquals(List.of(party.toString(), newer.toString()), photos);
    }

    @Test
    public void aPickAfterThePermissionIsGrantedStillReturns() throws Exception {
        // With the permission denied, the picker must ask for READ_MEDIA_IMAGES when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(context, GalleryActivity.class);
        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Grants the permission and then delivers the request's answer, where 0 is
        // PERMISSION_GRANTED, so the picker goes on to load the photos.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        RecyclerView grid = picker.findViewById(R.id.gridGallery);
        settle(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // No multiSelection extra was given, so a single tap returns the first photo, Party's.
        child(grid, 0, R.id.imageView1).performClick();
        assertEquals(party, shadowOf(picker).getResultIntent().getParcelableExtra("image_uri"));
    }
}
