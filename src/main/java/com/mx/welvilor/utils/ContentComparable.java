/*
 * Lets a list item decide whether its displayed content matches another object. JoyDiffCallback
 * uses it for its content checks.
 */
package com.mx.welvilor.utils;

public interface ContentComparable {
    boolean sameAs(Object obj);
}
