package com.quabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quabetro.tabs.MainTabActivity;
import com.quabetro.utils.SharedPreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives screens as Android would: starts them from their intents and lets the main looper run. */
final class Ui {

	private Ui() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, as delayed posts (a splash screen's) need. */
	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T launch(Class<T> type) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity that the app asked to start, or null. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity that the app asked to start, which must be this screen. */
	static Intent next(Class<?> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Signs the user in and opens the main tabs on this tab, as the app does; the tab's screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(String userId, int tab) {
		SharedPreferenceUtils.setUserID(RuntimeEnvironment.getApplication(), userId);
		MainTabActivity tabs = launch(MainTabActivity.class);
		tabs.getTabHost().setCurrentTab(tab);
		idle();
		while (nextStarted() != null)
			;
		return (T) tabs.getCurrentActivity();
	}

	/** Signs the user in, opens the Settings tab and clicks one of its buttons; the intent it starts. */
	static Intent fromSettings(String userId, int button) {
		tab(userId, 3).findViewById(button).performClick();
		return nextStarted();
	}

	/** Waits for the screen's list (R.id.lv) to show n rows; returns it. */
	static ListView rows(Activity screen, int n) {
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		waitUntil(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
		return lv;
	}

	/** Ticks the check box of a list row. */
	static void check(ListView lv, int row) {
		((CheckBox) lv.getChildAt(row).findViewById(R.id.checkBox1)).performClick();
	}

	static void toast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Checks the message of the latest alert dialog and answers it with its positive button. */
	static void answer(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The text of the TextView with this id on the screen. */
	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with this id in the view (a list row). */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits, letting the clock run a second at a time (past the screen's delays), until the view shows the text. */
	static void shows(Activity screen, int id, String text) {
		waitUntil(text, () -> {
			idleFor(1);
			return text(screen, id).equals(text);
		});
	}

	/** Sets a post's timer in the dialog that the screen's time button opens. */
	static void setTimer(Activity screen, int button, int minutes, int seconds) {
		screen.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker_minutes)).setValue(minutes);
		((NumberPicker) dialog.findViewById(R.id.numberPicker_seconds)).setValue(seconds);
		dialog.findViewById(R.id.button1).performClick();
	}

	/** A new JPEG in the MediaStore, as a gallery holds it; its content:// Uri, as a gallery answers. */
	static Uri galleryPicture(int width, int height) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + System.nanoTime() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(picture)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picture;
	}

	/** In the UploadPicActivity that the app started, picks a new picture from the gallery. */
	static void pickFromGallery(Intent upload) throws Exception {
		UploadPicActivity screen = launch(upload);
		screen.findViewById(R.id.uploadBTN).performClick();
		shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(galleryPicture(40, 30)));
		assertTrue(screen.isFinishing());
	}

	/** The texts that the user sees on the screen. */
	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
