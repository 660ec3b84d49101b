package com.mx.welvilor.module;

/**
 * Where a local status item was found.
 */
public enum TitleStatusType {
    STATUS
}
