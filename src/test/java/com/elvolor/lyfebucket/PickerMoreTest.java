/*
 * Robolectric tests that drive the camera screen, the review grid of fresh shots, the photo grids
 * and viewer, the picker's second tab and the note video screens by tapping their views, then
 * check results, dialogs and toasts. A Camera shadow, registered through @Config, makes each
 * takePicture call post a real JPEG to the main looper. This lets shoot() wait until the shared
 * Constants.imagePath list grows by one. camera() registers two cameras and replays surfaceCreated
 * before any test touches the screen. Several tests read static fields of app classes
 * (Constants.imagePath, CustomCameraActivity.camera, NotesFragment.listImageUri), which is why
 * camera() clears the camera field first.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.elvolor.gallerychooser.CustomGalleryActivity;
import com.elvolor.gallerychooser.CustomGalleryPrivateFragment;
import com.elvolor.gesture.GestureImageView;
import com.elvolor.lyfebucket.pojo.Constants;
import com.elvolor.staggeredview.ImageGalleryStaggeredActivity;
import com.elvolor.staggeredview.VideoGalleryStaggeredActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerMoreTest.JpegCamera.class)
public class PickerMoreTest {

	/** Robolectric's camera, handing its picture callback a small JPEG later on the main thread, as a device does. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Robolectric fills this with the Camera instance the shadow belongs to, so the callback
		 * receives the same camera object the activity opened.
		 */
		@RealObject
		Camera real;

		/**
		 * The shutter and raw callbacks are ignored; only the jpeg callback is ever invoked.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A 40 by 30 bitmap compressed at quality 90 gives a non-empty byte array, which is
			// what lets the test check that a saved photo file has a length above zero.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Posting, rather than calling straight away, delivers the picture only when the main
			// looper next runs, after the capture click has returned; this is why shoot() polls
			// for the result instead of reading it at once.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), real));
		}
	}

	/** The camera screen, its preview surface made as the system makes it. */
	static Activity camera(Intent intent) {
		// Clears the static camera field so the activity starts without a Camera object left in it
		// by an earlier test.
		CustomCameraActivity.camera = null;
		// Registers ids 0 and 1 with facing equal to the id (0 is back-facing, 1 is front-facing
		// in Camera.CameraInfo), both at 90 degrees, so the turn button has a front camera to
		// reopen; the first test expects the last opened id to be 1.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
		Activity camera = AppTest.launch(CustomCameraActivity.class, intent);
		CameraSurfaceView view = camera.findViewById(R.id.camerapreview);
		// Robolectric's SurfaceView shadow keeps a fake holder that only collects callbacks, so
		// the test delivers surfaceCreated itself.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// in the order they were added, as the system calls them: the view's own first
		view.surfaceCreated(holder);
		// The view was already notified above; skipping it keeps it from receiving surfaceCreated
		// twice.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (callback != view) {
				callback.surfaceCreated(holder);
			}
		}
		return camera;
	}

	/** One shot: the capture button, then the picture coming back (the file name has whole seconds). */
	static void shoot(Activity camera) {
		// The target count is relative, so the wait works whether the list is empty or still holds
		// earlier shots.
		int before = Constants.imagePath.size();
		// Lets 1100 ms pass before each shot so two shots never fall in the same second; without
		// it, shots at 0 ms and 800 ms would get the same file name.
		AppTest.idle(1100);
		click(camera, R.id.button01);
		// Blocks until the posted JPEG callback has saved the picture and appended its path.
		waitFor(() -> Constants.imagePath.size() == before + 1);
	}

	@Test
	public void takesSeveralPhotosWithTheCameraForANote() throws Exception {
		Activity editor = NoteContentTest.editor("camera@example.com");
		// Declares the camera feature on the package manager before the editor's camera menu entry
		// is used.
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The returned request is used twice: to launch the camera here and to hand its result
		// back to the editor at the end.
		Intent request = NoteContentTest.menu(editor, R.id.llCamera);
		Activity camera = camera(request);
		// Use with no picture taken shows an alert and leaves the screen open.
		click(camera, R.id.Use);
		assertEquals("Please capture an image!", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(camera.isFinishing());
		shoot(camera);
		// Flash taps go off, on, auto, off; then the front camera takes the second shot.
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Each flash tap moves to the next mode, and the mode is read back from the parameters of
		// the camera held in the activity's static field.
		for (String mode : new String[] { "on", "auto", "off" }) {
			click(camera, R.id.flash);
			assertEquals(mode, CustomCameraActivity.camera.getParameters().getFlashMode());
		}
		// The turn button reopens the camera with id 1, the front-facing one registered in
		// camera().
		click(camera, R.id.turn);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		shoot(camera);
		assertEquals("2", ((TextView) camera.findViewById(R.id.tvPhotoCount)).getText().toString());
		click(camera, R.id.Use);
		// Both paths come back in the CAMERA_IMAGES_PATH extra; the second file being non-empty
		// shows the shadow's JPEG bytes reached disk.
		ArrayList<String> paths = shadowOf(camera).getResultIntent().getStringArrayListExtra("CAMERA_IMAGES_PATH");
		assertEquals(2, paths.size());
		assertTrue(new File(paths.get(1)).length() > 0);
		// Delivers the camera's result intent to the editor through the request that started it.
		NoteContentTest.result(editor, request, shadowOf(camera).getResultIntent(), 3);
	}

	/**
	 * populateItems makes the shadow lay out the adapter's rows; the child index is the position
	 * minus the first visible one (position 4 with first visible 0 gives child 4), and positions
	 * not laid out give null.
	 */
	static View cell(AbsListView grid, int position) {
		shadowOf(grid).populateItems();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	@Test
	public void reviewsAndDeletesThePhotosJustTakenFromThePicker() throws Exception {
		AppTest.server();
		// With the album extra set, the camera screen later refuses Use until a title is typed.
		Intent pick = new Intent("lyfebucket.ACTION_MULTIPLE_PICK").putExtra("album", true);
		Activity picker = AppTest.launch(CustomGalleryActivity.class, pick.setClass(AppTest.app(), CustomGalleryActivity.class));
		// The camera button starts the camera for a result; Robolectric records that intent
		// without starting the activity, so the test launches the camera from it.
		click(picker, R.id.buttonCameraActivity);
		IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
		Activity camera = camera(request.intent);
		shoot(camera);
		shoot(camera);
		// A copy is taken because deleting in the review changes Constants.imagePath in place; the
		// copy keeps the original order for later checks.
		ArrayList<String> taken = new ArrayList<>(Constants.imagePath);

		// Retake opens the review grid of the shots taken so far.
		click(camera, R.id.retake);
		Activity review = AppTest.next(camera);
		GridView grid = review.findViewById(R.id.gridview_LyfeletCanvases);
		assertEquals(2, grid.getAdapter().getCount());
		// Tap: the viewer opens on that photo.
		grid.performItemClick(cell(grid, 1), 1, 1);
		Activity viewer = AppTest.next(review);
		// Position 1 of two photos shows as "2 / 2".
		assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.textViewImageCount)).getText().toString());
		// Long-press selects; a second tap deselects and leaves selection mode.
		TextView title = review.getActionBar().getCustomView().findViewById(R.id.tvCameraGalleryTitle);
		// Drains every activity the review has started so far, so the null check after the
		// selection taps sees only what those taps start.
		while (shadowOf(review).getNextStartedActivity() != null) {
		}
		// The long-click listener is called directly for position 0, which puts the grid into
		// selection mode.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 0), 0, 0);
		assertEquals("1 selected", title.getText().toString());
		// In selection mode a tap toggles the selection instead of opening the viewer, and
		// removing the last selected item leaves selection mode.
		grid.performItemClick(cell(grid, 0), 0, 0);
		assertEquals("Camera Captured", title.getText().toString());
		assertEquals(null, shadowOf(review).getNextStartedActivity());
		// The row's delete button, confirmed, drops the first photo.
		assertTrue(cell(grid, 0).findViewById(R.id.btnDeleteCameraPicture).performClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so the adapter and the camera's photo count catch up with the deletion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		// The camera screen's count drops as well, since both screens read the same
		// Constants.imagePath.
		assertEquals("1", ((TextView) camera.findViewById(R.id.tvPhotoCount)).getText().toString());
		click(review, R.id.btnCameraGalleryBack);
		// Only the second photo remains, so the list equals the one-element sublist from index 1
		// to 2.
		assertEquals(taken.subList(1, 2), Constants.imagePath);

		// An album needs its title.
		click(camera, R.id.Use);
		// Album mode with no title refuses Use with a toast.
		assertEquals("Sorry, Canvas can not be created without its title.", ShadowToast.getTextOfLatestToast());
		AppTest.type(camera, R.id.editText_noteContentTitle, "Beach");
		click(camera, R.id.Use);
		// Hands the camera's result to the picker through the request recorded earlier.
		VidStationTest.back(picker, request, camera);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("Beach", result.getStringExtra("title"));
		// all_path holds only the photo that survived the deletion.
		assertArrayEquals(new String[] { taken.get(1) }, result.getStringArrayExtra("all_path"));

		// Deleting the last photo closes the review and leaves nothing to use.
		click(camera, R.id.retake);
		// Reopens the review with the single remaining photo.
		review = AppTest.next(camera);
		GridView last = review.findViewById(R.id.gridview_LyfeletCanvases);
		assertTrue(cell(last, 0).findViewById(R.id.btnDeleteCameraPicture).performClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the only photo finishes the review and leaves Constants.imagePath empty.
		assertTrue(review.isFinishing());
		assertEquals(0, Constants.imagePath.size());
	}

	/** Two photos of a note of the logged-in user, as the app keeps them; returns the note list. */
	static Activity notePhotos(String email) throws Exception {
		Activity list = NoteTest.openLyfelet(AppTest.newUser(email));
		// Shared prefix of both file names, so the note contents and the files on disk agree.
		String time = "1425747602000";
		NoteContentTest.file(list.getFilesDir(), time + "sea.jpg", 0);
		NoteContentTest.file(list.getFilesDir(), time + "sand.jpg", 0);
		// One array per content item, its first two entries a type and a file name, so the note
		// gets two image contents.
		NoteTest.addNote(list, "501", "beach day", new String[] { "image", time + "sea.jpg", "", "", "601" },
				new String[] { "image", time + "sand.jpg", "", "", "602" });
		// Reopening the list makes it show the note just added.
		return NoteTest.openLyfelet(list);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void browsesANotesPhotosInTheGridTheStaggeredGridAndTheViewer() throws Exception {
		Activity list = notePhotos("gallery@example.com");
		assertTrue(NoteTest.row(list, 0).performClick());
		Activity preview = AppTest.next(list);
		// The preview loads its pictures later, so the test waits for both views before tapping
		// the second.
		waitFor(() -> NoteTest.views(preview, R.id.albumPicture).size() == 2);
		assertTrue(NoteTest.views(preview, R.id.albumPicture).get(1).performClick());
		Activity grid = AppTest.next(preview);
		assertEquals(GalleryLocalActivity.class, grid.getClass());
		// The grid's title shows the note name in title case with a trailing space.
		assertEquals("Beach Day ", text(grid.getActionBar().getCustomView().findViewById(R.id.textviewImageviewTitle)));
		GridView cells = grid.findViewById(R.id.gridViewCanvasGallery);
		assertEquals(2, cells.getAdapter().getCount());
		assertTrue(cell(cells, 1).performClick());
		Activity viewer = AppTest.next(grid);
		assertEquals("2 / 2", text(viewer.findViewById(R.id.textViewImageCount)));
		ViewPager pager = viewer.findViewById(R.id.pagerStandardImage);
		assertEquals(1, pager.getCurrentItem());
		// The pager's first child holds a decoded image whose drawable reports width 16, the same
		// width the editor zoom test expects.
		assertEquals(16, ((ImageView) pager.getChildAt(0).findViewById(R.id.imagePinchZoom)).getDrawable().getIntrinsicWidth());
		// Moving to page 0 updates the counter to "1 / 2".
		pager.setCurrentItem(0);
		assertEquals("1 / 2", text(viewer.findViewById(R.id.textViewImageCount)));
		// Back on the grid finishes it without starting any other screen.
		grid.onBackPressed();
		assertTrue(grid.isFinishing());
		assertEquals(null, shadowOf(grid).getNextStartedActivity());

		// The staggered grid opens the grid on the tapped photo; back from there returns to it.
		ArrayList<String> paths = grid.getIntent().getStringArrayListExtra("paths");
		Activity staggered = AppTest.launch(ImageGalleryStaggeredActivity.class,
				new Intent(AppTest.app(), ImageGalleryStaggeredActivity.class).putExtra("bookname", "trip").putStringArrayListExtra("paths", paths));
		assertEquals("trip Images", text(staggered.getActionBar().getCustomView().findViewById(R.id.textviewImageviewTitle)));
		waitFor(() -> NoteTest.views(staggered, R.id.ivImageGallery).size() == 2);
		assertTrue(NoteTest.views(staggered, R.id.ivImageGallery).get(1).performClick());
		Activity again = AppTest.next(staggered);
		// The grid opened from the staggered view gets the tapped index 1 in its pos extra.
		assertEquals(1, again.getIntent().getIntExtra("pos", -1));
		again.onBackPressed();
		// Back from that grid starts the staggered screen again rather than just finishing.
		assertEquals(ImageGalleryStaggeredActivity.class, AppTest.next(again).getClass());

		// Nothing to show: the screen says so and closes.
		Activity empty = AppTest.launch(GalleryLocalActivity.class,
				new Intent(AppTest.app(), GalleryLocalActivity.class).putStringArrayListExtra("paths", new ArrayList<>()));
		// An empty paths list makes the screen toast and finish at once.
		assertEquals("No images to display.", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void zoomsASinglePhotoOfTheNoteEditor() throws Exception {
		Activity list = notePhotos("zoom@example.com");
		// Saves the current note so that NotesFragment loads that note's contents into its static
		// listImageUri.
		new SessionManager(list).saveCurrentNoteDetail("501", "beach day");
		Activity editor = AppTest.launch(NotesFragment.class);
		waitFor(() -> NotesFragment.listImageUri.size() == 2);
		assertTrue(NoteContentTest.row(editor, 1).findViewById(R.id.imageViewNoteImage).performClick());
		Activity single = AppTest.next(editor);
		GestureImageView image = single.findViewById(R.id.imagePinchZoom);
		assertEquals(16, image.getDrawable().getIntrinsicWidth());
		// The x scale of the image matrix before any tap, the fitted scale the zoom is compared
		// with.
		float fit = scale(image);
		// Taps 100 ms apart zoom to 2.5 times the fitted scale; the next pair, 300 ms after this
		// one, zooms back to fit.
		tap(image, 0);
		tap(image, 100);
		assertEquals(fit * 2.5f, scale(image), 0.01f);
		tap(image, 400);
		tap(image, 500);
		assertEquals(fit, scale(image), 0.01f);
	}

	/**
	 * MSCALE_X is the x scale entry of the 3 by 3 matrix read out as nine floats.
	 */
	static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Down and up 20 ms apart at (50, 50), offset by at milliseconds from now, so callers set the
	 * gap between taps through at.
	 */
	static void tap(View view, long at) {
		long t = SystemClock.uptimeMillis() + at;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/** The picker's "Lyfebucket Gallery" tab, once its grid is filled. */
	static View privateTab(FragmentActivity picker, int items) {
		((ViewPager) picker.findViewById(R.id.pagerGallery)).setCurrentItem(1);
		// A one-element array lets the lambda store the fragment it finds, since a captured local
		// must be effectively final.
		Fragment[] tab = new Fragment[1];
		// The fragment of the second page exists only after the pager has switched to it, so the
		// test polls for it.
		waitFor(() -> (tab[0] = picker.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof CustomGalleryPrivateFragment).findFirst().orElse(null)) != null);
		GridView grid = tab[0].getView().findViewById(R.id.gridGallery);
		// Polls until the grid holds the expected number of items.
		waitFor(() -> grid.getAdapter().getCount() == items);
		return tab[0].getView();
	}

	/**
	 * pairs alternate column and value; an odd count throws at pairs[i + 1], and insert returns -1
	 * on failure, which the assertion rejects.
	 */
	static void insert(SQLiteDatabase db, String table, String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put(pairs[i], pairs[i + 1]);
		}
		assertTrue(db.insert(table, null, cv) > 0);
	}

	@Test
	public void picksTheAppsOwnImagesFromThePickersSecondTab() throws Exception {
		Activity dashboard = AppTest.newUser("private@example.com");
		String user = String.valueOf(new SessionManager(dashboard).getUserId());
		File files = dashboard.getFilesDir();
		// Seven files are written, and lost.jpg is not among them.
		for (String name : new String[] { "profilepic_" + user + ".jpg", "cover.jpg", "note.jpg", "doodle.jpg", "gone.jpg", "canvas.jpg", "bucket.jpg" }) {
			NoteContentTest.file(files, name, 0);
		}
		SQLiteDatabase db = new DatabaseHandler(dashboard).getWritableDatabase();
		// Six images are expected: the profile photo, cover, note, doodle, canvas and bucket
		// files; gone.jpg is marked deleted and lost.jpg has no file.
		insert(db, "BookInformation", "BookId", "b1", "UserId", user, "BookCoverImage", "cover.jpg", "IsDeleted", "false");
		insert(db, "NoteContent", "Filename", "note.jpg", "Filetype", "image", "IsDeleted", "false");
		insert(db, "NoteContent", "Filename", "doodle.jpg", "Filetype", "canvas", "IsDeleted", "false");
		insert(db, "NoteContent", "Filename", "gone.jpg", "Filetype", "image", "IsDeleted", "true");
		insert(db, "NoteContent", "Filename", "lost.jpg", "Filetype", "image", "IsDeleted", "false");
		insert(db, "CanvasFiles", "FileName", "canvas.jpg", "FileType", "image", "IsDeleted", "false");
		insert(db, "BucketList", "UserId", user, "BucketCoverImage", "bucket.jpg", "IsDeleted", "false");
		// Closed before launch so the picker reads the rows written here.
		db.close();

		Intent pick = new Intent("lyfebucket.ACTION_MULTIPLE_PICK").putExtra("album", true);
		FragmentActivity picker = AppTest.launch(CustomGalleryActivity.class, pick.setClass(AppTest.app(), CustomGalleryActivity.class));
		View tab = privateTab(picker, 6);
		GridView grid = tab.findViewById(R.id.gridGallery);
		// A title alone is not enough; with nothing selected, OK shows an alert.
		AppTest.type(picker, R.id.editText_noteContentTitle, "Mine");
		assertTrue(tab.findViewById(R.id.btnGalleryOk).performClick());
		assertEquals("Cannot create Canvas as no images are selected.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Positions 1 and 4 turn out to be cover.jpg and canvas.jpg, as the returned all_path
		// shows.
		grid.performItemClick(cell(grid, 1), 1, 1);
		grid.performItemClick(cell(grid, 4), 4, 4);
		assertTrue(tab.findViewById(R.id.btnGalleryOk).performClick());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("Mine", result.getStringExtra("title"));
		assertArrayEquals(new String[] { new File(files, "cover.jpg").getPath(), new File(files, "canvas.jpg").getPath() },
				result.getStringArrayExtra("all_path"));

		// ACTION_PICK selects a single image: one tap returns its path in single_path.
		FragmentActivity single = AppTest.launch(CustomGalleryActivity.class,
				new Intent("lyfebucket.ACTION_PICK").setClass(AppTest.app(), CustomGalleryActivity.class));
		GridView one = privateTab(single, 6).findViewById(R.id.gridGallery);
		// Position 5 is bucket.jpg.
		one.performItemClick(cell(one, 5), 5, 5);
		assertEquals(new File(files, "bucket.jpg").getPath(), shadowOf(single).getResultIntent().getStringExtra("single_path"));
	}

	/** Nothing in the app starts these two screens; started as their code expects, they show and play a note's videos. */
	@Test
	public void swipesThroughANotesVideosAndShowsThemInTheVideoGrid() throws Exception {
		Activity list = NoteTest.openLyfelet(AppTest.newUser("videos@example.com"));
		String time = "1425747602000";
		// Both videos are placed under the LyfeBucketVideos media folder with the shared name
		// prefix.
		File a = NoteContentTest.file(NoteContentTest.media("LyfeBucketVideos"), time + "a.mp4", 1000);
		File b = NoteContentTest.file(NoteContentTest.media("LyfeBucketVideos"), time + "b.mp4", 1000);
		// A text content sits between the two videos, and the video pager shows only the two
		// videos.
		NoteTest.addNote(list, "501", "beach day", new String[] { "video", a.getName(), "", "", "601" },
				new String[] { "text", "", "", "Waves", "602" }, new String[] { "video", b.getName(), "", "", "603" });
		new SessionManager(list).saveCurrentNoteDetail("501", "beach day");
		// The pager is launched with no extras; its pages come from the contents this launch loads
		// into NotesFragment.listImageUri.
		AppTest.launch(NotesFragment.class);
		waitFor(() -> NotesFragment.listImageUri.size() == 3);

		Activity pager = AppTest.launch(GalleryVideoLocalActivity.class);
		ViewPager pages = pager.findViewById(R.id.video_pager);
		assertEquals(2, pages.getAdapter().getCount());
		// The title reads "(index/count)" followed by the file name, and it changes only after the
		// page settles, hence the wait.
		waitFor(() -> ("(1/2)" + a.getName()).equals(String.valueOf(pager.getActionBar().getTitle())));
		pages.setCurrentItem(1);
		waitFor(() -> ("(2/2)" + b.getName()).equals(String.valueOf(pager.getActionBar().getTitle())));
		// Tapping the page's image starts an ACTION_VIEW intent whose data is the plain file path.
		assertTrue(((VideoImageView) pages.getChildAt(1)).getImageView().performClick());
		Intent play = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(b.getPath(), play.getData().toString());

		ArrayList<String> paths = new ArrayList<>(java.util.Arrays.asList(a.getPath(), b.getPath()));
		Activity grid = AppTest.launch(VideoGalleryStaggeredActivity.class,
				new Intent(AppTest.app(), VideoGalleryStaggeredActivity.class).putExtra("bookname", "trip").putStringArrayListExtra("paths", paths));
		assertEquals("trip Videos", text(grid.findViewById(R.id.textviewVideoTitle)));
		waitFor(() -> NoteTest.views(grid, R.id.ivVideoGallery).size() == 2);
		assertTrue(NoteTest.views(grid, R.id.ivVideoGallery).get(0).performClick());
		// The grid plays a video through a file Uri built by Uri.fromFile, unlike the pager's
		// plain path.
		assertEquals(Uri.fromFile(a), shadowOf(grid).getNextStartedActivity().getData());
	}
}
