package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Colour effects for the image at the "path" extra. Save writes the result to a new JPEG and
 * returns its Uri as "EDITED_IMAGE_URI" with the caller's "list_pos". Canvas photos
 * ("isFromCanvas") are saved among the app's files, where the canvas keeps them; note photos go to
 * the LyfeBucketImages folder like doodles.
 */
public class ColorEffectMainActivity extends Activity {

	private static final String[] EFFECTS = { "Original", "Grayscale", "Sepia",
			"Invert", "Bright", "Vivid" };

	private Activity activity;
	private ImageView imageViewEffect;
	private Bitmap bitmap;
	private ColorMatrix colorMatrix = null;
	private int pos;
	private boolean isFromCanvas;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_effect);
		activity = this;
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		String path = getIntent().getStringExtra("path");
		pos = getIntent().getIntExtra("list_pos", 0);
		isFromCanvas = getIntent().getBooleanExtra("isFromCanvas", false);

		imageViewEffect = (ImageView) findViewById(R.id.imageViewEffect);
		bitmap = decodeImage(path);
		if (bitmap == null) {
			Toast.makeText(activity, "Problem opening image! Please try again...",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageViewEffect.setImageBitmap(bitmap);

		findViewById(R.id.btnNoteBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.btnSaveEffect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (colorMatrix == null) {
					Toast.makeText(activity, "Choose an effect first.",
							Toast.LENGTH_SHORT).show();
				} else {
					new SaveImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[] { null });
				}
			}
		});

		LinearLayout llEffects = (LinearLayout) findViewById(R.id.llEffects);
		for (int i = 0; i < EFFECTS.length; i++) {
			final int effect = i;
			Button button = new Button(activity);
			button.setText(EFFECTS[i]);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					colorMatrix = getEffect(effect);
					if (colorMatrix == null) {
						imageViewEffect.clearColorFilter();
					} else {
						imageViewEffect.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
					}
				}
			});
			llEffects.addView(button);
		}
	}

	/**
	 * Null for the original image.
	 */
	private ColorMatrix getEffect(int effect) {
		ColorMatrix matrix = new ColorMatrix();
		switch (effect) {
		case 1:
			matrix.setSaturation(0);
			break;
		case 2:
			matrix.setSaturation(0);
			ColorMatrix tint = new ColorMatrix();
			tint.setScale(1f, 0.95f, 0.82f, 1f);
			matrix.postConcat(tint);
			break;
		case 3:
			matrix.set(new float[] { -1, 0, 0, 0, 255,
					0, -1, 0, 0, 255,
					0, 0, -1, 0, 255,
					0, 0, 0, 1, 0 });
			break;
		case 4:
			matrix.set(new float[] { 1, 0, 0, 0, 40,
					0, 1, 0, 0, 40,
					0, 0, 1, 0, 40,
					0, 0, 0, 1, 0 });
			break;
		case 5:
			matrix.setSaturation(1.8f);
			break;
		default:
			return null;
		}
		return matrix;
	}

	/**
	 * Decoded at most 2048 pixels on its longer side.
	 */
	private Bitmap decodeImage(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / sample > 2048 || options.outHeight / sample > 2048) {
				sample = sample * 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	private class SaveImage extends AsyncTask<Void, Void, File> {

		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Saving...");
				pd.setCancelable(false);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected File doInBackground(Void... params) {
			try {
				Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				canvas.drawBitmap(bitmap, 0, 0, paint);

				String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss").format(new Date());
				File direct;
				if (isFromCanvas) {
					direct = activity.getFilesDir();
				} else {
					direct = new File(Environment.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketImages/");
				}
				if (!direct.exists()) {
					direct.mkdirs();
				}
				File f = new File(direct, "IMG_EDIT_" + timestamp + ".jpg");
				FileOutputStream fos = new FileOutputStream(f);
				result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				return f;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (file == null) {
				Toast.makeText(activity, "Problem saving image! Please try again...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("edited image", file.getAbsolutePath());
			Toast.makeText(activity, "Image saved successfully.", Toast.LENGTH_SHORT).show();
			Uri imageUri = Uri.fromFile(file);
			Intent intentMessage = new Intent();
			intentMessage.putExtra("EDITED_IMAGE_URI", imageUri);
			intentMessage.putExtra("list_pos", pos);
			setResult(RESULT_OK, intentMessage);
			finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
}
