/*
 * Logs in, opens Settings, toggles push messages, goes back and opens News. It then reads the hits
 * of the last tracker the analytics library made and checks that the expected screen views and
 * events are among them.
 */
package com.fendevo.bakkerbart.android;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the user does reaches the analytics service's tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void screensAndEventsReachTheTracker() {
		backend.BackendServer.restart();
		Host host = new Host();
		host.login("baker", "bread123");
		Screens.openHomeTile(host, "Settings");
		host.tap("fragment_settings_pushMessages");
		host.back();
		Screens.openHomeTile(host, "News");

		// this start's tracker is the last one the service made
		List<Tracker> trackers = GoogleAnalytics.getInstance(host.top()).getTrackers();
		List<String> hits = new ArrayList<>();
		// Each hit becomes "type detail": events use category/action and screen views use the
		// screen name, for example "event Push/off".
		for (Map<String, String> hit : trackers.get(trackers.size() - 1).getHits()) {
			hits.add(hit.get("type") + " " + ("event".equals(hit.get("type")) ? hit.get("category") + "/" + hit.get("action") : hit.get("screen")));
		}
		// containsAll ignores order and extra hits, and the failure message lists every hit
		// recorded.
		assertTrue(hits.toString(), hits.containsAll(List.of("event Authentication/Login", "screenview Settings", "event Push/off",
				"screenview menu:com.fendevo.bakkerbart.nieuws")));
	}
}
