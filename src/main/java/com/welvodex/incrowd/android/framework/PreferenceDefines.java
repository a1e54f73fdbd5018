/*
 * Preference key constants. PREFIX is concatenated with no separator, so the nuke key becomes
 * "incrowd.framework.PreferenceDefines__store_nuke__".
 */
package com.welvodex.incrowd.android.framework;

public interface PreferenceDefines {

  static final String PREFIX = "incrowd.framework.PreferenceDefines";

  public static final String PREFERENCES_NUKE_KEY = PREFIX + "__store_nuke__";
  public static final String PREFERENCES_MEDIA_NUKE_BASE = "menu_nuke_";
  /**
   * This is a String.format pattern that takes a single %s argument.
   */
  public static final String PREFERENCES_DB_KEY_FORMAT = "__db_key_%s__";

  public static final String PREFERENCES_PUSH_BASE = PREFIX + "__store_push_enabled_user_";

}
