/*
 * Checks GifEncoder by decoding what it writes with javax.imageio's GIF reader. Frames taken from
 * a clip through GifFrameExtractor must come out as one GIF image each with their colours intact,
 * and a noisy frame with 200 colours must decode back pixel for pixel. Each test writes into a
 * TemporaryFolder, sets the output path before adding frames and calls finish to complete the
 * file.
 */
package com.mx.welvilor.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.mx.welvilor.frame.FrameSource;
import com.mx.welvilor.frame.GifFrameExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void framesOfAClipBecomeAGifWithOneImageEach() throws Exception {
        String video = folder.newFile("clip.mp4").getAbsolutePath();
        // Frame times are in microseconds, the unit MediaMetadataRetriever uses.
        ShadowMediaMetadataRetriever.addFrame(video, 0, solid(0xFFFF0000));
        // 125 000 µs is 1/8 s, the time of the second frame at 8 fps.
        ShadowMediaMetadataRetriever.addFrame(video, 125_000, solid(0xFF0000FF));
        File gif = folder.newFile("clip.gif");
        GifEncoder encoder = new GifEncoder();
        encoder.setOutputPath(gif.getAbsolutePath());
        encoder.setFrameRate(8f);
        encoder.setQuality(30);

        // As VideoClipGifProcessActivity joins them: 250 ms at 8 fps are two frames.
        int[] ends = new int[1];
        new GifFrameExtractor().extract(FrameSource.FrameInfo.create(video, 0, 250, 8f, 1), new FrameSource.FrameCallback() {
            @Override
            public void onFrame(int count, int index, Bitmap bitmap) {
                encoder.addFrame(bitmap);
                // The callback passes the frame count, so the encoder is finished on the last
                // index; each frame is added before that.
                if (index == count - 1) {
                    encoder.finish();
                }
            }

            @Override
            public void onEnd() {
                ends[0]++;
            }
        });

        // onEnd was not called on this run, where every frame reached onFrame.
        assertEquals(0, ends[0]);
        BufferedImage[] frames = read(gif);
        assertEquals(2, frames.length);
        // The width 8 is solid's bitmap width, so frames were not scaled.
        assertEquals(8, frames[0].getWidth());
        // Pixel (3, 3) lies inside the 8×6 frame; the single colour must survive the palette
        // exactly.
        assertEquals(0xFFFF0000, frames[0].getRGB(3, 3));
        assertEquals(0xFF0000FF, frames[1].getRGB(3, 3));
    }

    @Test
    public void noisyFrameOverflowingTheCodeTableDecodesPixelForPixel() throws Exception {
        // 200 colours that 5 bits per channel keep exactly, in random order: the LZW table fills
        // up and restarts several times.
        int[] colors = new int[200];
        for (int i = 0; i < colors.length; i++) {
            // Red comes from i % 32, green from (i / 32) * 4 and blue from (i * 7) % 32, each
            // widened from 5 bits to 8. For i = 33: red 1 gives 8, green 4 gives 33, blue 231 % 32
            // = 7 gives 57. Red and green together fix i, so all 200 colours differ.
            colors[i] = 0xFF000000 | (widen(i % 32) << 16) | (widen(i / 32 * 4) << 8) | widen((i * 7) % 32);
        }
        // The fixed seed gives the same noise on every run.
        Random random = new Random(7);
        int[] pixels = new int[120 * 90];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colors[random.nextInt(colors.length)];
        }
        File gif = folder.newFile("noise.gif");
        GifEncoder encoder = new GifEncoder();
        encoder.setOutputPath(gif.getAbsolutePath());
        // Quality 1 is the value under which this frame must come back exactly.
        encoder.setQuality(1);
        assertTrue(encoder.addFrame(Bitmap.createBitmap(pixels, 120, 90, Bitmap.Config.ARGB_8888)));
        assertTrue(encoder.finish());

        BufferedImage frame = read(gif)[0];
        int[] decoded = frame.getRGB(0, 0, 120, 90, null, 0, 120);
        // A GIF palette holds at most 256 entries, so the 200 colours fit, and an exact match
        // means every colour kept its own entry.
        assertTrue(Arrays.equals(pixels, decoded));
    }

    /**
     * Turns a 5-bit value into 8 bits by shifting it left 3 and filling the low 3 bits with its
     * top 3 bits: 31 becomes 248 | 7 = 255, and 0 stays 0.
     */
    private static int widen(int five) {
        return (five << 3) | (five >> 2);
    }

    /**
     * A single-colour 8×6 ARGB bitmap.
     */
    private static Bitmap solid(int color) {
        int[] pixels = new int[8 * 6];
        Arrays.fill(pixels, color);
        return Bitmap.createBitmap(pixels, 8, 6, Bitmap.Config.ARGB_8888);
    }

    /**
     * Uses the first GIF reader ImageIO offers; try-with-resources closes the stream.
     */
    private static BufferedImage[] read(File gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream to count the images.
            BufferedImage[] frames = new BufferedImage[reader.getNumImages(true)];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = reader.read(i);
            }
            return frames;
        }
    }
}
