package com.mx.welvilor.cash.bean;

import java.util.List;

/**
 * The cash history entries of one month, shown as one card under the month's title.
 */
public class CashHistoryCardList {
    private final String ts;
    private final List<CashHistory> cards;

    public CashHistoryCardList(String ts, List<CashHistory> cards) {
        this.ts = ts;
        this.cards = cards;
    }

    public String getTs() {
        return ts;
    }

    public List<CashHistory> getCards() {
        return cards;
    }
}
