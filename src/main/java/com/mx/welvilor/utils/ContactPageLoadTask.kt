/*
 * Loads one page of device contacts, ordered by _ID, and reports their filtered phone numbers
 * together with how many contact rows the page read. ContactUtils.getPhonesByPage runs it on the
 * IO executor, and the result always reaches the listener on the main thread.
 */
package com.mx.welvilor.utils

import android.content.Context
import android.provider.ContactsContract
import com.mx.welvilor.BaseApp

class ContactPageLoadTask(private val total: Int, private val listener: (ArrayList<String>, Int) -> Unit,
                          private val pageSize: Int, private val page:Int, private val context: Context):Runnable {
    override fun run() {
        //分页获取数据
        if(total == 0){
            BaseApp.runOnMain {
                listener(arrayListOf(), 0)
            }
            return
        }
        //如果页码大于总页数的时候，返回最后一页的数据
        val maxPage = (total / pageSize) + if (total % pageSize == 0) 0 else 1
        // Clamps the page, for example page 0 becomes 1 and page 5 becomes 3 when maxPage is 3.
        val realPage = when {
            page < 1 -> {
                1
            }
            page <= maxPage -> {
                page
            }
            else -> {
                maxPage
            }
        }
        // Row offset of the page: realPage 3 with pageSize 10 starts at offset 20.
        val start = (realPage - 1) * pageSize
        val result = arrayListOf<String>()
        var count = 0
        var phoneNumber: String?
        val cursor = context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
            null, null,null,"${ContactsContract.Contacts._ID} ASC limit $pageSize offset $start")
        cursor?.use {
            while (it.moveToNext()){
                val id = it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))
                if(!id.isNullOrEmpty()){
                    phoneNumber = ContactUtils.getPhoneNumberWithFilter(context, id)
                    if(!phoneNumber.isNullOrEmpty()){
                        result.add(phoneNumber!!)
                    }
                }
                // Counts every row read, including rows skipped for a missing id or number, so
                // count can exceed result.size.
                count++
            }
        }
        BaseApp.runOnMain(Runnable {
            listener(result, count)
        })
    }
}
