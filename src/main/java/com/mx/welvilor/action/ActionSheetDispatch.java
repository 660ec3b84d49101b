/*
 * Default handlers behind ActionSheetListener's result callbacks. Both bodies are empty, so those
 * results have no effect unless a listener overrides the defaults.
 */
package com.mx.welvilor.action;

import android.content.Intent;

public final class ActionSheetDispatch {
    public static void dispatchActivityResult(ActionSheetListener listener, ActionSheetFragment sheet, int requestCode, int resultCode, Intent data) {
    }

    public static void dispatchPermissionsResult(ActionSheetListener listener, ActionSheetFragment sheet, int requestCode, String[] permissions,
                                                 int[] grantResults) {
    }
}
