/*
 * Tests the share picker, MyFriendListFragment, against the backend reached through AppTest.call.
 * Fixtures are built by registering users, inviting them as friends and creating items. The picker
 * is then launched with type and id extras, and grid cells are clicked. Afterwards the server's
 * shared-user lists and notifications are checked. row finds a cell by its shown name, has looks
 * for a user id with an optional permission in a Users array, and share clicks the share button
 * and waits for the picker to finish, so the server checks that follow it see the completed share.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share picker for every kind of item, edit permission, stop sharing, invites and search. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** A registered user with its own first name, made a friend of owner; returns its id. */
	static String friend(String owner, String first, String email) {
		// Every friend is registered with the last name "Lee", so picker cells read as the first
		// name plus " Lee".
		String id = call("Register", "username", "", "FirstName", first, "LastName", "Lee", "Date", "01", "Month", "02",
				"Year", "1990", "Sex", "Female", "email", email, "password", "Secret#1", "CountryCode", "",
				"MobileNumber", "").optString("UserAccountId");
		// The owner invites the new account's address by email, and the tests then find that user
		// in the owner's picker.
		call("InviteFriendUsingEmail", "UserAccountId", owner, "EmailId", email);
		return id;
	}

	static String book(String owner, String name) {
		return call("AddBookInformation", "UserAccountId", owner, "MyBookName", name, "MyBookDesc", "",
				"CreateDate", "2024-01-02 10:00:00").optString("MyBookId");
	}

	/** Opens the share picker the way the item screens do, and waits for the friends to load. */
	static Activity picker(String type, String id, boolean isCanvas) {
		Intent intent = new Intent(AppTest.app(), MyFriendListFragment.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		// isCanvas is sent only with the canvascontent type; every other type ignores the flag.
		if (type.equals("canvascontent"))
			intent.putExtra("isCanvas", isCanvas);
		Activity a = AppTest.launch(MyFriendListFragment.class, intent);
		ViewGroup grid = a.findViewById(R.id.gridViewMyfriend);
		// Waits until the grid has at least one cell, so the picker must have some friend or group
		// to show.
		waitFor(() -> grid.getChildCount() > 0);
		return a;
	}

	/** The grid cell showing this name. */
	static View row(Activity a, String name) {
		ViewGroup grid = a.findViewById(R.id.gridViewMyfriend);
		// Lets pending list updates, such as a search filter, reach the grid before scanning.
		// Returns null when no trimmed name matches, which the tests use to check that a cell is
		// gone.
		AppTest.idle(50);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.textViewUserName);
			if (t != null && t.getText().toString().trim().equals(name))
				return grid.getChildAt(i);
		}
		return null;
	}

	static JSONArray shared(String method, String... params) {
		// optJSONArray gives null when the response has no "Users" array.
		return call(method, params).optJSONArray("Users");
	}

	static boolean has(JSONArray users, String id, String permission) {
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			// A null permission matches any entry with this id; otherwise the "permission" string
			// must match exactly, for example "true" for a friend who may edit.
			if (u.optString("Id").equals(id) && (permission == null || u.optString("permission").equals(permission)))
				return true;
		}
		return false;
	}

	static void share(Activity picker) {
		AppTest.click(picker, R.id.btnShareWithFriends);
		// The picker finishes only after sharing, so this wait orders the server checks after the
		// share request.
		waitFor(picker::isFinishing);
	}

	@Test
	public void sharesALyfeletWithAFriendWhoMayEdit() {
		Activity dash = AppTest.newUser("g1owner@example.com");
		String me = new SessionManager(dash).getUserId();
		String bob = friend(me, "Bob", "g1bob@example.com");
		String book = book(me, "Trip");

		Activity picker = picker("lyfelet", book, false);
		AppTest.click(picker, R.id.btnShareWithFriends);
		// With no friend selected, the picker shows this toast and shares nothing.
		assertEquals("Please select a friend.", ShadowToast.getTextOfLatestToast());

		View bobRow = row(picker, "Bob Lee");
		bobRow.performClick();
		// The row is selected first, then its can-edit control is tapped. This is what makes the
		// permission "true" in the check below.
		bobRow.findViewById(R.id.llCanEdit).performClick();
		share(picker);
		assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(has(shared("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", book), bob, "true"));
		JSONArray notes = call("GetAllNotification", "UserAccountId", bob).optJSONArray("Notifications");
		// Bob's newest notification must be of type "5" and carry the lyfelet's id.
		assertEquals("5", notes.optJSONObject(0).optString("ActivityLogType"));
		assertEquals(book, notes.optJSONObject(0).optString("Id"));
	}

	@Test
	public void sharesNotesContentsCanvasesVidStationsAndFilesWithFriendsAndGroups() {
		Activity dash = AppTest.newUser("g2owner@example.com");
		SessionManager session = new SessionManager(dash);
		String me = session.getUserId();
		String cat = friend(me, "Cat", "g2cat@example.com");
		String dan = friend(me, "Dan", "g2dan@example.com");
		String group = call("CreateGroup", "GroupAdminId", me, "GroupName", "Family", "GroupDesc", "",
				"strMemberIds", dan).optString("GroupId");
		String book = book(me, "Trip");
		String note = call("AddNoteInformation", "UserAccountId", me, "MyBookId", book, "NoteName", "Day one")
				.optString("NoteId");
		String text = call("AddNoteContent", "UserAccountId", me, "NoteId", note, "ContentTypeId", "6")
				.optString("NoteContentId");
		String canvas = call("AddCanvasInformation", "UserAccountId", me, "CanvasTitle", "Beach", "ContentTypeId", "3")
				.optString("CanvasId");
		String photo = call("AddCanvasContent", "UserAccountId", me, "CanvasId", canvas).optString("CanvasContentId");
		String vids = call("AddCanvasInformation", "UserAccountId", me, "CanvasTitle", "Clips", "ContentTypeId", "2")
				.optString("CanvasId");
		String video = call("AddCanvasContent", "UserAccountId", me, "CanvasId", vids).optString("CanvasContentId");

		// a note, with a friend and a group
		Activity picker = picker("note", note, false);
		// The group appears in the same grid as the friends, and is picked by its group name.
		row(picker, "Family").performClick();
		row(picker, "Cat Lee").performClick();
		share(picker);
		// Cat did not get the can-edit option, so the permission is "false".
		assertTrue(has(shared("GetFriendListBySharedNote", "UserAccountId", me, "NoteId", note), cat, "false"));
		assertEquals(group, call("GetFriendListBySharedNote", "UserAccountId", me, "NoteId", note)
				.optJSONArray("Group").optJSONObject(0).optString("Id"));

		session.saveCurrentNoteDetail(note, "Day one");
		picker = picker("notecontent", text, false);
		// For note content, the can-edit control is hidden, so only a plain selection is shared.
		assertEquals(View.GONE, row(picker, "Cat Lee").findViewById(R.id.llCanEdit).getVisibility());
		row(picker, "Cat Lee").performClick();
		share(picker);
		assertTrue(has(shared("GetFriendListBySharedNoteContentId", "UserAccountId", me, "NoteId", note,
				"NoteContentId", text), cat, null));

		// Each entry holds the picker type, the id to share and the canvas id to query. For
		// canvases these are the same id.
		String[][] canvases = { { "canvas", canvas, canvas }, { "vidstation", vids, vids } };
		for (String[] k : canvases) {
			picker = picker(k[0], k[1], false);
			row(picker, "Cat Lee").performClick();
			share(picker);
			assertTrue(k[0], has(shared("GetFriendListBySharedCanvas", "UserAccountId", me, "CanvasId", k[2]), cat, null));
		}

		// Each entry holds the parent canvas, the file, and the isCanvas flag: "true" for the
		// photo and "false" for the video.
		String[][] files = { { canvas, photo, "true" }, { vids, video, "false" } };
		for (String[] f : files) {
			// The session's current canvas is set to each file's parent before its picker opens.
			session.saveCurrentCanvasId(f[0]);
			picker = picker("canvascontent", f[1], Boolean.parseBoolean(f[2]));
			row(picker, "Cat Lee").performClick();
			share(picker);
			assertTrue(has(shared("GetFriendListBySharedCanvasContentId", "UserAccountId", me, "CanvasId", f[0],
					"CanvasContentId", f[1]), cat, null));
		}
	}

	@Test
	public void reshareKeepsOldFriendsAndStopsSharingWithOne() {
		Activity dash = AppTest.newUser("g8owner@example.com");
		String me = new SessionManager(dash).getUserId();
		String eve = friend(me, "Eve", "g8eve@example.com");
		String fay = friend(me, "Fay", "g8fay@example.com");
		String book = book(me, "Trip");
		// Eve is shared directly on the server, before the picker opens.
		call("ShareBook", "BookId", book, "strUserAccountIds", eve);

		// Eve is already shared and comes pre-selected; adding Fay shares with Fay alone
		Activity picker = picker("lyfelet", book, false);
		row(picker, "Fay Lee").performClick();
		share(picker);
		JSONArray users = shared("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", book);
		assertEquals(2, users.length());
		// Eve still has a single notification, so resharing to add Fay did not notify her again.
		assertEquals(1, call("GetAllNotification", "UserAccountId", eve).optJSONArray("Notifications").length());

		picker = picker("lyfelet", book, false);
		// A long press opens the row's menu. Delete then asks for confirmation, and the toast
		// appears only after the removal completes.
		row(picker, "Eve Lee").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Sharing removed successfully.".equals(ShadowToast.getTextOfLatestToast()));
		users = shared("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", book);
		assertTrue(has(users, fay, null));
		assertTrue(!has(users, eve, null));
		// Eve's cell also disappears from the open picker.
		assertNull(row(picker, "Eve Lee"));
	}

	/**
	 * Opens the invite dialog, enters a comma-separated list of addresses and saves. The dialog is
	 * returned so a caller can look at it.
	 */
	static Dialog invite(Activity picker, String emails) {
		AppTest.click(picker, R.id.btnInvite);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText_noteContentTitle)).setText(emails);
		d.findViewById(R.id.btn_save).performClick();
		return d;
	}

	@Test
	public void invitesOneOrSeveralAddressesAndShares() {
		Activity dash = AppTest.newUser("g9owner@example.com");
		String me = new SessionManager(dash).getUserId();
		String gil = friend(me, "Gil", "g9gil@example.com");
		String book = book(me, "Trip");
		Activity picker = picker("lyfelet", book, false);
		View invite = picker.getActionBar().getCustomView().findViewById(R.id.btnInvite);

		invite(picker, "g9new, g9x@example.com");
		// "g9new" is not an email address, so the whole input is rejected with this toast.
		assertEquals("Please enter valid email address.", ShadowToast.getTextOfLatestToast());

		invite(picker, "g9one@example.com");
		waitFor(() -> "Friend invited successfully.".equals(ShadowToast.getTextOfLatestToast()));

		// The list mixes an existing friend, a new address and the owner's own address. Afterwards
		// the lyfelet has three shared users, including Gil.
		invite(picker, "g9gil@example.com, g9two@example.com, g9owner@example.com");
		waitFor(() -> "Shared successfully.".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray users = shared("GetFriendListBySharedLyfelet", "UserAccountId", me, "MyBookId", book);
		assertEquals(3, users.length());
		assertTrue(has(users, gil, null));
		// Unlike share, inviting leaves the picker open with its invite button still visible.
		assertTrue(!picker.isFinishing());
		assertTrue(invite.getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchFiltersTheShareList() {
		Activity dash = AppTest.newUser("g11owner@example.com");
		String me = new SessionManager(dash).getUserId();
		friend(me, "Hal", "g11hal@example.com");
		friend(me, "Ida", "g11ida@example.com");
		Activity picker = picker("lyfelet", book(me, "Trip"), false);
		View bar = picker.getActionBar().getCustomView();
		bar.findViewById(R.id.btnSearch).performClick();
		EditText search = bar.findViewById(R.id.editTextSearch);
		// The search field is shown only after the search button is tapped.
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("id");
		// "id" matches "Ida Lee" but not "Hal Lee". Clearing the text brings every cell back.
		assertNull(row(picker, "Hal Lee"));
		assertTrue(row(picker, "Ida Lee") != null);
		search.setText("");
		assertTrue(row(picker, "Hal Lee") != null);
	}
}
