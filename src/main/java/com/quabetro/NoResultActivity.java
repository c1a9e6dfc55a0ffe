package com.quabetro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

/**
 * Shown when a post (extra "postid") has no votes yet: says so, with a back button.
 */
public class NoResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_result);
		Log.e("NO RESULT postid", "" + getIntent().getStringExtra("postid"));

		((Button) findViewById(R.id.activity_no_result_btn_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
