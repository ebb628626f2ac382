/*
 * Shows the signed-in user's account settings as five collapsible sections (basic info, contact
 * info, password, passcode, about), plus controls to upload or remove a profile photo, toggle sync
 * and tips, deactivate the account and log out. onCreate first fills the fields from the
 * SessionManager cache. GetProfileDetails then refreshes them from the server and, when needed,
 * replaces the copy of the profile picture kept in app-private storage; setProfilePicture reads
 * that copy whenever the picture may have changed. Network work runs in AsyncTask subclasses on
 * the thread pool executor, and their onPostExecute methods write results back to the session and
 * the views. These tasks share the progressBar and the pd dialog field. A photo from the camera or
 * the picker goes through onActivityResult into UploadPhoto, which may shrink it with
 * compressImage before uploadNewPhoto posts it as Base64.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.ImageLoadingUtils;
import com.elvolor.lyfebucket.ImagePath;
import com.elvolor.lyfebucket.LogoutManager;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SplashActivity;
import com.elvolor.lyfebucket.parallax.ParallaxScrollView;
import com.elvolor.lyfebucket.pojo.MyProfile;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity class is for changing settings.
 * Edit profile.
 * logout
 */
public class MyProfileFragment extends FragmentActivity {
    /**
     * Set to this in onCreate and used wherever a Context or the files directory is needed,
     * including from the background steps of the tasks.
     */
    private Activity activity;
    private ActionBar actionBar;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the cached profile (user id, names, email, mobile, birth date, gender), the passcode
     * and the sync flag; the views are filled from it before any server data arrives.
     */
    private SessionManager sessionManager;
    /**
     * Created in GetProfileDetails.onPreExecute, or on demand in updateProfile, because onCreate
     * skips the profile fetch when there is no network.
     */
    private AllWebServiceReader aws;

    /**
     * GetProfileDetails, UploadPhoto and RemovePhoto each show this while they run and hide it
     * again in onPostExecute.
     */
    private ProgressBar progressBar;
    private LinearLayout llAbout,buttonBack,llAboutMain,llBasicInfoMain,llContactInfoMain,llChangePasswordMain,llchangePasscodeMain,btnShowTips;
    private LinearLayout btnEditAbout,btnEdtChangePassword,btneditBasicInfo,btnEditContactInfo,btnEditPasscode,llAppUsage;
    private LinearLayout llBasicInfo,llContactInfo,llChangePass,llChangePasscode,llLogout,llDeactivate;
    private Button btnArrowAbout,btnArrowBasicInfo,btnArrowChangePassword,btnArrowContactInfo,btnArrowPasscode;
    private Button btn_update,btnChangePassword,btnChangePasscode,btnRemove;
    /**
     * Made non-focusable but clickable in onCreate, so a tap opens the country dialog instead of
     * the keyboard; holds a dial code such as "+91".
     */
    private EditText edtCountryCode;
    private HListView hlvListTabMain;
    private ImageView imageViewCal,ivProfilePictureSetting;
    private CheckBox checkboxSync,checkBoxTips;
    private ToggleButton toggleSync,toggleTips;
    /**
     * rotate turns a section arrow 90 degrees and keeps it there because fillAfter is set;
     * rerotate is a zero-degree rotation, also kept after it ends, that puts the arrow back at its
     * resting angle when a section collapses.
     */
    private RotateAnimation rotate,rerotate;
    private ParallaxScrollView scrollView1;

    /**
     * radioSexButton is looked up from the checked id each time the update button is pressed;
     * updateProfile sends its label as the Sex value and stores it in the session.
     */
    private RadioButton radioSexButton, genderMale,genderFemale;
    private RadioGroup radioSexGroup;


    private TextView textViewProfileName,txtVersionName,textview_passcode_edit,textview_passcode_changepassword,textView;
    private TextView textViewBasicInfo,textViewEmail,textViewContectInfo,textViewAbout;
    private EditText textViewFname,textViewLname,textViewMobile;
    private TextView textViewDOB,textViewGender,textviewChangePwdlabel,textviewSyncSettingslabel;
    private TextView textViewPrivacyPolicy,textViewTermsOfService;


    private EditText edtOldPwd,edtNewPwd,edtCnfPwd;
    private EditText edtOldPsc,edtNewPsc,edtCnfPsc;

    /**
     * The "NeverShow" preferences file, which the tips toggle wipes or fills.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Shared by updateProfile, ChangePassword and DeactivateAccount: each replaces it in
     * onPreExecute and dismisses it in onPostExecute, so only the dialog created most recently is
     * reachable here.
     */
    private ProgressDialog pd;
    /**
     * Camera output file chosen in selectImage. It is saved in onSaveInstanceState and read back
     * in onCreate, so onActivityResult can still find it if the activity is recreated while the
     * camera app is in front.
     */
    private Uri uri;

    boolean isWifi = false;
    boolean isMobileData = false;

    /**
     * Request codes passed to startActivityForResult in selectImage and matched in
     * onActivityResult.
     */
    private final int REQUEST_CAMERA = 0;
    private final int PICK_IMAGE = 1;

    /**
     * Status of the last profile update. updateProfile resets it to empty at the start of each
     * run, so a request that fails or is never sent reports an empty result.
     */
    private String strStatus = "";
    /**
     * Copied from the password fields by validatePassword; strOld and strNew are then passed to
     * ChangePassword in that order.
     */
    private String strNew,strCnf,strOld;
    /**
     * Copied from the passcode fields on each remove or change click and compared with the stored
     * passcode.
     */
    private String strNewPsc,strCnfPsc,strOldPsc;

    // expanded state of each settings section
    boolean isEditBasicInfo = false,isEditContactInfo= false,isEditPasscode = false,isEditPassword = false,isEditAbout= false;
    /**
     * Mode of the passcode section. false offers removal: only the old field and btnRemove are
     * shown. true offers a change: the old, new and confirm fields and btnChangePasscode are
     * shown. textview_passcode_edit switches between the two.
     */
    private boolean isEditClick = false;


    /**
     * Date the birth-date picker opens on. onCreate overwrites the defaults with today, and the
     * calendar icon replaces them with the parsed birth date. month is zero-based, as Calendar and
     * DatePickerDialog expect.
     */
    private Calendar cal;
    private int year = 2014,month = 10,day = 1;



    /**
     * Fetches the profile on a pool thread into a MyProfile and downloads the profile picture only
     * when the server copy's size differs from the stored file. onPostExecute then saves the
     * values in the session and shows them.
     */
    private class GetProfileDetails extends AsyncTask<Void, Void, MyProfile> {
        /**
         * True means onPostExecute must not copy the temp file over the stored picture. It is set
         * when the download fails, when the JSON cannot be parsed, and also when the stored
         * picture already matches the server size so nothing was downloaded.
         */
        private boolean isImageDownloadedError = false;
        private boolean isFileSizeSame = false;
        /**
         * Display width in pixels, measured on the UI thread in onPreExecute and written into the
         * image URL by doInBackground.
         */
        private int width = 0;

        /**
         * Creates the reader on the UI thread so the background step can use it, and measures the
         * screen width for the image request.
         */
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            aws = new AllWebServiceReader();

            Display display = getWindowManager().getDefaultDisplay();
            // Display.getWidth is used below API 13 (HONEYCOMB_MR2), where Display.getSize does
            // not exist.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                width = display.getWidth();
            } else {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            }
            super.onPreExecute();
        }

        /**
         * The user id is appended directly to the endpoint string, and the reply must be a JSON
         * object with a "status" field; every other field is read only when that status is
         * "Success".
         */
        @Override
        protected MyProfile doInBackground(Void... params) {
            String fname,lname,dob,interestareas,mobileno,response,status,profileImage,gender;
            MyProfile profile = new MyProfile();
            response = aws.ReadService(LyfeBucketUtils.GET_PROFILE_DETAILS + sessionManager.getUserId());
            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                profile.setResponse(status);
                // A missing key throws JSONException and jumps to the outer catch, leaving the
                // MyProfile partly filled and the picture untouched.
                if (status.equalsIgnoreCase("Success")) {
                    dob = jsonObject.getString("DateOfBirth");
                    fname = jsonObject.getString("FirstName");
                    lname = jsonObject.getString("LastName");
                    interestareas = jsonObject.getString("IntrestedArea");
                    mobileno = jsonObject.getString("MobileNumber");
                    gender = jsonObject.getString("Sex");
                    profileImage = jsonObject.getString("ProfileImage");

                    profile.setDOB(dob);
                    profile.setFirstName(fname);
                    profile.setLastName(lname);
                    profile.setInterestedAreas(interestareas);
                    profile.setMobileNumber(mobileno.trim());
                    profile.setGender(gender);

                    Log.e("DISPLAY WIDTHXXXXXXXXXX", width + "");

                    // Requests an image as wide as the screen: on a 1080-pixel display "width=200"
                    // becomes "width=1080". A URL without that parameter is used unchanged.
                    if(profileImage.contains("width=200")){
                        profileImage= profileImage.replace("width=200","width="+width);
                    }

                    profile.setProfileImage(profileImage);

                    // Connects only to read Content-Length and compare it with the stored file.
                    // File.length returns 0 for a missing file and getContentLength returns -1
                    // when the length is unknown, so either case counts as different and causes a
                    // download. For example, 48213 against 48213 skips the download, while 48213
                    // against 0 downloads.
                    try {
                        Log.e("TIMEXXXXXXXXXXXXXX", Calendar.getInstance().getTime().getTime() + "");
                        URL url = new URL(profileImage);
                        URLConnection ucon = url.openConnection();
                        ucon.connect();
                        int lenghtOfFile = ucon.getContentLength();
                        Log.e("TIMEZZZZZZZZZZZZZZ", Calendar.getInstance().getTime().getTime() + "");

                        // The same file name is used by setProfilePicture, UploadPhoto,
                        // RemovePhoto and selectImage for the stored picture.
                        String imgNameToStore = "profilepic_" + sessionManager.getUserId()+ ".jpg";
                        File file = new File(activity.getFilesDir()+"/"+imgNameToStore);
                        long lenghtOfSavedFile = file.length();
                        if(lenghtOfFile == lenghtOfSavedFile){
                            isFileSizeSame = true;
                        }else{
                            isFileSizeSame = false;
                        }
                        Log.e("FILEXXXXXXXXXXXXX", "url file = " + String.valueOf(lenghtOfFile) + " & file = " + String.valueOf(lenghtOfSavedFile));
                    } catch (MalformedURLException e1) {
                        isFileSizeSame = false;
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        isFileSizeSame = false;
                        e1.printStackTrace();
                    }

                    // downloadImagetoPath writes into a separate temp file and returns true on
                    // failure. The stored picture therefore stays intact until replaceProfileImage
                    // copies a completed download over it.
                    if(!isFileSizeSame){
                        isImageDownloadedError = downloadImagetoPath(profileImage);
                    }else{
                        isImageDownloadedError = true;
                    }
                }
            } catch (JSONException jse) {
                // A parse failure also blocks the picture swap in onPostExecute.
                isImageDownloadedError = true;
                jse.printStackTrace();
            }
            return profile;
        }

        /**
         * The success branch first saves the fetched fields in the session and then reads them
         * back from it, so the views show exactly what the session now holds.
         */
        @Override
        protected void onPostExecute(final MyProfile result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.getResponse().equalsIgnoreCase("Success")) {
                            // Username, user id and email are kept from the current session; only
                            // the profile fields come from the server.
                            sessionManager.createLoginSession(sessionManager.getUserName(), sessionManager.getUserId(), sessionManager.getEmail(),
                                    result.getFirstName(), result.getLastName(), result.getMobileNumber(), result.getDOB(), result.getGender());
                            textViewFname.setText(sessionManager.getFirstName());
                            textViewLname.setText(sessionManager.getLastName());
                            textViewEmail.setText(sessionManager.getEmail().trim());

                            // Splits the stored mobile into code and number, for example "+91
                            // 9876543210" into "+91" and "9876543210".
                            String[] arr = getMobileNumberInCodeFormat(sessionManager.getMobile());
                            edtCountryCode.setText(arr[0]);
                            textViewMobile.setText(arr[1]);
                            textViewGender.setText(sessionManager.getGender());

                            // Any gender other than "male" (case-insensitive), including an empty
                            // one, selects the female button.
                            if (sessionManager.getGender().equalsIgnoreCase("male")) {
                                genderMale.setChecked(true);
                            } else {
                                genderFemale.setChecked(true);
                            }

                            textViewDOB.setText(getBirthDateInBigMonthFormat(sessionManager.getDOB()));

                            // The temp image replaces the stored picture only when a download
                            // actually ran and succeeded; the view is then redrawn from the stored
                            // file in every success case.
                            if (isImageDownloadedError == false) {
                                replaceProfileImage();
                            }
                            setProfilePicture();
                        } else {
                            Toast.makeText(activity, "Problem fetching details! Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads a captured or picked photo, shrinking it first when it is over 200 KB, and on
     * success keeps it as the stored profile picture.
     */
    private class UploadPhoto extends AsyncTask<File, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * params[0] is the file built in onActivityResult from the picked or captured path.
         */
        @Override
        protected String doInBackground(File... params) {
            String msg = "";
            File filecompressed = null;
            FileOutputStream fos = null;
            // 200*1024 = 204800 bytes: a 350 KB file goes through compressImage, while a 150 KB
            // file is sent as it is. If compression yields null, a directory or a missing file,
            // the original file is sent instead.
            if(params[0].length() > 200*1024){
                filecompressed = compressImage(params[0].getAbsolutePath());
                if (filecompressed == null || filecompressed.isDirectory() || !filecompressed.exists()){
                    filecompressed = params[0];
                }
            }else {
                filecompressed = params[0];
            }

            // Blocking HTTP call that returns the server "status" text, or an empty string on
            // failure.
            msg = uploadNewPhoto(filecompressed);
            if (msg != null && msg.equalsIgnoreCase("Success")) {
                File file;

                try {
                    // Re-encodes the uploaded image as a JPEG at quality 100 into the stored
                    // picture file, so setProfilePicture shows what was sent.
                    file = new File(activity.getFilesDir()+"/profilepic_"+sessionManager.getUserId()+".jpg");

                    fos = new FileOutputStream(file);
                    Bitmap photo = BitmapFactory.decodeFile(filecompressed.getAbsolutePath());
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return msg;
        }

        /**
         * A success status becomes a friendly message, any other non-empty status is shown as the
         * server sent it, and an empty one becomes the generic error. setProfilePicture then
         * replaces the preview set in onActivityResult with the stored file.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                if (result != null && !result.equals("")) {
                    if (result.equalsIgnoreCase("success")) {
                        result = "Profile photo uploaded.";
                    }
                } else {
                    result = "Problem uploading photo! Please try again...";
                }
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                setProfilePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds the screen. It restores the pending camera uri, sets up the custom action bar and
     * binds all views, then fills them from the session, locks the editable fields and registers
     * the listeners. Last, it starts the server refresh when a network is available.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else, so a camera result delivered after recreation can still
		// be resolved.
		if (savedInstanceState != null) {
			uri = savedInstanceState.getParcelable("uri");
		}
		setContentView(R.layout.myprofile);
		activity = this;
		SplashActivity.isLyfeBucketRunning = true;
		inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        sessionManager = new SessionManager(activity);
        mSharedPreferences = activity.getSharedPreferences("NeverShow", 0);
		sessionManager.checkLogin();

        // The home icon and title are hidden; the custom view below supplies the title, the back
        // button and the update button.
        actionBar = activity.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);


		LayoutInflater mInflater = activity.getLayoutInflater();
        View customView = mInflater.inflate(
                R.layout.actionbar_myprofile, null);

        textView = (TextView) customView.findViewById(R.id.textviewNoteTitle);
        buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
        btn_update = (Button) customView.findViewById(R.id.btn_update);


        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayShowCustomEnabled(true);

        hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
        // Tab strip shared with other screens; long clicks on it are turned off.
        hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
        hlvListTabMain.setLongClickable(false);

        // Same flag setting and notification clearing as onResume.
        LyfeBucketUtils.isAppRunning = true;
        if (LyfeBucketUtils.notificationmanager != null) {
            Log.v("inside", "clear");
            LyfeBucketUtils.notificationmanager.cancelAll();
        }
        ivProfilePictureSetting = (ImageView) findViewById(R.id.ivProfilePictureSetting);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        textViewProfileName = (TextView) findViewById(R.id.textViewUserName);
        textViewProfileName.setText(Time.toDisplayCase(sessionManager.getUserName()));
        // Shows the stored picture, or the default drawable, before any network work starts.
        setProfilePicture();

        // The picker starts at today until a birth date has been parsed.
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);


        txtVersionName = (TextView) findViewById(R.id.txtVersionName);

        textViewBasicInfo = (TextView)findViewById(R.id.textview_account_basicinfo);

        textViewContectInfo = (TextView)findViewById(R.id.textview_account_contactinfo);

        textViewFname = (EditText)findViewById(R.id.editText_account_fname);
        textViewLname = (EditText)findViewById(R.id.editText_account_lname);
        textViewEmail = (TextView)findViewById(R.id.textview_account_email);
        textViewMobile = (EditText)findViewById(R.id.editText_account_mobile);
        edtCountryCode = (EditText)findViewById(R.id.edtCountryCode);
        edtCountryCode.setFocusable(false);
        edtCountryCode.setClickable(true);
        imageViewCal = (ImageView)findViewById(R.id.imageViewCalander);

        textViewGender = (TextView)findViewById(R.id.textview_account_gender);
        textviewSyncSettingslabel = (TextView) findViewById(R.id.textview_account_sync_settings);
        textViewDOB = (TextView)findViewById(R.id.textview_account_dob);
        textviewChangePwdlabel = (TextView)findViewById(R.id.textview_account_changepassword);
        textview_passcode_edit = (TextView) findViewById(R.id.textview_passcode_edit);
        textview_passcode_changepassword = (TextView) findViewById(R.id.textview_passcode_changepassword);

        scrollView1 = (ParallaxScrollView) findViewById(R.id.scrollView1);

        btnRemove = (Button) findViewById(R.id.btnRemovePasscode);


        btneditBasicInfo = (LinearLayout) findViewById(R.id.btnEditBasicInfo);
        llBasicInfo = (LinearLayout)findViewById(R.id.llBasicInfo);
        llChangePasscode = (LinearLayout)findViewById(R.id.llChangePasscode);
        llContactInfo = (LinearLayout)findViewById(R.id.llContactInfo);
        llChangePass = (LinearLayout)findViewById(R.id.llChangePass);

        btnArrowBasicInfo = (Button)findViewById(R.id.btnArrowBasicInfo);
        btnEditContactInfo= (LinearLayout) findViewById(R.id.btnEditContactInfo);
        btnArrowContactInfo = (Button) findViewById(R.id.btnArrowContactInfo);
        btnChangePasscode = (Button) findViewById(R.id.btnChangePasscode);
        btnEdtChangePassword = (LinearLayout) findViewById(R.id.btnEditChangePassword);
        btnArrowChangePassword = (Button)findViewById(R.id.btnArrowChangePassword);
        btnEditPasscode = (LinearLayout)findViewById(R.id.btnEditPasscode);
        btnArrowPasscode = (Button) findViewById(R.id.btnArrowSetPasscode);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);

        genderFemale = (RadioButton) findViewById(R.id.genderFemale);


        btnEditAbout = (LinearLayout) findViewById(R.id.btnEditAbout);
        llAbout = (LinearLayout) findViewById(R.id.llAbout);
        llAboutMain = (LinearLayout) findViewById(R.id.llAboutMain);
        textViewAbout= (TextView) findViewById(R.id.textview_account_about);
        btnArrowAbout= (Button) findViewById(R.id.btnArrowAbout);
        textViewPrivacyPolicy = (TextView) findViewById(R.id.textview_account_privacy_policy);
        textViewTermsOfService = (TextView) findViewById(R.id.textview_account_terms_of_service);

        btnShowTips = (LinearLayout) findViewById(R.id.btnShowTips);
        // The tips row and both checkboxes are hidden; the two toggles are the visible controls.
        btnShowTips.setVisibility(View.GONE);
        llDeactivate = (LinearLayout) findViewById(R.id.llDeactivate);
        llAppUsage = (LinearLayout) findViewById(R.id.llAppUsage);
        checkBoxTips = (CheckBox) findViewById(R.id.checkboxTip);
        checkboxSync = (CheckBox) findViewById(R.id.checkboxSync);

        checkboxSync.setVisibility(View.GONE);
        checkBoxTips.setVisibility(View.GONE);

        toggleSync = (ToggleButton) findViewById(R.id.btn_synctoggle);
        toggleTips = (ToggleButton) findViewById(R.id.btn_tipstoggle);

        // If the package lookup fails, version stays empty and the label reads just "Version ".
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtVersionName.setText("Version " + version);


        llLogout = (LinearLayout) findViewById(R.id.llLogout);
        llLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutManager logoutManager = new LogoutManager(activity);
                logoutManager.logout();
            }
        });

        edtOldPwd = (EditText) findViewById(R.id.edt_account_oldpwd);
        edtNewPwd = (EditText) findViewById(R.id.edt_account_newpwd);
        edtCnfPwd = (EditText) findViewById(R.id.edt_account_confirmpwd);

        edtNewPsc = (EditText) findViewById(R.id.edt_passcode_newpwd);
        edtCnfPsc = (EditText) findViewById(R.id.edt_passcode_confirmpwd);
        edtOldPsc = (EditText) findViewById(R.id.edt_passcode_oldpwd);

        genderMale = (RadioButton) findViewById(R.id.genderMale);
        radioSexGroup = (RadioGroup) findViewById(R.id.radioGender);

        // With a passcode already set, the section starts in remove mode, with only the
        // old-passcode field and the remove button shown, matching isEditClick being false.
        if (sessionManager.isPasscodeSet()) {
            btnRemove.setVisibility(View.VISIBLE);
            btnChangePasscode.setVisibility(View.GONE);
            edtNewPsc.setVisibility(View.GONE);
            edtCnfPsc.setVisibility(View.GONE);
            edtOldPsc.setVisibility(View.VISIBLE);
            textview_passcode_edit.setVisibility(View.VISIBLE);
        }

        // The toggle reflects the stored sync flag. This runs before onClickEvents registers the
        // toggle listener, so setting it here cannot open the sync-off dialog.
        if (sessionManager.getSyncOffStatus()) {
            checkboxSync.setChecked(false);
            toggleSync.setChecked(false);
        } else {
            checkboxSync.setChecked(true);
            toggleSync.setChecked(true);
        }

        // Profile fields start read-only. The section edit handlers unlock them, and only a
        // successful update locks them again.
        genderFemale.setEnabled(false);
        genderMale.setEnabled(false);
        textViewFname.setFocusable(false);
        textViewFname.setFocusableInTouchMode(false);
        textViewFname.setClickable(false);

        textViewLname.setFocusable(false);
        textViewLname.setFocusableInTouchMode(false);
        textViewLname.setClickable(false);

        textViewMobile.setFocusable(false);
        textViewMobile.setFocusableInTouchMode(false);
        textViewMobile.setClickable(false);

        llBasicInfoMain = (LinearLayout) findViewById(R.id.llBasicInfoMain);
        llchangePasscodeMain = (LinearLayout) findViewById(R.id.llChangePasscodeMain);

        llChangePasswordMain = (LinearLayout) findViewById(R.id.llChangePassMain);
        llContactInfoMain = (LinearLayout) findViewById(R.id.llContactInfoMain);

        // Both animations pivot on the arrow's own centre (0.5 of its width and height).
        rotate = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setFillAfter(true);
        rerotate = new RotateAnimation(0f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rerotate.setFillAfter(true);
        rotate.start();


        // Done on the confirm-password keyboard runs the same checks as the change-password
        // button. Returning false lets the default Done handling continue.
        edtCnfPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePassword();
                }
                return false;
            }
        });

        // Filled from the session cache first so the screen is populated at once, even offline;
        // GetProfileDetails overwrites these values when it succeeds.
        textViewFname.setText(sessionManager.getFirstName());
        textViewLname.setText(sessionManager.getLastName());
        textViewEmail.setText(sessionManager.getEmail().trim());


        String[] arr = getMobileNumberInCodeFormat(sessionManager.getMobile());
        edtCountryCode.setText(arr[0]);
        textViewMobile.setText(arr[1]);
        textViewGender.setText(sessionManager.getGender());



        textViewDOB.setText(getBirthDateInBigMonthFormat(sessionManager.getDOB()));

        if (sessionManager.getGender().equalsIgnoreCase("male")) {
            genderMale.setChecked(true);
        } else {
            genderFemale.setChecked(true);

        }

        // Listeners are registered only after the initial values are set, so that setup does not
        // trigger them.
        onClickEvents();

        // Without a network the fetch is skipped and the cached values stay on screen.
        if (sessionManager.isNetworkAvailable()) {
            GetProfileDetails getProfileDetails = new GetProfileDetails();
            getProfileDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else {
            progressBar.setVisibility(View.GONE);
        }

	}

    /**
     * Replaced by AppendList on every search keystroke and set once when the country dialog opens.
     */
    private CountryAdapter countryAdapter = null;

    /**
     * Shows a filtered list by giving the ListView a new adapter over it; the dialog is passed
     * along so a tapped row can close it.
     */
    private void AppendList(ArrayList<Country> lst, ListView listCountry, Dialog dialog) {
        countryAdapter = new CountryAdapter(lst, dialog);
        listCountry.setAdapter(countryAdapter);
        countryAdapter.notifyDataSetChanged();
    }



    /**
     * Collapses the contact section: it clears the highlight, unbolds the label, hides the
     * keyboard, resets the flag and arrow, and hides the content. Each section header calls this
     * kind of method for the four sections it is not opening, so at most one section is expanded.
     */
    private void hideContactInfo() {
        llContactInfo.setBackgroundColor(Color.parseColor("#00000000"));
        textViewContectInfo.setTypeface(Typeface.DEFAULT);
        inputMethodManager.hideSoftInputFromWindow(btnEditContactInfo.getWindowToken(), 0);
        isEditContactInfo = false;
        btnArrowContactInfo.startAnimation(rerotate);
        llContactInfoMain.setVisibility(View.GONE);
    }

    /**
     * Same collapse steps as hideContactInfo, for the password section.
     */
    private void hidePasswordInfo() {
        llChangePass.setBackgroundColor(Color.parseColor("#00000000"));
        textviewChangePwdlabel.setTypeface(Typeface.DEFAULT);
        inputMethodManager.hideSoftInputFromWindow(btnEdtChangePassword.getWindowToken(), 0);
        isEditPassword = false;
        btnArrowChangePassword.startAnimation(rerotate);
        llChangePasswordMain.setVisibility(View.GONE);
    }

    /**
     * Same collapse steps as hideContactInfo, for the passcode section.
     */
    private void hidePasscodeInfo() {
        llChangePasscode.setBackgroundColor(Color.parseColor("#00000000"));
        textview_passcode_changepassword.setTypeface(Typeface.DEFAULT);
        inputMethodManager.hideSoftInputFromWindow(btnEditPasscode.getWindowToken(), 0);
        isEditPasscode = false;
        btnArrowPasscode.startAnimation(rerotate);
        llchangePasscodeMain.setVisibility(View.GONE);
    }

    /**
     * Same collapse steps for the basic-info section. The name and gender fields stay editable and
     * the update button stays visible; only a finished update changes them.
     */
    private void hideBasicInfo() {
        textViewBasicInfo.setTypeface(Typeface.DEFAULT);
        llBasicInfo.setBackgroundColor(Color.parseColor("#00000000"));
        inputMethodManager.hideSoftInputFromWindow(btneditBasicInfo.getWindowToken(), 0);
        isEditBasicInfo = false;
        btnArrowBasicInfo.startAnimation(rerotate);
        llBasicInfoMain.setVisibility(View.GONE);
    }

    /**
     * Same collapse steps for the about section.
     */
    private void hideAbout() {
        textViewAbout.setTypeface(Typeface.DEFAULT);
        llAbout.setBackgroundColor(Color.parseColor("#00000000"));
        inputMethodManager.hideSoftInputFromWindow(btneditBasicInfo.getWindowToken(), 0);
        isEditAbout = false;
        btnArrowAbout.startAnimation(rerotate);
        llAboutMain.setVisibility(View.GONE);
    }

    /**
     * Attaches every click and change listener. The five section headers act as an accordion:
     * opening one rotates its arrow, highlights it, shows its content and collapses the other
     * four.
     */
    private void onClickEvents(){
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal needs the entered old passcode to be non-blank and equal to the stored
                // one. The field is cleared afterwards whatever the outcome.
                strOldPsc = edtOldPsc.getText().toString();
                strNewPsc = edtNewPsc.getText().toString();
                strCnfPsc = edtCnfPsc.getText().toString();

                if ((strOldPsc.trim().length() > 0) && strOldPsc.equals(sessionManager.getPasscode())) {

                            // Removal only passes false to CreatePasscodeSession; the stored
                            // passcode value is not touched here.
                            sessionManager.CreatePasscodeSession(false);
                            Toast.makeText(activity, "Passcode removed successfully.", Toast.LENGTH_SHORT).show();

               } else {
                    Toast.makeText(activity, "Passcode does not match.", Toast.LENGTH_SHORT).show();
                }
                edtOldPsc.setText(""); //clear oldpsc

            }
        });

        // Opens a full-screen country-code picker built from the bundled countries.json asset on
        // every click.
        edtCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                LyfeBucketUtils.hideKeyboard(edtCountryCode, activity);
                // listCountry holds every country, while filterlistname is reused for the search
                // results of each keystroke.
                final ArrayList<Country> listCountry = new ArrayList<Country>();
                final ArrayList<Country> filterlistname = new ArrayList<Country>();

                getCountryResponse(listCountry);

                LayoutInflater inflater = LayoutInflater.from(activity);
                View promptView = inflater.inflate(R.layout.dialog_countrycode, null);

                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(promptView);
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.PauseDialogAnimation;

                final ListView listViewCountries = (ListView) dialog.findViewById(R.id.listViewCountries);
                final TextView txtPageTitle = (TextView) dialog.findViewById(R.id.textviewNoteTitle);
                txtPageTitle.setText("Select Country");
                final EditText editTextSearch = (EditText) dialog.findViewById(R.id.editTextSearch);
                editTextSearch.setHint("Search country");
                editTextSearch.setTextColor(Color.parseColor("#F25649"));
                Button btnSearch = (Button) dialog.findViewById(R.id.btnSearch);

                // The search icon swaps the title for the search field and forces the keyboard
                // open.
                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txtPageTitle.setVisibility(View.GONE);
                        editTextSearch.setVisibility(View.VISIBLE);
                        editTextSearch.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });

                // Touching the list while searching hides the keyboard and the search field and
                // brings back the title. Returning false leaves the touch unconsumed, so the list
                // still scrolls and rows still get clicks.
                listViewCountries.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (editTextSearch.getVisibility() == View.VISIBLE) {
                            editTextSearch.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                            editTextSearch.setVisibility(View.GONE);
                            txtPageTitle.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });



                editTextSearch.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                        // Case-insensitive substring match over all countries: typing "ind" keeps
                        // "India" and "Indonesia". Names shorter than the typed text are passed
                        // over before the match, since they cannot contain it.
                        int textlength = editTextSearch.getText().length();


                        Log.e("length", textlength + " && text = " + editTextSearch.getText().toString());
                        Log.e("listCountry size", String.valueOf(listCountry.size()));
                        Log.e("filterlistnames size", String.valueOf(filterlistname.size()));

                        // Cleared first so matches from the previous keystroke do not pile up.
                        filterlistname.clear();
                        Log.e("listCountry size 2", String.valueOf(listCountry.size()));
                        for (int i = 0; i < listCountry.size(); i++) {
                            Log.e("matching country", String.valueOf(listCountry.get(i).getName()));
                            if (textlength <= listCountry.get(i).getName().length()) {
                                Log.e("INSIDE", "IF");

                                if (listCountry.get(i).getName().toLowerCase().contains(editTextSearch.getText().toString().toLowerCase().trim())) {
                                    Log.e("INSIDE", "INNER IF");
                                    filterlistname.add(listCountry.get(i));
                                    Log.e("country match", String.valueOf(listCountry.get(i).getName()));
                                }
                            } else {
                                Log.e("country not match", String.valueOf(listCountry.get(i).getName()));
                            }
                        }

                        Log.e("size", filterlistname.size() + "");
                        AppendList(filterlistname, listViewCountries, dialog);


                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                });


         // Before any search, the adapter shows the full country list.
         countryAdapter = new CountryAdapter(listCountry, dialog);
         listViewCountries.setAdapter(countryAdapter);

        dialog.show();


            }
        });



        checkBoxTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        checkboxSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Turning sync on clears the sync-off flag at once, while turning it off asks first. OK
        // stores the flag. Cancel clears it and checks the toggle again.
        toggleSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    sessionManager.setSyncOff(false);
                } else {


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            activity);
                    alertDialogBuilder.setMessage("You have selected not to sync your data with Lyfebucket. Now your data will remain only on your device.");
                    alertDialogBuilder.setCancelable(true)
                             .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            sessionManager.setSyncOff(true);

                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            sessionManager.setSyncOff(false);
                                            // Checking the toggle again calls this listener with
                                            // true, which clears the flag a second time.
                                            toggleSync.setChecked(true);
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.show();
                }
            }
        });


        // Deactivation needs a network. Its confirm dialog starts DeactivateAccount, which logs
        // the user out when the server reports success.
        llDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sessionManager.isNetworkAvailable()){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Deactivate account");
                    alertDialogBuilder.setMessage("Are you sure you want to deactivate your account?\n\nDeactivating your account will disable your profile. Your shared data will still be visible to others.");
                    alertDialogBuilder.setCancelable(true)
                            .setPositiveButton("Deactivate", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    DeactivateAccount deactivateAccount = new DeactivateAccount();
                                    deactivateAccount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Network error!");
                    alertDialogBuilder.setMessage("No internet connection!");
                    alertDialogBuilder.setCancelable(true)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });


        // Opens the app-usage screen with the same open animation as the other transitions.
        llAppUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,AppUsageActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
            }
        });


        // Checked: the NeverShow preferences are wiped and initAllTipsParameters gets false.
        // Unchecked: initAllTipsParameters gets true and one key per screen is written to
        // NeverShow, each holding its own name as its value.
        toggleTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {


                    final SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.clear();
                    editor.commit();
                    LyfeBucketUtils.initAllTipsParameters(false);
                } else {
                    LyfeBucketUtils.initAllTipsParameters(true);
                    SharedPreferences.Editor ed = mSharedPreferences.edit();
                    ed.putString("splash", "splash");
                    ed.putString("bookList", "bookList");
                    ed.putString("noteList", "noteList");
                    ed.putString("notePreview", "notePreview");
                    ed.putString("notesFragment", "notesFragment");
                    ed.putString("allImageAlbum", "allImageAlbum");
                    ed.putString("allVideoAlbum", "allVideoAlbum");
                    ed.putString("trashActivity", "trashActivity");
                    ed.putString("bucketList", "bucketList");
                    ed.putString("group", "group");
                    ed.putString("trashActivity", "trashActivity");
                    ed.putString("customGallery", "customGallery");
                    ed.putString("customVideoGallery", "customVideoGallery");
                    ed.commit();
                }
            }
        });

        // Switches the passcode section between change and remove modes and scrolls it into view.
        // The label reads "Remove" while change mode is showing, so it names the mode the next tap
        // switches to.
        textview_passcode_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                llchangePasscodeMain.setVisibility(View.VISIBLE);
                // Posting the scroll to the main thread's queue lets it run after the visibility
                // change, so getBottom reflects the expanded section.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {

                        try {
                            scrollView1.scrollTo(0, llchangePasscodeMain.getBottom());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                if (!isEditClick) {
                    textview_passcode_edit.setText("Remove");
                    isEditClick = true;
                    btnRemove.setVisibility(View.GONE);
                    btnChangePasscode.setVisibility(View.VISIBLE);
                    edtNewPsc.setVisibility(View.VISIBLE);
                    edtCnfPsc.setVisibility(View.VISIBLE);
                    edtOldPsc.setVisibility(View.VISIBLE);

                } else {
                    textview_passcode_edit.setVisibility(View.VISIBLE);
                    textview_passcode_edit.setText("Change");
                    isEditClick = false;
                    btnRemove.setVisibility(View.VISIBLE);
                    btnChangePasscode.setVisibility(View.GONE);
                    edtNewPsc.setVisibility(View.GONE);
                    edtCnfPsc.setVisibility(View.GONE);
                    edtOldPsc.setVisibility(View.VISIBLE);
                }

            }
        });


        // Change mode (isEditClick) needs the old passcode to match the stored one, plus non-blank
        // new and confirm values that are equal. Set mode checks only new and confirm. For
        // example, with "1234" stored, old "1234" and new and confirm "5678" changes it, while
        // confirm "5679" shows the error toast. All three fields are cleared after every attempt.
        btnChangePasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strOldPsc = edtOldPsc.getText().toString();
                strNewPsc = edtNewPsc.getText().toString();
                strCnfPsc = edtCnfPsc.getText().toString();

                if (isEditClick) {
                    if ((strOldPsc.trim().length() > 0) && (strNewPsc.trim().length() > 0) && (strCnfPsc.trim().length() > 0) && strNewPsc.equals(strCnfPsc) && strOldPsc.equals(sessionManager.getPasscode())) {

                    sessionManager.createPasscode(strNewPsc);
                    sessionManager.CreatePasscodeSession(true);
                    Toast.makeText(activity, "Passcode changed successfully.", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(activity, "Somethig went wrong!", Toast.LENGTH_SHORT).show();

                    }

                }

                else {
                    if ((strNewPsc.trim().length() > 0) && (strCnfPsc.trim().length() > 0) && strNewPsc.equals(strCnfPsc)) {

                            sessionManager.createPasscode(strNewPsc);
                            sessionManager.CreatePasscodeSession(true);
                            Toast.makeText(activity, "Passcode set successfully.", Toast.LENGTH_SHORT).show();

                    }
                    else {
                        Toast.makeText(activity, "Somethig went wrong!", Toast.LENGTH_SHORT).show();
                    }

                }

                edtNewPsc.setText(""); //clear passcode fields
                edtCnfPsc.setText("");
                edtOldPsc.setText(""); //clear oldpsc
            }
        });

        // The checks and the request are shared with the keyboard Done action through
        // validatePassword.
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePassword();

            }
        });



        // Password header: opening it collapses the other four sections and scrolls its content
        // into view.
        btnEdtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                //edit change password
                if (!isEditPassword) {
                    isEditPassword = true;
                    btnArrowChangePassword.startAnimation(rotate);
                    llChangePass.setBackgroundColor(Color.parseColor("#66C9C6C2"));
                    textviewChangePwdlabel.setTypeface(Typeface.DEFAULT_BOLD);
                    llChangePasswordMain.setVisibility(View.VISIBLE);
                    hideContactInfo();
                    hideBasicInfo();
                    hidePasscodeInfo();
                    hideAbout();


                    // Deferred for the same reason as the passcode scroll, so the expanded
                    // section's bottom is known.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {

                            try {
                                scrollView1.scrollTo(0, llChangePasswordMain.getBottom());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    hidePasswordInfo();
                }
            }
        });


        // Passcode header: same accordion steps as the password header, for the passcode content.
        btnEditPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                //edit passcode
                if (!isEditPasscode) {
                    isEditPasscode = true;
                    btnArrowPasscode.startAnimation(rotate);
                    llChangePasscode.setBackgroundColor(Color.parseColor("#66C9C6C2"));
                    textview_passcode_changepassword.setTypeface(Typeface.DEFAULT_BOLD);
                    llchangePasscodeMain.setVisibility(View.VISIBLE);
                    hideContactInfo();
                    hideBasicInfo();
                    hidePasswordInfo();
                    hideAbout();


                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {

                            try {
                                scrollView1.scrollTo(0, llchangePasscodeMain.getBottom());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    hidePasscodeInfo();
                }
            }
        });



        // Basic-info header. Opening it also unlocks the name fields with word capitalisation and
        // enables the gender buttons. It also shows the calendar icon and the update button.
        btneditBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if (!isEditBasicInfo){
                    llBasicInfo.setBackgroundColor(Color.parseColor("#66C9C6C2"));
                    textViewBasicInfo.setTypeface(Typeface.DEFAULT_BOLD);
                    isEditBasicInfo = true;
                    btnArrowBasicInfo.startAnimation(rotate);
                    llBasicInfoMain.setVisibility(View.VISIBLE);
                    hideContactInfo();
                    hidePasscodeInfo();
                    hidePasswordInfo();
                    hideAbout();

                    //Enable for editing
                    genderFemale.setEnabled(true);
                    genderMale.setEnabled(true);
                    textViewFname.setFocusableInTouchMode(true);
                    textViewFname.setClickable(true);

                    textViewLname.setFocusable(true);
                    textViewLname.setFocusableInTouchMode(true);
                    textViewLname.setClickable(true);

                    // The input type is reset each time the section opens, so typed names start
                    // each word with a capital letter.
                    textViewFname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    textViewLname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    imageViewCal.setVisibility(View.VISIBLE);

                    // The update button stays visible until an update attempt finishes, even if
                    // the section is collapsed first.
                    btn_update.setVisibility(View.VISIBLE);

                }else{
                    hideBasicInfo();
                }
            }
        });



        // Opens a date picker preset to the birth date. The shown "dd MMM,yyyy" text becomes
        // "dd/MM/yyyy" and is split, so "05 Mar,1990" gives day 5, month 2 and year 1990. With
        // empty text, the session birth date, already in "dd/MM/yyyy", is split instead. Any
        // failure is caught and the picker keeps its previous date, which is today on first use.
        imageViewCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    if (textViewDOB.getText().toString().length() > 0) {
                        String itemdate = "";
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM,yyyy");
                            Date parsedDate = null;
                            parsedDate = dateFormat.parse(textViewDOB.getText().toString());

                            Timestamp timestamp = new Timestamp(parsedDate.getTime());
                            long l = timestamp.getTime();// get time in millisec
                            System.out.println(l);
                            Date date = new Date(l);
                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                            itemdate = dateFormat2.format(date);
                            System.out.println(itemdate);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        String[] array = itemdate.split("/");

                        day = Integer.parseInt(array[0]);
                        // DatePickerDialog months run from 0 to 11, so March ("03") becomes 2.
                        month = Integer.parseInt(array[1]) - 1;
                        year = Integer.parseInt(array[2]);

                    }else{
                        // The session birth date is expected in "dd/MM/yyyy"; an empty or other
                        // value throws and is caught below.
                        String[] array = sessionManager.getDOB().split("/");

                        day = Integer.parseInt(array[0]);
                        month = Integer.parseInt(array[1]) - 1;
                        year = Integer.parseInt(array[2]);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                try {

                    DatePickerDialog datepicker = new DatePickerDialog(activity, datePickerListener, year, month, day);
                    // Future dates cannot be picked.
                    datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datepicker.show();
                    // Cancelling puts back the stored birth date, dropping any date chosen earlier
                    // but not yet saved.
                    datepicker.setOnCancelListener( new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            textViewDOB.setText(getBirthDateInBigMonthFormat(sessionManager.getDOB()));

                            dialog.dismiss();
                        }

                    } );
                } catch (Exception e) {
                    e.printStackTrace();
                }




            }



        });


         // Contact header: it unlocks only the mobile number, since the country code is always
         // chosen through the dialog.
         btnEditContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if (!isEditContactInfo){
                    isEditContactInfo = true;
                    btnArrowContactInfo.startAnimation(rotate);
                    llContactInfoMain.setVisibility(View.VISIBLE);
                    llContactInfo.setBackgroundColor(Color.parseColor("#66C9C6C2"));
                    textViewContectInfo.setTypeface(Typeface.DEFAULT_BOLD);


                    btn_update.setVisibility(View.VISIBLE);
                    textViewMobile.setFocusableInTouchMode(true);
                    textViewMobile.setClickable(true);


                    hideBasicInfo();
                    hidePasscodeInfo();
                    hidePasswordInfo();
                    hideAbout();
                }else{
                    hideContactInfo();
                }
            }
        });


        // About header. The privacy policy and terms links get their listeners each time it opens,
        // and both open WebViewActivity with a different dataToDisplay value.
        btnEditAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if (!isEditAbout){
                    llAbout.setBackgroundColor(Color.parseColor("#66C9C6C2"));
                    textViewAbout.setTypeface(Typeface.DEFAULT_BOLD);
                    isEditAbout = true;
                    btnArrowAbout.startAnimation(rotate);
                    llAboutMain.setVisibility(View.VISIBLE);

                    hideBasicInfo();
                    hideContactInfo();
                    hidePasscodeInfo();
                    hidePasswordInfo();

                    textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("dataToDisplay", "PrivacyPolicy");
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                        }
                    });

                    textViewTermsOfService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("dataToDisplay", "TermsOfService");
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                        }
                    });

                }else{
                    hideAbout();
                }
            }
        });


        // The update button checks network, first name, last name, then the mobile number, in that
        // order. An empty mobile is accepted and clears the stored contact; otherwise the number
        // must be exactly 10 characters with a country code chosen. "9876543210" with "+91"
        // updates, "98765" with "+91" gets the invalid-number toast, and "9876543210" without a
        // code gets the country-code toast.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (sessionManager.isNetworkAvailable()) {

                int selectedId = radioSexGroup.getCheckedRadioButtonId();

                // Read here on the UI thread; updateProfile's background step later takes its
                // label as the Sex value.
                radioSexButton = (RadioButton) findViewById(selectedId);

                if (textViewFname.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity, "Please enter first name.", Toast.LENGTH_SHORT).show();
                } else if (textViewLname.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity, "Please enter last name.", Toast.LENGTH_SHORT).show();
                } else if (textViewMobile.getText().toString().trim().length() == 0 || (textViewMobile.getText().toString().trim().length() == 10 && (edtCountryCode.getText().toString().trim().length() > 0))) {
                    updateProfile();
                } else if (edtCountryCode.getText().toString().trim().length() == 0) {
                    Toast.makeText(activity, "Please select country code.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Please enter a valid mobile number.", Toast.LENGTH_SHORT).show();
                }
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Network error!");
                    alertDialogBuilder.setMessage("No internet connection!");
                    alertDialogBuilder.setCancelable(true)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });




        // Back starts the dashboard as a new activity and finishes this one.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,DashboardActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
                finish();
            }
        });



        // Tapping the picture opens the take, pick or remove dialog.
        ivProfilePictureSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                selectImage();

            }
        });




    }

    /**
     * Sends the edited profile as a GET query built from the current field values. On success it
     * saves the same values in the session and locks the fields again. The update button is hidden
     * after every attempt, successful or not.
     */
    private void updateProfile(){
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                try {
                    pd = new ProgressDialog(activity);
                    pd.setMessage("Updating...");
                    pd.setCancelable(true);
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // aws is still null if onCreate skipped the profile fetch because it was offline.
                if (aws == null) {
                    aws = new AllWebServiceReader();
                }
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params)  {
                strStatus = "";


                try{
                    String url;
                // Network and names are checked again because this step reads the views directly.
                // If any check fails, nothing is sent and the empty status is returned.
                if (sessionManager.isNetworkAvailable() && (textViewFname.getText().toString().trim().length() > 0) && (textViewLname.getText().toString().trim().length() > 0)) {


                    String interest_update="";

                    String itemdate = "";
                    try {
                        // Turns the displayed "dd MMM,yyyy" date back into "dd/MM/yyyy", so "05
                        // Mar,1990" becomes "05/03/1990"; a parse failure leaves itemdate empty.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM,yyyy");
                        Date parsedDate = null;
                        parsedDate = dateFormat.parse(textViewDOB.getText().toString());

                        Timestamp timestamp = new Timestamp(parsedDate.getTime());
                        long l = timestamp.getTime();// get time in millisec
                        System.out.println(l);
                        Date date = new Date(l);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                        itemdate = dateFormat2.format(date);
                        System.out.println(itemdate);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // With no birth date set, the date parts are sent empty.
                    String[] datearray = itemdate.length() > 0 ? itemdate.split("/") : new String[] { "", "", "" };
                    // Sent as separate Date, Month and Year parameters, for example "05", "03" and
                    // "1990".
                    String date = datearray[0];
                    String month = datearray[1];
                    String year = datearray[2];

                    String mobile = (textViewMobile.getText().toString().trim());
                    String countrycode = (edtCountryCode.getText().toString().trim()).replace("+", "%2B");

                    //'+' from countrycode edittext is replaced with '%2B' for url to work.

                    if (mobile.length() == 0) {
                        // Without a mobile number the country code is dropped too, so both
                        // parameters are sent empty.
                        mobile = "";
                        countrycode = "";
                    }
                        // Names are URL-encoded as UTF-8, and the other values are appended as
                        // they are, with spaces replaced by %20 before sending. IntrestedArea is
                        // always sent empty.
                        url = LyfeBucketUtils.UPDATE_PROFILE + "UserAccountId=" + sessionManager.getUserId() +
                                "&FirstName=" + URLEncoder.encode(textViewFname.getText().toString(), "UTF-8") + "&LastName=" + URLEncoder.encode(textViewLname.getText().toString(), "UTF-8")
                                + "&Date=" + date + "&Month=" + month + "&Year=" + year + "&Sex=" + radioSexButton.getText().toString().trim() +
                                "&CountryCode=" + countrycode + "&MobileNumber="
                                + mobile + "&IntrestedArea=" + interest_update;

                    String strUpdate;

                    Log.i("url", url.replaceAll(" ", "%20"));

                    strUpdate = aws.ReadService(url.replaceAll(" ", "%20"));

                    // A reply that is not JSON, or that has no "status", throws and is caught,
                    // leaving strStatus empty.
                    JSONObject jsonObject = new JSONObject(strUpdate);
                    strStatus = jsonObject.getString("status");
                    Log.i("SubscribeRes", strStatus);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return strStatus;
            }

            // The progress dialog is closed first whatever the result; result is never null
            // because strStatus starts as an empty string.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success the birth date is derived again in "dd/MM/yyyy". The contact is
                // stored as code and number joined by one space, for example "+91 9876543210", the
                // form getMobileNumberInCodeFormat splits. An empty mobile stores an empty
                // contact.
                if (result.equalsIgnoreCase("Success")) {
                    String dateTOStore = "";

                    try {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM,yyyy");
                        Date parsedDate = null;
                        parsedDate = dateFormat.parse(textViewDOB.getText().toString());

                        Timestamp timestamp = new Timestamp(parsedDate.getTime());
                        long l = timestamp.getTime();// get time in millisec
                        System.out.println(l);
                        Date date = new Date(l);
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                        dateTOStore = dateFormat2.format(date);
                        System.out.println(dateTOStore);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    String contact = "";
                    if (textViewMobile.getText().toString().trim().length() > 0) {
                        contact = edtCountryCode.getText().toString().trim() + " " + textViewMobile.getText().toString().trim();
                    }
                    sessionManager.createLoginSession(sessionManager.getUserName(), sessionManager.getUserId(), sessionManager.getEmail(),
                            textViewFname.getText().toString(), textViewLname.getText().toString(), contact,
                            dateTOStore, radioSexButton.getText().toString().trim());
                   Toast.makeText(activity, "Profile updated successfully.", Toast.LENGTH_SHORT).show();

                    // Locks the fields again, matching the read-only state set up in onCreate.
                    genderFemale.setEnabled(false);
                    genderMale.setEnabled(false);
                    textViewFname.setFocusableInTouchMode(false);
                    textViewFname.setClickable(false);

                    textViewLname.setFocusable(false);
                    textViewLname.setFocusableInTouchMode(false);
                    textViewLname.setClickable(false);

                    textViewMobile.setFocusable(false);
                    textViewMobile.setFocusableInTouchMode(false);
                    textViewMobile.setClickable(false);

                }

                btn_update.setVisibility(View.GONE);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
    }


    //FUNCTIONS FOR SETTING PROFILE IMAGE
    protected void selectImage() {
        // Asks the media scanner to rescan external storage, using ACTION_MEDIA_SCANNER_SCAN_FILE
        // from KitKat on and ACTION_MEDIA_MOUNTED before it. It then shows a dialog to take a
        // photo, pick one or remove the current picture. The remove row and its divider are hidden
        // when no stored picture file exists.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        } else{
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"+ Environment.getExternalStorageDirectory())));		}
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.profile_picture_select_dialog);
        dialog.setCancelable(true);

        LinearLayout llViewCamera = (LinearLayout) dialog.findViewById(R.id.ll_camera);
        LinearLayout llViewGallery = (LinearLayout) dialog.findViewById(R.id.ll_gallery);
        LinearLayout ll_remove = (LinearLayout) dialog.findViewById(R.id.ll_remove);

        File file = new File(activity.getFilesDir()+"/profilepic_"+sessionManager.getUserId()+".jpg");
        if (file == null || file.isDirectory() || !file.exists()){
            ll_remove.setVisibility(View.GONE);
            dialog.findViewById(R.id.viewLineRemove).setVisibility(View.GONE);
        }

        llViewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                // Camera photos are written to a file named IMG_ plus a ddMMMyyyy-HHmmss timestamp
                // in a hidden media folder on external storage, created first if missing; uri
                // keeps that target for onActivityResult.
                File direct = new File(Environment.getExternalStorageDirectory()
                        + "/LyfeBucket/.Media/LyfeBucketImages/");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss").format(new Date());
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/LyfeBucket/.Media/LyfeBucketImages/IMG_" + timestamp
                        + ".jpg");
                uri = Uri.fromFile(file); // set the image file name
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent,
                        REQUEST_CAMERA);
                Log.i("take photo...", "take photo...");
            }
        });

        llViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                // Starts a picker through a custom intent action with two boolean extras;
                // onActivityResult reads the chosen file path from its "single_path" extra.
                Intent i = new Intent("lyfebucket.ACTION_PICK");
                i.putExtra("albumchild", true); // SENDING
                // ALBUMCHILD
                // PARAMETER
                i.putExtra("defaultcam", true);
                startActivityForResult(i, PICK_IMAGE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });


        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage("Are you sure you want to remove profile photo?");
                alertDialogBuilder.setCancelable(true)
                        .setPositiveButton("Remove",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                        // Removal needs a network; without one only a toast is
                                        // shown.
                                        if(sessionManager.isNetworkAvailable()){
                                            RemovePhoto removePhoto = new RemovePhoto();
                                            removePhoto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                                        }else{
                                            Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Clears the server-side picture by posting an empty image string, then deletes the stored
     * file so setProfilePicture falls back to the default drawable.
     */
    private class RemovePhoto extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String URL = LyfeBucketUtils.UPDATE_PROFILE_PHOTO;
            String serverResponse, msg = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
                // Same form fields as uploadNewPhoto, with an empty image string and fixed
                // extension and size values.
                nameValuePairs.add(new BasicNameValuePair("strBufferProfileImage", ""));
                nameValuePairs.add(new BasicNameValuePair("ImageExtension", ".jpg"));
                nameValuePairs.add(new BasicNameValuePair("origFileSize", "820680"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                nameValuePairs.clear();
                System.gc();
                HttpResponse response = httpclient.execute(httppost);
                serverResponse = EntityUtils.toString(response.getEntity());
                Log.i("ServerResponse", serverResponse + "");
                try {
                    msg = new JSONObject(serverResponse).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any status other than success becomes an empty string, so onPostExecute shows
                // the generic error rather than the server text.
                if (msg.equalsIgnoreCase("success")) {
                    File file = new File(activity.getFilesDir()+"/profilepic_"+sessionManager.getUserId()+".jpg");
                    if (file != null && !file.isDirectory() && file.exists()){
                        file.delete();
                    }
                } else {
                    msg = "";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return msg;
        }

        /**
         * Same message handling as UploadPhoto, then a redraw that shows the default drawable once
         * the file is gone.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            try {
                if (result != null && !result.equals("")) {
                    if (result.equalsIgnoreCase("success")) {
                        result = "Profile photo removed.";
                    }
                } else {
                    result = "Problem removing photo! Please try again...";
                }
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                setProfilePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rescans media, then acts only on RESULT_OK. The camera path comes from the saved uri through
     * ImagePath; the picker path comes from the "single_path" extra. The image is shown at once
     * and uploaded when a network is available. Any exception shows an error toast and puts the
     * stored picture back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            activity.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final ImagePath imagePath = new ImagePath(activity);
            String path;
            if (requestCode == REQUEST_CAMERA) {
                try {
                    path = imagePath.getRealPathFromURI(uri);
                    // This preview is replaced by setProfilePicture once the upload finishes,
                    // successfully or not.
                    ivProfilePictureSetting.setScaleType(ScaleType.CENTER_CROP);
                    ivProfilePictureSetting.setImageBitmap(BitmapFactory.decodeFile(path));
                    if(sessionManager.isNetworkAvailable()) {
                        new UploadPhoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File(path));
                    }else{
                        Toast.makeText(activity, "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_LONG).show();
                    setProfilePicture();
                }
            } else if (requestCode == PICK_IMAGE) {
                try {
                    // The picker returns a plain file path rather than a content uri.
                    path = data.getStringExtra("single_path");
                    ivProfilePictureSetting.setScaleType(ScaleType.CENTER_CROP);
                    ivProfilePictureSetting.setImageBitmap(BitmapFactory.decodeFile(path));
                    if(sessionManager.isNetworkAvailable()) {
                        new UploadPhoto().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File(path));
                    }else{
                        Toast.makeText(activity, "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_LONG).show();
                    setProfilePicture();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground and clears all notifications each time this screen
        // comes back.
        LyfeBucketUtils.isAppRunning = true;
        if (LyfeBucketUtils.notificationmanager != null) {
            Log.v("inside", "clear");
            LyfeBucketUtils.notificationmanager.cancelAll();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared on every pause; onResume sets it again.
        LyfeBucketUtils.isAppRunning = false;
        super.onPause();
    }

    /**
     * Reads the whole file into memory, Base64-encodes it and posts it with the user id and the
     * extension taken from the file name, so "IMG_x.jpg" gives "jpg". Returns the JSON "status",
     * or an empty string on any network or parse failure.
     */
    private String uploadNewPhoto(File file) {
        String URL = LyfeBucketUtils.UPDATE_PROFILE_PHOTO;
        String serverResponse, msg = "";

        String[] mediafile = file.getAbsolutePath().split("/");
        String name = mediafile[mediafile.length - 1];
        String t = FilenameUtils.getExtension(FilenameUtils.getName(name));

        byte[] byteArray;
        try {
            byteArray = FileUtils.readFileToByteArray(file);
        } catch (IOException e1) {
            // If the file cannot be read, the default drawable is sent instead, encoded as a JPEG.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_picture);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
            e1.printStackTrace();
        }

        Log.v("size", byteArray.length + "");
        // Flag 0 is Base64.DEFAULT, whose output includes line breaks.
        String stringToStore = Base64.encodeToString(byteArray, 0);
        Log.v("string size", stringToStore.length() + "");

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserAccountId",sessionManager.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("strBufferProfileImage",stringToStore));
            nameValuePairs.add(new BasicNameValuePair("ImageExtension", t));
            nameValuePairs.add(new BasicNameValuePair("origFileSize", "820680"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            nameValuePairs.clear();
            System.gc();
            HttpResponse response = httpclient.execute(httppost);
            serverResponse = EntityUtils.toString(response.getEntity());
            Log.i("ServerResponse", serverResponse + "");
            if (serverResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    msg = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("msg", msg);
            }
        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        System.gc();
        return msg;
    }

    /**
     * Converts "dd/MM/yyyy" into the display form "dd MMM,yyyy", so "05/03/1990" becomes "05
     * Mar,1990"; the month abbreviation follows the default locale. A null or unparsable input
     * returns an empty string.
     */
    private String getBirthDateInBigMonthFormat(String givendate){
        String itemdate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date parsedDate = null;
                parsedDate = dateFormat.parse(givendate);

                Timestamp timestamp = new Timestamp(parsedDate.getTime());
                long l = timestamp.getTime();// get time in millisec
                System.out.println(l);
                Date date = new Date(l);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM,yyyy");
                itemdate = dateFormat2.format(date);
                System.out.println(itemdate);

        }catch(Exception e){
            e.printStackTrace();
        }
    return itemdate;
    }

    /**
     * Splits a stored mobile into {code, number}. With a space, "+91 9876543210" gives {"+91",
     * "9876543210"}. Without a space but longer than 10 characters, the last 10 are the number and
     * the rest the code, so "919876543210" gives {"91", "9876543210"}. Otherwise the whole value
     * is the number: "12345" gives {"", "12345"}. A null input throws inside the try and yields
     * two empty strings.
     */
    private String[] getMobileNumberInCodeFormat(String mobile){
        String[] str = {"",""};
        try {
            if (mobile.contains(" ")) { // code format
                String[] arr = mobile.split(" ");
                str[0] = arr[0];
                str[1] = arr[1];
                System.out.println(arr[0]);
                System.out.println(arr[1]);
            } else if (mobile.length() > 10) {
                String st = mobile.substring(mobile.length() - 10, mobile.length());
                System.out.println(st);
                String st2 = mobile.replace(st, "");
                str[0]= st2;
                str[1] = st;
            } else {
                str[0] = "";
                str[1] = mobile;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Keeps the camera target uri across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", uri);
    }

    /**
     * Copies the downloaded temp picture over the stored one and then deletes the temp file. If
     * the temp file is missing, the read throws before the output is opened, so the stored picture
     * is left as it was.
     */
    private void replaceProfileImage() {
        try {
            String imgName = "profilepic_" + sessionManager.getUserId()+"_temp.jpg";
            String imgNameToStore = "profilepic_" + sessionManager.getUserId() + ".jpg";
            File filetemp = new File(getFilesDir()+"/"+imgName);
            File fileToStore = new File (getFilesDir()+"/"+imgNameToStore);
            byte[] b = FileUtils.readFileToByteArray(filetemp);
            FileOutputStream fos = new FileOutputStream(fileToStore);
            fos.write(b);
            fos.close();
            filetemp.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url into the temp picture file in app-private storage, returning true if anything
     * threw and false otherwise. A reply of 512 bytes or less, which includes an unknown length of
     * -1, is not read; the default drawable is written into the temp file instead.
     */
    private boolean downloadImagetoPath(String url) {
        boolean isError = false ;
        FileOutputStream fos = null;
        InputStream is = null;
        URLConnection con = null;
        int lenghtOfFile = 0;
        int count = 0;
        int total = 0;
        int progress = 0;
        int progress_temp = 0;
        String imgName = "profilepic_" + sessionManager.getUserId()+"_temp.jpg";
        double totalsize = 0;
        double downloadedSize = 0;
        double part = 0;
        double dwnld = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            System.out.println("URL [" + url + "] - Name [" + imgName + "]");

            con = new URL(url).openConnection();
            con.connect();
            lenghtOfFile = con.getContentLength();
            Log.v("PROFILEPAGE", "lenghtOfFile = " + lenghtOfFile);
            File f = new File(activity.getFilesDir() + "/" + imgName);
            if (f.exists()) {
                f.delete();
            }
            // openFileOutput writes into the same files directory the File above points to, which
            // is why any old temp file is deleted first.
            fos = openFileOutput(imgName, Context.MODE_PRIVATE);
            Log.i("connection type", con.getContentType() + "");
            if (lenghtOfFile > 512){
                    is = con.getInputStream();

                    byte[] b = new byte[1024];
                    total = 0;
                    progress = 0;
                    progress_temp = 0;
                    // These values only feed the log. For 2,000,000 bytes, totalsize is 2.0
                    // (megabytes to two decimals) and each 5% step is 0.1; at 35% part is 7 and
                    // dwnld is 0.7.
                    totalsize = lenghtOfFile;
                    totalsize = Math.round((totalsize / 1000000) * 100.0) / 100.0;

                    downloadedSize = totalsize / 20;
                    Log.v("PROFILEPAGE", "total size = " + totalsize);
                    Log.v("PROFILEPAGE", "download part = " + downloadedSize);
                    while ((count = is.read(b)) != -1) {

                        total += count;
                        progress_temp = (total * 100) / lenghtOfFile;
                        // Logs only when progress reaches a new multiple of 5%.
                        if (progress_temp % 5 == 0 && progress != progress_temp) {
                            part = progress_temp / 5;
                            progress = progress_temp;
                            dwnld = downloadedSize * part;
                            Log.v("PROFILEPAGE", "part = " + part + " && progress = " + progress_temp + "%  && dwnld = " + dwnld);
                        }
                        fos.write(b, 0, count);
                        baos.write(b, 0, count);
                    }
                    is.close();//inputstream closes here.
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(activity
                        .getResources(), R.drawable.default_profile_picture);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // PNG bytes go into a file named .jpg; BitmapFactory decodes by content, so
                // setProfilePicture still shows it.
                fos.write(byteArray);
            }
            // cleanup
            fos.close();
            baos.close();
        } catch (Exception t) {
            // Closes the streams quietly so a failure partway does not leave them open. Returning
            // true keeps the partial temp file from being copied over the stored picture.
            isError = true;
            t.printStackTrace();
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);

        }
        System.gc();
        return isError;
    }

    /**
     * The back key goes to the dashboard with the closing animation and finishes this activity,
     * and the event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            {
                Intent intent = new Intent(activity, DashboardActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the old and new password for the user and reports the server's "msg" text. Success is
     * recognised only by that exact message, compared ignoring case.
     */
    private class ChangePassword extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // params must hold the old password and then the new one, as validatePassword passes
            // them.
            String old = params[0];
            String newpwd = params[1];


            String status = "";
            try {
                String URL = LyfeBucketUtils.CHANGE_PASSWORD;
                String serverResponse;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
                nameValuePairs.add(new BasicNameValuePair("oldpassword", old));
                nameValuePairs.add(new BasicNameValuePair("newpassword", newpwd));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                nameValuePairs.clear();

                System.gc();
                HttpResponse response = httpclient.execute(httppost);
                serverResponse = EntityUtils.toString(response.getEntity());
                Log.e("response", serverResponse + "");
                JSONObject my_obj = new JSONObject(serverResponse);
                // Reads "msg" rather than "status"; any failure leaves status empty.
                status = my_obj.getString("msg");

            } catch (JSONException jse){
                jse.printStackTrace();
                }
            catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }


        /**
         * On the success message all three fields are cleared. Otherwise an empty result, and the
         * server's wording without an apostrophe, both become "Current password doesn't match.";
         * any other text is shown as the server sent it.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (pd != null){
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result.equalsIgnoreCase("Your Password Changed Successfully.")){
                edtCnfPwd.setText("");
                edtNewPwd.setText("");
                edtOldPwd.setText("");
                Toast.makeText(activity, "Your password has been successfully changed.",Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (result.equals("")) {
                        result = "Current password doesn't match.";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    if (result.equalsIgnoreCase("Current password doesnt match.")) {
                        result = "Current password doesn't match.";
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("Password Error!");
                alertDialogBuilder.setMessage(result+"");
                alertDialogBuilder.setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }

        /**
         * Shows a progress dialog through the shared pd field.
         */
        protected void onPreExecute() {

            try {
                pd = new ProgressDialog(activity);
                pd.setMessage("Sending...");
                pd.setCancelable(true);
                pd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }
    }

    /**
     * Runs its checks in this order, each with its own message: all three fields non-blank, both
     * new values accepted by LyfeBucketUtils.validPassword, new equal to confirm, new different
     * from current, then network. ChangePassword starts only when all of them pass. For example,
     * old "abc@12" with new "xyz#34" entered twice while online sends the request.
     */
    private void validatePassword() {


        strOld = edtOldPwd.getText().toString();
        strNew = edtNewPwd.getText().toString();
        strCnf = edtCnfPwd.getText().toString();

        if (strOld.trim().length() > 0 && strNew.trim().length() > 0 && strCnf.trim().length() > 0) {
            try {
                LyfeBucketUtils.hideKeyboard(edtCnfPwd, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both new values are checked after trimming; the dialog in the else branch lists the
            // requirements as fixed text.
            if ((LyfeBucketUtils.validPassword(strNew.trim())) && (LyfeBucketUtils.validPassword(strCnf.trim()))) {
                if (strNew.equals(strCnf)) {
                    if (!strNew.equals(strOld)) {
                        if (sessionManager.isNetworkAvailable()) {
                            new ChangePassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{strOld, strNew});
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle("Network error!");
                            alertDialogBuilder.setMessage("No internet connection!");
                            alertDialogBuilder.setCancelable(true)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }else{
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("Password error!");
                        alertDialogBuilder.setMessage("Your new password must be different from your current password.");
                        // Both OK and cancelling with back or an outside tap clear the new and
                        // confirm fields, since OK also calls cancel.
                        alertDialogBuilder.setCancelable(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        edtNewPwd.setText("");
                                        edtCnfPwd.setText("");
                                    }
                                })
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                edtNewPwd.setText("");
                                                edtCnfPwd.setText("");
                                            }
                                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.show();
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Password error!");
                    alertDialogBuilder.setMessage("New Password & Confirm Password must be same.");
                    alertDialogBuilder.setCancelable(true)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("Password requirements");
                alertDialogBuilder.setMessage("- Minimum 6 characters long\n- 1 special character");
                alertDialogBuilder.setCancelable(true)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.show();
            }
        } else {
            Toast.makeText(activity, "Please enter your password.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats the picked date for display only; the birth date is saved when the update button
     * sends it.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        private String strStartDate;

        // Day 5, month index 2 and year 1990 build "5-3-1990", which is parsed with "d-M-yyyy" and
        // shown as "05 Mar,1990".
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // selectedMonth is zero-based, hence the +1.
            String str=selectedDay + "-" + (selectedMonth + 1)  + "-" + selectedYear;
            SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
            try {
                Date d= sdf.parse(str);
                sdf.applyPattern("dd MMM,yyyy");
                strStartDate = sdf.format(d);
                textViewDOB.setText(strStartDate);
                Log.i("Today", strStartDate);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e ) {
                e.printStackTrace();
            }



        }
    };

    /**
     * Shrinks an image to fit within 812 by 1006 pixels while keeping its aspect ratio, and
     * applies the EXIF rotation. The result is written as a JPEG at quality 80 to
     * profilePhotoToUpload.jpg in the files directory. Returns that file, or null if the rotate or
     * write step throws, in which case UploadPhoto sends the original.
     */
    public File compressImage(String filePath) {
        ImageLoadingUtils utils = new ImageLoadingUtils(activity);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_profile_picture);
        }
        int actualHeight, actualWidth;
        // When the bounds could not be read, an 800 by 1000 target is assumed.
        if (options.outWidth <= 0 && options.outHeight <= 0) {
            actualHeight = 1000;
            actualWidth = 800;
        }else{
            actualHeight = options.outHeight;
            actualWidth = options.outWidth;
        }


        float maxHeight = 1006.0f;
        float maxWidth = 812.0f;
        // A portrait 3000x4000 image has imgRatio 0.75, below maxRatio (about 0.807), so it scales
        // by 1006/4000 = 0.2515 to 754x1006. A landscape 4000x3000 image has a ratio of 1.33,
        // above maxRatio, so it scales by 812/4000 = 0.203 to 812x609. Images within both limits
        // keep their size.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        //      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Taller than the target ratio, so the image is fitted to the height limit.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                // Wider than the target ratio, so the image is fitted to the width limit.
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                // Same ratio as the target, so both limits are used as they are.
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        //      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

        //      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //      this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer is given to the decoder for the full decode.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        // If the full decode failed or ran out of memory, the default drawable is drawn instead.
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_profile_picture);
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, options.outWidth and outHeight hold the decoded, sampled size, so
        // these ratios stretch the decoded bitmap onto the target canvas. The bitmap is drawn
        // centred and scaled about the canvas centre, with bitmap filtering.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        //      check the rotation of the image and display it properly
        ExifInterface exif;
        // Set to the written file, or to null when any step below throws.
        File tostoreFile;
        try {
            exif = new ExifInterface(filePath);

            // Orientation values 6, 3 and 8 are ExifInterface's ROTATE_90, ROTATE_180 and
            // ROTATE_270, and the bitmap is rotated by that amount so it is upright. Any other
            // value, including 0 for a missing tag, leaves it unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // Builds the rotated copy from the matrix; the final true turns on filtering.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
            // Uses a fixed name, so each compression overwrites the previous file.
            tostoreFile = new File(getFilesDir()
                    + "/profilePhotoToUpload.jpg");
            FileOutputStream out = new FileOutputStream(tostoreFile
                    .getAbsolutePath());
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (Exception e) {

            e.printStackTrace();
            tostoreFile = null;
        }

        return tostoreFile;

    }

    /**
     * Shows the stored picture cropped to fill the view, or the default drawable centred when no
     * file exists. It is called after each fetch, upload, removal and failed pick, so the view
     * ends up matching the stored file.
     */
    private void setProfilePicture() {
        File file = new File(activity.getFilesDir()+"/profilepic_"+sessionManager.getUserId()+".jpg");
        if (file == null || file.isDirectory() || !file.exists()){
            ivProfilePictureSetting.setScaleType(ScaleType.CENTER);
            ivProfilePictureSetting.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_profile_picture));
        }else{
            ivProfilePictureSetting.setScaleType(ScaleType.CENTER_CROP);
            ivProfilePictureSetting.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    /**
     * Posts the user id to the deactivate endpoint. A success status logs out without a prompt,
     * while a failure or exception shows a retry toast.
     */
    private class DeactivateAccount extends AsyncTask<Void, Void, String> {
        /**
         * Set on any network or JSON failure, so onPostExecute shows the error without relying on
         * msg.
         */
        private boolean isException = false;
        @Override
        protected void onPreExecute() {
            try{
                pd = new ProgressDialog(activity);
                pd.setMessage("Sending...");
                // Not cancelable, unlike the other progress dialogs, so the user waits for the
                // outcome.
                pd.setCancelable(false);
                pd.show();
            }catch(Exception e){
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... param) {
            String URL = LyfeBucketUtils.DEACTIVATE_ACCOUNT;
            String serverResponse, msg = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userAccountId", sessionManager.getUserId()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                nameValuePairs.clear();
                System.gc();
                HttpResponse response = httpclient.execute(httppost);
                serverResponse = EntityUtils.toString(response.getEntity());
                Log.i("ServerResponse", serverResponse + "");
                if (serverResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(serverResponse);
                        msg = jsonObject.getString("status");
                        isException = false;
                    } catch (JSONException e) {
                        isException = true;
                        e.printStackTrace();
                    }
                    Log.i("msg", msg);
                }
            } catch (ClientProtocolException e) {
                isException = true;
                e.printStackTrace();
            } catch (IOException e) {
                isException = true;
                e.printStackTrace();
            }
            return msg;
        }

        /**
         * Closes the progress dialog first; the logout runs only when there was no exception and
         * the status is "Success" ignoring case.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (pd != null) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isException) {
                if (result != null && result.equalsIgnoreCase("Success")) {
                    LogoutManager logoutManager = new LogoutManager(activity);
                    logoutManager.logoutWithoutAlert();
                } else {
                    Toast.makeText(activity,"Problem deactivating account! Please try again...",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity,"Problem deactivating account! Please try again...",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads the whole countries.json asset into a UTF-8 string, sizing the buffer from
     * available(); returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("countries.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Fills listCountry from the asset's JSON array of objects with "name" and "dial_code".
     * Entries with an empty code are skipped and spaces are removed, so "+1 684" becomes "+1684".
     * A null or malformed asset is caught, leaving the list with whatever was added before the
     * failure.
     */
    private void getCountryResponse(ArrayList<Country> listCountry) {
        String response;

        response = loadJSONFromAsset();
        try {
            JSONArray js = new JSONArray(response);
            for (int j = 0; j < js.length(); j++) {
                JSONObject jsonObject2 = js.getJSONObject(j);
                String name, code;


                name = jsonObject2.getString("name");
                code = jsonObject2.getString("dial_code");

                if (code != null && code.length() > 0) {
                    code = code.replace(" ", "");
                    Country country = new Country();
                    country.setName(name);
                    country.setCode(code.trim());
                    listCountry.add(country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists countries with their name and dial code; tapping a row closes the picker dialog and
     * writes the code into edtCountryCode.
     */
    private class CountryAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<Country> listCountries = new ArrayList<Country>();
        private Dialog dialog = null;

        public CountryAdapter(ArrayList<Country> listCountries, Dialog dialog) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.listCountries = listCountries;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return listCountries.size();
        }

        /**
         * With two or more rows each position is its own view type, so a recycled row is reused
         * only for the same position.
         */
        @Override
        public int getViewTypeCount() {
            return (listCountries.size() > 1) ? getCount() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Returns the position itself rather than the Country; rows read listCountries directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            Holder holder;

            // Holder pattern: a row is inflated once and its two TextViews are cached in its tag
            // for later binds.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.rowview_interests, parent, false);
                holder = new Holder();

                holder.textViewName = (TextView) vi.findViewById(R.id.textViewInterestRow);
                holder.textViewCode = (TextView)vi.findViewById(R.id.textViewInterestRowCode);


                vi.setTag(holder);
            }else {
                holder = (Holder) vi.getTag();
            }

            holder.textViewCode.setVisibility(View.VISIBLE);
            holder.textViewName.setText(listCountries.get(position).getName());
            holder.textViewCode.setText(listCountries.get(position).getCode());

            // A new listener is set on every bind so it captures the current position.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the code is written; the number field keeps what was typed.
                    edtCountryCode.setText(listCountries.get(position).getCode());


                }
            });

            return vi;
        }


        private class Holder {
            TextView textViewName;
            TextView textViewCode;
        }
    }

    /**
     * Plain name and dial-code pair filled by getCountryResponse and shown by CountryAdapter.
     */
    private class Country {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }


    /**
     * Starts the analytics trackers and logs a "My Profile" event every time the screen starts;
     * any tracker failure is only logged.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            EasyTracker.getInstance(MyProfileFragment.this).activityStart(MyProfileFragment.this);
            AppEventsLogger.activateApp(this);
            AppEventsLogger.newLogger(this).logEvent("My Profile");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the tracking started in onStart, again only logging failures.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {

            EasyTracker.getInstance(MyProfileFragment.this).activityStop(MyProfileFragment.this);
            AppEventsLogger.deactivateApp(this);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a toast naming the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }

    }

}
