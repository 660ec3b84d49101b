/*
 * Callback receiving the picked city and its position in the list.
 */
package com.mx.welvilor.listener

import com.mx.welvilor.module.CityLocation

interface CityPickListener {
    fun onCitySelected(city: CityLocation.CityBean, position: Int)
}
