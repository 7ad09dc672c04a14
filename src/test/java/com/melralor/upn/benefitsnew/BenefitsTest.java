/*
 * Covers an alumna's benefits screens against the CampusServer stub: the categories and a
 * benefit's detail, the searchable benefit list with its name, region and category filters, and
 * the notification preferences saved on the server. Setup logs in with NetworkingTest.alumniLogin
 * and opens the benefits screen where each test starts. The preferences test also changes server
 * data partway through to check how a refused save is reported.
 */
package com.melralor.upn.benefitsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.benefits.BenefitsPreferencesActivity;
import com.melralor.upn.directory.NetworkingTest;
import com.melralor.upn.utils.MelralorWebView;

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

/** The alumna's benefits: categories and details, the benefit list with its filters, notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The categories screen opened in setup.
	 */
	private Activity benefits;

	@Before
	public void openBenefits() {
		server = Start.startServer(0);
		Activity home = NetworkingTest.alumniLogin(app);
		Start.tap(home, "Beneficios");
		benefits = Start.next(home);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void categoriesOpenTheirBenefitsAndABenefitWithoutImageOrPageOpens() {
		assertTrue(Start.texts(benefits).containsAll(List.of("Educación", "Salud", "Entretenimiento")));
		Start.tap(benefits, "Salud");
		assertTrue(Start.texts(benefits).contains("Gimnasio: matrícula gratis"));
		// Choosing Salud shows only that category's benefits; an entertainment benefit is absent.
		assertFalse(Start.texts(benefits).contains("Cine 2x1 los martes"));

		// A benefit with no image or page still opens its detail and shows its date.
		Start.tap(benefits, "Chequeo preventivo en la clínica del campus");
		assertTrue(Start.texts(benefits).contains(app.getString(R.string.benefits_detail_title_actionbar)));
		assertTrue(Start.texts(benefits).contains("2025-06-30"));
	}

	/** The menu's search on the categories: the benefit list of package benefits. */
	private Activity benefitList() {
		Start.tap(benefits, "Buscar");
		Activity list = Start.next(benefits);
		assertEquals(com.melralor.upn.benefits.BenefitsActivity.class, list.getClass());
		return list;
	}

	@Test
	public void theBenefitListFiltersByTitleRegionAndCategoryAndOpensTheLinkInTheApp() {
		Activity list = benefitList();
		// Unfiltered, the list holds five benefits.
		assertEquals(5, ((ListView) list.findViewById(R.id.benefits_result_list)).getCount());

		// The first Buscar opens the filter form and the last one applies it; the region and
		// category are picked from lists opened by tapping their fields.
		Start.tap(list, "Buscar");
		Start.type(list, "benefits_filter_name_eTxt", "Gim");
		Start.tap(list, "benefits_filter_region_eTxt");
		Start.tap(list, "Lima");
		Start.tap(list, "benefits_filter_category_eTxt");
		Start.tap(list, "Salud");
		Start.tap(list, "Buscar");
		// The name "Gim", region Lima and category Salud together leave one benefit.
		assertEquals(1, ((ListView) list.findViewById(R.id.benefits_result_list)).getCount());

		Start.tap(list, "Gimnasio: matrícula gratis");
		Start.tap(list, "Ver más");
		Activity page = Start.next(list);
		assertEquals(MelralorWebView.class, page.getClass());
		// Ver más opens the link in the app's web view, passed as melralor.KEY_URL.
		assertEquals("https://www.campus.example/egresados/gimnasio", page.getIntent().getStringExtra("melralor.KEY_URL"));
	}

	/** The checkbox in the row of a preferences list that shows this name. */
	private static CheckBox check(Activity screen, String name) {
		ListView list = screen.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			// Only rows currently laid out as children are searched, so a name scrolled out of
			// view is reported as missing.
			list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i).findViewById(R.id.settings_notification_check);
			}
		}
		// On failure, every text on the screen is listed to show what was there.
		throw new AssertionError(name + " is not a row of " + Start.texts(screen));
	}

	private Activity preferences(Activity list) {
		Start.tap(list, "Preferencias");
		Activity prefs = Start.next(list);
		assertEquals(BenefitsPreferencesActivity.class, prefs.getClass());
		return prefs;
	}

	@Test
	public void notificationPreferencesAreSavedShownAgainAndARefusedSaveSaysSo() {
		Activity list = benefitList();
		Activity prefs = preferences(list);
		// The stored preferences come back checked: Educación on, Salud off.
		assertTrue(check(prefs, "Educación").isChecked());
		assertFalse(check(prefs, "Salud").isChecked());
		check(prefs, "Salud").performClick();
		Start.tap(prefs, "Guardar");
		// A successful save shows the settings_notif_save_changes toast.
		assertEquals(app.getString(R.string.settings_notif_save_changes), ShadowToast.getTextOfLatestToast());

		// Leaving and reopening shows that the change was stored, not just kept in the view.
		Start.back(prefs);
		Activity again = preferences(list);
		assertTrue(check(again, "Salud").isChecked());
		// The Regiones tab shows the region list with its own stored choices.
		Start.tap(again, "Regiones");
		assertTrue(check(again, "La Libertad").isChecked());
		assertFalse(check(again, "Lima").isChecked());

		// the region is dropped on the server meanwhile: the save is refused and says why
		server.list("benefitRegions").removeIf(r -> "10".equals(r.get("id")));
		check(again, "Lima").performClick();
		Start.tap(again, "Guardar");
		// The toast starts with the server's reason, which names region 10.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("La región 10 ya no existe"));
		// The refused save left the server's record as the earlier save made it: categories [1, 2]
		// and regions [20], without the region just checked.
		Map<?, ?> saved = (Map<?, ?>) server.map("benefitPreferences").get("N00098765");
		assertEquals("[1, 2]", saved.get("categories").toString());
		assertEquals("[20]", saved.get("regions").toString());
	}
}
