/*
 * Lets code refer to RequestCall by the name HttpTask.
 */
package com.mx.welvilor.http

import com.mx.welvilor.api.RequestCall

typealias HttpTask = RequestCall
