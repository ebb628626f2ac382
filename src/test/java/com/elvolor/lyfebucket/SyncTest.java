/*
 * Exercises the background sync end to end. Local rows are inserted the way the app's screens
 * write them, and server records are created through AppTest.call. Then the test logs in and fires
 * the app's scheduled alarm. The alarm starts services, which runStarted drains and runs one by
 * one on the test thread, including any services they start in turn. Each test then compares
 * server listings with local tables. LyfeBucketUtils' running flags are static and are reset
 * before each test. The static fields dashboard and tapped carry state between helper calls within
 * a test.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elvolor.lyfebucket.services.LyfeBucketService;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/** The stand-in, and no sync left marked running by an earlier test (the flags are statics). */
	@Before
	public void reset() {
		AppTest.server();
		LyfeBucketUtils.IS_UNSYNC_ACTIVITY_RUNNING = false;
		LyfeBucketUtils.IS_SYNC_RUNNING = false;
		LyfeBucketUtils.isLoginSyncRunning = false;
		LyfeBucketUtils.isCanvasSyncRunning = false;
		LyfeBucketUtils.isBucketSyncRunning = false;
		LyfeBucketUtils.isNoteContentSyncRunning = false;
		LyfeBucketUtils.IS_TOTAL_COUNT_SYNC_RUNNING = false;
		LyfeBucketUtils.IS_DATA_CHECK_RUNNING = false;
	}

	/** Runs every service the app has started, as the system would, until none is left; returns their names. */
	static List<String> runStarted() {
		List<String> ran = new ArrayList<>();
		Intent intent;
		// getNextStartedService removes the intent from the queue. Services started while one runs
		// are queued behind it, so the loop follows whole chains.
		while ((intent = shadowOf((android.app.Application) AppTest.app()).getNextStartedService()) != null) {
			// Fails after 40 services instead of looping forever when services keep restarting one
			// another.
			assertTrue("endless chain: " + ran, ran.size() < 40);
			// Short class names look like ".services.LyfeBucketService", the form the offline test
			// compares against.
			ran.add(intent.getComponent().getShortClassName());
			run(intent);
			// Idling after each service lets the handlers it posted run before the next service
			// starts.
			AppTest.idle(50);
		}
		return ran;
	}

	static void run(Intent intent) {
		try {
			// The service class comes from the intent's explicit component; a class that is not a
			// Service fails in asSubclass.
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
			// Instead of going through startCommand, whose work IntentService hands to a worker
			// thread, onHandleIntent is called directly so the work finishes before the next line.
			// getDeclaredMethod only finds it if the concrete class itself declares it.
			if (c.get() instanceof IntentService) {
				Method m = cls.getDeclaredMethod("onHandleIntent", Intent.class);
				m.setAccessible(true);
				m.invoke(c.get(), intent);
			} else {
				// Other services get one onStartCommand with flags 0 and start id 1.
				c.startCommand(0, 1);
			}
			c.destroy();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Fires the sync alarm the app has set, then runs what it starts. */
	static List<String> alarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppTest.app().getSystemService(Context.ALARM_SERVICE));
		// peek does not remove the alarm, so a repeating sync alarm can be fired again by later
		// calls.
		ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
		assertNotNull("no alarm set", a);
		try {
			// Sending the alarm's PendingIntent only queues what it starts; runStarted then runs
			// those services and returns their names.
			a.operation.send();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return runStarted();
	}

	/**
	 * Base64 text used as the image payload in server calls and, once decoded, as the bytes of
	 * local image files.
	 */
	static final String JPG = "/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAP//////////////////////////////////////////////////////////////////////////////////////wAALCAABAAEBAREA/8QAFAABAAAAAAAAAAAAAAAAAAAAA//EABQQAQAAAAAAAAAAAAAAAAAAAAD/2gAIAQEAAD8AN//Z";

	/**
	 * Each call opens a new handle; col and insert close theirs with try-with-resources.
	 */
	static SQLiteDatabase db() {
		return new DatabaseHandler(AppTest.app()).getWritableDatabase();
	}

	/** The first column of each row the query gives. */
	static List<String> col(String sql, String... args) {
		List<String> out = new ArrayList<>();
		// Both resources close in reverse order, cursor first. getString(0) returns numeric
		// columns as text too, such as "1" for Type.
		try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		return out;
	}

	/** A row as the app's screens write it: cv holds key, value pairs; IsSync 'false'. */
	static void insert(String table, String... kv) {
		ContentValues cv = new ContentValues();
		// Arguments are read as pairs. An odd count throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			cv.put(kv[i], kv[i + 1]);
		try (SQLiteDatabase db = db()) {
			db.insert(table, null, cv);
		}
	}

	/**
	 * Each local* helper calls this once, so all times within a row are equal.
	 */
	static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** A lyfelet as BookFirstPage saves it. */
	static void localBook(String uid, String id, String name, String cover) {
		String t = now();
		// FieldOne starts at "0"; the first test overwrites it with the cover's byte size.
		insert("BookInformation", "BookId", id, "UserId", uid, "Name", name, "Desc", "", "IsSync", "false", "FieldOne", "0",
				"IsDeleted", "false", "IsEdit", "true", "IsShared", "false", "OwnerName", "Ann Lee", "LastUpdatedDatetime", t,
				"CreatedDatetime", t, "ContentUpdatedTime", t, "BookCoverImage", cover);
	}

	/** A note as NoteListFragment saves it. */
	static void localNote(String uid, String id, String bookId, String name) {
		String t = now();
		insert("NoteInformation", "NoteId", id, "BookId", bookId, "OwnerId", uid, "OwnerName", "Ann Lee", "Name", name,
				"Desc", "", "Location", "", "NoteCoverImage", "", "CreatedDatetime", t, "LastUpdatedDatetime", t,
				"ContentUpdatedTime", t, "IsDeleted", "false", "IsShared", "false", "IsEdit", "true", "IsSync", "false");
	}

	/**
	 * Set by synced() to the dashboard of the last login; the first test reads its spinner.
	 */
	static Activity dashboard;

	/** Logs a new user in from the start and lets the first sync pass (count, then lyfelets) run. */
	static String loggedIn(String email) {
		// Resetting the server first means registration starts from an empty server.
		AppTest.server();
		AppTest.register(email, "Secret#1");
		synced(email);
		return new SessionManager(AppTest.app()).getUserId();
	}

	/** Logs a registered user in from the start and lets the first sync pass bring down what the web service holds. */
	static void synced(String email) {
		dashboard = AppTest.login(email, "Secret#1");
		// Services started by the login run first, then one alarm runs the first sync pass.
		runStarted();
		alarm();
	}

	static List<String> names(JSONObject answer, String array, String field) {
		List<String> out = new ArrayList<>();
		// A missing array gives an empty list. Sorting makes the comparison independent of server
		// order.
		org.json.JSONArray a = answer.optJSONArray(array);
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.optJSONObject(i).optString(field));
		java.util.Collections.sort(out);
		return out;
	}

	@Test
	public void lyfeletsAndNotesGoUpAndComeDown() throws Exception {
		String uid = loggedIn("sync-books@example.com");
		// Two new lyfelets with a note each, their cover bytes counted as unsynced as BookFirstPage does;
		// one names a cover file that is gone (the service sends a blank one).
		long size = write(new java.io.File(AppTest.app().getFilesDir(), "d.jpg")).length();
		localBook(uid, "book1", "Diary", "d.jpg");
		// This UPDATE has no WHERE clause, so every row changes; only book1 exists at this point.
		db().execSQL("UPDATE BookInformation SET FieldOne=?", new Object[] { size });
		SessionManager session = new SessionManager(AppTest.app());
		// Adds the size to the session's unsynced total; a full sync must bring it back to 0.
		LyfeBucketUtils.addDataToTotalUnsync(size, session);
		// Travel names a cover file that was never written.
		localBook(uid, "book2", "Travel", "gone.jpg");
		localNote(uid, "note1", "book1", "Monday");
		localNote(uid, "note2", "book2", "Rome");
		// A lyfelet with a note made on another device.
		String bookId = AppTest.call("AddBookInformation", "UserAccountId", uid, "MyBookName", "Recipes", "MyBookDesc", "",
				"MyBookCoverImage", JPG, "MyBookCoverImageName", "pie", "MyBookCoverImageExtention", "jpg",
				"CreateDate", "2024-01-02 10:00:00").optString("MyBookId");
		AppTest.call("AddNoteInformation", "UserAccountId", uid, "MyBookId", bookId, "NoteName", "Pie", "NoteDesc", "",
				"CreateDate", "2024-01-02 10:00:00");
		// The dashboard's spinner follows the sync messages (101 shows it, the services' 102 hides it).
		android.view.View spinner = dashboard.getWindow().getDecorView().findViewById(R.id.progressBar);
		// Setting the flag shows the spinner once the app's handler has run, which is why the test
		// idles before checking visibility.
		LyfeBucketUtils.setLyfebucketSyncRunning(true);
		AppTest.idle(20);
		assertEquals(android.view.View.VISIBLE, spinner.getVisibility());
		alarm();

		// Sorted names: the two uploaded lyfelets plus the one made on the server.
		assertEquals(java.util.Arrays.asList("Diary", "Recipes", "Travel"),
				names(AppTest.call("GetAllBookInformationByUserId", "UserId", uid), "Users", "MyBookName"));
		assertEquals(java.util.Arrays.asList("true", "true"), col("SELECT IsSync FROM BookInformation WHERE Name IN ('Diary','Travel')"));
		// After upload, Diary's local BookId has changed; its note's BookId must follow it.
		String diary = col("SELECT BookId FROM BookInformation WHERE Name='Diary'").get(0);
		assertEquals(java.util.Arrays.asList("Monday"),
				names(AppTest.call("GetAllNoteInformation", "UserAccountId", uid, "MyBookId", diary), "AllNotes", "NoteName"));
		assertEquals(java.util.Arrays.asList(diary), col("SELECT BookId FROM NoteInformation WHERE Name='Monday'"));
		// The downloaded lyfelet keeps the server's id, and its Download row has Type "1".
		assertEquals(java.util.Arrays.asList(bookId), col("SELECT BookId FROM BookInformation WHERE Name='Recipes'"));
		assertEquals(java.util.Arrays.asList("Pie"), col("SELECT Name FROM NoteInformation WHERE BookId=?", bookId));
		assertEquals(java.util.Arrays.asList("1"), col("SELECT Type FROM Download WHERE ContentId=?", bookId));
		assertEquals(0, session.getTotalUnsyncUsage());
		assertEquals(android.view.View.GONE, spinner.getVisibility());
	}

	/** A note content as NotesFragment saves it. */
	static void localContent(String uid, String id, String noteId, String bookId, String type, String file, String desc) {
		// FieldOne starts at "0", as in localBook.
		String t = now();
		insert("NoteContent", "NoteContentId", id, "NoteId", noteId, "BookId", bookId, "Filetype", type, "Filename", file,
				"Desc", desc, "Title", "", "CreatedDatetime", t, "LastUpdatedDatetime", t, "ContentUpdatedTime", t,
				"IsSync", "false", "IsOwnerItem", "true", "OwnerId", uid, "IsDeleted", "false", "FieldOne", "0");
	}

	@Test
	public void noteContentsGoUpAndComeDown() throws Exception {
		String uid = loggedIn("sync-contents@example.com");
		String bookId = AppTest.call("AddBookInformation", "UserAccountId", uid, "MyBookName", "Days", "MyBookDesc", "",
				"CreateDate", "2024-01-02 10:00:00").optString("MyBookId");
		String noteId = AppTest.call("AddNoteInformation", "UserAccountId", uid, "MyBookId", bookId, "NoteName", "Mon",
				"NoteDesc", "", "CreateDate", "2024-01-02 10:00:00").optString("NoteId");
		AppTest.call("AddNoteContent", "UserAccountId", uid, "NoteId", noteId, "ContentTypeId", "3", "Title", "",
				"ContentUrl", JPG, "FileName", "sky", "FileExtention", "jpg", "CreateDate", "2024-01-02 10:00:00");
		// The first alarm brings down the server's image before anything local exists.
		alarm();
		// Written on this device: a text and a photo.
		java.nio.file.Files.write(new java.io.File(AppTest.app().getFilesDir(), "cat.jpg").toPath(),
				java.util.Base64.getDecoder().decode(JPG));
		localContent(uid, "note1", noteId, bookId, "text", "", "Hello");
		localContent(uid, "note2", noteId, bookId, "image", "cat.jpg", "");
		// The second alarm uploads the text row and the photo row.
		alarm();

		JSONObject online = AppTest.call("GetAllNoteContentsByNoteId", "UserId", uid, "NoteId", noteId);
		// Sorted descriptions: two images with blank text, then "Hello".
		assertEquals(java.util.Arrays.asList("", "", "Hello"), names(online, "Users", "NoteContentDescription"));
		assertEquals(java.util.Arrays.asList("image", "image", "text"),
				col("SELECT Filetype FROM NoteContent WHERE NoteId=? AND IsSync='true' ORDER BY Filetype", noteId));
		// Downloaded rows keep server ids, which do not start with 'note', and their Filename ends
		// in sky.jpg.
		String sky = col("SELECT Filename FROM NoteContent WHERE NoteContentId NOT LIKE 'note%' AND Filename LIKE '%sky.jpg'").get(0);
		assertTrue(new java.io.File(AppTest.app().getFilesDir(), sky).length() > 0);
	}

	/** A canvas (type "3") or vid station ("2") as AllImageAlbumActivity / AllVideoAlbumActivity save it, with its files. */
	static void localCanvas(String uid, String id, String title, String type, String fileType, String... files) {
		String t = now();
		// The canvas row's Permission column holds its type, while each file row's Permission is
		// "rw".
		insert("Canvases", "CanvasId", id, "CanvasTitle", title, "CanvasCoverImage", "", "UserId", uid, "IsDeleted", "false",
				"IsEdit", "true", "IsShared", "false", "IsSync", "false", "LastUpdatedDatetime", t, "CreatedDatetime", t,
				"Permission", type);
		for (int i = 0; i < files.length; i++)
			insert("CanvasFiles", "CanvasFileId", "file" + id + i, "CanvasId", id, "FileName", files[i], "FieldOne", "0",
					"IsSync", "false", "FileType", fileType, "IsShared", "false", "IsDeleted", "false", "CreatedDatetime", t,
					"LastUpdatedDatetime", t, "Title", "", "ContentUpdatedTime", t, "Permission", "rw");
	}

	static java.io.File write(java.io.File f) throws java.io.IOException {
		// Creates missing folders, writes the decoded JPG text, and returns the same file for
		// chaining.
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), java.util.Base64.getDecoder().decode(JPG));
		return f;
	}

	@Test
	public void canvasesAndVidStationsGoUpAndComeDown() throws Exception {
		String uid = loggedIn("sync-canvas@example.com");
		java.io.File files = AppTest.app().getFilesDir();
		write(new java.io.File(files, "a.jpg"));
		write(new java.io.File(files, "b.jpg"));
		write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/c.mp4"));
		localCanvas(uid, "canvas1", "Beach", "3", "image", "a.jpg", "b.jpg");
		localCanvas(uid, "canvas2", "Clips", "2", "video", "c.mp4");
		String park = AppTest.call("AddCanvasInformation", "UserAccountId", uid, "CanvasTitle", "Park", "ContentTypeId", "3",
				"CreateDate", "2024-01-02 10:00:00").optString("CanvasId");
		AppTest.call("AddCanvasContent", "UserAccountId", uid, "CanvasId", park, "ContentTypeId", "3", "CanvasUrl", JPG,
				"CanvasImageName", "tree", "CanvasImagesExtention", "jpg", "CreateDate", "2024-01-02 10:00:00");
		// One alarm handles both directions: the two local canvases go up and Park comes down.
		alarm();

		// The server lists canvases of type "3" under Canvadata and vid stations of type "2" under
		// Vidstationdata.
		assertEquals(java.util.Arrays.asList("Beach", "Park"), names(AppTest.call("GetAllCanvasInformation",
				"UserAccountId", uid, "ContentTypeId", "3"), "Canvadata", "name"));
		assertEquals(java.util.Arrays.asList("Clips"), names(AppTest.call("GetAllCanvasInformation",
				"UserAccountId", uid, "ContentTypeId", "2"), "Vidstationdata", "name"));
		String beach = col("SELECT CanvasId FROM Canvases WHERE CanvasTitle='Beach'").get(0);
		assertEquals(2, AppTest.call("GetAllCanvasContentByCanvasId", "UserId", uid, "CanvasId", beach).optJSONArray("Users").length());
		// Three local files (a.jpg, b.jpg, c.mp4) are marked synced; Park's downloaded file is
		// excluded by CanvasId.
		assertEquals(java.util.Arrays.asList("true", "true", "true"), col("SELECT IsSync FROM CanvasFiles WHERE CanvasId<>?", park));
		// Park's single server file is saved locally, and its file has content.
		List<String> tree = col("SELECT FileName FROM CanvasFiles WHERE CanvasId=?", park);
		assertEquals(1, tree.size());
		assertTrue(new java.io.File(files, tree.get(0)).length() > 0);
	}

	/** A bucket list item as BucketFirstPage saves it. */
	static void localBucket(String uid, String id, String name, String withLyfelet) {
		String t = now();
		// AddLyfelet "true" asks the sync to create a lyfelet for the item.
		insert("BucketList", "BucketId", id, "AddLyfelet", withLyfelet, "FieldOne", "false", "Name", name, "Desc", "",
				"LastUpdatedDatetime", t, "FieldTwo", "0", "IsSync", "false", "IsShared", "false", "IsDeleted", "false",
				"IsDone", "false", "OwnerName", "", "UserId", uid, "CompletedDatetime", "", "CreatedDatetime", t,
				"ContentUpdatedTime", t, "BucketCoverImage", "");
	}

	@Test
	public void bucketListGoesUpAndComesDown() {
		String uid = loggedIn("sync-bucket@example.com");
		localBucket(uid, "bucket1", "Skydive", "false");
		localBucket(uid, "bucket2", "Paris", "true");
		String swim = AppTest.call("AddBucketList", "UserAccountId", uid, "BucketListName", "Swim", "BucketListDesc", "",
				"BucketListCoverImage", JPG, "BucketListCoverImageName", "sea", "BucketListCoverImageExtention", "jpg",
				"CreateDate", "2024-01-02 10:00:00").optString("BucketListId");
		alarm();

		assertEquals(java.util.Arrays.asList("Paris", "Skydive", "Swim"),
				names(AppTest.call("GetAllBucketListByUserAccountId", "UserId", uid), "Users", "BucketListName"));
		// Both local items now have server ids, so neither starts with 'bucket'.
		assertEquals(java.util.Arrays.asList("true", "true"), col("SELECT IsSync FROM BucketList WHERE BucketId NOT LIKE 'bucket%' AND Name<>'Swim'"));
		assertEquals(java.util.Arrays.asList("Swim"), col("SELECT Name FROM BucketList WHERE BucketId=?", swim));
		// A downloaded bucket item gets a Download row of Type "4".
		assertEquals(java.util.Arrays.asList("4"), col("SELECT Type FROM Download WHERE ContentId=?", swim));
		// Paris asked for its own lyfelet.
		assertEquals(java.util.Arrays.asList("Paris"), names(AppTest.call("GetAllBookInformationByUserId", "UserId", uid), "Users", "MyBookName"));
	}

	@Test
	public void firstLoginShowsServerTotalsAndProfilePhoto() {
		AppTest.server();
		String uid = AppTest.register("sync-first@example.com", "Secret#1");
		// copyOf pads or cuts the decoded image to exactly 2000 bytes, a known size to compare
		// with the downloaded file.
		byte[] photo = java.util.Arrays.copyOf(java.util.Base64.getDecoder().decode(JPG), 2000);
		AppTest.call("UpdateUserProfileImage", "UserAccountId", uid, "ImageExtension", "jpg",
				"strBufferProfileImage", java.util.Base64.getEncoder().encodeToString(photo));
		for (String book : new String[] { "One", "Two" }) {
			String id = AppTest.call("AddBookInformation", "UserAccountId", uid, "MyBookName", book, "MyBookDesc", "",
					"CreateDate", "2024-01-02 10:00:00").optString("MyBookId");
			// Each book gets name length minus one notes: "One" and "Two" get 2 each, 4 in total,
			// as checked below.
			for (int n = 0; n < book.length() - 1; n++)
				AppTest.call("AddNoteInformation", "UserAccountId", uid, "MyBookId", id, "NoteName", "n" + n, "NoteDesc", "",
						"CreateDate", "2024-01-02 10:00:00");
		}
		AppTest.call("AddBucketList", "UserAccountId", uid, "BucketListName", "Swim", "BucketListDesc", "", "CreateDate", "2024-01-02 10:00:00");
		Activity dash = AppTest.login("sync-first@example.com", "Secret#1");
		// The profile photo comes first (DownloadService, started by the login), then the first alarm brings the totals.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		runStarted();
		// The photo is saved as profilepic_ plus the user id plus .jpg, with all 2000 bytes.
		assertEquals(photo.length, new java.io.File(AppTest.app().getFilesDir(), "profilepic_" + uid + ".jpg").length());
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The counts on the dashboard only change after this alarm.
		alarm();
		assertEquals("2", ((android.widget.TextView) dash.findViewById(R.id.textViewLyfeletCount)).getText().toString());
		assertEquals("4", ((android.widget.TextView) dash.findViewById(R.id.textViewNoteCount)).getText().toString());
		assertEquals("1", ((android.widget.TextView) dash.findViewById(R.id.textViewBucketCount)).getText().toString());
	}

	@Test
	public void offlineLimitAndExpiryHoldTheSyncBack() throws Exception {
		String uid = loggedIn("sync-limit@example.com");
		SessionManager session = new SessionManager(AppTest.app());
		// Offline, the alarm only checks the data limit.
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline check.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the alarm's service starts exactly one other service.
		assertEquals(java.util.Arrays.asList(".services.LyfeBucketService", ".services.CheckDataLimitService"), alarm());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The server now returns a package whose end date has passed, which the next sync pass
		// must detect.
		com.elvolor.lyfebucket.server.StandInServer.setPackage("sync-limit@example.com", "2", "2001-01-01");
		alarm();
		AppTest.waitFor(session::isInvalidDateTimeLimit);
		assertTrue(session.isDataLimitExceeded());
		// While the limit is flagged, the alarm no longer starts the lyfelet upload.
		assertTrue(!alarm().contains(".services.BookBackgroundService"));

		// Renewed, but a new lyfelet's cover is more than the package holds (1 byte here).
		com.elvolor.lyfebucket.server.StandInServer.setPackage("sync-limit@example.com", "4", "");
		com.elvolor.lyfebucket.server.StandInServer.setPackageStorage(4, "0.000000001");
		// The storage value lives in static server state, so finally restores it even if an
		// assertion fails.
		try {
			write(new java.io.File(AppTest.app().getFilesDir(), "big.jpg"));
			localBook(uid, "book1", "Big", "big.jpg");
			alarm();
			AppTest.waitFor(session::isInvalidDataLimit);
			// Renewing the package clears the date flag, while the storage flag is now set.
			assertTrue(!session.isInvalidDateTimeLimit());
			assertTrue(!alarm().contains(".services.BookBackgroundService"));
		} finally {
			com.elvolor.lyfebucket.server.StandInServer.setPackageStorage(4, "500");
		}
		alarm();
		// With storage restored, one alarm clears the limit and the next one uploads Big.
		AppTest.waitFor(() -> !session.isDataLimitExceeded());
		alarm();
		assertEquals(java.util.Arrays.asList("Big"), names(AppTest.call("GetAllBookInformationByUserId", "UserId", uid), "Users", "MyBookName"));
	}

	static AlarmManager alarms() {
		return (AlarmManager) AppTest.app().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The adapter that was showing when the last row was tapped. rows() waits for a different
	 * instance, which shows the screen has reloaded its list.
	 */
	static android.widget.BaseAdapter tapped;

	/**
	 * The screen's adapter lives in a private field named lazy, which is read by reflection.
	 */
	static android.widget.BaseAdapter list(UnsyncContentsActivity screen) {
		try {
			java.lang.reflect.Field f = UnsyncContentsActivity.class.getDeclaredField("lazy");
			f.setAccessible(true);
			return (android.widget.BaseAdapter) f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the list to be (re)loaded with n rows. */
	static void rows(UnsyncContentsActivity screen, int n) {
		// A null tapped field only requires a non-null adapter with n rows.
		AppTest.waitFor(() -> list(screen) != null && list(screen) != tapped && list(screen).getCount() == n);
	}

	/** Taps the first row of the list and confirms "Sync". */
	static void sync(UnsyncContentsActivity screen) {
		tapped = list(screen);
		// performClick returns true only when the row has a click listener. The row asks for
		// confirmation, and its positive button starts the sync.
		assertTrue(tapped.getView(0, null, screen.findViewById(R.id.gridViewSearch)).performClick());
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void unsyncedItemsGoUpByHand() throws Exception {
		String uid = loggedIn("unsync@example.com");
		localBook(uid, "book1", "Diary", "");
		localNote(uid, "note1", "book1", "Monday");
		localBucket(uid, "bucket1", "Swim", "false");
		org.robolectric.android.controller.ActivityController<UnsyncContentsActivity> c = Robolectric.buildActivity(UnsyncContentsActivity.class).setup();
		UnsyncContentsActivity screen = c.get();
		// No alarm is scheduled while this screen is open.
		org.junit.Assert.assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		tapped = null;
		// Two rows at first: Diary and Swim. The note is not listed while its lyfelet is unsynced.
		rows(screen, 2);
		sync(screen);
		// The lyfelet goes up; its note, now under a server id, is listed on its own.
		rows(screen, 2);
		assertEquals(java.util.Arrays.asList("Diary"), names(AppTest.call("GetAllBookInformationByUserId", "UserId", uid), "Users", "MyBookName"));
		String diary = col("SELECT BookId FROM BookInformation").get(0);
		assertEquals(java.util.Arrays.asList(diary), col("SELECT BookId FROM NoteInformation"));
		sync(screen);
		rows(screen, 1);
		assertEquals(java.util.Arrays.asList("Monday"), names(AppTest.call("GetAllNoteInformation", "UserAccountId", uid, "MyBookId", diary), "AllNotes", "NoteName"));
		sync(screen);
		rows(screen, 0);
		assertEquals(java.util.Arrays.asList("Swim"), names(AppTest.call("GetAllBucketListByUserAccountId", "UserId", uid), "Users", "BucketListName"));
		// Once the screen is destroyed, the sync alarm is scheduled again at the app's interval.
		c.pause().stop().destroy();
		assertEquals(LyfeBucketUtils.serviceTimeToCall, shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
	}
}
