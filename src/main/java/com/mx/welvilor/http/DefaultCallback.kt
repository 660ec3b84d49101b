/*
 * Lets code name BaseResultHandler<T> as DefaultCallback<T>, with the same type parameter.
 */
package com.mx.welvilor.http

import com.mx.welvilor.api.BaseResultHandler

typealias DefaultCallback<T> = BaseResultHandler<T>
