package com.quabetro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user pick an image from the gallery or take one with the camera, and shows it in
 * imgView.
 */
public class UploadPicActivity extends Activity {

	private ImageView imgView;
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 200;
	public static Uri mImageUri;
	public static boolean isImage_editing, isCameraImage, isGalleryImage;
	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final String FOLDER_NAME = "Colas";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_pic_layout);

		imgView = (ImageView) findViewById(R.id.upload_iv_picDisplay);

		Button pickBTN = (Button) findViewById(R.id.uploadBTN);
		pickBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromGallery();
			}
		});


		LinearLayout row3_ImageSetting=(LinearLayout)findViewById(R.id.main_btn_setting);
		row3_ImageSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UploadPicActivity.this, SettingActivity.class), 500);
				overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}


		});
		
		Button btnCapturePicture = (Button) findViewById(R.id.takePicBTN);
		btnCapturePicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				captureImage();

			}
		});
	}

	/**
	 * Capturing Camera Image will lauch camera app requrest image capture
	 */
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera app writes the full image to this file. The Uri is kept so
		// previewCapturedImage can decode the file afterwards.
		mImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (mImageUri == null) {
			// the picture folder could not be made: there is no file for the camera to write to
			Toast.makeText(getApplicationContext(),
					"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

	}

	private static final int ACTION_REQUEST_GALLERY = 99;



	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The chooser wrapper asks the user which app should supply the picture.
		intent.setType("image/*");
		Intent choosePictureIntent = Intent.createChooser(intent,
				"Choose a Picture");
		startActivityForResult(choosePictureIntent, ACTION_REQUEST_GALLERY);
	}





	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		// Only RESULT_OK results are handled, so cancelled picks leave the current image in place
		// (a cancelled camera only drops the file it was given).
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case ACTION_REQUEST_GALLERY:

				Uri selectedImageUri = data.getData();
				// A gallery Uri is resolved to a file path through the MediaStore DATA column.
				String selectedImagePath = getPath(selectedImageUri);
				if (selectedImagePath == null) {
					// no file behind the picked picture: nothing that could be shown or uploaded
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_request_failed),
							Toast.LENGTH_SHORT).show();
					break;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath,
						options);
				imgView.setImageBitmap(bitmap);
				mImageUri = selectedImageUri;
				picked(true);
				break;

			case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
				// if the result is capturing Image
				if (resultCode == RESULT_OK) {
					// successfully captured the image
					previewCapturedImage();
					picked(false);

				} else if (resultCode == RESULT_CANCELED) {
					// user cancelled Image capture
					Toast.makeText(getApplicationContext(),
							"User cancelled image capture", Toast.LENGTH_SHORT)
							.show();

				} else {
					// failed to capture image
					Toast.makeText(getApplicationContext(),
							"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
							.show();

				}
				break;
				default:
					break;
			}

		} else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			// No picture was taken: the camera's file is no pick for the caller's onResume.
			mImageUri = null;
		}
	}

	/** mode "Single" goes on to ValidateActivity with the given extras; mode "multi" returns to the caller's onResume. */
	private void picked(boolean fromGallery) {
		isImage_editing = false;
		isCameraImage = !fromGallery;
		isGalleryImage = fromGallery;
		if ("Single".equals(getIntent().getStringExtra("mode"))) {
			Intent intent = new Intent(this, ValidateActivity.class);
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
		finish();
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle. The path is read from the first
		// row; null when the provider gives no cursor, no DATA column or no row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}
	
	
	public Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * Returns null if the folder cannot be created or if type is not MEDIA_TYPE_IMAGE. The file
	 * lives in a "Colas" folder under the public Pictures directory.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;

		// External sdcard location
		File mediaStorageDir = new File(
				Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				FOLDER_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(FOLDER_NAME, "Oops! Failed create "
						+ FOLDER_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		}
		else {
			return null;
		}

		return mediaFile;
	}

	private void previewCapturedImage() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This decodes the file the camera wrote to mImageUri. The catch covers mImageUri
			// being null.
			Bitmap bitmap = BitmapFactory.decodeFile(mImageUri.getPath(),
					options);
			imgView.setImageBitmap(bitmap);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's file must outlive this screen being recreated while the camera app is open.
		outState.putParcelable("file_uri", mImageUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImageUri = (Uri) savedInstanceState.getParcelable("file_uri");
	}
}
