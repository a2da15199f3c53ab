package com.telmetec;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/** The update check as DateNote starts it; the JVM's http proxy (see pom.xml) is this port. */
@RunWith(RobolectricTestRunner.class)
public class VersionedTest {
	private static final int PORT = Integer.parseInt(System.getProperty("http.proxyPort"));

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** runs the main looper until the condition holds or the time is up (real time: the host fakes the clock) */
	private static boolean await(long millis, BooleanSupplier done) {
		for (long waited = 0; waited < millis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			LockSupport.parkNanos(20000000L);
		}
		return false;
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		File data = folder.getRoot();
		Files.write(new File(data, "versions.txt").toPath(), "com.telmetec 1\ncom.telmetec 3\n".getBytes());
		byte[] apk = new byte[5000];
		new Random(7).nextBytes(apk);
		Files.write(new File(data, "fwpNote.rar").toPath(), apk);
		HttpServer server = UpdateServer.start(PORT, data);
		try {
			DateNote a = Robolectric.buildActivity(DateNote.class).setup().get();
			assertTrue(await(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本！", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			Intent[] installer = new Intent[1];
			assertTrue(await(5000, () -> (installer[0] = shadowOf(a).getNextStartedActivity()) != null));
			File downloaded = new File(Environment.getExternalStorageDirectory(), "download/fwpNote.rar");
			assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
			assertEquals(Uri.fromFile(downloaded), installer[0].getData());
			assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noDialogForAnEqualGarbledOrEmptyAnswer() throws Exception {
		for (String answer : new String[] { "{\"versionCode\":1}", "<html>502 Bad Gateway</html>", "" }) {
			CountDownLatch asked = new CountDownLatch(1);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", exchange -> {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
				asked.countDown();
			});
			server.start();
			try {
				Robolectric.buildActivity(DateNote.class).setup();
				assertTrue(asked.await(5, SECONDS));
				assertFalse(answer, await(1000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
			} finally {
				server.stop(0);
			}
		}
	}
}
