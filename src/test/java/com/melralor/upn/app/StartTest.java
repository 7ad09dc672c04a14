/*
 * Checks the first-run launch path (splash screen, then the welcome screen, then the role choice)
 * and that a second launch skips the welcome screen.
 */
package com.melralor.upn.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.publicinfo.PublicInfoActivity;
import com.melralor.upn.publicinfo.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private CampusServer server;

	@Before
	public void startServer() {
		server = Start.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunGoesFromTheLauncherThroughWelcomeToTheRoleChoice() {
		// Start.launch opens the app's launcher activity, which must be the splash screen.
		Activity splash = Start.launch(RuntimeEnvironment.getApplication());
		assertEquals(SplashScreen.class, splash.getClass());

		Activity welcome = Start.next(splash);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		Start.tap(welcome, "Comenzar");

		Activity publicInfo = Start.next(welcome);
		assertEquals(PublicInfoActivity.class, publicInfo.getClass());
		// The role choice offers the three roles a user can log in as.
		assertTrue(Start.texts(publicInfo).containsAll(java.util.List.of("Estudiante", "Docente", "Egresado")));

		// the welcome screen is shown once: the next start goes straight to the role choice
		Activity again = Start.next(Start.launch(RuntimeEnvironment.getApplication()));
		// The first launch has to run in this same test for the second launch to skip the welcome
		// screen.
		assertEquals(PublicInfoActivity.class, again.getClass());
	}
}
