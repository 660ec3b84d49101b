/*
 * Holds the endpoint URLs the app calls as interface constants. Each one joins the server root
 * from DeviceParams with a versioned path. Interface fields are static final, so every URL is
 * fixed when the interface is first loaded, and a later change to the server value never reaches
 * these constants.
 */
package com.mx.welvilor.api;

public interface ApiUrls {
  /**
   * Read once at interface initialisation. Paths are appended with no leading slash, so the server
   * string must end in '/'. For example, a server of "<root>/" gives "<root>/v1/feed" for feedUrl.
   */
  String baseUrl        = DeviceParams.getInstance().getServer();

  /**
   * This URL already carries a query string, so extra parameters must be joined with '&', not '?'.
   */
  String hotTabUrl      = baseUrl + "v1/tab/hot?v=1";
  String followTabUrl   = baseUrl + "v1/tab/follow";
  String nearbyTabUrl   = baseUrl + "v1/tab/nearby";
  String discoveryUrl   = baseUrl + "v2/tab/discovery";

  String likeUrl         = baseUrl + "v1/like";
  String publisherUrl    = baseUrl + "v1/publisher";
  String publisherFeedsUrl = baseUrl + "v1/publisher/feeds";
  String publisherLikeUrl  = baseUrl + "v2/publisher/like";
  String feedUrl         = baseUrl + "v1/feed";



  /**
   * profileCountUrl and userCountUrl below resolve to the identical path "v2/userprofile/count",
   * so either constant reaches the same endpoint.
   */
  String profileCountUrl = baseUrl + "v2/userprofile/count";
  String userContentUrl  = baseUrl + "v1/user/content";
  String userCountUrl    = baseUrl + "v2/userprofile/count";



  /**
   * Comment endpoints sit under "v1/comment". Reply listing and top-reply calls nest one level
   * deeper under "reply".
   */
  String commentListUrl       = baseUrl + "v1/comment/list";
  String commentAddUrl        = baseUrl + "v1/comment/add";
  String commentLikeUrl       = baseUrl + "v1/comment/like";
  String commentDeleteUrl     = baseUrl + "v1/comment/delete";
  String commentReplyUrl      = baseUrl + "v1/comment/reply";
  String commentReplyListUrl  = baseUrl + "v1/comment/reply/list";
  String commentReplyTopUrl   = baseUrl + "v1/comment/reply/top";

  /**
   * Message endpoints all use the v2 prefix. The "_set" variants pair with their plain forms, such
   * as view and view_set.
   */
  String messageStatusUrl     = baseUrl + "v2/message/status";
  String messageViewUrl       = baseUrl + "v2/message/view";
  String messageViewSetUrl    = baseUrl + "v2/message/view_set";

  String messageListDetailUrl = baseUrl + "v2/message/list_detail";

  String messageTabUrl        = baseUrl + "v2/message/tab";

  String messageDelSetUrl     = baseUrl + "v2/message/del_set";

  String friendsUrl           = baseUrl + "v2/friends";

  String avatarUrl            = baseUrl + "v2/user/avatar";
  /**
   * Shares the "v2/user/avatar" prefix with avatarUrl, so string prefix matching cannot tell the
   * two apart.
   */
  String avatarUploadUrl      = baseUrl + "v2/user/avatar_upload";

  String userSearchUrl        = baseUrl + "v2/user/search";
  String userEditUrl          = baseUrl + "v2/user/edit";
  String userLangUrl          = baseUrl + "v2/user/lang";
  /**
   * Kept on v1, unlike the v2 user endpoints above it, so the version segment is not shared across
   * the user group.
   */
  String userContentRemoveUrl = baseUrl + "v1/user/content/remove";

  String bgmVideosUrl         = baseUrl + "v2/bgm/videos";

  String tagInfoUrl = baseUrl + "v2/tag/info";
  String tagVideosUrl = baseUrl + "v2/tag/tagvideos";

  String redotFollowUrl       = baseUrl + "v1/redot/follow";

  String tabSearchUrl         = baseUrl + "v2/tab/search";
  String tabSearchSuggestUrl  = baseUrl + "v2/tab/search_suggest";

  /**
   * Paths here mix v1 and v2 prefixes, so each version must be checked per endpoint and not
   * assumed per group.
   */
  String accountIdUrl         = baseUrl + "v2/user/takaid";
  String userBatchViewUrl     = baseUrl + "v2/userprofile/batchview";
  String pushChannelUrl       = baseUrl + "v2/push/channel";
  String reportUrl            = baseUrl + "v1/report";
  String appealUrl            = baseUrl + "v1/appeal";
  String pushUnsubscribeListUrl = baseUrl + "v2/push/channel/unsubscribe/list";
  String gamesUrl               = baseUrl + "v2/games";

  String invitationCodeValidUrl = baseUrl + "v2/invitation/code/valid";
  String invitationApplyUrl     = baseUrl + "v2/invitation/apply";

  String invitationContactsUrl  = baseUrl + "v2/invitation/contacts";

  String uninterestUrl      = baseUrl + "v2/uninterest";

  /**
   * The nearby recommendation and popups endpoints live under "v1/publisher/recommend", not under
   * the nearby tab path.
   */
  String nearbyRecommendCityUrl    = baseUrl + "v1/publisher/recommend/city";
  String nearbyRecommendContactUrl = baseUrl + "v1/publisher/recommend/contact";

  String recommendPopupsUrl        = baseUrl + "v1/publisher/recommend/popups";

  String publisherSaveUrl          = baseUrl + "v1/publisher/c_save";

  /**
   * Cash endpoints share the "v2/cash" prefix. cashUrl repeats "cash" as both group and action.
   */
  String cashUrl                   = baseUrl + "v2/cash/cash";
  String cashAccountUrl            = baseUrl + "v2/cash/account";
  String cashHistoryUrl            = baseUrl + "v2/cash/history";
  String cashOutUrl                = baseUrl + "v2/cash/cashout";
  String cashPaytmUrl              = baseUrl + "v2/cash/paytm";

  String settingsUrl               = baseUrl + "v2/settings";
  String videoPrivacyUrl           = baseUrl + "v2/videos/privacy";
  String privateUrl                = baseUrl + "v2/private";
  String followingDelUrl           = baseUrl + "v2/following/del";

  String videoPinUrl               = baseUrl + "v2/videos/pin";

  String clearWatchHistoryUrl      = baseUrl + "v2/user/clear/watch/history";

  /**
   * Add, remove and list for the block list share one "v2/blacklist" prefix.
   */
  String blacklistAddUrl           = baseUrl + "v2/blacklist/add";
  String blacklistRemoveUrl        = baseUrl + "v2/blacklist/remove";
  String blacklistListUrl          = baseUrl + "v2/blacklist/list";
}
