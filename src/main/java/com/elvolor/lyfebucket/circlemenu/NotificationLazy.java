/*
 * A list adapter that shows notification rows, each with a date, text, owner picture, an icon
 * chosen by activity log type, and accept and decline buttons for pending shares. Accept and
 * decline each run a background request keyed by the row's position, write the server's outcome
 * into the row's IsActive value, then update the local Notification table, clear the book and note
 * sync flags and fire a mark-as-read request. Tapping a share row looks the shared item up in the
 * local SQLite tables and either opens its screen, finishing the host activity, or shows a
 * not-found alert. The list, the visible count mCount, the single progress dialog pd and the db
 * handle are shared by all of these paths.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.lyfebucket.AllImageCanvasGalleryActivity;
import com.elvolor.lyfebucket.AllVideoLibraryGalleryActivity;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.NoteListFragment;
import com.elvolor.lyfebucket.NotePreviewActivity;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.NotificationGetSet;
import com.elvolor.lyfebucket.pojo.SearchGetSet;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLazy extends BaseAdapter {

	private Activity activity;
	private ArrayList<NotificationGetSet> list;
	/**
	 * Static, so every instance shares one inflater and each constructor overwrites it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ProgressDialog pd;
	private SessionManager sessionManager;
	private AllWebServiceReader aws;

	private DatabaseHandler dbHandler;
	/**
	 * Reused by updateDB and each redirect method; each opens it, and each closes it on its normal
	 * path.
	 */
	private SQLiteDatabase db;
	/**
	 * Number of rows the adapter exposes before getCount clamps it to the list size. It grows
	 * through addMoreItems for paged loading.
	 */
	private int mCount = 10;

	public NotificationLazy(Activity activity,
			ArrayList<NotificationGetSet> filter_list_data) {
		this.activity = activity;
		this.list = filter_list_data;

		dbHandler = new DatabaseHandler(activity);

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		aws = new AllWebServiceReader();
		sessionManager = new SessionManager(activity);

		// Starts with at most 10 rows: 25 items give 10, and 4 items give 4.
		if (list.size() >= 10) {
			mCount = 10;
		} else {
			mCount = list.size();
		}

	}

	/**
	 * Grows the visible window and redraws. With 25 items, two calls of addMoreItems(10) raise
	 * mCount to 30, but getCount still reports 25.
	 */
	public void addMoreItems(int count) {
		mCount += count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount > list.size() ? list.size() : mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the NotificationGetSet. Callers that need the
		// data must read it from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Formats epoch milliseconds as day, short month and two-digit year, using the default locale
	 * and time zone. A new formatter is built on every call.
	 */
	public static String convertDateToString(long milliSecond) {
		Date date = new Date(milliSecond);
		SimpleDateFormat df2 = new SimpleDateFormat("dd-MMM-yy");
		String dateText = df2.format(date);
		return dateText;
	}

	/**
	 * View holder cached in each row view's tag, so recycled rows skip the findViewById lookups.
	 */
	private class Holder {
		private TextView tvNews, tvDate;
		private CircularImageView circularImageView;
		private SquareImageView imageView;

		private LinearLayout llAcceptNotif;
		private Button btnAcceptNotif, btnDeclineNotif;

		private View viewLineNotif;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		final NotificationGetSet data = list.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.rowview_newsfeedlazy, null);

			holder.tvNews = (TextView) convertView
					.findViewById(R.id.textViewNews);

			holder.tvDate = (TextView) convertView
					.findViewById(R.id.textViewNewsDate);

			holder.circularImageView = (CircularImageView) convertView
					.findViewById(R.id.imageViewNews);

			holder.imageView = (SquareImageView) convertView
					.findViewById(R.id.imageviewNotity);

			holder.llAcceptNotif = (LinearLayout) convertView
					.findViewById(R.id.llAcceptNotif);

			holder.btnAcceptNotif = (Button) convertView
					.findViewById(R.id.buttonAcceptNotif);
			holder.btnDeclineNotif = (Button) convertView
					.findViewById(R.id.buttonDeclineNotif);

			holder.viewLineNotif = convertView
					.findViewById(R.id.viewLineNotif);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// The created date is expected as a string of epoch milliseconds. A missing or non-numeric
		// value falls back to the epoch (0).
		try {
			holder.tvDate.setText(convertDateToString(Long.parseLong(data
					.getNotifCreatedDate())));
		} catch (Exception e1) {
			holder.tvDate.setText(convertDateToString(0));
		}
		holder.tvNews.setText(data.getText() + "");

		final String logType = data.getActivityLogType();
		final String flag = data.getNotifType();

		// Hides the divider under the last visible row. With mCount 10, position 9 hides it.
		if (position + 1 == mCount) {
			holder.viewLineNotif.setVisibility(View.GONE);
		} else {
			holder.viewLineNotif.setVisibility(View.VISIBLE);
		}

		// Also hides it under the last list item, which covers the case where mCount exceeds the
		// list size after addMoreItems.
		if (position == list.size() - 1) {
			holder.viewLineNotif.setVisibility(View.GONE);
		}
		
		// The owner picture is loaded from a local file path.
		if (data.getOwnerProfileImage() != null && data.getOwnerProfileImage().length() > 0) {
			Picasso.with(activity)
			.load(new File(data.getOwnerProfileImage()))
			.placeholder(R.drawable.default_profile_picture_group)
			.error(R.drawable.default_profile_picture_group)
			.fit().centerCrop()
			.into(holder.circularImageView);
		}else{
			// Cancelling matters for recycled rows: a load still pending from an earlier binding
			// would otherwise overwrite the default picture.
			Picasso.with(activity).cancelRequest(holder.circularImageView);
			holder.circularImageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_profile_picture_group));
		}

		// Stays null for log types other than 5, 7 and 8, so a recycled row's old icon is cleared.
		Bitmap decodedbitmap = null;

		// Accept and decline appear only on type 5 rows whose IsActive is still "false", meaning
		// the share has not been answered. Every other row hides them, since recycled views may
		// carry an earlier VISIBLE state.
		if (logType.equals("5")) {
			decodedbitmap = BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.share_notification);
			if (data.getIsActive().equals("false")) {
				holder.llAcceptNotif.setVisibility(View.VISIBLE);
			} else {
				holder.llAcceptNotif.setVisibility(View.GONE);
			}

		} else {
			holder.llAcceptNotif.setVisibility(View.GONE);
		}

		try {
			if (logType.equals("7")) {
				decodedbitmap = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.accept_notification);
			} else if (logType.equals("8")) {
				decodedbitmap = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.reject_notification);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		holder.imageView.setImageBitmap(decodedbitmap);

		// Listeners are re-bound on every call because they capture this call's position, and a
		// recycled view would otherwise act on its previous row.
		holder.btnAcceptNotif.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sessionManager.isNetworkAvailable()) {
					AcceptNotif mAcceptNotif = new AcceptNotif();
					mAcceptNotif.execute(position);
				} else {
					Toast.makeText(activity, "No internet connection!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.btnDeclineNotif.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sessionManager.isNetworkAvailable()) {
					DeclineNotif mDeclineNotif = new DeclineNotif();
					mDeclineNotif.execute(position);
				} else {
					Toast.makeText(activity, "No internet connection!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// only shared items open their target screen
				if (logType.equals("5")) {
					// The notification type selects the target. The id passed is the notification
					// id, which the redirect methods use as the book, note or canvas key. Other
					// flag values do nothing.
					if (flag.equals("L")) {
						redirectToLyfelet(data.getNotifId());
					} else if (flag.equals("N")) {
						redirectToNote(data.getNotifId());
					} else if (flag.equals("C")) {
						redirectToCanvas(data.getNotifId());
					} else if (flag.equals("V")) {
						redirectToVidstation(data.getNotifId());
					}
				}

			}
		});

		return convertView;
	}

	/**
	 * Sends the accept request for the row at the given list position and applies the result on
	 * the UI thread.
	 */
	private class AcceptNotif extends
			AsyncTask<Integer, Void, NotificationGetSet> {

		@Override
		protected void onPreExecute() {
			try {
				// pd is shared with DeclineNotif. A second request started before this one ends
				// dismisses and replaces it.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				pd = new ProgressDialog(activity);
				pd.setMessage("Requesting...");
				// Cancelling the dialog only hides it. No cancel listener is attached, so the
				// request keeps running.
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected NotificationGetSet doInBackground(Integer... params) {
			NotificationGetSet notifGetSet = list.get(params[0]);
			try {
				// Builds the query string from the row's log id, notification id, type flag and
				// user account id.
				String url = LyfeBucketUtils.ACCEPT_NOTIFICATION
						+ "ActivityLogId="
						+ notifGetSet.getActivityLogId()
						+ "&Id="
						+ notifGetSet.getNotifId()
						+ "&Flag="
						+ notifGetSet.getNotifType()
						+ "&UserAccountId="
						+ notifGetSet.getUserId();

				String responseAccept = aws.ReadService(url);
				JSONObject jo = new JSONObject(responseAccept);
				String status = jo.getString("status");
				// Any status other than "Success" (case-insensitive) marks the row inactive. If
				// the request or JSON parsing throws, IsActive keeps its earlier value, which is
				// "false" for a row whose accept button was visible.
				if (status.equalsIgnoreCase("Success")) {
					notifGetSet.setIsActive("true");
					list.set(params[0], notifGetSet);
				} else {
					notifGetSet.setIsActive("false");
					list.set(params[0], notifGetSet);
				}
			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return notifGetSet;
		}

		@Override
		protected void onPostExecute(final NotificationGetSet result) {
			super.onPostExecute(result);

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// "false" means the server refused or the request failed. Any other value is neither
			// branch, so only the list refresh and the read request follow.
			if (result.getIsActive().equals("false")) {
				Toast.makeText(activity, "Something went wrong!",
						Toast.LENGTH_LONG).show();
			} else if (result.getIsActive().equals("true")) {
				// On success, the local row is marked active and read, and the sync flags are
				// cleared so books and notes are fetched again.
				updateDB(result, true);

				sessionManager.setBookSynced(false);
				sessionManager.setNoteSynced(false);

				LyfeBucketUtils.setnotifConfirmDialog(activity, result);
			}

			// Refreshes the rows so the accept buttons disappear once IsActive is "true".
			notifyDataSetChanged();
			if (sessionManager.isNetworkAvailable()) {
				new SetNotifToRead().execute();
			}
		}
	}

	/**
	 * Calls the read-notification endpoint. The URL carries only the current session user id, not
	 * a notification id, and the response status is only logged.
	 */
	private class SetNotifToRead extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String url = LyfeBucketUtils.ISREAD_NOTIFICATION
					+ sessionManager.getUserId();

			String responseIsRead = aws.ReadService(url);
			try {
				JSONObject jo = new JSONObject(responseIsRead);
				String status = jo.getString("status");
				Log.v("ISRead response", status + "");
			} catch (JSONException jse) {
				jse.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Same request flow as AcceptNotif against the decline endpoint. On success it deletes the
	 * local row and removes the item from the list.
	 */
	private class DeclineNotif extends
			AsyncTask<Integer, Void, NotificationGetSet> {

		@Override
		protected void onPreExecute() {
			try {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				pd = new ProgressDialog(activity);
				pd.setMessage("Requesting...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected NotificationGetSet doInBackground(Integer... params) {
			NotificationGetSet notifGetSet = list.get(params[0]);
			try {
				String url = LyfeBucketUtils.DECLINE_NOTIFICATION
						+ "ActivityLogId="
						+ notifGetSet.getActivityLogId()
						+ "&Id="
						+ notifGetSet.getNotifId()
						+ "&Flag="
						+ notifGetSet.getNotifType()
						+ "&UserAccountId="
						+ notifGetSet.getUserId();

				String responseAccept = aws.ReadService(url);
				JSONObject jo = new JSONObject(responseAccept);
				String status = jo.getString("status");
				if (status.equalsIgnoreCase("Success")) {
					notifGetSet.setIsActive("true");
					list.set(params[0], notifGetSet);
				} else {
					notifGetSet.setIsActive("false");
					list.set(params[0], notifGetSet);
				}
			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return notifGetSet;
		}

		@Override
		protected void onPostExecute(NotificationGetSet result) {
			super.onPostExecute(result);

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result.getIsActive().equals("false")) {
				Toast.makeText(activity, "Something went wrong!",
						Toast.LENGTH_LONG).show();
			} else if (result.getIsActive().equals("true")) {
				updateDB(result, false);

				Toast.makeText(activity, "Notification declined.",
						Toast.LENGTH_LONG).show();
				
				sessionManager.setBookSynced(false);
				sessionManager.setNoteSynced(false);
				
				// Removal is by object, so the row goes even if the list shifted since the click.
				// getCount then clamps to the smaller list size.
				list.remove(result);
			}
			notifyDataSetChanged();
			if (sessionManager.isNetworkAvailable()) {
				new SetNotifToRead().execute();
			}
		}
	}

	/**
	 * Accept (isAccept true) updates the local Notification row matching this notification id and
	 * the session user: active, not deleted, read, log type 5. Decline deletes that row.
	 */
	public void updateDB(NotificationGetSet result, boolean isAccept) {

		try {

			db = dbHandler.getWritableDatabase();

			if (isAccept) {
				ContentValues cv = new ContentValues();
				cv.put("IsActive", "true");
				cv.put("IsDeleted", "false");
				cv.put("IsRead", "true");
				cv.put("LogType", "5");
				String whereClause = "NotifId=? AND UserId=?";
				db.update("Notification", cv, whereClause,
						new String[] { String.valueOf(result.getNotifId()),
								String.valueOf(sessionManager.getUserId()) });

			} else {

				String deleteBook = "DELETE FROM Notification WHERE NotifId=? AND UserId=?";
				db.execSQL(deleteBook,
						new Object[] { String.valueOf(result.getNotifId()),
								String.valueOf(sessionManager.getUserId()) });
			}

			// The database is closed before the other adapter is refreshed, so that refresh does
			// not depend on this handle.
			db.close();

			// Refreshes the adapter kept in NotificationActivity's static tabMainLazy. Any
			// exception there is only logged, and the database change stands.
			try {
				NotificationActivity.tabMainLazy.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the note list for a book owned by the session user and not deleted. If there is no
	 * such row, the "L" alert is shown.
	 */
	private void redirectToLyfelet(String id) {
		boolean isFoundResult = false;
		try {
			db = dbHandler.getWritableDatabase();

			String selectBook = "SELECT * FROM BookInformation WHERE UserId=?"
					+ " AND BookId=?" + " AND IsDeleted='false'";

			Cursor cursor = db.rawQuery(selectBook,
					new String[] { String.valueOf(sessionManager.getUserId()),
							String.valueOf(id) });
			SearchGetSet allbookgetset = new SearchGetSet();
			if (cursor.moveToFirst()) {
				String bookid = cursor.getString(cursor
						.getColumnIndex("BookId"));
				allbookgetset.setId(bookid);

				String name = cursor.getString(cursor
						.getColumnIndex("Name"));
				allbookgetset.setText(name);

				String isshared = cursor
						.getString(cursor
								.getColumnIndex("IsShared"));

				// A null or empty IsShared column counts as not shared.
				if (isshared == null || isshared.length() == 0) {
					isshared = "false";
				}

				if (isshared.equals("true")) {
					allbookgetset.setShared(true);
				} else {
					allbookgetset.setShared(false);
				}

				long createtime = cursor.getLong(cursor
						.getColumnIndex("CreatedDatetime"));
				allbookgetset.setCreatedTime(createtime);

				isFoundResult = true;
			}

			cursor.close();
			db.close();

			if (isFoundResult) {
				// The session's current book is set before the note list starts, and the intent
				// also carries the shared flag. The host activity is then finished.
				sessionManager.saveCurrentBookId(allbookgetset.getId());
				sessionManager.saveCurrentBookName(allbookgetset.getText());

				Intent intentNoteList = new Intent(activity,
						NoteListFragment.class);
				intentNoteList.putExtra("tabpos", 0);
				intentNoteList.putExtra("isShared", allbookgetset.isShared());

				activity.startActivity(intentNoteList);

				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				activity.finish();
			} else {
				showAlert("L");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the handle if an exception skipped the normal close. After a normal close,
			// isOpen is false and nothing happens.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Two lookups: the note by id among undeleted notes, for any user, then its parent book
	 * restricted to the session user. Both must be found before the preview opens. Otherwise the
	 * "N" alert is shown.
	 */
	private void redirectToNote(String id) {
		try {

			boolean isNoteFound = false, isBookFound = false;
			db = dbHandler.getWritableDatabase();

			SearchGetSet allnotegetset = new SearchGetSet();
			SearchGetSet allbookgetset = new SearchGetSet();

			// Stays empty if the note is missing, but the book query only runs when the note was
			// found.
			String parentId = "";
			String selectNote = "SELECT * FROM NoteInformation WHERE NoteId=?"
					+ " AND IsDeleted='false'";

			Cursor cursor = db.rawQuery(selectNote,
					new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				String noteid = cursor
						.getString(cursor
								.getColumnIndex("NoteId"));
				allnotegetset.setId(noteid);

				parentId = cursor
						.getString(cursor
								.getColumnIndex("BookId"));
				allnotegetset.setParentId(parentId);

				String notename = cursor
						.getString(cursor
								.getColumnIndex("Name"));
				allnotegetset.setText(notename);

				long createtime = cursor
						.getLong(cursor
								.getColumnIndex("CreatedDatetime"));
				allnotegetset.setCreatedTime(createtime);

				isNoteFound = true;
			}

			cursor.close();

			if (isNoteFound) {
				String selectBook = "SELECT * FROM BookInformation WHERE UserId=?"
						+ " AND BookId=?" + " AND IsDeleted='false'";

				Cursor cursorBook = db.rawQuery(selectBook,
						new String[] { String.valueOf(sessionManager.getUserId()),
								String.valueOf(parentId) });

				if (cursorBook.moveToFirst()) {
					String bookid = cursorBook
							.getString(cursorBook
									.getColumnIndex("BookId"));
					allbookgetset.setId(bookid);

					String bookname = cursorBook
							.getString(cursorBook
									.getColumnIndex("Name"));
					allbookgetset.setText(bookname);

					String isShared = cursorBook
							.getString(cursorBook
									.getColumnIndex("IsShared"));
					if (isShared == null || isShared.length() == 0) {
						isShared = "false";
					}
					allbookgetset.setShared(isShared.equals("true"));

					long createtime = cursorBook
							.getLong(cursorBook
									.getColumnIndex("CreatedDatetime"));
					allbookgetset.setCreatedTime(createtime);
					isBookFound = true;
				}

				cursorBook.close();
			}

			db.close();

			if (isNoteFound && isBookFound) {

				sessionManager.saveCurrentBookId(allbookgetset.getId());
				sessionManager.saveCurrentBookName(allbookgetset.getText());
				// The shared flag goes both into the static NoteListFragment field and into the
				// intent, and the session gets the current book, note id, note name and note time
				// before the preview starts.
				NoteListFragment.isLyfeletShared = allbookgetset.isShared();

				sessionManager.saveCurrentNoteDetail(allnotegetset.getId(),
						allnotegetset.getText());

				sessionManager.saveCurrentNoteTime(allnotegetset
						.getCreatedTime());

				Intent intentNotePreview = new Intent(activity,
						NotePreviewActivity.class);

				intentNotePreview.putExtra("notePosition", 0);
				intentNotePreview.putExtra("isFromNoteCLick", true);

				intentNotePreview.putExtra("isLyfeletShared",
						NoteListFragment.isLyfeletShared);

				activity.startActivity(intentNotePreview);

				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				activity.finish();
			} else {
				showAlert("N");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Opens the image canvas gallery for an undeleted canvas owned by the session user with
	 * Permission '3'. If there is no match, the "C" alert is shown.
	 */
	private void redirectToCanvas(String id) {
		try {

			db = dbHandler.getWritableDatabase();

			boolean isFoundResult = false;
			String selectCanvas = "";

			selectCanvas = "SELECT * FROM Canvases WHERE UserId=?"
					+ " AND CanvasId=?"
					+ " AND IsDeleted='false'"
					+ " AND Permission='3'";
			

			Cursor cursorCanvas = db.rawQuery(selectCanvas,
					new String[] { String.valueOf(sessionManager.getUserId()),
							String.valueOf(id) });

			SearchGetSet allcanvasgetset = new SearchGetSet();

			if (cursorCanvas.moveToFirst()) {
				String canvasid = cursorCanvas
						.getString(cursorCanvas
								.getColumnIndex("CanvasId"));
				allcanvasgetset.setId(canvasid);

				String canvasname = cursorCanvas
						.getString(cursorCanvas
								.getColumnIndex("CanvasTitle"));
				allcanvasgetset.setText(canvasname);

				String isshared = cursorCanvas
						.getString(cursorCanvas
								.getColumnIndex("IsShared"));

				if (isshared == null || isshared.length() == 0) {
					isshared = "false";
				}

				allcanvasgetset.setShared(isshared.equals("true"));

				long createtime = cursorCanvas.getLong(cursorCanvas
						.getColumnIndex("CreatedDatetime"));
				allcanvasgetset.setCreatedTime(createtime);

				isFoundResult = true;

			}

			cursorCanvas.close();
			db.close();

			if (isFoundResult) {
				
				sessionManager.saveCurrentCanvasId(allcanvasgetset.getId());

				Intent intentImages = new Intent(activity,
						AllImageCanvasGalleryActivity.class);

				intentImages.putExtra("canvasid", allcanvasgetset.getId());
				intentImages.putExtra("tabpos", 2);
				intentImages.putExtra("gridItemPosition", 0);
				intentImages.putExtra("iscanvas", true);

				// A canvas titled "untitled", in any letter case, is flagged as untitled to the
				// gallery.
				if (allcanvasgetset.getText().equalsIgnoreCase("untitled")) {
					intentImages.putExtra("isUntitled", true);
				} else {
					intentImages.putExtra("isUntitled", false);
				}

				// The shared state goes through the static LyfeBucketUtils field, not through the
				// intent.
				LyfeBucketUtils.isCanvasShared = allcanvasgetset.isShared();

				intentImages.putExtra("isFromMyCanvases", true);
				intentImages.putExtra("canvastime",
						allcanvasgetset.getCreatedTime());
				intentImages.putExtra("bookname", allcanvasgetset.getText());

				activity.startActivity(intentImages);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				activity.finish();

			} else {
				showAlert("C");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Like redirectToCanvas on the Canvases table, but for Permission '2' (vid stations), and it
	 * opens the video gallery with isFromMyVidStation.
	 */
	private void redirectToVidstation(String id) {
		try {
			db = dbHandler.getWritableDatabase();

			boolean isFoundResult = false;
			String selectCanvas = "";

			// Permission '2' is what separates these rows from the image canvases that
			// redirectToCanvas queries with '3'.
			selectCanvas = "SELECT * FROM Canvases WHERE UserId=?"
					+ " AND CanvasId=?"
					+ " AND IsDeleted='false'"
					+ " AND Permission='2'";
			

			Cursor cursorCanvas = db.rawQuery(selectCanvas,
					new String[] { String.valueOf(sessionManager.getUserId()),
							String.valueOf(id) });

			SearchGetSet allcanvasgetset = new SearchGetSet();

			if (cursorCanvas.moveToFirst()) {
				String canvasid = cursorCanvas
						.getString(cursorCanvas
								.getColumnIndex("CanvasId"));
				allcanvasgetset.setId(canvasid);

				String canvasname = cursorCanvas
						.getString(cursorCanvas
								.getColumnIndex("CanvasTitle"));
				allcanvasgetset.setText(canvasname);

				String isshared = cursorCanvas
						.getString(cursorCanvas
								.getColumnIndex("IsShared"));

				if (isshared == null || isshared.length() == 0) {
					isshared = "false";
				}

				allcanvasgetset.setShared(isshared.equals("true"));

				long createtime = cursorCanvas.getLong(cursorCanvas
						.getColumnIndex("CreatedDatetime"));
				allcanvasgetset.setCreatedTime(createtime);

				isFoundResult = true;

			}

			cursorCanvas.close();

			db.close();

			if (isFoundResult) {
				
				// The same session canvas id is saved as for image canvases, so the two kinds
				// share that session slot.
				sessionManager.saveCurrentCanvasId(allcanvasgetset.getId());

				Intent intentImages = new Intent(activity,
						AllVideoLibraryGalleryActivity.class);

				intentImages.putExtra("canvasid", allcanvasgetset.getId());
				intentImages.putExtra("iscanvas", true);
				intentImages.putExtra("gridItemPosition", 0);
				intentImages.putExtra("tabpos", 2);

				if (allcanvasgetset.getText().equalsIgnoreCase("untitled")) {
					intentImages.putExtra("isUntitled", true);
				} else {
					intentImages.putExtra("isUntitled", false);
				}

				// The static field receives the shared state here too, replacing any value set by
				// an earlier canvas redirect.
				LyfeBucketUtils.isCanvasShared = allcanvasgetset.isShared();

				intentImages.putExtra("isFromMyVidStation", true);
				intentImages.putExtra("canvastime",
						allcanvasgetset.getCreatedTime());
				intentImages.putExtra("bookname", allcanvasgetset.getText());

				activity.startActivity(intentImages);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				activity.finish();

			} else {
				showAlert("V");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Builds a message from the type letter. "L", "N" and "C" have their own texts, and any other
	 * value, "V" included, gets the Vid Station text.
	 */
	private void showAlert(String type) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		String msg = "";

		if (type.equals("L")) {
			msg = "No Lyfelet found for this Notification.";
		} else if (type.equals("N")) {
			msg = "No Note found for this Notification.";
		} else if (type.equals("C")) {
			msg = "No Canvas found for this Notification.";
		} else {
			msg = "No Vid Station found for this Notification.";
		}

		alertDialogBuilder.setMessage(msg);
		
		alertDialogBuilder.setCancelable(true).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						dialog.cancel();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// Requested before show, since a window feature must be set before the dialog creates its
		// content.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();

	}

}
