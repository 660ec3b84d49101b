/*
 * Shows the regions from the prolile_regions string array as a list and returns the one tapped as
 * the activity result. start opens it for a result, and onCreate sets up the layout and toolbar
 * before initView binds the list. Each row's binder calls back onRegionClick, which sets the
 * result and finishes.
 */
package com.mx.welvilor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.mx.welvilor.binder.ProfileRegionItemBinder
import com.next.innovation.takatak.lite.R

import kotlinx.android.synthetic.main.activity_profile_location.*

import me.drakeet.multitype.MultiTypeAdapter

class ProfileRegionsActivity : ActivityBase(), ProfileRegionItemBinder.ProfileRegionClickListener {
    private fun initView() {
        val regions = resources.getStringArray(R.array.prolile_regions)
        recycler_view.layoutManager = LinearLayoutManager(this@ProfileRegionsActivity)
        val adapter =
            MultiTypeAdapter(regions.toList()).apply { register(String::class.java, ProfileRegionItemBinder(this@ProfileRegionsActivity)) }
        recycler_view.adapter = adapter
    }

    override fun onRegionClick(region: String) {
        val intent = Intent()
        // The region text goes under "SELECT_REGION". Leaving through the toolbar finishes without
        // a result, so the caller gets RESULT_CANCELED.
        intent.putExtra("SELECT_REGION", region)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_location)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        initView()
    }

    companion object {

        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent()
            intent.setClass(activity, ProfileRegionsActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
