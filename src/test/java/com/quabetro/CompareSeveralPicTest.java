/*
 * Drives the "Help me!" flow end to end under Robolectric. open walks the validation toasts in
 * order (picture count, timer, audience) and stores the tab's activity in help, which click then
 * uses, so open must run before click. upload drives the 2-, 3- or 4-picture select screen one
 * slot at a time and returns the Timer screen. post reads the server's stored post from that
 * screen's "response" extra. The tests check the posted helpers, audience and image count, and the
 * counters shown. They also check that one picture goes to a single-picture pick and then to
 * validation.
 */
package com.quabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** "Help me!" (CompareSeveralPicActivity, second tab): 1-4 pictures, timer, helpers, upload, Timer screen. */
@RunWith(QuabetroTestRunner.class)
public class CompareSeveralPicTest {

	/**
	 * Set by open and read by click; clicks always hit the activity that the last open call
	 * returned.
	 */
	private CompareSeveralPicActivity help;

	/** The signed-in user on the tabs' "HELP ME!" tab, with a timer of 5 minutes set and n pictures chosen. */
	private void open(String me, int pictures) {
		help = Ui.tab(me, 1);
		click(R.id.compareseveral_btn_ok);
		// With nothing chosen, OK reports the missing choices one at a time in a fixed order:
		// first the picture count, then the timer, then the audience.
		assertEquals("Please choose the number of pictures.", ShadowToast.getTextOfLatestToast());
		// Index 0 is padding so that pictures 1 to 4 map straight onto the four radio buttons; for
		// example, 2 picks radiobtn_twopic.
		click(new int[] { 0, R.id.radiobtn_onepic, R.id.radiobtn_twopic, R.id.radiobtn_threepic, R.id.radiobtn_fourpic }[pictures]);
		click(R.id.compareseveral_btn_ok);
		assertEquals("Please set a time for the timer.", ShadowToast.getTextOfLatestToast());
		// The 5 and 0 set here reappear later as the TimerArray {0, 0, 5, 0} checked in
		// onePictureGoesOnToValidate.
		Ui.setTimer(help, R.id.compareseveral_btn_selecttime, 5, 0);
		click(R.id.compareseveral_btn_ok);
		assertEquals("Choose everybody or your helpers.", ShadowToast.getTextOfLatestToast());
	}

	private void click(int id) {
		help.findViewById(id).performClick();
	}

	private <T extends Activity> ActivityController<T> next(Class<T> type) {
		// Runs setup on the activity built from the intent that Ui.next returns for this class, so
		// the test can drive a screen the app only started.
		return Robolectric.buildActivity(type, Ui.next(type)).setup();
	}

	/** On the 2/3/4-picture screen the app opened: fills the slots (OK refused after the first), uploads; the Timer screen. */
	private <T extends Activity> T upload(Class<? extends Activity> select, int ok, Class<T> timer, int... slots) throws Exception {
		ActivityController<? extends Activity> screen = next(select);
		// For each slot: tap it, pause the screen while the gallery pick is answered, resume it,
		// then press OK.
		for (int slot : slots) {
			screen.get().findViewById(slot).performClick();
			screen.pause();
			Ui.pickFromGallery(Ui.nextStarted());
			screen.resume();
			screen.get().findViewById(ok).performClick();
			// Only the first OK press is checked for refusal; with every slot filled, the last
			// press starts the upload.
			if (slot == slots[0])
				assertEquals("Select images...", ShadowToast.getTextOfLatestToast());
		}
		// The select screen finishing is what marks the upload as done; only after that is the
		// Timer screen it started taken.
		Ui.waitUntil("the upload", () -> screen.get().isFinishing());
		return next(timer).get();
	}

	private static JSONObject post(Activity timer) throws Exception {
		// The Timer screen gets the server reply as a JSON string; its "value" object holds
		// post_id, helpers_list, who and images.
		return new JSONObject(timer.getIntent().getStringExtra("response")).getJSONObject("value");
	}

	@Test
	public void twoPicturesForAChosenHelper() throws Exception {
		String me = Backend.newUser("Me"), ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob");
		// Ann and Bob become my helpers, so ContactList will show two rows.
		Backend.call("http://server.example/add_helper.php?userid=" + me + "&followers=" + ann + "," + bob);
		open(me, 2);
		click(R.id.compareseveral_btn_everybody);
		click(R.id.compareseveral_btn_searchincontact);
		// The contact request is captured now so its result can be delivered later; OK pressed
		// before any contact is chosen is refused.
		Intent request = Ui.nextStarted();
		click(R.id.compareseveral_btn_ok);
		assertEquals("Select atleast one contact...", ShadowToast.getTextOfLatestToast());
		ContactList list = Ui.launch(request);
		Ui.waitUntil("the helpers", () -> Ui.texts(list).containsAll(Arrays.asList("Ann", "Bob")));
		((ListView) list.findViewById(R.id.activity_contact_list_lv)).getChildAt(1).performClick();
		list.findViewById(R.id.activity_contact_list_btn_done).performClick();
		// Hands ContactList's result code and intent back to the help screen, as a real return
		// would.
		shadowOf(help).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		((EditText) help.findViewById(R.id.compareseveral_et_hashtag)).setText("red shoes");
		click(R.id.compareseveral_btn_ok);

		TimerTwoPicActivity timer = upload(TwoPicSelectActivity.class, R.id.activity_twopic_btn_ok, TimerTwoPicActivity.class,
				R.id.activity_twopic_iv_first, R.id.activity_twopic_iv_second);
		// Only Bob, from row 1, was checked, so helpers_list is his id alone.
		assertEquals(bob, post(timer).getString("helpers_list"));
		// The image2 entry is a location the backend serves with a non-empty body.
		assertTrue(Backend.call(post(timer).getJSONObject("images").getString("image2")).length() > 0);
		assertTrue(Ui.texts(timer).contains("0/1"));
		// The post reaches Bob's request list, and the hashtag appears URL-encoded in my history,
		// with its space as %20.
		assertTrue(Backend.call("http://server.example/request_sent_list.php?user_id=" + bob).contains("\"post_id\":\"" + post(timer).getString("post_id") + "\""));
		assertTrue(Backend.call("http://server.example/history.php?userid=" + me).contains("red%20shoes"));
	}

	@Test
	public void threeOrFourPicturesForEverybody() throws Exception {
		String me = Backend.newUser("Me");
		open(me, 3);
		click(R.id.compareseveral_btn_everybody);
		click(R.id.compareseveral_btn_ok);
		Activity timer = upload(ThreePicSelectActivity.class, R.id.activity_threepic_btn_ok, TimerThreePicActivity.class,
				R.id.activity_threepic_iv_first, R.id.activity_threepic_iv_second, R.id.activity_threepic_iv_third);
		// Posting to everybody stores who as "all"; the timer then shows a plain vote count
		// instead of the votes/helpers form.
		assertEquals("all", post(timer).getString("who"));
		assertEquals(3, post(timer).getJSONObject("images").length());
		assertTrue(Ui.texts(timer).contains("Votes : 0"));

		// open is called again for the same user; help now points to the newly returned tab
		// activity.
		open(me, 4);
		click(R.id.compareseveral_btn_everybody);
		click(R.id.compareseveral_btn_ok);
		timer = upload(FourpicSeclectActivity.class, R.id.activity_four_btn_ok, TimerFourPicActivity.class, R.id.activity_four_iv_first,
				R.id.activity_four_iv_second, R.id.activity_four_iv_third, R.id.activity_four_iv_fourth);
		assertEquals(4, post(timer).getJSONObject("images").length());
		assertTrue(Ui.texts(timer).contains("Votes : 0"));
	}

	@Test
	public void onePictureGoesOnToValidate() throws Exception {
		open(Backend.newUser("Me"), 1);
		click(R.id.compareseveral_btn_everybody);
		click(R.id.compareseveral_btn_ok);
		// One picture skips the multi-slot select screen: the started intent asks for "Single"
		// mode, and the gallery pick leads on to ValidateActivity.
		Intent request = Ui.nextStarted();
		assertEquals("Single", request.getStringExtra("mode"));
		Ui.pickFromGallery(request);
		Intent validate = Ui.next(ValidateActivity.class);
		assertEquals("all", validate.getStringExtra("contacts"));
		// The 5 set in open sits in the third place of the four-value array.
		assertArrayEquals(new int[] { 0, 0, 5, 0 }, validate.getIntArrayExtra("TimerArray"));
	}
}
