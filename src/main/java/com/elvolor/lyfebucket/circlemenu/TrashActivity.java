/*
 * Shows the user's archived items in a five-tab pager and lets the user restore or permanently
 * delete the selected ones through web-service calls. onCreate builds a custom action bar with
 * Restore and Delete buttons, attaches a TrashPagerAdapter and starts GetAllLyfeletTrash. That
 * task fills the static arrayListTrash, sorts it newest first and then signals the visible tab's
 * fragment handler to redraw. Restore and Delete ask for confirmation, then pass the current tab's
 * selected list to RestoreTrash or DeleteSelectedTrash. Each of those marks every item with the
 * server's answer, drops successful items from arrayListTrash, clears the selections in all tabs
 * and fetches the list again. Several fields are public static so other classes can reach the
 * list, the buttons, the counter and the sync handler.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.PagerSlidingTabStrip;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.TrashGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashActivity extends FragmentActivity {

	/**
	 * Static reference to the running instance, set in onCreate and used as the Context for
	 * dialogs, toasts and intents inside the anonymous listeners and AsyncTasks.
	 */
	public static Activity activity;
	public static DrawerLayout mDrawerLayout;
	private TrashPagerAdapter viewPagerAdapter;

	/**
	 * Public handle for sync progress: message 101 shows the action-bar progress bar and 102 hides
	 * it. onDestroy clears it only while it still points at this instance's handler.
	 */
	public static Handler handlerLyfeBucketSync;
	/**
	 * Keeps this instance's own handler so onDestroy can tell whether a newer instance has since
	 * replaced the static handle.
	 */
	private Handler syncHandler;

	/**
	 * Shared list of archive entries. It is replaced on every fetch, sorted newest first after a
	 * non-empty fetch, and shrunk after restore or delete.
	 */
	public static ArrayList<TrashGetSet> arrayListTrash;
	private SessionManager sessionManager;
	public static Button restore, delete;
	/**
	 * One slot shared by all three tasks. Each onPreExecute overwrites it, and each onPostExecute
	 * dismisses whatever dialog it holds at that moment.
	 */
	private ProgressDialog pd;
	private ProgressBar progressBar;
	private ActionBar actionBar;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private HListView hlvListTabMain;
	private AllWebServiceReader aws;
	/**
	 * Tab titles. The array length of 5 sets the page count, and indexes 0 to 4 match the fragment
	 * order in getItem and the pager-index checks in the button handlers.
	 */
	private static final String[] CONTENT = new String[]{"All", "Lyfelets", "Notes", "Canvases", "VidStations"};
	private ArrayList<String> filterList;

	/**
	 * Reset to 0 when the activity is created and after every restore or delete.
	 */
	public static int trashCount = 0;

	/**
	 * The lint suppression covers the anonymous Handler created near the end of this method.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive);
		// Must be assigned before anything below, because the action bar, inflater, SessionManager
		// and listeners all go through this static reference.
		activity = TrashActivity.this;
		actionBar = activity.getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_trash, null);
		TextView textViewTitle = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		restore = (Button) customView.findViewById(R.id.btnRestoreTrash);
		delete = (Button) customView.findViewById(R.id.btnDeleteTrash);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		textViewTitle.setText("Archives");
		// MATCH_PARENT makes the custom title bar with its two buttons and progress bar span the
		// full action-bar width.
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		viewPagerAdapter = new TrashPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(viewPagerAdapter);
		tabs.setViewPager(pager);

		// Marks the app as in the foreground; onResume sets the flag again and onPause clears it.
		LyfeBucketUtils.isAppRunning = true;
		filterList = new ArrayList<String>();
		filterList.add("All");
		filterList.add("Lyfelets");
		filterList.add("Notes");
		filterList.add("Canvases");
		filterList.add("Vidstations");
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();
		// Cleared before the fetch starts, so anything that reads the list before the task
		// finishes sees it empty.
		arrayListTrash = new ArrayList<TrashGetSet>();
		trashCount = 0;
		// Fetches only when a network is available; otherwise a toast is shown and the list stays
		// empty until some later fetch.
		if (sessionManager.isNetworkAvailable()) {
			GetAllLyfeletTrash getLyfeletTrash = new GetAllLyfeletTrash();
			getLyfeletTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			Toast.makeText(activity, "No internet connection!", Toast.LENGTH_LONG).show();
		}


		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
		hlvListTabMain.setLongClickable(false);

		LinearLayout buttonBack = (LinearLayout) findViewById(R.id.btnNoteBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaves for the dashboard and finishes this activity instead of returning to
				// whatever screen was below it.
				Intent in = new Intent(activity, DashboardActivity.class);
				startActivity(in);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();
			}
		});

		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder;
				alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setMessage("Do you want to restore selected items from archive?");
				alertDialogBuilder.setCancelable(true)
						.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								dialog.cancel();
								RestoreTrash restoreTrash = new RestoreTrash();

								// The pager index picks which tab adapter's selection to send, in
								// the same order as getItem. An index outside 0 to 4 starts no
								// task.
								if (pager.getCurrentItem() == 0) {
									restoreTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashAllFragment.lazyAll.getSelected());
								} else if (pager.getCurrentItem() == 1) {
									restoreTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashLyfeletFragment.lazyLyfelet.getSelected());
								} else if (pager.getCurrentItem() == 2) {
									restoreTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashNoteFragment.lazyNote.getSelected());
								} else if (pager.getCurrentItem() == 3) {
									restoreTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashCanvasFragment.lazyCanvas.getSelected());
								} else if (pager.getCurrentItem() == 4) {
									restoreTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashVidStationFragment.lazyVidStation.getSelected());
								}
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.show();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alertDialogBuilder;
				alertDialogBuilder = new AlertDialog.Builder(activity);
				// set dialog message
				alertDialogBuilder.setMessage("Do you want to delete selected items from archive?");
				alertDialogBuilder.setCancelable(true)
						.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								dialog.cancel();
								DeleteSelectedTrash deleteTrash = new DeleteSelectedTrash();
								// Same index-to-adapter mapping as Restore, but the selection goes
								// to DeleteSelectedTrash.
								if (pager.getCurrentItem() == 0) {
									deleteTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashAllFragment.lazyAll.getSelected());
								} else if (pager.getCurrentItem() == 1) {
									deleteTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashLyfeletFragment.lazyLyfelet.getSelected());
								} else if (pager.getCurrentItem() == 2) {
									deleteTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashNoteFragment.lazyNote.getSelected());
								} else if (pager.getCurrentItem() == 3) {
									deleteTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashCanvasFragment.lazyCanvas.getSelected());
								} else if (pager.getCurrentItem() == 4) {
									deleteTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TrashVidStationFragment.lazyVidStation.getSelected());
								}
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.show();
			}
		});

		// Created on the main thread, so its messages run on the UI thread, where touching
		// progressBar is allowed.
		handlerLyfeBucketSync = syncHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 101) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 102) {
					progressBar.setVisibility(View.GONE);
				}
			}
		};

		// Sets the starting visibility from the global sync flag, because a 101 or 102 message
		// sent before this handler existed never reaches it.
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sorts a list of trash
	 *
	 * @param items Unsorted list
	 * @return Sorted list
	 * @throws Exception Exception
	 */
	private ArrayList<TrashGetSet> getSortedList(ArrayList<TrashGetSet> items) throws Exception {
		// Sorting the result according to the date
		Collections.sort(items, new Comparator<TrashGetSet>() {
			@Override
			public int compare(TrashGetSet o1, TrashGetSet o2) {
				// Sorts in descending order of createDateLong. For example, items dated 100 and
				// 200 come out as 200 then 100. Comparing instead of subtracting avoids overflow
				// on long differences, and items whose date fell back to 0 sort last.
				if (o1.getCreateDateLong() < o2.getCreateDateLong()) {
					return 1;
				} else if (o1.getCreateDateLong() > o2.getCreateDateLong()) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		// Collections.sort works in place, so the returned list is the same object that was passed
		// in.
		return items;
	}

	/**
	 * AsyncTask to get all trash items
	 */
	private class GetAllLyfeletTrash extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				// Runs on the UI thread before doInBackground; a failure to show the dialog is
				// only logged and the fetch still runs.
				pd = new ProgressDialog(activity);
				pd.setMessage("Fetching archives...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A fresh list is assigned before the request, so earlier results are discarded even
			// when this fetch fails.
			arrayListTrash = new ArrayList<TrashGetSet>();
			// The request URL is the base endpoint followed directly by the session's user id.
			String response = aws.ReadService(LyfeBucketUtils.GET_ALL_TRASH_BY_USERID + sessionManager.getUserId());
			try {
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");
				// The status check ignores case. Any other status is returned as-is, and
				// onPostExecute treats it as failure because it cannot equal "success".
				if (status.equalsIgnoreCase("Success")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Archives");
					Log.v("json size", jsonArray.length() + "");
					for (int j = 0; j < jsonArray.length(); j++) {

						TrashGetSet trashGetSet = new TrashGetSet();
						JSONObject trashjsonObject = jsonArray.getJSONObject(j);
						// getString throws if a key is missing, which ends the whole loop. Items
						// parsed up to that point stay in the list, and the task returns "error".
						String userAccountId = trashjsonObject.getString("UserAccountId");
						String archiveId = trashjsonObject.getString("Id");
						String contentTypeId = trashjsonObject.getString("ContentTypeId");
						String title = trashjsonObject.getString("Title");
						String flag = trashjsonObject.getString("Flag");
						String createDate = trashjsonObject.getString("CreatedDate");
						String updateDate = trashjsonObject.getString("UpdatedDate");

						trashGetSet.setUserAccountId(userAccountId);
						trashGetSet.setArchiveId(archiveId);
						trashGetSet.setContentTypeId(contentTypeId);
						trashGetSet.setArchiveTitle(title);
						trashGetSet.setFlag(flag);
						// Records the item's index in server order, taken before the list is
						// sorted.
						trashGetSet.setPosition(j);
						trashGetSet.setCreateDate(createDate);

						try {
							// An empty date becomes "0" before conversion, and any conversion
							// failure also stores 0. Either way the item sorts to the end of the
							// list.
							if (createDate.equals("")) {
								createDate = "0";
							}
							long createdate = Time.convertToLong(createDate);
							trashGetSet.setCreateDateLong(createdate);
						} catch (Exception e) {
							trashGetSet.setCreateDateLong(0);
							e.printStackTrace();
						}

						trashGetSet.setUpdateDate(updateDate);

						arrayListTrash.add(trashGetSet);
					}
					return "success";
				} else {
					return status;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both branches hide the two buttons. Only a non-empty list is sorted, and a sort
			// failure leaves it in server order.
			if (arrayListTrash.size() == 0) {
				delete.setVisibility(View.GONE);
				restore.setVisibility(View.GONE);
			} else {

				try {
					arrayListTrash = getSortedList(arrayListTrash);
				} catch (Exception e) {
					e.printStackTrace();
				}

				delete.setVisibility(View.GONE);
				restore.setVisibility(View.GONE);
			}
			// Only the fragment for the visible tab is signalled, with message.what equal to the
			// tab index, for example 2 for Notes. If that fragment's handler is null, nothing is
			// sent.
			if (result.equalsIgnoreCase("success")) {
				// A single Message is enough because getCurrentItem has one value, so at most one
				// of the sends below runs.
				Message message = Message.obtain();
				if (pager.getCurrentItem() == 0) {
					if (TrashAllFragment.handlerAll != null) {
						message.what = 0;
						TrashAllFragment.handlerAll.sendMessage(message);
					}
				}
				if (pager.getCurrentItem() == 1) {

					if (TrashLyfeletFragment.handlerLyfelet != null) {
						message.what = 1;
						TrashLyfeletFragment.handlerLyfelet.sendMessage(message);
					}
				}
				if (pager.getCurrentItem() == 2) {
					if (TrashNoteFragment.handlerNote != null) {
						message.what = 2;
						TrashNoteFragment.handlerNote.sendMessage(message);
					}
				}
				if (pager.getCurrentItem() == 3) {
					if (TrashCanvasFragment.handlerCanvas != null) {
						message.what = 3;
						TrashCanvasFragment.handlerCanvas.sendMessage(message);
					}
				}
				if (pager.getCurrentItem() == 4) {
					if (TrashVidStationFragment.handlerVid != null) {
						message.what = 4;
						TrashVidStationFragment.handlerVid.sendMessage(message);
					}
				}
			} else {
				Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * AsynTask to delete trash item
	 */
	private class DeleteSelectedTrash extends AsyncTask<ArrayList<TrashGetSet>, Void, ArrayList<TrashGetSet>> {
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Deleting...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TrashGetSet> doInBackground(ArrayList<TrashGetSet>... params) {
			// params[0] is the adapter's selected list, and each item's restore flag is set in
			// place. An exception stops the loop, so later items keep their earlier flag value.
			ArrayList<TrashGetSet> listtrash = params[0];
			try {
				for (int i = 0; i < listtrash.size(); i++) {
					TrashGetSet trashGetSet = listtrash.get(i);
					Log.e("delete file name", "deleted file name:" + listtrash.get(i).getArchiveTitle());
					Log.e("delete file name", "deleted file flag:" + listtrash.get(i).getFlag());
					Log.e("delete file name", "deleted file id:" + listtrash.get(i).getArchiveId());
					// Sends one request per item, with Id and Flag appended as query parameters to
					// the delete endpoint.
					String response = aws.ReadService(LyfeBucketUtils.DELETE_TRASH_BY_ID + "Id=" + listtrash.get(i).getArchiveId() + "&Flag=" + listtrash.get(i).getFlag());
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equalsIgnoreCase("Success")) {
						// The restore flag is reused here to mean that the server reported success
						// for this item; onPostExecute reads it to decide what to remove and what
						// to report.
						trashGetSet.setRestore(true);
						listtrash.set(i, trashGetSet);
					} else {
						trashGetSet.setRestore(false);
						listtrash.set(i, trashGetSet);
					}
				}
				return listtrash;
			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listtrash;
		}

		@Override
		protected void onPostExecute(ArrayList<TrashGetSet> result) {
			super.onPostExecute(result);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both synced flags are reset after every delete attempt, whether or not any item
			// succeeded.
			sessionManager.setBookSynced(false);
			sessionManager.setNoteSynced(false);
			String deletedTrash = "";
			// Collects the titles of failed items. For example, with A failed, B deleted and C
			// failed, the text becomes "A, C", and the toast reads "A, C not deleted.".
			for (int i = 0; i < result.size(); i++) {
				if (!result.get(i).isRestore()) {
					if (result.size() == 1) {
						deletedTrash = result.get(i).getArchiveTitle();
					} else {
						deletedTrash = deletedTrash.length() > 0 ? deletedTrash + ", " + result.get(i).getArchiveTitle() : result.get(i).getArchiveTitle();
					}
				} else {
					// Successful items are removed from the shared list. While the Canvases tab is
					// visible, they are also removed from that fragment's filtered list, and its
					// adapter is rebuilt.
					arrayListTrash.remove(result.get(i));
					if (pager.getCurrentItem() == 3) {
						TrashCanvasFragment.listfilterLyfelettrash.remove(result.get(i));
						TrashCanvasFragment.setMyAdapter();
					}
				}
			}
			// All five tabs lose their selection. Because one try wraps all five calls, an
			// exception in one call skips the calls after it.
			trashCount = 0;
			try {
				TrashAllFragment.lazyAll.removeAllSelection();
				TrashLyfeletFragment.lazyLyfelet.removeAllSelection();
				TrashNoteFragment.lazyNote.removeAllSelection();
				TrashCanvasFragment.lazyCanvas.removeAllSelection();
				TrashVidStationFragment.lazyVidStation.removeAllSelection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (deletedTrash.length() > 0) {
				Toast.makeText(activity, deletedTrash + " not deleted.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "Successfully deleted from archive.", Toast.LENGTH_SHORT).show();
			}

			// The archive list is fetched again after every delete, so the visible tab redraws
			// from fresh server data.
			GetAllLyfeletTrash getLyfeletTrash = new GetAllLyfeletTrash();
			getLyfeletTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * AsyncTask to restore a trash item
	 */
	private class RestoreTrash extends AsyncTask<ArrayList<TrashGetSet>, Void, ArrayList<TrashGetSet>> {
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Restoring...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TrashGetSet> doInBackground(ArrayList<TrashGetSet>... params) {
			// Same per-item loop as delete, but against the restore endpoint; the flag again
			// records whether the server reported success.
			ArrayList<TrashGetSet> listtrash = params[0];
			try {
				for (int i = 0; i < listtrash.size(); i++) {
					TrashGetSet trashGetSet = listtrash.get(i);
					String response = aws.ReadService(LyfeBucketUtils.RESTORE_TRASH_BY_ID + "Id=" + listtrash.get(i).getArchiveId() + "&Flag=" + listtrash.get(i).getFlag());
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equalsIgnoreCase("Success")) {
						trashGetSet.setRestore(true);
						listtrash.set(i, trashGetSet);
					} else {
						trashGetSet.setRestore(false);
						listtrash.set(i, trashGetSet);
					}
				}
				return listtrash;
			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listtrash;
		}

		@Override
		protected void onPostExecute(ArrayList<TrashGetSet> result) {
			super.onPostExecute(result);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The same synced flags are reset after every restore attempt, whatever the outcome.
			sessionManager.setBookSynced(false);
			sessionManager.setNoteSynced(false);
			String restoredTrash = "";
			for (int i = 0; i < result.size(); i++) {
				if (!result.get(i).isRestore()) {
					if (result.size() == 1) {
						restoredTrash = result.get(i).getArchiveTitle();
					} else {
						restoredTrash = restoredTrash.length() > 0 ? restoredTrash + ", " + result.get(i).getArchiveTitle() : result.get(i).getArchiveTitle();
					}
				} else {
					// Only the shared list is edited here; the fetch at the end of this method
					// refreshes the visible tab.
					arrayListTrash.remove(result.get(i));
				}
			}
			trashCount = 0;
			try {
				TrashAllFragment.lazyAll.removeAllSelection();
				TrashLyfeletFragment.lazyLyfelet.removeAllSelection();
				TrashNoteFragment.lazyNote.removeAllSelection();
				TrashCanvasFragment.lazyCanvas.removeAllSelection();
				TrashVidStationFragment.lazyVidStation.removeAllSelection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-empty text means at least one item failed. It lists those titles, joined the
			// same way as in the delete task.
			if (restoredTrash.length() > 0) {
				Toast.makeText(activity, restoredTrash + " not restored.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "Successfully restored from archive.", Toast.LENGTH_SHORT).show();
			}


			GetAllLyfeletTrash getLyfeletTrash = new GetAllLyfeletTrash();
			getLyfeletTrash.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the dashboard like the on-screen back button, but with the close
			// animations.
			Intent in = new Intent(activity, DashboardActivity.class);
			startActivity(in);
			activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			finish();
		}
		// The base class still receives the key event, including the back key.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Starts analytics for this screen, activates Facebook app events and logs an
			// "Archives" event. Any exception is only logged.
			EasyTracker _instance = EasyTracker.getInstance(TrashActivity.this);
			if (_instance != null) {
				_instance.activityStart(TrashActivity.this);
				AppEventsLogger.activateApp(this);

				AppEventsLogger logger = AppEventsLogger.newLogger(this);
				logger.logEvent("Archives");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Mirrors onStart by stopping analytics and deactivating Facebook app events; failures
			// are only logged.
			EasyTracker _instance = EasyTracker.getInstance(TrashActivity.this);
			if (_instance != null) {
				_instance.activityStop(TrashActivity.this);
				AppEventsLogger.deactivateApp(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have stored its own handler in the static field, so only
		// this instance's handler is cleared.
		if (handlerLyfeBucketSync == syncHandler)
			handlerLyfeBucketSync = null;
		super.onDestroy();
	}

	public class TrashPagerAdapter extends FragmentPagerAdapter {

		public TrashPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position ranges over 0 to getCount()-1, so the index always stays within CONTENT.
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for positions outside 0 to 4, but getCount never lets the pager request
			// them.
			Fragment fragment = null;
			if (position == 0) {
				fragment = new TrashAllFragment();
			} else if (position == 1) {
				fragment = new TrashLyfeletFragment();
			} else if (position == 2) {
				fragment = new TrashNoteFragment();
			} else if (position == 3) {
				fragment = new TrashCanvasFragment();
			} else if (position == 4) {
				fragment = new TrashVidStationFragment();
			}
			return fragment;
		}
	}
}
