/*
 * Shows the photos whose paths sit in Constants.imagePath as a two-column grid, where a tap opens
 * StandardImageXML and a long-press starts multi-selection for deleting. onCreate wraps each path
 * in a CameraGallery with a selection flag, and the inner ImageAdapter binds those entries to rows
 * and toggles flags through changeSelection. The shared isMultiSelectionOn and selectionCount
 * fields drive both the row icons and the action-bar delete button and title. On leaving, the
 * remaining paths are written back to Constants.imagePath. Deletions also update
 * CustomCameraActivity's static photo-count label and its retake preview.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.lyfebucket.pojo.CameraGallery;
import com.elvolor.lyfebucket.pojo.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraCapturedImagesActivity extends Activity
{
	private Activity activity;
	private GridView gridview;
	private ImageAdapter adapter;
	private Button btnDeleteCameraPicture;
	/**
	 * When true, taps toggle an item's flag instead of opening the viewer, and rows show the
	 * expand icon in place of their own delete icon.
	 */
	private boolean isMultiSelectionOn = false;
	/**
	 * Number of entries whose flag is true, raised and lowered by changeSelection and reset to
	 * zero by removeSelected.
	 */
	private int selectionCount = 0;
	/**
	 * The adapter keeps this same list object as arrayData, so removals made in the adapter appear
	 * here; that is why the exit paths copy their paths from cameraList.
	 */
	private ArrayList<CameraGallery> cameraList;
	private TextView tvCameraGalleryTitle;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyfeletcanvases);

		activity = this;

		gridview = (GridView) findViewById(R.id.gridview_LyfeletCanvases);
		
		gridview.setNumColumns(2);
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts a 2 dp gap to pixels; a density of 3.0 gives 6 px.
		int gap = (int) (2 * density);
		gridview.setHorizontalSpacing(gap);
		gridview.setVerticalSpacing(gap);
		
		cameraList = new ArrayList<CameraGallery>();

		// Each shared path becomes one unselected entry, in the same order.
		for (int i = 0; i < Constants.imagePath.size(); i++)
		{
			CameraGallery cg = new CameraGallery();
			cg.setPath(Constants.imagePath.get(i));
			cg.setFlag(false);
			cameraList.add(cg);
		}

		adapter = new ImageAdapter(activity, cameraList);
		gridview.setAdapter(adapter);

		gridview.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id)
			{
				// Selection mode is switched on before changeSelection runs, so the pressed item
				// is toggled rather than opened; the refresh lets rows swap their icons. Returning
				// true consumes the long-press so no ordinary click follows.
				isMultiSelectionOn = true;
				adapter.notifyDataSetChanged();
				adapter.changeSelection(v, position);
				return true;

			}

		});

		gridview.setOnItemClickListener(new OnItemClickListener()

		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Toggles selection or opens the viewer, depending on isMultiSelectionOn.
				adapter.changeSelection(v, position);
			}

		});

		ActionBar actionBar = activity.getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		// The custom action-bar view replaces the hidden home icon and title; its delete button
		// stays hidden until an item is selected.
		View view = mInflater.inflate(R.layout.actionbar_camera_captured, null);
		LinearLayout btnBack = (LinearLayout) view.findViewById(R.id.btnCameraGalleryBack);
		btnDeleteCameraPicture = (Button) view.findViewById(R.id.btnDeleteCameraPicture);
		btnDeleteCameraPicture.setVisibility(View.GONE);

		tvCameraGalleryTitle = (TextView) view.findViewById(R.id.tvCameraGalleryTitle);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
		        ActionBar.LayoutParams.MATCH_PARENT,
		        ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Publishes the paths left after any deletions so the calling screen sees the
				// reduced set.
				ArrayList<String> pathlist = new ArrayList<String>();

					for (int i = 0; i < cameraList.size(); i++)
					{
						pathlist.add(cameraList.get(i).getPath());
					}

					Constants.imagePath = pathlist;

				finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});

		btnDeleteCameraPicture.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				alertDialogBuilder.setMessage("Are you sure you want to delete this image?");

				alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						try
						{
							dialog.cancel();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// Outside selection mode, confirming only turns selection mode on and asks
						// the user to pick images.
						if (isMultiSelectionOn)
						{
							adapter.removeSelected();
						}
						else
						{
							Toast.makeText(activity, "Select image to delete.", Toast.LENGTH_LONG).show();
							isMultiSelectionOn = true;
							adapter.notifyDataSetChanged();
						}

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						try
						{
							dialog.cancel();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();
				// A window feature has to be requested before the dialog shows its content.
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				try
				{
					alertDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onBackPressed()
	{
		// Same write-back as the action-bar back button, so both ways out leave
		// Constants.imagePath matching the grid.
		ArrayList<String> pathlist = new ArrayList<String>();

			for (int i = 0; i < cameraList.size(); i++)
			{
				pathlist.add(cameraList.get(i).getPath());
			}

			Constants.imagePath = pathlist;
	
		finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	/**
	 * Binds CameraGallery entries to grid rows, tracks selection flags, and carries out removals,
	 * both for the selected set and for a single row.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<CameraGallery> arrayData;
		private LayoutInflater inflater = null;
		/**
		 * Paths kept parallel to arrayData and removed alongside it, so a grid position passed to
		 * the viewer indexes the same photo in this list.
		 */
		private ArrayList<String> pathList;

		public ImageAdapter(Context mContex, ArrayList<CameraGallery> listAllImages)
		{
			mContext = mContex;
			this.arrayData = listAllImages;
			
			pathList = new ArrayList<String>();

			for (int i = 0; i < arrayData.size(); i++)
			{
				pathList.add(arrayData.get(i).getPath());
			}

			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return arrayData.size();
		}

		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		public CameraGallery getItem(int position)
		{
			return arrayData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Formats epoch milliseconds with the pattern weekday, two-digit day, short month and
		 * four-digit year, using the default locale.
		 */
		@SuppressLint("SimpleDateFormat")
		public String convertDateToStringForDateText(long milliSeconds)
		{
			Date date = new Date(milliSeconds);

			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM, yyyy");
			String strDate = formatter.format(date);

			return strDate;
		}

		public void removeSelected()
		{
			// The selected entries are collected into a separate list first, so removing them does
			// not disturb an index walk over arrayData.
			final ArrayList<CameraGallery> items = getSelected();

			for (int i = 0; i < items.size(); i++)
			{
				arrayData.remove(items.get(i));
				// Removal by string drops only the first equal path, so two entries sharing a path
				// need two removals.
				pathList.remove(items.get(i).getPath());
			}

			// Leaves selection mode entirely after deleting, so the next tap opens the viewer
			// again.
			selectionCount = 0;
			isMultiSelectionOn = false;
			btnDeleteCameraPicture.setVisibility(Button.GONE);
			notifyDataSetChanged();

			tvCameraGalleryTitle.setText("Camera Captured");

			CustomCameraActivity.tvPhotoCount.setText(arrayData.size() + "");
			
			// When nothing is left, the retake preview is cleared, the empty list (cameraList is
			// arrayData) is written back, and the screen closes.
			if(arrayData.size() == 0)
			{
				CustomCameraActivity.retake.setImageBitmap(null);
				
				ArrayList<String> pathlist = new ArrayList<String>();

					for (int i = 0; i < cameraList.size(); i++)
					{
						pathlist.add(cameraList.get(i).getPath());
					}

					Constants.imagePath = pathlist;
				
				finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
			else
			{
				// Otherwise the retake preview shows the last remaining photo.
				Picasso.with(activity).load(new File(arrayData.get(arrayData.size() -1).getPath())).placeholder(R.drawable.blank).centerCrop().fit()
				.error(R.drawable.blank).into(CustomCameraActivity.retake);
				
			}

		}

		public ArrayList<CameraGallery> getSelected()
		{
			ArrayList<CameraGallery> dataT = new ArrayList<CameraGallery>();

			for (int i = 0; i < arrayData.size(); i++)
			{
				if (arrayData.get(i).getFlag())
				{
					dataT.add(arrayData.get(i));
				}
			}
			return dataT;
		}

		public void changeSelection(View v, int position)
		{
			if (isMultiSelectionOn)
			{
				// The view's tag is the ViewHolder set in getView. A selected item gets the light
				// overlay "#55FFFFFF" and an unselected one gets the darker "#55000000", the same
				// colours getView uses.
				if (arrayData.get(position).getFlag())
				{
					((ViewHolder) v.getTag()).llCameraRowHover.setBackgroundColor(Color.parseColor("#55000000"));
					arrayData.get(position).setFlag(false);
					selectionCount--;
				}
				else
				{
					((ViewHolder) v.getTag()).llCameraRowHover.setBackgroundColor(Color.parseColor("#55FFFFFF"));
					arrayData.get(position).setFlag(true);
					selectionCount++;
				}

				// Deselecting the last item, for example with a count going from 1 to 0, leaves
				// selection mode and refreshes the rows so their delete icons return.
				if (selectionCount == 0)
				{
					btnDeleteCameraPicture.setVisibility(Button.GONE);
					tvCameraGalleryTitle.setText("Camera Captured");
					isMultiSelectionOn = false;
					notifyDataSetChanged();

				}
				else
				{
					btnDeleteCameraPicture.setVisibility(Button.VISIBLE);
					// The title shows the count, for example "2 selected".
					tvCameraGalleryTitle.setText(selectionCount + " selected");

				}

			}
			else
			{
				 // Opens the viewer over the full path list at the tapped position.
				 Intent imageIntent = new Intent(activity, StandardImageXML.class); 
				 imageIntent.putStringArrayListExtra("paths", pathList); 
				 imageIntent.putExtra("isFromCamera", true); 
				 imageIntent.putExtra("imagePosition", position); 
				 startActivity(imageIntent);
				 activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// The flag is read from the model rather than the recycled view, so a reused row shows
			// its own selection overlay.
			final String path = arrayData.get(position).getPath();
			boolean flag= arrayData.get(position).getFlag();

			ViewHolder holder;
			if (convertView == null)
			{

				convertView = inflater.inflate(R.layout.rowview_camera_gallery, parent, false);

				holder = new ViewHolder();
				holder.imgAppLogo1 = (SquareImageView) convertView.findViewById(R.id.albumPicture);
				holder.btnDeleteCameraPicture = (ImageView) convertView.findViewById(R.id.btnDeleteCameraPicture);
				holder.btnExpandCameraPicture = (ImageView) convertView.findViewById(R.id.btnExpandCameraPicture);
				holder.llCameraRowHover = (LinearLayout) convertView.findViewById(R.id.llCameraRowHover);
				
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			// In selection mode the per-row delete icon is hidden in favour of the expand icon,
			// and outside it the reverse.
			if (isMultiSelectionOn)
			{
				holder.btnExpandCameraPicture.setVisibility(View.VISIBLE);
				holder.btnDeleteCameraPicture.setVisibility(View.GONE);
			}
			else
			{
				holder.btnExpandCameraPicture.setVisibility(View.GONE);
				holder.btnDeleteCameraPicture.setVisibility(View.VISIBLE);
			}
			
			if(flag)
			{
				
				holder.llCameraRowHover.setBackgroundColor(Color.parseColor("#55FFFFFF"));

			}
			else
			{
				holder.llCameraRowHover.setBackgroundColor(Color.parseColor("#55000000"));				
			}

			File file = null;
			// A photo is loaded only while the shared path list is non-empty; otherwise the row
			// shows the blank drawable.
			if (Constants.imagePath != null && Constants.imagePath.size() > 0)
			{
				file= new File(path);
				
				Picasso.with(mContext).load(file).placeholder(R.drawable.blank).centerCrop().fit()
				.error(R.drawable.blank).into(holder.imgAppLogo1);
				
			}
			else
				holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blank));

	
			// Listeners are attached again on every bind so that they capture this row's position
			// and path, not those of a recycled row.
			holder.btnDeleteCameraPicture.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

					alertDialogBuilder.setMessage("Are you sure you want to delete this image?");

					alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							try
							{
								dialog.cancel();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							// Removes the entry at the captured position and its path by value,
							// refreshes the count label, and closes the screen with an empty
							// shared list once nothing is left.
							arrayData.remove(arrayData.get(position));
							pathList.remove(path);
							
							CustomCameraActivity.tvPhotoCount.setText(arrayData.size()+"");
							
							// adapter is the activity's field, which holds this same instance.
							adapter.notifyDataSetChanged();
							
							if(arrayData.size() == 0)
							{
								CustomCameraActivity.retake.setImageBitmap(null);
								Constants.imagePath = new ArrayList<String>();
								finish();
								activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}

							
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							try
							{
								dialog.cancel();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					alertDialog.show();

				}
			});
			
			// The expand icon opens the viewer just like a tap outside selection mode.
			holder.btnExpandCameraPicture.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					 Intent imageIntent = new Intent(activity, StandardImageXML.class); 
					 imageIntent.putStringArrayListExtra("paths", pathList); 
					 imageIntent.putExtra("isFromCamera", true); 
					 imageIntent.putExtra("imagePosition", position); 
					 startActivity(imageIntent);
					 activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
					
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's child views on its tag, so recycled rows skip the findViewById lookups and
	 * changeSelection can reach the overlay.
	 */
	static class ViewHolder
	{
		SquareImageView imgAppLogo1;
		ImageView btnDeleteCameraPicture;
		LinearLayout llCameraRowHover;
		ImageView btnExpandCameraPicture;
	}

}
