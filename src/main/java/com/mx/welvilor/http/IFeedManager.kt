/*
 * Lets code name ApiCall<T> as IFeedManager<T>, with the same type parameter.
 */
package com.mx.welvilor.http

import com.mx.welvilor.api.ApiCall

typealias IFeedManager<T> = ApiCall<T>
