/*
 * Holds the logged-in user as a process-wide singleton, cached in memory and saved as Gson JSON
 * under the "LOGIN_USER" preference. isLoggedIn checks only the "TOKEN" preference, so a saved
 * user does not by itself count as logged in. getUser reloads the cached user from preferences
 * when memory is empty, and logout clears the cache and both keys.
 */
package com.talnevio.anteater.session;

import android.content.Context;
import android.text.TextUtils;

import com.talnevio.anteater.model.UserModel;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.PreferenceHelper;

/**
 * 用户登录后，用此类对用户的内容信息进行管理
 * 
 */
public class UserSessionManager {

	private UserModel currentUser;
	/**
	 * The field is volatile so the double-checked locking in getInstance never exposes a partly
	 * built instance to another thread.
	 */
	private static volatile UserSessionManager instance = null;

	private UserSessionManager() {
	}

	public static UserSessionManager getInstance() {
		if (instance == null) {
			synchronized (UserSessionManager.class) {
				if (instance == null) {
					instance = new UserSessionManager();
				}
			}
		}
		return instance;
	}

	public void logout(Context context) {
		currentUser = null;
		// Both keys are removed, so isLoggedIn turns false and getUser returns null afterwards.
		PreferenceHelper.getInstance(context).remove("LOGIN_USER");
		PreferenceHelper.getInstance(context).remove("TOKEN");
	}


	/**
	 * Keeps the user in memory and stores it in the preferences; null is ignored.
	 * 
	 * @param user
	 *            the user to save.
	 */
	public void saveUser(UserModel user) {
		if (user != null) {
			currentUser = user;
			PreferenceHelper.getInstance(null).putString(
					"LOGIN_USER",
					GsonHelper.createGson().toJson(currentUser));
		}
	}

	public boolean isLoggedIn() {
		if (!TextUtils.isEmpty(PreferenceHelper.getInstance(null).getString(
				"TOKEN"))) {
			return true;
		}
		return false;
	}

	public UserModel getUser() {
		// While nothing is cached, every call reads preferences again, and it returns null if no
		// user has been stored.
		if (currentUser == null) {
			String userStr = PreferenceHelper.getInstance(null).getString(
					"LOGIN_USER");
			if (!TextUtils.isEmpty(userStr)) {
				currentUser = GsonHelper.createGson().fromJson(userStr,
						UserModel.class);
			}
		}
		return currentUser;
	}

}
