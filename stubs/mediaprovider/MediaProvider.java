// Stand-in for the device's media provider (authority "media"), which Robolectric lacks: it keeps rows in SQLite and
// files under the app's files/media folder, for images, video and files on any volume, and has a thumbnails table that
// holds none. The README's start and the tests register it, as the device would have it.
package mediaprovider;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, bucket_display_name TEXT,"
                + " bucket_id INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " is_pending INTEGER DEFAULT 0, _size INTEGER, width INTEGER, height INTEGER, orientation INTEGER)");
        // The device's thumbnails table: none are made here, so loaders read the photo itself.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                + " video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** The type a collection Uri names: .../images/media, .../video/media, or 0 for .../file. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        return kind.equals("images") ? IMAGE : kind.equals("video") ? VIDEO : 0;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /** The rows a Uri stands for, with the caller's selection added. */
    private String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) != 0) {
            where.append(" AND media_type = ").append(mediaType(uri));
        }
        if (isItem(uri)) {
            where.append(" AND _id = ").append(ContentUris.parseId(uri));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        ContentValues values = new ContentValues(given);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (name == null) {
            name = "file" + System.currentTimeMillis();
        }
        if (relativePath == null) {
            relativePath = mediaType(uri) == VIDEO ? "Movies/" : "Pictures/";
        }
        String[] folders = relativePath.split("/");
        String bucket = folders[folders.length - 1];
        File file = new File(new File(getContext().getFilesDir(), "media"), relativePath + name);
        long now = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        // As on a device: the folder's path, not its name, tells one bucket from another.
        values.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase(Locale.ROOT).hashCode());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri));
        if (!values.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        }
        if (!values.containsKey(MediaStore.MediaColumns.DATE_TAKEN)) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        }
        // _size, width, height and mime_type stay as the caller gave them, since no file is ever
        // scanned, whereas the device's provider fills them in from the file itself.
        long id = db.insertOrThrow("files", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return db.query("thumbnails", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the row changes: a new display name or relative path leaves the file and its _data
        // where they were, whereas the device's provider moves the file to match.
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        try (Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, where, selectionArgs,
                null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!isItem(uri) || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * MediaStore.createDeleteRequest and its siblings: the request that asks the user, an activity
     * intent that carries the items as its clip data.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Intent request = new Intent(method);
        request.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, request, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri, whereas the device's provider gives an item's MIME
        // type.
        return null;
    }
}
