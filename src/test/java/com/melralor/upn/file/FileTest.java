/*
 * Logs a student in against a stub campus server, opens one course's file list and walks down
 * through a folder into a subfolder. It then checks that tapping a file leaves the app as a view
 * intent carrying the file's address. Setup clears the course and file models before the test so
 * the screens ask this server rather than reuse a list cached earlier in the same process, and
 * teardown stops the server that setup started.
 */
package com.melralor.upn.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseTest;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.file.model.FileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A course's files and folders: a folder opens its own list, a file opens. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

	/**
	 * Started anew for each test; every request the screens make during the test goes to it.
	 */
	private CampusServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = Start.startServer(0);
		// The models are singletons that outlive a test, so without clearing them a list left by
		// another test could be shown instead of this server's.
		CourseModel.getInstance().removeModel();
		FileModel.getInstance().removeModel();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aFolderOpensItsOwnListAndAFileIsHandedOn() {
		Activity detail = CourseTest.openCourse(CourseTest.studentHome(app, "ana.torres"), "Base de Datos");
		// The badge must read 1 before the list opens, so the notification check below shows that
		// opening the list is what marked it read.
		assertEquals("1", ((TextView) detail.findViewById(R.id.courses_badge_files)).getText().toString());
		detail.findViewById(R.id.coursedetail_files_btn).performClick();
		Activity files = Start.next(detail);
		assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("fil", "C1001", null));
		assertTrue(Start.texts(files).containsAll(List.of("Unidad 1: Modelo relacional", "Unidad 2: SQL", "Sílabo Base de Datos.pdf")));

		// Each folder tap replaces the list with that folder's contents instead of adding to it,
		// which is why the top-level syllabus is gone after the second tap.
		CourseTest.tapRow(files, R.id.file_list, "Unidad 1: Modelo relacional");
		CourseTest.tapRow(files, R.id.file_list, "Ejercicios");
		List<String> texts = Start.texts(files);
		assertTrue(texts.toString(), texts.containsAll(List.of("Ejercicios", "Práctica 1 - Enunciado.pdf")));
		assertFalse(texts.contains("Sílabo Base de Datos.pdf"));
		CourseTest.tapRow(files, R.id.file_list, "Práctica 1 - Enunciado.pdf");
		// The file is not shown inside the app; the test takes the intent the screen handed on and
		// checks that it asks to view the file's URL.
		Intent view = Start.handedOn(files);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://files.campus.example/C1001/practica-1.pdf", view.getDataString());
	}
}
