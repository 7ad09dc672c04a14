/*
 * Tests the professor dashboard reached after a professor login on a stub server; setup opens that
 * dashboard for every test. The tests cover unread badges falling as items are read and staying
 * down after a forced sync, opening with no stored picture, and the notification list. They also
 * cover news and social, including a news load cut short by a closed app, renewing the login after
 * an app update, and a refused daily login returning to the public screen. prefs gives the app's
 * private preferences, which several tests edit directly to build a state.
 */
package com.melralor.upn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.news.NewsActivity;
import com.melralor.upn.news.model.NewsModel;
import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.upn.publicinfo.PublicInfoActivity;
import com.melralor.upn.social.SocialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A logged-in professor's dashboard: badges, notifications, news, social and the daily login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	private Activity home;

	@Before
	public void logIn() {
		server = Start.startServer(0);
		// Start.next opens the screen that the login screen started, the dashboard every test
		// uses.
		home = Start.next(LoginTest.professorLogin(app, "carlos.mendoza", "docente2024", true));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SharedPreferences prefs() {
		// The preferences file is named after the package; the tests read and write the stored
		// user here.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	@Test
	public void badgesShowTheUnreadCountsAndDropWhenAnItemIsMarkedRead() {
		TextView messages = home.findViewById(R.id.dash_badge_msg);
		TextView announcements = home.findViewById(R.id.dash_badge_ann);
		assertEquals(View.VISIBLE, messages.getVisibility());
		assertEquals("1", messages.getText().toString());
		// The announcements badge is gone rather than showing a count.
		assertEquals(View.GONE, announcements.getVisibility());
		// Taken before marking read, so the check below can require a drop of exactly one.
		int total = NotificationCoreModel.getInstance().getTotalUnread("professor");

		// the message screen marks its thread read
		NotificationCore.markRead("msg", null, "m502");
		Start.settle();
		assertEquals(View.GONE, messages.getVisibility());
		assertEquals(total - 1, NotificationCoreModel.getInstance().getTotalUnread("professor"));

		// and the server keeps it: a forced sync doesn't bring it back
		NotificationCore.syncNotifications(true);
		Start.settle();
		assertEquals(View.GONE, messages.getVisibility());
	}

	@Test
	public void theDashboardOpensForAUserWithNoStoredPicture() {
		// Removing imgUrl reproduces a user without a stored picture; the dashboard must still
		// open and show its tiles.
		prefs().edit().remove("imgUrl").commit();
		Activity again = Start.open(new Intent(app, HomeActivity.class));
		assertTrue(Start.texts(again).toString(), Start.texts(again).contains("Noticias"));
	}

	@Test
	public void theBellListsTheNotifications() {
		home.findViewById(R.id.dash_notif_btn).performClick();
		Activity list = Start.next(home);
		assertEquals(NotificationActivity.class, list.getClass());
		assertTrue(Start.texts(list).contains("Registro de notas"));
	}

	@Test
	public void newsAndSocialOpenFromTheDashboard() {
		Start.tap(home, "Noticias");
		Activity news = Start.next(home);
		assertEquals(NewsActivity.class, news.getClass());
		assertTrue(Start.texts(news).toString(), Start.texts(news).contains("Convocatoria a fondos de investigación"));

		// the app was closed while the news were loading: the next start loads them
		NewsModel.getInstance().removeModel();
		// The refresh flag is set and persisted, then the static singleton is nulled by
		// reflection, so the next use builds a new instance as a fresh process would.
		NewsModel.getInstance().setRefresh("com.melralor.dashProfessor", true);
		NewsModel.getInstance().persistData();
		ReflectionHelpers.setStaticField(NewsModel.class, "sNewsModel", null);
		Start.tap(home, "Noticias");
		news = Start.next(home);
		assertTrue(Start.texts(news).toString(), Start.texts(news).contains("Convocatoria a fondos de investigación"));

		Start.tap(home, "Social");
		assertEquals(SocialActivity.class, Start.next(home).getClass());
	}

	@Test
	public void afterAnUpdateTheNextScreenRenewsTheLoginWithTheServersData() {
		List<Object> logins = new java.util.ArrayList<>();
		CampusServer.Service login = server.service("authLoginClientV3");
		// Wraps the existing login service, recording each request's type while keeping its
		// answer.
		server.service("authLoginClientV3", (p, c) -> { logins.add(p.get("type")); return login.call(p, c); });
		// Changing the name on the server makes the renewed login visible in the stored
		// preferences.
		server.user("carlos.mendoza").put("name", "Carlos Alberto");
		// the class keeps the preferences of the first test's application; a device's process has one
		ReflectionHelpers.setStaticField(ActivityMelralor.class, "user", prefs());
		// The package-replaced broadcast is what the device sends after an update; it is limited
		// to this package.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		Start.settle();
		Start.open(new Intent(app, NewsActivity.class));
		// Opening the next screen makes exactly one login request, of type light.
		assertEquals(List.of("light"), logins);
		assertTrue(prefs().getBoolean("login", false));
		assertEquals("Carlos Alberto", prefs().getString("name", null));
	}

	@Test
	public void aRefusedDailyLoginClearsTheUserAndGoesBackToThePublicScreen() {
		// The stored password no longer matches the server's and dailyLogin is reset to 0, the
		// state in which the daily login is expected to run and be refused.
		prefs().edit().putString("password", "changed-since").putLong("dailyLogin", 0).commit();
		Activity again = Start.open(new Intent(app, HomeActivity.class));
		List<String> started = new java.util.ArrayList<>();
		// Follows each screen started in turn until none is left, so the public screen is found
		// wherever it falls in the chain.
		for (Activity next = Start.next(again); next != null; next = Start.next(next)) {
			started.add(next.getClass().getSimpleName());
		}
		assertTrue(started.toString(), started.contains(PublicInfoActivity.class.getSimpleName()));
		assertFalse(prefs().getBoolean("login", false));
	}
}
