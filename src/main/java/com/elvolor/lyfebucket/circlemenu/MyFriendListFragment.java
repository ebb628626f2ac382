/*
 * Lets the user share one item (a book, note, note content, canvas or canvas content) with friends
 * and groups, and invite others by email. onCreate reads the item type from the intent extra
 * "type" and its id from "id", builds the custom action bar, then starts a background fetch. The
 * fetch loads who already has the item and the full friend list, marks the existing shares as
 * selected, and hands the list to a MyFriendLazy grid adapter. Share and invite actions run as
 * AsyncTasks that call the web service and report through toasts. The tasks share the static
 * intent_type and book_id and one progress dialog field, pd.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mit.stickygridheaders.CustomGridView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.Friend;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

/**
 * An Activity despite its name; most state lives in fields so the anonymous listeners and
 * AsyncTasks created in onCreate can reach it.
 */
public class MyFriendListFragment extends  Activity {
	
	/**
	 * Static so the static AppendList and sortList helpers can rebuild the grid; set in onCreate,
	 * so AppendList must not run before onCreate.
	 */
	private static CustomGridView gridView;
	private static Activity activity;
	
	private ActionBar actionBar;
	private LinearLayout buttonBack;
	private EditText editTextSearch;
	private TextView textviewNoteTitle;
	private Button btnSearch, btnInvite;
	public static Button btnShare;
	private int textlength = 0;
	/**
	 * Static and read by every task when building request URLs; onCreate sets book_id and
	 * intent_type before any task starts, and the latest onCreate's values win.
	 */
	static String book_id = "", intent_type = "", note_id = "", canvas_id = "";
	/**
	 * Ids of users and groups the item is already shared with, filled by the fetch task; the share
	 * task skips the share call for these ids.
	 */
	private static ArrayList<String> listOldSharedIds, 
			listOldSharedIdsGroup;
	
	private SessionManager sessionManager;
	private ArrayList<Friend> listFriends;
	private AllWebServiceReader aws;
	
	/**
	 * One dialog field shared by all tasks: each onPreExecute replaces it and each onPostExecute
	 * dismisses whatever it holds at that moment.
	 */
	private ProgressDialog pd;
	/**
	 * Current grid adapter; the share button reads the selected friends from it, and it is null
	 * until the first successful fetch.
	 */
	private static MyFriendLazy lazy;
    /**
     * Created only in the fetch task's onPostExecute, so the search watcher below hits null before
     * then and its exception is caught there.
     */
    private ArrayList<Friend> filterlistFriends;
    private ArrayList<OldSharedFriends> listOldShared;
    public static DrawerLayout mDrawerLayout;
    private HListView hlvListTabMain;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriend);
		activity = this;
		sessionManager = new SessionManager(activity);
        
        actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_myfriends, null);
		buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
		editTextSearch = (EditText) customView.findViewById(R.id.editTextSearch);
		textviewNoteTitle = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		btnSearch = (Button) customView.findViewById(R.id.btnSearch);
		btnInvite = (Button) customView.findViewById(R.id.btnInvite);
		btnInvite.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);	
		
		intent_type = getIntent().getStringExtra("type");
		if(intent_type == null) {
			intent_type = "";
		}
		
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		// Picks the highlighted tab from the type: lyfelet, note and notecontent give 0, canvas
		// gives 1, vidstation gives 2; any other type keeps the starting value.
		int current = 25;
		if(intent_type.equals("lyfelet")) {
			current = 0;
		}
		else if(intent_type.equals("note")) {
			current = 0;
		}
		else if(intent_type.equals("notecontent")) {
			current = 0;
		}
		else if(intent_type.equals("canvas")) {
			current = 1;
		}
		else if(intent_type.equals("vidstation")) {
			current = 2;
		}
		else if(intent_type.equals("canvascontent")) {
			// Canvas content uses the isCanvas extra, which defaults to true, to choose tab 1 or
			// tab 2.
			boolean isCanvas = getIntent().getBooleanExtra("isCanvas", true);
			if(isCanvas) {
				current = 1;
			}
			else {
				current = 2;
			}
		}
		LyfeBucketUtils.TabLazyMain tabmainLazy = new LyfeBucketUtils.TabLazyMain(activity, 25, current);
		hlvListTabMain.setAdapter(tabmainLazy);
		tabmainLazy.setIsFromShareFlag(true);
		hlvListTabMain.setLongClickable(false);
		
		aws = new AllWebServiceReader();

		textviewNoteTitle.setText("MyFriends");
		// Marks the app as in the foreground and clears pending notifications, as onResume does
		// again.
		LyfeBucketUtils.isAppRunning = true;
		
		if(LyfeBucketUtils.notificationmanager != null)
		{
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		
		editTextSearch.setTextColor(Color.parseColor("#F25649"));
		
		gridView = (CustomGridView) findViewById(R.id.gridViewMyfriend);
		btnShare = (Button) findViewById(R.id.btnShareWithFriends);
		
		book_id = getIntent().getStringExtra("id");
		// Without an item id there is nothing to share, so the share and invite buttons are
		// hidden.
		if(book_id == null || book_id.length() == 0 || book_id.equals("")) {
			btnInvite.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		}
		
		// listFriends gets an empty list first so code reading it before the fetch finishes sees
		// size zero instead of null.
		if(sessionManager.isNetworkAvailable())
		{
			listFriends = new ArrayList<Friend>();
			asynGetAllFriendList();
		} else {
			Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
		}
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textviewNoteTitle.setVisibility(View.GONE);
				editTextSearch.setVisibility(View.VISIBLE);
				editTextSearch.requestFocus();
				InputMethodManager imm = (InputMethodManager)MyFriendListFragment.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		
		// While the search box is open, a touch on the grid hides the keyboard and puts the title
		// back.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(editTextSearch.getVisibility() == View.VISIBLE) {
					editTextSearch.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
					editTextSearch.setVisibility(View.GONE);
					textviewNoteTitle.setVisibility(View.VISIBLE);
					
				}
				// Returning false leaves the touch unconsumed so the grid still scrolls and
				// handles item clicks.
				return false;
			}
		});
		
		btnInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The invite dialog takes a comma-separated list of addresses; Save validates them
				// and picks one of two invite paths by count.
				final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

				View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_invite_member_for_share, null);
				d.setContentView(promptView);

				final EditText edtGroupInviteFriends = (EditText) d.findViewById(R.id.editText_noteContentTitle);
				Button btnSave = (Button) d.findViewById(R.id.btn_save);
				Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
				d.show();
				
				edtGroupInviteFriends.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				
			    Toast.makeText(activity, "Enter comma seperated email ids.", Toast.LENGTH_SHORT).show();
			    
			    btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String emailString = edtGroupInviteFriends.getText().toString().trim();
						if(emailString.length() > 0)
						{
							// Every comma-separated part must pass validation; one bad address
							// rejects the whole input.
							if(isEmailsValid(emailString)) {
								int noOfEmail = getNumberOfEmails(emailString);
								   
								// One address goes through the simple GET invite. Several
								// addresses take the second path, which separates known friends
								// from unknown addresses and then shares with all of them.
								if(noOfEmail == 1) {
									edtGroupInviteFriends.requestFocus();
									InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputMethodManager.hideSoftInputFromWindow(edtGroupInviteFriends.getWindowToken(), 0);
									d.dismiss();
									asynTaskInviteFriend(emailString);
								}
								else {
									String res = getValidEmails(emailString);
									
									System.out.println("\n");
									System.out.println(res);
									System.out.println("\n");
									
									ArrayList<TempMail> mails = new ArrayList<MyFriendListFragment.TempMail>();
									
									// Only individual friends carry an email, so groups are left
									// out of the address lookup.
									try {
										for (int m = 0; m < listFriends.size(); m++) {
											Friend friend = listFriends.get(m);
											boolean isGroup = friend.isGroup();
									        if(!isGroup) {
									        	TempMail tempMail = new TempMail();
									        	tempMail.email = friend.getEmail();
									        	tempMail.userId = friend.getFriendId();
									        	mails.add(tempMail);
									        }
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// Addresses matching an existing friend become that friend's
									// id; the rest stay as emails to invite.
									TempMail temp = getValidEmailsFinal(res, mails);
									
									System.out.println(""+temp.userId);
									System.out.println(""+temp.email);
									
									if(sessionManager.isNetworkAvailable()) {
										d.dismiss();
										edtGroupInviteFriends.requestFocus();
										InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
										inputMethodManager.hideSoftInputFromWindow(edtGroupInviteFriends.getWindowToken(), 0);
										
										// Both parts go to the task even when one is empty; the
										// task skips the email request when no emails remain.
										asynTaskInviteFriendNew(""+temp.userId.trim(), ""+temp.email.trim());
									}
									else {
										Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
								
							}else {
								Toast.makeText(activity, "Please enter valid email address.", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(activity, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
							
						}
					}
					
					// Sends one GET request that invites a single address to the current item. Its
					// result is the "status" field of the reply, or "" if the device is offline or
					// any step throws.
					private void asynTaskInviteFriend(final String email) {
						new AsyncTask<Void, Void, String>() {

							@Override
							protected void onPreExecute() {
								try {
									pd = new ProgressDialog(activity);
									pd.setMessage("Inviting...");
									pd.setCancelable(true);
									pd.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onPreExecute();
							}

							@Override
							protected String doInBackground(Void... params) {
								String strUpdate;
								String strStatus = "";
								try {
									String url = "";
									if(sessionManager.isNetworkAvailable())
									{
										// The type decides which id parameter carries book_id;
										// note content and canvas content also pass the parent
										// note or canvas id from the session. Canvas and
										// vidstation build the same URL.
										if(intent_type.equals("lyfelet")) {
											url = LyfeBucketUtils.INVITE_FRIEND_USING_EMAIL+"UserAccountId="+sessionManager.getUserId()+"&EmailId="+email+
												"&MyBookId="+book_id+"&NoteId=&NoteContentId=&CanvasId=&CanvasContentId=";
										}
										else if(intent_type.equals("note")) {
											url = LyfeBucketUtils.INVITE_FRIEND_USING_EMAIL+"UserAccountId="+sessionManager.getUserId()+"&EmailId="+email+
												"&MyBookId=&NoteId="+book_id+"&NoteContentId=&CanvasId=&CanvasContentId=";
										}
										else if(intent_type.equals("notecontent")) {
											url = LyfeBucketUtils.INVITE_FRIEND_USING_EMAIL+"UserAccountId="+sessionManager.getUserId()+"&EmailId="+email+
												"&MyBookId=&NoteId="+sessionManager.getNoteId()+"&NoteContentId="+book_id+"&CanvasId=&CanvasContentId=";
										}
										else if(intent_type.equals("canvas")) {
											url = LyfeBucketUtils.INVITE_FRIEND_USING_EMAIL+"UserAccountId="+sessionManager.getUserId()+"&EmailId="+email+
												"&MyBookId=&NoteId=&NoteContentId=&CanvasId="+book_id+"&CanvasContentId=";
										}
										else if(intent_type.equals("vidstation")) {
											url = LyfeBucketUtils.INVITE_FRIEND_USING_EMAIL+"UserAccountId="+sessionManager.getUserId()+"&EmailId="+email+
												"&MyBookId=&NoteId=&NoteContentId=&CanvasId="+book_id+"&CanvasContentId=";
										}
										else if(intent_type.equals("canvascontent")) {
											url = LyfeBucketUtils.INVITE_FRIEND_USING_EMAIL+"UserAccountId="+sessionManager.getUserId()+"&EmailId="+email+
												"&MyBookId=&NoteId=&NoteContentId=&CanvasId="+sessionManager.getCanvasId()+"&CanvasContentId="+book_id;
										}
										// Spaces become %20 before the URL is sent; no other
										// characters are encoded.
										Log.i("url", url.replaceAll(" ", "%20"));
										strUpdate = aws.ReadService(url.replaceAll(" ", "%20"));
										JSONObject jsonObject = new JSONObject(strUpdate);
										strStatus = jsonObject.getString("status");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return strStatus;
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// Only a status equal to "Success", ignoring case, counts as
								// success; the empty result from any failure shows the error
								// toast.
								if(result != null && result.equalsIgnoreCase("Success")) {
									Toast.makeText(activity, "Friend invited successfully.", Toast.LENGTH_SHORT).show();
								}
								else {
									Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
								}
								try {
									if (pd != null) {
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{(Void) null});
					}
					
					// Invites unknown addresses by POST, merges the returned account ids with the
					// known friend ids, then shares the item with the whole set.
					private void asynTaskInviteFriendNew(final String idString, final String emailString) {
						new AsyncTask<Void, Void, String>() {
							
							// Built up in doInBackground and read again in onPostExecute, so it
							// carries the id list between the two threads of the task.
							private String ids = "";

							@Override
							protected void onPreExecute() {
								try {
									pd = new ProgressDialog(activity);
									pd.setMessage("Inviting...");
									pd.setCancelable(true);
									pd.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onPreExecute();
							}

							@Override
							protected String doInBackground(Void... params) {
								
								String response = "";
								
								// ids starts empty in each new task, so this just copies idString,
								// e.g. "17,23".
								if(ids.length() > 0 && idString.length() > 0)
								{
									ids += "," + idString;
								}
								else {
									ids += idString;
								}
								
								Log.e("INVITE FRIENDS", "invited ids = " + idString);
								Log.e("INVITE FRIENDS", "invited emails = " + emailString);
								
								// With ids "17" and new accounts "40,41" returned, ids becomes
								// "17,40,41".
								if(emailString.length() > 0) {
									
									String[] arrayResponse = inviteFriendsByEmails(emailString);
									if(arrayResponse[0].equalsIgnoreCase("Success")) {
										if(ids.length() > 0)
										{
											ids += "," + arrayResponse[1];
										}
										else {
											ids += arrayResponse[1];
										}
									}
									else {
										// This exact message is the only failure signal;
										// onPostExecute compares against the same string, so the
										// two must stay equal.
										response = "Problem inviting friends! Please try again...";
									}
								}
								
								Log.e("INVITE FRIENDS", "ids with duplicates = " + ids);
								// A friend typed twice, or one also returned by the server, would
								// otherwise be shared with twice.
								ids = removeDuplicateFromString(ids);
								Log.e("INVITE FRIENDS", "final ids = " + ids);
								
								if(response.trim().length() > 0) {
									
								}
								
								return response;
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								
								try {
									if (pd != null) {
										// The invite dialog is dismissed before asynShareBook
										// runs, because that task's onPreExecute replaces pd with
										// the "Sharing..." dialog.
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if(result != null && result.equals("Problem inviting friends! Please try again...")) {
									Toast.makeText(activity, "Problem inviting friends! Please try again...", Toast.LENGTH_SHORT).show();
								}
								else {
									// Only the ids are known, so each Friend is built with an
									// empty name, view-only permission and no group flag.
									ArrayList<Friend> arrayList_friends = new ArrayList<Friend>();
									String[] idArr = ids.split(",");
									
									for (int k = 0; k < idArr.length; k++) {
										Friend friend = new Friend();
										friend.setFriendName("");
										friend.setFriendId(idArr[k]);
										friend.setEdit(false);
										friend.setGroup(false);
										arrayList_friends.add(friend);
									}
									
									// The true flag keeps the screen open after this share instead
									// of closing it as the Share button does.
									asynShareBook(sessionManager.getUserId(), arrayList_friends, true);
								}
							}

						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{(Void) null});
					}
			    });
			    
			    btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						edtGroupInviteFriends.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(edtGroupInviteFriends.getWindowToken(), 0);
						d.dismiss();
					}
				});
			}
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent intent = new Intent(activity, DashboardActivity.class);
	        	startActivity(intent);
	        	activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
	        	finish();
	        }
	    });
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With no adapter yet the selection counts as empty, which shows the
				// select-a-friend toast.
				ArrayList<Friend> arrayList_friends = lazy != null ? lazy.getSelected() : new ArrayList<Friend>();
				if(sessionManager.isNetworkAvailable())
				{
					if(arrayList_friends.size() == 0)
					{
						Toast.makeText(activity, "Please select a friend.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// isForInvite is false here, so a finished share closes the screen for the
						// known item types.
						asynShareBook(sessionManager.getUserId(), arrayList_friends, false);
					}
				}
				else
				{
					Toast.makeText(activity, "No internet connection.!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		editTextSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				try {
					
					// Names shorter than the trimmed query length are skipped before the contains
					// test. Both the length and the contains test ignore surrounding spaces.
					// An empty query matches everyone.
					textlength = editTextSearch.getText().toString().trim().length();
	        		Log.e("length", textlength 
	        				+" && text = " + editTextSearch.getText().toString());
	        		
	        		Log.e("listfriends size", listFriends.size()+"");
					Log.e("filterlistfriends size", filterlistFriends.size()+"");
					// The filtered list is rebuilt from the full list on every keystroke, so
					// deleting characters restores earlier matches.
					filterlistFriends.clear();
					Log.e("listfriends size 2", listFriends.size()+"");
					
				    for (int i = 0; i < listFriends.size(); i++) {
				    	Log.e("matching friend", listFriends.get(i).getFriendName()+"");
				        if (textlength <= listFriends.get(i).getFriendName().length()) {
				        	Log.e("INSIDE", "IF");
				        	if(listFriends.get(i).getFriendName().toLowerCase()
				        			.contains(editTextSearch.getText().toString().toLowerCase().trim())) {
				        		Log.e("INSIDE", "INNER IF");
					            filterlistFriends.add(listFriends.get(i));
					            Log.e("friend match", ""+listFriends.get(i));
				        	}
				        } else {
				        	Log.e("friend not match", ""+listFriends.get(i));
				        }
				    }
				    
					Log.e("size", filterlistFriends.size() + "");
					// AppendList sorts the matches and replaces the grid adapter.
					AppendList(filterlistFriends);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	
	private boolean isEmailsValid(String emails) {
		boolean flag = false;
		String[] ids = emails.split(",");
		for (int i = 0; i < ids.length; i++) {
			String email = ids[i];
			System.out.println(""+email.trim());
			if(LyfeBucketUtils.validateEmail(email.trim()))
			{	
				flag = true;
			}
			else {
				flag = false;
				break;
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns the cleaned addresses joined with commas; case is ignored when comparing with the
	 * user's own address.
	 */
	private String getValidEmails(String emails) {
		String[] ids = emails.split(",");
		String newEmail = "";
		for (int i = 0; i < ids.length; i++) {
			String email = ids[i].trim();
			System.out.println(""+email);
			if(email.length() > 0 && !email.equalsIgnoreCase(sessionManager.getEmail()))
			{
				if(newEmail.length() > 0)
				{
					newEmail += "," + email;
				}
				else {
					newEmail += email;
				}
			}
		}
		
		return newEmail;
	}
	
	private int getNumberOfEmails(String emails) {
		String[] ids = emails.split(",");
		int noOfMails = 0;
		
		noOfMails = ids.length;
		
		return noOfMails;
	}
	
	// Splits the addresses into ids of known friends and emails that still need an invite.
	private TempMail getValidEmailsFinal(String emails, ArrayList<TempMail> listIds) {
		String[] ids = emails.split(",");
		TempMail temp = new TempMail();
		String newEmail = "";
		String newIds = "";
		for (int i = 0; i < ids.length; i++) {
			String email = ids[i].trim();
			System.out.println(""+email);
			// Blank parts and the user's own address are dropped, as in getValidEmails.
			if(email.length() > 0 && !email.equalsIgnoreCase(sessionManager.getEmail()))
			{
				boolean flag = false;
				for (int j = 0; j < listIds.size(); j++) {
					String address = listIds.get(j).email;
					String id = listIds.get(j).userId;
					
					// Address matching ignores case, and the first match wins.
					if(email.equalsIgnoreCase(address))
					{
						System.out.println(""+id);
						
						if(newIds.length() > 0)
						{
							newIds += "," + id;
						}
						else {
							newIds += id;
						}
						flag = true;
						break;
					}
				}
				
				// No friend had this address, so it is kept for the email invite.
				if(!flag) {
					if(newEmail.length() > 0)
					{
						newEmail += "," + email;
					}
					else {
						newEmail += email;
					}	
				}
			}
		}
		
		temp.userId = newIds.trim();
		temp.email = newEmail.trim();
		
		return temp;
	}
	
	/**
	 * Splits on commas, trims each id and collects them in a HashSet. "5, 7,5" yields "5" and "7"
	 * once each, joined in the set's iteration order, which need not match the input order.
	 */
	private String removeDuplicateFromString(String idString) {
		String newString = "";
		String[] ids = idString.split(",");
		int end = ids.length;
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < end; i++) {
			set.add(ids[i].trim());
		}
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
		    if(newString.length() > 0)
			{
		    	newString += "," + it.next();
			}
			else {
				newString += it.next();
			}
		}
		return newString;
	}
	
	@SuppressWarnings("deprecation")
	private String[] inviteFriendsByEmails( String emails) {
		String[] responsearray={"",""};
		String URL =  LyfeBucketUtils.INVITE_FRIENDS_BY_EMAILS_GROUP;
		String msg = "";
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Field names userAccountId and emailAddresses form the request body, sent URL-encoded
			// by UrlEncodedFormEntity.
			nameValuePairs.add(new BasicNameValuePair("userAccountId",sessionManager.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("emailAddresses",emails));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			nameValuePairs.clear();
			System.gc();
			HttpResponse response = httpclient.execute(httppost);
			
			String serverResponse = EntityUtils.toString(response.getEntity());
			Log.i("ServerResponse", serverResponse+"");
			if (serverResponse != null) {
				try {
					JSONObject object = new JSONObject(serverResponse);
					msg =object.getString("status");
					responsearray[0]=msg;
					String userIds = "";
					// A reply like {"status":"Success","userAccountIds":[40,41]} yields
					// {"Success","40,41"}.
					if(msg.equalsIgnoreCase("Success")){
						JSONArray jsonArray = object.getJSONArray("userAccountIds");
						for (int j = 0; j < jsonArray.length(); j++) {
							String id = jsonArray.getString(j);
							if(j == 0)
							{
								userIds += id;
							}
							else {
								userIds += ","+id;
							}
						}
					}
					responsearray[1]=userIds;
			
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
		// The client is shut down after each call, whether or not the request succeeded.
		httpclient.getConnectionManager().shutdown();
		System.gc();
		return responsearray;
	}
	
	/**
	 * Shares the item with each selected friend and group and sets each friend's edit permission.
	 * Failed names are collected, not thrown, and shown in one toast. isForInvite decides whether
	 * the screen closes afterwards.
	 */
	protected void asynShareBook(final String userId, final ArrayList<Friend> arrayList_friends, final boolean isForInvite) {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			
			// Set when an exception escapes the loop or the group request; onPostExecute then
			// shows a generic error instead of the failure list.
			private boolean isJsonException = false;

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Sharing...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				String strUpdate, url = "",strStatus, urlPermission = "";
				// skipShare and url are declared once for the whole loop and are reset for
				// each friend.
				boolean skipShare = true;
				String ids = "";
				ArrayList<String> list_str = new ArrayList<String>();
				try {
					for (int i = 0; i < arrayList_friends.size(); i++) {
						Friend friend = arrayList_friends.get(i);
						Log.e("FRIEND TYPE GROUP?",friend.isGroup() + "");
						// Individual friends get their own requests; groups are only collected
						// here and shared in one call after the loop.
						if (!friend.isGroup()) {
							skipShare = true;
							url = "";
							if (intent_type.equals("lyfelet")) {
								// A friend who already has the item gets no new share call, but
								// the permission call below still runs, so edit rights can change
								// for an existing share.
								if (!listOldSharedIds.contains(friend.getFriendId())) {
									skipShare = false;
									url = LyfeBucketUtils.SHARE_BOOK_TO_FRIENDS + "BookId="
											+ book_id + "&strUserAccountIds="
											+ friend.getFriendId();
								}
								// The friend's edit flag is appended as the text "true" or
								// "false".
								urlPermission = LyfeBucketUtils.SET_LYFELET_PERMISSION
										+ friend.getFriendId() + "&MyBookId="
										+ book_id + "&Permission="
										+ friend.isEdit();
							} else if (intent_type.equals("note")) {
								if (!listOldSharedIds.contains(friend.getFriendId())) {
									url = LyfeBucketUtils.SHARE_NOTE_TO_FRIENDS + "NoteId="
											+ book_id + "&strUserAccountIds="
											+ friend.getFriendId();
									skipShare = false;
								}
								urlPermission = LyfeBucketUtils.SET_NOTE_PERMISSION
										+ friend.getFriendId() + "&NoteId="
										+ book_id + "&Permission="
										+ friend.isEdit();
							} else if (intent_type.equals("notecontent")) {
								if (!listOldSharedIds.contains(friend.getFriendId())) {
									url = LyfeBucketUtils.SHARE_NOTE_CONTENT_TO_FRIENDS + "NoteId="
											+ sessionManager.getNoteId() + "&NoteContentId="
											+ book_id + "&strUserAccountIds="
											+ friend.getFriendId();
									skipShare = false;
								}
								// Note content and canvas content always send Permission=false,
								// whatever the friend's edit flag.
								urlPermission = LyfeBucketUtils.SET_NOTE_CONTENT_PERMISSION
										+ friend.getFriendId() + "&NoteContentId="
										+ book_id + "&Permission="
										+ false;
							} else if (intent_type.equals("canvas")) {
								if (!listOldSharedIds.contains(friend.getFriendId())) {
									skipShare = false;
									url = LyfeBucketUtils.SHARE_CANVAS_TO_FRIENDS + "CanvasId="
											+ book_id + "&strUserAccountIds="
											+ friend.getFriendId();
								}
								urlPermission = LyfeBucketUtils.SET_CANVAS_PERMISSION
										+ friend.getFriendId() + "&CanvasId="
										+ book_id + "&Permission="
										+ friend.isEdit();
							} else if (intent_type.equals("vidstation")) {
								if (!listOldSharedIds.contains(friend.getFriendId())) {
									skipShare = false;
									url = LyfeBucketUtils.SHARE_CANVAS_TO_FRIENDS + "CanvasId="
											+ book_id + "&strUserAccountIds="
											+ friend.getFriendId();
								}
								urlPermission = LyfeBucketUtils.SET_CANVAS_PERMISSION
										+ friend.getFriendId() + "&CanvasId="
										+ book_id + "&Permission="
										+ friend.isEdit();
							} else if (intent_type.equals("canvascontent")) {
								if (!listOldSharedIds.contains(friend.getFriendId())) {
									skipShare = false;
									url = LyfeBucketUtils.SHARE_CANVAS_CONTENT_TO_FRIENDS + "CanvasId="
											+ sessionManager.getCanvasId() + "&CanvasContentId="
											+ book_id + "&strUserAccountIds="
											+ friend.getFriendId();
								}
								urlPermission = LyfeBucketUtils.SET_CANVAS_CONTENT_PERMISSION
										+ friend.getFriendId() + "&CanvasContentId="
										+ book_id + "&Permission="
										+ false;
							}
							Log.i("url", url.replaceAll(" ", "%20"));
							Log.i("urlPermission", urlPermission.replaceAll(" ", "%20"));
							
							strUpdate = "";
							// strUpdate was reset above, so a skipped share leaves no earlier
							// reply to be parsed.
							if(!skipShare) {
								strUpdate = aws.ReadService(url.replaceAll(" ", "%20"));
							}
							// The permission reply is parsed only to be logged; its status does
							// not add a failure entry.
							String strUpdatePermission = aws.ReadService(urlPermission.replaceAll(" ", "%20"));
									
							try {
								if(!skipShare) {
									JSONObject jsonObject = new JSONObject(strUpdate);
									strStatus = jsonObject.getString("status");
									Log.e("SHARE", strStatus+"");
									if(!strStatus.equals("Success"))
									{
										list_str.add(friend.getFriendName());
									}
								}
								
								JSONObject jsonObjectPermission = new JSONObject(strUpdatePermission);
								String permissionStatus = jsonObjectPermission.getString("status");
								Log.e("PERMISSION", permissionStatus+"");
								
							} catch (Exception e) {
								// A bad or missing reply for one friend records that friend's name
								// and the loop moves on to the next.
								list_str.add(friend.getFriendName());
								e.printStackTrace();
							}
						} else {
							// Groups already holding the item are left out, e.g. selected groups
							// "3","8" with "3" already shared give ids "8".
							if(!listOldSharedIdsGroup.contains(friend.getFriendId())) {
								if(ids.length() == 0)
								{
									ids = friend.getFriendId();
								}
								else {
									ids += "," + friend.getFriendId();
								}
							}
						}
					}
					
					// One request shares with all new groups at once; a non-success status adds a
					// single "GroupList" entry.
					if(ids != null && ids.length() > 0) {
						if (intent_type.equals("lyfelet")) {
							url = LyfeBucketUtils.SHARE_BOOK_TO_GROUPS + "UserId="
									+ sessionManager.getUserId() + "&BookId="
									+ book_id + "&strGroupIds="
									+ ids;
						}
						else if (intent_type.equals("note")) {
							url = LyfeBucketUtils.SHARE_NOTE_TO_GROUPS + "UserId="
									+ sessionManager.getUserId() + "&NoteId="
									+ book_id + "&strGroupIds="
									+ ids;
						}
						else if (intent_type.equals("notecontent")) {
							url = LyfeBucketUtils.SHARE_NOTE_CONTENT_TO_GROUPS + "UserId="
									+ sessionManager.getUserId() + "&NoteContentId="
									+ book_id + "&strGroupIds="
									+ ids;
						}
						else if (intent_type.equals("canvas")) {
							url = LyfeBucketUtils.SHARE_CANVAS_TO_GROUPS + "UserId="
									+ sessionManager.getUserId() + "&CanvasId="
									+ book_id + "&strGroupIds="
									+ ids;
						}
						else if (intent_type.equals("vidstation")) {
							url = LyfeBucketUtils.SHARE_CANVAS_TO_GROUPS + "UserId="
									+ sessionManager.getUserId() + "&CanvasId="
									+ book_id + "&strGroupIds="
									+ ids;
						}
						else if (intent_type.equals("canvascontent")) {
							url = LyfeBucketUtils.SHARE_CANVAS_CONTENT_TO_GROUPS + "UserId="
									+ sessionManager.getUserId() + "&CanvasContentId="
									+ book_id + "&strGroupIds="
									+ ids;
						}
						strUpdate = aws.ReadService(url.replaceAll(" ", "%20"));
						JSONObject jsonObject = new JSONObject(strUpdate);
						strStatus = jsonObject.getString("status");
						Log.e("SHARE", strStatus+"");
						if(!strStatus.equals("Success"))
						{
							list_str.add("GroupList");
						}
					}
				} catch (Exception e) {
					// Any exception here stops the remaining work, including the group request if
					// it had not yet run.
					isJsonException = true;
					e.printStackTrace();
				}
				return list_str;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if(isJsonException) {
						Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_LONG).show();
					}
					else {
						// Example: failures for "Ann" and "Bob" produce the toast "Problem sharing
						// with: Ann, Bob".
						if(result.size() != 0)
						{
							String str_t = "";
							for (int i = 0; i < result.size(); i++) {
								if(i == 0)
								{
									str_t = result.get(i);
								}
								else {
									str_t = str_t + ", " + result.get(i);
								}
							}
							Toast.makeText(activity, "Problem sharing with: " + str_t, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(activity, "Shared successfully.", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_LONG).show();
				}
				
				// The Share button path closes the screen for the six known types; the invite path
				// stays so the user can keep sharing.
				if(!isForInvite) {
					if (intent_type.equals("lyfelet")) {
			        	finish();
			    		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			    	}
			    	else if (intent_type.equals("note")) {
			        	finish();
			    		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			    	}
			    	else if (intent_type.equals("notecontent")) {
			        	finish();
			    		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			    	}
			    	else if (intent_type.equals("canvas")) {
			        	finish();
			    		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			    	}
			    	else if (intent_type.equals("vidstation")) {
			        	finish();
			    		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			    	}
			    	else if (intent_type.equals("canvascontent")) {
			        	finish();
			    		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			    	}
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { (Void) null });
	}
	
	/**
	 * Loads the current shares of the item and then the user's whole friend list, marking existing
	 * shares as selected. The adapter is built only when the friend list request reports
	 * "Success".
	 */
	private void asynGetAllFriendList() {
		new AsyncTask<Void, Void, String>() {
            
			int groupCount = 0;
            int friendCount = 0;
			
			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Fetching friends...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String strUpdate;
				String strStatus = "";
				// The lists are recreated on the worker thread, so code reading them on the UI
				// thread during the fetch sees the new, still-filling lists.
				listFriends = new ArrayList<Friend>();
				listOldShared = new ArrayList<OldSharedFriends>();
				listOldSharedIds = new ArrayList<String>();
				listOldSharedIdsGroup = new ArrayList<String>();
				try {
					if(sessionManager.isNetworkAvailable()) {
						String urlOld = "";
						// The same type-to-parameter mapping as the invite and share URLs picks
						// the endpoint that lists who already holds the item.
						if(intent_type.equals("lyfelet")) {
							urlOld = LyfeBucketUtils.GET_FRIEND_LIST_BY_LYFELET + sessionManager.getUserId() + "&MyBookId=" + book_id;
						}
						else if(intent_type.equals("note")) {
							urlOld = LyfeBucketUtils.GET_FRIEND_LIST_BY_NOTE + sessionManager.getUserId() + "&NoteId=" + book_id;
						}
						else if(intent_type.equals("notecontent")) {
							urlOld = LyfeBucketUtils.GET_FRIEND_LIST_BY_NOTE_CONTENT + sessionManager.getUserId() + 
									"&NoteId=" + sessionManager.getNoteId() + "&NoteContentId=" + book_id;
						}
						else if(intent_type.equals("canvas")) {
							urlOld = LyfeBucketUtils.GET_FRIEND_LIST_BY_CANVAS + sessionManager.getUserId() + "&CanvasId=" + book_id;
						}
						else if(intent_type.equals("vidstation")) {
							urlOld = LyfeBucketUtils.GET_FRIEND_LIST_BY_CANVAS + sessionManager.getUserId() + "&CanvasId=" + book_id;
						}
						else if(intent_type.equals("canvascontent")) {
							urlOld = LyfeBucketUtils.GET_FRIEND_LIST_BY_CANVASCONTENT + sessionManager.getUserId() + "&CanvasId=" + 
									sessionManager.getCanvasId() + "&CanvasContentId=" + book_id;
						}
						Log.i("url", urlOld.replaceAll(" ", "%20"));
						String strUpdateOld = aws.ReadService(urlOld.replaceAll(" ", "%20"));
						JSONObject jsonObjectOld = new JSONObject(strUpdateOld);
						
						// Each existing user share keeps its id and edit permission; the id list
						// is also used to skip repeat shares.
						JSONArray jsonArrayOld = jsonObjectOld.getJSONArray("Users");
						for (int j = 0; j < jsonArrayOld.length(); j++) {
							JSONObject jsonObject2 = jsonArrayOld.getJSONObject(j);
							final String id = jsonObject2.getString("Id");
							String flag = jsonObject2.getString("permission");
							final OldSharedFriends oldShared = new OldSharedFriends();
							if(flag == null || flag.length() == 0)
							{
								flag = "false";
							}
							// Only the exact text "true" grants edit permission; an empty value
							// was turned into "false" just above.
							final boolean equals = flag.equals("true");
							oldShared.setFriendId(id);
							oldShared.setPermission(equals);
							listOldShared.add(oldShared);
							listOldSharedIds.add(id);
						}
						
						// Groups carry only an id; a shared group is always marked with view-only
						// rights further down.
						JSONArray jsonArrayOldGroup = jsonObjectOld.getJSONArray("Group");
						for (int j = 0; j < jsonArrayOldGroup.length(); j++) {
							JSONObject jsonObject2 = jsonArrayOldGroup.getJSONObject(j);
							final String id = jsonObject2.getString("Id");
							listOldSharedIdsGroup.add(id);
						}
						
						String url = LyfeBucketUtils.GET_ALL_FRIEND_BY_USERID + sessionManager.getUserId();
						Log.i("url", url.replaceAll(" ", "%20"));
						strUpdate = aws.ReadService(url.replaceAll(" ", "%20"));
						JSONObject jsonObject = new JSONObject(strUpdate);
						// The status is read before the users are parsed, so if parsing fails
						// partway, the result is still "Success" and onPostExecute shows the
						// friends read so far.
						strStatus = jsonObject.getString("status");
						JSONArray jsonArray = jsonObject.getJSONArray("Users");
						Log.v("json size", new StringBuilder(String.valueOf(jsonArray.length())).toString());
						for (int j = 0; j < jsonArray.length(); j++) {
							Friend myFriendListGetSet = new Friend();
							JSONObject jsonObject2 = jsonArray.getJSONObject(j);
							String coverImage = jsonObject2.getString("CoverImage");
							String email = jsonObject2.getString("Email");
							if(email == null) {
								email = "";
							}
							String id = jsonObject2.getString("Id");
							// Both counters are passed to the adapter, e.g. 2 groups and 5 friends
							// give [2, 5].
							final boolean isGroup = jsonObject2.getBoolean("IsGroup");
							if(isGroup) {
								groupCount = groupCount + 1;
							}
							else {
								friendCount = friendCount + 1;
							}
							
							String lastName = jsonObject2.getString("LastName");
							if(lastName == null) {
								lastName = "";
							}
							String name = jsonObject2.getString("Name");
							if(name == null) {
								name = "";
							}
							String profileImage = jsonObject2.getString("ProfileImage");
							// Image URLs asking for width=200 are rewritten to ask for width=300.
							if(profileImage.contains("width=200")) {
								profileImage = profileImage.replace("width=200", "width=300");
							}
							if(coverImage.contains("width=200")) {
								coverImage = coverImage.replace("width=200", "width=300");
							}
							myFriendListGetSet.setEmail(email);
							myFriendListGetSet.setGroup(isGroup);
							myFriendListGetSet.setCoverImage(coverImage);
							myFriendListGetSet.setLastName(lastName);
							myFriendListGetSet.setFriendName(name);
							myFriendListGetSet.setProfileImage(profileImage);
							myFriendListGetSet.setFriendId(id);
							// The loop resets selection and edit on each non-matching entry and
							// stops at the first match. With no existing user shares it never
							// runs, so the Friend keeps its default values.
							for (int k = 0; k < listOldShared.size(); k++) {
								OldSharedFriends friendOld = listOldShared.get(k);
								// The !isGroup test stops a group whose id equals a shared user id
								// from being marked through the user list.
								if(friendOld.getFriendId().equals(id) && !isGroup) {
									myFriendListGetSet.setSelected(true);
									myFriendListGetSet.setEdit(friendOld.isPermission());	
									break;
								}
								else {
									myFriendListGetSet.setSelected(false);
									myFriendListGetSet.setEdit(false);
								}
							}
							// A group that already holds the item is shown selected, with edit
							// off.
							if(listOldSharedIdsGroup.contains(id)) {
								myFriendListGetSet.setSelected(true);
								myFriendListGetSet.setEdit(false);
							}
							
							listFriends.add(myFriendListGetSet);
							Log.i("SubscribeRes", strStatus);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strStatus;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				filterlistFriends = new ArrayList<Friend>();
				// result is the status string, "" on failure, so this call is safe and any failure
				// simply leaves the grid empty.
				if (result.equalsIgnoreCase("Success")) {
					// The search list is copied before sorting; the watcher rebuilds it from
					// listFriends anyway.
					for (int i = 0; i < listFriends.size(); i++) {
						filterlistFriends.add(listFriends.get(i));
					}
					ArrayList<Integer> integers = new ArrayList<Integer>();
					integers.add(groupCount);
					integers.add(friendCount);
					// Sorting returns a new list, so listFriends is replaced rather than reordered
					// in place.
					listFriends = sortList(listFriends);
					if(listFriends.size() > 0) {
						btnSearch.setVisibility(View.VISIBLE);
					}
					else {
						btnSearch.setVisibility(View.GONE);
					}
					btnInvite.setVisibility(View.VISIBLE);
					// The adapter receives the ids already shared so it can tell existing shares
					// from new picks.
					lazy = new MyFriendLazy(activity, listFriends,listOldSharedIds, integers);
					
					// The fade-in animation plays only on the first load in the process, because
					// the flag is static and is never reset here.
					if(!LyfeBucketUtils.isFriendsLoaded) {
						LyfeBucketUtils.isFriendsLoaded = true;
        				LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fadein);
        				gridView.setLayoutAnimation(layoutAnimationController);
        			}
					gridView.setAdapter(lazy);
				}
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{(Void) null});
	}
	
	/**
	 * The id and edit permission of one existing user share, read from the "Users" array of the
	 * shares reply.
	 */
	private class OldSharedFriends {
		String friendId;
		boolean permission;
		public String getFriendId() {
			return friendId;
		}
		public void setFriendId(String friendId) {
			this.friendId = friendId;
		}
		public boolean isPermission() {
			return permission;
		}
		public void setPermission(boolean permission) {
			this.permission = permission;
		}
	}
	
	/**
	 * Holds either one friend's email and id or, as returned by getValidEmailsFinal, two
	 * comma-separated lists.
	 */
	private class TempMail {
		private String email = "";
		private String userId = "";
	}
	
	/**
	 * Rebuilds the grid adapter for the given friends, grouped and counted. Example: 1 group and 3
	 * friends pass [1, 3]. It uses the static activity, gridView and listOldSharedIds set by
	 * onCreate and the fetch task.
	 */
	public static void AppendList(ArrayList<Friend> proList) {
		ArrayList<Friend> list = sortList(proList);
		int groupCount = 0;
        int friendCount = 0;
        ArrayList<Integer> integers = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isGroup()) {
				groupCount = groupCount + 1;
			}
			else {
				friendCount = friendCount + 1;
			}
		}
        
		integers.add(groupCount);
		integers.add(friendCount);
        lazy = new MyFriendLazy(activity, list, listOldSharedIds, integers);
		gridView.setAdapter(lazy);
		lazy.notifyDataSetChanged();
	}
	
	// Puts groups first, then friends, keeping their original order.
	public static ArrayList<Friend> sortList(ArrayList<Friend> list) {
		ArrayList<Friend> listGroup = new ArrayList<Friend>();
		ArrayList<Friend> listFriend = new ArrayList<Friend>();

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isGroup()) {
				listGroup.add(list.get(i));
			} else {
				listFriend.add(list.get(i));
			}
		}

		list = new ArrayList<Friend>();
		for (int i = 0; i < listGroup.size(); i++) {
			list.add(listGroup.get(i));
		}
		for (int i = 0; i < listFriend.size(); i++) {
			list.add(listFriend.get(i));
		}

		return list;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen for the six known types; any other type opens the dashboard
		// first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(intent_type.equals("lyfelet")) {
    			finish();
        		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    		}
    		else if(intent_type.equals("note")) {
    			finish();
        		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    		}
    		else if(intent_type.equals("notecontent")) {
    			finish();
        		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    		}
    		else if(intent_type.equals("canvas")) {
    			finish();
        		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    		}
    		else if(intent_type.equals("vidstation")) {
    			finish();
        		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    		}
    		else if(intent_type.equals("canvascontent")) {
    			finish();
        		activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    		}
    		else {
    			Intent intent = new Intent(activity, DashboardActivity.class);
    			startActivity(intent);
    	    	activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    	    	finish();
    		}
		}
		// The event still goes to the superclass after the branches above have run.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Foreground flag and notification clearing mirror onCreate; onPause clears the flag.
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager != null)
		{
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Starts the Google Analytics activity tracking and logs a "Sharing" event with the
			// Facebook app-events logger; exceptions are caught so analytics cannot stop the
			// screen from starting.
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Sharing");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
		try {
			// Stop the analytics tracking
			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
