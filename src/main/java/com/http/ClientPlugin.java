/*
 * Adds a User-Agent of the form package/versionName (Android) to every request that passes through
 * this OkHttp interceptor.
 */
package com.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OkHttp interceptor for the app's requests: names the app and its version in the User-Agent.
 */
public class ClientPlugin implements Interceptor {

    private final String userAgent;

    public ClientPlugin(Context context) {
        String version = "";
        try {
            // If the package lookup throws, version stays "" and the agent reads package/
            // (Android).
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        userAgent = context.getPackageName() + "/" + version + " (Android)";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any User-Agent already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
