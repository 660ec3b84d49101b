/*
 * Lets a registered watcher be detached through one unregister call.
 */
package com.mx.welvilor.layoutwatch

interface Unregistrable {
    fun unregister()
}
