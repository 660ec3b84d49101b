/*
 * Copies one file or a batch of files into a target folder on a background thread. Progress,
 * errors and completion are reported through callbacks. A single-thread executor runs copies one
 * at a time in the order requested. mainHandler posts every callback onto the main looper, so
 * callers get them on the main thread in posting order. A copy starts only when external storage
 * reports as mounted, and ensureDirectory creates the folder if needed. getInstance gives a shared
 * instance, but the public constructor also allows others, each with its own executor.
 */
package com.mx.welvilor.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatusSaver {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatusSaver instance;
    private ExecutorService executor;
    private Handler mainHandler;

    public static StatusSaver getInstance() {
        if (instance == null) {
            synchronized (StatusSaver.class) {
                if (instance == null) {
                    instance = new StatusSaver();
                }
            }
        }
        return instance;
    }

    /**
     * onProgress receives a percentage of bytes copied. onError may arrive more than once for a
     * batch.
     */
    public interface ProgressCallback {
        void onProgress(int progress);

        void onError(String msg);
    }

    /**
     * Each success interface declares its own onSuccess, which is why postSuccess has one overload
     * for each.
     */
    public interface FilesCopyCallback extends ProgressCallback {
        void onSuccess(String path);
    }

    public interface FileCopyCallback extends ProgressCallback {
        void onSuccess(String path);
    }


    public StatusSaver() {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Returns at once; the copy runs later on the executor, and every outcome arrives through
     * callback. A null origin, a folder that can't be created, or an existing destination that
     * can't be deleted each post onError and stop the copy.
     */
    public void saveFile(File originFile, String saveFolder, FileCopyCallback callback) {
        executor.execute(() -> {
            if (isSdCardMounted()) {
                if (originFile == null) {
                    postError("Origin file not exist", callback);
                    return;
                }

                long originSize = originFile.length();
                String folderPath = ensureDirectory(saveFolder);
                if (folderPath == null) {
                    postError("Folder create fail", callback);
                    return;
                }

                FileOutputStream fileOutputStream = null;
                FileInputStream fileInputStream = null;
                File newFile = null;
                try {
                    // Destination names always carry the status prefix. A name that already has it
                    // is kept, a name with the shorter prefix has that prefix replaced by the
                    // status prefix, and any other name gets the status prefix added in front.
                    if (originFile.getName().startsWith("MXTakaTak_status_")) {
                        newFile = new File(folderPath + File.separator + originFile.getName());
                    } else if (originFile.getName().startsWith("MXTakaTak_")) {
                        String newFileName = originFile.getName().replace("MXTakaTak_", "MXTakaTak_status_");
                        newFile = new File(folderPath + File.separator + newFileName);
                    } else {
                        newFile = new File(folderPath + File.separator + "MXTakaTak_status_" + originFile.getName());
                    }

                    if (newFile.exists() && !newFile.delete()) {
                        postError("new File exist", callback);
                        return;
                    }

                    fileInputStream = new FileInputStream(originFile);
                    fileOutputStream = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1024 * 1024];
                    int len;
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        // Progress compares the destination's length after each write with the
                        // origin's size, so a 3 MB file copied in 1 MB chunks reports 33, 66 and
                        // 100. An empty origin never enters the loop, so this division never runs
                        // with zero.
                        int progress = (int) (newFile.length() * 100 / originSize);
                        postProgress(progress, callback);
                    }
                    fileOutputStream.flush();

                } catch (IOException e) {
                    postError("exception", callback);
                    e.printStackTrace();
                    return;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // This point is reached only after the try block completes, so success carries the
                // destination's absolute path.
                if (newFile != null) {
                    postSuccess(newFile.getAbsolutePath(), callback);
                }

            } else {
                postError("SDCard cannot be found", callback);
            }
        });

    }

    /**
     * Every entry is checked for null before any copying starts, so one null posts onError and
     * nothing is copied. Each destination name gets the status prefix added in front, without the
     * prefix checks saveFile makes.
     */
    public void saveFiles(File[] files, String saveFolder, FilesCopyCallback callback) {

        executor.execute(() -> {
            if (isSdCardMounted()) {
                long totalOriginSize = 0;
                long totalReadSize = 0;

                for (File file : files) {
                    if (file == null) {
                        postError("Origin file not exist", callback);
                        return;
                    } else {
                        totalOriginSize += file.length();
                    }
                }


                for (File file : files) {
                    // ensureDirectory runs again for each file, so a folder removed mid-batch is
                    // recreated.
                    String folderPath = ensureDirectory(saveFolder);
                    if (folderPath == null) {
                        postError("Folder create fail", callback);
                        return;
                    }

                    FileOutputStream fileOutputStream = null;
                    FileInputStream fileInputStream = null;
                    File newFile;
                    try {

                        newFile = new File(folderPath + File.separator + "MXTakaTak_status_" + file.getName());
                        if (newFile.exists() && !newFile.delete()) {
                            postError("new File exist", callback);
                            return;
                        }

                        fileInputStream = new FileInputStream(file);
                        fileOutputStream = new FileOutputStream(newFile);
                        byte[] buffer = new byte[1024 * 1024];
                        int len;
                        while ((len = fileInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            // Progress covers the whole batch: the bytes of finished files plus
                            // the current file's length, over the sum of all sizes. With files of
                            // 2 MB and 1 MB, the first reports 33 and 66, and the second reports
                            // 100.
                            int progress = (int) ((totalReadSize + newFile.length()) * 100 / totalOriginSize);
                            postProgress(progress, callback);
                        }
                        totalReadSize += newFile.length();
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        // The loop goes on to the next file after this error. A file that fails
                        // inside its copy loop never adds its bytes to totalReadSize, so the final
                        // check also reports the batch as incomplete.
                        postError("exception", callback);
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                // Success reports the folder path, not the file paths. With an empty array both
                // totals are 0, so onSuccess gets the result of a fresh ensureDirectory call,
                // which is null if the folder can't be made.
                if (totalReadSize == totalOriginSize) {
                    postSuccess(ensureDirectory(saveFolder), callback);
                } else {
                    postError("Files' copy not complete", callback);
                }

            } else {
                postError("SDCard cannot be found", callback);
            }
        });
    }


    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the absolute path of an existing directory or of one that mkdirs has just created.
     * Otherwise it returns null, which includes the case of a path already taken by a plain file.
     */
    private String ensureDirectory(String dir) {
        File saveDir = new File(dir);
        String dirPath = null;
        if (saveDir.exists() && saveDir.isDirectory()) {
            dirPath = saveDir.getAbsolutePath();
        } else {
            if (saveDir.mkdirs()) {
                dirPath = saveDir.getAbsolutePath();
            }
        }
        return dirPath;
    }

    private void postSuccess(String path, FileCopyCallback callback) {
        mainHandler.post(() -> callback.onSuccess(path));
    }

    private void postSuccess(String path, FilesCopyCallback callback) {
        mainHandler.post(() -> callback.onSuccess(path));
    }

    private void postError(String msg, ProgressCallback callback) {
        mainHandler.post(() -> callback.onError(msg));
    }

    private void postProgress(int progress, ProgressCallback callback) {
        mainHandler.post(() -> callback.onProgress(progress));
    }


}
