/*
 * Maps numeric page ids to page-name strings through one fixed table, with no state.
 */
package com.mx.welvilor.utils

object PageNameResolver {
    /**
     * Maps a source page id to its page name; unknown ids give an empty string.
     * @param page
     */
    @JvmStatic
    fun toPageName(page: Int?): String {
        // The ids are not in order, and several ids share a name: 15, 16 and 18 all give "search",
        // and 33 and 34 give "live". A null id, or any id not listed such as 11, falls to else and
        // returns an empty string.
        val pageName = when (page) {
            0 -> "Following"
            1 -> "Trending"
            27 -> "Nearby"
            2 -> "Discover"
            3 -> "mylike"
            4 -> "publisherPage"
            5 -> "myvideo"
            23 -> "myprivate"
            6 -> "notification"
            9 -> "myFollowPage"
            8 -> "bgmaudio"
            10 -> "home"
            12 -> "download"
            7 -> "whatsappStatus"
            13 -> "descduet"
            14 -> "upload"
            17 -> "backgroundMusic"
            19 -> "hashTag"
            15, 16, 18 -> "search"
            20 -> "friendSuggestion"
            30 -> "contractSuggestion"
            31 -> "friendsPopup"
            21 -> "publisherVideoList"
            22 -> "publisherLikeList"
            24 -> "shoot"
            25 -> "duet"
            26 -> "audio"
            28 -> "h5Page"
            29 -> "profile"
            32 -> "followSug"
            35 -> "blockedUsers"
            33, 34 -> "live"
            36 -> "liveList"

            else -> ""
        }
        return pageName
    }


}
