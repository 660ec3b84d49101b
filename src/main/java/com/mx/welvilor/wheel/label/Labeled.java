/*
 * Lets an item supply the text label it is shown with.
 */
package com.mx.welvilor.wheel.label;

public interface Labeled {
    String getLabel();
}
