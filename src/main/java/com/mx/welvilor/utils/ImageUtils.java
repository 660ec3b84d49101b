/*
 * Helpers for loading and adjusting photos. decodeSampledBitmap first reads only the image bounds,
 * then asks calculateInSampleSize for a power-of-two step that fits the image inside the requested
 * box, then decodes at that reduced size. readExifRotation and rotateBitmap work as a pair to turn
 * a decoded bitmap upright. insertImage registers an existing file with the media store.
 */
package com.mx.welvilor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mx.welvilor.BaseApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
    /**
     * @param pathName   the path of the file, or a content uri
     * @param reqWidth   the maximum wanted width
     * @param reqHeight  the maximum wanted height
     * @return the sampled bitmap
     */

    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

        boolean isUri = pathName != null && pathName.startsWith("content://");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which halves
        // the memory of the final decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Bounds-only pass: fills outWidth and outHeight without allocating any pixel memory.
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor parcelFileDescriptor;
        // For content URIs, one descriptor from the app's ContentResolver serves both passes. It
        // is closed only after the full decode below.
        if (isUri) {
            ContentResolver cr = BaseApp.getApp().getContentResolver();
            try {
                parcelFileDescriptor = cr.openFileDescriptor(Uri.parse(pathName), "r");
            } catch (FileNotFoundException e) {
                parcelFileDescriptor = null;
                e.printStackTrace();
            }
            if (parcelFileDescriptor != null) {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            }
        } else {
            parcelFileDescriptor = null;
            BitmapFactory.decodeFile(pathName, options);
        }

        // determine the appropriate inSampleSize value
        options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );

        options.inJustDecodeBounds = false;

        Bitmap combindBitmap;
        if (parcelFileDescriptor!= null) {
            combindBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            combindBitmap = BitmapFactory.decodeFile(pathName, options );
        }

        return combindBitmap;
    }

    /**
     * Doubles the step while either divided side still exceeds the request. Example: fitting
     * 4000x3000 into 1000x1000 tries 1 (3000 tall), then 2 (1500 tall), then 4, which gives
     * 1000x750, so 4 is returned. A zero request keeps doubling until that side divides down to 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Adds a media row whose DATA column holds the given path and returns the row's new content
     * URI. Returns null without touching the store when the file does not exist.
     */
    public static Uri insertImage(Context context, String imagePath) {
        File myFile = new File(imagePath);
        if (myFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A missing tag, normal
     * orientation, mirrored or transposed values, an empty path and a read error all give 0.
     */
    public static int readExifRotation(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION ,ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            return rotate;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on. For 90 or 270 degrees the
     * output width and height are swapped relative to the input. The input bitmap is not recycled
     * here, so the caller still owns it.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix m = new Matrix();
        m.reset();
        m.setRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        return bitmap;
    }
}
