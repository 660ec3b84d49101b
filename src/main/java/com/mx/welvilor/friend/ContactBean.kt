package com.mx.welvilor.friend

import com.mx.welvilor.adapter.expand.LetterItem

/**
 * One phone contact on the invite list: its cleaned number, index letter and invite status
 * (1 = not yet invited, 2 = invited, 3 = already installed).
 */
class ContactBean : LetterItem {
    var phone: String = ""
    var letter: Char = '#'
    var contactId: String = ""
    var displayName: String? = null
    var status: Int = 1

    override fun letter(): Char = letter
}
