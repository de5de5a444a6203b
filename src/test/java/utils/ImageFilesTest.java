/*
 * Registers the media provider before each test so content URIs for images resolve, then runs
 * BitmapLoader and ImageSaver against rows it inserts. Store writes raw bytes under a new row, and
 * jpeg produces blank JPEGs of a chosen size, so decoding, EXIF rotation, saving, querying and
 * deleting can all be checked through the content resolver.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import media.MediaItem;
import mediaprovider.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ImageFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void registerMediaProvider() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Each call inserts a new row named photo.jpg and writes the bytes through the resolver,
     * returning that row's URI.
     */
    private Uri store(byte[] data) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.jpg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(data);
        }
        return uri;
    }

    /**
     * A blank bitmap compressed to JPEG at quality 90, held only in memory.
     */
    private static byte[] jpeg(int width, int height) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void photosAreSampledDownByPowersOfTwo() throws Exception {
        // 2048 by 1100 comes back halved to 1024 by 550, keeping the aspect ratio.
        Bitmap large = BitmapLoader.decodeUri(context, store(jpeg(2048, 1100)));
        assertEquals(1024, large.getWidth());
        assertEquals(550, large.getHeight());

        // 600 by 400 is decoded at full size, with no sampling.
        Bitmap small = BitmapLoader.decodeUri(context, store(jpeg(600, 400)));
        assertEquals(600, small.getWidth());
    }

    @Test
    public void rotationComesFromExif() throws Exception {
        // ExifInterface edits a file on disk, so the JPEG is kept in a temp file and its bytes are
        // reread into a fresh row after each edit.
        File file = File.createTempFile("exif", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(40, 30));
        }
        // With no orientation tag the rotation is 0.
        assertEquals(0, BitmapLoader.getRotation(context, store(Files.readAllBytes(file.toPath()))));
        // Each pair maps an EXIF orientation value to the degrees getRotation must return.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], BitmapLoader.getRotation(context, store(Files.readAllBytes(file.toPath()))));
        }
    }

    @Test
    public void savedImageIsReadBackThenDeleted() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The number passed in becomes the display name, so the query below expects
        // "1700000000000.jpg".
        Uri uri = ImageSaver.saveToGallery(context, bitmap, 1700000000000L, null);
        assertNotNull(uri);
        assertTrue(ContentUris.parseId(uri) > 0);

        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
        // Filters on the bucket named by app_creations_folder_name; exactly one row means the save
        // went into that folder and nowhere else.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{context.getString(
                        com.ralrodor.newyear2024.R.string.app_creations_folder_name)}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("1700000000000.jpg", cursor.getString(0));
            assertEquals("image/jpeg", cursor.getString(1));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap read = BitmapFactory.decodeStream(in);
            assertEquals(64, read.getWidth());
            assertEquals(48, read.getHeight());
        }

        // Only the URI is set, which is all the delete calls are given to work with.
        MediaItem item = new MediaItem();
        item.setUri(uri.toString());
        // From Android 11 the user is asked before several creations are deleted at once.
        assertNotNull(ImageSaver.deleteImages(context, List.of(item, item)));
        // A null result means the single delete went ahead without asking the user, and the query
        // then finds no row.
        assertNull("the app deletes its own creation", ImageSaver.deleteImage(context, item));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
