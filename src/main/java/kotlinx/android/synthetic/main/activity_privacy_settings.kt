// Hand-written stand-in for the removed kotlin-android-extensions synthetic properties of layout activity_privacy_settings.
@file:Suppress("ObjectPropertyName", "unused")

package kotlinx.android.synthetic.main.activity_privacy_settings

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.next.innovation.takatak.lite.R

/**
 * Each property returns the live widget, so isChecked reads the current state. Setting isChecked
 * from code fires an attached OnCheckedChangeListener just as a user toggle would.
 */
val Activity.private_account_switch: SwitchCompat get() = findViewById(R.id.private_account_switch)
val Activity.allow_download_switch: SwitchCompat get() = findViewById(R.id.allow_download_switch)
val Activity.show_like_list_switch: SwitchCompat get() = findViewById(R.id.show_like_list_switch)
val Activity.blocked_accounts: TextView get() = findViewById(R.id.blocked_accounts)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
