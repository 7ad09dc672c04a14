/*
 * Checks the identity cards opened from the student and professor dashboards: their texts, and
 * which image URLs they ask Picasso to load. The professor's card switches from QR code to bar
 * code in landscape. imagesAsked installs a Picasso instance that records every requested URI, so
 * only requests made after the call are seen.
 */
package com.melralor.upn.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Activity;
import android.content.Context;

import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.publicinfo.LoginTest;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The student's and the professor's profile cards, from their dashboards. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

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

	/** The image URLs the screens ask Picasso for from now on. */
	static List<String> imagesAsked(Context app) throws Exception {
		// A copy-on-write list can be added to and read from different threads without locking.
		List<String> urls = new CopyOnWriteArrayList<>();
		// Picasso refuses setSingletonInstance once a singleton exists. The private field is
		// cleared by reflection first, so each test can install its own recorder.
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		// The request transformer sees each request before it is sent and returns it unchanged, so
		// it only records the URI.
		Picasso.setSingletonInstance(new Picasso.Builder(app).requestTransformer(request -> {
			urls.add(String.valueOf(request.uri));
			return request;
		}).build());
		return urls;
	}

	@Test
	public void aStudentSeesTheirCardWithTheQrCode() throws Exception {
		List<String> images = imagesAsked(app);
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_profile_btn).performClick();
		Start.settle();
		Activity card = Start.next(home);
		assertEquals(ProfileActivity.class, card.getClass());
		List<String> texts = Start.texts(card);
		assertTrue(texts.toString(), texts.containsAll(List.of("Mi carné", "Ana Lucía Torres Quispe",
				"Ingeniería de Sistemas Computacionales", "N00123456")));
		assertTrue(images.toString(), images.containsAll(List.of("https://campus.example/photos/N00123456.jpg",
				"https://campus.example/codes/qr/N00123456.png")));
	}

	@Test
	public void aProfessorSeesTheQrCodeInPortraitAndTheBarCodeInLandscape() throws Exception {
		List<String> images = imagesAsked(app);
		Activity home = Start.next(LoginTest.professorLogin(app, "carlos.mendoza", "docente2024", true));
		home.findViewById(R.id.dash_profile_btn).performClick();
		Start.settle();
		Activity card = Start.next(home);
		assertEquals(ProfileProfessorActivity.class, card.getClass());
		assertTrue(Start.texts(card).containsAll(List.of("Perfil", "Carlos")));
		assertTrue(images.toString(), images.containsAll(List.of("https://campus.example/photos/P00045678.jpg",
				"https://campus.example/codes/qr/P00045678.png")));
		assertTrue(images.toString(), images.stream().noneMatch(url -> url.contains("/bar/")));

		images.clear();
		// "+land" adds the landscape qualifier to the current configuration. The card is reopened
		// from its own intent so the landscape layout is built, and the cleared list then holds
		// only that screen's requests.
		RuntimeEnvironment.setQualifiers("+land");
		Activity turned = Start.open(card.getIntent());
		Start.settle();
		assertTrue(Start.texts(turned).contains("Carlos"));
		assertTrue(images.toString(), images.contains("https://campus.example/codes/bar/P00045678.png"));
		assertTrue(images.toString(), images.stream().noneMatch(url -> url.contains("/qr/")));
	}
}
