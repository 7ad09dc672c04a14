/*
 * Covers the public login form and the SAML sign-in activity. For each role it checks which
 * fragment fills HomeActivity's main container and what is kept in shared preferences.
 * professorLogin and samlLogin are public static so other tests can reach a signed-in dashboard.
 * professorLogin returns the form itself, so callers pass it to Start.next, while samlLogin
 * already returns the next activity.
 */
package com.melralor.upn.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.home.DashboardAlumniFragment;
import com.melralor.upn.home.DashboardProfessorFragment;
import com.melralor.upn.home.DashboardStudentFragment;
import com.melralor.upn.home.HomeActivity;
import com.melralor.upn.home.LoginMultiprofileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The role choice and the logins, each to the dashboard of its role. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
		// The tests read the login flag, profile, user id and role id from the preferences file
		// named after the package.
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The professor's form, from the role choice. */
	public static Activity professorLogin(Context app, String user, String password, boolean privacyTicked) {
		Activity screen = Start.open(new Intent(app, PublicInfoActivity.class));
		Start.tap(screen, "Docente");
		((EditText) screen.findViewById(R.id.username_edit_text)).setText(user);
		((EditText) screen.findViewById(R.id.password_edit_text)).setText(password);
		((CheckBox) screen.findViewById(R.id.privacytoggle)).setChecked(privacyTicked);
		screen.findViewById(R.id.login_btn).performClick();
		Start.settle();
		return screen;
	}

	static Object dashboard(Activity home) {
		assertEquals(HomeActivity.class, home.getClass());
		// The dashboard is whichever fragment fills main_container. The class check first makes a
		// wrong next screen fail plainly.
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void aProfessorLogsInToTheProfessorDashboard() {
		Activity form = professorLogin(app, "carlos.mendoza", "docente2024", true);
		assertTrue(dashboard(Start.next(form)) instanceof DashboardProfessorFragment);
		assertTrue(prefs().getBoolean("login", false));
		assertEquals("professor", prefs().getString("profile", null));
		assertEquals("P00045678", prefs().getString("userId", null));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStaysOnTheForm() {
		Activity form = professorLogin(app, "carlos.mendoza", "wrong", true);
		assertEquals("Usuario o contraseña incorrectos.", ShadowToast.getTextOfLatestToast());
		// A null next activity means no screen was started, so the user is still on the form.
		assertNull(Start.next(form));
		assertFalse(prefs().getBoolean("login", false));
	}

	@Test
	public void anEmptyFieldOrAnUntickedPrivacyBoxAlertsInsteadOfLoggingIn() {
		// A password of a single space counts as empty and brings up the user-and-password alert.
		Activity form = professorLogin(app, "carlos.mendoza", " ", true);
		assertEquals(app.getString(R.string.login_alert_user_and_pass), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		form = professorLogin(app, "carlos.mendoza", "docente2024", false);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.login_disclaimer_alert), shadowOf(alert).getMessage().toString());
		assertNull(Start.next(form));
	}

	/** SAML sign-in: the app takes over from the success page the sign-in service ends on. */
	public static Activity samlLogin(Context app, String role, String profile, String nameId) {
		Intent intent = new Intent(app, AuthenticationSamlActivity.class);
		intent.putExtra("ROLE_ID_LOGIN", role);
		intent.putExtra("PROFILE_LOGIN", profile);
		Activity saml = Start.open(intent);
		WebView web = saml.findViewById(R.id.login_webview);
		// Instead of loading the sign-in pages, the test calls the web view client's
		// onPageFinished with the success URL under SAML_URL. The nameId in its query picks the
		// stub user, and sessionIndex is built from it.
		shadowOf(web).getWebViewClient().onPageFinished(web,
				Constants.SAML_URL + "/mobile-success?nameId=" + nameId + "&sessionIndex=s-" + nameId);
		Start.settle();
		return Start.next(saml);
	}

	@Test
	public void studentsAndAlumniSignInThroughSamlToTheirDashboards() {
		assertTrue(dashboard(samlLogin(app, "3", "student", "ana.torres")) instanceof DashboardStudentFragment);
		assertEquals("student", prefs().getString("profile", null));
		assertTrue(dashboard(samlLogin(app, "4", "alumni", "lucia.ramos")) instanceof DashboardAlumniFragment);
		assertEquals("alumni", prefs().getString("profile", null));
	}

	@Test
	public void aUserWithSeveralRolesChoosesOneAndGetsItsDashboard() {
		Activity home = Start.next(professorLogin(app, "jorge.salas", "multi2024", true));
		assertTrue(dashboard(home) instanceof LoginMultiprofileFragment);

		home.findViewById(R.id.multiprofile_student).performClick();
		Start.settle();
		Activity chosen = Start.next(home);
		// The chosen role may start a new activity or swap the fragment in the same HomeActivity.
		// Either way the student dashboard must show and role id "3" be stored.
		assertTrue(dashboard(chosen == null ? home : chosen) instanceof DashboardStudentFragment);
		assertEquals("3", prefs().getString("roleId", null));
		assertEquals("student", prefs().getString("profile", null));
	}
}
