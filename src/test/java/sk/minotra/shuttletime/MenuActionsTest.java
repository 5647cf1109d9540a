/*
 * Tests the main activity's left-drawer and logo actions: the teacher manual download into the
 * files directory, the feedback mail chooser and the national rows for Slovak and Czech. The
 * manual is fetched in the background behind a progress dialog, so the tests wait for it to close
 * before checking the saved file and the started intent. breakOffNextDownload plays a TLS proxy
 * that cuts a response short, and goOnline restores the default proxy after each test.
 */
package sk.minotra.shuttletime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.minotra.shuttletime.MainActivityTest.assertLeftMenu;
import static sk.minotra.shuttletime.MainActivityTest.click;
import static sk.minotra.shuttletime.MainActivityTest.goThrough;
import static sk.minotra.shuttletime.MainActivityTest.start;
import static sk.minotra.shuttletime.MainActivityTest.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

	static Dialog openTeacherManual(MainActivity activity) {
		activity.findViewById(R.id.tvPDFBook).performClick();
		// The click must show a progress dialog at once; its closing is how the tests know the
		// download ended.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		return progress;
	}

	@Test
	public void teacherManualIsDownloadedOnceThenOpened() throws Exception {
		MainActivity activity = start();
		Dialog progress = openTeacherManual(activity);
		waitUntil(() -> !progress.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The manual is saved under a name carrying the language code, here en.
		File file = new File(activity.getFilesDir(), "teachermanual.en.pdf");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals("file://" + file.getPath(), intent.getDataString());
		// The saved copy must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/content/ShuttleTimeAPP/teachermanual.en.pdf")), Files.readAllBytes(file.toPath()));

		// Row 2 of the left drawer, Teacher manual, now opens the same saved file.
		click(activity, R.id.left_drawer, 2);
		assertEquals(intent.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@After
	public void goOnline() {
		ProxySelector.setDefault(MainActivityTest.SERVER);
	}

	static void readHead(InputStream in) throws IOException {
		// Each byte is shifted into the int, which keeps only the last four read; the loop stops
		// once they are CR LF CR LF, the blank line ending an HTTP head. It also stops when read
		// returns -1, which ORed in turns the whole int into -1.
		for (int last = 0; last != 0x0d0a0d0a && last != -1; ) {
			last = last << 8 | in.read();
		}
	}

	/** Answers the next request, through a proxy that speaks for the content server, with a body that breaks off. */
	static void breakOffNextDownload() throws Exception {
		// Server key material from a PKCS12 store lets the thread below answer as the TLS end of
		// the content server.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/tls/server.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 takes any free local port, which goThrough below then routes to.
		ServerSocket proxy = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket server = proxy; Socket tunnel = server.accept()) {
				// The first head is the client's tunnel request to the proxy, and the bare 200
				// reply opens the tunnel.
				readHead(tunnel.getInputStream());
				tunnel.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
				// Wraps the tunnel in TLS without closing it along with the wrapper;
				// setUseClientMode(false) makes this side the server in the handshake.
				SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, null, tunnel.getPort(), false);
				socket.setUseClientMode(false);
				readHead(socket.getInputStream());
				// The chunk header announces 0x400, that is 1024 bytes, but only the four bytes of
				// %PDF follow before the socket closes, so the body breaks off mid-chunk.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF".getBytes());
				socket.close();
			} catch (IOException e) {
			}
		}).start();
		// An empty name matches every path, so all requests go through this proxy.
		goThrough("", proxy.getLocalPort());
	}

	@Test
	public void teacherManualBrokenOffIsNotKept() throws Exception {
		MainActivity activity = start();
		breakOffNextDownload();
		Dialog progress = openTeacherManual(activity);
		waitUntil(() -> !progress.isShowing());
		// The broken-off download ends in an alert and leaves no partial file behind.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(new File(activity.getFilesDir(), "teachermanual.en.pdf").exists());
	}

	@Test
	@Config(qualifiers = "sk")
	public void teacherManualMissingOnTheServerShowsItsMessage() throws Exception {
		MainActivity activity = start();
		Dialog progress = openTeacherManual(activity);
		waitUntil(() -> !progress.isShowing());
		assertEquals("File not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new File(activity.getFilesDir(), "teachermanual.sk.pdf").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelledTeacherManualDownloadLeavesNoFileAndOpensNothing() throws Exception {
		MainActivity activity = start();
		List<Runnable> background = new ArrayList<>();
		// Background tasks are queued instead of run, so the download cannot begin before the
		// dialog is cancelled.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		openTeacherManual(activity).cancel();
		// Idling first lets the cancellation be handled on the main thread; only then is the
		// queued download run, and idling again delivers its outcome.
		shadowOf(Looper.getMainLooper()).idle();
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(activity.getFilesDir(), "teachermanual.en.pdf").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static String feedbackAddress(MainActivity activity, int position) {
		click(activity, R.id.left_drawer, position);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// Feedback wraps a SENDTO intent in a chooser titled Send feedback; the helper returns
		// that intent's mailto data.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		return send.getDataString();
	}

	static String website(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void logoOpensTheWebsiteAndFeedbackGoesToTheDefaultAddress() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.ivBWF).performClick();
		assertEquals(MainActivity.BWF_WEBSITE, website(activity));
		// In the five-row default menu Feedback is row 4, and its address carries the feedback
		// subject as a query.
		assertEquals("mailto:feedback@federation.example?subject=Shuttle Time App: Feedback", feedbackAddress(activity, 4));
	}

	/** The Slovak and Czech menus add their national federation's website after the first item. */
	static void assertNationalMenu(String label, String website, String address) throws Exception {
		MainActivity activity = start();
		// The national row sits at position 1, which pushes Feedback down to row 5.
		assertLeftMenu(activity, "Federation website", label, "Shuttle Time", "Teacher manual", "Continue teaching", "Feedback");
		click(activity, R.id.left_drawer, 1);
		assertEquals(website, website(activity));
		// Only the address before the query is compared, so the subject is not checked here.
		assertTrue(feedbackAddress(activity, 5).startsWith("mailto:" + address + "?"));
	}

	@Test
	@Config(qualifiers = "sk")
	public void slovakMenuOpensSZBeAndMailsItsAddress() throws Exception {
		assertNationalMenu("SZBe", MainActivity.BWF_WEBSITE_SZBE, "feedback@national-sk.example");
	}

	@Test
	@Config(qualifiers = "cs")
	public void czechMenuOpensCBaSAndMailsItsAddress() throws Exception {
		assertNationalMenu("ČBaS", MainActivity.BWF_WEBSITE_CBAS, "feedback@national-cz.example");
	}
}
