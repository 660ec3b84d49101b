/*
 * Holds a lazily created LiveData of the user's location for the ViewModel's lifetime.
 */
package com.mx.welvilor.location

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.mx.welvilor.module.UserLocation

class UserLocationViewModel : ViewModel() {

    private var location: MutableLiveData<UserLocation>? = null

    override fun onCleared() {
        super.onCleared()
        // A getLocation call after clearing creates a fresh, empty LiveData.
        location = null
    }

    fun getLocation() = location ?: MutableLiveData<UserLocation>().also { location = it }
}
