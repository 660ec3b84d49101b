/*
 * Pre-inflates the detail fragment layout off the main thread and hands out ready views, with one
 * cache per Activity. prepare registers the layout with a pool limit of 4 and starts a background
 * HandlerThread. The worker inflates one view per message and posts it back; the main handler adds
 * it to viewPool and requests another inflate until the pool reaches its limit. obtainView takes
 * views from the head of the pool and triggers refills, while reset clears the pool, drops pending
 * messages and quits the worker.
 */
package com.mx.welvilor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mx.welvilor.view.VerticalViewPager;
import com.next.innovation.takatak.lite.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 详情页面
 */
public class DetailViewCache implements Handler.Callback {
	/**
	 * One cache per Activity, added by install and removed by release; get returns null for an
	 * Activity that was never installed.
	 */
	private static HashMap<Context, DetailViewCache> instances = new HashMap<>();
	/**
	 * Spec for layout type 1, which the worker skips, so a message for it never produces a view.
	 */
	private static final ViewSpec loginIgnore = new ViewSpec(1, null, 0);
	private final Context context;
	private final LayoutInflater inflater;
	private Handler mainHandler;
	private Handler workerHandler;
	private RecyclerView recyclerView;

	private HandlerThread handlerThread;

	/**
	 * Read by both the worker and the main handler; once shutdownWorker sets it, it stays true and
	 * late inflate results are dropped.
	 */
	private volatile boolean released;
	private int cachedCount;

	private int missCount;
	private int hitCount;

	private boolean started;
	private VerticalViewPager viewPager;

	public DetailViewCache(Context context) {
		LayoutInflater baseInflater = LayoutInflater.from(context);
		// Cloned inflater, used only on the worker thread.
		inflater = baseInflater.cloneInContext(context);
		baseInflater.cloneInContext(context);
		this.context = context;
		//已经被回收了, 直接丢弃
		mainHandler = new Handler(msg -> {
			if (released) return true;
			int viewType = msg.arg1;
			View view = (View) msg.obj;
			ViewSpec spec = specs.get(viewType);
			int maxPoolSize = spec.maxPoolSize;
			if (pushView(viewType, view, Integer.MAX_VALUE) && (viewPool.get(viewType) == null || viewPool.get(viewType).size() < maxPoolSize)) {
				scheduleInflate(spec);
			}
			return true;
		});
	}

	public static void install(Activity activity) {
		DetailViewCache viewCache = new DetailViewCache(activity);
		instances.put(activity, viewCache);
	}

	public static DetailViewCache get(Activity activity) {
		DetailViewCache viewCache = DetailViewCache.instances.get(activity);
		if (viewCache != null) viewCache.prepare();
		return viewCache;
	}

	public static View getDetailView(Activity activity) {
		DetailViewCache detailViewCache = get(activity);
		if (detailViewCache != null) {
			return detailViewCache.obtainView(R.layout.fragment_detail, "ignore");
		}
		return null;
	}

	public static void release(Activity activity) {
		DetailViewCache instance = instances.remove(activity);
		if (instance != null) {
			instance.reset();
		}
	}

	@Override
	public boolean handleMessage(@NonNull Message msg) {
		// Runs on the worker thread; spec.parent only supplies layout params, since the view is
		// not attached to it.
		if (released) return true;
		ViewSpec spec = (ViewSpec) msg.obj;
		if (spec.viewType == loginIgnore.viewType) {
			// type 1 is never inflated
		} else {
			try {
				View rv = inflater.inflate(spec.viewType, spec.parent, false);
				postResult(rv, spec.viewType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void prepare() {
		// Only the first call does work; reset does not clear started, so later calls on the same
		// instance return here.
		if (started) return;
		if (recyclerView == null) {
			recyclerView = new RecyclerView(context);
			LinearLayoutManager lm = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(lm);
		}

		// cache activity fragment view
		viewPager = new VerticalViewPager(context);
		// A new VerticalViewPager serves as the layout-params parent, and 4 is the pool limit.
		registerViewHolder(R.layout.fragment_detail, 4, viewPager);
		started = true;
		if (handlerThread == null) {
			handlerThread = new HandlerThread("viewCache", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			this.workerHandler = new Handler(handlerThread.getLooper(), this);
		}
		int size = specs.size();
		// Starts one inflate chain per registered spec; each chain then continues from the main
		// handler.
		for (int i = 0; i < size; i++) {
			scheduleInflate(specs.valueAt(i));
		}
	}

	public void registerViewHolder(int viewType, int maxCacheCount, ViewGroup parent) {
		specs.put(viewType, new ViewSpec(viewType, parent, maxCacheCount));
	}

	public void reset() {
		viewPool.clear();
		recyclerView = null;
		cachedCount = 0;
		missCount = 0;
		hitCount = 0;
		if (workerHandler != null) {
			// Message codes: 1 asks the worker to inflate, and 2 carries a finished view to the
			// main handler.
			workerHandler.removeMessages(1);
		}
		mainHandler.removeMessages(2);
		shutdownWorker();
	}

	private void shutdownWorker() {
		released = true;
		if (handlerThread != null) {
			handlerThread.quit();
		}
		// clear reference
		handlerThread = null;
	}

	private void scheduleInflate(ViewSpec spec) {
		if (null == spec) return;
		if (started) {
			workerHandler.obtainMessage(1, spec).sendToTarget();
		}
	}

	/**
	 * Returns null on a miss, so callers must inflate the view themselves.
	 */
	public View obtainView(int type, Object data) {
		List<View> pool = viewPool.get(type);
		if (pool != null && !pool.isEmpty()) {
			hitCount++;
			cachedCount--;
			// refill cache if needed
			ViewSpec vSpec = specs.get(type);
			if (null != vSpec) {
				int maxPoolSize = vSpec.maxPoolSize;
				// Checked before the removal below: with a limit of 4 and 4 pooled views, a refill
				// is still requested, and the pool returns to 4.
				if (pool.size() <= maxPoolSize) {
					scheduleInflate(vSpec);
				}
			}
			return pool.remove(0);
		} else {
			missCount++;
			Log.e("DetailFragmentViewCache", "view cache missing.");
		}
		// On a miss an inflate is requested; for a type that was never registered, specs gives
		// null and nothing is scheduled.
		scheduleInflate(specs.get(type));
		return null;
	}

	private boolean pushView(int type, View view, int maxCacheCount) {
		List<View> pool = viewPool.get(type);
		if (pool == null) {
			pool = new LinkedList<>();
			viewPool.put(type, pool);
		} else if (pool.size() >= maxCacheCount) {
			return false;
		}

		cachedCount++;

		return pool.add(view);
	}

	private void postResult(Object obj, int type) {
		mainHandler.obtainMessage(2, type, 0, obj).sendToTarget();
	}

	private static class ViewSpec {
		final int viewType;
		final int maxPoolSize;
		final ViewGroup parent;

		public ViewSpec(int viewType, ViewGroup parent, int maxPoolSize) {
			this.viewType = viewType;
			this.parent = parent;
			this.maxPoolSize = maxPoolSize;
		}
	}

	/**
	 * Pools and specs are both keyed by layout resource id.
	 */
	@SuppressLint("UseSparseArrays") private final SparseArray<List<View>> viewPool = new SparseArray<>(20);
	private SparseArray<ViewSpec> specs = new SparseArray<>(20);
}
