/*
 * Holds one static method whose body is empty and does nothing.
 */
package com.mx.welvilor.api;

public class NoOpHelper {

    public static void noOp() {
    }
}
