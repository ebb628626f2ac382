/*
 * Tests the search screen against rows written straight into the app's SQLite database: a live
 * lyfelet, a deleted one, a note with text content, and two canvases whose files carry titles.
 * Result titles are read by rendering each item of SearchActivity's private adapter, which is
 * reached by reflection. The query is changed through SearchActivity's static text field. A second
 * test clicks each result in turn and checks which screen opens and which ids land in the session.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.launch;
import static com.elvolor.lyfebucket.AppTest.next;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Reads kv as column, value pairs, so an odd count throws on the last key. insertOrThrow
	 * raises an SQLException instead of returning -1 when a row cannot be inserted.
	 */
	private static void row(SQLiteDatabase db, String table, String... kv) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			cv.put(kv[i], kv[i + 1]);
		db.insertOrThrow(table, null, cv);
	}

	/** A lyfelet with a note (whose text holds "mona lisa"), a canvas with a captioned image, a vid station with a captioned video. */
	private static Activity userWithContent(String email) {
		Activity dashboard = AppTest.newUser(email);
		String uid = new SessionManager(dashboard).getUserId();
		SQLiteDatabase db = new DatabaseHandler(dashboard).getWritableDatabase();
		row(db, "BookInformation", "BookId", "book1", "UserId", uid, "Name", "Paris trip", "IsDeleted", "false", "CreatedDatetime", "1");
		// Marked deleted; none of the expected result lists includes "Old stuff".
		row(db, "BookInformation", "BookId", "book2", "UserId", uid, "Name", "Old stuff", "IsDeleted", "true", "CreatedDatetime", "1");
		row(db, "NoteInformation", "NoteId", "note1", "BookId", "book1", "Name", "Louvre day", "IsDeleted", "false", "CreatedDatetime", "2");
		row(db, "NoteContent", "NoteContentId", "note11", "NoteId", "note1", "Desc", "Saw the Mona Lisa", "Title", "", "IsDeleted", "false");
		row(db, "Canvases", "CanvasId", "canvas1", "UserId", uid, "CanvasTitle", "Beach", "Permission", "3", "IsDeleted", "false", "CreatedDatetime", "3");
		row(db, "CanvasFiles", "CanvasFileId", "file1", "CanvasId", "canvas1", "FileType", "image", "Title", "Sunset glow", "IsDeleted", "false");
		row(db, "Canvases", "CanvasId", "canvas2", "UserId", uid, "CanvasTitle", "Skate", "Permission", "2", "IsDeleted", "false", "CreatedDatetime", "4");
		row(db, "CanvasFiles", "CanvasFileId", "file2", "CanvasId", "canvas2", "FileType", "video", "Title", "Kickflip", "IsDeleted", "false");
		db.close();
		return dashboard;
	}

	/**
	 * Reads the private "lazy" field by reflection. It stays null until the activity sets its
	 * adapter, which is why callers wait for a non-null value.
	 */
	private static SearchLazy shown(Activity search) {
		try {
			Field f = SearchActivity.class.getDeclaredField("lazy");
			f.setAccessible(true);
			return (SearchLazy) f.get(search);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static List<String> titles(Activity search) {
		SearchLazy lazy = shown(search);
		GridView grid = search.findViewById(R.id.gridViewSearch);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lazy.getCount(); i++)
			out.add(((TextView) lazy.getView(i, null, grid).findViewById(R.id.textViewSearch)).getText().toString().trim());
		return out;
	}

	private static Activity search(Activity dashboard) {
		click(dashboard, R.id.btnSearch);
		// next returns the activity that the click on btnSearch started.
		Activity search = next(dashboard);
		waitFor(() -> shown(search) != null);
		return search;
	}

	@Test
	public void searchFindsMyContentByTitleTextAndCaption() {
		Activity search = search(userWithContent("search@example.com"));
		// Results come back as lyfelet, note, image canvas, video canvas, with names in title case
		// ("Paris trip" shows as "Paris Trip"). The deleted lyfelet is left out.
		assertEquals(List.of("Paris Trip", "Louvre Day", "Beach", "Skate"), titles(search));
		// "MONA" matches only the note content "Saw the Mona Lisa", whatever the letter case, so
		// the result is the note's name.
		SearchActivity.editTextSearch.setText("MONA");
		assertEquals(List.of("Louvre Day"), titles(search));
		// "sunset" matches the caption of canvas1's image file, so the canvas title is shown.
		SearchActivity.editTextSearch.setText("sunset");
		assertEquals(List.of("Beach"), titles(search));
		SearchActivity.editTextSearch.setText("kick");
		assertEquals(List.of("Skate"), titles(search));
		// Every remaining name contains an "a", so all four results come back.
		SearchActivity.editTextSearch.setText("a");
		assertEquals(List.of("Paris Trip", "Louvre Day", "Beach", "Skate"), titles(search));
		SearchActivity.editTextSearch.setText("nothing like it");
		assertTrue(titles(search).isEmpty());
	}

	@Test
	public void eachKindOfResultOpensItsScreen() {
		Activity dashboard = userWithContent("open@example.com");
		// Indexes line up with the result order shown by the first test: lyfelet, note, image
		// canvas, video canvas.
		String[] screens = { "NoteListFragment", "NotePreviewActivity", "AllImageCanvasGalleryActivity",
				"AllVideoLibraryGalleryActivity" };
		SessionManager session = new SessionManager(dashboard);
		for (int i = 0; i < screens.length; i++) {
			// A fresh search screen is launched each round, because the previous one was left for
			// the opened screen.
			Activity search = launch(SearchActivity.class);
			waitFor(() -> shown(search) != null);
			GridView grid = search.findViewById(R.id.gridViewSearch);
			assertTrue(shown(search).getView(i, null, grid).performClick());
			Activity opened = next(search);
			assertEquals(screens[i], opened.getClass().getSimpleName());
			// After each click, the session's lyfelet id is book1.
			assertEquals("book1", session.getBookId());
			if (i == 1)
				assertEquals("note1", session.getNoteId());
			if (i > 1)
				assertEquals(i == 2 ? "canvas1" : "canvas2", session.getCanvasId());
		}
	}
}
