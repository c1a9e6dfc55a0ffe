/*
 * Checks the result screen that the timer screens open once votes are counted: votes are cast
 * through Backend, the screen is launched with the same extras, and its texts, visibility and next
 * screens are asserted. The helper `result` waits until the vote count is shown before returning,
 * so every check that follows sees loaded counts. The outcomes covered are a picture winning,
 * approval or rejection of a single picture with sharing, ties, no votes at all, leaving while
 * loading, and a backend that is down. The helpers' own screen is checked for keeping its ticks
 * when rows are bound again.
 */
package com.quabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quabetro.piechart.PieChartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The result (pie chart, winner or tie) and sharing it. */
@RunWith(QuabetroTestRunner.class)
public class PieChartActivityTest {

	/**
	 * JUnit creates a new instance for each test method, so every test posts as a new owner.
	 */
	final String owner = Backend.newUser("Pia");

	/** The owner posts n pictures open for a minute; the post id. */
	private String post(int n, String votes) {
		// The votes argument is the audience these tests pass: either "all" or a comma-separated
		// list of helper ids.
		return Backend.postId(Backend.post(owner, votes, "0-1-0-0", "shoes", "which?", n));
	}

	/** Opens the result as the timer screens do, once the counts are in. */
	static Activity result(String postId, int pictures, String who, String helpers, String[] voted) {
		// The extras carry the picture count ("value"), the post id, the audience and, for helper
		// posts, the helper list and the ids that voted.
		Activity pie = Ui.launch(new Intent(RuntimeEnvironment.getApplication(), PieChartActivity.class).putExtra("value", pictures)
				.putExtra("postId", postId).putExtra("who", who).putExtra("helper_listStr", helpers).putExtra("helper_array", voted));
		// An empty votes text means the counts have not arrived yet; waiting for any text makes
		// the later assertions see loaded results.
		Ui.waitUntil("counts", () -> Ui.text(pie, R.id.votes_tv).length() > 0);
		return pie;
	}

	@Test
	public void winnerOfThreePicturesWithHelpersVotes() {
		String ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob"), cy = Backend.newUser("Cy");
		String helpers = ann + "," + bob + "," + cy, id = post(3, helpers);
		// The third argument of vote is the picture chosen: picture 3 gets two of the three votes,
		// giving "Votes: 3" and "PIC 3!".
		Backend.vote(id, ann, 3, 1);
		Backend.vote(id, bob, 3, 1);
		Backend.vote(id, cy, 1, 1);
		Activity pie = result(id, 3, "helpers", helpers, new String[] { ann, bob, cy });
		assertEquals("Votes: 3", Ui.text(pie, R.id.votes_tv));
		assertEquals("PIC 3!", Ui.text(pie, R.id.result_tv));
		assertEquals(1, ((ViewGroup) pie.findViewById(R.id.layout)).getChildCount());
		assertEquals(View.GONE, pie.findViewById(R.id.tv_for_tie_result).getVisibility());
		// The helper button hands the helper list and the voted ids on to HelperVoteShow
		// unchanged.
		pie.findViewById(R.id.btn_pie_helper).performClick();
		Intent next = Ui.next(HelperVoteShow.class);
		assertEquals(helpers, next.getStringExtra("helper_listStr"));
		assertArrayEquals(new String[] { ann, bob, cy }, next.getStringArrayExtra("helper_array"));
	}

	/** The helpers' votes (HelperVoteShow, as the result opens it): voters ticked; a tick set by hand stays when rows are bound again. */
	@Test
	public void helpersVotesKeepTicks() {
		String ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob");
		// Only the first helper is in helper_array, so only the first row starts ticked.
		Activity votes = Ui.launch(new Intent(RuntimeEnvironment.getApplication(), HelperVoteShow.class)
				.putExtra("helper_listStr", ann + "," + bob).putExtra("helper_array", new String[] { ann }));
		ListView list = votes.findViewById(R.id.lv_helper);
		Ui.waitUntil("helpers", () -> list.getChildCount() == 2);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
		// The second row is ticked by hand and the rows are bound again; the tick has to survive
		// that rebinding.
		list.getChildAt(1).findViewById(R.id.checkBox1).performClick();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		Ui.idle();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void shareApprovedAndRejectedResults() throws Exception {
		// For a single picture the fourth vote argument approves with 1 and rejects with 0: the
		// first post gets two approvals and one rejection ("YEAH!", approved with 2), the second a
		// single rejection ("NOPE!", rejected with 1).
		String yes = post(1, "all"), no = post(1, "all");
		Backend.vote(yes, Backend.newUser("A"), 1, 1);
		Backend.vote(yes, Backend.newUser("B"), 1, 1);
		Backend.vote(yes, Backend.newUser("C"), 1, 0);
		Backend.vote(no, Backend.newUser("D"), 1, 0);
		String[][] cases = { { yes, "YEAH!", "approved with 2" }, { no, "NOPE!", "rejected with 1" } };
		for (String[] c : cases) {
			Activity pie = result(c[0], 1, "all", null, null);
			assertEquals(c[1], Ui.text(pie, R.id.result_tv));
			pie.findViewById(R.id.activity_result_ll_share).performClick();
			Activity share = Ui.launch(Ui.nextStarted());
			// The expected share text ends with the post's first image URL, read back from the
			// vote API.
			String url = new JSONObject(Backend.call("http://vote-server.example/vote_api.php?action=retrieve&Post_id=" + c[0]))
					.getJSONObject("value").getJSONObject("images").getString("image1");
			String shown = "My picture was " + c[2] + " votes: " + url;
			assertEquals(shown, Ui.text(share, R.id.activity_social_media_tv));
			share.findViewById(R.id.activity_social_media_btn_share).performClick();
			Intent sheet = Ui.nextStarted();
			// Sharing wraps an ACTION_SEND intent, carrying exactly the text shown, in a chooser.
			assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
			Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	/** Left while the counts load, the screen takes its wait dialog along; counts that can't be had say so. */
	@Test
	public void leftWhileLoadingOrServerDown() {
		String id = post(1, "all");
		Backend.vote(id, Backend.newUser("V"), 1, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PieChartActivity.class).putExtra("value", 1).putExtra("postId", id);
		// An executor that drops every task keeps the count request from ever finishing, so the
		// screen is torn down while it still waits; the override is lifted before the dialog check
		// and the next launch.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the counts are still on their way
		Robolectric.buildActivity(PieChartActivity.class, intent).setup().pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Backend.down(() -> {
			Ui.launch(intent);
			Ui.toast("The request failed. Please try again.");
		});
	}

	@Test
	public void tiesHideShareAndNoVotesOpenNoResult() {
		// The ties traced: two pictures get one vote each; of four pictures, 2 and 4 get two votes
		// each and picture 1 one; the single picture gets one rejection and one approval; the last
		// post gets no votes at all.
		String two = post(2, "all"), four = post(4, "all"), one = post(1, "all"), none = post(2, "all");
		int[][] votes = { { 1, 2 }, { 2, 4, 2, 4, 1 }, { 1, 1 } };
		String[] posts = { two, four, one };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < votes[i].length; j++)
				Backend.vote(posts[i], Backend.newUser("V"), votes[i][j], i == 2 ? j : 1);
		int[] pictures = { 2, 4, 1 };
		for (int i = 0; i < 3; i++) {
			Activity pie = result(posts[i], pictures[i], "all", null, null);
			assertEquals("It's a\ntie", Ui.text(pie, R.id.result_tv));
			assertEquals(View.VISIBLE, pie.findViewById(R.id.tv_for_tie_result).getVisibility());
			assertEquals(View.GONE, pie.findViewById(R.id.activity_result_ll_share).getVisibility());
		}
		// With no votes the result screen finishes itself and hands the post id to
		// NoResultActivity.
		Activity pie = result(none, 2, "all", null, null);
		assertTrue(pie.isFinishing());
		assertEquals(none, Ui.next(NoResultActivity.class).getStringExtra("postid"));
	}
}
