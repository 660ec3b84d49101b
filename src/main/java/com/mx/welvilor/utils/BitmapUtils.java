/*
 * Decodes content-URI images at reduced resolution, builds timestamped avatar file paths in the
 * download directory, and reads the GL texture size limit. decodeSampledBitmap first calls
 * calculateInSampleSize, which opens its own stream and reads only the image bounds. It then opens
 * a second stream for the real decode. Each method closes the stream it opened in a finally block.
 */
package com.mx.welvilor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES10;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtils {

    /**
     * Calculates the power-of-two sample size that fits the image into reqWidth.
     *
     * @param context context
     * @param uri image uri
     * @param reqWidth max width and height
     * @return sample size
     */
    public static int calculateInSampleSize(Context context, Uri uri, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException fileNotFoundException) {
        } finally {
            closeQuietly(inputStream);
        }

        // Doubles until both dimensions fit within reqWidth; e.g. 3000x2000 with reqWidth 1000
        // tries 1, then 2 (1500x1000, width still too big), then 4 (750x500), and returns 4.
        int inSampleSize = 1;
        while (((options.outWidth / inSampleSize) > reqWidth) || ((options.outHeight / inSampleSize) > reqWidth)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes a down-sampled bitmap from the uri.
     *
     * @param context context
     * @param uri image uri
     * @param reqWidth max width and height
     * @return bitmap, or null
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (null != inputStream) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size comes from a bounds pass on a separate stream, so this stream is
                // still at its start for the full decode.
                options.inSampleSize = calculateInSampleSize(context, uri, reqWidth);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the URI cannot be opened or BitmapFactory cannot decode the data.
        return bitmap;
    }

    /**
     * Close stream quietly
     *
     * @param closeable The Closeable object to be closed, or null in which case do nothing.
     */
    public static void closeQuietly(Closeable closeable) {
        // Catches Throwable, not only IOException, so any failure while closing is swallowed.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The file name uses the current local time to the second, so two calls within the same second
     * return the same path.
     */
    public static String buildAvatarPath(Bitmap.CompressFormat format) {
        long nowTime = System.currentTimeMillis();
        Date date = new Date(nowTime);
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeString = df.format(date);
        String path = BitmapUtils.getAvatarDir();
        String fileNameFormatSimple = "ShortClips_avatar_%s.%s";
        String fileName = String.format(fileNameFormatSimple, timeString,
                BitmapUtils.getFormatExtension(format));
        return path + "/" + fileName;
    }

    /**
     * Reads GL_MAX_TEXTURE_SIZE and caps it at 4096; a non-positive value, including the 0 left in
     * the array if nothing is written, falls back to 2048.
     */
    public static int getMaxTextureSize() {
        int[] maxTextureSize = new int[1];

        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        if (maxTextureSize[0] > 0) {
            return Math.min(maxTextureSize[0], 4096);
        }
        return 2048;
    }

    /**
     * Only JPEG maps to jpg; PNG and every other format, e.g. WEBP, map to png.
     */
    public static String getFormatExtension(Bitmap.CompressFormat format) {
        switch (format) {
            case JPEG:
                return "jpg";
            case PNG:
            default:
                return "png";
        }
    }

    public static String getAvatarDir() {
        return StorageUtils.DownloadDirectory.getDirectory().getAbsolutePath();
    }
}
