/*
 * Holds a list footer's display state, 0 by default or one of the three constants, plus the text
 * shown only when the state is STATE_TEXT.
 */
package com.mx.welvilor.list.loadmore;

public class LoadMoreState {

    public static final int STATE_LOADING = 1;
    public static final int STATE_TEXT = 2;
    public static final int STATE_FAILED = 3;
    private String text;
    private int state = 0;

    public String getText() {
        return text;
    }

    public int getState() {
        return state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
    }
}
