/*
 * Chain variant that loads a node by calling load on its ad, ignoring the refresh flag.
 */
package com.torvitec.monetize.v2.chain;

import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdQueue;

public class ReleasingAdProcessor<T extends Ad2> extends AdChain<T> {

    ReleasingAdProcessor(AdQueue<T> head) {
        super(head);
    }

    @Override
    protected void loadNode(AdNode<T> node, boolean refresh) {
        node.ad.load();
    }
}
