package com.elvolor.lyfebucket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

/**
 * Cuts a part out of an MP4 video without re-encoding it.
 */
public class TrimVideoUtils {

	/**
	 * Writes the part of src between startTime and endTime (seconds) to dst. The start moves back
	 * to the key frame at or before it, so the cut video begins with a decodable frame. Returns
	 * true when the trim failed.
	 */
	public static boolean startTrim(File src, File dst, int startTime, int endTime) {
		boolean isException = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			Movie movie = MovieCreator.build(fis.getChannel());

			List<Track> tracks = movie.getTracks();
			movie.setTracks(new LinkedList<Track>());

			double start = startTime;
			double end = endTime;

			// Only the first track with key frames moves the start, and every track is cut at
			// that one time, so sound and picture stay aligned.
			for (Track track : tracks) {
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					start = timeOfSyncSampleBefore(track, start);
					break;
				}
			}

			for (Track track : tracks) {
				long currentSample = 0;
				double currentTime = 0;
				long startSample = -1;
				long endSample = -1;

				for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
					for (int j = 0; j < entry.getCount(); j++) {
						if (startSample == -1 && currentTime >= start) {
							startSample = currentSample;
						}
						if (endSample == -1 && currentTime >= end) {
							endSample = currentSample;
						}
						currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
						currentSample++;
					}
				}
				// A track that ends before the cut points keeps nothing, or runs to its last sample.
				if (startSample == -1) {
					startSample = currentSample;
				}
				if (endSample == -1) {
					endSample = currentSample;
				}
				movie.addTrack(new CroppedTrack(track, startSample, endSample));
			}

			IsoFile out = new DefaultMp4Builder().build(movie);

			fos = new FileOutputStream(dst);
			out.getBox(fos.getChannel());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TrimVideoUtils", "could not trim " + src);
			isException = true;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isException) {
			dst.delete();
		}
		return isException;
	}

	/**
	 * Returns the time of the last key frame of track at or before cutHere (the first key frame
	 * when there is none before it). Sync sample numbers count from 1.
	 */
	private static double timeOfSyncSampleBefore(Track track, double cutHere) {
		long[] syncSamples = track.getSyncSamples();
		long currentSample = 1;
		double currentTime = 0;
		double result = -1;
		int next = 0;

		for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
			for (int j = 0; j < entry.getCount(); j++) {
				if (next < syncSamples.length && syncSamples[next] == currentSample) {
					if (currentTime <= cutHere || result < 0) {
						result = currentTime;
					}
					next++;
				}
				currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
				currentSample++;
			}
		}
		return result < 0 ? 0 : result;
	}
}
