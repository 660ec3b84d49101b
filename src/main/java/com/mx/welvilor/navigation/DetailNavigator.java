package com.mx.welvilor.navigation;

/**
 * A detail host that can move between its pages (0 the videos, 1 the publisher) on a child's
 * request.
 */
public interface DetailNavigator {
    /** Returns true when the host started moving to {@code position}. */
    boolean selectItem(int position);
}
