/*
 * Collects the settings for a single-picture vote: a duration from a four-wheel picker dialog, a
 * hashtag, a comment, and who may vote. Voters are either everybody or users chosen on the
 * ContactList screen. The OK button checks that some duration is above zero and that a voter
 * choice has produced a contacts value. It then passes the timer array, contacts, tag and comment
 * to UploadPicActivity in mode Single. contacts is the shared state between the buttons and
 * onActivityResult: "all" for everybody, a comma-separated list of picked users, or the single
 * space for none.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Toast;

@SuppressLint("NewApi")
public class VoteOnPicActivity extends Activity implements OnValueChangeListener{
	private EditText mEditTextTag,mEditTextComments;
	/**
	 * Used only for the zero check on OK; they change together with timerArray only when the
	 * picker dialog is confirmed.
	 */
	private int days=0,hours=0,min=0,seconds = 0;
	private Button btnTimer,btnSearchInContact,btnEverybody;
	/**
	 * Days, hours, minutes and seconds at indices 0 to 3, sent as the TimerArray extra.
	 */
	private int[] timerArray = new int[4];
	private String[] users;
	/**
	 * At most one of these two flags is true after a button tap; both false means no voter choice
	 * has been made yet.
	 */
	private boolean isEveryBody=false;
	private boolean isContact=false;
	private String contacts =" ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voteonpic);
		mEditTextTag = (EditText)findViewById(R.id.activity_voteonpic_et_hashtag);
		mEditTextComments=(EditText)findViewById(R.id.voteonpic_edttext_comments);
		((Button)findViewById(R.id.voteonpic_btn_ok)).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// All four start at 0, so OK is refused until the dialog is confirmed with a
				// non-zero wheel; for example 0 days, 0 hours, 0 min and 5 s passes.
				if(seconds<=0 && days<=0 && min<=0 && hours<=0){
					Toast.makeText(VoteOnPicActivity.this, getResources().getString(R.string.toast_select_mintime),Toast.LENGTH_LONG).show();
				}
				else if(isEveryBody || isContact) 
				{
					// " " means no helper has been chosen yet
					if(!contacts.equalsIgnoreCase(" ")){
					Bundle bundel = new Bundle();
					bundel.putIntArray("TimerArray", timerArray);
					Intent intent = new Intent(VoteOnPicActivity.this, UploadPicActivity.class);
					intent.putExtra("mode", "Single");
					intent.putExtra("contacts", contacts);
					intent.putExtra("TAG",mEditTextTag.getText().toString());
					intent.putExtra("comment",mEditTextComments.getText().toString().trim());
					intent.putExtras(bundel);	
					startActivityForResult(intent,500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					else 
					{
						Toast.makeText(VoteOnPicActivity.this, "Select atleast one contact...", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(VoteOnPicActivity.this, getResources().getString(R.string.select_helper), Toast.LENGTH_LONG).show();	
				}
			}
		});
		((LinearLayout)findViewById(R.id.main_btn_setting)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(VoteOnPicActivity.this,SettingActivity.class),500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		((ImageView)findViewById(R.id.activity_voteonpic_iv_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnTimer=(Button)findViewById(R.id.activity_voteonpic_btn_selecttime);
		btnTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}});
		btnSearchInContact = (Button)findViewById(R.id.activity_voteonpic_btn_searchincontact);
		btnEverybody = (Button)findViewById(R.id.activity_voteonpic_btn_everybody);
		btnEverybody.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEveryBody=true;
				isContact=false;
				btnEverybody.setBackgroundResource(R.drawable.btn_bg_green); 
				btnSearchInContact.setBackgroundResource(R.drawable.btn_bg);
				// Replaces any earlier user list, since "all" overwrites contacts.
				contacts="all";
			}
		});
		// Selecting contacts drops an earlier "all", so nobody is chosen until a user list comes
		// back; a user list chosen earlier stays.
		btnSearchInContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEveryBody)
					contacts=" ";
				isEveryBody=false;
				isContact=true;
				btnSearchInContact.setBackgroundResource(R.drawable.btn_bg_green);
				btnEverybody.setBackgroundResource(R.drawable.btn_bg);
				Intent intent = new Intent(VoteOnPicActivity.this,ContactList.class);
				// Passes this class's simple name, "VoteOnPicActivity", under type_contact.
				intent.putExtra("type_contact", VoteOnPicActivity.this.getClass().getSimpleName());
				// Shares request code 500 with the other screens started here, so onActivityResult
				// tells them apart only by the returned extras.
				startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	/**
	 * Builds a new picker dialog on each call, without restoring the last confirmed values. Only
	 * button1 copies the wheels into the fields and timerArray and labels the timer button, e.g.
	 * "2" + day string + ", 3" + hour string, and so on; button2 closes the dialog without
	 * changing anything.
	 */
	@SuppressLint("NewApi")
	public void show() 
	{
        final Dialog d = new Dialog(VoteOnPicActivity.this);
        d.setTitle(getResources().getString(R.string.timer));
        d.setContentView(R.layout.dialog_custom_picker);
        Button b1 = (Button) d.findViewById(R.id.button1);
        Button b2 = (Button) d.findViewById(R.id.button2);
        final NumberPicker npDay = (NumberPicker) d.findViewById(R.id.numberPicker_day);
        final NumberPicker npHours = (NumberPicker) d.findViewById(R.id.numberPicker_hour);
        final NumberPicker npMinutes = (NumberPicker) d.findViewById(R.id.numberPicker_minutes);
        final NumberPicker npSeconds = (NumberPicker) d.findViewById(R.id.numberPicker_seconds);
        // Ranges are 0 to 30 days, 0 to 24 hours, and 0 to 59 minutes and seconds; with wrapping
        // off, each wheel stops at its ends.
        npDay.setMaxValue(30);
        npDay.setMinValue(0);
        npDay.setWrapSelectorWheel(false);
        // The listener only logs; the chosen values are read directly from the wheels on confirm.
        npDay.setOnValueChangedListener(VoteOnPicActivity.this);
        
        npHours.setMaxValue(24);
        npHours.setMinValue(0);
        npHours.setWrapSelectorWheel(false);
        npHours.setOnValueChangedListener(VoteOnPicActivity.this);
        
        npMinutes.setMaxValue(59);
        npMinutes.setMinValue(0);
        npMinutes.setWrapSelectorWheel(false);
        npMinutes.setOnValueChangedListener(VoteOnPicActivity.this);
        
        npSeconds.setMaxValue(59);
        npSeconds.setMinValue(0);
        npSeconds.setWrapSelectorWheel(false);
        npSeconds.setOnValueChangedListener(VoteOnPicActivity.this);
        
        b1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                 days = npDay.getValue();
                 hours = npHours.getValue();
                 min = npMinutes.getValue();
                 seconds = npSeconds.getValue();
                 timerArray[0]=npDay.getValue();
                 timerArray[1]=npHours.getValue();
                 timerArray[2]=npMinutes.getValue();
                 timerArray[3]=npSeconds.getValue();
                 btnTimer.setText(String.valueOf(npDay.getValue())+getResources().getString(R.string.day)+", "+ String.valueOf(npHours.getValue()) +getResources().getString(R.string.hour)+", "+ String.valueOf(npMinutes.getValue())+getResources().getString(R.string.min)+", "+ String.valueOf(npSeconds.getValue()) +getResources().getString(R.string.sec));
                 d.dismiss();
            }    
        });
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
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		// Any screen started with code 500 that returns RESULT_OK with extras is treated as a
		// contact pick, so its bundle must carry a "users" array or users.length throws.
		if (requestCode == 500 && resultCode == Activity.RESULT_OK) {			
			Bundle b = data.getExtras();
			if(b != null)
			{
				// join the selected users into a comma separated list
				users = b.getStringArray("users");
				Log.e(" NAME LIST SIZE :: ", "" + users.length);
				StringBuilder commaSepValueBuilder = new StringBuilder();
				// For users ["a","b","c"] this gives "a,b,c"; an empty array gives "", which
				// differs from the " " marker and so passes the OK check.
				for ( int i = 0; i< users.length; i++){
		              commaSepValueBuilder.append(users[i]);
		              if ( i!=users.length-1){
		                commaSepValueBuilder.append(",");
		              }
		           }
		           System.out.println(commaSepValueBuilder.toString());
		           contacts=commaSepValueBuilder.toString();		 
			}
		}
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only logs the new value; no state changes until the dialog's confirm button.
		Log.i("value is", ""+newVal);
	}
}
