package com.mx.welvilor.picker.listener;

import java.util.Date;

/**
 * Called with the date shown by the wheels each time one of them settles on a new value.
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
