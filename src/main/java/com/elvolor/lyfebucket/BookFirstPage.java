/*
 * Lets the user create a new book ("Lyfelet") or edit an existing one, with a title, description,
 * cover image and date, stored in the local BookInformation table. onCreate reads the isForEdit
 * and isFromNoteList extras. In edit mode getBookInfoById loads the session's book row on a
 * background thread and fills the form; in create mode today's date is prepared instead. The
 * chosen cover arrives through onActivityResult into the shared path and fl fields, and the date
 * picker fragment writes year, month, day and the date text back into this activity. The create
 * button runs asynForCreateBook, which stores the image privately, inserts or updates the row and
 * then navigates on.
 */
package com.elvolor.lyfebucket;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.pojo.AllBookGetSet;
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

public class BookFirstPage extends Activity {

	private Activity activity;
	private Typeface font;
	private Button btnCreate;
	private EditText edtBookTitle, edtBookDescription;
	private DatabaseHandler dbHandler;
	private SQLiteDatabase db;
	private TextView textviewCreateBook;
	private Uri uri;
	/**
	 * Request codes matched in onActivityResult; selectImage launches the picker with PICK_IMAGE.
	 */
	private final int REQUEST_CAMERA = 0, PICK_IMAGE = 1;
	private ActionBar actionBar;
	private LinearLayout linearLayoutBack;
	private boolean isForEdit = false;
	/**
	 * path holds the chosen image's absolute path, or in edit mode the stored cover file name
	 * until a new image is picked. nameOld is the cover name loaded from the row and is compared
	 * with the new name to decide whether cover columns change. bookidFinal carries a newly
	 * inserted id to onPostExecute.
	 */
	private String path = "", nameOld = "", bookidFinal = "";
	private ImageView ivCoverPhoto;
	private SessionManager sessionManager;
	private File fl;
	/**
	 * Set at the end of the save background work and checked in onPostExecute to choose the toast
	 * and the next screen.
	 */
	private String strResponseCreateBook;
	private ProgressDialog pd;
	private boolean isFromNoteList = false;
	private TextView textViewDate;
	private Button buttonCalendar;
	/**
	 * dateString is the date shown when the screen opens (today, or the loaded created date) and
	 * is restored when the picker is cancelled. dateStringDB is the loaded created date text; an
	 * update writes CreatedDatetime only when the shown text differs from it.
	 */
	private String dateString = "", dateStringDB = "";
	/**
	 * Initial date for the picker, with a zero-based month as in Calendar. These are overwritten
	 * in onCreate for new books or after loading an existing one.
	 */
	private int year = 2014, month = 10, day = 1;
	/**
	 * Size of the previous cover, read from the FieldOne column as a string and passed to
	 * updateDataToTotalUnsync when the cover is replaced.
	 */
	private String oldFileSize = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_create_page);
		activity = this;
		// Marks the app as in the foreground and clears pending notifications, the same as
		// onResume.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		
		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);

		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = activity.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_book_firstpage, null);
		textviewCreateBook = (TextView) v.findViewById(R.id.textviewCreateBook);
		linearLayoutBack = (LinearLayout) v.findViewById(R.id.btnCreateBookBack);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Caviar Dreams Bold.ttf");
		btnCreate = (Button) findViewById(R.id.btnCreateBook);
		btnCreate.setTypeface(font);
		// Missing extras default to false, so an intent without extras opens the screen in create
		// mode.
		try {
			isForEdit = getIntent().getBooleanExtra("isForEdit", false);
			isFromNoteList = getIntent().getBooleanExtra("isFromNoteList", false);
			Log.i("isForEdit", isForEdit + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewByIds();
		buttonOnclick();
		textviewCreateBook.setText("Create Lyfelet");
		// In edit mode the button stays disabled until getBookInfoById has filled the form, so an
		// update cannot run against empty fields.
		if (isForEdit) {
			btnCreate.setText("update");
			textviewCreateBook.setText("Update Lyfelet");
			btnCreate.setEnabled(false);
			getBookInfoById();
		} else {
			btnCreate.setText("create");
			// In create mode the picker starts on today, and today's text is kept in dateString as
			// the fallback for CreatedDatetime.
			Calendar c = Calendar.getInstance();
	        year = c.get(Calendar.YEAR);
	        month =  c.get(Calendar.MONTH);
	        day = c.get(Calendar.DAY_OF_MONTH);
	        dateString = Time.convertDateToStringForLyfelet(c
					.getTimeInMillis());
		}

	}

	/**
	 * Reads the row whose BookId equals the session's book id on a pool thread. It sets nameOld
	 * and oldFileSize directly on the activity, then hands the rest to onPostExecute through an
	 * AllBookGetSet. If several rows match, the last one's values remain; if none match, an empty
	 * AllBookGetSet is returned.
	 */
	private void getBookInfoById() {
		new AsyncTask<Void, Integer, AllBookGetSet>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected AllBookGetSet doInBackground(Void... params) {

				Log.i("userId", sessionManager.getUserId() + "");
				String selectQuery = "SELECT * FROM BookInformation WHERE BookId=?";
				db = dbHandler.getReadableDatabase();
				Cursor cursor = db.rawQuery(selectQuery,
						new String[] { String.valueOf(sessionManager.getBookId()) });
				AllBookGetSet allBookGetSet = new AllBookGetSet();
				if (cursor.moveToFirst()) {
					do {
						allBookGetSet.setMyBookName(cursor.getString(cursor
								.getColumnIndex("Name")));
						allBookGetSet.setMybookDesc(cursor.getString(cursor
								.getColumnIndex("Desc")));
						nameOld = cursor
								.getString(cursor
										.getColumnIndex("BookCoverImage"));
						oldFileSize = cursor
								.getString(cursor
										.getColumnIndex("FieldOne"));
						// A null or blank FieldOne is normalised to "0" so the later size
						// accounting always gets a number string.
						if (oldFileSize == null || oldFileSize.trim().length() == 0) {
							oldFileSize = "0";
						}
						String createdate = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));

						allBookGetSet.setBookCoverImage(nameOld);
						long cr = 0l;
						try {
							// CreatedDatetime is stored as millisecond text; null or unparsable
							// text leaves the created date at 0.
							cr = Long.parseLong(createdate);
						} catch (Exception e) {
						}
						allBookGetSet.setCreatedDate(cr);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.close();

				return allBookGetSet;
			}

			@Override
			protected void onPostExecute(AllBookGetSet result) {
				super.onPostExecute(result);
				btnCreate.setEnabled(true);
				try {
					// path takes the stored cover file name, which is resolved against the app's
					// private files directory; Picasso shows the default icon when that file is
					// missing.
					path = result.getBookCoverImage();
					fl = new File(activity.getFilesDir()+"/"+path);
					Picasso.with(activity)
					.load(fl)
					.placeholder(R.drawable.lyfelet_icon_default_256)
					.error(R.drawable.lyfelet_icon_default_256)
					.fit().centerCrop()
					.into(ivCoverPhoto);

					edtBookTitle.setText(result.getMyBookName());
					edtBookDescription.setText(result.getMybookDesc());
					if (result.getMyBookName() != null) {
						// Puts the cursor at the end of the loaded title.
						edtBookTitle.setSelection(result.getMyBookName().length());
					}
					dateStringDB = Time.convertDateToStringForLyfelet(result
							.getCreatedDate());
					dateString = Time.convertDateToStringForLyfelet(result
							.getCreatedDate());
					// The split expects day/month/year order, for example "05/01/2015" gives day
					// 5, month 0 and year 2015. A failure lands in the catch below, and the picker
					// keeps whichever values were already assigned.
					String[] array = dateString.split("/");
					day = Integer.parseInt(array[0]);
					month = Integer.parseInt(array[1]) - 1;
					year = Integer.parseInt(array[2]);
					textViewDate.setText(dateString);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

	}

	private void buttonOnclick() {
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only titles are rejected with a toast. A valid click
				// disables the button so a second save cannot start while one is running.
				if(edtBookTitle.getText().toString().trim().length()>0) {
					btnCreate.setEnabled(false);
					asynForCreateBook();
					
				}else {
					Toast.makeText(activity, "Sorry, Lyfelet can not be created without its title.", Toast.LENGTH_LONG).show();
					
				}
			}

		});

		ivCoverPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImage();
			}
		});

		linearLayoutBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow dismisses any progress dialog, opens DashboardActivity and
				// finishes this screen.
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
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
	}
	
	/**
	 * The picked date comes back through DatePickerFragment.onDateSet, not through the
	 * datePickerListener field.
	 */
	private void showDatePickerDialog() {
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * Converts the picked date the same way as DatePickerFragment.onDateSet, but only updates the
	 * date text and leaves year, month and day unchanged.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener
    = new DatePickerDialog.OnDateSetListener() {

        private String strStartDate = "";

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
        int selectedMonth, int selectedDay) {
        	String str = selectedDay
                    + "-" + (selectedMonth + 1) + "-"
                    + selectedYear;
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
	 * A static fragment that reaches its host through getActivity with a cast to BookFirstPage, so
	 * it can only be shown from this activity.
	 */
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	        DatePickerDialog datepicker = null;
            
            BookFirstPage host = (BookFirstPage) getActivity();
            // Opens on the host's current year, month and day; the zero-based month passes
            // straight through.
            datepicker =  new DatePickerDialog(host, this, host.year, (host.month), host.day);
            
			// Dates after the present moment cannot be chosen.
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
			// swallow all keys so the dialog cannot be dismissed with back
			datepicker.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return true;

			}
			});
			// Together with the key listener, this leaves only the dialog's own buttons able to
			// close it.
			datepicker.setCancelable(false);
			
			return datepicker;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The month is made one-based, parsed, then reformatted with two-digit fields: day 5,
			// month 0, year 2015 gives "5-1-2015" and then "05/01/2015". The host's fields are
			// updated so that reopening the picker starts on this date.
			String str = day
			        + "-" + (month + 1) + "-"
			        + year;
				SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
				
				try {
					Date d = sdf.parse(str);
					sdf.applyPattern("dd/MM/yyyy");
					BookFirstPage host = (BookFirstPage) getActivity();
					host.textViewDate.setText(sdf.format(d));
					host.year = year;
					host.month = month;
					host.day = day;
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			BookFirstPage host = (BookFirstPage) getActivity();
			// Resets the date text to the date shown when the screen opened.
			host.textViewDate.setText(host.dateString);
			super.onCancel(dialog);
		}
	}

	/**
	 * Saves the form. onPreExecute shows a progress dialog, and doInBackground copies or
	 * compresses the cover and then inserts or updates the row. onPostExecute dismisses the dialog
	 * and navigates away. It reads path, nameOld, oldFileSize and the text fields that were set
	 * earlier by getBookInfoById and onActivityResult.
	 */
	private void asynForCreateBook() {
		new AsyncTask<Void, Void, String>() {
			long time = 0l;
			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					String msg = "Creating...";
					if (isForEdit) {
						msg  = "Updating...";
					}
					pd.setMessage(msg);
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String id = "";
				db = dbHandler
				.getWritableDatabase();
				Calendar c = Calendar.getInstance();
				// Zeroing the milliseconds makes time a whole second, for example 1420070400123
				// becomes 1420070400000. The same value is used for the file name prefix, the new
				// book id and the timestamps.
				c.set(Calendar.MILLISECOND,0);
				time = c.getTimeInMillis();
				System.out.println("time: "+time);
				File file = new File(path);
				final Bitmap imgProfile;
				// For a new book the file name is time plus the last path segment: path
				// "/storage/DCIM/my pic.jpg" gives "1420070400000my pic.jpg", stored as
				// "1420070400000my-pic.jpg". With path "" the split yields one empty element, so
				// the name is just the time text. In edit mode the name is the last segment alone,
				// so an unchanged cover keeps nameOld.
				String[] pathArray = path.split("/");
				String name = String.valueOf(time) + pathArray[pathArray.length - 1];
				if (isForEdit) {
					name = pathArray[pathArray.length - 1];
				}
				// Files larger than 1024*175 = 179200 bytes are handed to CompressImage under the
				// target name. Smaller files are copied byte for byte into the private files
				// directory.
				if (file.length() > (1024*175)) {
					Log.i("size>>>175",file.length()+"");
					new CompressImage(activity, path,  name.replaceAll(" ", "-"));
				}else {
					try {
						byte[] b = FileUtils.readFileToByteArray(file);
						File f = new File(activity.getFilesDir() + "/" + name
								.replaceAll(" ", "-"));
						// The old file is deleted first because MODE_APPEND would otherwise add
						// these bytes to an earlier copy with the same name.
						if(f.exists()) {
							f.delete();
						}
							
						FileOutputStream fOut = activity.openFileOutput(name.replaceAll(" ", "-"),
								Context.MODE_APPEND);

						try {
							fOut.write(b);
							Log.v("image", "save to private db name:"+name.replaceAll(" ", "-"));
						} finally {
							fOut.close();
						}
					} catch (FileNotFoundException e) {
						// A missing source file lands here. No cover file is written, and the
						// database work below still runs.
						imgProfile=BitmapFactory.decodeResource(getResources(), R.drawable.blank);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						imgProfile.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] byteArray = stream.toByteArray();

						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				System.gc();
				if (isForEdit) {
					ContentValues cv = new ContentValues();
					cv.put("Name", edtBookTitle.getText()
							.toString().trim());
					cv.put("Desc", edtBookDescription
							.getText().toString().trim());
					System.out.println("time: "+time);
					cv.put("LastUpdatedDatetime", time);
					// CreatedDatetime is rewritten only when the shown date differs from the one
					// loaded from the row.
					if (!textViewDate.getText().toString().equals(dateStringDB)) {
						cv.put("CreatedDatetime", Time.convertToLongLyfelet(textViewDate.getText().toString()));
					}
					cv.put("IsSync", "false");
					long length = 0;
					try {
						length = file.length();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// FieldOne receives the new file size only when the cover name changed or no
					// name was stored before.
					if (nameOld == null || !nameOld.equals(name)) {
						cv.put("FieldOne", length);
					}
					if (name != null && !name.equals("")) {
						if (nameOld != null) {
							Log.e("name", "oldname:" + nameOld + "  newname:" + name);
							// When the cover changes, ids longer than four characters that start
							// with "book" go through updateDataToTotalUnsync with the old size.
							// Any other id goes through addDataToTotalUnsync. The new cover name
							// and ContentUpdatedTime are written either way.
							if (!nameOld.equals(name)) {
								id = sessionManager.getBookId();
								if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("book")) {
									LyfeBucketUtils.updateDataToTotalUnsync(length, oldFileSize, sessionManager);
								}else {
									LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								}
								cv.put("BookCoverImage", name.replaceAll(" ", "-"));
								cv.put("ContentUpdatedTime", time);
							}
						}else {
							// With no previous cover name stored, the same size accounting and
							// cover columns are applied without comparing names.
							id = sessionManager.getBookId();
							if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("book")) {
								LyfeBucketUtils.updateDataToTotalUnsync(length, oldFileSize, sessionManager);
							}else {
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
							}
							cv.put("BookCoverImage", name.replaceAll(" ", "-"));
							cv.put("ContentUpdatedTime", time);
						}
					}
					// The update is keyed on the session's current book id.
					db.update("BookInformation", cv,
							"BookId=?",
							new String[] { sessionManager.getBookId() });
					Log.v("updated", "update DB old id:"+sessionManager.getBookId());
				}else {
					ContentValues cv = new ContentValues();
					// New ids take the form "book" plus the rounded time, for example
					// "book1420070400000", which is the prefix the edit branch checks for.
					id = "book"+time;
					bookidFinal = id;
					cv.put("BookId",
							id);
					cv.put("UserId",
							sessionManager.getUserId());
					cv.put("Name", edtBookTitle.getText()
							.toString().trim());
					cv.put("Desc", edtBookDescription
							.getText().toString().trim());
					cv.put("IsSync", "false");
					long length = 0;
					try {
						length = file.length();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
					cv.put("FieldOne", length);
					cv.put("IsDeleted", "false");
					cv.put("IsEdit", "true");
					cv.put("IsShared", "false");
					cv.put("OwnerName", sessionManager.getUserName());
					cv.put("LastUpdatedDatetime", time);
					// An empty date text falls back to today's dateString, which was captured in
					// onCreate.
					if (textViewDate.getText().length() == 0) {
						cv.put("CreatedDatetime", Time.convertToLongLyfelet(dateString));
					}else {
						cv.put("CreatedDatetime", Time.convertToLongLyfelet(textViewDate.getText().toString()));
					}
					cv.put("ContentUpdatedTime", time);
					if (name != null && !name.equals("")) {
						// A name equal to the bare time text means no image was picked, so the
						// cover column is stored empty.
						if (name.equals(String.valueOf(time))) {
							cv.put("BookCoverImage", "");
						}else {
							cv.put("BookCoverImage", name.replaceAll(" ", "-"));
						}
						
					}

					db.insert("BookInformation", null, cv);
					
				}
				strResponseCreateBook = "Success";
				db.close();
				// Returns "" in edit mode when the cover is unchanged, the session's book id when
				// it changed, or the new id on create; onPostExecute only logs it.
				return id;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("bookid create1", "bookid is : "+result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The book is marked unsynced before navigating. An edit opened from the note list
				// saves the new title as the current book name and reopens NoteListFragment. Any
				// other edit opens BookListFragment. A create makes the new book current and opens
				// NoteListFragment.
				sessionManager.setBookSynced(false);
				if (isForEdit) {
					if (strResponseCreateBook.equalsIgnoreCase("Success")) {
						Toast.makeText(activity, "Lyfelet updated.",
								Toast.LENGTH_SHORT).show();
						
						if (isFromNoteList) {
							sessionManager.saveCurrentBookName(edtBookTitle.getText().toString().trim());
							// These two static flags are cleared before reopening the note list,
							// the same as in the create branch.
							NoteListLazy.flag_backForNoteList = false;
							NoteListFragment.flag_noteLoadFirstTime = false;
							Intent intent = new Intent(activity,
									NoteListFragment.class);
							intent.putExtra("tabpos", 0);
							intent.putExtra("isShared", false);
							intent.putExtra("isEdit", true);
							intent.putExtra("isFromCreate", true);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.activity_open_enter,
									R.anim.activity_open_exit);
							activity.finish();
						}else {
							Intent intent = new Intent(activity,
									BookListFragment.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();
						}
					} else {
						Toast.makeText(activity, "Lyfelet not updated.",
								Toast.LENGTH_SHORT).show();
					}
				}else {
					if (strResponseCreateBook.equalsIgnoreCase("Success")) {
						Toast.makeText(activity, "Lyfelet saved.",
								Toast.LENGTH_SHORT).show();
						NoteListLazy.flag_backForNoteList = false;
						NoteListFragment.flag_noteLoadFirstTime = false;
						sessionManager.saveCurrentBookId(bookidFinal);
						sessionManager.saveCurrentBookName(edtBookTitle.getText().toString().trim());
						Intent intent = new Intent(activity,
								NoteListFragment.class);
						intent.putExtra("tabpos", 0);
						intent.putExtra("isFromCreate", true);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_open_enter,
								R.anim.activity_open_exit);
						activity.finish();

					} else {
						Toast.makeText(activity, "Lyfelet not created.",
								Toast.LENGTH_SHORT).show();
					}	
				}
				
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Asks the media scanner to rescan external storage, using ACTION_MEDIA_SCANNER_SCAN_FILE from
	 * API 19 and ACTION_MEDIA_MOUNTED before that. It then starts the "lyfebucket.ACTION_PICK"
	 * activity, whose result returns under PICK_IMAGE.
	 */
	protected void selectImage() {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		} else {
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
		Intent i = new Intent("lyfebucket.ACTION_PICK");
		i.putExtra("albumchild", true);
		i.putExtra("defaultcam", true);
		startActivityForResult(i, PICK_IMAGE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void findViewByIds() {
		edtBookTitle = (EditText) findViewById(R.id.edtBookTitle);
		edtBookDescription = (EditText) findViewById(R.id.editTextDescription);
		ivCoverPhoto = (ImageView) findViewById(R.id.ivBookCoverPhoto);
		textviewCreateBook = (TextView) findViewById(R.id.textviewCreateBook);
		linearLayoutBack = (LinearLayout) findViewById(R.id.btnCreateBookBack);
		buttonCalendar = (Button) findViewById(R.id.buttonCalanderLyfelet);
		textViewDate = (TextView) findViewById(R.id.textview_lyfelet_date);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Repeats the same rescan broadcast as selectImage on every result, whatever its code.
		if (Build.VERSION.SDK_INT >= 19) {
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		} else {
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
		super.onActivityResult(requestCode, resultCode, data);
		// On success the camera branch resolves the uri field to a path and the picker branch
		// reads the "single_path" extra. Both set path and fl, which asynForCreateBook later
		// reads, and show a preview.
		if (resultCode == Activity.RESULT_OK) {
			ImagePath imgs=new ImagePath(activity);
			if (requestCode == REQUEST_CAMERA) {
				try {
					path = imgs.getRealPathFromURI(uri);
					fl = new File(path);
					System.out.println("tempPath: "+path);
					Picasso.with(activity)
					.load(fl)
					.placeholder(R.drawable.lyfelet_icon_default_256)
					.error(R.drawable.lyfelet_icon_default_256)
					.fit().centerCrop()
					.into(ivCoverPhoto);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (requestCode == PICK_IMAGE) {
				Log.i("Inside gallary", "true");
				path = data.getStringExtra("single_path");
				fl = new File(path);
				System.out.println("tempPath: "+path);
				Picasso.with(activity)
				.load(fl)
				.placeholder(R.drawable.lyfelet_icon_default_256)
				.error(R.drawable.lyfelet_icon_default_256)
				.fit().centerCrop()
				.into(ivCoverPhoto);
			}
		}else{
			// On a cancelled or failed pick the previous preview is shown again: fl if one was
			// set, otherwise the file at path. For a new book path is "", so the default icon
			// appears.
			if (fl != null) {
				Picasso.with(activity)
				.load(fl)
				.placeholder(R.drawable.lyfelet_icon_default_256)
				.error(R.drawable.lyfelet_icon_default_256)
				.fit().centerCrop()
				.into(ivCoverPhoto);
			}else {
				Picasso.with(activity)
				.load(new File(path))
				.placeholder(R.drawable.lyfelet_icon_default_256)
				.error(R.drawable.lyfelet_icon_default_256)
				.fit().centerCrop()
				.into(ivCoverPhoto);
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses any progress dialog and returns to the note list or the book list
		// depending on isFromNoteList, finishing this screen; super.onKeyDown is still called
		// afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isFromNoteList) {
				Intent intent = new Intent(
						activity,
						NoteListFragment.class);
				intent.putExtra("tabpos", 0);
				intent.putExtra("isFromCreate", true);
				
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				activity.finish();
				
			}else {
				Intent intent = new Intent(activity,
						BookListFragment.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Marks the app as in the foreground again and clears pending notifications each time the
		// screen resumes.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// onPause clears the flag, and onCreate and onResume set it again.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

}
