/*
 * Shows the video feed for one hashtag. newInstance puts the hashtag into the arguments bundle,
 * and getQueryId reads it back for the base list's query. Feed items are drawn by
 * HashtagItemBinder, and an empty feed shows a hashtag-specific subtitle.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mx.welvilor.ResourceIds
import com.mx.welvilor.binder.HashtagItemBinder
import com.mx.welvilor.module.FeedItem
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

class HashTagFragment : BaseFeedListFragment() {

    override fun getType(): Int? {
        return 19
    }

    override fun getQueryId(): String? {
        // Throws if the fragment has no arguments. A null hashtag given to newInstance comes back
        // as null here.
        return arguments!!.getString("hashtag")
    }

    override fun initNoData() {
        // requireView throws unless the view exists, so this must run after the view is created.
        requireView().findViewById<TextView>(ResourceIds.no_data_title).visibility = View.GONE
        requireView().findViewById<TextView>(ResourceIds.no_data_subtitle).text = getString(R.string.no_videos_for_this_hashtag)
    }

    override fun initAdapter(multiTypeAdapter: MultiTypeAdapter?) {
        // The safe call skips registration when the fragment's adapter property is still null.
        this.adapter?.register(FeedItem::class.java, HashtagItemBinder())
    }

    companion object{
        fun newInstance(hashtag: String?): HashTagFragment {
            val bundle = Bundle()
            bundle.putString("hashtag", hashtag)
            val fragment = HashTagFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
