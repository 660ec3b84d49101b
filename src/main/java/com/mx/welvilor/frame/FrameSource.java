package com.mx.welvilor.frame;

import android.graphics.Bitmap;

public interface FrameSource {

    void onFinished();

    /**
     * The constructor is private, so instances come only from create. The fields are
     * package-private, so only this package can read them.
     */
    class FrameInfo {
        long start;
        long end;
        String name;
        float ratio;
        int index;

        private FrameInfo(String name, long start, long end, float ratio, int index) {
            this.name = name;
            this.start = start;
            this.end = end;
            this.ratio = ratio;
            this.index = index;
        }

        public static FrameInfo create(String name, long start, long end, float ratio, int index) {
            return new FrameInfo(name, start, end, ratio, index);
        }
    }

    interface FrameCallback {

        /**
         * Called once per frame, and onEnd is called after the last frame.
         */
        void onFrame(int count, int index, Bitmap bitmap);

        void onEnd();
    }
}
