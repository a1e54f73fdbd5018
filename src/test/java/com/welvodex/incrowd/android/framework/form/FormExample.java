package com.welvodex.incrowd.android.framework.form;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.bakkerbart.android.Host;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.ContentFragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * An example caller of the framework's forms (not part of the app): {@link Caller} parses the form
 * description its intent names (example_form.json, a test resource) with {@link ParseJsonFormTask},
 * hands the root section to {@link Form}, a FormFragment whose layout is a FormContainerView, and keeps
 * the entered values when it is left. Run, it acts as a user (steps from -Dsteps, else {@link #STEPS}):
 * {@code fill <row title>=<text>}, {@code date <yyyy-mm-dd>} (in the open date picker), {@code open}
 * (the caller again), and Host's {@code tap <text>}, {@code back}; after each step it prints what the
 * form shows and writes target/form-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormExample {

	static final String STEPS = "fill Customer=Anna; fill Loaves=12; tap Pick-up date; date 2025-05-17; tap OK; tap Bread; tap Rye;"
			+ " tap Seeds on top; tap Delivery; tap Deliver to the door; back; tap Stay; fill Address=Mill Street 1; fill Postcode=12;"
			+ " fill Postcode=1234 AB; back; fill Notes=Call first; back; open; tap Delivery";

	/** The caller: an activity showing one form fragment. */
	public static class Caller extends FragmentActivity implements ContentFragmentHost {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				startFragment(new Form());
			}
		}

		@Override
		public void onBackPressed() {
			ContentFragment form = (ContentFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (form == null || !form.onBackPressed()) {
				super.onBackPressed();
			}
		}

		@Override
		public void startFragment(Fragment fragment) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}

		@Override
		public void startFragment(Intent newIntent) {
			throw new UnsupportedOperationException("the example shows one form");
		}

		@Override
		public void startFragments(List<Intent> intents) {
			throw new UnsupportedOperationException("the example shows one form");
		}

		@Override
		public void setFragmentTitle(ContentFragment contentFragment, String title) {
			setTitle(title);
		}

		@Override
		public void onError(IncrowdException e) {
			throw new IllegalStateException(e);
		}

		@Override
		public ManagedObjectStorage getMOS() {
			return null; // the form keeps its values in a file of its own
		}
	}

	/** The form: its layout holds the FormContainerView; values are read back when shown and saved when left. */
	public static class Form extends FormFragment {
		static final String VALUES = "example_form.values";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View form = new FormContainerView(getActivity());
			form.setId(R.id.lib_form_container);
			return form;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			new ParseJsonFormTask(getActivity()) {
				@Override
				protected void onPostExecute(SectionFormItem form) {
					setFormItem(form);
					loadFormValues(VALUES);
				}
			}.execute(getActivity().getIntent().getData());
		}

		@Override
		public void onPause() {
			super.onPause();
			saveFormValues(VALUES);
		}
	}

	/** Starts the caller on the example form and waits until the form shows; returns its container. */
	static FormContainerView open(Host host) {
		Uri form = Uri.parse(FormExample.class.getResource("example_form.json").toString());
		host.launch(new Intent(RuntimeEnvironment.getApplication(), Caller.class).setData(form));
		FormContainerView container = host.top().findViewById(R.id.lib_form_container);
		for (long end = System.currentTimeMillis() + 20000; container.getSectionCount() == 0 && System.currentTimeMillis() < end;) {
			host.settle();
		}
		return container;
	}

	/** The shown row with this title. */
	static View rowOf(Host host, String title) {
		View row = host.find(title);
		while (!(row.getParent().getParent() instanceof FormSectionView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Types into the text field of the row with this title. */
	static void fill(Host host, String title, String text) {
		((TextView) rowOf(host, title).findViewById(R.id.form_row_textfield)).setText(text);
		host.settle();
	}

	@Test
	public void run() throws IOException {
		Host host = new Host();
		open(host);
		show(host, 0);
		String[] steps = System.getProperty("steps", STEPS).split(";");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i].trim();
			System.out.println("> " + step);
			if (step.isEmpty()) {
				continue;
			} else if (step.startsWith("fill ")) {
				fill(host, step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
			} else if (step.startsWith("date ")) {
				String[] ymd = step.substring(5).split("-");
				((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			} else if (step.equals("open")) {
				open(host);
			} else {
				host.run(step);
			}
			host.pass(500);
			show(host, i + 1);
		}
	}

	/** Prints the dialog in front, else the title and the rows of the section in front; writes target/form-N.png. */
	private static void show(Host host, int n) throws IOException {
		View screen = host.screen();
		if (host.top() == null) {
			System.out.println("== (form left)");
			return;
		}
		if (screen != host.top().getWindow().getDecorView()) {
			System.out.println("== dialog");
			if (ShadowDialog.getLatestDialog() instanceof DatePickerDialog) {
				DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
				System.out.println("   date picker at " + picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
			} else {
				printTexts(screen);
			}
		} else {
			System.out.println("== " + host.top().getTitle());
			FormContainerView container = host.top().findViewById(R.id.lib_form_container);
			ViewGroup rows = (ViewGroup) container.getCurrentSectionView().getChildAt(0);
			for (int i = 0; i < rows.getChildCount(); i++) {
				System.out.println("   " + row(rows.getChildAt(i)));
			}
		}
		host.frames();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/form-" + n + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}

	/** One row as shown: title, value (or [hint]), error, validity icon, and whether it is off. */
	static String row(View row) {
		StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.form_row_title)).getText());
		TextView value = row.findViewById(R.id.form_row_textfield);
		value = value != null ? value : row.findViewById(R.id.form_row_selected);
		if (value != null) {
			line.append(": ").append(value.length() > 0 || value.getHint() == null ? value.getText() : "[" + value.getHint() + "]");
			if (value.getError() != null) {
				line.append("  ! ").append(value.getError());
			}
		}
		CheckBox check = row.findViewById(R.id.form_row_checkbox);
		if (check != null) {
			line.append(check.isChecked() ? "  [x]" : "  [ ]");
		}
		ImageView icon = row.findViewById(R.id.form_row_valid_icon);
		if (icon.getVisibility() == View.VISIBLE) {
			line.append(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_form_valid ? "  (valid)" : "  (invalid)");
		}
		return line.append(row.isEnabled() ? "" : "  (off)").toString();
	}
}
