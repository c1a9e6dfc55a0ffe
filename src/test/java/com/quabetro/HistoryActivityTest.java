/*
 * Tests HistoryActivity opened from Settings. Rows list my posts newest first, each with its
 * audience, votes and countdown. A stopped post shows "Finished" and its erase control, and
 * tapping a row opens the Timer screen that matches the post's picture count (the last argument of
 * Backend.post) with its time left. Erasing, by one row's control or by the checked rows, is
 * verified against the server's history. The later tests hold back AsyncTask work through
 * ShadowPausedAsyncTask so that reloads can be made to race with layout and teardown.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quabetro.tabs.MainTabActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** History, from Settings. */
@RunWith(QuabetroTestRunner.class)
public class HistoryActivityTest {

	/**
	 * Reads a view's text inside the visible row at the given index.
	 */
	private static String text(ListView lv, int row, int id) {
		return Ui.text(lv.getChildAt(row), id);
	}

	@Test
	public void listsMyPostsOpensOneRefreshesAndErasesChecked() throws Exception {
		String me = Backend.newUser("Ann"), helper = Backend.newUser("Hal");
		String all = Backend.postId(Backend.post(me, "all", "0-1-0-0", "h7", "c", 1));
		Backend.call("http://server.example/stoptimer.php?postid=" + all + "&userid=" + me);
		String mine = Backend.postId(Backend.post(me, helper, "0-1-0-0", "h7", "c", 2));
		Activity history = Ui.launch(Ui.fromSettings(me, R.id.setting_btn_history));
		ListView lv = Ui.rows(history, 2);
		// newest first: the helpers' post runs, the other one was stopped
		assertEquals("helpers", text(lv, 0, R.id.history_view_whoTV));
		assertEquals("0/1", text(lv, 0, R.id.textView_helpervote));
		// With just under an hour left on the helpers' post, the countdown starts "0 : 0  : 59  :
		// 5".
		assertTrue(text(lv, 0, R.id.textView_timmer).startsWith("0 : 0  : 59  : 5"));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.textView_erase).getVisibility());
		assertEquals("all", text(lv, 1, R.id.history_view_whoTV));
		// An everybody post shows a bare vote count, not votes/helpers.
		assertEquals("0", text(lv, 1, R.id.textView_helpervote));
		assertEquals("Finished", text(lv, 1, R.id.textView_timmer));
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.textView_erase).getVisibility());

		// After the helper votes, the refresh icon reloads the list until row 0 shows 1/1.
		Backend.vote(mine, helper, 2, 1);
		MainTabActivity.imgview_refresh1.performClick();
		Ui.waitUntil("helper's vote", () -> lv.getChildCount() == 2 && "1/1".equals(text(lv, 0, R.id.textView_helpervote)));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Row 0 was posted with 2 pictures, so it opens TimerTwoPicActivity.
		Intent timer = Ui.next(TimerTwoPicActivity.class);
		assertEquals(mine, timer.getStringExtra("post_id"));
		Activity screen = Ui.launch(timer);
		assertEquals("1/1", Ui.text(screen, R.id.activity_timer_twopic_tv_votes));

		// Row 1 is the stopped everybody post; erase-selected removes it here and on the server.
		Ui.check(lv, 1);
		history.findViewById(R.id.textView_erase_selectedTV).performClick();
		Ui.rows(history, 1);
		assertEquals("helpers", text(lv, 0, R.id.history_view_whoTV));
		String left = Backend.call("http://api.example/history.php?userid=" + me);
		assertTrue(left.contains("\"post_id\":\"" + mine + "\""));
		assertFalse(left.contains("\"post_id\":\"" + all + "\""));
		// Once the clock runs past the hour, the remaining post also shows Finished and its erase
		// control.
		Ui.idleFor(3600);
		assertEquals("Finished", text(lv, 0, R.id.textView_timmer));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.textView_erase).getVisibility());

		// after a reload the row left gets its own time left, not an erased row's; erasing all empties the list
		Backend.post(me, helper, "0-0-45-0", "scarf", "c", 3);
		Backend.post(me, "all", "1-2-0-0", "boots", "c", 1);
		MainTabActivity.imgview_refresh1.performClick();
		// Newest first: boots (1 picture), scarf (45 minutes, 3 pictures), mine; ticking 0 and 2
		// leaves scarf alone.
		Ui.rows(history, 3);
		Ui.check(lv, 0);
		Ui.check(lv, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		history.findViewById(R.id.textView_erase_selectedTV).performClick();
		Ui.rows(history, 1);
		// Ten opens, 300 ms apart, must each report between 40 and 45 minutes, proving the row
		// uses scarf's timer and not an erased row's.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			long ms = (Long) Ui.next(TimerThreePicActivity.class).getSerializableExtra("remainingTime");
			assertTrue(ms + " ms", ms <= 45 * 60000 && ms > 40 * 60000);
		}
		Ui.check(lv, 0);
		history.findViewById(R.id.textView_erase_selectedTV).performClick();
		// Erasing the last row empties the list and shows the empty message.
		Ui.toast("You have no posts yet");
		assertEquals(0, lv.getChildCount());
	}

	/** One erased post leaves the other rows' ticks and times left; offline or server down, erasing does no harm; leaving stops all. */
	@Test
	public void erasingOnePostAndLeaving() {
		String me = Backend.newUser("Ann");
		String[] id = new String[3];
		for (int i = 0; i < 3; i++)
			id[i] = Backend.postId(Backend.post(me, "all", "0-0-20-0", "t" + i, "c", 1));
		for (String stopped : new String[] { id[0], id[2] })
			Backend.call("http://server.example/stoptimer.php?postid=" + stopped + "&userid=" + me);
		Intent intent = Ui.fromSettings(me, R.id.setting_btn_history);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network, erase-selected must not leave a wait dialog up; the network is then
		// restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		Ui.launch(intent).findViewById(R.id.textView_erase_selectedTV).performClick();
		Ui.waitUntil("no wait dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);

		// rows: 2 stopped, 1 (20 min), 0 stopped; tick 0, erase 2: 0 opens with its own time, erase-selected erases it
		ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
		ListView lv = Ui.rows(screen.get(), 3);
		Object before = lv.getAdapter();
		screen.pause().resume(); // reloads: the rows shown keep their list until it is done
		lv.layout(0, 0, lv.getWidth(), lv.getHeight() - 1); // the window shrinks meanwhile
		Ui.waitUntil("the reload", () -> lv.getAdapter() != before && lv.getChildCount() == 3);
		// Row 2 (post 0) is ticked, then row 0 (post 2) is erased by its own control; the tick
		// must move with post 0 up to row 1.
		Ui.check(lv, 2);
		lv.getChildAt(0).findViewById(R.id.textView_erase).performClick();
		Ui.rows(screen.get(), 2);
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		// The stopped single-picture post opens TimerActivity with nothing left.
		assertEquals(0L, Ui.next(TimerActivity.class).getSerializableExtra("remainingTime"));
		screen.get().findViewById(R.id.textView_erase_selectedTV).performClick();
		Ui.rows(screen.get(), 1);
		String left = Backend.call("http://api.example/history.php?userid=" + me);
		assertTrue(left.contains("\"post_id\":\"" + id[1] + "\""));
		assertFalse(left.contains("\"post_id\":\"" + id[0] + "\""));

		// With the server down, erasing the ticked row ends with its wait dialog closed.
		Backend.down(() -> {
			Ui.check(lv, 0);
			screen.get().findViewById(R.id.textView_erase_selectedTV).performClick();
			Ui.waitUntil("no wait dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
		});
		String shown = text(lv, 0, R.id.textView_timmer);
		// After destroy the countdown stops, so the row's text is unchanged 1300 later.
		screen.pause().stop().destroy();
		Ui.idleFor(1300);
		assertEquals(shown, text(lv, 0, R.id.textView_timmer));
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the list is still on its way
		// With every task dropped, the list never arrives; destroying the screen anyway must leave
		// no dialog showing.
		Robolectric.buildActivity(HistoryActivity.class, intent).setup().pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A resume reloads while the old rows are laid out again: after an erase, the row left opens with its own time left. */
	@Test
	public void afterAResumeTheRowLeftOpensWithItsOwnTime() {
		String me = Backend.newUser("Ann"), helper = Backend.newUser("Hal");
		// Newest first, the rows will be boots, scarf, and this stopped post.
		String done = Backend.postId(Backend.post(me, "all", "0-1-0-0", "h7", "c", 1));
		Backend.call("http://server.example/stoptimer.php?postid=" + done + "&userid=" + me);
		Backend.post(me, helper, "0-0-45-0", "scarf", "c", 3);
		Backend.post(me, "all", "1-2-0-0", "boots", "c", 1);
		Intent intent = Ui.fromSettings(me, R.id.setting_btn_history);
		ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
		ListView lv = Ui.rows(screen.get(), 3);
		// Scarf is opened once before the resume.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Ui.next(TimerThreePicActivity.class);
		Object before = lv.getAdapter();
		List<Runnable> held = new ArrayList<Runnable>();
		// The reload's tasks are collected so the old rows lay out for 100 ms before the new list
		// is loaded.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		screen.pause().resume(); // the reload is on its way while the old rows are laid out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		Ui.waitUntil("the reload", () -> lv.getAdapter() != before && lv.getChildCount() == 3);
		// Erasing boots and the stopped post leaves scarf, which must keep opening with its own
		// 45-minute countdown.
		Ui.check(lv, 0);
		Ui.check(lv, 2);
		screen.get().findViewById(R.id.textView_erase_selectedTV).performClick();
		Ui.rows(screen.get(), 1);
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			lv.performItemClick(lv.getChildAt(0), 0, 0);
			long ms = (Long) Ui.next(TimerThreePicActivity.class).getSerializableExtra("remainingTime");
			assertTrue(ms + " ms", ms <= 45 * 60000 && ms > 40 * 60000);
		}
	}
}
