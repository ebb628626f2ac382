package com.elvolor.lyfebucket;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface for the camera preview. When its surface is created it works out mPreviewSize, the
 * supported camera size closest in shape to the view, which the camera screen then uses for both
 * the preview and the picture. Its own surface callback is added first, so it runs before the
 * screen's.
 */
public class CameraSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = "CameraSurfaceView";
	private static final double ASPECT_TOLERANCE = 0.1;

	/**
	 * Stays null when no camera could be opened.
	 */
	public Camera.Size mPreviewSize;
	private List<Camera.Size> supportedSizes;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (supportedSizes == null) {
			supportedSizes = readSupportedSizes();
		}
		if (supportedSizes != null) {
			mPreviewSize = bestSize(supportedSizes, getWidth(), getHeight());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * The screen opens its camera only after this callback, so the camera is opened here just long
	 * enough to read its sizes. Sizes that are valid for both preview and picture are preferred.
	 * Returns null when there is no camera or it cannot be opened.
	 */
	private List<Camera.Size> readSupportedSizes() {
		Camera camera = null;
		try {
			camera = Camera.open();
			if (camera == null) {
				return null;
			}
			Camera.Parameters params = camera.getParameters();
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			if (previewSizes == null || previewSizes.isEmpty()) {
				return null;
			}
			List<Camera.Size> both = new ArrayList<Camera.Size>();
			if (pictureSizes != null) {
				for (Camera.Size size : previewSizes) {
					if (pictureSizes.contains(size)) {
						both.add(size);
					}
				}
			}
			return both.isEmpty() ? previewSizes : both;
		} catch (RuntimeException e) {
			Log.e(TAG, "camera not available", e);
			return null;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	/**
	 * Camera sizes are landscape, so the view's long side is compared with their width. Among the
	 * sizes close enough in shape the one nearest the view's long side wins; if none is, the
	 * closest in shape does.
	 */
	private Camera.Size bestSize(List<Camera.Size> sizes, int w, int h) {
		int longSide = Math.max(w, h);
		int shortSide = Math.min(w, h);
		double targetRatio = shortSide > 0 ? (double) longSide / shortSide
				: 4.0 / 3.0;

		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.width - longSide) < bestDiff) {
				best = size;
				bestDiff = Math.abs(size.width - longSide);
			}
		}
		if (best == null) {
			for (Camera.Size size : sizes) {
				double diff = Math.abs((double) size.width / size.height
						- targetRatio);
				if (diff < bestDiff) {
					best = size;
					bestDiff = diff;
				}
			}
		}
		return best;
	}
}
