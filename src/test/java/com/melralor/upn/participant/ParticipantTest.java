/*
 * Checks that a course's participant list opens from the course detail and that the same
 * participant screen is the recipient picker when writing a course message. Each test starts a
 * fresh stub server and clears the course model singleton. The server is stopped afterwards.
 */
package com.melralor.upn.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.messagebb.MessageBBActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The participants of a course, from the course detail and from the course's messages. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// The course model is a shared singleton. Clearing it keeps courses loaded by an earlier
		// test out of this detail screen.
		CourseModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theParticipantsOfACourseShowFromItsDetailAndFromItsMessages() {
		Activity detail = CourseTest.openCourse(CourseTest.studentHome(app, "ana.torres"), "Programación Web");
		detail.findViewById(R.id.coursedetail_participant_btn).performClick();
		Activity participants = Start.next(detail);
		List<String> texts = Start.texts(participants);
		assertTrue(texts.toString(), texts.containsAll(List.of("Programación Web", "Carlos Alberto Mendoza Ríos", "Docente",
				"Rosa Elena Villanueva Castro", "Diego Martín Huamán Rojas", "Alumno")));
		assertFalse(texts.contains("María Fernanda Quispe Luna"));

		// a new message of the course: pick a participant, then the composer lists the chosen one
		detail.findViewById(R.id.coursedetail_message_btn).performClick();
		Activity messages = Start.next(detail);
		shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
		Activity select = Start.next(messages);
		// The new-message menu item opens the participant screen for choosing recipients rather
		// than the composer itself. A row tap marks a recipient, and the next item moves on to the
		// composer.
		assertEquals(ParticipantActivity.class, select.getClass());
		CourseTest.tapRow(select, R.id.participant_list, "Diego Martín Huamán Rojas");
		shadowOf(select).clickMenuItem(R.id.menu_participant_next);
		Activity compose = Start.next(select);
		assertEquals(MessageBBActivity.class, compose.getClass());
		compose.findViewById(R.id.message_new_participants).performClick();
		Activity chosen = Start.next(compose);
		// The composer's participants button reopens the same activity class, now listing only the
		// recipients chosen before. That is why the teacher from the full list must be absent
		// here.
		assertEquals(ParticipantActivity.class, chosen.getClass());
		texts = Start.texts(chosen);
		assertTrue(texts.toString(), texts.contains("Diego Martín Huamán Rojas"));
		assertFalse(texts.contains("Carlos Alberto Mendoza Ríos"));
	}
}
