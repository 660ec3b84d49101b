/*
 * A plain model that carries one audio file path through Glide loading.
 */
package com.mx.welvilor.audiocover;

public class AudioCover {

    public String path;

    @Override
    public String toString() {
        return "AudioCover{" +
                "path='" + path + '\'' +
                '}';
    }
}
