/*
 * Wraps the private "PreferenciasTarjetaCiudadana" SharedPreferences file with typed getters and
 * setters. getInstance keeps one shared instance built on the application context. All writes go
 * through a single Editor and are saved synchronously with commit.
 */
package com.peltario.fuengirola.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;

    /**
     * Created lazily by getInstance. It holds the application context, so no activity is kept
     * alive.
     */
    private static SharedPreferenceUtils mSharedPreferenceUtils = null;

    protected Context mContext;

    public static synchronized SharedPreferenceUtils getInstance(Context context) {
        if (mSharedPreferenceUtils == null) {
            mSharedPreferenceUtils = new SharedPreferenceUtils(context.getApplicationContext());
        }
        return mSharedPreferenceUtils;
    }

    /**
     * The constructor is also public, so extra instances can be built, and they all use the same
     * file.
     */
    public SharedPreferenceUtils(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("PreferenciasTarjetaCiudadana", Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    public void setValue(String key, String value) {
        mSharedPreferencesEditor.putString(key, value);
        mSharedPreferencesEditor.commit();
    }

    public void setValue(String key, int value) {
        mSharedPreferencesEditor.putInt(key, value);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Doubles are stored as strings, so read them back with getStringValue and parse the result.
     */
    public void setValue(String key, double value) {
        setValue(key, Double.toString(value));
    }

    public void setValue(String key, long value) {
        mSharedPreferencesEditor.putLong(key, value);
        mSharedPreferencesEditor.commit();
    }

    public void setValue(String key, boolean value) {
        mSharedPreferencesEditor.putBoolean(key, value);
        mSharedPreferencesEditor.commit();
    }

    /**
     * Each getter returns the default when the key is absent. A key stored with a different type
     * throws ClassCastException.
     */
    public String getStringValue(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public boolean getBoolanValue(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void removeKey(String key) {
        if (mSharedPreferencesEditor != null) {
            mSharedPreferencesEditor.remove(key);
            mSharedPreferencesEditor.commit();
        }
    }

    /**
     * Removes every key in this preference file.
     */
    public void clear() {
        mSharedPreferencesEditor.clear().commit();
    }
}
