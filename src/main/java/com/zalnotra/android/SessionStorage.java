/*
 * Keeps the signed-in user's session in default shared preferences: access token, profile fields,
 * balance and spent totals, identity source, and saved login credentials. saveUser stores a full
 * login response including token and id, while saveProfile refreshes only the profile fields.
 * clearSession and logout remove them again, and each getter reads a single key with a fixed
 * default.
 */
package com.zalnotra.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStorage
{
  private SharedPreferences prefs = null;

  public SessionStorage(Context context)
  {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public void clearSession()
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    // Removes every key that saveUser writes except IdentitySource, which is kept.
    editor.remove("__ACCESS_TOKEN__").remove("__USER_NAME__").remove("__FIRST_NAME__").remove("__LAST_NAME__").remove("__EMAIL__").remove("__PROFILE_IMAGE__").remove("__REGION_NAME__").remove("__BALANCE__").remove("__JACKPOT_AMOUNT_SPENT__").remove("__BONUS_AMOUNT_SPENT__").remove("__BOUNTY_AMOUNT_SPENT__");
    editor.remove("__ID__");
    // Credentials are overwritten with empty strings rather than removed, so getFacebookToken
    // returns "" in both cases.
    editor.putString("__username_key__", "");
    editor.putString("__password_key__", "");
    editor.putString("__facebook_token_key__", "");
    TwitterUser.clear(editor).commit();
    editor.commit();
  }

  public void enableTwitterShare(TwitterUser user)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    user.saveTo(editor).putBoolean("twitter_share_enabled", true).apply();
  }

  public String getAccessToken()
  {
    return this.prefs.getString("__ACCESS_TOKEN__", "");
  }

  public int getBalance()
  {
    // The -1 default tells an unsaved balance apart from a saved balance of zero.
    return this.prefs.getInt("__BALANCE__", -1);
  }

  public int getBonusAmountSpent()
  {
    return this.prefs.getInt("__BONUS_AMOUNT_SPENT__", 0);
  }

  public int getBountyAmountSpent()
  {
    return this.prefs.getInt("__BOUNTY_AMOUNT_SPENT__", 0);
  }

  public String getEmail()
  {
    return this.prefs.getString("__EMAIL__", "");
  }

  public String getFacebookToken()
  {
    return this.prefs.getString("__facebook_token_key__", "");
  }

  public IdentitySource getIdentitySource()
  {
    return IdentitySource.fromPreferences(this.prefs);
  }

  public int getJackpotAmountSpent()
  {
    return this.prefs.getInt("__JACKPOT_AMOUNT_SPENT__", 0);
  }

  public String getProfileImage()
  {
    return this.prefs.getString("__PROFILE_IMAGE__", "");
  }

  public String getUserName()
  {
    return this.prefs.getString("__USER_NAME__", "");
  }

  public boolean isEmailIdentity()
  {
    return IdentitySource.fromPreferences(this.prefs) == IdentitySource.EMAIL;
  }

  public void logout()
  {
    clearSession();
  }

  public void saveFacebookToken(String token)
  {
    this.prefs.edit().putString("__facebook_token_key__", token).apply();
  }

  /**
   * Unlike saveUser, this leaves the access token, id and identity source untouched, and it
   * commits synchronously.
   */
  public void saveProfile(JSONObject json)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    // If a field is missing, the JSONException skips the remaining puts, but the fields already
    // put are still committed.
    try
    {
      editor.putString("__USER_NAME__", json.getString("UserName"));
      editor.putString("__FIRST_NAME__", json.getString("FirstName"));
      editor.putString("__LAST_NAME__", json.getString("LastName"));
      editor.putString("__EMAIL__", json.getString("Email"));
      // A JSON null URL is stored as null, which SharedPreferences treats as removing the key, so
      // getProfileImage then returns "".
      editor.putString("__PROFILE_IMAGE__", json.isNull("ProfileImageUrl") ? null : json.getString("ProfileImageUrl"));
      editor.putString("__REGION_NAME__", json.getString("RegionName"));
      editor.putInt("__BALANCE__", json.getInt("Balance"));
      editor.putInt("__JACKPOT_AMOUNT_SPENT__", json.getInt("JackpotAmountSpent"));
      editor.putInt("__BOUNTY_AMOUNT_SPENT__", json.getInt("BountyAmountSpent"));
      editor.putInt("__BONUS_AMOUNT_SPENT__", json.getInt("BonusAmountSpent"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    editor.commit();
  }

  public void saveUser(IdentitySource source, JSONObject json)
  {
    SharedPreferences.Editor editor = this.prefs.edit();
    // The identity source is stored even if the JSON fails to parse later on.
    source.saveTo(editor);
    try
    {
      editor.putString("__ACCESS_TOKEN__", json.getString("access_token"));
      editor.putString("__USER_NAME__", json.getString("UserName"));
      editor.putString("__FIRST_NAME__", json.getString("FirstName"));
      editor.putString("__LAST_NAME__", json.getString("LastName"));
      editor.putString("__EMAIL__", json.getString("Email"));
      editor.putString("__PROFILE_IMAGE__", json.isNull("ProfileImageUrl") ? null : json.getString("ProfileImageUrl"));
      editor.putString("__REGION_NAME__", json.getString("RegionName"));
      editor.putInt("__BALANCE__", json.getInt("Balance"));
      editor.putInt("__JACKPOT_AMOUNT_SPENT__", json.getInt("JackpotAmountSpent"));
      editor.putInt("__BOUNTY_AMOUNT_SPENT__", json.getInt("BountyAmountSpent"));
      editor.putInt("__BONUS_AMOUNT_SPENT__", json.getInt("BonusAmountSpent"));
      editor.putString("__ID__", json.getString("Id"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // apply writes asynchronously, unlike the commit in saveProfile.
    editor.apply();
  }

  /**
   * Each constant carries a display label that toString returns, while its enum name is what gets
   * stored.
   */
  public static enum IdentitySource
  {
    NONE("None"),
    EMAIL("Email"),
    FACEBOOK("Facebook"),
    TWITTER("Twitter"),
    GOOGLE("Google+");

    String label;

    private IdentitySource(String label)
    {
      this.label = label;
    }

    static IdentitySource fromPreferences(SharedPreferences preferences)
    {
      String name = preferences.getString("IdentitySource", NONE.name());
      IdentitySource source;
      try
      {
        // valueOf matches the constant name written by saveTo, not the label, e.g. "EMAIL" rather
        // than "Email".
        source = valueOf(name);
      }
      catch (IllegalArgumentException e)
      {
        // An unknown stored name falls back to NONE instead of throwing.
        source = NONE;
      }
      return source;
    }

    void saveTo(SharedPreferences.Editor editor)
    {
      editor.putString("IdentitySource", name());
    }

    @Override
    public String toString()
    {
      return this.label;
    }
  }
}
