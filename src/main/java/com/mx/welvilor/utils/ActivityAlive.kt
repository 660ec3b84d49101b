package com.mx.welvilor.utils

import android.app.Activity

/** Whether the activity is still usable (not null, finishing or destroyed). */
fun Activity?.isActivityAlive(): Boolean = ScreenUtils2.isActivityAlive(this)
