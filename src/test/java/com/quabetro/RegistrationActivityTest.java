/*
 * Drives the registration screen from empty fields to a verified account and then the terms. The
 * shared `screen` field is set by `open`, and `type`, `register` and `pick` act on it, so `open`
 * must come first. `pick` answers the camera or gallery request with a generated JPEG, runs the
 * crop screen and feeds its result back; `codeDialog` waits for a verification dialog newer than
 * the one given. The refusals (empty fields, bad address, no picture, wrong code, no backend,
 * offline) are checked in the order the screen raises them.
 */
package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration with its refusals, picture, verification code, then the terms. */
@RunWith(QuabetroTestRunner.class)
public class RegistrationActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by open and used by every helper below.
	 */
	private RegistrationActivity screen;

	private void open() {
		SharedPreferenceUtils.setLanguage(context, "en");
		screen = Ui.launch(RegistrationActivity.class);
	}

	private void type(Object where, int id, String text) {
		// A Dialog target searches that dialog; any other target searches the registration screen.
		EditText field = (EditText) (where instanceof Dialog ? ((Dialog) where).findViewById(id) : screen.findViewById(id));
		field.setText(text);
	}

	private String register() {
		screen.findViewById(R.id.register_btn_ok).performClick();
		// The screen answers a refused registration with a toast, so its latest text is what the
		// tests compare.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The other app (gallery or camera) answers with a JPEG; then the crop screen runs. */
	private Bitmap pick(int button, int width, int height) throws Exception {
		screen.findViewById(button).performClick();
		Intent request = Ui.nextStarted();
		// The camera request carries an output uri that the JPEG is written to, and the result
		// then has no data; the gallery request has none and is answered with a picture uri
		// instead.
		Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (uri != null)
			try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
				Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		Intent gallery = uri != null ? null : new Intent().setData(Ui.galleryPicture(width, height));
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, gallery);
		Intent crop = Ui.nextStarted();
		// The crop screen runs as a real activity, and its result code and intent are handed back
		// to the registration screen.
		Activity cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.register_iv_profile)).getDrawable()).getBitmap();
	}

	private Dialog codeDialog(Dialog before) {
		// Requiring a dialog other than the one passed in stops the second registration from
		// matching the dialog left from the first.
		Ui.waitUntil("the verification-code dialog", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void registersWithFlagGalleryPictureAndMailedCodeThenTerms() throws Exception {
		open();
		// The refusals come one at a time: empty fields, then an invalid address, then a missing
		// picture.
		assertEquals(screen.getString(R.string.toast_fill_empty), register());
		String email = "rita" + System.nanoTime() + "@mail.ch";
		type(screen, R.id.register_et_name, "Rita");
		type(screen, R.id.register_et_phone, "7654321");
		type(screen, R.id.register_et_location, "Zug");
		type(screen, R.id.register_et_emailaddress, "rita.mail.ch");
		assertEquals(screen.getString(R.string.toast_valid_email), register());
		type(screen, R.id.register_et_emailaddress, email);
		assertEquals(screen.getString(R.string.toast_select_profimg), register());

		screen.findViewById(R.id.register_tv_code).performClick();
		AlertDialog flags = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) flags.findViewById(R.id.listView);
		// The country list has 12 entries starting with +376; picking index 1 sets +971 on the
		// screen and closes the list.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("+376", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_country_tv_code)).getText().toString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("+971", ((TextView) screen.findViewById(R.id.register_tv_code)).getText().toString());
		assertFalse(flags.isShowing());

		Bitmap shown = pick(R.id.register_btn_upload, 60, 40);
		// The crop makes the picture square on its shorter side: 60 by 40 becomes 40 by 40, and 30
		// by 50 becomes 30 by 30.
		assertEquals(40, shown.getWidth());
		assertEquals(40, shown.getHeight());

		screen.findViewById(R.id.register_btn_ok).performClick();
		Dialog dialog = codeDialog(null);
		assertTrue(((TextView) dialog.findViewById(R.id.txtview_headingdialog)).getText().toString().contains(email));
		type(dialog, R.id.edttxt_dilog_number, "wrong");
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		Ui.toast("The verification code is wrong");
		// A wrong code stores no user id, and registering again opens a new dialog.
		assertNull(SharedPreferenceUtils.getUserID(context));

		screen.findViewById(R.id.register_btn_ok).performClick();
		dialog = codeDialog(dialog);
		// The code the backend generated for this address is accepted; the screen then finishes
		// and opens the terms, and the stored profile has the name, the chosen code, the phone and
		// an uploaded picture.
		type(dialog, R.id.edttxt_dilog_number, Backend.verificationCode(email));
		dialog.findViewById(R.id.btn_dialog_ok).performClick();
		Ui.waitUntil("update_new.php and the terms", () -> screen.isFinishing());
		Ui.next(TermandConditionActivity.class);
		String id = SharedPreferenceUtils.getUserID(context);
		String profile = Backend.call("http://backend.example/helpers_profile_api.php?helpers=" + id);
		assertTrue(profile, profile.matches(".*\"name\":\"Rita\".*") && profile.contains("\"code\":\"+971\"")
				&& profile.contains("\"phone\":\"7654321\"") && profile.contains("/uploads/"));
	}

	@Test
	public void cameraPictureIsCroppedAndOfflineRegistrationRefused() throws Exception {
		open();
		type(screen, R.id.register_et_name, "Carl");
		type(screen, R.id.register_et_phone, "111");
		type(screen, R.id.register_et_location, "Chur");
		type(screen, R.id.register_et_emailaddress, "carl@mail.example");
		// This address is refused as invalid, while the one typed next is accepted, as the code
		// dialog opening afterwards shows.
		assertEquals(screen.getString(R.string.toast_valid_email), register());
		type(screen, R.id.register_et_emailaddress, "carl.b-c@mail.info");
		Bitmap shown = pick(R.id.register_btn_takepicture, 30, 50);
		assertEquals(30, shown.getWidth());
		assertEquals(30, shown.getHeight());
		screen.findViewById(R.id.register_btn_ok).performClick();
		Dialog dialog = codeDialog(null);
		type(dialog, R.id.edttxt_dilog_number, "123456");
		Backend.down(() -> { // no answer to the code: told, nothing left waiting
			dialog.findViewById(R.id.btn_dialog_ok).performClick();
			Ui.toast("The request failed. Please try again.");
		});
		// After the failed code request no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With no active network the registration shows the no-internet alert instead of sending
		// anything.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		register();
		assertEquals(screen.getString(R.string.no_internet_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void acceptingTheTermsStoresItAndOpensTheTabs() {
		TermandConditionActivity terms = Ui.launch(TermandConditionActivity.class);
		assertTrue(Ui.texts(terms).contains(terms.getString(R.string.terms_title)));
		// Terms start unaccepted; accepting stores the flag, opens the tabs and finishes the terms
		// screen.
		assertFalse(SharedPreferenceUtils.getTermsandConditions(context));
		terms.findViewById(R.id.terms_btn_accept).performClick();
		assertTrue(SharedPreferenceUtils.getTermsandConditions(context));
		Ui.next(MainTabActivity.class);
		assertTrue(terms.isFinishing());
	}
}
