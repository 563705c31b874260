/*
 * Opens the private SharedPreferences file named by category from the app context and creates an
 * editor for it.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class NamedPreferences {

   private SharedPreferences prefs;

   private SharedPreferences.Editor editor;

   public NamedPreferences(String category) {
      prefs = AppUtils.getContext().getSharedPreferences(category, Context.MODE_PRIVATE);
      editor = prefs.edit();
      editor.apply();
   }
}
