/*
 * Shows the settings screen from the prefs XML and gives static readers for three settings stored
 * as strings in the default shared preferences. Each reader falls back to a resource default when
 * the stored string is empty. The numeric readers use Integer.parseInt, so a non-numeric stored
 * value throws NumberFormatException.
 */
package org.ellarex.games.flexmemory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs);
	}

	public static int getNumColumns(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		int def = c.getResources().getInteger(R.integer.num_columns);
		String d = prefs.getString(c.getString(R.string.pref_num_cols), "");
		return (d.isEmpty() ? def : Integer.parseInt(d));
	}

	public static int getFlipDuration(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		int def = c.getResources().getInteger(R.integer.flipDuration);
		String d = prefs.getString(c.getString(R.string.pref_flip_dur), "");
		return d.isEmpty() ? def : Integer.parseInt(d);
	}

    /**
     * Returns the stored path, or pref_user_data when it is empty; DataStore.scan reads this
     * folder for user sets.
     */
    public static String getUserDir(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String def = c.getResources().getString(R.string.pref_user_data);
		String d = prefs.getString(c.getString(R.string.pref_user_dir), "");
		return d.isEmpty() ? def : d;
    }
}
