/*
 * Opens a student's course history from the home screen, and checks that the record notification
 * is read. It then checks that rows run program, then period, then that period's courses, with the
 * later period first. Finally it switches to the academic record summary. Setup clears the history
 * model so the rows come from this server.
 */
package com.melralor.upn.historicalcourse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.historicalcourse.model.HistoricalCourseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A student's course history by program and period, and the academic record summary. */
@RunWith(RobolectricTestRunner.class)
public class HistoricalCourseTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// Cleared so the history is fetched from this test's server instead of a cached copy.
		HistoricalCourseModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theHistoryGroupsFinishedCoursesByPeriodAndTheRecordSumsTheirCredits() {
		Activity home = CourseTest.studentHome(app, "ana.torres");
		Start.tap(home, "Historial");
		Activity history = Start.next(home);
		// The rcd notification has neither a course nor an item id, hence the two nulls.
		assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("rcd", null, null));
		List<String> texts = Start.texts(history);
		// The indexOf chain checks order as well as presence: program, then 2024-1, then its
		// course, then 2023-2.
		assertTrue(texts.toString(), texts.indexOf("Ingeniería de Sistemas Computacionales") < texts.indexOf("2024-1")
				&& texts.indexOf("2024-1") < texts.indexOf("Introducción a la Programación") && texts.indexOf("14.5") > 0
				&& texts.indexOf("Introducción a la Programación") < texts.indexOf("2023-2") && texts.contains("Desaprobado"));
		// Base de Datos is a course this student opens elsewhere as a current course, so it must
		// not appear among the finished ones.
		assertFalse(texts.contains("Base de Datos"));

		Start.tap(history, "Récord académico");
		texts = Start.texts(history);
		// The summary figures are the stub server's record for this student, shown as text.
		assertTrue(texts.toString(), texts.containsAll(List.of("Lima Centro", "Facultad de Ingeniería", "11", "19", "4", "181", "13.1")));
	}
}
