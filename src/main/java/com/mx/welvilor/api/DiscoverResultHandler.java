/*
 * Post-processes a discovery response before delivery. processResult runs processDiscoverBean on
 * the same object, which removes null cards and null feed items in place and stamps request ids.
 * Each id is the MD5 of "<current millis>_<bean hash>". Every card gets the bean-level id, and the
 * feeds of each card get one id computed while that card is visited.
 */
package com.mx.welvilor.api;

import com.mx.welvilor.module.DiscoverBean;
import com.mx.welvilor.module.FeedCard;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.utils.Md5Utils;

import java.util.Iterator;

public abstract class DiscoverResultHandler extends BaseResultHandler<DiscoverBean> {

    public DiscoverBean processDiscoverBean(DiscoverBean discoverBean) {
        // A null bean, or one with neither banners nor cards, is returned untouched with no id
        // work.
        if (discoverBean == null || (discoverBean.banners == null && discoverBean.cards == null)) {
            return discoverBean;
        }

        String beanRequestId = Md5Utils.md5(String.format("%s_%s", System.currentTimeMillis(), discoverBean.hashCode()));

        // a response may carry banners only
        if (discoverBean.cards == null) {
            return discoverBean;
        }

        // Removing through the iterator drops nulls during the walk without a
        // ConcurrentModificationException.
        Iterator<FeedCard> cardIterator = discoverBean.cards.iterator();
        while (cardIterator.hasNext()) {
            FeedCard card = cardIterator.next();
            if (card == null) {
                cardIterator.remove();
                continue;
            }
            // Recomputed per card from the current time, so cards processed in different
            // milliseconds give their feeds different ids.
            String cardRequestId = Md5Utils.md5(String.format("%s_%s", System.currentTimeMillis(), discoverBean.hashCode()));
            Iterator<FeedItem> feedIterator = card.feeds.iterator();
            while (feedIterator.hasNext()) {
                FeedItem feedItem = feedIterator.next();
                if (feedItem == null) {
                    feedIterator.remove();
                    continue;
                }
                feedItem.requestId = cardRequestId;
            }
            card.requestId = beanRequestId;
        }
        return discoverBean;
    }

    @Override
    public DiscoverBean processResult(DiscoverBean result) {
        DiscoverBean bean = result;
        // processDiscoverBean edits the bean in place, so its return value is not needed.
        processDiscoverBean(bean);
        return bean;
    }
}
