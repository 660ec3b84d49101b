/*
 * Video trim bar: a row of thumbnail frames under a draggable selection window whose edges map to
 * start and end times. setVideoPath opens a MediaMetadataRetriever and reads the duration, which
 * onMeasure turns into milliseconds per pixel and an initial window of clipMaxTimeMs at the left.
 * The first onDraw with no frames starts loadFrame, which extracts thumbnails one at a time on a
 * background executor, each finished task starting the next. Touches drag either handle or the
 * whole window within the timeline and the length limits, and lifting reports the times to the
 * OnClipChangeListener. release, also run on detach, drops the retriever, frames and pending task.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ScreenUtils2;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class VideoTimelineView extends View {
    private static final String TAG = VideoTimelineView.class.getSimpleName();
    /**
     * Shared by all instances. It guards the retriever release and each frame extraction.
     */
    private static final Object LOCK = new Object();

    private MediaMetadataRetriever retriever;
    private Paint framePaint, clipBorderPaint, maskPaint, timePaint;
    private Bitmap leftHandle, rightHandle;
    private int handleWidth, borderWidth, topMargin;
    /**
     * 0 none, 1 left handle, 2 right handle, 3 whole window; chosen on ACTION_DOWN and reset on up
     * or cancel.
     */
    private int dragMode;
    private int framePreviewCount = 10;
    private long durationMs, frameIntervalMs, clipMaxTimeMs = 5000, clipMinTimeMs = 200;
    /**
     * Pixel x positions in view coordinates; the timeline itself runs from handleWidth to
     * handleWidth + contentWidth, leaving one handle width of room on each side.
     */
    private float playheadX, clipStartX, clipEndX, lastTouchX;
    /**
     * msPerPixel converts those positions to video time and back; it is 0 while no duration is
     * known.
     */
    private float contentWidth, contentHeight, msPerPixel;
    private OnClipChangeListener changeListener;
    /**
     * Appended in load order with nulls included, so list index i is always thumbnail slot i.
     */
    private ArrayList<Bitmap> frames = new ArrayList<>();
    private AsyncTask<Integer, Integer, Bitmap> frameTask;
    private int frameWidth, frameHeight;

    public VideoTimelineView(Context context) {
        super(context);
        initView();
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 获取保留片段的结束时间点
     */
    public long getClipEndTimeMs() {
        // Subtracting handleWidth turns the view x into an offset on the timeline. For example,
        // 10000 ms over 1000 px gives 10 ms/px, and an end at the far right yields 10000, which is
        // returned as 9995 so the end stays before the video's end.
        long endTime = (long) ((clipEndX - handleWidth) * msPerPixel);
        return endTime >= durationMs ? durationMs - 5 : endTime;
    }

    /**
     * 获取保留片段的开始时间点
     */
    public long getClipStartTimeMs() {
        // Clamped at 0 in case the start x lies left of the timeline.
        long startTime = (long) ((clipStartX - handleWidth) * msPerPixel);
        return startTime < 0 ? 0 : startTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // Loading starts only from drawing, and only when no frame has loaded and no task exists;
        // after the chain ends frameTask stays set, so loading does not restart until release
        // clears it.
        if (frames.isEmpty() && frameTask == null) {
            loadFrame(0);
        } else {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                if (frame == null) continue;
                // Thumbnails sit side by side from the timeline's left edge, below the text band
                // and the top border; a null slot leaves a gap.
                canvas.drawBitmap(frame, handleWidth + frameWidth * i, borderWidth + topMargin, framePaint);
            }
        }

        // 播放指针
        if (playheadX >= clipStartX && playheadX <= clipEndX) {
            // The playhead is a strip half the border width wide, shown only while it lies inside
            // the window.
            canvas.drawRect(playheadX, topMargin, playheadX + borderWidth / 2, h, clipBorderPaint);
        }
        // 左右遮罩
        canvas.drawRect(0, topMargin, clipStartX, h, maskPaint);
        canvas.drawRect(clipEndX, topMargin, w, h, maskPaint);
        // 左右滑块
        canvas.drawBitmap(leftHandle, clipStartX - handleWidth, topMargin, framePaint);
        canvas.drawBitmap(rightHandle, clipEndX, topMargin, framePaint);
        // 选择框
        canvas.drawRect(clipStartX, topMargin, clipEndX, topMargin + borderWidth, clipBorderPaint);
        canvas.drawRect(clipStartX, h - borderWidth, clipEndX, h, clipBorderPaint);
        // 剪辑时长
        String time = String.format(Locale.getDefault(), "%.1fs", (clipEndX - clipStartX) * msPerPixel / 1000);
        Paint.FontMetrics metrics = timePaint.getFontMetrics();
        float itemWidth = timePaint.measureText(time);
        canvas.drawText(time,
                clipEndX + handleWidth - itemWidth,
                topMargin / 2 + (Math.abs(metrics.ascent) - metrics.descent) / 2,
                timePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One handle width is reserved on each side; the two borders and the text band are taken
        // off the height.
        contentWidth = getMeasuredWidth() - handleWidth * 2;
        contentHeight = getMeasuredHeight() - borderWidth * 2 - topMargin;
        //每像素时长ms
        msPerPixel = (float) durationMs / contentWidth;
        // Limits are normalised here: non-positive values fall back to 5000 and 200 ms, the
        // maximum is capped at the duration and the minimum at the maximum, so a 3000 ms video
        // with the default maximum gets a 3000 ms maximum.
        if (clipMaxTimeMs <= 0) clipMaxTimeMs = 5000;
        if (clipMaxTimeMs > durationMs) clipMaxTimeMs = durationMs;
        if (clipMinTimeMs <= 0) clipMinTimeMs = 200;
        if (clipMinTimeMs > clipMaxTimeMs) clipMinTimeMs = clipMaxTimeMs;
        //初始化左右滑块位置
        clipStartX = handleWidth;
        clipEndX = handleWidth + clipMaxTimeMs / msPerPixel;
        updateHandleBitmaps();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without a video source the press is refused, so this view gets no more events
                // from that gesture.
                if (retriever == null) return false;

                lastTouchX = eventX;

                // Handle hit zones reach 1.5 handle widths outward from each window edge; a press
                // outside both zones and the window leaves dragMode at 0, yet onDragStart still
                // fires.
                if (eventX >= clipStartX - handleWidth * 1.5f && eventX <= clipStartX) {
                    dragMode = 1;
                } else if (eventX >= clipEndX && eventX <= clipEndX + handleWidth * 1.5f) {
                    dragMode = 2;
                } else if (eventX > clipStartX && eventX < clipEndX) {
                    dragMode = 3;
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.onDragStart();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // lastTouchX is updated after each move, so move is the change since the previous
                // event, not since the press.
                float move = eventX - lastTouchX;
                if (dragMode == 1) {
                    clipStartX += move;
                    // At most one correction applies per move. With 10 ms/px and clipEndX 600, the
                    // 5000 ms maximum and the 200 ms minimum keep the start between 100 and 580,
                    // and it may not go left of handleWidth.
                    if (clipStartX < handleWidth) {
                        clipStartX = handleWidth;
                    } else if (clipStartX < clipEndX - clipMaxTimeMs / msPerPixel) {
                        clipStartX = clipEndX - clipMaxTimeMs / msPerPixel;
                    } else if (clipStartX > clipEndX - clipMinTimeMs / msPerPixel) {
                        clipStartX = clipEndX - clipMinTimeMs / msPerPixel;
                    }
                } else if (dragMode == 2) {
                    clipEndX += move;
                    // Mirrors the left handle: the end stays within the timeline's right edge and
                    // between the minimum and maximum length from the start.
                    if (clipEndX > contentWidth + handleWidth) {
                        clipEndX = contentWidth + handleWidth;
                    } else if (clipEndX > clipStartX + (clipMaxTimeMs / msPerPixel)) {
                        clipEndX = clipStartX + (clipMaxTimeMs / msPerPixel);
                    } else if (clipEndX < clipStartX + (clipMinTimeMs / msPerPixel)) {
                        clipEndX = clipStartX + (clipMinTimeMs / msPerPixel);
                    }
                } else if (dragMode == 3) {
                    clipStartX += move;
                    clipEndX += move;
                    // The overshoot is pushed back onto both edges, so the window keeps its length
                    // when it meets either end of the timeline.
                    if (clipStartX < handleWidth) {
                        clipEndX += handleWidth - clipStartX;
                        clipStartX = handleWidth;
                    } else if (clipEndX > handleWidth + contentWidth) {
                        clipStartX -= clipEndX - contentWidth - handleWidth;
                        clipEndX = contentWidth + handleWidth;
                    }
                }
                lastTouchX = eventX;
                invalidate();
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is reported like a release, with times read from the final edge
                // positions.
                dragMode = 0;
                lastTouchX = 0;
                invalidate();
                if (changeListener != null) {
                    changeListener.onClipChanged(getClipStartTimeMs(), getClipEndTimeMs());
                }
                break;
        }
        return true;
    }

    /**
     * The limits and the frame count are read only in onMeasure and loadFrame, and these setters
     * request no layout, so they take effect at the next measure or frame load.
     */
    public void setClipMaxTimeMs(long ms) {
        clipMaxTimeMs = ms;
    }

    public void setClipMinTimeMs(long ms) {
        clipMinTimeMs = ms;
    }

    public void setFramePreviewCount(int count) {
        framePreviewCount = count;
    }

    public void setOnChangeListener(OnClipChangeListener listener) {
        changeListener = listener;
    }

    public void setVideoPath(String path) {
        // Releasing first discards the old retriever, thumbnails and task, so the next draw loads
        // frames from the new file; if the duration can't be read, the error is logged and
        // durationMs keeps its earlier value.
        release();
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Logger.error(TAG, "get video duration exception", e);
        }
        // The scale and the handles come from the duration in onMeasure, so the view is measured again.
        requestLayout();
        invalidate();
    }

    private void initView() {
        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clip_slider_left);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clip_slider_right);
        handleWidth = ScreenUtils2.dpToPx(16f);
        borderWidth = ScreenUtils2.dpToPx(2f);
        // topMargin is both the height of the band above the frames and the text size of the time
        // label.
        topMargin = ScreenUtils2.spToPx(14f);
        //帧
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //选择框
        clipBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipBorderPaint.setStyle(Paint.Style.FILL);
        clipBorderPaint.setColor(0xfff9293f);
        //遮罩
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getResources().getColor(R.color.black_a20));
        //文字
        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextSize(topMargin);
        timePaint.setColor(0xffffffff);
    }

    private void updateHandleBitmaps() {
        // Target size is one handle width wide and the full height below the text band.
        int h = handleWidth, v = getMeasuredHeight() - topMargin;
        if (leftHandle.getWidth() != h || leftHandle.getHeight() != v) {
            leftHandle = Bitmap.createScaledBitmap(leftHandle, h, v, true);
        }
        if (rightHandle.getWidth() != h || rightHandle.getHeight() != getMeasuredHeight()) {
            rightHandle = Bitmap.createScaledBitmap(rightHandle, h, v, true);
        }
    }

    public void release() {
        // Taking LOCK waits for any frame extraction in progress, which also runs under LOCK, so
        // the retriever is not released in the middle of that call.
        synchronized (LOCK) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            } catch (Exception e) {
                Logger.error(TAG, "MediaMetadataRetriever release exception", e);
            }
        }

        // Recycled thumbnails are cleared from the list right away, so onDraw never reaches them.
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = frames.get(i);
            if (frame != null) frame.recycle();
        }
        frames.clear();
        if (frameTask != null) {
            // A cancelled task's result is never added to the list, because the chained loading
            // continues only from onPostExecute when the task is not cancelled.
            frameTask.cancel(true);
            frameTask = null;
        }
    }

    public void setPlayheadTimeMs(long ms) {
        // For example, 2500 ms at 10 ms/px puts the playhead 250 px right of the timeline's start.
        playheadX = handleWidth + ms / msPerPixel;
        invalidate();
    }

    private void loadFrame(final int index) {
        if (retriever == null) return;
        // Slot size and time step are fixed when the chain starts at index 0 and reused for later
        // indices: 1000 px and 10 frames give slots 100 px wide (rounded to nearest) and a frame
        // every tenth of the duration.
        if (index == 0) {
            frameWidth = (int) ((contentWidth / framePreviewCount) + 0.5f);
            frameHeight = (int) contentHeight;
            frameIntervalMs = durationMs / framePreviewCount;
        }
        frameTask = new AsyncTask<Integer, Integer, Bitmap>() {
            private int frameIndex = 0;

            @Override
            protected Bitmap doInBackground(Integer... params) {
                frameIndex = params[0];
                if (isCancelled()) return null;
                Bitmap bitmap = null;
                try {
                    synchronized (LOCK) {
                        // getFrameAtTime takes microseconds, hence the factor 1000; the nearest
                        // sync frame is taken, so it can lie away from the exact time.
                        bitmap = retriever.getFrameAtTime(frameIntervalMs * frameIndex * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    if (isCancelled()) return null;
                    if (bitmap != null) {
                        Bitmap result = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
                        Canvas canvas = new Canvas(result);
                        float scaleX = (float) frameWidth / bitmap.getWidth();
                        float scaleY = (float) frameHeight / bitmap.getHeight();
                        // The larger scale makes the frame cover the whole slot, centered, with
                        // the excess cut off at the bitmap's edges. For example, 1280x720 into
                        // 100x60 gives scales of about 0.078 and 0.083, so 0.083 wins and the
                        // frame is drawn about 106x60 at x -3.
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        int destWidth = (int) (bitmap.getWidth() * scale);
                        int destHeight = (int) (bitmap.getHeight() * scale);
                        Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        int destLeft = (frameWidth - destWidth) / 2;
                        int destTop = (frameHeight - destHeight) / 2;
                        Rect destRect = new Rect(destLeft, destTop, destLeft + destWidth, destTop + destHeight);
                        canvas.drawBitmap(bitmap, sourceRect, destRect, null);
                        // The full-size extracted frame is recycled once it is copied into the
                        // slot-sized bitmap.
                        bitmap.recycle();
                        bitmap = result;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "load frame exception", e);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    // The bitmap is added even when null so that later thumbnails keep their
                    // slots; then the next index is requested until framePreviewCount frames have
                    // been tried.
                    frames.add(bitmap);
                    invalidate();
                    if (frameIndex < framePreviewCount - 1) loadFrame(frameIndex + 1);
                }
            }
        };
        // The index travels as params[0]; the thread pool executor runs this alongside other
        // AsyncTasks instead of queuing it behind them on the serial default.
        frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index, null, null);
    }

    /**
     * onDragStart fires on each accepted press; onClipChanged fires on release or cancel with the
     * window's start and end in ms.
     */
    public interface OnClipChangeListener {
        void onDragStart();

        void onClipChanged(long startTimeMs, long endTimeMs);
    }
}
