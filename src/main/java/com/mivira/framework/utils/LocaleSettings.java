/*
 * Stores country and language codes in the default preferences through PrefsManager. When nothing
 * is stored, it falls back to the system default Locale.
 */
package com.mivira.framework.utils;

import java.util.Locale;

public class LocaleSettings {

   private static LocaleSettings instance;

   private LocaleSettings() {

   }

   public static LocaleSettings getInstance() {
      if (instance == null) {
         instance = new LocaleSettings();
      }

      return instance;
   }

   public String getLocaleCountry() {
      String localeString = PrefsManager.getInstance().getString("branenia_locale", "");
      if (StringUtils.isEmpty(localeString)) {
         localeString = Locale.getDefault().getCountry();
      }

      // The value is lowercased on read, so "US", whether stored or taken from Locale, is returned
      // as "us".
      return localeString.toLowerCase();
   }

   public String getLanguage() {
      String localeString = PrefsManager.getInstance().getString("branenia_language", "");
      if (StringUtils.isEmpty(localeString)) {
         localeString = Locale.getDefault().getLanguage();
      }

      return localeString.toLowerCase();
   }

   public void setLocale(String locale) {
      // Null or empty input is ignored, so these setters cannot clear a stored value; the getters
      // fall back to Locale only while nothing is stored.
      if (!StringUtils.isEmpty(locale)) {
         PrefsManager.getInstance().putString("branenia_locale", locale);
      }
   }

   public void setLanguage(String language) {
      if (!StringUtils.isEmpty(language)) {
         PrefsManager.getInstance().putString("branenia_language", language);
      }
   }
}
