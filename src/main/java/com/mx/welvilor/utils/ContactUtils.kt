/*
 * Works with the device contact provider and a local contacts_invite table that maps a phone
 * number to an invite status. Each loader first checks READ_CONTACTS, then runs one of the three
 * load tasks on ThreadPools.getIoExecutor(); queryInviteStatus feeds ContactDetailsLoadTask, and
 * updateInviteStatus writes the table. It also uses SharedPrefUtils and RelativeTimeUtils to
 * record the first contact prompt and when the prompt and the phone upload last happened, measured
 * against intervals from AppConfig. Permission results are routed to PermissionResultCallback.
 */
package com.mx.welvilor.utils

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import com.mx.welvilor.App
import com.mx.welvilor.api.AppConfig
import com.mx.welvilor.database.TakaTakDatabaseHelper
import com.mx.welvilor.friend.ContactBean

object ContactUtils {

    /**
     * Only the number column is fetched; the provider names it data1, which the
     * getColumnIndex("data1") lookups below rely on.
     */
    private val PHONES_PROJECTION = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)

    /**
     * Maps phone to status for every row of contacts_invite; a repeated phone keeps the last row's
     * status, and any exception is swallowed, returning whatever was read so far.
     */
    internal fun queryInviteStatus(): Map<String, Int> {
        val map = hashMapOf<String, Int>()
        try {
            val cursor = TakaTakDatabaseHelper.getInstance().let {
                it.readableDatabase.query(
                    "contacts_invite",
                    TakaTakDatabaseHelper.ContactsInviteColumns.COLUMNS,
                    null,
                    null, null, null, null
                )
            }


            cursor.use {
                while (cursor.moveToNext()){
                    val phone = cursor.getString(cursor.getColumnIndex("phone"))
                    val status = cursor.getInt(cursor.getColumnIndex("status"))
                    map[phone] = status
                }
            }

        } catch (e: Exception) {
        }

        return map
    }

    /**
     * Without READ_CONTACTS the listener gets an empty list at once on the caller's thread;
     * otherwise ContactIdsLoadTask calls it later on the main thread.
     */
    fun getAllPhones(context: Context, listener: (ArrayList<String>) -> Unit) {
        //检查是否有权限
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            listener(arrayListOf())
            return
        }
        ThreadPools.getIoExecutor().execute(ContactIdsLoadTask(context, listener))
    }

    /**
     * Also stamps the prompt time, so contactTimeUp starts measuring from this first prompt.
     */
    fun recordFirstContactPopTime(){
        SharedPrefUtils.putBoolean(App.getApp(),"key_first_contact_pop",true)
        saveContactTime()
    }

    fun saveContactTime(){
        RelativeTimeUtils.saveCheckTime(App.getApp(), "key_pop_contact_last_time")
    }

    fun saveUploadTime(){
        RelativeTimeUtils.saveCheckTime(App.getApp(), "key_upload_phones_last_time")
    }

    /**
     * Compares the time stamped by saveUploadTime against AppConfig.getContactUploadInterval().
     */
    fun uploadTimeUp(): Boolean {
        return RelativeTimeUtils.isIntervalExpired(
            App.getApp(),
            "key_upload_phones_last_time",
            duration = AppConfig.getContactUploadInterval()
        )
    }

    /**
     * Runs on the calling thread and issues one Phone query per contact. It counts contacts that
     * have any non-empty raw number, whereas the loaders use the filtered number.
     */
    fun getAllPhonesCounts(context: Context):Int {
        if(!PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)){
            return 0
        }
        val cursor =  context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        var count = 0
        cursor?.use { c->
            while (c.moveToNext()){
                val id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))?:""
                if(id.isNullOrEmpty()){
                    continue
                }

                val phone = getPhoneNumberById(context, id)
                if(phone.isNullOrEmpty()){
                    continue
                }
                count++
            }
        }
        return count
    }

    /**
     * Returns the first non-empty raw number; if none exists, returns the last value read (null or
     * empty) and applies no normalisation.
     */
    private fun getPhoneNumberById(context: Context, id: String): String? {
        var phoneNumber: String? = null
        val cursor = context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, "contact_id=$id", null, null)
        cursor?.use { c ->
            while (c.moveToNext()){
                phoneNumber = c.getString(c.getColumnIndex("data1"))
                if(phoneNumber.isNullOrEmpty()){
                    continue
                }
                break
            }
        }
        return phoneNumber
    }

    /**
     * Strips dashes and spaces, then one leading "+", then one leading "00", and returns the first
     * number still non-empty. For example, "+00 44-12" becomes "+004412", then "004412", then
     * "4412".
     */
    internal fun getPhoneNumberWithFilter(context: Context, id: String): String? {
        var phoneNumber: String? = null
        val cursor = context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            PHONES_PROJECTION, "contact_id=$id", null, null)
        cursor?.use { c ->
            while (c.moveToNext()){
                var phoneSrc = c.getString(c.getColumnIndex("data1"))
                if(phoneSrc.isNullOrEmpty()){
                    continue
                }
                phoneSrc = phoneSrc.replace("-", "").replace(" ", "")
                if (phoneSrc.startsWith("+")) {
                    phoneSrc = phoneSrc.substring(1)
                }
                if (phoneSrc.startsWith("00")) {
                    phoneSrc = phoneSrc.substring(2)
                }

                //校验手机号
                if(phoneSrc.isNotEmpty()){
                    phoneNumber = phoneSrc
                    break
                }
            }
        }
        return phoneNumber
    }

    /**
     * 分页获取联系人
     */
    fun getPhonesByPage(context: Context, page: Int, total: Int, pageSize: Int, listener: (ArrayList<String>, Int) -> Unit){
        //检查是否有权限
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            // Same immediate empty reply as getAllPhones, with count 0.
            listener(arrayListOf(), 0)
            return
        }

        ThreadPools.getIoExecutor().execute(ContactPageLoadTask(total, listener, pageSize, page, context))
    }

    fun getAllContacts(context: Context, listener:(ArrayList<ContactBean>)->Unit){
        //检查是否有权限
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            // Without permission the listener is called synchronously; otherwise ContactBeans
            // arrive on the main thread.
            listener(arrayListOf())
            return
        }

        ThreadPools.getIoExecutor().execute(ContactDetailsLoadTask(context, listener))
    }

    /**
     * Builds the contact's content URI from its numeric id, or returns null for a null id; toLong
     * requires a numeric id.
     */
    fun getPhoto(contactId: String?):Uri?{
        contactId?:return null
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.toLong())
    }

    fun updateInviteStatus(phone: String, status: Int) {
        try {
            val cv = ContentValues()
            cv.put("phone", phone)
            cv.put("status", status)
            val db = TakaTakDatabaseHelper.getInstance().writableDatabase
            // CONFLICT_IGNORE returns -1 when the insert is ignored, and the existing row for that
            // phone is then updated; all exceptions are swallowed.
            val id = db.insertWithOnConflict(
                "contacts_invite", null,
                cv, SQLiteDatabase.CONFLICT_IGNORE
            )
            if(id == -1L){
                db.update("contacts_invite", cv,
                    "phone=?", arrayOf(phone))
            }
        } catch (e: Exception) {
        }
    }
    /**
     * True until recordFirstContactPopTime sets key_first_contact_pop.
     */
    fun isFirstContactPopShow():Boolean{
        return !SharedPrefUtils.getBoolean(App.getApp(),"key_first_contact_pop", false)
    }

    fun contactTimeUp():Boolean{
        return RelativeTimeUtils.isIntervalExpired(App.getApp(), "key_pop_contact_last_time", duration = AppConfig.getContactTimeInterval())
    }

    fun onRequestPermissionsResult(activity: Activity?, permissions: Array<out String?>, grantResults: IntArray, grantBlock:()->Unit){
        // When ScreenUtils2.isActivityAlive reports false, the result is dropped and neither
        // grantBlock nor the dialog runs.
        if (!ScreenUtils2.isActivityAlive(activity))
            return
        PermissionUtils.handlePermissionResult(permissions, grantResults, PermissionResultCallback(grantBlock, activity))
    }
}
