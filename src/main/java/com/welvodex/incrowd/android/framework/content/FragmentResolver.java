/*
 * Maps a content type and layout pair to a fragment class, then builds that fragment from an
 * Intent. The constructor fills one HashMap keyed "type.layout" with the built-in pairs and then
 * calls init(), so subclasses can add entries or replace built-in ones. resolveFragment reads the
 * TYPE and LAYOUT extras and asks get() for a class. get() tries the exact key, then the type's
 * "default" layout, and finally the bare "default" entry. The chosen class is instantiated and
 * given the Intent's extras as its arguments.
 */
package com.welvodex.incrowd.android.framework.content;

import android.content.Intent;
import android.os.Bundle;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.extras.ContactDetailsFragment;
import com.welvodex.incrowd.android.framework.fragment.extras.ContactsListFragment;
import com.welvodex.incrowd.android.framework.fragment.extras.LocationDetailsFragment;
import com.welvodex.incrowd.android.framework.fragment.extras.LocationsListFragment;
import com.welvodex.incrowd.android.framework.fragment.feedback.FeedbackDefaultFragment;
import com.welvodex.incrowd.android.framework.fragment.mediastream.MediaComposeFragment;
import com.welvodex.incrowd.android.framework.fragment.mediastream.MediaFilteredStreamFragment;
import com.welvodex.incrowd.android.framework.fragment.mediastream.MediaItemLikersFragment;
import com.welvodex.incrowd.android.framework.fragment.mediastream.MediaStreamFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;
import com.fendevo.android.core.ui.fragment.NotAvailableFragment;
import com.fendevo.android.core.ui.fragment.item.EventDetailFragment;
import com.fendevo.android.core.ui.fragment.item.EventListFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageListFragment;
import com.fendevo.android.core.ui.fragment.link.LinkDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkListFragment;
import com.fendevo.android.core.ui.fragment.submenu.HomeFragment;
import com.fendevo.android.core.ui.fragment.submenu.SideMenuFragment;
import com.fendevo.android.core.ui.fragment.submenu.SubMenuDefaultFragment;
import com.fendevo.android.core.ui.fragment.submenu.SubMenuGridFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentResolver {

	public static final String TAG = "FragmentResolver";

	/**
	 * Serves two roles: as a layout it forms each type's fallback key, such as "message.default",
	 * and on its own it is the last-resort key.
	 */
	protected static final String NOT_AVAILABLE = "default";

	/**
	 * Holds "type.layout" keys plus the one bare "default" key; a later put with the same key
	 * replaces the earlier class.
	 */
	Map<String, Class<? extends ContentFragment>> mFragments = null;

	public FragmentResolver() {
		// init() is called from here, so a subclass override of init runs before that subclass's
		// own field initializers and constructor body.
		internalSetup();
	}

	private void internalSetup() {
		mFragments = new HashMap<>();
		// Stored directly instead of through registerFragment, because that method always adds a
		// dot; get() relies on this bare key as its final fallback.
		mFragments.put(NOT_AVAILABLE, NotAvailableFragment.class);
		// Using NOT_AVAILABLE as the layout registers "message.default", which serves any message
		// layout not listed below.
		registerFragment("message", NOT_AVAILABLE, MessageListFragment.class);
		registerFragment("message", "singleitem", MessageDetailFragment.class);
		registerFragment("message", "_detail", MessageDetailFragment.class);
		registerFragment("calendar", NOT_AVAILABLE, EventListFragment.class);
		registerFragment("calendar", "singleitem", EventDetailFragment.class);
		registerFragment("calendar", "_detail", EventDetailFragment.class);
		registerFragment("submenu", NOT_AVAILABLE, SubMenuDefaultFragment.class);
		registerFragment("submenu", "grid", SubMenuGridFragment.class);
		registerFragment("submenu", "home", HomeFragment.class);
		registerFragment("submenu", "side_menu", SideMenuFragment.class);
		registerFragment("submenu", "list_bg_img", SubMenuDefaultFragment.class);
		registerFragment("submenu", "list_subt", SubMenuDefaultFragment.class);
		registerFragment("submenu", "list_thumb", SubMenuDefaultFragment.class);
		registerFragment("submenu", "list_thumb_subt", SubMenuDefaultFragment.class);
		registerFragment("feedback", NOT_AVAILABLE, FeedbackDefaultFragment.class);
		registerFragment("settings", NOT_AVAILABLE, SettingsDefaultFragment.class);
		registerFragment("settings", "_license", LicenseListFragment.class);
		registerFragment("settings", "_html_presenter", HtmlPresenterFragment.class);
		registerFragment("mediastream", NOT_AVAILABLE, MediaStreamFragment.class);
		registerFragment("mediastream", "_mediastream_filtered", MediaFilteredStreamFragment.class);
		registerFragment("mediastream", "_mediastream_likers", MediaItemLikersFragment.class);
		registerFragment("mediastream", "_mediastream_compose", MediaComposeFragment.class);
		registerFragment("contacts", NOT_AVAILABLE, ContactsListFragment.class);
		registerFragment("contacts", "_detail", ContactDetailsFragment.class);
		registerFragment("locations", NOT_AVAILABLE, LocationsListFragment.class);
		registerFragment("locations", "_detail", LocationDetailsFragment.class);
		registerFragment("link", NOT_AVAILABLE, LinkListFragment.class);
		registerFragment("link", "_detail", LinkDetailFragment.class);
		registerFragment("link", "singleitem", LinkDetailFragment.class);
		// Runs after every built-in entry, so a subclass registering, say, "submenu.grid"
		// overwrites SubMenuGridFragment.
		init();
	}

	protected void init() {

	}

	/**
	 * A null type or layout is formatted as the text "null"; type "message" with layout null gives
	 * "message.null", which get() then misses.
	 */
	protected void registerFragment(String type, String layout, Class<? extends ContentFragment> fragmentClazz) {
		String key = String.format("%s.%s", type, layout);
		mFragments.put(key, fragmentClazz);
	}

	public ContentFragment resolveFragment(Intent intent) {
		ContentFragment f = null;
		// The lookup gives a class from the map, falling back to whatever is stored under
		// "default".
		Class<? extends ContentFragment> fClazz = this.get(intent.getStringExtra("incrowd.defines.TYPE"), intent.getStringExtra("incrowd.defines.LAYOUT"));
		try {
			DLog.d(TAG, getClass().getSimpleName() + ".resolveFragment() fClazz:" + fClazz);
			// This needs a public no-argument constructor; any exception here, including a null
			// class, is logged and the method returns null.
			f = fClazz.newInstance();
			// All extras are passed on, TYPE and LAYOUT included, so the fragment sees the same
			// keys the resolver used.
			Bundle arguments = intent.getExtras();
			f.setArguments(arguments);
			DLog.d(TAG, getClass().getSimpleName() + ".resolveFragment() arguments:" + arguments);
		} catch (Exception e) {
			DLog.e(TAG, getClass().getSimpleName() + ".resolveFragment()", e);
		}
		return f;
	}

	/**
	 * Example: ("calendar", "grid") misses "calendar.grid" and finds "calendar.default", giving
	 * EventListFragment. ("weather", "list") misses both "weather.list" and "weather.default",
	 * giving NotAvailableFragment.
	 */
	protected Class<? extends ContentFragment> get(String type, String layout) {
		String key = String.format("%s.%s", type, layout);
		Class<? extends ContentFragment> fClazz = mFragments.get(key);
		if(null==fClazz) {
			// fallback to default type
			String fallback = String.format("%s.%s", type, NOT_AVAILABLE);
			Class<? extends ContentFragment> fallbackClazz = mFragments.get(fallback);
			if(null!=fallbackClazz) {
				fClazz = fallbackClazz;
				DLog.w(TAG, getClass().getSimpleName() + ".resolveFragment() No fragment registered for:'" + key + "'. Used fallback:" + fallback);
			} else {
				// fallback to NOT_AVAILABLE fragment
				fClazz = mFragments.get(NOT_AVAILABLE);
				DLog.w(TAG, getClass().getSimpleName() + ".resolveFragment() No fragment registered for:'" + key + "'. Using NOT_AVAILABLE");
			}
		}
		return fClazz;
	}

}
