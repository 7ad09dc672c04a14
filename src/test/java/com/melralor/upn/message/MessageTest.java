package com.melralor.upn.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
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
	/** The request code that each screen opened by next() was started for (-1: not for a result). */
	private final Map<Activity, Integer> requests = new HashMap<>();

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

	/** Opens the screen that this one started. */
	private Activity next(Activity screen) {
		int code = shadowOf(screen).peekNextStartedActivityForResult().requestCode;
		Activity opened = Start.next(screen);
		requests.put(opened, code);
		return opened;
	}

	/** Hands a closed screen's result to the one that started it, as the device does: only for a request. */
	private void returnResult(Activity closed, Activity caller) {
		assertTrue(closed.isFinishing());
		if (requests.get(closed) >= 0) {
			shadowOf(caller).callOnActivityResult(requests.get(closed), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
			Start.settle();
		}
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

		// "Nuevo": the directory, Diego's profile, her first message; each screen hands its 200 up to the list
		Start.tap(list, "Nuevo");
		Activity directory = next(list);
		Start.type(directory, "directory_filter_search_text", "Castillo");
		Start.tap(directory, "Buscar");
		Start.tap(directory, "Diego Alonso Castillo Mejía");
		Activity profile = next(directory);
		Start.tap(profile, "Enviar mensaje");
		Activity compose = next(profile);
		assertTrue(Start.texts(compose).contains("Diego Alonso Castillo Mejía"));
		((EditText) compose.findViewById(R.id.message_new_text)).setText("Hola Diego, ¿seguimos en contacto?");
		shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
		Start.settle();
		assertEquals("N00055501", lastMessage().get("to"));
		returnResult(compose, profile);
		Start.back(profile);
		returnResult(profile, directory);
		Start.back(directory);
		Start.back(directory);
		returnResult(directory, list);
		List<String> both = List.of("Diego Alonso Castillo Mejía", "Hola Diego, ¿seguimos en contacto?", "Andrea Carolina Flores Díaz");
		assertTrue(Start.texts(list).toString(), Start.texts(list).containsAll(both));
		// opened again from the dashboard, the list keeps it
		assertTrue(Start.texts(Start.open(list.getIntent())).containsAll(both));

		MessageModel.getInstance().removeModel();
		list = conversations("diego.castillo");
		assertTrue(Start.texts(list).containsAll(List.of("Lucía Fernanda Ramos Vega", "Hola Diego, ¿seguimos en contacto?")));
	}
}
