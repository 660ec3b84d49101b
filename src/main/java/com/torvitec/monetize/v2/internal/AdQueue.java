/*
 * Keeps ad nodes in a singly linked list with head and tail pointers, appending at the tail and
 * scanning from the head.
 */
package com.torvitec.monetize.v2.internal;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.panel.AdView;

public class AdQueue<T extends Ad2> {

    private AdNode<T> head;
    private AdNode<T> tail;

    protected void append(AdNode<T> node) {
        // next is cleared first so the appended node ends the list even if it was linked elsewhere
        // before.
        AdNode<T> last = node;
        last.next = null;

        if (head == null) {
            head = last;
            tail = last;
        } else {
            tail.next = last;
            tail = last;
        }
    }

    /**
     * Returns null when no node's ad reports isLoaded or the queue is empty.
     */
    public T firstLoaded() {
        AdNode<T> n = head;
        while (n != null) {
            if (n.ad.isLoaded()) {
                return n.ad;
            }

            n = n.next;
        }

        return null;
    }

    public AdNode<T> getHead() {
        return head;
    }

    protected AdNode<T> findPending() {

        AdNode<T> node = getHead();
        while (node != null) {
            if (node.ad instanceof AdView) {

                if (!((AdView) node.ad).isClosed()) {
                    return node;
                }
            }

            node = node.next;
        }

        return null;
    }
}
