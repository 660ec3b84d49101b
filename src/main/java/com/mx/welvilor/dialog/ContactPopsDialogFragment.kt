/*
 * Shows a centred dialog fragment with no dimming behind it and two buttons, Allow and Cancel.
 * create() builds it with a source value for analytics and an Allow callback. showDialog()
 * registers it with DialogHelper under "contact_pop", logs the shown event and displays it. Allow
 * runs the callback, logs agreement and removes the fragment, and on any dismissal the cancel
 * event is logged and the registration is removed.
 */
package com.mx.welvilor.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.next.innovation.takatak.lite.R.id as ResourceIds
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.DialogHelper
import com.mx.welvilor.utils.FragmentUtils
import com.next.innovation.takatak.lite.R

/** The home shell names this dialog ContactPermissionDialogFragment. */
typealias ContactPermissionDialogFragment = ContactPopsDialogFragment

class ContactPopsDialogFragment: DialogFragment() {

    companion object {
        /**
         * Use this factory so that listener is set. Clicking Allow with listener unset runs no
         * caller action.
         */
        fun create(source:String?,listener:() -> Unit):ContactPopsDialogFragment{
            return ContactPopsDialogFragment().apply {
                this.source = source
                setAllowListener(listener)

            }
        }
    }


    /**
     * Passed to every analytics call. create() may replace the empty default with null.
     */
    private var source:String? = ""

    /**
     * Stays uninitialized when the fragment is built without create or setAllowListener, so the
     * Allow handler checks isInitialized before invoking it.
     */
    private lateinit var listener:() -> Unit

    fun dismissDialog(){
        FragmentUtils.removeFragmentSafely(parentFragmentManager,this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached. The custom theme styles this plain
        // Dialog, which replaces the default one.
        return Dialog(context!!, R.style.CustomDialogTheme)
    }

    /**
     * Runs on any dismissal of the dialog, not only after the Cancel button. It removes the
     * "contact_pop" entry that showDialog added.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        WelvilorAnalyticsLogger.logContactPopupCancel(source)
        DialogHelper.removePopDialog("contact_pop")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_contact_friends,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatTextView>(ResourceIds.dialog_allow).setOnClickListener {
            if (::listener.isInitialized) listener.invoke()
            WelvilorAnalyticsLogger.logContactPopupAgree(source)
            dismissDialog()
        }
        requireView().findViewById<AppCompatTextView>(ResourceIds.dialog_cancel).setOnClickListener {
            dismissDialog()
        }

        // An outside touch dismisses the dialog. The window wraps its content, is centred, and has
        // no dim behind it.
        dialog?.apply {
            setCanceledOnTouchOutside(true)
            window?.apply {
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT)
                val lp = attributes
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.dimAmount = 0.0f
                setGravity(Gravity.CENTER)
            }
        }
    }

    fun showDialog(fm: FragmentManager?){
        // With no FragmentManager, nothing is registered, logged or shown.
        if(fm == null) return
        DialogHelper.addPopDialog("contact_pop")
        WelvilorAnalyticsLogger.logContactPopupShown(source)
        FragmentUtils.showFragment(fm,this, "contact_pop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setAllowListener(listener:() -> Unit){
        this.listener = listener
    }
}
