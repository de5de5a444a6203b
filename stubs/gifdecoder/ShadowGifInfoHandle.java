// Stand-in for the native GIF decoder of android-gif-drawable, whose library can't load on the JVM: registered in
// robolectric.properties, it decodes the GIF with javax.imageio and steps through its frames, so GifDrawable and
// GifImageView work here.
package gifdecoder;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Gif> gifs = new ConcurrentHashMap<>();

    /** The decoded frames, composed on the logical screen, and the frame to render next. */
    private static class Gif {
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int width;
        int height;
        int index;
        int loopCount;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // The native library is not loaded: this class decodes instead.
    }

    private static long open(byte[] data) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            reader.setInput(in);
            Gif gif = new Gif();
            int count = reader.getNumImages(true);
            BufferedImage screen = null;
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                if (screen == null) {
                    screen = new BufferedImage(Math.max(1, reader.getWidth(0)), Math.max(1, reader.getHeight(0)),
                            BufferedImage.TYPE_INT_ARGB);
                }
                // Each frame is drawn over the composite of the frames before it, whatever its
                // disposal method says, whereas the native decoder of android-gif-drawable clears
                // or restores the frame's area as the GIF's disposal method asks.
                screen.getGraphics().drawImage(frame, Integer.parseInt(descriptor.getAttribute("imageLeftPosition")),
                        Integer.parseInt(descriptor.getAttribute("imageTopPosition")), null);
                gif.frames.add(screen.getRGB(0, 0, screen.getWidth(), screen.getHeight(), null, 0, screen.getWidth()));
                gif.delays.add(control == null ? 100 : Math.max(20, 10 * Integer.parseInt(control.getAttribute("delayTime"))));
            }
            gif.width = screen.getWidth();
            gif.height = screen.getHeight();
            long handle = nextHandle.getAndIncrement();
            gifs.put(handle, gif);
            return handle;
        } finally {
            reader.dispose();
        }
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws Exception {
        FileInputStream in = new FileInputStream(fd);
        in.getChannel().position(offset);
        return open(in.readAllBytes());
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        return open(Files.readAllBytes(Paths.get(path)));
    }

    /** Draws the next frame into the bitmap and gives the time until the one after it. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        Gif gif = gifs.get(handle);
        bitmap.setPixels(gif.frames.get(gif.index), 0, gif.width, 0, 0, gif.width, gif.height);
        long delay = gif.delays.get(gif.index);
        gif.index = (gif.index + 1) % gif.frames.size();
        return delay;
    }

    @Implementation
    protected static void seekToFrame(long handle, int index, Bitmap bitmap) {
        gifs.get(handle).index = index;
        renderFrame(handle, bitmap);
    }

    @Implementation
    protected static boolean reset(long handle) {
        gifs.get(handle).index = 0;
        return true;
    }

    @Implementation
    protected static void free(long handle) {
        gifs.remove(handle);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return gifs.get(handle).width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return gifs.get(handle).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return gifs.get(handle).frames.size();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return gifs.get(handle).index;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return gifs.get(handle).delays.get(index);
    }

    @Implementation
    protected static int getDuration(long handle) {
        return gifs.get(handle).delays.stream().mapToInt(Integer::intValue).sum();
    }

    @Implementation
    protected static int getLoopCount(long handle) {
        // The loop count starts at 0 and changes only through setLoopCount, as the GIF's own
        // loop-count extension is never read, whereas the native decoder takes the count from the
        // file.
        return gifs.get(handle).loopCount;
    }

    @Implementation
    protected static void setLoopCount(long handle, char loopCount) {
        gifs.get(handle).loopCount = loopCount;
    }
}
