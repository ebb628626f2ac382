/*
 * Collects the app's shared constants, process-wide state and small helpers: web-service endpoint
 * strings, preference keys, flags and lists, input checks, storage folder setup, keyboard control,
 * dialogs, size formatting and screen navigation. Every endpoint string is built from the base
 * address once, when the class initializes. The nested adapter draws a five-tab strip and, on a
 * tap, passes the tab index to getIntentcaseTab, which starts the matching screen and finishes the
 * current one. setLyfebucketSyncRunning records the sync state and posts code 101 or 102 to every
 * screen handler held in a static field. resetAllSyncHandler clears those fields, so later
 * broadcasts reach no screen until the screens set them again.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.circlemenu.GroupActivity;
import com.elvolor.lyfebucket.circlemenu.NotificationActivity;
import com.elvolor.lyfebucket.circlemenu.TrashActivity;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.NotificationGetSet;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything here is static, so its fields act as a single copy of state shared by all screens in
 * the process.
 */
public class LyfeBucketUtils {

	// All static variables
	public static final String URL_TWITTER_AUTH = "auth_url";
	/**
	 * These are query parameter names read from the OAuth callback. The two callback addresses
	 * below differ only after the scheme, one for the canvas flow and one for the note flow.
	 */
	public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	public static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	public static final String TWITTER_CALLBACK_URL_CANVAS = "oauth://lyfebucket_canvas";
	public static final String TWITTER_CALLBACK_URL_NOTE = "oauth://lyfebucket_note";
	
	// Shared Preferences
	public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	/**
	 * PREF_KEY_OAUTH_TOKEN holds the same text as URL_TWITTER_OAUTH_TOKEN. One is used as a
	 * stored-preference key and the other as a callback parameter name.
	 */
	public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	
	/**
	 * These lower-case type tags travel between classes as plain strings, so comparisons against
	 * them must match case exactly.
	 */
	public static final String LYFELET = "lyfelet";
	public static final String NOTE = "note";
	public static final String CANVAS = "canvas";
	public static final String VIDSTATION = "vidstation";
	public static final String NOTE_CONTENT = "notecontent";
	public static final String CANVAS_CONTENT = "canvascontent";

	public static final String countryJsonResponse = "";

	/**
	 * This is the base address for every endpoint below. It comes from the system property
	 * lyfebucket.server when that is set, and from the built-in default otherwise. The endpoint
	 * fields are concatenated during class initialization, so assigning a new value here
	 * afterwards changes none of them.
	 */
	public static String database = System.getProperty("lyfebucket.server", "https://www.service.example/androidwebservice/service_1_1.asmx/");
	/**
	 * Evaluates to 1 * 60 * 2000 = 120000. The int product fits without overflow before it is
	 * widened to long.
	 */
	public static long serviceTimeToCall = 1 * 60 * 2000;

	//Login and Register
	public static String LOGIN              		     = database + "Login?";
	/**
	 * Endpoints ending in '?' expect the caller to append its own query string. Those ending in
	 * '=' already name the first parameter and expect just its value, for example
	 * GET_PROFILE_DETAILS followed by an account id.
	 */
	public static String REGISTER           		     = database + "Register?";
	public static String FORGOT_PASSWORD    		     = database + "ForgotPassword?";
	public static String UPDATE_PROFILE_PHOTO            = database + "UpdateUserProfileImage?";
	public static String CHANGE_PASSWORD                 = database + "ChangePassword?";
	public static String UPDATE_PROFILE                  = database + "UpdateUserDetail?";
	public static String GET_PROFILE_DETAILS             = database + "GetUserDetails?UserAccountId=";
	public static String CHECK_DATA_LIMIT                = database + "checkDataLimit?UserAccountId=";
	public static String GET_ALL_PACKAGES                = database + "getAllPackages?";
	public static String GET_ANDROID_APP_VERSION         = database + "getAndroidAppVersion?";
	public static String DEACTIVATE_ACCOUNT              = database + "deactivateUserAccountByUserAccountId?";


	//Book
	public static String CREATE_BOOK                     = database + "AddBookInformation?";
	/**
	 * DELETE_BOOK and DELETE_SHARED_BOOK both take a MyBookId value but call different service
	 * methods.
	 */
	public static String UPDATE_BOOK                     = database + "UpdateBookInformation?";
	public static String GET_ALL_BOOK_BY_USERID          = database + "GetAllBookInformationByUserId?UserId=";
	public static String GET_BOOK_BY_BOOKID              = database + "GetMyBookInfoByBookId?MyBookId=";
	public static String DELETE_BOOK                     = database + "DeleteBookInformation?MyBookId=";
	public static String DELETE_SHARED_BOOK				 = database + "RemoveSharedBook?MyBookId=";
	//Book

	//Bucket
	public static String CREATE_BUCKET                   = database + "AddBucketList?";
	/**
	 * DONE_BUCKET and DONE_BUCKET_NEW call the same service method. The first presets BucketListId
	 * as the first key, and the second leaves the whole query to the caller.
	 */
	public static String UPDATE_BUCKET                   = database + "UpdateBucketList?";
	public static String GET_ALL_BUCKET_BY_USERID        = database + "GetAllBucketListByUserAccountId?UserId=";
	public static String GET_BUCKET_BY_BUCKETID          = database + "GetBucketListByBucketListId?BucketListId=";
	public static String DELETE_BUCKET                   = database + "DeleteBucketList?BucketListId=";
	public static String DONE_BUCKET                     = database + "DoneBucketList?BucketListId=";
	public static String UNDONE_BUCKET                   = database + "UndoneBucketList?";
	public static String DONE_BUCKET_NEW                 = database + "DoneBucketList?";
	public static String GET_MYBOOKID_BY_BUCKETID        = database + "getMyBookIdByBucketlistId?bucketListId=";
	public static String UPDATE_BUCKETLIST_WITH_LYFELET_STATUS = database + "UpdateBucketListWithLyfeletStatus?";
	//Bucket

	//Note
	public static String CREATE_NOTE                     = database + "AddNoteInformation?";
	public static String UPDATE_NOTE                     = database + "UpdateNoteInformation?";
	/**
	 * The appended value fills the UserAccountId key, whatever the field name suggests about
	 * books.
	 */
	public static String GET_ALL_NOTE_BY_BOOKID          = database + "GetAllNoteInformation?UserAccountId=";
	public static String GET_NOTE_INFO_BY_NOTEID         = database + "GetAddedNotesByNoteId?NoteId=";
	public static String DELETE_NOTE                     = database + "DeleteNoteInformation?NoteId=";
	public static String DELETE_SHARED_NOTE				 = database + "RemoveSharedNote?NoteId=";
	//Note

	//NoteContent
	public static String CREATE_NOTE_CONTENT             = database + "AddNoteContent?";
	public static String UPDATE_NOTE_CONTENT             = database + "UpdateNoteContent?";
	/**
	 * GET_ALL_NOTE_CONTENTS_BY_NOTEID and GET_ALL_CANVAS_FILE_BY_CANVASID both start their query
	 * with a UserId key, so the first appended value is read as that key.
	 */
	public static String GET_ALL_NOTE_CONTENTS_BY_NOTEID = database + "GetAllNoteContentsByNoteId?UserId=";
	public static String GET_NOTE_CONTENT_BY_NOTEID      = database + "GetNoteContentById?NoteContentId=";
	public static String DELETE_NOTE_CONTENT             = database + "DeleteNoteContent?NoteContentId=";
	public static String DELETE_SHARED_NOTE_CONTENT 	 = database + "RemoveSharedNoteContent?";
	//NoteContent

	//Canvas
	public static String CREATE_CANVAS                   = database + "AddCanvasInformation?";
	public static String UPDATE_CANVAS                   = database + "UpdateCanvasInformation?";
	public static String GET_ALL_CANVAS_BY_USERID        = database + "GetAllCanvasInformationByUserId?UserAccountId=";
	/**
	 * GET_CANVAS_INFO_BY_CANVASID and GET_ALL_CANVASES call the same GetAllCanvasInformation
	 * method. The first presets CanvasId, and the second leaves the query open.
	 */
	public static String GET_CANVAS_INFO_BY_CANVASID     = database + "GetAllCanvasInformation?CanvasId=";
	public static String DELETE_CANVAS                   = database + "DeleteCanvasInformation?CanvasId=";
	public static String DELETE_SHARED_CANVAS			 = database + "RemoveSharedCanvas?";
	//Canvas

	//CanvasFile
	public static String CREATE_CANVAS_FILE              = database + "AddCanvasContent?";
	public static String UPDATE_CANVAS_FILE              = database + "UpdateCanvasContent?";
	public static String GET_ALL_CANVAS_FILE_BY_CANVASID = database + "GetAllCanvasContentByCanvasId?UserId=";
	public static String DELETE_CANVAS_FILE              = database + "DeleteCanvasContent?CanvasContentId=";
	public static String DELETE_SHARED_CANVAS_FILE		 = database + "RemoveSharedCanvasContent?";
	//CanvasFile

	public static String GET_ALL_CANVASES                = database + "GetAllCanvasInformation?";
	public static String GET_CANVAS_CONTENT_BY_CONTENTID = database + "GetCanvasContentByCanvasContentId?CanvasContentId=";
	public static String MOVE_CANVAS_CONTENTS			 = database + "moveAllCanvasContent?";

	//Notification
	public static String GET_ALL_NOTIFICATION_BY_USERID  = database + "GetAllNotification?UserAccountId=";
	/**
	 * Accept and decline take caller-built query strings, whereas the listing endpoint above takes
	 * only an account id value.
	 */
	public static String ACCEPT_NOTIFICATION			 = database + "AcceptNotification?";
	//Notification

	// Decline notification
	public static String DECLINE_NOTIFICATION = database + "DeclineNotification?";

	//Notification
	public static String ISREAD_NOTIFICATION             = database + "IsRead?UserAccountId=";
	//Notification

	//Trash
	public static String GET_ALL_TRASH_BY_USERID 		 = database + "GetAllArchives?UserAccountId=";
	/**
	 * Delete and restore take caller-built query strings, whereas the listing call above takes an
	 * account id value.
	 */
	public static String DELETE_TRASH_BY_ID              = database + "DeleteArchives?";
	public static String RESTORE_TRASH_BY_ID		     = database + "RestoreArchives?";
	//Trash

	//FriendsList
	public static String GET_ALL_FRIEND_BY_USERID        = database + "SearchUsers?UserAccountId=";
	//FriendsList

	//ShareBook
	public static String SHARE_BOOK_TO_FRIENDS           = database + "ShareBook?";
	/**
	 * Each of these friend-sharing endpoints pairs with a group-sharing endpoint below for the
	 * same kind of item: book, note, note content, canvas and canvas content.
	 */
	public static String SHARE_NOTE_TO_FRIENDS           = database + "ShareNote?";
	public static String SHARE_NOTE_CONTENT_TO_FRIENDS   = database + "ShareNoteContent?";
	public static String SHARE_CANVAS_TO_FRIENDS         = database + "ShareCanvas?";
	public static String SHARE_CANVAS_CONTENT_TO_FRIENDS = database + "ShareCanvasContent?";
	public static String INVITE_FRIEND_USING_EMAIL		 = database + "InviteFriendUsingEmail?";
	//ShareBook

	//ShareBook
	public static String SHARE_BOOK_TO_GROUPS            = database + "ShareBookWithGroup?";
	public static String SHARE_CANVAS_TO_GROUPS          = database + "ShareCanvasWithGroup?";
	public static String SHARE_CANVAS_CONTENT_TO_GROUPS  = database + "ShareCanvasContentWithGroup?";
	public static String SHARE_NOTE_TO_GROUPS            = database + "ShareNoteWithGroup?";
	public static String SHARE_NOTE_CONTENT_TO_GROUPS    = database + "ShareNoteContentWithGroup?";
	//ShareBook

	//Get Share By users by content id
	public static String GET_FRIEND_LIST_BY_LYFELET      = database + "GetFriendListBySharedLyfelet?UserAccountId=";
	public static String GET_FRIEND_LIST_BY_NOTE         = database + "GetFriendListBySharedNote?UserAccountId=";
	public static String GET_FRIEND_LIST_BY_NOTE_CONTENT = database + "GetFriendListBySharedNoteContentId?UserAccountId=";
	public static String GET_FRIEND_LIST_BY_CANVAS       = database + "GetFriendListBySharedCanvas?UserAccountId=";
	public static String GET_FRIEND_LIST_BY_CANVASCONTENT= database + "GetFriendListBySharedCanvasContentId?UserAccountId=";
	//Get Share By users by content id

	//Permission
	public static String SET_LYFELET_PERMISSION          = database + "SetLyfeletPermission?UserAccountId=";
	/**
	 * The permission setters cover five item kinds. The getters below cover four, with no
	 * note-content getter.
	 */
	public static String SET_NOTE_PERMISSION             = database + "SetNotePermission?UserAccountId=";
	public static String SET_NOTE_CONTENT_PERMISSION     = database + "SetNoteContentPermission?UserAccountId=";
	public static String SET_CANVAS_PERMISSION           = database + "SetCanvasPermission?UserAccountId=";
	public static String SET_CANVAS_CONTENT_PERMISSION   = database + "SetCanvasContentPermission?UserAccountId=";
	//Permission

	public static String GET_LYFELET_PERMISSION          = database + "GetLyfeletPermission?UserAccountId=";
	public static String GET_NOTE_PERMISSION             = database + "GetNotePermission?UserAccountId=";
	public static String GET_CANVAS_PERMISSION           = database + "GetCanvasPermission?UserAccountId=";
	public static String GET_CANVAS_CONTENT_PERMISSION   = database + "GetCanvasContentPermission?UserAccountId=";

	//Group
	public static String GET_GROUPLIST_BY_USERID         = database + "GetGroupListByUserId?UserId=";
	/**
	 * The group lookups and deletes take the id value directly. Create, cover image, update and
	 * email invitation take caller-built query strings.
	 */
	public static String GET_GROUPINFO_BY_GROUPID        = database + "GetGroupInfoByGroupId?GroupId=";
	public static String GET_GROUPMEMBERS_BY_GROUPID     = database + "GetGroupMemberIdsByGroupId?GroupId=";
	public static String CREATE_GROUPLIST                = database + "CreateGroup?";
	public static String SAVE_GROUPLIST_COVERIMAGE       = database + "SaveGroupCoverImage?";
	public static String UPDATE_GROUPLIST                = database + "UpdateGroup?";
	public static String DELETE_GROUPLIST_BY_GROUPID     = database + "DeleteGroup?GroupId=";
	public static String REMOVE_GROUPLIST_BY_GROUPID     = database + "RemoveGroup?GroupId=";
	public static String INVITE_FRIENDS_BY_EMAILS_GROUP	 = database + "inviteMembersByEmail?";
	
	//Variables
	public static boolean IS_SYNC_RUNNING                = false;
	/**
	 * These are plain static flags read and written from other classes. Within this class, only
	 * setLyfebucketSyncRunning writes one of them, IS_LYFEBUCKET_SYNC_RUNNING.
	 */
	public static boolean IS_TOTAL_COUNT_SYNC_RUNNING    = false;
	public static boolean isLoginSyncRunning             = false;
	public static boolean isCanvasSyncRunning            = false;
	public static boolean isBucketSyncRunning            = false;
	public static boolean isNoteContentSyncRunning       = false;
	public static boolean isCanvasContentSyncRunning     = false;
	public static boolean IS_LYFEBUCKET_SYNC_RUNNING     = false;
	public static boolean IS_DATA_CHECK_RUNNING          = false;
	public static boolean IS_UNSYNC_ACTIVITY_RUNNING     = false;
	public static boolean isCanvasShared                 = false;
	public static boolean isNoteShared                   = false;

	/**
	 * These fixed English messages for empty lists are held as mutable static strings.
	 */
	public static String strEmptyLyfelet                 = "No lyfelet found!";
	public static String strEmptyNote                    = "No note found!";
	public static String strEmptyCanvas                  = "No canvas found!";
	public static String strEmptyVidStation              = "No vid station found!";
	public static String strEmptyImage                   = "No image found!";
	public static String strEmptyVideo                   = "No video found!";
	public static String strEmptyNotification            = "No notification found!";
	public static String strEmptyTrash                   = "No archive found!";
	public static String strEmptyBucketList              = "No bucketlist found!";
	public static String strEmptyGroup                   = "No group found!";

	/**
	 * These lists stay null until initAllParameters creates them, so any use before that call
	 * throws NullPointerException.
	 */
	public static ArrayList<String> loadedBookIds;
	public static ArrayList<String> loadedNoteIds;
	public static ArrayList<String> loadedVideoNoteIds;
	public static ArrayList<String> loadedImageNoteIds;
	public static ArrayList<String> loadedImageNoteTitles;
	public static ArrayList<String> loadedVideoNoteTitles;
	public static ArrayList<String> editedImagesPathList;
	/**
	 * These start null and are never assigned in this class, so users must check for null.
	 */
	public static ArrayList<NotificationGetSet> notificationList = null;
	public static ArrayList<AllBookGetSet> listLyfeletDownloadQueue = null;
	
	/**
	 * initAllParameters clears only the first four of these flags. isLyfeletVidstationLoaded,
	 * isMyVidstationLoaded and isForLyfeletDownload keep their values.
	 */
	public static boolean isBookLoaded                   = false;
	public static boolean isFriendsLoaded                = false;
	public static boolean isLyfeletCanvasesLoaded        = false;
	public static boolean isMyCanvasesLoaded             = false;
	public static boolean isLyfeletVidstationLoaded      = false;
	public static boolean isMyVidstationLoaded           = false;
	public static boolean isForLyfeletDownload           = false;

	/**
	 * Tab icons are indexed by position 0 to 4. TabLazyMain.getCount uses this array's length.
	 * tabimagesSelected must have the same length and order, because getView indexes both arrays
	 * with the same position.
	 */
	public static int[] tabimages = {R.drawable.tab_lyfelet_selector,
		R.drawable.tab_canvas_selector,
		R.drawable.tab_vidstation_selector,
		R.drawable.tab_bucketlist_selector,
		R.drawable.tab_group_selector};

	public static int[] tabimagesSelected = {R.drawable.tab_lyfelet_hover,
		R.drawable.tab_canvas_hover,
		R.drawable.tab_vidstation_hover,
		R.drawable.tab_bucketlist_hover,
		R.drawable.tab_group_hover};

	//Android Highlight Variables
	public static boolean isBookTipsShown                = false;
	/**
	 * initAllTipsParameters sets every tip flag except isGroupTipsShown, isGalleryTipsShown and
	 * isVideoGalleryTipsShown.
	 */
	public static boolean isNoteTipsShown                = false;
	public static boolean isNotePreviewTipsShown         = false;
	public static boolean isNoteContentTipsShown         = false;
	public static boolean isCanvasTipsShown              = false;
	public static boolean isVidStationTipsShown          = false;
	public static boolean isTrashTipsShown               = false;
	public static boolean isBucketTipsShown              = false;
	public static boolean isGroupTipsShown               = false;
	public static boolean isShareTipsShown               = false;
	public static boolean isGalleryTipsShown             = false;
	public static boolean isVideoGalleryTipsShown        = false;

	public static boolean isAppRunning                   = false;
	public static boolean isNotifDialogHidden            = false;

	/**
	 * This is never assigned here and stays null unless another class sets it.
	 */
	public static NotificationManager notificationmanager;

	// shared prefs filename
	public static String PREFERENCE_NAME = "twitter_oauth";

	/**
	 * Clears four load flags and gives each tracking list a fresh empty ArrayList. A reference a
	 * caller kept to an old list will not see items added through these fields afterwards.
	 */
	public static void initAllParameters(){
		isBookLoaded = false;
		isFriendsLoaded = false;
		isLyfeletCanvasesLoaded = false;
		isMyCanvasesLoaded = false;
		loadedBookIds = new ArrayList<String>();
		loadedNoteIds = new ArrayList<String>();
		loadedVideoNoteIds = new ArrayList<String>();
		loadedImageNoteIds = new ArrayList<String>();
		loadedImageNoteTitles = new ArrayList<String>();
		loadedVideoNoteTitles = new ArrayList<String>();
		editedImagesPathList = new ArrayList<String>();
	}

	/**
	 * Copies tipsFlag into nine of the twelve tip flags. The three it skips keep their current
	 * values.
	 */
	public static void initAllTipsParameters(boolean tipsFlag){
		isBookTipsShown = tipsFlag;
		isNoteTipsShown = tipsFlag;
		isNotePreviewTipsShown = tipsFlag;
		isNoteContentTipsShown = tipsFlag;
		isCanvasTipsShown = tipsFlag;
		isVidStationTipsShown = tipsFlag;
		isTrashTipsShown = tipsFlag;
		isBucketTipsShown = tipsFlag;
		isShareTipsShown = tipsFlag;
	}

	/**
	 * Returns true only when the whole string fits the pattern, because matches() anchors at both
	 * ends rather than searching.
	 */
	public static boolean validateEmail(final String email) {

		boolean validate = false;

		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		validate = matcher.matches();

		return validate;
	}

	/**
	 * A password passes only if both tests pass. It needs at least one character from the listed
	 * punctuation set anywhere, and its length must fall within the anchored range of 6 to 40.
	 */
	public static boolean validPassword(final String password){

		boolean validate = true;

		// Requires a special character and a length of 6 to 40
		Pattern[] p = {
				Pattern.compile("[!@#\\$%^&*()~`\\-=_+\\[\\]{}|:\\\";',\\./<>?]"),
				Pattern.compile("^.{6,40}$")
		};

		// Once validate turns false it stays false, because the && short-circuits before the next
		// pattern is tried. The order of the two patterns therefore does not change the result.
		// Examples: abc!ef passes both tests; abcdef fails the first; a! passes the first and
		// fails the second.
		for(Pattern p1:p){
			if(validate && p1.matcher(password).find()) validate = true;
			else {
				validate = false;
			}
		}

		return validate;

	}

	/**
	 * Creates only the image uploads folder under external storage; mkdirs builds any missing
	 * parent folders. An exception is printed and swallowed.
	 */
	public static void makeDirectories(){
		try {
			File directFiles = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketImages/.uploads/");
			if(!directFiles.exists()){
				if(directFiles.mkdirs()){
					Log.i("FILES DIRECTORY", "Created");
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Creates four folders under the LyfeBucket media root: image uploads, files, audio and video.
	 * Unlike makeDirectories, this method has no try/catch, so an exception reaches the caller. A
	 * false result from mkdirs is only logged, and the remaining folders are still attempted.
	 */
	public static void makeAllDirectories(){
		File directImages = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketImages/.uploads/");
		if(!directImages.exists()){
			if(directImages.mkdirs()){
				Log.i("FILES DIRECTORY", "Created");
			}
		}

		File directFiles = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketFiles/");
		if(!directFiles.exists()){
			if(directFiles.mkdirs()){
				Log.i("FILES DIRECTORY", "Created");
			} else {
				Log.i("FILES DIRECTORY", "Not Created");
			}
		}

		File directAudio = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketAudios/");
		if(!directAudio.exists()){
			if(directAudio.mkdirs()){
				Log.i("AUDIO DIRECTORY", "Created");
			} else {
				Log.i("AUDIO DIRECTORY", "Not Created");
			}
		}

		File directVideo = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/");
		if(!directVideo.exists()){
			if(directVideo.mkdirs()){
				Log.i("VIDEO DIRECTORY", "Created");
			} else {
				Log.i("VIDEO DIRECTORY", "Not Created");
			}
		}
	}

	/**
	 * Hides the soft keyboard using the given view's window token. Any exception, such as one from
	 * a null view or activity, is printed and swallowed.
	 */
	public static void hideKeyboard(View view, Activity activity){
		try{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
					activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Focus is requested first so the keyboard has a target. toggleSoftInput toggles the keyboard,
	 * so calling this while the keyboard is already shown may hide it.
	 */
	public static void showKeyboard(EditText view, Activity activity){
		try{
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
					activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the tab strip. It creates one cell per entry in tabimages, sets their horizontal
	 * margins from the screen width, highlights the cell at selected, and routes taps through
	 * getIntentcaseTab.
	 */
	public static class TabLazyMain extends BaseAdapter {

		Activity activity;
		/**
		 * current is the index of the screen hosting the strip, and getIntentcaseTab ignores a tap
		 * on that index. selected only chooses which cell is highlighted, so the two values may
		 * differ.
		 */
		int current;
		private int selected;
		/**
		 * Horizontal margin in pixels, applied to both sides of every cell. It stays 0 until the
		 * constructor computes it, and getView replaces a 0 with 20.
		 */
		private int margin = 0;
		private LayoutInflater inflater = null;
		boolean isFromSharePage = false;
		/**
		 * The display is measured once, here. Every getView call reuses the resulting margin, so a
		 * later change in screen width is not picked up by this adapter.
		 */
		public TabLazyMain(Activity a, int current, int selected) {
			activity = a;
			this.current = current;
			this.selected = selected;

			try {
				float density = a.getResources().getDisplayMetrics().density;
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = activity.getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
				// The width is converted from pixels to dp, and (width - 114) / 10 is converted
				// back to pixels. Example: 1080 px at density 3 gives 360 dp; (360 - 114) / 10 =
				// 24.6 dp; times 3 gives 73.8, which is truncated to 73 px per side.
				float width = metrics.widthPixels / density;
				margin = (int) (((width - 114) / 10) * density);
			} catch (Exception e) {
				// If measuring fails, margin stays 0, and getView later turns that into 20.
				e.printStackTrace();
			}

			// The inflater is fetched outside the try, so it is set even when measuring fails.
			inflater = (LayoutInflater) activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void notifyTabMainadapter(){
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count follows tabimages, so reassigning that array changes the number of tabs.
			return tabimages.length;
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data of their own; the position itself, boxed as an Integer, serves
			// as the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setIsFromShareFlag(boolean flag){
			isFromSharePage = flag;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps whatever state it was last given. That is why every property
			// below is set on each call, not only for newly inflated cells.
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.rowview_tabmain, null);
			}

			ImageView ivLogo          = (ImageView)vi.findViewById(R.id.ivLogoTabMain);
			TextView textViewNotifCount= (TextView)vi.findViewById(R.id.textViewNotifCount);

			View viewLineTab = vi.findViewById(R.id.viewLineTab);
			View viewLineTabBottom = vi.findViewById(R.id.viewLineTabBottom);
			FrameLayout frameTab = (FrameLayout)vi.findViewById(R.id.frameTab);

			// Icon heights differ by tab: 18 dp for position 3, 25 dp for position 2 and 22 dp for
			// the rest, each converted to pixels. For example, at density 2, 22 dp becomes 44 px.
			if(position == 3){
				float d = activity.getResources().getDisplayMetrics().density;
				int value = (int) (18 * d);
				ivLogo.getLayoutParams().height = value;
			} else if(position == 2){
				float d = activity.getResources().getDisplayMetrics().density;
				int value = (int) (25 * d);
				ivLogo.getLayoutParams().height = value;
			} else {
				float d = activity.getResources().getDisplayMetrics().density;
				int value = (int) (22 * d);
				ivLogo.getLayoutParams().height = value;
			}
			// This covers both a failed measurement and a computed margin that truncated to 0.
			if(margin == 0){
				margin = 20;
			}
			// The frame's parent layout must supply MarginLayoutParams, or this cast throws
			// ClassCastException.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frameTab.getLayoutParams();
			params.setMargins(margin, 0, margin, 0);
			frameTab.setLayoutParams(params);

			// The highlighted cell shows the hover icon and its bottom line. Other cells show the
			// normal icon with the line INVISIBLE rather than GONE, which keeps its space so all
			// cells stay the same height.
			if(position == selected){
				ivLogo.setImageResource(tabimagesSelected[position]);
				viewLineTabBottom.setVisibility(View.VISIBLE);
			} else {
				viewLineTabBottom.setVisibility(View.INVISIBLE);
				ivLogo.setImageResource(tabimages[position]);
			}
			
			// The notification count badge is hidden on every tab.
			textViewNotifCount.setVisibility(View.GONE);

			// Only the last tab has its divider hidden.
			if(position == tabimages.length - 1){
				viewLineTab.setVisibility(View.GONE);
			} else {
				viewLineTab.setVisibility(View.VISIBLE);
			}

			// position is final, so each listener captures the index the cell had when it was
			// bound. Rebinding a recycled cell attaches a new listener with the new index.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isFromSharePage is read when the cell is clicked, not when it is bound. A
					// later setIsFromShareFlag call therefore also affects cells already drawn.
					getIntentcaseTab(position, activity, current, isFromSharePage);
				}
			});
			return vi;
		}

	}

	/**
	 * The shared flag is set before broadcasting, so a handler that reads
	 * IS_LYFEBUCKET_SYNC_RUNNING when its message arrives sees the new value. Code 101 is sent
	 * when sync starts and 102 when it stops.
	 */
	public static void setLyfebucketSyncRunning(boolean isSyncRunning){
		IS_LYFEBUCKET_SYNC_RUNNING = isSyncRunning;

		if(isSyncRunning){
			sendMessage(101);
		} else {
			sendMessage(102);
		}
	}


	/**
	 * Posts msg to each of the fifteen screen handlers that is currently non-null. Each handler
	 * gets its own pooled Message, because one Message can be queued only once, and reusing it for
	 * a second handler would throw. Delivery is asynchronous, on each handler's own looper thread.
	 */
	private static void sendMessage(int msg) {
		if(DashboardActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			DashboardActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(BookListFragment.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			BookListFragment.handlerLyfeBucketSync.sendMessage(m);
		}

		if(NoteListFragment.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			NoteListFragment.handlerLyfeBucketSync.sendMessage(m);
		}

		if(NotePreviewActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			NotePreviewActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(NoteAudioListActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			NoteAudioListActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(NoteImageAlbumActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			NoteImageAlbumActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(NoteVideoAlbumActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			NoteVideoAlbumActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(AllImageAlbumActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			AllImageAlbumActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(AllImageCanvasGalleryActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			AllImageCanvasGalleryActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(AllVideoAlbumActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			AllVideoAlbumActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(AllVideoLibraryGalleryActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			AllVideoLibraryGalleryActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(BucketListActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			BucketListActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(GroupActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			GroupActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(NotificationActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			NotificationActivity.handlerLyfeBucketSync.sendMessage(m);
		}

		if(TrashActivity.handlerLyfeBucketSync != null){
			Message m = Message.obtain();
			m.what = msg;
			TrashActivity.handlerLyfeBucketSync.sendMessage(m);
		}
	}

	/**
	 * Clears the same fifteen handler fields that sendMessage checks. Until screens assign them
	 * again, setLyfebucketSyncRunning only updates the flag.
	 */
	public static void resetAllSyncHandler() {
		DashboardActivity.handlerLyfeBucketSync = null;
		BookListFragment.handlerLyfeBucketSync = null;
		NoteListFragment.handlerLyfeBucketSync = null;
		NotePreviewActivity.handlerLyfeBucketSync = null;
		NoteAudioListActivity.handlerLyfeBucketSync = null;
		NoteImageAlbumActivity.handlerLyfeBucketSync = null;
		NoteVideoAlbumActivity.handlerLyfeBucketSync = null;
		AllImageAlbumActivity.handlerLyfeBucketSync = null;
		AllImageCanvasGalleryActivity.handlerLyfeBucketSync = null;
		AllVideoAlbumActivity.handlerLyfeBucketSync = null;
		AllVideoLibraryGalleryActivity.handlerLyfeBucketSync = null;
		BucketListActivity.handlerLyfeBucketSync = null;
		GroupActivity.handlerLyfeBucketSync = null;
		NotificationActivity.handlerLyfeBucketSync = null;
		TrashActivity.handlerLyfeBucketSync = null;
	}

	/**
	 * Chooses the expired-package text when session.isInvalidDateTimeLimit() is true and the
	 * data-limit text otherwise. It then shows a cancelable dialog with a single OK button. Any
	 * exception while building or showing the dialog is printed, and no dialog appears.
	 */
	public static void showDataLimitDialog(Activity activity, SessionManager session) {
		try{
			String title = "";
			String message = "";

			if(session.isInvalidDateTimeLimit()){
				title = "Package Expired!";
				message = "WARNING : Your Lyfebucket storage package has expired, please renew the package to access your data. No data will be synced until renewal.";
			} else {
				title = "Data limit exceeded!";
				message = "WARNING : Your Lyfebucket account data limit has been exceeded. Please purchase another package or remove some data.";
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			/* Set Title */
			alertDialogBuilder.setTitle(title);
			/* Set Message */
			alertDialogBuilder.setMessage(message);
			// The cancel listener does nothing, so cancelling the dialog has no side effect beyond
			// closing it.
			alertDialogBuilder.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {}
			})
			.setPositiveButton("OK", new AlertDialogButtonClicked());

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared OK-button handler for the three dialogs in this class. It only closes the dialog and
	 * triggers no further action.
	 */
	static class AlertDialogButtonClicked implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog,int id) {
			dialog.dismiss();
			dialog.cancel();
		}
	}

	/**
	 * Takes the item name from getText(): it is the text between the first and second single
	 * quote, so "shared 'Trip' with you" gives Trip. Text with no quote leaves split with one
	 * element, so index 1 throws. That exception, and a null type code, are caught, and no dialog
	 * is shown.
	 */
	public static void setnotifConfirmDialog(Activity act, NotificationGetSet notif){
		try{
			String title = "Success";

			String itemName = notif.getText().split("\\'")[1];
			String name = notif.getNotifType();

			// L, N and C map to Lyfelet, Note and Canvas. Any other code, including an empty
			// string, is labeled Vid Station.
			if(name.equals("L")){
				name = "Lyfelet";
			} else if(name.equals("N")){
				name = "Note";
			} else if(name.equals("C")){
				name = "Canvas";
			} else {
				name = "Vid Station";
			}

			String message = "Notification accepted.\n" + name + " named \'" + itemName + "\' will be sync soon.";
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
			/* Set Title */
			alertDialogBuilder.setTitle(title);
			/* Set Message */
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setCancelable(true)
			.setPositiveButton("OK", new AlertDialogButtonClicked());

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the stored server and local figures together stay below the threshold.
	 * Otherwise it returns false and shows the limit dialog; it also returns false, without a
	 * dialog, when SessionManager throws. Example: 12 + 7.5 = 19.5 returns true, while 15 + 5 = 20
	 * shows the dialog and returns false.
	 */
	public static boolean checkDataLimit(Activity activity) {
		boolean success = false;
		try{
			SessionManager sessionManager = new SessionManager(activity);
			float dataServer = sessionManager.getServerDataLimit();
			float dataLocal = sessionManager.getLocalDataLimit();

			float totaldataSize = dataServer + dataLocal;
			// The threshold sits just under the 20 quoted in the message. The float sum is widened
			// to double for this comparison, so a sum equal to the float nearest 19.9 is slightly
			// below the double 19.9 and passes.
			if(totaldataSize >= 19.9){
				success = false;
				String title = "Attention!";
				String message = "You have exceeded your Lyfebucket storage limit of 20 GB. Please remove some data to continue.";
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new AlertDialogButtonClicked());
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Formats with at most two decimals and no trailing zeros, using the default locale's symbols
	 * and DecimalFormat's default half-even rounding. Examples: 1.5 gives 1.5, 2.0 gives 2, 1.234
	 * gives 1.23, and 1.125 gives 1.12.
	 */
	public static String floatForm (double d) {
		return new DecimalFormat("#.##").format(d);
	}

	/**
	 * Divides size by the largest power of 1024 not above it and appends that unit. Examples: 1536
	 * gives 1536 / 1024 = 1.5 KB; 500 gives 500 byte; 3 * 1024 * 1024 gives 3 MB. Any negative
	 * size falls into the first branch and is shown in bytes. A long tops out near 8 EB, so EB is
	 * the largest unit reached.
	 */
	public static String bytesToHuman (long size)  {
		long Kb = 1024;
		long Mb = Kb * 1024;
		long Gb = Mb * 1024;
		long Tb = Gb * 1024;
		long Pb = Tb * 1024;
		long Eb = Pb * 1024;

		if (size <  Kb) return 		floatForm(        size     ) + " byte";
		if (size >= Kb && size < Mb) return floatForm((double)size / Kb) + " KB";
		if (size >= Mb && size < Gb) return floatForm((double)size / Mb) + " MB";
		if (size >= Gb && size < Tb) return floatForm((double)size / Gb) + " GB";
		if (size >= Tb && size < Pb) return floatForm((double)size / Tb) + " TB";
		if (size >= Pb && size < Eb) return floatForm((double)size / Pb) + " PB";
		if (size >= Eb)              return floatForm((double)size / Eb) + " EB";

		return "???";
	}

	/**
	 * Menu navigation by index: 0 book list, 1 image album, 2 video album, 3 bucket list, 4
	 * notifications, 5 trash, 6 groups. It starts the target with the open animation and finishes
	 * the calling activity, so the target replaces it rather than stacking on top. An index equal
	 * to current, or outside 0 to 6, does nothing. This numbering differs from getIntentcaseTab,
	 * where 4 means groups.
	 */
	public static void getIntentcase(int intentcase, Activity activity, int current) {
		switch (intentcase) {
		case 0:
			if(current != 0){
				Intent intent = new Intent(activity, BookListFragment.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		case 1:
			if(current != 1){
				Intent intent = new Intent(activity, AllImageAlbumActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		case 2:
			if(current != 2){
				Intent intent = new Intent(activity, AllVideoAlbumActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		case 3:
			if(current != 3){
				Intent intent = new Intent(activity, BucketListActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		case 4:
			if(current != 4){
				Intent intent = new Intent(activity, NotificationActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		case 5:
			if(current != 5){
				Intent intent = new Intent(activity, TrashActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		case 6:
			if(current != 6){
				Intent intent = new Intent(activity, GroupActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				activity.finish();
			}
			break;
		}
	}

	/**
	 * Tab navigation for TabLazyMain, in tab order: 0 book list, 1 image album, 2 video album, 3
	 * bucket list, 4 groups, using a push-left animation. When isFromSharePage is true,
	 * finishOtherPage runs first; then the target starts and the calling activity finishes. A tap
	 * on the current tab, or an index outside 0 to 4, does nothing.
	 */
	static void getIntentcaseTab(int intentcase, Activity activity, int current, boolean isFromSharePage) {
		switch (intentcase) {
		case 0:
			if(current != 0){
				if(isFromSharePage){
					finishOtherPage();
				}

				Intent intent = new Intent(activity, BookListFragment.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
				activity.finish();
			}
			break;
		case 1:
			if(current != 1){
				if(isFromSharePage){
					finishOtherPage();
				}

				Intent intent = new Intent(activity, AllImageAlbumActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
				activity.finish();
			}
			break;
		case 2:
			if(current != 2){
				if(isFromSharePage){
					finishOtherPage();
				}

				Intent intent = new Intent(activity, AllVideoAlbumActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
				activity.finish();
			}
			break;
		case 3:
			if(current != 3){
				if(isFromSharePage){
					finishOtherPage();
				}

				Intent intent = new Intent(activity, BucketListActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
				activity.finish();
			}
			break;
		case 4:
			if(current != 4){
				if(isFromSharePage){
					finishOtherPage();
				}

				Intent intent = new Intent(activity, GroupActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
				activity.finish();
			}
			break;
		}
	}

	/**
	 * Each if is a separate statement, so every non-null screen reference is finished, not just
	 * the first one found. A single try covers all eight, so an exception from one finish call
	 * skips the rest.
	 */
	public static void finishOtherPage(){
		try{
			if(BookListFragment.activity != null){
				BookListFragment.activity.finish();
			} if(NoteListFragment.activity != null){
				NoteListFragment.activity.finish();
			} if(AllImageAlbumActivity.activity != null){
				AllImageAlbumActivity.activity.finish();
			} if(AllVideoAlbumActivity.activity != null){
				AllVideoAlbumActivity.activity.finish();
			} if(AllImageCanvasGalleryActivity.activity != null){
				AllImageCanvasGalleryActivity.activity.finish();
			} if(AllVideoLibraryGalleryActivity.activity != null){
				AllVideoLibraryGalleryActivity.activity.finish();
			} if(NotePreviewActivity.activity != null){
				NotePreviewActivity.activity.finish();
			} if(NotesFragment.activity != null){
				NotesFragment.activity.finish();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Parses removeSize and saves saveSize minus that value. An unparsable or null removeSize
	 * counts as 0. Examples: 5000 with "1200" saves 3800; 5000 with "abc" saves 5000.
	 */
	public static void updateDataToTotalUnsync(long saveSize, String removeSize, SessionManager sessionManager){
		Log.d("LYFEBUCKET UTILS", "TO save size = " + saveSize);

		long sizeLong = 0;

		try{
			sizeLong = Long.parseLong(removeSize);

		} catch(Exception e){
			e.printStackTrace();
		}

		try{
			Log.d("LYFEBUCKET UTILS", "TO remove size = " + sizeLong);
			long actualSize = saveSize - sizeLong;
			sessionManager.saveTotalUnsyncUsage(actualSize);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Passes dataSize unchanged to saveTotalUnsyncUsage after logging it. Any failure is printed
	 * and swallowed.
	 */
	public static void addDataToTotalUnsync(long dataSize, SessionManager sessionManager){
		Log.d("LYFEBUCEKT UTILS", "TO save size = " + dataSize);

		try{
			sessionManager.saveTotalUnsyncUsage(dataSize);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The position of the last book in the list with this id, or -1 when none has it.
	 */
	public static int indexOfBook(List<AllBookGetSet> books, String bookId) {
		// Scanning from the end is what makes the last match win. A null bookId throws
		// NullPointerException rather than returning -1, while a book whose id is null simply
		// never matches.
		for (int i = books.size() - 1; i >= 0; i--)
			if (bookId.equals(books.get(i).getMyBookId()))
				return i;
		return -1;
	}

	/**
	 * Parses dataSize and saves its negation, so "2048" becomes -2048. An unparsable or null
	 * string leaves 0, and 0 is saved.
	 */
	public static void removeDataFromTotalUnsync(String dataSize, SessionManager sessionManager){
		Log.d("LYFEBUCKET UTILS", "TO remove size = " + dataSize);
		long sizeLong = 0;
		try{
			sizeLong = Long.parseLong(dataSize);
		} catch(Exception e){
			e.printStackTrace();
		}

		// Long.MIN_VALUE has no positive counterpart, so negating it leaves it unchanged.
		sizeLong = 0 - sizeLong;

		try{
			sessionManager.saveTotalUnsyncUsage(sizeLong);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
