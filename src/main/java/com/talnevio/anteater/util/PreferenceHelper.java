/*
 * Keeps typed values by key in one private SharedPreferences file, behind a single shared instance
 * that is created lazily. getInstance falls back to the application object when it gets a null
 * context, and it keeps only the application context. The put methods write asynchronously with
 * apply, while putStringAndCommit and remove write synchronously with commit.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnevio.anteater.MyApplication;

public class PreferenceHelper {

    private SharedPreferences mPreferences;

    private static PreferenceHelper instance;

    private PreferenceHelper(Context context) {
        mPreferences = context.getSharedPreferences("ANTEATER_DATA", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // A null argument is replaced by the application object; if that is also null, the call
        // throws before any instance is built.
        if (null == context) context = MyApplication.getInstance();
        if (null != context)
            context = context.getApplicationContext();
        else
            throw new NullPointerException("MyApplication 未初始化?");
        // Double-checked creation: only the context from the first successful call is used, and
        // contexts passed later are ignored.
        if (null == instance) {
            synchronized (PreferenceHelper.class) {
                if (null == instance) {
                    instance = new PreferenceHelper(context);
                }
            }
        }

        return instance;
    }


    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike putString, this commits synchronously and returns whether the write reached storage.
     */
    public boolean putStringAndCommit(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }


    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    /**
     * A missing key reads as the empty string, so an absent key and a stored empty value look the
     * same.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

}
