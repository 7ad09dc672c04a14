/*
 * Drives the base MelralorTask against a local CampusServer stub. A probe subclass records which
 * of the three callbacks (response, error or network) the answer reached. Each test starts a fresh
 * server, sends a mashup call with fixed params, waits with Start.settle, and then checks the
 * callback reached, the stored response and any toast. The last test checks the refresh rule alone
 * and sends no request.
 */
package com.melralor.appcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;

/** The base task: the request it sends, how each kind of answer reaches it, and when it refreshes. */
@RunWith(RobolectricTestRunner.class)
public class MelralorTaskTest {

	private CampusServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	/** A task as the modules write them, that keeps which callback the answer reached. */
	static class ProbeTask extends MelralorTask {
		/**
		 * Set by each override after its super call, so it names the callback that ran; null means
		 * none ran.
		 */
		String reached;

		ProbeTask(Context context) {
			super(context);
		}

		@Override
		public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
			// Turns on the base class's error display, so the error and network cases leave a
			// toast that the tests read back.
			showError = true;
			return callMashup(mashupName, params);
		}

		@Override
		public void mashupFinishedWithResponse(Object result) throws MelralorException {
			// The base handling runs first; the probe only records that this path was taken.
			super.mashupFinishedWithResponse(result);
			reached = "response";
		}

		@Override
		public void mashupFinishedWithError(Object result) throws MelralorException {
			super.mashupFinishedWithError(result);
			reached = "error";
		}

		@Override
		public void mashupNetworkError(Object result) throws MelralorException {
			super.mashupNetworkError(result);
			reached = "network";
		}

		/**
		 * Exposes the protected refresh check to the tests.
		 */
		boolean refreshes(Date lastUpdate) {
			return isTimeToRefresh(lastUpdate);
		}
	}

	@Before
	public void startServer() {
		server = Start.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ProbeTask run(String mashup, String userId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("profile", "student");
		ProbeTask task = new ProbeTask(context);
		assertTrue(task.executeTask("", mashup, params));
		// The call completes asynchronously; settle lets it finish and its callback run before the
		// task is returned.
		Start.settle();
		return task;
	}

	@Test
	public void theReplyToTheSentParamsReachesTheTask() throws JSONException {
		ProbeTask student = run("notificationSync", "N00123456");
		assertEquals("response", student.reached);
		assertTrue(student.response.getJSONObject("notificationResponse").getJSONArray("notifications").length() > 0);

		// An unknown user still gets a normal reply with an empty notification list, so it reaches
		// the response callback and not the error one.
		ProbeTask stranger = run("notificationSync", "nobody");
		assertEquals("response", stranger.reached);
		assertEquals(0, stranger.response.getJSONObject("notificationResponse").getJSONArray("notifications").length());
	}

	@Test
	public void anErrorReplyReachesTheErrorCallbackWithTheServersMessage() {
		ProbeTask task = run("noSuchService", "N00123456");
		assertEquals("error", task.reached);
		// On an error reply, no response object is kept.
		assertEquals(null, task.response);
		// The toast carries the server's own message.
		assertEquals("Unknown service: noSuchService", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNetworkFailureReachesTheNetworkCallback() {
		// Stopping the server first makes the request fail to connect, which takes the network
		// path and shows the networkError string.
		server.stop();
		ProbeTask task = run("notificationSync", "N00123456");
		assertEquals("network", task.reached);
		assertEquals(context.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshesWhenTheDataIsOlderThanTheConfiguredTime() {
		ProbeTask task = new ProbeTask(context);
		// With no last update the data has never been fetched, so a refresh is due.
		assertTrue(task.refreshes(null));
		Date aMinuteAgo = new Date(new Date().getTime() - 60000);
		// Under the default setting, data a minute old still counts as fresh.
		assertFalse(task.refreshes(aMinuteAgo));
		// Storing secondsToRefreshList in the package's preferences overrides the default
		// threshold; with 30000 stored, the same minute-old date counts as due.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putLong("secondsToRefreshList", 30000).commit();
		assertTrue(task.refreshes(aMinuteAgo));
	}
}
