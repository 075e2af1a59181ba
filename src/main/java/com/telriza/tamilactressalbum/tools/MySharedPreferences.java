/*
 * Wraps the application's default SharedPreferences in a lazily created singleton whose instance,
 * preferences and editor are all static fields. getInstance must succeed once with a usable
 * context before add and the getters do anything. Until then, they write nothing and return their
 * absence values.
 */
package com.telriza.tamilactressalbum.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySharedPreferences {
    public static MySharedPreferences ourInstance;
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Returns null if no instance exists yet and the context or its application context is null.
     * Once an instance exists, later calls ignore the context.
     */
    public static MySharedPreferences getInstance(Context context) {
        if (ourInstance == null) {
            if (context != null && context.getApplicationContext() != null) {
                ourInstance = new MySharedPreferences();
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            }
        }
        return ourInstance;
    }

    /**
     * The type string picks the put method, and any other type is silently ignored. Each write
     * commits synchronously. Non-numeric values throw NumberFormatException for int and long, and
     * boolean stores true only for "true" in any letter case.
     */
    public void add(String key, String value, String type) {
        if (ourInstance != null) {
            if (sharedPreferences != null) {
                if (type.equals("string")) {
                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putString(key, value);
                    prefsEditor.commit();
                } else if (type.equals("int")) {
                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putInt(key, Integer.parseInt(value));
                    prefsEditor.commit();
                } else if (type.equals("long")) {
                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putLong(key, Long.valueOf(value));
                    prefsEditor.commit();
                } else if (type.equals("boolean")) {
                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putBoolean(key, Boolean.valueOf(value));
                    prefsEditor.commit();
                }
            }
        }
    }

    public boolean getBoolean(String key, Boolean defaultbool) {
        if (ourInstance != null) {
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(key)) {
                    return sharedPreferences.getBoolean(key, defaultbool);

                }
            }
        }
        return defaultbool;
    }


    /**
     * Returns -1 when the key is absent, so a stored 0 stays distinguishable from a missing entry.
     */
    public int getInt(String key) {
        if (ourInstance != null) {
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(key)) {
                    return sharedPreferences.getInt(key, 0);

                }
            }
        }
        return -1;
    }

    /**
     * Returns null for an absent key and the stored text otherwise.
     */
    public String getString(String key) {
        if (ourInstance != null) {
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(key)) {
                    return sharedPreferences.getString(key, "");

                }
            }
        }
        return null;
    }
}
