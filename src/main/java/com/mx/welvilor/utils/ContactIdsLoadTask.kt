/*
 * Collects one filtered phone number per device contact, in _ID order, skipping contacts without
 * an id or a usable number. The list is then delivered to the listener on the main thread.
 */
package com.mx.welvilor.utils

import android.content.Context
import android.provider.ContactsContract
import com.mx.welvilor.BaseApp

class ContactIdsLoadTask(private val context: Context, private val listener: (ArrayList<String>) -> Unit):Runnable {
    override fun run() {
        val phoneNumberList = arrayListOf<String>()
        val cursor = context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
            null, ContactsContract.Contacts._ID)
        cursor?.use {
            while (it.moveToNext()){
                val id = it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))?:""
                if(id.isNullOrEmpty()){
                    continue
                }

                // No deduplication is done, so a number shared by two contacts appears twice.
                val phoneNumber = ContactUtils.getPhoneNumberWithFilter(context, id)?:""
                if(phoneNumber.isNullOrEmpty()){
                    continue
                }
                phoneNumberList.add(phoneNumber)
            }
        }
        BaseApp.runOnMain(Runnable {
            listener(phoneNumberList)
        })
    }
}
