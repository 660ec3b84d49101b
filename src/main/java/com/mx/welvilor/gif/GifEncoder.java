package com.mx.welvilor.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bitmaps as the frames of an endlessly looping GIF89a file. Each frame gets its own
 * 256-colour table made of the colours seen most often (5 bits per channel) in every quality-th
 * pixel, so a higher quality value is faster and coarser. The file is opened by the first
 * addFrame and completed by finish.
 */
public class GifEncoder {
    private static final int MAX_CODES = 4096;

    private String outputPath;
    private int delayCs = 10;
    private int quality = 10;
    private OutputStream out;
    private boolean started;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Frames per second; GIF stores the delay in hundredths of a second, e.g. 8 fps gives 12.
     */
    public void setFrameRate(float fps) {
        if (fps > 0) {
            delayCs = Math.round(100f / fps);
        }
    }

    /**
     * Pixel sampling interval for building a frame's colours, at least 1.
     */
    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    public boolean addFrame(Bitmap frame) {
        if (frame == null || outputPath == null) {
            return false;
        }
        try {
            int width = frame.getWidth();
            int height = frame.getHeight();
            if (!started) {
                out = new BufferedOutputStream(new FileOutputStream(outputPath));
                writeHeader(width, height);
                started = true;
            }
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] palette = buildPalette(pixels, quality);
            byte[] indices = mapPixels(pixels, palette);
            writeFrame(width, height, palette, indices);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the trailer and closes the file. Returns false if no frame was written or it is
     * already finished.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private void writeHeader(int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // No global colour table: every frame carries its own.
        out.write(0);
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application extension: loop count 0, i.e. forever.
        out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    private void writeFrame(int width, int height, int[] palette, byte[] indices) throws IOException {
        // Graphic control extension: no transparency, the frame delay.
        out.write(new byte[]{0x21, (byte) 0xf9, 0x04, 0x00});
        writeShort(delayCs);
        out.write(new byte[]{0x00, 0x00});
        // Image descriptor at 0,0 with a local colour table of 256 entries.
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x80 | 7);
        for (int color : palette) {
            out.write((color >> 16) & 0xff);
            out.write((color >> 8) & 0xff);
            out.write(color & 0xff);
        }
        writeLzw(indices, 8);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * The 256 most frequent 15-bit colours among every step-th pixel, widened back to 24 bits;
     * unused entries are black.
     */
    static int[] buildPalette(int[] pixels, int step) {
        final int[] counts = new int[1 << 15];
        for (int i = 0; i < pixels.length; i += step) {
            counts[rgb15(pixels[i])]++;
        }
        Integer[] colors = new Integer[counts.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i;
        }
        Arrays.sort(colors, (a, b) -> counts[b] - counts[a]);
        int[] palette = new int[256];
        for (int i = 0; i < palette.length && counts[colors[i]] > 0; i++) {
            int c = colors[i];
            int r = (c >> 10) & 0x1f;
            int g = (c >> 5) & 0x1f;
            int b = c & 0x1f;
            palette[i] = (widen(r) << 16) | (widen(g) << 8) | widen(b);
        }
        return palette;
    }

    /**
     * Index of the nearest palette colour for each pixel, by squared RGB distance.
     */
    static byte[] mapPixels(int[] pixels, int[] palette) {
        int[] nearest = new int[1 << 15];
        Arrays.fill(nearest, -1);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int key = rgb15(pixels[i]);
            if (nearest[key] < 0) {
                int r = (pixels[i] >> 16) & 0xff;
                int g = (pixels[i] >> 8) & 0xff;
                int b = pixels[i] & 0xff;
                int best = 0;
                int bestDistance = Integer.MAX_VALUE;
                for (int p = 0; p < palette.length; p++) {
                    int dr = r - ((palette[p] >> 16) & 0xff);
                    int dg = g - ((palette[p] >> 8) & 0xff);
                    int db = b - (palette[p] & 0xff);
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = p;
                    }
                }
                nearest[key] = best;
            }
            indices[i] = (byte) nearest[key];
        }
        return indices;
    }

    private static int rgb15(int argb) {
        return ((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x3e0) | ((argb >> 3) & 0x1f);
    }

    private static int widen(int five) {
        return (five << 3) | (five >> 2);
    }

    /**
     * GIF's variable-length LZW: codes start one bit wider than the colour depth, grow as the
     * table fills, and a clear code restarts the table once it holds 4096 entries. The codes go out
     * least significant bit first in sub-blocks of at most 255 bytes.
     */
    private void writeLzw(byte[] indices, int colorDepth) throws IOException {
        int initCodeSize = Math.max(2, colorDepth);
        out.write(initCodeSize);
        BitWriter bits = new BitWriter(out);
        int clearCode = 1 << initCodeSize;
        int endCode = clearCode + 1;
        int codeSize = initCodeSize + 1;
        int nextCode = endCode + 1;
        Map<Integer, Integer> table = new HashMap<>();
        bits.write(clearCode, codeSize);
        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (nextCode < MAX_CODES) {
                table.put(key, nextCode++);
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                bits.write(clearCode, codeSize);
                table.clear();
                codeSize = initCodeSize + 1;
                nextCode = endCode + 1;
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        bits.write(endCode, codeSize);
        bits.flush();
        out.write(0);
    }

    private static class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int accumulator;
        private int bitCount;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            accumulator |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                writeByte(accumulator & 0xff);
                accumulator >>>= 8;
                bitCount -= 8;
            }
        }

        void flush() throws IOException {
            if (bitCount > 0) {
                writeByte(accumulator & 0xff);
                accumulator = 0;
                bitCount = 0;
            }
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }

        private void writeByte(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == block.length) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }
    }
}
