/*
 * Robolectric tests of the group screens, run against the web service that AppTest.call reaches.
 * Each test makes a user and befriends others through ShareTest.friend, then sets up groups
 * straight on the web service. It then drives the group list, the create and edit screen, and the
 * member picker. Results are checked in three places: what the screens list, the replies of the
 * web service, and the local Groups table that the list screen fills. Helpers open the list from
 * the dashboard, find a row by its shown title, read one group from the web service's list and
 * count the local rows.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import com.elvolor.lyfebucket.circlemenu.AddGroupMembersActivity;
import com.elvolor.lyfebucket.circlemenu.CreateGroup;
import com.elvolor.lyfebucket.circlemenu.GroupActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The groups screen, creating, editing, deleting and leaving groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/** From the dashboard's groups tile to the loaded group list. */
	static Activity groups(Activity dashboard) {
		AppTest.click(dashboard, R.id.llGroupMain);
		Activity groups = AppTest.next(dashboard);
		assertEquals(GroupActivity.class, groups.getClass());
		ListView list = groups.findViewById(R.id.listViewGroup);
		// Loading ends in one of two ways: the list gets an adapter, or the empty-state layout is
		// shown; waiting for either also covers a user with no groups.
		waitFor(() -> list.getAdapter() != null || groups.findViewById(R.id.llCenterLayout).getVisibility() == View.VISIBLE);
		return groups;
	}

	static View groupRow(Activity groups, String name) {
		ListView list = groups.findViewById(R.id.listViewGroup);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound fresh and matched on its exact trimmed title; names are shown
			// capitalised, so "family" is looked up as "Family".
			View row = list.getAdapter().getView(i, null, list);
			if (((android.widget.TextView) row.findViewById(R.id.textViewGroupTitle)).getText().toString().trim().equals(name))
				return row;
		}
		// Failing with the missing name makes a wrong lookup obvious in the test report.
		throw new AssertionError("no group " + name);
	}

	static JSONObject group(String user, String key, int index) {
		// Picks the group at index from the array under the given key of the user's group list,
		// such as "OwnGroups".
		return call("GetGroupListByUserId", "UserId", user).optJSONArray(key).optJSONObject(index);
	}

	static int groupRows(Activity a) {
		try (Cursor c = new DatabaseHandler(a).getReadableDatabase().rawQuery("SELECT * FROM Groups", null)) {
			return c.getCount();
		}
	}

	@Test
	public void listsDeletesOwnAndLeavesOthersGroups() {
		Activity dash = AppTest.newUser("g12owner@example.com");
		String me = new SessionManager(dash).getUserId();
		String bob = ShareTest.friend(me, "Bob", "g12bob@example.com");
		call("CreateGroup", "GroupAdminId", me, "GroupName", "family", "GroupDesc", "", "strMemberIds", bob);
		String club = call("CreateGroup", "GroupAdminId", bob, "GroupName", "club", "GroupDesc", "", "strMemberIds", me)
				.optString("GroupId");

		Activity groups = groups(dash);
		assertEquals(2, ((ListView) groups.findViewById(R.id.listViewGroup)).getAdapter().getCount());
		View family = groupRow(groups, "Family");
		assertEquals(View.VISIBLE, family.findViewById(R.id.imageAdmin).getVisibility());
		assertEquals("Bob", ((android.widget.TextView) family.findViewById(R.id.textViewGroupMembers)).getText().toString().trim());
		// The list screen also writes both groups into the local Groups table; the wait lets that
		// finish.
		waitFor(() -> groupRows(groups) == 2);

		groupRow(groups, "Club").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Group removed successfully.".equals(ShadowToast.getTextOfLatestToast()));
		// For a group someone else runs, delete means leaving: the toast says "removed", and the
		// club, whose only member was this user, has no members left.
		assertEquals(0, call("GetGroupInfoByGroupId", "GroupId", club).optJSONArray("GroupMemberIds").length());

		groupRow(groups, "Family").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// For a group the user owns, delete removes the group itself, both on the web service and
		// in the local table.
		waitFor(() -> "Group deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, call("GetGroupListByUserId", "UserId", me).optJSONArray("OwnGroups").length());
		assertEquals(0, groupRows(groups));
	}

	/** Starts the screen that from asked for a result, gives that screen's result back to from. */
	static Activity startedForResult(Activity from, int[] code) {
		// A one-slot array lets the lambda both poll for the start and keep it.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		code[0] = started[0].requestCode;
		// The request code goes back to the caller through code[0], and the started intent is
		// replayed into the member picker.
		return AppTest.launch(AddGroupMembersActivity.class, started[0].intent);
	}

	@Test
	public void createsAGroupWithPickedMembersInvitesAndACover() throws Exception {
		Activity dash = AppTest.newUser("g13owner@example.com");
		String me = new SessionManager(dash).getUserId();
		String bob = ShareTest.friend(me, "Bob", "g13bob@example.com");
		ShareTest.friend(me, "Cat", "g13cat@example.com");
		Activity groups = groups(dash);
		groups.getActionBar().getCustomView().findViewById(R.id.buttonAddCanvas).performClick();
		Activity create = AppTest.next(groups);
		assertEquals(CreateGroup.class, create.getClass());

		AppTest.click(create, R.id.btnCreateGroup);
		assertEquals("Sorry, Group can not be created without its name.", ShadowToast.getTextOfLatestToast());

		AppTest.click(create, R.id.buttonAddFriends);
		int[] code = new int[1];
		Activity pick = startedForResult(create, code);
		ListView members = pick.findViewById(R.id.listViewAddMembers);
		waitFor(() -> members.getAdapter() != null);
		// Both friends made above are offered for picking.
		assertEquals(2, members.getAdapter().getCount());
		members.performItemClick(null, 0, 0);
		pick.getActionBar().getCustomView().findViewById(R.id.btn_update).performClick();
		assertTrue(pick.isFinishing());
		// The picker's result code is delivered with no data; the create screen then lists the one
		// picked friend.
		shadowOf(create).receiveResult(new Intent(create, AddGroupMembersActivity.class), shadowOf(pick).getResultCode(), null);
		assertEquals(1, ((ListView) create.findViewById(R.id.listGroupFriend)).getAdapter().getCount());

		File cover = new File(create.getFilesDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		create.findViewById(R.id.ivGroupCoverPhoto).performClick();
		Intent picked = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("lyfebucket.ACTION_PICK", picked.getAction());
		// The picked cover comes back as a single path under "single_path".
		shadowOf(create).receiveResult(picked, Activity.RESULT_OK, new Intent().putExtra("single_path", cover.getPath()));

		// Draining every start still queued means AppTest.next after creating finds the group
		// list, not an earlier screen.
		while (shadowOf(create).getNextStartedActivity() != null)
			;
		AppTest.type(create, R.id.edtGroupTitle, "Hikers");
		// Invites are comma-separated addresses; one belongs to a friend already, and the other to
		// no user.
		AppTest.type(create, R.id.edtGroupInviteFriends, "g13new@example.com, g13bob@example.com");
		AppTest.click(create, R.id.btnCreateGroup);
		assertEquals(GroupActivity.class, AppTest.next(create).getClass());
		JSONObject g = group(me, "OwnGroups", 0);
		assertEquals("Hikers", g.optString("GroupName"));
		JSONArray ids = g.optJSONArray("GroupMemberIds");
		// The group ends up with two member ids, Bob among them, and an image name set from the
		// cover.
		assertEquals(2, ids.length());
		assertTrue(ids.toString().contains("\"" + bob + "\""));
		assertTrue(g.optString("GroupImage").length() > 0);
	}

	@Test
	public void editsAGroupAndRemovesAMember() {
		Activity dash = AppTest.newUser("g14owner@example.com");
		String me = new SessionManager(dash).getUserId();
		String bob = ShareTest.friend(me, "Bob", "g14bob@example.com");
		String cat = ShareTest.friend(me, "Cat", "g14cat@example.com");
		String dan = ShareTest.friend(me, "Dan", "g14dan@example.com");
		String id = call("CreateGroup", "GroupAdminId", me, "GroupName", "family", "GroupDesc", "",
				"strMemberIds", bob + "," + cat + "," + dan).optString("GroupId");
		// a member whose account is closed is no longer among the friends, so is not listed, but stays
		call("DeactivateUserAccountByUserAccountId", "userAccountId", dan);

		Activity groups = groups(dash);
		groupRow(groups, "Family").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit).performClick();
		Activity edit = AppTest.next(groups);
		ListView members = edit.findViewById(R.id.listGroupFriend);
		waitFor(() -> members.getAdapter() != null);
		assertEquals("family", ((android.widget.EditText) edit.findViewById(R.id.edtGroupTitle)).getText().toString());
		// Of the three members only Bob and Cat are listed, because Dan's account was closed.
		assertEquals(2, members.getAdapter().getCount());

		// Tapping the first member row, Bob, opens a menu whose delete option asks for
		// confirmation.
		members.getAdapter().getView(0, null, members).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(50);
		assertEquals(1, members.getAdapter().getCount());

		AppTest.type(edit, R.id.edtGroupTitle, "Close family");
		AppTest.click(edit, R.id.btnCreateGroup);
		assertEquals(GroupActivity.class, AppTest.next(edit).getClass());
		JSONObject g = call("GetGroupInfoByGroupId", "GroupId", id);
		assertEquals("Close family", g.optString("GroupName"));
		JSONArray kept = g.optJSONArray("GroupMemberIds");
		assertEquals(2, kept.length());
		// After saving, the web service keeps Cat and also Dan, who was never listed, while Bob is
		// gone and the new name is stored.
		assertTrue(kept.toString(), kept.toString().contains("\"" + cat + "\"") && kept.toString().contains("\"" + dan + "\""));
	}
}
