package com.elvolor.lyfebucket.circlemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SplashActivity;
import com.elvolor.lyfebucket.pojo.Friend;
import com.elvolor.lyfebucket.pojo.Group;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's own groups and the groups they belong to. It fetches friends, then groups, from
 * the web service, shows them, and mirrors them into the local Groups table.
 */
public class GroupActivity extends Activity {

	private Activity activity;
	private SessionManager sessionManager;
	private DownloadManager dm;
	private ArrayList<Group> listGroupsToDownloadImage;
	private AllWebServiceReader aws;
	private ProgressDialog pd;
	private ListView listViewGroup;
	private GroupAdapter lazy;
	private ArrayList<Group> listGroups;
	public static ArrayList<Friend> listFriends;
	private Button btnAdd;
	private LinearLayout buttonBack;
	private TextView textViewTitle;
	private ActionBar actionBar;
	private HListView hlvListTabMain;
	private LyfeBucketUtils.TabLazyMain tabMainLazy;
	private ProgressBar progressBar;
	private LinearLayout llCenterLayout;
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	public static Handler handlerLyfeBucketSync;
	private Handler syncHandler;
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouplist_activity);

		activity = this;
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();
		dm = (DownloadManager) getSystemService(Activity.DOWNLOAD_SERVICE);
		dbHandler = new DatabaseHandler(activity);
		SplashActivity.isLyfeBucketRunning = true;
		
		// CODE FOR ACTION BAR
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater mInflater = activity.getLayoutInflater();
		View customView = mInflater.inflate(R.layout.actionbar_canvas, null);

		btnAdd = (Button) customView.findViewById(R.id.buttonAddCanvas);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		textViewTitle = (TextView) customView.findViewById(R.id.textviewAllImageViewTitle);
		buttonBack = (LinearLayout) customView.findViewById(R.id.btnAllImageBack);

		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CreateGroup.class);
				intent.putExtra("isForEdit", false);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();
			}
		});
		
		// Replaced with a new list on every create, so friends from an earlier instance are not
		// carried over.
		listFriends = new ArrayList<Friend>();
		listGroups = new ArrayList<Group>();
		listGroupsToDownloadImage = new ArrayList<Group>();

		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		tabMainLazy = new LyfeBucketUtils.TabLazyMain(activity, 4, 4);
		hlvListTabMain.setAdapter(tabMainLazy);
		hlvListTabMain.setLongClickable(false);
		hlvListTabMain.setSelection(4);
		
		llCenterLayout = (LinearLayout) findViewById(R.id.llCenterLayout);
		textViewTitle.setText("Group");
		listViewGroup = (ListView) findViewById(R.id.listViewGroup);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();
			}
		});		
		if (sessionManager.isNetworkAvailable()) {
			GetAllGroupList getallGroups = new GetAllGroupList();
			// Friends and groups are loaded in one task, friends first, because group membership
			// is resolved against listFriends.
			getallGroups.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
		} else {
			Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
		}
		// Message 101 shows the action-bar spinner and 102 hides it. Any other code is ignored.
		handlerLyfeBucketSync = syncHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if(msg.what == 101)
	    			progressBar.setVisibility(View.VISIBLE);
	    		else if(msg.what == 102)
	    			progressBar.setVisibility(View.GONE);
	    	}
	    };
	    
		// The handler only sees messages sent after it exists, so the bar is set here from the
		// flag in case a sync was already running.
		if(LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	private class GetAllGroupList extends AsyncTask<Void, Void, Void> {

		
		/**
		 * Stays empty if the group request throws before the status is read. The empty value fails
		 * the "success" check in onPostExecute, so no adapter is set.
		 */
		private String status = "";
		private boolean isException = false;
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Fetching groups...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				String urlFriend = LyfeBucketUtils.GET_ALL_FRIEND_BY_USERID + sessionManager.getUserId();
				Log.i("url", urlFriend.replaceAll(" ", "%20"));
				String strUpdate = aws.ReadService(urlFriend.replaceAll(" ", "%20"));

				JSONObject jsonObjectFriend = new JSONObject(strUpdate);

				String strStatus = jsonObjectFriend.getString("status");
				// "Users" is read before the status is checked, so a reply without it throws even
				// when the status is not success.
				JSONArray jsonArray = jsonObjectFriend.getJSONArray("Users");

				if (strStatus.equalsIgnoreCase("Success")) {
					Log.v("json size", String.valueOf(jsonArray.length()));
					for (int j = 0; j < jsonArray.length(); j++) {
						Friend myFriendListGetSet = new Friend();

						JSONObject jsonObject2 = jsonArray.getJSONObject(j);

						String coverImage = jsonObject2.getString("CoverImage");
						String email = jsonObject2.getString("Email");
						// getString throws when a key is missing, so one friend without a field
						// ends the loop. Friends already added are kept.
						if (email == null)
							email = "";
						String id = jsonObject2.getString("Id");
						boolean isGroup = jsonObject2.getBoolean("IsGroup");
						String lastName = jsonObject2.getString("LastName");
						if (lastName == null)
							lastName = "";
						String name = jsonObject2.getString("Name");
						if (name == null)
							name = "";
						String profileImage = jsonObject2.getString("ProfileImage");
						// Asks for a larger profile image, for example "width=200" becomes
						// "width=300". Group covers below use 400.
						if (profileImage.contains("width=200")) {
							profileImage = profileImage.replace("width=200", "width=300");
						}
						myFriendListGetSet.setEmail(email);
						myFriendListGetSet.setGroup(isGroup);
						myFriendListGetSet.setCoverImage(coverImage);
						myFriendListGetSet.setLastName(lastName);
						myFriendListGetSet.setFriendName(name);
						myFriendListGetSet.setProfileImage(profileImage);
						myFriendListGetSet.setFriendId(id);
						// Entries flagged as groups are parsed but never added, so groups never
						// appear as members.
						if (!isGroup)
							listFriends.add(myFriendListGetSet);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String url = LyfeBucketUtils.GET_GROUPLIST_BY_USERID + sessionManager.getUserId();
				Log.i("url", url.replaceAll(" ", "%20"));
				String strGetAll = aws.ReadService(url.replaceAll(" ", "%20"));

				JSONObject jsonObject = new JSONObject(strGetAll);
				status = jsonObject.getString("status");
				// A "Fail" status returns with listGroups empty, and counts as a failed fetch so
				// that no local group is pruned.
				if (status.equalsIgnoreCase("Fail")) {
					isException = true;
					return null;					
				}

				JSONArray jsonArrayOwnGroup = jsonObject.getJSONArray("OwnGroups");
				for (int j = 0; j < jsonArrayOwnGroup.length(); j++) {
					Group groupGetSet = new Group();

					JSONObject jsonObject2 = jsonArrayOwnGroup.getJSONObject(j);

					groupGetSet.setOwnGroup(true);
					groupGetSet.setGroupId(jsonObject2.getString("GroupId"));
					groupGetSet.setName(jsonObject2.getString("GroupName"));
					groupGetSet.setDesc(jsonObject2.getString("GroupDesc"));
					String profileImage = jsonObject2.getString("GroupImage");
					if (profileImage == null)
						profileImage = "";
					if (profileImage.contains("width=200")) {
						profileImage = profileImage.replace("width=200", "width=400");
					}

					groupGetSet.setCoverImage(profileImage);
					groupGetSet.setAdminId(jsonObject2.getString("GroupAdminId"));
					groupGetSet.setCreatedDate(jsonObject2.getString("CreateDate"));
					groupGetSet.setUpdateDate(jsonObject2.getString("UpdateDate"));

					ArrayList<Friend> friends = new ArrayList<Friend>();
					JSONArray arrayMembers = jsonObject2.getJSONArray("GroupMemberIds");
					// Member ids with no matching friend are dropped, so a member list can be
					// shorter than GroupMemberIds, or empty.
					for (int k = 0; k < arrayMembers.length(); k++) {
						String memberid = arrayMembers.getString(k);
						for (int m = 0; m < listFriends.size(); m++) {
							Friend friend = listFriends.get(m);
							if (friend.getFriendId().equals(memberid)) {
								friends.add(friend);
								break;
							}
						}
					}

					groupGetSet.setMemberList(friends);
					listGroups.add(groupGetSet);
				}
				JSONArray jsonArrayOtherGroup = jsonObject.getJSONArray("OtherGroups");
				for (int j = 0; j < jsonArrayOtherGroup.length(); j++) {
					Group groupGetSet = new Group();

					JSONObject jsonObject2 = jsonArrayOtherGroup.getJSONObject(j);

					groupGetSet.setOwnGroup(false);
					groupGetSet.setGroupId(jsonObject2.getString("GroupId"));
					groupGetSet.setName(jsonObject2.getString("GroupName"));
					groupGetSet.setDesc(jsonObject2.getString("GroupDesc"));
					String profileImage = jsonObject2.getString("GroupImage");
					if (profileImage == null)
						profileImage = "";
					if (profileImage.contains("width=200")) {
						profileImage = profileImage.replace("width=200", "width=400");
					}
					groupGetSet.setCoverImage(profileImage);
					String adminId = jsonObject2.getString("GroupAdminId");
					groupGetSet.setAdminId(adminId);
					groupGetSet.setCreatedDate(jsonObject2.getString("CreateDate"));
					groupGetSet.setUpdateDate(jsonObject2.getString("UpdateDate"));

					// Groups owned by others get at most one member, their admin, and only if the
					// admin is among the friends.
					ArrayList<Friend> friends = new ArrayList<Friend>();
					for (int m = 0; m < listFriends.size(); m++) {
						Friend friend = listFriends.get(m);
						if (friend.getFriendId().equals(adminId)) {
							friends.add(friend);
							break;
						}
					}
					groupGetSet.setMemberList(friends);
					listGroups.add(groupGetSet);
				}

			} catch (Exception e) {
				isException = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The list is shown only for a case-insensitive "success". The empty-state layout
			// below depends only on how many groups were parsed.
			if (status.equalsIgnoreCase("success")) {
				lazy = new GroupAdapter(activity, listGroups);
				listViewGroup.setAdapter(lazy);
			}
			if (listGroups.size() == 0) {
				listViewGroup.setVisibility(View.GONE);
				llCenterLayout.setVisibility(View.VISIBLE);
			} else {
				listViewGroup.setVisibility(View.VISIBLE);
				llCenterLayout.setVisibility(View.GONE);
			}
			// Always runs, even after a failed fetch. isException tells it whether pruning local
			// rows is allowed.
			SaveAllTODB saveAllTODB = new SaveAllTODB();
			saveAllTODB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { isException });
		}
	}

	/**
	 * Saves every cover in listGroupsToDownloadImage into files/group/, named by the last URL path
	 * segment.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			try {
				File directFilesGroup = new File(activity.getFilesDir() + "/group/");
				if (!directFilesGroup.exists()) {
					if (directFilesGroup.mkdirs()) {
						Log.i("GROUP DIRECTORY", "Created");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (int i = 0; i < listGroupsToDownloadImage.size(); i++) {
					Group group = listGroupsToDownloadImage.get(i);
					String url = group.getCoverImage();					
					// The name keeps any query string. For example ".../g/abc.jpg?width=400" gives
					// "abc.jpg?width=400". A URL ending in "/" gives an empty name.
					String[] pathArray = url.split("/");
					String imgName = pathArray[pathArray.length - 1];
					downloadImagetoPath(url, imgName);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		private void downloadImagetoPath(String url, String imgName) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				System.out.println("URL [" + url + "] - Name [" + imgName + "]");
				URL myFileUrl = new URL(url);
				int lenghtOfFile;
				int progress = 0;
				int progress_temp;
				double part;
				long total = 0;
				URLConnection con = myFileUrl.openConnection();
				con.connect();
				// Get File Length
				lenghtOfFile = con.getContentLength();
				Log.v("GROUP IMAGE","lenghtOfFile = " + lenghtOfFile);
				File f = new File(activity.getFilesDir() + "/group/" + imgName);
				// Any earlier copy is deleted first, so the new file replaces it rather than
				// adding to it.
				if (f.exists()) {
					f.delete();
				}
				File file = new File(activity.getFilesDir() + "/group/" + imgName);
				FileOutputStream fos = null;
				InputStream is = null;
				fos = new FileOutputStream(file);
				is = con.getInputStream();
				byte[] b = new byte[1024];
				int count;
				// Bytes to megabytes, rounded to two places. For example 1,234,567 bytes gives
				// 1.23, and one twentieth of that, 0.0615, is the size of each 5% step.
				double totalsize = (double) lenghtOfFile;
				totalsize = totalsize / 1000000;
				totalsize = (Math.round(totalsize * 100.00)) / 100.00;
				double downloadedSize = totalsize / 20;
				Log.v("GROUP IMAGE","total size = " + totalsize);
				Log.v("GROUP IMAGE","download part = " + downloadedSize);
				while ((count = is.read(b)) != -1) {					
					total += count;
					// The cast applies to total alone. For example 5,120 of 102,400 bytes gives 5
					// (%). A zero length throws ArithmeticException, which the Throwable catch
					// absorbs, leaving a partial file.
					progress_temp = (int) total * 100 / lenghtOfFile;
					// Logs once per 5% step. The progress check skips repeat reads that land on
					// the same percentage.
					if ((progress_temp) % 5 == 0 && progress != progress_temp) {
						part = progress_temp / 5;
						progress = progress_temp;
						Log.v("GROUP IMAGE","part = " + part + " && progress = " + progress_temp + "%");
						double downloadedsize = part * downloadedSize;
					}
					fos.write(b, 0, count);
					baos.write(b, 0, count);
				}
				is.close();
				fos.close();
				baos.close();

			} catch (Throwable e) {
				e.printStackTrace();
			}
			System.gc();
		}
	}

	/**
	 * Adapter over the same list instance passed in, so removeGroup also shrinks listGroups.
	 */
	public class GroupAdapter extends BaseAdapter {
		private ArrayList<Group> arrayData;
		private Context mContext;
		private LayoutInflater inflater = null;

		public GroupAdapter(Context mContex, ArrayList<Group> listAllGroups) {
			mContext = mContex;
			arrayData = listAllGroups;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrayData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeGroup(int position) {
			// Removes the first element equal to the one at that position, then redraws the rows.
			arrayData.remove(arrayData.get(position));
			notifyDataSetChanged();
		}

		public String convertDateToStringForDateText(long l) {
			Date date = new Date(l);
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, yyyy");
			String date_ = dateFormat.format(date);
			return date_;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Group groupGetSet = arrayData.get(position);
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.rowview_grouplist, parent, false);

				holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewGroupTitle);
				holder.textViewMembers = (TextView) convertView.findViewById(R.id.textViewGroupMembers);
				holder.imageViewCover = (ImageView) convertView.findViewById(R.id.imageViewGroupCover);
				holder.imageAdmin = (ImageView) convertView.findViewById(R.id.imageAdmin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(groupGetSet.isOwnGroup())
				holder.imageAdmin.setVisibility(View.VISIBLE);
			else
				holder.imageAdmin.setVisibility(View.INVISIBLE);
			Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/TheGreatEscapeBold.ttf");

			String name = groupGetSet.getName();
			if (name == null)
				name = "";
			holder.textViewTitle.setText(Time.toDisplayCase(name));
			holder.textViewTitle.setTypeface(type);
			String members = "";
			for (int i = 0; i < groupGetSet.getMemberList().size(); i++) {
				Friend friend = groupGetSet.getMemberList().get(i);
				if (i == 0)
					members = friend.getFriendName();
				else
					members = members + ", " + friend.getFriendName();
			}
			if (members == null)
				members = "";
			holder.textViewMembers.setText(Time.toDisplayCase(members));
			
			String coverimagepath = groupGetSet.getCoverImage();
			// An empty or null path skips Picasso and shows the bundled empty_group image. Failed
			// loads fall back to the same image.
			if (coverimagepath != null && coverimagepath.length() > 0) {
				Picasso.with(mContext).load(coverimagepath)
				.placeholder(R.drawable.empty_group)
				.error(R.drawable.empty_group)
				.fit().centerCrop().into(holder.imageViewCover);				
			} else {
				Picasso.with(mContext).cancelRequest(holder.imageViewCover);
				holder.imageViewCover.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.empty_group));
			}
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Create the Dialog here
					final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.bucket_click_dialog);
					dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

					LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
					LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
					LinearLayout ll_done = (LinearLayout) dialog.findViewById(R.id.ll_share);
					TextView txtDelete = (TextView) dialog.findViewById(R.id.txtDelete);
					dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
					ll_done.setVisibility(View.GONE);
					// The same delete entry reads "Delete" for owned groups and "Remove" for
					// groups joined from others.
					if(groupGetSet.isOwnGroup())
						txtDelete.setText("Delete");
					else
						txtDelete.setText("Remove");
					dialog.show();
					ll_edit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Only the owner may edit, and only while online. Going to CreateGroup
							// finishes this screen, so the list is fetched again on return.
							if (groupGetSet.isOwnGroup()) {								
								if (sessionManager.isNetworkAvailable()) {
									Intent intent = new Intent(activity, CreateGroup.class);
									intent.putExtra("isForEdit", true);
									intent.putExtra("groupId", groupGetSet.getGroupId());
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
									finish();
								} else {
									Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(activity, "You are not owner of this Group.", Toast.LENGTH_LONG).show();
							}
						}
					});
					ll_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							String msg = "";
							String text = "";
							if(groupGetSet.isOwnGroup()){
								msg = "Do you want to delete this Group?";
								text = "Delete";
							}else{
								msg = "Do you want to remove this Group?";
								text = "Remove";
							}
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setMessage(msg);
							alertDialogBuilder.setCancelable(true).setPositiveButton(text,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									if (sessionManager.isNetworkAvailable()) {
										// position is the row index captured when the view was
										// bound. It is used later to drop the row from the
										// adapter.
										asynForDeleteGroup(position, groupGetSet, groupGetSet.isOwnGroup());
									} else {
										Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
						}
					});
					return true;
				}
			});
			return convertView;

		}

		public class ViewHolder {
			TextView textViewTitle;
			TextView textViewMembers;
			ImageView imageViewCover;
			ImageView imageAdmin;
		}
	}

	private void asynForDeleteGroup(final int position,final Group getset, final boolean isOwner) {
		
		AsyncTask<Void, Void, Boolean> async  = new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					if(isOwner){
						pd.setMessage("Deleting...");
					} else{
						pd.setMessage("Removing...");
					}
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Stays false on any exception or on a status other than "Success", which produces
				// the "Something went wrong!" toast.
				boolean b=false;
				try {			
					if(isOwner){
						String urlDelete = LyfeBucketUtils.DELETE_GROUPLIST_BY_GROUPID+ getset.getGroupId();
						Log.i("url", urlDelete.replaceAll(" ", "%20"));					
						String strDelete = aws.ReadService(urlDelete.replaceAll(" ", "%20"));								
							JSONObject jsonObjectDelete = new JSONObject(strDelete);
						
							String group = jsonObjectDelete.getString("status");	
						
							
							if(group.equalsIgnoreCase("Success")){
								b=true;
							} else{
								b=false;
							}
						
					} else{
						// Leaving a group names both the group and the current user. Deleting
						// needs only the group id.
						String urlDelete = LyfeBucketUtils.REMOVE_GROUPLIST_BY_GROUPID+ getset.getGroupId() + "&UserAccountId="+ sessionManager.getUserId();
						Log.i("url", urlDelete.replaceAll(" ", "%20"));					
						String strDelete = aws.ReadService(urlDelete.replaceAll(" ", "%20"));								
							JSONObject jsonObjectDelete = new JSONObject(strDelete);
						
							String group = jsonObjectDelete.getString("status");	
							
							if(group.equalsIgnoreCase("Success")){
								b=true;
							} else{
								b=false;
							}
						
					}			
						
				} catch (Exception e) {
					e.printStackTrace();
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(result){
					String msg = "";
					if(isOwner){
						msg = "Group deleted successfully.";
					} else {
						msg = "Group removed successfully.";
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					
					// The local row is removed only after the server confirms the delete.
					lazy.removeGroup(position);
					SQLiteDatabase db = null;
					try {
						db = new DatabaseHandler(activity).getWritableDatabase();
						db.execSQL("DELETE FROM Groups WHERE GroupId=?", new Object[] { getset.getGroupId() });
						Log.e("DELETE GROUP", "group deleted id:" + getset.getGroupId());
						db.close();
					} catch(SQLException e){
						e.printStackTrace();
					} finally{
						if (db != null && db.isOpen()) {
							db.close();
						}
					}
				} else {
					Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
				}
			}
		};
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
	}
	
	/**
	 * Upserts every fetched group into the Groups table on a background thread. After a successful
	 * fetch it also deletes rows whose GroupId the server no longer returned.
	 */
	private class SaveAllTODB extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            try { 
            	db = dbHandler.getWritableDatabase();
            	for (int i = 0; i < listGroups.size(); i++) {
            		Group group = listGroups.get(i);
            		// Existing ids are updated and new ids inserted, so running this repeatedly
            		// creates no duplicate rows.
            		if (getGroupByIdFromDB(db, group.getGroupId()))  {
            			Log.e("UPDATE GROUP", "update group id:" + group.getGroupId());
            			updateDB(db, group);
            		} else {
            			Log.e("CREATE GROUP", "create group id:" + group.getGroupId());
            			insertIntoDB(db, group);
            		}            		
				}
            	// Only prune local groups missing from the server list when the fetch succeeded
            	if (!params[0]) {
            		// Both id lists are compared as plain strings. A stored id that differs in any
            		// way from the server's is treated as gone.
            		ArrayList<String> listIdsInDB = new ArrayList<String>();
            		ArrayList<String> listIdsInAPI = new ArrayList<String>();
            		for (int i = 0; i < listGroups.size(); i++) {
						listIdsInAPI.add(listGroups.get(i).getGroupId());
					}
            		String selectQuery = "SELECT GroupId FROM Groups";            
                    Cursor cursor = db.rawQuery(selectQuery, null);            
                    if (cursor.moveToFirst()) {
                        do {
                        	String id = cursor.getString(cursor.getColumnIndex("GroupId"));
                        	listIdsInDB.add(id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    Log.e("GROUP IDS DB", "group ids in db size:" + listIdsInDB.size());
                    Log.e("GROUP IDS API", "group ids in API size:" + listIdsInAPI.size());
                    for (String sid : listIdsInDB) {
						if (!listIdsInAPI.contains(sid)) {
							db.execSQL("DELETE FROM Groups WHERE GroupId=?", new Object[] { sid });
							Log.e("DELETE GROUP", "group deleted id:" + sid);
						}
					}
				}
            	db.close();               

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
        		// Runs on the main thread after doInBackground has finished filling
        		// listGroupsToDownloadImage. That list is read here and nowhere else in this task.
        		db = dbHandler.getWritableDatabase();
        		for (int i = 0; i < listGroupsToDownloadImage.size(); i++) {
        			try {
        				String url = listGroupsToDownloadImage.get(i).getCoverImage();
        				String[] pathArray = url.split("/");
        				String imgName = pathArray[pathArray.length - 1];
        				addToDownloadQueue(url, imgName, db);
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        
        /**
         * True when at least one Groups row has this GroupId. Query errors are swallowed and count
         * as not found.
         */
        private boolean getGroupByIdFromDB(SQLiteDatabase db, String groupId) {
        	boolean hasId = false;
        	try {
        		String selectQuery = "SELECT * FROM Groups WHERE GroupId=?";            
                Cursor cursor = db.rawQuery(selectQuery, new String[] { groupId });            
                if (cursor.moveToFirst()) {
                    do {                    	
                    	hasId = true;
                    } while (cursor.moveToNext());
                }
                cursor.close();
        	} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	return hasId;
        }
        
        private void insertIntoDB(SQLiteDatabase db, Group group) {
        	// Ids are joined with ", ", for example "12, 45, 7". A group with no resolved members
        	// stores an empty string.
        	String memberIds = "";
			ArrayList<Friend> list = group.getMemberList();
			for (int i = 0; i < list.size(); i++) {
				if (i == 0)
					memberIds = list.get(i).getFriendId();
				else
					memberIds = memberIds + ", " + list.get(i).getFriendId();
			}
			ContentValues cv = new ContentValues();
			cv.put("GroupId", group.getGroupId());
			cv.put("GroupAdminId", group.getAdminId());		
			cv.put("CreatedDatetime", group.getCreatedDate());
			cv.put("Desc", group.getDesc());
			String[] pathArray = group.getCoverImage().split("/");
			String imgName = pathArray[pathArray.length - 1];					
			cv.put("CoverImage", imgName);
			// Every newly inserted group has its cover queued, whatever is already on disk.
			listGroupsToDownloadImage.add(group);       
			cv.put("GroupMemberIds", memberIds);
			cv.put("Name", group.getName());
			cv.put("LastUpdatedDatetime", group.getUpdateDate());
			db.insert("Groups", null, cv);	           
        }
        
        private void updateDB(SQLiteDatabase db, Group group) {
        	String memberIds = "";
			ArrayList<Friend> list = group.getMemberList();
			for (int i = 0; i < list.size(); i++) {
				if (i == 0)
					memberIds = list.get(i).getFriendId();
				else
					memberIds = memberIds + ", " + list.get(i).getFriendId();
			}
			ContentValues cv = new ContentValues();
			cv.put("GroupAdminId", group.getAdminId());		
			cv.put("CreatedDatetime", group.getCreatedDate());
			cv.put("Desc", group.getDesc());
			String[] pathArray = group.getCoverImage().split("/");
			String imgName = pathArray[pathArray.length - 1];
			File file = new File(activity.getFilesDir() + "/group/" + imgName);
			// On update, CoverImage is written and a download queued only when files/group/ has no
			// file of that name. Otherwise the stored image column is left as is.
			if (file == null || file.isDirectory() || !file.exists()) {
				cv.put("CoverImage", imgName);
				listGroupsToDownloadImage.add(group);
			}			       
			cv.put("GroupMemberIds", memberIds);
			cv.put("Name", group.getName());
			cv.put("LastUpdatedDatetime", group.getUpdateDate());
			db.update("Groups", cv, "GroupId=?", new String[] {
					group.getGroupId() });
        }
    }
	
	/**
	 * Queues a hidden DownloadManager request into the external LyfeBucket folder. The returned id
	 * is then stored in the Download table with status "queue", keyed to the URL.
	 */
	private void addToDownloadQueue(String url, String name, SQLiteDatabase db) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/" + name);
		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		request.setVisibleInDownloadsUi(false);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		long queueid = dm.enqueue(request);
		Log.e("canvas request id", String.valueOf(queueid));
		ContentValues cv = new ContentValues();
		cv.put("DownloadId", queueid);
		cv.put("Status", "queue");
		cv.put("Type", "6");
		cv.put("ContentId", "1");
		cv.put("FileName", url);
		cv.put("ContentUpdatedTime", "0");
		db.insert("Download", null, cv);
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the dashboard and finishes this screen instead of returning to
		// whatever was below it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(activity, DashboardActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared on pause and set again in onResume and onCreate, so the flag follows whether
		// this screen is in the foreground.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (handlerLyfeBucketSync == syncHandler)
			handlerLyfeBucketSync = null;
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Groups");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
