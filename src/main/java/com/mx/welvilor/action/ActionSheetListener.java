package com.mx.welvilor.action;

import android.content.Intent;

/**
 * The sheet passes itself in, so one listener can serve several sheets.
 */
public interface ActionSheetListener {
    void onSheetActionSelected(ActionSheetFragment sheet, ActionItem action);

    void onSheetPermissionsResult(ActionSheetFragment sheet, int requestCode, String[] permissions, int[] grantResults);

    void onSheetActivityResult(ActionSheetFragment sheet, int requestCode, int resultCode, Intent data);
}
