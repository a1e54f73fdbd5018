/*
 * Tests the framework's forms on example_form.json, once through FormExample's caller as a user
 * would and twice on the parsed item tree with no views. The UI test covers pickers filling rows,
 * the dialog asked on leaving an invalid section, and values read back when the caller is opened
 * again. The tree tests cover bindings that switch fields on, section validity that counts only
 * the fields switched on, and a per-section values map that survives Java serialization and loads
 * into a new parse.
 */
package com.welvodex.incrowd.android.framework.form;

import static com.welvodex.incrowd.android.framework.form.FormExample.rowOf;
import static com.welvodex.incrowd.android.framework.form.FormExample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.net.Uri;

import com.fendevo.bakkerbart.android.Host;
import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.item.FormItem.ValidationState;
import com.welvodex.incrowd.android.framework.form.item.JsonFormParser;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class FormTest {

	/**
	 * Parses the caller's resource synchronously with JsonFormParser instead of ParseJsonFormTask
	 * and returns the root section; each test calls it once for each form tree it needs.
	 */
	private static SectionFormItem parse() {
		return new JsonFormParser(RuntimeEnvironment.getApplication())
				.parseForm(Uri.parse(FormExample.class.getResource("example_form.json").toString()));
	}

	/** The example caller: pickers fill rows, leaving an invalid part asks, and values are there again next time. */
	@Test
	public void aCallerShowsTheFormAndReadsItsValuesBack() {
		Host host = new Host();
		// open() returns only once the container shows a section, or after its 20-second limit.
		FormContainerView form = FormExample.open(host);
		assertEquals("Special order", host.top().getTitle());
		FormExample.fill(host, "Customer", "Anna");
		host.tap("Pick-up date");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 4, 17);
		host.tap("OK");
		host.tap("Bread");
		host.tap("Spelt");
		// row() gives the title, ": value", and "  (valid)" or "  (invalid)" when the validity
		// icon is shown.
		assertEquals("Bread: Spelt  (valid)", row(rowOf(host, "Bread")));
		assertEquals("Seeds on top  [ ]", row(rowOf(host, "Seeds on top")));
		host.tap("Delivery");
		host.pass(500);
		// Address is off until Deliver to the door is checked, and its empty field shows the hint
		// in brackets.
		assertEquals("Address: [Street and number]  (off)", row(rowOf(host, "Address")));
		host.tap("Deliver to the door");
		host.back();
		// Back with Deliver checked and Address empty leaves the Delivery section invalid, so the
		// form asks before leaving it.
		assertNotNull(host.find("Some fields are not valid"));
		host.tap("Stay");
		// Stay keeps the section open and now marks Address with its error text and the invalid
		// icon.
		assertEquals("Address: [Street and number]  ! Where to?  (invalid)", row(rowOf(host, "Address")));
		host.back();
		host.tap("Leave");
		host.pass(500);
		// Leave returns to the root section, which is the only one shown, and the Delivery row
		// there is marked invalid.
		assertEquals(1, form.getSectionCount());
		assertEquals("Delivery  (invalid)", row(rowOf(host, "Delivery")));
		host.back();
		// Back on the root section closes the caller, so no activity is left on top.
		assertNull(host.top());

		// Form saves its values in onPause and loads them after parsing, so the reopened form
		// shows the entries from before.
		FormExample.open(host);
		assertEquals("Customer: Anna  (valid)", row(rowOf(host, "Customer")));
		assertEquals("Pick-up date: May 17, 2025  (valid)", row(rowOf(host, "Pick-up date")));
		assertEquals("Bread: Spelt  (valid)", row(rowOf(host, "Bread")));
		host.tap("Delivery");
		host.pass(500);
		assertEquals("Deliver to the door  [x]  (valid)", row(rowOf(host, "Deliver to the door")));
		// Address is on again because Deliver was saved as checked, but it shows no validity icon
		// because it has not been validated in this form.
		assertEquals("Address: [Street and number]", row(rowOf(host, "Address")));
	}

	@Test
	public void bindingsSwitchFieldsOnAndASectionValidatesOnlyTheFieldsSwitchedOn() {
		SectionFormItem form = parse();
		SectionFormItem delivery = (SectionFormItem) form.findItemById("delivery");
		FormItem address = form.findItemById("address");
		FormItem postcode = form.findItemById("postcode");
		FormItem seeds = form.findItemById("seeds");

		// A disabled field is not validated, so Delivery counts as valid while Address is still
		// empty.
		assertFalse(address.isEnabled());
		assertTrue(delivery.isValid());
		assertEquals(ValidationState.NOT_VALIDATED, address.getValidationState());
		// Checking Deliver enables Address at once, and the empty required field makes the section
		// invalid at the same moment.
		form.findItemById("deliver").setValue(true);
		assertTrue(address.isEnabled());
		assertFalse(delivery.isValid());
		assertEquals(ValidationState.INVALID, address.getValidationState());
		address.setValue("Mill Street 1");
		// "12" is rejected as a postcode, while "1234 AB" below is accepted and makes the whole
		// section valid.
		postcode.setValue("12");
		assertEquals(ValidationState.INVALID, postcode.getValidationState());
		postcode.setValue("1234 AB");
		assertTrue(delivery.isValid());

		// Seeds is bound to the bread choice: it stays off for white and is switched on only by
		// rye.
		assertFalse(seeds.isEnabled());
		form.findItemById("bread").setValue("white");
		assertFalse(seeds.isEnabled());
		form.findItemById("bread").setValue("rye");
		assertTrue(seeds.isEnabled());
	}

	@Test
	public void valuesAreKeptPerSectionAndReadBackIntoANewForm() throws Exception {
		SectionFormItem form = parse();
		form.findItemById("customer").setValue("Anna");
		form.findItemById("loaves").setValue(12.0);
		form.findItemById("deliver").setValue(true);
		form.findItemById("address").setValue("Mill Street 1");
		// The saved map nests each subsection's values under its id, so address is found under
		// delivery and not at the top level.
		FormValuesMap saved = form.saveSectionValue();
		assertEquals("Mill Street 1", saved.getSubValuesMap("delivery").getString("address"));
		// sliced was never set, yet it is saved as FALSE.
		assertEquals(Boolean.FALSE, saved.getBoolean("sliced"));
		assertNull(saved.getString("address"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through Java serialization requires FormValuesMap and all its values to be
		// Serializable.
		new ObjectOutputStream(bytes).writeObject(saved);
		FormValuesMap read = (FormValuesMap) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		SectionFormItem again = parse();
		again.loadSectionValues(read);
		assertEquals("Anna", again.findItemById("customer").getValue());
		// loaves comes back as the Double 12.0 it was set to, so assertEquals compares it as an
		// object.
		assertEquals(12.0, again.findItemById("loaves").getValue());
		assertEquals("Mill Street 1", again.findItemById("address").getValue());
		// Loading deliver as true applies the binding again, so Address is switched on in the new
		// tree.
		assertTrue(again.findItemById("address").isEnabled());
		// postcode was never set, so it is still null after loading.
		assertNull(again.findItemById("postcode").getValue());
	}
}
