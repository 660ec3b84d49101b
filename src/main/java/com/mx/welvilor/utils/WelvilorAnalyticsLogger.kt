/*
 * Turns user actions, screen views and playback states into named analytics events. Each method
 * creates an AnalyticsEvent under a fixed name, attaches key/value parameters and dispatches it.
 * The parameters come from the method's arguments or from fields of FeedItem, FeedCard,
 * CommentItem and SearchTrackItem. Page IDs become names through PageNameResolver.toPageName, and
 * navigation context is attached as the string form of a FromStack under the fromstack key. A few
 * methods check their input first and return without sending anything. The object keeps one flag
 * that limits the AppsFlyer first-view report to one call per process, and caches three UTM values
 * read lazily from shared preferences.
 */
package com.mx.welvilor.utils

import android.text.TextUtils
import com.mx.welvilor.App
import com.mx.welvilor.analytics.AnalyticsEvent
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.CommentItem
import com.mx.welvilor.module.FeedCard
import com.mx.welvilor.module.FeedItem
import com.mx.welvilor.module.SearchTrackItem
import com.mx.welvilor.tracking.AppsFlyerTracker

/**
 * As a Kotlin object there is one instance for the whole process, so the conversionReported flag
 * and the cached UTM values are shared by every caller.
 */
object WelvilorAnalyticsLogger {
    // Callers written against a singleton accessor reach the object through it.
    @JvmField val instance = this
    // Set once the first detail page view has been forwarded to the tracker.
    private var conversionReported = false

    @JvmStatic
    fun sendUpdateCheckClicked() {
        // No parameters are attached, so every call records an identical event carrying only its
        // name.
        AnalyticsEvent.create("updateCheckClicked").send()
    }

    @JvmStatic
    fun sendUpdateCloseClicked() {
        AnalyticsEvent.create("updateCloseClicked").send()
    }

    @JvmStatic
    fun sendUpdateShowFailed() {
        // The recorded name is the string passed to create, here updateShowFail, so renaming the
        // method leaves the event unchanged while editing the string changes what is recorded.
        AnalyticsEvent.create("updateShowFail").send()
    }

    @JvmStatic
    fun sendUpdateVersionSkipped() {
        AnalyticsEvent.create("updateVerSkipped").send()
    }

    @JvmStatic
    fun sendUpdateWindowShown() {
        AnalyticsEvent.create("updateWindowShown").send()
    }

    /**
     * Sends the same itemClicked event as logCardItemClicked with no card, so cardID is always
     * null here; parameter changes for itemClicked belong in logCardItemClicked.
     */
    fun logItemClicked(feedItem: FeedItem?, position: Int, pageID: Int?, fromStack: FromStack?) {
        logCardItemClicked(null, feedItem, position, pageID, fromStack)
    }

    fun logItemListViewed(items: String, pageID: Int?, fromStack: FromStack?) {
        // items arrives as one prebuilt string and is sent as is; source is the page name derived
        // from pageID rather than the raw number.
        val event = AnalyticsEvent.create("itemListViewed")
            .withParam("items", items)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("attach", "")
        // The value returned by withParam is ignored, so the fromstack parameter reaches the event
        // only because withParam adds to the same event object; most methods below attach
        // fromstack in this split way. A null FromStack passes null through the safe call.
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Unlike the page-based events, source here is a caller-supplied string and is not run through
     * PageNameResolver.
     */
    fun logLanguageShown(source: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("languageShown")
            .withParam("source", source)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logContactPopupAgree(source: String?) {
        // This event name starts with a capital letter, as do the other ContactPopup events; the
        // string must match exactly for the events to group together.
        AnalyticsEvent.create("ContactPopupAgree")
            .withParam("source", source)
            .send()
    }

    fun logContactPopupCancel(source: String?) {
        AnalyticsEvent.create("ContactPopupCancel")
            .withParam("source", source)
            .send()
    }

    fun logContactPermissionAllowed() {
        AnalyticsEvent.create("contactPermissionAllowed").send()
    }

    /**
     * status is passed through unchecked, so whatever string the switch screen supplies, null
     * included, is recorded.
     */
    fun logDownloadAllowedSwitch(status: String?) {
        AnalyticsEvent.create("downloadAllowedSwitch")
            .withParam("status", status)
            .send()
    }

    /**
     * The query text is recorded verbatim with no trimming or length limit.
     */
    fun logFriendSearchResultShow(query: String?) {
        AnalyticsEvent.create("friendSearchResultShow")
            .withParam("query", query)
            .send()
    }

    fun logFriendsPopupClosed(source: String?) {
        AnalyticsEvent.create("friendsPopupClosed")
            .withParam("source", source)
            .send()
    }

    fun logFriendsPopupShown(source: String?) {
        AnalyticsEvent.create("friendsPopupShown")
            .withParam("source", source)
            .send()
    }

    fun logFriendSearchClicked() {
        AnalyticsEvent.create("friendSearchClicked").send()
    }

    fun logGameCentreEntered() {
        AnalyticsEvent.create("gameCentreEntered").send()
    }

    /**
     * Records the switch state as given; the same status key is used by the other switch events
     * here.
     */
    fun logPrivateAccountSwitch(status: String?) {
        AnalyticsEvent.create("privateAccountSwitch")
            .withParam("status", status)
            .send()
    }

    fun logGenderChanged(gender: String?) {
        AnalyticsEvent.create("genderChanged")
            .withParam("gender", gender)
            .send()
    }

    fun logRegionChanged(region: String?) {
        AnalyticsEvent.create("regionChanged")
            .withParam("region", region)
            .send()
    }

    fun logMeClicked() {
        AnalyticsEvent.create("meClicked").send()
    }

    fun logMyDownloadsClicked() {
        AnalyticsEvent.create("myDownloadsClicked").send()
    }

    fun logPauseClicked() {
        AnalyticsEvent.create("pauseClicked").send()
    }

    /**
     * The tab name is stored under source, not under the tab key that the search events use.
     */
    fun logTabSelection(tabName: String?) {
        AnalyticsEvent.create("tabSelection")
            .withParam("source", tabName)
            .send()
    }

    fun logProfileChanged() {
        AnalyticsEvent.create("profileChanged").send()
    }

    fun logIntroChanged() {
        AnalyticsEvent.create("introChanged").send()
    }

    fun logStatusDownloadClicked() {
        AnalyticsEvent.create("statusDownloadClicked").send()
    }

    fun logStatusSaverClicked() {
        AnalyticsEvent.create("statusSaverClicked").send()
    }

    fun logToolPageViewed() {
        AnalyticsEvent.create("toolPageViewed").send()
    }

    /**
     * source is a non-null String, so Kotlin callers cannot pass null, and a null from Java fails
     * Kotlin's parameter check at the call.
     */
    @JvmStatic
    fun logNoConnectionPageShow(source: String) {
        AnalyticsEvent.create("noConnectionPageShow")
            .withParam("source", source)
            .send()
    }

    @JvmStatic
    fun logSettingItemClicked(name: String?) {
        // The setting's name is stored under name, which is also the key the promo events use for
        // their placement.
        AnalyticsEvent.create("settingItemClicked")
            .withParam("name", name)
            .send()
    }

    /**
     * Central builder for itemClicked. feedCard and feedItem are both optional, and a missing one
     * only leaves its parameters null through the safe calls, so the event is still sent.
     * publisherID is two safe calls deep, so an item without a publisher also yields null, and
     * index is the caller's position unchanged.
     */
    fun logCardItemClicked(feedCard: FeedCard?, feedItem: FeedItem?, position: Int, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("itemClicked")
            .withParam("itemType", feedItem?.getStringType())
            .withParam("cardID", feedCard?.id)
            .withParam("itemID", feedItem?.id)
            .withParam("requestID", feedItem?.requestId)
            .withParam("publisherID", feedItem?.publisher?.id)
            .withParam("index", position)
            .withParam("source", PageNameResolver.toPageName(pageID))
        // Attached after the chain, like the other fromstack parameters, so it lands on the same
        // event that send dispatches on the next line.
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logContactPopupShown(source: String?) {
        AnalyticsEvent.create("ContactPopupShown")
            .withParam("source", source)
            .send()
    }

    /**
     * The referral ID goes under referralID, with the ID suffix written in capitals like the other
     * identifier keys.
     */
    fun logInviteLoginPopupShown(referralId: String?) {
        AnalyticsEvent.create("inviteLoginPopupShown")
            .withParam("referralID", referralId)
            .send()
    }

    fun logLikeVisibleSwitch(status: String?) {
        AnalyticsEvent.create("likeVisibleSwitch")
            .withParam("status", status)
            .send()
    }

    fun logUserNameChanged(userName: String?) {
        AnalyticsEvent.create("userNameChanged")
            .withParam("userName", userName)
            .send()
    }

    fun logPromoClicked(placement: String?) {
        // placement is stored under name. promoShown and promoClosed use the same key, so the
        // shown, clicked and closed events for one placement can be matched.
        AnalyticsEvent.create("promoClicked")
            .withParam("name", placement)
            .send()
    }

    fun logPromoShown(placement: String?) {
        AnalyticsEvent.create("promoShown")
            .withParam("name", placement)
            .send()
    }

    fun logReferralEntryClicked(source: String?, fromStack: FromStack?) {
        // source is a free-form caller string here; only methods taking a pageID convert it
        // through PageNameResolver.
        val event = AnalyticsEvent.create("referralEntryClicked")
            .withParam("source", source)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logSettingClicked(source: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("settingClicked")
            .withParam("source", source)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logLoadedDefaultAdConfig() {
        // Carries no parameters; logAdConfigLoaded below is a separate event with its own name.
        AnalyticsEvent.create("loadedDefaultAdConfig").send()
    }

    fun logFollowUpdateBadge() {
        AnalyticsEvent.create("followupdateBadge").send()
    }

    fun logFollowUpdateBadgeClicked() {
        AnalyticsEvent.create("followupdateBadgeClicked").send()
    }

    fun logFollowSugShown() {
        AnalyticsEvent.create("followSugShown").send()
    }

    fun logLocationChange() {
        AnalyticsEvent.create("locationChange").send()
    }

    fun logLoginTaskPopupShown() {
        AnalyticsEvent.create("loginTaskPopupShown").send()
    }

    fun logLogoutClicked() {
        AnalyticsEvent.create("logoutClicked").send()
    }

    fun logPrivacySettingClicked() {
        AnalyticsEvent.create("privacySettingClicked").send()
    }

    /**
     * Takes a bare publisher ID and sends publisherClicked even when every argument is null.
     * logPublisherItemClicked records the same event name but reads the IDs from a FeedItem and
     * drops the event when the item is null.
     */
    fun logPublisherClicked(publisherID: String?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("publisherClicked")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("publisherID", publisherID)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logWalletClicked(source: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("walletClicked")
            .withParam("source", source)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * likeSucceed, likeClicked and likeCanceled carry the same item fields. Length is the item's
     * own duration, not a playback position, and index is the caller's position, which may be
     * null.
     */
    fun logLikeSucceed(feedItem: FeedItem?, pageID: Int?, position: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("likeSucceed")
            .withParam("itemType", feedItem?.getStringType())
            .withParam("itemID", feedItem?.id)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("requestID", feedItem?.requestId)
            .withParam("publisherID", feedItem?.publisher?.id)
            .withParam("index", position)
            .withParam("Length", feedItem?.duration)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Both arguments are non-null Strings, so callers must resolve the IDs before calling.
     */
    fun logMsgSystemClicked(itemID: String, itemType: String) {
        AnalyticsEvent.create("msgSystemClicked")
            .withParam("itemID", itemID)
            .withParam("itemType", itemType)
            .send()
    }

    fun logContactPageShown() {
        AnalyticsEvent.create("contactPageShown").send()
    }

    @JvmStatic
    fun logLoadFailedShow(source: String, reason: String?) {
        // reason may be null, while source must be supplied.
        AnalyticsEvent.create("loadFailedShow")
            .withParam("source", source)
            .withParam("reason", reason)
            .send()
    }

    fun logContactPageClicked(state: String) {
        AnalyticsEvent.create("contactPageClicked")
            .withParam("state", state)
            .send()
    }

    /**
     * Same parameter set as logLikeSucceed plus a caller-supplied reason describing why the like
     * was withdrawn.
     */
    fun logLikeCanceled(
        feedItem: FeedItem?,
        pageID: Int?,
        position: Int?,
        reason: String?,
        fromStack: FromStack?,
    ) {
        val event = AnalyticsEvent.create("likeCanceled")
            .withParam("itemType", feedItem?.getStringType())
            .withParam("itemID", feedItem?.id)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("requestID", feedItem?.requestId)
            .withParam("publisherID", feedItem?.publisher?.id)
            .withParam("reason", reason)
            .withParam("index", position)
            .withParam("Length", feedItem?.duration)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logCommentMentionClicked() {
        AnalyticsEvent.create("commentMentionClicked").send()
    }

    fun logRateGuideShow(fromStack: FromStack?) {
        // Only the navigation stack is attached; with a null FromStack the event still goes out
        // with a null fromstack value.
        val event = AnalyticsEvent.create("rateGuideShow")
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * queryFrom is required, while query and queryId may be null and are then recorded as null.
     */
    fun logSearchNoResult(query: String?, queryId: String?, queryFrom: String) {
        AnalyticsEvent.create("searchNoResult")
            .withParam("query", query)
            .withParam("queryId", queryId)
            .withParam("queryFrom", queryFrom)
            .send()
    }

    fun logPublisherItemClicked(feedItem: FeedItem?, pageID: Int?, fromStack: FromStack?) {
        // A null item returns before any event is built, so no publisherClicked is recorded from
        // this path without an item.
        if (feedItem == null) {
            return
        }
        val event = AnalyticsEvent.create("publisherClicked")
            .withParam("itemID", feedItem.id)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("publisherID", feedItem.publisher?.id)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logCashOutClicked() {
        AnalyticsEvent.create("cashOutClicked").send()
    }

    fun logLikeClicked(feedItem: FeedItem?, pageID: Int?, position: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("likeClicked")
            .withParam("itemType", feedItem?.getStringType())
            .withParam("itemID", feedItem?.id)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("requestID", feedItem?.requestId)
            .withParam("publisherID", feedItem?.publisher?.id)
            .withParam("index", position)
            .withParam("Length", feedItem?.duration)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logItemDeleted(video: FeedItem?, fromStack: FromStack?) {
        // Only the item and publisher IDs are recorded; a null video still sends itemDeleted with
        // both of them null.
        val event = AnalyticsEvent.create("itemDeleted")
            .withParam("itemID", video?.id)
            .withParam("publisherID", video?.publisher?.id)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * status is stored under mode and location under city, so the keys differ from the parameter
     * names.
     */
    fun logLocationSelection(status: String, location: String) {
        AnalyticsEvent.create("locationSelection")
            .withParam("mode", status)
            .withParam("city", location)
            .send()
    }

    /**
     * itemID and publisherID describe the video and its creator, while commentBy is the author of
     * the comment, read from the comment's publisher.
     */
    fun logCommentLikeCancelled(videoId: String?, creatorId: String?, comment: CommentItem?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("commentLikeCancelled")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
            .withParam("commentID", comment?.id)
            .withParam("commentBy", comment?.publisher?.id)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Records one item view on a detail page and, on the first call in the process, also reports
     * the view to AppsFlyerTracker. watchTime is stored as playTime and duration as Length.
     * beginId and previousId are passed through unchanged.
     */
    fun logDetailPageItemViewed(
        video: FeedItem?,
        pageID: Int?,
        beginId: String?,
        previousId: String?,
        watchTime: Long?,
        position: Int?,
        duration: Long?,
        type: Int?,
        fromStack: FromStack?,
        autoPlay: Int,
    ) {
        val event = AnalyticsEvent.create("detailPageItemViewed")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemType", video?.getStringType())
            .withParam("itemID", video?.id)
            .withParam("beginID", beginId)
            .withParam("previousID", previousId)
            .withParam("playTime", watchTime)
            .withParam("requestID", video?.requestId)
            .withParam("publisherID", video?.publisher?.id)
            .withParam("index", position)
            .withParam("Length", duration)
            .withParam("attach", video?.attachContent)
            .withParam("language", video?.language)
        event.withParam("fromstack", fromStack?.toString())
        // autoPlay is the only non-nullable value among these parameters. searchID comes from the
        // item's queryId, which ties a detail view to the search that produced the item.
        event.withParam("autoPlay", autoPlay)
            .withParam("searchID", video?.queryId)
        // This event is dispatched with sendDebug rather than the send used by the other methods
        // here.
        event.sendDebug()

        // Checked after the event is dispatched, so every view is logged but only the first one
        // per process reaches the tracker. The flag is held only in memory and starts false again
        // in a new process.
        if (!conversionReported) {
            // The page name is computed a second time from the same pageID for the tracker call,
            // and the raw watchTime and duration are passed along with the item.
            AppsFlyerTracker.trackFirstMinutesConsumed(
                video,
                watchTime,
                PageNameResolver.toPageName(pageID),
                duration
            )
            // The flag is set only after the tracker call returns, so if that call throws, it
            // stays false and the next view tries again.
            conversionReported = true
        }
    }

    fun logSearchViewed(fromStack: FromStack?) {
        val event = AnalyticsEvent.create("searchViewed")
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * The search events share query, flowflag, queryId and queryFrom. The item fields come from
     * SearchTrackItem and are null when no item is given. sections is recorded under sectionId.
     */
    fun logSearchResultClicked(query: String?, flow: String?, queryId: String?, queryFrom: String, column: String, tabName: String, sections: String, item: SearchTrackItem?) {
        AnalyticsEvent.create("searchResultClicked")
            .withParam("query", query)
            .withParam("flowflag", flow)
            .withParam("queryId", queryId)
            .withParam("queryFrom", queryFrom)
            .withParam("itemID", item?.id)
            .withParam("itemType", item?.type)
            .withParam("itemAttach", item?.attach)
            .withParam("column", column)
            .withParam("tab", tabName)
            .withParam("sectionId", sections)
            .send()
    }

    fun logCtaShown(videoId: String?, adID: String?, type: String?, pageID: Int?) {
        // A null or zero-length videoId returns before any event is built, so ctaShown is never
        // recorded without an item ID; adID and type may still be null.
        if (videoId == null || videoId.isEmpty()) {
            return
        }
        AnalyticsEvent.create("ctaShown")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemID", videoId)
            .withParam("ctaID", adID)
            .withParam("itemType", type)
            .send()
    }

    /**
     * Download event built from a FeedItem with the same item fields as the like events, plus a
     * flag for downloads made inside the app.
     */
    fun logItemDownload(item: FeedItem?, pageID: Int?, position: Int?, downloadInApp: Boolean?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("itemDownload")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemType", item?.getStringType())
            .withParam("itemID", item?.id)
            .withParam("requestID", item?.requestId)
            .withParam("index", position)
            .withParam("publisherID", item?.publisher?.id)
            .withParam("Length", item?.duration)
            .withParam("isShared", if (downloadInApp == true) 1 else 0)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logGameLogoClicked(gameId: String?, gameName: String?) {
        AnalyticsEvent.create("gameLogoClicked")
            .withParam("gameID", gameId)
            .withParam("gameName", gameName)
            .send()
    }

    /**
     * banner is the banner's own ID, while id and type describe the item it points to.
     */
    fun logBannerViewed(id: String?, type: String?, banner: String?, position: Int?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("bannerViewed")
            .withParam("itemID", id)
            .withParam("itemType", type)
            .withParam("bannerID", banner)
            .withParam("index", position)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Sends itemShared with fields read from a FeedItem. logItemSharedWithType sends the same
     * event name from loose IDs, without requestID, publisherID or Length.
     */
    fun logItemShared(item: FeedItem?, pageID: Int?, shareType: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("itemShared")
            .withParam("shareType", shareType)
            .withParam("itemType", item?.getStringType())
            .withParam("itemID", item?.id)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("requestID", item?.requestId)
            .withParam("publisherID", item?.publisher?.id)
            .withParam("Length", item?.duration)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logPermissionClicked(videoId: String?, creatorId: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("permissionClicked")
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * shareType is non-null here, unlike logItemShared, where it may be null.
     */
    fun logItemSharedWithType(id: String?, type: String?, pageID: Int?, shareType: String, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("itemShared")
            .withParam("shareType", shareType)
            .withParam("itemType", type)
            .withParam("itemID", id)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * status records the new permission state chosen for the item, alongside the item and creator
     * IDs.
     */
    fun logViewPermissionSwitch(videoId: String?, creatorId: String?, status: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("viewPermissionSwitch")
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
            .withParam("status", status)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Records that a comment was opened or started on an item; only the source, item ID and
     * publisher ID are attached.
     */
    fun logItemComment(item: FeedItem?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("itemComment")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemID", item?.id)
            .withParam("publisherID", item?.publisher?.id)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logFollowingListClicked(publisherId: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("followingListClicked")
            .withParam("publisherID", publisherId)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logContactClicked(action: String?) {
        // action is stored under state, the key logContactPageClicked also uses.
        AnalyticsEvent.create("contactClicked")
            .withParam("state", action)
            .send()
    }

    fun logCommentDeleted(videoId: String?, creatorId: String?, commentId: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("commentDeleted")
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
            .withParam("commentID", commentId)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * locationId is recorded under city. The coordinates arrive as strings, so any formatting is
     * done by the caller.
     */
    fun logNearbyLocateCoordinates(latitude: String, longitude: String, locationId: String) {
        AnalyticsEvent.create("nearbyLocateCoordinates")
            .withParam("city", locationId)
            .withParam("latitude", latitude)
            .withParam("longitude", longitude)
            .send()
    }

    /**
     * Same parameters as logCommentLikeCancelled, under the commentLiked name.
     */
    fun logCommentLiked(videoId: String?, creatorId: String?, comment: CommentItem?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("commentLiked")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
            .withParam("commentID", comment?.id)
            .withParam("commentBy", comment?.publisher?.id)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logAppTriggered() {
        AnalyticsEvent.create("appTriggered").send()
    }

    fun logReportSucceed(type: String?, id: String?, reason: String?, creatorId: String?) {
        // Only the types publisher and video are recorded; any other type, null included, returns
        // with no event.
        if ("publisher" != type && "video" != type) {
            return
        }
        val event = AnalyticsEvent.create("reportSucceed")
            .withParam("type", type)
            .withParam("reason", reason)
        // For publisher, id is the publisher itself and creatorId is ignored. For video, id is the
        // item and creatorId its publisher; for example, type video, id v1 and creatorId p9 send
        // itemID v1 and publisherID p9.
        if ("publisher" == type) {
            event.withParam("publisherID", id)
        } else if ("video" == type) {
            event.withParam("itemID", id)
                .withParam("publisherID", creatorId)
        }
        event.send()
    }

    /**
     * isReply is an Int? flag recorded unchanged, null included.
     */
    fun logCommentSent(videoId: String?, creatorId: String?, pageID: Int?, isReply: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("commentSent")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
            .withParam("isReply", isReply)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logLanguageSelected(source: String?, language: String?, fromStack: FromStack?) {
        // source is a caller string and language the chosen value, both sent as given.
        val event = AnalyticsEvent.create("languageSelected")
            .withParam("source", source)
            .withParam("language", language)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logFriendSearchResultClicked(type: String?, query: String?) {
        // type names the kind of result clicked and is stored alongside the query that produced
        // it.
        AnalyticsEvent.create("friendSearchResultClicked")
            .withParam("type", type)
            .withParam("query", query)
            .send()
    }

    /**
     * Year, month and day go under separate keys as plain ints; no range or date check is done
     * here.
     */
    fun logBirthdayChanged(year: Int, month: Int, day: Int) {
        AnalyticsEvent.create("birthdayChanged")
            .withParam("birthyear", year)
            .withParam("birthmonth", month)
            .withParam("birthday", day)
            .send()
    }

    fun logConversionDataSuccess(params: Map<String, Any?>) {
        // Every map entry is added through addParams, so the keys and values come entirely from
        // the caller; an empty map sends the event with no extra parameters.
        AnalyticsEvent.create("onConversionDataSuccess").addParams(params).send()
    }

    /**
     * Cached UTM source. The getter reads shared preferences under key_utm_source whenever the
     * cached value is null or empty, so an absent preference is looked up again on every access
     * until it returns a non-empty value.
     */
    @JvmStatic
    var utmSource: String? = null
        get() {
            // TextUtils.isEmpty treats null and zero-length strings alike, so both cases trigger
            // the lookup.
            if (TextUtils.isEmpty(field)) {
                // The lookup goes through App.getApp() on the calling thread each time it runs,
                // and a null from preferences is stored back into the field.
                field = SharedPrefUtils.getString(App.getApp(), "key_utm_source", null)
            }
            return field
        }
        /**
         * With a private setter, outside code can only read the value; it is filled solely by the
         * getter from preferences.
         */
        private set
    /**
     * Same lazy lookup as utmSource, under key_utm_medium.
     */
    @JvmStatic
    var utmMedium: String? = null
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPrefUtils.getString(App.getApp(), "key_utm_medium", null)
            }
            return field
        }
        private set
    /**
     * Same lazy lookup as utmSource, under key_utm_campaign.
     */
    @JvmStatic
    var utmCampaign: String? = null
        get() {
            if (TextUtils.isEmpty(field)) {
                field = SharedPrefUtils.getString(App.getApp(), "key_utm_campaign", null)
            }
            return field
        }
        private set

    /**
     * audioID comes from the item's audio through a safe call, so an item without audio sends a
     * null audioID.
     */
    fun logBgmClicked(item: FeedItem?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("bgmClicked")
            .withParam("itemID", item?.id)
            .withParam("publisherID", item?.publisher?.id)
            .withParam("audioID", item?.audio?.id)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Carries the audio and publisher IDs but no item ID, unlike logBgmClicked.
     */
    fun logBgmPlayClicked(item: FeedItem?) {
        AnalyticsEvent.create("bgmPlayClicked")
            .withParam("audioID", item?.audio?.id)
            .withParam("publisherID", item?.publisher?.id)
            .send()
    }

    /**
     * currentPosition and loadTime are raw Long values from the caller; duration is stored under
     * Length, the key other events use for the item duration.
     */
    fun logPlayerBuffering(feedItem: FeedItem?, currentPosition: Long, loadTime: Long, duration: Long) {
        AnalyticsEvent.create("playerBuffering")
            .withParam("itemID", feedItem?.id)
            .withParam("currentPos", currentPosition)
            .withParam("loadTime", loadTime)
            .withParam("publisherID", feedItem?.publisher?.id)
            .withParam("Length", duration)
            .send()
    }

    /**
     * source is a non-null Int page ID and is still converted through PageNameResolver.
     */
    fun logLocalDetailItemViewed(type: String?, source: Int, itemId: String?, duration: Long, watchTime: Long) {
        AnalyticsEvent.create("localDetailItemViewed")
            .withParam("itemType", type)
            .withParam("source", PageNameResolver.toPageName(source))
            .withParam("itemID", itemId)
            .withParam("playTime", duration)
            .withParam("Length", watchTime)
            .send()
    }

    /**
     * Same search context as logSearchResultClicked but without item fields, and the sections
     * value goes under a sections key rather than sectionId.
     */
    fun logSearchResultShow(query: String?, flow: String?, queryId: String?, queryFrom: String, column: String, tabName: String, sections: String) {
        AnalyticsEvent.create("searchResultShow")
            .withParam("query", query)
            .withParam("queryId", queryId)
            .withParam("queryFrom", queryFrom)
            .withParam("flowflag", flow)
            .withParam("column", column)
            .withParam("sections", sections)
            .withParam("tab", tabName)
            .send()
    }

    /**
     * Same parameters and keys as logSearchResultClicked, under the searchLastItemViewed name.
     */
    fun logSearchLastItemViewed(query: String?, flow: String?, queryId: String?, queryFrom: String, column: String, tabName: String, sections: String, item: SearchTrackItem?) {
        AnalyticsEvent.create("searchLastItemViewed")
            .withParam("query", query)
            .withParam("flowflag", flow)
            .withParam("queryId", queryId)
            .withParam("queryFrom", queryFrom)
            .withParam("itemID", item?.id)
            .withParam("itemType", item?.type)
            .withParam("itemAttach", item?.attach)
            .withParam("column", column)
            .withParam("tab", tabName)
            .withParam("sectionId", sections)
            .send()
    }

    /**
     * requestId is recorded under queryIndex. All arguments are non-null, so the caller must
     * supply every value.
     */
    fun logSearchSugClicked(query: String, flow: String, requestId: Int, items: String, click: String, tabName: String) {
        AnalyticsEvent.create("searchSugClicked")
            .withParam("query", query)
            .withParam("flowflag", flow)
            .withParam("queryIndex", requestId)
            .withParam("items", items)
            .withParam("click", click)
            .withParam("tab", tabName)
            .send()
    }

    /**
     * Same guard as logCtaShown: a null or zero-length videoId sends nothing.
     */
    fun logCtaClicked(videoId: String?, adID: String?, type: String?, pageID: Int?) {
        if (videoId == null || videoId.isEmpty()) {
            return
        }
        AnalyticsEvent.create("ctaClicked")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("itemID", videoId)
            .withParam("ctaID", adID)
            .withParam("itemType", type)
            .send()
    }

    /**
     * The Int? source goes under isSponsored and is sent without conversion.
     */
    fun logHashTagClicked(videoId: String?, source: Int?) {
        AnalyticsEvent.create("hashTagClicked")
            .withParam("itemID", videoId)
            .withParam("isSponsored", source)
            .send()
    }

    /**
     * Card fields fill itemID, itemType and requestID, so a card view uses the same keys as the
     * item events.
     */
    fun logCardsViewed(card: FeedCard?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("cardsViewed")
            .withParam("itemID", card?.id)
            .withParam("itemType", card?.getStringType())
            .withParam("requestID", card?.requestId)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * Same parameters as logBannerViewed, recorded when the banner is clicked instead of viewed.
     */
    fun logBannerClicked(id: String?, type: String?, bannerId: String?, position: Int?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("bannerClicked")
            .withParam("itemID", id)
            .withParam("itemType", type)
            .withParam("bannerID", bannerId)
            .withParam("index", position)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logHashTagDescClicked(id: String?, pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("hashTagDescClicked")
            .withParam("itemID", id)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logMiniBannerClicked(itemId: String?, eventId: String?, resourceId: String?, type: String?, pageID: Int?, fromStack: FromStack?) {
        // eventID and resourceID are passed through; type is stored under the plain type key.
        val event = AnalyticsEvent.create("miniBannerClicked")
            .withParam("itemID", itemId)
            .withParam("eventID", eventId)
            .withParam("resourceID", resourceId)
            .withParam("type", type)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logLabelClicked(itemId: String?, eventId: String?, resourceId: String?, type: String?, itemName: String?, pageID: Int?, fromStack: FromStack?) {
        // Same keys as logMiniBannerClicked plus itemName.
        val event = AnalyticsEvent.create("labelClicked")
            .withParam("itemID", itemId)
            .withParam("itemName", itemName)
            .withParam("eventID", eventId)
            .withParam("resourceID", resourceId)
            .withParam("type", type)
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logScreenViewed(params: String?, time: Long) {
        // Durations below 1000 in the caller's time unit are dropped: 999 returns here, while 1000
        // is sent. Zero and negative values are dropped as well.
        if (time < 1000) {
            return
        }
        AnalyticsEvent.create("screenViewed")
            .withParam("source", params)
            .withParam("duration", time)
            .send()
    }

    /**
     * source is a page ID converted to a name, not a caller string.
     */
    fun logNotInterestedClicked(videoId: String?, creatorId: String?, source: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("notInterestedClicked")
            .withParam("itemID", videoId)
            .withParam("publisherID", creatorId)
            .withParam("source", PageNameResolver.toPageName(source))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * cashOut goes to amount and balance to currentAmount; both may be null.
     */
    fun logCashOutSucceed(cashOut: Int?, balance: Int?, accountId: String?) {
        AnalyticsEvent.create("cashOutSucceed")
            .withParam("amount", cashOut)
            .withParam("currentAmount", balance)
            .withParam("accountID", accountId)
            .send()
    }

    /**
     * errorMsg is recorded under cause, the same key logPlayFailed uses for its failure reason.
     */
    fun logCashOutFail(cashOut: Int?, errorMsg: String?, balance: Int?, accountId: String?) {
        AnalyticsEvent.create("cashOutFail")
            .withParam("amount", cashOut)
            .withParam("cause", errorMsg)
            .withParam("currentAmount", balance)
            .withParam("accountID", accountId)
            .send()
    }

    fun logAccountIdModifyClicked(action: String?) {
        AnalyticsEvent.create("accountIDModifyClicked")
            .withParam("action", action)
            .send()
    }

    /**
     * The old and new account IDs go under preAccountID and newAccountID. freezeTime is a string
     * passed through as given.
     */
    fun logAccountIdModifySucceed(action: String?, oldAccountId: String?, newAccountId: String?, freezeTime: String?) {
        AnalyticsEvent.create("accountIDModifySucceed")
            .withParam("action", action)
            .withParam("preAccountID", oldAccountId)
            .withParam("newAccountID", newAccountId)
            .withParam("freezeTime", freezeTime)
            .send()
    }

    fun logAccountIdModifyFail(action: String?, oldAccountId: String?, newAccountId: String?) {
        AnalyticsEvent.create("accountIDModifyFail")
            .withParam("action", action)
            .withParam("preAccountID", oldAccountId)
            .withParam("newAccountID", newAccountId)
            .send()
    }

    /**
     * The Int type is recorded under count, and the channel's ID and name under itemID and
     * itemName.
     */
    fun logMsgChannelClicked(channelId: String, channelName: String, type: Int) {
        AnalyticsEvent.create("msgChannelClicked")
            .withParam("itemID", channelId)
            .withParam("itemName", channelName)
            .withParam("count", type)
            .send()
    }

    fun logFollowerListClicked(publisherId: String?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("followerListClicked")
            .withParam("publisherID", publisherId)
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    fun logFollowRequestResult(approve: Boolean, publisherID: String?) {
        // approve picks the event name: true sends followRequestAccepted and false sends
        // followRequestRejected, both with the same publisherID parameter.
        AnalyticsEvent.create(if (approve) "followRequestAccepted" else "followRequestRejected")
            .withParam("publisherID", publisherID)
            .send()
    }

    /**
     * locateFail is recorded under firstLocate, and locationId under city as in
     * logNearbyLocateCoordinates.
     */
    fun logNearbyEmptyPageShown(locateFail: Int, locationId: String, latitude: String, longitude: String) {
        AnalyticsEvent.create("nearbyEmptyPageShown")
            .withParam("city", locationId)
            .withParam("latitude", latitude)
            .withParam("longitude", longitude)
            .withParam("firstLocate", locateFail)
            .send()
    }

    fun logMentionClicked(pageID: Int?, fromStack: FromStack?) {
        val event = AnalyticsEvent.create("mentionClicked")
            .withParam("source", PageNameResolver.toPageName(pageID))
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * watchPoint is recorded as currentPos, the same key logPlayerBuffering uses; a null video
     * leaves both IDs null.
     */
    @JvmStatic
    fun logPlayFailed(video: FeedItem?, watchPoint: Long, failReason: String?) {
        AnalyticsEvent.create("playFailed")
            .withParam("itemID", video?.id)
            .withParam("currentPos", watchPoint)
            .withParam("publisherID", video?.publisher?.id)
            .withParam("cause", failReason)
            .send()
    }

    /**
     * refer is stored as type, and the two version codes go under currentVer and updateVer
     * unchanged.
     */
    @JvmStatic
    fun logUpdateShown(refer: String, versionCode: Int, toVersionCode: Int) {
        AnalyticsEvent.create("updateShown")
            .withParam("type", refer)
            .withParam("currentVer", versionCode)
            .withParam("updateVer", toVersionCode)
            .send()
    }

    fun logLanguagePopupClosed(fromStack: FromStack?) {
        val event = AnalyticsEvent.create("languagePopupClosed")
        event.withParam("fromstack", fromStack?.toString())
        event.send()
    }

    /**
     * The pinned Int is recorded exactly as given.
     */
    fun logPinnedClicked(pinned: Int) {
        AnalyticsEvent.create("pinnedClicked")
            .withParam("pinned", pinned)
            .send()
    }

    /**
     * block picks blockClicked or unblockClicked. pageID is non-null here and is converted to a
     * page name.
     */
    fun logBlockToggleClicked(pageID: Int, publisherId: String?, block: Boolean) {
        AnalyticsEvent.create(if (block) "blockClicked" else "unblockClicked")
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("publisherID", publisherId)
            .send()
    }

    fun logBlockToggleSucceed(source: Int, errorMsg: String?, publisherId: String?, block: Boolean) {
        // Same switch as logBlockToggleClicked. source is a page ID converted to a name, and
        // errorMsg is stored under reason.
        AnalyticsEvent.create(if (block) "blockSucceed" else "unblockSucceed")
            .withParam("source", PageNameResolver.toPageName(source))
            .withParam("reason", errorMsg)
            .withParam("publisherID", publisherId)
            .send()
    }

    fun logAdConfigLoaded() {
        AnalyticsEvent.create("adConfigLoaded").send()
    }

    /**
     * promoShowCount is recorded under times, next to the placement under name.
     */
    fun logPromoClosed(placement: String?, promoShowCount: Int) {
        AnalyticsEvent.create("promoClosed")
            .withParam("name", placement)
            .withParam("times", promoShowCount)
            .send()
    }

    /**
     * Unlike most methods here, fromstack is added in the same chain as the other parameters
     * instead of a separate statement. type and name go under redirectType and redirectName.
     */
    fun logRedirectClicked(itemId: String?, eventId: String?, redirectId: String?, type: String?, name: String?, pageID: Int?, fromStack: FromStack?) {
        AnalyticsEvent.create("redirectClicked")
            .withParam("itemID", itemId)
            .withParam("eventID", eventId)
            .withParam("redirectID", redirectId)
            .withParam("redirectType", type)
            .withParam("redirectName", name)
            .withParam("source", PageNameResolver.toPageName(pageID))
            .withParam("fromstack", fromStack?.toString())
            .send()
    }
}
