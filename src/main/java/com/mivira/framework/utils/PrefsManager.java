/*
 * Wraps one SharedPreferences file: a private file named by category, or the app's default
 * preferences when category is null. getInstance returns a lazily created shared instance over the
 * default file, which LocaleSettings uses. Reads go straight to SharedPreferences, and each put
 * commits at once.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsManager {

   private SharedPreferences.Editor editor = null;

   private SharedPreferences prefs = null;

   public PrefsManager(String category) {
      if (category != null) {
         prefs = AppUtils.getContext().getSharedPreferences(category, Context.MODE_PRIVATE);
      }

      // Also falls back to the default file if the named lookup produced null.
      if (prefs == null) {
         prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.getContext());
      }
   }

   private SharedPreferences.Editor getEditor() {
      if (editor == null) {
         // One editor is reused for every write. Each put commits immediately, so no edits stay
         // pending between calls.
         editor = prefs.edit();
      }

      return editor;
   }

   /* ---------------------------------------- Getter Methods ---------------------------------------- */
   public int getInt(String key, int defValue) {
      return prefs.getInt(key, defValue);
   }

   public float getFloat(String key, float defValue) {
      return prefs.getFloat(key, defValue);
   }

   public long getLong(String key, long defValue) {
      return prefs.getLong(key, defValue);
   }

   public Boolean getBoolean(String key, Boolean defValue) {
      // The Boolean default is unboxed, so a null defValue throws NullPointerException.
      return prefs.getBoolean(key, defValue);
   }

   public String getString(String key, String defValue) {
      return prefs.getString(key, defValue);
   }

   /* ---------------------------------------- Setter Methods ---------------------------------------- */
   public void clearAll() {
      // commit writes synchronously on the calling thread and returns whether it succeeded; the
      // result is discarded here.
      getEditor().clear().commit();
   }

   public void putInt(String key, int value) {
      getEditor().putInt(key, value).commit();
   }

   public void putLong(String key, long value) {
      getEditor().putLong(key, value).commit();
   }

   public void putFloat(String key, float value) {
      getEditor().putFloat(key, value).commit();
   }

   public void putBoolean(String key, Boolean value) {
          // A null value throws NullPointerException on unboxing.
          getEditor().putBoolean(key, value).commit();
   }

   public void putString(String key, String value) {
      getEditor().putString(key, value).commit();
   }

   /**
    * The holder class is initialized on the first getInstance call, and the JVM's class
    * initialization makes that creation happen exactly once.
    */
   private static class SingletonHolder {
      private static final PrefsManager INSTANCE = new PrefsManager(null);
   }

   public static PrefsManager getInstance() {
      return SingletonHolder.INSTANCE;
   }
}
