/*
 * A Volley request that turns a response body into either a raw String or a BaseJsonModel
 * subclass. It then passes the result to an ObjectResponseListener as success or error, based on
 * the server's res field. With a params map, getUrl adds api_version and service as path segments
 * plus query parameters, and getParams sends the remaining POST keys as the body. Failures with a
 * status outside 200–399 reopen the welcome or main screen with a service-error flag. The listener
 * is dropped after a delivery or on cancel.
 */
package com.talnevio.anteater.util.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.util.DataCache;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送请求请求到服务器的封装类
 */

public class ObjectRequest<T> extends Request<T> {

    /**
     * Guards listener between cancellation in cancel() and error delivery in deliverError(); deliverResponse does
     * not take it.
     */
    private final Object lock = new Object();

    /**
     * Set to null after each delivery and on cancel; each use checks it for null first.
     */
    private ObjectResponseListener<T> listener;

    /**
     * Chooses the parse path in parseNetworkResponse: String keeps the body text, a BaseJsonModel
     * subclass is parsed with Gson, and any other class yields null.
     */
    private Class<T> responseClass;
    /**
     * Null unless a params constructor was used; when it is null, getUrl and getCacheKey fall back
     * to the plain base URL.
     */
    private Map<String, String> params;

    public ObjectRequest(Class<T> responseClass, int method, String baseUrl, ObjectResponseListener<T>
            responseListener) {
        // The error listener passed to super is null; errors are handled in the deliverError override below.
        super(method, baseUrl, null);
        listener = responseListener;
        this.responseClass = responseClass;
        //连接超时时间和连接重试次数
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(20000, 0, 1f);
        this.setRetryPolicy(defaultRetryPolicy);
    }

    public ObjectRequest(Class<T> responseClass, int method, String baseUrl, ObjectResponseListener<T>
            responseListener, int timeout) {
        super(method, baseUrl, null);
        listener = responseListener;
        this.responseClass = responseClass;
        //连接超时时间和连接重试次数
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(timeout, 0, 1f);
        this.setRetryPolicy(defaultRetryPolicy);
    }

    /**
     * params must hold api_version and service, which getUrl() turns into path segments. Without
     * params, getUrl() returns super.getUrl() unchanged.
     */
    public ObjectRequest(Class<T> responseClass, int method, String baseUrl, Map<String, String>
            paramsMap, ObjectResponseListener<T> responseListener) {
        this(responseClass, method, baseUrl, responseListener);
        params = paramsMap;
    }

    public ObjectRequest(Class<T> responseClass, int method, String baseUrl, Map<String, String>
            paramsMap, ObjectResponseListener<T> responseListener, int timeout) {
        this(responseClass, method, baseUrl, responseListener, timeout);
        params = paramsMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        try {
            // Decodes with the charset named in the response headers; if that name is unsupported,
            // it falls back to the platform default charset.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        Object obj = null;
        // An empty body leaves obj null, which deliverResponse treats as an error and answers with
        // the common error toast.
        if (!TextUtils.isEmpty(jsonString))
            if (responseClass.getSimpleName().equals(String.class.getSimpleName())) {
                // String responses keep the raw text so that deliverResponse can read res and msg
                // from it itself.
                obj = jsonString;
                Logger.logJson("CustomObjectRequest", jsonString);
            } else if (BaseJsonModel.class.isAssignableFrom(responseClass)) {
                try {
                    Logger.logJson("CustomObjectRequest", jsonString);
                } catch (Exception e) {
                    Logger.log("CustomObjectRequest", jsonString);
                    e.printStackTrace();
                }
                if (responseClass != null) {
                    obj = GsonHelper.createGson().fromJson(jsonString, responseClass);
                }
            }
        // Volley is always told the parse succeeded, even when obj is null; the split into success
        // and error happens in deliverResponse. The cast is unchecked.
        return Response.success(
                (T) obj,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 返回请求结果时执行回调
     *
     * @param response 服务器返回对象
     */
    @Override
    protected void deliverResponse(T response) {
        // flag decides which listener callback runs; a response of any type other than String or
        // BaseJsonModel leaves it false and goes to onError.
        boolean flag = false;

        if (null == response) {
            ToastHelper.getInstance().showToastResource(R.string.common_error);
            flag = false;
        } else if (response instanceof String) {
            try {
                JSONObject json = new JSONObject((String) response);
                // Raw text counts as success only when its JSON res is 1; any other value toasts
                // msg and goes to onError with the text.
                if (json.optInt("res") == 1) {
                    flag = true;
                } else {
                    if (null != json.optString("msg"))
                        ToastHelper.getInstance().showToast(json.optString("msg"));
                    flag = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not a JSON object still counts as success, so the listener receives
                // it in onSuccess.
                flag = true;
            }
        } else if (response instanceof BaseJsonModel) {
            BaseJsonModel baseJsonModel = ((BaseJsonModel) response);
            // res 1 means success; any other code toasts the model's msg and passes the whole
            // model to onError.
            if (baseJsonModel.res == 1) {
                flag = true;
            } else {
                ToastHelper.getInstance().showToast(baseJsonModel.msg);
                flag = false;
            }
        }
        if (!(null == listener)) {
            if (flag) {
                listener.onSuccess(response);
            } else {
                listener.onError(response);
            }
        }
        // Cleared so that a later deliverError or cancel finds no listener and calls nothing.
        listener = null;
    }

    /**
     * Whether the failure carries a status outside 200–399, the one that opens the service-error
     * screen.
     */
    public static boolean isErrorStatus(VolleyError error) {
        // A failure without a network response, such as a timeout, gives false. A 404 or 500 gives
        // true, and a 304 gives false.
        return null != error.networkResponse && (error.networkResponse.statusCode < 200
                || error.networkResponse.statusCode >= 400);
    }

    /**
     * 发送VolleyError时执行回调
     *
     * @param error
     */
    @Override
    public void deliverError(VolleyError error) {
        if (null != error) {
            if (isErrorStatus(error)) {
                Context context = MyApplication.getInstance();
                // Jumps to a screen only while the app is marked active. A DataCache entry decides
                // the target: with no entry the app restarts at WelcomeActivity, otherwise it goes
                // to MainActivity.
                if (null != context && MyApplication.active) {
                    Intent intent = new Intent();
                    Object object = DataCache.getInstance().getValue("ACTION_HAS_MAINACTIVITY");
                    if (null == object) {
                        intent.setClass(context, WelcomeActivity.class);
                    } else {
                        intent.setClass(context, MainActivity.class);
                    }
                    intent.putExtra("ACTION_SERVICE_ERROR", true);
                    // NEW_TASK is required to start an activity from the application context, and
                    // CLEAR_TOP removes the activities above an existing instance of the target.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                }
            }
            Logger.logError("CustomObjectRequest", error.getMessage());
            synchronized (lock) {
                if (null != listener) {
                    // The listener gets onError with null, not a parsed model, followed by the raw
                    // VolleyError.
                    listener.onError(null);
                    listener.onVolleyError(error);
                }
            }
            // The generic failure toast shows for each non-null error, even when the listener was
            // already cleared by cancel.
            ToastHelper.getInstance().showToast("与服务器通信失败, 请稍后再试");
        }
        listener = null;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return super.getBody();

    }

    /**
     * 拼接api_version和service; GET时附加全部参数, POST时只附加公共参数
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (null == params) {
            Logger.log("CustomObjectRequest", url);
            return url;
        }
        // With base "B", api_version "v1" and service "user" the URL becomes "B/v1/user"; a
        // missing key shows up as "null" in the path.
        url = url + "/" + params.get("api_version") + "/" + params.get("service");
        // GET example: params {api_version=v1, service=user, id=7, q=a b} give
        // "B/v1/user?id=7&q=a+b&", trailing "&" included, in the map's iteration order.
        if (getMethod() == Method.GET) {
            StringBuilder encodedParams = new StringBuilder(url + "?");
            try {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (null == entry.getValue()) {
                        Logger.log("CustomObjectRequest", new NullPointerException(entry.getKey() + "值为空"));
                        // Entries with null values are removed from the caller's own map, so later
                        // reads of params no longer see them.
                        iterator.remove();
                        continue;
                    }
                    if (!entry.getKey().equals("api_version") && !entry.getKey().equals("service")) {
                        encodedParams.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                        encodedParams.append('=');
                        encodedParams.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                        encodedParams.append('&');
                    }
                }
                url = encodedParams.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (getMethod() == Method.POST) {
            StringBuilder encodedParams = new StringBuilder(url + "?");
            try {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                boolean flag = false;
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (null == entry.getValue()) {
                        continue;
                    }
                    // For POST, only these shared keys go in the query string, and
                    // reportsubmimttype is sent as "type". Everything else goes in the body
                    // through getParams(). If none of them has a value, no "?" is added.
                    if (entry.getKey().equals("token") || entry.getKey().equals("dev_id") ||
                            entry.getKey().equals("reportsubmimttype") || entry.getKey().equals("channel") ||
                            entry.getKey().equals("appVersion") || entry.getKey().equals("osVersion")) {
                        // Example: {token=t, reportsubmimttype=2, name=x} adds "?token=t&type=2&"
                        // to the path, and name is sent in the body.
                        flag = true;
                        if (entry.getKey().equals("reportsubmimttype")) {
                            encodedParams.append(URLEncoder.encode("type", getParamsEncoding()));
                        } else {
                            encodedParams.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                        }
                        encodedParams.append('=');
                        encodedParams.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                        encodedParams.append('&');
                    }
                }
                if (flag) url = encodedParams.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Logger.log("CustomObjectRequest", url);
        return url;
    }

    @Override
    public String getCacheKey() {
        // A GET's address carries all its params, so two GETs to one service with other params
        // keep apart.
        if (null == params || getMethod() == Method.GET) return super.getCacheKey();
        // A non-GET request with params is cached under its service name alone, so two POSTs to
        // the same service share one cache entry. Without a service key, the default key is used.
        return params.containsKey("service") ? params.get("service") : super.getCacheKey();
    }

    /**
     * 取消请求并释放监听对象的引用
     */
    @Override
    public void cancel() {
        // super.cancel marks the request as cancelled, and clearing the listener under the lock
        // keeps deliverError from calling it afterwards.
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        StringBuilder encodedParams = new StringBuilder();
        // A TreeMap sorts the body fields by key, so the body order is alphabetical whatever the
        // order of params.
        Map<String, String> map = new TreeMap<>();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Null values are skipped here but stay in params, unlike the GET branch of
                // getUrl, which removes them.
                if (null == entry.getValue()) {
                    Logger.log("CustomObjectRequest", new NullPointerException(entry.getKey() + "值为空"));
                    continue;
                }
                // Excludes the path keys and the shared keys that getUrl puts in the POST query
                // string, so each key is sent only once.
                if (!entry.getKey().equals("api_version") && !entry.getKey().equals("service") &&
                        !entry.getKey().equals("token") && !entry.getKey().equals("dev_id") &&
                        !entry.getKey().equals("reportsubmimttype") && !entry.getKey().equals("channel") &&
                        !entry.getKey().equals("appVersion") && !entry.getKey().equals("osVersion")) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                    encodedParams.append('=');
                    encodedParams.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                    encodedParams.append('&');

                    // Values are stored unencoded, because Volley encodes this map itself when it
                    // builds the body.
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // encodedParams exists only for this log line; getUrl() is evaluated twice.
        Logger.log("CustomObjectRequest", getUrl() + (getUrl().contains("?") ? "" : "?") + encodedParams.toString());
        return map;
    }
}
