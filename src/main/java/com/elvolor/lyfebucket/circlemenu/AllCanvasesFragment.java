/*
 * Builds and runs a two-column grid of the signed-in user's image notebooks (lyfelets) and
 * canvases, read from the local SQLite database. asynctaskGetAllBookFromDB queries both tables on
 * a background thread and turns each row into an AllBookGetSet carrying its id, title, dates,
 * share flag, image paths and image count. On the UI thread the result is sorted
 * newest-update-first, stored in the static listAllBook and handed to ImageAdapter, which holds
 * that same list as arrayData. The adapter's tap, share and long-press handlers open the gallery,
 * rename, delete or show details; delete and rename write to the database, and delete ends by
 * rerunning the load so grid and list are rebuilt together.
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
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Tapping an item leaves this screen for the gallery; a long press offers rename, delete and
 * details, and only canvas items (not lyfelets) can be shared, renamed or deleted here.
 */
public class AllCanvasesFragment extends Fragment {
	private GridView gridview;
    /**
     * Reassigned by each step that opens the database (load, rename, delete), and each of those
     * closes it when done.
     */
    private SQLiteDatabase db;
    private DatabaseHandler dbHandler;
    /**
     * Static and shared with the adapter: after a load it is the same list object as the adapter's
     * arrayData, so removing from it also changes what the adapter shows.
     */
    private static ArrayList<AllBookGetSet> listAllBook;
    /**
     * Static so the static sort helper's neighbours and the adapter's handlers share one session
     * for the user id, current ids and network checks.
     */
    private static SessionManager sessionManager;
    private AllWebServiceReader aws;
    /**
     * Progress dialog for the delete task; shown in its onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog pd;
    private ImageAdapter imageAdapter;
    private Activity activity;
    /**
     * Passed into LyfeBucketNotificationUtils and set true once notifications have been fetched;
     * static, so it lives as long as the class stays loaded.
     */
    static boolean isNotifLoad = false;
	/**
	 * Inflates the grid, sets its spacing, creates the session and database helpers and starts the
	 * background load; the grid gets its adapter later, when that load finishes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lyfeletcanvases, container, false);
		activity = getActivity();
		gridview = (GridView) view.findViewById(R.id.gridview_LyfeletCanvases);
		gridview.setNumColumns(2);
        aws = new AllWebServiceReader();
        // Spacing is given in dp and turned into pixels with the screen density, then truncated:
        // at density 3.0 it is 6 px, at 1.33 it is int(2.66) = 2 px.
        int dpValue = 2; // margin in dips
        float d = activity.getResources().getDisplayMetrics().density;
        int margin = (int)(dpValue * d);
        gridview.setHorizontalSpacing(margin);
        gridview.setVerticalSpacing(margin);
        // Both helpers must exist before the load starts, because its background thread reads the
        // user id and opens the database through them.
        sessionManager = new SessionManager(activity);
        dbHandler = new DatabaseHandler(activity);
        asynctaskGetAllBookFromDB();
        // Any touch on the grid closes the "more" popup of AllImageAlbumActivity and resets its
        // button and flag through that activity's static members.
        gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					AllImageAlbumActivity.llPopup.setVisibility(View.GONE);
					AllImageAlbumActivity.btnMore.setBackgroundResource(R.drawable.more);
					AllImageAlbumActivity.isMoreClicked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the event unconsumed, so the grid still scrolls and its
				// items still get clicks.
				return false;
			}
		});
		return view;
	}

	/**
	 * Loads all notebooks and canvases off the UI thread, then sorts them, builds a new adapter
	 * and attaches it; it runs once when the view is created and again after every canvas delete.
	 */
	private void asynctaskGetAllBookFromDB() {
        new AsyncTask<String, Void, ArrayList<AllBookGetSet>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<AllBookGetSet> doInBackground(String... params) {
                // This local list shadows the static listAllBook; the static field is only set in
                // onPostExecute, on the UI thread.
                ArrayList<AllBookGetSet> listAllBook = new ArrayList<AllBookGetSet>();
                String id;
                int k;

                // The readable database stays open through both table scans and is closed once,
                // after the canvas scan.
                db = dbHandler.getReadableDatabase();
                String selectQuery = "SELECT * FROM BookInformation WHERE UserId=?"
                        + " AND IsDeleted='false'";
                // Only notebooks of the current user that are not flagged deleted; IsDeleted is
                // stored as the text 'false' or 'true', not as a number.
                Cursor cursor = db.rawQuery(selectQuery,
                        new String[]{String.valueOf(sessionManager.getUserId())});
                if (cursor.moveToFirst()) {
                    do {
                        AllBookGetSet allbookgetset = new AllBookGetSet();
                        id = cursor.getString(cursor.getColumnIndex("BookId"));
                        String coverimage = cursor.getString(cursor.getColumnIndex("BookCoverImage"));
                        String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
                        // For each notebook, a second query collects its non-deleted image files
                        // from NoteContent.
                        String selectQueryImages = "SELECT Filename FROM NoteContent"
                                + " WHERE Filetype = 'image' AND IsDeleted = 'false' AND BookId = ?";
                        Cursor cursorImage = db
                                .rawQuery(selectQueryImages, new String[]{String.valueOf(id)});
                        ArrayList<String> imgList = new ArrayList<String>();
                        if (cursorImage.moveToFirst()) {
                            do {
                                String img = cursorImage.getString(cursorImage
                                        .getColumnIndex("Filename"));
                                // Stored file names are relative to the app's internal files
                                // directory; when the joined path is not a directory its absolute
                                // path is kept, otherwise the raw stored name is added.
                                File fl = new File(activity.getFilesDir()
                                        + "/" + img);
                                if (!fl.isDirectory()) {
                                    imgList.add(fl.getAbsolutePath());
                                } else {
                                    imgList.add(img);
                                }
                            } while (cursorImage.moveToNext());
                        }
                        // The image count is taken from the cursor, so it matches the number of
                        // names added above.
                        k = cursorImage.getCount();
                        cursorImage.close();
                        allbookgetset.setMyBookId(id);
                        // The salt field carries the image count as text; getView shows it as the
                        // item's count, so 3 images display as "3".
                        allbookgetset
                                .setSalt(String.valueOf(k));
                        allbookgetset.setImages(imgList);
                        allbookgetset.setIsShared(isShared);
                        allbookgetset
                                .setMyBookName(cursor
                                        .getString(cursor
                                                .getColumnIndex("Name")));
                        allbookgetset.setCreatedDate(cursor.getLong(cursor
                                .getColumnIndex("CreatedDatetime")));
                        // A notebook's cover path is always set, even if no such file exists;
                        // getView then falls back to the first image.
                        File fl = new File(activity.getFilesDir()
                                + "/" + coverimage);
                        allbookgetset.setBookCoverImage(fl.getAbsolutePath());
                        allbookgetset.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
                        allbookgetset.setCanvas(false);
                        // Notebooks with no images are left out of the grid, while canvases below
                        // are added whatever their count.
                        if (k > 0) {
                            listAllBook.add(allbookgetset);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Canvases of the current user that are not deleted and whose Permission column
                // holds '3'.
                String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId=?"
                        + " AND Permission='3'";

                Cursor cursorCanvas = db.rawQuery(selectCanvasQuery,
                        new String[]{String.valueOf(sessionManager.getUserId())});
                // Each canvas is built the same way as a notebook, but from the Canvases and
                // CanvasFiles tables, whose columns use FileName and FileType spelling.
                if (cursorCanvas.moveToFirst()) {
                    do {
                        AllBookGetSet allbookgetset = new AllBookGetSet();
                        id = cursorCanvas.getString(cursorCanvas
                                .getColumnIndex("CanvasId"));
                        String coverimage = cursorCanvas.getString(cursorCanvas
                                .getColumnIndex("CanvasCoverImage"));
                        String isShared = cursorCanvas.getString(cursorCanvas
                                .getColumnIndex("IsShared"));
                        String selectQueryImages = "SELECT FileName FROM CanvasFiles"
                                + " WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = ?";
                        Cursor cursorImage = db
                                .rawQuery(selectQueryImages, new String[]{String.valueOf(id)});
                        ArrayList<String> imgList = new ArrayList<String>();
                        if (cursorImage.moveToFirst()) {
                            do {
                                String img = cursorImage.getString(cursorImage
                                        .getColumnIndex("FileName"));
                                File fl = new File(activity.getFilesDir()
                                        + "/" + img);
                                if (!fl.isDirectory()) {
                                    imgList.add(fl.getAbsolutePath());
                                } else {
                                    imgList.add(img);
                                }
                            } while (cursorImage.moveToNext());
                        }
                        k = cursorImage.getCount();
                        cursorImage.close();
                        // Marks the item as a canvas; share, rename and delete check this flag and
                        // refuse lyfelets.
                        allbookgetset.setCanvas(true);
                        allbookgetset.setMyBookId(id);
                        allbookgetset
                                .setSalt(String.valueOf(k));
                        allbookgetset.setIsShared(isShared);
                        allbookgetset.setImages(imgList);
                        allbookgetset.setMyBookName(cursorCanvas
                                .getString(cursorCanvas
                                        .getColumnIndex("CanvasTitle")));
                        allbookgetset.setCreatedDate(cursorCanvas
                                .getLong(cursorCanvas
                                        .getColumnIndex("CreatedDatetime")));
                        allbookgetset
                                .setUpdatedDate(cursorCanvas
                                        .getLong(cursorCanvas
                                                .getColumnIndex("LastUpdatedDatetime")));
                        // Unlike notebooks, a canvas cover is kept only if the file exists and is
                        // not a directory; otherwise it is set to an empty string so getView uses
                        // the first image or the blank placeholder.
                        File fl = new File(activity.getFilesDir()
                                + "/" + coverimage);
                        if (fl != null && !fl.isDirectory() && fl.exists()) {
                            allbookgetset
                                    .setBookCoverImage(fl.getAbsolutePath());
                        } else {
                            allbookgetset.setBookCoverImage("");
                        }
                        // Every canvas row is added, including ones with zero images.
                        listAllBook.add(allbookgetset);
                    } while (cursorCanvas.moveToNext());
                }
                cursorCanvas.close();
                // Closing here means later writers must open their own handle, which rename and
                // delete both do.
                db.close();
                return listAllBook;
            }

            @Override
            protected void onPostExecute(ArrayList<AllBookGetSet> result) {
                // Runs on the UI thread, so the adapter and grid can be touched here.
                super.onPostExecute(result);
                try {
                    // The sorted list becomes the shared static list, and the new adapter holds
                    // the same object.
                    listAllBook = sort(result);
                    imageAdapter = new ImageAdapter(activity, listAllBook);

                    // The fade-in layout animation is attached only while the shared flag is
                    // false; the flag is set true first, so a later load in which it is still true
                    // shows the grid without the animation.
                    if (!LyfeBucketUtils.isLyfeletCanvasesLoaded) {
                        LyfeBucketUtils.isLyfeletCanvasesLoaded = true;
                        // Animation
                        LayoutAnimationController layoutAnimationController =
                                AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fadein);
                        gridview.setLayoutAnimation(layoutAnimationController);
                    }

                    gridview.setAdapter(imageAdapter);
                    // When the user arrives from a canvas's images, the grid scrolls back to the
                    // item position saved by AllImageAlbumActivity.
                    if (AllImageAlbumActivity.isFromCanvasContentImages)
                        gridview.setSelection(AllImageAlbumActivity.gridItemPosition);
                    try {
                        // Notification loading is kept in its own try so a failure there does not
                        // stop the grid from showing.
                        LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(activity, isNotifLoad);
                        // Notifications are read only when the network is up and the helper
                        // reports they have not been loaded yet; isNotifLoad is then set so later
                        // helpers are built with it true.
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

    // Sorts by last update time, newest first
    private static ArrayList<AllBookGetSet> sort(
			ArrayList<AllBookGetSet> result) {
		// Sorts the given list in place and returns that same list, not a copy.
		Collections.sort(result, new Comparator<AllBookGetSet>() {
			@Override
			public int compare(AllBookGetSet obj1, AllBookGetSet obj2) {
				// Compares with < and > instead of subtracting, so large long timestamps cannot
				// overflow; for dates 200 and 100 it returns -1, placing 200 first, and equal
				// dates keep their relative order since the sort is stable.
				return obj1.getUpdatedDate() < obj2.getUpdatedDate() ? 1 : obj1
						.getUpdatedDate() > obj2.getUpdatedDate() ? -1 : 0;
			}
		});
		return result;
	}
	
    /**
     * Binds each AllBookGetSet to a grid cell showing title, image count, creation date and a
     * cover image, and attaches tap, share and long-press handlers that capture that item and its
     * position.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context mContext;
        /**
         * One holder field shared by all cells; getView sets it before use on every call, so it
         * always refers to the cell currently being bound.
         */
        private ViewHolder holder;
        /**
         * The same list object passed in, usually the fragment's static listAllBook, so edits
         * through either name are seen by both.
         */
        private ArrayList<AllBookGetSet> arrayData;

        public ImageAdapter(Context context, ArrayList<AllBookGetSet> listAllBook) {
            mContext = context;
            arrayData = listAllBook;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Counts canvases and lyfelets only for the log line below; the counts are not kept.
            int lyfeletcount = 0;
            int canvascount = 0;
            for (AllBookGetSet getSet : listAllBook) {
                if (getSet.isCanvas())
                    canvascount++;
                else
                    lyfeletcount++;
            }
            Log.v("canvas count", "lyfelet count=" + lyfeletcount + "  && canvascount=" + canvascount);
        }

        /**
         * Number of cells equals the number of loaded items.
         */
        public int getCount() {
            return arrayData.size();
        }

        /**
         * Each position gets its own view type, so a recycled cell is only reused for the same
         * position; with an empty list it reports 1 because the framework needs at least one type.
         */
        public int getViewTypeCount() {
            return arrayData.size() > 0 ? getCount() : 1;
        }

        /**
         * Paired with getViewTypeCount, position n maps to type n, which is always below the
         * count.
         */
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Returns the position itself rather than the item; callers wanting the item must read
         * arrayData.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Formats epoch milliseconds as abbreviated weekday, two-digit day, abbreviated month and
         * four-digit year in the default locale and time zone; a new formatter is made each call.
         */
        public String convertDateToStringForDateText(long date) {
            Date dateObj = new Date(date);
            SimpleDateFormat simpDate;
            simpDate = new SimpleDateFormat("EEE, dd MMM, yyyy");
            return simpDate.format(dateObj);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final AllBookGetSet allBookGetSet;
            allBookGetSet = arrayData.get(position);
            // A new cell is inflated and its views looked up once, then stored as the tag so reuse
            // skips findViewById.
            if (vi == null) {
                vi = inflater.inflate(R.layout.rowview_album_gallery_doublephotogrid, parent, false);
                holder = new ViewHolder();
                holder.imgAppLogo1 = (SquareImageView) vi.findViewById(R.id.albumPicture);
                holder.textViewTitle = (TextView) vi.findViewById(R.id.albumText);
                holder.textViewCount = (TextView) vi.findViewById(R.id.albumTextCount);
                holder.textViewDate = (TextView) vi.findViewById(R.id.albumDate);
                holder.buttonShare = (Button) vi.findViewById(R.id.btnShareCanvas);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            String name = allBookGetSet.getMyBookName();
            // The count text is the image count stored in salt by the load, trimmed before
            // display.
            String count = allBookGetSet.getSalt().trim();
            holder.textViewTitle.setText(Time.toDisplayCase(name));
            holder.textViewCount.setText(count);
            holder.textViewDate.setText(convertDateToStringForDateText(allBookGetSet.getCreatedDate()));
            ArrayList<String> list = allBookGetSet.getImages();
            // Cover selection: a non-empty cover path that exists wins; a missing cover file or an
            // empty cover falls back to the first image; with no images the path stays empty and
            // the blank drawable is shown.
            String path = "";
            if (allBookGetSet.getBookCoverImage() != null && allBookGetSet.getBookCoverImage().length() > 0) {
                path = allBookGetSet.getBookCoverImage();
                // With a cover path that does not exist and an empty image list, the missing path
                // is still passed to Picasso, whose error drawable then shows blank.
                if (!new File(path).exists() && list.size() > 0) {
                    path = list.get(0);
                }
            } else
            if (list.size() > 0) {
                path = list.get(0);
            }
            if (path != null && path.length() > 0) {
                // Picasso loads the file off the UI thread, center-crops it to the view's size and
                // shows the blank drawable both while loading and on error.
                Picasso.with(mContext)
                        .load(new File(path))
                        .placeholder(R.drawable.blank)
                        .centerCrop()
                        .fit()
                        .error(R.drawable.blank)
                        .into(holder.imgAppLogo1);

                // The fade-in animation runs every time a cell is bound, not only when it is first
                // created.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
                holder.imgAppLogo1.startAnimation(animation);
            } else {
                // With no path at all the blank drawable is decoded directly, then faded in like a
                // loaded image.
                holder.imgAppLogo1.setImageBitmap(
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.blank));

                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
                holder.imgAppLogo1.startAnimation(animation);
            }
            // Share asks for confirmation first and only for canvases; lyfelets just get a toast.
            holder.buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (allBookGetSet.isCanvas()) {
                        final Dialog dialog = new Dialog(activity,
                                android.R.style.Theme_Translucent_NoTitleBar);
                        dialog.setContentView(R.layout.dialog_exit_app);
                        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewExitTitle);
                        TextView textViewSyncData = (TextView) dialog.findViewById(R.id.textViewExitText);
                        Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);
                        Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);
                        textViewTitle.setText("Share");
                        textViewSyncData.setText("Do you want to Share this Canvas?");
                        btnOk.setText("Share");
                        dialog.show();
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        });
                        // Confirming starts MyFriendListFragment with the item type "canvas" and
                        // the canvas id, then finishes the hosting activity.
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog.cancel();
                                Intent intent = new Intent(activity, MyFriendListFragment.class);
                                intent.putExtra("type", "canvas");
                                intent.putExtra("id", allBookGetSet.getMyBookId());
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                                activity.finish();
                            }
                        });
                    } else {
                        Toast.makeText(activity, "Sorry, Lyfelet cannot be shared from here.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Tapping a cell opens AllImageCanvasGalleryActivity with the item's image paths, id,
            // canvas flag, grid position and creation time, then finishes the hosting activity.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentImages = new Intent(activity, AllImageCanvasGalleryActivity.class);
                    intentImages.putStringArrayListExtra("paths",
                            allBookGetSet.getImages());
                    intentImages.putExtra("canvasid", allBookGetSet.getMyBookId());
                    intentImages.putExtra("iscanvas", allBookGetSet.isCanvas());
                    // The grid position is sent along so the grid can scroll back to this item
                    // when the user returns.
                    intentImages.putExtra("gridItemPosition", position);
                    intentImages.putExtra("tabpos", 0);
                    // The canvas id is always saved to the session, even for lyfelets; the book id
                    // is saved only for lyfelets.
                    sessionManager.saveCurrentCanvasId(allBookGetSet.getMyBookId());
                    if (!allBookGetSet.isCanvas()) {
                        sessionManager.saveCurrentBookId(allBookGetSet.getMyBookId());
                    }
                    intentImages
                            .putExtra("canvastime", allBookGetSet.getCreatedDate());
                    intentImages.putExtra("bookname", allBookGetSet.getMyBookName());
                    startActivity(intentImages);
                    activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                    activity.finish();
                }
            });

            // A long press shows an options dialog with edit, delete and details; returning true
            // consumes the press so the tap handler does not also fire.
            vi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Dialog dialog = new Dialog(activity,
                            android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.setContentView(R.layout.book_click_dialog);
                    TextView view = (TextView) dialog
                            .findViewById(R.id.textViewOptionsTitle);
                    LinearLayout ll_edit = (LinearLayout) dialog
                            .findViewById(R.id.ll_edit);
                    LinearLayout ll_delete = (LinearLayout) dialog
                            .findViewById(R.id.ll_delete);
                    LinearLayout ll_detail = (LinearLayout) dialog
                            .findViewById(R.id.ll_detail);
                    dialog.show();
                    // Edit is only offered for canvases: it opens a title dialog pre-filled with
                    // the current name.
                    ll_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (allBookGetSet.isCanvas()) {
                                final Dialog d = new Dialog(activity,
                                        android.R.style.Theme_Translucent_NoTitleBar);
                                // The dialog window resizes for the soft keyboard so the title
                                // field and save button stay visible.
                                d.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                d.setContentView(R.layout.dialog_note_content_image_title);
                                TextView view = (TextView) d
                                        .findViewById(R.id.textViewTitle);
                                final EditText edtTitle = (EditText) d
                                        .findViewById(R.id.editText_noteContentTitle);
                                Button btnSave = (Button) d.findViewById(R.id.btn_save);
                                Button btnCancel = (Button) d
                                        .findViewById(R.id.btn_cancel);

                                // The cancel button is hidden, so save is the button left in the
                                // dialog.
                                btnCancel.setVisibility(View.GONE);
                                edtTitle.requestFocus();
                                // The keyboard is forced open right after focusing the title
                                // field, before the dialog is shown.
                                InputMethodManager inputMgr = (InputMethodManager) activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMgr.toggleSoftInput(
                                        InputMethodManager.SHOW_FORCED, 0);

                                d.show();
                                final String title = allBookGetSet.getMyBookName();
                                // An existing title is filled in with the cursor placed at its
                                // end.
                                if (title != null && !title.equals("")
                                        && title.length() > 0) {
                                    edtTitle.setText(String.valueOf(title));
                                    edtTitle.setSelection(title.length());
                                }
                                // Save writes the new title to the item, to arrayData and to the
                                // Canvases row, then redraws the grid.
                                btnSave.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        allBookGetSet.setMyBookName(edtTitle.getText()
                                                .toString());

                                        // The update time changes only if the title text actually
                                        // changed; saving the same text keeps the old timestamp.
                                        if (!edtTitle.getText().toString().equals(title)) {
                                            Calendar c1 = Calendar.getInstance();
                                            // Milliseconds are zeroed so the stored time is whole
                                            // seconds: a clock reading ending in .734 s is saved
                                            // ending in .000 s.
                                            c1.set(Calendar.MILLISECOND, 0);
                                            long milli = c1.getTimeInMillis();
                                            allBookGetSet.setUpdatedDate(milli);
                                        }
                                        d.dismiss();
                                        // The list is not re-sorted here, so a renamed canvas
                                        // stays in its place until the next full load.
                                        arrayData.set(position, allBookGetSet);
                                        db = dbHandler.getWritableDatabase();
                                        ContentValues cv = new ContentValues();
                                        cv.put("CanvasTitle", edtTitle.getText()
                                                .toString());
                                        cv.put("LastUpdatedDatetime",
                                                allBookGetSet.getUpdatedDate());
                                        // Both title and update time are written even when only
                                        // the title is unchanged, in which case the old time is
                                        // written back.
                                        db.update("Canvases", cv,
                                                "CanvasId=?",
                                                new String[]{allBookGetSet.getMyBookId()});
                                        db.close();
                                        // imageAdapter is the adapter built by the last load,
                                        // which is the one attached to the grid.
                                        imageAdapter.notifyDataSetChanged();
                                    }
                                });
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        d.dismiss();
                                    }
                                });
                            } else {
                                Toast.makeText(activity,
                                        "Sorry, Lyfelet cannot be edited from here.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Delete is only offered for canvases and goes through a confirmation dialog
                    // first.
                    ll_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (allBookGetSet.isCanvas()) {
                                deleteCanvas(position);
                            } else {
                                Toast.makeText(activity,
                                        "Sorry, Lyfelet cannot be deleted from here.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                        // Builds the delete confirmation dialog; confirming starts a background
                        // task and then closes this dialog.
                        public void deleteCanvas(final int position) {
                            final Dialog dialog = new Dialog(activity,
                                    android.R.style.Theme_Translucent_NoTitleBar);
                            dialog.setContentView(R.layout.dialog_exit_app);
                            TextView textViewTitle = (TextView) dialog
                                    .findViewById(R.id.textViewExitTitle);
                            TextView textViewSyncData = (TextView) dialog
                                    .findViewById(R.id.textViewExitText);
                            Button btnCancel = (Button) dialog
                                    .findViewById(R.id.btn_no);
                            Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);
                            textViewSyncData
                                    .setText("Are you sure you want to Delete this Canvas?");
                            textViewTitle.setText("Delete");
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes one canvas off the UI thread, either removing it
                                    // locally or flagging it deleted and telling the server, then
                                    // reloads the grid.
                                    new AsyncTask<Void, Void, Void>() {
                                        // Set when any step in doInBackground throws, so
                                        // onPostExecute can pick the toast text.
                                        private boolean deleteFailed = false;

                                        @Override
                                        protected void onPreExecute() {
                                            try {
                                                pd = new ProgressDialog(activity);
                                                pd.setMessage("loading...");
                                                // The progress dialog can be cancelled by the user;
                                                // this does not stop the background task.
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
                                                // The id is read from the shared list at the cell's
                                                // position rather than from the captured item.
                                                String id = listAllBook.get(position)
                                                        .getMyBookId();
                                                // Ids starting with "canvas" exist only locally
                                                if (id.length() > 6
                                                        && id.substring(0, 6)
                                                        .equalsIgnoreCase("canvas")) {
                                                    Log.v("id to delete", id);
                                                    deleteFromPrivateDB(id);
                                                } else {
                                                    // Server-known canvases are soft-deleted: IsDeleted
                                                    // becomes 'true' on the canvas row and on all its
                                                    // file rows, which the load queries then skip.
                                                    db = dbHandler.getWritableDatabase();
                                                    ContentValues cvdelete = new ContentValues();
                                                    cvdelete.put("IsDeleted",
                                                            "true");
                                                    db.update("Canvases",
                                                            cvdelete,
                                                            "CanvasId=?",
                                                            new String[]{id});
                                                    db.update(
                                                            "CanvasFiles",
                                                            cvdelete,
                                                            "CanvasId=?",
                                                            new String[]{id});
                                                    db.close();

                                                    // The server is contacted only when a network is
                                                    // available; otherwise only the local flags change.
                                                    if (sessionManager.isNetworkAvailable()) {
                                                        // A canvas marked shared is removed with the
                                                        // shared-canvas endpoint, which takes the canvas id
                                                        // and the user's account id as query parameters;
                                                        // others use the plain delete endpoint with the id
                                                        // appended.
                                                        if (allBookGetSet.getIsShared() != null
                                                                && allBookGetSet.getIsShared().equals("true")) {
                                                            String url = LyfeBucketUtils.DELETE_SHARED_CANVAS
                                                                    + "CanvasId="
                                                                    + id
                                                                    + "&UserAccountId="
                                                                    + sessionManager.getUserId();
                                                            // Only spaces in the URL are encoded, as %20, before
                                                            // the request is made through AllWebServiceReader.
                                                            String strdeleteCanvas = aws
                                                                    .ReadService(url.replaceAll(" ", "%20"));
                                                            Log.v("delete canvas url", url);
                                                            Log.v("delete canvas response", strdeleteCanvas);
                                                        } else {
                                                            String url = LyfeBucketUtils.DELETE_CANVAS
                                                                    + id;
                                                            String strDeleteCanvasContent = aws
                                                                    .ReadService(url.replaceAll(" ", "%20"));
                                                            Log.v("delete canvas url", url);
                                                            Log.v("delete canvas response", strDeleteCanvasContent);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Any exception, from the database or the web call,
                                                // marks the delete as failed; local changes made
                                                // before the failure stay in place.
                                                deleteFailed = true;
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }

                                        // Hard-deletes a local-only canvas: its Canvases row, the
                                        // image files on disk and then its CanvasFiles rows.
                                        private void deleteFromPrivateDB(String id) {
                                            Log.e("canvaslist", "id to delete:" + id);
                                            db = dbHandler.getWritableDatabase();
                                            db.execSQL("DELETE FROM Canvases WHERE CanvasId=?",
                                                    new Object[]{id});
                                            Log.e("canvaslist", id + " is deleted.");
                                            // File names must be read before the CanvasFiles rows
                                            // are deleted below, or there would be nothing left to
                                            // find the files by.
                                            String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasId=?";
                                            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

                                            if (cursor.moveToFirst()) {
                                                do {
                                                    String name = cursor.getString(cursor
                                                            .getColumnIndex("FileName"));
                                                    Log.e("canvaslist", "canvasfile to delete : " + name);
                                                    // Names are relative to the app's files directory;
                                                    // only existing plain files are deleted, and a
                                                    // failed delete is ignored.
                                                    File f = new File(activity.getFilesDir() + "/" + name);
                                                    if (!f.isDirectory() && f.exists()) {
                                                        f.delete();
                                                    }
                                                } while (cursor.moveToNext());
                                            }
                                            cursor.close();
                                            db.execSQL("DELETE FROM CanvasFiles WHERE CanvasId=?",
                                                    new Object[]{id});
                                            Log.e("canvaslist", id
                                                    + " is deleted from canvasfiles.");
                                            db.close();
                                        }

                                        // Runs on the UI thread after the delete, whether it
                                        // worked or not.
                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);

                                            try {
                                                // Removal is guarded because the position may not
                                                // exist in the list by now; the full reload below
                                                // rebuilds the list anyway.
                                                listAllBook.remove(position);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The toast text depends only on deleteFailed, so a
                                            // failure after the local update still reports
                                            // failure.
                                            Toast.makeText(activity, deleteFailed ? "Canvas could not be deleted." : "Canvas Deleted successfully.",
                                                    Toast.LENGTH_SHORT).show();

                                            try {
                                                if (pd != null) {
                                                    pd.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Reloading from the database rebuilds the sorted list
                                            // and a new adapter, so every cell's position matches
                                            // the data again.
                                            asynctaskGetAllBookFromDB();
                                        }
                                    }.execute();
                                    // The confirmation dialog is closed right after the task is
                                    // started, not when it finishes.
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });

                            dialog.show();

                        }
                    });

                    // Details works for both kinds: it shows the name, type, creation and update
                    // dates and hides the description row.
                    ll_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog d = new Dialog(activity,
                                    android.R.style.Theme_Translucent_NoTitleBar);
                            d.setContentView(R.layout.dialog_details);

                            TextView name = (TextView) d
                                    .findViewById(R.id.dialog_Name);
                            TextView createDate = (TextView) d
                                    .findViewById(R.id.dialog_CreatedDate);
                            TextView updateDate = (TextView) d
                                    .findViewById(R.id.dialog_UpdateDate);
                            LinearLayout llDesc = (LinearLayout) d
                                    .findViewById(R.id.llDesc);

                            llDesc.setVisibility(View.GONE);

                            Button btnOkay = (Button) d
                                    .findViewById(R.id.btn_Dialog_Okay);

                            TextView dialog_Type = (TextView) d
                                    .findViewById(R.id.dialog_Type);

                            TextView title = (TextView) d
                                    .findViewById(R.id.textViewExitTitle);

                            title.setText(Time.toDisplayCase(allBookGetSet.getMyBookName())
                                    + " detail:");
                            // The type label comes from the canvas flag set during loading.
                            if(allBookGetSet.isCanvas())
                                dialog_Type.setText("Canvas");
                            else
                                dialog_Type.setText("Lyfelet");

                            name.setText(Time.toDisplayCase(allBookGetSet.getMyBookName()));
                            // Dialog dates are formatted by Time.convertDateToStringForDialog,
                            // separate from the grid's own date format.
                            createDate.setText(Time
                                    .convertDateToStringForDialog(allBookGetSet.getCreatedDate()));
                            updateDate.setText(Time
                                    .convertDateToStringForDialog(allBookGetSet
                                            .getUpdatedDate()));
                            btnOkay.setOnClickListener(new View.OnClickListener() {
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
     * Per-cell view references stored as the cell's tag so getView can rebind a recycled cell
     * without looking up its views again.
     */
    static class ViewHolder {
        SquareImageView imgAppLogo1;
        TextView textViewTitle;
        TextView textViewCount;
        TextView textViewDate;
        Button buttonShare;
    }
}
