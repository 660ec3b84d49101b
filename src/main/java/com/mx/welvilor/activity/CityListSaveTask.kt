package com.mx.welvilor.activity

import com.mx.welvilor.App
import com.mx.welvilor.utils.FileUtils
import com.mx.welvilor.utils.LocationUtil
import com.mx.welvilor.utils.Md5Utils

import org.json.JSONObject

/**
 * Runs on the IO executor. The file name matches the key readCachedCityList reads, so the next visit
 * uses this response.
 */
class CityListSaveTask(private val cityListJson: JSONObject) : Runnable {
    override fun run() {
        LocationUtil.clearCityListTime()
        LocationUtil.saveCityListJson()
        // save countries list json
        FileUtils.writeFile(App.getApp(), cityListJson.toString(), Md5Utils.md5("city_countries"))
    }
}
