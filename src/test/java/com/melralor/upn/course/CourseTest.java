/*
 * Tests the course screens under Robolectric against the CampusServer stub, and offers static
 * helpers that other tests reuse: signing in a student or professor, opening a course from the
 * Cursos tile, tapping a list row by its text, and reading the course a module screen was started
 * for. Before each test, the stub starts and the cached course model is cleared. The tests then
 * walk the UI by texts and view ids, checking the fragment in the main container, the shown texts
 * and the started intents.
 */
package com.melralor.upn.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.announcement.AnnouncementActivity;
import com.melralor.upn.assignment.AssignmentActivity;
import com.melralor.upn.attendance.AttendanceActivity;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.event.EventActivity;
import com.melralor.upn.file.FileActivity;
import com.melralor.upn.grades.GradesActivity;
import com.melralor.upn.messagebb.MessageBBActivity;
import com.melralor.upn.participant.ParticipantActivity;
import com.melralor.upn.schedule.ScheduleActivity;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.publicinfo.LoginTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The course list of a student and of a professor, the course detail and its rules. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	/**
	 * Started and stopped around each test; every login and course list here reads from it.
	 */
	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// Clears the course singleton so a list cached by another test in this JVM isn't shown in
		// place of the stub's data.
		CourseModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A student's dashboard, signed in through the SAML page. */
	public static Activity studentHome(Context app, String nameId) {
		// Delegates to the SAML login shared with LoginTest, so a change to that flow affects
		// every student test here.
		return LoginTest.samlLogin(app, "3", "student", nameId);
	}

	/**
	 * Signs a professor in through LoginTest.professorLogin, using one password for every account,
	 * and returns the activity started next, the dashboard.
	 */
	public static Activity professorHome(Context app, String user) {
		return Start.next(LoginTest.professorLogin(app, user, "docente2024", true));
	}

	/** The dashboard's Cursos tile, then a tap on the course: the course detail. */
	public static Activity openCourse(Activity home, String title) {
		Start.tap(home, "Cursos");
		Activity courses = Start.next(home);
		tapRow(courses, R.id.course_list, title);
		// Returns the course list activity, not a new one: the detail opens as a fragment inside
		// it, which is why callers inspect it with shown().
		return courses;
	}

	/** Taps the row of the list that shows this text. */
	public static void tapRow(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		// Looks only at the children currently laid out, so a row scrolled out of view is never
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<>();
			collect(list.getChildAt(i), texts);
			if (texts.contains(text)) {
				// The position passed is the first visible position plus the child index; the id
				// is always 0.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				Start.settle();
				return;
			}
		}
		// No laid-out row showed the text exactly, after trimming.
		throw new IllegalStateException("No row shows " + text);
	}

	/**
	 * Depth-first walk collecting trimmed texts; a view that is neither a TextView nor a ViewGroup
	 * adds nothing. Buttons count, being TextViews.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString().trim());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The fragment now in the main container, or null if none is there.
	 */
	static Fragment shown(Activity screen) {
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void aStudentAndAProfessorSeeTheirCurrentCoursesAndOpenOne() {
		Activity home = studentHome(app, "ana.torres");
		Start.tap(home, "Cursos");
		Activity courses = Start.next(home);
		List<String> texts = Start.texts(courses);
		assertTrue(texts.toString(), texts.containsAll(List.of("Base de Datos", "ISI-301", "Programación Web", "Virtual", "Estadística Aplicada")));
		// This course must be absent from the student's list.
		assertFalse(texts.contains("Introducción a la Programación"));
		// unread announcement in Base de Datos, unread grade in Programación Web, nothing in Estadística
		ListView list = courses.findViewById(R.id.course_list);
		// Checked by child index, so this relies on the rows keeping the order given in the
		// comment above.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.course_notif_image).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.course_notif_image).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.course_notif_image).getVisibility());

		tapRow(courses, R.id.course_list, "Estadística Aplicada");
		assertTrue(shown(courses) instanceof CourseDetailStudentFragment);
		// The row opened the student's detail fragment in the same activity, showing the course's
		// professor.
		assertTrue(Start.texts(courses).contains("Rosa Elena Villanueva Castro"));

		Activity professor = openCourse(professorHome(app, "carlos.mendoza"), "Programación Web");
		// The same kind of row opens the professor's detail fragment for a professor.
		assertTrue(shown(professor) instanceof CourseDetailProfessorFragment);
		// Back pops the detail fragment and returns to this professor's list, which holds only
		// their own courses.
		professor.onBackPressed();
		Start.settle();
		texts = Start.texts(professor);
		assertTrue(texts.containsAll(List.of("Base de Datos", "Programación Web")));
		assertFalse(texts.contains("Estadística Aplicada"));
	}

	/** The course a module screen was started for (in the content map or as a plain extra). */
	static CourseVO courseOf(Activity screen) {
		// Reads the extras of the intent the module screen was started with.
		return courseOf(screen.getIntent());
	}

	static CourseVO courseOf(Intent intent) {
		Bundle extras = intent.getExtras();
		HashMap<?, ?> content = (HashMap<?, ?>) extras.getSerializable("com.melralor.content");
		// Prefers "course" inside the serializable map under "com.melralor.content"; if that map
		// is missing or lacks the key, falls back to a plain "course" extra.
		return (CourseVO) (content != null && content.containsKey("course") ? content.get("course") : extras.getSerializable("course"));
	}

	/** Each button of the hub starts its module's screen for the course shown (opened: as a user would). */
	private void everyButtonOpensItsModule(Activity detail, String courseId, boolean open) {
		// Insertion order is kept, so the hub's buttons are clicked in this fixed order, each
		// mapped to the activity it must start.
		Map<Integer, Class<?>> modules = new LinkedHashMap<>();
		modules.put(R.id.coursedetail_message_btn, MessageBBActivity.class);
		modules.put(R.id.coursedetail_announcement_btn, AnnouncementActivity.class);
		modules.put(R.id.coursedetail_event_btn, EventActivity.class);
		modules.put(R.id.coursedetail_grade_btn, GradesActivity.class);
		modules.put(R.id.coursedetail_attendance_btn, AttendanceActivity.class);
		modules.put(R.id.coursedetail_schedule_btn, ScheduleActivity.class);
		modules.put(R.id.coursedetail_task_btn, AssignmentActivity.class);
		modules.put(R.id.coursedetail_files_btn, FileActivity.class);
		modules.put(R.id.coursedetail_participant_btn, ParticipantActivity.class);
		for (Map.Entry<Integer, Class<?>> module : modules.entrySet()) {
			detail.findViewById(module.getKey()).performClick();
			// Opened: the started screen is created and its own intent is checked. Otherwise only
			// the next started intent is read from the shadow, and the class is compared by name.
			if (open) {
				Activity screen = Start.next(detail);
				assertEquals(module.getValue(), screen.getClass());
				assertEquals(courseId, courseOf(screen).getCourseId());
			} else {
				Intent started = shadowOf(detail).getNextStartedActivity();
				assertEquals(module.getValue().getName(), started.getComponent().getClassName());
				assertEquals(courseId, courseOf(started).getCourseId());
			}
		}
	}

	@Test
	public void theCourseDetailShowsTheCourseItsProfessorAndOpensEveryModuleForIt() {
		Activity detail = openCourse(studentHome(app, "ana.torres"), "Base de Datos");
		assertTrue(Start.texts(detail).containsAll(List.of("Base de Datos", "ISI-301", "Carlos Alberto Mendoza Ríos", "carlos.mendoza@campus.example")));
		// Tapping the address must start a chooser wrapping an ACTION_SEND to that one address.
		Start.tap(detail, "carlos.mendoza@campus.example");
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"carlos.mendoza@campus.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The student course has id C1001; every module must receive it.
		everyButtonOpensItsModule(detail, "C1001", true);

		detail = openCourse(professorHome(app, "rosa.villanueva"), "Estadística Aplicada");
		assertTrue(shown(detail) instanceof CourseDetailProfessorFragment);
		assertTrue(Start.texts(detail).containsAll(List.of("Estadística Aplicada", "MAT-210", "Rosa Elena", "rosa.villanueva@campus.example")));
		// For the professor, only the started intents are checked; the module activities are not
		// created.
		everyButtonOpensItsModule(detail, "C1003", false);
	}

	@Test
	public void aVirtualCourseHasNoScheduleAndSeveralProfessorsAreListedEachWithTheirEmail() {
		Activity detail = openCourse(professorHome(app, "carlos.mendoza"), "Programación Web");
		// INVISIBLE rather than GONE: the virtual course's schedule area keeps its space but shows
		// nothing.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.schedule_container).getVisibility());
		// With more than one professor, tapping the name opens the professor list fragment.
		Start.tap(detail, "Carlos Alberto");
		assertTrue(shown(detail) instanceof ProfessorListFragment);
		assertTrue(Start.texts(detail).containsAll(List.of("Carlos Alberto Mendoza Ríos", "Rosa Elena Villanueva Castro")));
		tapRow(detail, R.id.professor_list, "Rosa Elena Villanueva Castro");
		// A professor's row starts a chooser whose wrapped intent mails that professor's address.
		Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"rosa.villanueva@campus.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// one professor: the name opens nothing; a course in a classroom shows its schedule
		detail.onBackPressed();
		// The first back pops the professor list, the second the detail, leaving the course list
		// for the next tap.
		detail.onBackPressed();
		Start.settle();
		tapRow(detail, R.id.course_list, "Base de Datos");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.schedule_container).getVisibility());
		Start.tap(detail, "Carlos Alberto");
		// With one professor, the detail fragment stays in place after the tap.
		assertTrue(shown(detail) instanceof CourseDetailProfessorFragment);
	}

	@Test
	public void theGradesAndAttendanceTilesOpenTheCourseChooserThenThatModuleForTheCourse() {
		Activity home = studentHome(app, "ana.torres");
		// The Notas tile opens the course list activity as a chooser rather than the grades
		// screen.
		Start.tap(home, "Notas");
		Activity chooser = Start.next(home);
		assertEquals(CourseActivity.class, chooser.getClass());
		tapRow(chooser, R.id.course_list, "Programación Web");
		Activity grades = Start.next(chooser);
		assertEquals(GradesActivity.class, grades.getClass());
		// The chosen course, C1002, must reach the grades screen.
		assertEquals("C1002", courseOf(grades).getCourseId());
		assertTrue(Start.texts(grades).contains("Programación Web"));

		Start.tap(home, "Asistencia");
		chooser = Start.next(home);
		tapRow(chooser, R.id.course_list, "Base de Datos");
		Activity attendance = Start.next(chooser);
		assertEquals(AttendanceActivity.class, attendance.getClass());
		assertEquals("C1001", courseOf(attendance).getCourseId());

		home = professorHome(app, "carlos.mendoza");
		Start.tap(home, "Notas");
		chooser = Start.next(home);
		tapRow(chooser, R.id.course_list, "Base de Datos");
		grades = Start.next(chooser);
		// The professor's grades screen shows its tabs and a weighted grade category.
		assertEquals(View.VISIBLE, grades.findViewById(R.id.tabs).getVisibility());
		assertTrue(Start.texts(grades).contains("Prácticas calificadas (40%)"));
		Start.tap(home, "Asistencia");
		chooser = Start.next(home);
		tapRow(chooser, R.id.course_list, "Programación Web");
		attendance = Start.next(chooser);
		assertEquals(AttendanceActivity.class, attendance.getClass());
		assertEquals("C1002", courseOf(attendance).getCourseId());
	}
}
