/*
 * Gives the home-feed base class the trending tab's ad name, tab name, feed type and source.
 * newInstance stores the type index and the FromStack in the fragment's arguments, and getType
 * reads the index back.
 */
package com.mx.welvilor.fragment

import android.os.Bundle
import com.mx.welvilor.fromstack.From
import com.mx.welvilor.fromstack.FromFactory
import com.mx.welvilor.fromstack.FromStack

/**
 * The "For You" page of the home pager: the trending feed (FeedLoader type 1, v1/tab/hot).
 */
class TrendingFragment : HomeHotFragmentBase() {

    override fun getAdName(): String {
        return "trending"
    }

    override fun getTabTypeName(): String? {
        return "Trending"
    }

    override fun getType(): Int {
        // This returns 1 only when no arguments were set; a bundle without "index" yields 0.
        return arguments?.getInt("index") ?: 1
    }

    override fun getFrom(): From {
        return FromFactory.trending()
    }

    companion object {

        fun newInstance(index: Int, fromStack: FromStack?): TrendingFragment {
            val bundle = Bundle()
            bundle.putInt("index", index)
            FromStack.putToBundle(bundle, fromStack)
            val fragment = TrendingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
