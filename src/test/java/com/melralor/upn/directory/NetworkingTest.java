package com.melralor.upn.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.colleagues.ColleaguesActivity;
import com.melralor.upn.colleagues.model.ColleaguesModel;
import com.melralor.upn.contactus.ContactUsActivity;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.upn.profile.ProfileTask;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.publicinfo.AuthenticationSamlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The alumna's networking dialog: the directory, the colleagues map and contact us. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	private Activity home;

	/** The alumna signs in on the SAML page and reaches her dashboard. */
	public static Activity alumniLogin(Context app) {
		Intent intent = new Intent(app, AuthenticationSamlActivity.class);
		intent.putExtra("ROLE_ID_LOGIN", "4");
		intent.putExtra("PROFILE_LOGIN", "alumni");
		Activity saml = Start.open(intent);
		WebView web = saml.findViewById(R.id.login_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web,
				Constants.SAML_URL + "/mobile-success?nameId=lucia.ramos&sessionIndex=s-lucia");
		Start.settle();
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

	/** Opens the Networking dialog and taps one of its entries. */
	private Activity networking(int entry) {
		home.findViewById(R.id.alumnidash_networkin_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(entry).performClick();
		Start.settle();
		return Start.next(home);
	}

	private static void pick(Activity screen, int box, String item) {
		screen.findViewById(box).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = popup.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getItemAtPosition(i))) {
				shadowOf(popup).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " is not in the popup");
	}

	private static Activity search(Activity directory, String name) {
		((EditText) directory.findViewById(R.id.directory_filter_search_text)).setText(name);
		directory.findViewById(R.id.directory_search_btn).performClick();
		Start.settle();
		return directory;
	}

	@Test
	public void afterTheProfileScreenTheDirectoryFiltersByCampusCareerAndGeneration() {
		// the profile screen (its profile loaded) fetches the same filters under the directory's key
		ProfileModel.getInstance().setLastUpdate("com.melralor.alumni");
		ProgressDialog progress = new ProgressDialog(home);
		ProfileTask profileTask = new ProfileTask(home, progress);
		profileTask.setKey("com.melralor.alumni");
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", "N00098765");
		profileTask.executeTask("GET_DIRECTORY_FILTERS", "directoryGetFilterClientV3", params);
		Start.settle();

		Activity directory = networking(R.id.alumnidash_directory_btn);
		assertEquals(DirectoryActivity.class, directory.getClass());
		pick(directory, R.id.directory_filter_field, "Trujillo San Isidro");
		pick(directory, R.id.directory_filter_career, "Administración y Marketing");
		pick(directory, R.id.directory_filter_generation, "2019-II");
		List<String> found = Start.texts(search(directory, ""));
		assertTrue(found.toString(), found.contains("Valeria Sofía Paredes Luna"));
		assertTrue(found.contains("Lucía Fernanda Ramos Vega"));
		assertFalse(found.contains("Andrés Felipe Vargas Soto"));
		assertFalse(found.contains("Diego Alonso Castillo Mejía"));
	}

	@Test
	public void anAlumnusProfileOpensFromTheResultsAndAnUnregisteredOneIsInvitedOnce() {
		Activity directory = search(networking(R.id.alumnidash_directory_btn), "valeria");
		ListView results = directory.findViewById(R.id.directory_result_list);
		assertEquals(1, results.getCount());
		results.performItemClick(results.getChildAt(0), 0, 0);
		Start.settle();

		Activity detail = Start.next(directory);
		List<String> texts = Start.texts(detail);
		assertTrue(texts.toString(), texts.contains("Valeria Sofía Paredes Luna"));
		assertTrue(texts.contains("Arcor Perú"));
		Start.tap(detail, "Invitar");
		assertEquals("Enviamos tu invitación a Valeria Sofía Paredes Luna.", ShadowToast.getTextOfLatestToast());
		assertEquals("valeria.paredes@mail.example", CampusServer.str(server.list("invitations").get(0), "email"));
		Start.tap(detail, "Invitar");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ya invitaste a Valeria"));
	}

	@Test
	public void theColleaguesMapGetsTheColleaguesWhoShareTheirLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		home.findViewById(R.id.alumnidash_networkin_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.minidash_colegas_img).performClick();
		Start.settle();
		// the map opens; Google Play services don't run under Robolectric, so it draws no markers
		Activity map = Start.next(home);
		assertEquals(ColleaguesActivity.class, map.getClass());
		List<String> names = new ArrayList<>();
		for (DirectoryVO colleague : ColleaguesModel.getInstance().getColleagueList("com.melralor.alumni")) {
			names.add(colleague.getName() + " " + colleague.getLatitude() + "," + colleague.getLongitude());
		}
		assertEquals("[Diego Alonso Castillo Mejía -12.0464,-77.0428, Renzo Miguel Quispe Flores 40.4168,-3.7038, "
				+ "Andrés Felipe Vargas Soto 25.7617,-80.1918]", names.toString());
	}

	@Test
	public void contactUsListsTheOfficesAndHandsOnCallsAndMails() {
		Activity contacts = networking(R.id.alumnidash_contacts_btn);
		assertEquals(ContactUsActivity.class, contacts.getClass());
		List<String> texts = Start.texts(contacts);
		assertTrue(texts.toString(), texts.indexOf("Oficina de Egresados - Trujillo") < texts.indexOf("Oficina de Egresados - Lima"));

		Start.tap(contacts, "+51 44 606 200");
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+51 44 606 200", call.getDataString());

		Start.tap(contacts, "egresados.trujillo@campus.example");
		Intent mail = shadowOf(contacts).getNextStartedActivity();
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("egresados.trujillo@campus.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
