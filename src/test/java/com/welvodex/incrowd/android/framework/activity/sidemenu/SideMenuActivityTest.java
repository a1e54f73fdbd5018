/*
 * Logs in on a freshly restarted backend and walks the side menu screen. The home fragment's grid
 * must list ten menu titles and then Settings, in that order, with a drawable on each laid-out
 * cell. Opening the drawer and tapping a menu must close it, set the action bar title and swap the
 * content frame: Competition shows a grid submenu and Magazine a default list submenu.
 */
package com.welvodex.incrowd.android.framework.activity.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fendevo.android.core.ui.adapters.MenuAdapter.MenuContent;
import com.fendevo.android.core.ui.fragment.submenu.HomeFragment;
import com.fendevo.android.core.ui.fragment.submenu.SubMenuDefaultFragment;
import com.fendevo.android.core.ui.fragment.submenu.SubMenuGridFragment;
import com.fendevo.bakkerbart.android.Host;
import com.welvodex.incrowd.android.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * The home grid with Settings, the side menu and submenus as grid and list.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuActivityTest {

	@Test
	public void homeGridSideMenuAndSubmenus() {
		BackendServer.restart();
		Host host = new Host();
		// The activity returned by login is used as the home screen for the fragment and title
		// checks below.
		FragmentActivity home = (FragmentActivity) host.login("baker", "bread123");

		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		AdapterView<?> grid = (AdapterView<?>) host.find("grid");
		// assertEquals on lists compares order too, so Settings must come last after the server
		// menus.
		assertEquals(Arrays.asList("News", "Promotions", "Campaign", "Competition", "E-learning", "Inspiration",
				"Magazine", "Podium", "Products", "Standings", "Settings"), titles(grid));
		// getChildCount counts only the cells laid out, while titles() reads every adapter item
		// via getCount, so only the shown cells are checked for an icon.
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertNotNull(((ImageView) grid.getChildAt(i)).getDrawable());
		}

		DrawerLayout drawer = (DrawerLayout) host.find("drawer_layout");
		host.menu();
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertNotNull(host.find("Home"));
		host.tap("Competition");
		// The drawer and fragment checks below run only after frames() has been called.
		host.frames();
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// The action bar title follows the tapped menu entry.
		assertEquals("Competition", home.getActionBar().getTitle().toString());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubMenuGridFragment);
		// The submenu grid uses the same view id, "grid", as the home grid it replaces, so
		// find("grid") now returns the Competition grid.
		assertEquals(Arrays.asList("About the competition", "Next round"), titles((AdapterView<?>) host.find("grid")));

		host.menu();
		host.tap("Magazine");
		host.frames();
		// Magazine is a list submenu: its entries are checked by their text, since it has no grid.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubMenuDefaultFragment);
		assertNotNull(host.find("Issues"));
		assertNotNull(host.find("Website"));
	}

	/**
	 * Reads the titles of all adapter items, not just the laid-out ones; each item must be a
	 * MenuContent, or the cast throws ClassCastException.
	 */
	private static List<String> titles(AdapterView<?> grid) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			titles.add(((MenuContent) grid.getItemAtPosition(i)).getContent().getTitle());
		}
		return titles;
	}
}
