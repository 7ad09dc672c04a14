/*
 * Tests the settings screen, reached from a dashboard's Ajustes entry, under Robolectric against a
 * fresh local campus server for each test. Helpers sign a professor in, open settings, press back
 * as real key events, hand an activity result over by hand, and read the fragment in
 * R.id.main_container to tell which settings page is showing. The tests cover the list size kept
 * in shared preferences and its effect on the news list, input limits, notification categories,
 * help and web pages, switching profile, logging out through the sign-in service's page, and
 * recreation.
 */
package com.melralor.upn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.app.SplashScreen;
import com.melralor.upn.home.DashboardProfessorFragment;
import com.melralor.upn.home.DashboardStudentFragment;
import com.melralor.upn.home.HomeActivity;
import com.melralor.upn.home.LoginMultiprofileFragment;
import com.melralor.upn.news.NewsActivity;
import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.upn.publicinfo.WelcomeActivity;
import com.melralor.upn.utils.MelralorWebView;
import com.melralor.upn.utils.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** The settings screen, log out and the in-app web pages, from the dashboards. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private SharedPreferences prefs() {
		// The preferences file named after the package, whose numMaxList, profile, login, userId
		// and registerId keys the tests read or seed.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	private Activity professorHome() {
		// Returns the activity the login screen started, which the tests use as the professor's
		// home screen.
		return Start.next(LoginTest.professorLogin(app, "carlos.mendoza", "docente2024", true));
	}

	private static Activity settingsOf(Activity home) {
		Start.tap(home, "Ajustes");
		Activity settings = Start.next(home);
		// Fails at once if Ajustes opened any other activity, so later taps run on
		// SettingsActivity.
		assertEquals(SettingsActivity.class, settings.getClass());
		return settings;
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given one; the text is not
	 * trimmed here, so padded labels do not match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The back key, as the device sends it. */
	private static void back(Activity screen) {
		// Both halves of the key are sent because an activity acts on back when the key comes up.
		// settle then lets fragment pops and finishes run.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Start.settle();
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	private static void returnResult(Activity finished, Activity caller) {
		// Activities here are built separately, so the result code and intent recorded on the
		// finished one are given to the caller by hand. receiveResult finds the request code from
		// the finished activity's intent, so that intent must be one the caller started for a
		// result.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Start.settle();
	}

	private static Object shownFragment(Activity screen) {
		// Null when nothing is in the container; the instanceof checks that use this are false for
		// null.
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void theSettingsListShowsTheUsersNameAndTheAppVersion() {
		List<String> texts = Start.texts(settingsOf(professorHome()));
		assertTrue(texts.toString(), texts.contains("Carlos Alberto Mendoza Ríos"));
		assertTrue(texts.toString(), texts.contains("Versión 1.0"));
		assertTrue(texts.contains("Rendimiento") && texts.contains("Cerrar sesión"));
	}

	@Test
	public void theListSizeIsStoredAndTheNewsListGetsAtMostThatMany() {
		Activity home = professorHome();
		Activity settings = settingsOf(home);
		// The Rendimiento page shows 40 at first. After typing 2, back returns to
		// SettingsListFragment and stores the text "2" under numMaxList.
		Start.tap(settings, "Rendimiento");
		EditText size = settings.findViewById(R.id.settings_performance_edit_text);
		assertEquals("40", size.getText().toString());
		size.setText("2");
		back(settings);
		assertTrue(shownFragment(settings) instanceof SettingsListFragment);
		assertEquals("2", prefs().getString("numMaxList", null));

		// A second back leaves settings. The news list then holds exactly 2 rows, as many as the
		// stored size.
		back(settings);
		Start.tap(home, "Noticias");
		Activity news = Start.next(home);
		assertEquals(NewsActivity.class, news.getClass());
		assertEquals(2, ((ListView) news.findViewById(R.id.news_list)).getAdapter().getCount());
	}

	@Test
	public void anEmptyOrOutOfRangeListSizeIsRefused() {
		Activity settings = settingsOf(professorHome());
		Start.tap(settings, "Rendimiento");
		EditText size = settings.findViewById(R.id.settings_performance_edit_text);
		// Edits go through the Editable, so the field's input rules apply. A lone 0 is refused, a
		// third 9 is dropped so the text stays 99, and a letter is dropped.
		size.getText().clear();
		size.getText().append("0");
		assertEquals("", size.getText().toString());
		size.getText().append("9");
		size.getText().append("9");
		size.getText().append("9");
		assertEquals("99", size.getText().toString());
		size.getText().append("x");
		assertEquals("99", size.getText().toString());
		// typed over the whole text
		size.getText().replace(0, 2, "7");
		assertEquals("7", size.getText().toString());

		// An emptied field is refused: back stays on SettingPerformanceFragment. The preference is
		// read with 40 as the fallback, so the test passes whether the key is absent or still
		// holds 40.
		size.getText().clear();
		back(settings);
		assertTrue(shownFragment(settings) instanceof SettingPerformanceFragment);
		assertEquals("40", prefs().getString("numMaxList", "40"));
	}

	@Test
	public void notificationCategoriesAreSwitchedAndTheChoiceIsKept() {
		Activity settings = settingsOf(professorHome());
		Start.tap(settings, "Notificaciones");
		// A professor's categories include Anuncios and Mensajes but not Calificaciones, and
		// Anuncios starts checked.
		assertTrue(shownFragment(settings) instanceof SettingsNotificationsFragment);
		List<String> texts = Start.texts(settings);
		assertTrue(texts.toString(), texts.contains("Anuncios") && texts.contains("Mensajes"));
		assertFalse(texts.toString(), texts.contains("Calificaciones"));
		assertTrue(check(settings, "Anuncios").isChecked());

		Start.tap(settings, "Anuncios");
		assertFalse(check(settings, "Anuncios").isChecked());

		// Leaving the page and opening it again shows the switched state, so the choice outlives
		// the fragment.
		back(settings);
		Start.tap(settings, "Notificaciones");
		assertFalse(check(settings, "Anuncios").isChecked());
		assertTrue(check(settings, "Mensajes").isChecked());
	}

	private static CheckBox check(Activity screen, String category) {
		// Only rows laid out as children of the list are searched, and the check box of the first
		// one showing the category is returned. It throws if none does.
		ListView list = screen.findViewById(R.id.settings_notifications_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), category)) {
				return list.getChildAt(i).findViewById(R.id.settings_notification_check);
			}
		}
		throw new AssertionError("No row " + category);
	}

	@Test
	public void aboutUsHelpOfTheRoleAndThePrivacyPage() {
		Activity settings = settingsOf(professorHome());
		Start.tap(settings, "Acerca de");
		assertTrue(Start.texts(settings).contains("Versión 1.0"));

		back(settings);
		Start.tap(settings, "Ayuda");
		List<String> help = Start.texts(settings);
		// Help texts come from resources, so the check follows the string files; only the
		// professor's announcement help may show.
		assertTrue(help.toString(), help.contains(app.getString(R.string.settings_help_announcement_desc_professor)));
		assertFalse(help.contains(app.getString(R.string.settings_help_announcement_desc_student)));

		back(settings);
		Start.tap(settings, "Aviso de privacidad");
		// The privacy page opens a MelralorWebView with its title on screen and its URL loaded in
		// detail_webview.
		Activity privacy = Start.next(settings);
		assertEquals(MelralorWebView.class, privacy.getClass());
		assertTrue(Start.texts(privacy).contains("Aviso de privacidad"));
		assertEquals("http://www.campus.example/es/politica-privacidad",
				shadowOf((WebView) privacy.findViewById(R.id.detail_webview)).getLastLoadedUrl());
	}

	@Test
	public void aUserWithSeveralRolesSwitchesProfileFromSettings() {
		// A user with several roles reaches a profile picker after signing in; choosing Estudiante
		// opens the student dashboard.
		Activity picker = Start.next(LoginTest.professorLogin(app, "jorge.salas", "multi2024", true));
		Start.tap(picker, "Estudiante");
		Activity home = Start.next(picker);
		assertTrue(shownFragment(home) instanceof DashboardStudentFragment);

		Activity settings = settingsOf(home);
		// The picker started from settings finishes with the chosen role. Handed back, that result
		// makes settings finish and open HomeActivity with the professor dashboard, and profile is
		// stored as professor.
		Start.tap(settings, "Cambiar de perfil");
		Activity again = Start.next(settings);
		assertTrue(shownFragment(again) instanceof LoginMultiprofileFragment);
		Start.tap(again, "Docente");

		returnResult(again, settings);
		assertTrue(settings.isFinishing());
		Activity chosen = Start.next(settings);
		assertEquals(HomeActivity.class, chosen.getClass());
		assertTrue(shownFragment(chosen) instanceof DashboardProfessorFragment);
		assertEquals("professor", prefs().getString("profile", null));
	}

	@Test
	public void logOutDropsTheDevicesPushRegistrationClearsTheUserAndGoesBackToThePublicSide() {
		// With a push token stored before signing in, the server holds a registration for the
		// professor's id once the home screen is up.
		prefs().edit().putString("registerId", "push-token-1").commit();
		Activity home = professorHome();
		assertTrue(registered("P00045678"));

		Activity settings = settingsOf(home);
		Start.tap(settings, "Cerrar sesión");
		// Logging out asks for confirmation first; answering Sí removes the server's registration.
		assertEquals("¿Deseas cerrar sesión?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Start.tap(settings, "Sí");
		assertFalse(registered("P00045678"));

		// the sign-in service's logout page is loaded; it ends on its own page
		WebView page = settings.findViewById(R.id.logout_webview);
		// The URL is checked only up to the session index. No page loads under Robolectric, so the
		// page's finish is played by hand, and only after it are login false, userId public and
		// result code 100 set.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://saml.portal.example/saml2/logout?sessionIndex="));
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertFalse(prefs().getBoolean("login", false));
		assertEquals("public", prefs().getString("userId", null));
		assertEquals(100, shadowOf(settings).getResultCode());

		// Handed that result, the home opens SplashScreen, which goes on to WelcomeActivity.
		returnResult(settings, home);
		Activity splash = Start.next(home);
		assertEquals(SplashScreen.class, splash.getClass());
		assertEquals(WelcomeActivity.class, Start.next(splash).getClass());
	}

	private boolean registered(String userId) {
		// Each value of the server's pushRegistrations map is cast to a Map and its userId
		// compared; false if none matches.
		for (Object reg : server.map("pushRegistrations").values()) {
			if (userId.equals(((Map<?, ?>) reg).get("userId"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void webPagesOpenWithTheirTitleAndUrlAndHandTheUrlOn() {
		Activity home = professorHome();
		// Mail opens from the professor's home, the library from a student's, and the job board
		// from an alumni sign-in. Only the job board uses WebviewActivity, so each page checks its
		// own class, title and URL.
		Start.tap(home, "Correo");
		Activity office = Start.next(home);
		assertEquals(MelralorWebView.class, office.getClass());
		assertTrue(Start.texts(office).contains("Office 365"));
		assertEquals("https://office.campus.example/", shadowOf((WebView) office.findViewById(R.id.detail_webview)).getLastLoadedUrl());

		home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		Start.tap(home, "Biblioteca");
		Activity library = Start.next(home);
		assertTrue(Start.texts(library).contains("Biblioteca"));
		assertEquals("https://library.example/login", shadowOf((WebView) library.findViewById(R.id.detail_webview)).getLastLoadedUrl());

		home = LoginTest.samlLogin(app, "4", "alumni", "lucia.ramos");
		Start.tap(home, "Bolsa de trabajo");
		Activity jobs = Start.next(home);
		assertEquals(WebviewActivity.class, jobs.getClass());
		assertTrue(Start.texts(jobs).contains("Bolsa de trabajo"));
		assertEquals("http://jobs.campus.example/", shadowOf((WebView) jobs.findViewById(R.id.detail_webview)).getLastLoadedUrl());

		// Both actions start intents that no activity of the app handles, so handedOn returns
		// them. The first is a view intent for the page URL; the second carries, under
		// EXTRA_INTENT, a send intent with the URL as its text.
		Start.tap(jobs, "Abrir en el navegador");
		Intent browser = Start.handedOn(jobs);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://jobs.campus.example/", browser.getDataString());
		Start.tap(jobs, "Compartir con");
		Intent share = Start.handedOn(jobs).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://jobs.campus.example/", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void turningTheDeviceKeepsTheSettingsScreenShowing() {
		Activity settings = settingsOf(professorHome());
		Start.tap(settings, "Rendimiento");
		// Recreating the activity while Rendimiento shows must bring the new instance up, through
		// SettingsActivity.context, on the same SettingPerformanceFragment.
		settings.recreate();
		Start.settle();
		Activity turned = (Activity) SettingsActivity.context;
		assertNotSame(settings, turned);
		assertTrue(shownFragment(turned) instanceof SettingPerformanceFragment);
	}
}
