/*
 * Describes one action: its id, icon and title resources, and whether it can be chosen. It is
 * Parcelable so that lists of items can travel in fragment arguments and be rebuilt from them.
 */
package com.mx.welvilor.action;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ActionItem implements Parcelable {
    @DrawableRes
    private final int iconRes;
    @StringRes
    private final int titleRes;
    private final int actionId;
    private final boolean enabled;

    /**
     * Items built without a flag are enabled.
     */
    public ActionItem(int actionId, @DrawableRes int iconRes, @StringRes int titleRes) {
        this(actionId, iconRes, titleRes, true);
    }

    public ActionItem(int actionId, @DrawableRes int iconRes, @StringRes int titleRes, boolean enabled) {
        this.actionId = actionId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.enabled = enabled;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: actionId, iconRes, titleRes,
     * then the enabled byte. Any other order would swap values.
     */
    protected ActionItem(Parcel in) {
        this.actionId = in.readInt();
        this.iconRes = in.readInt();
        this.titleRes = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getActionId() {
        return actionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.actionId);
        parcel.writeInt(this.iconRes);
        parcel.writeInt(this.titleRes);
        // The boolean is stored as a byte. 1 means enabled, and any nonzero byte reads back as
        // enabled.
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Bundle.getParcelableArrayList uses this to rebuild the items from the fragment arguments.
     */
    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel parcel) {
            return new ActionItem(parcel);
        }

        @Override
        public ActionItem[] newArray(int i) {
            return new ActionItem[i];
        }
    };
}
