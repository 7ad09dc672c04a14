/*
 * Follows a student from a course's detail into its assignment list, opens one assignment and
 * hands it to the calendar, then checks the title and times of the intent. The cached course and
 * assignment models are cleared first, so the list is loaded from the CampusServer stub.
 */
package com.melralor.upn.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract.Events;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.assignment.model.AssignmentModel;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

/** A course's assignments, one opened and added to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		CourseModel.getInstance().removeModel();
		AssignmentModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void anAssignmentOpensAndGoesToTheCalendarWithItsTitleStartAndEnd() throws Exception {
		Activity detail = CourseTest.openCourse(CourseTest.studentHome(app, "ana.torres"), "Base de Datos");
		detail.findViewById(R.id.coursedetail_task_btn).performClick();
		Activity tasks = Start.next(detail);
		List<String> texts = Start.texts(tasks);
		// Both the status labels and the titles show: one assignment delivered and one pending.
		assertTrue(texts.toString(), texts.containsAll(List.of("Entregada", "Práctica 1: Modelo entidad-relación", "Pendiente", "Proyecto: base de datos de matrícula")));

		CourseTest.tapRow(tasks, R.id.task_list, "Práctica 1: Modelo entidad-relación");
		// The detail shows the start and due dates as dd-MM-yyyy and the due time with an hrs.
		// suffix.
		assertTrue(Start.texts(tasks).containsAll(List.of("Detalle de la tarea", "19-08-2024", "01-09-2024", "23:59:00 hrs.")));
		Start.tap(tasks, "Añadir al calendario");
		// handedOn gives the intent that the screen passed on, here a calendar insert by
		// ACTION_EDIT.
		Intent calendar = Start.handedOn(tasks);
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Práctica 1: Modelo entidad-relación", calendar.getStringExtra(Events.TITLE));
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// beginTime is the start date at 08:00 and endTime is the due date at 23:59, both in epoch
		// milliseconds; parsing with this format in the default time zone gives the values the app
		// must match.
		assertEquals(format.parse("19-08-2024 08:00").getTime(), calendar.getLongExtra("beginTime", 0));
		assertEquals(format.parse("01-09-2024 23:59").getTime(), calendar.getLongExtra("endTime", 0));
	}
}
