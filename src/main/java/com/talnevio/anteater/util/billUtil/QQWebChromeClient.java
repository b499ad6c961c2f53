/*
 * The constructor builds, once, a script that defines the bridge object in the page, and
 * onProgressChanged loads that script into the page. Each bridge function serialises its arguments
 * into a prompt message. onJsPrompt hands the message to call, which finds the matching static
 * method by name and argument count, converts the arguments and invokes the method; the string
 * result then confirms the prompt. Messages that are not for this bridge fall through to the
 * default prompt handling.
 */
package com.talnevio.anteater.util.billUtil;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Gives the page an object named jsName whose functions are the public static methods of the
 * scope class (their first parameter is the WebView). A call reaches Java through prompt(), as
 * {"obj": jsName, "func": name, "args": [...]}, and its result comes back as the prompt's value.
 */
public class QQWebChromeClient extends WebChromeClient {

    private final String jsName;
    private final Class<?> scope;
    private final String injectJs;

    public QQWebChromeClient(String jsName, Class<?> scope) {
        this.jsName = jsName;
        this.scope = scope;
        // The script returns early when window already has jsName, so loading it many times during
        // one page keeps the first object.
        StringBuilder js = new StringBuilder("javascript:(function(){if(window." + jsName + ")return;window." + jsName + "={");
        for (Method method : scope.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                js.append(method.getName()).append(":function(){return prompt(JSON.stringify({obj:'").append(jsName)
                        .append("',func:'").append(method.getName()).append("',args:Array.prototype.slice.call(arguments)}));},");
            }
        }
        injectJs = js.append("};})()").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The script is injected on every progress report from 25 on, so it runs several times per
        // page; the guard in the script makes the repeats do nothing.
        if (newProgress >= 25) {
            view.loadUrl(injectJs);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String value = call(view, message);
        // A null from call means the message was not for this bridge or the call failed, and the
        // prompt is then left to WebChromeClient's default handling.
        if (value == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(value);
        return true;
    }

    /**
     * Runs a bridge call; null when the message is not one for this bridge.
     */
    public String call(WebView view, String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Malformed JSON throws and ends in the catch, so ordinary prompt text also returns
            // null.
            if (!jsName.equals(json.optString("obj"))) return null;
            JSONArray args = json.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : scope.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // A method must match by name and take one more parameter than the JSON args, the
                // extra one being the WebView. Among overloads with equal counts, the first one
                // getDeclaredMethods yields is used.
                if (!method.getName().equals(json.optString("func")) || types.length != count + 1) continue;
                Object[] values = new Object[types.length];
                values[0] = view;
                for (int i = 0; i < count; i++) {
                    Object arg = args.get(i);
                    // A JSON number becomes an int through intValue, so 2.7 arrives as 2. A
                    // non-number arg for an int parameter throws ClassCastException, and the call
                    // returns null.
                    if (types[i + 1] == int.class) values[i + 1] = ((Number) arg).intValue();
                    else if (types[i + 1] == String.class) values[i + 1] = String.valueOf(arg);
                    else values[i + 1] = arg;
                }
                // A void method or a null result becomes the text "null", which still confirms the
                // prompt.
                return String.valueOf(method.invoke(null, values));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
