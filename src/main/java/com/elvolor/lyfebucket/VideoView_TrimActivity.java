/*
 * Lets the user preview a video, pick a sub-range with a two-thumb range bar, and save that range
 * as a new file whose path is returned to the caller. onCreate reads the source path from the
 * intent, sets up the views, briefly plays and pauses to read the duration, and wires the buttons
 * and the range bar. The range bar sets start and end positions in milliseconds. These drive the
 * time and estimated-size labels and a once-per-second check that pauses playback at the end mark.
 * Saving refuses estimates of 7 MB or more; otherwise TrimmVideo cuts the file in the background
 * and finishes the activity with the new path, or an empty one on failure.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.elvolor.rangebar.RangeBar;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class VideoView_TrimActivity extends Activity {
	private String uriPath = "";
	private VideoView videoView;
	private MediaController mediaController;
	private RangeBar rangebar;
	private TextView time_current, end_time, txtTotalSize;
	private ImageButton mPauseButton;
	Uri uri;
	private Button btnSave;
	/**
	 * Size of the source file in megabytes, rounded to two decimals in onCreate; every
	 * trimmed-size estimate is scaled from it.
	 */
	private double videoSize = 0;
	/**
	 * Selection bounds and full duration, all in milliseconds. An end of zero or less means no end
	 * mark: the save handler then uses the full duration, and the playback check pauses nothing.
	 */
	private long endSeekBarPosition = 0, startSeekBarPosition = 0, totalTime = 0;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	Activity activity;
	private TextView txtTotalTime;
	/**
	 * Once isVideoTrimming is set, the handler ignores ticks; every exit path and the start of a
	 * trim set it together with nulling videoView. isFirstPlay records that the play button has
	 * been pressed once.
	 */
	private boolean isVideoTrimming = false, isFirstPlay = false;
	/**
	 * Base name and extension of the source, used to build the output name, and the folder under
	 * external storage where trimmed copies are written.
	 */
	private String fileName = "", fileType = "", workingPath;
	private ActionBar actionBar;
	private Handler mHandler;
	/**
	 * Kept so onDestroy can cancel a trim that is still running.
	 */
	private AsyncTask<Void, Void, Void> trimmVideo;
	private ExecutorService es;
	private ScheduledExecutorService ses;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_trim);
		activity = VideoView_TrimActivity.this;
		actionBar = activity.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater view = activity.getLayoutInflater();
        View customView = view.inflate(R.layout.actionbar_videocrop, null);
        LinearLayout btnVideoBack = (LinearLayout) customView.findViewById(R.id.btnVideoBack);
        btnSave = (Button) customView.findViewById(R.id.btnSave);
        actionBar.setCustomView(customView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayShowCustomEnabled(true);
        
        btnVideoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the handler, the gate flag and the player before finishing, so any tick
				// still queued finds nothing to act on.
				mHandler = null;
				isVideoTrimming = true;
				mediaController = null;
				videoView = null;
				finish();
				activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
				
			}

        });
        
		uriPath = getIntent().getStringExtra("videoPath");
		
		// The extension is whatever follows the last dot, e.g. /sdcard/DCIM/clip.mp4 gives mp4; a
		// path with no dot yields the whole path.
		String[] parts = uriPath.split("\\.");
		fileType = parts[parts.length - 1];

		// The last path segment, clip.mp4, then loses its extension to give clip.
		String[] mediafile = uriPath.split("/");
		fileName = mediafile[mediafile.length - 1];
		
		fileName = FilenameUtils.getBaseName(fileName);

		uri = Uri.parse(uriPath);
		workingPath = Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/";
		setViewIds();
		
		File file = new File(uriPath);
		// Bytes to megabytes, then two decimals: 5,767,168 bytes is 5.5 MB.
		double fileSizeInMB = (double) file.length() / 1024 / 1024;
		videoSize = (double) Math.round(fileSizeInMB * 100) / 100;
		mediaController = new MediaController(activity);

		playVideo();

		mPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doPauseResume();
				// Only the first press re-reads the duration. It resets the end mark to the full
				// length, discarding any range picked before playback began, and refreshes the
				// labels. Later presses only toggle play and pause.
				if (!isFirstPlay) {
					isFirstPlay = true;
					int position = videoView.getCurrentPosition();
					endSeekBarPosition = videoView.getDuration();
					totalTime = videoView.getDuration();
					if (end_time != null) {
						end_time.setText(stringForTime((int) endSeekBarPosition));
					}
					if (time_current != null) {
						time_current.setText(stringForTime(position));
					}

					Log.e("VALUES",
							"current position = " + videoView.getCurrentPosition());
					Log.e("VALUES", "total time = " + videoView.getDuration());
					Log.e("VALUES", "total time endseekbar= " + endSeekBarPosition);
					Log.e("TIMES",	stringForTime(videoView.getDuration()) + "  & " + stringForTime(position));

					updateTimeAndSize();
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// With no end mark, the whole video is the selection.
				if (endSeekBarPosition <= 0) {
					endSeekBarPosition = videoView.getDuration();
				}
				double videoSize = getFileSizeToSave();

				// The limit applies to the estimated trimmed size, not the source size; an
				// estimate that threw comes back as 9 and is refused here too.
				if (videoSize >= 7) {
					Toast.makeText(activity,
							"Cannot save video having more than 7 MB size.",
							Toast.LENGTH_LONG).show();
				} else {

					long[] time = getCroppedTime();
					// Milliseconds are truncated to whole seconds before the trim, e.g. a
					// selection of 1,500 to 9,800 ms becomes start 1 and length 8, so the clip
					// covers seconds 1 to 9.
					int startTime = (int) (time[0] / 1000);
					int endTime = (int) (time[1] / 1000);
					// calculate the length of clip = end time - start time
					int timeLength = endTime - startTime;
					// Stops the preview and the ticks before the trim starts; the screen finishes
					// when the trim ends.
					isVideoTrimming = true;
					mediaController = null;
					videoView = null;
					mHandler = null;
					// Runs on the shared thread pool instead of the default serial executor.
					trimmVideo = new TrimmVideo(uriPath, startTime, timeLength).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				}

			}

		});

		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				if (videoView != null) {

					// Moving a thumb pauses playback and jumps to the new start, so the preview
					// begins at the selection.
					videoView.pause();
					mPauseButton.setImageResource(R.drawable.ic_media_play);
					int position = videoView.getCurrentPosition();
					int duration = videoView.getDuration();

					// Thumb indices map onto the duration in thousandths: for a 90,000 ms video,
					// indices 250 and 500 give 22,500 and 45,000 ms. The long cast keeps duration
					// times index from overflowing int on long videos, e.g. 3,000,000 ms times
					// 1,000.
					endSeekBarPosition = (long) duration * rightThumbIndex / 1000L;
					startSeekBarPosition = (long) duration * leftThumbIndex / 1000L;
					Log.e("MUSIC", "position=" + position + " & duration = "
							+ duration + " & leftthumb=" + leftThumbIndex
							+ " & newposition=" + startSeekBarPosition);
					videoView.seekTo((int) startSeekBarPosition);
					if (end_time != null) {
						end_time.setText(stringForTime((int) endSeekBarPosition));
					}
					if (time_current != null) {
						time_current.setText(stringForTime(position));
					}

					updateTimeAndSize();

				}

			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {

					if ((msg.what == 1) && (videoView != null) && (!isVideoTrimming)) {
						
						Log.e("MATCH CONDITION", "current = "+videoView.getCurrentPosition()+" && endpos = "+endSeekBarPosition);
						// When playback reaches or passes the end mark, it pauses and rewinds to
						// the start mark, so the preview returns to the selection's beginning.
						// Because the check runs once a second, playback can run up to about a
						// second past the mark.
						if ((endSeekBarPosition > 0) && (videoView.getCurrentPosition() >= endSeekBarPosition)) {
							// pause the player
							Log.e("MATCH FOUND", "PAUSE THE PLAYER");
							
							videoView.pause();
							
							mPauseButton.setImageResource(R.drawable.ic_media_play);
							videoView.seekTo((int) startSeekBarPosition);
						}
					} else {
						Log.e("HANDLER", "else");
					}

				} catch (Exception e) {
					// Any exception from the player is logged and that tick is dropped.
					e.printStackTrace();
				}
			}
		};

		// Every second the scheduler hands off to a pool thread, which posts message 1. The
		// handler was created on the main thread, so the VideoView is only touched there. Nulling
		// mHandler stops the posts, and onDestroy shuts both executors down.
		es = Executors.newCachedThreadPool();
		ses = Executors
				.newSingleThreadScheduledExecutor();
		Runnable runnableTask = new Runnable() {
			@Override
			public void run() {
				es.submit(new Runnable() {

					@Override
					public void run() {
						if (mHandler != null) {
							Message m = Message.obtain();
							m.what = 1;
							mHandler.sendMessage(m);
						}
					}
				});
			}
		};
		ses.scheduleAtFixedRate(runnableTask, 0, 1L, TimeUnit.SECONDS);
	}

	private void setViewIds() {
		videoView = (VideoView) findViewById(R.id.videoview);

		mPauseButton = (ImageButton) findViewById(R.id.pause);

		time_current = (TextView) findViewById(R.id.time_current);

		end_time = (TextView) findViewById(R.id.end_time);
		txtTotalSize = (TextView) findViewById(R.id.txtTotalSize);
		txtTotalTime = (TextView) findViewById(R.id.txtTotalTime);
		
		rangebar = (RangeBar) findViewById(R.id.rangebar1);
		rangebar.setTickHeight(0.0f);
		rangebar.setBarWeight(0.0f);
		rangebar.setThumbImageNormal(R.drawable.media_arrow_hover);
		rangebar.setThumbImagePressed(R.drawable.media_arrow_hover);
		rangebar.setConnectingLineWeight(3.0f);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	/**
	 * Binds the video to a hidden controller, plays for half a second and pauses. It then reads
	 * the position and duration to set the end mark and the time labels.
	 */
	private void playVideo() {
		try {
			videoView.setVideoURI(uri);
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		try {
			// show size of video
			txtTotalSize.setText(videoSize + " MB");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The MediaController stays attached but hidden; the activity's own pause button and range
		// bar drive playback.
		mediaController.setVisibility(View.GONE);
		videoView.start();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		videoView.pause();
		mPauseButton.setImageResource(R.drawable.ic_media_play);
		int position = videoView.getCurrentPosition();
		endSeekBarPosition = videoView.getDuration();
		totalTime = videoView.getDuration();
		if (end_time != null) {
			end_time.setText(stringForTime((int) endSeekBarPosition));
		}
		if (time_current != null) {
			time_current.setText(stringForTime(position));
		}

		Log.e("VALUES",
				"current position = " + videoView.getCurrentPosition());
		Log.e("VALUES", "total time = " + videoView.getDuration());
		Log.e("VALUES", "total time endseekbar= " + endSeekBarPosition);
		Log.e("TIMES",	stringForTime(videoView.getDuration())+"  & "+ stringForTime(position));



	}

	/**
	 * Estimates the trimmed size in proportion to the selected time: 12.34 MB with 30,000 of
	 * 60,000 ms selected gives 6.17 MB, rounded to two decimals. It also updates the selected-time
	 * label. Any exception yields 9, so the caller's 7 MB check refuses the save.
	 */
	private double getFileSizeToSave() {
		double trimmedSize = 0;

		try {
			long seekDiffernce = endSeekBarPosition - startSeekBarPosition;

			double videoSeekDiff = (double) (seekDiffernce);
			txtTotalTime.setText(stringForTime((int) seekDiffernce));
			totalTime = videoView.getDuration();
			double totalVideoTime = (double) totalTime;

			trimmedSize = videoSize * videoSeekDiff / totalVideoTime;
			trimmedSize = (double) Math.round(trimmedSize * 100) / 100;
		} catch (Exception e) {
			e.printStackTrace();
			trimmedSize = 9;
		}
		

		return trimmedSize;
	}

	/**
	 * Same proportional estimate as getFileSizeToSave, but written to the size label instead of
	 * returned, and with no fallback value.
	 */
	private void updateTimeAndSize() {

		long seekDiffernce = endSeekBarPosition - startSeekBarPosition;

		double videoSeekDiff = (double) (seekDiffernce);
		txtTotalTime.setText(stringForTime((int) seekDiffernce));
		totalTime = videoView.getDuration();
		double totalVideoTime = (double) totalTime;

		double trimmedSize = videoSize * videoSeekDiff / totalVideoTime;
		trimmedSize = (double) Math.round(trimmedSize * 100) / 100;
		txtTotalSize.setText(trimmedSize + " MB");

	}

	/**
	 * Start and end of the selection in milliseconds, in that order.
	 */
	public long[] getCroppedTime() {
		return new long[] { startSeekBarPosition, endSeekBarPosition, };
	}
	/**
	 * Splits milliseconds into hours, minutes and seconds. 3,725,000 ms gives 1:02:05, and 65,000
	 * ms gives 01:05, since hours are shown only when nonzero. Fractions of a second are dropped.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to mFormatBuilder, so the buffer is cleared first; otherwise each
		// result would carry the previous ones.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter
				.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}
	
	/**
	 * Toggles playback and syncs the button icon; does nothing once videoView has been nulled.
	 */
	private void doPauseResume() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			updatePausePlay();
		}
	}
	
	/**
	 * Shows the pause icon while playing and the play icon otherwise.
	 */
	public void updatePausePlay() {
		if ((mPauseButton == null) || (videoView == null)) {
			return;
		}

		if (videoView.isPlaying()) {
			mPauseButton.setImageResource(R.drawable.ic_media_pause);
		} else {
			mPauseButton.setImageResource(R.drawable.ic_media_play);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		

	}
	
	@Override
    protected void onDestroy() {
    	// cancel(true) interrupts the background work. A cancelled AsyncTask skips onPostExecute,
    	// so no result is set. Leaving the screen for a while lets a trim run on to its result.
    	if(trimmVideo != null) {
    		trimmVideo.cancel(true);
    	}
    	ses.shutdownNow();
    	es.shutdownNow();
    	
    	super.onDestroy();
    }

	/**
	 * Cuts the source between startTime and endTime, in seconds, into a new file in workingPath
	 * behind a progress dialog. It then finishes the activity with the result path.
	 */
	private class TrimmVideo extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private String filepath = "";
		private boolean isException = false;
		private double startTime;
		private int length;
		private double endTime;
		private String mediaPath;

		private TrimmVideo(String mediaPath, int startTime, int length) {

			this.mediaPath = mediaPath;
			this.startTime = startTime;
			this.length = length;
			// The end is start plus length in seconds, e.g. 1 and 8 give 9.
			this.endTime = this.startTime + this.length;
		}

		@Override
		protected void onPreExecute() {

			try {
				progressDialog = new ProgressDialog(activity);

				progressDialog.setMessage("Trimming video...\nThis may take some time.");
				// The dialog can't be dismissed, so the user waits for the trim to finish.
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			File fpath = new File(workingPath);
			// Creates the output folder, with its parents, on first use.
			if (!fpath.exists()) {
				fpath.mkdirs();
			}
			long timeMilliSec = Calendar.getInstance().getTimeInMillis();
			// The output name is the source base name, then the current time in milliseconds, then
			// the source extension, e.g. clip, a millisecond count and .mp4. Trims made at
			// different milliseconds therefore get different names.
			File myMovie = new File(fpath, fileName + timeMilliSec + "."+ fileType);
			filepath = myMovie.getAbsolutePath();

		

			// startTrim receives whole seconds. Its boolean result is stored as isException, and a
			// true value makes onPostExecute report failure.
			isException = TrimVideoUtils.startTrim(new File(mediaPath),
					myMovie, (int) startTime, (int) endTime);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {
				// Close the progress bar dialog
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Detaches the ticks and the player before finishing, as the other exit paths do.
				mHandler = null;
				isVideoTrimming = true;
				mediaController = null;
				videoView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent returnIntent = new Intent();
			// filepath is set in doInBackground before the trim runs, so success here hinges on
			// isException.
			if (filepath != null && filepath.length() > 0 && !isException) {
				Toast.makeText(activity, "Video trimmed successfully.",
						Toast.LENGTH_SHORT).show();
				returnIntent.putExtra("videoPath", filepath);
			} else {
				Toast.makeText(activity,
						"Problem trimming video! Please try again...",
						Toast.LENGTH_SHORT).show();
				returnIntent.putExtra("videoPath", "");
			}

			// RESULT_OK is returned either way; an empty videoPath extra tells the caller the trim
			// failed.
			setResult(RESULT_OK, returnIntent);
			activity.overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
			finish();
		}

		private String trimVideo() {

			try {
				File src = new File(mediaPath);

				FileInputStream fis = new FileInputStream(src);
				FileChannel channel = fis.getChannel();

				Movie movie = MovieCreator.build(channel);

				List<Track> tracks = movie.getTracks();
				movie.setTracks(new LinkedList<Track>());

				boolean timeCorrected = false;

				for (Track track : tracks) {
					if (track.getSyncSamples() != null
							&& track.getSyncSamples().length > 0 && !timeCorrected) {
						startTime = correctTimeToNextSyncSample(track, startTime);
						timeCorrected = true;
					}
				}

				for (Track track : tracks) {
					long currentSample = 0;
					double currentTime = 0;
					long startSample = -1;
					long endSample = -1;

					for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
						TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
						for (int j = 0; j < entry.getCount(); j++) {
							// entry.getDelta() is the amount of time the current
							// sample covers.

							if (currentTime <= startTime) {
								// current sample is still before the new
								// starttime
								startSample = currentSample;
							} else if (currentTime <= endTime) {
								// current sample is after the new start time
								// and still before the new endtime
								endSample = currentSample;
							} else {
								// current sample is after the end of the
								// cropped video
								break;
							}
							currentTime += (double) entry.getDelta()
									/ (double) track.getTrackMetaData()
											.getTimescale();
							currentSample++;
						}
					}
					movie.addTrack(new CroppedTrack(track, startSample,
							endSample));
				}

				IsoFile out = new DefaultMp4Builder().build(movie);

				File fpath = new File(workingPath);
				fpath.mkdirs();
				long timeMilliSec = Calendar.getInstance().getTimeInMillis();
				File myMovie = new File(fpath,
						fileName + timeMilliSec + "."+ fileType);

				FileOutputStream fos = new FileOutputStream(myMovie);
				FileChannel fc = fos.getChannel();
				out.getBox(fc);

				fc.close();

				fos.close();
				fis.close();
				channel.close();

				filepath = myMovie.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return filepath;
		}

		private double correctTimeToNextSyncSample(Track track, double cutHere) {
			double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
			long currentSample = 0;
			double currentTime = 0;

			for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
				TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
				for (int j = 0; j < entry.getCount(); j++) {

					if (Arrays.binarySearch(track.getSyncSamples(),
							currentSample + 1) >= 0) {
						// current sample is a sync sample
						timeOfSyncSamples[Arrays.binarySearch(
								track.getSyncSamples(), currentSample + 1)] = currentTime;
					}

					currentTime += (double) entry.getDelta()
							/ (double) track.getTrackMetaData().getTimescale();
					currentSample++;

				}
			}

			for (double timeOfSyncSample : timeOfSyncSamples) {
				if (timeOfSyncSample > cutHere) {
					return timeOfSyncSample;
				}
			}
			return timeOfSyncSamples[timeOfSyncSamples.length - 1];

		}

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit as the toolbar back button: stop the ticks and the
        // player, finish, and play the close animation.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            mHandler = null;
			isVideoTrimming = true;
			mediaController = null;
			videoView = null;
			finish();
			activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
        return super.onKeyDown(keyCode, event);
    }

}
