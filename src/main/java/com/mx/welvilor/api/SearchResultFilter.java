/*
 * Cleans search responses before they reach the caller. processResult casts the raw result to
 * BaseSearchBean and passes it to filterSearchResults. That method walks a feed list and removes
 * null items and items whose isSupportFormat is false. It also copies a query id onto each item it
 * keeps. Only video results and the videos section of general results are touched, and every other
 * bean comes back unchanged.
 */
package com.mx.welvilor.api;

import com.mx.welvilor.module.BaseSearchBean;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.SearchGeneralBean;
import com.mx.welvilor.module.SearchVideosBean;
import com.mx.welvilor.utils.CollectionUtils;

import java.util.Iterator;
import java.util.List;

public abstract class SearchResultFilter extends BaseResultHandler {

    public BaseSearchBean filterSearchResults(BaseSearchBean data) {
        if (data == null) {
            return data;
        }
        if (data instanceof SearchVideosBean) {
            List<FeedItem> list = ((SearchVideosBean) data).feeds;
            if (CollectionUtils.isEmpty(list)) {
                return data;
            }
            Iterator<FeedItem> it = list.iterator();
            while (it.hasNext()) {
                FeedItem item = it.next();
                if (item == null || !item.isSupportFormat()) {
                    // Removing through the iterator lets the list shrink during the walk without a
                    // ConcurrentModificationException; the bean's own list is edited, not a copy.
                    it.remove();
                    continue;
                }
                item.queryId = data.queryId;
            }
        } else if (data instanceof SearchGeneralBean) {
            SearchGeneralBean generalBean = (SearchGeneralBean) data;
            SearchVideosBean videosBean = generalBean.videosBean;
            if (videosBean != null && !CollectionUtils.isEmpty(videosBean.feeds)) {
                Iterator<FeedItem> it = videosBean.feeds.iterator();
                while (it.hasNext()) {
                    FeedItem item = it.next();
                    if (item == null || !item.isSupportFormat()) {
                        it.remove();
                        continue;
                    }
                    // Items here take the query id of the nested videos bean, not the outer
                    // general bean's.
                    item.queryId = videosBean.queryId;
                }
            }
        }
        return data;
    }

    @Override
    public Object processResult(Object result) {
        // A result that is not a BaseSearchBean throws ClassCastException here; a null result
        // passes the cast and is returned as null.
        BaseSearchBean searchBean = (BaseSearchBean) result;
        filterSearchResults(searchBean);
        return searchBean;
    }
}
