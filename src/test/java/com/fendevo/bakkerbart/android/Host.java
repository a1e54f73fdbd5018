package com.fendevo.bakkerbart.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of Android that Robolectric leaves out: started services run, started activities are
 * launched from the manifest, results go back to the activity that asked, and the looper is idled while
 * background threads finish. It makes no decision of the app's own.
 */
public class Host {
	/** Intents that no activity of the app resolves (a browser, a viewer): what a phone would open outside. */
	public final List<Intent> outside = new ArrayList<>();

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

	/** Starts the app and logs in with a password as a user does, keeping the password login when offered other ways. */
	public Activity login(String user, String password) {
		launch();
		type("fragment_auth_pwd_username", user);
		type("fragment_auth_pwd_password", password);
		tap("fragment_auth_pwd_login");
		if (find("Password") != null) {
			tap("Password");
		}
		return top();
	}

	/** The activity in front, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Presses back on the activity in front and settles. */
	public void back() {
		top().onBackPressed();
		settle();
	}

	/** What the user sees on top: the showing dialog's window, else the front activity's. */
	public View screen() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return top() == null ? null : top().getWindow().getDecorView();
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

	/** Taps the shown view with this id or text as a finger would: a list row, else the nearest clickable view. */
	public void tap(String idOrText) {
		View view = find(idOrText);
		if (view == null) {
			throw new AssertionError("not on screen: " + idOrText);
		}
		View row = view;
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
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

	/** Types text into the shown field with this id. */
	public void type(String id, String text) {
		((TextView) find(id)).setText(text);
		settle();
	}

	/** One user step: "type <id> <text>", "tap <id or text>" or "back". */
	public void run(String step) {
		String[] words = step.split(" ", 3);
		if ("back".equals(words[0])) {
			back();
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
			quiet = busy || service != null ? 0 : quiet + 1;
			if (!busy) {
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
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
