/*
 * Supplies the primary and secondary lists that ActionSheetFragment.newInstance stores in the
 * sheet's arguments.
 */
package com.mx.welvilor.action;

import java.util.ArrayList;

public interface ActionSource {
    ArrayList<ActionItem> getPrimaryItems();

    ArrayList<ActionItem> getSecondaryItems();
}
