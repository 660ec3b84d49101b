/*
 * A disk-backed bitmap cache keyed by image URL. writeStream copies a stream into a DiskLruCache
 * entry, and loadBitmap decodes it back, optionally downsampled to a requested size. URLs become
 * file-safe keys through an MD5 hex hash. The cache lives in a caller-named subfolder of the
 * external cache directory when usable, else the internal one, with a 20 MB limit and one file per
 * entry. If opening fails, the cache is null and both methods fall into their catch blocks,
 * returning false or null.
 */
package com.torvitec.monetize.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.torvitec.monetize.v2.loader.AdDeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {
    /**
     * The field is static, so each create replaces the cache seen by every instance.
     */
    private static DiskLruCache diskCache;

    private ImageCache(Context context, String name) {
        diskCache = openDiskCache(context, name);
    }

    public static ImageCache create(Context context, String name) {
        return new ImageCache(context.getApplicationContext(), name);
    }

    private static File getCacheDir(Context context, String name) {
        String cachePath = null;
        // External storage is used when it is mounted or built in. getExternalCacheDir can still
        // return null, which falls through to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File fir = context.getExternalCacheDir();
            if (fir != null) {
                cachePath = fir.getPath();
            }
        }
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + name);
    }

    private static DiskLruCache openDiskCache(Context context, String name) {
        try {
            final File diskCacheDir = getCacheDir(context, name);
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            // DiskLruCache clears existing entries when the app version differs from the recorded
            // one, so an app update empties this cache.
            return DiskLruCache.open(diskCacheDir, AdDeviceUtils.getAppVersion(context), 1, 20 * 1024 * 1024L);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal hash code, which may be negative, e.g. "-12345".
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and "ff". Single
            // digits are zero-padded so 0x0A gives "0a", keeping every byte two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }


    public boolean writeStream(String url, InputStream inputStream) {
        try {
            final String key = hashKey(url);
            // edit returns null while another edit on the same key is open; the method then
            // returns false without writing.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                OutputStream outStream = editor.newOutputStream(0);
                BufferedInputStream inStream = null;
                BufferedOutputStream out = null;
                try {
                    inStream = new BufferedInputStream(inputStream, 8 * 1024);
                    out = new BufferedOutputStream(outStream, 8 * 1024);
                    // Copies one byte at a time, and the 8 KB buffers on both sides keep this from
                    // reaching the underlying streams per byte.
                    while (true) {
                        int data = inStream.read();
                        if (data == -1) {
                            break;
                        }
                        out.write(data);
                    }
                    out.flush();
                    // Commit publishes the entry and flush writes the journal, so the entry
                    // survives a restart.
                    editor.commit();
                    diskCache.flush();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) out.close();
                        if (inStream != null) inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when copying failed; abort discards the partial entry.
                editor.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
        DiskLruCache.Snapshot snapshot = null, options = null;
        try {
            final String key = hashKey(url);
            snapshot = diskCache.get(key);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, at reduced colour depth.
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            if (snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                // A non-positive width or height decodes at full size in a single pass.
                if (reqWidth <= 0 || reqHeight <= 0) {
                    return BitmapFactory.decodeStream(inputStream, null, opt);
                }
                // First pass reads only the bounds; the stream is consumed, so the entry is reopened
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, opt);
                snapshot.close();

                options = diskCache.get(key);
                if (options != null) {
                    opt.inJustDecodeBounds = false;
                    // The outWidth and outHeight filled in by the bounds pass drive the sample
                    // size.
                    opt.inSampleSize = calculateSampleSize(opt, reqWidth, reqHeight);
                    return BitmapFactory.decodeStream(options.getInputStream(0), null, opt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
            if (options != null) {
                options.close();
            }
        }
        return null;
    }

    private static int calculateSampleSize(BitmapFactory.Options options, int minwidth, int minheight) {
        // Stays 1 when neither dimension exceeds the request.
        int sampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > minheight || width > minwidth) {
            // Keep doubling the sample size while both halved dimensions stay at or above the requested size
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // Example: a 1000x800 image with a 200x200 request gives halves 500 and 400. The loop
            // doubles to 2 and then 4, and stops when 400/4=100 falls below 200. It returns 4,
            // which decodes to 250x200.
            while (heightRatio / sampleSize >= minheight
                    && (widthRatio / sampleSize) >= minwidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
