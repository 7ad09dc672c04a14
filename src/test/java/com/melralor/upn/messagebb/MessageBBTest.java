/*
 * Tests course messages on a stub campus server: the inbox and sent lists, opening a message,
 * composing to chosen participants, replying to all and forwarding. loggedOut clears the course,
 * participant and message caches. It runs in setup and again whenever a test switches user, so the
 * second user's screens fetch from the server instead of showing the first user's lists. record
 * and last read the server's stored lists, letting the tests check what the app actually sent or
 * marked.
 */
package com.melralor.upn.messagebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseActivity;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.messagebb.model.MessageBBModel;
import com.melralor.upn.participant.ParticipantActivity;
import com.melralor.upn.participant.model.ParticipantModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Course messages: the inbox and sent lists, a message opened, sent, answered and forwarded. */
@RunWith(RobolectricTestRunner.class)
public class MessageBBTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// Each test starts with empty caches, as after a log out.
		loggedOut();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What a log out leaves: no cached lists of the last user. */
	private static void loggedOut() {
		CourseModel.getInstance().removeModel();
		ParticipantModel.getInstance().removeModel();
		MessageBBModel.getInstance().removeModel();
	}

	/**
	 * Returns the first record of the named list whose id matches, or null when none does.
	 */
	private Map<String, Object> record(String list, String id) {
		for (Map<String, Object> r : server.list(list)) {
			if (id.equals(r.get("id"))) {
				return r;
			}
		}
		return null;
	}

	private Map<String, Object> last(String list) {
		// Assumes the list is not empty; on an empty list the get below throws.
		List<Map<String, Object>> records = server.list(list);
		return records.get(records.size() - 1);
	}

	@Test
	public void aStudentAndAProfessorReadTheirMessagesAndOpenOne() {
		Activity home = CourseTest.studentHome(app, "ana.torres");
		Start.tap(home, "Mensajes");
		Activity messages = Start.next(home);
		assertTrue(Start.texts(messages).containsAll(List.of("Carlos Alberto Mendoza Ríos", "Rosa Elena Villanueva Castro")));
		Start.tap(messages, "Carlos Alberto Mendoza Ríos");
		assertTrue(Start.texts(messages).containsAll(List.of("Revisión del proyecto final", "Responder", "Reenviar")));
		// Opening the message adds the student's id to its readBy list on the server and marks
		// notification n1 read.
		assertTrue(((List<?>) record("courseMessages", "m501").get("readBy")).contains("N00123456"));
		assertEquals(true, record("notifications", "n1").get("read"));
		Start.back(messages);
		Start.tap(messages, "Enviados");
		assertTrue(Start.texts(messages).contains("Profesor, ¿la entrega del proyecto incluye el script de creación de la base de datos?"));

		// the professor's Mensajes tile opens the same inbox; a course's messages from its detail
		loggedOut();
		home = CourseTest.professorHome(app, "carlos.mendoza");
		Start.tap(home, "Mensajes");
		messages = Start.next(home);
		assertEquals(MessageBBActivity.class, messages.getClass());
		assertTrue(Start.texts(messages).contains("Ana Lucía Torres Quispe"));
		Activity detail = CourseTest.openCourse(home, "Programación Web");
		detail.findViewById(R.id.coursedetail_message_btn).performClick();
		List<String> texts = Start.texts(Start.next(detail));
		// Reached from a course's detail, the list holds only that course's messages, so Ana,
		// present in the full inbox above, is absent.
		assertFalse(texts.toString(), texts.contains("Ana Lucía Torres Quispe"));
	}

	@Test
	public void aMessageGoesFromAProfessorToAStudentWhoAnswersAndForwardsIt() {
		Activity detail = CourseTest.openCourse(CourseTest.professorHome(app, "carlos.mendoza"), "Base de Datos");
		detail.findViewById(R.id.coursedetail_message_btn).performClick();
		Activity messages = Start.next(detail);
		shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
		Activity select = Start.next(messages);
		CourseTest.tapRow(select, R.id.participant_list, "Diego Martín Huamán Rojas");
		CourseTest.tapRow(select, R.id.participant_list, "María Fernanda Quispe Luna");
		shadowOf(select).clickMenuItem(R.id.menu_participant_next);
		Activity compose = Start.next(select);
		shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
		// With no title, sending shows an alert instead of sending.
		assertEquals(app.getString(R.string.message_error_empty_title_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Counted before the next send, so the check after it shows whether anything was stored.
		int stored = server.list("courseMessages").size();
		((EditText) compose.findViewById(R.id.message_new_title_edit_text)).setText("Tutoría del jueves");
		shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
		Start.settle();
		// With a title but no body, nothing reaches the server.
		assertEquals("an empty body is refused", stored, server.list("courseMessages").size());
		((EditText) compose.findViewById(R.id.message_new_edit_text)).setText("Será a las 18:00 en el laboratorio 2.");
		// Tapping the recipients line opens a screen that lists each recipient with their role.
		Start.tap(compose, "Diego Martín Huamán Rojas, María Fernanda Quispe Luna");
		assertTrue(Start.texts(Start.next(compose)).containsAll(List.of("Destinatarios", "Diego Martín Huamán Rojas", "Alumno")));
		shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
		Start.settle();
		assertTrue(compose.isFinishing());
		// The recipients are stored in the order they were selected.
		assertEquals(List.of("N00123457", "N00123458"), last("courseMessages").get("to"));

		loggedOut();
		Activity home = CourseTest.studentHome(app, "diego.huaman");
		Start.tap(home, "Mensajes");
		messages = Start.next(home);
		assertTrue(Start.texts(messages).contains("Será a las 18:00 en el laboratorio 2."));
		Start.tap(messages, "Carlos Alberto Mendoza Ríos");
		Start.tap(messages, "Responder a todos");
		((EditText) messages.findViewById(R.id.message_new_edit_text)).setText("Ahí estaré, gracias.");
		shadowOf(messages).clickMenuItem(R.id.menu_messages_send);
		Start.settle();
		Map<String, Object> reply = last("courseMessages");
		// Reply to all goes to the original sender first and then the other recipient, leaving out
		// the replying student, N00123457.
		assertEquals(List.of("P00045678", "N00123458"), reply.get("to"));
		// The subject gets an RE: prefix and a space before the original subject, and the
		// assertion matches the two spaces exactly.
		assertEquals("RE:  Tutoría del jueves", reply.get("subject"));
		assertTrue("the sent list shows the answer", Start.texts(messages).contains("Ahí estaré, gracias."));

		// forwarded from the inbox to a classmate: a course, then the participant
		Start.tap(messages, "Recibidos");
		Start.tap(messages, "Carlos Alberto Mendoza Ríos");
		Start.tap(messages, "Reenviar");
		// Forwarding first asks for a course, then for participants of that course.
		Activity courses = Start.next(messages);
		assertEquals(CourseActivity.class, courses.getClass());
		CourseTest.tapRow(courses, R.id.course_list, "Base de Datos");
		select = Start.next(courses);
		assertEquals(ParticipantActivity.class, select.getClass());
		CourseTest.tapRow(select, R.id.participant_list, "María Fernanda Quispe Luna");
		shadowOf(select).clickMenuItem(R.id.menu_participant_next);
		compose = Start.next(select);
		// The forwarded message's subject is the original one prefixed with FWD:.
		assertTrue(Start.texts(compose).contains("FWD: Tutoría del jueves"));
		shadowOf(compose).clickMenuItem(R.id.menu_messages_send);
		Start.settle();
		Map<String, Object> forwarded = last("courseMessages");
		assertEquals(List.of("N00123458"), forwarded.get("to"));
		// Only the chosen classmate receives it, and the content carries the original message's
		// body.
		assertTrue(forwarded.get("content").toString(), forwarded.get("content").toString().contains("Será a las 18:00 en el laboratorio 2."));
	}
}
