package com.mx.welvilor.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * <p>
 * Resolves a file system path from file:// and content:// Uris, with separate handling of content:// on Android 4.4 and above.<br>
 * Resolution is best effort, so a path is not always found.
 * <p>
 */

public class UriPathResolver {

  /**
   * <p>
   * Parsing path compatible with different Uri. <br>
   * 1. content:// on Android 4.4 and above<br>
   * 2. content:// below Android 4.4<br>
   * 3. file://<br>
   * </p>
   */
  public static String getPath(final Context context, final Uri uri) {

    // The scheme is compared ignoring case. Any other scheme, including none, gives null.
    if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
      // Return this if it is Android version 4.4 and above
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        return getDocumentPath(context, uri);
      }
      // The data table before 4.4 can be queried directly.
      return getContentPath(context, uri);
    } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
      // Scheme determines what kind of Uri it is.
      return uri.getPath();
    }

    return null;
  }

  /**
   * <p>
   * Parse the content:// protocol Uri.
   * </p>
   *
   * @param uri content:// scheme uri, such as content://com.android.providers.media.documents/document/image%3A23504
   * @return the file path, or null if it cannot be resolved
   */
  @SuppressLint("NewApi") private static String getDocumentPath(final Context context,
      final Uri uri) {
    String path = null;

    boolean documentUri = DocumentsContract.isDocumentUri(context, uri);

    if (documentUri) {
      // DocumentProvider
      final String docId = DocumentsContract.getDocumentId(uri);
      if (isMediaDocument(uri)) { // MediaProvider
        // Use ':' to split
        String[] split = docId.split(":");
        String type = split[0];
        Uri contentUri = null;
        // A type other than image, video or audio leaves contentUri null, and the query then
        // yields no path.
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // The _ID column has the same name in all three media tables, so the Images constant also
        // serves video and audio.
        final String selection = MediaStore.Images.Media._ID + "=?";
        final String[] selectionArgs = new String[] { split[1] };

        path = queryDataColumn(context, contentUri, selection, selectionArgs);
      } else if (isDownloadsDocument(uri)) { // DownloadsProvider
        // Download address: content://downloads/public_downloads/46
        try {
          Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
              Long.valueOf(docId));
          path = queryDataColumn(context, contentUri, null, null);
        } catch (NumberFormatException e) {
          // A document id that is not a plain number leaves the path unresolved.
        }
      } else if (isExternalStorageDocument(uri)) {
        // ExternalStorageProvider
        final String docId1 = DocumentsContract.getDocumentId(uri);
        final String[] split = docId1.split(":");
        final String type = split[0];

        // Only the primary volume resolves. For example, "primary:DCIM/a.jpg" becomes the external
        // storage directory plus "/DCIM/a.jpg". Other volumes leave path null.
        if ("primary".equalsIgnoreCase(type)) {
          path = Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      }
    } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
      // Plain content uri: query its data column directly.
      path = queryDataColumn(context, uri, null, null);
    } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      // File uri
      path = uri.getPath();
    }

    return path;
  }

  /**
   * Before 4.4, content Uris are queried directly for their data column.
   */
  private static String getContentPath(final Context context, final Uri uri) {
    return queryDataColumn(context, uri, null, null);
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is MediaProvider.
   */
  private static boolean isMediaDocument(final Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  /**
   * Get the data column of the Uri.
   */
  private static String queryDataColumn(final Context context, final Uri uri, final String selection,
      final String[] selectionArgs) {

    Cursor cursor = null;
    final String column = MediaStore.MediaColumns.DATA;
    final String[] projection = { column };

    try {
      // Returns the first row's DATA value. A null cursor, an empty result or any exception gives
      // null, and the cursor is always closed.
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        final int column_index = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(column_index);
      }
    } catch (Exception ex) {
      // A failed query leaves the path unresolved.
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return null;
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is DownloadsProvider.
   */
  private static boolean isDownloadsDocument(final Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  /**
   * @param uri The Uri to check.
   * @return Whether the Uri authority is ExternalStorageProvider.
   */
  private static boolean isExternalStorageDocument(final Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }
}
