package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Page of audio beans, read from the "list" JSON key, and the next-page url, both exposed through
 * the BeanList interface.
 */
public class AudioList implements BeanList<AudioBean> {
    @Override
    public List<AudioBean> list() {
        return this.audioBeanList;
    }

    @Override
    public String nextUrl() {
        return this.next;
    }

    public String queryId;
    public String next;

    @SerializedName("list")
    public List<AudioBean> audioBeanList;
}
