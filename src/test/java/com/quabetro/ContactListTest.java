/*
 * Checks ContactList from two entry points. Opened from the first tab's search button, the checked
 * rows go back to VoteOnPicActivity and later leave it as a comma-separated "contacts" extra.
 * Launched directly for a user with no helpers, it shows a toast instead. The result is handed
 * back through receiveResult using ContactList's own result code and intent.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quabetro.utils.SharedPreferenceUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ContactList lists my helpers; the checked ones go back to the post screen. */
@RunWith(QuabetroTestRunner.class)
public class ContactListTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void checkedHelpersGoBackToVoteOnPic() {
		String me = Backend.newUser("Me"), ann = Backend.newUser("Ann"), bob = Backend.newUser("Bob"), cy = Backend.newUser("Cy");
		Backend.call("http://server.example/add_helper.php?userid=" + me + "&followers=" + ann + "," + bob + "," + cy);
		VoteOnPicActivity post = Ui.tab(me, 0);
		post.findViewById(R.id.activity_voteonpic_btn_searchincontact).performClick();
		Intent request = Ui.nextStarted();
		ContactList list = Ui.launch(request);
		Ui.waitUntil("the helpers", () -> Ui.texts(list).containsAll(Arrays.asList("Ann", "Bob", "Cy")));

		list.findViewById(R.id.activity_contact_list_btn_done).performClick();
		// Done with no row checked is refused, and the list stays open.
		assertEquals("Select atleast one contact", ShadowToast.getTextOfLatestToast());
		ListView rows = list.findViewById(R.id.activity_contact_list_lv);
		// Taps toggle: rows 0, 1 and 2 are checked, then row 1 is unchecked again, leaving Ann and
		// Cy.
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		rows.getChildAt(2).performClick();
		rows.getChildAt(1).performClick();
		list.findViewById(R.id.activity_contact_list_btn_done).performClick();
		assertTrue(list.isFinishing());
		shadowOf(post).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		Ui.setTimer(post, R.id.activity_voteonpic_btn_selecttime, 5, 0);
		post.findViewById(R.id.voteonpic_btn_ok).performClick();
		// Only the rows still checked when Done was pressed appear, joined by commas: Ann then Cy.
		assertEquals(ann + "," + cy, Ui.nextStarted().getStringExtra("contacts"));
	}

	@Test
	public void userWithoutHelpersIsToldSo() {
		SharedPreferenceUtils.setUserID(context, Backend.newUser("Lone"));
		// type_contact names the screen the list serves; here the user id set just before has no
		// helpers.
		Ui.launch(new Intent(context, ContactList.class).putExtra("type_contact", "CompareSeveralPicActivity"));
		Ui.toast("You have no helpers yet.");
	}
}
