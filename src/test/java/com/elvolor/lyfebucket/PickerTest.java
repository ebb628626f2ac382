/*
 * Robolectric tests for the picker's public tab, fed with image files placed in the media store,
 * in both multi-pick album mode and single-pick mode, and for the song list and the in-app video
 * player. image() and file() write real files under external storage. find(), shown() and
 * publicTab() locate whichever list is on screen once it has rows, and tap() scrolls that list and
 * clicks an item the way a user would.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.VideoView;
import com.elvolor.gallerychooser.AudioListActivity;
import com.elvolor.gallerychooser.CustomGalleryActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/**
	 * An 8 by 8 PNG is written, so the file decodes as a real image.
	 */
	static File image(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The file holds 1000 zero bytes; only its name and path are checked.
	 */
	static File file(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1000]);
		}
		return file;
	}

	/** The index-th item of the first list on screen that has one, clicked as the user taps it. */
	static void tap(View root, int index) {
		// Waits for rows first, then scrolls so the wanted index gets laid out.
		AbsListView list = find(root);
		waitFor(() -> list.getChildCount() > 0);
		list.setSelection(index);
		// The child index is the position minus the first visible one; waiting for more children
		// than that index keeps getChildAt from returning null.
		waitFor(() -> list.getChildCount() > index - list.getFirstVisiblePosition());
		list.performItemClick(list.getChildAt(index - list.getFirstVisiblePosition()), index, index);
	}

	/**
	 * Depth-first search that returns the first shown AbsListView in child order; isShown is false
	 * when any ancestor is hidden, so lists on hidden pages are skipped; it returns null when none
	 * is found.
	 */
	static AbsListView find(View root) {
		if (root instanceof AbsListView && root.isShown()) {
			return (AbsListView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				AbsListView found = find(((android.view.ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View publicTab(Activity picker) {
		// A one-element array lets the lambda hand the page back out, since a captured local must
		// be effectively final.
		View[] page = new View[1];
		waitFor(() -> (page[0] = shown(picker)) != null);
		return page[0];
	}

	/** The page of the picker that is on screen, once its grid has its items. */
	static View shown(Activity picker) {
		AbsListView list = find(picker.getWindow().getDecorView());
		// The grid's parent counts as the page, and only once the grid has children; until then
		// null keeps publicTab polling.
		return list != null && list.getChildCount() > 0 ? (View) list.getParent() : null;
	}

	@Test
	public void picksSeveralImagesWithATitleAndOneImageAlone() throws Exception {
		AppTest.server();
		File a = image("a.png");
		File b = image("b.png");
		VidStationTest.inStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a, b);
		Intent intent = new Intent("lyfebucket.ACTION_MULTIPLE_PICK").putExtra("album", true);
		Activity picker = AppTest.launch(CustomGalleryActivity.class, intent.setClass(AppTest.app(), CustomGalleryActivity.class));
		View page = publicTab(picker);
		tap(page, 0);
		tap(page, 1);
		((EditText) picker.findViewById(R.id.editText_noteContentTitle)).setText("Canvas");
		assertTrue(page.getRootView().findViewById(R.id.btnGalleryOk).performClick());
		assertEquals("You cannot use this title.", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		((EditText) picker.findViewById(R.id.editText_noteContentTitle)).setText("Holiday");
		assertTrue(page.getRootView().findViewById(R.id.btnGalleryOk).performClick());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("Holiday", result.getStringExtra("title"));
		// Both tapped images come back in all_path.
		assertEquals(2, result.getStringArrayExtra("all_path").length);

		Activity single = AppTest.launch(CustomGalleryActivity.class,
				new Intent("lyfebucket.ACTION_PICK").setClass(AppTest.app(), CustomGalleryActivity.class));
		// In single-pick mode one tap finishes the picker and returns an existing file.
		tap(publicTab(single), 1);
		assertTrue(single.isFinishing());
		assertTrue(new File(shadowOf(single).getResultIntent().getStringExtra("single_path")).exists());
	}

	@Test
	public void picksSongsAndPlaysAVideoInApp() throws Exception {
		File one = file("one.mp3");
		File two = file("two.mp3");
		VidStationTest.inStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, one, two);
		// External storage is marked mounted before the song list is launched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity songs = AppTest.launch(AudioListActivity.class);
		tap(songs.getWindow().getDecorView(), 0);
		tap(songs.getWindow().getDecorView(), 1);
		click(songs, R.id.buttonSongsOk);
		// The paths follow the order of rows 0 and 1.
		assertEquals(java.util.Arrays.asList(one.getPath(), two.getPath()),
				shadowOf(songs).getResultIntent().getStringArrayListExtra("SONGS_PATH"));

		File video = VidStationTest.mp4("clip.mp4", 2);
		Activity player = AppTest.launch(VideoViewActivity.class,
				new Intent(AppTest.app(), VideoViewActivity.class).putExtra("uri", video.getPath()));
		// START means the player called start on the view with a URI ending in the video's path.
		ShadowVideoView shadow = Shadow.extract((VideoView) player.findViewById(R.id.videoview));
		assertTrue(shadow.getVideoURIString().endsWith(video.getPath()));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}
}
