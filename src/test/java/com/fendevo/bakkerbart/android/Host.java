package com.fendevo.bakkerbart.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.app.LibraryApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the part of Android that Robolectric leaves out: started services run, started activities are
 * launched from the manifest, results go back to the activity that asked, and the looper is idled while
 * background threads finish. It makes no decision of the app's own.
 */
public class Host {
	/** Intents that no activity of the app resolves (a browser, a viewer): what a phone would open outside. */
	public final List<Intent> outside = new ArrayList<>();
	/** What an outside activity started for a result hands back, by action (e.g. a picker's picked file). */
	public final Map<String, Intent> results = new HashMap<>();

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();
	private ServiceController<? extends Service> service;
	private int startId;

	/** Starts the launcher activity as a phone does and settles. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(main, -1);
		settle();
		return top();
	}

	/** Starts the activity this intent names or resolves, as a phone does, and settles. */
	public Activity launch(Intent intent) {
		start(intent, -1);
		settle();
		return top();
	}

	/** Starts the app and logs in with a password as a user does, keeping the password login when offered other ways. */
	public Activity login(String user, String password) {
		launch();
		type("fragment_auth_pwd_username", user);
		type("fragment_auth_pwd_password", password);
		tap("fragment_auth_pwd_login");
		if (find("Password") != null) {
			tap("Password");
		}
		splash();
		return top();
	}

	/** When the splash shows after login, waits until its Continue button is offered and taps it. */
	public void splash() {
		if (find("splash_container") != null) {
			pass(LibraryApp.getGlobals().SPLASH_SCREEN_DISMISS_TIMEOUT);
			tap("Continue");
		}
	}

	/** Taps the action bar's menu button (the side menu slides open) and lets the animation end. */
	public void menu() {
		shadowOf(top()).clickMenuItem(android.R.id.home);
		frames();
	}

	/** The activity in front, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Presses back as a phone does: a showing dialog takes the key first, else the activity in front; then settles. */
	public void back() {
		android.app.Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			top().onBackPressed();
		}
		settle();
	}

	/** The user leaves the app (home button): the front activity is paused and stopped. */
	public void leave() {
		stack.get(stack.size() - 1).pause().stop();
		settle();
	}

	/** The user returns to the app left with {@link #leave()}: the front activity restarts, resumes and settles. */
	public void reopen() {
		stack.get(stack.size() - 1).restart().resume();
		settle();
	}

	/** Lets a moment pass as a phone shows it: the clock runs frame by frame and the screen is drawn, so animations end. */
	public void frames() {
		View root = screen();
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			root.draw(new Canvas(frame));
		}
		settle();
	}

	/** What the user sees on top: the showing dialog's window, else the front activity's. */
	public View screen() {
		android.app.Dialog dialog = dialog();
		if (dialog != null) {
			return dialog.getWindow().getDecorView();
		}
		return top() == null ? null : top().getWindow().getDecorView();
	}

	/** The dialog showing in front, or null. */
	private static android.app.Dialog dialog() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The shown view with this id name (as in R.id) or this text, or null. */
	public View find(String idOrText) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		return find(screen(), id, idOrText);
	}

	private static View find(View view, int id, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((id != 0 && view.getId() == id)
				|| (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the shown view with this id or text as a finger would: a list row (or a button in it), a link in a
	 * text, else the nearest clickable view.
	 */
	public void tap(String idOrText) {
		View view = find(idOrText);
		if (view == null && link(screen(), idOrText)) {
			settle();
			return;
		}
		if (view == null) {
			throw new AssertionError("not on screen: " + idOrText);
		}
		View row = view;
		boolean pressable = false;
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			pressable |= row.isClickable();
			if (parent instanceof AdapterView && !pressable) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			row = (View) parent;
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** Taps a link with this text inside a shown text (a ClickableSpan, as LinkMovementMethod does). */
	private static boolean link(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned spanned = (Spanned) ((TextView) view).getText();
			for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
				if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
					span.onClick(view);
					return true;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (link(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Swipes the shown view with this id (a list) up by its height, slowly, as a finger does. */
	public void scroll(String id) {
		View view = find(id);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - y * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 0, 0));
		settle();
	}

	/** Types text into the shown field with this id. */
	public void type(String id, String text) {
		((TextView) find(id)).setText(text);
		settle();
	}

	/**
	 * One user step: "type <id> <text>", "tap <id or text>", "scroll <list id>" (one swipe), "menu" (the action
	 * bar's menu button), "wait <seconds>" or "back".
	 */
	public void run(String step) {
		String[] words = step.split(" ", 3);
		if ("back".equals(words[0])) {
			back();
		} else if ("wait".equals(words[0])) {
			pass(Long.parseLong(words[1]) * 1000);
		} else if ("menu".equals(words[0])) {
			menu();
		} else if ("scroll".equals(words[0])) {
			scroll(words[1]);
		} else if ("type".equals(words[0])) {
			type(words[1], words.length > 2 ? words[2] : "");
		} else {
			tap(step.substring(step.indexOf(' ') + 1));
		}
	}

	/** Runs the looper, services and activity starts until nothing more happens. */
	public void settle() {
		int quiet = 0;
		long end = System.currentTimeMillis() + 20000;
		while (quiet < 8 && System.currentTimeMillis() < end) {
			boolean busy = step();
			// AsyncTask work (e.g. encrypting a saved password) counts as running too
			quiet = busy || service != null || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 ? 0 : quiet + 1;
			if (!busy) {
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Lets this much time pass, as it does between a user's steps on a phone (delayed tasks run), and settles. */
	public void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	private boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		Intent s;
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			busy = true;
			runService(s);
		}
		if (service != null && shadowOf(service.get()).getStopSelfId() == startId) {
			service.destroy();
			service = null;
			busy = true;
		}
		IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		if (started != null) {
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			start(started.intent, started.requestCode);
			busy = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				finish(i);
				busy = true;
			}
		}
		return busy;
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			if (service == null) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				service = Robolectric.buildService(cls, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				outside.add(intent);
				answer(intent, requestCode);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null
				&& top().getClass().getName().equals(component.getClassName())) {
			// an activity already in front takes the intent as a new one
			stack.get(stack.size() - 1).newIntent(new Intent(intent).setComponent(component));
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			// the cleared activities end together: no result goes back, none comes to the front again
			while (!stack.isEmpty()) {
				int last = stack.size() - 1;
				stack.get(last).get().finish();
				requestCodes.remove(last);
				intents.remove(last);
				stack.remove(last).pause().stop().destroy();
			}
		}
		Intent launch = new Intent(intent).setComponent(component);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).stop();
			}
			stack.add(controller);
			requestCodes.add(requestCode);
			intents.add(intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An outside activity started for a result answers from {@link #results} (a chooser by the intent it offers). */
	private void answer(Intent intent, int requestCode) {
		Intent offered = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		Intent result = offered == null ? null : results.get(offered.getAction());
		if (requestCode >= 0 && result != null) {
			ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
			caller.pause();
			shadowOf(caller.get()).receiveResult(intent, Activity.RESULT_OK, result);
			caller.resume();
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> done = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		Intent intent = intents.remove(index);
		boolean wasTop = index == stack.size();
		done.pause();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				shadowOf(caller.get()).receiveResult(intent, shadowOf(done.get()).getResultCode(),
						shadowOf(done.get()).getResultIntent());
			}
			caller.restart().resume();
		}
		done.stop().destroy();
	}
}
