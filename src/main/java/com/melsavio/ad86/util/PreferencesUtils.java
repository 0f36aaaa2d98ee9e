/*
 * Wraps one private SharedPreferences file holding primitives, string sets and whole Serializable
 * objects. It always goes through the application context, so every caller shares the same file.
 * Writes use apply(), which updates memory at once and disk later. Objects are Java-serialized and
 * kept as Base64 strings without line breaks; getObject reverses this, and the caller casts the
 * result.
 */
package com.melsavio.ad86.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * All settings live in one preferences file, whatever context the caller passes.
 */
public class PreferencesUtils {
    private static final String PREF_NAME = "ad86_prefs";

    private static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    /**
     * A copy is stored, so later changes to the caller's set are not saved.
     */
    public static void putStringSet(Context context, String key, Set<String> value) {
        get(context).edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    /**
     * Never null: a missing key gives an empty set.
     */
    public static Set<String> getStringSet(Context context, String key) {
        // When the key exists, the returned set comes from the framework, which expects it not to
        // be modified, so callers should copy it before editing.
        return get(context).getStringSet(key, new HashSet<String>());
    }

    /**
     * Stores a Serializable as Base64; null removes the key.
     */
    public static void putObject(Context context, String key, Serializable value) {
        if (value == null) {
            get(context).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffered bytes before toByteArray reads them;
            // without it the stored data could be cut short.
            out.close();
            get(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // A value that fails to serialize throws before the edit, so the previously stored
            // value stays.
            e.printStackTrace();
        }
    }

    /**
     * The stored object, or null when there is none or it cannot be read.
     */
    public static Object getObject(Context context, String key) {
        String value = get(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // A class changed since writing or a corrupt string fails here and reads as null
            // instead of throwing.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
