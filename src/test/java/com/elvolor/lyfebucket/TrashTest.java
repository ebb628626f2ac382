/*
 * Robolectric tests of the archives screen. Each test starts with archives(), which makes a fresh
 * user, creates a lyfelet, a note and two canvases through web-service calls, deletes them, and
 * opens the screen with four archived items. The tabs are read through the trash fragments' static
 * list holders. Items are chosen by clicking row views the list builds, and confirm() drives the
 * restore or delete dialog. archived() then checks what the server still keeps.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.next;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.elvolor.lyfebucket.circlemenu.TrashActivity;
import com.elvolor.lyfebucket.circlemenu.TrashAllFragment;
import com.elvolor.lyfebucket.circlemenu.TrashCanvasFragment;
import com.elvolor.lyfebucket.circlemenu.TrashLazy;
import com.elvolor.lyfebucket.circlemenu.TrashLyfeletFragment;
import com.elvolor.lyfebucket.circlemenu.TrashNoteFragment;
import com.elvolor.lyfebucket.circlemenu.TrashVidStationFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {

	/**
	 * Set by archives() for the new user and read by archived(), so archived() returns the right
	 * list only after archives() has run in the same test.
	 */
	private String uid;

	/** A user whose lyfelet, note, canvas and vid station were deleted (archived) on the server; returns the archives screen. */
	private Activity archives(String email) throws Exception {
		// The holders are static, so a list left by an earlier test could satisfy the waits below
		// before this user's screen has loaded.
		TrashAllFragment.lazyAll = null;
		TrashLyfeletFragment.lazyLyfelet = null;
		TrashNoteFragment.lazyNote = null;
		TrashCanvasFragment.lazyCanvas = null;
		TrashVidStationFragment.lazyVidStation = null;
		Activity dashboard = AppTest.newUser(email);
		uid = new SessionManager(dashboard).getUserId();
		// Oslo is never deleted: it stays live to hold the note Fjord, so Rome is the only lyfelet
		// that goes to the archive.
		String rome = call("AddBookInformation", "UserAccountId", uid, "MyBookName", "Rome", "CreateDate", "2024-01-01 10:00:00").getString("MyBookId");
		String oslo = call("AddBookInformation", "UserAccountId", uid, "MyBookName", "Oslo", "CreateDate", "2024-01-02 10:00:00").getString("MyBookId");
		String fjord = call("AddNoteInformation", "UserAccountId", uid, "MyBookId", oslo, "NoteName", "Fjord", "CreateDate", "2024-01-03 10:00:00").getString("NoteId");
		// The tests expect the canvas with ContentTypeId 3 (Snaps) on the canvas tab and the one
		// with 2 (Clips) on the vid station tab.
		String snaps = call("AddCanvasInformation", "UserAccountId", uid, "CanvasTitle", "Snaps", "ContentTypeId", "3", "CreateDate", "2024-01-04 10:00:00").getString("CanvasId");
		String clips = call("AddCanvasInformation", "UserAccountId", uid, "CanvasTitle", "Clips", "ContentTypeId", "2", "CreateDate", "2024-01-05 10:00:00").getString("CanvasId");
		// These four deletions leave Rome, Fjord, Snaps and Clips archived, the four items the
		// wait below counts.
		call("DeleteBookInformation", "MyBookId", rome);
		call("DeleteNoteInformation", "NoteId", fjord);
		call("DeleteCanvasInformation", "CanvasId", snaps);
		call("DeleteCanvasInformation", "CanvasId", clips);
		click(dashboard, R.id.llArchives);
		Activity trash = next(dashboard);
		// Waits for both the list and its full count, since the list can exist before the server's
		// reply fills it.
		waitFor(() -> TrashAllFragment.lazyAll != null && TrashAllFragment.lazyAll.getCount() == 4);
		return trash;
	}

	/**
	 * Asks the server for this user's archives and returns their titles in natural String order,
	 * so assertions do not depend on the server's order; for example Snaps and Rome come back as
	 * [Rome, Snaps].
	 */
	private List<String> archived() throws Exception {
		JSONArray list = call("GetAllArchives", "UserAccountId", uid).getJSONArray("Archives");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			out.add(list.getJSONObject(i).getString("Title"));
		out.sort(null);
		return out;
	}

	/**
	 * Returns titles in the list's own order. Each row is built through getView with a throwaway
	 * GridView parent, and its textViewTrash text is read and trimmed of surrounding spaces.
	 */
	private static List<String> titles(Activity trash, TrashLazy lazy) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lazy.getCount(); i++)
			out.add(((TextView) lazy.getView(i, null, new GridView(trash)).findViewById(R.id.textViewTrash)).getText().toString().trim());
		return out;
	}

	/** Shows tab k and returns its list once the tab has one. */
	private static TrashLazy tab(Activity trash, int k, Supplier<TrashLazy> lazy) {
		((ViewPager) trash.findViewById(R.id.pager)).setCurrentItem(k);
		// The supplier reads a static holder that the tab's fragment fills once shown; a caller
		// may also make it return null until the list reaches a wanted state, as the delete test
		// does.
		waitFor(() -> lazy.get() != null);
		return lazy.get();
	}

	private static void select(Activity trash, TrashLazy lazy, int i) {
		// getView with no recycled view builds a fresh row, so its click must change the list's
		// selection itself; performClick returns true only if the row has a click listener.
		assertTrue(lazy.getView(i, null, new GridView(trash)).performClick());
		// Any chosen item shows the restore button, which serves here as proof that the click
		// took.
		assertEquals(View.VISIBLE, trash.findViewById(R.id.btnRestoreTrash).getVisibility());
	}

	private static void confirm(Activity trash, int button, String toast) {
		// Clearing the toast history keeps an earlier toast with the same text from ending the
		// wait at once.
		ShadowToast.reset();
		click(trash, button);
		AccountTest.press(AccountTest.dialog(null), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void archivesListEveryKindOnItsTab() throws Exception {
		Activity trash = archives("trash-view@example.com");
		// The All tab is expected in reverse creation order: Clips was created last and Rome
		// first.
		assertEquals(List.of("Clips", "Snaps", "Fjord", "Rome"), titles(trash, TrashAllFragment.lazyAll));
		assertEquals(List.of("Rome"), titles(trash, tab(trash, 1, () -> TrashLyfeletFragment.lazyLyfelet)));
		assertEquals(List.of("Fjord"), titles(trash, tab(trash, 2, () -> TrashNoteFragment.lazyNote)));
		assertEquals(List.of("Snaps"), titles(trash, tab(trash, 3, () -> TrashCanvasFragment.lazyCanvas)));
		assertEquals(List.of("Clips"), titles(trash, tab(trash, 4, () -> TrashVidStationFragment.lazyVidStation)));
	}

	@Test
	public void restoreBringsSelectedItemsBackAndNamesThoseItCannot() throws Exception {
		Activity trash = archives("trash-restore@example.com");
		// Positions 0 and 2 of the All tab are Clips and Fjord, so after restoring them only Rome
		// and Snaps remain archived.
		select(trash, TrashAllFragment.lazyAll, 0);
		select(trash, TrashAllFragment.lazyAll, 2);
		confirm(trash, R.id.btnRestoreTrash, "Successfully restored from archive.");
		assertEquals(List.of("Rome", "Snaps"), archived());
		// The list reloads after the restore, so later positions refer to the two-item list.
		waitFor(() -> TrashAllFragment.lazyAll.getCount() == 2);
		// choosing and unchoosing an item leaves nothing to restore or delete
		select(trash, TrashAllFragment.lazyAll, 0);
		// A second click on the same item takes it back out of the selection.
		TrashAllFragment.lazyAll.getView(0, null, new GridView(trash)).performClick();
		assertEquals(View.INVISIBLE, trash.findViewById(R.id.btnRestoreTrash).getVisibility());

		// one chosen item is deleted for good elsewhere before the restore reaches the server
		TrashLazy lyfelets = tab(trash, 1, () -> TrashLyfeletFragment.lazyLyfelet);
		// The lyfelet tab holds only Rome, so position 0 is Rome.
		select(trash, lyfelets, 0);
		// Removing Rome from the archive on the server, flagged L, makes the restore fail for that
		// item, and the toast names it.
		call("DeleteArchives", "Id", lyfelets.getSelected().get(0).getArchiveId(), "Flag", "L");
		confirm(trash, R.id.btnRestoreTrash, "Rome not restored.");
	}

	@Test
	public void deleteRemovesSelectedItemsForGood() throws Exception {
		Activity trash = archives("trash-delete@example.com");
		TrashLazy canvases = tab(trash, 3, () -> TrashCanvasFragment.lazyCanvas);
		select(trash, canvases, 0);
		confirm(trash, R.id.btnDeleteTrash, "Successfully deleted from archive.");
		assertEquals(List.of("Clips", "Fjord", "Rome"), archived());
		// The supplier stays null until the All list has reloaded to three items, so tab() waits
		// for the refresh after the delete and not just for the list to exist.
		TrashLazy all = tab(trash, 0, () -> TrashAllFragment.lazyAll.getCount() == 3 ? TrashAllFragment.lazyAll : null);
		// After Snaps is gone the All tab holds Clips, Fjord and Rome, so deleting positions 0 and
		// 1 removes Clips and Fjord and leaves Rome.
		select(trash, all, 0);
		select(trash, all, 1);
		confirm(trash, R.id.btnDeleteTrash, "Successfully deleted from archive.");
		assertEquals(List.of("Rome"), archived());
	}
}
