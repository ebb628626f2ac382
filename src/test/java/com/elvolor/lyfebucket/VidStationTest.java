/*
 * Robolectric tests of creating, trimming, opening, editing and deleting vid stations, plus
 * helpers that other test classes import. mp4 writes small real MP4 files, and Media with inStore
 * answers the media store's queries from fixed rows. vidStation writes a local vid station with
 * its files. Robolectric records started screens instead of running them, so child, open and back
 * launch those screens by hand and return their results. The order is child or open, then act on
 * the screen, then back. query reads the app's local database with the cursor already on its first
 * row.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.idle;
import static com.elvolor.lyfebucket.AppTest.next;
import static com.elvolor.lyfebucket.AppTest.type;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import com.elvolor.gallerychooser.VideoLibraryActivity;
import com.elvolor.lyfebucket.helpscreen.VidStationHelpScreenActivity;
import com.elvolor.rangebar.RangeBar;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VidStationTest {

	/** A small real MP4 (one timed-text track, one sample a second) in the public storage. */
	static File mp4(String name, int seconds) throws Exception {
		// Line i spans i to i+1 seconds, so seconds = 4 makes four one-second samples covering 0
		// to 4000 ms; samples() counts them after a trim.
		TextTrackImpl track = new TextTrackImpl();
		track.getTrackMetaData().setLanguage("eng");
		for (int i = 0; i < seconds; i++) {
			track.getSubs().add(new TextTrackImpl.Line(i * 1000, i * 1000 + 1000, "s" + i));
		}
		Movie movie = new Movie();
		movie.addTrack(track);
		// Files are made under DCIM in external storage; callers that need them in the app's video
		// folder rename them there.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The built movie's boxes are written straight to the file's channel, and the stream
			// closes when the try block ends.
			new DefaultMp4Builder().build(movie).getBox(out.getChannel());
		}
		return file;
	}

	static int samples(String path) throws Exception {
		try (FileInputStream in = new FileInputStream(path)) {
			// Counts only the first track's samples, the one track mp4 writes.
			return MovieCreator.build(in.getChannel()).getTracks().get(0).getSamples().size();
		}
	}

	/**
	 * Robolectric's stand-in for the media store: rows kept per content URI, answered in the projection asked for,
	 * and its part in starting a camera: scanning the output file.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Rows are kept per exact URI, so a query on any other URI gets an empty cursor; inStore
		 * replaces a URI's rows.
		 */
		static final Map<Uri, List<Map<String, Object>>> ROWS = new HashMap<>();

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable("out", Uri.parse("content://media/external/video/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// selection, args and order are ignored, so every row stored for the URI is returned.
			List<Map<String, Object>> rows = ROWS.getOrDefault(uri, new ArrayList<>());
			// Columns are the projection unless it is missing or starts with *. Otherwise they are
			// the first row's keys in insertion order, or just _id when there are no rows. For
			// example, projection {_data} gives one column, while no projection over inStore rows
			// gives _id, _data, _display_name, title, _size and duration.
			String[] columns = projection != null && !"*".equals(projection[0]) ? projection : rows.isEmpty() ? new String[] {"_id"} : rows.get(0).keySet().toArray(new String[0]);
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Map<String, Object> row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// A column a row lacks is filled with null.
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not kept: insert returns null, and delete and update report no rows
			// changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The media store's table at uri holds these files. */
	static void inStore(Uri uri, File... files) {
		// Registers the provider under the media authority, so queries the app makes through the
		// media store reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < files.length; i++) {
			Map<String, Object> row = new LinkedHashMap<>();
			// Ids start at 1 in argument order. Every row claims 2000 ms whatever the file's real
			// length, and _size is stored as a string.
			row.put("_id", i + 1);
			row.put("_data", files[i].getPath());
			row.put("_display_name", files[i].getName());
			row.put("title", files[i].getName());
			row.put("_size", String.valueOf(files[i].length()));
			row.put("duration", 2000);
			rows.add(row);
		}
		Media.ROWS.put(uri, rows);
	}

	/** Launches the screen that from started for a result; returns it with its request. */
	static Activity child(Activity from, IntentForResult[] request) {
		// The request is stored in the array while polling, since a lambda cannot assign a local;
		// the caller passes it on to back().
		waitFor(() -> (request[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		try {
			// The screen class is loaded from the intent's component name and launched with that
			// same intent.
			return AppTest.launch(Class.forName(request[0].intent.getComponent().getClassName()).asSubclass(Activity.class),
					request[0].intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for from to start a cls screen (passing over the ones it started before) and launches it. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		// Each poll takes one started intent off the queue, so non-matching ones are dropped and
		// later calls never see them.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(cls.getName()));
		return AppTest.launch(cls, started[0]);
	}

	/** Hands child's result back to from, as the system does when child finishes. */
	static void back(Activity from, IntentForResult request, Activity child) {
		// The result code and intent are final only once the child is finishing, so the wait comes
		// before they are read.
		waitFor(child::isFinishing);
		shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void pick(Activity picker, int position) {
		ListView list = picker.findViewById(R.id.gridViewMyLibrary);
		// Waits for the adapter and at least one visible row.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// Scrolls the wanted row to the top, so child view 0 is that row; for position 1, child 0
		// becomes row 1 and is clicked with position 1.
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() == position);
		list.performItemClick(list.getChildAt(0), position, position);
	}

	static void drag(View view, float fromX, float toX) {
		// All three events share one timestamp and the view's vertical middle, and the move jumps
		// from fromX to toX in one step.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
	}

	static Cursor query(String sql, String... args) {
		SQLiteDatabase db = new DatabaseHandler(AppTest.app()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		// Moved to the first row so callers can read it directly; getCount does not depend on the
		// position.
		c.moveToFirst();
		return c;
	}

	@Test
	public void createsAVidStationFromThePickedVideoTrimmedToTheChosenPart() throws Exception {
		Activity dashboard = AppTest.newUser("vid-create@example.com");
		File first = mp4("first.mp4", 4);
		File second = mp4("second clip.mp4", 4);
		inStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, first, second);
		click(dashboard, R.id.addVidstationDashboard);
		Activity album = next(dashboard);
		IntentForResult[] request = new IntentForResult[1];
		Activity picker = child(album, request);
		assertEquals(VideoLibraryActivity.class, picker.getClass());
		pick(picker, 0);
		pick(picker, 1);
		// VidStation is refused as a title; the rename test refuses VIDSTATION as well, so case
		// does not matter.
		type(picker, R.id.editText_noteContentTitle, "VidStation");
		click(picker, R.id.buttonVideoGalleryOk);
		assertEquals("You cannot use this title.", ShadowToast.getTextOfLatestToast());
		// The picker stays open after a refused title.
		assertFalse(picker.isFinishing());
		type(picker, R.id.editText_noteContentTitle, "Trip");
		click(picker, R.id.buttonVideoGalleryOk);
		// The result's first path is expected to be the second clip, the later of the two picks.
		assertEquals(second.getPath(), shadowOf(picker).getResultIntent().getStringArrayExtra("all_path")[0]);
		// back hands the picker's result to the album screen, which then starts the trim screen.
		back(album, request[0], picker);

		Activity trim = child(album, request);
		assertEquals(VideoView_TrimActivity.class, trim.getClass());
		((ShadowVideoView) Shadow.extract(trim.findViewById(R.id.videoview))).setDuration(4000);
		// The trim screen has the 4-second duration set just above, matching the clip.
		RangeBar bar = trim.findViewById(R.id.rangebar1);
		waitFor(() -> bar.getWidth() > 0);
		// The thumbs are taken to sit 12 dp inside the padding at each end, which is 12 px at
		// density 1; length is the track between them.
		float left = bar.getPaddingLeft() + 12 * bar.getResources().getDisplayMetrics().density;
		float length = bar.getWidth() - 2 * left;
		// Moving the left thumb to 26% and the right to 76% of a 4-second clip marks about 1.04 s
		// to 3.04 s. This is expected to leave two of the four one-second samples.
		drag(bar, left, left + length * 0.26f);
		drag(bar, left + length, left + length * 0.76f);
		click(trim, R.id.btnSave);
		back(album, request[0], trim);

		Activity gallery = open(album, AllVideoLibraryGalleryActivity.class);
		Cursor c = query("SELECT c.CanvasTitle, f.FileName FROM Canvases c JOIN CanvasFiles f ON f.CanvasId = c.CanvasId");
		assertEquals(1, c.getCount());
		assertEquals("Trip", c.getString(0));
		File saved = new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/" + c.getString(1));
		// The saved name may keep the picked file's space or turn it into a hyphen, and both are
		// accepted.
		assertTrue(c.getString(1), c.getString(1).startsWith("second clip") || c.getString(1).startsWith("second-clip"));
		assertEquals(2, samples(saved.getPath()));
		AdapterView<?> grid = gallery.findViewById(R.id.gridViewCanvasGallery);
		// The gallery opened for the new vid station shows its one video.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
	}

	@Test
	public void marksTheEndOfALongVideoAndFinishesATrimAfterTheUserComesBack() throws Exception {
		AppTest.newUser("vid-trim@example.com");
		File clip = mp4("clip.mp4", 4);
		// setup runs the trim screen through create, start and resume, with the clip's path as
		// videoPath.
		org.robolectric.android.controller.ActivityController<VideoView_TrimActivity> c = Robolectric.buildActivity(
				VideoView_TrimActivity.class, new Intent(AppTest.app(), VideoView_TrimActivity.class).putExtra("videoPath", clip.getPath())).setup();
		Activity trim = c.get();
		ShadowVideoView video = Shadow.extract(trim.findViewById(R.id.videoview));
		RangeBar bar = trim.findViewById(R.id.rangebar1);
		// Thumb positions need the bar to be laid out with a width.
		waitFor(() -> bar.getWidth() > 0);
		float left = bar.getPaddingLeft() + 12 * bar.getResources().getDisplayMetrics().density;
		float length = bar.getWidth() - 2 * left;
		// on an hour-long video the end mark at three quarters and a bit is some 46 minutes in
		video.setDuration(60 * 60 * 1000);
		// Dragging the right thumb to 76% of one hour gives 0.76 × 60 = 45.6 minutes, so 45 or 46
		// minutes in mm:ss, depending on rounding.
		drag(bar, left + length, left + length * 0.76f);
		String end = ((TextView) trim.findViewById(R.id.end_time)).getText().toString();
		assertTrue(end, end.matches("4[5-6]:\\d\\d"));
		// the same marks on the 4-second clip; the user leaves while it is trimmed, and comes back
		video.setDuration(4000);
		drag(bar, left, left + length * 0.26f);
		click(trim, R.id.btnSave);
		// Saving starts the trim; pausing and stopping, then restarting and resuming, stands for
		// the user leaving and coming back while it runs.
		c.pause().stop();
		c.restart().resume();
		// The screen finishes once the trim is done, with the new file's path as videoPath.
		waitFor(trim::isFinishing);
		assertTrue(new File(shadowOf(trim).getResultIntent().getStringExtra("videoPath")).exists());
	}

	/** A vid station of the user's own, as the app keeps it, with one video file per name. */
	static void vidStation(Activity activity, String id, String title, long created, String... names) throws Exception {
		// The rows are local-only, with IsSync false. Each name gets a 2-second clip moved into
		// the app's video folder under that name. File ids are file plus the vid station id plus
		// the index, so the first file of canvas1000 is filecanvas10000.
		SQLiteDatabase db = new DatabaseHandler(activity).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CanvasId", id);
		cv.put("CanvasTitle", title);
		cv.put("CanvasCoverImage", "");
		cv.put("IsSync", "false");
		cv.put("IsShared", "false");
		cv.put("UserId", new SessionManager(activity).getUserId());
		cv.put("IsDeleted", "false");
		cv.put("CreatedDatetime", created);
		cv.put("LastUpdatedDatetime", created);
		cv.put("Permission", "2");
		db.insert("Canvases", null, cv);
		for (int i = 0; i < names.length; i++) {
			File file = mp4(names[i], 2);
			File kept = new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/" + names[i]);
			kept.getParentFile().mkdirs();
			file.renameTo(kept);
			cv = new ContentValues();
			cv.put("CanvasFileId", "file" + id + i);
			cv.put("CanvasId", id);
			cv.put("IsSync", "false");
			cv.put("FileName", names[i]);
			cv.put("FileType", "video");
			cv.put("IsDeleted", "false");
			cv.put("IsShared", "false");
			cv.put("CreatedDatetime", created);
			cv.put("LastUpdatedDatetime", created);
			cv.put("ContentUpdatedTime", created);
			cv.put("Title", "");
			cv.put("Permission", "rw");
			db.insert("CanvasFiles", null, cv);
		}
		db.close();
	}

	static View item(Activity activity, int gridId, int position) {
		AdapterView<?> grid = activity.findViewById(gridId);
		// Waits until the child at that index exists; the index counts shown children, which
		// matches the adapter position while the grid is scrolled to its top.
		waitFor(() -> grid != null && grid.getAdapter() != null && grid.getChildCount() > position);
		return grid.getChildAt(position);
	}

	static void choose(int id) {
		// performClick returns false when the view has no listener, which fails the test; idle
		// then lets the click's work run.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
		idle(100);
	}

	@Test
	public void opensAVidStationAndPlaysCaptionsAndDeletesItsVideos() throws Exception {
		Activity dashboard = AppTest.newUser("vid-open@example.com");
		vidStation(dashboard, "canvas1000", "Trip", 1000000000000L, "a.mp4", "b.mp4");
		click(dashboard, R.id.llVidstationMain);
		Activity album = next(dashboard);
		assertEquals(AllVideoAlbumActivity.class, album.getClass());
		// Without the NeverShow entry the help screen is started first.
		assertEquals(VidStationHelpScreenActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
		// the Lyfelet tab lists the user's lyfelets that hold videos, with their counts.
		SQLiteDatabase db = new DatabaseHandler(album).getWritableDatabase();
		// One lyfelet with two video note contents is written straight to the database, so the
		// Lyfelet tab should count 2.
		db.execSQL("INSERT INTO BookInformation (BookId, Name, UserId, IsDeleted, CreatedDatetime, LastUpdatedDatetime)"
				+ " VALUES ('book1', 'Diary', ?, 'false', 1000, 1000)", new String[] { new SessionManager(album).getUserId() });
		for (String name : new String[] { "c.mp4", "d.mp4" }) {
			db.execSQL("INSERT INTO NoteContent (NoteContentId, BookId, NoteId, Filetype, Filename, IsDeleted)"
					+ " VALUES (?, 'book1', 'note1', 'video', ?, 'false')", new String[] { name, name });
		}
		db.close();
		click(album, R.id.tv_lyfelet_canvas);
		idle(300);
		assertEquals("2", ((TextView) CanvasTest.card(album, "Diary").findViewById(R.id.albumTextCount)).getText().toString());
		click(album, R.id.tv_other_canvas);
		idle(300);
		// The Others tab lists Trip, the user's own vid station, first.
		assertTrue(item(album, R.id.gridview_LyfeletCanvases, 0).performClick());
		Activity gallery = open(album, AllVideoLibraryGalleryActivity.class);
		AdapterView<?> grid = gallery.findViewById(R.id.gridViewCanvasGallery);
		item(gallery, R.id.gridViewCanvasGallery, 1);
		assertEquals(2, grid.getAdapter().getCount());

		assertTrue(item(gallery, R.id.gridViewCanvasGallery, 0).performClick());
		Intent play = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(play.getData().getPath().endsWith("LyfeBucketVideos/a.mp4"));

		assertTrue(item(gallery, R.id.gridViewCanvasGallery, 0).performLongClick());
		choose(R.id.ll_title);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_noteContentTitle)).setText("Beach");
		choose(R.id.btn_save);
		// The first item is a.mp4, whose row id is filecanvas10000.
		waitFor(() -> "Beach".equals(query("SELECT Title FROM CanvasFiles WHERE CanvasFileId='filecanvas10000'").getString(0)));

		assertTrue(item(gallery, R.id.gridViewCanvasGallery, 1).performLongClick());
		choose(R.id.ll_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the second item, b.mp4, shrinks the gallery to one; its row stays, flagged
		// deleted, while its file is removed from storage.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("true", query("SELECT IsDeleted FROM CanvasFiles WHERE CanvasFileId='filecanvas10001'").getString(0));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/LyfeBucketVideos/b.mp4").exists());
	}

	static View titled(Activity activity, String title) {
		// Matches titles among the shown cards, ignoring case, and waits until one matches; the
		// returned card is the first match.
		AdapterView<?> grid = activity.findViewById(R.id.gridview_LyfeletCanvases);
		View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (title.equalsIgnoreCase(((TextView) grid.getChildAt(i).findViewById(R.id.albumText)).getText().toString())) {
					// Stores the match; the comparison is always true here and only ends the wait.
					return (found[0] = grid.getChildAt(i)) != null;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void renamesAndDeletesAVidStationAndQuickAddsToTheUntitledOne() throws Exception {
		Activity dashboard = AppTest.newUser("vid-edit@example.com");
		// Marks the help screen as seen, as album() does in VidStationMoreTest.
		dashboard.getSharedPreferences("NeverShow", 0).edit().putString("allVideoAlbum", "allVideoAlbum").commit();
		vidStation(dashboard, "canvas2000", "Trip", 1000000000000L, "t.mp4");
		// canvas3000 is titled vidstation, the untitled vid station that the quick add fills.
		vidStation(dashboard, "canvas3000", "vidstation", 1100000000000L, "u.mp4");
		click(dashboard, R.id.llVidstationMain);
		Activity album = next(dashboard);

		assertTrue(titled(album, "Trip").performLongClick());
		choose(R.id.ll_edit);
		EditText title = ShadowDialog.getLatestDialog().findViewById(R.id.editText_noteContentTitle);
		// Differs from the refused title only in case and is still refused.
		title.setText("VIDSTATION");
		choose(R.id.btn_save);
		assertEquals("You cannot use this title.", ShadowToast.getTextOfLatestToast());
		title.setText("Road trip");
		choose(R.id.btn_save);
		assertEquals("Road trip", query("SELECT CanvasTitle FROM Canvases WHERE CanvasId='canvas2000'").getString(0));

		assertTrue(titled(album, "Road trip").performLongClick());
		choose(R.id.ll_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the files' rows go after the vid station's own row
		waitFor(() -> query("SELECT * FROM Canvases WHERE CanvasId='canvas2000'").getCount() == 0
				&& query("SELECT * FROM CanvasFiles WHERE CanvasId='canvas2000'").getCount() == 0);
		assertEquals(0, query("SELECT * FROM CanvasFiles WHERE CanvasId='canvas2000'").getCount());

		// A long click on the untitled vid station shows a toast instead of the menu.
		assertTrue(titled(album, "vidstation").performLongClick());
		assertEquals("You cannot perform any action for this vid station.", ShadowToast.getTextOfLatestToast());
		// The action bar's add button opens a menu, and ll_videos starts the video picker for a
		// result, flagged albumchild.
		assertTrue(album.getActionBar().getCustomView().findViewById(R.id.buttonAddCanvas).performClick());
		choose(R.id.ll_videos);
		IntentForResult picker = shadowOf(album).getNextStartedActivityForResult();
		assertTrue(picker.intent.getBooleanExtra("albumchild", false));
		File clip = mp4("clip.mp4", 2);
		// Results are fed in by hand here: the picker returns the clip's path, the album then asks
		// the trim screen for a result, and that result gives the same path back.
		shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[] {clip.getPath()}));
		IntentForResult trim = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(clip.getPath(), trim.intent.getStringExtra("videoPath"));
		shadowOf(album).receiveResult(trim.intent, Activity.RESULT_OK, new Intent().putExtra("videoPath", clip.getPath()));
		// The album opens the untitled vid station's gallery, whose live files are now u.mp4 and
		// the new clip.
		open(album, AllVideoLibraryGalleryActivity.class);
		assertEquals(2, query("SELECT * FROM CanvasFiles WHERE CanvasId='canvas3000' AND IsDeleted='false'").getCount());
	}
}
