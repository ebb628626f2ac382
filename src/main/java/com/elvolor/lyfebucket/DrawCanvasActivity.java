/*
 * Runs a freehand drawing screen. It puts a DrawView in the main frame, starting from an image
 * decoded from the "path" extra when one is given, and wires the action-bar buttons for brush
 * size, eraser, colour, undo, redo and save. Saving captures the frame's drawing cache as a JPEG,
 * either over the source file or into a new timestamped file under external storage. It then
 * returns the file Uri and the "list_pos" value to the caller through setResult and finishes. The
 * back key and the back header both go through exitDialog, which offers to save or discard, while
 * the lifecycle callbacks update LyfeBucketUtils.isAppRunning, clear notifications and report to
 * analytics.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class DrawCanvasActivity extends Activity {

	private Button brushSelect, eraserSelect, colorSelect, canvas_undo,
			canvas_redo, canvas_save;
	private DrawView drawView;
	private Button btnLargeBrush, btnMediumBrush, btnSmallBrush;
	private Activity activity;
	/**
	 * List position read from the "list_pos" extra, 0 when absent; it is handed back unchanged in
	 * every save result.
	 */
	private int pos = 0;
	public static final String COLOR_PREFERENCE_KEY = "color";

	private Uri imageUri;
	/**
	 * Source image path. It stays empty when the activity starts without extras, which sends
	 * saveCanvas straight to writing a new file instead of asking whether to replace.
	 */
	private String path = "";
	/**
	 * Last colour chosen in the picker and its starting colour next time; the eraser never changes
	 * it, so the picker still opens on the last real colour.
	 */
	private int selectedColor = Color.WHITE;
	private FrameLayout frm_layout;
	/**
	 * Progress dialog shared by all save paths: each save creates a fresh one in onPreExecute, and
	 * it is dismissed either at the end of onPostExecute or by showSaveFailed.
	 */
	private ProgressDialog pd;
	private ActionBar actionBar;
	private LinearLayout linearBack;
	/**
	 * Static, so it outlives this instance until onDestroy clears it; every toolbar action except
	 * the brush button hides it before doing its own work.
	 */
	public static LinearLayout llPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_canvas);

		activity = this;
		LyfeBucketUtils.isAppRunning = true;

		// Entering the canvas clears all of the app's pending notifications, as onResume does
		// again on each return.
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		// Hides the default home icon and title so that only the inflated header_canvas view, with
		// its undo, redo, eraser, colour, brush, save and back controls, fills the action bar.
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		View mCustomView = mInflater.inflate(R.layout.header_canvas, null);
		canvas_undo = (Button) mCustomView.findViewById(R.id.canvas_undo);
		canvas_redo = (Button) mCustomView.findViewById(R.id.canvas_redo);
		eraserSelect = (Button) mCustomView.findViewById(R.id.eraserSelect);
		colorSelect = (Button) mCustomView.findViewById(R.id.colorSelect);
		brushSelect = (Button) mCustomView.findViewById(R.id.brushSelect);
		canvas_save = (Button) mCustomView.findViewById(R.id.canvas_save);
		linearBack = (LinearLayout) mCustomView.findViewById(R.id.btnNoteBack);

		actionBar.setCustomView(mCustomView,
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		llPopup = (LinearLayout) findViewById(R.id.llPopup);
		btnLargeBrush = (Button) findViewById(R.id.btnLargeBrush);
		btnSmallBrush = (Button) findViewById(R.id.btnSmallbrush);
		btnMediumBrush = (Button) findViewById(R.id.btnMediumBrush);
		// The medium brush starts highlighted in red; the highlighting is only visual and does not
		// set a brush size until a size button is pressed.
		btnMediumBrush.setBackgroundColor(Color.parseColor("#f44236"));
		btnSmallBrush.setBackgroundColor(Color.parseColor("#000000"));
		btnLargeBrush.setBackgroundColor(Color.parseColor("#000000"));

		linearBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llPopup.setVisibility(View.GONE);
				exitDialog();
			}
		});
		brushSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				llPopup.setVisibility(View.VISIBLE);
			}
		});

		// Each size button highlights itself in red, turns the other two black, closes the popup
		// and sets the brush: large 20, medium 10, small 5.
		btnLargeBrush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMediumBrush.setBackgroundColor(Color.parseColor("#000000"));
				btnSmallBrush.setBackgroundColor(Color.parseColor("#000000"));
				btnLargeBrush.setBackgroundColor(Color.parseColor("#f44236"));
				llPopup.setVisibility(View.GONE);
				drawView.setBrushSize(20);

			}
		});

		btnMediumBrush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMediumBrush.setBackgroundColor(Color.parseColor("#f44236"));
				btnSmallBrush.setBackgroundColor(Color.parseColor("#000000"));
				btnLargeBrush.setBackgroundColor(Color.parseColor("#000000"));
				llPopup.setVisibility(View.GONE);
				drawView.setBrushSize(10);

			}
		});

		btnSmallBrush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMediumBrush.setBackgroundColor(Color.parseColor("#000000"));
				btnSmallBrush.setBackgroundColor(Color.parseColor("#f44236"));
				btnLargeBrush.setBackgroundColor(Color.parseColor("#000000"));
				llPopup.setVisibility(View.GONE);
				drawView.setBrushSize(5);
			}
		});

		// The eraser paints in white: it stores white as the current colour through colorChanged
		// and sets it as the brush colour, leaving selectedColor untouched.
		eraserSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llPopup.setVisibility(View.GONE);

				colorChanged(Color.WHITE);
				drawView.setBrushColor(Color.WHITE);

			}
		});

		// The picker is not modal in code, so show returns at once and this invalidate runs before
		// any colour is chosen; the new colour arrives later through the listener.
		colorSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llPopup.setVisibility(View.GONE);
				showColorPickerDialog();
				drawView.invalidate();
			}
		});

		canvas_redo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llPopup.setVisibility(View.GONE);
				drawView.onClickRedo();
			}
		});
		canvas_undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llPopup.setVisibility(View.GONE);
				drawView.onClickUndo();
			}
		});

		canvas_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llPopup.setVisibility(View.GONE);
				saveCanvas();
			}
		});

		// When extras exist, "path" names an image to decode; if decoding yields null, the screen
		// falls back to an empty DrawView while path still holds the source, so a later save still
		// offers to replace that file.
		Bitmap bmp = null;
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			path = getIntent().getStringExtra("path");
			pos = getIntent().getIntExtra("list_pos", 0);
			File file = new File(path);
			Log.i("path", path);
			Log.i("file", file.getAbsolutePath());
			bmp = BitmapFactory.decodeFile(path);

		}

		if (bmp != null) {
			Log.i("bitmap", "not null");
			drawView = new DrawView(this, bmp);
		} else {
			Log.i("bitmap", "null");
			drawView = new DrawView(this);
		}
		frm_layout = (FrameLayout) findViewById(R.id.main_frame);
		frm_layout.addView(drawView);

	}

	/**
	 * Opens the picker on selectedColor; the listener records the pick and applies it both as the
	 * brush colour and as the stored colour.
	 */
	private void showColorPickerDialog() {
		ColorPickerDialog d = new ColorPickerDialog(
				DrawCanvasActivity.this,
				selectedColor,
				new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int newColor) {
						selectedColor = newColor;
						// Rebuilding the colour from its red, green and blue parts forces it
						// opaque, e.g. a half-transparent red 0x80FF0000 becomes 0xFFFF0000.
						drawView.setBrushColor(Color.rgb(Color.red(newColor),
								Color.green(newColor), Color.blue(newColor)));
						colorChanged(Color.rgb(Color.red(newColor),
								Color.green(newColor), Color.blue(newColor)));
					}
				});
		d.show();
	}

	/**
	 * Writes the colour synchronously to default SharedPreferences under COLOR_PREFERENCE_KEY and
	 * to the static DrawView.color, so it is shared by every DrawView.
	 */
	public void colorChanged(int color) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(COLOR_PREFERENCE_KEY, color).commit();
		DrawView.color = color;
	}

	@Override
	public void onBackPressed() {

		llPopup.setVisibility(View.GONE);
		exitDialog();
	}

	/**
	 * Save hands over to saveCanvas, which may ask a second question; Discard finishes without
	 * calling setResult, so the caller receives RESULT_CANCELED.
	 */
	private void exitDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// set dialog message

		alertDialogBuilder.setMessage("Do you want to save this doodle?");
		alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								saveCanvas();
							}
						})
				.setNegativeButton("Discard",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								activity.finish();
								activity.overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// A window feature must be requested before the dialog's content is created, so this has
		// to come before show.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// show it
		alertDialog.show();
	}

	/**
	 * With a known source path, asks whether to overwrite it (Replace) or write a new file (No);
	 * without a path, writes a new file directly. The dialog is not cancelable, so one choice must
	 * be made.
	 */
	public void saveCanvas() {

		if (path != null && !path.equals("")) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);

			// set dialog message
			alertDialogBuilder
					.setMessage("Do you want to replace the original file?")
					.setCancelable(false)
					.setPositiveButton("Replace",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									dialog.cancel();
									// doInBackground does nothing, so the task only orders the
									// steps: onPreExecute shows the progress dialog, then
									// onPostExecute does the capture and file write on the main
									// thread.
									new AsyncTask<Void, Void, Void>() {

										protected void onPreExecute() {
											try {
												pd = new ProgressDialog(
														activity);
												pd.setMessage("Saving...");
												pd.setCancelable(true);
												pd.show();
											} catch (Exception e) {
												e.printStackTrace();
											}

											super.onPreExecute();
										}

										@Override
										protected Void doInBackground(
												Void... params) {

											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);

											// Captures whatever main_frame currently shows, so the
											// file has the frame's on-screen size rather than the
											// source bitmap's size, stored as JPEG at quality 100
											// with no alpha.
											View v1 = findViewById(R.id.main_frame);
											v1.setDrawingCacheEnabled(true);
											Bitmap bm = v1.getDrawingCache();

											FileOutputStream fos;

											try {

												File f = new File(path);

												fos = new FileOutputStream(f);

												bm.compress(
														Bitmap.CompressFormat.JPEG,
														100, fos);
												fos.close();

											} catch (IOException e) {
												e.printStackTrace();
												// On a write error the activity stays open with no
												// result set, so the user can try again or discard.
												showSaveFailed();
												return;
											}

											Toast.makeText(activity,
													"Doodle saved successfully.",
													Toast.LENGTH_SHORT).show();

											try {
												if (pd != null) {
													pd.dismiss();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The Uri points at the overwritten source path; the
											// caller receives it under "CANVAS_URI" together with
											// the original list position.
											File f = new File(path);
											imageUri = Uri.fromFile(f);
											Intent intentMessage = new Intent(
													DrawCanvasActivity.this,
													NotesFragment.class);
											intentMessage.putExtra(
													"CANVAS_URI", imageUri);
											intentMessage.putExtra("list_pos",
													pos);
											setResult(RESULT_OK, intentMessage);
											activity.overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
											finish();
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[] { null });
								}

							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									dialog.cancel();
									new AsyncTask<Void, Void, Void>() {

										protected void onPreExecute() {
											try {
												pd = new ProgressDialog(
														activity);
												pd.setMessage("Saving...");
												pd.setCancelable(true);
												pd.show();
											} catch (Exception e) {
												e.printStackTrace();
											}

											super.onPreExecute();
										}

										@Override
										protected Void doInBackground(
												Void... params) {

											return null;
										}

										@SuppressLint("SimpleDateFormat")
										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);

											View v1 = findViewById(R.id.main_frame);
											v1.setDrawingCacheEnabled(true);
											Bitmap bm = v1.getDrawingCache();

											FileOutputStream fos;

											// The timestamp runs to the second, so two saves
											// within the same second would share a file name and
											// the second would overwrite the first.
											String timestamp = new SimpleDateFormat(
													"ddMMMyyyy-HHmmss")
													.format(new java.util.Date());
											File direct = new File(Environment
													.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketImages/");

											// A mkdirs failure is only logged; the write below
											// then fails with an IOException and goes to
											// showSaveFailed.
											if (!direct.exists()) {
												if (direct.mkdirs()) {
													Log.i("TTTT", "Created");
												} else {
													Log.i("TTT", "Not Created");
												}

											}

											// The Uri is fixed before writing, so it names the
											// intended file even though a result is only set if
											// the write succeeds.
											File f = new File(Environment
													.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketImages/CANVAS_"
													+ timestamp + ".jpg");
											imageUri = Uri.fromFile(f);
											Log.i("canvas_uri", "" + imageUri.getPath());

											try {

												fos = new FileOutputStream(f);

												bm.compress(
														Bitmap.CompressFormat.JPEG,
														100, fos);
												fos.close();

											} catch (IOException e) {
												e.printStackTrace();
												showSaveFailed();
												return;
											}

											try {
												if (pd != null) {
													pd.dismiss();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(activity,
													"Doodle saved successfully.",
													Toast.LENGTH_SHORT).show();

											Intent intentMessage = new Intent(
													DrawCanvasActivity.this,
													NotesFragment.class);
											intentMessage.putExtra(
													"CANVAS_URI", imageUri);
											intentMessage.putExtra("list_pos",
													pos);
											setResult(RESULT_OK, intentMessage);
											activity.overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
											finish();
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[] { null });
								}
							});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// show it
			alertDialog.show();

		} else {

			// With no source path there is nothing to replace, so this path always writes a new
			// timestamped file in the same folder used by the No choice.
			new AsyncTask<Void, Void, Void>() {

				protected void onPreExecute() {
					try {
						pd = new ProgressDialog(activity);
						pd.setMessage("Saving...");
						pd.setCancelable(true);
						pd.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {

					return null;
				}

				@SuppressLint("SimpleDateFormat")
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					View v1 = findViewById(R.id.main_frame);
					v1.setDrawingCacheEnabled(true);
					Bitmap bm = v1.getDrawingCache();

					FileOutputStream fos;

					String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss")
							.format(new java.util.Date());
					File direct = new File(Environment
							.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketImages/");

					if (!direct.exists()) {
						if (direct.mkdirs()) {
							Log.i("TTTT", "Created");
						} else {
							Log.i("TTT", "Not Created");
						}
					}

					File f = new File(Environment
							.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketImages/CANVAS_"
							+ timestamp + ".jpg");
					imageUri = Uri.fromFile(f);
					Log.i("canvas_uri", "" + imageUri.getPath());

					try {

						fos = new FileOutputStream(f);

						bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();

					} catch (IOException e) {
						e.printStackTrace();
						showSaveFailed();
						return;
					}
					Toast.makeText(activity, "Doodle saved successfully.",
							Toast.LENGTH_SHORT).show();

					Intent intentMessage = new Intent(
							DrawCanvasActivity.this, NotesFragment.class);
					intentMessage.putExtra("CANVAS_URI", imageUri);
					intentMessage.putExtra("list_pos", pos);
					// The result is set before the progress dialog is dismissed here, which
					// differs from the other branches but changes nothing, since finish follows on
					// the same thread.
					setResult(RESULT_OK, intentMessage);

					try {
						if (pd != null) {
							pd.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					activity.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] { null });
		}

	}

	@Override
	protected void onResume() {
		// Marks the app as in the foreground and clears notifications each time the canvas becomes
		// visible again.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared on every pause, so the flag is false whenever this screen is not in front.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	/**
	 * Closes the progress dialog and tells the user that the doodle was not written.
	 */
	private void showSaveFailed() {
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(activity, "Doodle could not be saved.", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Releases the static popup reference only when it still belongs to this instance, so a
		// reference set by a newer instance of the activity is left alone.
		if (llPopup != null && llPopup.getContext() == this) {
			llPopup = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Report the activity start to analytics
		try {

			// Starts analytics tracking for this screen and logs a "Draw Canvas" event; errors are
			// only printed, so an analytics failure cannot block the canvas.
			EasyTracker.getInstance(this).activityStart(this);

			AppEventsLogger.activateApp(this);
			final AppEventsLogger logger = AppEventsLogger
					.newLogger(this);
			logger.logEvent("Draw Canvas");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		try {
			// Matches the tracking started in onStart, with the same handling of exceptions.
			EasyTracker.getInstance(this).activityStop(this);

			AppEventsLogger.deactivateApp(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
