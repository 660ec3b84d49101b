/*
 * Shows toasts from string resources or plain text with the application context, posting the work
 * through BaseApp.runOnMain. Every public show method ends in showToastInternal, which calls
 * fixToastHandler on each toast before showing it. On API 24 and 25 that swaps the handler inside
 * the toast's mTN object for a ToastHandler that forwards messages to the original but catches
 * exceptions thrown during dispatch.
 */
package com.mx.welvilor.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.mx.welvilor.BaseApp;

import java.lang.reflect.Field;

public class ToastUtils {
    public static void fixToastHandler(Toast toast) {
        // Only API levels 24 and 25 are patched. Any reflection failure is printed and leaves the
        // toast unchanged, because the handler is replaced only as the last step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Field tn = toast.getClass().getDeclaredField("mTN");
                if (tn == null) return;
                tn.setAccessible(true);
                Object value = tn.get(toast);
                if (value == null) return;
                Field handler = value.getClass().getDeclaredField("mHandler");
                if (handler == null) return;
                handler.setAccessible(true);
                Handler mHandler = (Handler) handler.get(value);
                // The original handler is read first so the wrapper can forward handleMessage to
                // it.
                handler.set(value, new ToastHandler(mHandler));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the toast's handler so exceptions thrown while dispatching are swallowed.
     */
    public static class ToastHandler extends Handler {

        private Handler target;

        /**
         * Built with Handler's no-argument constructor, so the wrapper uses the looper of the
         * thread that calls fixToastHandler.
         */
        ToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }


    public static void showToast(@StringRes final int resId) {
        showToast(resId, false);
    }

    /**
     * formatArgs fill the resource's format placeholders through Context.getString, and the toast
     * is always short.
     */
    public static void showFormattedToast(@StringRes final int resId, final Object... formatArgs) {
        Context context = BaseApp.getAppContext();
        showToastInternal(context, context.getString(resId, formatArgs), false);
    }

    public static void showToast(@StringRes final int resId, final boolean lengthLong) {
        Context context = BaseApp.getAppContext();
        showToastInternal(context, context.getString(resId), lengthLong);
    }

    public static void showToast(String message) {
        showToast(message,false);
    }

    public static void showToast(final String message,final boolean lenthLong) {
        showToastInternal(BaseApp.getAppContext(),message,lenthLong);
    }

    private static void showToastInternal(Context context, final String message, final boolean lengthLong) {
        if (TextUtils.isEmpty(message))
            return;
        final Context toastCtx;
        // Any context that is not an Application is replaced by BaseApp's app context, and null or
        // empty messages return before anything is posted.
        if (!(context instanceof Application)) {
            context = BaseApp.getAppContext();
        }
        toastCtx = context;
        BaseApp.runOnMain(()->{
                    if (lengthLong) {
                        Toast toast = Toast.makeText(toastCtx, message, Toast.LENGTH_LONG);
                        fixToastHandler(toast);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(toastCtx, message, Toast.LENGTH_SHORT);
                        fixToastHandler(toast);
                        toast.show();
                    }
        });
    }
}
