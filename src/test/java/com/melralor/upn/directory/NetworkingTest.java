/*
 * Tests the alumni networking entries under Robolectric with the CampusServer stub. Before each
 * test, the stub starts and the alumni user picks the role, signs in on the SAML page and reaches
 * the dashboard, kept in home. Each test opens one entry of the dashboard's Networking dialog
 * through networking(). It then checks the directory's filters and results, a profile's
 * invitation, the colleagues held in the map's model, and the contact screen's dial and mail
 * intents.
 */
package com.melralor.upn.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.colleagues.ColleaguesActivity;
import com.melralor.upn.colleagues.model.ColleaguesModel;
import com.melralor.upn.contactus.ContactUsActivity;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.upn.profile.ProfileTask;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.publicinfo.PublicInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The alumna's networking dialog: the directory, the colleagues map and contact us. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The alumni dashboard every test starts from; networking() opens its dialog each time.
	 */
	private Activity home;

	/** The alumna chooses her role, signs in on the SAML page and reaches her dashboard. */
	public static Activity alumniLogin(Context app) {
		// The role screen is opened directly, and the "Egresado" tap picks the alumni role.
		Activity roles = Start.open(new Intent(app, PublicInfoActivity.class));
		Start.tap(roles, "Egresado");
		Activity saml = Start.next(roles);
		Start.signIn(saml, "lucia.ramos");
		// The dashboard is the activity started after the SAML sign-in.
		return Start.next(saml);
	}

	@Before
	public void logIn() {
		server = Start.startServer(0);
		home = alumniLogin(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps an entry of the Networking dialog. */
	private Activity networking(String entry) {
		// Two taps: the first opens the dialog, the second picks the entry, and the returned
		// activity is the one the entry started.
		Start.tap(home, "Networking");
		Start.tap(home, entry);
		return Start.next(home);
	}

	@Test
	public void afterTheProfileScreenTheDirectoryFiltersByCampusCareerAndGeneration() {
		// the profile screen (its profile loaded) fetches the same filters under the directory's key
		ProfileModel.getInstance().setLastUpdate("com.melralor.alumni");
		ProfileTask profileTask = new ProfileTask(home, new ProgressDialog(home));
		profileTask.setKey("com.melralor.alumni");
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", "N00098765");
		// Runs the filter request by hand with the directory's user id, as the profile screen
		// would, before the directory opens.
		profileTask.executeTask("GET_DIRECTORY_FILTERS", "directoryGetFilterClientV3", params);
		Start.settle();

		Activity directory = networking("Directorio");
		assertEquals(DirectoryActivity.class, directory.getClass());
		// Each pair is two taps: the first names the filter control, the second the value to pick
		// in it.
		for (String[] pick : new String[][] {{"directory_filter_field", "Trujillo San Isidro"},
				{"directory_filter_career", "Administración y Marketing"}, {"directory_filter_generation", "2019-II"}}) {
			Start.tap(directory, pick[0]);
			Start.tap(directory, pick[1]);
		}
		Start.tap(directory, "Buscar");
		List<String> found = Start.texts(directory);
		// Only alumni matching all three filters are listed; the signed-in alumna herself matches
		// and is shown.
		assertTrue(found.toString(), found.contains("Valeria Sofía Paredes Luna"));
		assertTrue(found.contains("Lucía Fernanda Ramos Vega"));
		assertFalse(found.contains("Andrés Felipe Vargas Soto"));
		assertFalse(found.contains("Diego Alonso Castillo Mejía"));

		// the same career and generation at another campus: the campus leaves them out
		Start.back(directory);
		Start.tap(directory, "directory_filter_field");
		Start.tap(directory, "Lima Centro");
		Start.tap(directory, "Buscar");
		// The campus alone is enough to leave her out.
		assertFalse(Start.texts(directory).contains("Lucía Fernanda Ramos Vega"));
	}

	@Test
	public void anAlumnusProfileOpensFromTheResultsAndAnUnregisteredOneIsInvitedOnce() {
		Activity directory = networking("Directorio");
		Start.type(directory, "directory_filter_search_text", "valeria");
		Start.tap(directory, "Buscar");
		// The typed text narrows the results to exactly one row.
		assertEquals(1, ((ListView) directory.findViewById(R.id.directory_result_list)).getCount());
		Start.tap(directory, "Valeria Sofía Paredes Luna");

		Activity detail = Start.next(directory);
		// The profile screen started from the result row.
		assertTrue(Start.texts(detail).toString(), Start.texts(detail).contains("Arcor Perú"));
		Start.tap(detail, "Invitar");
		assertEquals("Enviamos tu invitación a Valeria Sofía Paredes Luna.", ShadowToast.getTextOfLatestToast());
		// The first invitation is stored in the stub with the invitee's email.
		assertEquals("valeria.paredes@mail.example", CampusServer.str(server.list("invitations").get(0), "email"));
		Start.tap(detail, "Invitar");
		// A second tap gets a different message naming the invitee.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ya invitaste a Valeria"));
	}

	@Test
	public void theColleaguesMapGetsTheColleaguesWhoShareTheirLocation() {
		// the map opens; Google Play services don't run under Robolectric, so it draws no markers
		Activity map = networking("Egresados en el mundo");
		assertEquals(ColleaguesActivity.class, map.getClass());
		List<String> names = new ArrayList<>();
		// Reads the colleagues the map screen fetched straight from the model under the alumni
		// key.
		for (DirectoryVO colleague : ColleaguesModel.getInstance().getColleagueList("com.melralor.alumni")) {
			names.add(colleague.getName() + " " + colleague.getLatitude() + "," + colleague.getLongitude());
		}
		// Fixes both the order of the colleagues and each one's latitude and longitude.
		assertEquals("[Diego Alonso Castillo Mejía -12.0464,-77.0428, Renzo Miguel Quispe Flores 40.4168,-3.7038, "
				+ "Andrés Felipe Vargas Soto 25.7617,-80.1918]", names.toString());
	}

	@Test
	public void contactUsListsTheOfficesAndHandsOnCallsAndMails() {
		Activity contacts = networking("Contáctanos");
		assertEquals(ContactUsActivity.class, contacts.getClass());
		List<String> texts = Start.texts(contacts);
		// Offices are listed with the Trujillo one before the Lima one.
		assertTrue(texts.toString(), texts.indexOf("Oficina de Egresados - Trujillo") < texts.indexOf("Oficina de Egresados - Lima"));

		Start.tap(contacts, "+51 44 606 200");
		// The intent the screen handed to another app, or null when none was.
		Intent call = Start.handedOn(contacts);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The dial intent carries the number as shown, with a tel: scheme.
		assertEquals("tel:+51 44 606 200", call.getDataString());

		Start.tap(contacts, "egresados.trujillo@campus.example");
		// Tapping a mail address starts a chooser; the wrapped intent is the ACTION_SEND.
		Intent send = Start.handedOn(contacts).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("egresados.trujillo@campus.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// on a tablet, which has no dialer, the call stays on the screen
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Start.tap(contacts, "+51 44 606 200");
		// No intent is handed on, and the screen stays open rather than crashing.
		assertNull(Start.handedOn(contacts));
		assertFalse(contacts.isFinishing());
	}
}
