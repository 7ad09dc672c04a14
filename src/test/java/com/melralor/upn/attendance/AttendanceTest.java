/*
 * Checks the attendance screens against the CampusServer stub. A student reaches a course's
 * attendance both through the course chooser and from the course detail. A professor sees each
 * student's share of sessions attended, then one student's record. The three attendance-related
 * cached models are cleared first, so each screen reloads from the server.
 */
package com.melralor.upn.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.attendance.model.AttendanceModel;
import com.melralor.upn.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.upn.attendance.model.AttendanceVO;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A student's attendance in a course, and a professor's view of each student's. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		CourseModel.getInstance().removeModel();
		AttendanceModel.getInstance().removeModel();
		AttendanceModel_Professor_Students.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Reads the text of the TextView with the given id on the screen.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aStudentSeesTheirAttendanceThroughTheCourseChooserAndFromTheCourseDetail() {
		Activity home = CourseTest.studentHome(app, "ana.torres");
		Start.tap(home, "Asistencia");
		Activity chooser = Start.next(home);
		CourseTest.tapRow(chooser, R.id.course_list, "Estadística Aplicada");
		Activity attendance = Start.next(chooser);
		assertTrue(Start.texts(attendance).containsAll(List.of("Estadística Aplicada", "20/08/2024", "29/08/2024", "14:00")));
		// Three absences against two allowed is over the limit, so the summary reads disabled for
		// absences.
		assertEquals("2", text(attendance, R.id.att_allowed));
		assertEquals("3", text(attendance, R.id.att_absence));
		assertEquals("Inhabilitado por inasistencias", text(attendance, R.id.att_total));
		ListView sessions = attendance.findViewById(R.id.att_detailList);
		// A session's status is stored as the string "true" or "false", not as a boolean.
		assertEquals("true", ((AttendanceVO) sessions.getItemAtPosition(0)).getStatus());
		assertEquals("false", ((AttendanceVO) sessions.getItemAtPosition(1)).getStatus());

		Activity detail = CourseTest.openCourse(home, "Base de Datos");
		detail.findViewById(R.id.coursedetail_attendance_btn).performClick();
		attendance = Start.next(detail);
		// From the course detail, Base de Datos shows its six sessions, and one absence is within
		// the limit.
		assertEquals(6, ((ListView) attendance.findViewById(R.id.att_detailList)).getCount());
		assertEquals("1", text(attendance, R.id.att_absence));
		assertEquals("Habilitado", text(attendance, R.id.att_total));
	}

	@Test
	public void aProfessorSeesTheShareOfSessionsEachStudentAttendedThenOneStudentsAttendance() {
		Activity home = CourseTest.professorHome(app, "carlos.mendoza");
		Start.tap(home, "Asistencia");
		Activity chooser = Start.next(home);
		CourseTest.tapRow(chooser, R.id.course_list, "Base de Datos");
		Activity attendance = Start.next(chooser);
		List<String> texts = Start.texts(attendance);
		// A share is sessions attended over all sessions, shown with one decimal when not whole: 3
		// of 6 gives 50% and 5 of 6 gives 83.3%.
		assertTrue(texts.toString(), texts.containsAll(List.of("Diego Martín Huamán Rojas", "50%", "Ana Lucía Torres Quispe", "83.3%")));

		CourseTest.tapRow(attendance, R.id.attenProfessorStudentList, "Diego Martín Huamán Rojas");
		assertEquals("Diego Martín Huamán Rojas", text(attendance, R.id.att_student_name));
		assertEquals("3", text(attendance, R.id.att_absence));
		// Three absences read as at the limit here, whereas three in Estadística Aplicada were
		// over it.
		assertEquals("En el límite", text(attendance, R.id.att_total));
	}
}
