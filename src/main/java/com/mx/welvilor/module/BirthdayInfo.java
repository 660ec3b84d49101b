/*
 * Holds a birthday Date and a flag marking it hidden, each read and written through plain
 * accessors; nothing here rejects a null date.
 */
package com.mx.welvilor.module;

import java.util.Date;

public class BirthdayInfo {
    private Date birthday;
    private boolean hideBirthday;

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public boolean isHideBirthday() {
        return hideBirthday;
    }

    public void setHideBirthday(boolean hideBirthday) {
        this.hideBirthday = hideBirthday;
    }
}
