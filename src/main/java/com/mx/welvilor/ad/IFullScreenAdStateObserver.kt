package com.mx.welvilor.ad

/**
 * A screen that gives way while a full-screen ad is shown and comes back when it is hidden.
 */
interface IFullScreenAdStateObserver {
    fun adShowFullScreen()

    fun adHideFullScreen()
}
