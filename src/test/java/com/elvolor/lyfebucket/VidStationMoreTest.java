/*
 * Robolectric tests of vid station screens that start from an existing vid station. The vid
 * station is either made on the web service with onServer and videoOnServer or written as local
 * rows with synced or VidStationTest.vidStation. album() opens the vid station list with its help
 * screen marked as seen. The tests then step through galleries, menus and pickers with the
 * VidStationTest helpers. Results are read from toasts, alert dialogs, the local database and
 * web-service calls. toast() and alert() turn a missing toast or dialog into a string, so waits
 * can compare them without null checks.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static com.elvolor.lyfebucket.VidStationTest.choose;
import static com.elvolor.lyfebucket.VidStationTest.item;
import static com.elvolor.lyfebucket.VidStationTest.open;
import static com.elvolor.lyfebucket.VidStationTest.query;
import static com.elvolor.lyfebucket.VidStationTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import com.elvolor.gallerychooser.VideoLibraryActivity;
import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.services.Time;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Adding to, removing from, moving out of, describing and sharing vid stations. */
@RunWith(RobolectricTestRunner.class)
public class VidStationMoreTest {

	/** Logs in and opens the vid station screen (tips already seen). */
	static Activity album(Activity dashboard) {
		// Without this NeverShow entry the list screen also starts its help screen, as the
		// first-open test in VidStationTest expects.
		dashboard.getSharedPreferences("NeverShow", 0).edit().putString("allVideoAlbum", "allVideoAlbum").commit();
		click(dashboard, R.id.llVidstationMain);
		return open(dashboard, AllVideoAlbumActivity.class);
	}

	static String onServer(String owner, String title) {
		// Makes the canvas on the web service with content type 2, the type the archives test
		// expects on the vid station tab.
		return CanvasTest.onServer(owner, title, "2");
	}

	static String videoOnServer(String owner, String canvas) {
		// Adds one video item of type 2 to the canvas on the web service and returns its content
		// id. The tests reuse this id as the local file id, so local and server rows match.
		return call("AddCanvasContent", "UserAccountId", owner, "CanvasId", canvas, "ContentTypeId", "2",
				"Permission", "rw", "CanvasUrl", "aGVsbG8=", "CanvasImageName", "clip", "CanvasImagesExtention", "mp4",
				"CanvasCaption", "").optString("CanvasContentId");
	}

	/** The local rows the sync keeps for a vid station: files are {id, owner}. */
	static void synced(String me, String canvas, String title, boolean shared, long updated, String... files) throws Exception {
		// files is read in pairs, id then owner, so an odd count throws at files[i + 1]; for
		// example leaf, me, file1400000000123, me gives two file rows, one per id.
		SQLiteDatabase db = new DatabaseHandler(AppTest.app()).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CanvasId", canvas);
		cv.put("CanvasTitle", title);
		cv.put("UserId", me);
		cv.put("IsDeleted", "false");
		cv.put("IsShared", String.valueOf(shared));
		cv.put("IsSync", "true");
		cv.put("Permission", "2");
		cv.put("CreatedDatetime", updated);
		cv.put("LastUpdatedDatetime", updated);
		db.insert("Canvases", null, cv);
		for (int i = 0; i < files.length; i += 2) {
			// Each video is stored under its file id plus .mp4 in the folder the app plays from; a
			// 2-second clip is made in DCIM and moved there.
			File kept = new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/" + files[i] + ".mp4");
			kept.getParentFile().mkdirs();
			VidStationTest.mp4(files[i] + ".mp4", 2).renameTo(kept);
			cv = new ContentValues();
			cv.put("CanvasFileId", files[i]);
			cv.put("CanvasId", canvas);
			cv.put("OwnerId", files[i + 1]);
			cv.put("FileName", kept.getName());
			cv.put("FileType", "video");
			cv.put("IsShared", "false");
			cv.put("IsDeleted", "false");
			cv.put("Title", "");
			db.insert("CanvasFiles", null, cv);
		}
		db.close();
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text null, so the result is never null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String alert() {
		// Gives an empty string when no alert dialog has been shown yet, so waits can poll before
		// the dialog appears.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void confirm() {
		// Acts only on the latest alert dialog, then idles so the work started by the click can
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(100);
	}

	static int files(String canvas) {
		// Counts the vid station's live file rows; rows flagged deleted are left out.
		return query("SELECT * FROM CanvasFiles WHERE CanvasId=? AND IsDeleted='false'", canvas).getCount();
	}

	@Test
	public void addsAVideoToAVidStationAndShowsItsDetails() throws Exception {
		Activity dashboard = AppTest.newUser("vid-add@example.com");
		// Local-only vid station canvas5000 starts with one video, old.mp4.
		VidStationTest.vidStation(dashboard, "canvas5000", "Trip", 1000000000000L, "old.mp4");
		File clip = VidStationTest.mp4("new clip.mp4", 3);
		// The device's video store lists the new clip first, so picker position 0 picks it.
		VidStationTest.inStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, VidStationTest.mp4("other.mp4", 2));
		Activity album = album(dashboard);
		titled(album, "Trip").performClick();
		Activity gallery = open(album, AllVideoLibraryGalleryActivity.class);
		// Waits for the gallery to show its first item before the add button is used.
		item(gallery, R.id.gridViewCanvasGallery, 0);

		// over the data limit nothing can be added
		SessionManager session = new SessionManager(gallery);
		session.setDataLimitExceededFlag(true);
		// Drains the requests started so far, so the null check below sees only what the add
		// button starts.
		while (shadowOf(gallery).getNextStartedActivityForResult() != null)
			;
		click(gallery, R.id.buttonAddToCanas);
		// With the flag set, the add button shows this alert and starts no picker.
		assertEquals("Data limit exceeded!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(gallery).getNextStartedActivityForResult());
		session.setDataLimitExceededFlag(false);

		click(gallery, R.id.buttonAddToCanas);
		IntentForResult[] request = new IntentForResult[1];
		// child launches the picker the gallery started and keeps its request, which back() needs
		// to return the result.
		Activity picker = VidStationTest.child(gallery, request);
		assertEquals(VideoLibraryActivity.class, picker.getClass());
		VidStationTest.pick(picker, 0);
		click(picker, R.id.buttonVideoGalleryOk);
		VidStationTest.back(gallery, request[0], picker);
		Activity trim = VidStationTest.child(gallery, request);
		assertEquals(VideoView_TrimActivity.class, trim.getClass());
		((ShadowVideoView) Shadow.extract(trim.findViewById(R.id.videoview))).setDuration(3000);
		// Lets the trim screen take up the 3-second duration set just above, matching the clip,
		// before Save is pressed.
		AppTest.idle(600);
		click(trim, R.id.btnSave);
		VidStationTest.back(gallery, request[0], trim);
		// Two live rows means the new clip has joined old.mp4.
		waitFor(() -> files("canvas5000") == 2);
		// The new row is the one not named old.mp4; its name keeps the start of the picked file's
		// name.
		String name = query("SELECT FileName FROM CanvasFiles WHERE CanvasId='canvas5000' AND FileName<>'old.mp4'").getString(0);
		assertTrue(name, name.startsWith("new"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/" + name).exists());
		waitFor(() -> ((android.widget.AdapterView<?>) gallery.findViewById(R.id.gridViewCanvasGallery)).getAdapter().getCount() == 2);

		// the details of a vid station, from the "All" list
		album = album(dashboard);
		// tv_all_canvas switches the reopened list to all vid stations.
		click(album, R.id.tv_all_canvas);
		android.support.v4.app.FragmentManager fm = ((AllVideoAlbumActivity) album).getSupportFragmentManager();
		// Waits until the fragment tagged Others has no view, so the grid read next is not the
		// Others tab's.
		waitFor(() -> fm.findFragmentByTag("Others") == null || fm.findFragmentByTag("Others").getView() == null);
		android.widget.GridView grid = album.findViewById(R.id.gridview_LyfeletCanvases);
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals("Trip", ((TextView) grid.getChildAt(0).findViewById(R.id.albumText)).getText().toString().trim());
		// A long click opens the item menu, and ll_detail opens the details dialog from it.
		grid.getChildAt(0).performLongClick();
		choose(R.id.ll_detail);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("VidStation", ((TextView) d.findViewById(R.id.dialog_Type)).getText().toString());
		assertEquals("Trip", ((TextView) d.findViewById(R.id.dialog_Name)).getText().toString().trim());
		// The created date shown is the stored created value passed through
		// Time.convertDateToStringForDialog.
		assertEquals(Time.convertDateToStringForDialog(1000000000000L),
				((TextView) d.findViewById(R.id.dialog_CreatedDate)).getText().toString());
	}

	@Test
	public void removesSomeoneElsesVideoFromASharedVidStation() throws Exception {
		AppTest.server();
		String me = AppTest.register("vid-shared@example.com", "Secret#1");
		String friend = AppTest.register("vid-shared-friend@example.com", "Secret#1");
		// Both vid stations belong to the friend, and each gets one video on the web service; clip
		// is the one in Picnic.
		String party = onServer(friend, "Party"), picnic = onServer(friend, "Picnic");
		videoOnServer(friend, party);
		String clip = videoOnServer(friend, picnic);
		// The whole vid station "Party" and, on its own, the video of "Picnic" are shared with me.
		call("ShareCanvas", "CanvasId", party, "strUserAccountIds", me, "UserId", friend);
		call("ShareCanvasContent", "CanvasId", picnic, "CanvasContentId", clip, "strUserAccountIds", me);
		AppTest.acceptShares(me);
		// After the shares are accepted and synced, both vid stations appear in this user's list.
		SyncTest.synced("vid-shared@example.com");

		Activity album = album(SyncTest.dashboard);
		titled(album, "Party").performClick();
		Activity gallery = open(album, AllVideoLibraryGalleryActivity.class);
		// adding to a shared vid station: the web service is asked; a view-only share may not add
		click(gallery, R.id.buttonAddToCanas);
		// The answer comes from the web service, so the test waits for the alert's message instead
		// of reading it at once.
		waitFor(() -> "You do not have permission to add video.".equals(alert()));
		// a video that came with the shared vid station stays
		item(gallery, R.id.gridViewCanvasGallery, 0).performLongClick();
		choose(R.id.ll_delete);
		// This refusal is a toast, shown at once without any dialog.
		assertEquals("You do not have permission to remove this video.", toast());

		// one shared with me on its own is removed for me; its owner keeps it
		album = album(SyncTest.dashboard);
		titled(album, "Picnic").performClick();
		gallery = open(album, AllVideoLibraryGalleryActivity.class);
		item(gallery, R.id.gridViewCanvasGallery, 0).performLongClick();
		choose(R.id.ll_delete);
		// A video shared on its own asks for confirmation before it is removed.
		assertEquals("Are you sure you want to remove this shared Video?", alert());
		confirm();
		waitFor(() -> "Video removed successfully.".equals(toast()));
		// The local row is gone entirely rather than flagged deleted, so the count is taken
		// without an IsDeleted filter.
		assertEquals(0, query("SELECT * FROM CanvasFiles WHERE CanvasFileId=?", clip).getCount());
		assertFalse(call("GetAllCanvasContentByCanvasId", "UserId", me, "CanvasId", picnic).toString().contains(clip));
		// The web service still lists the video for its owner, but no longer for this user.
		assertTrue(call("GetAllCanvasContentByCanvasId", "UserId", friend, "CanvasId", picnic).toString().contains(clip));
	}

	@Test
	public void movesSyncedAndLocalVideosToAnotherVidStation() throws Exception {
		Activity dashboard = AppTest.newUser("vid-move@example.com");
		String me = new SessionManager(dashboard).getUserId();
		// Spring and Autumn exist on the web service, and leaf is Spring's one server video.
		String spring = onServer(me, "Spring"), autumn = onServer(me, "Autumn");
		String leaf = videoOnServer(me, spring);
		// Spring holds two local videos: leaf, known to the web service, and file1400000000123,
		// which is only local. Autumn holds none.
		synced(me, spring, "Spring", false, 3000000000000L, leaf, me, "file1400000000123", me);
		synced(me, autumn, "Autumn", false, 2000000000000L);
		// Draft's id is never sent to the web service.
		synced(me, "canvas1400000000999", "Draft", false, 1000000000000L);

		Activity album = album(dashboard);
		titled(album, "Spring").performClick();
		Activity gallery = open(album, AllVideoLibraryGalleryActivity.class);
		// Waits until both videos are shown before the selection starts.
		item(gallery, R.id.gridViewCanvasGallery, 1);
		item(gallery, R.id.gridViewCanvasGallery, 0).performLongClick();
		// Long-clicking the first video and choosing move selects it; clicking the second adds it,
		// which gives 2 selected.
		choose(R.id.ll_move);
		item(gallery, R.id.gridViewCanvasGallery, 1).performClick();
		TextView title = gallery.getActionBar().getCustomView().findViewById(R.id.textviewImageviewTitle);
		assertEquals("2 selected", title.getText().toString());
		// The move button opens the vid station list as the chooser of the target.
		click(gallery, R.id.btnMove);
		album = open(gallery, AllVideoAlbumActivity.class);

		// a vid station not on the web service yet cannot take synced videos
		titled(album, "Draft").performClick();
		// Choosing Draft is refused at once with a toast, and nothing moves.
		assertEquals("Can't move videos here, vid station is not sync yet.", toast());
		titled(album, "Autumn").performClick();
		waitFor(() -> "Videos moved successfully.".equals(toast()));
		// Both videos, the synced one and the local one, now count under Autumn and none under
		// Spring; on the web service, leaf is listed under Autumn.
		assertEquals(2, files(autumn));
		assertEquals(0, files(spring));
		assertTrue(call("GetAllCanvasContentByCanvasId", "UserId", me, "CanvasId", autumn).toString().contains(leaf));
		// After the move the list starts the target's gallery, and open waits for it.
		open(album, AllVideoLibraryGalleryActivity.class);
	}

	@Test
	public void sharesAVidStationAndASyncedVideo() throws Exception {
		Activity dashboard = AppTest.newUser("vid-share@example.com");
		String me = new SessionManager(dashboard).getUserId();
		// Fay becomes the user's friend through ShareTest.friend, so she can appear in the share
		// picker.
		String fay = ShareTest.friend(me, "Fay", "vid-share-fay@example.com");
		String clips = onServer(me, "Clips");
		String clip = videoOnServer(me, clips);
		// Clips holds clip, known to the web service, and file1400000000456, which is only local;
		// Draft is only local.
		synced(me, clips, "Clips", false, 2000000000000L, clip, me, "file1400000000456", me);
		synced(me, "canvas1400000000888", "Draft", false, 1000000000000L);

		Activity album = album(dashboard);
		titled(album, "Draft").performLongClick();
		choose(R.id.ll_share);
		// Draft is refused before any dialog appears.
		assertEquals("Please wait a while, vid station is not sync yet.", toast());
		titled(album, "Clips").performLongClick();
		choose(R.id.ll_share);
		// After the confirmation the list starts the friend picker, with type vidstation and the
		// vid station's id as extras.
		confirm();
		Intent share = shadowOf(album).getNextStartedActivity();
		assertEquals(MyFriendListFragment.class.getName(), share.getComponent().getClassName());
		assertEquals("vidstation", share.getStringExtra("type"));
		assertEquals(clips, share.getStringExtra("id"));
		Activity picker = AppTest.launch(MyFriendListFragment.class, share);
		// Waits for the friend list to load before Fay's row is chosen and shared.
		waitFor(() -> ShareTest.row(picker, "Fay Lee") != null);
		ShareTest.row(picker, "Fay Lee").performClick();
		ShareTest.share(picker);
		// The web service now lists Fay among those the vid station is shared with.
		assertTrue(ShareTest.has(ShareTest.shared("GetFriendListBySharedCanvas", "UserAccountId", me, "CanvasId", clips), fay, null));

		titled(album, "Clips").performClick();
		Activity gallery = open(album, AllVideoLibraryGalleryActivity.class);
		item(gallery, R.id.gridViewCanvasGallery, 1).performLongClick();
		choose(R.id.ll_share);
		// Position 1 is the local-only file, so sharing it is refused with a toast.
		assertEquals("Please wait a while, video is not sync yet.", toast());
		item(gallery, R.id.gridViewCanvasGallery, 0).performLongClick();
		choose(R.id.ll_share);
		confirm();
		// After confirming, the dialog's choice with this id starts the friend picker for the
		// single video.
		choose(R.id.ivLyfeBucket);
		share = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MyFriendListFragment.class.getName(), share.getComponent().getClassName());
		assertEquals("canvascontent", share.getStringExtra("type"));
		assertEquals(clip, share.getStringExtra("id"));
		// The default passed is true, so the assertion holds only if isCanvas is present and set
		// to false.
		assertFalse(share.getBooleanExtra("isCanvas", true));
	}
}
