/*
 * Shows the outcome of a vote on a post: it fetches the post's vote counts from the server in the
 * background, decides the winner or a tie, shows the winning picture with a pie chart, and offers
 * share and helper screens. onCreate reads the post id and flags from the launching Intent, places
 * the result text, and starts GetResultInfo only when a connection is present.
 * GetResultInfo.onPostExecute stores the counts in fields, sends all-zero results to a no-result
 * screen, and then calls showImages. showImages fills textToShow, mostLikedURL and mTotalCounts,
 * so it must run before the result text is set. The share button forwards those same fields, so
 * sharing before the request finishes passes their initial values.
 */
package com.quabetro.piechart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabetro.HelperVoteShow;
import com.quabetro.NoResultActivity;
import com.quabetro.R;
import com.quabetro.SocialMediaActivity;
import com.quabetro.utils.ConnectionDetector;
import com.quabetro.utils.ServiceHandler;
import com.quabetro.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetched counts live in fields rather than locals because the async task, showImages and the
 * click listeners all read them on the main thread.
 */
public class PieChartActivity  extends Activity {
    private Button btn_pie_helper;
    private ImageView mImageView;
    private LinearLayout shareButton;
    private TextView mTextView, mTextViewNoResult;
    private ConnectionDetector mConnectionDetector;
    /**
     * Like and dislike counts, filled only when the post has a single image.
     */
    private int imgLikes, imgDislikes;
    private RelativeLayout LayoutToDisplayChart;
    private ProgressDialog pDialog;
    private ProgressBar pBar;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Post whose result is fetched; it is read from the postId extra and forwarded to the share
     * and no-result screens.
     */
    private String PostId = "";

    /**
     * Image count from the server response; it selects both the winner rules in showImages and the
     * chart class. It stays 0 until a response is parsed.
     */
    private int noOfImages;
    /**
     * Likes per picture for posts with two or more images; all four are read from the response
     * whatever the image count.
     */
    private int image1Count, image2Count , image3Count, image4Count;
    /**
     * URL of the winning picture; it stays null on a tie or before a result, and then no picture
     * is loaded and the share screen receives null.
     */
    private String mostLikedURL = null;
    /**
     * True when likes reach or pass dislikes for one image, or when any picture has likes for
     * several images; forwarded to the share screen.
     */
    private boolean isApproved = false;
    /**
     * Result label written by showImages and read afterwards by onPostExecute.
     */
    private String textToShow = "";
    /**
     * Vote count of the winning side; for example, 7 for a post with 7 likes and 3 dislikes.
     */
    private int mTotalCounts = 0;
    private TextView votesTV;
    /**
     * Passed through untouched from the launching Intent to HelperVoteShow.
     */
    private String helper_listStr;
    private String[] helper_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before setContentView; calling this
        // later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.piechart);
        shareButton = (LinearLayout) findViewById(R.id.activity_result_ll_share);
        helper_listStr = getIntent().getStringExtra("helper_listStr");
        helper_array=getIntent().getStringArrayExtra("helper_array");
        votesTV = (TextView) findViewById(R.id.votes_tv);
        // When launched from a notification, the share button is hidden; the post id comes from
        // the same extra in both branches.
        if (getIntent().getBooleanExtra("isNotification",false)){

            PostId =getIntent().getStringExtra("postId");
            shareButton.setVisibility(View.GONE);

        }else {
            PostId = getIntent().getStringExtra("postId");
        }

        // ImageLoader is a process-wide singleton, so it is initialised only if no earlier screen
        // has already done so.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        // Every load shows the same background drawable while loading, for an empty URI or on
        // failure, caches in memory and on disk, and rounds corners with a 20 px radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_background) // resource or drawable
                .showImageForEmptyUri(R.drawable.image_background) // resource or drawable
                .showImageOnFail(R.drawable.image_background) // resource or drawable
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();


        pBar = (ProgressBar) findViewById(R.id.progressBar);
        LayoutToDisplayChart = (RelativeLayout) findViewById(R.id.layout);
        mImageView = (ImageView) findViewById(R.id.activity_piechart_imgview);
        mConnectionDetector = new ConnectionDetector(this);
        mTextView = (TextView) findViewById(R.id.result_tv);
        mTextViewNoResult = (TextView) findViewById(R.id.tv_for_tie_result);


        // Filled by getMetrics below; its density and pixel height choose the result text margin.
        final DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // Top margin of the result text depends on screen density
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        Log.e(" Width   " + metrics.widthPixels, "HIGHT  " + metrics.heightPixels);

        // Margins are raw pixels picked per density bucket; densities with no case here keep a top
        // margin of 0.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                Log.e("DENSITY_LOW", "DENSITY_LOW   " + metrics.densityDpi);

                params.setMargins(0, 200, 0, 0);
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                Log.e("DENSITY_MEDIUM", "DENSITY_MEDIUM  " + metrics.densityDpi);
                // A medium-density screen exactly 1024 px tall gets 200 px; any other height gets
                // 260.
                if (metrics.heightPixels == 1024) {
                    params.setMargins(0, 200, 0, 0);
                } else {
                    params.setMargins(0, 260, 0, 0);
                }
                break;

            case DisplayMetrics.DENSITY_HIGH:
                Log.e("DENSITY_HIGH", "DENSITY_HIGH   ::" + metrics.densityDpi);

                // Inside this case densityDpi already equals DENSITY_HIGH, so the margin used is
                // 120 px.
                if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                    params.setMargins(0, 120, 0, 0);

                } else {
                    params.setMargins(0, 160, 0, 0);


                }
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                Log.e("DENSITY_XHIGH", "DENSITY_XHIGH   " + metrics.densityDpi);
                if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {

                    // Shorter extra-high screens get a smaller margin: a 1184 px tall screen gets
                    // 170 px and a 1280 px one gets 190 px.
                    if (metrics.heightPixels < 1185) {
                        params.setMargins(0, 170, 0, 0);
                    } else {
                        params.setMargins(0, 190, 0, 0);
                    }

                } else {
                    params.setMargins(0, 220, 0, 0);
                }
                break;

            case DisplayMetrics.DENSITY_XXHIGH:

                Log.e("DENSITY_XXHIGH", "DENSITY_XXHIGH   " + metrics.densityDpi);
                params.setMargins(0, 260, 0, 0);
                break;


            case DisplayMetrics.DENSITY_XXXHIGH:
                Log.e("DENSITY_XXXHIGH", "DENSITY_XXXHIGH   " + metrics.densityDpi);
                params.setMargins(0, 250, 0, 0);

                break;
        }

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mTextView.setLayoutParams(params);


        final ImageView mImageViewBack = (ImageView) findViewById(R.id.activity_piechart_iv_back);

        mImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // All child screens use request code 500, and onActivityResult only replays the return
        // animation, so the code is never checked.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the current result fields, which still hold null and 0 if GetResultInfo
                // has not finished.
                Intent intent = new Intent(PieChartActivity.this, SocialMediaActivity.class);
                intent.putExtra("URL", mostLikedURL);
                intent.putExtra("post_id", PostId);
                intent.putExtra("isApproved", isApproved);
                intent.putExtra("total_counts", mTotalCounts);
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });


        // When offline, only the connection alert appears: no request runs and pDialog stays null.
        if (mConnectionDetector.isConnectingToInternet()) {
            new GetResultInfo().execute();
        } else {
            mConnectionDetector.showAlertDialog();
        }


        btn_pie_helper = (Button) findViewById(R.id.btn_pie_helper);

        // The null check comes first because equalsIgnoreCase on a missing extra would throw; the
        // button appears only when who matches "helpers" in any case.
        if (getIntent().getStringExtra("who")!=null && getIntent().getStringExtra("who").equalsIgnoreCase("helpers")){
            btn_pie_helper.setVisibility(View.VISIBLE);
        }

        btn_pie_helper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent mIntent=new Intent(PieChartActivity.this, HelperVoteShow.class);
                mIntent.putExtra("helper_listStr", helper_listStr);
                mIntent.putExtra("helper_array", helper_array);
                startActivityForResult(mIntent, 500);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any child screen plays the reverse slide; the request code, result code
        // and data are not read.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog that is still showing from outliving the activity's
        // window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    class GetResultInfo extends AsyncTask<String , Void , String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the outer field so that onPostExecute, goToNoresultScreen and onDestroy
            // can all dismiss it.
            pDialog = ProgressDialog.show(PieChartActivity.this, "", "Please wait...");

        }

        @Override
        protected String doInBackground(String... params) {
            // The post id is URL-encoded so that characters such as & or spaces cannot break the
            // query string.
            String url = "https://vote-server.example/vote_api.php?action=retrieve&Post_id=" + Uri.encode(PostId);
            ServiceHandler handler = new ServiceHandler();
            // Returns the raw response text; a null response is treated in onPostExecute as a
            // failed request.
            String response = handler.makeServiceCall(url , 1);
            Log.i("GET RESULT INFO RESPONSE >> ", ""+response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
            try {
                JSONObject mainObject = new JSONObject(result);
                // When the success flag is false, nothing is drawn and no toast appears; only the
                // vote line below is updated.
                if(mainObject.getBoolean("success")) {
                    JSONObject obj = mainObject.getJSONObject("value");

                    noOfImages = obj.getInt("no_of_images");
                    // With two or more images, all four like keys must be present; if any is
                    // missing, a JSONException is thrown and the failure toast is shown.
                    if (noOfImages > 1){

                        image1Count = obj.getInt("image1_likes");
                        image2Count = obj.getInt("image2_likes");
                        image3Count = obj.getInt("image3_likes");
                        image4Count = obj.getInt("image4_likes");


                        // Zero votes on every picture leads to the no-result screen, while any
                        // vote marks the post approved.
                        if (image1Count == 0 && image2Count == 0 && image3Count == 0 && image4Count == 0){
                            goToNoresultScreen();

                        }else {
                            isApproved =true;
                        }

                    }else {

                        imgLikes = obj.getInt("image1_likes");
                        imgDislikes = obj.getInt("image1_dislikes");


                        // With both counts at zero, the no-result screen opens; otherwise ties
                        // favour approval, e.g. 4 likes and 4 dislikes give approved with a total
                        // of 4.
                        if (imgLikes == 0 && imgDislikes == 0){

                            goToNoresultScreen();
                        }else {
                            if ( imgLikes >= imgDislikes ){
                                isApproved = true;
                                mTotalCounts = imgLikes;
                            }else {
                                isApproved = false;
                                mTotalCounts = imgDislikes;
                            }
                        }

                    }

                    // showImages must run before the switch because it sets the textToShow that
                    // each case writes into the view.
                    JSONObject imagesObject = obj.getJSONObject("images");
                    showImages(imagesObject);
                    // Case 1 charts likes against dislikes, and the others chart the picture
                    // counts in order; an image count outside 1 to 4 draws no chart and leaves the
                    // text unset.
                    switch (noOfImages){
                        case 1 :
                            Pichart piechar = new Pichart();
                            piechar.execute(PieChartActivity.this, LayoutToDisplayChart, imgLikes, imgDislikes);
                            mTextView.setText(textToShow);
                            break;
                        case 2 :


                            PichartTwoPic piecharTwoPic = new PichartTwoPic();
                            piecharTwoPic.execute(PieChartActivity.this, LayoutToDisplayChart, image1Count, image2Count);

                            mTextView.setText(textToShow);
                            break;
                        case 3 :
                            PichartThreePic piecharThreePic = new PichartThreePic();
                            piecharThreePic.execute(PieChartActivity.this, LayoutToDisplayChart, image1Count, image2Count, image3Count);

                            mTextView.setText(textToShow);
                            break;
                        case 4:

                            PichartFourPic piecharFourPic = new PichartFourPic();
                            piecharFourPic.execute(PieChartActivity.this, LayoutToDisplayChart, image1Count, image2Count, image3Count, image4Count);
                            mTextView.setText(textToShow);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PieChartActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
            }
            } else {
                Toast.makeText(PieChartActivity.this, getResources().getString(R.string.toast_request_failed), Toast.LENGTH_LONG).show();
            }

            // Runs after success, failure or a null response alike; with nothing parsed, every
            // count is 0 and the line reads Votes: 0. For example, counts 3, 5, 0, 0 give Votes:
            // 8.
            if (noOfImages > 1){
                votesTV.setText("Votes: "+(image1Count+image2Count+image3Count+image4Count));
            }else {
                votesTV.setText("Votes: "+(imgLikes+imgDislikes));
            }

            // pDialog is never null here because onPreExecute assigned it before the request ran.
            if (pDialog.isShowing()){
                pDialog.dismiss();
            }
        }
    }

    /**
     * Dismisses the dialog, finishes this screen and opens NoResultActivity with the post id under
     * the lowercase key postid; finish only schedules closing, so the caller's remaining code
     * still runs.
     */
    public void goToNoresultScreen(){
        if (pDialog.isShowing()){

            pDialog.dismiss();
        }

        finish();

        Intent mIntent = new Intent(PieChartActivity.this, NoResultActivity.class);
        mIntent.putExtra("postid", PostId);

        startActivityForResult(mIntent, 500);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Picks the winner from the count fields that onPostExecute already set, fills textToShow,
     * mostLikedURL and mTotalCounts, then loads the winning picture.
     */
    void showImages(JSONObject imagesObject){

        try {

            // Remains -1 for single-image posts and for two-image ties, as the log below shows.
            int bigest = -1;
            switch (noOfImages){
                case 1 :
                    // Equal likes and dislikes, e.g. 3 and 3, show the tie label with the logo and
                    // hide sharing.
                    if (imgLikes == imgDislikes){
                        textToShow = "It's a\ntie";
                        mTextView.setTextColor(Color.BLUE);

                        mTextViewNoResult.setVisibility(View.VISIBLE);
                        mImageView.setBackgroundResource(R.drawable.logo_large_img);
                        shareButton.setVisibility(View.GONE);
                    }else if (imgLikes > imgDislikes){

                        // Both verdicts share image1, because a single-image post has only that
                        // picture; only the label, colour and total differ.
                        textToShow = "YEAH!";
                        mTextView.setTextColor(Color.GREEN);
                        mostLikedURL = imagesObject.getString("image1");
                        mTotalCounts = imgLikes;
                    }else {
                        textToShow = "NOPE!";
                        mTextView.setTextColor(Color.RED);
                        mostLikedURL = imagesObject.getString("image1");
                        mTotalCounts = imgDislikes;
                    }

                    break;
                case 2:
                    // For two pictures only image1 and image2 are compared for a tie; the maximum
                    // below is still taken over all four counts.
                    if (image1Count == image2Count ) {
                        textToShow = "It's a\ntie";
                        mTextView.setTextColor(Color.BLUE);

                        mTextViewNoResult.setVisibility(View.VISIBLE);
                        mImageView.setBackgroundResource(R.drawable.logo_large_img);
                        shareButton.setVisibility(View.GONE);
                    }else {
                        // Example: counts 4 and 9 give a maximum of 9, so PIC 2 wins with a total
                        // of 9.
                        bigest = Math.max(image1Count, Math.max(image2Count, Math.max(image3Count, image4Count)));

                        if (bigest == image1Count) {
                            mostLikedURL = imagesObject.getString("image1");
                            textToShow = "PIC 1!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image1Count;
                        }else if ( bigest == image2Count){
                            mostLikedURL = imagesObject.getString("image2");
                            textToShow = "PIC 2!";

                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image2Count;
                        }
                    }
                    break;
                case 3:
                    // Example: 5, 5, 2 is caught by the first pair check as a tie, while 5, 3, 2
                    // falls through to PIC 1 with a total of 5.
                    if (image1Count == image2Count && image1Count == image3Count){

                        showTieResult();
                    }else {
                        bigest = Math.max(image1Count, Math.max(image2Count, Math.max(image3Count, image4Count)));
                        // Any two pictures sharing the top count is a tie
                        if (bigest == image1Count && bigest == image2Count){

                            showTieResult();

                        }else if (bigest == image1Count && bigest == image3Count){

                            showTieResult();

                        }else if (bigest == image2Count && bigest == image3Count){

                            showTieResult();
                        }else if (bigest == image1Count) {
                            mostLikedURL = imagesObject.getString("image1");
                            textToShow = "PIC 1!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image1Count;
                        }else  if (bigest == image2Count){
                            mostLikedURL = imagesObject.getString("image2");
                            textToShow = "PIC 2!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image2Count;
                        }else if (bigest == image3Count){
                            mostLikedURL = imagesObject.getString("image3");
                            textToShow = "PIC 3!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image3Count;
                        }
                    }
                    break;

                case 4:
                    // The six pair checks below cover every pair of the four pictures; e.g. 2, 6,
                    // 6, 1 ties through the image3/image2 pair, while 1, 2, 8, 3 gives PIC 3 with
                    // a total of 8.
                    if (image1Count == image2Count && image1Count == image3Count && image1Count == image4Count){
                        showTieResult();
                    }else {
                        bigest = Math.max(image1Count, Math.max(image2Count, Math.max(image3Count, image4Count)));
                        // Any two pictures sharing the top count is a tie
                        if (bigest == image1Count && bigest == image2Count){
                            showTieResult();

                        }else if (bigest == image3Count && bigest == image2Count){
                            showTieResult();

                        }else if (bigest == image3Count && bigest == image4Count){

                            showTieResult();
                        }else if (bigest == image1Count && bigest == image3Count){
                            showTieResult();

                        }else if (bigest == image1Count && bigest == image4Count){
                            showTieResult();

                        }else if (bigest == image4Count && bigest == image2Count){
                            showTieResult();
                        }else if (bigest == image1Count) {
                            mostLikedURL = imagesObject.getString("image1");
                            textToShow = "PIC 1!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image1Count;
                        }else if (bigest == image2Count){
                            mostLikedURL = imagesObject.getString("image2");
                            textToShow = "PIC 2!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image2Count;
                        }else if (bigest == image3Count){
                            mostLikedURL = imagesObject.getString("image3");
                            textToShow = "PIC 3!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image3Count;
                        }else if (bigest == image4Count){
                            mostLikedURL = imagesObject.getString("image4");
                            textToShow = "PIC 4!";
                            mTextView.setTextColor(Color.parseColor("#A54BAB"));
                            mTotalCounts = image4Count;
                        }
                    }
                    break;
            }

            Log.d("Biggest Number is :: ", ""+bigest);

            // A picture loads only when a winner was found; ties keep the logo drawable set as the
            // background.
            if (mostLikedURL != null){
                Log.d("MOST LIKED IMAGE URL :: ", mostLikedURL);
                // The listener shows the progress bar while loading and hides it again on both
                // failure and completion.
                imageLoader.displayImage(mostLikedURL , mImageView, options,new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Log.i("LoadingStarted", "LoadingStarted");
                        pBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        Log.i("LoadingFailed", "LoadingFailed");
                        pBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        Log.i("LoadingComplete", "LoadingComplete");
                        if (loadedImage != null) {

                            ImageView imageView = (ImageView) view;

                            // Utils.displayedImages keeps its contents between loads, so the 500
                            // ms fade plays only the first time a URI is shown and later loads
                            // appear at once.
                            boolean firstDisplay = !Utils.displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                Utils.displayedImages.add(imageUri);
                            }

                        }


                        pBar.setVisibility(View.GONE);

                        // Clears the logo or placeholder background so it does not show around the
                        // rounded picture.
                        mImageView.setBackgroundResource(0);
                    }
                });






            }

        } catch (JSONException e) {
            // A missing image key is only logged; fields assigned before the failing lookup keep
            // their values, and the caller still shows textToShow.
            e.printStackTrace();
        }

        // Clears the pending vote request once its conclusion is shown
        if (getIntent().getStringExtra("mode")!= null && getIntent().getStringExtra("mode").equalsIgnoreCase("conclusion")){

            // Runs once per call of showImages, which happens each time a successful response is
            // parsed.
            if (getIntent().getStringExtra("request_id") !=null){
                new removeNotification().execute(getIntent().getStringExtra("request_id"));
            }
        }
    }

    /**
     * Shared tie display: blue tie label, tie note shown, logo as background and sharing hidden;
     * mostLikedURL is left as it was, so no picture is loaded after a first fetch.
     */
    private void showTieResult() {
        textToShow = "It's a\ntie";
        mTextView.setTextColor(Color.BLUE);

        mTextViewNoResult.setVisibility(View.VISIBLE);
        mImageView.setBackgroundResource(R.drawable.logo_large_img);
        shareButton.setVisibility(View.GONE);

    }

    /**
     * Fire-and-forget request; the response is only logged and nothing on screen changes.
     */
    class removeNotification extends AsyncTask<String, Void , Void>{

        @Override
        protected Void doInBackground(String... params) {
            // The request id, passed as the first parameter, is URL-encoded for the same reason as
            // the post id in GetResultInfo.
            String url = "https://vote-server.example/delete_vote_request.php?request_id="+Uri.encode(params[0]);

            String response = new ServiceHandler().makeServiceCall(url, 1);

            if (response!= null){
                Log.d("SERVICE RESPONSE FOR PENDING >>>>>",response);
            }else {
                Log.d("SERVICE RESPONSE FOR PENDING >>>>>","IS NULL");
            }

            return null;
        }
    }
}
