/*
 * Lets the user create a group, or edit one when the "isForEdit" extra is true, with a name, a
 * description, a cover picture, listed members and comma-separated invite addresses. In edit mode,
 * onCreate fetches the group by the "groupId" extra in the background and fills the form and
 * member list. The create button checks the input and splits typed addresses into ids of known
 * friends and addresses still to invite. asynForCreateGroup then posts, off the main thread, the
 * invitation, then the group, then the cover image. The public static friendList, along with the
 * pd, path and fl fields, is shared between the screen's callbacks and its background tasks.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.ImageLoadingUtils;
import com.elvolor.lyfebucket.ImagePath;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.Friend;
import com.elvolor.lyfebucket.pojo.Group;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroup extends Activity {

	private Button btnCreate;
	private Activity activity;
	private EditText edtGroupTitle, edtGroupInviteFriends, edtGroupDescription;
	private ImageView ivCoverPhoto;
	private ListView listGroupFriend;
	private ActionBar actionBar;

	private TextView textviewCreateGroup;
	private LinearLayout linearLayoutBack;
	private Typeface font;
	private ProgressDialog pd;
	private AllWebServiceReader aws;
	private SessionManager sessionManager;
	/**
	 * Set on the first focus of the invite field, so its hint toast appears at most once per
	 * activity instance.
	 */
	private boolean isHintShown = false;
	
	/**
	 * Public and static, so it outlives this instance. The adapter wraps this same list object, so
	 * removing a row edits the members that asynForCreateGroup sends.
	 */
	public static ArrayList<Friend> friendList;
	private GroupAdapter adapter;

	private Button buttonAddFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_page);

		activity = this;
		// Cleared again in onPause and set back in onResume, so it tracks whether this screen is
		// in the foreground.
		LyfeBucketUtils.isAppRunning = true;

		if (LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();

		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();

		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// The action bar reuses a custom layout with its own ids, so textviewCreateBook serves as
		// this screen's title and btnCreateBookBack as its back button.
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_book_firstpage, null);
		textviewCreateGroup = (TextView) customView
				.findViewById(R.id.textviewCreateBook);
		linearLayoutBack = (LinearLayout) customView
				.findViewById(R.id.btnCreateBookBack);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Caviar Dreams Bold.ttf");

		btnCreate = (Button) findViewById(R.id.btnCreateGroup);
		buttonAddFriends = (Button) findViewById(R.id.buttonAddFriends);
		edtGroupTitle = (EditText) findViewById(R.id.edtGroupTitle);
		listGroupFriend = (ListView) findViewById(R.id.listGroupFriend);
		edtGroupDescription = (EditText) findViewById(R.id.editTextGroupDescription);
		edtGroupInviteFriends = (EditText) findViewById(R.id.edtGroupInviteFriends);

		ivCoverPhoto = (ImageView) findViewById(R.id.ivGroupCoverPhoto);

		btnCreate.setTypeface(font);

		// Replaces the shared static list, so a create flow starts with no members, whatever an
		// earlier instance left in it.
		friendList = new ArrayList<Friend>();

		try {
			isForEdit = getIntent().getBooleanExtra("isForEdit", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		buttonOnclick();

		textviewCreateGroup.setText("Create Group");

		// Edit mode needs the "groupId" extra. Without a network the form stays empty and only the
		// button and title change.
		if (isForEdit) {
			groupId = getIntent().getStringExtra("groupId");

			btnCreate.setText("update");
			textviewCreateGroup.setText("Update Group");

			if (sessionManager.isNetworkAvailable())
				getGroupInfoById();
			else
				Toast.makeText(activity, "No internet connection!",
						Toast.LENGTH_SHORT).show();
		} else {
			btnCreate.setText("create");
		}
	}

	private boolean isEmailsValid(String emails) {
		boolean flag = false;

		String[] ids = emails.split(",");
		for (int i = 0; i < ids.length; i++) {
			String temp = ids[i];
			System.out.println(temp.trim());
			if (LyfeBucketUtils.validateEmail(temp.trim()))
				flag = true;
			else {
				flag = false;
				break;
			}
		}

		return flag;
	}

	private String getValidEmails(String emails) {
		String[] ids = emails.split(",");

		String newEmail = "";

		for (int i = 0; i < ids.length; i++) {
			String temp = ids[i];
			temp = temp.trim();
			System.out.println(temp.trim());

			if (temp.length() > 0)
				if (!temp.equalsIgnoreCase(sessionManager.getEmail()))
					if (newEmail.length() > 0)
						newEmail += "," + temp;
					else
						newEmail += temp;
		}

		return newEmail;
	}

	private TempMail getValidEmailsFinal(String emails, ArrayList<TempMail> listIds) {
		String[] ids = emails.split(",");

		TempMail temp = new TempMail();

		String newEmail = "";
		String newIds = "";

		for (int i = 0; i < ids.length; i++) {
			String temp1 = ids[i];
			temp1 = temp1.trim();
			System.out.println(temp1.trim());

			if (temp1.length() > 0)
				if (!temp1.equalsIgnoreCase(sessionManager.getEmail())) {
					boolean isFound = false;
					for (int j = 0; j < listIds.size(); j++) {
						String address = listIds.get(j).email;
						String id = listIds.get(j).userId;
						if (temp1.equalsIgnoreCase(address)) {
							System.out.println(id);
							if (newIds.length() > 0)
								newIds += "," + id;
							else
								newIds += id;
							isFound = true;
							break;
						}
					}

					if (!isFound)
						if (newEmail.length() > 0)
							newEmail += "," + temp1;
						else
							newEmail += temp1;
				}
		}

		temp.userId = newIds.trim();
		temp.email = newEmail.trim();

		return temp;
	}

	/**
	 * Trims each part into a HashSet, so repeated ids collapse, but the output order follows the
	 * set, not the input. An empty input string returns an empty string.
	 */
	private String removeDuplicateFromString(String idString) {
		String newString = "";
		String[] ids = idString.split(",");
		int end = ids.length;
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < end; i++) {
			set.add(ids[i].trim());
		}
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			if (newString.length() > 0)
				newString += "," + iterator.next();
			else
				newString += iterator.next();
		}

		return newString;
	}

	/**
	 * Cover image location. It is the server address after an edit-mode load, or the local file
	 * path after a pick. onActivityResult uses it to redraw the preview when a pick is cancelled.
	 */
	private String path = "";
	/**
	 * Filled from the "groupId" extra in edit mode and sent as GroupId by updateGroup.
	 */
	private String groupId = "";
	// Members of the edited group who are not among GroupActivity.listFriends. They are not
	// listed, but are sent with the others when the group is saved.
	private ArrayList<String> otherMemberIds = new ArrayList<String>();

	/**
	 * Loads the group in the background. The task returns null when the status is "Fail". On a
	 * JSONException it returns the Group filled so far.
	 */
	private void getGroupInfoById() {
		new AsyncTask<Void, Integer, Group>() {
			String status = "";

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Fetching details...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onPreExecute();
			}

			@Override
			protected Group doInBackground(Void... arg0) {
				Group groupGetSet = new Group();

				try {
					// The group id is appended to the base address, and spaces become %20 before
					// the request.
					String url = LyfeBucketUtils.GET_GROUPINFO_BY_GROUPID
							+ groupId;
					Log.i("url", url.replaceAll(" ", "%20"));
					String strGetAll = aws.ReadService(url.replaceAll(" ",
							"%20"));

					JSONObject jsonObject = new JSONObject(strGetAll);

					// Any status other than "Fail", in any letter case, is handled as a found
					// group.
					status = jsonObject.getString("status");
					if (!status.equalsIgnoreCase("Fail")) {
						groupGetSet.setOwnGroup(true);
						groupGetSet.setGroupId(jsonObject.getString("GroupId"));

						String name = jsonObject.getString("GroupName");
						// org.json returns a JSON null as the text "null" through getString, so
						// that text is also mapped to an empty string.
						if (name == null || name.equals("null"))
							name = "";

						String desc = jsonObject.getString("GroupDesc");
						if (desc == null || desc.equals("null"))
							desc = "";

						groupGetSet.setName(name);
						groupGetSet.setDesc(desc);

						String coverImage = jsonObject
								.getString("GroupImage");
						// Asks for a larger picture for the cover. For example "...?width=200"
						// becomes "...?width=500". Other addresses pass through unchanged.
						if (coverImage.contains("width=200"))
							coverImage = coverImage.replace("width=200",
									"width=500");
						groupGetSet.setCoverImage(coverImage);

						groupGetSet.setAdminId(jsonObject
								.getString("GroupAdminId"));
						groupGetSet.setCreatedDate(jsonObject
								.getString("CreateDate"));

						ArrayList<Friend> friends = new ArrayList<Friend>();
						JSONArray arrayMembers = jsonObject
								.getJSONArray("GroupMemberIds");
						for (int k = 0; k < arrayMembers.length(); k++) {
							String memberid = arrayMembers.getString(k);

							// Member ids are resolved only against GroupActivity.listFriends. Ids
							// not found there are left out of the list and kept in otherMemberIds.
							otherMemberIds.add(memberid);
							for (int m = 0; m < GroupActivity.listFriends.size(); m++) {
								Friend friend = GroupActivity.listFriends.get(m);

								if (friend.getFriendId().equals(memberid)) {
									friends.add(friend);
									otherMemberIds.remove(memberid);
									break;
								}
							}
						}
						// The list holds the same Friend objects found in
						// GroupActivity.listFriends, in the order the server listed the member
						// ids.
						groupGetSet.setMemberList(friends);
					} else {
						groupGetSet = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return groupGetSet;
			}

			@Override
			protected void onPostExecute(Group groupGetSet) {
				super.onPostExecute(groupGetSet);

				// The dialog is dismissed before the form is filled, whatever the task returned.
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// When the task returned null, this first access throws, and the outer catch
					// leaves the form and the member list as they were.
					path = groupGetSet.getCoverImage();
					edtGroupTitle.setText(groupGetSet.getName());
					edtGroupDescription.setText(groupGetSet.getDesc());

					try {
						// Puts the cursor at the end of each loaded text. A failure here does not
						// stop the picture and member list from loading.
						edtGroupTitle.setSelection(groupGetSet.getName()
								.length());

						edtGroupDescription.setSelection(groupGetSet.getDesc()
								.length());
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Picasso.with(activity)
								.load(path)
								.placeholder(
										R.drawable.group_icon_default_256)
								.error(R.drawable.group_icon_default_256)
								.fit().centerCrop().into(ivCoverPhoto);
					} catch (Exception e) {
						ivCoverPhoto
								.setImageBitmap(BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.group_icon_default_256));
						e.printStackTrace();
					}

					// Swaps the shared list for the loaded members. Removals made through the new
					// adapter then change exactly what is saved.
					friendList = groupGetSet.getMemberList();
					adapter = new GroupAdapter(activity, friendList);
					listGroupFriend.setAdapter(adapter);
					setListHeight(listGroupFriend);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Chooses between the update and create requests, and picks the progress text, the toasts and
	 * the button label.
	 */
	private boolean isForEdit = false;

	private void buttonOnclick() {
		btnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is required, and whitespace alone counts as empty. Then one of three
				// cases applies: valid typed addresses, typed but invalid addresses (a toast
				// only), or no addresses. In the last case at least one listed member is required.
				if (edtGroupTitle.getText().toString().trim().length() > 0) {
					String emailString = edtGroupInviteFriends.getText().toString().trim();
					if (emailString.length() > 0 && isEmailsValid(emailString)) {
						// The user's own address is dropped here, before any matching against
						// friends.
						String res = getValidEmails(emailString);
						System.out.println("\n");
						System.out.println("" + res);
						System.out.println("\n");

						// Builds the address-to-id table from GroupActivity.listFriends, skipping
						// entries whose isGroup() is true, so a typed address resolves only to a
						// person.
						ArrayList<TempMail> mails = new ArrayList<TempMail>();
						for (int m = 0; m < GroupActivity.listFriends.size(); m++) {
							Friend friend = GroupActivity.listFriends.get(m);
							boolean isGroup = friend.isGroup();
							
							if (!isGroup) {
								TempMail tempMail = new TempMail();
								tempMail.email = friend.getEmail();
								tempMail.userId = friend.getFriendId();
								mails.add(tempMail);
							}
						}
						
						// Typed addresses of known friends become ids. The remaining addresses are
						// sent for invitation inside asynForCreateGroup.
						TempMail temp = getValidEmailsFinal(res, mails);
						System.out.println("" + temp.userId);
						System.out.println("" + temp.email);

						if (sessionManager.isNetworkAvailable())
							asynForCreateGroup(temp.userId.trim(), temp.email.trim());
						else
							Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
					} else if (emailString.length() > 0) {
						Toast.makeText(activity, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
					} else {
						// When no addresses are typed, the listed members alone decide, so both id
						// and email strings are passed empty.
						if (friendList.size() > 0) {
							if (sessionManager.isNetworkAvailable())
								asynForCreateGroup("", "");
							else
								Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
						} else {
							if (isForEdit) {
								Toast.makeText(activity, "Sorry, Group can not be updated without any member.", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, "Sorry, Group can not be created without any member.", Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					if (isForEdit) {
						Toast.makeText(activity, "Sorry, Group can not be updated without its name.", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, "Sorry, Group can not be created without its name.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		ivCoverPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImage();
			}
		});
		// Dismisses any open progress dialog before leaving for the dashboard, so it is not left
		// attached to a finished activity.
		linearLayoutBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				dashboard();
			}
		});

		// The result comes back with ADD_MEMBER, and onActivityResult then rebuilds the list from
		// friendList.
		buttonAddFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity,	AddGroupMembersActivity.class);
				startActivityForResult(i, ADD_MEMBER);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		edtGroupInviteFriends.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !isHintShown) {
					isHintShown = true;
					Toast.makeText(activity, "Enter comma seperated email ids.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Gives the ListView the height of all its rows, so every row shows without the list scrolling
	 * itself. Each row is built fresh with a null convertView and measured with measure(0, 0),
	 * which leaves both sizes unspecified. Dividers are counted only between rows: three rows of
	 * 60 px with a 2 px divider give 3*60 + 2*2 = 184. With no rows, max(0, -1) keeps the height
	 * at 0. It does nothing until an adapter exists.
	 */
	public void setListHeight(ListView listView) {
		if (adapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	/**
	 * Member ids are built in this order: everyone in friendList, then the members kept in
	 * otherMemberIds, then ids of typed addresses that matched known friends, then ids the server
	 * returns for invited addresses. Duplicates are removed after that. If the invitation call
	 * does not return Success, the group is neither created nor updated, and only the invitation
	 * error is shown. The cover image is uploaded only after the group call succeeds and only when
	 * a picture was picked on this screen. The upload's outcome does not change the message shown.
	 */
	private void asynForCreateGroup(final String idString, final String emailString) {
		// The progress dialog is stored in the shared pd field, so the back handlers and
		// onPostExecute can dismiss it.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					if (isForEdit)
						pd.setMessage("Updating...");
					else
						pd.setMessage("Creating...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String response = "";
				String ids = "";
				// Joins the listed members' ids with commas, in list order.
				for (int i = 0; i < friendList.size(); i++) {
					if (i == 0)
						ids = friendList.get(i).getFriendId();
					else
						ids = ids + "," + friendList.get(i).getFriendId();
				}
				// Appends, in order, the kept members, then the typed addresses resolved to
				// friends. With friends 4 and 7, kept member 9 and idString "12", the result is
				// "4,7,9,12".
				for (String id : otherMemberIds)
					ids = ids.length() > 0 ? ids + "," + id : id;

				if (ids.length() > 0 && idString.length() > 0)
					ids = ids + "," + idString;
				else
					ids += idString;

				Log.e("CREATE GROUP", "invited ids = " + idString);
				Log.e("CREATE GROUP", "invited emails = " + emailString);
				
				// The invitation call is made only when some typed addresses matched no friend.
				// Its returned ids join the member ids on success.
				if (emailString.length() > 0) {
					String[] arrayResponse = inviteFriendsByEmails(emailString);

					if (arrayResponse[0].equalsIgnoreCase("Success")) {
						if (ids.length() > 0)
							ids = ids + "," + arrayResponse[1];
						else
							ids += arrayResponse[1];
					} else {
						// onPostExecute compares against this exact text with equals, so the two
						// strings must be changed together.
						response = "Problem inviting friends! Please try again...";
					}
				}

				Log.e("CREATE GROUP", "ids with duplicates = " + ids);
				// After this step the id order follows the HashSet rather than the order built
				// above.
				ids = removeDuplicateFromString(ids);
				Log.e("CREATE GROUP", "final ids = " + ids);

				// A failed invitation leaves response non-empty, so neither the create call nor
				// the update call is made.
				if (response.trim().length() <= 0) {
					if (isForEdit) {
						String[] arrayresponse = updateGroup(edtGroupTitle
								.getText().toString().trim(),
								edtGroupDescription.getText().toString().trim(),
								ids);

						response = arrayresponse[0];
						if (response.equalsIgnoreCase("Success")) {
							// fl is set only by a picture picked on this screen, so a cover loaded
							// from the server is not uploaded again.
							if (fl != null && !fl.isDirectory() && fl.exists()) {
								File file = compressImage(fl.getAbsolutePath());
								// Index 1 holds the GroupId from the server's reply, which links
								// the picture to the saved group.
								uploadCoverImage(file.getAbsolutePath(),
										arrayresponse[1]);
							}
						}
					} else {
						String[] arrayresponse = uploadNewGroup(
								edtGroupTitle.getText().toString().trim(),
								edtGroupDescription.getText().toString().trim(),
								ids);

						response = arrayresponse[0];
						if (response.equalsIgnoreCase("Success")) {
							if (fl != null && !fl.isDirectory() && fl.exists()) {
								File file = compressImage(fl.getAbsolutePath());
								uploadCoverImage(file.getAbsolutePath(),
										arrayresponse[1]);
							}
						}
					}
				}

				return response;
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

				// Runs on every outcome, success or failure, before the message is chosen.
				sessionManager.setBookSynced(false);

				if (isForEdit) {
					// Success, in any letter case, opens GroupActivity and finishes this screen.
					// Any other result keeps the form, so the user can try again.
					if (result.equalsIgnoreCase("Success")) {
						Toast.makeText(activity, "Group updated.",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(activity,
								GroupActivity.class);
						( activity).startActivity(intent);
						(activity).overridePendingTransition(
								R.anim.activity_open_enter,
								R.anim.activity_open_exit);
						( activity).finish();
					} else if (result
							.equals("Problem inviting friends! Please try again...")) {
						Toast.makeText(activity,
								result,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								"Problem updating group! Please try again...",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (result.equalsIgnoreCase("Success")) {
						Toast.makeText(activity, "Group created.",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(activity,
								GroupActivity.class);
						( activity).startActivity(intent);
						(activity).overridePendingTransition(
								R.anim.activity_open_enter,
								R.anim.activity_open_exit);
						(activity).finish();
					} else if (result
							.equals("Problem inviting friends! Please try again...")) {
						Toast.makeText(activity,
								result,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "Group not created.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Posts the user id and the comma-separated addresses as a form. It returns {status, ids}: a
	 * reply of {"status":"Success","userAccountIds":["21","22"]} gives {"Success", "21,22"}. After
	 * a network or parse failure, both elements are "", which the caller treats as not Success.
	 * The status is stored before the id array is read.
	 */
	private String[] inviteFriendsByEmails(String emails) {
		String[] responsearray = { "", "" };

		String URL = LyfeBucketUtils.INVITE_FRIENDS_BY_EMAILS_GROUP;
		String msg = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("userAccountId",
					sessionManager.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("emailAddresses", emails));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The form entity has already encoded the pairs, so clearing the list does not change
			// the request body.
			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;

					String userIds = "";
					if (msg.equalsIgnoreCase("Success")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("userAccountIds");
						for (int j = 0; j < jsonArray.length(); j++) {
							String id = jsonArray.getString(j);
							if (j == 0) {
								userIds += id;
							} else {
								userIds += "," + id;
							}
						}
					}
					responsearray[1] = userIds;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();
		return responsearray;
	}

	/**
	 * Posts the admin id (the signed-in user), the name, the description and the member ids. It
	 * returns {status, GroupId}, with "" in each element that could not be read.
	 */
	private String[] uploadNewGroup(String groupName, String desc, String ids) {
		String[] responsearray = { "", "" };

		String URL = LyfeBucketUtils.CREATE_GROUPLIST;
		String msg = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("GroupAdminId",
					sessionManager.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("GroupName", groupName));
			nameValuePairs.add(new BasicNameValuePair("GroupDesc", desc));
			nameValuePairs.add(new BasicNameValuePair("strMemberIds", ids));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject.getString("GroupId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();
		return responsearray;
	}

	/**
	 * Same form as uploadNewGroup plus the GroupId field, read from the groupId field set in
	 * onCreate. It returns {status, GroupId} the same way.
	 */
	private String[] updateGroup(String groupName, String desc, String ids) {
		String[] responsearray = { "", "" };

		String URL = LyfeBucketUtils.UPDATE_GROUPLIST;
		String msg = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("GroupId", groupId));
			nameValuePairs.add(new BasicNameValuePair("GroupAdminId",
					sessionManager.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("GroupName", groupName));
			nameValuePairs.add(new BasicNameValuePair("GroupDesc", desc));
			nameValuePairs.add(new BasicNameValuePair("strMemberIds", ids));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject.getString("GroupId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();
		return responsearray;
	}

	/**
	 * Sends the picture Base64-encoded in a form field. When the file cannot be read, the bundled
	 * blank drawable, encoded as JPEG at quality 100, is sent in its place. It returns the reply's
	 * status, or "" on any failure.
	 */
	private String uploadCoverImage(String path, String id) {
		String URL = LyfeBucketUtils.SAVE_GROUPLIST_COVERIMAGE;
		String msg = "";

		File fl = new File(path);
		byte[] byteArray;

		try {
			byteArray = FileUtils.readFileToByteArray(fl);
		} catch (IOException e1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.blank);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byteArray = stream.toByteArray();
			e1.printStackTrace();
		}
		String stringToStore;
		stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);

		// name is the last path segment, and t is the extension without its dot, for example "jpg"
		// for ".../tempimagegroup.jpg".
		String[] mediafile = fl.getAbsolutePath().split("/");
		String name = mediafile[mediafile.length - 1];
		String t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);

		Log.v("filename", name + " && path=" + path);
		Log.v("string length", stringToStore.length() + "");
		Log.v("ext", t + "");

		Calendar cal = Calendar.getInstance();
		long time = cal.getTimeInMillis();
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("GroupId", id));
			nameValuePairs.add(new BasicNameValuePair("BufferImage",
					stringToStore));
			// Spaces in the base name become hyphens, and the current time in milliseconds is
			// appended, so each upload of the same file gets a distinct name.
			nameValuePairs.add(new BasicNameValuePair("ImageName",
					FilenameUtils.getBaseName(name).replaceAll(" ", "-")
							+ time));
			nameValuePairs.add(new BasicNameValuePair("ImageExtention", "." + t));
			nameValuePairs.add(new BasicNameValuePair("origFileSize", "820680"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();
		return msg;
	}

	/**
	 * Rewrites the picture as a JPEG that fits within 812 x 1006, keeping the aspect ratio. It
	 * first reads only the bounds, then decodes with a sample size. Next it draws the result,
	 * scaled, onto a canvas of the target size, rotates it by its EXIF orientation, and writes it
	 * to the app's files directory. It returns null if any step from EXIF reading onwards fails.
	 */
	public File compressImage(String filePath) {
		ImageLoadingUtils utils = new ImageLoadingUtils(activity);
		Bitmap scaledBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_profile_picture_group);
		}

		// If the bounds could not be read, a size of 800 wide by 1000 high is assumed.
		int actualHeight = (options.outWidth > 0 || options.outHeight > 0 ? options.outHeight
				: 1000);
		int actualWidth = (options.outWidth > 0 || options.outHeight > 0 ? options.outWidth
				: 800);

		float maxHeight = 1006.0f;
		float maxWidth = 812.0f;
		float imgRatio = (float) actualWidth / actualHeight;
		float maxRatio = maxWidth / maxHeight;

		// Scales down by the tighter side. A 1600x1200 (width x height) photo has ratio 1.33 >
		// 0.81, so the scale is 812/1600 = 0.5075, which gives 812x609. A 1000x2000 photo has
		// ratio 0.5 < 0.81, so the scale is 1006/2000 = 0.503, which gives 503x1006. Pictures
		// already within both limits keep their size.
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

		// The sample size comes from ImageLoadingUtils for the target size. The full decode that
		// follows sets outWidth and outHeight to the decoded size.
		options.inSampleSize = utils.calculateInSampleSize(options, actualWidth,
				actualHeight);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		try {
			bmp = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// A failed or out-of-memory decode falls back to the default group picture, so there is
		// always a bitmap to draw.
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_profile_picture_group);
		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Scaling about the center maps the decoded bitmap, drawn centered, onto the whole target.
		// For example, an 800x600 decode onto 812x609 scales by about 1.015 on each axis.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2,
				middleY - bmp.getHeight() / 2, new Paint(
						Paint.FILTER_BITMAP_FLAG));

		File tostoreFile = null;
		try {
			// The orientation is read from the original file. Value 6 rotates by 90 degrees, 3 by
			// 180 and 8 by 270; any other value leaves the picture as it is.
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					0);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == 6) {
				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == 3) {
				matrix.postRotate(180);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == 8) {
				matrix.postRotate(270);
				Log.d("EXIF", "Exif: " + orientation);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);

			// Every call writes the same file name, so each compression replaces the previous one.
			tostoreFile = new File(activity.getFilesDir()
					+ "/tempimagegroup.jpg");

			// The stream is closed in the finally block even when compress throws.
			FileOutputStream out = new FileOutputStream(tostoreFile.getAbsolutePath());

			try {
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tostoreFile = null;
		}

		return tostoreFile;
	}

	/**
	 * The local picture picked on this screen. It stays null until a pick succeeds, and
	 * asynForCreateGroup uploads only when it is set.
	 */
	private File fl;
	private final int REQUEST_CAMERA = 0, PICK_IMAGE = 1, ADD_MEMBER = 2;

	/**
	 * Requests a media scan of external storage, using the broadcast that matches the API level,
	 * then opens the app's own picker through the "lyfebucket.ACTION_PICK" action. The chosen path
	 * comes back in the "single_path" extra.
	 */
	protected void selectImage() {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} else {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}

		Intent i = new Intent("lyfebucket.ACTION_PICK");
		i.putExtra("albumchild", true);
		i.putExtra("defaultcam", true);
		startActivityForResult(i, PICK_IMAGE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private Uri uri;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} else {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}

		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result changes the picture or the member list. Any other result just redraws
		// the current preview.
		if (resultCode == RESULT_OK) {
			ImagePath imagePath = new ImagePath(activity);

			if (requestCode == REQUEST_CAMERA) {
				try {
					path = imagePath.getRealPathFromURI(uri);
					fl = new File(path);
					System.out.println("tempPath: " + path);

					Picasso.with(activity).load(fl)
							.placeholder(R.drawable.group_icon_default_256)
							.error(R.drawable.group_icon_default_256).fit()
							.centerCrop().into(ivCoverPhoto);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PICK_IMAGE) {
				Log.i("Inside gallary", "true");
				
				// The picker's path becomes both path and fl, so this picture is the one uploaded
				// after a successful save.
				path = data.getStringExtra("single_path");
				fl = new File(path);
				System.out.println("tempPath: " + path);

				Picasso.with(activity).load(fl)
						.placeholder(R.drawable.group_icon_default_256)
						.error(R.drawable.group_icon_default_256).fit()
						.centerCrop().into(ivCoverPhoto);
			} else if (requestCode == ADD_MEMBER) {
				adapter = new GroupAdapter(activity, friendList);
				listGroupFriend.setAdapter(adapter);
				setListHeight(listGroupFriend);
			}
		} else {
			if (fl != null) {
				Picasso.with(activity).load(fl)
						.placeholder(R.drawable.group_icon_default_256)
						.error(R.drawable.group_icon_default_256).fit()
						.centerCrop().into(ivCoverPhoto);
			} else {
				if (path != null && path.contains("http")) {
					Picasso.with(activity).load(path)
							.placeholder(R.drawable.group_icon_default_256)
							.error(R.drawable.group_icon_default_256).fit()
							.centerCrop().into(ivCoverPhoto);
				} else {
					Picasso.with(activity).load(new File(path))
							.placeholder(R.drawable.group_icon_default_256)
							.error(R.drawable.group_icon_default_256).fit()
							.centerCrop().into(ivCoverPhoto);
				}
			}
		}
	}

	/**
	 * Back dismisses the progress dialog, opens GroupActivity and finishes, without saving
	 * anything.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(activity, GroupActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_open_enter,
					R.anim.activity_open_exit);
			finish();
		}

		// The key is still passed to the superclass after the handling above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows each member with name and picture. Tapping a row offers removal. The adapter keeps the
	 * list it was given, not a copy, so a removal changes that list.
	 */
	public class GroupAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Friend> arrayData;
		private LayoutInflater inflater = null;

		public GroupAdapter(Context mContex, ArrayList<Friend> listAllGroups) {
			this.mContext = mContex;
			arrayData = listAllGroups;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return arrayData.size();
		}

		/**
		 * Returns the position, not the Friend.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public class ChildView {
			private CircularImageView ivProfilePicture;
			private TextView textViewUserName;
			private LinearLayout layoutBorder;
		}

		/**
		 * Returns, in list order, only the members whose selected flag is set.
		 */
		public ArrayList<Friend> getSelected() {
			ArrayList<Friend> dataT = new ArrayList<Friend>();

			for (int i = 0; i < arrayData.size(); i++) {
				if (arrayData.get(i).isSelected()) {
					dataT.add(arrayData.get(i));
				}
			}
			return dataT;
		}

		/**
		 * Reuses row views through the ChildView holder stored in the tag. The click listener is
		 * set on each bind, so it always refers to the friend at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend friend = arrayData.get(position);
			ChildView holder;
			if (convertView == null) {
				holder = new ChildView();
				convertView = inflater.inflate(R.layout.grouplist_lazy, null);

				holder.textViewUserName = (TextView) convertView
						.findViewById(R.id.textViewUserName);
				holder.ivProfilePicture = (CircularImageView) convertView
						.findViewById(R.id.imageViewMyfriend);
				holder.layoutBorder = (LinearLayout) convertView
						.findViewById(R.id.llFriendHover);

				convertView.setTag(holder);
			} else {
				holder = (ChildView) convertView.getTag();
			}

			// The hover border is hidden on every bind, so a reused row never shows it.
			holder.layoutBorder.setVisibility(View.GONE);
			String name = "";
			try {
				// Uses first and last name when the first name is present and neither null nor the
				// text "null", passed through Time.toDisplayCase. Otherwise it shows the email. A
				// missing last name still leaves the trailing space.
				if (friend.getFriendName() != null
						&& !friend.getFriendName().equals("null")
						&& !friend.getFriendName().equals("")) {
					String lname = "";
					if (friend.getLastName() != null
							&& !friend.getLastName().equals("null")
							&& !friend.getLastName().equals(""))
						lname = friend.getLastName();

					name = friend.getFriendName() + " " + lname;
					name = Time.toDisplayCase(name);
				} else
					name = friend.getEmail();
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.textViewUserName.setText(name);

			if (friend.getProfileImage() != null
					&& friend.getProfileImage().length() > 0) {
				Picasso.with(mContext)
						.load(friend.getProfileImage())
						.placeholder(R.drawable.default_profile_picture_group)
						.error(R.drawable.default_profile_picture_group).fit()
						.centerCrop().into(holder.ivProfilePicture);
			} else {
				holder.ivProfilePicture.setImageBitmap(BitmapFactory
						.decodeResource(mContext.getResources(),
								R.drawable.default_profile_picture_group));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reuses the shared delete dialog layout, hides its view and share options,
					// and relabels delete as "Remove".
					final Dialog dialog = new Dialog(activity,
							android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.view_delete_dialog);
					dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
					LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
					LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
					LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
					dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
					dialog.findViewById(R.id.viewLine1).setVisibility(View.GONE);
					((TextView) dialog.findViewById(R.id.textviewDeleteItem)).setText("Remove");
					ll_share.setVisibility(View.GONE);
					ll_view.setVisibility(View.GONE);
					dialog.show();

					ll_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setCancelable(true);
							// set dialog message
							alertDialogBuilder.setMessage("Are you sure you want to remove this friend?");
							alertDialogBuilder
									.setCancelable(true)
									.setPositiveButton("Remove",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();

													// Removes this friend from the adapter's list, which
													// is friendList itself, so the friend is left out
													// when the group is saved. The list then re-measures
													// its height.
													arrayData.remove(friend);
													adapter.notifyDataSetChanged();
													setListHeight(listGroupFriend);
												}
											})

									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
						}
					});
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;

		if (LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		super.onResume();
	}

	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
	
	private void dashboard() {
		Intent intent = new Intent(activity, DashboardActivity.class);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		finish();
	}
	
	/*
	 * class used to store temporary email with userIds
	 */
	private class TempMail {
		private String email;
		private String userId;
		
		public TempMail() {
			email = "";
			userId = "";
		}
	}	
}
