/*
 * A runnable harness rather than a check. start launches the app on the backend replacement and
 * runs each step of the steps property through Host.run. After each step it lets frames pass and
 * calls show. show prints the front activity, the visible text tree through print and the intents
 * opened outside, then renders the screen to a PNG. print walks the views depth first, and name
 * labels each printed view.
 */
package com.fendevo.bakkerbart.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start: the backend replacement and the launcher activity with the real Application, with
 * {@link Host} playing the rest of the phone. Steps from -Dsteps (separated by ';') act as a user:
 * {@code type <view id> <text>}, {@code tap <view id or shown text>}, {@code wait <seconds>}, {@code back}. After each step it
 * prints what the screen shows and writes target/screen-N.png.
 * Run: mvn -B test -Dtest=AppStart -Dsteps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		backend.BackendServer.start();
		Host host = new Host();
		host.launch();
		show(host, 0);
		// Without a steps property the split gives one empty string, which the loop skips, so only
		// screen 0 is written.
		String[] steps = System.getProperty("steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i].trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			host.run(step);
			// frames advances the clock and draws, so animations end before the screen is printed
			// and captured.
			host.frames();
			// File numbers follow the position in the property, so skipped empty steps leave gaps:
			// "back;;tap OK" writes screen-1 and screen-3.
			show(host, i + 1);
		}
	}

	private static void show(Host host, int n) throws IOException {
		Activity activity = host.top();
		System.out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName())
				+ (activity != null && activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
		View root = host.screen();
		if (root == null) {
			return;
		}
		print(root, "   ");
		// Host only ever adds to outside, so each show lists every outside intent opened so far.
		for (Intent outside : host.outside) {
			System.out.println("   [opened outside] " + outside);
		}
		// Math.max(1, ...) keeps the bitmap size valid for a root not yet laid out, whose width or
		// height is 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even when compress fails.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String name(View view) {
		try {
			// A view without an id, or with an id that is not a resource, makes
			// getResourceEntryName throw a RuntimeException, so the class name is printed instead.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return view.getClass().getSimpleName();
		}
	}

	private static void print(View view, String indent) throws IOException {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Checkable text views, such as check boxes, get [x] or [ ] before their text.
			String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
			// An empty field shows its hint in brackets; with neither text nor hint, nothing is
			// printed for the view.
			CharSequence shown = text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText();
			if (shown.length() > 0) {
				System.out.println(indent + state + shown + "  (" + name(view) + ")");
			}
		}
		if (view instanceof WebView) {
			ShadowWebView web = Shadows.shadowOf((WebView) view);
			// Content loaded with a base URL is preferred over plain loadData; when neither was
			// used, the last loaded URL is taken.
			String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
					: web.getLastLoadData() != null ? web.getLastLoadData().data : null;
			String url = web.getLastLoadedUrl();
			// Only file: URLs are read from disk, as UTF-8; other URLs are printed as they are.
			if (html == null && url != null && url.startsWith("file:")) {
				html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(java.net.URI.create(url))), "UTF-8");
			}
			// Style blocks are cut before the HTML becomes text, and whitespace runs collapse to
			// one space, so the page prints on a single line.
			System.out.println(indent + "[page] " + (html != null ? Html.fromHtml(html.replaceAll("(?s)<style.*?</style>", "")).toString().trim().replaceAll("\\s+", " ") : url));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children keep the same indent, so the output is a flat list in child order.
				print(group.getChildAt(i), indent);
			}
		}
	}
}
