/*
 * Callback contract for reporting that an ad became ready or was dismissed.
 */
package com.mx.welvilor.ad

interface AdEventListener {
    fun onAdReady()

    fun onAdDismissed()
}
