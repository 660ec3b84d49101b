/*
 * Builds and shows an AlertDialog that lists CommonSelectBean items in a RecyclerView. It is set
 * up through chained setters, each of which stores a value and returns the same instance. show()
 * inflates the layout, binds the list and the close icon, then creates and shows the dialog.
 * Tapping an item reports its index and dismisses the dialog, and a divider is drawn above each
 * visible row.
 */
package com.mx.welvilor.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.welvilor.BaseApp
import com.next.innovation.takatak.lite.R
import com.mx.welvilor.listener.OnIndexChangeListener
import com.mx.welvilor.module.CommonSelectBean
import com.mx.welvilor.view.CommonSelectListItemBinder
import me.drakeet.multitype.MultiTypeAdapter

/** The profile editor names this dialog CommonSelectDialog. */
typealias CommonSelectDialog = CommonSelectListDialog

class CommonSelectListDialog {
    private var context: Context? = null
    /**
     * Assigned in show() only after bindView has run. The click handlers read it when tapped, so
     * by then it holds the dialog being shown.
     */
    private var dialog: AlertDialog? = null

    // editList表示需要编辑的信息
    private var editList: List<CommonSelectBean>? = null
    /**
     * show() passes this to bindView as hideClose, so true hides the close icon. The dialog can
     * still be cancelled by back press or an outside touch whatever this value is.
     */
    private var cancelable = false
    private var listener: OnIndexChangeListener? = null

    fun setContext(context: Context): CommonSelectListDialog {
        this.context = context
        return this
    }

    fun show(): CommonSelectListDialog {
        // Throws a NullPointerException when setContext was not called. setEditList must also have
        // been called first, or bindView throws on editList!!.
        val context = this.context ?: throw NullPointerException("Context can not be null")
        val builder = AlertDialog.Builder(context)
        val contentView = getContentView(context)
        bindView(contentView,cancelable)
        builder.setView(contentView)
        val alert = builder.create()
        dialog = alert
        alert.setCancelable(true)
        alert.setCanceledOnTouchOutside(true)
        // Makes the window background transparent, so no default dialog frame shows behind the
        // inflated layout.
        alert.window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent))
        alert.show()
        return this
    }

    fun setListener(commonSelectListener: OnIndexChangeListener): CommonSelectListDialog {
        this.listener = commonSelectListener
        return this
    }

    fun setEditList(editList: List<CommonSelectBean>): CommonSelectListDialog {
        this.editList = editList
        return this
    }

    fun setCancelable(cancelable: Boolean): CommonSelectListDialog {
        this.cancelable = cancelable
        return this
    }


    private fun bindView(view: View,hideClose: Boolean) {

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(view.context)

        // Wraps the list passed to setEditList. The binder's callback below receives an index,
        // forwards it to the listener if one is set, and then dismisses the dialog.
        val adapter = MultiTypeAdapter(editList!!)
        adapter.register(
            CommonSelectBean::class.java,
            CommonSelectListItemBinder(object : OnIndexChangeListener {
                override fun onIndexChanged(index: Int) {
                    listener?.onIndexChanged(index)
                    dialog?.dismiss()
                }
            })
        )
        recyclerView.addItemDecoration(SelectListItemDecoration())
        recyclerView.adapter = adapter

        val ivClose = view.findViewById<View>(R.id.iv_close)
        if (hideClose) {
            ivClose.visibility = View.GONE
        } else {
            ivClose.visibility = View.VISIBLE
            ivClose.setOnClickListener {
                dialog?.dismiss()
            }
        }
    }

    @LayoutRes
    protected fun defaultLayout(): Int {
        return R.layout.dialog_select_list
    }

    private fun getContentView(context: Context): View {
        // Inflated without a parent. The view only gets a parent when the AlertDialog attaches it
        // through setView.
        val view = LayoutInflater.from(context).inflate(defaultLayout(), null)

        return view
    }

    /**
     * Draws a line along the top edge of each laid-out row, inset by dp8 on both sides. For
     * example, a parent width of 1080 px with dp8 = 24 px gives a line from x 24 to x 1056 at the
     * row's y.
     */
    inner class SelectListItemDecoration : RecyclerView.ItemDecoration() {
        private val dividerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        init {
            // Stroke width and colour are read from the application context once, when the
            // decoration is created.
            dividerPaint.strokeWidth = BaseApp.getContext().resources.getDimension(R.dimen.dp1)
            dividerPaint.color = BaseApp.getContext().resources.getColor(R.color.black_a10)
        }
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val padding = BaseApp.getContext().resources.getDimension(R.dimen.dp8)
            // only attached children can be drawn; the adapter may hold more items than are laid out
            for (i in 0 until parent.childCount) {
                val view = parent.getChildAt(i)
                c.drawLine(padding, view.y, parent.width - padding, view.y, dividerPaint)
            }
        }
    }


}
