/*
 * Drives lesson screens through the main activity's list and drawers, and through ActivityLesson,
 * using MainActivityTest's helpers to start the app and click list rows. The tests check captions,
 * part and block rows, video intents and tick boxes kept in shared preferences. They also cover
 * the continue-teaching jump, back navigation and recreation. part and checkBox index the children
 * of llLessonContent, so position 0 is the first part of whichever lesson is shown.
 */
package sk.minotra.shuttletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.minotra.shuttletime.MainActivityTest.click;
import static sk.minotra.shuttletime.MainActivityTest.drawers;
import static sk.minotra.shuttletime.MainActivityTest.start;
import static sk.minotra.shuttletime.MainActivityTest.text;
import static sk.minotra.shuttletime.MainActivityTest.waitForMain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	static View part(MainActivity activity, int index) {
		return ((LinearLayout) activity.findViewById(R.id.llLessonContent)).getChildAt(index);
	}

	static CheckBox checkBox(MainActivity activity, int part) {
		return (CheckBox) part(activity, part).findViewById(R.id.chbLessonPartComplete);
	}

	@Test
	public void showsALessonFromTheListAndFromTheRightDrawer() throws Exception {
		MainActivity activity = start();
		click(activity, R.id.lvMainMenu, 0);
		// Row 0 of the main list is the header image, not a lesson, so clicking it opens no lesson
		// view.
		assertNull(activity.findViewById(R.id.svLesson));

		click(activity, R.id.lvMainMenu, 1);
		assertEquals("Lesson 1", text(activity.getWindow().getDecorView(), R.id.tvLessonCaption));
		assertEquals("Grips and the ready position", text(activity.getWindow().getDecorView(), R.id.tvLessonDescription));
		assertEquals("Warm up", text(part(activity, 0), R.id.tvLessonPartCaption));
		TextView block = (TextView) part(activity, 0).findViewById(R.id.tvBlockContent);
		assertEquals("Get the whole class moving.\nKeep it light.", block.getText().toString());
		// The block text keeps exactly one StyleSpan, so its styling reaches the view instead of
		// being flattened to plain text.
		assertEquals(1, ((Spanned) block.getText()).getSpans(0, block.length(), StyleSpan.class).length);
		// The second part has no video, and its play icon is hidden while still taking its space.
		assertEquals(View.INVISIBLE, part(activity, 1).findViewById(R.id.ivPlayVideo).getVisibility());
		part(activity, 0).findViewById(R.id.ivPlayVideo).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://video.example/warmup", video.getDataString());

		// The left drawer is open after start, so it is closed first to show that the lesson's
		// menu icon is what opens it.
		drawers(activity).closeDrawer(Gravity.LEFT);
		activity.findViewById(R.id.ivLessonMenu).performClick();
		assertTrue(drawers(activity).isDrawerOpen(Gravity.LEFT));
		activity.findViewById(R.id.ivLessonMenuRight).performClick();
		assertTrue(drawers(activity).isDrawerOpen(Gravity.RIGHT));

		// Right-drawer rows have no header, so position 1 is the second lesson; picking it also
		// closes that drawer.
		click(activity, R.id.right_drawer, 1);
		assertEquals("Lesson 2", text(activity.getWindow().getDecorView(), R.id.tvLessonCaption));
		assertFalse(drawers(activity).isDrawerOpen(Gravity.RIGHT));
	}

	@Test
	public void partCheckBoxIsSavedAndShownAgain() throws Exception {
		MainActivity activity = start();
		SharedPreferences saved = activity.getSharedPreferences(MainActivity.CHECKBOX_PREFERENCES, 0);
		click(activity, R.id.lvMainMenu, 1);
		checkBox(activity, 1).performClick();
		// The preference key is the lesson name, a dot and the part caption, here part 1 of Lesson
		// 1.
		assertTrue(saved.getBoolean("Lesson 1.Forehand grip", false));

		activity.onBackPressed();
		click(activity, R.id.lvMainMenu, 1);
		assertTrue(checkBox(activity, 1).isChecked());
		assertFalse(checkBox(activity, 0).isChecked());

		// A fresh activity reads the same preferences, so the tick survives; unticking then stores
		// false, read with a true default so a missing key would fail.
		activity = start();
		click(activity, R.id.lvMainMenu, 1);
		assertTrue(checkBox(activity, 1).isChecked());
		checkBox(activity, 1).performClick();
		assertFalse(saved.getBoolean("Lesson 1.Forehand grip", true));
	}

	/**
	 * Left-drawer row 3 is Continue teaching; the helper returns how far the opened lesson is
	 * scrolled.
	 */
	static int continueTeaching(MainActivity activity) {
		click(activity, R.id.left_drawer, 3);
		return ((ScrollView) activity.findViewById(R.id.svLesson)).getScrollY();
	}

	@Test
	public void continueTeachingOpensThePartAfterTheLastTickedOne() throws Exception {
		MainActivity activity = start();
		assertEquals(0, continueTeaching(activity));
		assertEquals("Lesson 1", text(activity.getWindow().getDecorView(), R.id.tvLessonCaption));

		// Part 1 is the last part of Lesson 1, so ticking it moves the jump on to the top of
		// Lesson 2.
		checkBox(activity, 1).performClick();
		assertEquals(0, continueTeaching(activity));
		assertEquals("Lesson 2", text(activity.getWindow().getDecorView(), R.id.tvLessonCaption));

		// This ticks part 1 of Lesson 2, so the next jump opens Lesson 2 scrolled down to the part
		// after it.
		checkBox(activity, 1).performClick();
		assertTrue(continueTeaching(activity) > 0);
		assertEquals("Lesson 2", text(activity.getWindow().getDecorView(), R.id.tvLessonCaption));
	}

	@Test
	public void backFromALessonAndLessonPlansShowTheListAlone() throws Exception {
		MainActivity activity = start();
		FrameLayout content = (FrameLayout) activity.findViewById(R.id.content_frame);
		click(activity, R.id.lvMainMenu, 2);
		activity.onBackPressed();
		assertEquals(1, content.getChildCount());
		assertNull(activity.findViewById(R.id.svLesson));

		// Row 1 of the left drawer, the lesson plans, must also leave the list as the frame's only
		// child.
		click(activity, R.id.left_drawer, 1);
		assertEquals(1, content.getChildCount());
	}

	@Test
	@Config(qualifiers = "de")
	public void recreatingShowsTheSameLessonAgain() throws Exception {
		// Without data of its own the de locale gets English, and the shown lesson must come back
		// after recreate.
		ActivityController<MainActivity> controller = waitForMain(Robolectric.buildActivity(MainActivity.class).setup());
		click(controller.get(), R.id.lvMainMenu, 2);
		controller.recreate();
		assertEquals("Lesson 2", text(controller.get().getWindow().getDecorView(), R.id.tvLessonCaption));
	}

	@Test
	public void activityLessonShowsPartsWithTheirBlocks() throws Exception {
		// start() runs first so the main activity downloads and saves the English document that
		// ActivityLesson reads by language.
		start();
		Intent intent = new Intent().putExtra(ActivityLesson.PARAM_LESSON_NAME, "Lesson 1").putExtra(ActivityLesson.PARAM_LESSON_LANGUAGE, "en");
		ActivityLesson activity = Robolectric.buildActivity(ActivityLesson.class, intent).setup().get();
		View window = activity.getWindow().getDecorView();
		assertEquals("Lesson 1", text(window, R.id.tvActivityLessonName));
		assertEquals("Grips and the ready position", text(window, R.id.tvActivityLessonCaption));

		LinearLayout content = (LinearLayout) activity.findViewById(R.id.llLessonContent);
		String[] rows = { "Warm up", "Goal", "Equipment", "Forehand grip", "Teaching" };
		assertEquals(rows.length, content.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			// Part rows sit at 0 and 3 with their blocks after them, so i % 3 == 0 picks the part
			// header id: i = 3 gives Forehand grip, while i = 1 and 2 read the block headers Goal
			// and Equipment.
			TextView header = (TextView) content.getChildAt(i).findViewById(i % 3 == 0 ? R.id.tvPartHeader : R.id.tvBlockHeader);
			assertEquals(rows[i], header.getText().toString());
		}
		// The Forehand grip part has no video button at all, while the warm-up button opens its
		// video link.
		assertNull(content.getChildAt(3).findViewById(R.id.ibPartVideo));
		content.getChildAt(0).findViewById(R.id.ibPartVideo).performClick();
		assertEquals("http://video.example/warmup", shadowOf(activity).getNextStartedActivity().getDataString());

		intent.putExtra(ActivityLesson.PARAM_LESSON_LANGUAGE, "sk");
		activity = Robolectric.buildActivity(ActivityLesson.class, intent).setup().get();
		// No Slovak document was saved in this run, so the same lesson name in that language
		// yields no content rows.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.llLessonContent)).getChildCount());
	}
}
