/*
 * Runs a full-screen camera screen that lets the user take several photos in one session, saves
 * each one as a JPEG file, and hands the list of saved paths back to the caller in the result
 * Intent. The camera, its Parameters and the path list in Constants.imagePath are static and
 * shared. surfaceCreated opens the camera and starts the preview, surfaceChanged restarts it on
 * the new surface, and surfaceDestroyed, onBackPressed and onDestroy release it. A capture goes
 * from the capture button through takePicture to mPicture, which saves the file, adds its path,
 * refreshes the thumbnail and restarts the preview. Flash, zoom, scene, color, focus and
 * white-balance controls change the shared Parameters, and accelerometer readings rotate the
 * on-screen buttons.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.pojo.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * custom camera class..
 */
public class CustomCameraActivity extends Activity implements
		SurfaceHolder.Callback, OnSeekBarChangeListener, SensorEventListener {

	private static final String TAG = "MyCustomCamera";
	/**
	 * Created anew in each face-detection callback to run one delayed autofocus.
	 */
	private ScheduledExecutorService myScheduledExecutorService;
	private DrawingView drawingView;
	private ImagePath imagePath;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set only by surfaceChanged after a successful startPreview, and cleared when the surface is
	 * destroyed.
	 */
	private boolean previewing = false;
	/**
	 * Exactly one of these is true. It names the mode the next flash press will apply, not the
	 * mode now active. The defaults make the first surface start with flash off and the first
	 * press switch it on.
	 */
	private boolean isFlashOff = false, isFlashOn = true, isFlashAuto = false;
	private CameraSurfaceView surfaceView;
	public static List<Size> mSupportedPreviewSizes;
	/**
	 * Snapshot taken in surfaceCreated and turn. The zoom handlers change it and push it back with
	 * setParameters.
	 */
	public static Parameters parameters;
	private LinearLayout linearHeader;
	/**
	 * Filled by faceDetectionListener and read by DrawingView.onDraw, which scales each rectangle
	 * to the screen.
	 */
	private Face[] detectedFaces;
	private SeekBar seekbarzoom = null;
	private Button cap_btn;
	/**
	 * Shows a thumbnail of the last saved photo. Tapping it opens the list of captured images.
	 */
	public static ImageView retake;
	private Button use,flash;
	private Button btn_cancel;
	/**
	 * Camera id of the open camera, 0 or 1. turn switches it, and surfaceCreated passes it to
	 * getCameraInfo.
	 */
	private int which = 0;
	/**
	 * Becomes 1 after the first camera switch. From then on surfaceCreated reopens camera which
	 * and skips the zoom and flash setup.
	 */
	private int vesion = 0;
	private int photoCount = 0;
	private SensorManager sensorManager = null;
	public static TextView tvPhotoCount;
	/**
	 * Angle in degrees that the overlay buttons were last rotated to. It is -1 until the first
	 * tilt is seen.
	 */
	int degrees = -1;
	/**
	 * Code for the last of the four tilt cases found in onSensorChanged. Comparing against it
	 * keeps the same rotation from starting again on every sensor event.
	 */
	int orientation = 0;
	private ImageView imageView1, imageView2;
	boolean isSetting=false;
	Button btn_setting,btn_settting_close;
	/**
	 * flag and flagchild come from the "album" and "albumchild" extras. Only album without
	 * albumchild shows the title field and makes a title mandatory.
	 */
	private boolean flag = false,flagchild=false;
	private EditText editTextTitle;
	Button efect,color,focusmode,whitebal;
	public static Camera camera = null;
	private Activity activity;
	/**
	 * Static guard that is true while a takePicture call waits for mPicture. It blocks a second
	 * capture until the first is saved or fails.
	 */
	public static boolean isCaptured = false;
	
	 @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putStringArrayList("imageList", Constants.imagePath);
        
        outState.putBoolean("flashOn", isFlashOn);
        outState.putBoolean("flashOff", isFlashOff);
        outState.putBoolean("flashAuto", isFlashAuto);
    }
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);               
     
        // The values 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. The
        // only effect here is a toast.
        if(newConfig.orientation==2){
        	Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();        	
        }else if (newConfig.orientation==1){
        	Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }      
        
    }
	// Called when the activity is created..
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		activity = CustomCameraActivity.this;
		// The action bar is hidden and toggleHideyBar flips the system UI flags from their current
		// state, so the preview fills the screen.
		getActionBar().hide();
		toggleHideyBar();
		  final View decorView = activity.getWindow().getDecorView();
	        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	            @Override
	            public void onSystemUiVisibilityChange(int visibility) {
	                int viewHeight = decorView.getHeight();
	                Log.i(TAG, "Current height: " + viewHeight);
	            }
	        });
		// The app is marked as in the foreground and any pending notifications are cleared.
		// onResume repeats this.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}				
		
		imagePath = new ImagePath(activity);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);

		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		
		surfaceView = (CameraSurfaceView) findViewById(R.id.camerapreview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are the surface type older camera preview code expects. The camera draws
		// directly into this holder.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cap_btn = (Button) findViewById(R.id.button01);
		retake = (ImageView) findViewById(R.id.retake);
		use = (Button) findViewById(R.id.Use);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		flash = (Button) findViewById(R.id.flash);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_settting_close = (Button) findViewById(R.id.btn_setting_close);
		efect = (Button) findViewById(R.id.effect);
		color = (Button) findViewById(R.id.color);
		focusmode = (Button) findViewById(R.id.focusmode);
		whitebal = (Button) findViewById(R.id.whitebalance);
		Button turn = (Button) findViewById(R.id.turn);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		// The settings toggle starts hidden, and the four option buttons stay invisible until the
		// open button reveals them.
		btn_setting.setVisibility(View.GONE);
		btn_settting_close.setVisibility(View.INVISIBLE);
		color.setVisibility(View.INVISIBLE);
		efect.setVisibility(View.INVISIBLE);
		focusmode.setVisibility(View.INVISIBLE);
		whitebal.setVisibility(View.INVISIBLE);
		

		// Transparent overlay added above the layout that draws face boxes and the focus marker
		// over the preview.
		drawingView = new DrawingView(this);
		LayoutParams layoutParamsDrawing = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addContentView(drawingView, layoutParamsDrawing);
		
		// On a fresh start the session list is emptied. On recreation the saved list is taken
		// back, so the counter shows the photos already taken.
		if (savedInstanceState == null){
		Constants.imagePath = new ArrayList<String>();
		photoCount = 0;
		isFlashOff = false;
		isFlashOn = true;

		isFlashAuto = false;
		}else{
			Constants.imagePath = savedInstanceState.getStringArrayList("imageList");
			photoCount = Constants.imagePath.size();
			
			isFlashAuto = savedInstanceState.getBoolean("flashAuto");
			isFlashOff = savedInstanceState.getBoolean("flashOff");
			isFlashOn = savedInstanceState.getBoolean("flashOn");
			
			Log.e("booleans", "isAuto: "+isFlashAuto+"\nisOn: "+isFlashOn+"\nisOff: "+isFlashOff);
			
		}
		flag = getIntent().getBooleanExtra("album", false);
		flagchild=getIntent().getBooleanExtra("albumchild", false);

		linearHeader = (LinearLayout) findViewById(R.id.cameraTitleBar);
		editTextTitle = (EditText) findViewById(R.id.editText_noteContentTitle);
		// The title header shows only when album is true and albumchild is false, the same case in
		// which Use and Back insist on a title.
		if (flag) {
			if(flagchild){
				linearHeader.setVisibility(View.GONE);
			}
			else{
				linearHeader.setVisibility(View.VISIBLE);
			}
		} else {
			linearHeader.setVisibility(View.GONE);
		}
		
		// Replaces the shared list with an empty one so no paths survive, then finishes without a
		// result, which leaves RESULT_CANCELED.
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Constants.imagePath=new ArrayList<String>();
				finish();
			}
		});
		
		   btn_setting.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn_setting.setVisibility(View.INVISIBLE);
					btn_settting_close.setVisibility(View.VISIBLE);
					color.setVisibility(View.VISIBLE);
					efect.setVisibility(View.VISIBLE);
					focusmode.setVisibility(View.VISIBLE);
					whitebal.setVisibility(View.VISIBLE);
				}
			});
		   btn_settting_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_setting.setVisibility(View.VISIBLE);
				btn_settting_close.setVisibility(View.INVISIBLE);
				color.setVisibility(View.INVISIBLE);
				efect.setVisibility(View.INVISIBLE);
				focusmode.setVisibility(View.INVISIBLE);
				whitebal.setVisibility(View.INVISIBLE);
				
			}
		});
		
		// Any touch starts an autofocus and disables capture until myAutoFocusCallback reports
		// success. The touch position is not used. Returning false leaves the event to the view.
		surfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				cap_btn.setEnabled(false);
				try {
					camera.autoFocus(myAutoFocusCallback);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		
		flash.setBackgroundResource(R.drawable.camera_flash_off_selector);
	
		
		seekbarzoom = (SeekBar) findViewById(R.id.seekBar1);
		seekbarzoom.setKeepScreenOn(true);
		// The activity itself receives zoom changes in onProgressChanged.
		seekbarzoom.setOnSeekBarChangeListener((OnSeekBarChangeListener) activity);
		tvPhotoCount = (TextView) findViewById(R.id.tvPhotoCount);
			tvPhotoCount.setText(new StringBuilder(String.valueOf(photoCount))
				.toString());
		
		/**
		 *  for the effect...
		 */
		
		efect.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Lists the camera's supported scene modes in a single-choice dialog. A null list
				// means scene modes are unsupported, and no dialog appears.
				final Parameters params = camera.getParameters();
				final List<String> sceneModeList = params
						.getSupportedSceneModes();

				if (sceneModeList != null)
				{
					final CharSequence[] sceneModeText = sceneModeList
							.toArray(new CharSequence[sceneModeList
							                          	.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					
					// Set the dialog title
					View custom_dialog_title = View.inflate(activity, R.layout.dialog_title, null);
					final TextView textView_dialog_camera_title;
					textView_dialog_camera_title=(TextView) custom_dialog_title.findViewById(R.id.textView_dialog_camera_title);
					builder.setCustomTitle(custom_dialog_title);
					textView_dialog_camera_title.setText("Choose scene mode");
					
					// effectInt is static, so the dialog preselects the index chosen last, even in
					// a later instance of this screen.
					builder.setSingleChoiceItems(sceneModeText, effectInt,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									effectInt = which;
									params.setSceneMode(sceneModeList
											.get(which));
									
									try {
										// setParameters throws a RuntimeException if the driver
										// rejects the value. It is caught, so the dialog still
										// closes.
										camera.setParameters(params);
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
									
									
									dialog.dismiss();
								}
							});

					final AlertDialog alert = builder.create();
					alert.show();

				}
			
				}
		});

		
		

		
		/**
		 * for the color...
		 */
		
		color.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same dialog pattern as the scene picker, applied to color effects and remembered
				// in colorInt.
				final Parameters params = camera.getParameters();
				final List<String> sceneModeList = params
						.getSupportedColorEffects();

				if (sceneModeList != null)
				{
					final CharSequence[] sceneModeText = sceneModeList
							.toArray(new CharSequence[sceneModeList
							                          	.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					
					// Set the dialog title
					View custom_dialog_title = View.inflate(activity, R.layout.dialog_title, null);
					final TextView textView_dialog_camera_title;
					textView_dialog_camera_title=(TextView) custom_dialog_title.findViewById(R.id.textView_dialog_camera_title);
					builder.setCustomTitle(custom_dialog_title);
					textView_dialog_camera_title.setText("Choose Color effects");
					
					builder.setSingleChoiceItems(sceneModeText, colorInt,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									colorInt = which;
									params.setColorEffect(sceneModeList
											.get(which));																		
									try {
										camera.setParameters(params);
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
									
									
									dialog.dismiss();
								}
							});

					final AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});
		
		/**
		 * for the focus mode ...
		 */
		
		
		focusmode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same dialog pattern, applied to focus modes and remembered in focusInt. The
				// chosen mode also affects the autofocus calls made on touch.
				final Parameters params = camera.getParameters();
				final List<String> sceneModeList = params
						.getSupportedFocusModes();

				if (sceneModeList != null)
				{
					final CharSequence[] sceneModeText = sceneModeList
							.toArray(new CharSequence[sceneModeList
							                          	.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					
					// Set the dialog title
					View custom_dialog_title = View.inflate(activity, R.layout.dialog_title, null);
					final TextView textView_dialog_camera_title;
					textView_dialog_camera_title=(TextView) custom_dialog_title.findViewById(R.id.textView_dialog_camera_title);
					builder.setCustomTitle(custom_dialog_title);
					textView_dialog_camera_title.setText("Choose Focus mode effects");
					
					builder.setSingleChoiceItems(sceneModeText, focusInt,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									focusInt = which;
									params.setFocusMode(sceneModeList
											.get(which));										
									try {
										camera.setParameters(params);
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
									
									
									dialog.dismiss();
								}
							});

					final AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});		
		
		/**
		 * for the white balance..
		 */
		
		whitebal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same dialog pattern, applied to white balance and remembered in whiteBalInt.
				final Parameters params = camera.getParameters();
				final List<String> sceneModeList = params
						.getSupportedWhiteBalance();

				if (sceneModeList != null)
				{
					final CharSequence[] sceneModeText = sceneModeList
							.toArray(new CharSequence[sceneModeList
							                          	.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					
					// Set the dialog title
					View custom_dialog_title = View.inflate(activity, R.layout.dialog_title, null);
					final TextView textView_dialog_camera_title;
					textView_dialog_camera_title=(TextView) custom_dialog_title.findViewById(R.id.textView_dialog_camera_title);
					builder.setCustomTitle(custom_dialog_title);
					textView_dialog_camera_title.setText("Choose White Balance");
					
					
					builder.setSingleChoiceItems(sceneModeText, whiteBalInt,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									whiteBalInt = which;
									params.setWhiteBalance(sceneModeList
											.get(which));																		
									try {
										camera.setParameters(params);
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
									
									
									dialog.dismiss();
								}
							});

					final AlertDialog alert = builder.create();
					alert.show();

				}
			
				
				
			}
		});
		
		/**
		 * for the turn listener
		 */
		
		turn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				turn();				
				
			}
		});
		
				
		
		/**
		 * for the flash
		 */
		

		flash.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Three-step cycle. In the on state the press applies FLASH_MODE_ON, then auto,
				// then off, and back again. Each branch sets the booleans to the step the next
				// press will apply, and the icon shows that next step. The final else only
				// restores the starting state if all three are false.
				if (isFlashOn) {
					isFlashOn = false;
					isFlashOff = false;
					isFlashAuto = true;

					turnOnFlashLight();

					flash.setBackgroundResource(R.drawable.camera_flash_on_selector);
				} else if (isFlashAuto) {
					isFlashOn = false;
					isFlashOff = true;
					isFlashAuto = false;

					turnOnFlashLightAuto();
					flash.setBackgroundResource(R.drawable.camera_flash_auto_selector);
				} else if (isFlashOff) {
					isFlashOn = true;
					isFlashOff = false;
					isFlashAuto = false;

					turnOffFlashLight();
					flash.setBackgroundResource(R.drawable.camera_flash_off_selector);
				} else {
					isFlashOn = true;
					isFlashOff = false;
					isFlashAuto = false;
				}
				
			}
		});
		
		/**
		 * for the use button
		 */

		use.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clears the capture guard so an interrupted capture cannot block the next
				// session.
				isCaptured = false;
				// At least one saved photo is required. Otherwise a dialog asks for a capture and
				// the screen stays open.
				if (Constants.imagePath.size() >= 1) {
					Intent intentMessage=new Intent(CustomCameraActivity.this, NotesFragment.class);		
					
					intentMessage.putStringArrayListExtra("CAMERA_IMAGES_PATH", Constants.imagePath);
					
					if (flag) {
						if (!flagchild) {
							// Title rules apply only to an album that is not a child album. An
							// empty title, or "canvas" in any letter case, shows a toast and
							// returns before any result is set.
							if (editTextTitle.getText().toString().trim().length()>0) {
								intentMessage.putExtra("title", new StringBuilder(editTextTitle.getText().toString().trim()).toString());

								if (editTextTitle
										.getText()
										.toString()
										.trim()
										.equalsIgnoreCase(
												"canvas")) {
									Toast.makeText(
											activity,
											"You cannot use this title.",
											Toast.LENGTH_LONG)
											.show();
									return;
								}
								} else {
									Toast.makeText(
											activity,
											"Sorry, Canvas can not be created without its title.",
											Toast.LENGTH_LONG).show();
									return;
							}	
						}
					}
			
						// Returns the paths under "CAMERA_IMAGES_PATH" and the optional "title",
						// then finishes with a right-push transition.
						setResult(RESULT_OK, intentMessage);
						finish();						
						activity.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						
					
					
				} else {
					AlertDialog.Builder ab1 = new AlertDialog.Builder(
							CustomCameraActivity.this);
					ab1.setMessage("Please capture an image!");
					ab1.setCancelable(false);
					ab1.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.cancel();
								}
							}).show();

				}
			
				
			}
		});
		
		/**
		 * for the retake
		 */
		
		retake.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the captured-images screen only when at least one path exists. Taps before
				// the first capture do nothing.
				if (Constants.imagePath.size() > 0) {
					Intent intent = new Intent(
							CustomCameraActivity.this,
							CameraCapturedImagesActivity.class);
					
					startActivity(intent);
					
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					
				}
			
				
			}
		});
		
		/**
		 * for the capture button
		 */
		
		cap_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The counter is raised before the picture arrives. For example, with 2 saved
				// paths it shows 3 at once. mPicture puts it back to the real count if saving
				// fails.
				if (!isCaptured) {
					// get an image from the camera
					camera.takePicture(myShutterCallback, null, mPicture);

					photoCount = Constants.imagePath.size();
					try {
						tvPhotoCount.setText(new StringBuilder(String
								.valueOf(photoCount + 1)).toString());

					} catch (Exception e) {
						e.printStackTrace();
					}

					isCaptured = true;
				}
				
			}
		});
		
		
		
		
	}

	/**
	 * Overlay that draws on top of the preview. Its state is set through the setters, and each
	 * change takes effect at the next invalidate.
	 */
	private class DrawingView extends View {

		boolean haveFace;
		Paint drawingPaint;
		boolean haveTouch;
		Rect touchArea;
		boolean noBitmap;

		public DrawingView(Context context) {
	
			super(context);

			// Create paint to draw lines on touched
			drawingPaint = new Paint();
			drawingPaint.setColor(Color.GREEN);
			drawingPaint.setStyle(Paint.Style.STROKE);
			drawingPaint.setStrokeWidth(2);
			haveFace = false;
			haveTouch = false;
		}

		public void setHaveFace(boolean h) {
			haveFace = h;
		}

		public void setHaveTouch(boolean t, Rect tArea) {
			haveTouch = t;
			touchArea = tArea;
		}
		/**
		 * Clears both the face and the touch flags, so the next onDraw draws no boxes and no focus
		 * marker.
		 */
		public void setHaveNobitmap(boolean b)
		{
			noBitmap=b;
			haveFace=false;
			haveTouch=false;
		}
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		protected void onDraw(Canvas canvas) {
			

			if (haveFace) {

				// Camera driver coordinates range from (-1000, -1000) to
				// (1000, 1000).
				// UI coordinates range from (0, 0) to (width, height).

				int vWidth = getWidth();
				int vHeight = getHeight();

				for (int i = 0; i < detectedFaces.length; i++) {
					// The first face is outlined in green and any further faces in red.
					if (i == 0) {
						drawingPaint.setColor(Color.GREEN);
					} else {
						drawingPaint.setColor(Color.RED);
					}

					int l = detectedFaces[i].rect.left;
					int t = detectedFaces[i].rect.top;
					int r = detectedFaces[i].rect.right;
					int b = detectedFaces[i].rect.bottom;
					// Maps driver coordinates to pixels. For example, with a view 1080 pixels
					// wide, left -500 gives (-500+1000)*1080/2000 = 270.
					int left = (l + 1000) * vWidth / 2000;
					int top = (t + 1000) * vHeight / 2000;
					int right = (r + 1000) * vWidth / 2000;
					int bottom = (b + 1000) * vHeight / 2000;
					canvas.drawRect(left, top, right, bottom, drawingPaint);
				}
			} else {
				canvas.drawColor(Color.TRANSPARENT);
			}

			if (haveTouch) {
				// The focus icon is drawn with its top-left corner at the touched rectangle's
				// top-left corner. It is decoded from resources on every draw while haveTouch is
				// set.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.focus);
				canvas.drawBitmap(bitmap, touchArea.left, touchArea.top,
						drawingPaint);
			}
			if(noBitmap){
				canvas.drawRect(0, 0, 0, 0, drawingPaint);
						
				
			}			
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void touchFocus(final Rect tfocusRect) {

		cap_btn.setEnabled(false);

		// (-50,-50) to (50,50) in the driver's -1000..1000 space is the middle 100 by 100 units,
		// or 5% of each side. 1000 is the highest area weight the camera API accepts.
		final Rect targetFocusRect = new Rect(-50, -50, 50, 50);

		final List<Area> focusList = new ArrayList<Area>();
		Area focusArea = new Area(targetFocusRect, 1000);
		focusList.add(focusArea);

		Parameters para = camera.getParameters();
		para.setFocusAreas(focusList);
		para.setMeteringAreas(focusList);

		try {
			camera.setParameters(para);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		try {

			camera.autoFocus(myAutoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Disables capture until the autofocus callback reports success.
		drawingView.setHaveTouch(true, tfocusRect);
		drawingView.invalidate();
		
	}

	/**
	 * Receives the JPEG bytes from takePicture and saves them under a hidden .Media folder on
	 * external storage, creating the folder when it is missing.
	 */
	private PictureCallback mPicture = new PictureCallback() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			File direct = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketImages/");
			if (!direct.exists()) {
				if (direct.mkdirs()) {
					// directory is created;
					Log.i("TTTT", "Created");
				} else {
					Log.i("TTT", "Not Created");
				}
			}

			// The bytes are decoded and re-encoded at JPEG quality 100, not written as received.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The name resolves to the second. Two captures in the same second get the same file
			// name, and the later one overwrites the earlier.
			String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss")
					.format(new Date());
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketImages/" + "IMG_"
					+ timestamp + ".jpg");
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(file);

				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.close();

				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				Matrix matrix = new Matrix();
				Log.i("bmp", "height " + bmp.getHeight() + "  width "
						+ bmp.getWidth());
				if (bmp.getHeight() > bmp.getWidth())
					matrix.postRotate(90);
				Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);
			} catch (IOException e) {
				// On a write failure no path is added. The guard is cleared, the counter goes back
				// to the list size, and the preview restarts so the user can try again.
				e.printStackTrace();
				isCaptured = false;
				tvPhotoCount.setText(String.valueOf(Constants.imagePath.size()));
				camera.startPreview();
				return;
			}

			// The file's Uri is turned into a path by ImagePath and appended to the shared list.
			// That list is what Use and Back return.
			String str_path = imagePath.getRealPathFromURI(Uri.fromFile(file));
			Constants.imagePath.add(str_path);
			Log.i("ActivityArrayItem", "" + Constants.imagePath);
			Log.i("ActivityArray",
					"" + String.valueOf(Constants.imagePath.size()));

			// Picasso loads the saved file, center-cropped to fit, into the retake thumbnail, with
			// a blank image as placeholder and on error.
			Picasso.with(activity)
					.load(file)
					.placeholder(R.drawable.blank).centerCrop().fit()
					.error(R.drawable.blank).into(retake);

			// Allows the next capture. The preview stops after takePicture, so startPreview is
			// needed to show a live image again.
			isCaptured = false;

			// restart the preview
			camera.startPreview();

		}
	};

	ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	PictureCallback jpegPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] preview, Camera cam) {

		}
	};

	@SuppressLint("NewApi")
	private FaceDetectionListener faceDetectionListener = new FaceDetectionListener() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public void onFaceDetection(Face[] faces, Camera detectCamera) {
			// An empty array hides the face boxes at the next draw.
			if (faces.length == 0) {

				// when disable detect face, also Clear FocusArea

				drawingView.setHaveFace(false);

			} else {

				drawingView.setHaveFace(true);
				detectedFaces = faces;

				// if face detected, set FocusArea

				List<Area> focusList = new ArrayList<Area>();
				// Only the first face becomes the focus and metering area, with weight 1000, and
				// each is set only if the camera supports at least one such area.
				Area firstFace = new Area(faces[0].rect, 1000);
				focusList.add(firstFace);

				Parameters para = camera.getParameters();

				if (para.getMaxNumFocusAreas() > 0) {
					para.setFocusAreas(focusList);
				}

				if (para.getMaxNumMeteringAreas() > 0) {
					para.setMeteringAreas(focusList);
				}

				try {
					camera.setParameters(para);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				cap_btn.setEnabled(false);

				// Stop face detection after one detected.
				camera.stopFaceDetection();

				cap_btn.setEnabled(false);

				myScheduledExecutorService = Executors
						.newScheduledThreadPool(1);

				// when AutoFocus, delay 500 ms then perform autoFocus
				myScheduledExecutorService.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							camera.autoFocus(myAutoFocusCallback);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500, TimeUnit.MILLISECONDS);

			}

			drawingView.invalidate();
		}
	};

	/**
	 * On success this re-enables capture, clears the overlay and cancels the focus lock. On
	 * failure capture stays disabled until a later focus succeeds.
	 */
	AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera focusCamera) {
			if (success) {
				cap_btn.setEnabled(true);
				drawingView.setHaveNobitmap(true);

				drawingView.invalidate();
				camera.cancelAutoFocus();
			}

			float[] f = new float[3];
			Parameters parameter = focusCamera.getParameters();
			parameter.getFocusDistances(f);

		}
	};

	ShutterCallback myShutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	// Switches between the back and the front camera.
	public void turn() {
		// Requires an API level above GINGERBREAD and at least two cameras. Otherwise a dialog
		// explains why nothing changed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras >= 2) {
				// The current camera is stopped and released before the other id is opened,
				// because the same process cannot hold both.
				camera.stopPreview();
				camera.release();

				switch (which) {
				case 0:
					camera = Camera.open(1);
					which = 1;
					break;
				case 1:
					camera = Camera.open(0);
					which = 0;
					break;
				}
				// The preview turns 90 degrees unless the screen is landscape.
				camera.setDisplayOrientation(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 90 : 0);
				parameters = camera.getParameters();
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.setPreviewCallback(null);
					camera.startPreview();
				} catch (IOException e) {
					camera.release();
					camera = null;
				}
				// Marks the switch so the next surfaceCreated reopens camera which and not the
				// default camera.
				vesion = 1;
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(
						CustomCameraActivity.this);
				ab.setMessage("Device having only one Camera");
				ab.setCancelable(false);
				ab.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
			}
		} else {
			AlertDialog.Builder ab1 = new AlertDialog.Builder(
					CustomCameraActivity.this);
			ab1.setMessage("This device does not support dual Camera feature");
			ab1.setCancelable(false);
			ab1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialog.cancel();
				}
			}).show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress,
			boolean fromUser) {

		Log.i(TAG, "progress=" + progress);
		// Only a progress of 1 or more changes the zoom. The value is clamped to the maximum, so
		// with a maximum of 30 a progress of 45 sets zoom 30. When smooth zoom is supported, the
		// camera animates to the progress value.
		final int maxZoom = camera.getParameters().getMaxZoom();

		if (progress >= 1) {

			if (parameters.isSmoothZoomSupported()) {
				camera.startSmoothZoom(progress);

				Log.d(TAG, "StartSmoothZoom !");
			} else if (progress < maxZoom) {
				parameters.setZoom(progress);
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				Log.d(TAG, "Set Zoom !");

			} else if (progress >= maxZoom) {
				parameters.setZoom(camera.getParameters().getMaxZoom());
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		// Both end-button listeners are attached again on every progress change and keep this
		// call's maxZoom. Until the seek bar first moves, tapping these images does nothing.
		imageView1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Resets the zoom to 0 and moves the bar back to the start.
				parameters.setZoom(0);

				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				seekbarzoom.setProgress(0);
			}
		});

		imageView2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Jumps to the maximum zoom and moves the bar to its end.
				parameters.setZoom(maxZoom);

				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

				seekbarzoom.setProgress(maxZoom);
			}
		});

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// FUNCTION FOR TURN ITS FLASH ON
	public void turnOnFlashLight() {
		try {
			// Skipped entirely on devices without flash. A rejected mode is only logged, and any
			// other failure shows a toast.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_ON);

				try {
					camera.setParameters(p);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// The preview restarts after the new mode is set.
				camera.startPreview();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(),
					"Exception throws in turning on flashlight.",
					Toast.LENGTH_SHORT).show();
		}
	}

	// FUNCTION FOR TURN ITS FLASH OFF
	public void turnOffFlashLight() {
		try {
			// Same pattern as turnOnFlashLight with FLASH_MODE_OFF, but without the preview
			// restart or toast.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_OFF);

				try {
					camera.setParameters(p);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// FUNCTION FOR TURN ON FLASH AUTO
	public void turnOnFlashLightAuto() {
		try {

			// Same pattern with FLASH_MODE_AUTO, restarting the preview after the change.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH)) {
				Parameters p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_AUTO);

				try {
					camera.setParameters(p);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				camera.startPreview();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// A running preview is stopped before it is attached again, so a size or format change
		// takes effect.
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}

		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				previewing = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	// Executes when when the surface for the preview is created..
	public void surfaceCreated(SurfaceHolder holder) {

		// After a camera switch, camera which is opened directly. Otherwise the default camera
		// opens only when none is held, the zoom bar gets that camera's maximum, and the flash
		// mode saved in the booleans is applied again with the matching icon.
		if (vesion == 1)
			CustomCameraActivity.camera = Camera.open(which);
		else {
			if (CustomCameraActivity.camera == null) {
				CustomCameraActivity.camera = Camera.open();
			}

			seekbarzoom.setMax(CustomCameraActivity.camera.getParameters()
					.getMaxZoom());
			Log.e("surface created", "true");

			// Reapplies the mode the last flash press applied. isFlashAuto means ON was applied
			// last, isFlashOff means AUTO, and isFlashOn means OFF.
			if (isFlashAuto) {

				flash.setBackgroundResource(R.drawable.camera_flash_on_selector);
				turnOnFlashLight();
			}

			else if (isFlashOff) {

				flash.setBackgroundResource(R.drawable.camera_flash_auto_selector);
				turnOnFlashLightAuto();
			}

			else if (isFlashOn) {

				flash.setBackgroundResource(R.drawable.camera_flash_off_selector);
				turnOffFlashLight();
			}

			

		}

		try {
			parameters = camera.getParameters();

			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

				parameters.set("orientation", "portrait");
				Log.e("CONFIG IF", "PORTRAIT & picture size = "
						+ surfaceView.mPreviewSize.width + " x "
						+ surfaceView.mPreviewSize.height);

				// Picture and preview both take the preview size chosen by CameraSurfaceView, so
				// saved photos have the preview's resolution.
				parameters.setPictureSize(surfaceView.mPreviewSize.width,
						surfaceView.mPreviewSize.height);

				parameters.setPreviewSize(surfaceView.mPreviewSize.width,
						surfaceView.mPreviewSize.height);
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setJpegQuality(100);

				int rotation;

				// Set the proper rotation
				Camera.CameraInfo info = new Camera.CameraInfo();
				// Both branches add 0, so each gives the sensor's mounting angle mod 360. For
				// example, a back camera mounted at 90 tags pictures with rotation 90.
				Camera.getCameraInfo(which, info);
				int orient = (0 * 90);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotation = (info.orientation + 0 + 360) % 360;
				} else {
					rotation = (info.orientation + 0) % 360;
				}

				Log.i("rotate", "rotate " + rotation + "  orient " + orient);

				parameters.setRotation(rotation);

				
				// Portrait preview turns 90 degrees. In landscape, display and picture rotation
				// are both 0.
				camera.setDisplayOrientation(90);

			} else {
				Log.e("CONFIG ELSE", "LANDSCAPE");

				parameters.set("orientation", "landscape");

				camera.setDisplayOrientation(0);
				parameters.setRotation(0);
				
			}
			
			
			try {
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			camera.setPreviewDisplay(holder);

		} catch (IOException e) {

			// If the surface cannot be attached, the camera is released.
			CustomCameraActivity.camera.release();
		}

		CustomCameraActivity.camera.startPreview();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera for other apps. Setting the field to null makes
		// surfaceCreated open a new one.
		if (camera != null) {

			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	// ON BACK BUTTON FUNCTION..
	@Override
	public void onBackPressed() {

		Intent intentMessage=new Intent(CustomCameraActivity.this,NotesFragment.class);
		intentMessage.putStringArrayListExtra("CAMERA_IMAGES_PATH", Constants.imagePath);
		
		// Back with photos follows the same title rules as Use. A rejected or missing title
		// returns early, and the screen and camera stay as they are.
		if (Constants.imagePath.size() > 0) {
			Log.i("back press", "result ok");
			Log.i("paths", Constants.imagePath.get(0));
			// The title extra is filled here for every case with photos, and filled again when the
			// album rules apply.
			intentMessage.putExtra("title", new StringBuilder(
					editTextTitle.getText().toString().trim()).toString());
			if (flag) {
				if (!flagchild) {
					if (editTextTitle.getText().toString().trim().length()>0) {
						intentMessage.putExtra("title", new StringBuilder(
								editTextTitle.getText().toString().trim()).toString());

						if (editTextTitle.getText().toString().trim()
								.equalsIgnoreCase("canvas")) {
							Toast.makeText(activity,
									"You cannot use this title.",
									Toast.LENGTH_LONG).show();
							return;
						}

						} else {
							Toast.makeText(
									activity,
									"Sorry, Canvas can not be created without its title.",
									Toast.LENGTH_LONG).show();
							return;
					}
				}	
			}
			
		
			setResult(RESULT_OK, intentMessage);
		} else {
			Log.i("back press", "result cancel");
			// With no photos the caller still gets the intent, but with RESULT_CANCELED.
			setResult(RESULT_CANCELED, intentMessage);
		}
		// The camera is released before finishing so the next screen can open it.
		if (camera != null) {
			isCaptured = false;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		finish();
	    activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the camera if no earlier path already did, and resets the capture guard for the
		// next instance.
		if (camera != null) {
			isCaptured = false;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {

			synchronized (this) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					RotateAnimation animation = null;
					// values[0] and values[1] are the accelerometer's x and y. A case is picked
					// only when one axis is within ±4 and the other has a sign. For example,
					// upright portrait (x≈0, y≈9.8) selects case 6 and 0 degrees, and landscape
					// with x≈9.8 selects case 1 and 90. Diagonal holds where both exceed 4 change
					// nothing.
					if (event.values[0] < 4 && event.values[0] > -4) {
						if (event.values[1] > 0 && orientation != 6) {

							orientation = 6;
							animation = getRotateAnimation(0);
							degrees = 0;
						} else if (event.values[1] < 0 && orientation != 8) {

							orientation = 8;
							animation = getRotateAnimation(90);
							degrees = 90;
						}
					} else if (event.values[1] < 4 && event.values[1] > -4) {
						if (event.values[0] > 0 && orientation != 1) {
							orientation = 1;
							animation = getRotateAnimation(90);
							degrees = 90;
						} else if (event.values[0] < 0 && orientation != 3) {
							orientation = 3;
							animation = getRotateAnimation(270);
							degrees = 270;
						}
					}

					// One animation turns the capture, use, flash, thumbnail and counter views
					// together. degrees is updated just before this, after getRotateAnimation has
					// read the old angle.
					if (animation != null) {

						cap_btn.startAnimation(animation);
						use.startAnimation(animation);
						flash.startAnimation(animation);
						retake.startAnimation(animation);
						tvPhotoCount.startAnimation(animation);

					}
				}
			}

		}
	}

	private RotateAnimation getRotateAnimation(float toDegrees) {
		// Animates from the previous angle in degrees to the target, and picks the short way round
		// when the gap exceeds 180. For example, from 270 to 0 the compensation becomes -360 and
		// the end is 360, a 90-degree turn. From 0 to 270 the end is -90.
		float compensation = 0;

		if (Math.abs(degrees - toDegrees) > 180) {
			compensation = 360;
		}

		if (toDegrees == 0) {
			compensation = -compensation;
		}

		RotateAnimation animation = new RotateAnimation(degrees, toDegrees
				- compensation, Animation.RESTART, 0.5f, Animation.RESTART,
				0.5f);

		animation.setDuration(250);
		// Without fill-after the views would snap back to 0 when the 250 ms animation ends.
		animation.setFillAfter(true);

		return animation;
	}

	@Override
	protected void onResume() {

		LyfeBucketUtils.isAppRunning = true;
		// The sensor listener is registered again on resume and removed in onPause, so tilt
		// readings stop while the screen is in the background.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();

		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		LyfeBucketUtils.isAppRunning = false;
		sensorManager.unregisterListener(this);

		super.onPause();
	}
	
	/**
	 * Static indices of the last scene, color, focus and white-balance choices. They survive
	 * across instances of this activity and preselect the matching dialog row.
	 */
	public static int effectInt=0 , colorInt = 0 , focusInt =0, whiteBalInt =0;
	@SuppressLint("InlinedApi")
	public void toggleHideyBar() {

        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // The sticky immersive bit is already set when OR-ing it in leaves the value unchanged.
        // The check only affects the log message.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.e(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.e(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= 14) {
            // XOR flips each flag. On the first call in onCreate they are clear, so this hides the
            // navigation bar, the status bar and turns on sticky immersive mode, each only where
            // the API level supports it.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Immersive mode flag.
        // Note that this flag doesn't do anything by itself, it only augments the behavior
        // of HIDE_NAVIGATION and FLAG_FULLSCREEN. All three flags are toggled together.
        // Sticky immersive mode makes the navigation and status bars
        // semi-transparent, and the UI flag does not get cleared when the user interacts with
        // the screen.
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

}
