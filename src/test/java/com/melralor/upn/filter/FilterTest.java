/*
 * Tests the alumni event filter screen against a stub campus server. One test picks areas and
 * checks that the event list asks again with them. One checks the toast shown when the areas reply
 * lacks its list or is refused, and one checks a pull to refresh after a load was cut short. Setup
 * replaces the event list service so the parameters of each request land in eventRequests, which
 * the first test reads to see the filters the app sent.
 */
package com.melralor.upn.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventModel;
import com.melralor.upn.filter.model.FilterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The alumni event list's filter: the areas offered, one chosen, and the list asked again with it. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/** The event list requests the app makes (the events are another module's). */
	private final List<Map<String, Object>> eventRequests = new ArrayList<>();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// Records each request's parameters and answers with an empty event list, so the tests see
		// what the app asked for without depending on any event data.
		server.service("eventGetListClientV2", (p, c) -> {
			eventRequests.add(p);
			return CampusServer.ok("eventListResponse", CampusServer.obj("eventList", List.of()));
		});
		// Cleared so the filter screen fetches its areas from this server and the event list
		// starts with no cached filter.
		FilterModel.getInstance().removeModel();
		EventModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void anAlumnusFiltersTheEventsAndTheListAsksWithTheChosenAreas() {
		Activity home = LoginTest.samlLogin(app, "4", "alumni", "lucia.ramos");
		Start.tap(home, "Eventos");
		Activity events = Start.next(home);
		// Before any area is chosen, the request sends an empty filters string rather than leaving
		// the key out.
		assertEquals("", eventRequests.get(eventRequests.size() - 1).get("filters"));

		Start.tap(events, "Filtros");
		Activity filters = Start.next(events);
		assertEquals(FilterActivity.class, filters.getClass());
		List<String> texts = Start.texts(filters);
		assertTrue(texts.toString(), texts.containsAll(List.of("Egresados", "Empleabilidad", "Cultura")));
		// This area is not among those the stub server offers this user, so it must not be listed.
		assertFalse(texts.contains("Capacitación"));
		Start.tap(filters, "Egresados");
		Start.tap(filters, "Cultura");
		Start.tap(filters, "Guardar");
		assertTrue(filters.isFinishing());

		int asked = eventRequests.size();
		// The filter screen's result is delivered to the events screen by hand, with result code
		// 200. The request count taken just before shows that the list then asks again.
		shadowOf(events).receiveResult(filters.getIntent(), 200, new Intent());
		Start.settle();
		assertTrue(eventRequests.size() > asked);
		// The chosen areas go out as lowercase keys joined by commas, and cultura comes first even
		// though Egresados was tapped first.
		assertEquals("cultura,egresados", eventRequests.get(eventRequests.size() - 1).get("filters"));
	}

	@Test
	public void aReplyWithoutTheAreasShowsAnErrorOrTheServersMessage() {
		// A successful reply without the areas list makes the screen fall back to the app's
		// default error toast.
		server.service("filterList", (p, c) -> CampusServer.ok("response", CampusServer.obj()));
		Activity home = LoginTest.samlLogin(app, "4", "alumni", "lucia.ramos");
		Start.tap(home, "Eventos");
		Activity events = Start.next(home);
		Start.tap(events, "Filtros");
		Start.next(events);
		assertEquals(app.getString(R.string.defaultError), ShadowToast.getTextOfLatestToast());

		// A refused reply shows the server's own message instead. The model is cleared again so
		// that the second visit starts from the same empty state as the first.
		server.service("filterList", (p, c) -> CampusServer.nok("response", "Sin áreas por ahora."));
		FilterModel.getInstance().removeModel();
		Start.tap(events, "Filtros");
		Start.next(events);
		assertEquals("Sin áreas por ahora.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPullToRefreshAsksForTheAreasAfterTheAppClosedDuringALoad() {
		Activity home = LoginTest.samlLogin(app, "4", "alumni", "lucia.ramos");
		Start.tap(home, "Eventos");
		Activity events = Start.next(home);
		Start.tap(events, "Filtros");
		Activity filters = Start.next(events);
		// the app was closed while the areas were loading: the saved flag still says so
		FilterModel.getInstance().setIsRefresh(FilterListFragment.key, true);
		// The existing handler is kept and wrapped, so its answer stays the same while each call
		// is counted.
		CampusServer.Service areas = server.service("filterList");
		List<Object> asked = new ArrayList<>();
		server.service("filterList", (p, c) -> {
			asked.add(p);
			return areas.call(p, c);
		});
		((FilterListFragment) ((FragmentActivity) filters).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();
		Start.settle();
		// With the saved loading flag still set, the refresh must send exactly one request: the
		// stale flag neither blocks it nor doubles it.
		assertEquals(1, asked.size());
	}
}
