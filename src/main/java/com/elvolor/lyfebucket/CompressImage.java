package com.elvolor.lyfebucket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

/**
 * Writes a smaller JPEG copy of the image at filePath to the app's files dir under fileName, at
 * once in the constructor. Callers read getFilesDir() + "/" + fileName right after, and the
 * source may be that same file.
 */
public class CompressImage {

	private Context context;

	public CompressImage(Context context, String filePath, String fileName) {
		this.context = context;
		compressImage(filePath, fileName);
	}

	/**
	 * Fits the image inside 812x1006 keeping its aspect ratio, turns it upright according to EXIF
	 * and stores it as a JPEG of quality 80. An image that cannot be decoded, scaled or written is
	 * copied as it is.
	 */
	private void compressImage(String filePath, String fileName) {
		File tostoreFile = new File(context.getFilesDir() + "/" + fileName);
		ImageLoadingUtils utils = new ImageLoadingUtils(context);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		try {
			if (actualWidth <= 0 || actualHeight <= 0) {
				copyAsIs(filePath, tostoreFile);
				return;
			}

			float maxHeight = 1006.0f;
			float maxWidth = 812.0f;
			float imgRatio = (float) actualWidth / actualHeight;
			float maxRatio = maxWidth / maxHeight;

			if (actualHeight > maxHeight || actualWidth > maxWidth) {
				if (imgRatio < maxRatio) {
					imgRatio = maxHeight / actualHeight;
					actualWidth = (int) (imgRatio * actualWidth);
					actualHeight = (int) maxHeight;
				} else if (imgRatio > maxRatio) {
					imgRatio = maxWidth / actualWidth;
					actualHeight = (int) (imgRatio * actualHeight);
					actualWidth = (int) maxWidth;
				} else {
					actualHeight = (int) maxHeight;
					actualWidth = (int) maxWidth;
				}
			}

			options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);
			options.inJustDecodeBounds = false;
			options.inTempStorage = new byte[16 * 1024];

			Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
			if (bmp == null) {
				copyAsIs(filePath, tostoreFile);
				return;
			}

			Bitmap scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

			float ratioX = actualWidth / (float) bmp.getWidth();
			float ratioY = actualHeight / (float) bmp.getHeight();
			float middleX = actualWidth / 2.0f;
			float middleY = actualHeight / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(scaleMatrix);
			canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
					new Paint(Paint.FILTER_BITMAP_FLAG));
			bmp.recycle();

			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Matrix matrix = new Matrix();
			if (orientation == 6) {
				matrix.postRotate(90);
			} else if (orientation == 3) {
				matrix.postRotate(180);
			} else if (orientation == 8) {
				matrix.postRotate(270);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
					scaledBitmap.getHeight(), matrix, true);

			FileOutputStream out = new FileOutputStream(tostoreFile);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			scaledBitmap.recycle();
		} catch (Exception | OutOfMemoryError e) {
			// An image that cannot be scaled or written is copied as it is as well, so callers
			// find the whole image rather than a partial one.
			e.printStackTrace();
			try {
				copyAsIs(filePath, tostoreFile);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	private void copyAsIs(String filePath, File tostoreFile) throws IOException {
		Log.e("CompressImage", "could not decode " + filePath);
		File source = new File(filePath);
		if (!source.getAbsolutePath().equals(tostoreFile.getAbsolutePath())) {
			FileUtils.copyFile(source, tostoreFile);
		}
	}
}
