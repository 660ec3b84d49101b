package com.mx.welvilor.module;

/**
 * A local item as a row of the downloads list, with its selection state.
 */
public class LocalItemWrapper {
    public LocalStatusItem localItem;
    public boolean isSelected;
    public boolean isEditMode;

    public LocalItemWrapper(LocalStatusItem localItem) {
        this.localItem = localItem;
    }
}
