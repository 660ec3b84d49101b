/*
 * One selectable cash-out amount in CashAccount's list. A type of "firsttime" marks the user's
 * first cash-out offer. selected is UI state that is parceled with the amount and cleared by
 * CashAccount.resetCashAmountSelect.
 */
package com.mx.welvilor.cash.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CashOutAmount implements Parcelable {

    //提现额度
    public int amount;
    public String type;//"type": "firsttime" person first cash out
    public boolean selected;//indicate selected current cash item

    public CashOutAmount() {

    }

    public boolean needShowCashOutFirstTime() {
        // This check is case-sensitive, unlike the other status checks, and a null type gives
        // false.
        return "firsttime".equals(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeString(this.type);
        // The boolean is stored as one byte, 1 or 0. The constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected CashOutAmount(Parcel in) {
        this.amount = in.readInt();
        this.type = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Creator<CashOutAmount> CREATOR = new Creator<CashOutAmount>() {
        @Override
        public CashOutAmount createFromParcel(Parcel source) {
            return new CashOutAmount(source);
        }

        @Override
        public CashOutAmount[] newArray(int size) {
            return new CashOutAmount[size];
        }
    };
}
