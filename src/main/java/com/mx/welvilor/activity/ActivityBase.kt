package com.mx.welvilor.activity

import androidx.appcompat.widget.Toolbar
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromStack

/**
 * BaseActivity for the Kotlin screens, which name the page's own entry from() and read the stack
 * with fromStack().
 */
open class ActivityBase : BaseActivity() {

    open fun from(): From? = null

    override fun getFrom(): From? = from()

    fun fromStack(): FromStack = getFromStack()

    /** Makes the page's toolbar its action bar. */
    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }
}
