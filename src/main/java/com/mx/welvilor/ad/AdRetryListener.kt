/*
 * Callbacks for reaching a retry limit and for a cooldown ending.
 */
package com.mx.welvilor.ad

interface AdRetryListener {
    fun onRetryLimit()
    fun onCooldownEnd()
}
