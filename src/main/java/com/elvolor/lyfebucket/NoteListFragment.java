/*
 * Lists the notes of the book whose id is held by SessionManager, reading them from the local
 * NoteInformation table on a background thread and binding them to a NoteListLazy adapter that
 * shares the same list object. onCreate reads the intent flags, builds the action bar and buttons,
 * installs the two handlers that sync code posts messages to, and then calls loadNotes. Creating,
 * deleting and removing a shared note each run in their own AsyncTask and update the list and
 * views on the main thread. The database work in these tasks locks the class monitor, and each
 * task opens and closes the shared static db field itself. Creating a note ends in NotesFragment,
 * while the back key and back button return to BookListFragment with tabpos.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.services.Time;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * The notes of the current lyfelet (the book id and name in the session), newest first. Notes are
 * created, renamed and deleted offline in NoteInformation and pushed by AllNoteSyncService; only
 * removing someone else's note from a shared lyfelet goes to the server at once. Static members
 * refer to the most recently created instance.
 */
public class NoteListFragment extends Activity {

	/**
	 * Set to this in onCreate; the static delete path builds its dialogs from it and takes its
	 * files directory from it.
	 */
	public static Activity activity;
	/**
	 * Receives note sync messages for the list; onDestroy clears it only while this instance is
	 * still the current activity.
	 */
	public static Handler handler;
	/**
	 * Toggles the action bar progress spinner: 101 shows it and 102 hides it.
	 */
	public static Handler handlerLyfeBucketSync;
	/**
	 * Kept from the previous intent when the extra is missing. It hides the edit button, gates
	 * note creation, is written to IsShared of new notes and is copied onto every loaded row.
	 */
	public static boolean isLyfeletShared = false;
	/**
	 * Callers clear it before opening a lyfelet; the first load of a lyfelet shows a progress
	 * dialog, later loads (back from a note) do not.
	 */
	public static boolean flag_noteLoadFirstTime = false;
	/**
	 * Row to scroll back to when returning from a note preview; reset to 0 when a note is created
	 * and when leaving for the lyfelet list.
	 */
	public static int notePosition = 0;
	public static int tabpos = 0;// the lyfelet tab this list was opened from

	/**
	 * Replaced on every load; the same object is handed to the adapter, so removing by position
	 * changes both.
	 */
	private static ArrayList<NoteGetSet> listAllNote;
	private static NoteListLazy lazy;
	private static ListView listViewNotes;
	private static LinearLayout llEmptyNote;
	private static DatabaseHandler dbHandler;
	/**
	 * One static handle that every background task reassigns, which is why all access to it sits
	 * inside the class monitor.
	 */
	private static SQLiteDatabase db;
	private static SessionManager sessionManager;

	/**
	 * Lives in the action bar custom view and mirrors LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING.
	 */
	private ProgressBar progressBar;
	private HListView hlvListTabMain;
	/**
	 * Loading dialog of the first load, kept in a field so onPostExecute, goBack and onDestroy can
	 * dismiss it.
	 */
	private ProgressDialog pd;
	private TextView textViewDate;
	/**
	 * Stays false until loadNotes finds the book row with IsEdit 'true', so a shared lyfelet
	 * without that row cannot get new notes.
	 */
	private boolean isLyfeletEditable = false;
	/**
	 * Intent flags that only matter after the first load: they decide whether the create dialog
	 * opens and whether the scroll position is restored.
	 */
	private boolean isFromCreate = false, isEdit = false, isFromNotePreview = false, createNote = false;
	/**
	 * Start date for the date picker; reset to today whenever the create dialog opens and updated
	 * by datePickerListener.
	 */
	private int year, month, day;

	/**
	 * Clears the cached list and positions, for logout and for leaving the app.
	 */
	public static void resetAll() {
		try {
			// With the flag false, the next onCreate shows the loading dialog and may prompt for a
			// first note again.
			listAllNote = null;
			lazy = null;
			notePosition = 0;
			flag_noteLoadFirstTime = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);
		// Must be set before anything else, because the static helpers and handlers reach the
		// screen only through this field.
		activity = this;

		// Marks the app as in the foreground and clears pending notifications; onResume repeats
		// this.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		// An empty list until the first load finishes, so the static helpers never see null from
		// this screen.
		listAllNote = new ArrayList<NoteGetSet>();

		// NotesFragment comes back here without extras, so the current values stay the defaults.
		tabpos = getIntent().getIntExtra("tabpos", tabpos);
		isLyfeletShared = getIntent().getBooleanExtra("isShared", isLyfeletShared);
		// Defaults are false for these flags, unlike tabpos and isShared, so a bare intent turns
		// them off.
		isFromCreate = getIntent().getBooleanExtra("isFromCreate", false);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		isFromNotePreview = getIntent().getBooleanExtra("isFromNotePreview", false);
		createNote = getIntent().getBooleanExtra("createNote", false);

		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_notepreview, null);
		TextView textViewTitle = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		LinearLayout btnBack = (LinearLayout) customView.findViewById(R.id.btnNotePreviewBack);
		Button btnEditLyfelet = (Button) customView.findViewById(R.id.btnNoteEdit);
		Button btnGallery = (Button) customView.findViewById(R.id.btnGallery);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		// The layout is shared with the note preview; sync, share and the more menu are not used
		// here.
		customView.findViewById(R.id.btnSync).setVisibility(View.GONE);
		customView.findViewById(R.id.btnNoteShare).setVisibility(View.GONE);
		customView.findViewById(R.id.btnNotePreviewMore).setVisibility(View.GONE);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		textViewTitle.setText(Time.toDisplayCase(sessionManager.getCurrentBookName()));

		// Only the owner edits a lyfelet.
		if (isLyfeletShared) {
			btnEditLyfelet.setVisibility(View.GONE);
		} else {
			btnEditLyfelet.setVisibility(View.VISIBLE);
		}

		listViewNotes = (ListView) findViewById(R.id.listViewNotes);
		llEmptyNote = (LinearLayout) findViewById(R.id.llEmptyNote);
		((TextView) findViewById(R.id.txtEmptyNote)).setText(LyfeBucketUtils.strEmptyNote);
		Button btnCreateNote = (Button) findViewById(R.id.btnCreateNote);

		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 0));
		hlvListTabMain.setLongClickable(false);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		btnEditLyfelet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BookFirstPage opens in edit mode and is told it came from this list; finish()
				// takes this list off the back stack.
				Intent intent = new Intent(activity, BookFirstPage.class);
				intent.putExtra("isForEdit", true);
				intent.putExtra("isFromNoteList", true);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				finish();
			}
		});

		btnGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlbums();
			}
		});

		btnCreateNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCreateNoteDialog();
			}
		});

		// 1 comes after every note sync of a book, 13 when that sync changed the notes.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 13) {
					// A reload without progress dialog and without the create prompt, since
					// showProgress is false.
					loadNotes(false);
				} else if (msg.what == 1) {
					// lazy is still null while the first load is running, so the message is
					// ignored then.
					if (lazy != null) {
						lazy.notifyDataSetChanged();
					}
				}
			}
		};

		handlerLyfeBucketSync = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 101) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 102) {
					progressBar.setVisibility(View.GONE);
				}
			}
		};
		// Matches the spinner to a sync that may have started before this handler existed.
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		// Shows the loading dialog only when no lyfelet load has happened since the flag was last
		// cleared.
		loadNotes(!flag_noteLoadFirstTime);
	}

	/**
	 * Reads the lyfelet's own flags and its live notes, then binds the list. After the load the
	 * create dialog opens when asked for ("createNote"), or when a new lyfelet has no note yet.
	 */
	private void loadNotes(final boolean showProgress) {
		// Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
		// default serial executor.
		new AsyncTask<Void, Void, ArrayList<NoteGetSet>>() {

			@Override
			protected void onPreExecute() {
				if (showProgress) {
					try {
						pd = new ProgressDialog(activity);
						pd.setMessage("Loading...");
						pd.setCancelable(true);
						pd.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPreExecute();
			}

			@Override
			protected ArrayList<NoteGetSet> doInBackground(Void... params) {
				ArrayList<NoteGetSet> list = new ArrayList<NoteGetSet>();
				// Read once so the book query and the note query use the same id.
				String bookId = sessionManager.getBookId();
				// Same monitor as the create and delete tasks and the static synchronized
				// deleteFromPrivateDB, so only one of them uses db at a time.
				synchronized (NoteListFragment.class) {
				try {
					db = dbHandler.getReadableDatabase();

					Cursor cursorBook = db.rawQuery("SELECT IsEdit FROM BookInformation WHERE BookId=?",
							new String[] { bookId });
					// With no book row the previous isLyfeletEditable value is kept.
					if (cursorBook.moveToFirst()) {
						String edit = cursorBook.getString(cursorBook.getColumnIndex("IsEdit"));
						// Only the text 'true', in any case, grants editing; null or any other
						// value means false.
						isLyfeletEditable = edit != null && edit.equalsIgnoreCase("true");
					}
					cursorBook.close();

					// Notes flagged IsDeleted by deleteOwnNote stay in the table until synced but
					// are left out here.
					String selectQuery = "SELECT * FROM NoteInformation WHERE BookId=? AND IsDeleted='false'";
					Cursor cursor = db.rawQuery(selectQuery, new String[] { bookId });
					if (cursor.moveToFirst()) {
						do {
							NoteGetSet notegetset = new NoteGetSet();
							notegetset.setNoteId(cursor.getString(cursor.getColumnIndex("NoteId")));
							notegetset.setBookId(bookId);
							notegetset.setBookName(sessionManager.getCurrentBookName());
							notegetset.setNoteName(cursor.getString(cursor.getColumnIndex("Name")));
							notegetset.setNoteDesc(cursor.getString(cursor.getColumnIndex("Desc")));
							notegetset.setNoteCoverImage(cursor.getString(cursor.getColumnIndex("NoteCoverImage")));

							String owner = cursor.getString(cursor.getColumnIndex("OwnerId"));
							// Null owner becomes an empty string; null or empty IsEdit and
							// IsShared become 'false', so rows never carry null.
							notegetset.setOwnerId(owner != null ? owner : "");
							String isEditNote = cursor.getString(cursor.getColumnIndex("IsEdit"));
							notegetset.setIsEdit(isEditNote != null && isEditNote.length() > 0 ? isEditNote : "false");
							String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
							notegetset.setIsShared(isShared != null && isShared.length() > 0 ? isShared : "false");
							notegetset.setLyfeletShared(isLyfeletShared);

							// Times that are missing or not numeric become 0 and sort to the end.
							notegetset.setCreatedDate(parseTime(cursor.getString(cursor.getColumnIndex("CreatedDatetime"))));
							notegetset.setUpdatedDate(parseTime(cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"))));
							list.add(notegetset);
						} while (cursor.moveToNext());
					}
					cursor.close();
					db.close();
				} catch (Exception e) {
					if (db != null && db.isOpen()) {
						db.close();
					}
					e.printStackTrace();
				}
				}

				// Newest created first: for times 2000 and 1000, compare(b, a) puts 2000 before
				// 1000. Collections.sort is stable, so equal times keep query order.
				Collections.sort(list, new Comparator<NoteGetSet>() {
					@Override
					public int compare(NoteGetSet a, NoteGetSet b) {
						return Long.valueOf(b.getCreatedDate()).compareTo(a.getCreatedDate());
					}
				});
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<NoteGetSet> result) {
				super.onPostExecute(result);
				try {
					// pd may belong to an earlier load; dismissing a dialog that is already closed
					// is harmless here because the call is wrapped.
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				listAllNote = result;
				// A new adapter for each load, built on the list just returned.
				lazy = new NoteListLazy(activity, listAllNote);
				listViewNotes.setAdapter(lazy);
				setVisible(listAllNote.size());

				// Bounds check, since the list may have shrunk since the position was saved.
				if (isFromNotePreview && notePosition < listAllNote.size()) {
					listViewNotes.setSelection(notePosition);
				}

				// Only the first load sets the flag and may prompt, so later reloads from the
				// handler never open the create dialog.
				if (showProgress) {
					flag_noteLoadFirstTime = true;
					// Prompts when the intent asks for it, or when the lyfelet was just created
					// (isFromCreate and not isEdit) and has zero notes.
					if (createNote || (isFromCreate && !isEdit && listAllNote.size() == 0)) {
						// Cleared so the explicit request opens the dialog only once.
						createNote = false;
						showCreateNoteDialog();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Returns the parsed number or 0: "12345" gives 12345, while null, "" or "abc" throw inside
	 * parseLong and give 0.
	 */
	private static long parseTime(String time) {
		try {
			return Long.parseLong(time);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Zero notes hides the list and shows the empty placeholder; any positive count does the
	 * opposite.
	 */
	private static void setVisible(int size) {
		if (size > 0) {
			listViewNotes.setVisibility(View.VISIBLE);
			llEmptyNote.setVisibility(View.GONE);
		} else {
			listViewNotes.setVisibility(View.GONE);
			llEmptyNote.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Title and (back) date of a new note. In a lyfelet shared with the user a note can be added
	 * only with edit permission on the lyfelet.
	 */
	private void showCreateNoteDialog() {
		// A lyfelet the user owns always allows creation; a shared one needs IsEdit 'true' on its
		// book row.
		if (isLyfeletShared && !isLyfeletEditable) {
			Toast.makeText(activity,
					"You do not have permission to create note in this Lyfelet.",
					Toast.LENGTH_LONG).show();
			return;
		}

		final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		View promptView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_note_content_image_title, null);
		d.setContentView(promptView);
		d.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		TextView tvtitle = (TextView) d.findViewById(R.id.textViewTitle);
		final EditText edtTitle = (EditText) d.findViewById(R.id.editText_noteContentTitle);
		final LinearLayout llCal = (LinearLayout) d.findViewById(R.id.llCalander);
		// The calendar row is shown so the note can be back dated.
		llCal.setVisibility(View.VISIBLE);
		// Held in a field so datePickerListener can write into it; each new dialog replaces the
		// reference.
		textViewDate = (TextView) d.findViewById(R.id.editTextDate);
		textViewDate.setHint("Create back dated note");
		Button btnSave = (Button) d.findViewById(R.id.btn_save);
		Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
		d.findViewById(R.id.textView).setVisibility(View.GONE);
		tvtitle.setText("Create Note");
		btnSave.setText("Create");
		edtTitle.setHint("Note Title*");

		// The picker starts from today every time the dialog opens, even if an earlier dialog
		// picked another day.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		llCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LyfeBucketUtils.hideKeyboard(llCal, activity);
				DatePickerDialog datepicker = new DatePickerDialog(activity,
						datePickerListener, year, month, day);
				// Dates after now cannot be chosen.
				datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
				datepicker.show();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blank or whitespace-only titles are rejected; the trimmed title is what is
				// saved.
				if (edtTitle.getText().toString().trim().length() > 0) {
					LyfeBucketUtils.hideKeyboard(edtTitle, activity);
					d.dismiss();
					// The date text is empty when no date was picked, which createNote treats as
					// now.
					createNote(edtTitle.getText().toString().trim(),
							textViewDate.getText().toString());
				} else {
					Toast.makeText(activity,
							"Sorry, Note can not be created without its title.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LyfeBucketUtils.hideKeyboard(edtTitle, activity);
				d.dismiss();
			}
		});

		d.show();
		LyfeBucketUtils.showKeyboard(edtTitle, activity);
	}

	/**
	 * Turns the picker's fields into dd/MM/yyyy text: day 5 of month index 0 becomes "5-1-<year>",
	 * which is reformatted as "05/01/<year>".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// The picker's month is zero-based, hence the +1.
			String dateText = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			try {
				Date date = sdf.parse(dateText);
				// The same formatter is reused, with only its pattern changed for output.
				sdf.applyPattern("dd/MM/yyyy");
				textViewDate.setText(sdf.format(date));
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Inserts the note with a local "note" id and IsSync 'false', makes it the current note and
	 * opens the note editor on it.
	 */
	private void createNote(final String title, final String date) {
		new AsyncTask<Void, Void, Boolean>() {
			private String noteId;
			private long createdTime;

			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NoteListFragment.class) {
				try {
					Calendar c1 = Calendar.getInstance();
					// Milliseconds are zeroed, so the id and all times from this call end in 000.
					c1.set(Calendar.MILLISECOND, 0);
					long time = c1.getTimeInMillis();
					// The "note" prefix marks a note not yet on the server; deleteOwnNote relies
					// on it to choose between erasing and flagging.
					noteId = "note" + time;
					// A back date keeps the current time of day.
					createdTime = date.length() > 0 ? Time.convertToLongLyfelet(date) : time;
					// A conversion result of 0 falls back to the current time.
					if (createdTime == 0) {
						createdTime = time;
					}

					ContentValues cv = new ContentValues();
					cv.put("NoteId", noteId);
					cv.put("BookId", sessionManager.getBookId());
					cv.put("OwnerId", sessionManager.getUserId());
					cv.put("OwnerName", sessionManager.getUserName());
					cv.put("Name", title);
					cv.put("Desc", "");
					cv.put("Location", sessionManager.getCurrentLocation());
					cv.put("NoteCoverImage", "");
					cv.put("CreatedDatetime", createdTime);
					// Update and content times are the real current time, even for a back dated
					// note.
					cv.put("LastUpdatedDatetime", time);
					cv.put("ContentUpdatedTime", time);
					cv.put("IsDeleted", "false");
					cv.put("IsShared", isLyfeletShared ? "true" : "false");
					cv.put("IsEdit", "true");
					cv.put("IsSync", "false");

					db = dbHandler.getWritableDatabase();
					// insert returns -1 on failure, which becomes false and the "not created"
					// toast.
					long row = db.insert("NoteInformation", null, cv);
					db.close();
					return row != -1;
				} catch (Exception e) {
					if (db != null && db.isOpen()) {
						db.close();
					}
					e.printStackTrace();
				}
				}
				// Reached only when an exception was caught above.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// Both session flags are cleared so the sync knows there are local changes.
					sessionManager.setBookSynced(false);
					sessionManager.setNoteSynced(false);
					Toast.makeText(activity, "Note created.", Toast.LENGTH_SHORT).show();

					sessionManager.saveCurrentNoteDetail(noteId, title);
					sessionManager.saveCurrentNoteTime(createdTime);
					LyfeBucketUtils.isNoteShared = isLyfeletShared;
					// The new note is opened directly, so no old scroll position should be
					// restored later.
					notePosition = 0;
					Intent intent = new Intent(activity, NotesFragment.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_open_enter,
							R.anim.activity_open_exit);
					finish();
				} else {
					Toast.makeText(activity, "Note not created.", Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Called from a note row. isSharedRemove (someone else's note in a shared lyfelet) removes the
	 * note from the user's lyfelet on the server first. Otherwise a note not yet uploaded is erased
	 * with its contents, and an uploaded one is flagged IsDeleted for the note sync to delete.
	 */
	public static void deleteNote(final int position, final boolean isSharedRemove) {
		// Static so note rows can call it; the dialog is built on the latest activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage(isSharedRemove ? "Are you sure you want to remove this Note?"
				: "Are you sure you want to delete this Note?");
		alertDialogBuilder.setCancelable(true)
				.setPositiveButton(isSharedRemove ? "Remove" : "Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (isSharedRemove) {
									removeSharedNote(position);
								} else {
									deleteOwnNote(position);
								}
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Requested before show(), since window features cannot be changed afterwards.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	private static void deleteOwnNote(final int position) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				synchronized (NoteListFragment.class) {
				try {
					// position indexes listAllNote as it was when the dialog was confirmed.
					String id = listAllNote.get(position).getNoteId();
					// An id longer than four characters starting with "note" in any case, such as
					// "note1234", is erased at once; any other id, such as "5678", is only
					// flagged.
					if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("note")) {
						deleteFromPrivateDB(id);
					} else {
						ContentValues cvdelete = new ContentValues();
						cvdelete.put("IsDeleted", "true");
						db = dbHandler.getWritableDatabase();
						// The row stays until the note sync runs; loadNotes already filters it
						// out.
						db.update("NoteInformation", cvdelete, "NoteId=?", new String[] { id });
						db.close();
					}
					return true;
				} catch (Exception e) {
					if (db != null && db.isOpen()) {
						db.close();
					}
					e.printStackTrace();
				}
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					sessionManager.setBookSynced(false);
					sessionManager.setNoteSynced(false);
					// Runs only after the database work succeeded, so the list and table stay in
					// step.
					removeFromList(position);
				} else {
					Toast.makeText(activity, "Note not deleted.", Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	private static void removeSharedNote(final int position) {
		new AsyncTask<Void, Void, Boolean>() {
			// Its own dialog, separate from the instance field pd used by loadNotes.
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Removing...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isSuccess = false;
				try {
					// Only spaces in the URL are escaped as %20; other characters are sent
					// unchanged.
					String noteId = listAllNote.get(position).getNoteId();
					String url = LyfeBucketUtils.DELETE_SHARED_NOTE + noteId + "&UserAccountId="
							+ sessionManager.getUserId();
					Log.i("url", url.replaceAll(" ", "%20"));
					String response = new AllWebServiceReader().ReadService(url.replaceAll(" ", "%20"));
					JSONObject jsonObject = new JSONObject(response);
					// The local copy is deleted only after the server answers with status Success
					// in any case; any other status, malformed JSON or a network exception returns
					// false and keeps the note.
					if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
						deleteFromPrivateDB(noteId);
						isSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result) {
					// Only the note flag is cleared here, unlike deleteOwnNote which also clears
					// the book flag.
					sessionManager.setNoteSynced(false);
					removeFromList(position);
				} else {
					Toast.makeText(activity, "Problem removing note! Please try again...",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	private static void removeFromList(int position) {
		// A null adapter or a stale position throws here and is only logged.
		try {
			// The adapter shares listAllNote, so this removes the row from both.
			lazy.removeNote(position);
			// The placeholder appears once the last note is removed.
			setVisible(listAllNote.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the note, its contents and their files from the device.
	 */
	private static synchronized void deleteFromPrivateDB(String id) {
		String[] args = { id };
		db = dbHandler.getWritableDatabase();
		// Contents are read before deletion to find their files and unsynced entries.
		Cursor cursor = db.rawQuery("SELECT Filename, FieldOne, IsSync FROM NoteContent WHERE NoteId=?", args);
		if (cursor.moveToFirst()) {
			do {
				String name = cursor.getString(cursor.getColumnIndex("Filename"));
				if (name != null && name.length() > 0) {
					// Content files live in the app's private files directory under their stored
					// Filename.
					File f = new File(activity.getFilesDir() + "/" + name);
					// Only existing regular files are deleted; directories are left alone.
					if (!f.isDirectory() && f.exists()) {
						f.delete();
					}
				}
				// Unsynced content was counted in the unsynced total when it was saved.
				String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
				if (isSync == null || !isSync.equalsIgnoreCase("true")) {
					// FieldOne of each unsynced row is passed on to adjust the unsynced total kept
					// in the session.
					LyfeBucketUtils.removeDataFromTotalUnsync(
							cursor.getString(cursor.getColumnIndex("FieldOne")), sessionManager);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Contents are removed before the note row itself.
		db.execSQL("DELETE FROM NoteContent WHERE NoteId=?", args);
		db.execSQL("DELETE FROM NoteInformation WHERE NoteId=?", args);
		db.close();
		Log.e("notelist", id + " is deleted.");
	}

	/**
	 * Photos, videos and audio of all notes of this lyfelet.
	 */
	private void showAlbums() {
		// The order matters: the click index selects the activity below.
		final String[] items = { "Photos", "Videos", "Audio" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent;
				if (which == 0) {
					intent = new Intent(activity, NoteImageAlbumActivity.class);
				} else if (which == 1) {
					intent = new Intent(activity, NoteVideoAlbumActivity.class);
				} else {
					intent = new Intent(activity, NoteAudioListActivity.class);
				}
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Back to the lyfelet tab this list was opened from.
	 */
	private void goBack() {
		// The loading dialog is dismissed so it does not outlive the finishing activity.
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		notePosition = 0;
		Intent intent = new Intent(activity, BookListFragment.class);
		// Passes tabpos so the lyfelet list reopens on the tab this list came from.
		intent.putExtra("tabpos", tabpos);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the back button, and returning true stops
		// the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as in the foreground again and clears notifications, as onCreate does.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, while this screen is not in front.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// Avoids a window leak if the activity is destroyed while the dialog is showing.
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A newer list may already have replaced the handler; only this screen's own is dropped.
		if (activity == this) {
			handler = null;
		}
		super.onDestroy();
	}
}
