/*
 * Tests the four timer screens, one for each count of pictures. Each test uploads a post through
 * the backend and launches the matching screen with the intent the upload screens would send. The
 * tests cover a countdown that runs out and leads to the no-result screen, a manual stop and the
 * result it offers, a helpers' post reopened from History, and screens that stop counting once
 * destroyed or report a failed stop. The name-based text helper lets one loop reach each layout's
 * differently named ids.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.piechart.PieChartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The timer screens of 1-4 pictures. */
@RunWith(QuabetroTestRunner.class)
public class TimerScreensTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The text a screen shows once its countdown has reached zero, with two spaces after each
	 * number.
	 */
	static final String ZERO = "00  days : 00  hours : 00  min : 00  sec";
	String owner;

	/** Signs a new user in and opens the main tabs, as the app does before any timer screen. */
	@Before
	public void signIn() {
		owner = Backend.newUser("Tim");
		Ui.tab(owner, 0);
	}

	/** Posts n pictures as the upload screens do; the intent with the answer that they open the timer screen with. */
	private Intent upload(int n, String votes, String time) {
		String response = Backend.post(owner, votes, time, "shoes", "which?", n);
		// Indexed by n - 1, so n must be 1 to 4.
		Class<?>[] screens = { TimerActivity.class, TimerTwoPicActivity.class, TimerThreePicActivity.class, TimerFourPicActivity.class };
		// The time is days-hours-minutes-seconds: "0-0-0-3" splits into {0, 0, 0, 3}, three
		// seconds, which is why the screen then shows 0 days, 0 hours, 0 min.
		return new Intent(context, screens[n - 1]).putExtra("response", response).putExtra("Arraykey", new String[n])
				.putExtra("TimerArray", Arrays.stream(time.split("-")).mapToInt(Integer::parseInt).toArray());
	}

	private static String postId(Intent screen) {
		return Backend.postId(screen.getStringExtra("response"));
	}

	private static TextView text(Activity a, String id) {
		// getIdentifier turns a name such as activity_timer_twopic_tv_timer into its id; an
		// unknown name gives 0, so findViewById finds nothing.
		return (TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	@Test
	public void countdownRunsOutThenResultShowsNoResult() {
		String[] names = { "timer", "timer_twopic", "timer_threepic", "timer_fourpic" };
		for (int n = 1; n <= 4; n++) {
			Intent intent = upload(n, "all", "0-0-0-3");
			Activity screen = Ui.launch(intent);
			String p = "activity_" + names[n - 1] + "_";
			// \d allows for a tick that has already passed since launch.
			assertTrue(text(screen, p + "tv_timer").getText().toString().matches("0 days : 0 hours : 0 min : \\d sec"));
			assertEquals(View.VISIBLE, text(screen, p + "btn_stoptimer").getVisibility());
			// Four seconds outlast the three-second timer, so the screen shows zero and hides its
			// stop button.
			Ui.idleFor(4);
			assertEquals(ZERO, text(screen, p + "tv_timer").getText().toString());
			assertEquals(View.INVISIBLE, text(screen, p + "btn_stoptimer").getVisibility());
			screen.findViewById(screen.getResources().getIdentifier(p + "ll_result", "id", screen.getPackageName())).performClick();
			// With no votes cast, the result tap opens the no-result screen for this post.
			assertEquals(postId(intent), Ui.next(NoResultActivity.class).getStringExtra("postid"));
		}
		Activity noResult = Ui.launch(new Intent(context, NoResultActivity.class).putExtra("postid", "1"));
		assertTrue(Ui.texts(noResult).contains("Nobody has voted on this post yet."));
		noResult.findViewById(R.id.activity_no_result_btn_back).performClick();
		assertTrue(noResult.isFinishing());
	}

	@Test
	public void stopTimerEndsThePostAndOffersTheResult() {
		// The one-hour timer is still running when the stop button is pressed.
		Intent intent = upload(2, "all", "0-1-0-0");
		// One vote is cast first so that, once the timer is stopped, the screen offers the pie
		// chart instead of the no-result screen.
		Backend.vote(postId(intent), Backend.newUser("Ada"), 2, 1);
		Activity screen = Ui.launch(intent);
		screen.findViewById(R.id.activity_timer_twopic_btn_stoptimer).performClick();
		Ui.answer("Do you want to stop timer?");
		Ui.toast("Timer stopped");
		assertEquals(ZERO, Ui.text(screen, R.id.activity_timer_twopic_tv_timer));
		// The backend history marks the stopped post with status 0.
		assertTrue(Backend.call("http://api.example/history.php?userid=" + owner).contains("\"status\":0"));
		Ui.answer("Do you want to see the result?");
		Intent next = Ui.next(PieChartActivity.class);
		assertEquals(postId(intent), next.getStringExtra("postId"));
		assertEquals(2, next.getIntExtra("value", 0));
		// a second stop is refused by the backend
		screen.findViewById(R.id.activity_timer_twopic_btn_stoptimer).performClick();
		Ui.answer("Do you want to stop timer?");
		Ui.toast("The timer has already stopped");
	}

	/** A helpers' post opened from History: votes so far, result or NoResult, the helpers' votes. */
	@Test
	public void helpersPostFromHistory() {
		String ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob");
		// Three pictures for the two helpers, open for two hours, so the History row opens the
		// three-picture screen while it is still running.
		String postId = postId(upload(3, ann + "," + bob, "0-2-0-0"));
		Activity screen = fromHistory();
		// Votes so far out of the helpers asked.
		assertEquals("0/2", Ui.text(screen, R.id.activity_timer_threepic_tv_votes));
		screen.findViewById(R.id.activity_timer_threepic_ll_result).performClick();
		Ui.next(NoResultActivity.class);
		// After one helper votes, the result tap opens the pie chart instead of the no-result
		// screen.
		Backend.vote(postId, ann, 3, 1);
		screen = fromHistory();
		assertEquals("1/2", Ui.text(screen, R.id.activity_timer_threepic_tv_votes));
		screen.findViewById(R.id.activity_timer_threepic_ll_result).performClick();
		assertEquals(postId, Ui.next(PieChartActivity.class).getStringExtra("postId"));
		screen.findViewById(R.id.btn_timer_helper).performClick();
		Activity helpers = Ui.launch(Ui.nextStarted());
		ListView list = (ListView) helpers.findViewById(R.id.lv_helper);
		Ui.waitUntil("helpers", () -> list.getChildCount() == 2);
		assertEquals("Ann", Ui.text(list.getChildAt(0), R.id.textView1));
		assertEquals("Bob", Ui.text(list.getChildAt(1), R.id.textView1));
		// Only the helper who voted has a ticked box.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		assertTrue(!((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
	}

	/** A screen left by rotation or the system stops counting; a stop that can't reach the server says so. */
	@Test
	public void destroyedScreenStopsCountingAndAFailedStopSaysSo() throws Exception {
		String[] names = { "timer", "timer_twopic", "timer_threepic", "timer_fourpic" };
		// Screens with an hour left, kept open for the failed-stop checks below.
		Activity[] open = new Activity[4];
		for (int n = 1; n <= 4; n++) {
			Intent intent = upload(n, "all", "0-0-0-3");
			// Built through its own controller so that it can be paused, stopped and destroyed
			// while its views are still held.
			ActivityController<? extends Activity> gone = Robolectric
					.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			TextView timer = text(gone.get(), "activity_" + names[n - 1] + "_tv_timer");
			String shown = timer.getText().toString();
			gone.pause().stop().destroy();
			Ui.idleFor(4);
			// Four seconds after destruction the text has not changed and the stop button is still
			// shown, so nothing ticks on a destroyed screen.
			assertEquals(shown, timer.getText().toString());
			assertEquals(View.VISIBLE, text(gone.get(), "activity_" + names[n - 1] + "_btn_stoptimer").getVisibility());
			open[n - 1] = Ui.launch(upload(n, "all", "0-1-0-0"));
		}
		Backend.down(() -> {
			for (int n = 1; n <= 4; n++) {
				// Cleared so that the toast check must see a new toast, not the previous screen's.
				ShadowToast.reset();
				text(open[n - 1], "activity_" + names[n - 1] + "_btn_stoptimer").performClick();
				Ui.answer("Do you want to stop timer?");
				Ui.toast("The request failed. Please try again.");
			}
		});
	}

	private Activity fromHistory() {
		// rows waits for exactly one row, the new owner's only post.
		Ui.rows(Ui.launch(HistoryActivity.class), 1).performItemClick(null, 0, 0);
		return Ui.launch(Ui.nextStarted());
	}
}
