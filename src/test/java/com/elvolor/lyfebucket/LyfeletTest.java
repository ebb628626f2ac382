/*
 * Robolectric tests drive the app's lyfelet screens end to end: dashboard navigation, and
 * creating, editing, sharing, deleting and opening lyfelets with their media, plus the block on
 * adding once the package expires. Each test starts a user and screens through the statically
 * imported AppTest helpers (newUser, launch, next, click, type, waitFor, call). The tests check
 * results in the local BookInformation, NoteInformation and NoteContent tables, and some also
 * check the web service. List screens are reached through static fields on the list fragments
 * (hlvList, handler, activity), so that state can outlive one test. Most tests first store the
 * "NeverShow" preference so the help screen does not open over the list.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.helpscreen.LyfeletHelpScreenActivity;
import java.io.File;
import java.io.FileOutputStream;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.circlemenu.GroupActivity;
import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.circlemenu.NotificationActivity;
import com.elvolor.lyfebucket.circlemenu.TrashActivity;
import com.elvolor.lyfebucket.services.BookBackgroundService;
import com.elvolor.lyfebucket.services.CheckDataLimitService;
import com.elvolor.lyfebucket.services.Time;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LyfeletTest {

	/**
	 * Clicks each dashboard tab and then the matching tile; both must start sections[i]. It then
	 * creates a lyfelet with a title, description and picked cover, and renames it.
	 * getNextStartedActivity consumes the intent it returns, so each assertion sees only the
	 * activity started by the click just before it.
	 */
	@Test
	public void createsALyfeletFromTheDashboardAndOpensIt() throws Exception {
		Activity dashboard = newUser("lyf-create@example.com");
		HListView tabs = (HListView) dashboard.findViewById(R.id.hlvListTabMain);
		Class<?>[] sections = { BookListFragment.class, AllImageAlbumActivity.class, AllVideoAlbumActivity.class,
				BucketListActivity.class, GroupActivity.class };
		int[] tiles = { R.id.llLyfeletMain, R.id.llCanvasMain, R.id.llVidstationMain, R.id.llBucketMain, R.id.llGroupMain };
		for (int i = 0; i < sections.length; i++) {
			// The tab view is built with getView and clicked directly. performClick returns true
			// only when a click listener is attached.
			assertTrue(tabs.getAdapter().getView(i, null, tabs).performClick());
			assertEquals(sections[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
			click(dashboard, tiles[i]);
			assertEquals(sections[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
		click(dashboard, R.id.llArchives);
		assertEquals(TrashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		click(dashboard, R.id.llNotificationMain);
		assertEquals(NotificationActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		click(dashboard, R.id.addLyfeletDashboard);
		Activity form = next(dashboard);
		click(form, R.id.btnCreateBook);
		// With no title, creation is refused with this toast.
		assertEquals("Sorry, Lyfelet can not be created without its title.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edtBookTitle, "Trip");
		type(form, R.id.editTextDescription, "Alps");
		// The space in the name is kept on purpose: the stored cover name must end in
		// "my-cover.jpg", so the space is replaced by a hyphen, and the copy in the files dir
		// keeps the 3 bytes written here.
		File cover = new File(app().getCacheDir(), "my cover.jpg");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		click(form, R.id.ivBookCoverPhoto);
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals("lyfebucket.ACTION_PICK", pick.getAction());
		// Feeds the picker's result back as if the user chose the file, passing its path in the
		// "single_path" extra.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", cover.getPath()));
		click(form, R.id.btnCreateBook);
		Activity notes = next(form);
		assertEquals(NoteListFragment.class, notes.getClass());
		Cursor c = new DatabaseHandler(notes).getReadableDatabase().rawQuery("SELECT Name, Desc, IsSync, BookCoverImage FROM BookInformation", null);
		assertTrue(c.moveToFirst());
		assertEquals("Trip", c.getString(0));
		assertEquals("Alps", c.getString(1));
		// A new lyfelet is stored with IsSync as the string "false" until it reaches the server.
		assertEquals("false", c.getString(2));
		assertTrue(c.getString(3).endsWith("my-cover.jpg"));
		assertEquals(3, new File(app().getFilesDir(), c.getString(3)).length());

		// renamed without a new cover: the cover's size stays as stored
		app().getSharedPreferences("NeverShow", 0).edit().putString("bookList", "bookList").commit();
		Activity list = launch(BookListFragment.class);
		HListView cards = AllLyfeletsListFragment.hlvList;
		// Cards load asynchronously, so the test polls until one card is laid out.
		waitFor(() -> cards.getChildCount() == 1);
		// Cards show titles in upper case, so "Trip" is looked up as "TRIP".
		card(cards, "TRIP").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit).performClick());
		form = next(list);
		TextView title = (TextView) form.findViewById(R.id.edtBookTitle);
		waitFor(() -> "Trip".equals(title.getText().toString()));
		type(form, R.id.edtBookTitle, "Alps trip");
		click(form, R.id.btnCreateBook);
		next(form);
		c = new DatabaseHandler(app()).getReadableDatabase().rawQuery("SELECT Name, FieldOne FROM BookInformation", null);
		assertTrue(c.moveToFirst());
		assertEquals("Alps trip", c.getString(0));
		// FieldOne holds the cover's stored size, 3 bytes here, and an edit that picks no new
		// cover leaves it unchanged.
		assertEquals(3, c.getLong(1));
	}

	/**
	 * Creates two lyfelets and sees both in the dashboard's recent list. It dismisses the list
	 * help for good and tries to share an unsynced lyfelet. It then edits one's title and date,
	 * deletes the other and goes back to the dashboard.
	 */
	@Test
	public void browsesEditsAndDeletesLyfelets() {
		Activity dashboard = newUser("lyf-browse@example.com");
		create(dashboard, "Trip");
		idle(1000);
		create(dashboard, "Home");
		dashboard = launch(DashboardActivity.class);
		ListView recent = (ListView) dashboard.findViewById(R.id.listViewLyfelet);
		waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 2);
		click(dashboard, R.id.llLyfeletMain);
		Activity list = next(dashboard);
		Activity help = next(list);
		assertEquals(LyfeletHelpScreenActivity.class, help.getClass());
		// Ticking never-show and pressing OK stores "bookList" under key "bookList", the same
		// value the other tests write directly.
		help.findViewById(R.id.checkBoxNeverShow).performClick();
		click(help, R.id.btnHelpOk);
		assertEquals("bookList", app().getSharedPreferences("NeverShow", 0).getString("bookList", ""));
		click(list, R.id.btnInfo);
		assertEquals(LyfeletHelpScreenActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		HListView cards = AllLyfeletsListFragment.hlvList;
		waitFor(() -> cards.getChildCount() == 2);
		card(cards, "TRIP").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick());
		// Sharing is refused while the lyfelet is unsynced.
		assertEquals("Please wait a while, lyfelet is not sync yet.", ShadowToast.getTextOfLatestToast());
		card(cards, "TRIP").findViewById(R.id.btnMore).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more.findViewById(R.id.ll_edit).performClick());
		Activity form = next(list);
		TextView title = (TextView) form.findViewById(R.id.edtBookTitle);
		waitFor(() -> "Trip".equals(title.getText().toString()));
		type(form, R.id.edtBookTitle, "Alps trip");
		click(form, R.id.buttonCalanderLyfelet);
		idle(100);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero based, so 0 picks the first month; the form shows the day
		// before the month, as the next assertion expects.
		picker.updateDate(2020, 0, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("05/01/2020", ((TextView) form.findViewById(R.id.textview_lyfelet_date)).getText().toString());
		click(form, R.id.btnCreateBook);
		list = next(form);
		assertEquals(BookListFragment.class, list.getClass());
		assertEquals("Lyfelet updated.", ShadowToast.getTextOfLatestToast());
		// Saving started a new list screen, so the static hlvList is read again instead of reusing
		// the old reference.
		HListView cards2 = AllLyfeletsListFragment.hlvList;
		waitFor(() -> cards2.getChildCount() == 2);
		card(cards2, "HOME").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the confirm the card count drops to one; the count check below shows the local row
		// is gone too, not just hidden.
		waitFor(() -> cards2.getAdapter().getCount() == 1);
		assertNotNull(card(cards2, "ALPS TRIP"));
		click(list, R.id.btnNoteBack);
		assertEquals(DashboardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		Cursor c = new DatabaseHandler(app()).getReadableDatabase().rawQuery("SELECT CreatedDatetime FROM BookInformation", null);
		assertTrue(c.moveToFirst() && c.getCount() == 1);
		// CreatedDatetime holds milliseconds, and Time.convertDateToStringForLyfelet formats them
		// back to the date picked in the form.
		assertEquals("05/01/2020", Time.convertDateToStringForLyfelet(c.getLong(0)));
	}

	/**
	 * Opens the delete confirm for one card, then makes the list reload with a third lyfelet
	 * before confirming. The delete must still remove the card it was opened for, not whatever
	 * sits at its old position.
	 */
	@Test
	public void deletesTheChosenLyfeletWhenTheListRefreshesBeforeTheConfirm() {
		Activity dashboard = newUser("lyf-refresh@example.com");
		create(dashboard, "Trip");
		idle(1000);
		create(dashboard, "Home");
		app().getSharedPreferences("NeverShow", 0).edit().putString("bookList", "bookList").commit();
		launch(BookListFragment.class);
		HListView cards = AllLyfeletsListFragment.hlvList;
		waitFor(() -> cards.getChildCount() == 2);
		card(cards, "HOME").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// a newer lyfelet arrives and the list refreshes while the question is open
		syncedLyfelet(new SessionManager(dashboard).getUserId());
		// Sending what 11 to the list's static handler makes the list reload; the wait below sees
		// the third card.
		AllLyfeletsListFragment.handler.sendEmptyMessage(11);
		waitFor(() -> cards.getAdapter().getCount() == 3);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> cards.getAdapter().getCount() == 2);
		assertNull(card(cards, "HOME"));
		assertNotNull(card(cards, "SYNCED"));
		// The newly arrived row survives the delete; only the chosen lyfelet went.
		assertEquals(1, count("SELECT * FROM BookInformation WHERE Name='Synced'"));
	}

	/**
	 * Seeds two notes with images, a video and two audio files. It opens the lyfelet from its card
	 * and picks each gallery item in turn; each must show the matching number of cells.
	 */
	@Test
	public void opensALyfeletWithItsPhotosVideosAndAudio() throws Exception {
		Activity dashboard = newUser("lyf-open@example.com");
		create(dashboard, "Trip");
		String bookId = new SessionManager(dashboard).getBookId();
		SQLiteDatabase db = new DatabaseHandler(app()).getWritableDatabase();
		// Contents come as pairs of file type and file name.
		note(db, bookId, "note1", "Day one", "image", "a.jpg", "image", "b.jpg");
		note(db, bookId, "note2", "Day two", "video", "c.mp4", "audio", "d.mp3", "audio_record", "e.3gp");
		db.close();
		app().getSharedPreferences("NeverShow", 0).edit().putString("bookList", "bookList").commit();
		launch(BookListFragment.class);
		HListView cards = AllLyfeletsListFragment.hlvList;
		waitFor(() -> cards.getChildCount() == 1);
		assertTrue(card(cards, "TRIP").performClick());
		// BookListFragment.activity is the list screen held statically; the card click starts the
		// notes screen from it.
		Activity notes = next(BookListFragment.activity);
		ListView rows = (ListView) notes.findViewById(R.id.listViewNotes);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		int[] cell = { R.id.ivImageGallery, R.id.ivVideoGallery, R.id.imageViewAudioPlay };
		// counts[i] is the expected cells for gallery item i: two images, one video, and two audio
		// (one "audio", one "audio_record").
		int[] counts = { 2, 1, 2 };
		for (int i = 0; i < 3; i++) {
			click(notes, R.id.btnGallery);
			// Picks item i of the gallery chooser; the cell ids expect images, videos and audio in
			// that order.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Activity album = next(notes);
			View root = album.getWindow().getDecorView();
			int id = cell[i], n = counts[i];
			waitFor(() -> cells(root, id).size() == n);
			if (i == 2) {
				cells(root, id).get(0).performClick();
				Intent play = shadowOf(album).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, play.getAction());
				assertEquals("audio/*", play.getType());
			}
		}
	}

	/**
	 * Depth-first walk that collects v and every descendant whose id equals id, in tree order;
	 * returns an empty list when none match. A root holding two image cells gives a list of size
	 * 2.
	 */
	static java.util.List<View> cells(View v, int id) {
		java.util.List<View> found = new java.util.ArrayList<>();
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(cells(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return found;
	}

	/**
	 * Syncs two own lyfelets and one accepted from a friend, then filters the list by shared and
	 * own. It shares one own lyfelet, removes the shared one, deletes an own one through sync, and
	 * shares an empty one.
	 */
	@Test
	public void sharesOwnLyfeletsAndRemovesOneSharedWithMe() throws Exception {
		// No list screen of an earlier test is left to refresh, as in a new app process.
		AllLyfeletsListFragment.resetAll();
		String friend = register("lyf-friend@example.com", "Secret#1");
		Activity dashboard = newUser("lyf-share@example.com");
		String me = new SessionManager(dashboard).getUserId();
		// Each lyfelet is created on the server. "Full" later gets a note, "Empty" stays without
		// notes, and "Theirs" belongs to the friend.
		String full = book(me, "Full"), empty = book(me, "Empty"), theirs = book(friend, "Theirs");
		call("ShareBook", "BookId", theirs, "strUserAccountIds", me);
		String log = call("GetAllNotification", "UserAccountId", me).getJSONArray("Notifications").getJSONObject(0).getString("ActivityLogId");
		// Accepting the first notification with flag "L" adds the friend's lyfelet to this user's
		// lyfelets on the server.
		assertEquals("Success", call("AcceptNotification", "ActivityLogId", log, "Id", theirs, "Flag", "L", "UserAccountId", me).getString("status"));
		// One sync pass brings all three lyfelets into the local table.
		sync(BookBackgroundService.class);
		assertEquals(3, count("SELECT * FROM BookInformation"));
		SQLiteDatabase db = new DatabaseHandler(app()).getWritableDatabase();
		note(db, full, "note1", "Day one");
		db.close();
		app().getSharedPreferences("NeverShow", 0).edit().putString("bookList", "bookList").commit();
		Activity list = launch(BookListFragment.class);
		HListView cards = AllLyfeletsListFragment.hlvList;
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);
		click(list, R.id.btnBookMore);
		// The shared filter lists only the lyfelet shared with this user.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_shared).performClick());
		waitFor(() -> SharedLyfeletsListFragment.hlvList != null && SharedLyfeletsListFragment.hlvList.getAdapter() != null);
		assertEquals(1, SharedLyfeletsListFragment.hlvList.getAdapter().getCount());
		assertNotNull(card(SharedLyfeletsListFragment.hlvList, "THEIRS"));
		click(list, R.id.btnBookMore);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_lyfelet).performClick());
		waitFor(() -> MyLyfeletsListFragment.hlvList != null && MyLyfeletsListFragment.hlvList.getAdapter() != null);
		// The own filter lists the two own lyfelets without the shared one.
		assertEquals(2, MyLyfeletsListFragment.hlvList.getAdapter().getCount());
		assertNull(card(MyLyfeletsListFragment.hlvList, "THEIRS"));
		click(list, R.id.btnBookMore);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_all_lyfelet).performClick());
		idle(200);
		card(cards, "FULL").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick());
		// Confirming the share of a lyfelet that has notes opens the friend list, passing type
		// "lyfelet" and the lyfelet's id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(MyFriendListFragment.class.getName(), share.getComponent().getClassName());
		assertEquals("lyfelet", share.getStringExtra("type"));
		assertEquals(full, share.getStringExtra("id"));
		card(cards, "THEIRS").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick());
		// Deleting a lyfelet shared with this user removes the local row at once and drops it from
		// this user's list on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count("SELECT * FROM BookInformation") == 2);
		// Splitting on the name and subtracting one counts its occurrences in the returned JSON; 0
		// means it is absent.
		assertEquals(0, call("GetAllBookInformationByUserId", "UserId", me).getJSONArray("Users").toString().split("Theirs").length - 1);
		card(AllLyfeletsListFragment.hlvList, "FULL").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting an own lyfelet only marks the local row IsDeleted 'true'; the sync pass below
		// removes it from the server.
		waitFor(() -> count("SELECT * FROM BookInformation WHERE IsDeleted='true'") == 1);
		sync(BookBackgroundService.class);
		assertFalse(call("GetAllBookInformationByUserId", "UserId", me).toString().contains("Full"));
		card(AllLyfeletsListFragment.hlvList, "EMPTY").findViewById(R.id.btnMore).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick());
		// Confirming the share of a lyfelet with no notes opens its notes screen instead. The
		// session holds its book id, and a dialog with a note title field appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity notes = next(list);
		assertEquals(empty, new SessionManager(notes).getBookId());
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editText_noteContentTitle) != null);
	}

	/**
	 * Once the user's package has expired and the data-limit check has run, each add button shows
	 * "Package Expired!" and starts nothing.
	 */
	@Test
	public void newLyfeletsAndBucketItemsAreHeldBackOnceThePackageExpires() throws Exception {
		Activity dashboard = newUser("lyf-expired@example.com");
		// Gives this user an expired package on the server; the call must report success.
		assertTrue(com.elvolor.lyfebucket.server.StandInServer.setPackage("lyf-expired@example.com", "1", "2020-01-01"));
		sync(CheckDataLimitService.class);
		SessionManager session = new SessionManager(dashboard);
		// Polls until the check service's result is stored in the session.
		waitFor(session::isDataLimitExceeded);
		// Both list screens' help is suppressed so the add buttons are the first thing clicked.
		app().getSharedPreferences("NeverShow", 0).edit().putString("bookList", "bookList").putString("bucketList", "bucketList").commit();
		Activity[] screens = { launch(BookListFragment.class), launch(BucketListActivity.class) };
		int[] add = { R.id.btnCreateNewBook, R.id.btnAdd };
		for (int i = 0; i < 2; i++) {
			click(screens[i], add[i]);
			assertEquals("Package Expired!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertNull(shadowOf(screens[i]).getNextStartedActivity());
		}
	}

	/** A newer lyfelet, "Synced", as a sync leaves it in the local database. */
	static void syncedLyfelet(String userId) {
		// Only the columns set here are filled. Id and times share one fixed value larger than the
		// times of lyfelets created by the test. insertOrThrow fails the test on a conflict
		// instead of returning -1.
		ContentValues cv = new ContentValues();
		cv.put("BookId", "book4102444800000");
		cv.put("UserId", userId);
		cv.put("Name", "Synced");
		cv.put("BookCoverImage", "");
		cv.put("IsShared", "false");
		cv.put("IsDeleted", "false");
		cv.put("CreatedDatetime", 4102444800000L);
		cv.put("LastUpdatedDatetime", 4102444800000L);
		new DatabaseHandler(app()).getWritableDatabase().insertOrThrow("BookInformation", null, cv);
	}

	/** One pass of a background sync service, as its start by the app would run it. */
	static void sync(Class<? extends android.app.IntentService> cls) throws Exception {
		// onHandleIntent is protected, so it is reached by reflection and run on a created
		// service. That runs one pass on the test thread; exceptions arrive wrapped in
		// InvocationTargetException.
		java.lang.reflect.Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildService(cls).create().get(), new Intent(app(), cls));
	}

	/**
	 * Creates the lyfelet on the server and returns its MyBookId, or an empty string when the
	 * reply lacks one. The day digit of the create date is the name's length, so "Full" (4) and
	 * "Empty" (5) get different dates.
	 */
	static String book(String owner, String name) {
		return call("AddBookInformation", "MyBookName", name, "MyBookDesc", "", "MyBookCoverImage", "", "UserAccountId", owner,
				"CreateDate", "2025-01-0" + name.length() + " 10:11:12").optString("MyBookId");
	}

	/**
	 * Contents come in type/name pairs; {"image","a.jpg","image","b.jpg"} with id "note1" gives
	 * content ids "note10" and "note12", since i steps by 2. Each named file is written with 3
	 * bytes in the files dir.
	 */
	static void note(SQLiteDatabase db, String bookId, String noteId, String name, String... contents) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("NoteId", noteId);
		cv.put("BookId", bookId);
		cv.put("Name", name);
		cv.put("IsDeleted", "false");
		cv.put("CreatedDatetime", System.currentTimeMillis());
		// Unlike insertOrThrow, insert returns -1 on failure without throwing.
		db.insert("NoteInformation", null, cv);
		for (int i = 0; i < contents.length; i += 2) {
			cv = new ContentValues();
			cv.put("NoteContentId", noteId + i);
			cv.put("NoteId", noteId);
			cv.put("Filetype", contents[i]);
			cv.put("Filename", contents[i + 1]);
			cv.put("IsDeleted", "false");
			db.insert("NoteContent", null, cv);
			try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), contents[i + 1]))) {
				out.write(new byte[] { 1, 2, 3 });
			}
		}
	}

	/**
	 * Adds a lyfelet through the dashboard form with only a title, and returns the screen started
	 * after saving.
	 */
	static Activity create(Activity dashboard, String title) {
		click(dashboard, R.id.addLyfeletDashboard);
		Activity form = next(dashboard);
		type(form, R.id.edtBookTitle, title);
		click(form, R.id.btnCreateBook);
		return next(form);
	}

	/**
	 * Builds each card from the adapter rather than reading laid-out children, so cards not yet on
	 * screen are found too. Matching is exact and case sensitive; returns null when no title
	 * matches.
	 */
	static View card(HListView cards, String title) {
		for (int i = 0; i < cards.getAdapter().getCount(); i++) {
			View card = cards.getAdapter().getView(i, null, cards);
			if (title.equals(((TextView) card.findViewById(R.id.albumText)).getText().toString())) {
				return card;
			}
		}
		return null;
	}

	/**
	 * Runs the query, closes the cursor, and returns the number of matched rows; 0 when none
	 * match.
	 */
	static int count(String sql) {
		Cursor c = new DatabaseHandler(app()).getReadableDatabase().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
