/*
 * Exercises the main activity under Robolectric against the content server, with static helpers
 * reused by the other test classes. start and waitForMain build the activity and pump the main
 * looper until the splash gives way to the drawer layout; list, click and text reach list rows.
 * goOffline and goThrough replace the JVM-wide default ProxySelector to cut off or reroute
 * requests, and goOnline restores it after each test. The tests cover language choice, offline
 * reuse of saved data, the lists and drawers, sponsor banners, the back and menu keys, and
 * recreation.
 */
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
import java.util.function.BooleanSupplier;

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

	/**
	 * Captured at class load, before any test swaps the selector, so goOnline can restore direct
	 * access to the server.
	 */
	static final ProxySelector SERVER = ProxySelector.getDefault();

	/** Starts the app as its host does and waits until the splash screen has made way for the main content. */
	static MainActivity start() throws InterruptedException {
		return waitForMain(Robolectric.buildActivity(MainActivity.class).setup()).get();
	}

	static ActivityController<MainActivity> waitForMain(ActivityController<MainActivity> controller) throws InterruptedException {
		// drawer_layout is absent while the splash shows, so its appearance marks the main content
		// being in place.
		waitUntil(() -> controller.get().findViewById(R.id.drawer_layout) != null);
		return controller;
	}

	/** Runs the main looper until what a background task hands it back makes the condition true. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 600 times with a 50 ms real sleep between, about 30 seconds in all, running
		// main-looper work each round so results from background threads can land. If the
		// condition never holds it returns without failing, leaving that to the caller's
		// assertions.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final 100 ms of looper time lets tasks posted with a short delay after the condition
		// turned true run as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Makes the content server unreachable, as without a network. */
	static void goOffline() {
		// Every path ends with the empty string, so this reroutes every request.
		goOffline("");
	}

	/** Makes the files whose path ends with the given name unreachable. */
	static void goOffline(String file) {
		// Matching requests are sent to a proxy on loopback port 9 instead of straight to the
		// server.
		goThrough(file, 9);
	}

	/** Sends the requests for the files whose path ends with the given name through the proxy on this port. */
	static void goThrough(String file, int port) {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only the URI path is matched, so a name like languages.xml picks out one request
				// while all others still go direct.
				return Collections.singletonList(uri.getPath().endsWith(file) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	@After
	public void goOnline() {
		// Runs after each test so a proxy set in one test does not carry into the next.
		ProxySelector.setDefault(SERVER);
	}

	static ListView list(MainActivity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Populating through the shadow creates the row views, so getChildAt returns rows without
		// a layout pass.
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
		// Under the sk qualifier the Slovak lesson names appear and sk is recorded as the
		// downloaded language.
		assertEquals("Lekcia 1", text(list(start(), R.id.lvMainMenu).getChildAt(1), R.id.tvMainMenuItemLesson));
		assertEquals("sk", DataUtils.getDownloadedLanguage(RuntimeEnvironment.getApplication()));

		// With the server cut off, a new start must still list the lessons from the saved Slovak
		// document.
		goOffline();
		assertEquals("Lekcia 2", text(list(start(), R.id.lvMainMenu).getChildAt(2), R.id.tvMainMenuItemLesson));
	}

	@Test
	@Config(qualifiers = "de")
	public void downloadsEnglishWhenTheDeviceLanguageIsNotListed() throws Exception {
		assertEquals("Lesson 1", text(list(start(), R.id.lvMainMenu).getChildAt(1), R.id.tvMainMenuItemLesson));
		assertEquals("en", DataUtils.getDownloadedLanguage(RuntimeEnvironment.getApplication()));
	}

	@Test
	@Config(qualifiers = "de")
	public void failedDownloadsFallBackToEnglishAndKeepTheSavedData() throws Exception {
		goOffline("languages.xml");
		assertEquals("Lesson 1", text(list(start(), R.id.lvMainMenu).getChildAt(1), R.id.tvMainMenuItemLesson));

		// The English file is blocked on this second start, yet the document saved by the first
		// start must still load.
		goOffline("shuttletime.en.xml");
		start();
		assertNotNull(DataUtils.loadDataDocument(RuntimeEnvironment.getApplication(), "en"));
	}

	@Test
	public void continueTeachingWithoutDataLeavesTheEmptyList() throws Exception {
		goOffline();
		ActivityController<MainActivity> controller = waitForMain(Robolectric.buildActivity(MainActivity.class).setup());
		// Continue teaching with no data leaves the main list with only its header row.
		click(controller.get(), R.id.left_drawer, 3);
		assertEquals(1, list(controller.get(), R.id.lvMainMenu).getChildCount());
		controller.destroy();
	}

	static void click(MainActivity activity, int listId, int position) {
		ListView list = list(activity, listId);
		// performItemClick calls the item listener as a tap would; idling afterwards runs whatever
		// the listener posted to the main looper.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheHeaderImageThenEachLesson() throws Exception {
		ListView list = list(start(), R.id.lvMainMenu);
		// One header row with the image, then one row per lesson: two lessons give three children.
		assertEquals(3, list.getChildCount());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.ivMainMenuItemImage)).getDrawable());
		assertEquals("Lesson 2", text(list.getChildAt(2), R.id.tvMainMenuItemLesson));
		assertEquals("Serving", text(list.getChildAt(2), R.id.tvMainMenuItemCaption));
	}

	static void assertLeftMenu(MainActivity activity, String... labels) {
		ListView list = list(activity, R.id.left_drawer);
		assertEquals(labels.length, list.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(list.getChildAt(i), R.id.tvLeftMenuItemLabel));
			assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.ivLeftMenuItemImage)).getDrawable());
		}
	}

	@Test
	public void leftDrawerItemsRunTheirActionAndCloseTheDrawer() throws Exception {
		MainActivity activity = start();
		// This is the default-locale menu; other tests click by these positions, such as 3 for
		// Continue teaching and 4 for Feedback.
		assertLeftMenu(activity, "Federation website", "Shuttle Time", "Teacher manual", "Continue teaching", "Feedback");
		assertEquals("Lesson plans", text(list(activity, R.id.left_drawer).getChildAt(1), R.id.tvLeftMenuItemDescription));

		click(activity, R.id.left_drawer, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MainActivity.BWF_WEBSITE, intent.getDataString());
		assertFalse(drawers(activity).isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void rightDrawerListsTheLessons() throws Exception {
		ListView list = list(start(), R.id.right_drawer);
		// The right drawer has no header row, so two lessons give two children.
		assertEquals(2, list.getChildCount());
		assertEquals("Lesson 1", text(list.getChildAt(0), R.id.tvMainMenuItemLesson));
		assertEquals("Serving", text(list.getChildAt(1), R.id.tvMainMenuItemCaption));
	}

	static void assertBanners(MainActivity activity) {
		ViewAnimator banners = (ViewAnimator) activity.findViewById(R.id.banner_frame);
		// Exactly two banner images, each with a decoded bitmap behind it.
		assertEquals(2, banners.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertNotNull(((BitmapDrawable) ((ImageView) banners.getChildAt(i)).getDrawable()).getBitmap());
		}
	}

	@Test
	public void sponsorBannersRotateAndAreKeptForOfflineStarts() throws Exception {
		MainActivity activity = start();
		assertBanners(activity);
		ViewAnimator banners = (ViewAnimator) activity.findViewById(R.id.banner_frame);
		assertEquals(0, banners.getDisplayedChild());
		// After a little over five seconds of wall time and a looper run, the second banner must
		// be displayed.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, banners.getDisplayedChild());
		// The sponsor list and both images are kept in the files directory; the offline start
		// below builds the banners from them.
		for (String name : new String[] { DataUtils.FILENAME_SPONSORS_XML, "sponsor1.png", "sponsor2.png" }) {
			assertTrue(name, new File(activity.getFilesDir(), name).exists());
		}

		goOffline();
		assertBanners(start());
	}

	@Test
	public void backOnTheListAsksBeforeClosing() throws Exception {
		MainActivity activity = start();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to close Shuttle Time?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and keeps the activity running; the positive
		// button below finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuKeyTogglesTheLeftDrawer() throws Exception {
		MainActivity activity = start();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The left drawer is open after start, so the first menu press closes it and the second
		// opens it again.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(drawers(activity).isDrawerOpen(Gravity.LEFT));
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertTrue(drawers(activity).isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void recreatingShowsNoSplashAndKeepsTheBanners() throws Exception {
		ActivityController<MainActivity> controller = waitForMain(Robolectric.buildActivity(MainActivity.class).setup());
		// After recreate the list is there at once, with no wait for a splash, and both banners
		// are back.
		controller.recreate();
		assertNotNull(controller.get().findViewById(R.id.lvMainMenu));
		assertBanners(controller.get());
	}
}
