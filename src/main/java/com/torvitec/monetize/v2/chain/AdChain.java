/*
 * Walks the linked list of ad nodes held by an AdQueue to answer state questions, dismiss showable
 * views after an impression and pick the ad to display. create picks the concrete chain, and
 * handleLoad pushes config to the nodes before a subclass starts loading through loadNode. The
 * base queries re-read the queue head through getFirstNode on each call, so their results follow
 * whatever the queue holds at that moment.
 */
package com.torvitec.monetize.v2.chain;

import com.torvitec.monetize.ConfigListener;
import com.torvitec.monetize.HeaderSource;
import com.torvitec.monetize.v2.Ad2;
import com.torvitec.monetize.v2.AdListener;
import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.internal.AdNode;
import com.torvitec.monetize.v2.internal.AdQueue;
import com.torvitec.monetize.v2.panel.AdView;

import org.json.JSONObject;

public abstract class AdChain<T extends Ad2> {
    AdQueue<T> source;
    AdListener<AdNode<T>> head;

    AdChain(AdQueue<T> source) {
        this.source = source;
    }

    AdChain(AdQueue<T> source, AdListener<AdNode<T>> head) {
        this.source = source;
        this.head = head;
    }

    AdNode<T> getFirstNode() {
        return source.getHead();
    }

    /**
     * With priorityQueue false, the child listener and config are ignored and the chain is built
     * from the queue alone.
     */
    public static <T extends Ad2> AdChain<T> create(boolean priorityQueue, AdQueue<T> queue, AdListener<AdNode<T>> child, JSONObject config) {
        if (priorityQueue) {
            return new PriorityAdChain<>(queue, child, config);
        } else {
            return new ReleasingAdProcessor<>(queue);
        }
    }

    /**
     * Returns false at the first node that is loading or holds a loaded ad that still counts as
     * usable; a loaded view that was already shown does not block emptiness. Example: a loaded,
     * unshown AdView with canShow true gives true only when canShowNotRequired is true, while with
     * canShow false it gives false either way.
     */
    public boolean isEmpty(boolean canShowNotRequired) {
        AdNode<T> head = getFirstNode();
        while (head != null) {
            if (head.ad instanceof AdView) {
                if (head.ad.isLoading()) return false;
                if (head.ad.isLoaded()) {
                    if (!((AdView) head.ad).isShown()) {
                        if (!canShowNotRequired) return false;
                        if (!((AdView) head.ad).canShow()) return false;
                    }
                }
            } else if (head.ad.isLoading() || head.ad.isLoaded()) return false;
            head = head.next;
        }


        return true;
    }


    public boolean hasLoaded() {
        AdNode<T> head = getFirstNode();
        while (head != null) {
            if (head.ad.isLoaded()) return true;
            head = head.next;
        }

        return false;
    }

    /**
     * Here ready means some node is still loading, not that any ad has finished loading.
     */
    public boolean isReady() {
        AdNode<T> head = getFirstNode();
        while (head != null) {
            if (head.ad.isLoading()) return true;
            head = head.next;
        }
        return false;
    }

    /**
     * Only loaded views whose canShow is true are dismissed; non-view ads and other views stay as
     * they are.
     */
    public void markImpressed() {
        AdNode<T> head = getFirstNode();
        while (head != null) {
            if (head.ad instanceof AdView && head.ad.isLoaded()) {
                if (((AdView) head.ad).canShow())
                    head.ad.dismiss(Reason.IMPRESSED);
            }
            head = head.next;
        }
    }

    /**
     * Config has to reach the nodes before they load, so applyConfig runs before loadNode.
     */
    public final void handleLoad(AdNode<T> head, boolean consuming, HeaderSource mxTokenProvider) {
        applyConfig(head, mxTokenProvider);
        loadNode(head, consuming);
    }

    /**
     * Walks from the node passed in to the end of the list, not from the queue head.
     */
    public void applyConfig(AdNode head, HeaderSource mxTokenProvider) {
        while (head != null) {
            if (head.ad instanceof ConfigListener) {
                ((ConfigListener) head.ad).onConfigReady(mxTokenProvider);
            }
            head = head.next;
        }
    }

    protected abstract void loadNode(AdNode<T> head, boolean consuming);

    /**
     * A loaded non-view ad, or a loaded view that is neither shown nor showable, is returned at
     * once. Otherwise the first showable view beats the first shown one. Example: [shown view A,
     * showable view B] returns B. If nothing is loaded, the result is null.
     */
    public T getBestAd() {
        AdNode<T> head = getFirstNode();
        T shownAd = null, playableAd = null;
        while (head != null) {
            if (head.ad.isLoaded()) {
                if (!(head.ad instanceof AdView)) return head.ad;
                if (!((AdView) head.ad).isShown() && !((AdView) head.ad).canShow()) {
                    return head.ad;
                }
                if (((AdView) head.ad).canShow() && playableAd == null) {
                    playableAd = head.ad;
                }
                if (((AdView) head.ad).isShown() && shownAd == null) {
                    shownAd = head.ad;
                }
            }
            head = head.next;
        }
        return playableAd != null ? playableAd : shownAd;
    }
}
