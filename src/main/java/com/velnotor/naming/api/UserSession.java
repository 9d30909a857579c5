/*
 * Keeps the user's id, access token, nickname and avatar URL in memory and writes each change
 * through to the SharedPreferences from PreferencesHelper. The lazily created singleton loads all
 * four values once, each defaulting to an empty string, so NamingApplication's context must be
 * available before the first getInstance call. Login state depends only on whether the token is
 * non-empty.
 */
package com.velnotor.naming.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velnotor.naming.NamingApplication;

public class UserSession {
    private static UserSession instance;
    private String userId;
    private String accessToken;
    private String nickName;
    private String headerImageUrl;
    private SharedPreferences preferences;
    private UserSession () {
        preferences = PreferencesHelper.getPreferences(NamingApplication.getAppContext());
        this.userId = preferences.getString("key_user_id", "");
        this.accessToken = preferences.getString("key_access_token", "");
        this.nickName = preferences.getString("key_nick_name", "");
        this.headerImageUrl = preferences.getString("key_header_image_url", "");
    }
    public static UserSession getInstance () {
        if (instance == null){
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Null or empty tokens are ignored, so this setter can never log the user out;
     * clearAccessToken is the setter here that empties the token.
     */
    public void setAccessToken (String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        this.accessToken = accessToken;
        // commit writes synchronously, so the value is on disk before the method returns.
        preferences.edit().putString("key_access_token", accessToken).commit();
    }

    public String getAccessToken () {
        return this.accessToken;
    }

    public void setUserId (String userId) {
        this.userId = userId;
        preferences.edit().putString("key_user_id", userId).commit();
    }

    public String getUserId () {
        return this.userId;
    }

    public String getNickName () {
        return this.nickName;
    }

    public boolean isLoggedIn (){
        return !TextUtils.isEmpty(this.accessToken);
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
        preferences.edit().putString("key_header_image_url", headerImageUrl).commit();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        preferences.edit().putString("key_nick_name", nickName).commit();
    }

    public String getHeaderImageUrl() {
        return this.headerImageUrl;
    }

    public void clearAccessToken() {
        // Stores an empty string rather than removing the key, so after a restart the constructor
        // loads "" and isLoggedIn returns false.
        this.accessToken = "";
        preferences.edit().putString("key_access_token", "").commit();
    }
}
