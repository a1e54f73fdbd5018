package com.fendevo.bakkerbart.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fendevo.android.core.ui.adapters.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps a user takes where Host's taps by id or text do not reach: a home tile (an image without
 * text) and the search field in the action bar.
 */
final class Screens {

	private Screens() {
	}

	/** Taps the home grid tile of the menu with this title. */
	static void openHomeTile(Host host, String title) {
		AdapterView<?> grid = (AdapterView<?>) host.find("grid");
		for (int i = 0; i < grid.getCount(); i++) {
			if (title.equals(((MenuAdapter.MenuContent) grid.getItemAtPosition(i)).getContent().getTitle())) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no home tile " + title);
	}

	/** Types the query into the action bar's search field, opening it with its action button first. */
	static void search(Host host, String query) {
		if (find(host.screen(), SearchView.class, null) == null) {
			find(host.screen(), View.class, "Search").performClick();
			host.settle();
		}
		find(host.screen(), SearchView.class, null).setQuery(query, false);
		host.settle();
	}

	/** The shown view of this class, or with this content description. */
	private static <T extends View> T find(View view, Class<T> cls, String description) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (cls.isInstance(view) && (description == null || description.contentEquals(String.valueOf(view.getContentDescription())))) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls, description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown views with this id name, in screen order. */
	static List<String> texts(Host host, String id) {
		List<String> texts = new ArrayList<>();
		collect(host.screen(), host.top().getResources().getIdentifier(id, "id", host.top().getPackageName()), texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == id && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}

	/** The text of the shown list's empty view, whether shown or not. */
	static String emptyText(Host host) {
		return ((TextView) host.top().findViewById(com.welvodex.incrowd.android.framework.R.id.list_empty_view_text)).getText().toString();
	}
}
