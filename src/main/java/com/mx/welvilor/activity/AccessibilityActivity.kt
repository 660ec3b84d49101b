/*
 * Shows a settings screen with one switch for dynamic covers, stored as the boolean preference
 * "show_dynamic_cover" (default true). onCreate reads the stored value into the switch, and the
 * shared listener saves each change and reports it to the event tracker as "on" or "off".
 */
package com.mx.welvilor.activity

import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.mx.welvilor.BaseApp
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.utils.EventTracker
import com.mx.welvilor.utils.SharedPrefUtils
import com.next.innovation.takatak.lite.R

class AccessibilityActivity : ActivityBase() {

    /**
     * Holds only the value read in onCreate; switch changes update the preference, not this field.
     */
    var isShowDynamicCover: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accessiblity)
        setSupportActionBar(findViewById(ResourceIds.toolbar))
        findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener {
            finish()
        }
        isShowDynamicCover =
            SharedPrefUtils.getBoolean(BaseApp.getAppContext(), "show_dynamic_cover", true)
        findViewById<SwitchCompat>(ResourceIds.show_dynamic_cover_switch).setOnCheckedChangeListener(CoverSwitchListener)
        findViewById<SwitchCompat>(ResourceIds.show_dynamic_cover_switch).isChecked = isShowDynamicCover
    }

    /**
     * Stateless singleton, so it keeps no reference to the activity and writes through the app
     * context.
     */
    private object CoverSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            SharedPrefUtils.putBoolean(BaseApp.getAppContext(), "show_dynamic_cover", isChecked)
            EventTracker.trackThumbnailSwitch(if (isChecked) "on" else "off")
        }
    }
}
