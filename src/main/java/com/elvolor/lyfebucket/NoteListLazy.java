/*
 * Shows a list of notes as rows and handles the actions on each row. getView fills a row with the
 * note's title and created date, then counts the note's content by type from the local SQLite
 * NoteContent table. A tap stores the note in the session, opens the note preview and finishes the
 * current activity. A long press opens a menu for edit, delete or remove, and share. Editing runs
 * editNote, then the optional DatePickerFragment, which writes into textViewDate, then
 * asynForUpdateNote, which writes NoteInformation in the background and redraws the list. The
 * fields year, month, day, dateString and textViewDate are shared by these steps, and every
 * database access in getView and the update task locks on dbHandler.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.services.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-supplied list; every row and every action goes through the same list
 * instance.
 */
public class NoteListLazy extends BaseAdapter {

	private Activity activity = null;
	private ArrayList<NoteGetSet> list;
	/**
	 * Static, so it is shared by all instances and reassigned by each constructor; it always holds
	 * the inflater of the most recently built adapter's activity.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Self reference so the anonymous task in asynForUpdateNote can call notifyDataSetChanged on
	 * this adapter.
	 */
	private NoteListLazy adapter = null;
	/**
	 * Set to true when a row is tapped; it is public static so other screens can read it after the
	 * preview opens.
	 */
	public static boolean flag_backForNoteList = false;
	private AllWebServiceReader aws;
	private DatabaseHandler dbHandler;
	/**
	 * Shared handle, overwritten by each getView and getNoteDetailByNoteId call and closed at the
	 * end of each.
	 */
	private SQLiteDatabase db;
	private SessionManager sessionManager;

	/**
	 * Keeps the given list reference itself, so removeNote and asynForUpdateNote change the
	 * caller's list directly.
	 */
	public NoteListLazy(Activity a, ArrayList<NoteGetSet> notegetset) {
		activity = a;
		list = notegetset;
		adapter = this;
		aws = new AllWebServiceReader();
		dbHandler = new DatabaseHandler(activity);
		sessionManager = new SessionManager(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Seeds year, month and day with today, so the date picker opens on today if editNote has
		// not yet loaded a note date.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position index, not the NoteGetSet; callers that need the note must index list
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Deletes only from the in-memory list and redraws; no database or server call is made here.
	 */
	public void removeNote(int pos) {

		try {
			// remove(Object) drops the first element equal to the one at pos. An out-of-range pos
			// throws inside the try, so no toast is shown and no redraw happens.
			list.remove(list.get(pos));
			Toast.makeText(activity, "Note deleted successfully.",
					Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds or recycles a row, fills its counts, and attaches click and long-click handlers that
	 * capture this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChildView holder;
		final NoteGetSet noteGetSet = list.get(position);
		// Only the exact string "true" marks the note as shared; a null value here would throw
		// before the row is built.
		String isShared = noteGetSet.getIsShared();
		boolean isSharedFlag = false;
		if (isShared.equals("true")) {
			isSharedFlag = true;
		}
		// Final copy so the anonymous listeners below can read the shared state as it was when the
		// row was bound.
		final boolean sharedCopy = isSharedFlag;
		// View-holder pattern: the findViewById lookups run only for new rows, and recycled rows
		// reuse the cached ChildView from the tag.
		if (convertView == null) {
			holder = new ChildView();
			convertView = inflater.inflate(R.layout.note_list_lazy, null);

			holder.textViewUpdateDate = (TextView) convertView
					.findViewById(R.id.txtNoteModifiedDate);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.txtNoteName);
			holder.btnVideoCount = (Button) convertView
					.findViewById(R.id.btnNoteVideo);
			holder.btnAudioCount = (Button) convertView
					.findViewById(R.id.btnNoteAudio);
			holder.btnTextCount = (Button) convertView
					.findViewById(R.id.btnNoteText);
			holder.btnImageCount = (Button) convertView
					.findViewById(R.id.btnNotePhoto);
			holder.btnFileCount = (Button) convertView
					.findViewById(R.id.btnNoteVideoNote);
			holder.txtVideoCount = (TextView) convertView
					.findViewById(R.id.txtNoteVideo);
			holder.txtAudioCount = (TextView) convertView
					.findViewById(R.id.txtNoteAudio);
			holder.txtTextCount = (TextView) convertView
					.findViewById(R.id.txtNoteText);
			holder.txtImageCount = (TextView) convertView
					.findViewById(R.id.txtNotePhoto);
			holder.txtFileCount = (TextView) convertView
					.findViewById(R.id.txtNoteVideoNote);
			convertView.setTag(holder);
		} else {
			holder = (ChildView) convertView.getTag();
		}

		if (list.size() == 0) {
			holder.textViewName.setText("Note is empty.");
		} else {
			Log.d("list size else", "" + list.size());
			holder.textViewName
					.setText(Time.toDisplayCase(noteGetSet.getNoteName()));

			// CreatedDate is epoch milliseconds, formatted in the default locale; for example 5
			// March 2015 shows as "05 Mar,2015".
			Date date = new Date(noteGetSet.getCreatedDate());
			SimpleDateFormat df = new SimpleDateFormat("dd MMM,yyyy");
			String dateText = df.format(date);
			holder.textViewUpdateDate.setText(dateText);

			int imagecount = 0;
			int audiocount = 0;
			int videocount = 0;
			int filecount = 0;
			int textCount = 0;
			// fetch different Filetype value with noteid
			String selectQuery = "SELECT Filetype FROM NoteContent"
					+ " WHERE IsDeleted = 'false' AND NoteId = ?";
			// Locking on dbHandler keeps this read from overlapping the write in
			// asynForUpdateNote, which locks the same object.
			synchronized (dbHandler) {
			try {
				db = dbHandler.getReadableDatabase();
				Cursor cursorImage = db.rawQuery(selectQuery,
						new String[] { String.valueOf(noteGetSet.getNoteId()) });
				// Each non-deleted content row adds one to a counter. For example, the rows image,
				// canvas, audio_record give imagecount 2 and audiocount 1. Types that match none
				// of the branches are not counted.
				if (cursorImage.moveToFirst()) {
					do {
						String type = cursorImage.getString(cursorImage
								.getColumnIndex("Filetype"));
						if (type.equals("image")) {
							imagecount++;
						} else if (type.equals("canvas")) {
							imagecount++;
						} else if (type.equals("video")) {
							videocount++;
						} else if (type.equals("text")) {
							textCount++;
						} else if (type.equals("audio")) {
							audiocount++;
						} else if (type.equals("audio_record")) {
							audiocount++;
						} else if (type.equals("file")) {
							filecount++;
						}
					} while (cursorImage.moveToNext());
				}
				cursorImage.close();
				// The database is opened and closed on every row bind.
				db.close();
			} catch (Exception e) {
				// On any failure the database is closed if it is open, and the counts keep
				// whatever they reached before the error.
				if (db != null) {
					if (db.isOpen()) {
						db.close();
					}
				}
				e.printStackTrace();
			}
			}

			// Each of the five types follows the same rule: a zero count switches the icon to its
			// "_zero" drawable, and the button and count are made visible on every bind because
			// rows are recycled.
			if (imagecount > 0) {

				holder.btnImageCount.setBackgroundResource(R.drawable.note_photos);
			} else {
				holder.btnImageCount.setBackgroundResource(R.drawable.note_photos_zero);
			}
			holder.btnImageCount.setVisibility(View.VISIBLE);
			holder.txtImageCount.setVisibility(View.VISIBLE);
			holder.txtImageCount.setText(imagecount + "");

			if (videocount > 0) {

				holder.btnVideoCount.setBackgroundResource(R.drawable.note_videoicon);
			} else {
				holder.btnVideoCount.setBackgroundResource(R.drawable.note_videoicon_zero);
			}
			holder.btnVideoCount.setVisibility(View.VISIBLE);
			holder.txtVideoCount.setVisibility(View.VISIBLE);
			holder.txtVideoCount.setText(videocount + "");

			if (textCount > 0) {

				holder.btnTextCount.setBackgroundResource(R.drawable.note_textnote);
			} else {
				holder.btnTextCount.setBackgroundResource(R.drawable.note_textnote_zero);
			}
			holder.btnTextCount.setVisibility(View.VISIBLE);
			holder.txtTextCount.setVisibility(View.VISIBLE);
			holder.txtTextCount.setText(textCount + "");

			if (audiocount > 0) {

				holder.btnAudioCount.setBackgroundResource(R.drawable.note_audio);
			} else {
				holder.btnAudioCount.setBackgroundResource(R.drawable.note_audio_zero);
			}
			holder.btnAudioCount.setVisibility(View.VISIBLE);
			holder.txtAudioCount.setVisibility(View.VISIBLE);
			holder.txtAudioCount.setText(audiocount + "");

			if (filecount > 0) {

				holder.btnFileCount.setBackgroundResource(R.drawable.note_filenote);
			} else {
				holder.btnFileCount.setBackgroundResource(R.drawable.note_filenote_zero);
			}
			holder.btnFileCount.setVisibility(View.VISIBLE);
			holder.txtFileCount.setVisibility(View.VISIBLE);
			holder.txtFileCount.setText("" + filecount);
		}

		// Records the position and the note's id, name and created time before leaving; the
		// preview reads them through NoteListFragment, the session and the intent extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NoteListFragment.notePosition = position;
				flag_backForNoteList = true;
				sessionManager.saveCurrentNoteDetail(list.get(position)
						.getNoteId(), list.get(position).getNoteName());
				sessionManager.saveCurrentNoteTime(list.get(position)
						.getCreatedDate());
				LyfeBucketUtils.isNoteShared = sharedCopy;
				Intent intent = new Intent(activity, NotePreviewActivity.class);
				intent.putExtra("notePosition", position);
				intent.putExtra("isFromNoteCLick", true);
				intent.putExtra("isLyfeletShared",
						NoteListFragment.isLyfeletShared);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				// The current activity is finished after the preview starts, so this list is
				// rebuilt when it is shown again.
				activity.finish();
			}
		});

		// Long press opens a translucent action dialog whose options depend on whether the lyfelet
		// is shared and who owns the note.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				NoteListFragment.notePosition = position;
				final Dialog dialog = new Dialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.book_click_dialog_new);

				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				LinearLayout ll_edit = (LinearLayout) dialog
						.findViewById(R.id.ll_edit);
				LinearLayout ll_delete = (LinearLayout) dialog
						.findViewById(R.id.ll_delete);
				LinearLayout ll_share = (LinearLayout) dialog
						.findViewById(R.id.ll_share);
				TextView txtDelete = (TextView) dialog
						.findViewById(R.id.txtDelete);

				// In an unshared lyfelet, share is offered and the label is always Delete. In a
				// shared lyfelet, share is hidden, and the label is Delete for the owner and
				// Remove for anyone else.
				if (!NoteListFragment.isLyfeletShared) {
					txtDelete.setText("Delete");
					ll_share.setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.llViewSecond).setVisibility(
							View.VISIBLE);
				} else {
					if (noteGetSet.getOwnerId().equals(
							sessionManager.getUserId())) {
						txtDelete.setText("Delete");
					} else {
						txtDelete.setText("Remove");
					}
					ll_share.setVisibility(View.GONE);
					dialog.findViewById(R.id.llViewSecond).setVisibility(
							View.GONE);
				}

				dialog.show();

				ll_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The condition reduces to "lyfelet shared and current user is not the
						// owner"; only that case is refused, and every other case opens the edit
						// dialog.
						if (NoteListFragment.isLyfeletShared
								&& (!NoteListFragment.isLyfeletShared || !noteGetSet
										.getOwnerId().equals(
												sessionManager.getUserId()))) {
							Toast.makeText(activity,
									"You cannot edit shared Note.",
									Toast.LENGTH_SHORT).show();
						} else {
							editNote(noteGetSet, position);
						}
					}

				});

				ll_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// A non-owner in a shared lyfelet may delete only when the note itself is
						// not shared, and only with network; that path calls deleteNote with true.
						// The owner, and anyone in an unshared lyfelet, goes to deleteNote with
						// false and no network check.
						if (NoteListFragment.isLyfeletShared && !noteGetSet.getOwnerId().equals(sessionManager.getUserId())) {
							if(NoteListFragment.isLyfeletShared && !sharedCopy){
							if (sessionManager.isNetworkAvailable()) {
								NoteListFragment.deleteNote(position, true);
							} else {
								Toast.makeText(activity,
										"No internet connection!",
										Toast.LENGTH_SHORT).show();
							}
							}else{
								Toast.makeText(
										activity,
										"You do not have permission to delete this note.",
										Toast.LENGTH_LONG).show();
							}
						} else {
							NoteListFragment.deleteNote(position, false);
						}
					}
				});

				ll_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							// Sharing needs network. An id longer than 4 characters that starts
							// with "note" in any case is treated as not yet synced; for example
							// "NOTE17" is refused, while "note" alone (length 4) goes on to the
							// confirmation.
							if (sessionManager.isNetworkAvailable()) {
								String id = noteGetSet.getNoteId();
								if (id.length() > 4
										&& id.substring(0, 4)
												.equalsIgnoreCase("note")) {
									Toast.makeText(
											activity,
											"Please wait a while, note is not sync yet.",
											Toast.LENGTH_LONG).show();
								} else {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											activity);
									alertDialogBuilder
											.setMessage("Do you want to share this Note?");
									alertDialogBuilder
											.setCancelable(true)
											.setPositiveButton(
													"Share",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
															// On confirmation, MyFriendListFragment is started
															// as an activity with type "note" and the note id as
															// extras.
															Intent intent = new Intent(
																	activity,
																	MyFriendListFragment.class);
															intent.putExtra(
																	"type",
																	"note");
															intent.putExtra(
																	"id",
																	noteGetSet
																			.getNoteId());
															activity.startActivity(intent);
															activity.overridePendingTransition(
																	R.anim.slide_in_top,
																	R.anim.slide_out_top);
														}
													})
											.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});

									AlertDialog alertDialog = alertDialogBuilder
											.create();
									alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									alertDialog.show();
								}
							} else {
								Toast.makeText(activity,
										"No internet connection!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Saves an edited title and created date. The database write runs on a background thread, then
	 * the session sync flags are cleared and the row is redrawn.
	 */
	private void asynForUpdateNote(final int position,
			final NoteGetSet noteGetSet) {

		new AsyncTask<Void, Void, Void>() {
			long time = 0;

			@Override
			protected Void doInBackground(Void... arg0) {
				synchronized (dbHandler) {
				SQLiteDatabase db = dbHandler.getWritableDatabase();
				Calendar c1 = Calendar.getInstance();
				// Milliseconds are zeroed so the update time is a whole second; for example
				// 12:00:03.457 is stored as 12:00:03.000.
				c1.set(Calendar.MILLISECOND, 0);
				time = c1.getTimeInMillis();
				System.out.println("time: " + time);
				ContentValues cv = new ContentValues();
				cv.put("Name", noteGetSet.getNoteName());
				System.out.println("time: " + time);
				// The in-memory note gets the same update time that is written to the database, so
				// the list and the table agree.
				noteGetSet.setUpdatedDate(time);
				cv.put("LastUpdatedDatetime", time);
				// textViewDate belongs to the edit dialog most recently opened. When it is empty,
				// the date editNote loaded into dateString is stored instead.
				if (textViewDate.getText().length() == 0) {
					cv.put("CreatedDatetime",
							Time.convertToLongLyfelet(dateString));
				} else {
					cv.put("CreatedDatetime",
							Time.convertToLongLyfelet(textViewDate.getText()
									.toString()));
				}
				// IsSync "false" flags the row so it is sent to the server on the next sync.
				cv.put("IsSync", "false");
				db.update("NoteInformation", cv,
						"NoteId=?",
						new String[] { noteGetSet.getNoteId() });
				Log.v("updated", "update DB old id:" + noteGetSet.getNoteId());

				db.close();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Both book and note sync states are cleared, since renaming or redating a note
				// changes what must be uploaded.
				sessionManager.setBookSynced(false);
				sessionManager.setNoteSynced(false);
				try {
					// Puts the edited note back at its original position. If the list has shrunk
					// below that index meanwhile, the exception is caught and the redraw is
					// skipped.
					list.set(position, noteGetSet);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.execute();
	}

	/**
	 * Reads the non-deleted NoteInformation row for noteId into a new NoteGetSet. If several rows
	 * match, the last one's values win; if none match, the object keeps its defaults.
	 */
	protected NoteGetSet getNoteDetailByNoteId(String noteId) {
		NoteGetSet noteGetSet = new NoteGetSet();
		String selectQuery = "SELECT * FROM NoteInformation"
				+ " WHERE NoteId=?" + " AND "
				+ "IsDeleted='false'";
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(noteId) });
		if (cursor.moveToFirst()) {
			do {
				noteGetSet.setNoteName(cursor.getString(cursor
						.getColumnIndex("Name")));
				noteGetSet.setNoteDesc(cursor.getString(cursor
						.getColumnIndex("Desc")));

				noteGetSet
						.setCreatedDate(cursor.getLong(cursor
								.getColumnIndex("CreatedDatetime")));
				noteGetSet
						.setUpdatedDate(cursor.getLong(cursor
								.getColumnIndex("LastUpdatedDatetime")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return noteGetSet;
	}

	/**
	 * Reassigned by each editNote call; the date picker and the update task read and write
	 * whichever dialog's field was assigned last.
	 */
	TextView textViewDate;

	/**
	 * Opens the update dialog prefilled with the note's title and created date; Save hands the new
	 * title to asynForUpdateNote.
	 */
	private void editNote(final NoteGetSet noteGetSet, final int position) {
		final Dialog d = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View promptView = layoutInflater.inflate(
				R.layout.dialog_note_content_image_title, null);
		d.setContentView(promptView);

		d.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

		TextView tvtitle = (TextView) d.findViewById(R.id.textViewTitle);
		final EditText edtTitle = (EditText) d
				.findViewById(R.id.editText_noteContentTitle);
		final LinearLayout llCal = (LinearLayout) d.findViewById(R.id.llCalander);
		llCal.setVisibility(View.VISIBLE);
		textViewDate = (TextView) d.findViewById(R.id.editTextDate);
		textViewDate.setHint("Create back dated note");
		llCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LyfeBucketUtils.hideKeyboard(llCal, activity);
				showDatePickerDialog();
			}
		});

		Button btnSave = (Button) d.findViewById(R.id.btn_save);
		Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
		// Cancel is hidden, so the dialog closes only through Save or the system dialog controls.
		btnCancel.setVisibility(View.GONE);
		d.findViewById(R.id.textView).setVisibility(View.GONE);
		tvtitle.setText("Update Note");
		btnSave.setText("Update");
		edtTitle.setHint("Note Title*");
		d.show();

		// Prefill runs only for a non-blank title. Otherwise dateString and day, month and year
		// keep the values from the previous edit or the constructor.
		if (noteGetSet.getNoteName() != null
				&& !noteGetSet.getNoteName().equals("")
				&& noteGetSet.getNoteName().trim().length() > 0) {
			edtTitle.setText(noteGetSet.getNoteName() + "");
			edtTitle.setSelection(noteGetSet.getNoteName().length());
			dateString = Time.convertDateToStringForLyfelet(noteGetSet
					.getCreatedDate());
			// The string is parsed as day/month/year; for example "07/03/2015" gives day 7, month
			// 2 (zero-based, as DatePicker expects) and year 2015.
			String[] array = dateString.split("/");
			day = Integer.parseInt(array[0]);
			month = Integer.parseInt(array[1]) - 1;
			year = Integer.parseInt(array[2]);
			textViewDate.setText(dateString);
		}

		edtTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the title can be typed at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving needs a title that is not blank after trimming, but the untrimmed text is
				// what gets stored.
				if (edtTitle.getText().toString().trim().length() > 0) {
					edtTitle.requestFocus();
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtTitle.getWindowToken(), 0);
					d.dismiss();
					noteGetSet.setNoteName(edtTitle.getText().toString());
					asynForUpdateNote(position, noteGetSet);

				} else {
					Toast.makeText(activity,
							"Sorry, Note can not be created without its title.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtTitle.requestFocus();
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtTitle.getWindowToken(), 0);
				d.dismiss();
			}
		});
	}

	/**
	 * Caches one row's views so recycled rows skip the findViewById lookups.
	 */
	private class ChildView {
		private TextView textViewUpdateDate, textViewName, txtImageCount,
				txtTextCount, txtVideoCount, txtAudioCount, txtFileCount;
		private Button btnImageCount, btnTextCount, btnVideoCount,
				btnAudioCount, btnFileCount;
	}

	/**
	 * Non-static inner class, so it reads the adapter's year, month, day, dateString and
	 * textViewDate directly.
	 */
	private class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Opens on the adapter's current year, month and day; the max date of now keeps future
			// dates from being chosen.
			DatePickerDialog datepicker = new DatePickerDialog(
					activity, this, year, month, day);
			datepicker.getDatePicker()
					.setMaxDate(System.currentTimeMillis());

			// disable back key
			datepicker.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			datepicker.setCancelable(false);
			return datepicker;
		}

		/**
		 * Normalises the chosen date to dd/MM/yyyy, the same form editNote splits. For example
		 * 2015, month 2, day 7 becomes "7-3-2015" and then "07/03/2015". The year, month and day
		 * fields are not updated here.
		 */
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			String dateText = selectedDay + "-" + (selectedMonth + 1) + "-"
					+ selectedYear;
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			try {
				Date d = sdf.parse(dateText);
				sdf.applyPattern("dd/MM/yyyy");
				textViewDate.setText(sdf.format(d));

			} catch (android.net.ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Restores the date that editNote loaded, so cancelling leaves the field as it was when
		 * the dialog opened.
		 */
		public void onCancel(DialogInterface dialog) {
			textViewDate.setText(dateString);
			super.onCancel(dialog);
		}
	}

	/**
	 * Placeholder values that the constructor replaces with today's date.
	 */
	private int year = 2014, month = 10, day = 1;
	/**
	 * Stays empty until editNote loads a note with a non-blank title.
	 */
	private String dateString = "";

	private void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(activity.getFragmentManager(), "datePicker");
	}

	/**
	 * Asks the web service whether the current user may edit this note. The call is built from the
	 * user id, note id and current book id. "true" opens editNote, while an error or a refusal
	 * shows an alert.
	 */
	private void getNotePermission(final NoteGetSet noteGetSet,
			final int position) {
		// Runs on the thread pool executor rather than the default serial one, so it does not wait
		// behind other queued AsyncTasks.
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd;
			private boolean flagPermission = false, flagError = false;

			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.show();
					pd.setMessage("Loading...");
					pd.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			};

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					String response = aws
							.ReadService(LyfeBucketUtils.GET_NOTE_PERMISSION
									+ sessionManager.getUserId()
									+ "&NoteId="
									+ noteGetSet.getNoteId()
									+ "&MyBookId="
									+ sessionManager.getBookId());
					JSONObject jobj = new JSONObject(response);
					String permission = jobj.getString("permission");
					// A missing or empty value counts as "false"; a missing "permission" key
					// throws JSONException and is reported as an error instead.
					if (permission == null || permission.length() == 0) {
						permission = "false";
					}
					// Only the exact string "true" grants permission; any other value is a
					// refusal, not an error.
					flagPermission = permission.equals("true") ? true : false;
					flagError = false;
				} catch (JSONException jse) {
					flagError = true;
					jse.printStackTrace();
				} catch (Exception e) {
					flagError = true;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// An error takes priority over the permission result, so a failed request
					// never opens the editor.
					if (flagError) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity);
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder
								.setMessage("Request could not complete for edit permission. Please try again later.");

						alertDialogBuilder
								.setCancelable(true)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					} else if (flagPermission) {
						editNote(noteGetSet, position);
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity);
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder
								.setMessage("You do not have permission to edit this note.");

						alertDialogBuilder
								.setCancelable(true)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

}
