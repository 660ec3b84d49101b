/*
 * Lets code in this package write ResultCallback<T> for HttpClient.ResultCallback<T>.
 */
package com.mx.welvilor.api

typealias ResultCallback<T> = HttpClient.ResultCallback<T>
