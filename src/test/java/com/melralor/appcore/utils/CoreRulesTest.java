/*
 * Pins down how the shared helpers treat missing input: JSON parsing that yields empty objects,
 * empty arrays and defaults, serialization of the saved screen list, reflective getter calls, and
 * the empty-list toggle of FragmentMelralor. Each test feeds absent or bad input and checks that a
 * usable value comes back.
 */
package com.melralor.appcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.course.model.CourseVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the screens count on when data is missing: no nulls where they call on without a check. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void missingOrBadJsonGivesEmptyValuesAndDefaults() {
		// userData is often absent from the preferences, and its callers go on with toString()
		assertEquals("{}", JsonParser.createJSONObject(null).toString());
		// Text that cannot be parsed is treated like null: an empty object and no exception.
		assertEquals("{}", JsonParser.createJSONObject("not json").toString());
		// A key that is not present gives an empty object, not null.
		assertEquals("{}", JsonParser.getJSONObject("{}", "userData").toString());
		assertEquals(0, JsonParser.getJSONArray(null, "programs").length());
		assertEquals("-", JsonParser.getString(null, "title", "-"));
		// A value of the wrong type gives the default: "x" is not an int, so 7 comes back.
		assertEquals(7, JsonParser.getInt(JsonParser.createJSONObject("{\"n\":\"x\"}"), "n", 7));
	}

	@Test
	public void savedActivitiesSurviveAndNothingSavedGivesNull() throws IOException {
		// ActivityMelralor restores its list of screens from this at class load
		assertNull(ObjectSerializer.deserialize(null));
		ArrayList<Class<?>> screens = new ArrayList<>();
		screens.add(CourseVO.class);
		// Round trip: the list of Class objects deserializes to a list equal to the one
		// serialized.
		assertEquals(screens, ObjectSerializer.deserialize(ObjectSerializer.serialize(screens)));
	}

	@Test
	public void gettersAreReachedThroughTheObjectWhenNoClassIsNamed() {
		CourseVO course = new CourseVO();
		course.setCourseId("C1001");
		assertEquals("C1001", ReflectionMelralor.getStringField(CourseVO.class.getName(), course, "getCourseId"));
		// With a null class name, the getter is found on the object's own class and gives the same
		// result.
		assertEquals("C1001", ReflectionMelralor.getStringField(null, course, "getCourseId"));
	}

	@Test
	public void aListRefreshedToEmptyShowsTheEmptyTextAndNoOldRows() {
		TextView empty = new TextView(RuntimeEnvironment.getApplication());
		// The adapter starts with one stale row, so the test can show that the refresh clears it.
		ArrayAdapter<String> rows = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0, new ArrayList<>(List.of("old")));
		// An empty list must both show the empty text and drop the adapter's rows.
		FragmentMelralor.setVisibilityEmptyList(empty, new ArrayList<String>(), rows);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, rows.getCount());
	}
}
