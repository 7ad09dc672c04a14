/*
 * Stand-in for the device: starts the stand-in campus server (CampusServer), points the app at it
 * and runs the app under Robolectric from its manifest, as a phone would: the Application, then the
 * LAUNCHER activity, then every Activity it starts. It prints each screen reached with its visible
 * texts. Texts given as arguments (or as lines of -Ddevice.taps) are tapped in order, each on the
 * first screen that shows it.
 */
package com.melralor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// the test runs in Robolectric's own class loader: the taps go there as a property
		if (args.length > 0) {
			System.setProperty("device.taps", String.join("\n", args));
		}
		CampusServer server = startServer(Integer.getInteger("campus.port", 0));
		System.out.println("Stand-in campus server: " + System.getProperty("melralor.server"));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the stand-in server on this machine and points the app's server setting at it. */
	public static CampusServer startServer(int port) {
		CampusServer server = CampusServer.start(port);
		System.setProperty("melralor.server", "http://127.0.0.1:" + server.port());
		return server;
	}

	@Test
	public void launch() {
		String given = System.getProperty("device.taps", "");
		List<String> taps = new ArrayList<>(given.isEmpty() ? List.of() : Arrays.asList(given.split("\n")));
		Activity screen = launch(RuntimeEnvironment.getApplication());
		while (screen != null) {
			System.out.println("== " + screen.getClass().getName());
			for (String text : texts(screen)) {
				System.out.println("   " + text);
			}
			Activity next = next(screen);
			if (next == null && !taps.isEmpty() && texts(screen).contains(taps.get(0))) {
				tap(screen, taps.remove(0));
				next = next(screen);
				if (next == null) {
					// the tap changed this screen, not the activity: show it again
					next = screen;
				}
			}
			screen = next;
		}
	}

	/** Starts the LAUNCHER activity of the manifest and lets it run. */
	public static Activity launch(Application app) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	/** Builds the activity an Intent names, brings it to the front and lets it run. */
	public static Activity open(Intent intent) {
		startProviders();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the content providers that a device starts from the libraries' merged manifests. */
	private static void startProviders() {
		try {
			Picasso.get();
		} catch (IllegalStateException notStarted) {
			Robolectric.setupContentProvider(PicassoProvider.class);
		}
	}

	/** The activity that this one started, opened, or null. */
	public static Activity next(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started == null) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started == null ? null : open(started);
	}

	/** Runs the main looper, its delayed posts included, while replies come back from the server. */
	public static void settle() {
		long end = System.currentTimeMillis() + Long.getLong("device.settleMillis", 1500);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Clicks the first visible view that shows this text (or the view holding it) and lets it run. */
	public static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new IllegalStateException("No view shows \"" + text + "\" on " + activity.getClass().getSimpleName());
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** The visible texts of a screen, the action bar's title first. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		if (activity.getTitle() != null) {
			texts.add(activity.getTitle().toString());
		}
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0 && !texts.contains(text.toString().trim())) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
				|| view.getContentDescription() != null && text.equals(view.getContentDescription().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
