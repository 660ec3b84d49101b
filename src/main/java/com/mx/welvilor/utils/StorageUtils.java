package com.mx.welvilor.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where downloads and saved files go: a folder of the app on external storage with one sub folder
 * per kind, as DownloadActivity names them.
 */
public class StorageUtils {

    public static final DownloadDirectory downloadDirectory = new DownloadDirectory();

    public static File getDownloadDir() {
        return DownloadDirectory.getDefaultDirectory();
    }

    /** Where the detail screen's video downloads go (DownloadActivity's "Video"), so a saved one is found again. */
    public static File getDownloadDirectory() {
        return DownloadDirectory.getVideoDirectory();
    }

    public static File getImageDir() {
        return DownloadDirectory.getImageDirectory();
    }

    private static File dir(File parent, String name) {
        File dir = name == null ? parent : new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static class DownloadDirectory {

        private static File root() {
            return dir(Environment.getExternalStorageDirectory(), "MXTakaTak");
        }

        public static File getDefaultDirectory() {
            return root();
        }

        public static File getDirectory() {
            return root();
        }

        public static File getSaveDirectory() {
            return root();
        }

        public static File getVideoDirectory() {
            return dir(root(), "Video");
        }

        public static File getGifDirectory() {
            return dir(root(), "Gif");
        }

        public static File getImageDirectory() {
            return dir(root(), "Image");
        }

        public File video() {
            return getVideoDirectory();
        }

        public File gif() {
            return getGifDirectory();
        }

        public File image() {
            return getImageDirectory();
        }

        public File other() {
            return dir(root(), "Other");
        }

        public File create() {
            return dir(root(), "Create");
        }

        /** The folder WhatsApp keeps the statuses it has shown in. */
        public File statuses() {
            return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        }

        public File defaultDir() {
            return root();
        }
    }
}
