/*
 * Declares onFinished plus two nested types: FrameInfo bundles a path, a start, an end, a frame
 * rate and a downscale factor, and FrameCallback receives each bitmap with a count and an index,
 * then onEnd.
 */
package com.mx.welvilor.frame;

import android.graphics.Bitmap;

public interface FrameSource {

    void onFinished();

    class FrameInfo {
        long start;
        long end;
        String path;
        float frameRate;
        int downscale;

        /**
         * Private, so instances come only through create.
         */
        private FrameInfo(String path, long start, long end, float frameRate, int downscale) {
            this.path = path;
            this.start = start;
            this.end = end;
            this.frameRate = frameRate;
            this.downscale = downscale;
        }

        public static FrameInfo create(String path, long start, long end, float frameRate, int downscale) {
            return new FrameInfo(path, start, end, frameRate, downscale);
        }
    }

    interface FrameCallback {

        void onFrame(int count, int index, Bitmap bitmap);

        void onEnd();
    }
}
