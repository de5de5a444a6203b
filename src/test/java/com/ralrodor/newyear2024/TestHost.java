package com.ralrodor.newyear2024;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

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

    /**
     * The address of one download, NAME at its end, that sends half its body, waits half a second, then sends the
     * rest, or with cut set breaks the connection as a dropped network does.
     */
    static String slowDownload(String name, boolean cut) throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket server = socket; Socket client = server.accept()) {
                new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                byte[] body = new byte[40000];
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body, 0, body.length / 2);
                out.flush();
                Thread.sleep(500);
                if (cut) {
                    client.setSoLinger(true, 0);
                } else {
                    out.write(body, body.length / 2, body.length / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "slow-download");
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/https/" + name;
    }

    /** The file of that name under the app's storage, or null. */
    static File saved(String name) {
        try (Stream<Path> files = Files.walk(new File(StorageUtils.getBasePath(RuntimeEnvironment.getApplication())).toPath())) {
            return files.filter(path -> path.getFileName().toString().equals(name)).map(Path::toFile).findFirst().orElse(null);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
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

    /** Once an editor's text dialog shows: types the text in colour 5 over text background 4, lets it lay out, Done. */
    static <E extends EditOptionAdapter.OnColorSelectListener & EditOptionAdapter.OnTextClickListener> void
            typeOverBackground(E editor, String text) throws InterruptedException {
        HomeScreenTest.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText(text);
        editor.onColorSelected(5);
        editor.onTextClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.done).performClick();
    }

    /** Whether a saved picture shows text background 4 with something else, the text, drawn inside it. */
    static boolean showsTextOnBackground(Uri saved) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        int background = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_bg4).getPixel(0, 0);
        Bitmap picture;
        try (java.io.InputStream in = context.getContentResolver().openInputStream(saved)) {
            picture = BitmapFactory.decodeStream(in);
        }
        int left = picture.getWidth(), top = picture.getHeight(), right = 0, bottom = 0, text = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (distance(picture.getPixel(x, y), background) < 60) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        for (int y = top + 3; y < bottom - 3; y++) {
            for (int x = left + 3; x < right - 3; x++) {
                if (distance(picture.getPixel(x, y), background) > 150) {
                    text++;
                }
            }
        }
        return right - left > 20 && bottom - top > 10 && text > 20;
    }

    private static int distance(int a, int b) {
        return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255))
                + Math.abs((a & 255) - (b & 255));
    }

    /** Whether a view, as drawn on the screen, shows the colour at its centre. */
    static boolean shows(View view, int rgb) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(screen));
        return distance(screen.getPixel(view.getWidth() / 2, view.getHeight() / 2), rgb) < 60;
    }
}
