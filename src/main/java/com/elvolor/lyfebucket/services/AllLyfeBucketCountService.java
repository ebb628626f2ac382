/*
 * Counts the user's books, canvases, vidstations, bucket-list items and notes by querying the web
 * service, and sends each total to the dashboard handler. onCreate sets the shared running flag
 * and creates empty id lists. onHandleIntent runs the five fetches in turn on the IntentService
 * worker thread, each in its own try so one failure does not stop the rest. The note count is
 * built from the book ids gathered first. When the work ends, onDestroy clears the running flag
 * and the first-sync setting, then starts LyfeBucketService.
 */
package com.elvolor.lyfebucket.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLyfeBucketCountService extends IntentService {

	/**
	 * Binder returned to bound clients; its getService hands back this running instance.
	 */
	private final IBinder mBinder = new ServiceBinder();
	private String TAG = "AllLyfeBucketCountService";
	private AllWebServiceReader aws;
	private SessionManager sessionManager;

	/**
	 * Each list is created in onCreate and not cleared anywhere, so a count is the size of
	 * everything this service instance has collected.
	 */
	private List<String> listAllBook;
	private List<String> listAllNote;
	private List<String> listAllCanvas;
	private List<String> listAllVidstation;
	private List<String> listAllBucket;
	
	/**
	 * Type ids sent as arg1 of the dashboard message, so the receiver can tell which total arg2
	 * carries.
	 */
	private static final int BOOK = 1;
	private static final int NOTE = 2;
	private static final int CANVAS = 3;
	private static final int VIDSTATION = 4;
	private static final int BUCKET = 5;
	
	private int bookCount = 0;
	private int noteCount = 0;
	private int canvasCount = 0;
	private int vidstationCount = 0;
	private int bucketCount = 0;
	
	public AllLyfeBucketCountService() {
		super("AllLyfeBucketCountService");
	}

	public class ServiceBinder extends Binder {
		AllLyfeBucketCountService getService() {
			return AllLyfeBucketCountService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.stopSelf();

		// Runs after the worker has finished, so the flag stays true for the whole count run and
		// LyfeBucketService starts only after all five counts are sent.
		sessionManager.setIsFirstSyncCount(false);
		LyfeBucketUtils.IS_TOTAL_COUNT_SYNC_RUNNING = false;

		Date end = new Date();
		Log.v(TAG + " stop", end.getTime() + "");

		Intent service = new Intent(this, LyfeBucketService.class);
		startService(service);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		sessionManager = new SessionManager(AllLyfeBucketCountService.this);
		LyfeBucketUtils.IS_TOTAL_COUNT_SYNC_RUNNING = true;
		aws = new AllWebServiceReader();

		Date end = new Date();

		listAllBook = new ArrayList<String>();
		listAllNote = new ArrayList<String>();
		listAllCanvas = new ArrayList<String>();
		listAllVidstation = new ArrayList<String>();
		listAllBucket = new ArrayList<String>();
		
		Log.v(TAG + " start", end.getTime() + "");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Order matters: getAllNoteCount walks listAllBook, so it must follow getAllBookCount. If
		// the book fetch fails, the note count is reported as 0.
		try {
			getAllBookCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getAllCanvasCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getAllVidstationCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getAllBucketCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getAllNoteCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getAllBookCount() {
		
		// The user id is appended straight to the endpoint prefix; the reply must be a JSON object
		// whose Users array has a MyBookId in each entry.
		String resp = aws.ReadService(LyfeBucketUtils.GET_ALL_BOOK_BY_USERID + sessionManager.getUserId());

		JSONArray jUserArray;
		try {
			jUserArray = new JSONObject(resp).getJSONArray("Users");

			Log.v(TAG + " bookjson size", jUserArray.length() + "");
			
			for (int i = 0; i < jUserArray.length(); i++) {
				JSONObject uJson = jUserArray.getJSONObject(i);
				String bookId = uJson.getString("MyBookId");
				
				listAllBook.add(bookId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A JSON error also reaches this line, keeping any ids parsed before it, so the dashboard
		// always gets a count, possibly 0.
		bookCount = listAllBook.size();
		callHandlerForRefresh(BOOK, bookCount);
		
	}

	private void getAllCanvasCount(){

		// Content type 3 selects canvases; the same endpoint with type 2 is used for vidstations
		// below.
		String resp = aws.ReadService(LyfeBucketUtils.GET_ALL_CANVASES + "UserAccountId=" + sessionManager.getUserId() + "&ContentTypeId=" + "3");

		JSONArray jUserArray;
		try {
			jUserArray = new JSONObject(resp).getJSONArray("Canvadata");

			Log.v(TAG + " canvasjson size", jUserArray.length() + "");
			
			for (int i = 0; i < jUserArray.length(); i++) {
				JSONObject uJson = jUserArray.getJSONObject(i);
				String ID = uJson.getString("id");
				String flag = uJson.getString("flag");
				String name = uJson.getString("name");
				int count = uJson.getInt("count");
				
				// Only entries flagged C count. One named canvas, in any case, counts only when
				// its count is above 0; other names count regardless. E.g. {C, Canvas, 0} is
				// skipped, {C, Trip, 0} is added and {D, Trip, 5} is skipped, giving 1.
				if(flag.equals("C")){
					if(name != null && name.equalsIgnoreCase("canvas")){
						if(count > 0){
							listAllCanvas.add(ID);
						}
					}else{
						listAllCanvas.add(ID);
					}
				}
				

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		canvasCount = listAllCanvas.size();
		callHandlerForRefresh(CANVAS, canvasCount);
		
	}
	
	private void getAllVidstationCount(){

		String resp = aws.ReadService(LyfeBucketUtils.GET_ALL_CANVASES + "UserAccountId=" + sessionManager.getUserId() + "&ContentTypeId=" + "2");

		JSONArray jUserArray;
		try {
			jUserArray = new JSONObject(resp).getJSONArray("Vidstationdata");

			Log.v(TAG + " vidstationjson size", jUserArray.length() + "");
			
			for (int i = 0; i < jUserArray.length(); i++) {
				JSONObject uJson = jUserArray.getJSONObject(i);
				String ID = uJson.getString("id");
				String flag = uJson.getString("flag");
				String name = uJson.getString("name");
				int count = uJson.getInt("count");
				
				// Same rule as the canvas filter, with the name vidstation.
				if(flag.equals("C")){
					if(name != null && name.equalsIgnoreCase("vidstation")){
						if(count > 0){
							listAllVidstation.add(ID);
						}
					}else{
						listAllVidstation.add(ID);
					}
				}
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		vidstationCount = listAllVidstation.size();
		callHandlerForRefresh(VIDSTATION, vidstationCount);
		
	}

	private void getAllBucketCount(){

		String resp = aws.ReadService(LyfeBucketUtils.GET_ALL_BUCKET_BY_USERID + sessionManager.getUserId());

		JSONArray jUserArray;
		try {
			jUserArray = new JSONObject(resp).getJSONArray("Users");

			Log.v(TAG + " bucketjson size", jUserArray.length() + "");
			
			for (int i = 0; i < jUserArray.length(); i++) {
				JSONObject uJson = jUserArray.getJSONObject(i);
				String ID = uJson.getString("BucketListId");
				
				listAllBucket.add(ID);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		bucketCount = listAllBucket.size();
		callHandlerForRefresh(BUCKET, bucketCount);
		
	}
	
	private void getAllNoteCount() {
		
		// One request per book id; a JSON error on one book loses only that book's notes, and the
		// loop goes on.
		for (int k = 0; k < listAllBook.size(); k++) {
			String bookId = listAllBook.get(k);
			String resp = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTE_BY_BOOKID + sessionManager.getUserId() + "&MyBookId=" + bookId);

			JSONArray jUserArray;
			try {
				jUserArray = new JSONObject(resp).getJSONArray("AllNotes");

				for (int i = 0; i < jUserArray.length(); i++) {
					JSONObject uJson = jUserArray.getJSONObject(i);
					String noteId = uJson.getString("NoteId");
					
					listAllNote.add(noteId);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		
		noteCount = listAllNote.size();
		callHandlerForRefresh(NOTE, noteCount);
	}
	
	/**
	 * Sends what 6 with the type id in arg1 and the count in arg2; if the dashboard handler is
	 * null, the count is dropped and not resent.
	 */
	private void callHandlerForRefresh (int typeId, int count){
		if (DashboardActivity.handlerDashboard != null) {
			Message message = Message.obtain();
			message.what = 6;
			message.arg1 = typeId;
			message.arg2 = count;
			DashboardActivity.handlerDashboard.sendMessage(message);
		}
	}
}
