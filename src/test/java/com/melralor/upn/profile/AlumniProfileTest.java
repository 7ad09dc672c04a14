/*
 * Drives the alumni profile screen against a stub campus server, covering several flows. It checks
 * viewing the fetched profile and editing it through the action-bar item that toggles between edit
 * and save. It also checks verifying a new phone by one-time code, picking a company from a
 * search, and turning location sharing off and on. Each test signs in by SAML and opens the
 * profile from the dashboard, storing the activity in screen, which every helper reads, so
 * openProfile must run first. Fine location permission is granted up front so the sharing checkbox
 * can ask for a position.
 */
package com.melralor.upn.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The alumna's profile: view, edit with its checks, one-time codes and location sharing. */
@RunWith(RobolectricTestRunner.class)
public class AlumniProfileTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openProfile and replaced when a test reopens the profile. All helpers act on whatever
	 * activity it holds.
	 */
	private Activity screen;

	@Before
	public void startServer() {
		server = Start.startServer(0);
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The alumni profile of the user, from the dashboard's "Perfil" tile. */
	private Activity openProfile(String nameId) {
		Activity home = LoginTest.samlLogin(app, "4", "alumni", nameId);
		home.findViewById(R.id.alumnidash_profile_btn).performClick();
		Start.settle();
		screen = Start.next(home);
		assertEquals(ProfileActivityAlumni.class, screen.getClass());
		// Returns the dashboard, not the profile, so a test can tap the tile again for a freshly
		// fetched profile screen.
		return home;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The edit or save item of the action bar. */
	private void menu() {
		// The same item id serves to enter edit mode and to save. Two calls in a row therefore
		// mean edit, then save.
		shadowOf(screen).clickMenuItem(R.id.profile_edit_menuitem);
		Start.settle();
	}

	/** A tap on the field's verify icon (its right end), which asks for a code. */
	private void tapVerifyIcon(int id) {
		View field = screen.findViewById(id);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// The touch lands at x = getRight(), the field's right end where the icon sits, and y
			// = 1. A down and an up are both sent so a listener acting on either sees a whole tap.
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.getRight(), 1, 0));
		}
		Start.settle();
	}

	private void enterCode(String code) {
		// The code dialog is taken as the latest dialog shown, so it must be the one opened by the
		// preceding verify tap.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit_code)).setText(code);
		dialog.findViewById(R.id.dialog_submit).performClick();
		Start.settle();
	}

	private Map<String, Object> sent(String type) {
		// The stub server keys one-time codes as "<id>|<type>", e.g. "N00098765|phone". The entry
		// holds the code, its target and a verified flag.
		return (Map<String, Object>) server.map("oneTimeCodes").get("N00098765|" + type);
	}

	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
				// A row view is built fresh from the adapter because performItemClick needs a view
				// to pass along.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Start.settle();
				return;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	private static void choose(Spinner spinner, String title) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (title.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				// After the selection, settle lets the spinner's listener run before the next
				// spinner is chosen. This is why department, district and city are picked in that
				// order.
				spinner.setSelection(i);
				Start.settle();
				return;
			}
		}
		throw new AssertionError(title + " not in " + spinner.getCount() + " items");
	}

	@Test
	public void theAlumnaEditsHerProfileAfterTheChecksAndTheNextFetchShowsIt() {
		openProfile("lucia.ramos");
		assertTrue(Start.texts(screen).containsAll(List.of("Lucía Fernanda Ramos Vega", "lucia.ramos.vega@correo.example",
				"987555666", "Av. Larco 1150, dpto. 302", "Víctor Larco Herrera", "Danper Trujillo")));
		menu();

		// a new phone must be verified; a wrong code is refused, and only the last code made verifies
		type(R.id.profile_edit_telephone, "987000111");
		menu();
		assertEquals(app.getString(R.string.verification_not_done_alert), ShadowToast.getTextOfLatestToast());
		tapVerifyIcon(R.id.profile_edit_telephone);
		String first = (String) sent("phone").get("code");
		assertEquals("987000111", sent("phone").get("target"));
		// Sends a code that surely differs from the one issued: "654321" if the server sent
		// "123456", otherwise "123456". The refusal is therefore certain.
		enterCode(first.equals("123456") ? "654321" : "123456");
		assertEquals("El código no es válido.", ShadowToast.getTextOfLatestToast());
		// Asking again issues a new code under the same key, so sent("phone") now holds the second
		// code, the one that verifies.
		tapVerifyIcon(R.id.profile_edit_telephone);
		String second = (String) sent("phone").get("code");
		enterCode(second);
		assertEquals(true, sent("phone").get("verified"));

		// an unknown company is refused; one found by the search is taken with its address
		type(R.id.profile_edit_impresso, "Empresa Inventada S.A.C.");
		menu();
		assertTrue(ShadowToast.showedToast("Empresa no encontrada"));
		// "andin" is a partial name. After settle the search list shows two matches, and tapping
		// one fills the company address field.
		type(R.id.profile_edit_impresso, "andin");
		Start.settle();
		ListView companies = screen.findViewById(R.id.profile_edit_list_view);
		assertEquals(2, companies.getCount());
		tapRow(companies, "Consultora Andina de Marketing E.I.R.L.");
		assertEquals("Calle Los Pinos 145, Víctor Larco Herrera",
				((EditText) screen.findViewById(R.id.profile_edit_direction1)).getText().toString());

		type(R.id.profile_edit_direction, "Av. Pardo 610");
		choose(screen.findViewById(R.id.profile_edit_department), "Lima");
		choose(screen.findViewById(R.id.profile_edit_district), "Lima");
		choose(screen.findViewById(R.id.profile_edit_city), "Miraflores");
		screen.findViewById(R.id.profile_edit_click_area).performClick();
		Start.tap(screen, "Lima Norte");
		type(R.id.profile_edit_jobrole, "Jefa de marketing");
		type(R.id.profile_edit_linkedin, "https://www.linkedin.com/in/lucia-ramos");
		menu();

		Map<String, Object> saved = (Map<String, Object>) server.map("profiles").get("N00098765");
		assertEquals("987000111", saved.get("phone"));
		assertEquals("Consultora Andina de Marketing E.I.R.L.", saved.get("companyName"));
		assertEquals("20602345671", saved.get("companyRuc"));
		assertEquals("Miraflores", saved.get("district"));
		assertEquals("LIM-NOR", saved.get("field_id"));
		assertTrue(Start.texts(screen).containsAll(List.of("987000111", "Av. Pardo 610", "Lima", "Miraflores",
				"Lima Norte", "Consultora Andina de Marketing E.I.R.L.", "Calle Los Pinos 145, Víctor Larco Herrera",
				"Jefa de marketing")));
		// menuItem is a static field of the fragment. After a successful save its title has gone
		// back to "Editar".
		assertEquals("Editar", ProfilefragmentAlumni.menuItem.getTitle().toString());
	}

	@Test
	public void savingAProfileWithNothingFilledInIsRefused() {
		openProfile("marco.quispe");
		menu();
		menu();
		// With nothing changed the save is refused and the item still reads "Guardar", so the
		// screen stays in edit mode.
		assertEquals("Please edit something..", ShadowToast.getTextOfLatestToast());
		assertEquals("Guardar", ProfilefragmentAlumni.menuItem.getTitle().toString());
	}

	@Test
	public void theAlumnaStopsSharingHerLocationAndSharesItAgain() {
		Activity home = openProfile("lucia.ramos");
		// These are the server's own maps, so later asserts see its updates without another fetch.
		Map<String, Object> saved = (Map<String, Object>) server.map("profiles").get("N00098765");
		Map<String, Object> inDirectory = server.list("alumni").get(0);
		assertEquals("N00098765", inDirectory.get("bannerId"));
		CheckBox share = screen.findViewById(R.id.locationshareCheckBox);
		assertTrue(share.isChecked());

		share.performClick();
		Start.settle();
		assertEquals("La ubicación compartida fue eliminada.", ShadowToast.getTextOfLatestToast());
		assertEquals("false", saved.get("shareLocation"));
		assertFalse(saved.containsKey("location"));
		assertEquals(false, inDirectory.get("shareLocation"));

		// ticking asks Google Play services for the position; Robolectric has none to connect to,
		// so the app reports the error and clears the box again
		share.performClick();
		// Play services answers from its own threads, which settle does not wait for
		for (long end = System.currentTimeMillis() + 10000; share.isChecked() && System.currentTimeMillis() < end; ) {
			Start.settle();
		}
		assertTrue(ShadowToast.showedToast("ERROR"));
		assertFalse(share.isChecked());
		// the fix Play services hands to the screen is sent and stored
		Location fix = new Location("fused");
		fix.setLatitude(-8.1093);
		fix.setLongitude(-79.0215);
		((ProfileActivityAlumni) screen).getProfileFragmentAlumniInstance().onLocationChanged(fix);
		Start.settle();
		assertEquals("true", saved.get("shareLocation"));
		assertEquals(-8.1093, ((Number) ((Map<String, Object>) saved.get("location")).get("lat")).doubleValue(), 1e-9);
		assertEquals(true, inDirectory.get("shareLocation"));
		assertEquals("-8.1093", inDirectory.get("lat"));

		// the next fetch shows it shared
		home.findViewById(R.id.alumnidash_profile_btn).performClick();
		Start.settle();
		screen = Start.next(home);
		assertTrue(((CheckBox) screen.findViewById(R.id.locationshareCheckBox)).isChecked());
	}
}
