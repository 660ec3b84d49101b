/*
 * Returns -1 for any strategy, the value pickStrategy treats as unspecified weight.
 */
package com.mx.welvilor.abtest;

public final class TestWeights {
    public static int getUnspecifiedWeight(Strategy strategy) {
        return -1;
    }
}
