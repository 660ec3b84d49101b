/*
 * Runs a search screen: an empty query box shows saved history, and typing requests suggestions
 * after a 400 ms pause. Submitting a query, from the keyboard, a suggestion or a history row,
 * shows results in a SearchContentsFragment. One RecyclerView and one MultiTypeAdapter show either
 * history strings or suggestion items, chosen by which method last set the items. History is a
 * JSON string list in SharedPreferences, newest first and trimmed to ten. The showSuggest flag and
 * handler cancellation drop stale suggestion responses, and trackedLast limits fragment resets to
 * once between searches.
 */
package com.mx.welvilor.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mx.welvilor.App
import com.mx.welvilor.api.WelvilorApi
import com.mx.welvilor.http.HttpTask
import com.mx.welvilor.api.BaseResultHandler
import com.mx.welvilor.binder.SearchSuggestItemBinder
import com.mx.welvilor.binder.StringItemBinder
import com.mx.welvilor.fragment.SearchContentsFragment
import com.mx.welvilor.fromstack.FromStack
import com.mx.welvilor.module.SearchSuggestBean
import com.mx.welvilor.utils.WelvilorAnalyticsLogger
import com.mx.welvilor.utils.KeyboardUtils
import com.mx.welvilor.utils.ScreenUtils2
import com.mx.welvilor.utils.ToastUtils
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

class SearchContentsActivity : ActivityBase() {
    companion object {
        /**
         * FromStack.putToIntent stores the caller's navigation source in the intent, so the
         * activity can pass it to the fragment it creates in startSearch.
         */
        fun start(context: Context, fromStack: FromStack?) {
            val intent = Intent(context, SearchContentsActivity::class.java)
            FromStack.putToIntent(intent, fromStack)
            context.startActivity(intent)
        }
    }

    private val handler = Handler()
    private var searchContentsFragment: SearchContentsFragment? = null
    /**
     * Replaced wholesale on load and on trim, so every change is followed by adapter.setItems
     * rather than relying on the old reference.
     */
    private var historyList = ArrayList<String>(10)
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Trimmed when typed, but taken untrimmed from the box on the keyboard search action.
     */
    private var searchWords: String = ""
    private var suggestList: MutableList<SearchSuggestBean.SearchSuggestItem>? = null
    private var suggestTask: HttpTask? = null
    /**
     * True only between the debounce firing and a later edit or search, so a response that arrives
     * after either is discarded in onSuccess.
     */
    private var showSuggest = false
    private var flowFlag = ""
    /**
     * Set to "1" by the keyboard action, "2" by a suggestion tap and "3" by a history tap, then
     * passed to the fragment with the query.
     */
    private var queryFrom = "1"
    /**
     * False right after a search; the first later edit or clear resets the fragment and sets it,
     * so further edits do not reset again.
     */
    private var trackedLast = false
    private val associatedRunnable = Runnable {
        showSuggest = true
        startAssociated()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contents_search)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // initView must run first because showSearchHistory uses the lateinit adapter, which would
        // throw if not yet assigned.
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        suggestTask?.cancel()
        // Removing all callbacks drops a pending suggestion runnable so it cannot fire after
        // destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun finish() {
        super.finish()
        searchContentsFragment?.reset()
    }

    private fun initData() {
        sharedPreferences = App.getContext().getSharedPreferences("search_history_preferences", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        showSearchHistory()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        // The bounds check guards against a stale position after the list was replaced or
        // shortened.
        adapter.register(String::class.java, StringItemBinder(onItemClickListener = { position ->
            if (historyList.isNotEmpty() && position >= 0 && position < historyList.size) {
                queryFrom = "3"
                searchWords = historyList[position]
                // setText fires afterTextChanged, which schedules a suggestion request and hides
                // the fragment; startSearch right after cancels that request and shows the
                // fragment again.
                findViewById<EditText>(R.id.edit_input).setText(searchWords)
                findViewById<EditText>(R.id.edit_input).setSelection(searchWords.length)
                startSearch(searchWords)
            }
        }, onItemDelListener = { position ->
            removeSearchHistory(position)
        }))
        adapter.register(SearchSuggestBean.SearchSuggestItem::class.java, SearchSuggestItemBinder { position ->
            val list = suggestList
            if (list.isNullOrEmpty() || position < 0 || position >= list.size) {
                return@SearchSuggestItemBinder
            }
            queryFrom = "2"
            searchWords = list[position].text
            // The typed text is read before setText below overwrites it, so the log records what
            // the user typed next to the chosen suggestion.
            WelvilorAnalyticsLogger.logSearchSugClicked(findViewById<EditText>(R.id.edit_input).text.toString()
                    , flowFlag, position, Gson().toJson(suggestList!!), searchWords, "search")
            findViewById<EditText>(R.id.edit_input).setText(searchWords)
            findViewById<EditText>(R.id.edit_input).setSelection(searchWords.length)
            startSearch(searchWords)
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        findViewById<EditText>(R.id.edit_input).requestFocus()

        findViewById<EditText>(R.id.edit_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onSearchTextChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<EditText>(R.id.edit_input).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    queryFrom = "1"
                    searchWords = findViewById<EditText>(R.id.edit_input).text.toString()
                    // Clearing the flag first makes trackLastViewedItem reset the fragment before
                    // the new search.
                    trackedLast = false
                    trackLastViewedItem()
                    startSearch(searchWords)
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        // Clearing the text goes through onSearchTextChanged, which hides the clear icon and
        // reloads history.
        findViewById<AppCompatImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.edit_input).setText("")
            KeyboardUtils.showKeyboard(it.context, findViewById<EditText>(R.id.edit_input))
            trackLastViewedItem()
        }
        findViewById<AppCompatTextView>(R.id.tv_clear_history).setOnClickListener {
            clearSearchHistory()
        }
    }

    /**
     * Every edit cancels the in-flight request and the pending runnable before deciding what to
     * show. Typing "a" then "b" 100 ms apart removes the first post, so only one request goes out,
     * 400 ms after "b".
     */
    private fun onSearchTextChanged() {
        showSuggest = false
        searchWords = findViewById<EditText>(R.id.edit_input).text.toString().trim()
        suggestTask?.cancel()
        handler.removeCallbacks(associatedRunnable)
        showSearchFragment(false)
        hideHistorytList()
        if (searchWords.isEmpty()) {
            showSearchHistory()
            findViewById<AppCompatImageView>(R.id.iv_clear).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_clear).visibility = View.VISIBLE
            handler.postDelayed(associatedRunnable, 400)
        }
        // Runs on every edit; after a search only the first edit resets the fragment.
        trackLastViewedItem()
    }

    private fun startAssociated() {
        if (suggestList.isNullOrEmpty()) {
            suggestList = mutableListOf()
        }
        suggestList!!.clear()
        suggestTask = WelvilorApi.searchSuggest(searchWords, object : BaseResultHandler<SearchSuggestBean>() {
            // Failures are ignored, so the list stays hidden and the next edit retries.
            override fun onError(code: Int, message: String?) {

            }

            override fun onSuccess(bean: SearchSuggestBean?) {
                // The callback can arrive after the activity has finished; touching views then is
                // skipped.
                if (!ScreenUtils2.isActivityAlive(this@SearchContentsActivity)) {
                    return
                }

                if (!showSuggest) {
                    return
                }

                flowFlag = bean?.flowFlag ?: ""
                val suggestItems = bean?.suggestItems
                // Empty results leave the list hidden, since onSearchTextChanged already hid it.
                if (!suggestItems.isNullOrEmpty()) {
                    showSuggestList()
                    suggestList = suggestItems
                    adapter.setItems(ArrayList(suggestList!!))
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Does nothing before the first search creates the fragment, and commits only when the hidden
     * state actually changes.
     */
    private fun showSearchFragment(show: Boolean) {
        val f = searchContentsFragment
        if (f != null) {
            if (show) {
                if (f.isHidden) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.show(f)
                    transaction.commit()
                }
            } else {
                if (!f.isHidden) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.hide(f)
                    transaction.commit()
                }
            }
        }
    }

    /**
     * Suggestions are stopped before the empty check, so even an empty submit cancels pending
     * requests and hides the list.
     */
    private fun startSearch(words: String?) {
        showSuggest = false
        hideHistorytList()
        handler.removeCallbacks(associatedRunnable)
        suggestTask?.cancel()
        KeyboardUtils.hideKeyboard(this)
        if (words.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.no_empty)
            return
        }
        // The first search adds a new fragment to the container; later ones reuse it through
        // updateSearch with the new query source.
        var f = searchContentsFragment
        if (f == null) {
            f = SearchContentsFragment.newInstance(words, queryFrom, fromStack)
            searchContentsFragment = f
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container, f)
            transaction.commit()
        } else {
            showSearchFragment(true)
            f.updateSearch(words, queryFrom)
        }
        saveSearchHistory(words)
        // Clearing the flag lets the next edit reset the fragment once.
        trackedLast = false
    }

    private fun hideHistorytList() {
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_clear_history).visibility = View.GONE
    }

    private fun showHistoryList() {
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_clear_history).visibility = View.VISIBLE
    }

    /**
     * Same list view as history, but without the clear-history button, which only applies to saved
     * entries.
     */
    private fun showSuggestList() {
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_clear_history).visibility = View.GONE
    }

    private fun showSearchHistory() {
        // A missing or empty value hides only the clear button; the list's visibility is left as
        // it was.
        val gsonString = sharedPreferences.getString("search_history", "")
        if (gsonString.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_clear_history).visibility = View.GONE
        } else {
            historyList = Gson().fromJson(gsonString, object : TypeToken<ArrayList<String>>() {}.type)
            if (historyList.isNotEmpty()) {
                showHistoryList()
                adapter.setItems(historyList)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Persists with apply, so the write finishes in the background, and hides the list once the
     * last entry is gone.
     */
    private fun removeSearchHistory(position: Int) {
        if (historyList.isNotEmpty() && position >= 0 && position < historyList.size) {
            historyList.removeAt(position)
            adapter.setItems(historyList)
            adapter.notifyDataSetChanged()
            editor.putString("search_history", Gson().toJson(historyList)).apply()
            if (historyList.isEmpty()) {
                hideHistorytList()
            }
        }
    }

    /**
     * Stores an empty JSON array rather than removing the key, so the next load parses an empty
     * list and shows nothing.
     */
    private fun clearSearchHistory() {
        if (historyList.isEmpty()) {
            return
        }
        historyList.clear()
        adapter.setItems(historyList)
        adapter.notifyDataSetChanged()
        editor.putString("search_history", Gson().toJson(historyList)).apply()
        hideHistorytList()
    }

    /**
     * Newest first: with ["b","a","c"], searching "a" finds index 1, removes it and inserts at the
     * front, giving ["a","b","c"]. Index 0 leaves the list unchanged. A new word with ten entries
     * makes eleven, and the trim drops the last. The write uses commit, which blocks until stored.
     */
    private fun saveSearchHistory(words: String) {
        if (historyList.isEmpty()) {
            historyList.add(words)
        } else {
            val index = historyList.indexOf(words)
            when {
                index < 0 -> {
                    historyList.add(0, words)
                }
                index > 0 -> {
                    historyList.removeAt(index)
                    historyList.add(0, words)
                }
            }
            // Newest entries are at the front; drop the oldest one beyond the limit.
            if (historyList.size > 10) {
                historyList = ArrayList(historyList.dropLast(1))
            }
        }
        editor.putString("search_history", Gson().toJson(historyList)).commit()
    }

    /**
     * Resets the fragment only when no reset has happened since the last search.
     */
    private fun trackLastViewedItem() {
        if (!trackedLast) {
            searchContentsFragment?.reset()
            trackedLast = true
        }
    }
}
