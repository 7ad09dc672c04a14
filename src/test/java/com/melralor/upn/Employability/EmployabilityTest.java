/*
 * Walks a logged-in student from the dashboard into the Employability menu and checks its three
 * entries against the CampusServer stub: the icon of each row, the external job link, the team
 * list shown in a fragment, and the job fair with its current and past events. Every test begins
 * on the menu opened in setup. rows and tapRow, borrowed from EventTest, read and tap list rows by
 * their text.
 */
package com.melralor.upn.Employability;

import static com.melralor.upn.event.EventTest.rows;
import static com.melralor.upn.event.EventTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.event.EventTest;
import com.melralor.upn.jobfair.JobFairActivity;
import com.melralor.upn.jobfair.JobFairDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Employability menu from the student dashboard: the team, a link and the job fair. */
@RunWith(RobolectricTestRunner.class)
public class EmployabilityTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The Employability screen opened in setup, where each test begins.
	 */
	private Activity menu;

	@Before
	public void openEmployability() {
		server = Start.startServer(0);
		// Logs in through the SAML flow as a student; the activity returned is the dashboard.
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_employability_btn).performClick();
		// Start.next gives the activity that the click started.
		menu = Start.next(home);
		assertEquals(EmployabilityActivity.class, menu.getClass());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void eachEntryOpensItsTargetWithTheIconTheServerNames() {
		List<String> entries = rows(menu, R.id.news_list_view);
		assertTrue(entries.toString(), entries.containsAll(List.of("Equipo de empleabilidad", "Zona virtual", "Bolsa de trabajo")));
		ListView list = menu.findViewById(R.id.news_list_view);
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.emp_img_list_view);
		// The first row is the team entry, and its icon must be built from the emp_team drawable.
		assertEquals(R.drawable.emp_team, shadowOf(icon.getDrawable()).getCreatedFromResId());

		tapRow(menu, R.id.news_list_view, "Bolsa de trabajo");
		// The job listing is an external link: the tap starts an activity whose data is the URL,
		// not another screen of the app.
		assertEquals("http://jobs.campus.example/ofertas", shadowOf(menu).getNextStartedActivity().getDataString());

		tapRow(menu, R.id.news_list_view, "Equipo de empleabilidad");
		// The team entry stays in this activity and puts HomeListFragment in main_container, whose
		// list then shows the team members.
		assertTrue(((FragmentActivity) menu).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeListFragment);
		assertTrue(rows(menu, R.id.news_list_view).contains("Rodrigo Huamán"));
	}

	@Test
	public void theJobFairShowsCurrentAndPastEventsAndOneOpened() {
		tapRow(menu, R.id.news_list_view, "Zona virtual");
		// Unlike the team entry, Zona virtual starts a new activity: the job fair.
		Activity fair = Start.next(menu);
		assertEquals(JobFairActivity.class, fair.getClass());
		List<String> current = rows(fair, R.id.event_list);
		assertTrue(current.toString(), current.containsAll(List.of("Feria laboral virtual 2030", "Reclutamiento: sector minero")));

		((TabLayout) fair.findViewById(R.id.tabs)).getTabAt(1).select();
		// The second tab holds the past events; settle lets them load before the rows are read.
		Start.settle();
		assertTrue(rows(fair, R.id.event_list).contains("Feria laboral 2024"));
		tapRow(fair, R.id.event_list, "Feria laboral 2024");
		assertTrue(((FragmentActivity) fair).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof JobFairDetailFragment);
		assertTrue(Start.texts(fair).contains("Campus Lima Centro, coliseo"));

		// Adding to the calendar hands on an ACTION_EDIT intent that carries the event title as an
		// extra.
		Start.tap(fair, app.getString(R.string.event_menu_add));
		Intent add = Start.handedOn(fair);
		assertEquals(Intent.ACTION_EDIT, add.getAction());
		assertEquals("Feria laboral 2024", add.getStringExtra("title"));
		// Load more opens the event's page in the app and passes its address in the URL extra.
		Start.tap(fair, app.getString(R.string.event_load_more));
		Intent web = shadowOf(fair).getNextStartedActivity();
		assertNotNull(web);
		assertEquals("https://zonavirtual.campus.example/feria-2024", web.getStringExtra("URL"));
	}
}
