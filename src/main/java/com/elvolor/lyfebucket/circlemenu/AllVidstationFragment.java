/*
 * Shows the user's video collections in a two-column grid, built from two local SQLite sources:
 * books (BookInformation rows with video NoteContent) and canvases (Canvases rows with Permission
 * '2' and video CanvasFiles). onCreateView starts asynctaskGetAllBookFromDB, which reads both
 * sources on a background thread, sorts them by most recent update and installs a fresh
 * ImageAdapter. The adapter binds each cell, loads its cover through Picasso or BitmapWorkerTask,
 * and wires tap, share and long-press edit, delete and detail dialogs. Rename writes straight to
 * the Canvases table and redraws the grid, while delete runs its own task and then reloads the
 * whole list. The static listAllBook, sessionManager, the shared db field and static fields of
 * AllVideoAlbumActivity tie these pieces together.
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
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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

public class AllVidstationFragment extends Fragment {

	/**
	 * Static and replaced on every onCreateView; the adapter's click handlers and both background
	 * tasks use it for the user id, the network check and the saved current canvas id.
	 */
	private static SessionManager sessionManager;
	private Activity activity;
	/**
	 * Holds the sorted load result; the adapter is built on this same list object, so a removal
	 * here changes what the adapter sees.
	 */
	private static ArrayList<AllBookGetSet> listAllBook;
	/**
	 * Reassigned by the load task, the delete task and the rename handler; each of them opens it
	 * through dbHandler and closes it when done.
	 */
	private SQLiteDatabase db;
	private GridView gridview;
	/**
	 * Only the task started most recently is kept here; earlier tasks keep running without a
	 * reference.
	 */
	private BitmapWorkerTask bitmapWorkerTask;
	private ImageAdapter imageAdapter;
	private DatabaseHandler dbHandler;
	private ProgressDialog pd;
	private AllWebServiceReader aws;
	/**
	 * Static, so once notifications have been fetched it stays true for later instances of this
	 * fragment in the same process.
	 */
	static boolean isNotifLoad = false;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lyfeletcanvases, container, false);
		activity = getActivity();
		gridview = (GridView) view.findViewById(R.id.gridview_LyfeletCanvases);
		gridview.setNumColumns(2);
		aws=new AllWebServiceReader();
		// Two dips are turned into pixels with the screen density and truncated: density 3.0 gives
		// 6 px, density 1.5 gives 3 px.
		int dpValue = 2; // margin in dips
		float d = activity.getResources().getDisplayMetrics().density;
		int spacing = (int) (dpValue * d); // margin in pixels
		gridview.setHorizontalSpacing(spacing);
		gridview.setVerticalSpacing(spacing);
		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		// The grid gets no adapter here; it is set only when the load task finishes in
		// onPostExecute.
		asynctaskGetAllBookFromDB();
		// Any touch on the grid closes the host activity's "more" popup. Returning false leaves
		// scrolling and item clicks working, and the catch covers the static views of
		// AllVideoAlbumActivity not being ready.
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					AllVideoAlbumActivity.llPopup.setVisibility(View.GONE);
					AllVideoAlbumActivity.btnMore.setBackgroundResource(R.drawable.more);
					AllVideoAlbumActivity.isMoreClicked=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Binds one AllBookGetSet per cell and owns all per-item actions; every handler closes over
	 * the item and position captured when the cell was bound.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<AllBookGetSet> arrayData;
		private LayoutInflater inflater = null;
		private ViewHolder holder;

		public ImageAdapter(Context mContex, ArrayList<AllBookGetSet> listAllBook) {
			mContext = mContex;
			arrayData = listAllBook;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrayData.size();
		}

		/**
		 * Together with getItemViewType this gives every position its own view type, so a recycled
		 * view is only ever reused for the same position (5 items give 5 types). The minimum of 1
		 * covers an empty list, because the grid rejects a type count below 1.
		 */
		@Override
		public int getViewTypeCount() {
			return getCount() > 0 ? getCount() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		/**
		 * Returns the boxed position rather than the entry; callers needing the entry must index
		 * arrayData.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Formats epoch milliseconds using the device's default locale and time zone.
		 */
		public String convertDateToStringForDateText(long l) {
			Date date = new Date(l);
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, yyyy");
			return dateFormat.format(date);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			
			// The entry is final because the click listeners created below capture it.
			final AllBookGetSet allBookGetSet = arrayData.get(position);
			
			// New views get a ViewHolder stored as their tag; recycled ones reuse it. The holder
			// field is shared across calls and only points at the cell currently being bound.
			if (vi == null) {
				vi = inflater.inflate(R.layout.rowview_album_gallery_doublephotogrid, parent, false);
				holder = new ViewHolder();
				holder.imgAppLogo1 = (SquareImageView) vi.findViewById(R.id.albumPicture);
				holder.textViewTitle = (TextView) vi.findViewById(R.id.albumText);
				holder.textViewCount = (TextView) vi.findViewById(R.id.albumTextCount);
				holder.textViewDate = (TextView) vi.findViewById(R.id.albumDate);
				holder.buttonShare=(Button)vi.findViewById(R.id.btnShareCanvas);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			
			String name = allBookGetSet.getMyBookName();
			// The count shown is the number of video rows counted at load time, stored in the salt
			// field as a string.
			String count = allBookGetSet.getSalt().trim();
			holder.textViewTitle.setText(Time.toDisplayCase(name));
			holder.textViewCount.setText(count);
			holder.textViewDate.setText(convertDateToStringForDateText(allBookGetSet.getCreatedDate()));
			ArrayList<String> list = allBookGetSet.getImages();
			String path = "";
			// Cover choice: an existing non-empty cover file goes to Picasso. A cover whose file
			// is missing falls back to the first video, or to the cover path itself if there are
			// no videos. With no cover, the first video or an empty path goes to BitmapWorkerTask,
			// which shows the blank image when no thumbnail can be made.
			if(allBookGetSet.getBookCoverImage() != null && allBookGetSet.getBookCoverImage().length() > 0){
				path = allBookGetSet.getBookCoverImage();
				if(!new File(path).exists() || path.length() == 0){
					if (list.size() > 0) {
						path = list.get(0);
					}
				// A frame is pulled from the video file off the main thread, because Picasso here
				// only loads image files.
				bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
				bitmapWorkerTask.execute(path);
				}else{
					if (path != null && path.length() > 0) {
						Log.d("VIDSTATION " + position, "inside inner inner if");
						// centerCrop needs fit (or a resize) to know its target size; the blank
						// drawable covers both loading and failure.
						Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.blank)
						
						.centerCrop().fit().error(R.drawable.blank).into(holder.imgAppLogo1);
						// Fades the cell in each time it is bound, on whichever load path was
						// taken.
						Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
						holder.imgAppLogo1.startAnimation(animation);
					} else {
						bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
						bitmapWorkerTask.execute(path);
					}
				}		
			}else{
				if (list.size() > 0) {
					path = list.get(0);
				}
				bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
				bitmapWorkerTask.execute(path);
			}
			
			// Sharing is offered only for canvas entries; books get a toast instead.
			holder.buttonShare.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					  if(allBookGetSet.isCanvas()){
					   final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
				        dialog.setContentView(R.layout.dialog_exit_app);
				        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewExitTitle);
				        TextView textViewSyncData = (TextView) dialog.findViewById(R.id.textViewExitText);
				        Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);
				        Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);
				        textViewTitle.setText("Share");
				        textViewSyncData.setText("Do you want to Share this VidStation?");
				        btnOk.setText("Share");
				        dialog.show();

				        // if button is clicked, close the custom dialog
				        btnCancel.setOnClickListener(new OnClickListener() {
				            public void onClick(View v) {
				                dialog.dismiss();
				                dialog.cancel();
				            }
				        });
				        // Confirming starts MyFriendListFragment with type "vidstation" and the
				        // item id, then finishes the host activity.
				        btnOk.setOnClickListener(new OnClickListener() {
				            public void onClick(View v) {
				                dialog.dismiss();
				                dialog.cancel(); 
				                Intent intent=new Intent(activity, MyFriendListFragment.class);
				    			intent.putExtra("type", "vidstation");
				    			intent.putExtra("id", allBookGetSet.getMyBookId());
				    			activity.startActivity(intent);
				    			activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				    			activity.finish();
				            }
				        });
				    
					  }else{
							Toast.makeText(activity, "Sorry, VidStation cannot be shared from here.", Toast.LENGTH_LONG).show();
						}
				}
			});
			// A tap opens the video gallery with the item's paths, id, canvas flag, grid position,
			// tab 0, created time and name. The id is saved to the session first, and the host
			// activity is finished so Back does not return to it.
			vi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intentImages = new Intent(activity, AllVideoLibraryGalleryActivity.class);
					intentImages.putStringArrayListExtra("paths", allBookGetSet.getImages());
					intentImages.putExtra("canvasid", allBookGetSet.getMyBookId());
					intentImages.putExtra("iscanvas", allBookGetSet.isCanvas());
					intentImages.putExtra("gridItemPosition", position);
					intentImages.putExtra("tabpos", 0);
					sessionManager.saveCurrentCanvasId(allBookGetSet.getMyBookId());
					intentImages.putExtra("canvastime", allBookGetSet.getCreatedDate());
					intentImages.putExtra("bookname", allBookGetSet.getMyBookName());
					startActivity(intentImages);
					activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
					activity.finish();
				}
			});
			// Returning true consumes the long press, so the tap listener does not also fire.
			vi.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.book_click_dialog);
					TextView view = (TextView) dialog.findViewById(R.id.textViewOptionsTitle);
					LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
					LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
					LinearLayout ll_detail = (LinearLayout) dialog.findViewById(R.id.ll_detail);
					dialog.show();
					ll_edit.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// Only canvases can be renamed here, because the save handler writes
							// to the Canvases table.
							if(allBookGetSet.isCanvas()){
								final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
								// Adjust-resize keeps the title field above the soft keyboard,
								// which is forced open so the user can type at once.
								d.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								d.setContentView(R.layout.dialog_note_content_image_title);
								TextView view = (TextView) d.findViewById(R.id.textViewTitle);
								final EditText edtTitle = (EditText) d.findViewById(R.id.editText_noteContentTitle);
								Button btnSave = (Button) d.findViewById(R.id.btn_save);
								Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
								// The cancel button is hidden, so Save or Back are the only ways
								// out of the dialog.
								btnCancel.setVisibility(View.GONE);
								edtTitle.requestFocus();
								InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
								d.show();
								final String title = allBookGetSet.getMyBookName();
								// Prefills the current title and puts the cursor at its end.
								if(title!=null&&!title.equals("")&&title.length()>0){
									edtTitle.setText(new StringBuilder().append(title).toString());
									edtTitle.setSelection(title.length());
								}
								btnSave.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The name changes in memory on every save, but the
										// updated time changes only when the text differs. It is
										// truncated to whole seconds, so a time ending in .789 s
										// is stored ending in .000.
										allBookGetSet.setMyBookName(edtTitle.getText().toString());
										if(!edtTitle.getText().toString().equals(title)){
											Calendar c1 = Calendar.getInstance();
											c1.set(Calendar.MILLISECOND, 0);
											long milli = c1.getTimeInMillis();
											allBookGetSet.setUpdatedDate(milli);
										}
										d.dismiss();
										// Writes the new title and update time to the Canvases row
										// matching the id. The grid is then redrawn but not
										// re-sorted, so a renamed item keeps its place until the
										// next load.
										arrayData.set(position, allBookGetSet);
										db = dbHandler.getWritableDatabase();
										ContentValues cv = new ContentValues();
										cv.put("CanvasTitle",edtTitle.getText().toString());
										cv.put("LastUpdatedDatetime", allBookGetSet.getUpdatedDate());
										db.update("Canvases", cv,"CanvasId=?",new String[]{allBookGetSet.getMyBookId()});
										db.close();
										imageAdapter.notifyDataSetChanged();
									}
								});
								btnCancel.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										d.dismiss();
									}
								});
							}else{
								Toast.makeText(activity, "Sorry, VidStation cannot be edited from here.", Toast.LENGTH_LONG).show();
							}
						}
					});
					ll_delete.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// Only canvases can be deleted; the confirmation dialog below runs the
							// actual delete.
							if(allBookGetSet.isCanvas()){
								deleteCanvas(position);
							}else{
								Toast.makeText(activity, "Sorry, VidStation cannot be deleted from here.", Toast.LENGTH_LONG).show();
							}
						}

						private void deleteCanvas(final int position) {
							final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.dialog_exit_app);
							TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewExitTitle);
							TextView textViewSyncData = (TextView) dialog.findViewById(R.id.textViewExitText);
							Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);
							Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);
							textViewSyncData.setText("Are you sure you want to Delete this VidStation?");
							textViewTitle.setText("Delete");
							btnCancel.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
								}
							});
							btnOk.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// Shows a progress dialog, deletes on a background thread,
									// then reloads the grid.
									new AsyncTask<Void, Void, Void>() {
										private boolean deleteFailed = false;

										@Override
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
										protected Void doInBackground(Void... params) {
											try {
												// Looks the id up in the static list by the position
												// captured at bind time, not from the captured
												// entry.
												String id = listAllBook.get(position).getMyBookId();
												db =dbHandler.getWritableDatabase();
												// Ids longer than six characters that start with
												// "canvas" (any case) have their rows and files
												// removed locally: "canvas12" is removed, while
												// "canvas" alone is not. Any other id is
												// soft-deleted by setting IsDeleted to 'true' in
												// both tables.
												if (id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas")) {
													Log.v("id to delete", id);
													deleteFromPrivateDB(id);
												} else {
													ContentValues cvdelete= new ContentValues();
													cvdelete.put("IsDeleted", "true");
													db.update("Canvases", cvdelete, "CanvasId=?", new String[] {id });
													db.update("CanvasFiles", cvdelete,"CanvasId=?", new String[]{id});
													// With a network connection the server is told as
													// well: shared canvases go through
													// DELETE_SHARED_CANVAS with the user id, others
													// through DELETE_CANVAS. Spaces in the URL are
													// replaced with %20.
													if(sessionManager.isNetworkAvailable()){
														if(allBookGetSet.getIsShared()!=null&&allBookGetSet.getIsShared().equals("true")){
															String url=LyfeBucketUtils.DELETE_SHARED_CANVAS+"CanvasId="+id+"&UserAccountId="+sessionManager.getUserId();
															String strdeleteCanvas=aws.ReadService(url.replaceAll(" ", "%20"));
															Log.v("delete canvas url", url);
															Log.v("delete canvas response", strdeleteCanvas);
														}else{
															String url=LyfeBucketUtils.DELETE_CANVAS+id;
															String strDeleteCanvasContent=aws.ReadService(url.replaceAll(" ", "%20"));
															Log.v("delete canvas url", url);
															Log.v("delete canvas response", strDeleteCanvasContent);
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

										// The Canvases row is removed first. File names are then
										// read from CanvasFiles and the files deleted from the
										// app's files directory before those rows go, because the
										// names exist only in those rows.
										private void deleteFromPrivateDB(String id) {
											Log.e("canvaslist", "id to delete:" + id);
											db = dbHandler.getWritableDatabase();
											db.execSQL("DELETE FROM Canvases WHERE CanvasId=?", new Object[]{id});
											Log.e("canvaslist", new StringBuilder().append(id).append(" is deleted.").toString());
											String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasId=?";
											Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
											if (cursor.moveToFirst()) {
												do {
													String name = cursor.getString(cursor.getColumnIndex("FileName"));
													Log.e("canvaslist", "canvasfile to delete : " + name);
													File f = new File(activity.getFilesDir()+ "/" + name);
													// Directories and files that are already gone are
													// skipped.
													if (!f.isDirectory()&& f.exists()) {
														f.delete();
													}
												} while (cursor.moveToNext());
											}
											cursor.close();
											db.execSQL("DELETE FROM CanvasFiles WHERE CanvasId=?", new Object[]{id});
											Log.e("canvaslist",new StringBuilder().append(id).append(" is deleted from canvasfiles.").toString());
											db.close();
										}

										// Removes the item from the list at once, then reloads
										// everything from the database, so the grid ends up
										// matching the stored state whether or not the delete
										// succeeded.
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											try {
												listAllBook.remove(position);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(activity, deleteFailed ? "VidStation could not be deleted." : "VidStation Deleted successfully.",Toast.LENGTH_SHORT).show();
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
									// The confirmation closes right after the task starts, leaving
									// the progress dialog on screen.
									dialog.dismiss();
									dialog.cancel();
								}
							});
							dialog.show();
						}
					});
					// Shows a read-only summary: the type label is VidStation for canvases and
					// Lyfelet for books, and the description row is hidden.
					ll_detail.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							d.setContentView(R.layout.dialog_details);
							TextView name = (TextView) d.findViewById(R.id.dialog_Name);
							TextView createDate = (TextView) d.findViewById(R.id.dialog_CreatedDate);
							TextView updateDate = (TextView) d.findViewById(R.id.dialog_UpdateDate);
							LinearLayout llDesc = (LinearLayout) d.findViewById(R.id.llDesc);
							Button btnOkay = (Button) d.findViewById(R.id.btn_Dialog_Okay);
							TextView dialog_Type = (TextView) d.findViewById(R.id.dialog_Type);
							TextView title = (TextView) d.findViewById(R.id.textViewExitTitle);
							title.setText(new StringBuilder().append(Time.toDisplayCase(allBookGetSet.getMyBookName())).append(" detail:").toString());
							llDesc.setVisibility(View.GONE);
							if(allBookGetSet.isCanvas()){
								dialog_Type.setText("VidStation");
							}else{
								dialog_Type.setText("Lyfelet");
							}
							name.setText(Time.toDisplayCase(allBookGetSet.getMyBookName()));
							createDate.setText(Time.convertDateToStringForDialog(allBookGetSet.getCreatedDate()));
							updateDate.setText(Time.convertDateToStringForDialog(allBookGetSet.getUpdatedDate()));
							btnOkay.setOnClickListener(new OnClickListener() {
								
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
	 * Builds the full list off the main thread, then replaces listAllBook and the adapter on the
	 * main thread.
	 */
	private void asynctaskGetAllBookFromDB() {
		new AsyncTask<String, Void, ArrayList<AllBookGetSet>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<AllBookGetSet> doInBackground(String... query) {
				// This local list shadows the static field until onPostExecute assigns the result.
				ArrayList<AllBookGetSet> listAllBook = new ArrayList<AllBookGetSet>();
				AllBookGetSet allbookgetset;
				db = dbHandler.getReadableDatabase();
				String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false'";
				Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionManager.getUserId())});
				
				
				if (cursor.moveToFirst()) {
					do {
						allbookgetset = new AllBookGetSet();
						String id = cursor.getString(cursor.getColumnIndex("BookId"));
						String isShared=cursor.getString(cursor.getColumnIndex("IsShared"));
						String coverimage=cursor.getString(cursor.getColumnIndex("BookCoverImage"));
						String selectQueryImages = "SELECT Filename FROM NoteContent "
								+ "WHERE Filetype = 'video' AND IsDeleted = 'false' AND BookId = ?";
						// For each book, a second cursor reads its non-deleted video file names
						// while the outer cursor stays open.
						Cursor cursorImage = db.rawQuery(selectQueryImages, new String[]{String.valueOf(id)});
						ArrayList<String> imgList = new ArrayList<String>();
						if (cursorImage.moveToFirst()) {
							do {
								String imagePath = cursorImage.getString(cursorImage.getColumnIndex("Filename"));
								// Each name is resolved under LyfeBucket/.Media/LyfeBucketVideos
								// on external storage. The absolute path is kept unless that path
								// is a directory, so a file that does not exist still gets its
								// full path.
								File fl = new File(new StringBuilder().append(Environment.getExternalStorageDirectory())
										.append("/LyfeBucket/.Media/LyfeBucketVideos/").append(imagePath).toString());
								if (!fl.isDirectory()) {
									imgList.add(fl.getAbsolutePath());
								} else {
									imgList.add(imagePath);
								}
							} while (cursorImage.moveToNext());
						}
						// The count includes every matching row, whether or not its file exists.
						int k = cursorImage.getCount();
						cursorImage.close();
						allbookgetset.setMyBookId(id);
						allbookgetset.setSalt(new StringBuilder().append(k).toString());
						allbookgetset.setImages(imgList);
						allbookgetset.setIsShared(isShared);
						allbookgetset.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));
						allbookgetset.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDatetime")));
						// Covers are looked up in the app's files directory; an empty string means
						// no usable cover, which getView treats as none.
						File fl = new File(activity.getFilesDir()+"/"+coverimage);
						if(fl!=null&&!fl.isDirectory()&&fl.exists()){
							allbookgetset.setBookCoverImage(fl.getAbsolutePath());
						}else{
							allbookgetset.setBookCoverImage("");
						}
						allbookgetset.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
						// Books are marked as non-canvas, so share, rename and delete all refuse
						// them.
						allbookgetset.setCanvas(false);
						// Books with no videos are left out, while canvases below are added even
						// with zero videos.
						if(k>0)
						listAllBook.add(allbookgetset);
					} while (cursor.moveToNext());
				}
				cursor.close();
				// Only canvases with Permission '2' for this user are listed.
				String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId=? AND Permission='2'";
				Cursor cursorCanvas = db.rawQuery(selectCanvasQuery, new String[]{String.valueOf(sessionManager.getUserId())});
				if (cursorCanvas.moveToFirst()) {
					do {
						allbookgetset = new AllBookGetSet(); 
						String id = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasId"));
						String isShared=cursorCanvas.getString(cursorCanvas.getColumnIndex("IsShared"));
						String coverimage=cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasCoverImage"));
						String selectQueryImages = "SELECT FileName FROM CanvasFiles "
								+ "WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = ?";
						Cursor cursorImage = db.rawQuery(selectQueryImages, new String[]{String.valueOf(id)});
						ArrayList<String> imgList = new ArrayList<String>();
						if (cursorImage.moveToFirst()) {
							do {
								String imagePath = cursorImage.getString(cursorImage.getColumnIndex("FileName"));
								File fl = new File(new StringBuilder().append(Environment.getExternalStorageDirectory())
										.append("/LyfeBucket/.Media/LyfeBucketVideos/").append(imagePath).toString());
								Log.e("FILENAME",new StringBuilder().append(imagePath).toString());
								Log.e("FILE",new StringBuilder().append(fl.getAbsolutePath()).toString());
								if (!fl.isDirectory()) {
									imgList.add(fl.getAbsolutePath());
								} else {
									imgList.add(imagePath);
								}
							} while (cursorImage.moveToNext());
						}
						int k = cursorImage.getCount();
						cursorImage.close();
						allbookgetset.setCanvas(true);
						allbookgetset.setMyBookId(id);
						allbookgetset.setSalt(new StringBuilder().append(k).toString());
						allbookgetset.setImages(imgList);
						allbookgetset.setIsShared(isShared);
						allbookgetset.setMyBookName(cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasTitle")));
						allbookgetset.setCreatedDate(cursorCanvas.getLong(cursorCanvas.getColumnIndex("CreatedDatetime")));
						allbookgetset.setUpdatedDate(cursorCanvas.getLong(cursorCanvas.getColumnIndex("LastUpdatedDatetime")));
						File fl = new File(activity.getFilesDir()+"/"+coverimage);
						if(fl!=null&&!fl.isDirectory()&&fl.exists()){
							allbookgetset.setBookCoverImage(fl.getAbsolutePath());
						}else{
							allbookgetset.setBookCoverImage("");
						}
						listAllBook.add(allbookgetset);
					} while (cursorCanvas.moveToNext());
				}
				cursorCanvas.close();
				return listAllBook;
			}

			@Override
			protected void onPostExecute(ArrayList<AllBookGetSet> result) {
				super.onPostExecute(result);
				try {
					// The sort happens before the adapter is built, so positions in the adapter
					// and in listAllBook match.
					listAllBook = sort(result);
					imageAdapter = new ImageAdapter(activity, listAllBook);
					// The fade-in layout animation runs only the first time in the process,
					// controlled by the shared flag in LyfeBucketUtils.
					if (!LyfeBucketUtils.isLyfeletVidstationLoaded) {
						LyfeBucketUtils.isLyfeletVidstationLoaded = true;
						LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,
								R.anim.layout_animation_fadein);
						gridview.setLayoutAnimation(layoutAnimationController);
					}
					gridview.setAdapter(imageAdapter);
					// When coming back from the gallery, scrolls to the cell that was opened.
					if (AllVideoAlbumActivity.isFromCanvasContentImages) {
						gridview.setSelection(AllVideoAlbumActivity.gridItemPosition);
					}
					try {
						LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(activity, isNotifLoad);
						
						// Notifications are pulled from the database once, and only when a network
						// connection is available.
						if (sessionManager.isNetworkAvailable() && lyfeBucketNotificationUtils.getBooleanNotifLoad() == false) {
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
	 * Sorts in place by descending update time and returns the same list: 100, 300, 200 becomes
	 * 300, 200, 100. Comparing instead of subtracting avoids long-to-int overflow.
	 */
	private static ArrayList<AllBookGetSet> sort(ArrayList<AllBookGetSet> result) {
		Collections.sort(result, new Comparator<AllBookGetSet>() {
			public int compare(AllBookGetSet o1, AllBookGetSet o2) {
				return o1.getUpdatedDate() < o2.getUpdatedDate() ? 1 :(o1.getUpdatedDate() > o2.getUpdatedDate() ? -1 : 0);
			}
		});
		return result;
	}

	/**
	 * Makes a video thumbnail for a single cell. The weak reference means a pending task does not
	 * keep a scrolled-away cell alive.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<SquareImageView> imageViewReference;

		public BitmapWorkerTask(SquareImageView imageView) {
			imageViewReference = new WeakReference<SquareImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... paths) {
			Log.v("load bitmap", paths[0]);
			Bitmap thumbnail = null;
			// When the host activity's cancel flag is set, no thumbnail is made and the reference
			// is dropped, so onPostExecute does nothing.
			if (!AllVideoAlbumActivity.isTaskCancelled) {
				Log.v("background task", "do in back. not cancelled.");
				String path = paths[0];
				// For a path containing "///", only the part after the first separator is used:
				// "a///b" gives "b".
				if (path.contains("///")) {
					String str[] = path.split("///");
					Log.i("New Path", new StringBuilder().append(str[0]).toString());
					Log.i("New Path", new StringBuilder().append(str[1]).toString());
					// MINI_KIND asks for the smaller thumbnail; the result is null when the file
					// cannot be read, including for an empty path.
					thumbnail = ThumbnailUtils.createVideoThumbnail(str[1], MediaStore.Images.Thumbnails.MINI_KIND);
				} else {
					thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				}
			} else {
				imageViewReference = null;
			}
			return thumbnail;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap shows the blank drawable. The catch covers a cell already collected,
			// when get() returns null.
			if (imageViewReference != null) {
				try{
					SquareImageView imageView = imageViewReference.get();
					if (bitmap == null) {
						Log.i("empty", "EMPTY");
						imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.blank));
						Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
						imageView.startAnimation(animation);
					} else {
						Log.i("not empty", new StringBuilder().append("").append(bitmap).toString());
						imageView.setImageBitmap(bitmap);
						Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
						imageView.startAnimation(animation);
					}
				}catch(NullPointerException ne){
					ne.printStackTrace();
				}
			}
		}
	}

	/**
	 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	static class ViewHolder {
		SquareImageView imgAppLogo1;
		TextView textViewCount;
		TextView textViewTitle;
		TextView textViewDate;
		Button buttonShare;
	}
}
