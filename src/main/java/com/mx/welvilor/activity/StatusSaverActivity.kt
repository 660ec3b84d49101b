/*
 * Shows the video statuses found in the WhatsApp directory as a three-column grid and lets the
 * user open or save each one. Once storage permission is granted, loadData queues two scans on one
 * background HandlerThread: one of the WhatsApp folder for mp4 files and one of the app's video
 * folder for saved status files. Each scan passes its list to loopLocal, which enqueues
 * CompareCopiedItemsService as soon as both lists are present. Display, click and download
 * commands arrive over EventBus on the main thread and act on this activity's adapter and on
 * statusItems.
 */
package com.mx.welvilor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.command.TypedEventReceiver
import com.mx.welvilor.binder.LocalStatusItemBinder
import com.mx.welvilor.fcm.AnalyticsTracker
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.LocalDownloadEvent
import com.mx.welvilor.module.LocalStatusItem
import com.mx.welvilor.preload.ParcelStash
import com.mx.welvilor.service.CompareCopiedItemsService
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.DirManager
import com.mx.welvilor.utils.LocalVideoScanner
import com.mx.welvilor.utils.Logger
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.SocialShareUtils
import com.mx.welvilor.view.LoadingDialog
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StatusSaverActivity : ActivityBase() {

    companion object {
        /**
         * Storage permissions, checked under request code 1 at start-up, from the refresh button
         * and each time the screen returns to the foreground.
         */
        private val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * The CLEAR_TOP and SINGLE_TOP flags reuse an instance already at the top of the task
         * instead of stacking a second one, and the caller's FromStack is attached to the intent.
         */
        fun start(activity: Activity, fromStack: FromStack?) {
            val intent = Intent(activity, StatusSaverActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            FromStack.putToIntent(intent, fromStack)
            activity.startActivity(intent)
        }
    }

    /**
     * Created during construction on the main thread, so this handler posts UI work from the scan
     * thread back to the main looper.
     */
    private val mUIHandler = Handler()
    /**
     * One thread serves both scan handlers, so the two scans and their loopLocal calls run one
     * after the other and never at the same time.
     */
    private var statusHandlerThread: HandlerThread? = null
    private var statusHandler: Handler? = null
    private var downloadHandler: Handler? = null

    private var adapter: MultiTypeAdapter? = null
    private var recyclerManager: GridLayoutManager? = null

    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Stays null until a WhatsApp scan returns at least one video; clicks and downloads index into
     * this list by position.
     */
    private var statusItems: ArrayList<LocalStatusItem>? = null
    /**
     * Null until the app-folder scan runs; an empty list still counts as loaded.
     */
    private var downloadedStatusItems: ArrayList<LocalStatusItem>? = null

    /**
     * Used when WhatsApp is not installed or its status folder holds no mp4 file; the button opens
     * WhatsApp.
     */
    private fun displayConnect() {
        findViewById<LinearLayout>(R.id.permission_layout)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.permission_tv)?.text = getString(R.string.connect_your_whatsapp)
        findViewById<TextView>(R.id.setting_tv)?.text = getString(R.string.connect)

        if (mLoadingDialog?.isShowing()!!) {
            mLoadingDialog?.dismiss()
        }

        findViewById<TextView>(R.id.setting_tv)?.setOnClickListener {
            SocialShareUtils.openWhatsApp(this)
        }
    }

    /**
     * Used after a permission denial; the button opens the system details page for this package so
     * storage can be granted by hand.
     */
    private fun displaySettings() {
        findViewById<LinearLayout>(R.id.permission_layout)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.permission_tv)?.text = getString(R.string.manually_turn_on_permissions)
        findViewById<TextView>(R.id.setting_tv)?.text = getString(R.string.open_settings)

        if (mLoadingDialog?.isShowing()!!) {
            mLoadingDialog?.dismiss()
        }

        findViewById<TextView>(R.id.setting_tv)?.setOnClickListener {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Pending scans are dropped first, so repeated calls from the refresh button and from each
     * foreground return do not pile up duplicate work.
     */
    private fun loadData() {
        if (SocialShareUtils.isWhatsAppInstalled(this)) {
            statusHandler?.removeCallbacksAndMessages(null)
            downloadHandler?.removeCallbacksAndMessages(null)

            // Both lists are cleared so loopLocal waits for two fresh scans before comparing,
            // instead of pairing a new list with an old one. The clearing runs on the scan
            // thread, ahead of the scans queued below.
            statusHandler?.post {
                statusItems = null
                downloadedStatusItems = null
            }

            // Both callbacks ignore the message content. The messages queue on the shared looper
            // in posting order: the clearing runnable, then the WhatsApp scan, then the app-folder
            // scan.
            statusHandler?.sendEmptyMessage(0)
            downloadHandler?.sendEmptyMessage(0)

            // Dismissed later by DisplayLocalCommand, displayConnect or displaySettings.
            mLoadingDialog?.show()
        } else {
            displayConnect()
        }
    }

    private fun requestPermission() {
        PermissionUtils.checkAndRequestPermissions(
            this,
            PERMISSIONS,
            true,
            1,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    loadData()
                }

                override fun onDenied(permissions: Array<String>) {
                    displaySettings()
                }
            })
    }

    /**
     * Only request code 3, sent by ItemDownloadCommand when it opens DownloadActivity, is handled
     * here, and only with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            3 -> run {
                Toast.makeText(
                    applicationContext,
                    R.string.download_success_tips,
                    Toast.LENGTH_SHORT
                ).show()

                // A missing extra yields -1 and a null intent yields null; either one skips the
                // update.
                val position = data?.getIntExtra("position", -1)
                if(position != null && position >= 0) {
                    statusItems?.get(position)?.isDownloaded = true
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_status_saver)

        mLoadingDialog = LoadingDialog(this)
        // Three columns. canScrollVertically returns false so the grid itself does not scroll; the
        // onLayoutChildren override only calls super.
        recyclerManager = object : GridLayoutManager(this@StatusSaverActivity, 3) {

            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                super.onLayoutChildren(recycler, state)
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = recyclerManager

        // Starts empty; DisplayLocalCommand later replaces the items.
        adapter = MultiTypeAdapter(ArrayList<Any>())
        adapter?.register(LocalStatusItem::class.java, LocalStatusItemBinder())

        recyclerView?.adapter = adapter

        // The thread must be started before the handlers are built, because its looper exists only
        // after start.
        statusHandlerThread = HandlerThread("loopStatusSaver").apply {
            start()
        }

        // Scans the WhatsApp status folder for videos
        statusHandler = Handler(statusHandlerThread?.looper, Handler.Callback {

            val items = ArrayList<LocalStatusItem>()
            val localVideo =
                LocalVideoScanner.getInstance()
                    .scan(DirManager.whatsAppDir().absolutePath, ".*\\.(mp4)$")
            if (localVideo != null) {
                items.addAll(localVideo)
            }
            loopLocal(items, DirManager.whatsAppDir().absolutePath)
            return@Callback false
        })

        // Scans the app's video folder for statuses that were already saved
        downloadHandler = Handler(statusHandlerThread?.looper, Handler.Callback {
            val items = ArrayList<LocalStatusItem>()
            val localVideo =
                LocalVideoScanner.getInstance()
                    .scan(DirManager.appVideoDir().absolutePath, "^(MXTakaTak_status_)[\\s\\S]+(.mp4)$")
            if (localVideo != null) {
                items.addAll(localVideo)
            }
            loopLocal(items, DirManager.appVideoDir().absolutePath)
            return@Callback false
        })

        findViewById<ImageView>(R.id.back_iv)?.setOnClickListener {
            finish()
        }
        findViewById<CardView>(R.id.my_download_layout)?.setOnClickListener {
            MyDownloadActivity.start(
                this@StatusSaverActivity,
                2,
                fromStack
            )
        }
        findViewById<ImageView>(R.id.refresh_iv)?.setOnClickListener {
            requestPermission()
        }
        requestPermission()
    }

    /**
     * Quitting the looper discards queued scans, but a scan already running finishes.
     * Unregistering stops EventBus deliveries to this destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mUIHandler.removeCallbacksAndMessages(null)
        statusHandlerThread?.quit()

        statusHandler?.removeCallbacksAndMessages(null)
        downloadHandler?.removeCallbacksAndMessages(null)

    }

    /**
     * Repeats the permission check each time the screen comes back. A grant made in system
     * settings then reloads the list without a tap on refresh.
     */
    override fun onForeground() {
        super.onForeground()
        PermissionUtils.checkAndRequestPermissions(
            this,
            PERMISSIONS,
            true,
            1,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    loadData()
                }

                override fun onDenied(permissions: Array<String>) {
                    displaySettings()
                }

            })
    }

    /**
     * Code 1 matches the requests above. On denial a storage permission dialog is shown, and then
     * the settings prompt.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> PermissionUtils.handlePermissionResult(
                permissions,
                grantResults,
                object : PermissionUtils.PermissionResultListener() {

                    override fun onGranted() {
                        loadData()
                    }

                    override fun onDenied(permissions: Array<out String?>) {
                        PermissionUtils.showStoragePermissionDialog(
                            this@StatusSaverActivity,
                            fromStack,
                            null
                        )
                        displaySettings()
                    }
                })
        }
    }

    /**
     * EventBus picks the handler by parameter type, and ThreadMode.MAIN runs each command on the
     * main thread where it can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: DisplayLocalCommand) {
        command.execute(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ItemClickCommand) {
        command.execute(this)
    }

    // Once both the status list and the saved list are loaded, they are compared in the background
    private fun loopLocal(loopItems: ArrayList<LocalStatusItem>, path: String) {
        if (path == DirManager.whatsAppDir().absolutePath) {
            Logger.debug("StatusSaverActivity", "LoopLocalCommand: whatsAppDir")
            if (loopItems.size == 0) {
                mUIHandler.post {
                    displayConnect()
                }
                return
            }
            statusItems = loopItems
        } else if (path == DirManager.appVideoDir().absolutePath) {
            Logger.debug("StatusSaverActivity", "LoopLocalCommand: appVideoDir")
            downloadedStatusItems = loopItems
        }

        if (null != statusItems && null != downloadedStatusItems) {

            CompareCopiedItemsService.enqueueCompareWork(
                applicationContext,
                statusItems,
                downloadedStatusItems
            )
            Logger.debug("StatusSaverActivity", "LoopLocalCommand: CompareCopiedItemsService.enqueueWork")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(command: ItemDownloadCommand) {
        command.execute(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: LocalDownloadEvent) {
        // An event without an item is ignored; otherwise the item replaces the entry at
        // event.position and the whole grid is redrawn.
        val item = event.localStatusItem ?: return

        statusItems?.let {
            it[event.position] = item
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sorts the given list in place, newest lastModified first, and shows it, hiding the
     * permission prompt. A null or empty list leaves the grid unchanged, but the loading dialog is
     * still dismissed.
     */
    class DisplayLocalCommand internal constructor(private val displayItems: ArrayList<LocalStatusItem>?) :
        TypedEventReceiver<StatusSaverActivity> {

        override fun execute(context: StatusSaverActivity) {
            if (displayItems != null && displayItems.size > 0) {
                if (displayItems.size > 1) {
                    displayItems.sortWith(compareByDescending { it.lastModified })
                }
                context.adapter?.setItems(displayItems)
                context.adapter?.notifyDataSetChanged()

                context.findViewById<LinearLayout>(R.id.permission_layout)?.visibility = View.GONE
            }
            if (context.mLoadingDialog?.isShowing()!!) {
                context.mLoadingDialog?.dismiss()
            }
        }
    }

    /**
     * Hands the whole statusItems list to LocalDetailActivity through ParcelStash under the key
     * "LocalItems", not as an intent extra, together with the tapped position. Nothing happens
     * while statusItems is null.
     */
    class ItemClickCommand internal constructor(private val position: Int?) :
        TypedEventReceiver<StatusSaverActivity> {

        override fun execute(context: StatusSaverActivity) {
            context.statusItems?.let {
                ParcelStash.put("LocalItems", it)
                val intent = Intent(context, LocalDetailActivity::class.java).apply {
                    putExtra("position", position)
                    putExtra("from_type", 7)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                context.startActivityForResult(intent, 2)
            }
        }
    }

    /**
     * A position past the end of statusItems, or an item with no file path, is ignored. Otherwise
     * the click is logged and DownloadActivity opens with request code 3, so onActivityResult can
     * mark the item as downloaded on success.
     */
    class ItemDownloadCommand internal constructor(private val position: Int) :
        TypedEventReceiver<StatusSaverActivity> {

        override fun execute(context: StatusSaverActivity) {
            context.statusItems?.let {
                if (it.size <= position) return

                val item = it[position]
                if (item.filePath == null) return

                WelvilorAnalyticsLogger.logStatusDownloadClicked()
                val intent = Intent(context, DownloadActivity::class.java).apply {
                    putExtra("localItem", item)
                    putExtra("position", position)
                }
                context.startActivityForResult(intent, 3)
                // The type value 7 matches the from_type extra that ItemClickCommand sends for
                // this screen.
                AnalyticsTracker.getInstance()
                    .trackDownload(7, item.id, null, false)
            }
        }
    }
}
