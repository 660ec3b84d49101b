/*
 * Receives an ActionSheetFragment's item clicks. The permission and activity result methods have
 * default bodies that pass the call to ActionSheetDispatch, so an implementer has to write only
 * onSheetActionSelected.
 */
package com.mx.welvilor.action;

import android.content.Intent;

public interface ActionSheetListener {
    void onSheetActionSelected(ActionSheetFragment sheet, ActionItem action);

    default void onSheetPermissionsResult(ActionSheetFragment sheet, int requestCode, String[] permissions, int[] grantResults) {
        ActionSheetDispatch.dispatchPermissionsResult(this, sheet, requestCode, permissions, grantResults);
    }

    default void onSheetActivityResult(ActionSheetFragment sheet, int requestCode, int resultCode, Intent data) {
        ActionSheetDispatch.dispatchActivityResult(this, sheet, requestCode, resultCode, data);
    }
}
