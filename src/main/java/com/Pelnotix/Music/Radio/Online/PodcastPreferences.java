/*
 * Shows the podcast settings screen built from R.xml.podcast_prefs and gives other code the stored
 * default play mode. onCreate finds the DEFAULT_PLAY_MODE list preference. onResume copies that
 * preference's chosen entry into its summary and registers this activity for preference changes,
 * after which onSharedPreferenceChanged refreshes the summary of whichever list preference
 * changed. Start and stop are reported to ActivityTracker.
 */
package com.Pelnotix.Music.Radio.Online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  private ListPreference playModePreference;
  
  /**
   * Reads DEFAULT_PLAY_MODE from the default preferences and falls back to STREAM when it is
   * unset; the stored string must match a PlayerType constant name, since valueOf throws
   * IllegalArgumentException otherwise.
   */
  public static PlayerType getDefaultPlayMode(Context ctx)
  {
    PlayerType result = PlayerType.STREAM;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    if (prefs != null) {
      result = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
    }
    return result;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.podcast_prefs);
    

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      UiUtils.setActionBarFlags(actionBar, true, false);
      UiUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
      actionBar.setHomeButtonEnabled(false);
    }
    

    playModePreference = ((ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE"));
  }
  
  protected void onResume()
  {
    super.onResume();
    

    // getEntry is the label of the selected value, so the summary shows the readable choice rather
    // than the stored value.
    playModePreference.setSummary(playModePreference.getEntry().toString());
    

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs != null) {
      prefs.registerOnSharedPreferenceChangeListener(this);
    }
  }
  
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // A key with no preference on this screen gives null, which fails the instanceof test and is
    // ignored.
    Preference pref = findPreference(key);
    if ((pref instanceof ListPreference))
    {
      ListPreference listPref = (ListPreference)pref;
      pref.setSummary(listPref.getEntry());
    }
  }
  
  protected void onStart()
  {
    ActivityTracker.activityStarted(this);
    super.onStart();
  }
  
  protected void onStop()
  {
    super.onStop();
    
    ActivityTracker.activityStopped(this);
  }
}
