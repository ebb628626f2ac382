/*
 * Tests sharing from three screens: a note preview, a canvas photo gallery and a video gallery.
 * Each test creates the item on the server through AppTest.call and inserts two local rows for it.
 * The rows share a file and differ only in id and time. The test registers fake apps that accept
 * ACTION_SEND with the Robolectric package manager, opens the screen and long-presses an item to
 * reach the share sheet. It then checks which intent each share button starts. The helpers depend
 * on Robolectric's global "latest dialog" and "latest toast", so every step reads them right after
 * the action that produces them. installSender must run before the tap whose lookup it should
 * change.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.IntFunction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a note's image, a canvas photo or a vid station's video to Facebook, Google+, Twitter and other apps. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

	/**
	 * The app writes its shared copy of an image to this path on external storage. Tests compare
	 * this file's length with the source image and expect its Uri in EXTRA_STREAM.
	 */
	static File staged() {
		return new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");
	}

	/** An app on the device that takes ACTION_SEND of images. */
	static void installSender(String pkg, String activity) {
		ComponentName c = new ComponentName(pkg, activity);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(AppTest.app().getPackageManager()).installPackage(info);
		shadowOf(AppTest.app().getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		// Implicit activity intents only reach activities whose filter declares CATEGORY_DEFAULT,
		// so without it the sender would be invisible.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			f.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// addDataType declares a checked exception; with a literal type it cannot fire, so it
			// is rethrown unchecked.
			throw new RuntimeException(e);
		}
		shadowOf(AppTest.app().getPackageManager()).addIntentFilterForActivity(c, f);
	}

	/**
	 * Inserts an owned, undeleted image row into NoteContent, with the given time as both created
	 * and updated time. The row sets no IsSync column, so two rows made here differ only in id,
	 * file and time.
	 */
	static void addContent(SQLiteDatabase db, String owner, String noteId, String id, String file, long time) {
		ContentValues v = new ContentValues();
		v.put("NoteContentId", id);
		v.put("OwnerId", owner);
		v.put("NoteId", noteId);
		v.put("Filename", file);
		v.put("Filetype", "image");
		v.put("Title", "");
		v.put("Desc", "");
		v.put("IsShared", "false");
		v.put("IsOwnerItem", "true");
		v.put("IsDeleted", "false");
		v.put("CreatedDatetime", time);
		v.put("LastUpdatedDatetime", time);
		db.insert("NoteContent", null, v);
	}

	/**
	 * Depth-first walk that adds v itself if it matches, then keeps descending, so nested matches
	 * are all collected in tree order.
	 */
	static void collect(View v, int id, List<View> out) {
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** Long-press each image, Share: the unsynced one is refused, the synced one opens the share sheet. */
	static Dialog shareSheet(Activity preview) {
		List<View> images = new ArrayList<>();
		collect(preview.findViewById(R.id.asset_grid), R.id.albumPicture, images);
		// The grid must show exactly the two NoteContent rows the test inserted.
		assertEquals(2, images.size());
		Dialog sheet = null;
		for (View image : images) {
			// Clearing the toast first keeps a refusal from the previous image from being read as
			// a refusal of this one.
			ShadowToast.reset();
			image.performLongClick();
			// The latest dialog is the long-press menu; ll_share is its share entry.
			ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
			if (ShadowToast.getTextOfLatestToast() != null) {
				assertEquals("Please wait a while, image is not sync yet.", ShadowToast.getTextOfLatestToast());
				continue;
			}
			// When no toast appeared, the share was accepted and a confirmation AlertDialog is up;
			// its positive button leads to the sheet.
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling lets the app finish its work and show the sheet before it is picked up as the
			// latest dialog.
			AppTest.idle(20);
			sheet = ShadowDialog.getLatestDialog();
		}
		// The sheet of the last accepted image, or null if both were refused; this loop does not
		// check that exactly one was refused.
		return sheet;
	}

	@Test
	public void sharesANoteImageToEachService() throws Exception {
		Activity dashboard = AppTest.newUser("share1@example.com");
		SessionManager s = new SessionManager(dashboard);
		String uid = s.getUserId();
		File image = ProfileTest.jpeg(dashboard.getFilesDir(), "beach.jpg");
		String book = call("AddBookInformation", "UserAccountId", uid, "MyBookName", "Trips").getString("MyBookId");
		String note = call("AddNoteInformation", "UserAccountId", uid, "MyBookId", book, "NoteName", "Sea").getString("NoteId");
		// The image goes up base64-encoded with its byte size; the returned NoteContentId is used
		// for one of the two local rows.
		String content = call("AddNoteContent", "UserAccountId", uid, "NoteId", note, "ContentUrl",
				Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())), "FileName", "beach",
				"FileExtention", "jpg", "origFileSize", "" + image.length()).getString("NoteContentId");
		// the note as a sync leaves it, with one image still to upload
		SQLiteDatabase db = new DatabaseHandler(dashboard).getWritableDatabase();
		// One row carries the server's content id, the other an id the server never issued; both
		// name beach.jpg, and the preview refuses one of them.
		addContent(db, uid, note, content, "beach.jpg", 1500000000000L);
		addContent(db, uid, note, "note1600000000000", "beach.jpg", 1600000000000L);
		db.close();
		// The preview opens whichever note the session names as current.
		s.saveCurrentNoteId(note);
		installSender("com.android.email", "com.android.email.Compose");
		installSender("com.example.notes", "com.example.notes.Send");
		Activity preview = AppTest.launch(NotePreviewActivity.class);
		// Polls until the grid has built at least one image view.
		waitFor(() -> preview.findViewById(R.id.albumPicture) != null);

		// other apps: a chooser on e-mail, with the other senders but not Twitter/Facebook/Google+
		shareSheet(preview).findViewById(R.id.ivOther).performClick();
		// "Other" copies the image to the staged path first; equal lengths show the whole file was
		// copied.
		assertEquals(image.length(), staged().length());
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email app is the chooser's main target, so the notes app is the only other installed
		// sender and appears once in EXTRA_INITIAL_INTENTS as a LabeledIntent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.email", mail.getPackage());
		assertEquals(Uri.fromFile(staged()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, others.length);
		assertEquals("com.example.notes", ((LabeledIntent) others[0]).getSourcePackage());

		// without a Twitter app, the OAuth login, which cannot reach Twitter here; with one, that app
		shareSheet(preview).findViewById(R.id.ivTwitter).performClick();
		// Idling 100 gives the login attempt time to start something; null shows nothing was
		// started.
		AppTest.idle(100);
		assertNull(shadowOf(preview).getNextStartedActivity());
		installSender("com.twitter.android", "com.twitter.android.ComposerActivity");
		// Every share re-runs the long-press flow to get a fresh sheet. With the Twitter package
		// now installed, the same button starts its composer directly.
		shareSheet(preview).findViewById(R.id.ivTwitter).performClick();
		Intent tweet = shadowOf(preview).getNextStartedActivity();
		assertEquals("com.twitter.android.ComposerActivity", tweet.getComponent().getClassName());
		assertEquals(Uri.fromFile(staged()), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

		// no Facebook app: the URL from the server, then the SDK's own login (web dialog)
		shareSheet(preview).findViewById(R.id.ivFacebook).performClick();
		// Facebook's login is started for a result, so it is looked for in that queue, not in
		// plain started activities.
		facebookLogin(preview);

		// no Google Play services here: its own error dialog; the sign-in after the URL comes finds nothing to resolve
		shareSheet(preview).findViewById(R.id.ivGooglePlus).performClick();
		// Both the progress dialog and the Play services error dialog must be on screen at once.
		waitFor(() -> shown("Loading...") && shown("Google Play services"));
	}

	/**
	 * Every value, including the three times, is stored as a string; the times are all "1".
	 */
	static void addCanvasFile(SQLiteDatabase db, String owner, String canvas, String id, String file, String type) {
		ContentValues v = new ContentValues();
		for (String[] kv : new String[][] { { "CanvasFileId", id }, { "OwnerId", owner }, { "CanvasId", canvas },
				{ "FileName", file }, { "FileType", type }, { "Title", "" }, { "IsShared", "false" },
				{ "IsDeleted", "false" }, { "CreatedDatetime", "1" }, { "LastUpdatedDatetime", "1" },
				{ "ContentUpdatedTime", "1" } })
			v.put(kv[0], kv[1]);
		db.insert("CanvasFiles", null, v);
	}

	/** Long-press a gallery item, Share; the share sheet, or null when the app refuses (with its toast). */
	static Dialog sheetOf(View item) {
		// Same steps as one pass of shareSheet, except that a refusal returns null and leaves the
		// toast for the caller to check.
		ShadowToast.reset();
		item.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
		if (ShadowToast.getTextOfLatestToast() != null)
			return null;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(20);
		return ShadowDialog.getLatestDialog();
	}

	/** Of two gallery items, the one the app shares; the other is not synced yet and is refused. */
	static View synced(IntFunction<View> items, String refusal) {
		// Walks items 0 and 1. Each refused item must show the given toast. A second accepted item
		// fails the assertNull, so at most one is returned; null means both were refused.
		View synced = null;
		for (int i = 0; i < 2; i++) {
			View item = items.apply(i);
			if (sheetOf(item) == null) {
				assertEquals(refusal, ShadowToast.getTextOfLatestToast());
			} else {
				assertNull(synced);
				synced = item;
			}
		}
		return synced;
	}

	static void facebookLogin(Activity from) {
		waitFor(() -> {
			// Each poll takes the next entry off Robolectric's started-for-result queue, so
			// non-matching entries started earlier are dropped until the login activity shows up.
			ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
			return started != null && started.intent.getComponent() != null
					&& "com.facebook.LoginActivity".equals(started.intent.getComponent().getClassName());
		});
	}

	/** A dialog on screen says text: Play services' error dialog, or the progress shown while signing in. */
	static boolean shown(String text) {
		// Only AlertDialogs are checked. String.valueOf turns a null message into "null", so a
		// dialog without a message never matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
				return true;
		return false;
	}

	@Test
	public void sharesACanvasPhotoToEachService() throws Exception {
		Activity dashboard = AppTest.newUser("share3@example.com");
		String me = new SessionManager(dashboard).getUserId();
		String canvas = CanvasTest.onServer(me, "Trip");
		String photo = CanvasTest.photoOnServer(me, canvas);
		// CanvasTest.synced is given the canvas's id and title with false. The canvas is local, so
		// the album below can show its "Trip" card.
		CanvasTest.synced(me, canvas, "Trip", false);
		File image = ProfileTest.jpeg(dashboard.getFilesDir(), "lake.jpg");
		SQLiteDatabase db = new DatabaseHandler(dashboard).getWritableDatabase();
		// As in the note test, one file row has the server's photo id and the other an id the
		// server never issued.
		addCanvasFile(db, me, canvas, photo, "lake.jpg", "image");
		addCanvasFile(db, me, canvas, "file1600000000000", "lake.jpg", "image");
		db.close();
		installSender("com.android.email", "com.android.email.Compose");
		Activity album = CanvasTest.album();
		CanvasTest.card(album, "Trip").performClick();
		// Tapping the card opens the gallery activity, which AppTest.next returns.
		Activity gallery = AppTest.next(album);
		CanvasTest.item(gallery, R.id.gridImagesGallery, 1);
		// Two grid items exist, and synced picks the one the gallery will share.
		View synced = synced(i -> CanvasTest.item(gallery, R.id.gridImagesGallery, i), "Please wait a while, image is not sync yet.");

		// other apps: a chooser on e-mail with the staged copy
		sheetOf(synced).findViewById(R.id.ivOther).performClick();
		assertEquals(image.length(), staged().length());
		// The chooser itself is not checked here; only its wrapped EXTRA_INTENT is.
		Intent mail = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.email", mail.getPackage());
		assertEquals(Uri.fromFile(staged()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Twitter: the OAuth login cannot reach Twitter here; with a Twitter app, that app
		sheetOf(synced).findViewById(R.id.ivTwitter).performClick();
		AppTest.idle(100);
		// No Twitter app is installed yet, so after idling nothing has been started.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		installSender("com.twitter.android", "com.twitter.android.ComposerActivity");
		sheetOf(synced).findViewById(R.id.ivTwitter).performClick();
		Intent tweet = shadowOf(gallery).getNextStartedActivity();
		assertEquals("com.twitter.android.ComposerActivity", tweet.getComponent().getClassName());
		assertEquals(Uri.fromFile(staged()), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

		// Facebook: the photo's URL from the server, then the SDK's own login
		sheetOf(synced).findViewById(R.id.ivFacebook).performClick();
		facebookLogin(gallery);

		// Google+: no Play services here: its error dialog; the sign-in after the URL comes finds nothing to resolve
		sheetOf(synced).findViewById(R.id.ivGooglePlus).performClick();
		waitFor(() -> shown("Loading...") && shown("Google Play services"));

		// the browser's callback comes back to this screen; the token exchange fails and no one is logged in
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("oauth://lyfebucket_canvas?oauth_verifier=v"));
		// The manifest must route this URI to the canvas gallery; resolveActivity proves the
		// filter matches.
		assertEquals(AllImageCanvasGalleryActivity.class.getName(),
				AppTest.app().getPackageManager().resolveActivity(back, 0).activityInfo.name);
		// The intent is launched with an explicit class, so the gallery handles the callback in
		// onCreate.
		AppTest.launch(AllImageCanvasGalleryActivity.class, back.setClass(AppTest.app(), AllImageCanvasGalleryActivity.class));
		// The token exchange cannot succeed, so the session flag stays false; false is also the
		// default if the key was never written.
		assertFalse(AppTest.app().getSharedPreferences("MyPref", 0).getBoolean("isTwitterLogedIn", false));
	}

	@Test
	public void sharesAVidStationVideoToEachService() throws Exception {
		Activity dashboard = AppTest.newUser("share2@example.com");
		SessionManager s = new SessionManager(dashboard);
		String me = s.getUserId();
		// ContentTypeId "2" makes the canvas a vid station.
		String station = call("AddCanvasInformation", "ContentTypeId", "2", "CanvasTitle", "Trips", "Permission", "rw",
				"CreateDate", "", "UpdateDate", "", "UserAccountId", me).getString("CanvasId");
		String clip = call("AddCanvasContent", "UserAccountId", me, "CanvasId", station, "ContentTypeId", "2",
				"Permission", "rw", "CanvasUrl", "aGVsbG8=", "CanvasImageName", "trip", "CanvasImagesExtention", "mp4",
				"CanvasCaption", "").getString("CanvasContentId");
		// The video is written to external storage under LyfeBucketVideos as 2048 zero bytes. The
		// gallery looks for it by the name trip.mp4.
		File video = new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/trip.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[2048]);
		SQLiteDatabase db = new DatabaseHandler(dashboard).getWritableDatabase();
		addCanvasFile(db, me, station, clip, "trip.mp4", "video");
		addCanvasFile(db, me, station, "file1600000000000", "trip.mp4", "video");
		db.close();
		// The gallery shows files of whichever canvas the session names as current.
		s.saveCurrentCanvasId(station);
		Activity gallery = AppTest.launch(AllVideoLibraryGalleryActivity.class,
				new Intent(dashboard, AllVideoLibraryGalleryActivity.class).putExtra("iscanvas", true).putExtra("bookname", "Trips"));
		GridView grid = (GridView) gallery.findViewById(R.id.gridViewCanvasGallery);
		// Items come from the adapter, so the test waits until it holds both file rows.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// getView with a null convertView builds a fresh view for each index, and a long-press on
		// it reaches the adapter's handlers.
		View item = synced(i -> grid.getAdapter().getView(i, null, grid), "Please wait a while, video is not sync yet.");
		Dialog sheet = sheetOf(item);
		// Videos get no Twitter row on the sheet.
		assertEquals(View.GONE, sheet.findViewById(R.id.llTwitter).getVisibility());
		sheet.findViewById(R.id.ivOther).performClick();
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
		assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

		sheetOf(item).findViewById(R.id.ivFacebook).performClick();
		facebookLogin(gallery);
		sheetOf(item).findViewById(R.id.ivGooglePlus).performClick();
		waitFor(() -> shown("Loading...") && shown("Google Play services"));
	}
}
