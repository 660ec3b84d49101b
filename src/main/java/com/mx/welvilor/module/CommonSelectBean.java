package com.mx.welvilor.module;

/**
 * One row of a select list: the value reported when picked and the string resource of its title.
 */
public class CommonSelectBean {
    public int selectType;
    public int selectTitle;

    public CommonSelectBean(int selectType, int selectTitle) {
        this.selectType = selectType;
        this.selectTitle = selectTitle;
    }
}
