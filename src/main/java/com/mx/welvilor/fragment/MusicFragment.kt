/*
 * Shows the video feed for one audio track. newInstance packs the audio id and the FromStack into
 * the arguments bundle, and getQueryId reads the id back for the base list's query. Feed items are
 * drawn by MusicItemBinder, and an empty feed hides the title and shows an audio-specific
 * subtitle.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.binder.MusicItemBinder
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.FeedItem
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

class MusicFragment : BaseFeedListFragment() {

        override fun getType(): Int? {
                return 8
        }

        override fun getQueryId(): String? {
                // Both non-null assertions throw if the arguments are missing or lack the "audio"
                // key, as happens when the fragment was not built through newInstance.
                return arguments!!.getString("audio")!!
        }

        override fun initNoData() {
                requireView().findViewById<TextView>(ResourceIds.no_data_title).visibility = View.GONE
                requireView().findViewById<TextView>(ResourceIds.no_data_subtitle).text =
                        getString(R.string.no_videos_for_this_audio)
        }

        override fun initAdapter(multiTypeAdapter: MultiTypeAdapter?) {
                // The binder goes on the fragment's adapter property, and nothing is registered
                // while that property is null.
                this.adapter?.register(FeedItem::class.java, MusicItemBinder())
        }

        companion object{
                fun newInstance(audioId: String, fromStack: FromStack?): MusicFragment {
                        val bundle = Bundle()
                        bundle.putString("audio", audioId)
                        // The FromStack travels in the same bundle as the audio id, so both are
                        // restored together with the fragment's arguments.
                        FromStack.putToBundle(bundle, fromStack)
                        val fragment = MusicFragment()
                        fragment.setArguments(bundle)
                        return fragment
                }
        }
}
