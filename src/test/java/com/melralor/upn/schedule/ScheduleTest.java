/*
 * Drives the timetable screens under Robolectric against a local campus server that is started
 * before each test and stopped after it, so every test signs in again from the start. The first
 * test checks the student's week, where each class sits under its day header. It also checks that
 * opening the timetable leaves the schedule notification read both in the app and on the server.
 * It then checks a professor's week and one course's own timetable. The second test recreates the
 * screen and checks that exactly one fragment is attached.
 */
package com.melralor.upn.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.schedule.model.ScheduleModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The week's timetable from the dashboard and one course's from its detail. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		CourseModel.getInstance().removeModel();
		ScheduleModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theWeekShowsDayHeadersThenClassesAndOneCourseOnlyItsOwn() {
		Activity home = CourseTest.studentHome(app, "ana.torres");
		Start.tap(home, "Horario");
		List<String> texts = Start.texts(Start.next(home));
		// Order is checked by comparing indexOf over the texts, which are collected top to bottom:
		// a day header must come before its class, and that class before the next header. The list
		// itself is the message, so a failure prints every text on the screen.
		assertTrue(texts.toString(), texts.indexOf("Lunes") < texts.indexOf("Base de Datos")
				&& texts.indexOf("Base de Datos") < texts.indexOf("Martes") && texts.indexOf("Martes") < texts.indexOf("Estadística Aplicada")
				&& texts.containsAll(List.of("Aula: B204", "Laboratorio", "Pabellón C", "Jueves")));
		assertFalse(texts.contains("Programación Web"));
		// Opening the timetable must leave no unread schedule notification in the app.
		assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("sch", null, null));
		boolean readOnServer = false;
		// The OR keeps the flag true once any notification in the server's list is n901 and marked
		// read.
		for (Map<String, Object> n : server.list("notifications")) {
			readOnServer |= "n901".equals(n.get("id")) && Boolean.TRUE.equals(n.get("read"));
		}
		assertTrue(readOnServer);

		home = CourseTest.professorHome(app, "rosa.villanueva");
		Start.tap(home, "Horario");
		texts = Start.texts(Start.next(home));
		assertTrue(texts.toString(), texts.containsAll(List.of("Martes", "Sábado", "Finanzas Corporativas", "Aula: E501")));
		// The course detail's schedule button lists only that course's days, so Sábado, which the
		// professor's week shows, must be absent here.
		Activity detail = CourseTest.openCourse(home, "Estadística Aplicada");
		detail.findViewById(R.id.coursedetail_schedule_btn).performClick();
		texts = Start.texts(Start.next(detail));
		assertTrue(texts.toString(), texts.containsAll(List.of("Martes", "Jueves", "Práctica", "Aula: A301")));
		assertFalse(texts.contains("Sábado"));
	}

	@Test
	public void turningTheDeviceKeepsOneTimetable() {
		Activity home = CourseTest.studentHome(app, "ana.torres");
		Start.tap(home, "Horario");
		Activity schedule = Start.next(home);
		// Recreating the activity plays a device turn; settle lets the new instance finish
		// starting.
		schedule.recreate();
		Start.settle();
		// The new instance is reached through ScheduleActivity's static context. A second fragment
		// would mean the timetable was added again on top of the restored one.
		Activity turned = (Activity) ScheduleActivity.context;
		assertNotSame(schedule, turned);
		assertEquals(1, ((FragmentActivity) turned).getSupportFragmentManager().getFragments().size());
	}
}
