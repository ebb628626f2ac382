/*
 * Loads the signed-in user's friends on a background thread, skipping groups and the user's own
 * entry. Each friend starts selected when CreateGroup.friendList already holds its id. Tapping a
 * row flips its flag and redraws the list with a highlight colour. Done reconciles listFriends
 * with the static CreateGroup.friendList, while Back leaves that list untouched and reports
 * RESULT_CANCELED.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.Friend;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks friends (the users of SearchUsers, groups left out) for the group being made or edited in
 * CreateGroup. "Done" puts the choice into CreateGroup.friendList and returns RESULT_OK; members
 * already there start selected, and members not in the friend list stay as they are.
 */
public class AddGroupMembersActivity extends Activity {

	private Activity activity;
	private SessionManager sessionManager;
	private AllWebServiceReader aws;
	private ListView listViewMembers;
	private LinearLayout llNoFriends;
	private ProgressDialog pd;
	/**
	 * Filled in doInBackground and handed to the adapter by reference, so a flag flipped on one of
	 * these Friend objects shows in the list after notifyDataSetChanged.
	 */
	private ArrayList<Friend> listFriends;
	/**
	 * Null until the load finishes; the item click listener uses it, and that listener can only
	 * fire once the list has an adapter.
	 */
	private MemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group_members);
		activity = this;
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();
		listFriends = new ArrayList<Friend>();

		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_myprofile, null);
		((TextView) customView.findViewById(R.id.textviewNoteTitle)).setText("Add Members");
		LinearLayout buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
		// The profile action bar's update button serves as Done here.
		Button btnDone = (Button) customView.findViewById(R.id.btn_update);
		btnDone.setText("Done");
		btnDone.setVisibility(View.VISIBLE);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		listViewMembers = (ListView) findViewById(R.id.listViewAddMembers);
		llNoFriends = (LinearLayout) findViewById(R.id.llNoFriends);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSelectedMembers();
			}
		});

		listViewMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Friend friend = listFriends.get(position);
				// Only the flag changes; CreateGroup.friendList is not touched until Done.
				friend.setSelected(!friend.isSelected());
				adapter.notifyDataSetChanged();
			}
		});

		// Without a network no request is made, and the empty-state layout shows behind the
		// dialog.
		if (sessionManager.isNetworkAvailable()) {
			getFriendList();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle("Network error!");
			alertDialogBuilder.setMessage("No internet connection!");
			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialogBuilder.create().show();
			llNoFriends.setVisibility(View.VISIBLE);
		}
	}

	private void getFriendList() {
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Loading...");
					// Cancelling only hides the dialog; the request keeps running and the list
					// still fills.
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Stays empty if the request or its parsing throws before status is read, which
				// onPostExecute treats as failure.
				String status = "";
				try {
					String url = LyfeBucketUtils.GET_ALL_FRIEND_BY_USERID + sessionManager.getUserId();
					// Only spaces are escaped, as %20.
					Log.i("url", url.replaceAll(" ", "%20"));
					String response = aws.ReadService(url.replaceAll(" ", "%20"));
					JSONObject jsonObject = new JSONObject(response);
					// status is read before the users are parsed, so if parsing fails partway,
					// status and any friends already added are kept.
					status = jsonObject.getString("status");
					JSONArray jsonArray = jsonObject.getJSONArray("Users");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(j);
						String id = jsonObject2.getString("Id");
						// Groups and the signed-in user's own id are skipped, so neither can be
						// picked as a member.
						if (jsonObject2.getBoolean("IsGroup") || id.equals(sessionManager.getUserId())) {
							continue;
						}
						Friend friend = new Friend();
						friend.setFriendId(id);
						friend.setFriendName(jsonObject2.getString("Name"));
						friend.setLastName(jsonObject2.getString("LastName"));
						friend.setEmail(jsonObject2.getString("Email"));
						String profileImage = jsonObject2.getString("ProfileImage");
						// A URL containing "width=200" has that text replaced by "width=300"; any
						// other URL is kept as it is.
						if (profileImage.contains("width=200")) {
							profileImage = profileImage.replace("width=200", "width=300");
						}
						friend.setProfileImage(profileImage);
						friend.setCoverImage(jsonObject2.getString("CoverImage"));
						friend.setGroup(false);
						friend.setSelected(isMember(id));
						listFriends.add(friend);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return status;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any status other than "Success" (case ignored), including the empty one after an
				// exception, discards the parsed friends.
				if (!result.equalsIgnoreCase("Success")) {
					listFriends.clear();
				}
				adapter = new MemberAdapter(activity, listFriends);
				listViewMembers.setAdapter(adapter);
				// The empty-state layout shows only when no friend is left.
				llNoFriends.setVisibility(listFriends.size() > 0 ? View.GONE : View.VISIBLE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Linear scan of CreateGroup.friendList by id; returns false when that list is null or empty.
	 */
	private boolean isMember(String id) {
		if (CreateGroup.friendList != null) {
			for (Friend member : CreateGroup.friendList) {
				if (id.equals(member.getFriendId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For each listed friend, compares its flag with current membership. A selected friend who is
	 * absent is appended, and a deselected friend who is present is removed. Unchanged friends,
	 * and members who are not in listFriends, are left as they are.
	 */
	private void addSelectedMembers() {
		if (CreateGroup.friendList == null) {
			CreateGroup.friendList = new ArrayList<Friend>();
		}
		for (Friend friend : listFriends) {
			boolean member = isMember(friend.getFriendId());
			if (friend.isSelected() && !member) {
				// The Friend object from listFriends itself is added.
				CreateGroup.friendList.add(friend);
			} else if (!friend.isSelected() && member) {
				// Walks backward so that removing index i does not shift entries not yet checked;
				// every entry with this id is removed.
				for (int i = CreateGroup.friendList.size() - 1; i >= 0; i--) {
					if (friend.getFriendId().equals(CreateGroup.friendList.get(i).getFriendId())) {
						CreateGroup.friendList.remove(i);
					}
				}
			}
		}
		setResult(RESULT_OK);
		finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		try {
			// The progress dialog is dismissed so it does not outlive the finishing activity.
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setResult(RESULT_CANCELED);
		finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		// The activity is marked running in the foreground and any posted notifications are
		// cleared.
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

	/**
	 * Holds the same list as listFriends, so a toggle followed by notifyDataSetChanged redraws
	 * with the new flags.
	 */
	private class MemberAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Friend> arrayData;
		private LayoutInflater inflater;

		public MemberAdapter(Context context, ArrayList<Friend> list) {
			mContext = context;
			arrayData = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arrayData.size();
		}

		public Object getItem(int position) {
			return arrayData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A view holder, stored as the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		private class ChildView {
			private CircularImageView ivProfilePicture;
			private TextView textViewUserName;
			private LinearLayout layoutBorder;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend friend = arrayData.get(position);
			ChildView holder;
			if (convertView == null) {
				holder = new ChildView();
				convertView = inflater.inflate(R.layout.grouplist_lazy, null);
				holder.textViewUserName = (TextView) convertView.findViewById(R.id.textViewUserName);
				holder.ivProfilePicture = (CircularImageView) convertView
						.findViewById(R.id.imageViewMyfriend);
				holder.layoutBorder = (LinearLayout) convertView.findViewById(R.id.llFriendHover);
				convertView.setTag(holder);
			} else {
				holder = (ChildView) convertView.getTag();
			}

			// Falls back to the email when the first name is null, the text "null" or empty. A
			// last name of "null" is dropped, so "ann" with "null" passes "ann " to
			// Time.toDisplayCase.
			String name = friend.getEmail();
			if (friend.getFriendName() != null && !friend.getFriendName().equals("null")
					&& !friend.getFriendName().equals("")) {
				String lname = "";
				if (friend.getLastName() != null && !friend.getLastName().equals("null"))
					lname = friend.getLastName();
				name = Time.toDisplayCase(friend.getFriendName() + " " + lname);
			}
			holder.textViewUserName.setText(name);

			// An empty URL shows the default picture at once; Picasso shows the same picture while
			// loading and on error.
			if (friend.getProfileImage() != null && friend.getProfileImage().length() > 0) {
				Picasso.with(mContext).load(friend.getProfileImage())
						.placeholder(R.drawable.default_profile_picture_group)
						.error(R.drawable.default_profile_picture_group).fit()
						.centerCrop().into(holder.ivProfilePicture);
			} else {
				holder.ivProfilePicture.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.default_profile_picture_group));
			}

			// The hover border stays hidden; selection shows through the row background instead,
			// #C5CAE9 when selected.
			holder.layoutBorder.setVisibility(View.GONE);
			// Set on every bind, since a recycled row keeps the colour of the row it last showed.
			convertView.setBackgroundColor(Color.parseColor(friend.isSelected()
					? "#C5CAE9" : "#FFFFFF"));
			return convertView;
		}
	}
}
