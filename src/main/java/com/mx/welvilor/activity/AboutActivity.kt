/*
 * Shows a static about page whose only dynamic content is the version line, filled once in
 * onCreate.
 */
package com.mx.welvilor.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mx.welvilor.api.DeviceParams
import com.next.innovation.takatak.lite.R

/**
 * Settings' "About": the app's name and the version it runs.
 */
class AboutActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        // The version_s format string receives DeviceParams' versionName as its argument.
        findViewById<TextView>(R.id.version_tv).text =
            getString(R.string.version_s, DeviceParams.getInstance().versionName)
    }
}
