/*
 * Walks every device contact in sort_key order, keeps only those with an id and a usable phone
 * number from ContactUtils.getPhoneNumberWithFilter, and turns each into a ContactBean carrying a
 * sidebar letter and an invite status. The finished list is handed to the listener on the main
 * thread. ContactUtils.getAllContacts submits it to the IO executor.
 */
package com.mx.welvilor.utils

import android.content.Context
import android.provider.ContactsContract
import com.mx.welvilor.BaseApp
import com.mx.welvilor.friend.ContactBean
import com.mx.welvilor.view.SideBarView

class ContactDetailsLoadTask(private val context: Context, private val listener: (ArrayList<ContactBean>) -> Unit):Runnable {
    override fun run() {
        val list = arrayListOf<ContactBean>()
        // Invite statuses are read once, keyed by filtered phone, so each contact needs only a map
        // lookup and not a database query.
        val map = ContactUtils.queryInviteStatus()
        val cursor = context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
            null, null, null, "sort_key")
        cursor?.use {
            while (it.moveToNext()){
                val id = it.getString(it.getColumnIndex(ContactsContract.Contacts._ID)) ?: ""
                if(id.isNullOrEmpty()){
                    continue
                }
                // One extra Phone query per contact; contacts whose numbers are all empty after
                // filtering are dropped.
                val phone = ContactUtils.getPhoneNumberWithFilter(context, id)?:""
                if(phone.isNullOrEmpty()){
                    continue
                }
                val sortKey = it.getString(it.getColumnIndex("phonebook_label"))
                // '#' is used when the label is empty or not in SideBarView.LETTERS. Otherwise the
                // label's first character is used.
                val letter = if(sortKey.isNullOrEmpty()||!SideBarView.LETTERS.contains(sortKey)) '#' else sortKey[0]
                val displayName = it.getString(it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                // A phone with no row in contacts_invite gets status 1.
                val status = map[phone] ?: 1
                val contactBean = ContactBean()
                contactBean.phone = phone
                contactBean.letter = letter
                contactBean.contactId = id
                contactBean.displayName = displayName
                contactBean.status = status
                list.add(contactBean)
            }
        }

        // The listener runs on the main thread even when the query returned a null cursor, in
        // which case it receives an empty list.
        BaseApp.runOnMain(Runnable {
            listener(list)
        })
    }
}
