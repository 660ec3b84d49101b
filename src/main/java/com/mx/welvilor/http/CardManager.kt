/*
 * Lets code refer to DiscoverFeedLoader by the name CardManager.
 */
package com.mx.welvilor.http

import com.mx.welvilor.api.DiscoverFeedLoader

typealias CardManager = DiscoverFeedLoader
