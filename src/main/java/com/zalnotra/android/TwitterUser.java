package com.zalnotra.android;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import twitter4j.auth.AccessToken;

/**
 * Twitter credentials plus screen name. They can be kept in shared preferences or passed through a
 * Parcel.
 */
public class TwitterUser implements Parcelable {
    
    private AccessToken accessToken;
    private String screenName;

    private TwitterUser() {}
    
    public TwitterUser(AccessToken accessToken) {
        this.accessToken = accessToken;
        this.screenName = accessToken.getScreenName();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getScreenName() {
        return screenName;
    }
    
    /**
     * Only writes into the given editor. The caller must apply or commit it, or pass it on for
     * chaining.
     */
    public SharedPreferences.Editor saveTo(SharedPreferences.Editor editor) {
        editor
            .putString("twitter_token", accessToken.getToken())
            .putString("twitter_token_secret", accessToken.getTokenSecret())
            .putLong("twitter_user_id", accessToken.getUserId())
            .putString("twitter_screen_name", screenName);
        
        return editor;
    }
    
    public void save(SharedPreferences prefs) {
        saveTo(prefs.edit()).apply();
    }
    
    /**
     * Removes the same four keys that saveTo writes.
     */
    public static SharedPreferences.Editor clear(SharedPreferences.Editor editor) {
        return editor
            .remove("twitter_token")
            .remove("twitter_token_secret")
            .remove("twitter_user_id")
            .remove("twitter_screen_name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in createFromParcel exactly.
        dest.writeString(accessToken.getToken());
        dest.writeString(accessToken.getTokenSecret());
        dest.writeLong(accessToken.getUserId());
        dest.writeString(screenName);
    }

    public static final Parcelable.Creator<TwitterUser> CREATOR = new Parcelable.Creator<TwitterUser>() {

        @Override
        public TwitterUser createFromParcel(Parcel source) {
            String token = source.readString();
            String tokenSecret = source.readString();
            long userId = source.readLong();
            String screenName = source.readString();
            
            // The screen name is restored separately after construction. This replaces whatever
            // the rebuilt token reports.
            TwitterUser user = new TwitterUser(new AccessToken(token, tokenSecret, userId));
            user.screenName = screenName;
            
            return user;
        }

        @Override
        public TwitterUser[] newArray(int size) {
            return new TwitterUser[size];
        }
    };
    
    @Override
    public String toString() {
        return "TwitterUser [token=" + accessToken + ", screenName=" + screenName + "]";
    }
}
