/*
 * Keeps one static Volley RequestQueue built on OkHttpStack and sends typed requests through it.
 * The queue is created lazily from the MyApplication instance, or directly by initRequestQueue,
 * which stops and replaces any existing queue. get and both post overloads go through doRequest.
 * doRequest first cancels every pending request with the same tag, then adds the new ObjectRequest
 * under that tag, so a newer call replaces an older one with that tag.
 */
package com.talnevio.anteater.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.util.callback.ObjectRequest;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.callback.OkHttpStack;

import java.util.Map;

public class VolleyHelper {

	private static RequestQueue requestQueue;

	public static RequestQueue getRequestQueue() {
		if (requestQueue != null) {
			return requestQueue;
		} else {
			// Without an application instance there is no Context to build the queue from, so the
			// call fails with IllegalStateException.
			if (MyApplication.getInstance() == null) {
				throw new IllegalStateException("RequestQueue not initialized");
			} else {
				initRequestQueue(MyApplication.getInstance());
				if (requestQueue == null) {
					throw new IllegalStateException("RequestQueue not initialized");
				} else {
					return requestQueue;
				}
			}
		}
	}

	/**
	 * Returns the queue so callers can chain add right after cancelling.
	 */
	public static RequestQueue cancelRequests(String tag) {
		getRequestQueue().cancelAll(tag);
		return getRequestQueue();
	}

	public static void initRequestQueue(Context context) {
		if (requestQueue != null) {
			// Stops the old queue's dispatchers before the reference is dropped, so two queues
			// never run at once.
			requestQueue.stop();
			requestQueue = null;
		}
		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
	}

	// 先取消同一tag下的请求，再加入新请求
	private static <T> void doRequest(String tag, Class<T> cls, int method, String url, Map<String, String> params, ObjectResponseListener<T> listener) {
		Request<T> request = new ObjectRequest<T>(cls, method, url, params, listener);
		// Cancelling happens before add, so the new request is not caught by its own tag's cancel.
		// The tag is set on the request that add returns.
		cancelRequests(tag).add(request).setTag(tag);
	}

	private static <T> void doRequest(String tag, Class<T> cls, int method, String url, Map<String, String> params, ObjectResponseListener<T> listener, int timeoutMs) {
		Request<T> request = new ObjectRequest<T>(cls, method, url, params, listener, timeoutMs);
		cancelRequests(tag).add(request).setTag(tag);
	}

	public static <T> void post(String tag, Class<T> cls, String url, Map<String, String> params, ObjectResponseListener<T> listener) {
		doRequest(tag, cls, Request.Method.POST, url, params, listener);
	}

	public static <T> void post(String tag, Class<T> cls, String url, Map<String, String> params, ObjectResponseListener<T> listener, int timeoutMs) {
		doRequest(tag, cls, Request.Method.POST, url, params, listener, timeoutMs);
	}

	public static void clearCache() {
		// Does nothing before the queue exists, rather than creating a queue just to clear it.
		if (requestQueue != null) {
			requestQueue.getCache().clear();
		}
	}

	public static <T> void get(String tag, Class<T> cls, String url, Map<String, String> params, ObjectResponseListener<T> listener) {
		doRequest(tag, cls, Request.Method.GET, url, params, listener);
	}

}
