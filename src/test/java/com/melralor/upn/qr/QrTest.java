/*
 * Tests the QR attendance reader: a student opens it from the dashboard, preview frames are fed to
 * the camera and the decoded text is posted to the stub server. The first test builds the camera
 * path itself. It declares a back camera and gives the reader's SurfaceView a holder with a real
 * Surface so the camera manager opens and starts preview. It then pushes frames through the shadow
 * camera's preview callback. The other tests present a code through Start.showQr and check a
 * refused code and an unreachable server.
 */
package com.melralor.upn.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melralor.upn.publicinfo.LoginTest;
import com.melralor.stubs.CampusServer;
import com.melralor.stubs.Start;
import com.melralor.upn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/** QR attendance: the camera's preview frames are decoded and the text read is sent. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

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

	@Test
	public void aStudentScansTheSessionsCodeAndTheAttendanceIsRegistered() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Registers a back-facing camera at index 0 with orientation 90 as the camera the manager
		// finds when it opens one.
		ShadowCamera.addCameraInfo(0, back);
		shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);

		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_qr_btn).performClick();
		Start.settle();
		Activity qr = Start.next(home);
		assertEquals(QrActivity.class, qr.getClass());

		// the window gives the reader its surface: the camera opens and its preview starts
		QRCodeReaderView reader = qr.findViewById(R.id.qrdecoderview);
		ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(reader).getFakeSurfaceHolder();
		Surface surface = new Surface(new SurfaceTexture(0));
		// The proxy answers getSurface with a Surface backed by a SurfaceTexture and forwards
		// every other method to the fake holder. This gives the camera preview a real surface to
		// bind.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
		for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
			callback.surfaceCreated(holder);
			// These are the callbacks the reader registered. They are called in the order a window
			// uses, surfaceCreated then surfaceChanged at 480 by 640, after which the preview must
			// be running.
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
		}
		// The manager keeps its opened camera in a private field, read by reflection to reach its
		// shadow.
		Field opened = CameraManager.class.getDeclaredField("camera");
		opened.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) opened.get(reader.getCameraManager()));
		assertTrue(camera.isPreviewing());
		Camera.Size size = reader.getCameraManager().getPreviewSize();

		// a frame without a code decodes nothing and the reader goes on
		byte[] blank = Start.qrFrame(size.width, size.height, null);
		for (int i = 0; i < 3; i++) {
			camera.invokePreviewCallback(blank);
			Start.settle();
		}
		assertTrue(server.list("attendanceRecords").isEmpty());
		assertTrue(camera.isPreviewing());

		// the camera goes on sending frames; the reader takes one whenever it is free
		byte[] code = Start.qrFrame(size.width, size.height, "UPN-ASIS-C1001-S08");
		// Sends up to 20 frames, stopping at the first stored record. A single frame may be
		// skipped while the reader is busy.
		for (int i = 0; i < 20 && server.list("attendanceRecords").isEmpty(); i++) {
			camera.invokePreviewCallback(code);
			Start.settle();
		}
		assertEquals("Asistencia registrada: Base de Datos, sesión 8 (Lima Centro, aula B-301).", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> taken = server.list("attendanceRecords");
		assertEquals(1, taken.size());
		assertEquals("N00123456", taken.get(0).get("userId"));
		assertEquals("UPN-ASIS-C1001-S08", taken.get(0).get("code"));
		assertFalse(qr.isFinishing());
		// the reader stays open and previews again for the next code
		assertTrue(camera.isPreviewing());
	}

	@Test
	public void aCodeTheServerRefusesShowsItsMessageAndClosesTheReader() {
		shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_qr_btn).performClick();
		Start.settle();
		Activity qr = Start.next(home);
		Start.showQr(qr, "UPN-ASIS-C9999-S01");
		assertEquals("El código QR leído no corresponde a ninguna sesión ni evento del campus.", ShadowToast.getTextOfLatestToast());
		assertTrue(qr.isFinishing());
	}

	@Test
	public void afterANetworkErrorTheReaderPreviewsAndScansAgain() throws Exception {
		shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
		Activity home = LoginTest.samlLogin(app, "3", "student", "ana.torres");
		home.findViewById(R.id.dash_qr_btn).performClick();
		Start.settle();
		Activity qr = Start.next(home);
		// Stopping the server makes the post fail. The reader must be previewing again afterwards,
		// and a new server started in its place records the same code.
		server.stop();
		Start.showQr(qr, "UPN-ASIS-C1001-S08");
		QRCodeReaderView reader = qr.findViewById(R.id.qrdecoderview);
		Field opened = CameraManager.class.getDeclaredField("camera");
		opened.setAccessible(true);
		assertTrue(shadowOf((Camera) opened.get(reader.getCameraManager())).isPreviewing());

		server = Start.startServer(0);
		Start.showQr(qr, "UPN-ASIS-C1001-S08");
		assertEquals(1, server.list("attendanceRecords").size());
	}
}
