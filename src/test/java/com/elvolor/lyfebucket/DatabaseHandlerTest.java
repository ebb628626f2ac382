/*
 * Checks that DatabaseHandler makes each expected table, by looking each name up in sqlite_master,
 * and that rows written with its column constants read back through the plain column names that
 * raw SQL uses.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	@Test
	public void createsEveryTableAndKeepsRowsTheWayCallersWriteThem() {
		SQLiteDatabase db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
		String[] tables = {"UserInformation", "BookInformation", "BucketList", "NoteInformation", "NoteContent", "MyFriends",
				"Canvases", "CanvasFiles", "Notification", "Groups", "Download", "DummyTable"};
		for (String table : tables) {
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
			assertTrue(table, c.moveToFirst());
			c.close();
		}
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHandler.BOOK_ID, "book1");
		cv.put(DatabaseHandler.BOOK_NAME, "Trip");
		cv.put(DatabaseHandler.BOOK_ISSYNC, "false");
		db.insert("BookInformation", null, cv);
		// Reusing the values with only the id changed gives two rows that differ only by BookId.
		cv.put(DatabaseHandler.BOOK_ID, "book2");
		db.insert("BookInformation", null, cv);
		// Both rows have IsSync 'false'; ordering by BookId puts book1 first, and both carry the
		// name "Trip".
		Cursor c = db.rawQuery("SELECT Name FROM BookInformation WHERE IsSync=? ORDER BY BookId", new String[]{"false"});
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Trip", c.getString(0));
		c.close();
	}
}
