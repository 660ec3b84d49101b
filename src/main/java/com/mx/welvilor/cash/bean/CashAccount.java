/*
 * Holds a user's cash-out account state as parsed by Gson from the server's field names, answers
 * whether the user may cash out now, and travels between Android components as a Parcelable.
 * checkUserPayStatus combines balance, remaining daily cash-outs and remaining freeze time, while
 * getFreezeTime turns freezeTime seconds into a day or hour label. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order. The nested CashOutAmount list is
 * parceled with that class's own loader.
 */
package com.mx.welvilor.cash.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CashAccount implements Parcelable {

    public final String PAY_TYPE = "paytm";

    public int cash;
    public String note;
    @SerializedName("paytm")
    public String paytm;
    //冻结时间 秒
    @SerializedName("remain_freeze_time")
    public long remainFreezeTime;
    // 账户冻结时间
    @SerializedName("freeze_time")
    public int freezeTime;
    @SerializedName("invite_link")
    public String inviteLink;//跳转链接
    @SerializedName("imageurl")
    public String imageUrl;//图片地址
    @SerializedName("cashout_times_daily")
    public int cashOutTimesDaily;//每日体现次数
    @SerializedName("remain_cashout_times_daily")
    public int remainCashOutTimesDaily;//每日剩余体现次数
    @SerializedName("cashout_amount_list")
    public List<CashOutAmount> cashOutAmountList;

    public CashAccount() {

    }

    /**
     * 检查是否绑定paytm账号
     *
     * @return {@code true} 没绑定paytm  {@code false} 绑定paytm
     */
    public boolean checkPaytmEmpty() {
        return TextUtils.isEmpty(paytm);
    }

    /**
     * 检查余额,每日剩余体现次数和冻结时间
     *
     * @return {@code true} 可以提现
     */
    public boolean checkUserPayStatus() {

        // Each check returns false at the first failure, so cash-out is allowed only with a
        // positive balance, at least one cash-out left today, and no remaining freeze.
        if (cash <= 0) {
            return false;
        }

        if (remainCashOutTimesDaily <= 0) {
            return false;
        }

        if (remainFreezeTime > 0) {
            return false;
        }

        return true;
    }

    /**
     * 账户是否仍在冻结中
     *
     * @return {@code true} 冻结中
     */
    public boolean isRemainFreezeAccount() {

        return remainFreezeTime > 0;
    }

    public boolean needShowInviteBanner() {
        return !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(inviteLink);
    }

    public String getFreezeTime() {
        // Integer division truncates: 90000 seconds gives 1 day and "1 day ", while 7200 gives 0
        // days and falls through to "2 hours ". Anything under 3600 yields "0 hour ". The label
        // always ends with a space.
        int day = freezeTime / 60 / 60 / 24;

        if (day > 0) {
            return day + ((day > 1) ? " days " : " day ");
        }

        int hour = freezeTime / 60 / 60;

        return hour + ((hour > 1) ? " hours " : " hour ");
    }

    public void resetCashAmountSelect() {
        // Throws NullPointerException when cashOutAmountList is null, which Gson leaves it as if
        // the JSON lacks the key.
        for (CashOutAmount cash : cashOutAmountList) {
            cash.selected = false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor field by field. PAY_TYPE
        // is not written because it is a fixed value.
        dest.writeInt(this.cash);
        dest.writeString(this.note);
        dest.writeString(this.paytm);
        dest.writeLong(this.remainFreezeTime);
        dest.writeInt(this.freezeTime);
        dest.writeString(this.inviteLink);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.cashOutTimesDaily);
        dest.writeInt(this.remainCashOutTimesDaily);
        dest.writeList(this.cashOutAmountList);
    }

    protected CashAccount(Parcel in) {
        this.cash = in.readInt();
        this.note = in.readString();
        this.paytm = in.readString();
        this.remainFreezeTime = in.readLong();
        this.freezeTime = in.readInt();
        this.inviteLink = in.readString();
        this.imageUrl = in.readString();
        this.cashOutTimesDaily = in.readInt();
        this.remainCashOutTimesDaily = in.readInt();
        // readList adds into the list it is given, so an empty ArrayList is created first. The
        // class loader lets it rebuild the CashOutAmount entries.
        this.cashOutAmountList = new ArrayList<>();
        in.readList(this.cashOutAmountList, CashOutAmount.class.getClassLoader());
    }

    public static final Creator<CashAccount> CREATOR = new Creator<CashAccount>() {
        @Override
        public CashAccount createFromParcel(Parcel source) {
            return new CashAccount(source);
        }

        @Override
        public CashAccount[] newArray(int size) {
            return new CashAccount[size];
        }
    };
}
