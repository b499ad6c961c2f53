/*
 * Base for the callbacks of ObjectRequest. onResponse is final and empty, so results arrive only
 * through onSuccess, onError and the optional onVolleyError.
 */
package com.talnevio.anteater.util.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ObjectResponseListener<T> implements Response.Listener<T> {

    @Override
    public final void onResponse(T response) {
    }

    public abstract void onError(T response);

    public abstract void onSuccess(T response);

    public void onVolleyError(VolleyError volleyError) {
    }
}
