/*
 * Loads the picture embedded in an audio file so Glide can decode it as an image. Glide gets an
 * AudioCoverLoader from the nested factory, calls buildLoadData for each AudioCover, and runs the
 * returned fetcher. The fetcher reads the file at the model's path with MediaMetadataRetriever. It
 * hands the picture bytes back as an InputStream, or reports a failure when the file has no
 * picture or reading throws.
 */
package com.mx.welvilor.audiocover;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AudioCoverLoader implements ModelLoader<AudioCover, InputStream> {

    @Override
    public boolean handles(AudioCover model) {
        //这里判断对那些数据类型做此操作，返回 true 的意义是想让 Glide 对所有数据类型做此操作
        //一般我们这里都是只对某一个数据类型，返回 true 之前可以先判断数据类型
        return true;
    }

    /**
     * ObjectKey compares with the model's equals and hashCode, and AudioCover overrides neither.
     * So two AudioCover objects with the same path get different cache keys.
     */
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(AudioCover model, int width, int height, Options options) {
        //返回具体处理数据的对象。这里我们使用自定义的 AudioCoverFetcher
        return new ModelLoader.LoadData<>(new ObjectKey(model), new AudioCoverFetcher(model));
    }

    public static class AudioCoverLoaderFactory implements ModelLoaderFactory<AudioCover, InputStream> {

        @Override
        public ModelLoader<AudioCover, InputStream> build(MultiModelLoaderFactory multiFactory) {
            //生产 AudioCoverLoader 的工厂，直接返回 AudioCoverLoader 的实例
            return new AudioCoverLoader();
        }

        @Override
        public void teardown() {
            //可空
        }
    }

    /**
     * Used for one load: loadData creates the retriever that cleanup later releases.
     */
    private static final class AudioCoverFetcher implements DataFetcher<InputStream> {
        private final AudioCover audioCover;
        /**
         * Kept in a field only so that cleanup, which Glide calls after the load, can release it.
         */
        private MediaMetadataRetriever retriever;


        public AudioCoverFetcher(AudioCover audioCover) {
            this.audioCover = audioCover;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            // 读取内嵌封面并回调
            try {
                retriever = new MediaMetadataRetriever();
                // The path is passed as is; a null or unreadable path throws here and falls
                // through to the failure callback below.
                retriever.setDataSource(audioCover.path);
                byte[] embeddedPicture = retriever.getEmbeddedPicture();
                // A file with no embedded art returns null rather than throwing. It goes down the
                // same failure path as an exception.
                if (embeddedPicture != null) {
                    callback.onDataReady(new ByteArrayInputStream(embeddedPicture));
                    // Returning here keeps onLoadFailed from also firing after a successful
                    // delivery.
                    return;
                }
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
            //加载失败
            callback.onLoadFailed(new GlideException("load audio cover fail"));
        }

        @Override
        public void cleanup() {
            // Null when cleanup runs before loadData has created a retriever.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable ignore) {

                }
            }

        }

        @Override
        public void cancel() {
            //取消获取数据的时候回调
        }

        @Override
        public Class<InputStream> getDataClass() {
            //返回获取数据的数据类
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            //返回获取数据的方式。这里我们需要本地获取，所以返回 LOCAL
            return DataSource.LOCAL;
        }
    }
}
