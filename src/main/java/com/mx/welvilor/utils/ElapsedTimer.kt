package com.mx.welvilor.utils

import android.os.SystemClock

import java.util.concurrent.ConcurrentHashMap

/**
 * Class that implements a timer.
 * Uses {@link SystemClock#elapsedRealtime()} to start and stop the timer.
 * The elapsed time is reported in milliseconds.
 */
class ElapsedTimer {

    /**
     * 0 means not running.
     */
    private var startTime: Long = 0

    /**
     * @return elapsed time in miliseconds since start. 0 if start was not called.
     */
    fun stop(): Long {
        var elapsed: Long = 0
        if (startTime > 0) {
            elapsed = SystemClock.elapsedRealtime() - startTime
            // Reset so that a second stop() returns 0 until start() is called again.
            startTime = 0
        }

        return elapsed
    }

    /**
     * Starts a timer.
     */
    fun start() {
        // Calling start again restarts the timer and drops the earlier start.
        startTime = SystemClock.elapsedRealtime()
    }

    companion object {
        // Holds timers by key; keys are stored in lowercase.
        private val timers = ConcurrentHashMap<String, ElapsedTimer>()

        /**
         * Fetches a timer for a given task.
         * @param timerKey key to use, will be converted to lowercase.
         * @return the timer for the key.
         */
        fun getTimer(timerKey: String): ElapsedTimer {
            var timerKey = timerKey
            timerKey = timerKey.toLowerCase()
            // Keys differing only in case share one timer.
            if (timers[timerKey] == null) {
                timers[timerKey] = ElapsedTimer()
            }

            return timers[timerKey]!!
        }
    }
}
