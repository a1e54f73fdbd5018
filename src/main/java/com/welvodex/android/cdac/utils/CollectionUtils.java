package com.welvodex.android.cdac.utils;

import java.util.Collections;
import java.util.List;

/**
 * Helpers for collections.
 */
public class CollectionUtils {

	/**
	 * The first element, or null for a null or empty list.
	 */
	public static <T> T first(final List<T> list) {
		return ( null == list || list.isEmpty() ) ? null : list.get( 0 );
	}

	/**
	 * The list itself, or an empty list for null.
	 */
	public static <T> List<T> nullSafe(final List<T> list) {
		return ( null == list ) ? Collections.<T> emptyList() : list;
	}
}
