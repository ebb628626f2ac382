/*
 * Shows the user's storage plan on one screen: the current plan size, the space used and the space
 * left, plus a list of four packages with the current one highlighted. It works in two chained
 * background steps. First, GetLocalDataLimit scans the local SQLite tables for items whose ids
 * carry the local-only prefixes and adds up the sizes of their files on disk. Then getServerData
 * fetches the server-side usage and the package list and fills the views. The ProgressDialog in pd
 * is shown by the first task and dismissed by the second, so the two must run in that order.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.pojo.CanvasGetSet;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.pojo.PackageGetSet;
import com.elvolor.lyfebucket.pojo.UnSyncListContent;
import com.elvolor.lyfebucket.services.Time;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the Package & Usage screen; onCreate starts the local scan only when a network
 * is available, and everything else follows from that task's completion.
 */
public class AppUsageActivity extends Activity {
	private Activity activity;
	private TextView textView;
	private ActionBar actionBar;
	private SessionManager sessionManager;
	private LinearLayout buttonBack, llLoading, llPackage1, llPackage2, llPackage3, llPackage4;
	private ImageView imgPackage1, imgPackage2, imgPackage3, imgPackage4;
	/**
	 * Shared between the two background tasks: created and shown in GetLocalDataLimit.onPreExecute
	 * and dismissed in getServerData's onPostExecute, so it stays up across both steps.
	 */
	private ProgressDialog pd = null;
	private TextView txtCurrentPackage, txtSpaceUsed, txtAvailableSpace, txtPackage1, txtPackage2, txtPackage3, txtPackage4, txtPackage1Price, txtPackage2Price, txtPackage3Price, txtPackage4Price;
	
	/**
	 * Inflates the layout, installs a custom action bar with a back button, then either starts the
	 * local usage scan or shows a network error dialog.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.package_and_usage);		

		// The view setup and the network check sit in separate try blocks, so a failure while
		// building the action bar still lets the scan or the error dialog run.
		try {
			activity = this;
			sessionManager = new SessionManager(activity);
			setupViews();

			// Hides the default home icon and title and replaces them with the actionbar_myprofile
			// layout stretched to full width, whose title text is overwritten here.
			actionBar = activity.getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			View customView = activity.getLayoutInflater().inflate(
					R.layout.actionbar_myprofile, null);
			textView = (TextView) customView
					.findViewById(R.id.textviewNoteTitle);
			textView.setText("Package & Usage");
			buttonBack = (LinearLayout) customView
					.findViewById(R.id.btnNoteBack);
			actionBar.setCustomView(customView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			actionBar.setDisplayShowCustomEnabled(true);

			// The custom back button finishes the activity with the same close animation used by
			// onBackPressed and the error paths.
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The usage figures need the server, so without a network no task starts and only the
		// dialog is shown.
		try {
			if(sessionManager.isNetworkAvailable()){
				GetLocalDataLimit getLocalDataLimit = new GetLocalDataLimit();
				getLocalDataLimit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
			} else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				alertDialogBuilder.setTitle("Network error!");
				alertDialogBuilder.setMessage("Internet connection is required to show Package & Usage of your Lyfebucket account.");
				// Because the dialog is cancelable and OK calls cancel, both the OK button and a
				// back press route through the cancel listener, which closes the screen.
				alertDialogBuilder.setCancelable(true)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
								activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Binds every view field from package_and_usage; it must run after setContentView, or
	 * findViewById has no layout to search.
	 */
	public void setupViews(){
		llLoading = (LinearLayout)findViewById(R.id.llLoading);
		llPackage1 = (LinearLayout)findViewById(R.id.llPackage1);
		llPackage2 = (LinearLayout)findViewById(R.id.llPackage2);
		llPackage3 = (LinearLayout)findViewById(R.id.llPackage3);
		llPackage4 = (LinearLayout)findViewById(R.id.llPackage4);
		imgPackage1 = (ImageView)findViewById(R.id.imgPackage1);
		imgPackage2 = (ImageView)findViewById(R.id.imgPackage2);
		imgPackage3 = (ImageView)findViewById(R.id.imgPackage3);
		imgPackage4 = (ImageView)findViewById(R.id.imgPackage4);
		txtCurrentPackage = (TextView)findViewById(R.id.txtCurrentPackage);
		txtSpaceUsed = (TextView)findViewById(R.id.txtSpaceUsed);
		txtAvailableSpace = (TextView)findViewById(R.id.txtAvailableSpace);
		txtPackage1 = (TextView)findViewById(R.id.txtPackage1);
		txtPackage2 = (TextView)findViewById(R.id.txtPackage2);
		txtPackage3 = (TextView)findViewById(R.id.txtPackage3);
		txtPackage4 = (TextView)findViewById(R.id.txtPackage4);
		txtPackage1Price = (TextView)findViewById(R.id.txtPackage1Price);
		txtPackage2Price = (TextView)findViewById(R.id.txtPackage2Price);
		txtPackage3Price = (TextView)findViewById(R.id.txtPackage3Price);
		txtPackage4Price = (TextView)findViewById(R.id.txtPackage4Price);
	}

	/**
	 * Starts the second background step; totalDataSizeLocal is the byte total from
	 * GetLocalDataLimit and is added to the server's usage figure before display.
	 */
	private void getServerData(final double totalDataSizeLocal){
		new AsyncTask<Void, Void, Void>() {
			private AllWebServiceReader aws = null;
			// Both statuses start as "fail", so any exception before a status is parsed leads
			// onPostExecute to the failure branch, which closes the screen for the usage call and
			// skips the package rows for the package call.
			private String status = "fail", statusAllPkg = "fail";
			private double totalDataSizeUsed = 0.0, totalCompressedUsage = 0.0, packageLimitInBytes = 0.0;
			private int currentPackageId = 1;
			private ArrayList<PackageGetSet> listPackages = new ArrayList<PackageGetSet>();
			protected void onPreExecute(){
				aws = new AllWebServiceReader();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					//Get total usage and current limit of this user
					String response = aws.ReadService(LyfeBucketUtils.CHECK_DATA_LIMIT + sessionManager.getUserId());
					Log.e("Total Usage data response", "" + response);

					// getString, getDouble and getInt throw JSONException when a key is missing,
					// which skips all later parsing, including the package request below.
					JSONObject jsonObject = new JSONObject(response);
					status = jsonObject.getString("status");
					totalDataSizeUsed = jsonObject.getDouble("totalUsage");
					totalCompressedUsage = jsonObject.getDouble("totalCompressedUsage");
					packageLimitInBytes = jsonObject.getDouble("packageLimitInBytes");
					currentPackageId = jsonObject.getInt("currentPackageId");
					//Get all available packages limit 
					String getAllPkgResponse = aws.ReadService(LyfeBucketUtils.GET_ALL_PACKAGES + sessionManager.getUserId());
					Log.e("getAllPackage data response", "" + getAllPkgResponse);
					// The package list is requested only after the usage response parsed fully,
					// and its status is tracked separately in statusAllPkg.
					JSONObject jsonObjectAll = new JSONObject(getAllPkgResponse);
					statusAllPkg = jsonObjectAll.getString("status");

					// Packages are kept in response order; onPostExecute maps list positions 0 to
					// 3 onto the four on-screen rows, so the server order decides which row shows
					// which package.
					JSONArray jsonArray = jsonObjectAll.getJSONArray("Packages");
					for(int j=0; j<jsonArray.length();j++){
						PackageGetSet packageGetSet = new PackageGetSet();
						JSONObject jsonObjectSub = jsonArray.getJSONObject(j);
						packageGetSet.setDuration(jsonObjectSub.getString("Duration"));
						packageGetSet.setDurationDetail(jsonObjectSub.getString("DurationDetail"));
						packageGetSet.setPackageId(jsonObjectSub.getInt("PackageId"));
						packageGetSet.setPackageName(jsonObjectSub.getString("PackageName"));
						// A price of exactly "0" becomes "Free"; any other value, such as "99", is
						// kept as the raw string.
						String price = jsonObjectSub.getString("Price");
						if(price != null && price.equals("0"))
							price = "Free";
						packageGetSet.setPrice(price);
						// StorageSize is shown with " GB" appended without conversion, for example
						// "5" becomes "5 GB".
						String storageSize = jsonObjectSub.getString("StorageSize");
						packageGetSet.setStorageSize(storageSize + " GB");

						listPackages.add(packageGetSet);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Ends the progress dialog opened by GetLocalDataLimit, whatever the outcome of
				// the server calls.
				try{
					if(pd != null)
						pd.dismiss();
				} catch(Exception e){
					e.printStackTrace();
				}

				try {
					// On success the server's usage alone is stored in the session, and the screen
					// shows the server usage plus local usage.
					if(status.equalsIgnoreCase("Success")){
						sessionManager.setServerDataLimit((float) totalDataSizeUsed);

						// All values are truncated to whole bytes. For example, limit 5368709120,
						// server use 1000000000 and local 200000000 give totalUsed 1200000000 and
						// available 4168709120; if usage exceeds the limit, available becomes
						// negative.
						long currentPkg = (long) packageLimitInBytes;
						long totalUsed = (long) (totalDataSizeUsed + totalDataSizeLocal);
						long available = currentPkg - totalUsed;
						txtCurrentPackage.setText("" + LyfeBucketUtils.bytesToHuman(currentPkg));
						txtSpaceUsed.setText("" + LyfeBucketUtils.bytesToHuman(totalUsed));
						txtAvailableSpace.setText("" + LyfeBucketUtils.bytesToHuman(available));
						llLoading.setVisibility(View.GONE);

						// The package rows are filled only when the second request also succeeded;
						// otherwise the usage figures stay visible and the rows keep their layout
						// defaults.
						if(statusAllPkg.equalsIgnoreCase("Success")){
							try{
								// Highlights the row for the server's currentPackageId by giving
								// it a background color and showing its marker image.
								switch(currentPackageId){
								case 1:
									llPackage1.setBackgroundColor(Color.parseColor("#DCDCDC"));
									imgPackage1.setVisibility(View.VISIBLE);
									break;
								case 2:
									llPackage2.setBackgroundColor(Color.parseColor("#DCDCDC"));
									imgPackage2.setVisibility(View.VISIBLE);
									break;
								case 3:
									llPackage3.setBackgroundColor(Color.parseColor("#DCDCDC"));
									imgPackage3.setVisibility(View.VISIBLE);
									break;
								case 4:
									llPackage4.setBackgroundColor(Color.parseColor("#DCDCDC"));
									imgPackage4.setVisibility(View.VISIBLE);
									break;
								// Any id outside 1 to 4, for example 0 or 5, highlights the first
								// row.
								default:
									llPackage1.setBackgroundColor(Color.parseColor("#DCDCDC"));
									imgPackage1.setVisibility(View.VISIBLE);
									break;
								}

								// All four items are read before any text is set; with fewer than
								// four packages, get throws here, the inner catch handles it, and
								// the highlight applied above remains while no row text changes.
								PackageGetSet package1 = listPackages.get(0);
								PackageGetSet package2 = listPackages.get(1);
								PackageGetSet package3 = listPackages.get(2);
								PackageGetSet package4 = listPackages.get(3);

								// The first row shows its price alone, so a "Free" price is not
								// followed by a currency symbol or duration.
								txtPackage1.setText("" + package1.getStorageSize());
								txtPackage1Price.setText("" + package1.getPrice());
								txtPackage2.setText("" + package2.getStorageSize());
								// Rows 2 to 4 show the rs_symbol string, the price and " per "
								// followed by DurationDetail, for example symbol, "99", " per ",
								// "month".
								txtPackage2Price.setText("" + activity.getResources().getString(R.string.rs_symbol) + " " + package2.getPrice() + " per " + package2.getDurationDetail());
								txtPackage3.setText("" + package3.getStorageSize());
								txtPackage3Price.setText("" + activity.getResources().getString(R.string.rs_symbol) + " " + package3.getPrice() + " per " + package3.getDurationDetail());
								txtPackage4.setText("" + package4.getStorageSize());
								txtPackage4Price.setText("" + activity.getResources().getString(R.string.rs_symbol) + " " + package4.getPrice() + " per " + package4.getDurationDetail());
							} catch(Exception e){
								e.printStackTrace();
							}
						}
					} else{
						// When the usage call did not report Success, the screen closes instead of
						// showing partial figures.
						llLoading.setVisibility(View.VISIBLE);
						finish();
						activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
	}

	/**
	 * First background step: totals the bytes of files belonging to local items, meaning rows
	 * whose ids start with "book", "note", "canvas", "file" or "bucket", and passes the total to
	 * getServerData. It also builds lists of those items, and these lists are kept only within
	 * this task.
	 */
	private class GetLocalDataLimit extends AsyncTask<Void, Void, Void>{
		private ArrayList<NoteGetSet> noteList;
		private ArrayList<CanvasGetSet> canvasList, vidstationList;
		private ArrayList<BucketGetSet> bucketList;
		private ArrayList<AllBookGetSet> bookList;
		private ArrayList<UnSyncListContent> noteContentList, canvasContentlist, vidStationContentlist;
		/**
		 * Running byte total, added to by every file found on disk; a missing file adds nothing.
		 */
		private double totalDataSizeUsed = 0.0;
		private SQLiteDatabase db;
		private DatabaseHandler dbHandler;
		/**
		 * Every cursor from rawQuery is registered here, so the finally block can close any cursor
		 * still open after an exception skips its explicit close.
		 */
		private ArrayList<Cursor> openCursors = new ArrayList<Cursor>();

		/**
		 * Returns its argument unchanged after recording it, so it can wrap rawQuery calls inline.
		 */
		private Cursor track(Cursor cursor) {
			openCursors.add(cursor);
			return cursor;
		}
		/**
		 * Runs on the main thread before the scan, so the list setup and the progress dialog exist
		 * before doInBackground touches them.
		 */
		@Override
		protected void onPreExecute() {
			dbHandler = new DatabaseHandler(activity);
			bucketList = new ArrayList<BucketGetSet>();
			bookList = new ArrayList<AllBookGetSet>();
			noteList = new ArrayList<NoteGetSet>();
			canvasList = new ArrayList<CanvasGetSet>();
			vidstationList = new ArrayList<CanvasGetSet>();
			noteContentList = new ArrayList<UnSyncListContent>();
			canvasContentlist = new ArrayList<UnSyncListContent>();
			vidStationContentlist = new ArrayList<UnSyncListContent>();

			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Fetching app usage...");
				pd.setCancelable(false);
				pd.show();
			} catch(Exception e){
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		/**
		 * Scans books, notes, canvases, vidstations and buckets in that order on a worker thread.
		 * Any exception, such as NumberFormatException from a timestamp or NullPointerException
		 * from a null column, stops the scan, but the bytes counted so far are still reported.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				//Get all book data in db
				db = dbHandler.getReadableDatabase();

				// Only this user's non-deleted books are read; the user id is bound as a parameter
				// instead of being concatenated.
				String selectQueryBook = "" + "SELECT * FROM BookInformation"
						+ " WHERE UserId=?"
						+ " AND " + "IsDeleted='false'";
				Cursor cursorBook = track(db.rawQuery(selectQueryBook, new String[] { String.valueOf(sessionManager.getUserId()) }));
				if (cursorBook.moveToFirst()) {
					do {
						String id = cursorBook.getString(cursorBook.getColumnIndex("BookId"));
						String isShared = cursorBook.getString(cursorBook.getColumnIndex("IsShared"));
						// A null or empty IsShared counts as "false", and only the exact value
						// "true" marks a book as shared; shared books are skipped entirely.
						if (isShared == null || isShared.length() == 0)
							isShared = "false";
						boolean isSharedFlag;
						if (isShared.equals("true"))
							isSharedFlag = true;
						else
							isSharedFlag = false;

						// Only ids longer than four characters that start with "book",
						// case-insensitively, are counted; for example "book17" qualifies, while
						// "book" alone or "1234" does not.
						if (!isSharedFlag) {
							if (id.length() > 4
									&& id.substring(0, 4)
									.equalsIgnoreCase(
											"book")) {
								String name = cursorBook.getString(cursorBook.getColumnIndex("Name"));
								AllBookGetSet allbookgetsetDB = new AllBookGetSet();
								String desc = cursorBook.getString(cursorBook.getColumnIndex("Desc"));
								String coverImage = cursorBook.getString(cursorBook.getColumnIndex("BookCoverImage"));
								// For a book, only its cover image in the app's internal files
								// directory is sized.
								try {
									File file = new File(
											"" + activity.getFilesDir()
											+ "/"
											+ coverImage);
									if(file != null && file.exists())
										totalDataSizeUsed += (double) file.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								String cr = cursorBook.getString(cursorBook.getColumnIndex("CreatedDatetime"));
								String up = cursorBook.getString(cursorBook.getColumnIndex("LastUpdatedDatetime"));
								String fup = cursorBook.getString(cursorBook.getColumnIndex("ContentUpdatedTime"));

								// Empty timestamps become "0" so parseLong succeeds; a null value
								// would make equals throw and end the scan.
								if(cr.equals(""))
									cr = "0";
								long createdDate = Long.parseLong(cr);
								if(up.equals(""))
									up = "0";
								long updatedDate = Long.parseLong(up);
								if(fup.equals(""))
									fup = "0";
								long fileupdateDate = Long.parseLong(fup);

								allbookgetsetDB.setMyBookId(id);
								allbookgetsetDB.setBookCoverImage(coverImage);
								allbookgetsetDB.setMyBookName(name);
								allbookgetsetDB.setMybookDesc(desc);
								allbookgetsetDB.setUpdatedDate(updatedDate);
								allbookgetsetDB.setCreatedDate(createdDate);
								allbookgetsetDB.setFileupadateDate(fileupdateDate);

								bookList.add(allbookgetsetDB);
							}
						}
					} while (cursorBook.moveToNext());
				}
				// Closed explicitly once the loop ends, and the finally block skips it because
				// isClosed is then true.
				cursorBook.close();
				//Get all note data in db
				String selectQueryNote = "" + "SELECT * FROM NoteInformation"
						+ " WHERE IsDeleted='false'";
				// Unlike the book query, this one filters only on IsDeleted.
				Cursor cursorNote = track(db.rawQuery(selectQueryNote, null));

				if (cursorNote.moveToFirst()) {
					do {
						boolean isNoteSync, isHaveUnsyncContents;
						String id = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));
						String parentid = cursorNote.getString(cursorNote.getColumnIndex("BookId"));
						// A note counts as unsynced when its id is longer than four characters and
						// starts with "note"; for example "note5" gives false for isNoteSync.
						if(id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("note"))
							isNoteSync = false;
						else 
							isNoteSync = true;

						String name = cursorNote.getString(cursorNote.getColumnIndex("Name"));

						//Check any unsyced content inside the note
						String selectQueryContent = "" + "SELECT * FROM NoteContent"
								+ " WHERE IsDeleted = 'false' AND NoteContentId LIKE 'note%' AND NoteId=?";
						// For each note, a second query finds content rows whose NoteContentId
						// starts with "note"; this runs whether or not the note itself is
						// unsynced.
						Cursor cursorContent = track(db.rawQuery(selectQueryContent, new String[] { id }));
						// Any matching content marks the note as holding unsynced contents, even
						// when the note id itself looks synced.
						if(cursorContent.getCount() > 0){
							isHaveUnsyncContents = true;
							if (cursorContent.moveToFirst()) {
								do {
									UnSyncListContent content = new UnSyncListContent();
									String contentid = cursorContent.getString(cursorContent.getColumnIndex("NoteContentId"));
									String parentnoteid = cursorContent.getString(cursorContent.getColumnIndex("NoteId"));
									String caption = cursorContent.getString(cursorContent.getColumnIndex("Title"));
									String desc = cursorContent.getString(cursorContent.getColumnIndex("Desc"));
									String filename = cursorContent.getString(cursorContent.getColumnIndex("Filename"));
									String filetype = cursorContent.getString(cursorContent.getColumnIndex("Filetype"));
									String up = cursorContent.getString(cursorContent.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorContent.getString(cursorContent.getColumnIndex("CreatedDatetime"));
									String fup = cursorContent.getString(cursorContent.getColumnIndex("ContentUpdatedTime"));

									if(desc == null)
										desc = "";
									if(caption == null)
										caption = "";

									// The file location depends on type: image and canvas files
									// are in the internal files directory, video, audio or
									// audio_record and file types are in their own folders under
									// external storage, and any other type adds no bytes.
									if(filetype.equals("image") || filetype.equals("canvas")){
										try {
											File file = new File("" + activity.getFilesDir() + "/" + filename);
											if(file != null && file.exists())
												totalDataSizeUsed += (double) file.length();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if(filetype.equals("video")){
										try {
											File file = new File("" + Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/" + filename);
											if(file != null && file.exists())
												totalDataSizeUsed += (double) file.length();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if(filetype.equals("audio") || filetype.equals("audio_record")){
										try {
											File file = new File("" + Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketAudios/" + filename);
											if(file != null && file.exists())
												totalDataSizeUsed += (double) file.length();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if(filetype.equals("file")){
										try {
											File file = new File("" + Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketFiles/" + filename);
											if(file != null && file.exists())
												totalDataSizeUsed += (double) file.length();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									if(cr.equals(""))
										cr = "0";
									long createdDate = Long.parseLong(cr);
									if(up.equals(""))
										up = "0";
									long updatedDate = Long.parseLong(up);
									if(fup.equals(""))
										fup = "0";
									long fileupdateDate = Long.parseLong(fup);

									content.setContentId(contentid);
									content.setParentId(parentnoteid);
									content.setDesc(desc);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time.convertDateToString(createdDate));
									content.setUpdatedDate(Time.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time.convertDateToString(fileupdateDate));
									noteContentList.add(content);
								} while(cursorContent.moveToNext());
							}
						} else 
							isHaveUnsyncContents = false;
						cursorContent.close();
						// A note is added when it is unsynced itself or holds unsynced contents;
						// its own cover image is not sized, only its content files above.
						if(!isNoteSync || isHaveUnsyncContents){
							NoteGetSet notegetsetDB = new NoteGetSet();
							String desc = cursorNote.getString(cursorNote.getColumnIndex("Desc"));
							String coverImage = cursorNote.getString(cursorNote.getColumnIndex("NoteCoverImage"));
							String up = cursorNote.getString(cursorNote.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorNote.getString(cursorNote.getColumnIndex("CreatedDatetime"));
							String fup = cursorNote.getString(cursorNote.getColumnIndex("ContentUpdatedTime"));

							if(cr.equals(""))
								cr = "0";
							long createdDate = Long.parseLong(cr);
							if(up.equals(""))
								up = "0";
							long updatedDate = Long.parseLong(up);
							if(fup.equals(""))
								fup = "0";
							long fileupdateDate = Long.parseLong(fup);

							notegetsetDB.setNoteId(id);
							notegetsetDB.setNoteName(name);
							notegetsetDB.setCreatedDate(createdDate);
							notegetsetDB.setNoteDesc(desc);
							notegetsetDB.setBookId(parentid);
							notegetsetDB.setNoteCoverImage(coverImage);
							notegetsetDB.setUpdatedDate(updatedDate);
							notegetsetDB.setFileupadateDate(fileupdateDate);

							noteList.add(notegetsetDB);
						}
					} while (cursorNote.moveToNext());
				}
				cursorNote.close();
				//Get all canvas data in db
				String selectQueryCanvas = "" + "SELECT * FROM Canvases"
						+ " WHERE IsDeleted='false'" + " AND UserId=?"
						+ " AND " + "Permission='3'";
				// Rows in Canvases with Permission '3' are treated as canvases here; the
				// vidstation pass below reads the same table with Permission '2'.
				Cursor cursorCanvas = track(db.rawQuery(selectQueryCanvas, new String[] { String.valueOf(sessionManager.getUserId()) }));
				if (cursorCanvas.moveToFirst()) {
					do {
						boolean isCanvasSync, isHaveUnsyncContents;
						String id = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasId"));
						String isShared = cursorCanvas.getString(cursorCanvas.getColumnIndex("IsShared"));
						if(isShared != null && isShared.length() == 0){
						}

						// The canvas prefix check needs more than six characters, so an id exactly
						// equal to "canvas" counts as synced.
						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas"))
							isCanvasSync = false;
						else 
							isCanvasSync = true;

						String title = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasTitle"));
						//Check any unsyced images inside the canvas
						String selectQueryImages = "" + "SELECT * FROM CanvasFiles"
								+ " WHERE FileType = 'image' AND IsDeleted = 'false'"
								+ " AND CanvasId = ? AND CanvasFileId LIKE 'file%'";
						// Only image files whose CanvasFileId starts with "file" are treated as
						// unsynced canvas contents, and each one's size comes from the internal
						// files directory.
						Cursor cursorImage = track(db.rawQuery(selectQueryImages, new String[] { id }));
						if(cursorImage.getCount() > 0){
							isHaveUnsyncContents = true;
							if (cursorImage.moveToFirst()) {
								do{
									UnSyncListContent content = new UnSyncListContent();
									String contentid = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
									String canvasId = cursorImage.getString(cursorImage.getColumnIndex("CanvasId"));
									String caption = cursorImage.getString(cursorImage.getColumnIndex("Title"));
									String filename = cursorImage.getString(cursorImage.getColumnIndex("FileName"));

									try {
										File file = new File("" + activity.getFilesDir()
												+ "/" + filename);
										if(file != null && file.exists())
											totalDataSizeUsed += (double) file.length();
									} catch (Exception e) {
										e.printStackTrace();
									}

									String filetype = cursorImage.getString(cursorImage.getColumnIndex("FileType"));

									if(caption == null || caption.equals("null"))
										caption = "";

									String up = cursorImage.getString(cursorImage.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorImage.getString(cursorImage.getColumnIndex("CreatedDatetime"));
									String fup = cursorImage.getString(cursorImage.getColumnIndex("ContentUpdatedTime"));

									if(cr.equals(""))
										cr = "0";
									long createdDate = Long.parseLong(cr);
									if(up.equals(""))
										up = "0";
									long updatedDate = Long.parseLong(up);
									if(fup.equals(""))
										fup = "0";
									long fileupdatedDate = Long.parseLong(fup);

									content.setContentId(contentid);
									content.setParentId(canvasId);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time.convertDateToString(createdDate));
									content.setUpdatedDate(Time.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time.convertDateToString(fileupdatedDate));
									canvasContentlist.add(content);
								} while((cursorImage.moveToNext()));
							}
						} else 
							isHaveUnsyncContents = false;
						cursorImage.close();
						// The canvas cover is sized only when the canvas is unsynced or has
						// unsynced images, so a synced canvas with no pending images adds nothing.
						if(!isCanvasSync || isHaveUnsyncContents){
							CanvasGetSet canvasgetsetDB = new CanvasGetSet();
							String coverImage = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasCoverImage"));
							try {
								File file = new File("" + activity.getFilesDir() + "/" + coverImage);
								if(file != null && file.exists())
									totalDataSizeUsed += (double) file.length();
							} catch (Exception e) {
								e.printStackTrace();
							}
							String up = cursorCanvas.getString(cursorCanvas.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorCanvas.getString(cursorCanvas.getColumnIndex("CreatedDatetime"));

							if(cr.equals(""))
								cr = "0";
							long createdDate = Long.parseLong(cr);
							if(up.equals(""))
								up = "0";
							long updatedDate = Long.parseLong(up);

							if(coverImage == null)
								coverImage = "";

							canvasgetsetDB.setCanvasId(id);
							canvasgetsetDB.setCanvasTitle(title);
							canvasgetsetDB.setCreatedDate(createdDate);
							canvasgetsetDB.setCoverImage(coverImage);
							canvasgetsetDB.setUpdatedDate(updatedDate);

							canvasList.add(canvasgetsetDB);
						}
					} while (cursorCanvas.moveToNext());
				}
				cursorCanvas.close();

				//Get all vidstation data in db
				String selectQueryVid = "" + "SELECT * FROM Canvases"
						+ " WHERE IsDeleted='false'" + " AND UserId=?"
						+ " AND " + "Permission='2'";
				// Same pass as the canvas loop, but over Permission '2' rows and their video
				// files.
				Cursor cursorVid = track(db.rawQuery(selectQueryVid, new String[] { String.valueOf(sessionManager.getUserId()) }));
				if (cursorVid.moveToFirst()) {
					do {						
						boolean isVidstationSync, isHaveUnsyncContents;
						String id = cursorVid.getString(cursorVid.getColumnIndex("CanvasId"));
						String isShared = cursorVid.getString(cursorVid.getColumnIndex("IsShared"));
						if(isShared != null && isShared.length() == 0){
						}

						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas"))
							isVidstationSync = false;
						else 
							isVidstationSync = true;

						String title = cursorVid.getString(cursorVid.getColumnIndex("CanvasTitle"));
						//Check any unsyced video inside the vidstation
						String selectQueryImages = "" + "SELECT * FROM CanvasFiles"
								+ " WHERE FileType = 'video' AND IsDeleted = 'false'"
								+ " AND CanvasId = ? AND CanvasFileId LIKE 'file%'";
						// Selects video files with ids starting "file" for this vidstation; the
						// variable names are reused from the canvas pass.
						Cursor cursorImage = track(db.rawQuery(selectQueryImages, new String[] { id }));
						if(cursorImage.getCount() > 0){
							isHaveUnsyncContents = true;
							if (cursorImage.moveToFirst()) {
								do{
									UnSyncListContent content = new UnSyncListContent();
									String contentid = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
									String canvasId = cursorImage.getString(cursorImage.getColumnIndex("CanvasId"));
									String caption = cursorImage.getString(cursorImage.getColumnIndex("Title"));
									String filename = cursorImage.getString(cursorImage.getColumnIndex("FileName"));

									try {
										// Video sizes are read from the external LyfeBucketVideos
										// folder, unlike canvas images, which come from internal
										// storage.
										File file = new File("" + Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/" + filename);
										if(file != null && file.exists())
											totalDataSizeUsed += (double) file.length();
									} catch (Exception e) {
										e.printStackTrace();
									}

									String filetype = cursorImage.getString(cursorImage.getColumnIndex("FileType"));

									if(caption == null || caption.equals("null"))
										caption = "";

									String up = cursorImage.getString(cursorImage.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorImage.getString(cursorImage.getColumnIndex("CreatedDatetime"));
									String fup = cursorImage.getString(cursorImage.getColumnIndex("ContentUpdatedTime"));

									if(cr.equals(""))
										cr = "0";
									long createdDate = Long.parseLong(cr);
									if(up.equals(""))
										up = "0";
									long updatedDate = Long.parseLong(up);
									if(fup.equals(""))
										fup = "0";
									long fileupdatedDate = Long.parseLong(fup);

									content.setContentId(contentid);
									content.setParentId(canvasId);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time.convertDateToString(createdDate));
									content.setUpdatedDate(Time.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time.convertDateToString(fileupdatedDate));
									vidStationContentlist.add(content);
								} while((cursorImage.moveToNext()));
							}
						} else 
							isHaveUnsyncContents = false;
						cursorImage.close();
						// As with canvases, the cover image in internal storage is counted only
						// for an unsynced vidstation or one with unsynced videos.
						if(!isVidstationSync || isHaveUnsyncContents){
							CanvasGetSet canvasgetsetDB = new CanvasGetSet();
							String coverImage = cursorVid.getString(cursorVid.getColumnIndex("CanvasCoverImage"));
							try {
								File file = new File("" + activity.getFilesDir() + "/" + coverImage);
								if(file != null && file.exists())
									totalDataSizeUsed += (double) file.length();
							} catch (Exception e) {
								e.printStackTrace();
							}
							String up = cursorVid.getString(cursorVid.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorVid.getString(cursorVid.getColumnIndex("CreatedDatetime"));

							if(cr.equals(""))
								cr = "0";
							long createdDate = Long.parseLong(cr);
							if(up.equals(""))
								up = "0";
							long updatedDate = Long.parseLong(up);

							if(coverImage == null)
								coverImage = "";

							canvasgetsetDB.setCanvasId(id);
							canvasgetsetDB.setCanvasTitle(title);
							canvasgetsetDB.setCreatedDate(createdDate);
							canvasgetsetDB.setCoverImage(coverImage);
							canvasgetsetDB.setUpdatedDate(updatedDate);

							vidstationList.add(canvasgetsetDB);
						}
					} while (cursorVid.moveToNext());
				}
				cursorVid.close();

				//Get all bucket data in db
				String selectBucketQuery = "" + "SELECT * FROM BucketList"
						+ " WHERE UserId=?";
				// Buckets are read for this user without an IsDeleted filter; the id prefix check
				// below decides which ones count.
				Cursor cursorBucket = track(db.rawQuery(
						selectBucketQuery, new String[] { String.valueOf(sessionManager.getUserId()) }));
				if (cursorBucket.moveToFirst()) {
					do {
						String id = cursorBucket.getString(cursorBucket.getColumnIndex("BucketId"));
						// Only ids longer than six characters that start with "bucket" are
						// counted; their cover image is the only file sized.
						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("bucket")){
							String name = cursorBucket.getString(cursorBucket.getColumnIndex("Name"));
							BucketGetSet bucketgetsetDB = new BucketGetSet();

							String createLyfelet = cursorBucket.getString(cursorBucket.getColumnIndex("AddLyfelet"));
							// Null, empty or the literal text "null" all become "false".
							if (createLyfelet == null || createLyfelet.equals("null") || createLyfelet.length() == 0)
								createLyfelet = "false";
							bucketgetsetDB.setCreateLyfelet(createLyfelet);

							String desc = cursorBucket.getString(cursorBucket.getColumnIndex("Desc"));
							String isDone = cursorBucket.getString(cursorBucket.getColumnIndex("IsDone"));
							String coverImage = cursorBucket.getString(cursorBucket.getColumnIndex("BucketCoverImage"));
							try {
								File file = new File("" + activity.getFilesDir() + "/" + coverImage);
								if(file != null && file.exists())
									totalDataSizeUsed += (double) file.length();
							} catch (Exception e) {
								e.printStackTrace();
							}
							String cr = cursorBucket.getString(cursorBucket.getColumnIndex("CreatedDatetime"));
							String cm = cursorBucket.getString(cursorBucket.getColumnIndex("CompletedDatetime"));
							String up = cursorBucket.getString(cursorBucket.getColumnIndex("LastUpdatedDatetime"));
							String fup = cursorBucket.getString(cursorBucket.getColumnIndex("ContentUpdatedTime"));

							if(cr.equals(""))
								cr = "0";
							long createdDate = Long.parseLong(cr);
							if(cm.equals(""))
								cm = "0";
							long completedDate = Long.parseLong(cm);
							if(up.equals(""))
								up = "0";
							long updatedDate = Long.parseLong(up);
							if(fup.equals(""))
								fup = "0";
							long fileupdateDate = Long.parseLong(fup);

							// Database values stored as the literal text "null" are treated the
							// same as SQL NULL for the description and done flag.
							if(desc == null || desc.equals("null"))
								desc = "";

							if(isDone == null || isDone.equals("null"))
								isDone = "false";

							bucketgetsetDB.setBucketId(id);
							bucketgetsetDB.setCoverImage(coverImage);
							bucketgetsetDB.setBucketName(name);
							bucketgetsetDB.setIsDone(isDone);
							bucketgetsetDB.setBucketDesc(desc);
							bucketgetsetDB.setUpdatedDate(updatedDate);
							bucketgetsetDB.setCreatedDate(createdDate);
							bucketgetsetDB.setCompletedDate(completedDate);
							bucketgetsetDB.setFileupadateDate(fileupdateDate);

							bucketList.add(bucketgetsetDB);
						}
					} while (cursorBucket.moveToNext());
				}
				cursorBucket.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Returning from the catch still runs the finally block and still leads to
				// onPostExecute with the partial total.
				return null;
			} finally {
				// Closes any registered cursor left open, for example the inner content cursor
				// when a parse error struck mid-loop, then clears the list so nothing stays
				// referenced.
				for (Cursor cursor : openCursors)
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				openCursors.clear();
				// The database from getReadableDatabase is closed here on both success and failure
				// paths.
				if (db != null && db.isOpen())
					db.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// Stores the local byte total in the session as a float.
				float limit = (float) totalDataSizeUsed;
				Log.e("LOCAL DATA LIMIT", "in bytes = " + totalDataSizeUsed + " & in human readable = " + LyfeBucketUtils.bytesToHuman((long) totalDataSizeUsed));
				sessionManager.setLocalDataLimit(limit);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Starts the server step in every case, even if the session write above failed,
			// passing the full double total.
			getServerData(totalDataSizeUsed);
		}
	}

	/**
	 * Back navigation uses the same close animation as the custom back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			finish();
			activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
