package com.quabetro;

import static com.quabetro.TimerScreensTest.postId;
import static com.quabetro.TimerScreensTest.text;
import static com.quabetro.TimerScreensTest.upload;
import static com.quabetro.TimerScreensTest.vote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.piechart.PieChartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the result (pie chart, winner or tie); job 11: sharing it. */
@RunWith(QuabetroTestRunner.class)
public class PieChartActivityTest {

	final String owner = Backend.newUser("Pia");

	/** Opens the result as the timer screens do, once the counts are in. */
	static Activity result(String postId, int pictures, String who, String helpers, String[] voted) {
		Activity pie = Ui.launch(new Intent(RuntimeEnvironment.getApplication(), PieChartActivity.class).putExtra("value", pictures)
				.putExtra("postId", postId).putExtra("who", who).putExtra("helper_listStr", helpers).putExtra("helper_array", voted));
		Ui.waitUntil("counts", () -> text(pie, "votes_tv").length() > 0);
		return pie;
	}

	@Test
	public void winnerOfThreePicturesWithHelpersVotes() throws Exception {
		String ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob"), cy = Backend.newUser("Cy");
		String helpers = ann + "," + bob + "," + cy, id = postId(upload(owner, 3, helpers, "0-1-0-0"));
		vote(id, ann, 3, 1);
		vote(id, bob, 3, 1);
		vote(id, cy, 1, 1);
		Activity pie = result(id, 3, "helpers", helpers, new String[] { ann, bob, cy });
		assertEquals("Votes: 3", text(pie, "votes_tv").getText().toString());
		assertEquals("PIC 3!", text(pie, "result_tv").getText().toString());
		assertEquals(1, ((ViewGroup) pie.findViewById(R.id.layout)).getChildCount());
		assertEquals(View.GONE, pie.findViewById(R.id.tv_for_tie_result).getVisibility());
		pie.findViewById(R.id.btn_pie_helper).performClick();
		Intent next = Ui.nextStarted();
		assertEquals(HelperVoteShow.class.getName(), next.getComponent().getClassName());
		assertEquals(helpers, next.getStringExtra("helper_listStr"));
		assertArrayEquals(new String[] { ann, bob, cy }, next.getStringArrayExtra("helper_array"));
	}

	@Test
	public void shareApprovedAndRejectedResults() throws Exception {
		String yes = postId(upload(owner, 1, "all", "0-1-0-0")), no = postId(upload(owner, 1, "all", "0-1-0-0"));
		vote(yes, Backend.newUser("A"), 1, 1);
		vote(yes, Backend.newUser("B"), 1, 1);
		vote(yes, Backend.newUser("C"), 1, 0);
		vote(no, Backend.newUser("D"), 1, 0);
		String[][] cases = { { yes, "YEAH!", "approved with 2" }, { no, "NOPE!", "rejected with 1" } };
		for (String[] c : cases) {
			Activity pie = result(c[0], 1, "all", null, null);
			assertEquals(c[1], text(pie, "result_tv").getText().toString());
			pie.findViewById(R.id.activity_result_ll_share).performClick();
			Activity share = Ui.launch(Ui.nextStarted());
			String url = new JSONObject(Backend.call("http://vote-server.example/vote_api.php?action=retrieve&Post_id=" + c[0]))
					.getJSONObject("value").getJSONObject("images").getString("image1");
			String shown = "My picture was " + c[2] + " votes: " + url;
			assertEquals(shown, text(share, "activity_social_media_tv").getText().toString());
			share.findViewById(R.id.activity_social_media_btn_share).performClick();
			Intent sheet = Ui.nextStarted();
			assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
			Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void tiesHideShareAndNoVotesOpenNoResult() throws Exception {
		String two = postId(upload(owner, 2, "all", "0-1-0-0")), four = postId(upload(owner, 4, "all", "0-1-0-0"));
		String one = postId(upload(owner, 1, "all", "0-1-0-0")), none = postId(upload(owner, 2, "all", "0-1-0-0"));
		int[][] votes = { { 1, 2 }, { 2, 4, 2, 4, 1 }, { 1, 1 } };
		String[] posts = { two, four, one };
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < votes[i].length; j++)
				vote(posts[i], Backend.newUser("V"), votes[i][j], i == 2 ? j : 1);
		int[] pictures = { 2, 4, 1 };
		for (int i = 0; i < 3; i++) {
			Activity pie = result(posts[i], pictures[i], "all", null, null);
			assertEquals("It's a\ntie", text(pie, "result_tv").getText().toString());
			assertEquals(View.VISIBLE, pie.findViewById(R.id.tv_for_tie_result).getVisibility());
			assertEquals(View.GONE, pie.findViewById(R.id.activity_result_ll_share).getVisibility());
		}
		Activity pie = result(none, 2, "all", null, null);
		assertTrue(pie.isFinishing());
		Intent next = Ui.nextStarted();
		assertEquals(NoResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(none, next.getStringExtra("postid"));
	}
}
