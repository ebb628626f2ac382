/*
 * Robolectric tests of the note editor (NotesFragment) add text, photos, audio, files, doodles,
 * videos, recordings and dictation, edit and delete items, and check what saving writes. The
 * editor's rows are read from the static list NotesFragment.listImageUri. An arc-menu pick is
 * followed by reading the intent started for a result and delivering a result back. save leaves
 * through the header back button and reads the note's live NoteContent rows, while file checks
 * look in the files dir or the external media folders. NoteTest and AppTest helpers create the
 * user, lyfelet and note.
 */
package com.elvolor.lyfebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteContentTest {

	/** A logged-in user's new note in a lyfelet, opened in the editor as creating it does. */
	static Activity editor(String email) {
		Activity list = NoteTest.openLyfelet(AppTest.newUser(email));
		SessionManager session = new SessionManager(list);
		NoteTest.addNote(list, "note1425747602000", "Holiday", new String[0][]);
		session.saveCurrentNoteDetail("note1425747602000", "Holiday");
		session.saveCurrentNoteTime(1425747602000L);
		Activity editor = AppTest.launch(NotesFragment.class);
		AppTest.waitFor(() -> NotesFragment.listImageUri.size() == 1);
		return editor;
	}

	/** Opens the arc menu and picks an item; returns what it started for a result. */
	static Intent menu(Activity editor, int item) {
		// Drains intents started for a result earlier, so the one read after the click comes from
		// this pick.
		while (shadowOf(editor).getNextStartedActivityForResult() != null) {
		}
		AppTest.click(editor, R.id.fab);
		AppTest.click(editor, item);
		// Clears toasts so a toast read afterwards comes from this pick.
		ShadowToast.reset();
		// Runs main-looper tasks due within the next 1100 ms, so delayed work from the pick runs
		// before the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// Returns null when the pick started nothing for a result, such as the text item or the
		// camera on a device without one.
		return started == null ? null : started.intent;
	}

	/** For the items with a running timer in the header (it reposts itself at once): runs until it shows. */
	static void timed(Activity editor, int item) {
		AppTest.click(editor, R.id.fab);
		AppTest.click(editor, item);
		ShadowToast.reset();
		// Tasks run one at a time; fully idling the looper would not return while the timer keeps
		// reposting.
		while (!editor.findViewById(R.id.btnCheck).isShown()) {
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
	}

	static void result(Activity editor, Intent request, Intent data, int rows) {
		// Delivers RESULT_OK and waits until the editor has exactly rows rows.
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, data);
		AppTest.waitFor(() -> NotesFragment.listImageUri.size() == rows);
	}

	static View row(Activity editor, int position) {
		ListView list = (ListView) editor.findViewById(R.id.listViewNoteImage);
		return list.getAdapter().getView(position, null, list);
	}

	static File file(File dir, String name, int bytes) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		// Names ending in .jpg get a real 16x16 JPEG so image decoding works; other names get a
		// file of exactly bytes bytes for size checks.
		if (name.endsWith(".jpg")) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
		} else {
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				r.setLength(bytes);
			}
		}
		return f;
	}

	static File media(String dir) {
		// External folder where the editor keeps copied audio, files and videos.
		return new File(Environment.getExternalStorageDirectory(), "LyfeBucket/.Media/" + dir);
	}

	/** Saves with the header back and returns the live rows as "type name" ("text desc" for text). */
	static ArrayList<String> save(Activity editor) {
		// Drains earlier started activities so the wait below sees only the one started by the
		// back button.
		while (shadowOf(editor).getNextStartedActivity() != null) {
		}
		AppTest.click(editor, R.id.btnNoteContentBack);
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent it found.
		AppTest.waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
		assertEquals(NotePreviewActivity.class.getName(), next[0].getComponent().getClassName());
		Cursor c = NoteTest.query("SELECT Filetype, Filename, Title, Desc, IsSync FROM NoteContent WHERE NoteId=? AND IsDeleted='false'",
				new SessionManager(editor).getNoteId());
		ArrayList<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// Text rows report Desc (column 3) and other rows Filename (column 1). Every live row
			// must still have IsSync "false".
			rows.add(c.getString(0) + " " + c.getString("text".equals(c.getString(0)) ? 3 : 1));
			assertEquals("false", c.getString(4));
		}
		c.close();
		return rows;
	}

	/**
	 * Adds two text rows, two camera shots, two gallery pictures, two songs, one file and one
	 * doodle, and saves them. Ten rows are then stored, and each copied file sits under its
	 * expected name.
	 */
	@Test
	public void addsTextPhotosAudioFilesAndADoodleAndSavesThem() throws Exception {
		Activity editor = editor("notes-add@example.com");
		File pics = new File(AppTest.app().getCacheDir(), "pics");

		// Text: the first, empty row takes what is typed; the menu adds another.
		((EditText) row(editor, 0).findViewById(R.id.editTextNoteBelow)).setText("Arrived at noon");
		// The text item starts nothing for a result and adds a second row.
		assertEquals(null, menu(editor, R.id.llText));
		assertEquals(2, NotesFragment.listImageUri.size());
		((EditText) row(editor, 1).findViewById(R.id.editTextNoteBelow)).setText("Swam");

		// Camera: none on this device, then two shots from the camera screen.
		assertEquals(null, menu(editor, R.id.llCamera));
		// Without the camera feature the pick only shows this toast.
		assertEquals("Sorry! Your device doesn't support camera.", ShadowToast.getTextOfLatestToast());
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent camera = menu(editor, R.id.llCamera);
		assertEquals(CustomCameraActivity.class.getName(), camera.getComponent().getClassName());
		// The two shots bring the row count from 2 to 4.
		result(editor, camera, new Intent().putStringArrayListExtra("CAMERA_IMAGES_PATH", new ArrayList<>(Arrays.asList(
				file(pics, "shot1.jpg", 0).getPath(), file(pics, "shot2.jpg", 0).getPath()))), 4);

		// a result from the camera or a picker first asks the media store to refresh.
		assertTrue(shadowOf(editor.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

		// Gallery: two pictures.
		Intent gallery = menu(editor, R.id.llImage);
		assertEquals("lyfebucket.ACTION_MULTIPLE_PICK", gallery.getAction());
		result(editor, gallery, new Intent().putExtra("all_path", new String[] { file(pics, "sea.jpg", 0).getPath(),
				file(pics, "sand.jpg", 0).getPath() }), 6);

		// Audio from the device: two songs.
		Intent audio = menu(editor, R.id.llAudio);
		assertEquals(com.elvolor.gallerychooser.AudioListActivity.class.getName(), audio.getComponent().getClassName());
		result(editor, audio, new Intent().putStringArrayListExtra("SONGS_PATH", new ArrayList<>(Arrays.asList(
				file(pics, "song1.mp3", 3000).getPath(), file(pics, "song2.mp3", 4000).getPath()))), 8);

		// A file: too big, then a small one.
		Intent files = menu(editor, R.id.llFile);
		assertEquals(Intent.ACTION_CHOOSER, files.getAction());
		shadowOf(editor).receiveResult(files, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file(pics, "big.pdf", 7250001))));
		// The oversized file is refused with this toast and adds no row; the 5000-byte file is
		// then accepted as row 9.
		AppTest.waitFor(() -> "Please attach file less than 7 Mb.".equals(ShadowToast.getTextOfLatestToast()));
		result(editor, files, new Intent().setData(Uri.fromFile(file(pics, "plan.pdf", 5000))), 9);

		// A doodle drawn on the drawing screen.
		Intent draw = menu(editor, R.id.llDraw);
		// Launches the drawing screen with the started intent and draws one stroke from (10,10) to
		// (60,60) as down, move and up events.
		Activity canvas = AppTest.launch(DrawCanvasActivity.class, draw);
		View drawView = ((android.view.ViewGroup) canvas.findViewById(R.id.main_frame)).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		drawView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		drawView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 60, 60, 0));
		drawView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 60, 60, 0));
		AppTest.click(canvas, R.id.canvas_save);
		// Saving finishes the canvas, and its result intent becomes the tenth row.
		AppTest.waitFor(canvas::isFinishing);
		result(editor, draw, shadowOf(canvas).getResultIntent(), 10);

		ArrayList<String> rows = save(editor);
		String time = "1425747602000";
		assertEquals(10, rows.size());
		assertTrue(rows.contains("text Arrived at noon"));
		assertTrue(rows.contains("text Swam"));
		for (String name : new String[] { "shot1", "shot2", "sea", "sand" }) {
			// Images are copied into the files dir under the note time followed by the original
			// name.
			assertTrue(rows.contains("image " + time + name + ".jpg"));
			assertTrue(new File(editor.getFilesDir(), time + name + ".jpg").exists());
		}
		assertTrue(rows.contains("audio " + time + "song1.mp3"));
		// The second song is copied in full to the audio media folder.
		assertEquals(4000, new File(media("LyfeBucketAudios"), time + "song2.mp3").length());
		assertTrue(rows.contains("file " + time + "plan.pdf"));
		assertEquals(5000, new File(media("LyfeBucketFiles"), time + "plan.pdf").length());
		assertTrue(rows.stream().anyMatch(r -> r.matches("canvas " + time + "CANVAS_.*\\.jpg")));

		// reopened, the editor shows every row again.
		AppTest.launch(NotesFragment.class);
		// Reopening the editor rebuilds all ten rows from the database.
		AppTest.waitFor(() -> NotesFragment.listImageUri.size() == 10);
	}

	/**
	 * Long-presses the row's image, taps option in the dialog that opens, and returns the dialog
	 * shown next, such as the caption or the delete confirm.
	 */
	static android.app.Dialog longPress(Activity editor, int position, int option) {
		assertTrue(row(editor, position).findViewById(R.id.imageViewNoteImage).performLongClick());
		assertTrue(NoteTest.dialog().findViewById(option).performClick());
		return NoteTest.dialog();
	}

	@Test
	public void captionsEditsRedrawsViewsAndDeletesItems() throws Exception {
		Activity list = NoteTest.openLyfelet(AppTest.newUser("notes-edit@example.com"));
		String time = "1425747602000";
		for (String name : new String[] { "a.jpg", "doodle.jpg", "c.jpg" }) {
			file(list.getFilesDir(), time + name, 0);
		}
		// Each array gives a type, a file name, two more values and the content id. In the
		// photo-delete test the fourth value becomes the text kept below the photo.
		NoteTest.addNote(list, "501", "Holiday", new String[] { "image", time + "a.jpg", "", "", "601" },
				new String[] { "canvas", time + "doodle.jpg", "", "", "602" }, new String[] { "image", time + "c.jpg", "", "", "603" });
		new SessionManager(list).saveCurrentNoteDetail("501", "Holiday");
		new SessionManager(list).saveCurrentNoteTime(1425747602000L);
		Activity editor = AppTest.launch(NotesFragment.class);
		AppTest.waitFor(() -> NotesFragment.listImageUri.size() == 3);

		// View and caption the photo.
		longPress(editor, 0, R.id.ll_view);
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(StandardImageXMLSingleImage.class.getName(), view.getComponent().getClassName());
		// Viewing opens the single-image screen with the photo's full path in the files dir.
		assertEquals(new File(list.getFilesDir(), time + "a.jpg").getPath(), view.getStringExtra("path"));
		android.app.Dialog caption = longPress(editor, 0, R.id.ll_title);
		((EditText) caption.findViewById(R.id.editText_noteContentTitle)).setText("Sunset");
		assertTrue(caption.findViewById(R.id.btn_save).performClick());

		// Effects: one must be chosen before saving.
		longPress(editor, 0, R.id.ll_edit);
		Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
		Activity effects = AppTest.launch(ColorEffectMainActivity.class, edit);
		AppTest.click(effects, R.id.btnSaveEffect);
		// Saving without a chosen effect is refused.
		assertEquals("Choose an effect first.", ShadowToast.getTextOfLatestToast());
		// Chooses the second effect in the strip.
		assertTrue(((android.view.ViewGroup) effects.findViewById(R.id.llEffects)).getChildAt(1).performClick());
		AppTest.click(effects, R.id.btnSaveEffect);
		AppTest.waitFor(effects::isFinishing);
		shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, shadowOf(effects).getResultIntent());
		// The edited photo replaces row 0 with an IMG_EDIT_ file.
		AppTest.waitFor(() -> NotesFragment.listImageUri.get(0).getImagePath().contains("IMG_EDIT_"));

		// Redraw the doodle over the original file.
		longPress(editor, 1, R.id.ll_edit);
		Intent redraw = shadowOf(editor).getNextStartedActivityForResult().intent;
		Activity canvas = AppTest.launch(DrawCanvasActivity.class, redraw);
		AppTest.click(canvas, R.id.canvas_save);
		((android.app.AlertDialog) NoteTest.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.waitFor(canvas::isFinishing);
		File doodle = new File(list.getFilesDir(), time + "doodle.jpg");
		long drawn = doodle.length();
		java.util.List<?> before = NotesFragment.listImageUri;
		shadowOf(editor).receiveResult(redraw, Activity.RESULT_OK, shadowOf(canvas).getResultIntent());
		// Checks by reference: handling the result must replace the list object itself.
		AppTest.waitFor(() -> NotesFragment.listImageUri != before);

		// Delete the last photo.
		android.app.AlertDialog delete = (android.app.AlertDialog) longPress(editor, 2, R.id.ll_delete);
		delete.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(50);

		ArrayList<String> rows = save(editor);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("image " + time + "IMG_EDIT_.*\\.jpg"));
		assertTrue(new File(list.getFilesDir(), rows.get(0).substring(6)).exists());
		assertEquals("canvas " + time + "doodle.jpg", rows.get(1));
		// The doodle's size right after the canvas saved must still match after the editor handles
		// the result, so the editor does not rewrite it.
		assertEquals(drawn, doodle.length());
		// The caption entered earlier is stored as the Title of content 601.
		Cursor c = NoteTest.query("SELECT Title FROM NoteContent WHERE NoteContentId='601'");
		c.moveToFirst();
		assertEquals("Sunset", c.getString(0));
		c.close();
	}

	@Test
	public void deletingAPhotoKeepsTheTextBelowIt() throws Exception {
		Activity list = NoteTest.openLyfelet(AppTest.newUser("notes-photo-text@example.com"));
		String time = "1425747602000";
		file(list.getFilesDir(), time + "tent.jpg", 0);
		NoteTest.addNote(list, "502", "Camp", new String[] { "image", time + "tent.jpg", "", "Our tent", "701" });
		new SessionManager(list).saveCurrentNoteDetail("502", "Camp");
		new SessionManager(list).saveCurrentNoteTime(1425747602000L);
		Activity editor = AppTest.launch(NotesFragment.class);
		AppTest.waitFor(() -> NotesFragment.listImageUri.size() == 1);
		android.app.AlertDialog delete = (android.app.AlertDialog) longPress(editor, 0, R.id.ll_delete);
		delete.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.idle(50);
		// After the delete only the text row is live.
		assertEquals(Arrays.asList("text Our tent"), save(editor));
		// newer than the web service's copy, so the next sync sends the change
		Cursor c = NoteTest.query("SELECT LastUpdatedDatetime FROM NoteContent WHERE NoteContentId='701'");
		assertTrue(c.moveToFirst() && c.getLong(0) > 1425747602000L);
		c.close();
	}

	@Test
	public void recordsAndPicksVideosRecordsAudioAndTakesDictation() throws Exception {
		// Dictates two phrases, records a video and picks one from the library (each then
		// trimmed), records audio, and saves. It checks the stored rows and copied file sizes.
		Activity editor = editor("notes-record@example.com");
		File pics = new File(AppTest.app().getCacheDir(), "pics");

		// Dictation: no recognizer on this device, then one that hears two phrases.
		timed(editor, R.id.llSpeechToText);
		// With no recognizer the dictation item only shows this toast; the check button ends the
		// mode.
		assertEquals("Recognizer not present.", ShadowToast.getTextOfLatestToast());
		AppTest.click(editor, R.id.btnCheck);
		android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "speech";
		recognizer.activityInfo.name = "Recognizer";
		// Registers an activity for the recognize-speech intent, so a recognizer counts as
		// present.
		shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
				new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		timed(editor, R.id.llSpeechToText);
		for (String heard : new String[] { "hello", "sea" }) {
			android.os.Bundle results = new android.os.Bundle();
			// Only the first hypothesis is used; "x" is ignored. Each phrase is added after a
			// space, giving " hello sea".
			results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard, "x")));
			shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
			shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnEndOfSpeech();
		}
		AppTest.click(editor, R.id.btnCheck);
		assertEquals(" hello sea", NotesFragment.listImageUri.get(0).getEdittextBottom());

		// Record a video with the camera app, then trim it (the platform scans the output file first).
		org.robolectric.Robolectric.setupContentProvider(VidStationTest.Media.class, android.provider.MediaStore.AUTHORITY);
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent capture = menu(editor, R.id.llRecordVideo);
		assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// Starting the capture has already created a VID_ file in the videos folder; the test
		// fills it with 2000 bytes in place of a real recording.
		File output = media("LyfeBucketVideos").listFiles()[0];
		assertTrue(output.getName().matches("VID_.*\\.mp4"));
		file(output.getParentFile(), output.getName(), 2000);
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Intent trim = trim(editor, output.getPath());
		// The trimmed clip becomes row 2.
		result(editor, trim, new Intent().putExtra("videoPath", file(pics, "trimmed1.mp4", 1500).getPath()), 2);

		// Pick a video from the library, then trim it.
		Intent library = menu(editor, R.id.llVideo);
		assertEquals(com.elvolor.gallerychooser.VideoLibraryActivity.class.getName(), library.getComponent().getClassName());
		shadowOf(editor).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("all_path",
				new String[] { file(pics, "walk.mp4", 3000).getPath() }));
		trim = trim(editor, new File(pics, "walk.mp4").getPath());
		// The trimmed library clip becomes row 3.
		result(editor, trim, new Intent().putExtra("videoPath", file(pics, "trimmed2.mp4", 2500).getPath()), 3);

		// Record audio: the header shows the recording until the check button stops it.
		timed(editor, R.id.llAudioRecording);
		assertEquals("Recording...", ((EditText) editor.findViewById(R.id.editTextPageTitle)).getText().toString());
		AppTest.click(editor, R.id.btnCheck);
		// The recording becomes row 4; the test writes 900 bytes at its path because nothing is
		// really recorded.
		assertEquals(4, NotesFragment.listImageUri.size());
		File recording = new File(NotesFragment.listImageUri.get(3).getAudioRecordpath());
		file(recording.getParentFile(), recording.getName(), 900);

		ArrayList<String> rows = save(editor);
		String time = "1425747602000";
		// The two spaces come from the type separator plus the leading space of the dictated text.
		assertTrue(rows.contains("text  hello sea"));
		assertTrue(rows.contains("video " + time + "trimmed1.mp4"));
		assertEquals(2500, new File(media("LyfeBucketVideos"), time + "trimmed2.mp4").length());
		assertTrue(rows.contains("audio_record " + time + recording.getName()));
		assertEquals(900, new File(media("LyfeBucketAudios"), time + recording.getName()).length());
	}

	/** The trim screen the editor opens on a video, checked and returned. */
	static Intent trim(Activity editor, String path) {
		org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		// The trim screen starts asynchronously after the result, so the test polls for it; it
		// must receive the video's path under "videoPath".
		AppTest.waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivityForResult()) != null);
		assertEquals(VideoView_TrimActivity.class.getName(), next[0].intent.getComponent().getClassName());
		assertEquals(path, next[0].intent.getStringExtra("videoPath"));
		return next[0].intent;
	}
}
