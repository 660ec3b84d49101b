/*
 * Supplies the domain, channel name and deep-link base that LinkActionListener uses to build
 * hashtag share links.
 */
package com.mx.welvilor.action

class HashtagLinkListener(id: String?) : LinkActionListener(id) {
    override fun brandDomain(): String {
        return "ht.shortvideo.example"
    }

    override fun channel(): String {
        return "hashtag"
    }

    override fun deepLink(): String {
        return "shortvideo://app.example/page/hashtag"
    }
}
