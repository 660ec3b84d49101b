/*
 * Shows an image decoded from a Uri, lets the user pinch-zoom and drag it behind a centred square
 * frame, and crops that frame's area from the full-resolution source into a compressed file. Loads
 * and saves both run on one single-thread executor, and their results come back to the main thread
 * through a Handler. Loading runs decodeUri (sample to view size, optionally rotate), then on the
 * main thread stores the bitmap and calls fitImage to size the frame and set the first scale and
 * offset. Gestures change scale, posX and posY. onDraw clamps them and rebuilds the shared matrix
 * before drawing. SaveTask maps the frame through that matrix into source coordinates, decodes
 * just that region, scales it and writes it, reporting each stage through the callbacks.
 */
package com.mx.welvilor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.mx.welvilor.BaseApp;
import com.next.innovation.takatak.lite.R;
import com.mx.welvilor.utils.BitmapUtils;
import com.mx.welvilor.utils.Logger;
import com.mx.welvilor.utils.ScreenUtils3;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 手势缩放图
 */
public class GestureScaleView extends AppCompatImageView {
    private static final String TAG = GestureScaleView.class.getSimpleName();
    /**
     * Once fitImage succeeds, drawWidth and drawHeight both hold the side of the square crop
     * frame. Before that they hold the view size, or 0.
     */
    private int drawHeight;
    private int drawWidth;
    private int bitmapHeight;
    private int bitmapWidth;
    private boolean initialized;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float scale = 1F;
    /**
     * Smallest scale at which the bitmap covers the frame in both directions. onScale uses it,
     * capped at 5, as the lowest zoom allowed.
     */
    private float coverScale;
    /**
     * Scales at which the bitmap's width (or height) exactly equals the frame's. clampOffset
     * compares scale against each to choose its clamping rule.
     */
    private float minScaleW, minScaleH;
    private Paint paint = new Paint();

    //offset
    private float posX;
    /**
     * posX and posY place the unscaled bitmap's top-left corner relative to the frame's top-left
     * corner. Zoom is applied about the bitmap centre, so zooming does not change them.
     */
    private float posY;
    /**
     * Written on the main thread by updateMatrix and read on the executor by computeCropRect. Both
     * lock on this object.
     */
    private Matrix matrix;
    private int screenWidth;
    private int screenHeight;

    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 100;
    /**
     * Single-threaded, so a save queued after a load runs only once that load has finished
     * decoding.
     */
    private ExecutorService executor;
    /**
     * The sampled and possibly rotated image that onDraw draws. It is assigned only on the main
     * thread.
     */
    private Bitmap bitmap;
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set by SaveTask for the length of a save. While it is set, onTouchEvent returns false.
     */
    AtomicBoolean saving = new AtomicBoolean(false);//正在保存图片
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Target size for getScaledCrop, read from the layout attributes. Each defaults to 1000.
     */
    int outputWidth;
    int outputHeight;

    /**
     * View size minus padding, set in onMeasure. decodeUri uses the larger of the two as its
     * decode target, and both stay 0 until the first measure.
     */
    private int contentWidth = 0;

    private int contentHeight = 0;
    /**
     * Degrees applied both when decoding and when cropping. Only loadRotatedImage sets it, so a
     * later loadImage keeps the previous value.
     */
    private int rotation;
    /**
     * Source of the last load. getScaledCrop reopens it to crop at full resolution, not from the
     * sampled bitmap.
     */
    private Uri uri = null;
    private RectF rotatedRect;

    /**
     * Every method is invoked on the main thread. A failed decode produces onLoadDone followed by
     * onFailed.
     */
    public interface LoadCallback extends FailureCallback {
        void onLoadStart();

        void onLoadDone();
    }

    public interface FailureCallback {
        void onFailed();
    }

    /**
     * onBitmap receives the cropped and scaled bitmap before it is written to the file.
     */
    public interface CropCallback extends FailureCallback {
        void onSaveStart();

        void onBitmap(Bitmap crop);
    }

    public interface SaveCallback extends FailureCallback {
        void onSaved(String path);
    }

    public GestureScaleView(Context context) {
        this(context, null);
    }

    public GestureScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the measure mode, so wrap_content gets the full size
        // offered by the parent.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);

        contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        contentHeight = viewHeight - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a shut-down executor is replaced. On first attach, the one made in initAttributes
        // is kept.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdown lets queued loads and saves finish but rejects new submits. onAttachedToWindow
        // creates a new executor, so a view re-attached after detach can load and save again.
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // fitImage does nothing until the view has a nonzero size, so it is retried on each draw
        // until it succeeds.
        if (!initialized) {
            fitImage();
        }

        canvas.save();
        // The offset is clamped before the matrix is built, so a drag or zoom past the limits is
        // pulled back on this frame.
        clampOffset();
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();

        Logger.debug(TAG, "mPosX=" + posX);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GestureScaleView);
        // Index 1 is the output width and index 0 the output height within
        // R.styleable.GestureScaleView.
        outputWidth = typedArray.getInt(1, 1000);
        outputHeight = typedArray.getInt(0, 1000);
        typedArray.recycle();

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new ScrollListener());
        // Frame placement and the crop rectangle are both worked out from the screen size, not the
        // view size.
        this.screenWidth = ScreenUtils3.getScreenWidth(context);
        this.screenHeight = ScreenUtils3.getScreenHeight(context);
        executor = Executors.newSingleThreadExecutor();
        matrix = new Matrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so one gesture can zoom and pan at the same time.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return !saving.get();
    }

    /**
     * Reads the ImageView's own drawable, not the bitmap field. It returns null unless that
     * drawable is a BitmapDrawable.
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        } else if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors compound over the gesture. For example, 1.2 then 1.1 gives 1.32.
            scale = scale * detector.getScaleFactor();
            // This is only a lower bound: scale never falls below the smaller of coverScale and 5.
            // With coverScale 0.6 it stays at 0.6 or more. Zooming in is not limited here.
            scale = Math.max(scale, Math.min(coverScale, 5F));
            invalidate();
            return true;
        }
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the old position minus the new one, so subtracting it moves the image
            // with the finger. Limits are applied later, in onDraw.
            posX -= distanceX;
            posY -= distanceY;
            invalidate();
            return true;
        }
    }


    public void loadRotatedImage(final Uri uri, final int rotation, LoadCallback callback) {
        // Stored before loading starts so that decodeUri, which runs on the executor, reads the
        // new angle.
        this.rotation = rotation;
        loadImage(uri, callback);
    }

    public void loadImage(final Uri uri, final LoadCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted, so onLoadStart runs on the main thread even though this code runs on
                    // the executor.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLoadStart();
                            }
                        }
                    });
                    loading.set(true);
                    // Set before decoding, so the uri is recorded even when decoding then fails.
                    GestureScaleView.this.uri = uri;
                    final Bitmap decoded = decodeUri(uri);
                    // The bitmap, its dimensions and fitImage are all updated together on the main
                    // thread, so onDraw never sees them mismatched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = decoded;
                            if (callback != null) {
                                callback.onLoadDone();
                            }
                            if (bitmap == null) {
                                if (callback != null) {
                                    callback.onFailed();
                                }
                                return;
                            }
                            bitmapWidth = bitmap.getWidth();
                            bitmapHeight = bitmap.getHeight();
                            fitImage();
                            invalidate();
                        }
                    });
                } catch (Exception e) {
                    // Covers exceptions from decodeUri, such as a null uri. The failure callback
                    // is posted to the main thread.
                    notifyFailure(callback, e);
                } finally {
                    loading.set(false);
                }
            }
        });
    }

    private Bitmap decodeUri(Uri srcUri) {
        if (srcUri == null) {
            throw new IllegalStateException("Source Uri must not be null.");
        }

        int maxTextureSize = BitmapUtils.getMaxTextureSize();
        int viewSize = Math.max(contentWidth, contentHeight);
        // Before the first measure both content sizes are 0, so the largest texture size is used
        // as the decode target.
        if (viewSize == 0) {
            viewSize = maxTextureSize;
        }

        Bitmap decoded = BitmapUtils.decodeSampledBitmap(BaseApp.getAppContext(), srcUri, viewSize);

        if (rotation == 0) {
            return decoded;
        }

        return rotateBitmap(decoded);
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix rotateMatrix = new Matrix();
        // Rotates about the centre. createBitmap sizes its output to the rotated bounds, so a 90°
        // turn of a 400×300 bitmap yields 300×400.
        rotateMatrix.setRotate(rotation, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                rotateMatrix, true);
    }

    public void saveCropped(String path, CropCallback cropCallback, SaveCallback saveCallback) {
        executor.submit(new SaveTask(this, cropCallback, path, saveCallback));
    }

    /**
     * Maps the screen-space frame into pixel coordinates of the source image after rotation, using
     * where the matrix currently draws the bitmap. inWidth and inHeight are the unrotated source
     * size.
     */
    private Rect computeCropRect(int inWidth, int inHeight) {
        RectF cropRect = getCropRectF();

        // Transform cropping area to lay upon scaled and rotated bitmap
        rotatedRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        RectF imageRect;
        // Locked because the main thread may be resetting the matrix in updateMatrix at the same
        // moment.
        synchronized (matrix) {
            imageRect = transformRect(rotatedRect, matrix);
        }
        rotatedRect = imageRect;

        // Bitmap dimensions after rotation (but without scaling)
        float rotatedImageWidth = selectOtherDimension(rotation, inWidth, inHeight);

        // Calculate scale that transforms original image to rotated unscaled image
        float scale = rotatedImageWidth / imageRect.width();

        // Transform all to image coordinates with respect to image position and scale.
        // This is the place where all settings are applied to the returned Rect
        float offX = imageRect.left * scale;
        float offY = imageRect.top * scale;
        int left = Math.round(cropRect.left * scale - offX);
        int top = Math.round(cropRect.top * scale - offY);
        int right = Math.round(cropRect.right * scale - offX);
        int bottom = Math.round(cropRect.bottom * scale - offY);

        // Convert to source bitmap rect
        int maxWidth = Math.round(selectOtherDimension(rotation, inWidth, inHeight));
        int maxHeight = Math.round(selectDimension(rotation, inWidth, inHeight));

        // Clipped to the rotated image bounds, in case the frame overhangs the image edges after
        // rounding.
        return new Rect(
                Math.max(left, 0),
                Math.max(top, 0),
                Math.min(right, maxWidth),
                Math.min(bottom, maxHeight));
    }

    private String compressToFile(Bitmap bitmap, String path) throws IOException, IllegalStateException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FileOutputStream fileOutputStream = null;
        try {
            // The file is opened before compressing, so the path is created or truncated even if
            // compression then fails.
            fileOutputStream = new FileOutputStream(path);
            int quality = this.quality;
            // Lowers quality by 5 from 100 until the output is at most 10 KB or quality would
            // reach 10. If no size fits, the last try is at 15.
            do {
                stream.reset();
                bitmap.compress(format, quality, stream);
                quality -= 5;
            } while (stream.toByteArray().length > 10 * 1024 && quality > 10);//压缩到图片小于10kb

            // quality was lowered once more after the last attempt, so +5 writes at the quality
            // last tried. For example, if 85 first fits, quality is 80 here and the file is
            // written at 85.
            bitmap.compress(format, quality + 5, fileOutputStream);
            return path;
        } finally {
            closeQuietly(stream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Does nothing on null and swallows any Throwable thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }


    private void notifyFailure(final FailureCallback callback, Throwable e) {
        if (callback == null) {
            return;
        }
        // Runs the callback directly when already on the main thread, otherwise posts it there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onFailed();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed();
                }
            });
        }
    }

    private void fitImage() {
        drawWidth = getWidth();
        drawHeight = getHeight();
        // Without a laid-out size, initialized stays false so that onDraw retries.
        if (drawWidth <= 0 || drawHeight <= 0) {
            return;
        }

        initialized = true;
        // The frame is a square of 85% of the smaller screen side. On a 1080×2340 screen both
        // become 918.
        drawWidth = (int) (screenWidth * 0.85f);
        drawHeight = (int) (screenHeight * 0.85f);
        drawWidth = drawHeight = Math.min(drawWidth, drawHeight);

        minScaleW = (float) drawWidth / bitmapWidth;
        minScaleH = (float) drawHeight / bitmapHeight;
        // The bitmap must cover the frame. A 1000×800 bitmap in a 918 frame gives 0.918 and
        // 1.1475, so coverScale is 1.1475.
        coverScale = Math.max(minScaleW, minScaleH);
        scale = Math.min((float) screenWidth / bitmapWidth, (float) screenHeight / bitmapHeight);
        // The fit-to-screen scale is raised to coverScale if it is smaller. In the example,
        // min(1.08, 2.925) = 1.08 is raised to 1.1475.
        scale = Math.max(scale, coverScale);

        // Centres the unscaled bitmap in the frame, here (-41, 59). Scaling about the bitmap
        // centre keeps it centred.
        posX = (drawWidth >> 1) - (bitmapWidth >> 1);
        posY = (drawHeight >> 1) - (bitmapHeight >> 1);
    }

    private void clampOffset() {
        // The scaled bitmap's left edge is posX − (scale−1)·w/2. When it is wider than the frame,
        // both edges are kept outside the frame. For example, w 1000 at scale 1.5 limits posX to
        // between −332 and 250 with a 918 frame.
        if (scale > minScaleW) {
            posX = Math.min(posX, (scale - 1F) * (bitmapWidth >> 1));
            posX = Math.max(posX, (drawWidth - bitmapWidth) - (scale - 1F) * (bitmapWidth >> 1));
        } else {
            // When it is narrower than the frame, the bounds swap so the whole bitmap stays inside
            // the frame.
            posX = Math.max(posX, (scale - 1F) * (bitmapWidth >> 1));
            posX = Math.min(posX, (drawWidth - bitmapWidth) - (scale - 1F) * (bitmapWidth >> 1));
        }

        if (scale > minScaleH) {
            posY = Math.min(posY, (scale - 1F) * (bitmapHeight >> 1));
            posY = Math.max(posY, (drawHeight - bitmapHeight) - (scale - 1F) * (bitmapHeight >> 1));
        } else {
            posY = Math.max(posY, (scale - 1F) * (bitmapHeight >> 1));
            posY = Math.min(posY, (drawHeight - bitmapHeight) - (scale - 1F) * (bitmapHeight >> 1));
        }
    }

    private RectF getCropRectF() {
        // The differences are divided as ints before conversion, so odd values round down. For
        // example, (1080−918)/2 gives left 81 and right 999.
        float left = (screenWidth - drawWidth) / 2;
        float top = (screenHeight - drawHeight) / 2;
        float right = (screenWidth + drawWidth) / 2;
        float bottom = (screenHeight + drawHeight) / 2;
        return new RectF(left, top, right, bottom);
    }

    private void updateMatrix() {
        synchronized (matrix) {
            matrix.reset();
            // Places the bitmap's top-left at its offset within the frame, and the frame centred
            // on the screen, matching getCropRectF.
            matrix.setTranslate(posX + ((screenWidth - drawWidth) >> 1), posY + ((screenHeight - drawHeight) >> 1));
            // Scales about the bitmap's centre in the same screen coordinates, which is why posX
            // and posY are independent of zoom.
            matrix.postScale(scale, scale, posX + (bitmapWidth >> 1) + ((screenWidth - drawWidth) >> 1), posY + (bitmapHeight >> 1) + ((screenHeight - drawHeight) >> 1));
        }
    }

    private RectF transformRect(RectF rect, Matrix matrix) {
        RectF result = new RectF();
        matrix.mapRect(result, rect);
        return result;
    }

    private float selectDimension(float rotation, float width, float height) {
        // Height after rotation. At 90° a 4000×3000 source gives 4000, and selectOtherDimension
        // gives the rotated width, 3000.
        return rotation % 180 == 0 ? height : width;
    }

    private float selectOtherDimension(float rotation, float width, float height) {
        return rotation % 180 != 0 ? height : width;
    }

    final Bitmap getScaledCrop(int targetWidth, int targetHeight) throws IOException, IllegalStateException {
        if (uri == null) {
            return null;
        }
        Bitmap decoded = getCroppedBitmapFromUri();
        Bitmap scaled = null;
        // Shrinks only when both sides exceed the target, and then to exactly
        // targetWidth×targetHeight. Otherwise the crop is returned at its own size.
        if (decoded != null && decoded.getWidth() > targetWidth && decoded.getHeight() > targetHeight) {
            scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, false);
        }
        return scaled != null ? scaled : decoded;
    }

    private Bitmap getCroppedBitmapFromUri() throws IOException {
        InputStream inputStream = null;
        Bitmap result = null;
        BitmapRegionDecoder decoder = null;
        try {
            // Reopens the source so the region decoder reads the full-resolution image, not the
            // sampled bitmap on screen.
            inputStream = BaseApp.getAppContext().getContentResolver().openInputStream(uri);
            decoder = BitmapRegionDecoder.newInstance(inputStream, false);
            int inWidth = decoder.getWidth();
            int inHeight = decoder.getHeight();

            Rect rect = computeCropRect(inWidth, inHeight);

            // The crop rect is in rotated coordinates. Rotating by −rotation about the origin maps
            // it back but can go negative. At 90° on a 4000×3000 source, (100,200,1100,1200) maps
            // to y −1100..−100 and is shifted by 3000 to (200,1900,1200,2900).
            if (rotation != 0) {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.setRotate(-rotation);
                RectF inverseRect = new RectF();
                rotationMatrix.mapRect(inverseRect, new RectF(rect));
                float offsetX = inverseRect.left < 0 ? inWidth : 0;
                float offsetY = inverseRect.top < 0 ? inHeight : 0;
                inverseRect.offset(offsetX, offsetY);
                rect = new Rect((int) inverseRect.left, (int) inverseRect.top,
                        (int) inverseRect.right, (int) inverseRect.bottom);
            }
            result = decoder.decodeRegion(rect, new BitmapFactory.Options());
            if (rotation != 0) {
                Bitmap processed = rotateBitmap(result);
                // The region bitmap is recycled once rotated, unless it is the drawable's bitmap
                // or the same object the rotation returned.
                if (result != getBitmap() && result != processed) {
                    result.recycle();
                }
                result = processed;
            }
        } finally {
            // The decoder and stream are released on every path, including when decoding throws.
            if (decoder != null) {
                decoder.recycle();
            }
            closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * Runs one save on the executor. Each stage is reported by posting a small Runnable that calls
     * the callback on the main thread, if set.
     */
    private static class SaveTask implements Runnable {
        final GestureScaleView view;
        final String path;
        final CropCallback cropCallback;
        final SaveCallback saveCallback;

        SaveTask(GestureScaleView view, CropCallback cropCallback, String path, SaveCallback saveCallback) {
            this.view = view;
            this.cropCallback = cropCallback;
            this.path = path;
            this.saveCallback = saveCallback;
        }

        @Override
        public void run() {
            try {
                Bitmap croppedBitmap = null;
                try {
                    // Posted before saving is set, so onSaveStart may run on the main thread after
                    // the crop has already begun.
                    view.handler.post(new OnSaveStartRunnable(this));
                    view.saving.set(true);
                    croppedBitmap = view.getScaledCrop(view.outputWidth, view.outputHeight);
                    if (croppedBitmap != null) {
                        view.handler.post(new OnBitmapRunnable(this, croppedBitmap));
                    } else {
                        view.handler.post(new OnLoadFailRunnable(this));
                    }
                    // When cropping yields null, both cropCallback.onFailed and
                    // saveCallback.onFailed are posted.
                    if (croppedBitmap != null) {
                        view.compressToFile(croppedBitmap, path);
                        view.handler.post(new OnSavedRunnable(this));
                    } else {
                        view.handler.post(new OnSaveFailRunnable(this));
                    }
                } catch (Exception e) {
                    // A null crop means the exception came from cropping, so the crop callback is
                    // told. Otherwise it came from compressing, and the save callback is told.
                    if (croppedBitmap == null) {
                        view.notifyFailure(cropCallback, e);
                    } else {
                        view.notifyFailure(saveCallback, e);
                    }
                }
            } finally {
                view.saving.set(false);
            }

        }

        private static class OnSaveFailRunnable implements Runnable {
            final SaveTask task;

            OnSaveFailRunnable(SaveTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.saveCallback != null) {
                    task.saveCallback.onFailed();
                }
            }
        }

        private static class OnSavedRunnable implements Runnable {
            final SaveTask task;

            OnSavedRunnable(SaveTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.saveCallback != null) {
                    task.saveCallback.onSaved(task.path);
                }
            }
        }

        private static class OnLoadFailRunnable implements Runnable {
            final SaveTask task;

            OnLoadFailRunnable(SaveTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.cropCallback != null) {
                    task.cropCallback.onFailed();
                }
            }
        }

        private static class OnBitmapRunnable implements Runnable {
            final SaveTask task;
            final Bitmap bitmap;


            OnBitmapRunnable(SaveTask task, Bitmap bitmap) {
                this.task = task;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                if (task.cropCallback != null) {
                    task.cropCallback.onBitmap(bitmap);
                }
            }
        }

        private static class OnSaveStartRunnable implements Runnable {
            final SaveTask task;

            OnSaveStartRunnable(SaveTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (task.cropCallback != null) {
                    task.cropCallback.onSaveStart();
                }
            }
        }
    }

}
