package com.mx.welvilor.cash.base;

/**
 * 可释放资源的.如：
 * 释放错误回调。
 */
public interface Releasable {
    /**
     * 相当于Activity的onDestroy方法，可在这里做一些本地资源释放
     */
    void onDestroy();
}
