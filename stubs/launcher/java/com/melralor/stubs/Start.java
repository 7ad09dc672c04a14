/*
 * Stand-in for the device: starts the stand-in campus server (CampusServer), points the app at it
 * and runs the app under Robolectric from its manifest, as a phone would: the Application, then the
 * LAUNCHER activity, then every Activity it starts, kept in a back stack. It prints each screen
 * reached with its visible texts, its options menu, the dialog showing and each toast, answers
 * permission requests as a user who allows them, and prints the intents it hands to other apps.
 * Steps given as arguments (or as lines of -Ddevice.taps) run in order on the screen showing: a text
 * taps it, `name=text` types into a field, `icon=name` taps the icon at a field's end, `back`
 * presses back, `signin=USER` plays the campus sign-in page, `qr=TEXT` holds a QR code before the
 * camera (README.md).
 */
package com.melralor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melralor.upn.qr.QRCodeReaderView;
import com.melralor.zubron.network.RequestManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The intent Activity.requestPermissions sends to the system's permission dialog. */
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
	private static final String PERMISSIONS_WHO = "@android:requestPermissions:";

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
			System.out.println(failure.getException() instanceof AssertionError ? "!! " + failure.getMessage() : failure.getTrace());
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

	/** An activity of the run's back stack, with the request code it was started for (-1: none). */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	private Activity last;
	private int toasts;

	@Test
	public void launch() {
		String given = System.getProperty("device.taps", "");
		List<String> steps = new ArrayList<>(given.isEmpty() ? List.of() : Arrays.asList(given.split("\n")));
		Application app = RuntimeEnvironment.getApplication();
		push(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		show();
		while (true) {
			follow();
			if (stack.isEmpty()) {
				System.out.println("== the app has closed (the device's home screen)");
				return;
			}
			if (steps.isEmpty()) {
				return;
			}
			String step = steps.remove(0).trim();
			System.out.println("> " + step);
			if (!step(top(), step)) {
				// a reply may still be on its way: wait once more
				settle();
				if (follow() || stack.isEmpty() || !step(top(), step)) {
					throw new AssertionError("no \"" + step + "\" on " + (stack.isEmpty() ? "the device" : top().getClass().getName()));
				}
			}
			if (!follow() && !stack.isEmpty()) {
				// the step changed this screen, not the activity: show it again
				show();
			}
		}
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Runs one step on this screen; false if the screen has nothing the step names. */
	private static boolean step(Activity screen, String step) {
		if (step.equals("back")) {
			back(screen);
			return true;
		}
		int eq = step.indexOf('=');
		if (eq > 0) {
			String name = step.substring(0, eq).trim();
			String text = step.substring(eq + 1);
			if (name.equals("signin") && find(screen.getWindow().getDecorView(), WebView.class) != null) {
				signIn(screen, text.trim());
				return true;
			}
			if (name.equals("icon") && field(screen, text.trim()) != null) {
				tapIcon(screen, text.trim());
				return true;
			}
			if (name.equals("qr") && find(screen.getWindow().getDecorView(), QRCodeReaderView.class) != null) {
				showQr(screen, text);
				return true;
			}
			if (field(screen, name) != null) {
				type(screen, name, text);
				return true;
			}
		}
		if (press(screen, step)) {
			settle();
			return true;
		}
		return false;
	}

	/**
	 * Deals with what the app asked of the device: toasts, permission requests, activities started
	 * (opened on the stack, or handed to another app) and finished. True if another screen came up.
	 */
	private boolean follow() {
		boolean moved = false;
		while (true) {
			printToasts();
			Activity any = stack.isEmpty() ? last : top();
			IntentForResult started = any == null ? null : shadowOf(any).getNextStartedActivityForResult();
			if (started != null) {
				if (REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
					System.out.println("   permission: " + String.join(", ", allow(top(), started.intent, started.requestCode)) + " allowed");
				} else if (component(started.intent) == null) {
					System.out.println("   intent: " + describe(started.intent));
				} else {
					push(started.intent, started.requestCode);
					show();
					moved = true;
				}
				continue;
			}
			Entry gone = null;
			for (Entry entry : stack) {
				if (entry.activity().isFinishing()) {
					gone = entry;
					break;
				}
			}
			if (gone == null) {
				return moved;
			}
			boolean wasTop = gone.activity() == top();
			close(gone);
			if (wasTop && !stack.isEmpty()) {
				Entry back = stack.get(stack.size() - 1);
				back.controller.restart();
				back.stopped = false;
				if (gone.requestCode >= 0) {
					shadowOf(back.activity()).callOnActivityResult(gone.requestCode,
							shadowOf(gone.activity()).getResultCode(), shadowOf(gone.activity()).getResultIntent());
				}
				if (back.activity().isFinishing()) {
					// finished in onActivityResult: not resumed, closed next
					continue;
				}
				back.controller.resume();
				settle();
				show();
				moved = true;
			}
		}
	}

	/** Opens an activity of the app on top of the stack, as the intent's flags ask. */
	private void push(Intent intent, int requestCode) {
		ComponentName component = component(intent);
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				close(stack.get(stack.size() - 1));
			}
		}
		for (int i = stack.size() - 1; i >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			if (stack.get(i).activity().getClass().getName().equals(component.getClassName())) {
				while (stack.size() > i + 1) {
					close(stack.get(stack.size() - 1));
				}
				break;
			}
		}
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.activity().getClass().getName().equals(component.getClassName())
				&& (flags & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
			if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				below.controller.pause().newIntent(intent).resume();
				settle();
				return;
			}
			close(below);
			below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		}
		if (below != null) {
			below.controller.pause();
		}
		stack.add(new Entry(build(intent), requestCode));
		if (below != null) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** Takes an activity off the stack and destroys it. */
	private void close(Entry entry) {
		if (!entry.stopped) {
			entry.controller.pause().stop();
		}
		entry.controller.destroy();
		stack.remove(entry);
		last = entry.activity();
		settle();
	}

	/** Prints the screen on top: its texts, its options menu and the dialog showing. */
	private void show() {
		Activity screen = top();
		System.out.println("== " + screen.getClass().getName());
		for (String text : texts(screen)) {
			System.out.println("   " + text);
		}
		List<String> checks = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), new ArrayList<>(), checks);
		if (!checks.isEmpty()) {
			System.out.println("   checked: " + String.join(" | ", checks));
		}
		WebView web = find(screen.getWindow().getDecorView(), WebView.class);
		if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
			System.out.println("   web: " + shadowOf(web).getLastLoadedUrl());
		}
		List<String> items = new ArrayList<>();
		for (MenuItem item : items(menu(screen))) {
			items.add(String.valueOf(item.getTitle()));
		}
		if (!items.isEmpty()) {
			System.out.println("   menu: " + String.join(" | ", items));
		}
		Dialog dialog = dialog(screen);
		if (dialog != null) {
			List<String> texts = new ArrayList<>();
			collect(dialog.getWindow().getDecorView(), texts);
			System.out.println("   dialog: " + String.join(" | ", texts));
		}
	}

	private void printToasts() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Toast toast = shown.get(toasts);
			String text = ReflectionHelpers.getField(shadowOf(toast), "text");
			List<String> texts = new ArrayList<>();
			if (text == null && toast.getView() != null) {
				collect(toast.getView(), texts);
			}
			System.out.println("   toast: " + (text != null ? text : String.join(" | ", texts)));
		}
	}

	/** Starts the LAUNCHER activity of the manifest and lets it run. */
	public static Activity launch(Application app) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	/** Builds the activity of the app an Intent names (or resolves to), brings it to the front and lets it run. */
	public static Activity open(Intent intent) {
		return build(intent).get();
	}

	private static ActivityController<? extends Activity> build(Intent intent) {
		startProviders();
		installCalendar();
		ComponentName component = component(intent);
		if (component == null) {
			throw new IllegalArgumentException("No activity of the app handles " + describe(intent));
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's activity (declared in its manifest) that handles an intent, or null: another app's. */
	private static ComponentName component(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		if (intent.getComponent() != null) {
			try {
				pm.getActivityInfo(intent.getComponent(), 0);
				return intent.getComponent();
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		ResolveInfo info = pm.resolveActivity(intent, 0);
		return info != null && app.getPackageName().equals(info.activityInfo.packageName)
				? new ComponentName(info.activityInfo.packageName, info.activityInfo.name) : null;
	}

	/** An intent as the device hands it to another app: action, data, type, target and extras. */
	public static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			out.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			out.append(" type=").append(intent.getType());
		}
		if (intent.getComponent() != null) {
			out.append(" component=").append(intent.getComponent().flattenToShortString());
		} else if (intent.getPackage() != null) {
			out.append(" package=").append(intent.getPackage());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<>(extras.keySet())) {
				Object value = extras.get(key);
				out.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return out.toString();
	}

	/** The phone holds the calendar app com.google.android.calendar, installed and enabled. */
	private static void installCalendar() {
		PackageInfo calendar = new PackageInfo();
		calendar.packageName = "com.google.android.calendar";
		calendar.applicationInfo = new ApplicationInfo();
		calendar.applicationInfo.packageName = calendar.packageName;
		calendar.applicationInfo.enabled = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(calendar);
	}

	/** Starts the content providers that a device starts from the libraries' merged manifests. */
	private static void startProviders() {
		try {
			Picasso.get();
		} catch (IllegalStateException notStarted) {
			Robolectric.setupContentProvider(PicassoProvider.class);
		}
	}

	/**
	 * The activity that this one started, opened, or null. A permission request on the way is
	 * answered as a user who allows it; an intent for another app stays for {@link #handedOn}.
	 */
	public static Activity next(Activity activity) {
		while (true) {
			IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
			if (started == null || !REQUEST_PERMISSIONS.equals(started.intent.getAction()) && component(started.intent) == null) {
				return null;
			}
			shadowOf(activity).getNextStartedActivityForResult();
			if (!REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
				return open(started.intent);
			}
			allow(activity, started.intent, started.requestCode);
		}
	}

	/** The next intent started that no activity of the app handles (for another app), or null. */
	public static Intent handedOn(Activity activity) {
		IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		if (started == null || REQUEST_PERMISSIONS.equals(started.intent.getAction()) || component(started.intent) != null) {
			return null;
		}
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Answers a permission request as a user who allows it; returns the permissions. */
	private static String[] allow(Activity activity, Intent request, int requestCode) {
		String[] permissions = request.getStringArrayExtra(PERMISSION_NAMES);
		int[] results = new int[permissions.length];
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		// the system's answer, by the way Activity takes it (which also ends the request)
		shadowOf(activity).internalCallDispatchActivityResult(PERMISSIONS_WHO, requestCode, Activity.RESULT_OK,
				new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results));
		settle();
		return permissions;
	}

	/**
	 * Runs the main looper, its delayed posts included, while replies come back from the server:
	 * until no request of the app and no background task is under way and the looper has run what
	 * falls due in the next seconds, or device.settleMillis have passed.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + Long.getLong("device.settleMillis", 5000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (!busy()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				if (!busy()) {
					return;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** True while a request of the app's Volley queue or an AsyncTask is not finished. */
	private static boolean busy() {
		// execute() hands a task to the serial executor, which holds it as active until it has ended,
		// also while an idle pool thread is yet to take it (then the pool counts it nowhere)
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) {
				return true;
			}
		}
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
			return true;
		}
		Object manager = ReflectionHelpers.getStaticField(RequestManager.class, "instance");
		if (manager == null) {
			return false;
		}
		Set<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "requestQueue"), "mCurrentRequests");
		synchronized (requests) {
			return !requests.isEmpty();
		}
	}

	/**
	 * Taps what shows this text (or has it as description or id name), as a finger would, and lets it
	 * run: in the dialog showing, else on the screen (the first visible view that shows it, or the
	 * view holding it; a row of a list), else the options menu's item.
	 */
	public static void tap(Activity activity, String text) {
		if (!press(activity, text)) {
			throw new IllegalStateException("No view shows \"" + text + "\" on " + activity.getClass().getSimpleName());
		}
		settle();
	}

	private static boolean press(Activity activity, String text) {
		Dialog dialog = dialog(activity);
		if (dialog != null && click(dialog.getWindow().getDecorView(), text)
				|| click(activity.getWindow().getDecorView(), text)) {
			return true;
		}
		MenuBuilder menu = menu(activity);
		for (MenuItem item : items(menu)) {
			if (text.equals(String.valueOf(item.getTitle()))) {
				menu.performItemAction(item, 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Presses the back key: the dialog showing gets it, else the screen. A finger's device is in
	 * touch mode, where only a view focusable in touch mode (a field) holds the focus and sees the key
	 * first; then the dialog or activity (whose back closes a fragment or the activity).
	 */
	public static void back(Activity activity) {
		Dialog dialog = dialog(activity);
		Window window = dialog != null ? dialog.getWindow() : activity.getWindow();
		KeyEvent.Callback receiver = dialog != null ? dialog : activity;
		View focused = window.getDecorView().findFocus();
		boolean viewFirst = focused != null && focused.isFocusableInTouchMode();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (!(viewFirst && window.superDispatchKeyEvent(key))) {
				key.dispatch(receiver, window.getDecorView().getKeyDispatcherState(), receiver);
			}
		}
		settle();
	}

	/** Types text into the field (EditText) whose id name or hint is {@code name}, in the dialog showing or on the screen. */
	public static void type(Activity activity, String name, String text) {
		EditText field = field(activity, name);
		if (field == null) {
			throw new IllegalStateException("No field \"" + name + "\" on " + activity.getClass().getSimpleName());
		}
		field.requestFocus();
		field.setText(text);
		settle();
	}

	/** Taps the icon at the end of the field {@code name} (its right compound drawable), as a finger would. */
	public static void tapIcon(Activity activity, String name) {
		EditText field = field(activity, name);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.getRight() - 1, field.getHeight() / 2f, 0));
		}
		settle();
	}

	/**
	 * Holds a QR code of the text before the device's back camera: the reader's surface comes up
	 * (so the camera opens and previews) and the camera's next preview frame shows the code.
	 */
	public static void showQr(Activity activity, String text) {
		QRCodeReaderView reader = find(activity.getWindow().getDecorView(), QRCodeReaderView.class);
		if (!reader.getCameraManager().isOpen()) {
			shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			back.orientation = 90;
			ShadowCamera.addCameraInfo(0, back);
			ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(reader).getFakeSurfaceHolder();
			Surface surface = new Surface(new SurfaceTexture(0));
			SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(Start.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
					(proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
			for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.OPAQUE, reader.getWidth(), reader.getHeight());
			}
		}
		Camera.Size size = reader.getCameraManager().getPreviewSize();
		reader.onPreviewFrame(qrFrame(size.width, size.height, text), null);
		settle();
	}

	/** A camera preview frame (NV21): white, with the QR code of the text in its middle when there is one. */
	public static byte[] qrFrame(int width, int height, String text) {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (text != null) {
			try {
				BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
				int left = (width - code.getWidth()) / 2;
				int top = (height - code.getHeight()) / 2;
				for (int y = 0; y < code.getHeight(); y++) {
					for (int x = 0; x < code.getWidth(); x++) {
						if (code.get(x, y)) {
							frame[(top + y) * width + left + x] = 0;
						}
					}
				}
			} catch (WriterException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return frame;
	}

	private static EditText field(Activity activity, String name) {
		Dialog dialog = dialog(activity);
		EditText field = dialog == null ? null : field(dialog.getWindow().getDecorView(), name);
		return field != null ? field : field(activity.getWindow().getDecorView(), name);
	}

	private static EditText field(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText) {
			CharSequence hint = ((EditText) view).getHint();
			if (hint != null && name.equals(hint.toString().trim()) || name.equals(idName(view))) {
				return (EditText) view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = field(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		try {
			return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException generated) {
			return null;
		}
	}

	/**
	 * Plays the campus sign-in page (an outside service) in this screen's WebView for a user: the
	 * page ends on its mobile-success address with the user's name id and a new session index.
	 */
	public static void signIn(Activity activity, String user) {
		WebView web = find(activity.getWindow().getDecorView(), WebView.class);
		if (web == null) {
			throw new IllegalStateException("No sign-in page on " + activity.getClass().getSimpleName());
		}
		ShadowWebView page = shadowOf(web);
		Uri loaded = Uri.parse(String.valueOf(page.getLastLoadedUrl()));
		String url = loaded.getScheme() + "://" + loaded.getAuthority() + "/mobile-success?nameId=" + Uri.encode(user)
				+ "&sessionIndex=_" + UUID.randomUUID().toString().replace("-", "");
		page.getWebViewClient().onPageStarted(web, url, null);
		page.getWebViewClient().onPageFinished(web, url);
		if (page.getWebChromeClient() != null) {
			page.getWebChromeClient().onProgressChanged(web, 100);
		}
		settle();
	}

	/** The dialog showing over this activity, or null. */
	private static Dialog dialog(Activity activity) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context context = dialog.getContext();
			while (!(context instanceof Activity) && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (dialog.isShowing() && context == activity) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * The activity's options menu (with its fragments' items): the one its action bar holds, which
	 * AppCompat makes again on invalidateOptionsMenu and the screen may change; else one made now.
	 * Null if none.
	 */
	private static MenuBuilder menu(Activity activity) {
		if (activity instanceof AppCompatActivity) {
			Object panel = ReflectionHelpers.callInstanceMethod(((AppCompatActivity) activity).getDelegate(),
					"getPanelState", ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
					ClassParameter.from(boolean.class, false));
			MenuBuilder held = panel == null ? null : ReflectionHelpers.getField(panel, "menu");
			if (held != null) {
				return held;
			}
		}
		MenuBuilder menu = new MenuBuilder(activity);
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		return activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				&& activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu) ? menu : null;
	}

	private static List<MenuItem> items(MenuBuilder menu) {
		List<MenuItem> items = new ArrayList<>();
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null) {
					items.add(menu.getItem(i));
				}
			}
		}
		return items;
	}

	/** The visible texts of a screen, the action bar's title first; a list gives the texts of its rows. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		if (activity.getTitle() != null) {
			texts.add(activity.getTitle().toString());
		}
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		collect(view, texts, null);
	}

	/** Collects the visible texts under a view and, if {@code checks} is given, each check box or switch as "[x] label". */
	private static void collect(View view, List<String> texts, List<String> checks) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof CompoundButton && checks != null) {
			// labelled by its text, else by the first text beside it (its row's), else by its id name
			List<String> label = new ArrayList<>();
			collect(view.getParent() instanceof ViewGroup && ((CompoundButton) view).length() == 0 ? (View) view.getParent() : view, label);
			checks.add((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + (label.isEmpty() ? idName(view) : label.get(0)));
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
				text = "•".repeat(text.length());
			}
			if (text != null && text.toString().trim().length() > 0 && !texts.contains(text.toString().trim())) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
				collect(row(list, position), texts, checks);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts, checks);
			}
		}
	}

	/** A list's row: the one laid out on the screen, or the one its adapter makes. */
	private static View row(AbsListView list, int position) {
		int shown = position - list.getFirstVisiblePosition();
		if (shown >= 0 && shown < list.getChildCount()) {
			return list.getChildAt(shown);
		}
		Adapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/** Clicks what shows this text under {@code view}, as a finger would; false if nothing does. */
	private static boolean click(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
				View row = row(list, position);
				View found = shows(row, text);
				if (found != null) {
					while (found != row && !found.isClickable()) {
						found = (View) found.getParent();
					}
					if (found.isClickable()) {
						found.performClick();
					} else {
						list.performItemClick(row, position, list.getAdapter().getItemId(position));
					}
					return true;
				}
			}
			return false;
		}
		if (matches(view, text)) {
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (click(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The visible view under {@code view} (itself included) that shows this text or has it as description, or null. */
	private static View shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (matches(view, text)) {
			return view;
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shows(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean matches(View view, String text) {
		return view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
				|| view.getContentDescription() != null && text.equals(view.getContentDescription().toString())
				|| text.equals(idName(view));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
