package com.mx.welvilor.picker.style;

/**
 * Colours of the picker's wheel text: the centred row and the rows around it.
 */
public class TimePickerStyle {
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
}
