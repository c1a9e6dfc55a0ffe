/*
 * Tests posting from the first tab from start to finish. The first test covers the OK button's
 * checks for a missing timer and audience, the timer dialog, how the upload screen handles
 * pictures it can't read, and the timer screen and backend history after a post. The second test
 * posts to two chosen helpers, checks that each receives a vote request, and lets the short timer
 * end. The post helper runs the shared steps from OK through the gallery pick and validation to
 * the launched timer screen.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Post a picture to vote on (first tab), pick it from the gallery, upload it, its timer runs. */
@RunWith(QuabetroTestRunner.class)
public class VoteOnPicTest {

	@Test
	public void postToEverybodyFromTheGallery() throws Exception {
		String me = Backend.newUser("Poster");
		VoteOnPicActivity vote = Ui.tab(me, 0);
		((EditText) vote.findViewById(R.id.activity_voteonpic_et_hashtag)).setText("red shoes");
		((EditText) vote.findViewById(R.id.voteonpic_edttext_comments)).setText(" which one? ");
		View ok = vote.findViewById(R.id.voteonpic_btn_ok);
		ok.performClick();
		assertEquals("Please set a time for the timer.", ShadowToast.getTextOfLatestToast());
		// Sets 2 min 5 s. Reopening the dialog and pressing its other button below leaves the
		// shown time as set.
		Ui.setTimer(vote, R.id.activity_voteonpic_btn_selecttime, 2, 5);
		Button time = vote.findViewById(R.id.activity_voteonpic_btn_selecttime);
		assertEquals("0 days, 0 hours, 2 min, 5 sec", time.getText());
		time.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals("0 days, 0 hours, 2 min, 5 sec", time.getText());
		ok.performClick();
		// OK checks the timer first and the audience second, as the two toasts show.
		assertEquals("Choose everybody or your helpers.", ShadowToast.getTextOfLatestToast());
		vote.findViewById(R.id.activity_voteonpic_btn_everybody).performClick();
		ok.performClick();
		UploadPicActivity upload = Ui.launch(Ui.nextStarted());
		upload.findViewById(R.id.uploadBTN).performClick();
		// The chooser intent is kept so that it can be answered twice below.
		Intent chooser = Ui.nextStarted();
		// a provider that answers with no cursor, a picture gone from the gallery: no file to show or upload
		for (String none : new String[] { "content://documents.example/document/7", "content://media/external/images/media/99999" }) {
			// Each unreadable answer only gives the failure toast, and the upload screen stays
			// open.
			shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(none)));
			assertEquals("The request failed. Please try again.", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(upload.isFinishing());

		// post presses OK again, which starts a new upload screen.
		TimerActivity timer = post(vote);
		TextView left = timer.findViewById(R.id.activity_timer_tv_timer);
		assertTrue(left.getText().toString(), left.getText().toString().matches("0 days : 0 hours : 2 min : \\d sec"));
		// Sixty seconds of looper time move the shown minutes from 2 to 1.
		Ui.idleFor(60);
		assertTrue(left.getText().toString(), left.getText().toString().matches("0 days : 0 hours : 1 min : \\d sec"));
		assertTrue(Ui.texts(timer).contains("Votes: 0"));
		String history = Backend.call("http://api.example/history.php?userid=" + me);
		// The backend stores the tag URL-encoded, the audience as all, and image1 as a URL.
		assertTrue(history, history.matches(".*\"tag_name\":\"red%20shoes\".*\"who\":\"all\".*\"image1\":\"http.*"));
	}

	@Test
	public void chosenHelpersAreAskedAndTheTimerEnds() throws Exception {
		String me = Backend.newUser("Asker"), ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob");
		// Both new users become helpers, so the contact list shows exactly two rows.
		Backend.call("http://server.example/add_helper.php?userid=" + me + "&followers=" + ann + "," + bob);
		VoteOnPicActivity vote = Ui.tab(me, 0);
		Ui.setTimer(vote, R.id.activity_voteonpic_btn_selecttime, 0, 3);
		vote.findViewById(R.id.activity_voteonpic_btn_everybody).performClick();
		// Choosing helpers replaces everybody; with no contact picked yet, OK refuses below.
		vote.findViewById(R.id.activity_voteonpic_btn_searchincontact).performClick();
		Intent choose = Ui.nextStarted();
		vote.findViewById(R.id.voteonpic_btn_ok).performClick();
		assertEquals("Select atleast one contact...", ShadowToast.getTextOfLatestToast());
		ContactList contacts = Ui.launch(choose);
		ViewGroup list = contacts.findViewById(R.id.activity_contact_list_lv);
		Ui.waitUntil("my helpers", () -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.item_contact_list_cb).performClick();
		list.getChildAt(1).findViewById(R.id.item_contact_list_cb).performClick();
		contacts.findViewById(R.id.activity_contact_list_btn_done).performClick();
		// Hands the contact list's result back to the tab, as Android would on return.
		shadowOf(vote).receiveResult(choose, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

		TimerActivity timer = post(vote);
		// No helper has voted yet out of the two asked.
		assertTrue(Ui.texts(timer).contains("0/2"));
		assertEquals(View.VISIBLE, timer.findViewById(R.id.btn_timer_helper).getVisibility());
		for (String helper : new String[] { ann, bob })
			assertTrue(Backend.call("http://server.example/request_sent_list.php?user_id=" + helper).contains("\"type\":\"vote\""));
		// Four seconds outlast the three-second timer.
		Ui.idleFor(4);
		assertEquals("00  days : 00  hours : 00  min : 00  sec", Ui.text(timer, R.id.activity_timer_tv_timer));
		assertEquals(View.INVISIBLE, timer.findViewById(R.id.activity_timer_btn_stoptimer).getVisibility());
	}

	/** OK on the first tab, a picture from the gallery, OK on ValidateActivity: returns the timer screen. */
	private TimerActivity post(VoteOnPicActivity vote) throws Exception {
		vote.findViewById(R.id.voteonpic_btn_ok).performClick();
		Ui.pickFromGallery(Ui.nextStarted());
		ValidateActivity validate = Ui.launch(Ui.nextStarted());
		validate.findViewById(R.id.validate_btn_ok).performClick();
		// The upload runs off the main looper, so the test waits until validation finishes.
		Ui.waitUntil("the upload", validate::isFinishing);
		TimerActivity timer = Ui.launch(Ui.nextStarted());
		// Lets the timer screen's first posts run before it is checked.
		Ui.idle();
		return timer;
	}
}
