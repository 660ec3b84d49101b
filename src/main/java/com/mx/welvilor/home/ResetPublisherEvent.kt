package com.mx.welvilor.home

import com.mx.welvilor.module.FeedItem

/**
 * Asks the publisher page of the screen whose hash is [hashFrom] to clear itself and bind the
 * publisher of [feed] when it is next shown.
 */
class ResetPublisherEvent(val hashFrom: Int, val feed: FeedItem?)
