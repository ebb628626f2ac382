/*
 * Shows the signed-in user's books that are not deleted and contain at least one image, as a
 * two-column grid with the most recently updated first. onCreateView sets up the grid and starts
 * asynctaskGetAllBookFromDB. That task reads BookInformation and NoteContent on a background
 * thread, then sorts the rows and installs a new ImageAdapter. The adapter's getView binds the
 * cover, title, image count and date, and wires a tap that opens the gallery, a share button, and
 * a long-press dialog for edit, delete and share. listAllBook and sessionManager are static and
 * shared with those callbacks; the delete task reads its entry by position from listAllBook and
 * then reloads the whole list.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.elvolor.lyfebucket.AllImageAlbumActivity;
import com.elvolor.lyfebucket.AllImageCanvasGalleryActivity;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Fragment whose grid is rebuilt from the database each time asynctaskGetAllBookFromDB completes,
 * including after a delete.
 */
public class LyfeletCanvasesFragment extends Fragment {

	/**
	 * Reassigned by every database step (load, rename, delete); each step opens its own handle and
	 * closes it when finished.
	 */
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	private Activity activity;
	private GridView gridview;
	/**
	 * Static, so it outlives this fragment instance; it is replaced on each load, and the delete
	 * task looks up its entry here by grid position.
	 */
	private static ArrayList<AllBookGetSet> listAllBook;
	private static SessionManager sessionManager;
	private AllWebServiceReader aws;
	private ImageAdapter imageAdapter;
	private ProgressDialog pd;
	/**
	 * Static flag handed to LyfeBucketNotificationUtils and set to true once a notification fetch
	 * has been triggered, so it stays set for later instances in the same process.
	 */
	static boolean isNotifLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.lyfeletcanvases, container, false);
		activity = getActivity();

		aws = new AllWebServiceReader();

		gridview = (GridView) view.findViewById(R.id.gridview_LyfeletCanvases);
		gridview.setNumColumns(2); // default column
		// 2 dp converted to pixels for the gaps between cells; for example a density of 3.0 gives
		// 6 px, and 1.5 gives 3 px because the cast truncates.
		int dpValue = 2;
		float d = activity.getResources().getDisplayMetrics().density;
		int otherValuesSpacing = (int) (dpValue * d);
		gridview.setHorizontalSpacing(otherValuesSpacing);
		gridview.setVerticalSpacing(otherValuesSpacing);

		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);

		// The load runs asynchronously, so the grid has no adapter until onPostExecute runs; the
		// view is returned before the data arrives.
		asynctaskGetAllBookFromDB();

		// Any touch on the grid closes the "more" popup owned by AllImageAlbumActivity through its
		// static fields; an exception from reaching them is logged and ignored.
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					AllImageAlbumActivity.llPopup.setVisibility(View.GONE);
					AllImageAlbumActivity.btnMore.setBackgroundResource(R.drawable.more);
					AllImageAlbumActivity.isMoreClicked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the event unconsumed, so scrolling and item clicks on the
				// grid still work.
				return false;
			}

		});

		return view;
	}

	/**
	 * Reads the current user's books off the main thread and, in onPostExecute, sorts them and
	 * replaces the adapter; it is called both on create and after a delete.
	 */
	private void asynctaskGetAllBookFromDB() {
		new AsyncTask<String, Void, ArrayList<AllBookGetSet>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<AllBookGetSet> doInBackground(String... query) {
				ArrayList<AllBookGetSet> listAllBook = new ArrayList<AllBookGetSet>();
				// UserId is a bound parameter, while IsDeleted is compared with the text 'false'
				// because the flag is stored as a string.
				String selectQuery = "SELECT * FROM BookInformation WHERE UserId=?"
						+ " AND IsDeleted='false'";

				// Opened here and closed after both cursors are done, at the end of
				// doInBackground.
				db = dbHandler.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery,
						new String[] { String.valueOf(sessionManager.getUserId()) });

				if (c.moveToFirst()) {
					do {

						AllBookGetSet allbookgetset = new AllBookGetSet();

						String id = c.getString(c.getColumnIndex("BookId"));
						String isShared = c.getString(c.getColumnIndex("IsShared"));
						String coverimage = c.getString(c.getColumnIndex("BookCoverImage"));

						// Runs once per book row, so a user with N books costs N+1 queries.
						String selectQueryImages = "SELECT Filename FROM NoteContent WHERE Filetype = 'image' AND IsDeleted = 'false' AND BookId = ?";

						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { String.valueOf(id) });

						ArrayList<String> imgList = new ArrayList<String>();

						if (cursorImage.moveToFirst()) {
							do {
								String imagePath = cursorImage
										.getString(cursorImage
												.getColumnIndex("Filename"));
								// Each Filename is resolved under the app's private files
								// directory; if the combined path is a directory, the raw stored
								// value is kept instead of an absolute path.
								File fl = new File(
										activity.getFilesDir() + "/" + imagePath);
								if (!fl.isDirectory()) {
									imgList.add(fl.getAbsolutePath());
								}
								else {
									imgList.add(imagePath);
								}

							} while (cursorImage.moveToNext());
						}

						// Every image row adds exactly one path, so k equals imgList.size().
						int k = cursorImage.getCount();
						cursorImage.close();

						allbookgetset.setMyBookId(id);
						// The image count is stored as text; getView trims it and shows it as the
						// count label.
						allbookgetset.setSalt(k + "");
						allbookgetset.setImages(imgList);
						allbookgetset.setIsShared(isShared);
						allbookgetset.setMyBookName(c.getString(c
								.getColumnIndex("Name")));
						allbookgetset.setCreatedDate(c.getLong(c
								.getColumnIndex("CreatedDatetime")));
						// The cover path is built without checking that the file exists; getView
						// falls back to the first image when it is missing.
						File fl = new File(activity.getFilesDir() + "/" + coverimage);
						allbookgetset.setBookCoverImage(fl.getAbsolutePath());
						allbookgetset.setUpdatedDate(c.getLong(c
								.getColumnIndex("LastUpdatedDatetime")));
						allbookgetset.setCanvas(false);
						// only to add lyfelets which have content
						if (k > 0) {
							// adding book to list
							listAllBook.add(allbookgetset);
						}

					} while (c.moveToNext());
				}

				// The cursor is closed before the database, since the cursor reads through that
				// connection.
				c.close();
				db.close();
				return listAllBook;
			}

			@Override
			protected void onPostExecute(ArrayList<AllBookGetSet> result) {
				super.onPostExecute(result);

				try {
					// sort orders the list in place and returns the same object, so result and
					// listAllBook are one list.
					listAllBook = sort(result);
					imageAdapter = new ImageAdapter(activity, listAllBook);
					// The fade-in layout animation plays only on the first load in the process,
					// because the flag lives in LyfeBucketUtils; later reloads, such as after a
					// delete, show without it.
					if (!LyfeBucketUtils.isLyfeletCanvasesLoaded) {
						LyfeBucketUtils.isLyfeletCanvasesLoaded = true;
						LayoutAnimationController layoutAnimationController = AnimationUtils
								.loadLayoutAnimation(activity,
										R.anim.layout_animation_fadein);
						gridview.setLayoutAnimation(layoutAnimationController);
					}
					gridview.setAdapter(imageAdapter);
					// When returning from the canvas image screen, the grid scrolls back to the
					// position stored in AllImageAlbumActivity.
					if(AllImageAlbumActivity.isFromCanvasContentImages){
						gridview.setSelection(AllImageAlbumActivity.gridItemPosition);
					}
					// Separate try so a notification failure is logged without affecting the grid,
					// which is already set. Notifications are fetched only when the network is up
					// and getBooleanNotifLoad reports false; isNotifLoad is set first.
					try {
						LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(
								activity, isNotifLoad);
						if (sessionManager.isNetworkAvailable()
								&& !lyfeBucketNotificationUtils
										.getBooleanNotifLoad()) {
							isNotifLoad = true;
							lyfeBucketNotificationUtils.getNotifFromDB();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}.execute();
	}

	/**
	 * Orders by getUpdatedDate, newest first. For example, with 100 and 200, the entry with 100
	 * returns 1 and moves after the other. It compares explicitly rather than subtracting, so long
	 * values are not truncated to int.
	 */
	private static ArrayList<AllBookGetSet> sort(ArrayList<AllBookGetSet> result) {
		Collections.sort(result, new Comparator<AllBookGetSet>() {
			@Override
			public int compare(AllBookGetSet obj1, AllBookGetSet obj2) {
				return obj1.getUpdatedDate() < obj2.getUpdatedDate() ? 1
						: obj1.getUpdatedDate() > obj2.getUpdatedDate() ? -1
								: 0;
			}
		});
		return result;
	}

	/**
	 * Binds AllBookGetSet entries to double-photo grid cells and owns every per-cell action; it
	 * keeps a reference to the list it is given rather than a copy.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater = null;
		/**
		 * A single holder field is reused across getView calls and reset on each one before it is
		 * used.
		 */
		private ViewHolder holder;
		private ArrayList<AllBookGetSet> arrayData;

		public ImageAdapter(Context mContex, ArrayList<AllBookGetSet> listAllBook) {
			mContext = mContex;
			arrayData = listAllBook;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The canvas and lyfelet counts are used only for the log line below.
			int lyfeletcount=0;
			int canvascount=0;

			for (AllBookGetSet obj : listAllBook) {
				if(obj.isCanvas())
					canvascount++;
				else
					lyfeletcount++;
			}

			Log.v("canvas count", "lyfelet count="+lyfeletcount+"  && canvascount="+canvascount);
		}

		public int getCount() {
			return arrayData.size();
		}

		@Override
		public int getViewTypeCount() {
			// Each position reports its own view type, so a recycled view is only handed back to
			// the same position. An empty list reports 1 because Android rejects a view type count
			// below 1.
			return arrayData.size() > 0 ? getCount() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		/**
		 * Returns the position boxed as an Integer, not the entry; callers read arrayData
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Pattern gives an abbreviated weekday, a two-digit day, an abbreviated month and a
		 * four-digit year, in the default locale and time zone; a new formatter is made on each
		 * call.
		 */
		public String convertDateToStringForDateText(long milliSeconds) {

			Date date = new Date(milliSeconds);
			java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
					"EEE, dd MMM, yyyy");
			return dateFormat.format(date);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;

			final AllBookGetSet allBookGetSet = arrayData.get(position);

			// Views are inflated only when nothing is recycled; otherwise the holder saved with
			// setTag supplies the child views without new lookups.
			if (convertView == null) {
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
				holder.buttonShare = (Button) vi.findViewById(R.id.btnShareCanvas);

				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			String name = allBookGetSet.getMyBookName();
			String count = allBookGetSet.getSalt().trim();
			holder.textViewTitle.setText(Time.toDisplayCase(name));
			holder.textViewCount.setText(count);

			holder.textViewDate.setText(convertDateToStringForDateText(allBookGetSet.getCreatedDate()));

			ArrayList<String> list = allBookGetSet.getImages();

			// Picks the image path. A non-empty cover that exists on disk wins; a missing cover
			// falls back to the first image if any; with no cover, the first image is used. For
			// example, a missing cover with three images shows images[0].
			String path = "";

			if (allBookGetSet.getBookCoverImage() != null
					&& allBookGetSet.getBookCoverImage().length() > 0) {

				path = allBookGetSet.getBookCoverImage();

				if (!new File(path).exists() && list.size() > 0)
					path = list.get(0);

			} else if (list.size() > 0) {
				path = list.get(0);

			}

			// Picasso decodes the file off the main thread, shows the blank drawable while loading
			// or on error, and crops to fill the square view. Both branches play the same fade-in.
			if (path != null && path.length() > 0) {
				Picasso.with(mContext).load(new File(path))
						.placeholder(R.drawable.blank).centerCrop().fit()
						.error(R.drawable.blank).into(holder.imgAppLogo1);
				final Animation animation = android.view.animation.AnimationUtils
						.loadAnimation(activity, R.anim.image_fade_in);
				holder.imgAppLogo1.startAnimation(animation);
			} else {
				holder.imgAppLogo1.setImageBitmap(BitmapFactory
						.decodeResource(mContext.getResources(),
								R.drawable.blank));
				final Animation animation = android.view.animation.AnimationUtils
						.loadAnimation(activity, R.anim.image_fade_in);
				holder.imgAppLogo1.startAnimation(animation);
			}

			// A new listener is set on every bind, so it always refers to the entry now at this
			// position. Canvas entries get a confirm dialog; any other entry gets a toast.
			holder.buttonShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (allBookGetSet.isCanvas()) {
						final Dialog dialog = new Dialog(
								activity,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_exit_app);
						TextView textViewExitTitle = (TextView) dialog
								.findViewById(R.id.textViewExitTitle);
						TextView textViewExitText = (TextView) dialog
								.findViewById(R.id.textViewExitText);
						Button btnExitAppNo = (Button) dialog
								.findViewById(R.id.btn_no);
						Button btnExitAppYes = (Button) dialog
								.findViewById(R.id.btn_yes);
						textViewExitTitle.setText("Share");
						textViewExitText
								.setText("Do you want to Share this Canvas?");
						btnExitAppYes.setText("Share");

						// Show Dialog
						dialog.show();

						btnExitAppNo.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Dismisses and also cancels, so both dismiss and cancel listeners
								// would be notified.
								dialog.dismiss();
								dialog.cancel();

							}
						});

						btnExitAppYes
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										dialog.cancel();

										// Opens the share screen with type "canvas" and the entry
										// id, then finishes the host activity.
										Intent intent = new Intent(
												activity,
												MyFriendListFragment.class);
										intent.putExtra("type", "canvas");
										intent.putExtra("id", allBookGetSet.getMyBookId());
										activity.startActivity(intent);
										activity.overridePendingTransition(
												R.anim.slide_in_top,
												R.anim.slide_out_top);
										activity.finish();
									}
								});
					}
					else {
						Toast.makeText(activity, "Sorry, Lyfelet cannot be shared from here.",
								Toast.LENGTH_LONG).show();
					}
				}

			});

			// A tap opens AllImageCanvasGalleryActivity with the image paths, the id, tab 1 and
			// this grid position, then finishes the host.
			vi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentImages = new Intent(activity,
							AllImageCanvasGalleryActivity.class);
					intentImages.putStringArrayListExtra("paths",
							allBookGetSet.getImages());
					intentImages.putExtra("canvasid", allBookGetSet.getMyBookId());
                    // The canvas id is always saved to the session; the book id is saved as well
                    // only when the entry is not a canvas.
                    sessionManager.saveCurrentCanvasId(allBookGetSet.getMyBookId());
                    if (!allBookGetSet.isCanvas()) {
                        sessionManager.saveCurrentBookId(allBookGetSet.getMyBookId());
                    }
					intentImages.putExtra("tabpos", 1);
					intentImages.putExtra("gridItemPosition", position);
					intentImages.putExtra("iscanvas", allBookGetSet.isCanvas());
					intentImages
							.putExtra("canvastime", allBookGetSet.getCreatedDate());
					intentImages
							.putExtra("bookname", allBookGetSet.getMyBookName());
					startActivity(intentImages);
					activity.overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_top);
					activity.finish();

				}
			});

			// A long press opens an action dialog with edit, delete and share. Returning true
			// consumes the press, so the tap listener does not also fire.
			vi.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					
					final Dialog dialog = new Dialog(activity,
							android.R.style.Theme_Translucent_NoTitleBar);

					dialog.setContentView(R.layout.book_click_dialog);
					// Sets the enter and exit animation by changing the window attributes
					// directly.
					dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

					LinearLayout ll_edit = (LinearLayout) dialog
							.findViewById(R.id.ll_edit);

					LinearLayout ll_delete = (LinearLayout) dialog
							.findViewById(R.id.ll_delete);
					
					LinearLayout ll_share = (LinearLayout) dialog
							.findViewById(R.id.ll_share);

					dialog.show();
					
					ll_edit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
							// Renaming is allowed only for canvas entries; other entries get a
							// toast.
							if (allBookGetSet.isCanvas()) {
								final Dialog d = new Dialog(activity,
										android.R.style.Theme_Translucent_NoTitleBar);
								d.getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								d.setContentView(R.layout.dialog_note_content_image_title);
								TextView view = (TextView) d
										.findViewById(R.id.textViewTitle);
								final EditText edtTitle = (EditText) d
										.findViewById(R.id.editText_noteContentTitle);
								final Button btnSave = (Button) d
										.findViewById(R.id.btn_save);
								final Button btnCancel = (Button) d
										.findViewById(R.id.btn_cancel);
								btnCancel.setVisibility(View.GONE);

								edtTitle.requestFocus();
								// SHOW_FORCED toggles the keyboard open for the title field, even
								// though focus came from code.
								InputMethodManager imm = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
										0);
								d.show();
								final String title = allBookGetSet
										.getMyBookName();
								// Prefills the current title and puts the cursor at its end.
								if (title != null && !title.equals("")
										&& title.length() > 0) {
									edtTitle.setText(title + "");
									edtTitle.setSelection(title.length());
								}
								btnSave.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										// The new name is stored even if unchanged; the update
										// time moves only when the text differs from the original
										// title. It is taken with milliseconds zeroed, for example
										// 12:00:05.789 becomes 12:00:05.000.
										allBookGetSet
										.setMyBookName(edtTitle
												.getText()
												.toString());

										if (!edtTitle.getText()
												.toString()
												.equals(title)) {

											Calendar c1 = Calendar
													.getInstance();
											c1.set(Calendar.MILLISECOND, 0);
											long milli = c1
													.getTimeInMillis();
											allBookGetSet
													.setUpdatedDate(milli);
										}
										d.dismiss();

										// Stores the same, already edited object back at its
										// position; the list is not re-sorted, so a renamed entry
										// stays where it was until the next load.
										arrayData.set(position,
												allBookGetSet);

										// Persists CanvasTitle and LastUpdatedDatetime to the
										// Canvases row matched by CanvasId, then redraws the grid
										// from memory.
										db = dbHandler
												.getWritableDatabase();
										ContentValues cv = new ContentValues();
										cv.put("CanvasTitle",
												edtTitle.getText()
														.toString());
										cv.put("LastUpdatedDatetime",
												allBookGetSet
														.getUpdatedDate());
										db.update("Canvases", cv,
												"CanvasId=?",
												new String[] { allBookGetSet
														.getMyBookId() });
										db.close();

										imageAdapter
												.notifyDataSetChanged();

									}
								});

								btnCancel
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												d.dismiss();

											}
										});
							}
							else {
								Toast.makeText(activity, "Sorry, Lyfelet cannot be edited from here.", Toast.LENGTH_LONG).show();
							}
						}
					});
					
					
					ll_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (allBookGetSet.isCanvas()) {
								deleteCanvas(position);
							}
							else {
								Toast.makeText(activity, "Sorry, Lyfelet cannot be deleted from here.", Toast.LENGTH_LONG).show();	
							}
						}
						// Asks for confirmation before deleting; only the Yes button starts the
						// background delete.
						public void deleteCanvas(final int position) {
							final Dialog dialog = new Dialog(activity,
									android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.dialog_exit_app);
							TextView textViewExitTitle = (TextView) dialog
									.findViewById(R.id.textViewExitTitle);
							TextView textViewExitText = (TextView) dialog
									.findViewById(R.id.textViewExitText);
							Button btnExitAppNo = (Button) dialog
									.findViewById(R.id.btn_no);
							Button btnExitAppYes = (Button) dialog
									.findViewById(R.id.btn_yes);
							textViewExitText
									.setText("Are you sure you want to Delete this Canvas?");
							textViewExitTitle.setText("Delete");

							btnExitAppNo.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
								}
							});

							btnExitAppYes.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									

									AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
										private boolean deleteFailed = false;

										@Override
										protected void onPreExecute() {
											try {
												// Kept in the fragment field pd so onPostExecute can
												// dismiss it; it is cancelable, which hides it
												// without stopping the task.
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
										protected Void doInBackground(
												Void... params) {
											try {
												// The entry is read from the static listAllBook by
												// position, the list the current adapter was built
												// on.
												String id = listAllBook.get(position).getMyBookId();

												db = dbHandler.getWritableDatabase();
												// Ids longer than six characters that start with
												// "canvas" (any case) are treated as local only, and
												// their rows and files are removed outright. Any
												// other id, for example "4711", is soft-deleted by
												// setting IsDeleted to 'true' in Canvases and
												// CanvasFiles.
												if (id.length() > 6
														&& id.substring(0, 6)
																.equalsIgnoreCase(
																		"canvas")) {

													Log.v("id to delete", id);
													deleteFromPrivateDB(id);
												} else {

													ContentValues cvdelete = new ContentValues();
													cvdelete.put("IsDeleted",
															"true");
													db.update("Canvases",
															cvdelete,
															"CanvasId=?",
															new String[] { id });
													db.update("CanvasFiles",
															cvdelete,
															"CanvasId=?",
															new String[] { id });

													// Only when online is the server told; shared
													// canvases use DELETE_SHARED_CANVAS with the user
													// id, others use DELETE_CANVAS. Spaces are encoded
													// as %20, and the response is only logged.
													if (sessionManager.isNetworkAvailable()) {

														if (allBookGetSet
																.getIsShared() != null
																&& allBookGetSet
																		.getIsShared()
																		.equals("true")) {

															String url = LyfeBucketUtils.DELETE_SHARED_CANVAS
																	+ "CanvasId="
																	+ id
																	+ "&UserAccountId="
																	+ sessionManager
																			.getUserId();
															String strdeleteCanvas = aws
																	.ReadService(url
																			.replaceAll(
																					" ",
																					"%20"));
															Log.v("delete canvas url",
																	url);
															Log.v("delete canvas response",
																	strdeleteCanvas);

														} else {
															String url = LyfeBucketUtils.DELETE_CANVAS
																	+ id;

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
												// Any exception in the delete only sets this flag,
												// which selects the failure toast in onPostExecute.
												deleteFailed = true;
												e.printStackTrace();
											}

											return null;
										}

										// Deletes the Canvases row, then reads the file names
										// before deleting the CanvasFiles rows, because removing
										// the rows first would lose those names. Only paths that
										// exist and are not directories are removed from disk.
										private void deleteFromPrivateDB(
												String id) {
											Log.e("canvaslist", "id to delete:"
													+ id);
											db = dbHandler
													.getWritableDatabase();
											db.execSQL("DELETE FROM Canvases WHERE CanvasId=?",
													new Object[] { id });
											Log.e("canvaslist", id
													+ " is deleted.");
											// now delete files
											String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasId=?";
											Cursor cursor = db.rawQuery(
													selectQuery, new String[] { id });
											if (cursor.moveToFirst()) {
												do {
													String name = cursor
															.getString(cursor
																	.getColumnIndex("FileName"));
													Log.e("canvaslist",
															"canvasfile to delete : "
																	+ name);
													File f = new File(
															activity.getFilesDir()
																	+ "/"
																	+ name);
													// check if file is a directory
													if (!f.isDirectory()) {
														// first check if file exists
														if(f.exists()) {
															f.delete();	
														}
													}

												} while (cursor.moveToNext());
											}
											cursor.close();

											db.execSQL("DELETE FROM CanvasFiles WHERE CanvasId=?",
													new Object[] { id });
											Log.e("canvaslist", id + " is deleted from canvasfiles.");
											db.close();
										}

										// Removes the entry from memory, shows the outcome and
										// reloads from the database, which rebuilds the list and
										// adapter. Removal errors are logged so the reload still
										// happens.
										@Override
										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);
											try{
												listAllBook.remove(position);
											}catch(Exception ex){
												ex.printStackTrace();
											}
											Toast.makeText(activity, deleteFailed ? "Canvas could not be deleted." : "Canvas Deleted successfully.", Toast.LENGTH_SHORT).show();
											asynctaskGetAllBookFromDB();
											try {
												if (pd != null)
													pd.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									};
									// The task is started and the confirm dialog is closed at
									// once; the progress dialog covers the wait.
									async.execute();
									
									dialog.dismiss();
									dialog.cancel();

								}
							});
							// Show Dialog
							dialog.show();
						
						}
					});
					// Share from the long-press menu: non-canvas entries get a toast. Canvas ids
					// still carrying the local "canvas" prefix are refused as not yet synced.
					// Others get a confirm dialog.
					ll_share.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (!allBookGetSet.isCanvas()) {
									Toast.makeText(activity, "Sorry, Lyfelet cannot be shared from here.",
											Toast.LENGTH_LONG).show();
								}
								else if (allBookGetSet.getMyBookId().length() > 6
										&& allBookGetSet.getMyBookId()
												.substring(0, 6)
												.equalsIgnoreCase("canvas")) {
									
									Toast.makeText(activity, "Please wait a while, canvas is not sync yet.",
											Toast.LENGTH_LONG).show();
								}
								else {
									final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											activity);
									alertDialogBuilder.setCancelable(true);

									alertDialogBuilder
											.setMessage("Do you want to Share this Canvas?");
									alertDialogBuilder
											.setCancelable(true)
											.setPositiveButton(
													"Share",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
															dialog.cancel();

															// Unlike the share button, this passes tab 2 and the
															// grid position and does not finish the host
															// activity.
															Intent intent = new Intent(
																	activity,
																	MyFriendListFragment.class);
															intent.putExtra("type",
																	"canvas");
															intent.putExtra("id",
																	allBookGetSet.getMyBookId());
															intent.putExtra("tabpos", 2);
															intent.putExtra("gridItemPosition", position);
															activity.startActivity(intent);
															activity.overridePendingTransition(
																	R.anim.slide_in_top,
																	R.anim.slide_out_top);
															
														}
													})
											.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});

									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder
											.create();
									// Must be requested before show(), since window features
									// cannot change once the dialog is displayed.
									alertDialog
											.requestWindowFeature(Window.FEATURE_NO_TITLE);
									alertDialog.show();
									
								}
							} catch (Exception ex) {
							
								ex.printStackTrace();
							}
						}

					});

					return true;
				}
			});

			return vi;
		}
	}

	/**
	 * Holds a cell's child views, attached with setTag, so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		SquareImageView imgAppLogo1;
		TextView textViewTitle, textViewCount, textViewDate;
		Button buttonShare;

	}

}
