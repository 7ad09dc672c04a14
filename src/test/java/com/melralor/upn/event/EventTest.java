/*
 * Tests the event screens under Robolectric with the CampusServer stub: current and past lists
 * from the dashboards and from a course, the detail, registration, a professor creating an event,
 * and the alumni list. Its helpers build each row through the adapter rather than reading laid-out
 * children, so rows out of view count too, and tap rows by their text; tab() switches the current
 * and past tabs. Records the app writes, such as read flags, registrations and new events, are
 * looked up in the stub's lists with record().
 */
package com.melralor.upn.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.publicinfo.LoginTest;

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

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Events from the dashboards and a course, the detail, registration, a new event, the alumni list. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	/**
	 * Started and stopped around each test; record() searches its lists.
	 */
	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The texts of every row of the list {@code listId}, as scrolling through it shows them. */
	public static List<String> rows(Activity screen, int listId) {
		// Builds every row with getView(i, null, list), never reusing a view, and flattens each
		// row's texts in order.
		ListView list = screen.findViewById(listId);
		List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(textsOf(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** Taps the row of the list {@code listId} that shows this text, as a finger would. */
	public static void tapRow(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (textsOf(row).contains(text)) {
				// Clicks the built row with its adapter position and the adapter's id for it, then
				// lets the resulting work run.
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				Start.settle();
				return;
			}
		}
		// Fails listing every row's text, to show what the list held.
		throw new AssertionError("No row shows " + text + " in " + rows(screen, listId));
	}

	private static List<String> textsOf(View view) {
		List<String> texts = new java.util.ArrayList<>();
		if (view instanceof android.widget.TextView) {
			// Trimmed, so surrounding spaces in a label don't break the comparisons.
			texts.add(((android.widget.TextView) view).getText().toString().trim());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static Fragment shown(Activity screen) {
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static void tab(Activity screen, int index) {
		TabLayout tabs = screen.findViewById(R.id.tabs);
		// Tab 0 holds the current events and tab 1 the past ones; an index with no tab fails here
		// on null.
		tabs.getTabAt(index).select();
		Start.settle();
	}

	private Map<String, Object> record(String list, String key, String value) {
		for (Map<String, Object> r : server.list(list)) {
			// Compares through String.valueOf, so numeric ids and text match alike; returns the
			// first match, or null when none matches.
			if (value.equals(String.valueOf(r.get(key)))) {
				return r;
			}
		}
		return null;
	}

	private Activity studentEvents() {
		return events(LoginTest.samlLogin(app, "3", "student", "ana.torres"));
	}

	private static Activity events(Activity home) {
		// Opens the events by the tile's id rather than its label, and checks that the event list
		// screen started.
		home.findViewById(R.id.dash_events_btn).performClick();
		Activity events = Start.next(home);
		assertEquals(EventActivity.class, events.getClass());
		return events;
	}

	@Test
	public void currentAndPastEventsFromTheDashboardAndACourseAndPullToRefresh() {
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		Activity events = events(home);
		List<String> texts = rows(events, R.id.event_list);
		assertTrue(texts.toString(), texts.contains("Semana de la empleabilidad"));
		assertTrue(texts.contains("\u2605Charla: cómo preparar tu CV"));
		assertFalse(texts.contains("Capacitación: el aula virtual"));
		tab(events, 1);
		assertTrue(rows(events, R.id.event_list).contains("Feria de proyectos de ingeniería"));
		tab(events, 0);

		// turned (made again from its saved state), the screen shows one current list, not two
		home.findViewById(R.id.dash_events_btn).performClick();
		// Builds the events screen from the intent the tile just started and runs it through its
		// lifecycle.
		ActivityController<EventActivity> turned = Robolectric.buildActivity(EventActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		Start.settle();
		turned.recreate();
		Start.settle();
		List<Fragment> lists = ((FragmentActivity) turned.get()).getSupportFragmentManager().getFragments();
		// A second fragment here would mean the restored list plus a newly added one.
		assertEquals(1, lists.size());
		assertTrue(lists.get(0) instanceof EventActualListFragment);

		// a new event on the server shows after a pull
		Map<String, Object> added = CampusServer.copy(record("events", "referenceId", "e206"));
		added.put("referenceId", "e299");
		added.put("title", "Feria del libro");
		server.list("events").add(added);
		((SwipeRefreshLayout.OnRefreshListener) shown(events)).onRefresh();
		Start.settle();
		assertTrue(rows(events, R.id.event_list).contains("Feria del libro"));

		// a course's events, from the course's detail
		Start.tap(home, "Cursos");
		Activity courses = Start.next(home);
		Start.tap(courses, "Base de Datos");
		// The course detail opens inside the course screen; its Eventos button starts the course's
		// event list.
		Start.tap(courses, "Eventos");
		Activity ofCourse = Start.next(courses);
		List<String> courseRows = rows(ofCourse, R.id.event_list);
		assertTrue(courseRows.toString(), courseRows.contains("Examen final - Base de Datos"));
		// The course's list holds only that course's events, not general ones.
		assertFalse(courseRows.contains("Semana de la empleabilidad"));
		tab(ofCourse, 1);
		assertTrue(rows(ofCourse, R.id.event_list).contains("Práctica calificada 2 - Base de Datos"));
	}

	@Test
	public void anOpenedEventGoesToTheCalendarAndItsLinkAndIsMarkedRead() throws Exception {
		Activity events = studentEvents();
		// Before opening, the past event counts as unread in the notification model.
		assertTrue(NotificationCoreModel.getInstance().isNotificationUnread("evt", null, "e201"));
		tab(events, 1);
		tapRow(events, R.id.event_list, "Feria de proyectos de ingeniería");
		assertTrue(shown(events) instanceof EventDetailFragmentNew);
		List<String> texts = Start.texts(events);
		assertTrue(texts.toString(), texts.contains("Patio central, campus Lima Centro"));
		assertTrue(texts.contains("25-10-2024 14:00:00"));
		// The detail shows the already-registered text for this event.
		assertTrue(texts.contains(app.getString(R.string.allready_sub)));
		assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("evt", null, "e201"));
		// Opening the event marks it read locally and sets read on its notification record in the
		// stub.
		assertEquals(true, record("notifications", "id", "n4").get("read"));

		Start.tap(events, app.getString(R.string.event_menu_add));
		Intent add = Start.handedOn(events);
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals("Feria de proyectos de ingeniería", add.getStringExtra("title"));
		SimpleDateFormat utc = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Parsed as UTC: the calendar intent's begin must be the instant 14:00 UTC on that date,
		// and the end five hours later at 19:00.
		assertEquals(utc.parse("25-10-2024 14:00:00").getTime(), add.getLongExtra("beginTime", 0));
		assertEquals(utc.parse("25-10-2024 19:00:00").getTime(), add.getLongExtra("endTime", 0));

		// The link menu item starts an intent whose data is the event's page.
		shadowOf(events).clickMenuItem(R.id.menu_task_link);
		assertEquals("https://www.campus.example/eventos/feria-proyectos",
				shadowOf(events).getNextStartedActivity().getDataString());
	}

	@Test
	public void aStudentRegistersAndTheDetailThenShowsItDone() {
		Activity events = studentEvents();
		tapRow(events, R.id.event_list, "Semana de la empleabilidad");
		assertTrue(Start.texts(events).contains(app.getString(R.string.event_enroll)));
		Start.tap(events, app.getString(R.string.event_enroll));

		// Registering shows a confirmation toast and stores a record for event e204 with the
		// student's id.
		assertEquals("Inscripción registrada: Semana de la empleabilidad", ShadowToast.getTextOfLatestToast());
		Map<String, Object> registration = record("eventRegistrations", "eventId", "e204");
		assertEquals("N00123456", registration.get("userId"));
		// After registering, the screen returns to the current list.
		assertTrue(shown(events) instanceof EventActualListFragment);
		tapRow(events, R.id.event_list, "Semana de la empleabilidad");
		assertTrue(Start.texts(events).contains(app.getString(R.string.allready_sub)));
	}

	@Test
	public void aProfessorCreatesACourseEventAndItShowsInTheList() {
		Activity home = Start.next(LoginTest.professorLogin(app, "carlos.mendoza", "docente2024", true));
		Start.tap(home, "Eventos");
		Activity list = Start.next(home);
		// A new event starts with a course picker; the form opens for the chosen course.
		Start.tap(list, app.getString(R.string.event_menu_new));
		Activity courses = Start.next(list);
		Start.tap(courses, "Base de Datos");
		Activity events = Start.next(courses);
		assertTrue(shown(events) instanceof EventNewFragment);

		// an empty title is refused
		((EditText) events.findViewById(R.id.event_new_start)).setText("10-08-2030 09:00");
		((EditText) events.findViewById(R.id.event_new_end)).setText("10-08-2030 11:00");
		shadowOf(events).clickMenuItem(R.id.menu_event_send);
		// Dates alone are refused with the empty-title alert, and the form stays on screen.
		assertEquals(app.getString(R.string.event_new_error_empty_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotNull(shown(events));
		assertTrue(shown(events) instanceof EventNewFragment);

		((EditText) events.findViewById(R.id.event_new_title)).setText("Asesoría del proyecto final");
		((EditText) events.findViewById(R.id.event_new_place)).setText("Pabellón B, aula 204");
		shadowOf(events).clickMenuItem(R.id.menu_event_send);
		Start.settle();

		Map<String, Object> stored = record("events", "name", "Asesoría del proyecto final");
		// The stored event carries the chosen course and the professor's id as creator.
		assertEquals("C1001", stored.get("courseId"));
		assertEquals("P00045678", stored.get("createdBy"));
		// the form and then the course picker close with 200, and the list reloads
		assertTrue(events.isFinishing());
		// Results are handed back by hand, form to picker and then picker to list, each with the
		// code the finishing activity set.
		shadowOf(courses).receiveResult(events.getIntent(), shadowOf(events).getResultCode(), null);
		assertTrue(courses.isFinishing());
		shadowOf(list).receiveResult(courses.getIntent(), shadowOf(courses).getResultCode(), null);
		Start.settle();
		// The list reloads after the result and shows the new event.
		assertTrue(rows(list, R.id.event_list).contains("Asesoría del proyecto final"));
	}

	@Test
	public void eventAlumniActivityShowsTheAlumniEvents() {
		// Signs the alumni user in first, then opens the alumni events screen directly with a
		// content map whose key is the alumni one.
		LoginTest.samlLogin(app, "4", "alumni", "lucia.ramos");
		HashMap<String, Object> content = new HashMap<>();
		content.put("com.melralor.key", "com.melralor.alumni");
		Activity events = Start.open(new Intent(app, EventAlumniActivity.class).putExtra("com.melralor.content", content));
		List<String> texts = rows(events, R.id.event_list);
		assertTrue(texts.toString(), texts.contains("Encuentro de egresados"));
		assertTrue(texts.contains("Oficina de Egresados"));
		// The alumni list excludes events of the student list.
		assertFalse(texts.contains("Charla: cómo preparar tu CV"));
		tapRow(events, R.id.event_list, "Encuentro de egresados");
		// Tapping a row opens its detail in the same screen, showing the place.
		assertTrue(Start.texts(events).contains("Campus Trujillo San Isidro"));
	}
}
