package com.mx.welvilor.module;

import android.os.Parcelable;

/**
 * A video or image file on the device that the local detail pages can show.
 */
public interface LocalItem extends Parcelable {

    boolean inDownloadDir();

    String getFilePath();
}
