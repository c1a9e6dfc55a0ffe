/*
 * Displays the image whose address arrives in the "url" extra through the shared ImageLoader, with
 * a back button that closes the screen.
 */
package com.quabetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the picture at extra "url" large.
 */
public class LargeImageActivity extends Activity {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);

		// ImageLoader is a process-wide singleton. It is initialised with the default
		// configuration only if no other screen, such as ProfileActivity, has already done so.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(LargeImageActivity.this));
		}
		// The same placeholder drawable stands in while loading, when the url is empty and when
		// loading fails. Results are cached in memory and on disk, and EXIF orientation is
		// honoured.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_background)
		.showImageForEmptyUri(R.drawable.image_background)
		.showImageOnFail(R.drawable.image_background)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		imageLoader.displayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.activity_large_image_iv), options);

		((Button) findViewById(R.id.activity_large_image_btn_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
