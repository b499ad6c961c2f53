/*
 * Builds a Gson that skips every field marked final, transient or static, so only the remaining
 * instance fields are read or written.
 */
package com.talnevio.anteater.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonHelper {

	public static Gson createGson() {
		// 设置多个修饰符
		int modifiers = Modifier.FINAL | Modifier.TRANSIENT | Modifier.STATIC;
		GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithModifiers(modifiers);
		return gsonBuilder.create();

	}
}
