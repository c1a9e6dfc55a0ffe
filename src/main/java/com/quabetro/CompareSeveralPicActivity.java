/*
 * Collects the settings for a picture request and then opens the matching picture-selection screen
 * with them as extras. The settings are how many pictures (one to four), a countdown of days,
 * hours, minutes and seconds, who receives it (everybody, or names picked in ContactList), a tag
 * and a comment. The four radio buttons are kept exclusive by hand and store the count in
 * btnNumberPic, and the time dialog fills both the separate time fields and timerArray. The
 * contact screen's result is joined into the comma-separated contacts string. Every screen started
 * here uses request code 500, so onActivityResult handles a RESULT_OK from any of them the same
 * way.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quabetro.tabs.MainTabActivity;

@SuppressLint("NewApi")
public class CompareSeveralPicActivity extends Activity implements OnValueChangeListener
{
	/**
	 * btnTimeSelect opens the time dialog and, once a time is confirmed, also shows the chosen
	 * time as its label.
	 */
	private Button btnOk, btnEverybody, btnSearchInContact, btnTimeSelect;

	/**
	 * Set only when the time dialog is confirmed; the OK button needs at least one of these above
	 * zero.
	 */
	private int days = 0, hours = 0, min = 0, seconds = 0;
	/**
	 * Holds the same four values in the order day, hour, minute, second, and is passed on as the
	 * "TimerArray" int array.
	 */
	private int[] timerArray = new int[4];

	/**
	 * Set by the two recipient buttons; after either is pressed, exactly one of them is true.
	 */
	private boolean isEveryBody = false, isContact = false;

	/**
	 * A single space means no recipient chosen yet, "all" means everybody, and anything else is
	 * the comma-joined names from ContactList.
	 */
	private String contacts = " ";

	private RadioButton mRadioButton_onePic, mRadioButton_twoPic,
			mRadioButton_threePic, mRadioButton_fourPic;

	private EditText mEditTextTag, mEditTextComment;

	// 1: one pic, 2: two pic, 3: three pic, 4: four pic
	private int btnNumberPic = 0;
	
	/**
	 * Last "users" array returned through onActivityResult.
	 */
	private String[] users;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The no-title window feature has to be requested before setContentView, or the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_serveralpic);

		mEditTextTag = (EditText) findViewById(R.id.compareseveral_et_hashtag);
		mEditTextComment = (EditText) findViewById(R.id.compareseveral_edttext_comments);

		mRadioButton_onePic = (RadioButton) findViewById(R.id.radiobtn_onepic);
		mRadioButton_twoPic = (RadioButton) findViewById(R.id.radiobtn_twopic);
		mRadioButton_threePic = (RadioButton) findViewById(R.id.radiobtn_threepic);
		mRadioButton_fourPic = (RadioButton) findViewById(R.id.radiobtn_fourpic);

		// Checking one button unchecks the other three; their listeners then run with isChecked
		// false and do nothing, so btnNumberPic keeps the value just set.
		mRadioButton_onePic
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							btnNumberPic = 1;
							mRadioButton_twoPic.setChecked(false);
							mRadioButton_threePic.setChecked(false);
							mRadioButton_fourPic.setChecked(false);
						}
					}
				});

		mRadioButton_twoPic
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							btnNumberPic = 2;
							mRadioButton_onePic.setChecked(false);
							mRadioButton_threePic.setChecked(false);
							mRadioButton_fourPic.setChecked(false);
						}
					}
				});

		mRadioButton_threePic
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							btnNumberPic = 3;
							mRadioButton_onePic.setChecked(false);
							mRadioButton_twoPic.setChecked(false);
							mRadioButton_fourPic.setChecked(false);
						}
					}
				});

		mRadioButton_fourPic
				.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{

						if (isChecked)
						{
							btnNumberPic = 4;
							mRadioButton_onePic.setChecked(false);
							mRadioButton_twoPic.setChecked(false);
							mRadioButton_threePic.setChecked(false);
						}
					}
				});

		((ImageView) findViewById(R.id.activity_compareseveral_iv_back))
				.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});

		((LinearLayout) findViewById(R.id.main_btn_setting))
				.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Settings also uses request code 500, so its result goes through the same
						// handler as the contact list.
						startActivityForResult(new Intent(
								CompareSeveralPicActivity.this,
								SettingActivity.class), 500);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				});

		btnOk = (Button) findViewById(R.id.compareseveral_btn_ok);
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in a fixed order and the first failure shows its toast: picture
				// count, then a non-zero time, then a recipient choice, then a contacts value
				// other than a single space.
				if (btnNumberPic == 0)
				{
					Toast.makeText(
							CompareSeveralPicActivity.this,
							getResources().getString(R.string.toast_select_pic),
							Toast.LENGTH_LONG).show();
				}
				else if (seconds <= 0 && days <= 0 && min <= 0 && hours <= 0)
				{
					Toast.makeText(
							CompareSeveralPicActivity.this,
							getResources().getString(
									R.string.toast_select_mintime),
							Toast.LENGTH_LONG).show();
				}
				else if ((isEveryBody == false && isContact == false))
				{
					Toast.makeText(
							CompareSeveralPicActivity.this,
							getResources().getString(R.string.select_helper),
							Toast.LENGTH_LONG).show();
				}
				else if (!contacts.equalsIgnoreCase(" "))
				{
					// Reached, for example, with contacts "all" or "ann,bob". putExtras copies the
					// bundle's entries, so the next screen reads "TimerArray" directly from its
					// intent.
					Bundle bundel = new Bundle();
					bundel.putIntArray("TimerArray", timerArray);
					switch (btnNumberPic)
					{
					case 1:
						Intent intent = new Intent(
								CompareSeveralPicActivity.this,
								UploadPicActivity.class);
						// Only the single-picture case sends "mode", and its tag is not trimmed,
						// unlike the other three cases.
						intent.putExtra("mode", "Single");
						intent.putExtra("contacts", contacts);
						intent.putExtra("TAG", mEditTextTag.getText().toString());
						intent.putExtra("comment", mEditTextComment.getText()
								.toString().trim());
						intent.putExtras(bundel);
						startActivityForResult(intent, 500);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						break;
					case 2:
						Intent intent2 = new Intent(
								CompareSeveralPicActivity.this,
								TwoPicSelectActivity.class);
						intent2.putExtras(bundel);
						intent2.putExtra("TAG", mEditTextTag.getText()
								.toString().trim());
						intent2.putExtra("comment", mEditTextComment.getText()
								.toString().trim());
						intent2.putExtra("contacts", contacts);
						startActivityForResult(intent2, 500);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						break;
					case 3:
						Intent intent3 = new Intent(
								CompareSeveralPicActivity.this,
								ThreePicSelectActivity.class);
						intent3.putExtras(bundel);
						intent3.putExtra("TAG", mEditTextTag.getText()
								.toString().trim());
						intent3.putExtra("comment", mEditTextComment.getText()
								.toString().trim());
						intent3.putExtra("contacts", contacts);
						startActivityForResult(intent3, 500);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						break;
					case 4:
						Intent intent4 = new Intent(
								CompareSeveralPicActivity.this,
								FourpicSeclectActivity.class);
						intent4.putExtras(bundel);
						intent4.putExtra("TAG", mEditTextTag.getText()
								.toString().trim());
						intent4.putExtra("comment", mEditTextComment.getText()
								.toString().trim());
						intent4.putExtra("contacts", contacts);
						startActivityForResult(intent4, 500);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						break;
					default:
						break;
					}
				}
				else
				{
					// Reached when "search in contact" was chosen but no list has come back, so
					// contacts is still a single space.
					Toast.makeText(CompareSeveralPicActivity.this,
							"Select atleast one contact...", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		btnSearchInContact = (Button) findViewById(R.id.compareseveral_btn_searchincontact);

		btnEverybody = (Button) findViewById(R.id.compareseveral_btn_everybody);
		btnEverybody.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Choosing everybody replaces any earlier contact list with "all".
				isEveryBody = true;
				isContact = false;
				btnEverybody.setBackgroundResource(R.drawable.btn_bg_green);
				btnSearchInContact.setBackgroundResource(R.drawable.btn_bg);
				contacts = "all";
			}
		});

		btnSearchInContact.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking here drops an earlier "all", so nobody is chosen until
				// ContactList returns a list; a list chosen earlier stays.
				if (isEveryBody)
					contacts = " ";
				isEveryBody = false;
				isContact = true;
				btnSearchInContact.setBackgroundResource(R.drawable.btn_bg_green);
				btnEverybody.setBackgroundResource(R.drawable.btn_bg);
				Intent intent = new Intent(CompareSeveralPicActivity.this,
						ContactList.class);
				// Passes this class's simple name as "type_contact" to ContactList.
				intent.putExtra("type_contact", CompareSeveralPicActivity.this.getClass().getSimpleName());
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		btnTimeSelect = (Button) findViewById(R.id.compareseveral_btn_selecttime);
		btnTimeSelect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTimeSelector();
			}
		});

		// Hides the shared static refresh view; onResume repeats this so it stays hidden after
		// returning from another screen.
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// Picker changes are only logged; the actual values are read when the dialog's confirm
		// button is pressed.
		Log.i("value is", "" + newVal);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resets the shared header text every time this screen comes back to the front.
		MainTabActivity.getinstance().setHeaderText("HELP ME!");
		MainTabActivity.imgview_refresh1.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi")
	public void showTimeSelector()
	{
		// A new dialog is built on each call, and its pickers are not preset from days, hours, min
		// or seconds.
		final Dialog d = new Dialog(CompareSeveralPicActivity.this);
		d.setTitle(getResources().getString(R.string.timer));
		d.setContentView(R.layout.dialog_custom_picker);
		Button b1 = (Button) d.findViewById(R.id.button1);
		Button b2 = (Button) d.findViewById(R.id.button2);

		final NumberPicker npDay = (NumberPicker) d
				.findViewById(R.id.numberPicker_day);
		final NumberPicker npHours = (NumberPicker) d
				.findViewById(R.id.numberPicker_hour);
		final NumberPicker npMinutes = (NumberPicker) d
				.findViewById(R.id.numberPicker_minutes);
		final NumberPicker npSeconds = (NumberPicker) d
				.findViewById(R.id.numberPicker_seconds);

		// Ranges are 0–30 days, 0–24 hours and 0–59 for minutes and seconds; with wrapping off,
		// scrolling stops at either end.
		npDay.setMaxValue(30);
		npDay.setMinValue(0);
		npDay.setWrapSelectorWheel(false);
		npDay.setOnValueChangedListener(this);

		npHours.setMaxValue(24);
		npHours.setMinValue(0);
		npHours.setWrapSelectorWheel(false);
		npHours.setOnValueChangedListener(this);

		npMinutes.setMaxValue(59);
		npMinutes.setMinValue(0);
		npMinutes.setWrapSelectorWheel(false);
		npMinutes.setOnValueChangedListener(this);

		npSeconds.setMaxValue(59);
		npSeconds.setMinValue(0);
		npSeconds.setWrapSelectorWheel(false);
		npSeconds.setOnValueChangedListener(this);

		// Confirm copies the picker values into both the fields and timerArray, then labels the
		// button, e.g. "2" + day + ", 3" + hour + ", 0" + min + ", 0" + sec using the string
		// resources.
		b1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				days = npDay.getValue();
				hours = npHours.getValue();
				min = npMinutes.getValue();
				seconds = npSeconds.getValue();

				timerArray[0] = npDay.getValue();
				timerArray[1] = npHours.getValue();
				timerArray[2] = npMinutes.getValue();
				timerArray[3] = npSeconds.getValue();

				btnTimeSelect.setText(new StringBuilder()
						.append(String.valueOf(npDay.getValue()))
						.append(getResources().getString(R.string.day))
						.append(", ")
						.append(String.valueOf(npHours.getValue()))
						.append(getResources().getString(R.string.hour))
						.append(", ")
						.append(String.valueOf(npMinutes.getValue()))
						.append(getResources().getString(R.string.min))
						.append(", ")
						.append(String.valueOf(npSeconds.getValue()))
						.append(getResources().getString(R.string.sec))
						.toString());
				d.dismiss();
			}
		});

		// Cancel only closes the dialog, so any time confirmed earlier stays in effect.
		b2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Plays the reverse slide for any returning screen, whatever the request or result code.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		// Every screen started here uses code 500, so a RESULT_OK from any of them with extras is
		// handled as a contact result.
		if (requestCode == 500 && resultCode == RESULT_OK)
		{
			Bundle b = data.getExtras();
			if (b != null)
			{
				// The names are joined in order, e.g. ["ann","bob","cy"] becomes "ann,bob,cy".
				users = b.getStringArray("users");
				
				Log.e(" NAME LIST SIZE :: ", "" + users.length);
				StringBuilder commaSepValueBuilder = new StringBuilder();
				for (int i = 0; i < users.length; i++)
				{
				  commaSepValueBuilder.append(users[i]);

				  // A comma goes only between names, so there is none after the last.
				  if (i != users.length-1){
				    commaSepValueBuilder.append(",");
				  }

				}
				System.out.println(commaSepValueBuilder.toString());
				// Replaces whatever contacts held before, including "all".
				contacts = commaSepValueBuilder.toString();
			}
		}
	}
}
