/*
 * Gives LinkActionListener the music channel's domain, channel name and deep-link base for
 * building share links.
 */
package com.mx.welvilor.action

class MusicLinkListener(id: String?) : LinkActionListener(id) {
    override fun brandDomain(): String {
        return "audio.shortvideo.example"
    }

    override fun channel(): String {
        return "music"
    }

    override fun deepLink(): String {
        return "shortvideo://app.example/page/music"
    }
}
