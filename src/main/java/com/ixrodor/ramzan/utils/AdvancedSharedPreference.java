package com.ixrodor.ramzan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Int settings kept in the same default preferences file as SharedPreferenceSingleTon, e.g. the
 * per-prayer sound modes under AppConstants.SOUND1..SOUND5.
 */
public class AdvancedSharedPreference {

    private SharedPreferences mSharedPreferences;

    public AdvancedSharedPreference(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }
}
