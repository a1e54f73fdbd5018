/*
 * Parses a route string of the form "stack/segments/menu-N.item-M?args" into an immutable,
 * serializable value holding the numeric menu and item ids, the optional stack prefix and the
 * optional argument text. createRoute is the only way to build one, and it returns null when the
 * input is empty or the last segment holds no menu/item pair.
 */
package com.welvodex.incrowd.android.framework.app;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Route implements Serializable {
	public static final long serialVersionUID = 0L;
	/**
	 * find() is used on this pattern, so the pair may sit anywhere in the last segment. For
	 * example, "x-menu-12.item-5-y" yields menu 12 and item 5.
	 */
	private static final Pattern ROUTE_PARAMS = Pattern.compile("menu-([0-9]+)\\.item-([0-9]+)");

	String mOptMenuStack = null;
	Integer mMenuId = null;
	Integer mItemId = null;
	String mOptArguments = null;

	private Route(Integer menuId, Integer itemId, String optMenuStack, String optArgs) {
		mMenuId = menuId;
		mItemId = itemId;
		mOptMenuStack = optMenuStack;
		mOptArguments = optArgs;
	}

	public String getArguments() {
		return mOptArguments;
	}
	
	public Integer getItemId() {
		return mItemId;
	}
	
	public Integer getMenuId() {
		return mMenuId;
	}
	
	public String getMenuStack() {
		return mOptMenuStack;
	}

	/**
	 * Example: "home/news/menu-3.item-7?id=9" gives arguments "id=9", stack "home/news", menuId 3
	 * and itemId 7. Null, empty or unmatched input gives null.
	 */
	public static Route createRoute(String inputRoute) {
		Route route = null;
		
		if (null != inputRoute && !inputRoute.isEmpty()) {
			String itemRouteWithoutArgs = null;
			String optArguments = null;
			String optTargetStack = null;

			// A limit of 2 splits only at the first '?', so any later '?' characters stay inside
			// the arguments.
			String[] splitArguments = inputRoute.split("\\?", 2);
			itemRouteWithoutArgs = splitArguments[0];
			if (splitArguments.length > 1) {
				optArguments = splitArguments[1];
			}

			// The last entry contains the target route.
			// Everything before that is the menu target stack for the landing screen

			String[] splitRouteResult = itemRouteWithoutArgs.split("/");
			// Input made only of slashes, such as "/" or "///", splits into an empty array.
			if (splitRouteResult.length == 0) {
				return null;
			}
			int routeSegment = splitRouteResult.length - 1;

			itemRouteWithoutArgs = splitRouteResult[routeSegment];
			if (routeSegment > 0) {
				String[] targetStackArray = Arrays.copyOfRange(splitRouteResult, 0, routeSegment);
				optTargetStack = TextUtils.join("/", targetStackArray);
			}

			Matcher m = ROUTE_PARAMS.matcher(itemRouteWithoutArgs);
			if (true == m.find()) {
				// Digit runs too long for an int make parseInt throw NumberFormatException, which
				// is not caught here.
				Integer menuId = Integer.parseInt(m.group(1));
				Integer itemId = Integer.parseInt(m.group(2));

				route = new Route(menuId, itemId, optTargetStack, optArguments);
			} else {
				DLog.i("Route", "Route.createRoute() no match found in " + itemRouteWithoutArgs);
			}
		}

		return route;
	}

	@Override
	public String toString() {
		return "Route[" + super.toString() + "]" + "\n\t menuId:" + getMenuId() 
				+ "\n\t itemId:" + getItemId()
				+ "\n\t mOptMenuStack:" + getMenuStack()
				+ "\n\t mOptArguments:" + getArguments();
	}
}
