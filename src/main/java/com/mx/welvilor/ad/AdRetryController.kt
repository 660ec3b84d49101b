package com.mx.welvilor.ad

/**
 * Counts failures and shows and notifies a single registered listener:
 *  - onRetryLimit once 2 failures are counted, then drops the listener and resets the counters
 *  - onCooldownEnd once shows and failures add up to 2, then drops the listener
 */
object AdRetryController : AdRetryListener {

    private var listener: AdRetryListener? = null

    private var failCount = 0
    private var showCount = 0

    /** Notify and drop the listener if show+fail >= 2 */
    private fun flushOnSuccess() {
        // E.g. one show plus one failure reaches 2. Counters are not reset here.
        if (showCount + failCount >= 2) {
            listener?.onCooldownEnd()
            listener = null
        }
    }

    /** Notify, drop the listener and reset the counters if fail >= 2 */
    private fun flushOnFailure() {
        if (failCount >= 2) {
            listener?.onRetryLimit()
            clearListener()
        }
    }

    private fun clearListener() {
        listener = null
        reset()
    }

    /** Register listener and check if retry/cooldown conditions are already met */
    fun register(listener: AdRetryListener) {
        // Replaces any earlier listener. Thresholds already reached notify at once.
        this.listener = listener
        // The failure check runs first; when it fires it resets the counters, so the success check
        // cannot fire too.
        flushOnFailure()
        flushOnSuccess()
    }

    /** Reset all counters */
    fun reset() {
        failCount = 0
        showCount = 0
    }

    override fun onCooldownEnd() {
        showCount++
        flushOnSuccess()
    }

    override fun onRetryLimit() {
        failCount++
        flushOnFailure()
    }

    /** Each app start counts shows and failures afresh. */
    object StartupInitializer {
        @JvmStatic
        fun init() {
            reset()
        }
    }
}
