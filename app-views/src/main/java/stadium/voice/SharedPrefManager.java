/*
 * Keeps one handle and one editor on the app's private preferences file, storing a cookie string
 * and reading several feature flags. Each write goes through the shared editor and is committed
 * right away, while reads fall back to fixed defaults when a key is missing.
 */
package stadium.voice;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager
{
  private static final String PREFERENCES_NAME = "hearolive_shared_preferences";
  private SharedPreferences mPrefs;
  private SharedPreferences.Editor mEditor;

  public SharedPrefManager(Context context)
  {
    // MODE_PRIVATE limits the file to this app's user ID.
    mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (mPrefs != null)
    {
      mEditor = mPrefs.edit();
      mEditor.apply();
    }
    else
    {
      mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (mPrefs != null)
      {
        mEditor = mPrefs.edit();
        mEditor.apply();
      }
    }

  }

  String readCookies()
  {
    // Returns null until writeCookies has stored a value, and again after clearCookies.
    return mPrefs.getString("video_uri_cookies", null);
  }

  void writeCookies(String cookies)
  {
    mEditor.putString("video_uri_cookies", cookies);
    // commit writes to disk synchronously, so the stored value is there once this returns.
    mEditor.commit();
  }

  public void clearCookies()
  {
    // Putting null for a string key removes the entry, so readCookies returns its null default
    // afterward.
    mEditor.putString("video_uri_cookies", null);
    mEditor.commit();
  }

  public boolean getDeveloperMode()
  {
    return mPrefs.getBoolean("developer_mode", false);
  }
  public boolean getExtractorMode()
  {
    // Unlike the other flags this one defaults to true when never set.
    return mPrefs.getBoolean("production_extractor", true);
  }
  public boolean isBetaFeaturesEnabled() {
    return mPrefs.getBoolean("beta_features_enable", false);
  }
  public boolean getActualDevelopment() {
    return mPrefs.getBoolean("actual_development", false);
  }
}
