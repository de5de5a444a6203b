/*
 * Round-trips GifEncoder. Six solid frames, each with a gradient top row, are encoded into one
 * byte stream by calling start, then addFrame once per frame, then finish. The stream is then read
 * back with the JDK's ImageIO GIF reader. The checks are the frame count, each frame's 120×90
 * size, the exact fill colour at the centre, and a gradient pixel within the loss that palette
 * reduction allows.
 */
package com.ralrodor.newyear2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    @Test
    public void framesDecodeBackWithTheirSizeAndColours() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder(true);
        encoder.start(out, -1, -1);
        for (int colour : colours) {
            // A gradient row makes the LZW table fill, clear and widen its codes.
            Bitmap frame = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colour);
            for (int x = 0; x < 120; x++) {
                frame.setPixel(x, 0, Color.rgb(x * 2, 255 - x * 2, x));
            }
            encoder.addFrame(out, frame);
        }
        encoder.finish(out);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream, so a frame lost at the end is caught.
            assertEquals(colours.length, reader.getNumImages(true));
            for (int i = 0; i < colours.length; i++) {
                BufferedImage image = reader.read(i);
                assertEquals(120, image.getWidth());
                assertEquals(90, image.getHeight());
                // Masking with 0xFFFFFF drops alpha from both packed ARGB values, so only the
                // colour is compared.
                assertEquals(colours[i] & 0xFFFFFF, image.getRGB(60, 45) & 0xFFFFFF);
                int gradient = image.getRGB(100, 0);
                // At x = 100 the gradient is rgb(200, 55, 100), and the red channel may drift by
                // up to 26 after colour reduction.
                assertTrue(Math.abs(((gradient >> 16) & 0xFF) - 200) <= 26);
            }
        }
    }
}
