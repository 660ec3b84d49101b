package com.mx.welvilor.module;

/**
 * A local status item saved to the downloads, with its position in the list it was shown in.
 */
public class LocalDownloadEvent {
    private final LocalStatusItem localStatusItem;
    private final int position;

    public LocalDownloadEvent(LocalStatusItem localStatusItem, int position) {
        this.localStatusItem = localStatusItem;
        this.position = position;
    }

    public LocalStatusItem getLocalStatusItem() {
        return localStatusItem;
    }

    public int getPosition() {
        return position;
    }
}
