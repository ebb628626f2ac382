/*
 * Robolectric tests of the bucket-list screens: creating items, marking one done and undoing it,
 * editing and deleting. Each step is checked in the local BucketList table through
 * LyfeletTest.count, and on the server through call() after LyfeletTest.sync runs a background
 * service. Items appear in a GridView whose rows are rebuilt from its adapter. choose long-presses
 * a row and clicks an action in the menu dialog, and server finds an item by name in the server's
 * list.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.*;
import static com.elvolor.lyfebucket.LyfeletTest.count;
import static com.elvolor.lyfebucket.LyfeletTest.sync;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.helpscreen.BucketHelpScreenActivity;
import com.elvolor.lyfebucket.services.BookBackgroundService;
import com.elvolor.lyfebucket.services.BucketBackgroundService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BucketTest {

	@Test
	public void addsItemsAndGetsTheLinkedLyfeletFromTheServer() throws Exception {
		Activity dashboard = newUser("bucket-add@example.com");
		String me = new SessionManager(dashboard).getUserId();
		click(dashboard, R.id.llBucketMain);
		Activity list = next(dashboard);
		// The first visit opens the help screen on its own. Ticking never-show before okay stores
		// the bucketList flag.
		Activity help = next(list);
		assertEquals(BucketHelpScreenActivity.class, help.getClass());
		help.findViewById(R.id.checkBoxNeverShow).performClick();
		click(help, R.id.btnHelpOk);
		assertEquals("bucketList", app().getSharedPreferences("NeverShow", 0).getString("bucketList", ""));
		click(list, R.id.btnInfo);
		// The info button still opens help after never-show; the check reads the started intent
		// without launching the screen.
		assertEquals(BucketHelpScreenActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		click(list, R.id.btnAdd);
		Activity form = next(list);
		click(form, R.id.btnCreateBook);
		// A blank title is refused with a toast before anything is saved.
		assertEquals("Sorry, BucketList can not be created without its title.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edtBookTitle, "Everest");
		type(form, R.id.editTextDescription, "Climb it");
		// Choosing to create a lyfelet stores AddLyfelet as true; Paris keeps the default, false.
		form.findViewById(R.id.radioCreateLyfeletYes).performClick();
		click(form, R.id.btnCreateBook);
		list = next(form);
		// Gives the first save's work time to run on the looper before the second form opens.
		idle(1000);
		click(list, R.id.btnAdd);
		form = next(list);
		type(form, R.id.edtBookTitle, "Paris");
		click(form, R.id.btnCreateBook);
		list = next(form);
		GridView items = (GridView) list.findViewById(R.id.listViewBucketList);
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		assertEquals(1, count("SELECT * FROM BucketList WHERE Name='Everest' AND Desc='Climb it' AND AddLyfelet='true'"));
		assertEquals(1, count("SELECT * FROM BucketList WHERE Name='Paris' AND AddLyfelet='false'"));
		// The bucket service uploads both items first. The book service then brings down the
		// lyfelet, which exists only for Everest.
		sync(BucketBackgroundService.class);
		assertEquals(2, call("GetAllBucketListByUserAccountId", "UserId", me).getJSONArray("Users").length());
		sync(BookBackgroundService.class);
		assertEquals(1, count("SELECT * FROM BookInformation WHERE Name='Everest'"));
		assertEquals(0, count("SELECT * FROM BookInformation WHERE Name='Paris'"));
	}

	@Test
	public void marksDoneUndoesEditsAndDeletes() throws Exception {
		Activity dashboard = newUser("bucket-done@example.com");
		String me = new SessionManager(dashboard).getUserId();
		for (String name : new String[] { "Everest", "Paris" }) {
			// The day digit is the length of the name, 7 for Everest and 5 for Paris, so the two
			// items get different creation times.
			call("AddBucketList", "BucketListName", name, "BucketListDesc", "", "createLyfelet", "false", "UserAccountId", me,
					"CreateDate", "2025-01-0" + name.length() + " 10:11:12");
		}
		sync(BucketBackgroundService.class);
		// Presetting the never-show flag keeps the help screen from opening over the list.
		app().getSharedPreferences("NeverShow", 0).edit().putString("bucketList", "bucketList").commit();
		Activity list = launch(BucketListActivity.class);
		GridView items = (GridView) list.findViewById(R.id.listViewBucketList);
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		choose(items, "Everest", R.id.ll_share);
		// The ll_share action asks for confirmation and then shows a second dialog; both are
		// accepted before Everest is stored as done.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count("SELECT * FROM BucketList WHERE Name='Everest' AND IsDone='true'") == 1);
		assertEquals("BucketList done.", ShadowToast.getTextOfLatestToast());
		TextView done = (TextView) row(items, "Everest").findViewById(R.id.textViewBucketName);
		// row() builds a fresh view, so the strike-through reflects the stored done state.
		assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		sync(BucketBackgroundService.class);
		assertEquals("true", server(me, "Everest").getString("IsDone"));
		choose(items, "Everest", R.id.ll_share);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count("SELECT * FROM BucketList WHERE Name='Everest' AND IsDone='false'") == 1);
		// Read without another sync, so undoing done is expected to reach the server as soon as it
		// is saved.
		assertEquals("false", server(me, "Everest").getString("IsDone"));
		choose(items, "Paris", R.id.ll_edit);
		Activity form = next(list);
		TextView title = (TextView) form.findViewById(R.id.edtBookTitle);
		// The edit form fills its title in the background, so typing has to wait until the old
		// title appears.
		waitFor(() -> "Paris".equals(title.getText().toString()));
		type(form, R.id.edtBookTitle, "Paris trip");
		View offer = form.findViewById(R.id.llCreateLyfelet);
		// The offer to create a lyfelet appears only once the form has loaded an item that does
		// not have one.
		waitFor(() -> offer.getVisibility() == View.VISIBLE);
		form.findViewById(R.id.radioCreateLyfeletYes).performClick();
		click(form, R.id.btnCreateBook);
		list = next(form);
		// The edit stays unsynced locally until the bucket service runs, and that run also creates
		// the lyfelet on the server.
		assertEquals(1, count("SELECT * FROM BucketList WHERE Name='Paris trip' AND IsSync='false' AND AddLyfelet='true'"));
		sync(BucketBackgroundService.class);
		assertTrue(call("GetAllBookInformationByUserId", "UserId", me).toString().contains("Paris trip"));
		GridView items2 = (GridView) list.findViewById(R.id.listViewBucketList);
		waitFor(() -> items2.getAdapter() != null && items2.getAdapter().getCount() == 2);
		choose(items2, "Paris trip", R.id.ll_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deleted item leaves the grid at once; the server still counts it until the next
		// sync.
		waitFor(() -> items2.getAdapter().getCount() == 1);
		sync(BucketBackgroundService.class);
		assertEquals(1, call("GetAllBucketListByUserAccountId", "UserId", me).getJSONArray("Users").length());
	}

	/** Long-presses the item with that title and picks an action of its menu. */
	static void choose(GridView items, String title, int action) {
		// The row comes from getView with no convertView, so the long-press succeeds only if the
		// adapter sets the listener on the row itself.
		assertTrue(row(items, title).performLongClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(action).performClick());
		idle(100);
	}

	static View row(GridView items, String title) {
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// A fresh row is built for each position, and titles are compared ignoring case.
			View row = items.getAdapter().getView(i, null, items);
			if (title.equalsIgnoreCase(((TextView) row.findViewById(R.id.textViewBucketName)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no " + title);
	}

	static JSONObject server(String me, String name) throws Exception {
		// Items come back under the key Users, and this returns null when no item has exactly that
		// name.
		JSONArray all = call("GetAllBucketListByUserAccountId", "UserId", me).getJSONArray("Users");
		for (int i = 0; i < all.length(); i++) {
			if (name.equals(all.getJSONObject(i).getString("BucketListName"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}
}
