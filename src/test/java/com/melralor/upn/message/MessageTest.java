package com.melralor.upn.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.directory.DirectoryActivity;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.upn.message.model.MessageModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Alumni conversations: the list, one opened and answered, a first message to another alumnus. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		MessageModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** An alumnus's dashboard, signed in on the SAML page, and the conversations of its Networking dialog. */
	private Activity conversations(String user) {
		Activity home = LoginTest.samlLogin(app, "4", "alumni", user);
		Start.tap(home, "Networking");
		Start.tap(home, "Mensajes");
		return Start.next(home);
	}

	private Map<String, Object> lastMessage() {
		List<Map<String, Object>> all = server.list("conversations");
		return all.get(all.size() - 1);
	}

	@Test
	public void anAlumnusReadsAndAnswersAConversationAndWritesAFirstMessageToAnother() {
		Activity list = conversations("lucia.ramos");
		assertEquals(MessageActivity.class, list.getClass());
		Start.tap(list, "Andrea Carolina Flores Díaz");
		assertTrue(Start.texts(list).containsAll(List.of("¡Hola Andrea! Qué gusto saludarte después de tanto tiempo.",
				"Hola Lucía, vi tu perfil en la bolsa de trabajo. ¿Te interesa una entrevista en Alicorp?")));
		((EditText) list.findViewById(R.id.message_reply)).setText("¡Claro! Te envío mi CV hoy.");
		Start.tap(list, "Enviar");
		assertEquals("N00055506", lastMessage().get("to"));
		assertTrue(Start.texts(list).contains("¡Claro! Te envío mi CV hoy."));
		// a second answer in the same second (its stored time made the first's) shows after it, and last in the list
		((EditText) list.findViewById(R.id.message_reply)).setText("Y mi carta de presentación.");
		Start.tap(list, "Enviar");
		List<Map<String, Object>> all = server.list("conversations");
		lastMessage().put("date", all.get(all.size() - 2).get("date"));
		Start.tap(list, "Actualizar");
		List<String> texts = Start.texts(list);
		int first = texts.indexOf("¡Claro! Te envío mi CV hoy.");
		assertTrue(texts.toString(), first >= 0 && first < texts.indexOf("Y mi carta de presentación."));
		Start.back(list);
		assertTrue(Start.texts(list).contains("Y mi carta de presentación."));

		// the directory's profile of an alumnus (as its search opens it) starts the first message
		DirectoryVO alumnus = new DirectoryVO();
		alumnus.setUserId("N00055501");
		alumnus.setName("Diego Alonso Castillo Mejía");
		alumnus.setFullName("Diego Alonso Castillo Mejía");
		alumnus.setExist("true");
		alumnus.setCompany("Interbank");
		alumnus.setCompanyPosition("Desarrollador backend");
		alumnus.setWorkType("Tiempo completo");
		alumnus.setImageURL("https://campus.example/photos/N00055501.jpg");
		alumnus.setRosterData("{}");
		HashMap<String, Object> content = new HashMap<>();
		content.put("com.melralor.directory", alumnus);
		content.put("com.melralor.key", "N00055501");
		content.put("VIEW", "DIRECTORY_DETAIL");
		Activity profile = Start.open(new Intent(app, DirectoryActivity.class).putExtra("com.melralor.content", content));
		Start.tap(profile, "Enviar mensaje");
		Activity compose = Start.next(profile);
		assertTrue(Start.texts(compose).contains("Diego Alonso Castillo Mejía"));
		((EditText) compose.findViewById(R.id.message_new_text)).setText("Hola Diego, ¿seguimos en contacto?");
		shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
		Start.settle();
		assertTrue(compose.isFinishing());
		assertEquals("N00055501", lastMessage().get("to"));

		MessageModel.getInstance().removeModel();
		list = conversations("diego.castillo");
		assertTrue(Start.texts(list).containsAll(List.of("Lucía Fernanda Ramos Vega", "Hola Diego, ¿seguimos en contacto?")));
	}
}
