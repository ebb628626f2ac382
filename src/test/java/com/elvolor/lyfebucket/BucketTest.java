package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.*;
import static com.elvolor.lyfebucket.LyfeletTest.count;
import static com.elvolor.lyfebucket.LyfeletTest.sync;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.helpscreen.BucketHelpScreenActivity;
import com.elvolor.lyfebucket.services.BookBackgroundService;
import com.elvolor.lyfebucket.services.BucketBackgroundService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BucketTest {

	@Test
	public void addsItemsAndGetsTheLinkedLyfeletFromTheServer() throws Exception {
		Activity dashboard = newUser("bucket-add@example.com");
		String me = new SessionManager(dashboard).getUserId();
		click(dashboard, R.id.llBucketMain);
		Activity list = next(dashboard);
		Activity help = next(list);
		assertEquals(BucketHelpScreenActivity.class, help.getClass());
		help.findViewById(R.id.checkBoxNeverShow).performClick();
		click(help, R.id.btnHelpOk);
		assertEquals("bucketList", app().getSharedPreferences("NeverShow", 0).getString("bucketList", ""));
		click(list, R.id.btnAdd);
		Activity form = next(list);
		click(form, R.id.btnCreateBook);
		assertEquals("Sorry, BucketList can not be created without its title.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edtBookTitle, "Everest");
		type(form, R.id.editTextDescription, "Climb it");
		form.findViewById(R.id.radioCreateLyfeletYes).performClick();
		click(form, R.id.btnCreateBook);
		list = next(form);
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
		sync(BucketBackgroundService.class);
		assertEquals(2, call("GetAllBucketListByUserAccountId", "UserId", me).getJSONArray("Users").length());
		sync(BookBackgroundService.class);
		assertEquals(1, count("SELECT * FROM BookInformation WHERE Name='Everest'"));
		assertEquals(0, count("SELECT * FROM BookInformation WHERE Name='Paris'"));
	}
}
