/*
 * Lets code refer to FeedLoader by the name FeedManager.
 */
package com.mx.welvilor.http

import com.mx.welvilor.api.FeedLoader

typealias FeedManager = FeedLoader
