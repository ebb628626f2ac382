/*
 * Adapter that lists groups, each row showing a round cover image and the group name in display
 * case. Tapping any row opens GroupActivity and finishes the hosting activity.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvolor.lyfebucket.circlemenu.CircularImageView;
import com.elvolor.lyfebucket.circlemenu.GroupActivity;
import com.elvolor.lyfebucket.pojo.Group;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DashboardGroupLazy extends BaseAdapter
{
	private Activity activity;
	private List<Group> grouplist;
	/**
	 * Static, so every instance shares one inflater, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	public DashboardGroupLazy(Activity activity, List<Group> grouplist)
	{
		this.activity = activity;
		this.grouplist = grouplist;
			
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return grouplist.size();
	}
	
	@Override
	public void notifyDataSetChanged()
	{	
		super.notifyDataSetChanged();
	}

	public Object getItem(int position)
	{
		// Returns the position itself rather than the Group.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Group groupGetSet = grouplist.get(position);

		ChildView holder;

		if (convertView == null)
		{
			holder = new ChildView();

			convertView = inflater.inflate(R.layout.rowview_group_dashboard, null);

			holder.imgAppLogo1 = (CircularImageView) convertView.findViewById(R.id.ivProfilePictureGroup);

			holder.txtGroupaName = (TextView) convertView.findViewById(R.id.textViewGroupTitle);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ChildView) convertView.getTag();
		}

		// A null name is shown as an empty string.
		String groupName = groupGetSet.getName();
		if (groupName == null)
			groupName = "";

		holder.txtGroupaName.setText(Time.toDisplayCase(groupName));

		// Cover images are looked up by file name under the app's files directory in a "group"
		// folder; only the exists check decides between loading and the default.
		File file = new File(activity.getFilesDir()+"/group/"+groupGetSet.getCoverImage());
		if (file != null && file.exists())
		{
			Picasso.with(activity).load(file).placeholder(R.drawable.empty_group).error(R.drawable.empty_group).fit().centerCrop()
			.into(holder.imgAppLogo1);
		}
		else
		{
			// Cancels any pending load for this recycled view, so an earlier row's image cannot
			// land over the default cover.
			Picasso.with(activity).cancelRequest(holder.imgAppLogo1);
			holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty_group));
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// No group data is passed to GroupActivity, and the dashboard is finished after
				// the transition starts.
				Intent intent = new Intent(activity, GroupActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				activity.finish();
				
			}
		});


		return convertView;
	}

	private class ChildView
	{
		private CircularImageView imgAppLogo1;
		private TextView txtGroupaName;
	}
}
