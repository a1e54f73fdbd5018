/*
 * Checks the contacts and locations screens reached from the home tile "Podium", against the data
 * the restarted backend serves. Before each test, Host logs in as baker and opens the tile. Each
 * test then taps a list and reads the texts of row views by id through Screens. It also searches
 * and opens a detail screen.
 */
package com.fendevo.bakkerbart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Contacts and locations: from the home grid to the list, its search and the details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsLocationsTest {

	private final Host host = new Host();

	@Before
	public void start() {
		// JUnit makes a new instance, and so a new Host, for each test, and this setup runs before
		// each one.
		backend.BackendServer.restart();
		host.login("baker", "bread123");
		Screens.openHomeTile(host, "Podium");
	}

	@Test
	public void contactsListSearchAndDetails() {
		host.tap("Colleagues");
		// sections by department, the deleted colleague left out
		assertEquals(Arrays.asList("Bakery", "Logistics", "Management", "Pastry"), Screens.texts(host, "row_details_header"));
		// Names follow the department sections, not the alphabet: Sam Driver under Logistics comes
		// before Max Manager under Management.
		assertEquals(Arrays.asList("Bart Baker", "Sam Driver", "Max Manager", "Petra Pastry"), Screens.texts(host, "row_details_title"));

		// The lower-case "petra" still finds "Petra Pastry".
		Screens.search(host, "petra");
		assertEquals(Arrays.asList("Petra Pastry"), Screens.texts(host, "row_details_title"));

		host.tap("Petra Pastry");
		// There are five titles but four values, because the Contact row shows no
		// row_dynamic_detail_value.
		assertEquals(Arrays.asList("Department", "Contact", "Phone", "E-mail", "First aid trained"), Screens.texts(host, "row_dynamic_detail_title"));
		assertEquals(Arrays.asList("Pastry", "+31 20 555 0101", "petra@example.org", "Yes"), Screens.texts(host, "row_dynamic_detail_value"));
		assertEquals("Petra Pastry", host.top().getActionBar().getTitle().toString());
	}

	@Test
	public void contactSearchMatchesPartOfTheNameWithoutSections() {
		host.tap("Colleagues");
		// the deleted "Former Colleague" has an "a" too
		Screens.search(host, "A");
		// While searching, results are sorted by name and have no section headers, so Sam Driver
		// moves last and the header list is empty.
		assertEquals(Arrays.asList("Bart Baker", "Max Manager", "Petra Pastry", "Sam Driver"), Screens.texts(host, "row_details_title"));
		assertEquals(Arrays.asList(), Screens.texts(host, "row_details_header"));
		Screens.search(host, "zz");
		// A search without hits shows the search wording of the empty text.
		assertNotNull(host.find("No contacts found."));
		// An empty query brings the department sections back.
		Screens.search(host, "");
		assertEquals(Arrays.asList("Bakery", "Logistics", "Management", "Pastry"), Screens.texts(host, "row_details_header"));
		// Back leaves the search. The empty text then switches to the plain wording, and the rows
		// return in section order.
		host.back();
		assertEquals("No contacts.", Screens.emptyText(host));
		assertEquals(Arrays.asList("Bart Baker", "Sam Driver", "Max Manager", "Petra Pastry"), Screens.texts(host, "row_details_title"));
	}

	@Test
	public void locationsListSearchAndDetails() {
		host.tap("Stores");
		assertEquals(Arrays.asList("Amsterdam", "Rotterdam", "Utrecht"), Screens.texts(host, "row_details_header"));
		// Titles come in the order of the city sections above them.
		assertEquals(Arrays.asList("Market Street", "Harbour", "Station Square"), Screens.texts(host, "row_details_title"));

		Screens.search(host, "zz");
		assertNotNull(host.find("No locations found."));
		host.back();
		assertEquals("No locations.", Screens.emptyText(host));

		host.tap("Harbour");
		assertEquals(Arrays.asList("City", "Address", "Phone", "Opening hours", "Position", "Website"), Screens.texts(host, "row_dynamic_detail_title"));
		// get(1) is the second value, the one after the city.
		assertEquals("Quay 12", Screens.texts(host, "row_dynamic_detail_value").get(1));
	}
}
