/*
 * Robolectric tests check the share notifications a user receives: the background service stores
 * them in the local Notification table, and the dashboard badge, the notification list and pop-up
 * alerts read from it. Shares are made on the server through AppTest.call, fetch runs
 * GetAllNotificationService and waits for an exact row count, and the tests then act on list rows
 * or alerts and check both the table and the server.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.circlemenu.NotificationActivity;
import com.elvolor.lyfebucket.services.GetAllNotificationService;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications fetched in the background, the list, accept and decline, pop-ups, paging, the badge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/** owner shares new lyfelets named by names with to; returns their ids. */
	static String[] shareBooks(String owner, String to, String... names) {
		// Creates each lyfelet on the server and shares it at once, keeping the ids in the order
		// of names.
		String[] ids = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = ShareTest.book(owner, names[i]);
			call("ShareBook", "BookId", ids[i], "strUserAccountIds", to);
		}
		return ids;
	}

	/** Runs the notification service as the app's background sync starts it. */
	static void fetch(Activity a, int rows) {
		// Builds and starts the service directly, then polls until the table holds exactly the
		// expected number of rows, so the same wait also covers rows a fetch removes.
		Robolectric.buildService(GetAllNotificationService.class).create().startCommand(0, 1);
		waitFor(() -> count(a, "") == rows);
	}

	static int count(Activity a, String where) {
		// where is appended after the table name, so it is either empty or starts with a space, as
		// in " WHERE IsActive='true'".
		try (Cursor c = new DatabaseHandler(a).getReadableDatabase()
				.rawQuery("SELECT * FROM Notification" + where, null)) {
			return c.getCount();
		}
	}

	static View row(ListView list, String text) {
		// Inflates each adapter row anew and returns the first whose news text contains text,
		// failing the test when none matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(R.id.textViewNews);
			if (t != null && t.getText().toString().contains(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void fetchesInTheBackgroundThenAcceptsDeclinesAndOpens() {
		Activity dash = AppTest.newUser("h1me@example.com");
		String me = new SessionManager(dash).getUserId();
		String sharer = AppTest.register("h1sharer@example.com", "Secret#1");
		String[] books = shareBooks(sharer, me, "Trip", "Recipes", "Old");
		String clips = call("AddCanvasInformation", "UserAccountId", sharer, "CanvasTitle", "Clips", "ContentTypeId", "2")
				.optString("CanvasId");
		call("ShareCanvas", "CanvasId", clips, "strUserAccountIds", me);

		// With the app marked as not running, the fetch is expected to also post a system
		// notification, checked under id 103.
		LyfeBucketUtils.isAppRunning = false;
		// Three lyfelet shares and one canvas share give four rows.
		fetch(dash, 4);
		Notification posted = shadowOf((NotificationManager) dash.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(103);
		assertNotNull(posted);
		assertTrue(shadowOf(posted).getContentText().toString().contains("shared"));
		// Polls until the server reports at least one notification for the user and every one of
		// them as read.
		waitFor(() -> {
			JSONArray onServer = call("GetAllNotification", "UserAccountId", me).optJSONArray("Notifications");
			for (int i = 0; i < onServer.length(); i++)
				if (!"true".equals(onServer.optJSONObject(i).optString("IsRead")))
					return false;
			return onServer.length() > 0;
		});

		// the sharer withdraws one share; the next fetch drops it here too
		call("RemoveSharedBook", "MyBookId", books[2], "UserAccountId", me);
		// After the server withdraws the share of Old, the next fetch leaves three rows.
		fetch(dash, 3);

		Activity board = AppTest.launch(DashboardActivity.class);
		TextView badge = board.findViewById(R.id.textViewNotificationCountDashboard);
		// The dashboard badge becomes visible and shows the local count, 3.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());

		AppTest.click(board, R.id.llNotificationMain);
		Activity list = AppTest.next(board);
		assertEquals(NotificationActivity.class, list.getClass());
		ListView feed = list.findViewById(R.id.listViewNewsFeed);
		waitFor(() -> feed.getAdapter() != null);

		// Accepting Trip marks one row active locally, and the server lists the user as accepted
		// on that lyfelet.
		row(feed, "Trip").findViewById(R.id.buttonAcceptNotif).performClick();
		waitFor(() -> count(list, " WHERE IsActive='true'") == 1);
		assertTrue(call("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", books[0]).toString()
				.contains("IsAccepted\":\"true"));

		// Declining Recipes removes its row, leaving two, and the server no longer lists any user
		// on it.
		row(feed, "Recipes").findViewById(R.id.buttonDeclineNotif).performClick();
		waitFor(() -> count(list, "") == 2);
		assertEquals(0, call("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", books[1])
				.optJSONArray("Users").length());

		// the accepted lyfelet has not been synced yet
		row(feed, "Trip").performClick();
		// Clicking the accepted row only shows this alert, since no local book row exists for it.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Lyfelet found for this Notification.", shadowOf(alert).getMessage().toString());

		// a vid station the canvas sync has stored opens in the video gallery
		ContentValues cv = new ContentValues();
		// Once a Canvases row with the shared id is stored, clicking the Clips row starts the
		// video gallery with canvasid.
		cv.put("CanvasId", clips);
		cv.put("CanvasTitle", "Clips");
		cv.put("CreatedDatetime", "0");
		cv.put("IsShared", "true");
		cv.put("IsDeleted", "false");
		cv.put("Permission", "2");
		cv.put("UserId", me);
		new DatabaseHandler(list).getWritableDatabase().insert("Canvases", null, cv);
		row(feed, "Clips").performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(AllVideoLibraryGalleryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(clips, open.getStringExtra("canvasid"));
	}

	@Test
	public void pendingSharesPopUpOneAfterAnother() {
		Activity dash = AppTest.newUser("h5me@example.com");
		String me = new SessionManager(dash).getUserId();
		String[] books = shareBooks(AppTest.register("h5sharer@example.com", "Secret#1"), me, "Trip", "Recipes");
		// Two shares are fetched, then the bucket list shows them one at a time as alerts.
		fetch(dash, 2);

		AppTest.launch(BucketListActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		String firstText = shadowOf(first).getMessage().toString();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second alert is recognised as a newer dialog that mentions shared and carries a
		// message other than the first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("shared")
				&& !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(firstText));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "Notification declined.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, count(dash, ""));
		assertEquals(1, count(dash, " WHERE IsActive='true'"));
		// Declining the second leaves one row, the accepted one, active; the test does not fix
		// which share popped up first, so the accepted book is picked from firstText.
		String accepted = firstText.contains("Trip") ? books[0] : books[1];
		assertTrue(call("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", accepted).toString()
				.contains("IsAccepted\":\"true"));
	}

	@Test
	public void loadsMoreNotificationsTenAtATime() {
		Activity dash = AppTest.newUser("h8me@example.com");
		String me = new SessionManager(dash).getUserId();
		String[] names = new String[12];
		for (int i = 0; i < names.length; i++)
			names[i] = "Book " + i;
		shareBooks(AppTest.register("h8sharer@example.com", "Secret#1"), me, names);
		fetch(dash, 12);

		Activity list = AppTest.launch(NotificationActivity.class);
		ListView feed = list.findViewById(R.id.listViewNewsFeed);
		waitFor(() -> feed.getAdapter() != null);
		// Of twelve stored rows the list shows ten plus a footer at position 10, so the count is
		// 11.
		assertEquals(11, feed.getAdapter().getCount());
		View footer = feed.getAdapter().getView(10, null, feed);
		// Clicking the footer loads the rest; the list's adapter is then a HeaderViewListAdapter
		// whose wrapped adapter holds all twelve.
		footer.performClick();
		waitFor(() -> ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getCount() == 12);
	}
}
