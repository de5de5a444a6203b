package com.ralrodor.newyear2024;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import frameserver.FrameServer;
import mediaprovider.MediaProvider;

/**
 * What the device and the network give the app here: the media provider stand-in, and the frames server stand-in
 * with the files that GreetingAssets names.
 */
public final class TestHost {

    /** The content providers the device would create: its media provider, and Picasso's from the manifest. */
    public static void installProviders() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A frame or card as a PNG: a coloured border around a transparent window, or a plain icon. */
    static void writePng(File file, int width, int height, int rgb, boolean window) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        if (window) {
            graphics.setComposite(java.awt.AlphaComposite.Clear);
            graphics.fillRect(width / 5, height / 5, width * 3 / 5, height * 3 / 5);
        }
        graphics.dispose();
        ImageIO.write(image, "png", file);
    }

    private static String[] serve(String base, File folder, String[] urls, int width, int height, boolean window)
            throws IOException {
        String[] local = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // The app tells a remote image by "https" in its address.
            String path = "https/" + urls[i].replaceFirst("^https?://[^/]+/(https/)?", "");
            File file = new File(folder, path);
            file.getParentFile().mkdirs();
            writePng(file, width, height, path.hashCode() & 0xFFFFFF, window);
            local[i] = base + path;
        }
        return local;
    }

    /** Starts the frames server on this machine and points GreetingAssets' addresses at it. */
    public static FrameServer serveFrames(File folder) throws IOException {
        folder.mkdirs();
        FrameServer server = new FrameServer(folder);
        String base = server.getBaseUrl();
        GreetingAssets.frameIconUrls = serve(base, folder, GreetingAssets.frameIconUrls, 48, 48, false);
        GreetingAssets.frameUrls = serve(base, folder, GreetingAssets.frameUrls, 180, 180, true);
        GreetingAssets.dualFrameIconUrls = serve(base, folder, GreetingAssets.dualFrameIconUrls, 64, 48, false);
        GreetingAssets.dualFrameUrls = serve(base, folder, GreetingAssets.dualFrameUrls, 200, 150, true);
        GreetingAssets.greetingIconUrls = serve(base, folder, GreetingAssets.greetingIconUrls, 48, 48, false);
        GreetingAssets.greetingUrls = serve(base, folder, GreetingAssets.greetingUrls, 180, 180, false);
        return server;
    }

    /** A photo in the device's pictures, as the camera would leave it. */
    public static Uri addPhoto(Context context, String album, String name, int rgb) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + album + "/");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 120, 90);
        graphics.dispose();
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            ImageIO.write(image, "jpg", out);
        }
        return uri;
    }
}
