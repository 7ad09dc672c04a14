/*
 * Checks the module configuration singleton: class and mashup names looked up by module and key,
 * the app package, and the fallback of a colour that a module lacks to the app module's value.
 */
package com.melralor.appcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The module configs that MelralorApp loads from the assets at start. */
@RunWith(RobolectricTestRunner.class)
public class ModulesModelTest {

	/**
	 * The same instance the app uses; these tests only read it.
	 */
	private final ModulesModel modules = ModulesModel.getInstance();

	@Test
	public void looksUpClassesAndServicesByModuleAndKey() {
		assertEquals("com.melralor.upn.publicinfo.PublicInfoActivity", modules.getClass("app", "public"));
		assertEquals("com.melralor.upn.app.DailyLoginImpl", modules.getClass("app", "dailyLogin"));
		assertEquals("com.melralor.upn.course.CourseActivity", modules.getClass("course", "activity"));
		assertEquals("notificationGetCategories", modules.getMashupName("notification", "get_categories"));
		assertEquals("com.melralor.upn.app", modules.getMelralorApp());
		// An unknown key gives null rather than an exception.
		assertNull(modules.getClass("app", "no-such-key"));
	}

	@Test
	public void aModuleWithoutItsOwnColourTakesTheAppOne() {
		// The app module's header colour is the baseline that the fallback cases below are
		// compared with.
		int appHeader = modules.getCustomColor("app", "header_background_color");
		assertEquals(Color.parseColor("#FF6B00"), appHeader);
		// no activity of these sets a module, and "benefits" has no config file
		assertEquals(appHeader, modules.getCustomColor(null, "header_background_color"));
		assertEquals(appHeader, modules.getCustomColor("benefits", "header_background_color"));
	}
}
