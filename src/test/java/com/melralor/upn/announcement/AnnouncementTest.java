/*
 * Checks announcements end to end against the CampusServer stub: what a student and a professor
 * see on the dashboard list and on a course's list, that opening one marks its notification read
 * on the server, and that a professor's new course announcement is validated, stored and shown to
 * an enrolled student. The cached course and announcement models are cleared before each test and
 * between users, so one user's data cannot show up in the next user's screens.
 */
package com.melralor.upn.announcement;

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
import com.melralor.upn.announcement.model.AnnouncementModel;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Announcements of the dashboard and of a course, one opened, one published by a professor. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		loggedOut();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Clears both cached models, as a logout would; without this the next login could show the
	 * previous user's announcements.
	 */
	private static void loggedOut() {
		CourseModel.getInstance().removeModel();
		AnnouncementModel.getInstance().removeModel();
	}

	/**
	 * Finds a notification on the server by id and returns its read flag, or null when no
	 * notification has that id.
	 */
	private Object notificationRead(String id) {
		for (Map<String, Object> n : server.list("notifications")) {
			if (id.equals(n.get("id"))) {
				return n.get("read");
			}
		}
		return null;
	}

	@Test
	public void aStudentAndAProfessorReadTheirAnnouncementsAndOpenOne() {
		Activity home = CourseTest.studentHome(app, "ana.torres");
		Start.tap(home, "Avisos");
		Activity list = Start.next(home);
		List<String> texts = Start.texts(list);
		assertTrue(texts.toString(), texts.containsAll(List.of("El examen parcial se mueve al jueves", "Entrega del proyecto web", "Matrícula 2025-1")));
		// Announcements meant for others must not reach this student's list.
		assertFalse(texts.contains("Registro de notas parciales"));
		assertFalse(texts.contains("Lectura obligatoria para la sesión 8"));
		Start.tap(list, "El examen parcial se mueve al jueves");
		assertTrue(Start.texts(list).contains("ISI-301"));
		// Opening the announcement marks its notification, n2, as read on the server.
		assertEquals(true, notificationRead("n2"));

		// The course's own list keeps to that course: it has the course material but not a
		// dashboard announcement from elsewhere.
		Activity detail = CourseTest.openCourse(home, "Base de Datos");
		detail.findViewById(R.id.coursedetail_announcement_btn).performClick();
		texts = Start.texts(Start.next(detail));
		assertTrue(texts.contains("Material de repaso"));
		assertFalse(texts.contains("Entrega del proyecto web"));

		loggedOut();
		home = CourseTest.professorHome(app, "carlos.mendoza");
		Start.tap(home, "Avisos");
		list = Start.next(home);
		texts = Start.texts(list);
		assertTrue(texts.toString(), texts.containsAll(List.of("Registro de notas parciales", "Material de repaso")));
		// The professor sees their own announcements but not the enrolment notice that students
		// get.
		assertFalse(texts.contains("Matrícula 2025-1"));
		Start.tap(list, "Material de repaso");
		assertTrue(Start.texts(list).contains("Anuncio"));
	}

	@Test
	public void aProfessorPublishesACourseAnnouncementThatItsStudentsSee() {
		Activity detail = CourseTest.openCourse(CourseTest.professorHome(app, "rosa.villanueva"), "Programación Web");
		detail.findViewById(R.id.coursedetail_announcement_btn).performClick();
		Activity list = Start.next(detail);
		shadowOf(list).clickMenuItem(R.id.menu_ann_new);
		// settle lets the new-announcement form load; it is already filled in with the course
		// name.
		Start.settle();
		assertTrue(Start.texts(list).contains("Programación Web"));
		shadowOf(list).clickMenuItem(R.id.menu_ann_send);
		// A send with both fields empty is refused with a dialog, and each missing field has its
		// own message.
		assertEquals(app.getString(R.string.ann_error_empty_both), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) list.findViewById(R.id.ann_new_title)).setText("Clase de repaso");
		shadowOf(list).clickMenuItem(R.id.menu_ann_send);
		assertEquals(app.getString(R.string.ann_error_empty_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Counted before the valid send, so the index of the new record is known.
		int stored = server.list("announcements").size();
		((EditText) list.findViewById(R.id.ann_new_detail)).setText("El sábado a las 10:00 repasamos formularios.");
		shadowOf(list).clickMenuItem(R.id.menu_ann_send);
		Start.settle();
		List<Map<String, Object>> all = server.list("announcements");
		// Exactly one record is added at the end, tied to the course and to the professor's id.
		assertEquals(stored + 1, all.size());
		Map<String, Object> made = all.get(stored);
		assertEquals("C1002", made.get("courseId"));
		assertEquals("P00045679", made.get("author"));
		// After sending, the screen goes back to the course's list, which now holds the new title.
		assertTrue("back on the course's list", Start.texts(list).contains("Clase de repaso"));

		loggedOut();
		// A student of that course sees the new announcement on the dashboard list.
		Activity home = CourseTest.studentHome(app, "diego.huaman");
		Start.tap(home, "Avisos");
		assertTrue(Start.texts(Start.next(home)).contains("Clase de repaso"));
	}
}
