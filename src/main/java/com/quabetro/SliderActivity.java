/*
 * Full-screen viewer that shows one image from Constants.images, picked by the "number" int extra.
 * It has a back button and a settings button that opens SettingActivity and plays the reverse
 * slide when it returns.
 */
package com.quabetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.utils.Constants;

public class SliderActivity extends Activity {

	private ImageView mImageView;
	private int number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider);
		// Defaults to 0 when the extra is missing. A value outside Constants.images makes the next
		// lookup throw ArrayIndexOutOfBoundsException.
		number = getIntent().getIntExtra("number", 0);
		
		mImageView = (ImageView) findViewById(R.id.photo_imgview);
		mImageView.setBackgroundResource(Constants.images[number]);
		ImageView imgview_back =(ImageView)findViewById(R.id.slider_iv_back);
	      imgview_back.setOnClickListener(new View.OnClickListener() {
	
	         @Override
	         public void onClick(View v) {
	        		
	        	 SliderActivity.this.finish();
	            }
	        });

	      LinearLayout ll_Setting =(LinearLayout)findViewById(R.id.main_btn_setting);
	      ll_Setting.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		Intent intent = new Intent(SliderActivity.this,SettingActivity.class);
	    		startActivityForResult(intent, 500);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	    		
	    	}
	    });
		
	}
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Plays only the reverse slide animation. The request and result codes are not read.
          overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
     }

}
