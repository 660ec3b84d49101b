/*
 * Loads detail feeds for a screen and publishes the outcome through two LiveData values, a loading
 * flag and a DetailResult. setParams must run before any load, because it stores the params and
 * picks the request object. loadData starts that request, and the FeedListResultHandler callback
 * posts loading false and then a result. hasMore and cancelRequest pass through to the same
 * request.
 */
package com.mx.welvilor.detail;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mx.welvilor.api.ApiCall;
import com.mx.welvilor.api.FeedListResultHandler;
import com.mx.welvilor.api.FeedLoader;
import com.mx.welvilor.module.FeedList;
import com.mx.welvilor.utils.LocationUtil;

public class DetailViewModel extends ViewModel {


    private MutableLiveData<DetailResult> resultLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    private DetailParams params;
    private ApiCall<FeedList> request;


    /**
     * Maps UN_SET to 0: fromType -1 gives 0, while 27 stays 27.
     */
    private int getFromTypeOrDefault() {
        return params.getFromType() == DetailParams.UN_SET ? 0 : params.getFromType();
    }

    /**
     * Picks a SingleFeedManager for single params, a FeedLoader keyed by id when a card type is
     * set, and otherwise a FeedLoader keyed only by source type. Source type 27 also gets the
     * location and the nearby cursor from LocationUtil.
     */
    public void setParams(DetailParams params) {
        this.params = params;
        if (params.isSingle()) {
            request = new SingleFeedManager(params);
        } else if (!TextUtils.isEmpty(params.getCardType())) {
            request = new FeedLoader(params.getId(), getFromTypeOrDefault(), params);
        } else {
            request = new FeedLoader(getFromTypeOrDefault(), params);
            if (params.getFromType() == 27) {
                ((FeedLoader)request).setLocationParam(params.getLocation(), LocationUtil.Companion.getNearbyNext());
            }
        }
    }

    public MutableLiveData<DetailResult> getResultLiveData() {
        // Created on first access. The load callbacks use this getter as well, so a value posted
        // before the UI observes still goes to the instance the UI later receives.
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
        }
        return loadingLiveData;
    }

    public boolean hasMore() {
        return request != null && request.hasMore();
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Only single or card-type params trigger a load here, always with loadMore false.
     */
    public void loadMore() {
        if (params.isSingle()) {
            loadData(false);
        } else if (!TextUtils.isEmpty(params.getCardType())) {
            loadData(false);
        }
    }

    /**
     * Loading true is posted only for single or card-type params, but loading false is posted on
     * every result. postValue may be called from a background thread, and LiveData delivers the
     * value on the main thread.
     */
    public void loadData(boolean loadMore) {
        if (params.isSingle()) {
            getLoadingLiveData().postValue(true);
        } else if (!TextUtils.isEmpty(params.getCardType())) {
            getLoadingLiveData().postValue(true);
        }
        // The location and nearby cursor are set again before each request for source type 27, so
        // the latest LocationUtil value is sent with every load.
        if (params.getFromType() == 27) {
            ((FeedLoader)request).setLocationParam(params.getLocation(), LocationUtil.Companion.getNearbyNext());
        }
        // The loadMore argument is captured by the handler and copied into each result, so the UI
        // can tell an appended page from a refresh.
        request.onResult(loadMore, new FeedListResultHandler(params) {

            @Override
            public void onSuccess(FeedList result) {
                handleSuccess(result);
            }

            public void handleSuccess(FeedList list) {
                getLoadingLiveData().postValue(false);
                // hasFeeds is true whenever both the list and its feeds field are non-null, so an
                // empty feeds collection still counts as true.
                DetailResult.Builder builder = DetailResult
                        .newBuilder()
                        .setLoadMore(loadMore)
                        .setFeedList(list)
                        .setHasFeeds(list != null && list.feeds != null);

                getResultLiveData().postValue(builder
                        .build());
            }

            @Override
            public void onError(int status, String error) {
                // An error posts a result with no feed list, the error text and hasFeeds false,
                // keeping the same loadMore flag.
                getLoadingLiveData().postValue(false);
                getResultLiveData().postValue(DetailResult.newBuilder()
                        .setLoadMore(loadMore)
                        .setErrorMessage(error)
                        .setHasFeeds(false)
                        .build());
            }
        });
    }

}
