package com.mx.welvilor.cash.bean;

import java.util.List;

/**
 * One page of the cash history.
 */
public class CashHistoryList {
    public List<CashHistory> list;
    public String next;
}
