/*
 * Tests DateNote's update check against a local HTTP server on the JVM's proxy port. When the
 * server reports a higher version code, a dialog offers the upgrade, and accepting it downloads
 * the file to external storage and starts the package installer on it. A failed download gives a
 * toast and leaves no notification. An answer with the same code, an HTML page or an empty body
 * gives no dialog. Each test starts and stops its own server, and await() polls because the
 * answers arrive asynchronously.
 */
package com.telmetec;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/** The update check as DateNote starts it; the JVM's http proxy (see pom.xml) is this port. */
@RunWith(RobolectricTestRunner.class)
public class VersionedTest {
	/**
	 * All app requests go through the JVM proxy, so the test servers listen on that port.
	 */
	private static final int PORT = Integer.parseInt(System.getProperty("http.proxyPort"));

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** runs the main looper until the condition holds or the time is up (real time: the host fakes the clock) */
	private static boolean await(long millis, BooleanSupplier done) {
		// Polls every 20 ms of real time, draining the main looper first so that callbacks posted
		// there run before the check; returns false after millis.
		for (long waited = 0; waited < millis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			LockSupport.parkNanos(20000000L);
		}
		return false;
	}

	/** the update server, holding version 3 of the app (installed: 1) */
	private HttpServer serveVersion3() throws Exception {
		// The server answers with the highest code for the package, 3, which is above the
		// installed 1.
		Files.write(new File(folder.getRoot(), "versions.txt").toPath(), "com.telmetec 1\ncom.telmetec 3\n".getBytes());
		return UpdateServer.start(PORT, folder.getRoot());
	}

	/** DateNote starts, offers the newer version, and the user accepts */
	private static DateNote acceptUpgrade() {
		DateNote a = Robolectric.buildActivity(DateNote.class).setup().get();
		// Waits up to 5 seconds for the update dialog.
		assertTrue(await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return a;
	}

	private void upgrade() throws Exception {
		// A fixed seed gives the same bytes on every run, for the downloaded-content check.
		byte[] apk = new byte[5000];
		new Random(7).nextBytes(apk);
		Files.write(new File(folder.getRoot(), "fwpNote.rar").toPath(), apk);
		HttpServer server = serveVersion3();
		try {
			DateNote a = acceptUpgrade();
			// A one-element array lets the lambda hand back the intent it found.
			Intent[] installer = new Intent[1];
			assertTrue(await(5000, () -> (installer[0] = shadowOf(a).getNextStartedActivity()) != null));
			// The download lands in download/ on external storage, and the installer is asked to
			// view that file as an APK.
			File downloaded = new File(Environment.getExternalStorageDirectory(), "download/fwpNote.rar");
			assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
			assertEquals(Uri.fromFile(downloaded), installer[0].getData());
			assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		} finally {
			// Stopping the server frees the port for the next test's server.
			server.stop(0);
		}
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		upgrade();
	}

	@Test
	public void aDeviceWithoutMobileRadioUpgradesToo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes the mobile network entry, so the upgrade path must work without it.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		upgrade();
	}

	@Test
	public void aFailedDownloadIsShownAndItsNotificationCleared() throws Exception {
		HttpServer server = serveVersion3(); // without the file: the download gets a 404
		try {
			acceptUpgrade();
			assertTrue(await(5000, () -> ShadowToast.getTextOfLatestToast() != null));
			// The error toast starts with the app name and the words for a failed download.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("日历记事 下载失败："));
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noDialogForAnEqualGarbledOrEmptyAnswer() throws Exception {
		// Version 1 equals the installed version, and the other two answers can't be read as a
		// version.
		for (String answer : new String[] { "{\"versionCode\":1}", "<html>502 Bad Gateway</html>", "" }) {
			CountDownLatch asked = new CountDownLatch(1);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", exchange -> {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				// A length of -1 tells HttpServer there is no body, while 0 would mean a chunked
				// body.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
				// Counted down after answering, so the test knows the check reached the server.
				asked.countDown();
			});
			server.start();
			try {
				Robolectric.buildActivity(DateNote.class).setup();
				assertTrue(asked.await(5, SECONDS));
				// Runs the looper for a second expecting no dialog; the answer text is the failure
				// message.
				assertFalse(answer, await(1000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
			} finally {
				server.stop(0);
			}
		}
	}
}
