/*
 * Encodes an animated GIF in three calls: start records the size, addFrame writes the header and
 * global palette on its first call and then one image block per bitmap, and finish writes the
 * trailer. The width, height and started flag are shared across these calls, so start must come
 * first and one encoder writes one stream at a time. Each pixel is quantised to one of 252 fixed
 * colours, and the indexes are LZW-packed by the nested Lzw class.
 */
package com.ralrodor.newyear2024;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF frame by frame: start, addFrame for each bitmap, finish. Colours are
 * mapped onto a fixed palette of 6 reds, 7 greens and 6 blues.
 */
public class GifEncoder {
    /**
     * Delay in hundredths of a second, so 150 ms, written into every frame's graphic control
     * block.
     */
    private static final int FRAME_DELAY_CS = 15;
    private final boolean repeat;
    private int width;
    private int height;
    private boolean started;

    /**
     * @param repeat whether the animation plays in a loop
     */
    public GifEncoder(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * A width or height of -1 takes the size of the first frame.
     */
    public void start(OutputStream out, int width, int height) {
        this.width = width;
        this.height = height;
        // Makes the next addFrame write a fresh header, so the encoder can be reused for another
        // stream.
        started = false;
    }

    public void addFrame(OutputStream out, Bitmap bitmap) throws IOException {
        if (!started) {
            if (width < 0 || height < 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
            writeHeader(out);
            started = true;
        }
        int[] pixels = new int[width * height];
        // Frames of another size are scaled to the encoder's size, since every frame shares one
        // logical screen.
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, height, true);
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            indices[i] = (byte) paletteIndex(pixels[i]);
        }
        // Graphic control: no disposal, the frame's delay, no transparency.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0, FRAME_DELAY_CS, 0, 0, 0});
        // Image descriptor: separator, left and top at 0, the frame size, then a zero flags byte
        // meaning no local colour table, so the global palette applies.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);
        writeImageData(out, indices);
    }

    public void finish(OutputStream out) throws IOException {
        out.write(0x3B);
        out.flush();
    }

    static int paletteIndex(int color) {
        // Each channel is rounded to its nearest level: for 0xFF8040, red 128 gives (640+127)/255
        // = 3, green 64 gives 511/255 = 2 and blue 0 gives 0, so the index is 3*42 + 2*6 + 0 =
        // 138.
        int r = (((color >> 16) & 0xFF) * 5 + 127) / 255;
        int g = (((color >> 8) & 0xFF) * 6 + 127) / 255;
        int b = ((color & 0xFF) * 5 + 127) / 255;
        return r * 42 + g * 6 + b;
    }

    private void writeHeader(OutputStream out) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // A global colour table of 256 entries, 8 bits a colour.
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Only indexes 0 to 251 hold distinct colours (5*42 + 6*6 + 5 = 251), so the last four
            // entries repeat the colour of 251.
            int index = Math.min(i, 251);
            // Decodes the index back into its three levels and scales each to 0..255; index 138
            // gives 153, 85 and 0.
            out.write(index / 42 * 255 / 5);
            out.write(index / 6 % 7 * 255 / 6);
            out.write(index % 6 * 255 / 5);
        }
        if (repeat) {
            out.write(new byte[]{0x21, (byte) 0xFF, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            // A 3-byte sub-block of id 1 and loop count 0, which means play forever, then the
            // block terminator.
            out.write(new byte[]{3, 1, 0, 0, 0});
        }
    }

    /**
     * GIF stores 16-bit values low byte first.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * The frame's palette indexes, LZW-compressed with variable-length codes as GIF reads them,
     * in sub-blocks of at most 255 bytes.
     */
    private static void writeImageData(OutputStream out, byte[] indices) throws IOException {
        Lzw lzw = new Lzw();
        lzw.output(Lzw.CLEAR);
        Map<Integer, Integer> table = new HashMap<>();
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int next = indices[i] & 0xFF;
            // The key packs a code below 4096 and a byte into one int, so each prefix and
            // next-index pair maps to one entry.
            Integer code = table.get((prefix << 8) | next);
            if (code != null) {
                prefix = code;
                continue;
            }
            lzw.output(prefix);
            // Once the codes reach 4096, the table is emptied and a CLEAR code tells the reader to
            // start again from 258.
            if (lzw.nextCode < 4096) {
                table.put((prefix << 8) | next, lzw.nextCode++);
            } else {
                table.clear();
                lzw.nextCode = Lzw.CLEAR + 2;
                lzw.clearing = true;
                lzw.output(Lzw.CLEAR);
            }
            prefix = next;
        }
        // Writes the string still pending, then the end-of-information code 257.
        lzw.output(prefix);
        lzw.output(Lzw.CLEAR + 1);
        lzw.flush();
        byte[] data = lzw.bytes.toByteArray();
        // Minimum code size 8, matching the 256 palette entries.
        out.write(8);
        for (int start = 0; start < data.length; start += 255) {
            int length = Math.min(255, data.length - start);
            out.write(length);
            out.write(data, start, length);
        }
        out.write(0);
    }

    private static class Lzw {
        static final int CLEAR = 256;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Codes 256 and 257 are CLEAR and end-of-information, so new strings start at 258.
         */
        int nextCode = CLEAR + 2;
        int codeSize = 9;
        int maxCode = 511;
        boolean clearing;
        int bits;
        int bitCount;

        void output(int code) {
            // Codes are packed least significant bit first, and whole bytes leave as soon as eight
            // bits are ready.
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                bytes.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
            // The reader widens its codes once its table passes the largest code of this width.
            if (clearing) {
                codeSize = 9;
                maxCode = 511;
                clearing = false;
            } else if (nextCode > maxCode) {
                codeSize++;
                // At 12 bits the limit is set to 4096, which nextCode never passes, so the codes
                // stop widening there.
                maxCode = codeSize == 12 ? 4096 : (1 << codeSize) - 1;
            }
        }

        void flush() {
            // Writes the last partial byte, with its unused high bits zero.
            if (bitCount > 0) {
                bytes.write(bits & 0xFF);
            }
        }
    }
}
