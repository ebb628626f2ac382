/*
 * Shows the images in the device's shared storage as a grid, for picking either one image or
 * several. onCreateView builds a GalleryAdapter and chooses the click handling from
 * CustomGalleryActivity.action. It then starts a thread that queries MediaStore and posts the
 * result back to the main thread, which fills the adapter. The static adapter field lets
 * CustomGalleryPrivateFragment read this tab's selection through getSelectedImages. The OK button
 * merges both tabs' selections, checks the count and, in canvas mode, the title, and returns the
 * paths as the activity result.
 */
package com.elvolor.gallerychooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvolor.lyfebucket.R;

import java.io.File;
import java.util.ArrayList;

public class CustomGallerySDCardFragment extends Fragment {
	private Activity activity;
	private GridView gridGallery;
	private Handler handler;
	/**
	 * Static so getSelectedImages can be called from the other tab without an instance. It refers
	 * to the adapter from the most recent onCreateView until that fragment is destroyed.
	 */
	private static GalleryAdapter adapter;
	private Button btnGalleryOk;

	private LinearLayout llNoMedia;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gallery, container, false);

		activity = getActivity();
		handler = new Handler();
		btnGalleryOk = (Button) rootView.findViewById(R.id.btnGalleryOk);

		gridGallery = (GridView) rootView.findViewById(R.id.gridGallery);
		gridGallery.setVerticalScrollBarEnabled(false);
		gridGallery.setHorizontalScrollBarEnabled(false);

		adapter = new GalleryAdapter(activity);

		// In multiple pick mode the bottom bar with OK is shown and a tap toggles selection. In
		// single pick mode the bar is hidden and the first tap ends the activity. If the action
		// matches neither, no item listener is set.
		if (CustomGalleryActivity.action
				.equalsIgnoreCase("lyfebucket.ACTION_MULTIPLE_PICK")) {
			rootView.findViewById(R.id.llBottomContainer).setVisibility(
					View.VISIBLE);
			gridGallery.setOnItemClickListener(mItemMulClickListener);
			adapter.setMultiplePick(true);

		} else if (CustomGalleryActivity.action
				.equalsIgnoreCase("lyfebucket.ACTION_PICK")) {
			rootView.findViewById(R.id.llBottomContainer).setVisibility(
					View.GONE);
			gridGallery.setOnItemClickListener(mItemSingleClickListener);
			adapter.setMultiplePick(false);
		}

		gridGallery.setAdapter(adapter);

		llNoMedia = (LinearLayout) rootView.findViewById(R.id.llNoMedia);

		btnGalleryOk.setOnClickListener(mOkClickListener);

		// The query runs on this thread. The handler was created on the main thread in
		// onCreateView, so the posted adapter fill runs there.
		new Thread() {

			@Override
			public void run() {
				final ArrayList<CustomGallery> photos = getGalleryPhotos();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The static field is read when the post runs, so if onDestroy has cleared
						// it before the query finishes, the photos are dropped.
						if (adapter == null) {
							return;
						}
						adapter.addAll(photos);

						// An empty result shows the no-media layout and also hides the bottom bar,
						// even in multiple pick mode.
						checkImageStatus();
					}
				});
			};

		}.start();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reference is cleared only while it still points at this fragment's adapter. This
		// keeps the adapter that a newer fragment's onCreateView may have installed.
		if (gridGallery != null && adapter == gridGallery.getAdapter()) {
			adapter = null;
		}
	}

	/**
	 * Images of the device's shared storage from MediaStore, newest first. Rows whose file is
	 * missing or is a directory are skipped.
	 */
	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		Cursor imagecursor = null;

		try {
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";

			imagecursor = activity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					null, null, orderBy);

			// moveToFirst is false for zero rows, so the do-while body never runs on an empty
			// cursor.
			if (imagecursor != null && imagecursor.moveToFirst()) {
				do {
					String path = imagecursor.getString(imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (path != null) {
						File file = new File(path);
						if (!file.isDirectory() && file.exists()) {
							CustomGallery item = new CustomGallery();
							item.sdcardPath = path;
							galleryList.add(item);
						}
					}
				} while (imagecursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure part way through returns whatever rows were collected before it; the
			// cursor is still closed in finally.
			e.printStackTrace();
		} finally {
			if (imagecursor != null) {
				imagecursor.close();
			}
		}
		return galleryList;
	}

	private void checkImageStatus() {
		// This is only reached from the posted runnable after its null check, so adapter is
		// non-null here.
		if (adapter.isEmpty()) {
			llNoMedia.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.llBottomContainer).setVisibility(
					View.GONE);
		} else {
			llNoMedia.setVisibility(View.GONE);
		}
	}

	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// changeSelection returns false, and changes nothing, when the shared selection count
			// has already reached the adapter's limit.
			boolean isValid = adapter.changeSelection(v, position);
			if (!isValid) {
				Toast.makeText(activity, "Cannot attach more than 10 images.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			// The single path is returned under "single_path" with no count or title checks.
			CustomGallery item = adapter.getItem(position);
			Intent data = new Intent().putExtra("single_path", item.sdcardPath);

			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Merges this tab's selection with the private tab's. The limit below applies
			// to the combined count; for example, 12 here plus 9 there gives 21, which is
			// rejected.
			ArrayList<CustomGallery> selectedList = adapter.getSelected();
			ArrayList<CustomGallery> otherSelectedList = CustomGalleryPrivateFragment
					.getSelectedImages();

			Log.e("CURRENT SELECTED SIZE", selectedList.size() + "");
			Log.e("OTHER SELECTED SIZE", otherSelectedList.size() + "");

			// getSelected builds a new list, so appending the other tab's items does not change
			// this adapter's data.
			for (int i = 0; i < otherSelectedList.size(); i++) {
				selectedList.add(otherSelectedList.get(i));
			}
			Log.e("CURRENT SELECTED SIZE AFTER", selectedList.size() + "");

			String[] allPath = new String[selectedList.size()];
			long totalsize = 0;
			// Combined lists over 20 skip every further step and only show the toast in the else
			// branch.
			if (allPath.length <= 20) {
				for (int i = 0; i < allPath.length; i++) {
					allPath[i] = selectedList.get(i).sdcardPath;
					File file = new File(allPath[i]);
					// Sizes are summed in whole KiB per file, so a 1500-byte file adds 1 and a
					// 900-byte file adds 0. The total is only logged.
					long size = file.length() / 1024;
					totalsize = totalsize + size;
				}
				Log.i("totalsize", totalsize + "");
				// In canvas mode (flag set) an empty selection shows a dialog, and no result is
				// set.
				if (CustomGalleryActivity.flag && allPath.length == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);

					// set dialog message
					alertDialogBuilder
							.setMessage("Cannot create Canvas as no images are selected.");
					alertDialogBuilder
							.setCancelable(true)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// show it
					alertDialog.show();
				}

				else {
					Intent data = new Intent().putExtra("all_path", allPath);
					String title = CustomGalleryActivity.getTitleText();
					// The length check does not trim, so a title of spaces passes it. The "canvas"
					// check compares the trimmed title ignoring case, so " Canvas " is rejected.
					// Both rejections return before setResult, so the title extra already added is
					// never delivered.
					if (CustomGalleryActivity.flag) {
						if (title.length() > 0) {
							data.putExtra("title", title + "");
							if (title.trim().equalsIgnoreCase("canvas")) {
								Toast.makeText(activity,
										"You cannot use this title.",
										Toast.LENGTH_LONG).show();
								;
								return;
							}
						} else {
							Toast.makeText(
									activity,
									"Sorry, Canvas cannot be created without its title.",
									Toast.LENGTH_LONG).show();
							;
							return;
						}
					}

					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			} else {
				Toast.makeText(activity,
						"You can only attach 20 photos at a time.",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Called from the other tab. It gives an empty list when no adapter is current, or when
	 * getSelected throws.
	 */
	public static ArrayList<CustomGallery> getSelectedImages() {
		ArrayList<CustomGallery> selectedList;

		try {
			if (adapter != null) {
				selectedList = adapter.getSelected();
			} else
				selectedList = new ArrayList<CustomGallery>();
		} catch (Exception e) {
			e.printStackTrace();
			selectedList = new ArrayList<CustomGallery>();
		}

		return selectedList;

	}

}
