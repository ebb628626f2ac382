/*
 * Robolectric tests that send system broadcasts to the application and check what the app's
 * receivers did in response. The broadcasts are download completion, boot, a connectivity change
 * and a location-provider change. Download completion should store finished cover images against
 * their lyfelet and bucket rows, and refresh any open lyfelet lists. Boot should schedule a
 * repeating alarm that targets LyfeBucketService. Losing the network should stop a background
 * service and clear the login-sync flag, and switching GPS on should start SplashActivity. The
 * Downloads shadow lets the receiver read a local file name, and finish completes a download by
 * writing the file, marking success and broadcasting, in that order.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import com.elvolor.lyfebucket.services.LyfeBucketService;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiverTest.Downloads.class)
public class ReceiverTest {

	/** Robolectric's download manager gives no local file name; this one gives the request's destination. */
	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		/**
		 * Answers only for the first id in the query, so a query must carry at least one id. The
		 * cursor holds exactly one row: the request's current status and the path of its
		 * destination Uri, given as the local file name.
		 */
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			long id = ((ShadowQuery) Shadow.extract(query)).getIds()[0];
			ShadowRequest r = Shadow.extract(getRequest(id));
			MatrixCursor c = new MatrixCursor(new String[] { DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME });
			c.addRow(new Object[] { r.getStatus(), r.getDestination().getPath() });
			return c;
		}
	}

	@Before
	public void reset() {
		// Each test here starts from the same state that SyncTest's reset leaves behind.
		new SyncTest().reset();
	}

	static Application app() {
		return (Application) AppTest.app();
	}

	/** Finishes the download the app queued for contentId, as the download manager would. */
	static void finish(DownloadManager dm, String contentId) throws Exception {
		// Looks up the download id the app recorded in its Download table for this content, and
		// takes the first row. The download must therefore already have been queued when this
		// runs.
		long id = Long.parseLong(SyncTest.col("SELECT DownloadId FROM Download WHERE ContentId=?", contentId).get(0));
		ShadowDownloadManager.ShadowRequest r = Shadow.extract(((ShadowDownloadManager) Shadow.extract(dm)).getRequest(id));
		// The file is written before the status is set and the broadcast is sent. The receiver
		// then finds a non-empty file at the reported local path.
		SyncTest.write(new File(r.getDestination().getPath()));
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Gives the main looper time to run the receiver and whatever it starts before the caller
		// checks the result.
		AppTest.idle(50);
	}

	@Test
	public void finishedCoverDownloadsLandOnTheirItems() throws Exception {
		String uid = SyncTest.loggedIn("receiver-covers@example.com");
		String book = AppTest.call("AddBookInformation", "UserAccountId", uid, "MyBookName", "Recipes", "MyBookDesc", "",
				"MyBookCoverImage", SyncTest.JPG, "MyBookCoverImageName", "pie", "MyBookCoverImageExtention", "jpg",
				"CreateDate", "2024-01-02 10:00:00").optString("MyBookId");
		String bucket = AppTest.call("AddBucketList", "UserAccountId", uid, "BucketListName", "Swim", "BucketListDesc", "",
				"BucketListCoverImage", SyncTest.JPG, "BucketListCoverImageName", "sea", "BucketListCoverImageExtention", "jpg",
				"CreateDate", "2024-01-02 10:00:00").optString("BucketListId");
		// Must come before finish, which reads the download ids the app recorded for both covers.
		SyncTest.alarm();
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// A download the app did not ask for changes nothing.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 999L));
		// with two lyfelet lists open, each is refreshed, and lists a lyfelet synced meanwhile
		app().getSharedPreferences("NeverShow", 0).edit().putString("bookList", "bookList").commit();
		Activity list = AppTest.launch(BookListFragment.class);
		AppTest.waitFor(() -> AllLyfeletsListFragment.hlvList.getAdapter() != null);
		AppTest.click(list, R.id.btnBookMore);
		// performClick returns true only when a click listener handled the tap on the "my
		// lyfelets" option.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_lyfelet).performClick());
		AppTest.waitFor(() -> MyLyfeletsListFragment.hlvList != null && MyLyfeletsListFragment.hlvList.getAdapter() != null);
		AppTest.idle(500);
		// Before the sync, only the book added above is listed.
		assertEquals(1, MyLyfeletsListFragment.hlvList.getAdapter().getCount());
		LyfeletTest.syncedLyfelet(uid);
		finish(dm, book);
		AppTest.waitFor(() -> MyLyfeletsListFragment.hlvList.getAdapter().getCount() == 2
				&& AllLyfeletsListFragment.hlvList.getAdapter().getCount() == 2);
		finish(dm, bucket);

		String cover = SyncTest.col("SELECT BookCoverImage FROM BookInformation WHERE BookId=?", book).get(0);
		// The stored cover path ends with the uploaded image name plus its extension ("pie" and
		// "jpg"). That path is resolved against the files directory on the next line.
		assertTrue(cover, cover.endsWith("pie.jpg"));
		assertTrue(new File(app().getFilesDir(), cover).length() > 0);
		String sea = SyncTest.col("SELECT BucketCoverImage FROM BucketList WHERE BucketId=?", bucket).get(0);
		assertTrue(new File(app().getFilesDir(), sea).length() > 0);
		// Both queued downloads are marked complete, and the stray id 999 added no row.
		assertEquals(Arrays.asList("complete", "complete"), SyncTest.col("SELECT Status FROM Download"));
	}

	@Test
	public void bootSetsTheSyncAlarm() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppTest.idle(20);
		ShadowAlarmManager.ScheduledAlarm a = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertEquals(LyfeBucketUtils.serviceTimeToCall, a.getIntervalMs());
		assertEquals(LyfeBucketService.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void networkDropStopsTheSyncs() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set to true first, so the test can see the receiver clear it when the network drops.
		LyfeBucketUtils.isLoginSyncRunning = true;
		// Still online: nothing stops.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTest.idle(20);
		// The default shadow still reports an active network, so this broadcast must not stop
		// anything.
		assertNull(shadowOf(app()).getNextStoppedService());
		// A null active network makes the next connectivity broadcast look like going offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTest.idle(20);
		assertFalse(LyfeBucketUtils.isLoginSyncRunning);
		assertEquals("com.elvolor.lyfebucket.services.BookBackgroundService",
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void gpsSwitchedOnOpensTheApp() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		AppTest.idle(20);
		// With the GPS provider off, a provider change starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		AppTest.idle(20);
		assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
