package com.mx.welvilor.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.next.innovation.takatak.lite.R

/**
 * Icon, title and content of the connect card on the friend search page, for contacts that can
 * already be read and for contacts still to be connected. Type 0, the phone contacts card, is the
 * only card there is.
 */
object ContactSuggestionFactory {

    class ContactsItem(@DrawableRes val icon: Int, @StringRes val title: Int, @StringRes val content: Int)

    fun createContactsItem(type: Int): ContactsItem {
        return ContactsItem(R.drawable.ic_connect_contacts, R.string.contacts_card_title, R.string.contacts_card_connected)
    }

    fun createConnectContactsItem(type: Int): ContactsItem {
        return ContactsItem(R.drawable.ic_connect_contacts, R.string.contacts_card_title, R.string.contacts_card_connect)
    }
}
