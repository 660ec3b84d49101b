/*
 * Callback contract for being told that an ad has been shown.
 */
package com.mx.welvilor.ad

interface AdShowListener {
    fun onAdShown()
}
