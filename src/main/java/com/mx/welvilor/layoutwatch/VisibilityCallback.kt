/*
 * Called with whether the keyboard is shown and its height.
 */
package com.mx.welvilor.layoutwatch

interface VisibilityCallback {
    fun onChanged(show: Boolean, keyBoardHeight: Int)
}
