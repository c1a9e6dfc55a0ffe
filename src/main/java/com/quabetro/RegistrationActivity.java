/*
 * Runs a sign-up flow: the user fills in name, phone, location and email, picks a country code
 * from a dialog, and supplies a profile picture from the gallery or camera, which is then cropped
 * to a square. The register button validates the form, then RegisterService posts the fields and
 * picture as multipart data. On success a verification-code dialog appears and CheckVerification
 * sends the email and code. A positive answer stores the returned user id, and UpdateNewInfo posts
 * the profile again under that id. When that succeeds, the terms-and-conditions screen opens. The
 * three tasks share one progress dialog field and the imagePath and mFileTemp set by the picture
 * flow.
 */
package com.quabetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.model.CountriesListAdapter;
import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.InternalStorageContentProvider;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.SharedPreferenceUtils;
import com.quabetro.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ------------------------------------------------------------------------ 
 * This is RegistrationActivity class
 * ------------------------------------------------------------------------
 */

@SuppressLint("InflateParams")
public class RegistrationActivity extends Activity implements
		OnItemClickListener {
	/**
	 * Request codes 99, 200 and 3 are distinct, so onActivityResult can tell the gallery, camera
	 * and crop results apart.
	 */
	private static final int ACTION_REQUEST_GALLERY = 99;

	// EditTexts
	private EditText phoneET, locationET, nameET,EmailET;

	// TextView for picking country code
	private TextView code;

	// Custom dialog
	private Dialog alertDialog;

	// ListView in custom dialog
	private ListView listview;

	/**
	 * Stays empty until a crop result arrives. The register button refuses to go on while it is
	 * empty, and both upload tasks build the uploaded File from it.
	 */
	private String imagePath = "";

	// String array for resource of country code img and there name
	private String[] recourseList;

	// progress dialog
	private ProgressDialog pDialog;
	/**
	 * Visible only while the country dialog is being built in the code view's click handler.
	 */
	private ProgressBar pBar;

	private ImageView profilePic;

	 /**
	  * Used both as the subfolder name under the public Pictures directory and as the log tag when
	  * that folder cannot be made.
	  */
	 private static final String FOLDER_NAME = "QuabeTro";

	/**
	 * Request code for the crop activity
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * Temp file to save cropping and scaled image
	 */
	private File mFileTemp;

	/**
	 * Uri for camera capture image
	 */
	private Uri mImageUri;

	/**
	 * The only type for which getOutputMediaFile builds a file; any other value yields null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;

	// activity request code for camera capture
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 200;

	/**
	 * Checked before RegisterService starts; when there is no connection, its alert is shown
	 * instead.
	 */
	private ConnectionDetector mConnectionDetector;

	// ------------------------------------------------------------------------
	// onCreate
	// ------------------------------------------------------------------------
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_form_layout);
		// Made once per creation and shared as the destination of the gallery copy, the camera
		// output and the crop input. It is null if the picture folder could not be created.
		mFileTemp = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		phoneET = (EditText) findViewById(R.id.register_et_phone);
		locationET = (EditText) findViewById(R.id.register_et_location);
		nameET = (EditText) findViewById(R.id.register_et_name);
		code = (TextView) findViewById(R.id.register_tv_code);

		profilePic = (ImageView) findViewById(R.id.register_iv_profile);
		pBar = ((ProgressBar) findViewById(R.id.activity_register_pbar));
		EmailET = (EditText) findViewById(R.id.register_et_emailaddress);
		mConnectionDetector = new ConnectionDetector(this);
		// Each entry holds a dialling code and a flag drawable name separated by a comma;
		// setFlagCountryCode relies on that layout.
		recourseList = getResources().getStringArray(R.array.CountryCodes);

		code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown and hidden within the same UI-thread call, around building and showing the
				// dialog.
				pBar.setVisibility(View.VISIBLE);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RegistrationActivity.this);
				builder.setTitle(getResources().getString(
						R.string.select_country));
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customView = inflater.inflate(R.layout.activity_flag,
						null, false);
				listview = (ListView) customView.findViewById(R.id.listView);
				// A fresh list and adapter are built on every tap. The activity is the item
				// listener, so a selection lands in onItemClick, which fills the code view and
				// closes this dialog.
				listview.setAdapter(new CountriesListAdapter(
						RegistrationActivity.this, recourseList));
				listview.setOnItemClickListener(RegistrationActivity.this);
				builder.setView(customView);
				alertDialog = builder.create();
				// Sets the dialog window size to 200 by 200 pixels before it is shown.
				alertDialog.getWindow().setLayout(200, 200);
				alertDialog.show();
				pBar.setVisibility(View.GONE);
			}
		});

		Button okButton = (Button) findViewById(R.id.register_btn_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("I am on on click listnere","REGISTER BUTTON OKK");
				// Checks run in order: no empty field, email format, a chosen picture, then
				// connectivity. Each failure shows its own toast, and only when all pass does
				// RegisterService start.
				if (!isEmpty()) {
					if (isEmailValid(EmailET.getText().toString())) {
						if(!imagePath.equals("")){
							if(mConnectionDetector.isConnectingToInternet())
								new RegisterService().execute();
							else
								mConnectionDetector.showAlertDialog();
						}else Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.toast_select_profimg), Toast.LENGTH_LONG).show();
					}	
					else
						Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.toast_valid_email),Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.toast_fill_empty),Toast.LENGTH_LONG).show();

			}
		});

		
		Button selectProfilePic = (Button) findViewById(R.id.register_btn_upload);
		selectProfilePic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			pickFromGallery();
				
			}
		});
		
		Button takePicture = (Button) findViewById(R.id.register_btn_takepicture);
		takePicture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
							captureImage();	
				
			}
		});
		
	}


	 private void captureImage() {
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        try {
	            Uri mImageCaptureUri = null;
	            String state = Environment.getExternalStorageState();
	            // With external storage mounted, the camera writes straight into mFileTemp.
	            // Otherwise it writes through the internal content provider, and mFileTemp is
	            // re-pointed at the matching private file, so startCropImage reads the same file
	            // either way.
	            if (Environment.MEDIA_MOUNTED.equals(state)) {
	                mImageCaptureUri = Uri.fromFile(mFileTemp);
	            }
	            else {
	                // no external storage: let the camera write into a private file
	                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
	                mFileTemp = new File(getFilesDir(), InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
	            }
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	            intent.putExtra("return-data", true);
	            // The result comes back to onActivityResult with code 200, which then starts the
	            // crop.
	            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	        } catch (ActivityNotFoundException e) {
	            Log.d("TAG", "cannot take picture", e);
	        }
	    }

		private void pickFromGallery(){
	        // The picker returns the chosen image as a content URI in the result intent's data,
	        // which onActivityResult copies into mFileTemp.
	        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	        photoPickerIntent.setType("image/*");
	               startActivityForResult(photoPickerIntent, ACTION_REQUEST_GALLERY);
	       }	

	 private void startCropImage() {

	        Intent intent = new Intent(RegistrationActivity.this, CropImage.class);
	        // The crop screen reads and rewrites the file at mFileTemp. ASPECT_X and ASPECT_Y of 1
	        // force a square selection, and SCALE asks it to scale the result.
	        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
	        intent.putExtra(CropImage.SCALE, true);

	        intent.putExtra(CropImage.ASPECT_X, 1);
	        intent.putExtra(CropImage.ASPECT_Y, 1);

	        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	    }

	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	        // Any result other than RESULT_OK is ignored for all three request codes.
	        if (resultCode == RESULT_OK) {
	            switch (requestCode) {
	                case REQUEST_CODE_CROP_IMAGE: {
	                    // The crop screen returns its output path. This becomes imagePath, which
	                    // the uploads later send, while the preview below decodes mFileTemp, the
	                    // file handed to the crop.
	                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
	                    imagePath = path;
	                    
						Log.e("imagePath >> ", "imagePath :: "+ imagePath); 
	                    if (path == null) {
	                       return;
	                    }
	                    // decodeFile returns null for an unreadable file, and then the image view
	                    // is simply cleared.
	                    Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
	                    profilePic.setImageBitmap(bitmap);
	                    break;
	                }
	                case ACTION_REQUEST_GALLERY:
	                {
	                    try {
	                        // Copies the picked image's bytes into mFileTemp, because the crop
	                        // screen is given a file path rather than a content URI.
	                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
	                        FileOutputStream fileOutputStream = new FileOutputStream(
	                        		mFileTemp);
	                        Utils.copyStream(inputStream, fileOutputStream);
	                        fileOutputStream.close();
	                        inputStream.close();
	                        startCropImage();
	                    } catch (Exception e) {
	                        // On any failure, the error is logged, no crop starts and imagePath
	                        // keeps its previous value.
	                        Log.e("TAG", "Error while creating temp file", e);
	                    }
	                    break;
	                }
	                // The camera has already written into mFileTemp (see captureImage), so the
	                // crop can start from that file directly.
	                case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:{
	                	  if (resultCode == RESULT_OK) {
	                          startCropImage();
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
	                }

	            }
	        }
	    }
	
	  /**
	   * Queries the DATA column for the given URI, moves to the first row and returns that string.
	   * It expects the query to return at least one row.
	   */
	  public String getPath(Uri uri) 
      {
    String[] projection = {MediaStore.Images.Media.DATA};
    Cursor cursor = managedQuery(uri, projection, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
      }
	
	/**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        // Wraps the File from getOutputMediaFile in a file URI.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a path such as Pictures/QuabeTro/IMG_ followed by a yyyyMMdd_HHmmss timestamp and
     * .jpg, creating the folder if needed. Only the File object is made here; the file itself is
     * written later by whoever uses the path.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                FOLDER_NAME);
        // exists() short-circuits, so mkdirs runs only when the folder is missing. null is
        // returned if it cannot be made.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        } else {
            Log.d(FOLDER_NAME, "Oops! Failed create " + FOLDER_NAME
                    + " directory");
        }
        return mediaFile;
    }
	  
	/**
	 * Returns true if any of the four fields is exactly empty. Text made only of spaces counts as
	 * filled.
	 */
	private boolean isEmpty() {
		return phoneET.getText().toString().equals("")
				|| locationET.getText().toString().equals("")
				|| nameET.getText().toString().equals("")
				|| EmailET.getText().toString().equals("");

	}

	// ------------------------------------------------------------------------
	// dialog list view item click listener
	// set country code
	// ------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Echoes the raw array entry (code and flag name) before it is split.
		Toast.makeText(this, "" + recourseList[position], Toast.LENGTH_SHORT)
				.show();
		setFlagCountryCode(position);
		if (alertDialog.isShowing())
			alertDialog.dismiss();
	}

	// ------------------------------------------------------------------------
	// method to set country code and flag in text view
	// ------------------------------------------------------------------------
	@SuppressLint("DefaultLocale")
	private void setFlagCountryCode(int position) {
		Log.e("position--------->", "" + position);
		// For an entry like "+12,AB", the code view shows "+12" and the drawable looked up is
		// "ab", after trimming and lower-casing. Each entry must contain a comma, or indexing part
		// 1 fails.
		String[] separated = recourseList[position].split(",");
		String countryCode = separated[0];
		code.setText(countryCode);
		String pngName = recourseList[position].split(",")[1].trim()
				.toLowerCase();
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(getResources().getIdentifier(
				"drawable/" + pngName, null, getPackageName()));
		// getIdentifier yields 0 when no drawable has that name, and a left id of 0 means no
		// drawable, so an unknown flag leaves the code text without an icon.
		code.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getIdentifier("drawable/" + pngName, null, getPackageName()),
				0, 0, 0);
		// Stores the chosen position in shared preferences.
		SharedPreferenceUtils.setCountryCodePosition(this, position);

	}

	
	/**
	 * Shown after a successful registration. It cannot be cancelled, so it leaves only through its
	 * OK button. The heading is HTML with the entered email in bold between the two verification
	 * strings.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_fillone_timepass);

		dialog.setTitle(getResources().getString(R.string.verification_code_send));
		dialog.setCancelable(false);
		TextView mTextView = (TextView) dialog.findViewById(R.id.txtview_headingdialog);
		mTextView.setText(Html.fromHtml(getResources().getString(R.string.verification_part1)+" <br> <b>"+EmailET.getText().toString()+"</b><br>"+getResources().getString(R.string.verification_part2)));
		
		final EditText text = (EditText) dialog
				.findViewById(R.id.edttxt_dilog_number);
		text.setHint(getResources().getString(R.string.verification_code));
		Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog_ok);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes in both cases; an empty code only produces a toast, and a
				// non-empty one starts CheckVerification with the entered email.
				if (dialog.isShowing())
					dialog.dismiss();
				if (!text.getText().toString().equalsIgnoreCase(""))
					new CheckVerification(EmailET.getText().toString() , text.getText().toString()).execute();
				else
					Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.toast_enter_number),Toast.LENGTH_LONG).show();
			}
		});

		dialog.show();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps mImageUri across recreation under the key file_uri, which onRestoreInstanceState
        // reads back.
        outState.putParcelable("file_uri", mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageUri = (Uri) savedInstanceState.getParcelable("file_uri");
    }
    
    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        // CASE_INSENSITIVE lets the [A-Z] ending also match lower-case letters such as .com.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }   
    
    // a request that got no answer, or one that could not be read
    private void requestFailed() {
        // Expects pDialog to exist already. Every caller runs after one of the tasks' onPreExecute
        // methods has created it.
        if (pDialog.isShowing())
            pDialog.dismiss();
        Toast.makeText(this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
    }

    // go to next activity
 	protected void toNextActivity() {
 		// Closes the registration screen and opens the terms-and-conditions activity with request
 		// code 500, sliding in from the right.
 		finish();
 		startActivityForResult(new Intent(this,
 				TermandConditionActivity.class),500);
 		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Swallow the home key
 		if (keyCode == KeyEvent.KEYCODE_HOME) {
 			// Returning true marks the key as handled, so the superclass never receives it.
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
 	
 	@Override
 	protected void onResume() {
 		super.onResume();

 	}
 	
 	@Override
 	protected void onPause() {
 		super.onPause();
 	}	
		
	// ------------------------------------------------------------------------
	// async task class to register user
	// ------------------------------------------------------------------------
	class RegisterService extends AsyncTask<Void, Void, Void> {

		/**
		 * success stays false and mainObject null unless the server reply is read and parsed;
		 * onPostExecute decides what to show from these two.
		 */
		DefaultHttpClient mHttpClient;
		boolean success = false;
		JSONObject mainObject = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			// Creates the shared progress dialog that the later tasks reuse and requestFailed
			// dismisses.
			pDialog = ProgressDialog.show(RegistrationActivity.this,
					"",getResources().getString(R.string.please_wait));

		}



		@Override
		protected Void doInBackground(Void... params) {
			
			Log.e("in upload", "in upload"+imagePath);
			File file = new File(imagePath);
			HttpParams httpParams = new BasicHttpParams();
			Log.e("in upload", "file :: "+ file);
			httpParams.setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(httpParams);
			 String url = "https://backend.example/register.php?";
				HttpPost httppost = new HttpPost(url);
				// Browser-compatible mode encodes the parts the way an HTML form upload would.
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					
					Log.i("Name :: ", nameET.getText().toString());
					multipartEntity.addPart("name", new StringBody(nameET
							.getText().toString()));
					
					Log.i("Phone :: ", phoneET.getText()
							.toString());
					multipartEntity.addPart("pnumber", new StringBody(phoneET
							.getText().toString()));
					
					Log.i("Location :: ", locationET
							.getText().toString());
					multipartEntity.addPart("location", new StringBody(locationET.getText()
							.toString()));
					
					Log.i("Email :: ", EmailET
							.getText().toString());
					multipartEntity.addPart("email", new StringBody(EmailET.getText()
							.toString()));
						
					// Sends whatever the country code view currently shows, which is its layout
					// text until a country is picked.
					multipartEntity.addPart("code", new StringBody(code.getText().toString()));
					
					multipartEntity.addPart("language",new StringBody(SharedPreferenceUtils.getLanguage(RegistrationActivity.this)));
					
		  if (file != null) {
		  multipartEntity.addPart("ProfilPic", new FileBody(
		  file));
		  }
					Log.d("MULTIPART ENTITY :: ", "  "+ multipartEntity);	
					  httppost.setEntity(multipartEntity);
					  Log.e("IMAGE FILE",file.toString());	
					// The call blocks this worker thread, and the whole body is read into a
					// string. mainObject is assigned before getBoolean, so a reply lacking a
					// boolean success leaves mainObject set with success false.
					HttpResponse response = mHttpClient
							.execute(httppost);
					HttpEntity r_entity = response.getEntity();
					String strResponse = EntityUtils.toString(r_entity);
					mainObject = new JSONObject(strResponse);
					success = mainObject.getBoolean("success");
					Log.e("RESPONSE :: ", "" + strResponse);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// Runs on every path, because none of the catch blocks rethrow, so the client's
			// connections are always released.
			mHttpClient.getConnectionManager().shutdown();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog.isShowing())
				pDialog.dismiss();
			
				try {
					  // On success the verification dialog opens. Otherwise the server's value
					  // string is shown. A null mainObject (no reply) throws NullPointerException,
					  // and a missing value throws JSONException; both end in requestFailed.
					  if (success) {
					  showDialog();
					 } else {
						  Toast.makeText(RegistrationActivity.this,
					  mainObject.getString("value"), Toast.LENGTH_LONG).show();
					 }
				} catch (NullPointerException ex) {
					ex.printStackTrace();
					requestFailed();
				} catch (JSONException e) {
				  e.printStackTrace();
				  requestFailed();
				 }
			
		}
	}
	
	
	/**
	 * Sends the email and the typed verification code. Inside this class the field code hides the
	 * activity's code view.
	 */
	class CheckVerification extends AsyncTask<Void, Void, String> {
    	String email = "";
    	String code = "";
        boolean success = false;
        JSONObject mainObject = null;

        public CheckVerification(String email, String code){
            this.email = email;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Re-shows the shared dialog if it exists but is hidden. When it is null, or already
            // showing, a new one is created and stored in pDialog.
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            } else {
                pDialog = ProgressDialog.show(RegistrationActivity.this, "", getResources().getString(R.string.please_wait));
                
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // mainObject is null when the service returned nothing or the reply was not valid
            // JSON.
            if (mainObject == null) {
                requestFailed();
                return;
            }

            try {
            	// A value object is required on both branches; without it, a JSONException leads
            	// to requestFailed.
            	final JSONObject object = mainObject.getJSONObject("value");
            	if (success) {
            		// onPostExecute already runs on the UI thread, so runOnUiThread executes the
            		// Runnable at once.
            		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								
								 // The user id must be stored before UpdateNewInfo starts, because
								 // that task reads it back from preferences for its userID part.
								 SharedPreferenceUtils.setUserID(RegistrationActivity.this,object.getString("user_id"));
								
			            		 new UpdateNewInfo().execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						} });
                	
                } else {
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
			                	// Shows the server's Message text and drops the progress dialog;
			                	// the user can retry only by registering again.
			                	Toast.makeText(RegistrationActivity.this, object.getString("Message"), Toast.LENGTH_LONG).show();
			                	if(pDialog.isShowing())
			                		pDialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						} });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestFailed();
            }
        }

        @Override
        protected String doInBackground(Void... args) {
            // Posts the email and code as name-value pairs; a null response is handled just below.
            ServiceHandler mServiceHandler = new ServiceHandler();
            String URL = "https://backend.example/verification_Api.php";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("code", code));
            Log.e("url :: ", ""+ URL); 
            String response = mServiceHandler.makeServiceCall(URL,
                    2, params);
            Log.e("response  :: ", "" + response);
            if (response == null)
                return null;
            try {
                // As in the other tasks, mainObject is set before success is read, so a reply
                // without a boolean success leaves success false with a non-null mainObject.
                mainObject = new JSONObject(response);
                success = mainObject.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
	
	/**
	 * Posts the profile again, now keyed by the user id that CheckVerification stored. The field
	 * names differ from the first upload: phone and image instead of pnumber and ProfilPic, and no
	 * email or language is sent.
	 */
	class UpdateNewInfo extends AsyncTask<Void, Void, Void> {

		DefaultHttpClient mHttpClient;
		boolean success = false;
		JSONObject mainObject = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same reuse rule as in CheckVerification; coming from a successful check the dialog
			// is still showing, so a new one is created here.
			if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            } else {
                pDialog = ProgressDialog.show(RegistrationActivity.this, "", getResources().getString(R.string.please_wait));
                
            }

		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			Log.e("in upload", "in upload"+imagePath);
			File file = new File(imagePath);
			HttpParams httpParams = new BasicHttpParams();
			Log.e("in upload", "file :: "+ file);
			httpParams.setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(httpParams);
			 String url = "https://backend.example/update_new.php?";
				HttpPost httppost = new HttpPost(url);
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					
					// Reads the id saved by CheckVerification just before this task was started.
					multipartEntity.addPart("userID", new StringBody(SharedPreferenceUtils
							.getUserID(RegistrationActivity.this)));
					
					multipartEntity.addPart("name", new StringBody(nameET
							.getText().toString()));
					
					multipartEntity.addPart("phone", new StringBody(phoneET
							.getText().toString()));
					
					multipartEntity.addPart("location", new StringBody(locationET.getText()
							.toString()));
					
					multipartEntity.addPart("code", new StringBody(code.getText().toString()));
					
		  if (file != null) {
		  multipartEntity.addPart("image", new FileBody(
		  file));
		  }
					Log.d("MULTIPART ENTITY :: ", "  "+ multipartEntity);	
					  httppost.setEntity(multipartEntity);
					  Log.e("IMAGE FILE",file.toString());	
					HttpResponse response = mHttpClient
							.execute(httppost);
					HttpEntity r_entity = response.getEntity();
					String strResponse = EntityUtils.toString(r_entity);
					// Parsed the same way as in RegisterService: a reply without success leaves
					// success false but mainObject set.
					mainObject = new JSONObject(strResponse);
					success = mainObject.getBoolean("success");
					Log.e("", "" + strResponse);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// Always reached, since every exception is caught above.
			mHttpClient.getConnectionManager().shutdown();
			
			
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// The dialog is dropped before any outcome is shown, including the failure toast.
			if(pDialog.isShowing())
        		pDialog.dismiss();
			if (mainObject == null) {
				requestFailed();
				return;
			}
			
			try {
            	// A value object must be present even on success. Success moves to the terms
            	// screen; otherwise the server's Message is shown and the user stays on this
            	// screen.
            	JSONObject object = mainObject.getJSONObject("value");
                if (success) {
                	toNextActivity();
                } else {
                	Toast.makeText(RegistrationActivity.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestFailed();
            }
			
		}
	}
}
