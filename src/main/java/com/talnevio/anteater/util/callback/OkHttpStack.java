/*
 * Sends Volley's HurlStack traffic through OkHttp. Each connection is opened by an OkUrlFactory
 * over one shared OkHttpClient, built lazily, that carries a ClientPlugin interceptor. All other
 * request handling is left to HurlStack.
 */
package com.talnevio.anteater.util.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.http.ClientPlugin;
import com.talnevio.anteater.MyApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.apache.http.HttpResponse;

public class OkHttpStack extends HurlStack {

    private static OkHttpClient client;

    public OkHttpStack() {
        // No URL rewriter and no SSL socket factory are handed to HurlStack.
        super(null, null);

    }

    public static OkHttpClient getClient() {
        if (null == client) {
            synchronized (OkHttpStack.class) {
                if (null == client) {
                    // Built once under the class lock, and the interceptor is given whatever
                    // MyApplication.getInstance returns at that first call.
                    client = new OkHttpClient()
                            .newBuilder()
                            .addInterceptor(new ClientPlugin(MyApplication.getInstance()))
                            .build();
                }
            }
        }
        return client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) {
        // A new factory is made for each connection, but all of them share the one client and its
        // connection pool.
        OkUrlFactory clientNew = new OkUrlFactory(getClient());

        return clientNew.open(url);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> map)
            throws IOException, AuthFailureError {
        return super.performRequest(request, map);

    }
}
