package com.mx.welvilor.module;

/**
 * A positive status means the followed creators have posted since the given time.
 */
public class News {
    public int status;
}
