/*
 * Holds Parcelable lists by key for one hand-off, since take removes the entry as it reads it.
 */
package com.mx.welvilor.preload

import android.os.Parcelable

object ParcelStash {
    private val dataMap = HashMap<String, ArrayList<out Parcelable>?>()

    fun put(key: String, value: ArrayList<out Parcelable>?) {
        // A null value is never stored, so isAbsent stays true for its key.
        if (value != null) {
            dataMap[key] = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Parcelable> take(key: String): ArrayList<T>? {
        // Only the ArrayList type is checked at runtime, not the element type T.
        return dataMap.remove(key) as? ArrayList<T>
    }

    fun isAbsent(key: String): Boolean {
        return !dataMap.containsKey(key)
    }
}
