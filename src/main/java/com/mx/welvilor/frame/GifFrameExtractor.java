package com.mx.welvilor.frame;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Takes frames of a video file between FrameInfo.start and end (ms) at FrameInfo.frameRate frames a
 * second, each scaled down by FrameInfo.downscale, and hands them to the callback one by one on the
 * calling thread. onEnd follows the last frame handed over only when extraction stops early: the
 * video cannot be read, a frame cannot be decoded, or onFinished was called.
 */
public class GifFrameExtractor implements FrameSource {
    private volatile boolean finished;

    public void extract(FrameInfo info, FrameCallback callback) {
        int count = (int) Math.ceil((info.end - info.start) * info.frameRate / 1000f);
        int scale = Math.max(1, info.downscale);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.path);
            for (int i = 0; i < count; i++) {
                if (finished) {
                    break;
                }
                long timeUs = (info.start + (long) (i * 1000 / info.frameRate)) * 1000;
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    break;
                }
                if (scale > 1) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / scale),
                            Math.max(1, frame.getHeight() / scale), true);
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
                callback.onFrame(count, i, frame);
                if (i == count - 1) {
                    return;
                }
            }
        } catch (RuntimeException e) {
            // An unreadable file: no frame at all.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        callback.onEnd();
    }

    @Override
    public void onFinished() {
        finished = true;
    }
}
