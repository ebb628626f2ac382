/*
 * Lists the signed-in user's books that hold at least one undeleted video, as a two-column grid of
 * tiles. A background query builds one entry per book with its video paths, video count, dates and
 * cover file. The list is then sorted newest-update first and handed to ImageAdapter. Each tile
 * shows the cover through Picasso, or else a thumbnail of the book's first video made by
 * BitmapWorkerTask. Tapping a tile opens the video gallery and finishes the host activity. A long
 * press offers edit, delete and details dialogs, and a finished delete reloads the whole list from
 * the database.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.lyfebucket.AllVideoAlbumActivity;
import com.elvolor.lyfebucket.AllVideoLibraryGalleryActivity;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketNotificationUtils;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LyfeletVidstationFragment extends Fragment {

	/**
	 * Holds the most recently created thumbnail task; each getView call overwrites it, so it only
	 * ever points at the last bound row's task.
	 */
	private BitmapWorkerTask bitmapWorkerTask;
	private Activity activity;
	private GridView gridview;
	/**
	 * Static list that the adapter and the delete task both index by grid position; it is replaced
	 * after every reload, so a position is only meaningful against the current load.
	 */
	private static ArrayList<AllBookGetSet> listAllBook;
	private ImageAdapter imageAdapter;
	/**
	 * Static session, read by the background query and the delete task for the user id and network
	 * state.
	 */
	private static SessionManager sessionManager;
	private DatabaseHandler dbHandler;
	/**
	 * Shared database handle; the loader, title edit and delete paths each reassign it with a
	 * fresh readable or writable database before use.
	 */
	private SQLiteDatabase db;
	private AllWebServiceReader aws;
	/**
	 * Progress dialog shown while a delete runs; it is kept as a field so onPostExecute can
	 * dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * Static flag passed to LyfeBucketNotificationUtils and set once a notification fetch has been
	 * started, so it carries over to later fragment instances in the same process.
	 */
	static boolean isNotifLoad = false;

	/**
	 * Inflates the grid, sets two columns and equal spacing, and starts the background load; the
	 * grid stays empty until that load's onPostExecute sets an adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lyfeletcanvases, container,
				false);
		activity = getActivity();
		aws = new AllWebServiceReader();
		gridview = (GridView) view.findViewById(R.id.gridview_LyfeletCanvases);
		gridview.setNumColumns(2);
		int dpValue = 2; // margin in dips
        float d = activity.getResources().getDisplayMetrics().density;
        // Converts 2 dp to pixels; at a density of 1.5 this gives (int) 3.0 = 3 px, and at 2.0 it
        // gives 4 px.
        int margin = (int)(dpValue * d); // margin in pixels

		gridview.setHorizontalSpacing(margin);
		gridview.setVerticalSpacing(margin);

		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		asynctaskGetAllBookFromDB();
		// Any touch on the grid closes the host activity's "more" popup and resets its button and
		// flag; it returns false so scrolling and item clicks still reach the grid.
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// These are static members of the host activity; the catch keeps a touch from
				// crashing if they are not set up.
				try {
					AllVideoAlbumActivity.llPopup.setVisibility(View.GONE);
					AllVideoAlbumActivity.btnMore
							.setBackgroundResource(R.drawable.more);
					AllVideoAlbumActivity.isMoreClicked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Loads and displays the user's video books off the main thread; it is also called again after
	 * each delete to rebuild the list and adapter from scratch.
	 */
	private void asynctaskGetAllBookFromDB() {
		new AsyncTask<String, Void, ArrayList<AllBookGetSet>>() {
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected ArrayList<AllBookGetSet> doInBackground(String... arg0) {
				// A local list, separate from the static field of the same name; the field is only
				// replaced in onPostExecute, on the main thread.
				ArrayList<AllBookGetSet> listAllBook = new ArrayList<AllBookGetSet>();
				db = dbHandler.getReadableDatabase();
				// IsDeleted is kept as text, so only rows whose value is exactly the string
				// 'false' are returned.
				String selectQuery = "SELECT * FROM BookInformation WHERE UserId=?"
						+ " AND IsDeleted='false'";
				Cursor cursor = db.rawQuery(selectQuery,
						new String[] { String.valueOf(sessionManager.getUserId()) });
				if (cursor.moveToFirst()) {
					do {
						AllBookGetSet allbookgetset = new AllBookGetSet();
						String id = cursor.getString(cursor
								.getColumnIndex("BookId"));
						String isShared = cursor.getString(cursor
								.getColumnIndex("IsShared"));
						// Runs a second query per book, so a user with N books costs N + 1
						// queries.
						String selectQueryImages = "SELECT Filename FROM NoteContent WHERE Filetype = 'video' AND IsDeleted = 'false' AND BookId = ?";
						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { String.valueOf(id) });

						ArrayList<String> imgList = new ArrayList<String>();
						if (cursorImage.moveToFirst()) {
							do {
								String imagePath = cursorImage.getString(cursorImage
										.getColumnIndex("Filename"));
								File fl = new File(Environment.getExternalStorageDirectory()
										+ "/LyfeBucket/.Media/LyfeBucketVideos/" + imagePath);
								// A stored file name becomes an absolute path under the external
								// LyfeBucketVideos folder; if that combined path names a
								// directory, the raw Filename value is kept instead.
								if (!fl.isDirectory()) {
									imgList.add(fl.getAbsolutePath());
								} else {
									imgList.add(imagePath);
								}
								
							} while (cursorImage.moveToNext());
						}
						
						// Number of undeleted video rows for this book; it is stored as text
						// through setSalt and later shown as the tile's count.
						int k = cursorImage.getCount();

						cursorImage.close();
						
						allbookgetset.setMyBookId(id);
						allbookgetset.setSalt(new StringBuilder(String.valueOf(k)).toString());
						allbookgetset.setImages(imgList);
						allbookgetset.setIsShared(isShared);
						allbookgetset.setMyBookName(cursor.getString(cursor
								.getColumnIndex("Name")));
						allbookgetset.setCreatedDate(cursor.getLong(cursor
								.getColumnIndex("CreatedDatetime")));
						String coverimage = cursor.getString(cursor
								.getColumnIndex("BookCoverImage"));
						
						// Cover images are looked up in app-private storage; when the file is
						// missing or is a directory the cover is set to an empty string, which
						// makes getView fall back to a video thumbnail.
						File fl = new File(activity.getFilesDir() + "/"
								+ coverimage);
						if (fl != null && !fl.isDirectory()
								&& fl.exists()) {
							allbookgetset.setBookCoverImage(fl.getAbsolutePath());
						} else {
							allbookgetset.setBookCoverImage("");
						}
						allbookgetset.setUpdatedDate(cursor.getLong(cursor
								.getColumnIndex("LastUpdatedDatetime")));
						// Every entry built here has the canvas flag false, which steers the
						// share, edit, delete and details branches in the adapter.
						allbookgetset.setCanvas(false);
						// Books with no undeleted videos are dropped, so a book with k = 0 never
						// gets a tile.
						if(k>0){
							listAllBook.add(allbookgetset);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();

				return listAllBook;
			}

			@Override
			protected void onPostExecute(ArrayList<AllBookGetSet> result) {
				super.onPostExecute(result);
				try {
					// Sorting happens in place on the result, and the sorted list becomes the
					// static list the adapter and the delete task share.
					listAllBook = sort(result);
					imageAdapter = new ImageAdapter(activity,listAllBook);
					// The fade-in layout animation is attached only while the app-wide loaded flag
					// is false, so it plays on the first load and not on later reloads such as
					// after a delete.
					if (!LyfeBucketUtils.isLyfeletVidstationLoaded) {
						LyfeBucketUtils.isLyfeletVidstationLoaded = true;

						LayoutAnimationController layoutAnimationController = AnimationUtils
								.loadLayoutAnimation(activity,
										R.anim.layout_animation_fadein);
						gridview.setLayoutAnimation(layoutAnimationController);

					}
					gridview.setAdapter(imageAdapter);
					// When returning from the gallery, scrolls back to the tile that was opened,
					// using the position the host activity holds.
					if(AllVideoAlbumActivity.isFromCanvasContentImages){
						gridview.setSelection(AllVideoAlbumActivity.gridItemPosition);
					}
					try {
						LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(activity,isNotifLoad);
						// A notification fetch is started only when online and when the
						// notification helper reports it has not loaded yet; its failures are
						// logged and do not affect the grid.
						if (sessionManager.isNetworkAvailable() && !lyfeBucketNotificationUtils.getBooleanNotifLoad()) {
							isNotifLoad = true;
							lyfeBucketNotificationUtils.getNotifFromDB();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.execute();
	}

	/**
	 * Orders entries by last-updated time, newest first: with times 100 and 200,
	 * compare(100-entry, 200-entry) returns 1, so the 200 entry comes first. Equal times return 0,
	 * and the same list object is sorted and returned.
	 */
	private static ArrayList<AllBookGetSet> sort(
			ArrayList<AllBookGetSet> result) {
		ArrayList<AllBookGetSet> list = result;
		Collections.sort(list, new Comparator<AllBookGetSet>() {
			@Override
			public int compare(AllBookGetSet o1, AllBookGetSet o2) {
				return o1.getUpdatedDate() < o2
						.getUpdatedDate() ? 1
								: (o1.getUpdatedDate() > o2
										.getUpdatedDate()) ? -1 : 0;
			}
		});
		return list;
	}

	/**
	 * Binds each book entry to a tile and wires the tap, share and long-press actions; every
	 * listener captures that row's entry and position when the row is bound.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater = null;
		private ArrayList<AllBookGetSet> arrayData;

		public ImageAdapter(Context c, ArrayList<AllBookGetSet> listAllBook) {
			mContext = c;
			arrayData = listAllBook;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return arrayData.size();
		}

		/**
		 * Every position gets its own view type, so a recycled row is only handed back for the
		 * same position; with 3 books there are 3 types, and the result is kept at least 1 because
		 * the adapter must report one type even when the list is empty.
		 */
		@Override
		public int getViewTypeCount() {
			return getCount() > 0 ? getCount() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Formats the creation time in the default locale as abbreviated weekday, two-digit day,
		 * abbreviated month and four-digit year.
		 */
		public String convertDateToStringForDateText(long l) {
			Date date = new Date(l);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"EEE, dd MMM, yyyy");
			return dateFormat.format(date);
		}

		/**
		 * One holder field on the adapter, reassigned on every getView call; it is only valid for
		 * the row currently being bound.
		 */
		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			final AllBookGetSet allBookGetSet = arrayData.get(position);
			if (vi == null) {
				vi = inflater.inflate(
						R.layout.rowview_album_gallery_doublephotogrid, parent,
						false);
				holder = new ViewHolder();
				holder.imgAppLogo1 = (SquareImageView) vi
						.findViewById(R.id.albumPicture);
				holder.textViewTitle = (TextView) vi
						.findViewById(R.id.albumText);
				holder.textViewCount = (TextView) vi
						.findViewById(R.id.albumTextCount);
				holder.textViewDate = (TextView) vi
						.findViewById(R.id.albumDate);
				
				holder.buttonShare = (Button) vi
						.findViewById(R.id.btnShareCanvas);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			String name = allBookGetSet.getMyBookName();
			// The count text is the video count stored by the loader through setSalt.
			String count = allBookGetSet.getSalt().trim();

			holder.textViewTitle.setText(Time.toDisplayCase(name));
			holder.textViewCount.setText(count);
			holder.textViewDate.setText(convertDateToStringForDateText(allBookGetSet.getCreatedDate()));
			ArrayList<String> list = allBookGetSet.getImages();
			String path = "";

			// A new task is created on every bind. It holds the image view only weakly, so a
			// pending decode does not keep the row alive. The row's earlier task and image load
			// are cancelled, so they cannot set another entry's picture on the recycled row.
			if (holder.task != null)
				holder.task.cancel(true);
			Picasso.with(mContext).cancelRequest(holder.imgAppLogo1);
			// The new task is recorded in the holder before any load starts, so the next bind of
			// this row can cancel it.
			bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
			holder.task = bitmapWorkerTask;
			// A non-empty cover path is loaded with Picasso, cropped to fit and falling back to
			// the blank drawable on error; an entry without a cover uses its first video path for
			// a thumbnail instead.
			if (!allBookGetSet.isCanvas() && allBookGetSet.getBookCoverImage().length() > 0) {
				path = allBookGetSet.getBookCoverImage();
				
				if (path != null && path.length() > 0) {
					Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.blank).centerCrop().fit()
								 .error(R.drawable.blank).into(holder.imgAppLogo1);
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
					holder.imgAppLogo1.startAnimation(animation);
				} else {
					holder.imgAppLogo1
							.setImageBitmap(BitmapFactory
									.decodeResource(
											activity.getResources(),
											R.drawable.blank));
				}
			} else {
				// With no video paths the path stays empty, and the task's null-bitmap branch
				// leaves the tile showing the blank drawable.
				if (list.size() > 0) {
					path = list.get(0);
				}
				bitmapWorkerTask.execute(path);
			}
			// Sharing is offered only for canvas entries, after a confirm dialog; for other
			// entries it only shows a toast.
			holder.buttonShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (allBookGetSet.isCanvas()) {
						final Dialog dialog = new Dialog(activity,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_exit_app);
						final TextView textViewTitle = (TextView) dialog
								.findViewById(R.id.textViewExitTitle);
						final TextView textViewSyncData = (TextView) dialog
								.findViewById(R.id.textViewExitText);
						Button btnCancel = (Button) dialog
								.findViewById(R.id.btn_no);
						Button btnOk = (Button) dialog
								.findViewById(R.id.btn_yes);
						textViewTitle.setText("Share");
						textViewSyncData.setText("Do you want to Share this VidStation?");
						btnOk.setText("Share");
						dialog.show();
						btnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog.cancel();
							}
						});
						btnOk.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog.cancel();
								// Passes the share type and book id as extras, then finishes the
								// host activity after starting the new screen.
								Intent intent = new Intent(activity,MyFriendListFragment.class);
								intent.putExtra("type", "vidstation");
								intent.putExtra("id", allBookGetSet.getMyBookId());
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
								activity.finish();
							}
						});
					} else {
						Toast.makeText(activity,"Sorry, VidStation cannot be shared from here.",Toast.LENGTH_LONG).show();
					}
				}
			});

			// Opens the gallery for this book, handing over its video paths, id, creation time,
			// grid position and tab index 1; the id is also saved in the session as the current
			// canvas, and the host activity is finished.
			vi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentImages = new Intent(activity,AllVideoLibraryGalleryActivity.class);
					intentImages.putStringArrayListExtra("paths", allBookGetSet.getImages());
					intentImages.putExtra("canvasid", allBookGetSet.getMyBookId());
					intentImages.putExtra("iscanvas", allBookGetSet.isCanvas());
					sessionManager.saveCurrentCanvasId(allBookGetSet.getMyBookId());
					intentImages.putExtra("canvastime", allBookGetSet.getCreatedDate());
					intentImages.putExtra("gridItemPosition", position);
					intentImages.putExtra("tabpos", 1);
					intentImages.putExtra("bookname", allBookGetSet.getMyBookName());
					startActivity(intentImages);
					activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
					activity.finish();
				}
			});

			// Shows an options dialog with edit, delete and details; returning true consumes the
			// long press so the tap handler does not also fire.
			vi.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.book_click_dialog);

					final TextView view = (TextView) dialog.findViewById(R.id.textViewOptionsTitle);

					final LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
					final LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
					final LinearLayout ll_detail = (LinearLayout) dialog.findViewById(R.id.ll_detail);

					dialog.show();
					ll_edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
							// Renaming is only possible for canvas entries; others get a toast.
							if (allBookGetSet.isCanvas()) {

								final Dialog d = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
								d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								d.setContentView(R.layout.dialog_note_content_image_title);
								TextView view = (TextView) d.findViewById(R.id.textViewTitle);
								final EditText edtTitle = (EditText) d.findViewById(R.id.editText_noteContentTitle);
								final Button btnSave = (Button) d.findViewById(R.id.btn_save);
								Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
								btnCancel.setVisibility(View.GONE);
								edtTitle.requestFocus();
								InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								// Forces the soft keyboard open so the title field can be typed
								// into at once.
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
								d.show();
								final String title = allBookGetSet.getMyBookName();
								// Prefills the current title and puts the cursor at its end.
								if (title != null && !title.equals("")&& title.length() > 0) {
									edtTitle.setText(new StringBuilder(String.valueOf(title)).toString());
									edtTitle.setSelection(title.length());
								}
								btnSave.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										
										allBookGetSet.setMyBookName(edtTitle.getText().toString());
										// The updated time moves only when the title actually
										// changes, truncated to whole seconds: a clock reading
										// ending in .734 s is stored ending in .000.
										if(!edtTitle.getText().toString().equals(title)){
											Calendar c1 = Calendar.getInstance();
											c1.set(Calendar.MILLISECOND,0);
											long milli = c1.getTimeInMillis();
											allBookGetSet.setUpdatedDate(milli);
										}
										d.dismiss();
										// Writes the renamed entry back at its position, updates
										// the Canvases row keyed by this entry's id, and then
										// refreshes the grid so the new title shows.
										arrayData.set(position, allBookGetSet);
										db = dbHandler.getWritableDatabase();
										ContentValues cv = new ContentValues();
										cv.put("CanvasTitle", edtTitle.getText().toString());
										cv.put("LastUpdatedDatetime", allBookGetSet.getUpdatedDate());
										db.update("Canvases", cv,"CanvasId=?",new String[] {allBookGetSet.getMyBookId()});
										db.close();
										imageAdapter.notifyDataSetChanged();
									}
								});
								btnCancel.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										d.dismiss();
									}
								});
							} else {
								Toast.makeText(activity,"Sorry, VidStation cannot be edited from here.",Toast.LENGTH_LONG).show();
							}
						}
					});

					ll_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
							if (allBookGetSet.isCanvas()) {
								// Deletion is only possible for canvas entries; others get a
								// toast.
								deleteCanvas(position);
							} else {
								Toast.makeText( activity,"Sorry, VidStation cannot be deleted from here.",Toast.LENGTH_LONG).show();
							}
						}

						// Asks for confirmation, then deletes on a background task and reloads the
						// list when it finishes.
						private void deleteCanvas(final int position) {
							
							final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.dialog_exit_app);
							final TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewExitTitle);
							final TextView textViewSyncData = (TextView) dialog.findViewById(R.id.textViewExitText);
							Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);
							Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);
							textViewSyncData.setText("Are you sure you want to Delete this VidStation?");
							textViewTitle.setText("Delete");

							btnCancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
								}
							});
							btnOk.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									new AsyncTask<Void, Void, Void>() {
										// Set by any exception in the background step and used to
										// choose the result toast.
										private boolean deleteFailed = false;

										protected void onPreExecute() {
											try {
												pd = new ProgressDialog(activity);
												pd.setMessage("loading...");
												pd.setCancelable(true);
												pd.show();
											} catch (Exception e) {
												e.printStackTrace();
											}
											super.onPreExecute();
										}

										@Override
										protected Void doInBackground(Void... args) {
											try {
												// The id is read from the static list by the
												// captured position, so it assumes the list has not
												// been reloaded since this row was bound.
												String id = listAllBook.get(position).getMyBookId();
												db = dbHandler.getWritableDatabase();
												// Ids longer than six characters whose first six
												// letters are "canvas" in any case, such as
												// "Canvas12", are removed from the local tables and
												// disk; any other id, such as "abc", is only flagged
												// as deleted.
												if (id.length() > 6&& id.substring(0, 6).equalsIgnoreCase("canvas")) {
													Log.v("id to delete", id);
													deleteFromPrivateDB(id);
													
												} else {
													// Soft delete: IsDeleted becomes the string "true"
													// in both Canvases and CanvasFiles for this id.
													ContentValues cvdelete = new ContentValues();
													cvdelete.put("IsDeleted","true");
													db.update("Canvases",cvdelete,"CanvasId=?",new String[] { id });
													db.update("CanvasFiles",cvdelete,"CanvasId=?",new String[] { id });
													// When online, the server is told too: shared
													// entries use the shared-delete endpoint with the
													// canvas id and the user's account id, and others
													// use the plain delete endpoint with the id
													// appended; spaces in the URL become %20.
													if (sessionManager.isNetworkAvailable()) {
														if(allBookGetSet.getIsShared() != null && allBookGetSet.getIsShared().equals("true")){
															String url = new StringBuilder(
																	String.valueOf(LyfeBucketUtils.DELETE_SHARED_CANVAS))
																	.append("CanvasId=")
																	.append(id)
																	.append("&UserAccountId=")
																	.append(sessionManager
																			.getUserId())
																			.toString();
													String strdeleteCanvas = aws
															.ReadService(url.replaceAll(" ","%20"));
													Log.v("delete canvas url",
															url);
													Log.v("delete canvas response",
															strdeleteCanvas);
														}else{
														String url = new StringBuilder(
																String.valueOf(LyfeBucketUtils.DELETE_CANVAS))
																.append(id)
																.toString();
														String strDeleteCanvasContent = aws
																.ReadService(url
																		.replaceAll(
																				" ",
																				"%20"));
														Log.v("delete canvas url",
																url);
														Log.v("delete canvas response",
																strDeleteCanvasContent);
														}
													}
												}
												db.close();
											} catch (Exception e) {
												deleteFailed = true;
												e.printStackTrace();
											}
											return null;
										}

										// Removes the Canvases row first, then deletes each listed
										// app-private file that exists and is not a directory, and
										// only then removes the CanvasFiles rows, since the file
										// names are read from those rows.
										private void deleteFromPrivateDB(
												final String id) {
											Log.e("canvaslist", "id to delete:"+ id);
											db = dbHandler.getWritableDatabase();
											db.execSQL("DELETE FROM Canvases WHERE CanvasId=?",
															new Object[] { id });
											Log.e("canvaslist",new StringBuilder(String.valueOf(id)).append(" is deleted.").toString());
											String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasId=?";
											Cursor cursor = db.rawQuery(selectQuery,new String[] { id });
											if (cursor.moveToFirst()) {
												do {
													String name = cursor.getString(cursor.getColumnIndex("FileName"));
													Log.e("canvaslist", "canvasfile to delete : "+ name);
													File f = new File(activity.getFilesDir()+ "/" + name);
													if (!f.isDirectory()&& f.exists()) {
														f.delete();
														}
													} while (cursor.moveToNext());
												}
											cursor.close();
											db.execSQL("DELETE FROM CanvasFiles WHERE CanvasId=?",
													new Object[] { id });
											Log.e("canvaslist",new StringBuilder(String.valueOf(id)).append(" is deleted from canvasfiles.").toString());
											db.close();
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											try {
												// Drops the entry locally, shows the outcome, and
												// then reloads from the database, which rebuilds the
												// list and adapter.
												listAllBook.remove(position);
												} catch (Exception e) {
													e.printStackTrace();
												}
												Toast.makeText(activity,deleteFailed ? "VidStation could not be deleted." : "VidStation Deleted successfully.",Toast.LENGTH_SHORT).show();
												asynctaskGetAllBookFromDB();
											try {
												if (pd != null) {
													pd.dismiss();
													}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										}.execute();
									// The confirm dialog closes right after the task is started,
									// while the progress dialog stays up until the task ends.
									dialog.dismiss();
									dialog.cancel();
								}
							});
							dialog.show();
						}

					});

					// Shows a details dialog with the title, creation and update times, and a type
					// label that depends on the canvas flag; the description row is hidden.
					ll_detail.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							final Dialog d = new Dialog(activity,
									android.R.style.Theme_Translucent_NoTitleBar);
							d.setContentView(R.layout.dialog_details);

							final TextView name = (TextView) d
									.findViewById(R.id.dialog_Name);
							final TextView createDate = (TextView) d
									.findViewById(R.id.dialog_CreatedDate);
							final TextView updateDate = (TextView) d
									.findViewById(R.id.dialog_UpdateDate);
							LinearLayout llDesc = (LinearLayout) d
									.findViewById(R.id.llDesc);
							llDesc.setVisibility(View.GONE);
							final Button btnOkay = (Button) d
									.findViewById(R.id.btn_Dialog_Okay);
							final TextView dialog_Type = (TextView) d
									.findViewById(R.id.dialog_Type);
							TextView title = (TextView) d
									.findViewById(R.id.textViewExitTitle);
							title.setText(new StringBuilder(
									String.valueOf(Time
											.toDisplayCase(allBookGetSet
													.getMyBookName())))
									.append(" detail:").toString());
							if (allBookGetSet.isCanvas()) {
								dialog_Type.setText("VidStation");
							} else {
								dialog_Type.setText("Lyfelet");
							}
							name.setText(Time.toDisplayCase(allBookGetSet
									.getMyBookName()));
							createDate.setText(Time
									.convertDateToStringForDialog(allBookGetSet
											.getCreatedDate()));
							updateDate.setText(Time
									.convertDateToStringForDialog(allBookGetSet
											.getUpdatedDate()));

							btnOkay.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									d.dismiss();
								}
							});

							d.show();
						}
					});
					return true;
				}
			});
			return vi;
		}

	}

	/**
	 * Caches a row's views and its current thumbnail task, so a rebind can reuse the views and
	 * cancel the earlier task.
	 */
	static class ViewHolder {
		SquareImageView imgAppLogo1;
		TextView textViewTitle, textViewCount, textViewDate;
		Button buttonShare;
		BitmapWorkerTask task;
	}

	/**
	 * Makes a video thumbnail off the main thread and sets it on the row's image view, which is
	 * held only through a weak reference.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<SquareImageView> imageViewReference;

		public BitmapWorkerTask(SquareImageView imageView) {
			imageViewReference = new WeakReference<SquareImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap thumbnail = null;
			Log.v("load bitmap",params[0]);
			// When the host activity's static cancel flag is set, the reference is cleared and
			// null returned, so onPostExecute leaves the view untouched.
			if (!AllVideoAlbumActivity.isTaskCancelled) {
				
				Log.v("background task","do in back. not cancelled.");
				String path = params[0];
				// A path containing "///" is split and the part after the first "///" is used:
				// "a///b" gives "b".
				if(path.contains("///")){
					String[] str = path.split("///");
					Log.i("New Path", new StringBuilder(String.valueOf(str[0])).toString());
					Log.i("New Path", new StringBuilder(String.valueOf(str[1])).toString());
					// MINI_KIND asks for the smaller of the platform's two thumbnail sizes.
					thumbnail = ThumbnailUtils.createVideoThumbnail(str[1],Thumbnails.MINI_KIND);
				}else{
					thumbnail = ThumbnailUtils.createVideoThumbnail(path,Thumbnails.MINI_KIND);
				}
			}else{
				imageViewReference = null;
				return null;
			}
			return thumbnail;
		}

		/**
		 * When cancel(true) is called from getView, AsyncTask calls these instead of
		 * onPostExecute, so a cancelled task never sets an image.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		/**
		 * A null bitmap, from a failed thumbnail or a path with no video, shows the blank
		 * drawable; either way the image fades in.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null) {
				try {
					SquareImageView imageView = imageViewReference.get();
						if (bitmap == null) {
							Log.i("empty", "EMPTY");
							imageView.setImageBitmap(BitmapFactory
									.decodeResource(activity.getResources(),
											R.drawable.blank));
							Animation animation = AnimationUtils
									.loadAnimation(activity,
											R.anim.image_fade_in);
							imageView.startAnimation(animation);
						} else {
							Log.i("not empty", bitmap + "");
							imageView.setImageBitmap(bitmap);
							Animation animation = AnimationUtils
									.loadAnimation(activity,
											R.anim.image_fade_in);
							imageView.startAnimation(animation);
						}
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
			}
		}
	}

}
