/*
 * Robolectric tests drive the note list of a lyfelet through its dialogs and check the results in
 * the local SQLite tables and, for shared lyfelets, on the server through AppTest calls. Helpers
 * write rows straight into BookInformation, NoteInformation and NoteContent and store the current
 * book in SessionManager before launching NoteListFragment. After seeding, each test reopens the
 * list with openLyfelet or openShared so it shows the new rows. Dialog steps read ShadowDialog's
 * latest dialog, so every click that opens a dialog must come before the dialog() call that reads
 * it, and row waits for the adapter before touching list children.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	/** A lyfelet of the logged-in user, opened the way a dashboard row opens it; returns the note list. */
	static Activity openLyfelet(Activity dashboard) {
		SessionManager session = new SessionManager(dashboard);
		ContentValues cv = new ContentValues();
		cv.put("BookId", "book1");
		cv.put("Name", "trip");
		cv.put("IsDeleted", "false");
		cv.put("IsShared", "false");
		cv.put("IsEdit", "true");
		cv.put("IsSync", "false");
		SQLiteDatabase db = new DatabaseHandler(dashboard).getWritableDatabase();
		// The insert runs only while BookInformation is empty, so repeated calls reuse the first
		// book row instead of adding duplicates.
		if (android.database.DatabaseUtils.queryNumEntries(db, "BookInformation") == 0) {
			db.insert("BookInformation", null, cv);
		}
		db.close();
		// The list reads the book from the session, so its id and name are saved before launch;
		// the extras mark the list as not shared.
		session.saveCurrentBookId("book1");
		session.saveCurrentBookName("trip");
		Intent intent = new Intent(dashboard, NoteListFragment.class);
		intent.putExtra("tabpos", 0);
		intent.putExtra("isShared", false);
		return AppTest.launch(NoteListFragment.class, intent);
	}

	/**
	 * Opens a fresh readable database on each call; callers close the returned cursor.
	 */
	static Cursor query(String sql, String... args) {
		return new DatabaseHandler(AppTest.app()).getReadableDatabase().rawQuery(sql, args);
	}

	/**
	 * Returns whichever dialog was shown last, so it must be called right after the click that
	 * opens the wanted dialog.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static View row(Activity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.listViewNotes);
		// Waits until the adapter holds more than position items, then has the shadow lay out the
		// rows so getChildAt returns a child rather than null.
		AppTest.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > position);
		shadowOf(listView).populateItems();
		return listView.getChildAt(position);
	}

	private static void createNote(Activity list, String title) {
		// Opens the create dialog, fills its title and presses save, which must report the click
		// as handled.
		AppTest.click(list, R.id.btnCreateNote);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText_noteContentTitle)).setText(title);
		assertTrue(d.findViewById(R.id.btn_save).performClick());
	}

	@Test
	public void createsRenamesBackDatesAndDeletesNotes() {
		Activity list = openLyfelet(AppTest.newUser("notes-list@example.com"));
		// A note needs a title.
		createNote(list, "  ");
		// A title of only spaces counts as empty, so saving is refused with this toast and the
		// test dismisses the dialog itself.
		assertEquals("Sorry, Note can not be created without its title.", ShadowToast.getTextOfLatestToast());
		dialog().dismiss();
		createNote(list, "Day one");
		// A saved note opens straight in the editor, and its new row belongs to the current user,
		// is not yet synced and becomes the session's current note.
		Activity editor = AppTest.next(list);
		assertEquals(NotesFragment.class, editor.getClass());
		Cursor c = query("SELECT NoteId, Name, OwnerId, IsSync FROM NoteInformation WHERE BookId='book1'");
		assertTrue(c.moveToFirst());
		String firstId = c.getString(0);
		assertEquals("Day one", c.getString(1));
		assertEquals(new SessionManager(list).getUserId(), c.getString(2));
		assertEquals("false", c.getString(3));
		assertEquals(firstId, new SessionManager(list).getNoteId());
		c.close();

		// Reopening the list after the editor shows the new row; the second note is then made the
		// same way.
		list = openLyfelet(list);
		AppTest.idle(1100);
		createNote(list, "Day two");
		AppTest.next(list);
		list = openLyfelet(list);
		// Row 0 shows the second note, with its title displayed as Day Two.
		assertEquals("Day Two", ((TextView) row(list, 0).findViewById(R.id.txtNoteName)).getText().toString().trim());

		// Rename the older note and date it back to 7 March 2015.
		assertTrue(row(list, 1).performLongClick());
		// A long click opens an options dialog; its edit entry replaces it with the edit dialog
		// holding the title and date.
		Dialog options = dialog();
		assertTrue(options.findViewById(R.id.ll_edit).performClick());
		Dialog edit = dialog();
		((EditText) edit.findViewById(R.id.editText_noteContentTitle)).setText("Day zero");
		assertTrue(edit.findViewById(R.id.llCalander).performClick());
		AppTest.idle(100);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePicker months count from zero, so month 2 is March; the edit dialog then shows the
		// date as day/month/year, 07/03/2015.
		picker.updateDate(2015, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(100);
		assertEquals("07/03/2015", ((TextView) edit.findViewById(R.id.editTextDate)).getText().toString());
		assertTrue(edit.findViewById(R.id.btn_save).performClick());
		// Save completes in the background, so the test polls until the renamed row appears before
		// reading its date.
		AppTest.waitFor(() -> {
			Cursor r = query("SELECT CreatedDatetime FROM NoteInformation WHERE Name='Day zero'");
			boolean done = r.moveToFirst();
			r.close();
			return done;
		});
		c = query("SELECT CreatedDatetime FROM NoteInformation WHERE NoteId=?", firstId);
		c.moveToFirst();
		// CreatedDatetime is stored as a long and formatted back with the app's own Time helper to
		// compare the day.
		assertEquals("07/03/2015", com.elvolor.lyfebucket.services.Time.convertDateToStringForLyfelet(c.getLong(0)));
		c.close();

		// Delete it: a note not yet uploaded leaves the device with its contents.
		ContentValues cv = new ContentValues();
		// A content row is attached to the first note so the delete can be checked to remove its
		// contents as well.
		cv.put("NoteContentId", "note1");
		cv.put("NoteId", firstId);
		cv.put("Filetype", "text");
		cv.put("IsDeleted", "false");
		SQLiteDatabase db = new DatabaseHandler(list).getWritableDatabase();
		db.insert("NoteContent", null, cv);
		db.close();
		// The list is reopened so it reflects the new content row before the first note, still on
		// row 1, is deleted through the options dialog and its confirming alert.
		Activity last = openLyfelet(list);
		assertTrue(row(last, 1).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_delete).performClick());
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.waitFor(() -> ((ListView) last.findViewById(R.id.listViewNotes)).getAdapter().getCount() == 1);
		// Both tables end with no trace of the first note: no content rows and a single
		// NoteInformation row left.
		c = query("SELECT COUNT(*) FROM NoteContent WHERE NoteId=?", firstId);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		c = query("SELECT NoteId FROM NoteInformation");
		assertEquals(1, c.getCount());
		c.close();
	}

	/** A note of the current lyfelet with rows {type, file name, title, desc, id}, made current in the session. */
	static void addNote(Activity a, String noteId, String name, String[]... contents) {
		// Writes the note and each content row directly with the current book and user from the
		// session, all stamped with the same fixed timestamp; each contents array is indexed as
		// type, file name, title, description, id.
		SessionManager session = new SessionManager(a);
		SQLiteDatabase db = new DatabaseHandler(a).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("NoteId", noteId);
		cv.put("BookId", session.getBookId());
		cv.put("OwnerId", session.getUserId());
		cv.put("Name", name);
		cv.put("CreatedDatetime", 1425747602000L);
		cv.put("IsDeleted", "false");
		cv.put("IsShared", "false");
		db.insert("NoteInformation", null, cv);
		// An empty contents array inserts only the note row, giving a note without content.
		for (String[] c : contents) {
			cv = new ContentValues();
			cv.put("NoteContentId", c[4]);
			cv.put("NoteId", noteId);
			cv.put("BookId", session.getBookId());
			cv.put("OwnerId", session.getUserId());
			cv.put("Filetype", c[0]);
			cv.put("Filename", c[1]);
			cv.put("Title", c[2]);
			cv.put("Desc", c[3]);
			cv.put("IsShared", "false");
			cv.put("IsOwnerItem", "true");
			cv.put("IsDeleted", "false");
			cv.put("CreatedDatetime", 1425747602000L);
			cv.put("LastUpdatedDatetime", 1425747602000L);
			db.insert("NoteContent", null, cv);
		}
		db.close();
	}

	static void views(View v, int id, java.util.List<View> out) {
		// Walks the whole view tree depth first and collects every shown view with the id; the
		// preview repeats ids per content row, so findViewById would return only one of them.
		if (v.getId() == id && v.isShown()) {
			out.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				views(((android.view.ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	static java.util.List<View> views(Activity a, int id) {
		java.util.List<View> out = new java.util.ArrayList<>();
		// Starting from the decor view searches every view in the window.
		views(a.getWindow().getDecorView(), id, out);
		return out;
	}

	@Test
	public void previewsANoteDownloadsAndSharesItsImageAndOpensTheEditor() throws Exception {
		Activity list = openLyfelet(AppTest.newUser("notes-preview@example.com"));
		// An 8 by 8 JPEG is written to the app's files so the image content row has a real file to
		// show, download and compare in size.
		java.io.File image = new java.io.File(list.getFilesDir(), "1425747602000beach.jpg");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(image));
		// Two notes are seeded: 501 with a text and an image row, and note1 with none; row 0 of
		// the list is 501 here.
		addNote(list, "501", "Beach day", new String[] { "text", "", "", "Sunny and warm", "601" },
				new String[] { "image", image.getName(), "The beach", "", "602" });
		addNote(list, "note1", "Empty", new String[0][]);
		list = openLyfelet(list);
		assertTrue(row(list, 0).performClick());
		Activity preview = AppTest.next(list);
		assertEquals(NotePreviewActivity.class, preview.getClass());
		// Polls until exactly one image view is shown, then checks that the text row's description
		// appears.
		AppTest.waitFor(() -> views(preview, R.id.albumPicture).size() == 1);
		assertTrue(views(preview, R.id.textViewAlbumDesc).stream()
				.anyMatch(v -> ((TextView) v).getText().toString().contains("Sunny and warm")));

		// Download the image to the phone's Downloads.
		assertTrue(views(preview, R.id.albumPicture).get(0).performLongClick());
		Dialog options = dialog();
		assertTrue(options.findViewById(R.id.ll_download).performClick());
		// The download is expected under public Downloads, named from the content title with
		// spaces turned into underscores and prefixed IMG_, and with the same byte length as the
		// source.
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_DOWNLOADS), "IMG_The_beach.jpg");
		assertEquals(image.length(), saved.length());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image downloaded to "));

		// Share it: the action reaches the share picker.
		assertTrue(views(preview, R.id.albumPicture).get(0).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_share).performClick());
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(100);
		// After the confirm alert a share picker dialog appears; choosing its in-app option starts
		// the friend list with the content id 602.
		assertTrue(dialog().findViewById(R.id.ivLyfeBucket).performClick());
		Intent share = shadowOf(preview).getNextStartedActivity();
		assertEquals(com.elvolor.lyfebucket.circlemenu.MyFriendListFragment.class.getName(), share.getComponent().getClassName());
		assertEquals("602", share.getStringExtra("id"));

		// The owner's edit button opens the editor on the note.
		AppTest.click(preview, R.id.btnNoteEdit);
		Activity editor = AppTest.next(preview);
		assertEquals(NotesFragment.class, editor.getClass());

		// Sharing a note reaches the share picker once the note is uploaded.
		Activity notes = openLyfelet(editor);
		// Row 1 here is note1, whose share is refused with a toast, while note 501 on row 0 gets
		// through and starts the friend list with type note and its id.
		assertTrue(row(notes, 1).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_share).performClick());
		assertEquals("Please wait a while, note is not sync yet.", ShadowToast.getTextOfLatestToast());
		assertTrue(row(notes, 0).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_share).performClick());
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(50);
		share = shadowOf(notes).getNextStartedActivity();
		assertEquals(com.elvolor.lyfebucket.circlemenu.MyFriendListFragment.class.getName(), share.getComponent().getClassName());
		assertEquals("note", share.getStringExtra("type"));
		assertEquals("501", share.getStringExtra("id"));

		// Deleting an uploaded note leaves it flagged for the sync to delete on the server.
		assertTrue(row(notes, 0).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_delete).performClick());
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list falls to one item but the row survives with IsDeleted set to true, unlike the
		// first test where the rows were removed.
		AppTest.waitFor(() -> ((ListView) notes.findViewById(R.id.listViewNotes)).getAdapter().getCount() == 1);
		Cursor c = query("SELECT IsDeleted FROM NoteInformation WHERE NoteId='501'");
		assertTrue(c.moveToFirst());
		assertEquals("true", c.getString(0));
		c.close();

		// A note without content opens the editor straight from the list.
		list = openLyfelet(editor);
		// note1 is now the only row; the click passes through one more activity before the editor,
		// hence two next calls.
		assertTrue(row(list, 0).performClick());
		assertEquals(NotesFragment.class, AppTest.next(AppTest.next(list)).getClass());
	}

	/** The note list of a lyfelet shared with the user, opened as the dashboard opens it. */
	static Activity openShared(String book, String name) {
		// Unlike openLyfelet it writes no book row and passes only isShared true, so the book must
		// already be present from the sync.
		SessionManager session = new SessionManager(AppTest.app());
		session.saveCurrentBookId(book);
		session.saveCurrentBookName(name);
		return AppTest.launch(NoteListFragment.class, new Intent(AppTest.app(), NoteListFragment.class).putExtra("isShared", true));
	}

	@Test
	public void editsAndRemovesNotesSharedWithMe() throws Exception {
		// Both accounts and the owner's two lyfelets are created on the server, and the guest
		// accepts the shares and is synced before any screen opens.
		AppTest.server();
		String owner = AppTest.register("notes-owner@example.com", "Secret#1");
		String me = AppTest.register("notes-guest@example.com", "Secret#1");
		String trip = ShareTest.book(owner, "trip"), work = ShareTest.book(owner, "work");
		AppTest.call("AddNoteInformation", "NoteName", "Plans", "UserAccountId", owner, "MyBookId", trip);
		String memo = AppTest.call("AddNoteInformation", "NoteName", "Memo", "UserAccountId", owner, "MyBookId", work)
				.getString("NoteId");
		// The whole lyfelet "trip" and, on its own, the note "Memo" of "work" are shared with me.
		AppTest.call("ShareBook", "BookId", trip, "strUserAccountIds", me);
		AppTest.call("ShareNote", "NoteId", memo, "strUserAccountIds", me);
		AppTest.acceptShares(me);
		SyncTest.synced("notes-guest@example.com");

		// Only the owner renames a note of the shared lyfelet, or removes it.
		Activity list = openShared(trip, "trip");
		// In a shared lyfelet the delete entry reads Remove, but for the guest both rename and
		// delete stop at a toast.
		assertTrue(row(list, 0).performLongClick());
		assertEquals("Remove", ((TextView) dialog().findViewById(R.id.txtDelete)).getText().toString());
		assertTrue(dialog().findViewById(R.id.ll_edit).performClick());
		assertEquals("You cannot edit shared Note.", ShadowToast.getTextOfLatestToast());
		assertTrue(row(list, 0).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_delete).performClick());
		assertEquals("You do not have permission to delete this note.", ShadowToast.getTextOfLatestToast());

		// Its contents open for editing only with the owner's permission.
		assertTrue(row(list, 0).performClick());
		Activity preview = AppTest.next(list);
		AppTest.click(preview, R.id.btnNoteEdit);
		// Edit first shows a progress dialog; the wait ends once a different dialog is showing,
		// and that one carries the refusal message.
		AppTest.waitFor(() -> !(dialog() instanceof android.app.ProgressDialog) && dialog().isShowing());
		assertEquals("You do not have permission to edit content of this Note.",
				((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		dialog().dismiss();
		// Once the owner grants permission on the server, the same button opens the editor, which
		// loads one content row into the static listImageUri list.
		AppTest.call("SetLyfeletPermission", "UserAccountId", me, "MyBookId", trip, "Permission", "true");
		AppTest.click(preview, R.id.btnNoteEdit);
		Activity editor = AppTest.next(preview);
		AppTest.waitFor(() -> NotesFragment.listImageUri.size() == 1);
		ListView rows = (ListView) editor.findViewById(R.id.listViewNoteImage);
		((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.editTextNoteBelow)).setText("Bring maps");

		// Saved and left with Back, the lyfelet still shows as shared with the user.
		AppTest.click(editor, R.id.btnNoteContentBack);
		preview = AppTest.next(editor);
		preview.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Activity back = AppTest.next(preview);
		assertTrue(row(back, 0).performLongClick());
		assertEquals("Remove", ((TextView) dialog().findViewById(R.id.txtDelete)).getText().toString());
		dialog().dismiss();

		// The note shared on its own is removed from my view on the server too; its owner keeps it.
		Activity last = openShared(work, "work");
		// Removing the note shared on its own empties the guest's list and server view and deletes
		// the local row, while the owner's server list still holds it.
		assertTrue(row(last, 0).performLongClick());
		assertTrue(dialog().findViewById(R.id.ll_delete).performClick());
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.waitFor(() -> ((ListView) last.findViewById(R.id.listViewNotes)).getAdapter().getCount() == 0);
		assertEquals(0, AppTest.call("GetAllNoteInformation", "UserAccountId", me, "MyBookId", work).getJSONArray("AllNotes").length());
		assertEquals(1, AppTest.call("GetAllNoteInformation", "UserAccountId", owner, "MyBookId", work).getJSONArray("AllNotes").length());
		assertEquals(null, CanvasTest.one("SELECT NoteId FROM NoteInformation WHERE NoteId=?", memo));
	}
}
