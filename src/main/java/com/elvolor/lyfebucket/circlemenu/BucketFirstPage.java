/*
 * Creates a new bucket-list row in the local SQLite BucketList table, or edits the row whose id
 * the SessionManager holds. onCreate reads the isForEdit and isDone intent extras. In edit mode it
 * loads the row on a background thread into the form, the date fields and the cover path; for ids
 * without the local "bucket" prefix it also asks a web service whether a linked book exists, which
 * decides whether the create-lyfelet radio group is shown. Picking a cover sets path; the create
 * button's background task then copies or compresses that image into app-private storage, inserts
 * or updates the row, and adjusts the unsynced-data total. The two static dialog fragments write
 * chosen dates back into this activity's fields and labels, which the save step parses.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.CompressImage;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.ImagePath;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketFirstPage extends Activity {

	private EditText edtBookTitle, edtBookDescription;
	private Button btnCreate;
	private ImageView ivCoverPhoto;
	private File fl;
	private DatabaseHandler dbHandler;
	private SQLiteDatabase db;
	private Activity activity;
	/**
	 * Request codes for startActivityForResult: selectImage sends PICK_IMAGE, and onActivityResult
	 * also has a REQUEST_CAMERA branch that resolves the uri field through ImagePath.
	 */
	private final int REQUEST_CAMERA = 0;
	private final int PICK_IMAGE = 1;
	private Uri uri;
	/**
	 * path is the absolute path of a newly picked cover, or in edit mode the stored cover file
	 * name under getFilesDir(). nameOld is the cover name read from the row; the save step
	 * compares it with the new name to tell whether the cover changed.
	 */
	private String path = "", nameOld = "";
	private TextView textviewCreateBook;
	private ActionBar actionBar;
	private LinearLayout linearLayoutBack;

	private Typeface font;
	/**
	 * Both flags come from the launching intent and default to false; isDone also shows the
	 * completed-date row.
	 */
	private boolean isForEdit = false;
	private boolean isDone = false;
	private SessionManager sessionManager;

	private TextView textViewDate, textviewCompleted;
	private Button buttonCalendar, buttonCalanderCompleted;
	/**
	 * dateString and dateStringCompleted are the dates shown in the form, parsed elsewhere as
	 * day/month/year split on "/". The DB copies keep the loaded values so the save step writes a
	 * date only when the user changed it.
	 */
	private String dateString = "", dateStringCompleted = "",
			dateStringDB = "", dateStringDBCompleted = "";
	/**
	 * Seeds for the two date pickers. Months are zero-based, as Calendar and DatePicker use them;
	 * onCreate (create mode) or the load task overwrites these defaults.
	 */
	private int year = 2014, month = 10, day = 1, yearCompleted = 2014,
			monthCompleted = 10, dayCompleted = 1;

	private LinearLayout llCreateLyfelet, llCompletedDate;
	private RadioGroup radioCreateLyfelet;
	private RadioButton radioLyfeletButton;

	/**
	 * True only while the lyfelet radio group is visible, so the save step reads the radio only
	 * when the user could answer it.
	 */
	private boolean isShowCreateLyfelet = false;
	/**
	 * Byte size stored in the row's FieldTwo, "0" when empty; passed to updateDataToTotalUnsync
	 * when an unsynced bucket's cover is replaced.
	 */
	private String oldFileSize = "0";

	/**
	 * True when the session bucket id lacks the local "bucket" prefix.
	 */
	private boolean isBucketSynced = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bucket_create_page);
		activity = BucketFirstPage.this;

		// Marks the app as in the foreground and clears pending notifications; onResume repeats
		// this and onPause clears the flag.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_book_firstpage, null);

		textviewCreateBook = (TextView) customView
				.findViewById(R.id.textviewCreateBook);
		linearLayoutBack = (LinearLayout) customView
				.findViewById(R.id.btnCreateBookBack);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		// The loaded typeface is applied only to the create button.
		font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Caviar Dreams Bold.ttf");

		btnCreate = (Button) findViewById(R.id.btnCreateBook);
		btnCreate.setTypeface(font);

		// Missing extras default to false, which selects create mode.
		try {
			isForEdit = getIntent().getBooleanExtra("isForEdit", false);
			isDone = getIntent().getBooleanExtra("isDone", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// findViewByIds must run before buttonOnclick, because the listeners attach to views it
		// assigns.
		findViewByIds();
		buttonOnclick();
		textviewCreateBook.setText("Create BucketList");
		if (isForEdit) {
			btnCreate.setText("update");
			textviewCreateBook.setText("Update BucketList");
			if (isDone) {
				llCompletedDate.setVisibility(View.VISIBLE);
			} else {
				llCompletedDate.setVisibility(View.GONE);
			}

			// In edit mode the lyfelet group starts hidden; the load task (unsynced ids) or the
			// web check (synced ids) may show it again.
			llCreateLyfelet.setVisibility(View.GONE);

			// ids that still carry the local "bucket" prefix have not been synced yet
			String id = sessionManager.getBucketId();
			// Example: "bucket123" has more than six characters and the prefix, so it is unsynced.
			// A server id such as "42", or a bare "bucket" of exactly six characters, counts as
			// synced.
			if (id.length() > 6
					&& id.substring(0, 6).equalsIgnoreCase("bucket")) {
				isBucketSynced = false;
				getBucketInfoById();
			} else {
				isBucketSynced = true;
				getBucketInfoById();
				
				// Without network a synced bucket keeps the lyfelet group hidden, since only the
				// web check can reveal it.
				if(sessionManager.isNetworkAvailable()){					
					asynctaskGetBookIdBYBucketId();
				}
			}
		} else {
			llCreateLyfelet.setVisibility(View.VISIBLE);
			llCompletedDate.setVisibility(View.GONE);

			btnCreate.setText("create");
			// Create mode seeds both pickers and both date strings with today's date.
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			yearCompleted = c.get(Calendar.YEAR);

			month = c.get(Calendar.MONTH);
			monthCompleted = c.get(Calendar.MONTH);

			day = c.get(Calendar.DAY_OF_MONTH);
			dayCompleted = c.get(Calendar.DAY_OF_MONTH);

			dateString = Time.convertDateToStringForLyfelet(c.getTimeInMillis());
			dateStringCompleted = Time
					.convertDateToStringForLyfelet(c.getTimeInMillis());
		}
	}

	private void findViewByIds() {
		edtBookTitle = (EditText) findViewById(R.id.edtBookTitle);
		edtBookDescription = (EditText) findViewById(R.id.editTextDescription);
		ivCoverPhoto = (ImageView) findViewById(R.id.ivBookCoverPhoto);
		textviewCreateBook = (TextView) findViewById(R.id.textviewCreateBook);
		linearLayoutBack = (LinearLayout) findViewById(R.id.btnCreateBookBack);
		buttonCalanderCompleted = (Button) findViewById(R.id.buttonCalanderCompleted);
		llCompletedDate = (LinearLayout) findViewById(R.id.llCompletedDate);
		textviewCompleted = (TextView) findViewById(R.id.textview_completed_date);
		buttonCalendar = (Button) findViewById(R.id.buttonCalanderLyfelet);
		textViewDate = (TextView) findViewById(R.id.textview_lyfelet_date);

		llCreateLyfelet = (LinearLayout) findViewById(R.id.llCreateLyfelet);
		radioCreateLyfelet = (RadioGroup) findViewById(R.id.radioCreateLyfelet);
	}

	/**
	 * Reads the session bucket's row on a pool thread and fills the form in onPostExecute on the
	 * UI thread. It reuses the shared db field, which the save task also opens and closes.
	 */
	private void getBucketInfoById() {
		new AsyncTask<Void, Integer, BucketGetSet>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected BucketGetSet doInBackground(Void... params) {
				Log.i("userId", sessionManager.getUserId() + "");
				String selectQuery = "SELECT * FROM BucketList WHERE BucketId=?";
				db = dbHandler.getReadableDatabase();
				// Every matching row is visited, so with duplicate ids the last row's values win.
				// With no row, an empty BucketGetSet comes back whose dates stay 0.
				Cursor cursor = db.rawQuery(selectQuery, new String[] { sessionManager.getBucketId() });
				BucketGetSet bucketGetSet = new BucketGetSet();

				if (cursor.moveToFirst()) {
					do {
						bucketGetSet.setBucketName(cursor.getString(cursor.getColumnIndex("Name")));
						bucketGetSet.setBucketDesc(cursor.getString(cursor.getColumnIndex("Desc")));
						String createLyfelet = cursor.getString(cursor.getColumnIndex("AddLyfelet"));
						// A null, literal "null" or empty AddLyfelet is treated as "false".
						if (createLyfelet == null || createLyfelet.equals("null") || createLyfelet.length() == 0) {
							createLyfelet = "false";
						}
						
						// oldFileSize and nameOld are assigned straight from this background
						// thread for later use by the save task.
						oldFileSize = cursor.getString(cursor.getColumnIndex("FieldTwo"));
						if(oldFileSize == null || oldFileSize.trim().length() == 0){
							oldFileSize = "0";
						}
						
						bucketGetSet.setCreateLyfelet(createLyfelet);

						nameOld = cursor.getString(cursor.getColumnIndex("BucketCoverImage"));
						String createdate = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));
						String completedDate = cursor.getString(cursor.getColumnIndex("CompletedDatetime"));
						bucketGetSet.setCoverImage(nameOld);
						
						// An unparsable or null timestamp leaves 0.
						long cr = 0;
						try {
							cr = Long.parseLong(createdate);
						} catch (Exception e) {
						}
						
						long cm = 0;
						try {
							cm = Long.parseLong(completedDate);
						} catch (Exception e) {
						}
						
						bucketGetSet.setCreatedDate(cr);
						bucketGetSet.setCompletedDate(cm);

					} while (cursor.moveToNext());
				}
				cursor.close();
				db.close();
				return bucketGetSet;
			}

			@Override
			protected void onPostExecute(BucketGetSet bucketGetSet) {
				super.onPostExecute(bucketGetSet);
				try {
					// The stored cover is a bare name resolved against getFilesDir(); path takes
					// that bare name, not a full path.
					path = bucketGetSet.getCoverImage();
					fl = new File(activity.getFilesDir()+"/"+path);

					// For unsynced buckets only the stored AddLyfelet flag decides: "true" means a
					// lyfelet was already requested, so the group is hidden.
					if (!isBucketSynced) {
						if (bucketGetSet.getCreateLyfelet() != null
								&& bucketGetSet.getCreateLyfelet().equals("true")) {
							isShowCreateLyfelet = false;
							llCreateLyfelet.setVisibility(View.GONE);
						} else {
							isShowCreateLyfelet = true;
							llCreateLyfelet.setVisibility(View.VISIBLE);
						}
					}

					Picasso.with(activity).load(fl)
							.placeholder(R.drawable.blank)
							.error(R.drawable.blank).fit().centerCrop()
							.into(ivCoverPhoto);
					edtBookTitle.setText(bucketGetSet.getBucketName());
					edtBookDescription.setText(bucketGetSet.getBucketDesc());

					if (bucketGetSet.getBucketName() != null) {
						edtBookTitle.setSelection(bucketGetSet.getBucketName().length());
					}

					dateStringDB = Time.convertDateToStringForLyfelet(bucketGetSet.getCreatedDate());
					dateString = Time.convertDateToStringForLyfelet(bucketGetSet.getCreatedDate());

					// Splitting on "/" gives day, month, year; the month is reduced by one for the
					// zero-based pickers, so a month part of 3 becomes 2.
					String[] array = dateString.split("/");

					day = Integer.parseInt(array[0]);
					month = Integer.parseInt(array[1]) - 1;
					year = Integer.parseInt(array[2]);

					textViewDate.setText("Created on : " + dateString);

					// Completed date is parsed only in done mode, mirroring the created-date
					// handling above.
					if (isDone) {
						dateStringDBCompleted = Time.convertDateToStringForLyfelet(bucketGetSet.getCompletedDate());
						dateStringCompleted = Time.convertDateToStringForLyfelet(bucketGetSet.getCompletedDate());
						array = dateStringCompleted.split("/");

						dayCompleted = Integer.parseInt(array[0]);
						monthCompleted = Integer.parseInt(array[1]) - 1;
						yearCompleted = Integer.parseInt(array[2]);

						textviewCompleted.setText("Completed on : " + dateStringCompleted);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}
	
	/**
	 * Asks the web service whether the synced bucket already has a book; the answer decides
	 * whether the lyfelet group is offered.
	 */
	private void asynctaskGetBookIdBYBucketId() {
		new AsyncTask<Void, Void, Boolean>() {
			// Cancelable progress dialog, dismissed in onPostExecute; a failure to show it is only
			// logged.
			private ProgressDialog pd;
			private boolean isException = false;

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Fetching details...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			// Returns true only when status is "Success" and MyBookId is non-empty. isException
			// becomes true when the status is anything else or the JSON cannot be parsed.
			private boolean getBookIdFromBucket() {
				AllWebServiceReader aws = new AllWebServiceReader();
				boolean isBookExists = false;
				// The bucket id is appended to the service URL constant.
				String response = aws.ReadService(LyfeBucketUtils.GET_MYBOOKID_BY_BUCKETID + sessionManager.getBucketId());
				try {
					JSONObject jsonObject = new JSONObject(response);
					Log.e("GET BOOKID FROM BUCKETID", "BUCKETID = " + sessionManager.getBucketId() + " & RESPONSE = " + response);
					if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
						isException = false;
						try {
							String bookid = jsonObject.getString("MyBookId");
							if (bookid != null && bookid.length() > 0) {
								return true;
							} else {
								isBookExists = false;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							isBookExists = false;
						}
					} else {
						isException = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isException = true;
				}
				return isBookExists;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				
				boolean isBookExists = getBookIdFromBucket();
				return isBookExists;
			}

			@Override
			protected void onPostExecute(Boolean isBookExists) {
				super.onPostExecute(isBookExists);

				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("BUCKET ACTION", "isException = " + isException + " & isBookExists = " + isBookExists);
				// The group appears only when the call succeeded and no book id came back. An
				// error or an existing book both hide it.
				if (!isException && !isBookExists) {
					llCreateLyfelet.setVisibility(View.VISIBLE);
					isShowCreateLyfelet = true;
				} else {
					isShowCreateLyfelet = false;
					llCreateLyfelet.setVisibility(View.GONE);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	private void buttonOnclick() {
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only title blocks saving with a toast; otherwise the
				// trimmed title goes to the save task.
				if (edtBookTitle.getText().toString().trim().length() > 0) {
					asyncForCreateBucket(edtBookTitle.getText().toString().trim());
				} else {
					Toast.makeText(activity,
							"Sorry, BucketList can not be created without its title.", Toast.LENGTH_LONG).show();
				}
			}
		});

		ivCoverPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImage();
			}
		});

		// The header back button goes to DashboardActivity, while the hardware back key
		// (onKeyDown) goes to BucketListActivity.
		linearLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		buttonCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		buttonCalanderCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialogCompleted();
			}
		});

	}

	/**
	 * Reformats a picked date from d-M-yyyy to zero-padded dd/MM/yyyy, so 5-3-yyyy becomes
	 * 05/03/yyyy. It writes the label without the "Created on : " prefix.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		private String strStartDate = "";

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			String str = new StringBuilder().append(selectedDay).append("-").append((selectedMonth + 1)).append("-").append(selectedYear).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			try {
				Date d = sdf.parse(str);
				sdf.applyPattern("dd/MM/yyyy");
				strStartDate = sdf.format(d);
				textViewDate.setText(strStartDate);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Both pickers are shown under the same fragment tag.
	 */
	private void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	private void showDatePickerDialogCompleted() {
		DialogFragment newFragment = new DatePickerFragmentCompleted();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * Saves the form on a pool thread, reading the views directly, then onPostExecute shows a
	 * toast and navigates away.
	 */
	private void asyncForCreateBucket(final String title) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				db = dbHandler.getWritableDatabase();
				

				// Milliseconds are zeroed, so time is whole seconds in ms. It serves as the new id
				// suffix, the cover name prefix and every timestamp written.
				Calendar c1 = Calendar.getInstance();
				c1.set(Calendar.MILLISECOND, 0);
				long time = c1.getTimeInMillis();

				File file = new File(path);

				// Example: time 1000 and path "/sd/pic a.jpg" give "1000pic a.jpg", stored as
				// "1000pic-a.jpg". Edit mode uses the bare last segment instead. An empty path
				// splits to one empty segment, so create mode gets just the time string.
				String[] pathArray = path.split("/");
				String name = time
						+ (pathArray[(pathArray.length - 1)]);

				if (isForEdit) {
					name = pathArray[(pathArray.length - 1)];
				}

				// Sources over 175 * 1024 = 179200 bytes are handed to CompressImage under the
				// dashed name. Smaller ones are copied byte for byte.
				if (file.length() > (175 * 1024)) {
					Log.i("size>>>175", String.valueOf(file.length()));
					new CompressImage(activity,
							path, name.replaceAll(" ", "-"));
				} else {
					try {
						byte[] b = FileUtils.readFileToByteArray(file);

						// write the bytes in file
						
						File f = new File(activity.getFilesDir()+"/"+name.replaceAll(" ", "-"));
						
						// The old copy is deleted first because MODE_APPEND would otherwise add
						// the new bytes after it.
						if(f.exists()){
							f.delete();
						}
						
						FileOutputStream fOut = activity.openFileOutput(
								name.replaceAll(" ", "-"),
								Context.MODE_APPEND);
						try {
							fOut.write(b);
							Log.v("image", "save to private db name:"+name.replaceAll(" ", "-"));
						} finally {
							fOut.close();
						}

					} catch (FileNotFoundException e) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.blank);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.toByteArray();
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				System.gc();

				if (isForEdit) {
					ContentValues cv = new ContentValues();
					
					Log.e("BUCKET CREATE", "isShowCreateLyfelet = " + isShowCreateLyfelet);
					
					// The radio is read only when the group was visible. Synced plus "yes" sets
					// AddLyfelet and FieldOne to "true"; unsynced plus "yes" sets only AddLyfelet;
					// any other answer leaves both columns untouched.
					if (isShowCreateLyfelet) {
						int selectedId = radioCreateLyfelet
								.getCheckedRadioButtonId();
						radioLyfeletButton = (RadioButton) findViewById(selectedId);
						
						Log.e("BUCKET CREATE", "isBucketSynced = " + isBucketSynced + " & radio value = " + radioLyfeletButton.getText().toString().trim());
						
						if (isBucketSynced) {
							if (radioLyfeletButton.getText().toString().trim().equalsIgnoreCase("yes")) {
								cv.put("AddLyfelet", "true");
								cv.put("FieldOne",	"true");
							}
						} else {
							if (radioLyfeletButton.getText().toString().trim().equalsIgnoreCase("yes")) {
								cv.put("AddLyfelet", "true");
							}
						}
					}

					cv.put("Name", edtBookTitle
							.getText().toString().trim());
					cv.put("Desc",
							edtBookDescription
							.getText().toString().trim());
					System.out.println("time: " + time);
					cv.put("LastUpdatedDatetime", time);

					// The created date is written only when the label, minus its prefix, differs
					// from the loaded value.
					if (!textViewDate.getText().toString()
							.replace("Created on : ", "")
							.equals(dateStringDB)) {

						cv.put("CreatedDatetime",
								Time.convertToLongLyfelet(textViewDate
										.getText().toString()
										.replace("Created on : ", "")));
					}

					// The completed date is compared and written only in done mode.
					if (isDone) {
						if (!textviewCompleted.getText().toString()
								.replace("Completed on : ", "")
								.equals(dateStringDBCompleted)) {
							cv.put("CompletedDatetime",
									Time.convertToLongLyfelet(textviewCompleted
											.getText().toString()
											.replace("Completed on : ", "")));
						}
					}
					
					// File.length() returns 0 for a missing file, so no image counts as 0 bytes.
					long length =0;
					try {
						length = file.length();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// FieldTwo holds the byte size of the source file at path, measured before any
					// compression. It is written only when the cover name differs from the stored one.
					if (nameOld == null || !nameOld.equals(name)) {
						// Stored as a long in the same put as the other changes.
						cv.put("FieldTwo", length);
					}
					// Every edit resets IsSync to "false".
					cv.put("IsSync", "false");

					// When the cover name changed, or no old name exists, the unsynced total is
					// adjusted and the cover columns are set. Prefixed (unsynced) ids replace
					// oldFileSize with the new length; others add the length. Equal names leave
					// the cover columns untouched.
					if (name != null && !name.equals("")) {

						if (nameOld != null) {
							Log.e("name", "oldname:" + nameOld + "  newname:"
									+ name);
							if (!nameOld.equals(name)) {

								String id = sessionManager.getBucketId();
								if (id.length() > 6
										&& id.substring(0, 6).equalsIgnoreCase(
												"bucket")) {
									LyfeBucketUtils.updateDataToTotalUnsync(length, oldFileSize, sessionManager);
								} else {
									LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								}

								cv.put("BucketCoverImage",
										name.replaceAll(" ", "-"));
								cv.put("ContentUpdatedTime", time);
							}
						} else {
							String id = sessionManager.getBucketId();
							if (id.length() > 6
									&& id.substring(0, 6).equalsIgnoreCase(
											"bucket")) {
								LyfeBucketUtils.updateDataToTotalUnsync(length, oldFileSize, sessionManager);
							} else {
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
							}

							cv.put("BucketCoverImage", name.replaceAll(" ", "-"));
							cv.put("ContentUpdatedTime", time);
						}
					}

					// These repeat earlier puts with the same values; ContentValues keeps one
					// value per key.
					cv.put("Name", edtBookTitle
							.getText().toString().trim());
					cv.put("LastUpdatedDatetime", time);
					// The update is keyed by the session bucket id; a missing row updates nothing.
					db.update(
							"BucketList",
							cv,
							"BucketId=?",
							new String[] { sessionManager.getBucketId() });
					Log.v("updated", "update DB old id:"+sessionManager.getBucketId());

				} else {
					ContentValues cv = new ContentValues();
					// The "bucket" prefix marks the row as unsynced, which onCreate tests on later
					// edits.
					String id = "bucket" + time;
					cv.put("BucketId", id);

					// Defaults to "false". With nothing checked, getCheckedRadioButtonId returns
					// -1, findViewById yields null and the resulting exception is caught.
					String insert = "false";
					try {
						int selectedId = radioCreateLyfelet
								.getCheckedRadioButtonId();
						radioLyfeletButton = (RadioButton) findViewById(selectedId);
						if (radioLyfeletButton.getText().toString().trim().equalsIgnoreCase("yes")) {
							insert = "true";
						} else {
							insert = "false";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					cv.put("AddLyfelet", insert);
					cv.put("FieldOne", "false");

					cv.put("Name", title);
					cv.put("Desc", edtBookDescription.getText().toString().trim());
					cv.put("LastUpdatedDatetime", time);
					
					long length = 0;
					try {
						length= file.length();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Every new row adds its source size to the unsynced total, 0 when no image
					// was picked.
					LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
					cv.put("FieldTwo", length);
					
					cv.put("IsSync", "false");
					cv.put("IsShared", "false");
					cv.put("IsDeleted", "false");
					cv.put("IsDone", "false");

					cv.put("OwnerName", "");

					cv.put("UserId",
							sessionManager.getUserId());

					cv.put("CompletedDatetime", "");

					// An empty label falls back to dateString, today's date in create mode.
					// Otherwise the prefix is stripped before conversion.
					if (textViewDate.getText().length() == 0) {
						cv.put("CreatedDatetime",
								Time.convertToLongLyfelet(dateString));
					} else {
						cv.put("CreatedDatetime",
								Time.convertToLongLyfelet(textViewDate.getText()
										.toString()
										.replace("Created on : ", "")));
					}

					cv.put("ContentUpdatedTime", time);
					
					// A name equal to the bare time means no image was picked, so an empty cover
					// is stored.
					if (name != null && !name.equals("")) {
						if(name.equals(String.valueOf(time))){
							cv.put("BucketCoverImage", "");
						}else{
							cv.put("BucketCoverImage",
									name.replaceAll(" ", "-"));
						}
					}
					
					db.insert("BucketList", null, cv);
				}

				// Closes the shared db field after either branch.
				db.close();
				return null;
			}
			
			// Copies the cover to base_time.ext, for example "1000pic-a.jpg" with time 2000
			// becomes "1000pic-a_2000.jpg". It then inserts a BookInformation row "book"+time
			// whose FieldOne links it to the session bucket id.
			private void createLyfelet(SQLiteDatabase db, String name, long time){
				String newName = "";
				if (name != null && !name.equals("")) {
					String origName = FilenameUtils.getBaseName(name).replaceAll(" ", "-");
					String type = FilenameUtils.getExtension(name.replaceAll(" ", "-"));
					newName = origName+"_"+time+"."+type;
					File file = new File(activity.getFilesDir()+"/"+name.replaceAll(" ", "-"));
					try {
						byte[] b = FileUtils.readFileToByteArray(file);

						File f = new File(activity.getFilesDir()+"/"+newName);
						// As above, the existing copy is deleted because of MODE_APPEND.
						if(f.exists()){
							f.delete();
						}
						FileOutputStream fOut = activity.openFileOutput(newName,
								Context.MODE_APPEND);
						try {
							fOut.write(b);
							Log.v("image", "save to private db bucket name:"+newName);
						} finally {
							fOut.close();
						}

					} catch (FileNotFoundException e) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.blank);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.toByteArray();
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				String id = "book"+time;
				
				ContentValues cv = new ContentValues();
				cv.put("BookId", id);
				cv.put("FieldOne", sessionManager.getBucketId());
				cv.put("UserId", sessionManager.getUserId());
				
				cv.put("Name", edtBookTitle
						.getText().toString().trim());
				cv.put("Desc", "");
				cv.put("IsSync", "false");
				cv.put("IsDeleted", "false");
				cv.put("IsEdit", "true");
				cv.put("IsShared", "false");
				cv.put("OwnerName", sessionManager.getUserName());

				cv.put("LastUpdatedDatetime", time);
				cv.put("CreatedDatetime", time);
				cv.put("ContentUpdatedTime", time);
				
				// newName stays empty when no cover name was given.
				cv.put("BookCoverImage", newName);
				db.insert("BookInformation", null, cv);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (isForEdit) {
					Toast.makeText(activity, "BucketList updated.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "BucketList saved.", Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent(activity, BucketListActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Broadcasts a media scan of external storage (API 19+) or MEDIA_MOUNTED on older versions,
	 * then starts the custom pick action. The picker replies under PICK_IMAGE with the path in the
	 * "single_path" extra.
	 */
	protected void selectImage() {

        if(Build.VERSION.SDK_INT >= 19){
        	activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        }
        else{
        	activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        }
		
		Intent i = new Intent("lyfebucket.ACTION_PICK");
		i.putExtra("albumchild", true);
		i.putExtra("defaultcam", true);
		startActivityForResult(i, PICK_IMAGE); 
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	}

	/**
	 * The same broadcast runs again. RESULT_OK updates path and the preview; any other result
	 * redisplays fl, or path when fl is null, so cancelling keeps the previous cover.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        if(Build.VERSION.SDK_INT >= 19){
        	activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        }
        else{
        	activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        }
		
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			ImagePath imagePath = new ImagePath(activity);
			if (requestCode == REQUEST_CAMERA) {
				try {
					path = imagePath.getRealPathFromURI(uri);

					fl = new File(path);
					System.out.println("tempPath: " + path);
					Picasso.with(activity).load(fl)
							.placeholder(R.drawable.blank)
							.error(R.drawable.blank).fit().centerCrop()
							.into(ivCoverPhoto);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICK_IMAGE) {
				Log.i("Inside gallary", "true");
				// path now holds an absolute path, which the save step reads and copies.
				path = data.getStringExtra("single_path");
				fl = new File(path);
				System.out.println("tempPath: " + path);
				Picasso.with(activity).load(fl)
						.placeholder(R.drawable.blank)
						.error(R.drawable.blank).fit().centerCrop()
						.into(ivCoverPhoto);
			}
		} else {
			if (fl != null) {
				Picasso.with(activity).load(fl).placeholder(R.drawable.blank)
						.error(R.drawable.blank).fit().centerCrop()
						.into(ivCoverPhoto);
			} else {
				Picasso.with(activity).load(new File(path))
						.placeholder(R.drawable.blank)
						.error(R.drawable.blank).fit().centerCrop()
						.into(ivCoverPhoto);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates to BucketListActivity and finishes before the event also reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(activity, BucketListActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Date picker for the created date. It opens at the host's year, month and day, caps the date
	 * at today, and cannot be dismissed by keys or by touching outside. onDateSet writes the
	 * prefixed label and stores the chosen values back so reopening starts there; onCancel
	 * restores the label to dateString.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener,
			DialogInterface.OnCancelListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			BucketFirstPage host = (BucketFirstPage) getActivity();
			DatePickerDialog datepicker = new DatePickerDialog(host, this,
					host.year, host.month, host.day);
			// Future dates cannot be chosen.
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());

			datepicker.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes every key, including back.
					return true;
				}
			});

			datepicker.setCancelable(false);

			return datepicker;
		}

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Builds d-M-yyyy and reformats it as dd/MM/yyyy for the label.
			String str = new StringBuilder().append(selectedDay).append("-")
					.append((selectedMonth + 1)).append("-")
					.append(selectedYear).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			try {
				Date d = sdf.parse(str);
				sdf.applyPattern("dd/MM/yyyy");
				BucketFirstPage host = (BucketFirstPage) getActivity();
				host.textViewDate.setText("Created on : " + sdf.format(d));
				// The zero-based month is kept as DatePicker gives it.
				host.year = selectedYear;
				host.month = selectedMonth;
				host.day = selectedDay;

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			BucketFirstPage host = (BucketFirstPage) getActivity();
			host.textViewDate.setText("Created on : " + host.dateString);
			super.onCancel(dialog);
		}
	}

	/**
	 * Completed-date counterpart of DatePickerFragment, reading and writing the host's completed
	 * fields and label.
	 */
	public static class DatePickerFragmentCompleted extends DialogFragment implements
			DatePickerDialog.OnDateSetListener,
			DialogInterface.OnCancelListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			BucketFirstPage host = (BucketFirstPage) getActivity();
			DatePickerDialog datepicker = new DatePickerDialog(host, this,
					host.yearCompleted, host.monthCompleted, host.dayCompleted);
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());

			datepicker.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consumes every key, as in the created-date picker.
					return true;
				}
			});

			datepicker.setCancelable(false);

			return datepicker;
		}

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			String str = new StringBuilder().append(selectedDay).append("-")
					.append((selectedMonth + 1)).append("-")
					.append(selectedYear).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			try {
				Date d = sdf.parse(str);
				sdf.applyPattern("dd/MM/yyyy");
				BucketFirstPage host = (BucketFirstPage) getActivity();
				host.textviewCompleted.setText("Completed on : " + sdf.format(d));
				// The chosen values become the next opening position.
				host.yearCompleted = selectedYear;
				host.monthCompleted = selectedMonth;
				host.dayCompleted = selectedDay;

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {

			// Restores the label from dateStringCompleted.
			BucketFirstPage host = (BucketFirstPage) getActivity();
			host.textviewCompleted.setText("Completed on : "
					+ host.dateStringCompleted);
			super.onCancel(dialog);
		}
	}

	@Override
	protected void onResume() {
		// Same foreground flag and notification clearing as in onCreate.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clears the foreground flag that onCreate and onResume set.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
}
