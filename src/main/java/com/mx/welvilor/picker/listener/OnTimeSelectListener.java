package com.mx.welvilor.picker.listener;

import android.view.View;

import java.util.Date;

/**
 * Called with the picked date when the picker's confirm button is pressed.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
