/*
 * Tests the grades screens against a stub campus server, for a student and for a professor. The
 * grades helper opens a course's detail from a given home screen and taps its grades button, and
 * every test starts from there. The student test also checks that the grade notification is read
 * both in the app and on the server, and that recreating the screen keeps a single list fragment.
 * The professor tests go from an activity to each student's grade, edit one grade in the app, and
 * go from a student to that student's component grades.
 */
package com.melralor.upn.grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A student's grades of a course, and a professor's activities, students and grades. */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// Cleared so the course list comes from this test's server rather than a cache left by
		// another test.
		CourseModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The grades screen of a course, from its detail. */
	private static Activity grades(Activity home, String course) {
		// Opens the course detail from the given home screen, then Start.next yields the grades
		// screen that the button started.
		Activity detail = CourseTest.openCourse(home, course);
		detail.findViewById(R.id.coursedetail_grade_btn).performClick();
		return Start.next(detail);
	}

	@Test
	public void aStudentSeesTheGradesOfACourseWithTheirSubComponentsAndTheGradeMarkIsRead() {
		Activity grades = grades(CourseTest.studentHome(app, "ana.torres"), "Programación Web");
		assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("grd", "C1002", null));
		// The loop ORs over every stored notification, so it passes only if the record n17 carries
		// read true, wherever it sits in the list.
		boolean readOnServer = false;
		for (Map<String, Object> n : server.list("notifications")) {
			readOnServer |= "n17".equals(n.get("id")) && Boolean.TRUE.equals(n.get("read"));
		}
		assertTrue(readOnServer);

		List<String> texts = Start.texts(grades);
		// Component rows show their weight in parentheses, and the average is prefixed with Prom.;
		// the figures come from the stub server's data for this course.
		assertTrue(texts.toString(), texts.containsAll(List.of("Programación Web", "Actividades virtuales", "Foros (20%)", "17.5", "Prom. 15.8", "Proyecto web (40%)")));
		// Tapping a component shows its sub-components in the same list, here two forums of 50%
		// each with their grades.
		CourseTest.tapRow(grades, R.id.grades_list_listview, "Foros (20%)");
		texts = Start.texts(grades);
		assertTrue(texts.toString(), texts.containsAll(List.of("Foro 1 (50%)", "18", "Foro 2 (50%)", "17")));

		// Turning the phone keeps one grade list.
		ActivityController<GradesActivity> turned = Robolectric.buildActivity(GradesActivity.class, grades.getIntent()).setup().recreate();
		Start.settle();
		// Recreating the activity restores its fragments, and counting GradesListFragment
		// instances ensures the screen does not add a second list on top of the restored one.
		assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GradesListFragment).count());
	}

	@Test
	public void aProfessorSeesEachStudentsGradeForAnActivityAndEditsItLocally() {
		Activity grades = grades(CourseTest.professorHome(app, "carlos.mendoza"), "Base de Datos");
		assertTrue(Start.texts(grades).containsAll(List.of("Actividades", "Alumnos", "Evaluación continua", "Prácticas calificadas (40%)", "Prom. 14.3")));
		CourseTest.tapRow(grades, R.id.grades_professor_activities_listview, "Práctica calificada 2 (30%)");
		List<String> texts = Start.texts(grades);
		assertTrue(texts.toString(), texts.containsAll(List.of("Práctica calificada 2 (30%) / Prom. 13.3",
				"Diego Martín Huamán Rojas", "9", "María Fernanda Quispe Luna", "17", "Ana Lucía Torres Quispe", "14")));

		// The edit menu item puts every student row into edit mode.
		shadowOf(grades).clickMenuItem(R.id.menu_grades_edit);
		ListView students = grades.findViewById(R.id.grades_professor_grd_by_act_listview);
		// a row the list builds as it scrolls in shows its field too
		assertEquals(View.VISIBLE, students.getAdapter().getView(2, null, students).findViewById(R.id.grade_edit_grade).getVisibility());
		// Child 0 is the first row, Diego, matching the order of the names asserted above.
		View diego = students.getChildAt(0);
		EditText edit = diego.findViewById(R.id.grade_edit_grade);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("12");
		// The grade is taken when the field loses focus, so the test calls the focus listener
		// directly with false instead of moving focus.
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		assertEquals(app.getString(R.string.grades_send_message), ShadowToast.getTextOfLatestToast());
		// The row's displayed grade changes to the typed value at once, without waiting for a
		// server reply.
		assertEquals("12", ((TextView) diego.findViewById(R.id.grades_grd_by_act_grade_list_textview)).getText().toString());

		// A blank entry is refused with an alert dialog carrying the invalid-grade message instead
		// of the send toast.
		edit.setText(" ");
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.grades_invalid_grade), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void aProfessorSeesTheStudentsOfACourseAndOneStudentsGrades() {
		Activity grades = grades(CourseTest.professorHome(app, "carlos.mendoza"), "Base de Datos");
		Start.tap(grades, "Alumnos");
		assertTrue(Start.texts(grades).containsAll(List.of("Diego Martín Huamán Rojas", "María Fernanda Quispe Luna", "Ana Lucía Torres Quispe")));
		// Tapping a student shows that student's grades by component; tapping a component then
		// lists its graded activities with the student's marks.
		CourseTest.tapRow(grades, R.id.grades_professor_students_listview, "Diego Martín Huamán Rojas");
		List<String> texts = Start.texts(grades);
		assertTrue(texts.toString(), texts.containsAll(List.of("Diego Martín Huamán Rojas", "Prácticas calificadas (40%)", "10.5", "Trabajo final (20%)", "15")));
		CourseTest.tapRow(grades, R.id.grades_professor_grd_by_stu_list_listview, "Prácticas calificadas (40%)");
		texts = Start.texts(grades);
		assertTrue(texts.toString(), texts.containsAll(List.of("Diego Martín Huamán Rojas", "Práctica calificada 1 (30%)", "12", "Práctica calificada 2 (30%)", "9")));
	}
}
