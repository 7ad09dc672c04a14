/*
 * Tests the regulations screen from the student dashboard. The list first shows categories, a
 * tapped category shows its documents, and a tapped document offers opening in a WebFragment or
 * sending by e-mail. The e-mail step is checked with an empty and a malformed address, neither of
 * which reaches the stub server, before a valid address is sent.
 */
package com.melralor.upn.regulation;

import static com.melralor.upn.event.EventTest.rows;
import static com.melralor.upn.event.EventTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.event.EventTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Regulations from the student dashboard: categories, documents, one opened and e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class RegulationTest {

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

	@Test
	public void aDocumentOfACategoryIsOpenedAndSentToAValidAddressOnly() {
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_regulation_btn).performClick();
		Activity regulations = Start.next(home);
		List<String> categories = rows(regulations, R.id.regulation_list_view);
		assertTrue(categories.toString(), categories.contains("Reglamentos académicos"));
		// A teachers' category must not show for a student login.
		assertFalse(categories.contains("Normas para docentes"));

		tapRow(regulations, R.id.regulation_list_view, "Reglamentos académicos");
		assertTrue(rows(regulations, R.id.regulation_list_view).contains("Reglamento de estudios"));
		tapRow(regulations, R.id.regulation_list_view, "Normas de evaluación");
		Start.tap(regulations, app.getString(R.string.regulation_open));
		assertTrue(((FragmentActivity) regulations).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WebFragment);
		// Back leaves the web view and returns to the document's options, where the e-mail field
		// is.
		regulations.onBackPressed();
		Start.settle();

		EditText email = regulations.findViewById(R.id.email);
		Start.tap(regulations, app.getString(R.string.regulation_send_email));
		assertEquals("Ingrese ID de correo electrónico", ShadowToast.getTextOfLatestToast());
		email.setText("ana.torres@campus");
		Start.tap(regulations, app.getString(R.string.regulation_send_email));
		assertEquals("Introduzca la ID de correo electrónico correcta", ShadowToast.getTextOfLatestToast());
		// Both refusals are also checked on the server: no e-mail request was stored.
		assertTrue(server.list("regulationEmails").isEmpty());

		// The trailing space does not reach the server, which records the address without it.
		email.setText("ana.torres@campus.example ");
		Start.tap(regulations, app.getString(R.string.regulation_send_email));
		Map<String, Object> sent = server.list("regulationEmails").get(0);
		assertEquals("ana.torres@campus.example", sent.get("userTo"));
		assertEquals("Normas de evaluación", sent.get("document"));
		assertEquals("Documento enviado a ana.torres@campus.example",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
