/*
 * Marker interface with no members; CashAccountVerifier checks which sub-interface an instance
 * implements.
 */
package com.mx.welvilor.cash.base;

public interface CashView {
}
