package com.mx.welvilor.utils;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.module.LocalItemWrapper;
import com.mx.welvilor.module.LocalStatusItem;
import com.mx.welvilor.module.TitleStatusType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the files under a directory tree as LocalStatusItem records, optionally filtered by a
 * case-insensitive regex on the file name, sorted by modification time and given a media duration.
 * scan and scanFiltered forward to scanDirectory, which checks the directory and external storage,
 * may sort the top-level listing, then hands it to collectFiles to recurse and build items. A
 * lazily created singleton is reached through getInstance, and deleteSelected removes selected
 * files from disk and from the list.
 */
public class LocalVideoScanner {

    private static final String TAG = "o0";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocalVideoScanner instance;

    public static LocalVideoScanner getInstance() {
        if (instance == null) {
            synchronized (LocalVideoScanner.class) {
                if (instance == null) {
                    instance = new LocalVideoScanner();
                }
            }
        }
        return instance;
    }

    public ArrayList<LocalStatusItem> scan(String dirPath, String filterName) {
        // Passes no sorting and no duration lookup, so items keep listFiles order.
        return scanDirectory(dirPath, false, false, 0, filterName);
    }

    public ArrayList<LocalStatusItem> scanFiltered(String dirPath, boolean sort, int sortType, String filterName) {
        return scanDirectory(dirPath, false, sort, sortType, filterName);
    }

    /**
     * Returns null when the directory cannot be created or is not a directory, or when external
     * storage is not mounted; otherwise it returns a list, which is empty if nothing matches.
     */
    public ArrayList<LocalStatusItem> scanDirectory(String dirPath, boolean getDuration, boolean sort, int sortType, String filterName) {
        ArrayList<LocalStatusItem> arrayList;
        File file = new File(dirPath);
        if (!file.exists()) {
            // A missing directory is created with mkdir, which makes only the last path component;
            // if that fails the method returns null, and a freshly made directory yields an empty
            // list.
            if (file.mkdir()) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !file.isDirectory()) {
                    return null;
                }
                File[] listFiles = file.listFiles();
                // Sorting applies only to the top-level entries; the contents of subdirectories
                // are collected in listFiles order.
                if (sort) {
                    listFiles = sortFiles(listFiles, sortType);
                }
                arrayList = new ArrayList<>();
                collectFiles(arrayList, listFiles, getDuration, filterName);
                return arrayList;
            }
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (sort) {
                listFiles = sortFiles(listFiles, sortType);
            }
            arrayList = new ArrayList<>();
            collectFiles(arrayList, listFiles, getDuration, filterName);
            return arrayList;
        }
        return null;
    }

    /**
     * Walks the array depth first, entering each subdirectory before later siblings, and appends
     * one item per matching regular file; a null array, as listFiles gives for an unreadable
     * directory, adds nothing.
     */
    private void collectFiles(ArrayList<LocalStatusItem> items, File[] files, boolean getDuration, String filterName) {
        if (files != null) {
            // The pattern is compiled on every call, including each recursive call;
            // Pattern.compile throws on a null filterName, so callers must pass a string.
            Pattern pattern = Pattern.compile(filterName, Pattern.CASE_INSENSITIVE);
            for (File f : files) {
                if (f.isDirectory()) {
                    collectFiles(items, f.listFiles(), getDuration, filterName);
                } else if (f.isFile()) {
                    String fileName = f.getName();
                    Logger.debug(TAG, fileName);
                    // Match rules for filtering files
                    if (!TextUtils.isEmpty(filterName)) {
                        Matcher matcher = pattern.matcher(fileName);
                        // matches requires the whole name to match, so a filter such as .*\.mp4
                        // selects clip.mp4, while mp4 alone would not.
                        if (!matcher.matches()) {
                            continue;
                        }
                    }
                    //Get file path

                    String filePath = f.getAbsolutePath();
                    //Obtain media file time length

                    long duration = 0;
                    // Duration is read only when requested, because getMediaDuration opens each
                    // file with the media APIs.
                    if (!TextUtils.isEmpty(f.getAbsolutePath()) && getDuration) {
                        duration = getMediaDuration(f);
                    }

                    LocalStatusItem localStatusItem = new LocalStatusItem(TitleStatusType.STATUS);
                    localStatusItem.fileName = fileName;
                    localStatusItem.filePath = filePath;
                    localStatusItem.lastModified = f.lastModified();
                    localStatusItem.duration = duration;
                    int dotIndex = fileName.lastIndexOf('.');
                    // Takes the text after the last dot, so clip.final.mp4 gives mp4; a name with
                    // no dot, or one ending in a dot, gives an empty string.
                    localStatusItem.mimeType = dotIndex >= 0 ? fileName.substring(dotIndex + 1) : "";
                    items.add(localStatusItem);
                }
            }
        }
    }

    /**
     * Arrays.asList is backed by the given array, so sorting it also reorders the caller's array.
     * sortType 1 orders oldest first, 2 orders newest first, and any other value keeps the
     * original order.
     */
    private File[] sortFiles(File[] files, int sortType) {
        if (files == null) {
            return null;
        }
        List<File> asList = Arrays.asList(files);
        if (sortType == 1) {
            Collections.sort(asList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });
        } else if (sortType == 2) {
            Collections.sort(asList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
        }
        return asList.toArray(new File[0]);
    }

    /**
     * Returns the duration in milliseconds, trying the retriever's duration key first and falling
     * back to a prepared MediaPlayer; it returns 0 for a missing file or when an exception reaches
     * the outer catch.
     */
    private long getMediaDuration(File file) {
        long duration = 0;
        if (file.exists()) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Uri uri = Uri.fromFile(file);
                try {
                    // A failure here is logged and not rethrown, so the code still goes on to
                    // extractMetadata.
                    mediaMetadataRetriever.setDataSource(BaseApp.getAppContext(), uri);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(durationText)) {
                    duration = Long.parseLong(durationText);
                } else {
                    //Obtain the current video duration
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    duration = mediaPlayer.getDuration();
                    Logger.debug(TAG, "duration: " + duration);
                    // The fallback player is released on this path; the retriever is released
                    // after either branch.
                    mediaPlayer.release();
                }
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Deletes the file of each selected wrapper and removes that wrapper through the iterator,
     * which avoids ConcurrentModificationException. Wrappers whose file is missing or fails to
     * delete stay in the list. The same list instance is returned, so it must support removal.
     */
    public List<LocalItemWrapper> deleteSelected(List<LocalItemWrapper> localItemWrappers) {

        for (Iterator<LocalItemWrapper> iterator = localItemWrappers.iterator();
             iterator.hasNext(); ) {
            LocalItemWrapper localItemWrapper = iterator.next();
            if (localItemWrapper.isSelected) {
                File file = new File(localItemWrapper.localItem.filePath);
                if (file.exists() && file.delete()) {
                    iterator.remove();
                }
            }
        }
        return localItemWrappers;
    }
}
