/*
 * String constants shared across the framework: preference keys, Intent extra keys, an HTTP header
 * name, and the menu type and layout values those extras carry. ContentFragmentActivity builds
 * fragment Intents from EXTRA_TYPE, EXTRA_LAYOUT, EXTRA_MENU and EXTRA_ITEM_ID. Its root screen
 * pairs TYPE_SUBMENU with LAYOUT_HOME.
 */
package com.welvodex.incrowd.android.framework;

public interface Defines {

	/**
	 * Interface fields are implicitly public static final, so this is as public as the rest.
	 * Joined to the EXTRA_ keys, it makes EXTRA_MENU equal "incrowd.defines.EXTRA_MENU".
	 */
	static final String PREFIX = "incrowd.defines.";
	public static final String PREFS_USER_STORAGE_PREFIX = "user.";

	/**
	 * Unlike the EXTRA_ keys, the PREFS_ keys do not carry PREFIX.
	 */
	public static final String PREFS_LAST_LOGGED_IN_USER = "login.last_user";
	public static final String PREFS_AUTH_PWD_REMEMBER = "login.auth.pwd.remember";
	public static final String PREFS_LAST_MIGRATE = "migration.version";

	public static final String EXTRA_MENU = PREFIX + "EXTRA_MENU";
	public static final String EXTRA_MENU_ID = PREFIX + "EXTRA_MENU_ID";
	public static final String EXTRA_ITEM = PREFIX + "EXTRA_ITEM";
	public static final String EXTRA_ITEM_ID = PREFIX + "EXTRA_ITEM_ID";
	public static final String EXTRA_CONTACT = PREFIX + "EXTRA_CONTACT";
	public static final String EXTRA_LOCATION = PREFIX + "EXTRA_LOCATION";
	/**
	 * The constant name and its key text differ: this resolves to "incrowd.defines.FILTER".
	 */
	public static final String EXTRA_STREAM_FILTER = PREFIX + "FILTER";
	public static final String EXTRA_TYPE = PREFIX + "TYPE";
	public static final String EXTRA_LAYOUT = PREFIX + "LAYOUT";

	public static final String EXTRA_SHOW_KEYBOARD = PREFIX + "EXTRA_SHOW_KEYBOARD";

	public static final String EXTRA_HTML_FILE_NAME = PREFIX + "html_file_name";
	public static final String EXTRA_HTML_PRESENTER_FRAGMENT_TITLE = PREFIX + "html_presenter_title";

	public static final String HEADER_X_ICP_CLIENT = "X-ICP-Client";

	/**
	 * These are values for EXTRA_TYPE, not keys. The constant name and its value can differ, as
	 * with TYPE_EVENT holding "calendar".
	 */
	public static final String TYPE_EVENT = "calendar";
	public static final String TYPE_LOCATION = "locations";
	public static final String TYPE_SUBMENU = "submenu";
	public static final String TYPE_CONTACT = "contacts";
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_LINK = "link";
	public static final String TYPE_MEDIA_STREAM = "mediastream";
	public static final String TYPE_SETTINGS = "settings";
	public static final String TYPE_FEEDBACK = "feedback";

	public static final String LAYOUT_DEFAULT = "default";
	public static final String LAYOUT_SINGLE_ITEM = "singleitem";
	public static final String LAYOUT_LIST_IMAGE_BACKGROUND = "list_bg_img";
	public static final String LAYOUT_LIST_SUBTITLE = "list_subt";
	public static final String LAYOUT_LIST_THUMBNAIL = "list_thumb";
	public static final String LAYOUT_LIST_THUMBNAIL_SUBTITLE = "list_thumb_subt";
	public static final String LAYOUT_SIDE_MENU = "side_menu";
	public static final String LAYOUT_HOME = "home";
	public static final String LAYOUT_GRID = "grid";
	public static final String LAYOUT_DETAIL = "_detail";
	public static final String LAYOUT_MEDIA_FILTER = "_mediastream_filtered";
	public static final String LAYOUT_MEDIA_COMPOSE = "_mediastream_compose";
	public static final String LAYOUT_MEDIA_SHOW_LIKERS = "_mediastream_likers";
	public static final String LAYOUT_HTML_PRESENTER = "_html_presenter";
	public static final String LAYOUT_LICENSE = "_license";

	/**
	 * This is a full literal without PREFIX, so it does not share the "incrowd.defines."
	 * namespace.
	 */
	public static final String EXTRA_STATUS = "incrowd.intent.extra.in_app_status";

}
