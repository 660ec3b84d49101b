/*
 * Static wrappers for the app's HTTP endpoints. Each method builds a parameter map, a query
 * string, headers or a body from its arguments. It passes that, with an ApiUrls endpoint, a
 * response class and a callback, to a single HttpClient helper and returns the RequestCall the
 * helper produces. GET calls use String-valued maps, while POST calls use Object-valued maps so
 * that numbers and lists keep their types. The only state shared between calls is the
 * last_following_time preference: getFollowingFeeds writes it and getNews reads it back.
 */
package com.mx.welvilor.api;

import android.net.Uri;
import android.text.TextUtils;

import com.mx.welvilor.BaseApp;
import com.mx.welvilor.cash.bean.CashAccount;
import com.mx.welvilor.cash.bean.CashHistoryList;
import com.mx.welvilor.cash.bean.CashOutData;
import com.mx.welvilor.feed.model.FeedItemExtra;
import com.mx.welvilor.fcm.ChannelUnsubscribeList;
import com.mx.welvilor.message.module.MsgReadResponseBean;
import com.mx.welvilor.message.module.MsgResponseBean;
import com.mx.welvilor.module.AvatarBean;
import com.mx.welvilor.module.AvatarConfigBean;
import com.mx.welvilor.module.CommentListBean;
import com.mx.welvilor.module.CommentResponse;
import com.mx.welvilor.module.DiscoverBean;
import com.mx.welvilor.module.FeedItem;
import com.mx.welvilor.module.FeedList;
import com.mx.welvilor.module.FollowListBean;
import com.mx.welvilor.module.GameList;
import com.mx.welvilor.module.HashTagBean;
import com.mx.welvilor.module.LocationSuggestBean;
import com.mx.welvilor.module.MeUserInfo;
import com.mx.welvilor.module.MessageList;
import com.mx.welvilor.module.MessageOverviewList;
import com.mx.welvilor.module.News;
import com.mx.welvilor.module.PublisherBean;
import com.mx.welvilor.module.SearchFriendBean;
import com.mx.welvilor.module.SearchSuggestBean;
import com.mx.welvilor.module.UpdateCountBean;
import com.mx.welvilor.module.UpdateIdResponseBean;
import com.mx.welvilor.module.UserLocation;
import com.mx.welvilor.utils.WelvilorAnalyticsLogger;
import com.mx.welvilor.utils.SharedPrefUtils;
import com.torvitec.login.open.UserManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WelvilorApi {

    public static RequestCall getFollowingFeeds(String next, int size, String regionId, HttpClient.ResultCallback<FeedList> callback) {
        // The previous timestamp is read before the write below replaces it, so the request
        // reports the prior visit; swapping the two steps would send the current time instead.
        long lastLaunchedTime = SharedPrefUtils.getLong(BaseApp.getAppContext(), "last_following_time", 0);
        // Nothing in this class writes last_following_ntf_state, and when the key is absent the
        // request sends 0.
        int lastNtfState = SharedPrefUtils.getInt(BaseApp.getAppContext(), "last_following_ntf_state", 0);
        // The new stamp comes from HttpClient.getServerTime rather than the device clock, and it
        // is saved before the request is sent, so it advances even if the request later fails.
        SharedPrefUtils.putLong(BaseApp.getAppContext(), "last_following_time", HttpClient.getServerTime());

        Map<String, String> params = new HashMap<>();
        params.put("lastTime", String.valueOf(lastLaunchedTime));
        params.put("lastState", String.valueOf(lastNtfState));
        params.put("next", next);
        params.put("size", String.valueOf(size));
        params.put("srcfilt", regionId);

        return HttpClient.getWithParams(ApiUrls.followTabUrl, params, FeedList.class, callback);
    }

    /**
     * Sends the same next, size and srcfilt trio as getFollowingFeeds, but to ApiUrls.hotTabUrl.
     */
    public static RequestCall getFeedsWithFirstId(String next, int size, String regionId, String id, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));
        params.put("srcfilt", regionId);
        // firstid is added only for a non-empty id; a null or empty id leaves the key out
        // entirely, while next and regionId are put even when null.
        if (!TextUtils.isEmpty(id)) {
            params.put("firstid", id);
        }
        return HttpClient.getWithParams(ApiUrls.hotTabUrl, params, FeedList.class, callback);
    }

    /**
     * getFeedList, getFeedPage and getFeedByPage send the same next and size pair and differ only
     * in endpoint: likeUrl, userContentUrl and privateUrl respectively.
     */
    public static RequestCall getFeedList(String next, int size, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));

        return HttpClient.getWithParams(ApiUrls.likeUrl, params, FeedList.class, callback);
    }

    public static RequestCall getFeedItem(String id, HttpClient.ResultCallback<FeedItem> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return HttpClient.getWithParams(ApiUrls.feedUrl, params, FeedItem.class, callback);
    }

    public static RequestCall getFeedPage(String next, int size, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.userContentUrl, params, FeedList.class, callback);
    }

    /**
     * Posts the caller's map unchanged; markMessagesReadBatch does the same with the same response
     * type but against messageViewSetUrl.
     */
    public static RequestCall markMessagesRead(Map<String, Object> params, HttpClient.ResultCallback<MsgReadResponseBean> callback) {
        return HttpClient.postJsonObject(ApiUrls.messageStatusUrl, params, MsgReadResponseBean.class, callback);
    }

    public static RequestCall getMeUserInfo(HttpClient.ResultCallback<MeUserInfo> callback) {
        // A plain GET with no parameters, decoded as MeUserInfo from ApiUrls.userCountUrl.
        return HttpClient.getAsync(ApiUrls.userCountUrl, MeUserInfo.class, callback);
    }

    public static RequestCall getPublisher(String id, HttpClient.ResultCallback<PublisherBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        return HttpClient.getWithParams(ApiUrls.publisherUrl, params, PublisherBean.class, callback);
    }

    public static RequestCall searchSuggest(String query, HttpClient.ResultCallback<SearchSuggestBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", query);
        return HttpClient.getWithParams(ApiUrls.tabSearchSuggestUrl, params, SearchSuggestBean.class, callback);
    }

    /**
     * The caller's map is posted as-is to ApiUrls.userLangUrl, and no response body is decoded
     * (Void).
     */
    public static RequestCall postFeedback(Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postJsonObject(ApiUrls.userLangUrl, params, Void.class, callback);
    }

    /**
     * Although it returns an AvatarBean, this is a POST of the caller's map to
     * ApiUrls.avatarUploadUrl.
     */
    public static RequestCall getAvatar(Map<String, Object> params, HttpClient.ResultCallback<AvatarBean> callback) {
        return HttpClient.postJsonObject(ApiUrls.avatarUploadUrl, params, AvatarBean.class, callback);
    }

    public static RequestCall updateProfileField(Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postJsonObject(ApiUrls.userEditUrl, params, Void.class, callback);
    }

    /**
     * The id travels under the lower-case key takaid, next to msg, and the reply decodes as
     * UpdateIdResponseBean.
     */
    public static RequestCall updateTakaId(String msg, String takaId, HttpClient.ResultCallback<UpdateIdResponseBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("takaid", takaId);
        params.put("msg", msg);
        return HttpClient.postJsonObject(ApiUrls.accountIdUrl, params, UpdateIdResponseBean.class, callback);
    }

    public static RequestCall markMessagesReadBatch(Map<String, Object> params, HttpClient.ResultCallback<MsgReadResponseBean> callback) {
        return HttpClient.postJsonObject(ApiUrls.messageViewSetUrl, params, MsgReadResponseBean.class, callback);
    }

    /**
     * The ids string is sent as the raw request body through postBody, not wrapped in a map, so
     * the caller must already format it as the endpoint expects.
     */
    public static RequestCall postViewedFeeds(String ids, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postBody(ApiUrls.userBatchViewUrl, ids, Void.class, callback);
    }

    public static RequestCall markUninterested(String id, HttpClient.ResultCallback<Void> callback) {
        // A null or empty id returns null without sending anything, so callers must null-check the
        // returned RequestCall, and in that case their callback is never handed to HttpClient.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return HttpClient.postJsonObject(ApiUrls.uninterestUrl, params, Void.class, callback);
    }

    /**
     * Like postComment, this goes through HttpClient.postJson rather than postJsonObject, which
     * most other POSTs here use.
     */
    public static RequestCall postCommentReply(Map<String, Object> params, HttpClient.ResultCallback<CommentResponse> callback) {
        return HttpClient.postJson(ApiUrls.commentReplyUrl, params, CommentResponse.class, callback);
    }

    public static RequestCall removeContent(Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postJsonObject(ApiUrls.userContentRemoveUrl, params, Void.class, callback);
    }

    public static RequestCall markMergedMessagesViewed(HttpClient.ResultCallback<Void> callback) {
        // Uri.Builder appends merged=1 with the correct ? or & separator and encoding, and
        // postEmpty then sends the request with no body.
        return HttpClient.postEmpty(Uri.parse(ApiUrls.messageViewUrl).buildUpon().appendQueryParameter("merged", "1").build().toString(), Void.class, callback);
    }

    public static RequestCall getAvatarConfig(Map<String, Object> params, HttpClient.ResultCallback<AvatarConfigBean> callback) {
        return HttpClient.postJsonObject(ApiUrls.avatarUrl, params, AvatarConfigBean.class, callback);
    }

    public static RequestCall getChannelUnsubscribeList(HttpClient.ResultCallback<ChannelUnsubscribeList> callback) {
        return HttpClient.getAsync(ApiUrls.pushUnsubscribeListUrl, ChannelUnsubscribeList.class, callback);
    }

    /**
     * Sends the same vid and cid keys as getCommentsPage and getCommentReplies, but without next
     * or size, to ApiUrls.commentReplyTopUrl.
     */
    public static RequestCall getCommentList(String vid, String cid, HttpClient.ResultCallback<CommentListBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        return HttpClient.getWithParams(ApiUrls.commentReplyTopUrl, params, CommentListBean.class, callback);
    }

    public static RequestCall getAudioFeeds(String audioId, String next, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("audioId", audioId);
        params.put("next", next);
        return HttpClient.getWithParams(ApiUrls.bgmVideosUrl, params, FeedList.class, callback);
    }

    /**
     * The reply is decoded only as a generic JSONObject, so reading its fields is left to the
     * callback.
     */
    public static RequestCall verifyCode(String code, HttpClient.ResultCallback<JSONObject> result) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        return HttpClient.getWithParams(ApiUrls.invitationApplyUrl, params, JSONObject.class, result);
    }

    public static RequestCall updateSettings(Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postJsonObject(ApiUrls.settingsUrl, params, Void.class, callback);
    }

    public static RequestCall likeComment(Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postJsonObject(ApiUrls.commentLikeUrl, params, Void.class, callback);
    }

    /**
     * Unlike getTagFeeds, which also sends an id key, this one goes to ApiUrls.publisherFeedsUrl.
     */
    public static RequestCall getFeedsById(String id, String next, int size, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.publisherFeedsUrl, params, FeedList.class, callback);
    }

    /**
     * The msgid and event_type pair is posted to ApiUrls.messageDelSetUrl and answered with a
     * MsgResponseBean.
     */
    public static RequestCall updateMessageEvent(String msgId, String eventType, HttpClient.ResultCallback<MsgResponseBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("msgid", msgId);
        params.put("event_type", eventType);
        return HttpClient.postJsonObject(ApiUrls.messageDelSetUrl, params, MsgResponseBean.class, callback);
    }

    public static RequestCall getLocationSuggest(HttpClient.ResultCallback<LocationSuggestBean> callback) {
        return HttpClient.getAsync(ApiUrls.recommendPopupsUrl, LocationSuggestBean.class, callback);
    }

    /**
     * Sends the same msgid and event_type keys as updateMessageEvent, plus next and size, as a GET
     * to ApiUrls.messageListDetailUrl.
     */
    public static RequestCall getMessageFollowList(String msgId, String eventType, String next, int size, HttpClient.ResultCallback<FollowListBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("msgid", msgId);
        params.put("event_type", eventType);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.messageListDetailUrl, params, FollowListBean.class, callback);
    }

    public static RequestCall deleteComment(Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postJsonObject(ApiUrls.commentDeleteUrl, params, Void.class, callback);
    }

    /**
     * Returns void, and for a logged-out user it sends nothing, so the callback never fires; the
     * RequestCall from HttpClient is dropped rather than returned.
     */
    public static void getNews(HttpClient.ResultCallback<News> callback) {
        if (!UserManager.isLogin()) {
            return;
        }

        // This reads the key that getFollowingFeeds writes and never updates it, so calling
        // getNews does not advance it; before any following-feed load, 0 is sent.
        long lastLaunchedTime = SharedPrefUtils.getLong(BaseApp.getAppContext(), "last_following_time", 0);
        Map<String, String> params = new HashMap<>();
        params.put("lastTime", String.valueOf(lastLaunchedTime));
        HttpClient.getWithParams(ApiUrls.redotFollowUrl, params, News.class, callback);
    }

    public static RequestCall postComment(Map<String, Object> params, HttpClient.ResultCallback<CommentResponse> callback) {
        return HttpClient.postJson(ApiUrls.commentAddUrl, params, CommentResponse.class, callback);
    }

    public static RequestCall getCommentsPage(String vid, String cid, String next, int size, HttpClient.ResultCallback<CommentListBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.commentListUrl, params, CommentListBean.class, callback);
    }

    /**
     * The count argument is sent under the key size, exactly as getCommentsPage sends its size,
     * but to ApiUrls.commentReplyListUrl.
     */
    public static RequestCall getCommentReplies(String vid, String cid, String next, int count, HttpClient.ResultCallback<CommentListBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        params.put("cid", cid);
        params.put("next", next);
        params.put("size", String.valueOf(count));
        return HttpClient.getWithParams(ApiUrls.commentReplyListUrl, params, CommentListBean.class, callback);
    }

    public static RequestCall getHashTag(String tag, HttpClient.ResultCallback<HashTagBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        return HttpClient.getWithParams(ApiUrls.tagInfoUrl, params, HashTagBean.class, callback);
    }

    /**
     * The map is sized for its one entry, and the List goes in unconverted, which the
     * Object-valued POST map allows and the String GET maps would not.
     */
    public static RequestCall checkPhones(List<String> values, HttpClient.ResultCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("phones", values);
        return HttpClient.postJsonObject(ApiUrls.invitationContactsUrl, params, JSONObject.class, callback);
    }

    /**
     * The tag is sent under the key id to ApiUrls.publisherLikeUrl; getFeedsByTag instead sends it
     * under tag to ApiUrls.tagVideosUrl.
     */
    public static RequestCall getTagFeeds(String tag, String next, int size, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", tag);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.publisherLikeUrl, params, FeedList.class, callback);
    }

    /**
     * Uploads the file at filePath to the caller-supplied url, always labelled with
     * HttpClient.JPEG_MEDIA_TYPE whatever the file holds, and passes params straight to
     * uploadFile.
     */
    public static RequestCall postRawRequest(String url, String filePath, Map<String, String> params, HttpClient.ResultCallback<Void> callback) {
        return HttpClient.uploadFile(url, HttpClient.JPEG_MEDIA_TYPE, filePath, params, Void.class, callback);
    }

    public static RequestCall updateChannelSubscription(String channelId, boolean subscribe, HttpClient.ResultCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        // change is the Integer 1 for subscribe and -1 for unsubscribe, so true yields change=1.
        params.put("change", subscribe ? 1 : -1);
        return HttpClient.postJsonObject(ApiUrls.pushChannelUrl, params, null, callback);
    }

    /**
     * cardSize is sent as the lower-case key cardsize next to the usual next and size pair, and
     * the reply decodes as a DiscoverBean.
     */
    public static RequestCall getDiscover(String next, int size, int cardSize, HttpClient.ResultCallback<DiscoverBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));
        params.put("cardsize", String.valueOf(cardSize));
        return HttpClient.getWithParams(ApiUrls.discoveryUrl, params, DiscoverBean.class, callback);
    }

    /**
     * Posts uid to ApiUrls.followingDelUrl and hands back the raw JSONObject reply.
     */
    public static RequestCall removeFollower(String userId, HttpClient.ResultCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        return HttpClient.postJsonObject(ApiUrls.followingDelUrl, params, JSONObject.class, callback);
    }

    public static RequestCall getGameList(String next, int size, HttpClient.ResultCallback<GameList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.gamesUrl, params, GameList.class, callback);
    }

    /**
     * Sends only an empty POST to ApiUrls.clearWatchHistoryUrl; no local login or preference state
     * is cleared here.
     */
    public static RequestCall logout(HttpClient.ResultCallback<Void> callback) {
        return HttpClient.postEmpty(ApiUrls.clearWatchHistoryUrl, Void.class, callback);
    }

    /**
     * Despite the name, this is a GET: vid and content travel as query parameters to feedUrl, the
     * endpoint getFeedItem uses, but the reply decodes as FeedItemExtra.
     */
    public static RequestCall submitContent(String vid, String content, HttpClient.ResultCallback<FeedItemExtra> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", vid);
        params.put("content", content);
        return HttpClient.getWithParams(ApiUrls.feedUrl, params, FeedItemExtra.class, callback);
    }

    /**
     * userid and code are sent as query parameters to ApiUrls.invitationCodeValidUrl, and the
     * reply stays a raw JSONObject.
     */
    public static RequestCall verifyUser(String userId, String code, HttpClient.ResultCallback<JSONObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("code", code);
        return HttpClient.getWithParams(ApiUrls.invitationCodeValidUrl, params, JSONObject.class, callback);
    }

    /**
     * curTime and token go into the URL as cur_time and sign, encoded by Uri.Builder, while params
     * becomes the JSON body of the POST.
     */
    public static RequestCall getUpdateCount(String curTime, String token, Map<String, Object> params, HttpClient.ResultCallback<UpdateCountBean> callback) {
        return HttpClient.postJsonObject(Uri.parse(ApiUrls.profileCountUrl).buildUpon()
                .appendQueryParameter("cur_time", curTime)
                .appendQueryParameter("sign", token)
                .build().toString(), params, UpdateCountBean.class, callback);
    }

    /**
     * Takes size before next, the reverse of most paging methods here, so positional callers must
     * match that order.
     */
    public static RequestCall getLocationsBySize(int size, String next, HttpClient.ResultCallback<LocationSuggestBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(size));
        params.put("next", next);
        return HttpClient.getWithParams(ApiUrls.nearbyRecommendCityUrl, params, LocationSuggestBean.class, callback);
    }

    /**
     * Same phones-list body as checkPhones and uploadPhones, but posted to
     * ApiUrls.nearbyRecommendContactUrl and decoded as LocationSuggestBean.
     */
    public static RequestCall getLocationsByPhones(List<String> phones, HttpClient.ResultCallback<LocationSuggestBean> callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("phones", phones);
        return HttpClient.postJsonObject(ApiUrls.nearbyRecommendContactUrl, params, LocationSuggestBean.class, callback);
    }

    /**
     * A parameterless GET of ApiUrls.cashUrl that returns the reply as a JSONObject.
     */
    public static RequestCall getConfig(HttpClient.ResultCallback<JSONObject> callback) {
        return HttpClient.getAsync(ApiUrls.cashUrl, JSONObject.class, callback);
    }

    /**
     * Takes any complete URL from the caller, with no ApiUrls base and no parameters added.
     */
    public static RequestCall getJsonByUrl(String url, HttpClient.ResultCallback<JSONObject> callback) {
        return HttpClient.getAsync(url, JSONObject.class, callback);
    }

    public static RequestCall getMessageOverview(String next, int size, boolean full, HttpClient.ResultCallback<MessageOverviewList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));
        // full maps to overview=1 and false to overview=0; the key is always sent.
        params.put("overview", full ? "1" : "0");
        return HttpClient.getWithParams(ApiUrls.messageTabUrl, params, MessageOverviewList.class, callback);
    }

    public static RequestCall acceptMessage(String msgId, String uid, boolean isAccept, HttpClient.ResultCallback<MsgResponseBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("msgid", msgId);
        params.put("uid", uid);
        // isAccept becomes the Integer 1 or 0 in the JSON body rather than a boolean.
        params.put("isAccept", isAccept ? 1 : 0);
        return HttpClient.postJsonObject(ApiUrls.friendsUrl, params, MsgResponseBean.class, callback);
    }

    public static RequestCall getMessageList(String path, String eventType, String next, int size, boolean isMsgArrival, HttpClient.ResultCallback<MessageList> callback) {
        // This is a raw HashMap, so the compiler does not check value types, but every value put
        // here is a String, or null when next is null.
        Map params = new HashMap();
        params.put("event_type", eventType);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        // reversed is "1" when isMsgArrival is true and "0" otherwise.
        params.put("reversed", isMsgArrival ? "1" : "0");
        // path is joined to ApiUrls.baseUrl by plain concatenation, with no slash added or
        // removed, so the caller supplies the exact rest of the URL.
        return HttpClient.getWithParams(ApiUrls.baseUrl + path, params, MessageList.class, callback);
    }

    /**
     * Sends the same name, next and queryId keys that search uses, but to ApiUrls.userSearchUrl
     * and decoded as SearchFriendBean.
     */
    public static RequestCall searchFriends(String val, int size, String next, String queryId, HttpClient.ResultCallback<SearchFriendBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", val);
        params.put("size", String.valueOf(size));
        params.put("next", next);
        params.put("queryId", queryId);
        return HttpClient.getWithParams(ApiUrls.userSearchUrl, params, SearchFriendBean.class, callback);
    }

    public static RequestCall getFeedsByTag(String tag, String next, int size, HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.tagVideosUrl, params, FeedList.class, callback);
    }

    /**
     * clazz picks the type the reply is decoded into, and callback must accept that same T, so one
     * endpoint can serve several result shapes.
     */
    public static <T> RequestCall search(
            String value, String key, String source, String queryId, String next, int count, boolean isNormal, Class<T> clazz, HttpClient.ResultCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", value);
        params.put("search_type", key);
        params.put("query_from", source);
        params.put("queryId", queryId);
        params.put("next", next);
        params.put("size", String.valueOf(count));
        // is_normal is sent only when isNormal is true; otherwise the key is absent rather than
        // sent as false.
        if (isNormal) {
            params.put("is_normal", "normal");
        }
        return HttpClient.getWithParams(ApiUrls.tabSearchUrl, params, clazz, callback);
    }

    public static RequestCall logEvent(Map<String, Object> data, String source) {
        // The callback is an anonymous BaseResultHandler built here, so the caller receives no
        // result; on success it logs the posted values together with source.
        return HttpClient.postJsonObject(ApiUrls.reportUrl, data, Void.class, new BaseResultHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The map has already been posted by this point; the check only guards the lookups
                // below.
                if (data == null) {
                    return;
                }
                // String.valueOf turns a missing key into the text null instead of failing, so an
                // entry with no id logs id as null.
                String type = String.valueOf(data.get("type"));
                String id = String.valueOf(data.get("id"));
                String content = String.valueOf(data.get("content"));
                WelvilorAnalyticsLogger.INSTANCE.logReportSucceed(type, id, content, source);
            }
        });
    }

    public static RequestCall trackEvent(Map<String, Object> params) {
        // No callback is passed, so the outcome of this POST to ApiUrls.appealUrl is reported to
        // no one.
        return HttpClient.postJsonObject(ApiUrls.appealUrl, params, Void.class, null);
    }

    /**
     * The same phones-list body as checkPhones, but posted to ApiUrls.publisherSaveUrl.
     */
    public static RequestCall uploadPhones(List<String> values, HttpClient.ResultCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("phones", values);
        return HttpClient.postJsonObject(ApiUrls.publisherSaveUrl, params, JSONObject.class, callback);
    }

    public static RequestCall getCashAccount(HttpClient.ResultCallback<CashAccount> callback) {
        return HttpClient.getAsync(ApiUrls.cashAccountUrl, CashAccount.class, callback);
    }

    public static RequestCall cashOut(int value, String account, HttpClient.ResultCallback<CashOutData> callback) {
        Map<String, Object> params = new HashMap<>(2);
        // cash is put as an Integer, so it reaches the JSON body as a number, beside the account
        // string.
        params.put("cash", value);
        params.put("account", account);
        return HttpClient.postJsonObject(ApiUrls.cashOutUrl, params, CashOutData.class, callback);
    }

    public static RequestCall getCashHistory(String next, int size, HttpClient.ResultCallback<CashHistoryList> callback) {
        Map<String, String> params = new HashMap<>(2);
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.cashHistoryUrl, params, CashHistoryList.class, callback);
    }

    public static RequestCall addVideoView(String videoId, Map<String, Object> params, HttpClient.ResultCallback<Void> callback) {
        // A null map is replaced by a new one; a non-null map is edited in place, so the caller's
        // own map gains or overwrites videoId.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("videoId", videoId);
        return HttpClient.postJsonObject(ApiUrls.videoPrivacyUrl, params, Void.class, callback);
    }

    public static RequestCall setBlocked(String blockedId, boolean isBlocked, HttpClient.ResultCallback<JSONObject> callback) {
        // isBlocked chooses the add or remove endpoint, and both receive the same single blockedId
        // body.
        String url = isBlocked ? ApiUrls.blacklistAddUrl : ApiUrls.blacklistRemoveUrl;
        Map<String, Object> params = new HashMap<>();
        params.put("blockedId", blockedId);
        return HttpClient.postJsonObject(url, params, JSONObject.class, callback);
    }

    /**
     * Paged only by next; no size is sent.
     */
    public static RequestCall getBlockedUsers(String next, HttpClient.ResultCallback<FollowListBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        return HttpClient.getWithParams(ApiUrls.blacklistListUrl, params, FollowListBean.class, callback);
    }

    /**
     * Despite its name, this is a POST, with pin sent as an Integer next to vid.
     */
    public static RequestCall getVideoPin(String vid, int pin, HttpClient.ResultCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        params.put("pin", pin);
        return HttpClient.postJsonObject(ApiUrls.videoPinUrl, params, JSONObject.class, callback);
    }

    public static RequestCall getFeedByPage(String next, int size,
                                            HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("next", next);
        params.put("size", String.valueOf(size));
        return HttpClient.getWithParams(ApiUrls.privateUrl, params, FeedList.class, callback);
    }

    public static RequestCall getNearbyFeeds(String next, int size, UserLocation loc,
                                             HttpClient.ResultCallback<FeedList> callback) {
        Map<String, String> map = new HashMap<>(2);
        map.put("next", next);
        map.put("size", String.valueOf(size));

        // Location travels in request headers rather than query parameters, while paging stays in
        // the query map.
        Map<String, String> headers = new HashMap<>(2);
        // With no location, the header map stays empty and neither x-city nor x-coordinate is
        // sent.
        if (loc != null) {
            String address = loc.realAddress();
            if (!TextUtils.isEmpty(address)) {
                // The address is URL-encoded as UTF-8 so that it fits in a header; if encoding
                // throws, an empty string is sent instead and the request still goes out.
                try {
                    address = URLEncoder.encode(address, "UTF-8");
                } catch (Exception e) {
                    address = "";
                }
            }

            // x-city is put even when realAddress returned null or empty, because encoding is
            // skipped but the put is not.
            headers.put("x-city", address);
            // The coordinate string is put as returned by loc.coordinate(), without encoding.
            headers.put("x-coordinate", loc.coordinate());
        }
        return HttpClient.getWithHeaders(ApiUrls.nearbyTabUrl, map, headers, FeedList.class, callback);
    }
}
