package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.piechart.PieChartActivity;
import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Job 9: the timer screens of 1-4 pictures. */
@RunWith(QuabetroTestRunner.class)
public class TimerScreensTest {

	final Context context = RuntimeEnvironment.getApplication();
	static final String ZERO = "00  days : 00  hours : 00  min : 00  sec";
	String owner;

	/** Signs a new user in and opens the main tabs, as the app does before any timer screen. */
	@Before
	public void signIn() {
		owner = Backend.newUser("Tim");
		SharedPreferenceUtils.setUserID(context, owner);
		Ui.launch(MainTabActivity.class);
		while (Ui.nextStarted() != null)
			;
	}

	/** Posts n pictures to image_timer.php as the upload screens do; the screen's intent with the answer. */
	static Intent upload(String owner, int n, String votes, String time) throws Exception {
		MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("userid", owner).addTextBody("votes", votes)
				.addTextBody("time", time).addTextBody("tag", "shoes").addTextBody("comments", "which?")
				.addTextBody("no_pics", "" + n).addTextBody("current_date", "2026-12-01 10:00:00");
		for (int i = 1; i <= n; i++) {
			Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF000000 + 0x3F3F3F * i);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			form.addBinaryBody("image" + i, jpeg.toByteArray(), ContentType.create("image/jpeg"), "p" + i + ".jpg");
		}
		HttpPost post = new HttpPost("https://upload-server.example/image_timer.php?");
		post.setEntity(form.build());
		String response = EntityUtils.toString(HttpClients.createDefault().execute(post).getEntity());
		Class<?>[] screens = { TimerActivity.class, TimerTwoPicActivity.class, TimerThreePicActivity.class, TimerFourPicActivity.class };
		return new Intent(RuntimeEnvironment.getApplication(), screens[n - 1]).putExtra("response", response).putExtra("Arraykey", new String[n])
				.putExtra("TimerArray", Arrays.stream(time.split("-")).mapToInt(Integer::parseInt).toArray());
	}

	static String postId(Intent screen) throws Exception {
		return new JSONObject(screen.getStringExtra("response")).getJSONObject("value").getString("post_id");
	}

	static void vote(String postId, String voter, int image, int vote) {
		Backend.call("http://vote-server.example/vote_api.php?action=rating&postid=" + postId + "&userid=" + voter
				+ "&image=image" + image + "&vote=" + vote);
	}

	static TextView text(Activity a, String id) {
		return (TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static void answer(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idle();
	}

	@Test
	public void countdownRunsOutThenResultShowsNoResult() throws Exception {
		String[] names = { "timer", "timer_twopic", "timer_threepic", "timer_fourpic" };
		for (int n = 1; n <= 4; n++) {
			Intent intent = upload(owner, n, "all", "0-0-0-3");
			Activity screen = Ui.launch(intent);
			String p = "activity_" + names[n - 1] + "_";
			assertTrue(text(screen, p + "tv_timer").getText().toString().matches("0 days : 0 hours : 0 min : \\d sec"));
			assertEquals(View.VISIBLE, text(screen, p + "btn_stoptimer").getVisibility());
			Ui.idleFor(4);
			assertEquals(ZERO, text(screen, p + "tv_timer").getText().toString());
			assertEquals(View.INVISIBLE, text(screen, p + "btn_stoptimer").getVisibility());
			screen.findViewById(screen.getResources().getIdentifier(p + "ll_result", "id", screen.getPackageName())).performClick();
			Intent next = Ui.nextStarted();
			assertEquals(NoResultActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(postId(intent), next.getStringExtra("postid"));
		}
		Activity noResult = Ui.launch(new Intent(context, NoResultActivity.class).putExtra("postid", "1"));
		assertTrue(Ui.texts(noResult).contains("Nobody has voted on this post yet."));
		noResult.findViewById(R.id.activity_no_result_btn_back).performClick();
		assertTrue(noResult.isFinishing());
	}

	@Test
	public void stopTimerEndsThePostAndOffersTheResult() throws Exception {
		Intent intent = upload(owner, 2, "all", "0-1-0-0");
		vote(postId(intent), Backend.newUser("Ada"), 2, 1);
		Activity screen = Ui.launch(intent);
		screen.findViewById(R.id.activity_timer_twopic_btn_stoptimer).performClick();
		answer("Do you want to stop timer?");
		Ui.waitUntil("stop answer", () -> "Timer stopped".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(ZERO, text(screen, "activity_timer_twopic_tv_timer").getText().toString());
		assertTrue(Backend.call("http://api.example/history.php?userid=" + owner).contains("\"status\":0"));
		answer("Do you want to see the result?");
		Intent next = Ui.nextStarted();
		assertEquals(PieChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(postId(intent), next.getStringExtra("postId"));
		assertEquals(2, next.getIntExtra("value", 0));
		// a second stop is refused by the backend
		screen.findViewById(R.id.activity_timer_twopic_btn_stoptimer).performClick();
		answer("Do you want to stop timer?");
		Ui.waitUntil("refusal", () -> "The timer has already stopped".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** A helpers' post opened from History: votes so far, result or NoResult, the helpers' votes. */
	@Test
	public void helpersPostFromHistory() throws Exception {
		String ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob");
		String postId = postId(upload(owner, 3, ann + "," + bob, "0-2-0-0"));
		Activity screen = fromHistory();
		assertEquals("0/2", text(screen, "activity_timer_threepic_tv_votes").getText().toString());
		screen.findViewById(R.id.activity_timer_threepic_ll_result).performClick();
		assertEquals(NoResultActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		vote(postId, ann, 3, 1);
		screen = fromHistory();
		assertEquals("1/2", text(screen, "activity_timer_threepic_tv_votes").getText().toString());
		screen.findViewById(R.id.activity_timer_threepic_ll_result).performClick();
		Intent pie = Ui.nextStarted();
		assertEquals(PieChartActivity.class.getName(), pie.getComponent().getClassName());
		assertEquals(postId, pie.getStringExtra("postId"));
		screen.findViewById(R.id.btn_timer_helper).performClick();
		Activity helpers = Ui.launch(Ui.nextStarted());
		ListView list = (ListView) helpers.findViewById(R.id.lv_helper);
		Ui.waitUntil("helpers", () -> list.getChildCount() == 2);
		assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
		assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		assertTrue(!((android.widget.CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
	}

	private Activity fromHistory() {
		Activity history = Ui.launch(HistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv);
		Ui.waitUntil("history", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		return Ui.launch(Ui.nextStarted());
	}
}
