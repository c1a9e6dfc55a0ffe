/*
 * Checks SendInvitationActivity and SliderActivity. The invitation test types an address into each
 * of ten rows while scrolling, so reused row views must keep each name's own address; OK must then
 * pass all addresses, in list order, through a chooser wrapping a message/rfc822 intent. The
 * slider test checks the picture chosen by the "number" extra, then the settings and back buttons.
 */
package com.quabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Invitation by e-mail and the picture slider. */
@RunWith(QuabetroTestRunner.class)
public class InvitationAndSliderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void invitationSendsTypedAddressesToTheMailSheet() {
		String[] names = { "Ann", "Bob", "Cyd", "Dan", "Eve", "Fay", "Gil", "Hal", "Ida", "Jon" };
		String[] typed = new String[names.length];
		Activity screen = Ui.launch(new Intent(app, SendInvitationActivity.class).putExtra("users", names));
		Ui.idle();
		assertTrue(Ui.texts(screen).containsAll(Arrays.asList("Name : Ann", "Name : Bob")));
		ListView list = screen.findViewById(R.id.lv);
		// typing down the list, past the rows that fit: a reused row keeps each name's own address
		for (int i = 0; i < names.length; i++) {
			// Scrolls position i into view; the short idle lets the list lay out before the row is
			// looked up.
			list.setSelection(i);
			Ui.idleFor(1);
			typed[i] = names[i].toLowerCase() + "@mail.example";
			email(list, i).setText(typed[i]);
		}
		// Fewer child views than names proves that rows were reused while scrolling.
		assertTrue(list.getChildCount() < names.length);
		list.setSelection(0);
		Ui.idleFor(1);
		assertEquals(typed[0], email(list, 0).getText().toString());
		screen.findViewById(R.id.activity_invitation_btn_ok).performClick();
		Intent chooser = Ui.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(typed, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		screen.findViewById(R.id.activity_invitation_iv_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** The address field of the list's row for this position. */
	private static EditText email(ListView list, int position) {
		// Child views are indexed from the first visible position; for example, position 7 with
		// first visible 5 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.invitation_et_email);
	}

	@Test
	public void sliderShowsPictureNumber() {
		// Each pair holds a "number" extra and the drawable expected as the photo's background.
		int[][] shown = { { 3, R.drawable.ai }, { 11, R.drawable.wales } };
		for (int[] pair : shown) {
			Activity screen = Ui.launch(new Intent(app, SliderActivity.class).putExtra("number", pair[0]));
			assertEquals(pair[1], shadowOf(screen.findViewById(R.id.photo_imgview).getBackground()).getCreatedFromResId());
		}
		// Launched without a number, the screen is used only for its buttons.
		Activity screen = Ui.launch(SliderActivity.class);
		screen.findViewById(R.id.main_btn_setting).performClick();
		Ui.next(SettingActivity.class);
		screen.findViewById(R.id.slider_iv_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
