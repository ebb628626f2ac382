package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnsyncTest {

	static AlarmManager alarms() {
		return (AlarmManager) AppTest.app().getSystemService(Context.ALARM_SERVICE);
	}

	/** Taps row pos of the list and confirms "Sync". */
	static void sync(UnsyncContentsActivity screen, int pos) throws Exception {
		java.lang.reflect.Field f = UnsyncContentsActivity.class.getDeclaredField("lazy");
		f.setAccessible(true);
		BaseAdapter lazy = (BaseAdapter) f.get(screen);
		assertTrue(lazy.getView(pos, null, screen.findViewById(R.id.gridViewSearch)).performClick());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static int rows(UnsyncContentsActivity screen) {
		return UnsyncContentsActivity.mainlist == null ? -1 : UnsyncContentsActivity.mainlist.size();
	}

	@Test
	public void unsyncedItemsGoUpByHand() throws Exception {
		String uid = SyncTest.loggedIn("unsync@example.com");
		SyncTest.localBook(uid, "book1", "Diary", "");
		SyncTest.localNote(uid, "note1", "book1", "Monday");
		SyncTest.localBucket(uid, "bucket1", "Swim", "false");
		ActivityController<UnsyncContentsActivity> c = Robolectric.buildActivity(UnsyncContentsActivity.class).setup();
		UnsyncContentsActivity screen = c.get();
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		AppTest.waitFor(() -> rows(screen) == 2);
		sync(screen, 0);
		// The lyfelet goes up; its note, now under a server id, is listed on its own.
		AppTest.waitFor(() -> SyncTest.col("SELECT IsSync FROM BookInformation").equals(Arrays.asList("true")) && rows(screen) == 2);
		assertEquals(Arrays.asList("Diary"), SyncTest.names(AppTest.call("GetAllBookInformationByUserId", "UserId", uid), "Users", "MyBookName"));
		String diary = SyncTest.col("SELECT BookId FROM BookInformation").get(0);
		assertEquals(Arrays.asList(diary), SyncTest.col("SELECT BookId FROM NoteInformation"));
		sync(screen, 0);
		AppTest.waitFor(() -> rows(screen) == 1);
		assertEquals(Arrays.asList("Monday"), SyncTest.names(AppTest.call("GetAllNoteInformation", "UserAccountId", uid, "MyBookId", diary), "AllNotes", "NoteName"));
		sync(screen, 0);
		AppTest.waitFor(() -> rows(screen) == 0);
		assertEquals(Arrays.asList("Swim"), SyncTest.names(AppTest.call("GetAllBucketListByUserAccountId", "UserId", uid), "Users", "BucketListName"));
		c.pause().stop().destroy();
		assertEquals(LyfeBucketUtils.serviceTimeToCall, shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
	}
}
