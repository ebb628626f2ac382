/*
 * Robolectric tests that drive the canvas screens the way a user would: making canvases from
 * picked photos, acting on the photos of a canvas, acting on canvas cards, and sharing or moving
 * synced content through the web service. The static helpers write real JPEG files and answer the
 * picker intent that a screen starts. They also read single values from the local SQLite database
 * and bind grid items or cards once their adapters have filled. Each test first makes or registers
 * a user through AppTest, then opens screens, checks the database, and checks web service state
 * through AppTest.call.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import com.elvolor.lyfebucket.helpscreen.CanvasHelpScreenActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest {

	/** An image file of the user's, as the picker would return its path. */
	static String photo(String name) throws Exception {
		// The name may hold a subfolder, which has to exist before the stream opens; the
		// two-folder test makes "a" and "b" first.
		File f = new File(AppTest.app().getExternalCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// Try-with-resources closes the stream before the path is returned, so the screen reads a
		// complete 40×30 JPEG.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** Takes the picker the screen opened and hands back what the user chose in it. */
	static Intent pick(Activity from, String title, String... paths) {
		Intent picker = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals("lyfebucket.ACTION_MULTIPLE_PICK", picker.getAction());
		// The same start is also queued as a plain started activity; dropping it here means a
		// later AppTest.next sees the screen opened after the pick, not the picker.
		shadowOf(from).getNextStartedActivity();
		Intent data = new Intent().putExtra("all_path", paths);
		// A null title is used when photos go into an existing canvas, so the extra is left out
		// altogether.
		if (title != null) {
			data.putExtra("title", title);
		}
		shadowOf(from).receiveResult(picker, Activity.RESULT_OK, data);
		// The picker intent is handed back so callers can check the extras the screen started it
		// with, such as "album" or "albumchild".
		return picker;
	}

	static String one(String sql, String... args) {
		SQLiteDatabase db = new DatabaseHandler(AppTest.app()).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, args)) {
			// Only the first column of the first row is read; no rows gives null, and the cursor
			// is closed by the try block.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static int count(String sql, String... args) {
		// Any query becomes a subquery, e.g. count("SELECT * FROM Canvases") runs SELECT COUNT(*)
		// FROM (SELECT * FROM Canvases); the single result is parsed from its string form, and
		// args pass through unchanged.
		return Integer.parseInt(one("SELECT COUNT(*) FROM (" + sql + ")", args));
	}

	/** The grid's item views, as the grid binds them. */
	static View item(Activity activity, int gridId, int position) {
		View view = activity.findViewById(gridId);
		// Two layouts are handled: an AdapterView is bound through its adapter with no recycled
		// view, and any other view is taken to hold a row of columns as its first child.
		if (view instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) view;
			// The wait needs more than position items, so position 1 waits for at least two
			// photos; this is also how tests wait for added photos to appear.
			AppTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
			return grid.getAdapter().getView(position, null, grid);
		}
		ViewGroup columns = (ViewGroup) ((ViewGroup) view).getChildAt(0);
		AppTest.waitFor(() -> columns.getChildCount() > position);
		return columns.getChildAt(position);
	}

	static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// performClick returns true only when a click listener is set, so the assertion also fails
		// if the option has no handler.
		assertTrue(d.findViewById(id).performClick());
	}

	static void confirm() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static Activity album() {
		// Storing this preference keeps the tips screen from opening, so AppTest.next lands on the
		// screen the test expects.
		AppTest.app().getSharedPreferences("NeverShow", 0).edit().putString("allImageAlbum", "allImageAlbum").commit();
		return AppTest.launch(AllImageAlbumActivity.class);
	}

	/** The card of the shown tab whose title is the given one. */
	static View card(Activity album, String title) {
		AdapterView<?> grid = album.findViewById(R.id.gridview_LyfeletCanvases);
		// A one-slot array holds the match because the lambda can only capture effectively final
		// locals.
		View[] found = new View[1];
		AppTest.waitFor(() -> {
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				View v = grid.getAdapter().getView(i, null, grid);
				// Titles are compared trimmed and ignoring case because cards show them
				// upper-cased, e.g. "Trip" is shown as "TRIP"; if several match, the last one
				// wins.
				if (((TextView) v.findViewById(R.id.albumText)).getText().toString().trim().equalsIgnoreCase(title)) {
					found[0] = v;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A new canvas made the way the user makes one; a second apart, as canvas ids are whole seconds. */
	static void newCanvas(String title, String... paths) {
		Activity album = album();
		AppTest.click(album, R.id.buttonAddCanvas);
		pick(album, title, paths);
		AppTest.next(album);
		// Two canvases made back to back within one second would otherwise get the same id.
		AppTest.idle(1000);
	}

	static Intent nextForResult(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		// As in pick, the plain started-activity copy is dropped; no result is delivered, so the
		// caller must return one itself.
		shadowOf(from).getNextStartedActivity();
		return intent;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void createsCanvasFromPickedPhotosAndListsItInTheTabs() throws Exception {
		Activity dashboard = AppTest.newUser("canvas-create@example.com");
		// The tips flag is static; clearing it makes this visit open the tips screen.
		LyfeBucketUtils.isCanvasTipsShown = false;
		AppTest.click(dashboard, R.id.llCanvasMain);
		Activity album = AppTest.next(dashboard);
		assertEquals(AllImageAlbumActivity.class, album.getClass());
		// the tips open on the first visit; "don't show again" is kept
		Activity help = AppTest.next(album);
		assertEquals(CanvasHelpScreenActivity.class, help.getClass());
		((CheckBox) help.findViewById(R.id.checkBoxNeverShow)).setChecked(true);
		AppTest.click(help, R.id.btnHelpOk);
		assertTrue(help.isFinishing());
		// The stored value is the same one album() writes to skip the tips later.
		assertEquals("allImageAlbum", AppTest.app().getSharedPreferences("NeverShow", 0).getString("allImageAlbum", ""));

		// nothing picked: nothing is saved
		AppTest.click(album, R.id.buttonAddCanvas);
		// The picker was started with "album" set, and a result with a title but no paths saves no
		// canvas.
		assertTrue(pick(album, "Trip").getBooleanExtra("album", false));
		assertEquals("No image attached. Deleting canvas.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT * FROM Canvases"));

		AppTest.click(album, R.id.buttonAddCanvas);
		// One name holds a space, which lets the stored-name check below follow how names are
		// rewritten.
		pick(album, "Trip", photo("beach day.jpg"), photo("hill.jpg"));
		Activity gallery = AppTest.next(album);
		assertEquals(AllImageCanvasGalleryActivity.class, gallery.getClass());
		// A newly made canvas is local only: IsSync stays 'false' until a sync, and its id starts
		// with "canvas".
		String canvasId = one("SELECT CanvasId FROM Canvases WHERE CanvasTitle='Trip' AND Permission='3' AND IsSync='false'");
		assertTrue(canvasId.startsWith("canvas"));
		assertEquals(2, count("SELECT DISTINCT CanvasFileId FROM CanvasFiles WHERE CanvasId=?", canvasId));
		// The stored copy keeps the picked name at its end with the space turned into a hyphen,
		// and lives in the app's files directory.
		String name = one("SELECT FileName FROM CanvasFiles WHERE FileName LIKE '%beach-day.jpg'");
		assertTrue(new File(AppTest.app().getFilesDir(), name).exists());
		// Waiting for the second item confirms that both photos were bound in the gallery.
		item(gallery, R.id.gridImagesGallery, 1);
		assertEquals("Trip", ((TextView) gallery.getActionBar().getCustomView().findViewById(R.id.textviewImageviewTitle)).getText().toString().trim());

		// the Others tab (first shown) and the All tab list it
		album = album();
		View card = item(album, R.id.gridview_LyfeletCanvases, 0);
		assertEquals("TRIP", ((TextView) card.findViewById(R.id.albumText)).getText().toString());
		// The count shown on the card is the number of photos in the canvas.
		assertEquals("2", ((TextView) card.findViewById(R.id.albumTextCount)).getText().toString());
		AppTest.click(album, R.id.tv_all_canvas);
		AppTest.idle(300);
		card = item(album, R.id.gridview_LyfeletCanvases, 0);
		// On the All tab the text case is not asserted, so it is upper-cased before comparing.
		assertEquals("TRIP", ((TextView) card.findViewById(R.id.albumText)).getText().toString().trim().toUpperCase());

		// a lyfelet's photos, from the Lyfelet tab; they are read-only here
		SQLiteDatabase db = new DatabaseHandler(album).getWritableDatabase();
		// A lyfelet owned by the session's user, with two image rows whose Filename is the bare
		// name of a file written by photo().
		ContentValues cv = new ContentValues();
		cv.put("BookId", "book1");
		cv.put("Name", "Diary");
		cv.put("UserId", new SessionManager(album).getUserId());
		cv.put("IsDeleted", "false");
		cv.put("CreatedDatetime", 1000L);
		cv.put("LastUpdatedDatetime", 1000L);
		db.insert("BookInformation", null, cv);
		for (String n : new String[] { "a.jpg", "b.jpg" }) {
			cv = new ContentValues();
			cv.put("NoteContentId", "note" + n);
			cv.put("BookId", "book1");
			cv.put("NoteId", "note1");
			cv.put("Filetype", "image");
			cv.put("Filename", new File(photo(n)).getName());
			cv.put("IsDeleted", "false");
			db.insert("NoteContent", null, cv);
		}
		AppTest.click(album, R.id.tv_lyfelet_canvas);
		AppTest.idle(300);
		card(album, "Diary").performClick();
		gallery = AppTest.next(album);
		item(gallery, R.id.gridImagesGallery, 1).performLongClick();
		// A long press on lyfelet content only shows this toast and offers no menu.
		assertEquals("You cannot perform any action for Lyfelet content.", toast());
	}

	@Test
	public void keepsPickedPhotosOfOneNameFromTwoFolders() throws Exception {
		AppTest.newUser("canvas-names@example.com");
		new File(AppTest.app().getExternalCacheDir(), "a").mkdirs();
		new File(AppTest.app().getExternalCacheDir(), "b").mkdirs();
		Activity album = album();
		AppTest.click(album, R.id.buttonAddCanvas);
		// Both files share the name IMG_1.jpg, so the stored names must differ by more than the
		// picked file name.
		pick(album, "Twins", photo("a/IMG_1.jpg"), photo("b/IMG_1.jpg"));
		Activity gallery = AppTest.next(album);
		String twins = one("SELECT CanvasId FROM Canvases WHERE CanvasTitle='Twins'");
		// Two distinct stored names show that neither copy overwrote the other.
		assertEquals(2, count("SELECT DISTINCT FileName FROM CanvasFiles WHERE CanvasId=?", twins));
		item(gallery, R.id.gridImagesGallery, 1);
		AppTest.click(gallery, R.id.buttonAddToCanas);
		// The second pick, again with one name from each folder, must bring the canvas to four
		// distinct names.
		pick(gallery, null, photo("a/IMG_2.jpg"), photo("b/IMG_2.jpg"));
		item(gallery, R.id.gridImagesGallery, 3);
		assertEquals(4, count("SELECT DISTINCT FileName FROM CanvasFiles WHERE CanvasId=?", twins));
	}

	@Test
	public void actsOnThePhotosOfACanvas() throws Exception {
		AppTest.newUser("canvas-photos@example.com");
		newCanvas("Home", photo("room.jpg"));
		newCanvas("Trip", photo("beach.jpg"), photo("hill.jpg"));
		String home = one("SELECT CanvasId FROM Canvases WHERE CanvasTitle='Home'");
		String trip = one("SELECT CanvasId FROM Canvases WHERE CanvasTitle='Trip'");
		// a tap on the card opens the canvas
		Activity album = album();
		card(album, "Trip").performClick();
		Activity gallery = AppTest.next(album);
		assertEquals(AllImageCanvasGalleryActivity.class, gallery.getClass());
		item(gallery, R.id.gridImagesGallery, 1);

		// more photos
		AppTest.click(gallery, R.id.buttonAddToCanas);
		// Adding to an existing canvas starts the picker with "albumchild" set instead of "album".
		assertTrue(pick(gallery, null, photo("pier.jpg")).getBooleanExtra("albumchild", false));
		item(gallery, R.id.gridImagesGallery, 2);
		assertEquals(3, count("SELECT * FROM CanvasFiles WHERE CanvasId=? AND IsDeleted='false'", trip));

		// a tap shows it full screen
		item(gallery, R.id.gridImagesGallery, 0).performClick();
		Activity viewer = AppTest.next(gallery);
		// The viewer counts from one, so the first of three photos reads "1 / 3".
		assertEquals("1 / 3", ((TextView) viewer.findViewById(R.id.textViewImageCount)).getText().toString());

		// caption
		item(gallery, R.id.gridImagesGallery, 0).performLongClick();
		clickInDialog(R.id.ll_title);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText_noteContentTitle)).setText("Sunset point");
		d.findViewById(R.id.btn_save).performClick();
		// The caption is polled for rather than read once, so the check holds even if the row is
		// written after the click returns.
		AppTest.waitFor(() -> "Sunset point".equals(one("SELECT Title FROM CanvasFiles WHERE FileName LIKE '%beach.jpg'")));

		// download, twice: the second copy gets a name of its own
		File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
		// Each pass reopens the long-press menu, because choosing an option ends that menu.
		for (int i = 0; i < 2; i++) {
			item(gallery, R.id.gridImagesGallery, 0).performLongClick();
			clickInDialog(R.id.ll_download);
		}
		// The saved name is built from the caption, with its space turned into an underscore:
		// "Sunset point" gives IMG_Sunset_point.jpg.
		assertTrue(new File(downloads, "IMG_Sunset_point.jpg").exists());
		// Both downloads start with the same stem, so the second copy cannot have overwritten the
		// first.
		assertEquals(2, downloads.list((dir, n) -> n.startsWith("IMG_Sunset_point")).length);

		// effects; saving without one is refused
		item(gallery, R.id.gridImagesGallery, 1).performLongClick();
		clickInDialog(R.id.ll_edit);
		Intent edit = nextForResult(gallery);
		// The editor is launched by hand with the intent the gallery started, because the test
		// runner starts no activity by itself.
		Activity editor = AppTest.launch(ColorEffectMainActivity.class, edit);
		AppTest.click(editor, R.id.btnSaveEffect);
		assertEquals("Choose an effect first.", toast());
		((ViewGroup) editor.findViewById(R.id.llEffects)).getChildAt(1).performClick();
		AppTest.click(editor, R.id.btnSaveEffect);
		AppTest.waitFor(editor::isFinishing);
		// The editor's result code and data are passed back to the gallery as its
		// onActivityResult.
		shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// An edited photo is stored under a name starting with IMG_EDIT_ in the same canvas, with
		// its file in the files directory.
		AppTest.waitFor(() -> count("SELECT * FROM CanvasFiles WHERE CanvasId=? AND FileName LIKE 'IMG_EDIT_%'", trip) == 1);
		String edited = one("SELECT FileName FROM CanvasFiles WHERE FileName LIKE 'IMG_EDIT_%'");
		assertTrue(new File(AppTest.app().getFilesDir(), edited).exists());

		// delete
		String pier = one("SELECT FileName FROM CanvasFiles WHERE FileName LIKE '%pier.jpg'");
		item(gallery, R.id.gridImagesGallery, 2).performLongClick();
		clickInDialog(R.id.ll_delete);
		confirm();
		// Deleting marks the row IsDeleted='true' and keeps it, while its file is removed at once.
		AppTest.waitFor(() -> "true".equals(one("SELECT IsDeleted FROM CanvasFiles WHERE FileName=?", pier)));
		assertFalse(new File(AppTest.app().getFilesDir(), pier).exists());

		// move the first one to the other canvas, the only one offered
		item(gallery, R.id.gridImagesGallery, 0).performLongClick();
		clickInDialog(R.id.ll_move);
		// The move option switches the gallery into selection mode, and its title counts the
		// chosen photos.
		assertEquals("1 selected", ((TextView) gallery.findViewById(R.id.textviewImageviewTitle)).getText().toString());
		AppTest.click(gallery, R.id.btnMove);
		album = AppTest.next(gallery);
		AdapterView<?> grid = album.findViewById(R.id.gridview_LyfeletCanvases);
		card(album, "Home").performClick();
		// Only Home is offered, because the canvas the photo comes from is left out of the list.
		assertEquals(1, grid.getAdapter().getCount());
		AppTest.waitFor(() -> "Images moved successfully.".equals(toast()));
		assertEquals(home, one("SELECT CanvasId FROM CanvasFiles WHERE FileName LIKE '%beach.jpg'"));
		// Of Trip's three photos one was deleted and one moved, and the edit left the count as it
		// was, so one remains.
		assertEquals(1, count("SELECT * FROM CanvasFiles WHERE CanvasId=? AND IsDeleted='false'", trip));
	}

	@Test
	public void actsOnCanvasCards() throws Exception {
		Activity dashboard = AppTest.newUser("canvas-cards@example.com");
		String me = new SessionManager(dashboard).getUserId();
		// an untitled canvas of this user's on the web service, as the sync keeps it
		long day = System.currentTimeMillis() - 86400000L;
		// The web service makes the canvas, and its id is reused for a local row marked IsSync
		// 'true', like one the sync had written.
		String untitled = AppTest.call("AddCanvasInformation", "ContentTypeId", "3", "CanvasTitle", "canvas", "Permission", "rw",
				"CreateDate", "", "UpdateDate", "", "UserAccountId", me).getString("CanvasId");
		ContentValues cv = new ContentValues();
		cv.put("CanvasId", untitled);
		cv.put("CanvasTitle", "canvas");
		cv.put("UserId", me);
		cv.put("IsDeleted", "false");
		cv.put("IsShared", "false");
		cv.put("IsSync", "true");
		cv.put("Permission", "3");
		cv.put("CreatedDatetime", day);
		cv.put("LastUpdatedDatetime", day);
		new DatabaseHandler(dashboard).getWritableDatabase().insert("Canvases", null, cv);

		// "+ canvas" on the dashboard offers to add images to it
		AppTest.click(dashboard, R.id.addCanvasDashboard);
		Activity album = AppTest.next(dashboard);
		// From the dashboard, the album opens a dialog that either adds images to the untitled
		// canvas or makes a new one.
		clickInDialog(R.id.ll_images);
		assertTrue(pick(album, null, photo("one.jpg"), photo("two.jpg")).getBooleanExtra("albumchild", false));
		Activity gallery = AppTest.next(album);
		// The gallery receives the canvas title through the "bookname" extra.
		assertEquals("canvas", gallery.getIntent().getStringExtra("bookname"));
		assertEquals(2, count("SELECT * FROM CanvasFiles WHERE CanvasId=?", untitled));
		// The pause keeps the next canvas's whole-second id apart from anything made in this
		// second.
		AppTest.idle(1000);
		// or to make a new one
		album = album();
		AppTest.click(album, R.id.buttonAddCanvas);
		clickInDialog(R.id.ll_canvas);
		pick(album, "Trip", photo("three.jpg"));
		AppTest.next(album);
		String trip = one("SELECT CanvasId FROM Canvases WHERE CanvasTitle='Trip'");

		// rename and re-date; "canvas" is not a title, and the untitled one has no actions
		album = album();
		card(album, "canvas").performLongClick();
		// A canvas titled "canvas" has no actions at all; a long press only shows this toast.
		assertEquals("You cannot perform any action for this canvas.", toast());
		card(album, "Trip").performLongClick();
		clickInDialog(R.id.ll_edit);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText_noteContentTitle)).setText("Canvas");
		d.findViewById(R.id.btn_save).performClick();
		// "Canvas" is refused as a new title, and the same dialog is then used again with another
		// title.
		assertEquals("You cannot use this title.", toast());
		((TextView) d.findViewById(R.id.editText_noteContentTitle)).setText("Road trip");
		d.findViewById(R.id.llCalander).performClick();
		// Pending fragment transactions run now, so the date picker fragment can be found by its
		// tag.
		album.getFragmentManager().executePendingTransactions();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((android.app.DialogFragment) album.getFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// The month argument is zero-based, so 4 appears as 05 in the formatted date checked
		// below.
		picker.updateDate(2020, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(100);
		d.findViewById(R.id.btn_save).performClick();
		// Saving writes both the new title and the picked date into the canvas row.
		assertEquals("Road trip", one("SELECT CanvasTitle FROM Canvases WHERE CanvasId=?", trip));
		assertEquals("17/05/2020", com.elvolor.lyfebucket.services.Time.convertDateToStringForLyfelet(
				Long.parseLong(one("SELECT CreatedDatetime FROM Canvases WHERE CanvasId=?", trip))));

		// not shared before it is synced
		card(album, "Road trip").performLongClick();
		clickInDialog(R.id.ll_share);
		// Sharing needs a synced canvas; this one is still IsSync 'false'.
		assertEquals("Please wait a while, canvas is not sync yet.", toast());

		// an own canvas not yet synced goes at once, with its files
		String three = one("SELECT FileName FROM CanvasFiles WHERE CanvasId=?", trip);
		card(album, "Road trip").performLongClick();
		clickInDialog(R.id.ll_delete);
		confirm();
		// An own canvas that was never synced is deleted outright: its rows are gone rather than
		// flagged, and its stored files are removed.
		AppTest.waitFor(() -> count("SELECT * FROM Canvases WHERE CanvasId=?", trip) == 0);
		assertEquals(0, count("SELECT * FROM CanvasFiles WHERE CanvasId=?", trip));
		assertFalse(new File(AppTest.app().getFilesDir(), three).exists());

		// details, on the All tab
		AppTest.click(album, R.id.tv_all_canvas);
		AppTest.idle(300);
		card(album, "canvas").performLongClick();
		clickInDialog(R.id.ll_detail);
		d = ShadowDialog.getLatestDialog();
		// The details dialog takes its created date from the row's CreatedDatetime, formatted by
		// the same helper the test calls.
		assertEquals("Canvas", ((TextView) d.findViewById(R.id.dialog_Type)).getText().toString());
		assertEquals(com.elvolor.lyfebucket.services.Time.convertDateToStringForDialog(day),
				((TextView) d.findViewById(R.id.dialog_CreatedDate)).getText().toString());

		// on the All tab a synced canvas is deleted on the web service too
		card(album, "canvas").performLongClick();
		clickInDialog(R.id.ll_delete);
		// Deleting here confirms through a custom dialog's yes button, not through an AlertDialog.
		clickInDialog(R.id.btn_yes);
		// A synced canvas is flagged IsDeleted 'true' locally, and its id must also drop out of
		// the web service's list.
		AppTest.waitFor(() -> "true".equals(one("SELECT IsDeleted FROM Canvases WHERE CanvasId=?", untitled)));
		AppTest.waitFor(() -> !AppTest.call("GetAllCanvasInformation", "UserAccountId", me, "ContentTypeId", "3").toString().contains(untitled));
	}

	/**
	 * Counts calls to onServer; it is static, so it keeps rising from one call to the next.
	 */
	private static int made;

	/** A canvas (and a photo in it) on the web service, as its owner's sync left it. */
	static String onServer(String owner, String title) {
		return onServer(owner, title, "3");
	}

	/** A canvas ("3") or vid station ("2") on the web service; each made a minute after the last. */
	static String onServer(String owner, String title, String type) {
		// The counter is raised before formatting, so the first call gets minute 01 and each later
		// call is one minute later; optString gives an empty string if no CanvasId comes back.
		return AppTest.call("AddCanvasInformation", "ContentTypeId", type, "CanvasTitle", title, "Permission", "rw",
				"CreateDate", String.format("2024-01-02 10:%02d:00", ++made), "UpdateDate", "", "UserAccountId", owner)
				.optString("CanvasId");
	}

	static String photoOnServer(String owner, String canvas) {
		// A small image is uploaded under the name "cake" with a jpg extension and an empty
		// caption; the new content id is returned, or an empty string if none came back.
		return AppTest.call("AddCanvasContent", "UserAccountId", owner, "CanvasId", canvas, "ContentTypeId", "3",
				"Permission", "rw", "CanvasUrl", "aGVsbG8=", "CanvasImageName", "cake", "CanvasImagesExtention", "jpg",
				"CanvasCaption", "").optString("CanvasContentId");
	}

	/** The local row the canvas sync keeps for it. */
	static void synced(String me, String canvas, String title, boolean shared) {
		ContentValues cv = new ContentValues();
		cv.put("CanvasId", canvas);
		cv.put("CanvasTitle", title);
		cv.put("UserId", me);
		cv.put("IsDeleted", "false");
		cv.put("IsShared", String.valueOf(shared));
		cv.put("IsSync", "true");
		cv.put("Permission", "3");
		// Longer titles get earlier created times: "Spring" (six characters) is dated 6,000 ms
		// before now.
		cv.put("CreatedDatetime", System.currentTimeMillis() - title.length() * 1000L);
		cv.put("LastUpdatedDatetime", System.currentTimeMillis());
		new DatabaseHandler(AppTest.app()).getWritableDatabase().insert("Canvases", null, cv);
	}

	static String canvasesOf(String user) {
		// The whole reply is turned into a string, so callers can test it with contains.
		return AppTest.call("GetAllCanvasInformation", "UserAccountId", user, "ContentTypeId", "3").toString();
	}

	@Test
	public void sharedCanvasesAndSyncedPhotosGoThroughTheWebService() throws Exception {
		AppTest.server();
		String me = AppTest.register("canvas-shared@example.com", "Secret#1");
		String friend = AppTest.register("canvas-friend@example.com", "Secret#1");
		// Both canvases belong to the friend; each gets one photo below.
		String party = onServer(friend, "Party"), picnic = onServer(friend, "Picnic");
		photoOnServer(friend, party);
		String bun = photoOnServer(friend, picnic);
		// The whole canvas "Party" and, on its own, the photo "bun" of "Picnic" are shared with me.
		AppTest.call("ShareCanvas", "CanvasId", party, "strUserAccountIds", me, "UserId", friend);
		AppTest.call("ShareCanvasContent", "CanvasId", picnic, "CanvasContentId", bun, "strUserAccountIds", me);
		AppTest.acceptShares(me);
		// Two canvases of the user's own, with one photo in Spring, serve as the source and target
		// of the move later on.
		String a = onServer(me, "Spring"), b = onServer(me, "Autumn");
		String leaf = photoOnServer(me, a);
		SyncTest.synced("canvas-shared@example.com");

		Activity album = album();
		card(album, "Party").performClick();
		Activity gallery = AppTest.next(album);
		// more photos on a shared canvas: the web service is asked first; a view-only share may not add
		AppTest.click(gallery, R.id.buttonAddToCanas);
		// The permission check runs against the web service before anything opens, so the refusal
		// arrives later in an alert dialog and is polled for.
		AppTest.waitFor(() -> "You do not have permission to add image.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// someone else's photo that came with a shared canvas stays
		item(gallery, R.id.gridImagesGallery, 0).performLongClick();
		clickInDialog(R.id.ll_delete);
		assertEquals("You do not have permission to remove this image.", toast());
		// but one shared with me on its own is removed for me; its owner keeps it
		album = album();
		card(album, "Picnic").performClick();
		gallery = AppTest.next(album);
		item(gallery, R.id.gridImagesGallery, 0).performLongClick();
		clickInDialog(R.id.ll_delete);
		confirm();
		AppTest.waitFor(() -> "Image removed successfully.".equals(toast()));
		// The row is removed locally for this user rather than flagged.
		assertEquals(0, count("SELECT * FROM CanvasFiles WHERE CanvasFileId=?", bun));
		assertFalse(AppTest.call("GetAllCanvasContentByCanvasId", "UserId", me, "CanvasId", picnic).toString().contains(bun));
		// The content stays in the owner's list on the web service.
		assertTrue(AppTest.call("GetAllCanvasContentByCanvasId", "UserId", friend, "CanvasId", picnic).toString().contains(bun));

		// the shared canvas is removed from my account
		album = album();
		card(album, "Party").performLongClick();
		clickInDialog(R.id.ll_delete);
		confirm();
		// Removing a shared canvas takes it off this user's account only; the friend still has it.
		AppTest.waitFor(() -> count("SELECT * FROM Canvases WHERE CanvasId=?", party) == 0);
		assertFalse(canvasesOf(me).contains("Party"));
		assertTrue(canvasesOf(friend).contains("Party"));

		// synced photos are moved on the web service, then here
		card(album, "Spring").performClick();
		gallery = AppTest.next(album);
		item(gallery, R.id.gridImagesGallery, 0).performLongClick();
		clickInDialog(R.id.ll_move);
		AppTest.click(gallery, R.id.btnMove);
		album = AppTest.next(gallery);
		card(album, "Autumn").performClick();
		AppTest.waitFor(() -> "Images moved successfully.".equals(toast()));
		// The moved photo keeps its content id; only its CanvasId changes, both locally and on the
		// web service.
		assertEquals(b, one("SELECT CanvasId FROM CanvasFiles WHERE CanvasFileId=?", leaf));
		assertTrue(AppTest.call("GetAllCanvasContentByCanvasId", "UserId", me, "CanvasId", b).toString().contains(leaf));

		// a synced photo and a synced canvas reach the share picker
		gallery = AppTest.next(album);
		item(gallery, R.id.gridImagesGallery, 0).performLongClick();
		clickInDialog(R.id.ll_share);
		confirm();
		AppTest.idle(100);
		// After the confirmation, the share dialog's option opens the picker; a single photo is
		// sent with type "canvascontent".
		clickInDialog(R.id.ivLyfeBucket);
		Intent share = shadowOf(gallery).getNextStartedActivity();
		assertEquals("canvascontent", share.getStringExtra("type"));
		assertEquals(leaf, share.getStringExtra("id"));
		album = album();
		card(album, "Autumn").performLongClick();
		clickInDialog(R.id.ll_share);
		confirm();
		AppTest.idle(100);
		share = shadowOf(album).getNextStartedActivity();
		// A whole canvas is shared through the friend list screen, with its canvas id in the "id"
		// extra.
		assertEquals(com.elvolor.lyfebucket.circlemenu.MyFriendListFragment.class.getName(), share.getComponent().getClassName());
		assertEquals(b, share.getStringExtra("id"));
	}
}
