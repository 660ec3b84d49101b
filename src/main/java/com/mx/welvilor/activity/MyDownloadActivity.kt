/*
 * Lists downloaded mp4 videos in a three-column grid and lets the user select and delete them.
 * After onCreate sets up views, the two handler threads and the adapter, the storage permission
 * check starts the scan: loopFiles messages the scan thread, loadData builds one wrapper per found
 * item and posts the result to the UI thread. The delete menu item or a long press opens an action
 * mode whose callbacks enter and leave select mode, while taps keep selectedCount in step with the
 * wrappers' flags. Confirming removal runs deleteFiles on the delete thread, which posts the new
 * list back and finishes the action mode, and that rebuilds localItems from the remaining
 * wrappers.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.binder.MyDownloadItemBinder
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.listener.ItemActionListener
import com.mx.welvilor.module.LocalItemWrapper
import com.mx.welvilor.module.LocalStatusItem
import com.mx.welvilor.utils.ActivityUtils
import com.mx.welvilor.utils.StorageUtils.DownloadDirectory
import com.mx.welvilor.utils.LocalVideoScanner
import com.mx.welvilor.utils.PermissionUtils
import com.mx.welvilor.utils.ToastUtils
import com.mx.welvilor.view.DimensionPaddingHelper
import com.next.innovation.takatak.lite.R
import kotlinx.android.synthetic.main.activity_my_download.*
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Acts as the item listener passed to MyDownloadItemBinder, so taps and long presses on grid cells
 * arrive in onItemClick and onItemLongClick with the adapter position.
 */
class MyDownloadActivity : ActivityBase(), ItemActionListener<LocalItemWrapper> {

    private var adapter: MultiTypeAdapter? = null
    private var deleteMenuItem: MenuItem? = null
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main
     * looper; both worker threads post their view updates through it.
     */
    private val mUIHandler = Handler()

    /**
     * Started in init; loopHandler stays null until then, so a scan request sent earlier is
     * silently dropped.
     */
    private val mHandlerThread = HandlerThread("loopFile")
    private var loopHandler: Handler? = null

    /**
     * A separate thread for deletions, so deleting files never queues behind a scan on the loop
     * thread.
     */
    private val mDeleteHandlerThread = HandlerThread("deleteFile")
    private var deleteHandler: Handler? = null

    private var recyclerManager: GridLayoutManager? = null

    private var isSelectMode = false
    private var isAllSelected = false
    /**
     * Kept up to date by the click handlers rather than recounted from the wrappers; reset to 0 in
     * exitSelectMode.
     */
    private var selectedCount = 0;
    private var isLoading = false
    private var deleteModeCallback: ActionMode.Callback? = null
    private var actionMode: ActionMode? = null

    /**
     * Holds the same items in the same order as localItemWrappers, so one position indexes both;
     * the detail screen receives this list.
     */
    private var localItems: ArrayList<LocalStatusItem>? = null
    private var localItemWrappers: ArrayList<LocalItemWrapper>? = null

    companion object {
        private val storagePermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of stacking a
         * second copy; the type goes in under the "videoType" extra.
         */
        fun start(activity: Activity, type: Int, fromStack: FromStack?) {
            val intent = Intent(activity, MyDownloadActivity::class.java)
            intent.putExtra("videoType", type)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            FromStack.putToIntent(intent, fromStack)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_download)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        init()
        // Request code 1 must match the check in onRequestPermissionsResult. init has to run
        // first, because a grant starts the scan through loopHandler.
        PermissionUtils.checkAndRequestPermissions(
            this, storagePermissions, false, 1,
            object : PermissionUtils.PermissionCallbackAdapter() {
                override fun onGranted() {
                    loopFiles()
                }

                override fun onDenied(permissions: Array<out String>) {
                    PermissionUtils.showStoragePermissionDialog(this@MyDownloadActivity, fromStack, null)
                }
            })
        // The mode adds no menu items of its own: preparing reports no change and clicks go
        // unhandled, while removal goes through remove_layout. Returning true from
        // onCreateActionMode lets the mode appear.
        deleteModeCallback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                enterSelectMode(mode)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return false
            }

            // Runs on close, back press or actionMode.finish() after a deletion; exitSelectMode
            // sees actionMode still set before it is cleared.
            override fun onDestroyActionMode(mode: ActionMode) {
                exitSelectMode()
                actionMode = null
            }
        }
    }

    /**
     * On entry nothing is counted as selected, so the unselected icon is shown.
     */
    private fun enterSelectMode(mode: ActionMode?) {
        bottom_layout.visibility = View.VISIBLE
        iv_select.visibility = View.GONE
        iv_unselect.visibility = View.VISIBLE
        isSelectMode = true
        updateListSelectMode()
        setTitle(mode)
    }

    /**
     * In select mode the action mode title shows progress, e.g. 2 of 5 selected gives "2/5";
     * otherwise the toolbar shows the plain title or the counted one.
     */
    private fun setTitle(mode: ActionMode?) {
        if (isSelectMode) {
            mode?.title = selectedCount.toString() + "/" + localItemWrappers?.size
        } else {
            val wrappers = localItemWrappers
            if (wrappers == null || wrappers.isEmpty()) {
                toolbar.title = getString(R.string.my_downloads)
            } else {
                toolbar.title = getString(R.string.my_downloads_d, wrappers.size)
            }
        }
    }

    /**
     * Takes the first menu item as the delete action. If the menu is built before the scan
     * finishes, loadData's UI post sets the item's visibility afterwards.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_download_delete, menu)
        if (menu != null) {
            deleteMenuItem = menu.getItem(0)
            val wrappers = localItemWrappers
            deleteMenuItem?.isVisible = !(wrappers == null || wrappers.isEmpty())
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Quitting the threads drops their pending messages; UI posts already queued are cleared, and
     * later ones check isContextAlive.
     */
    override fun onDestroy() {
        super.onDestroy()
        mUIHandler.removeCallbacksAndMessages(null)
        mHandlerThread.quit()
        loopHandler?.removeCallbacksAndMessages(null)
        mDeleteHandlerThread.quit()
        if (isLoading) {
            isLoading = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                // startSupportActionMode calls onCreateActionMode straight away, so select mode is
                // on before this returns.
                actionMode = startSupportActionMode(deleteModeCallback!!)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On denial the permission panel appears, and its setting_tv opens this app's system
        // details page so the user can grant storage access.
        if (requestCode == 1) {
            PermissionUtils.handlePermissionResult(permissions, grantResults,
                object : PermissionUtils.PermissionResultListener() {
                    override fun onGranted() {
                        loopFiles()
                    }

                    override fun onDenied(permissions: Array<out String>) {
                        no_data_layout.visibility = View.GONE
                        permission_layout.visibility = View.VISIBLE
                    }
                })
        }
    }

    /**
     * The message content is ignored, so any message sent here runs loadData on the loop thread.
     */
    private fun loopFiles() {
        loopHandler?.sendEmptyMessage(0)
        permission_layout.visibility = View.GONE
    }

    private fun init() {
        initRecycleViewLayout()
        mHandlerThread.start()
        // Each message runs one full scan; the callback does not look at the message.
        loopHandler = Handler(mHandlerThread.looper, Handler.Callback {
            loadData()
            return@Callback false
        })
        mDeleteHandlerThread.start()
        deleteHandler = Handler(mDeleteHandlerThread.looper, Handler.Callback {
            deleteFiles()
            return@Callback false
        })
        localItems = ArrayList()
        localItemWrappers = ArrayList()
        // The adapter starts empty; loadData and deleteFiles replace its whole item list.
        adapter = MultiTypeAdapter(ArrayList<Any>())
        adapter!!.register(LocalItemWrapper::class.java, MyDownloadItemBinder(this))
        recycler_view?.adapter = adapter
        setting_tv.setOnClickListener {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        select_layout.setOnClickListener {
            if (isSelectMode) {
                val wrappers = localItemWrappers
                if (wrappers == null || wrappers.isEmpty()) {
                    return@setOnClickListener
                }
                // Selects all unless every item is already selected: with 3 of 5 selected it
                // selects all five, with 5 of 5 it clears them.
                isAllSelected = wrappers == null || wrappers.size != selectedCount
                selectOrUnSelectAll()
            }
        }
        remove_layout.setOnClickListener {
            if (!isSelectMode) return@setOnClickListener
            val builder = AlertDialog.Builder(this, R.style.AlertBlueButtonTheme)
            builder.setTitle(R.string.delete_videos)
            builder.setMessage(R.string.sure_to_delete_videos)
            builder.setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
            // The deletion itself runs on the delete thread; the dialog closes at once.
            builder.setPositiveButton(R.string.yes_delete) { dialog, _ ->
                deleteHandler?.sendEmptyMessage(0)
                dialog.dismiss()
            }
            builder.create()
                .show()
        }
    }

    private fun initRecycleViewLayout() {
        // Three columns, and the grid does not scroll vertically by itself.
        recyclerManager = object : GridLayoutManager(this, 3) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                super.onLayoutChildren(recycler, state)
            }

            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycler_view?.layoutManager = recyclerManager
        recycler_view?.addItemDecoration(DimensionPaddingHelper.createDefaultPadding())
    }

    // Scans the download directory for mp4 files on the loop thread, then shows them on the UI thread.
    private fun loadData() {
        localItems =
            LocalVideoScanner.getInstance().scanFiltered(
                DownloadDirectory.getDefaultDirectory().absolutePath, true,
                2, ".*\\.mp4$"
            )
        // Wrappers are rebuilt only when the scan found something, one per item in scan order,
        // which keeps the positions of both lists aligned.
        if (localItems != null && !localItems.isNullOrEmpty()) {
            if (localItemWrappers == null) {
                localItemWrappers = ArrayList()
            } else {
                localItemWrappers!!.clear()
            }
            for (index in 0 until (localItems?.size ?: 0)) {
                localItemWrappers?.add(LocalItemWrapper(localItems!![index]))
            }
        }
        // View changes must run on the main thread; the check skips them if the activity has
        // already gone.
        mUIHandler.post(Runnable {
            if (!ActivityUtils.isContextAlive(this@MyDownloadActivity)) return@Runnable
            val wrappers = localItemWrappers
            if (wrappers == null || wrappers.isEmpty()) {
                no_data_layout.visibility = View.VISIBLE
                deleteMenuItem?.isVisible = false
            } else {
                no_data_layout.visibility = View.GONE
                toolbar.title = getString(R.string.my_downloads_d, wrappers.size)
                deleteMenuItem?.isVisible = true
                adapter?.items = wrappers
                adapter?.notifyDataSetChanged()
            }
        })

    }

    /**
     * Sets every flag from isAllSelected and then sets selectedCount to the list size or 0, so the
     * count matches the flags.
     */
    private fun selectOrUnSelectAll() {
        val wrappers = localItemWrappers
        if (wrappers == null || wrappers.isEmpty()) return
        if (!isSelectMode) return
        for (index in 0 until wrappers.size) {
            val wrapper = wrappers.get(index)
            wrapper.isSelected = isAllSelected
            wrappers[index] = wrapper
        }
        adapter?.notifyDataSetChanged()
        selectedCount = if (isAllSelected) wrappers.size else 0
        setSelectedAllStatus()
        setTitle(actionMode)
    }

    /**
     * With 3 of 3 selected the selected icon shows; with 2 of 3 the unselected one does. Removal
     * is enabled only when at least one item is selected.
     */
    private fun setSelectedAllStatus() {
        val wrappers = localItemWrappers
        if (wrappers == null || wrappers.isEmpty()) return
        if (wrappers?.size == selectedCount) {
            iv_select.visibility = View.VISIBLE
            iv_unselect.visibility = View.GONE
        } else {
            iv_select.visibility = View.GONE
            iv_unselect.visibility = View.VISIBLE
        }
        remove_layout.isEnabled = selectedCount > 0
    }

    /**
     * A long press outside select mode opens the action mode and then marks the pressed item,
     * counting it as selected.
     */
    override fun onItemLongClick(item: LocalItemWrapper?, position: Int) {
        val wrappers = localItemWrappers
        if (wrappers == null || wrappers.isEmpty()) return
        // Starting the action mode switches into select mode before the item is marked.
        if (!isSelectMode) actionMode = startSupportActionMode(deleteModeCallback!!)
        if (isSelectMode) {
            val wrapper = wrappers.get(position)
            wrapper.isSelected = true
            selectedCount += 1
            setTitle(actionMode)
            setSelectedAllStatus()
            wrappers[position] = wrapper
            adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Tapping in select mode toggles the item and moves the count to match, e.g. 2 selected and
     * tapping a selected item leaves 1.
     */
    override fun onItemClick(item: LocalItemWrapper?, position: Int) {
        val wrappers = localItemWrappers
        if (wrappers == null || wrappers.isEmpty()) return
        if (isSelectMode) {
            val wrapper = wrappers.get(position)
            wrapper.isSelected = !wrapper.isSelected
            if (wrapper.isSelected) selectedCount += 1 else selectedCount -= 1
            setTitle(actionMode)
            setSelectedAllStatus()
            wrappers[position] = wrapper
            adapter?.notifyItemChanged(position)
        } else {
            // Outside select mode a tap opens the detail screen. The position indexes
            // localItems, which holds the same items in the same order as the wrappers.
            LocalDetailActivity.start(this, localItems, position, 12)
        }
    }

    /**
     * Entering select mode keeps each item's selected flag; leaving clears every flag along with
     * the edit mode.
     */
    private fun updateListSelectMode() {
        val wrappers = localItemWrappers
        if (wrappers == null || wrappers.isEmpty()) return
        for (i in 0 until wrappers.size) {
            val wrapper = wrappers.get(i)
            wrapper.isEditMode = isSelectMode
            if (!isSelectMode)
                wrapper.isSelected = isSelectMode
            wrappers[i] = wrapper
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * isSelectMode is cleared before updateListSelectMode so selections are wiped, and setTitle
     * then writes the counted toolbar title. generateLocalItems makes localItems match the
     * wrappers that remain after a deletion.
     */
    private fun exitSelectMode() {
        bottom_layout.visibility = View.GONE
        isSelectMode = false
        updateListSelectMode()
        selectedCount = 0
        setTitle(actionMode)
        generateLocalItems()
    }

    /**
     * Works on a copy of the wrappers; the count deleted is the drop in the copy's size across
     * deleteSelected, e.g. 7 before and 4 after gives 3.
     */
    private fun deleteFiles() {
        if (localItemWrappers == null || localItemWrappers.isNullOrEmpty()) return
        val localWrappers = ArrayList(localItemWrappers!!)
        val originalSize = localWrappers.size
        LocalVideoScanner.getInstance().deleteSelected(localWrappers)
        val wrappersSize = localWrappers.size
        mUIHandler.post(Runnable {
            if (!ActivityUtils.isContextAlive(this@MyDownloadActivity)) return@Runnable
            // Finishing the action mode at the end triggers exitSelectMode, which rebuilds
            // localItems from this new list.
            localItemWrappers = localWrappers
            adapter?.items = localWrappers
            adapter?.notifyDataSetChanged()
            val deletionCount = originalSize - wrappersSize
            ToastUtils.showToast(
                resources.getQuantityString(
                    R.plurals.videos_deleted,
                    deletionCount, deletionCount
                )
            )
            if (localItemWrappers == null || localItemWrappers!!.isEmpty()) {
                no_data_layout.visibility = View.VISIBLE
                deleteMenuItem?.isVisible = false
            } else {
                no_data_layout.visibility = View.GONE
                deleteMenuItem?.isVisible = true
            }
            actionMode?.finish()
        })
    }

    /**
     * Leaves localItems unchanged when there are no wrappers; otherwise copies each wrapper's item
     * in order, so positions line up again.
     */
    private fun generateLocalItems() {
        val wrappers = localItemWrappers
        if (wrappers == null || wrappers.isEmpty()) return
        if (localItems == null) {
            localItems = ArrayList()
        } else {
            localItems!!.clear()
        }
        for (i in 0 until wrappers.size) {
            localItems?.add(wrappers.get(i).localItem)
        }
    }
}
