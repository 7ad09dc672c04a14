package com.melralor.upn.benefitsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The alumna's benefits: categories and details, the benefit list with its filters, notification preferences. */
@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	private Activity benefits;

	@Before
	public void openBenefits() {
		server = Start.startServer(0);
		Activity home = NetworkingTest.alumniLogin(app);
		home.findViewById(R.id.alumnidash_benefits_btn).performClick();
		benefits = Start.next(home);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void row(Activity screen, int list, String text) {
		ListView view = screen.findViewById(list);
		View row = rowWith(view, text);
		view.performItemClick(row, view.indexOfChild(row), 0);
		Start.settle();
	}

	/** The row of a list that shows this text. */
	private static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<>();
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not a row");
	}

	private static boolean hasMenuItem(Activity screen, int item) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu.findItem(item) != null;
	}

	private static void pick(Activity screen, int box, String item) {
		screen.findViewById(box).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < popup.getListView().getCount(); i++) {
			if (item.equals(popup.getListView().getItemAtPosition(i))) {
				shadowOf(popup).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " is not in the popup");
	}

	@Test
	public void categoriesOpenTheirBenefitsAndABenefitWithoutImageOrPageOpens() {
		List<String> categories = Start.texts(benefits);
		assertTrue(categories.toString(), categories.containsAll(List.of("Educación", "Salud", "Entretenimiento")));
		row(benefits, R.id.benefits_list_view, "Salud");
		assertTrue(Start.texts(benefits).contains("Gimnasio: matrícula gratis"));
		assertFalse(Start.texts(benefits).contains("Cine 2x1 los martes"));

		row(benefits, R.id.benefits_list_view, "Chequeo preventivo en la clínica del campus");
		assertTrue(Start.texts(benefits).contains("Chequeo preventivo en la clínica del campus"));
		assertFalse(hasMenuItem(benefits, R.id.menu_news_more));
	}

	@Test
	public void theBenefitListFiltersByTitleRegionAndCategoryAndOpensTheLinkInTheApp() {
		shadowOf(benefits).clickMenuItem(R.id.menu_benefits_search);
		Start.settle();
		Activity list = Start.next(benefits);
		assertEquals(com.melralor.upn.benefits.BenefitsActivity.class, list.getClass());
		assertTrue(Start.texts(list).contains("20% de descuento en diplomados"));
		assertEquals(5, ((ListView) list.findViewById(R.id.benefits_result_list)).getCount());

		shadowOf(list).clickMenuItem(R.id.menu_benefits_search);
		((EditText) list.findViewById(R.id.benefits_filter_name_eTxt)).setText("Gim");
		pick(list, R.id.benefits_filter_region_eTxt, "Lima");
		pick(list, R.id.benefits_filter_category_eTxt, "Salud");
		list.findViewById(R.id.benefits_search_btn).performClick();
		Start.settle();
		List<String> results = Start.texts(list);
		assertTrue(results.toString(), results.contains("Gimnasio: matrícula gratis"));
		assertFalse(results.contains("Chequeo preventivo en la clínica del campus"));

		row(list, R.id.benefits_result_list, "Gimnasio: matrícula gratis");
		shadowOf(list).clickMenuItem(R.id.menu_link_more);
		Activity page = Start.next(list);
		assertEquals(MelralorWebView.class, page.getClass());
		assertEquals("https://www.campus.example/egresados/gimnasio", page.getIntent().getStringExtra("melralor.KEY_URL"));
	}

	private Activity preferences() {
		shadowOf(benefits).clickMenuItem(R.id.menu_benefits_search);
		Start.settle();
		Activity list = Start.next(benefits);
		shadowOf(list).clickMenuItem(R.id.menu_benefits_prefrences);
		return Start.next(list);
	}

	private static CheckBox check(Activity screen, String name) {
		return rowWith(screen.findViewById(R.id.list), name).findViewById(R.id.settings_notification_check);
	}

	@Test
	public void notificationPreferencesAreSavedShownAgainAndARefusedSaveSaysSo() {
		Activity prefs = preferences();
		assertEquals(BenefitsPreferencesActivity.class, prefs.getClass());
		assertTrue(check(prefs, "Educación").isChecked());
		assertFalse(check(prefs, "Salud").isChecked());
		check(prefs, "Salud").setChecked(true);
		shadowOf(prefs).clickMenuItem(R.id.menu_benefits_save);
		Start.settle();
		assertEquals(app.getString(R.string.settings_notif_save_changes), ShadowToast.getTextOfLatestToast());

		Activity again = preferences();
		assertTrue(check(again, "Salud").isChecked());
		((AppCompatActivity) again).getSupportActionBar().selectTab(((AppCompatActivity) again).getSupportActionBar().getTabAt(1));
		Start.settle();
		assertTrue(check(again, "La Libertad").isChecked());
		assertFalse(check(again, "Lima").isChecked());

		// the region is dropped on the server meanwhile: the save is refused and says why
		server.list("benefitRegions").removeIf(r -> "10".equals(r.get("id")));
		check(again, "Lima").setChecked(true);
		shadowOf(again).clickMenuItem(R.id.menu_benefits_save);
		Start.settle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("La región 10 ya no existe"));
		Map<String, Object> saved = (Map<String, Object>) server.map("benefitPreferences").get("N00098765");
		assertEquals("[1, 2]", saved.get("categories").toString());
		assertEquals("[20]", saved.get("regions").toString());
	}
}
