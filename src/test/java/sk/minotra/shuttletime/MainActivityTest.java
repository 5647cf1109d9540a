package sk.minotra.shuttletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final ProxySelector SERVER = ProxySelector.getDefault();

	/** Starts the app as its host does and waits until the splash screen has made way for the main content. */
	static MainActivity start() throws InterruptedException {
		return waitForMain(Robolectric.buildActivity(MainActivity.class).setup()).get();
	}

	static ActivityController<MainActivity> waitForMain(ActivityController<MainActivity> controller) throws InterruptedException {
		for (int i = 0; i < 600 && controller.get().findViewById(R.id.drawer_layout) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return controller;
	}

	/** Makes the content server unreachable, as without a network. */
	static void goOffline() {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	@After
	public void goOnline() {
		ProxySelector.setDefault(SERVER);
	}

	static ListView list(MainActivity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static DrawerLayout drawers(MainActivity activity) {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	@Test
	public void splashMakesWayForTheListWithTheLeftDrawerOpen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(controller.get().findViewById(R.id.drawer_layout));

		MainActivity activity = waitForMain(controller).get();
		assertTrue(drawers(activity).isDrawerOpen(Gravity.LEFT));
		assertFalse(drawers(activity).isDrawerOpen(Gravity.RIGHT));
		assertNotNull(activity.findViewById(R.id.lvMainMenu));
	}

	@Test
	@Config(qualifiers = "sk")
	public void downloadsTheDeviceLanguageAndShowsItOfflineLater() throws Exception {
		assertEquals("Lekcia 1", text(list(start(), R.id.lvMainMenu).getChildAt(1), R.id.tvMainMenuItemLesson));
		assertEquals("sk", DataUtils.getDownloadedLanguage(RuntimeEnvironment.getApplication()));

		goOffline();
		assertEquals("Lekcia 2", text(list(start(), R.id.lvMainMenu).getChildAt(2), R.id.tvMainMenuItemLesson));
	}

	@Test
	@Config(qualifiers = "de")
	public void downloadsEnglishWhenTheDeviceLanguageIsNotListed() throws Exception {
		assertEquals("Lesson 1", text(list(start(), R.id.lvMainMenu).getChildAt(1), R.id.tvMainMenuItemLesson));
		assertEquals("en", DataUtils.getDownloadedLanguage(RuntimeEnvironment.getApplication()));
	}
}
