/*
 * Searches the lyfelets, notes, canvases and vidstations stored in the local SQLite database for
 * the user id held by SessionManager, and shows the matches in a grid grouped by type. onCreate
 * builds an action bar with a search box and starts a background load. The load reads each kind of
 * item, plus note contents, canvas image titles and vidstation video titles, hands the items to
 * the static searchlist and shows them all. Each text change scans item titles and the three
 * content lists, maps each content hit back to its parent item and adds that parent once. The
 * matches are regrouped by type and given to a new SearchLazy together with the four group sizes.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mit.stickygridheaders.CustomGridView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.pojo.SearchGetSet;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchActivity extends Activity {

	
	/**
	 * Type tags that the load sets on each SearchGetSet. The filter and sortList compare against
	 * them with equals, and sortList drops any item with another tag.
	 */
	static final String TYPE_LYFELET = "lyfelet";
	static final String TYPE_NOTE = "note";
	static final String TYPE_CANVAS = "canvas";
	static final String TYPE_VIDSTATION = "vidstation";
	static final String TYPE_NOTECONTENT = "notecontent";
	
	private SQLiteDatabase db;
	/**
	 * Holds every loaded item of all four types. It is filled only in the load's onPostExecute, so
	 * until the load finishes it stays empty and typing does nothing. The task keeps the list that
	 * existed when it was started and appends to that list.
	 */
	static ArrayList<SearchGetSet> searchlist;
    /**
     * Result of the latest keystroke: title matches first, then parents found through content,
     * before sortList regroups them.
     */
    private ArrayList<SearchGetSet> searchlistFilter;
    /**
     * Per-type groups whose sizes go to the adapter. sortList replaces all four with new lists on
     * each search, while onPostExecute appends to the ones onCreate created.
     */
    private ArrayList<SearchGetSet> booklistFilter;
    private ArrayList<SearchGetSet> notelistFilter;
    private ArrayList<SearchGetSet> canvaslistFilter;
    private ArrayList<SearchGetSet> vidstationlistFilter;

    /**
     * Content rows keyed by parent id. They are filled from the background thread during the load
     * and only scanned by the filter, which waits for searchlist to be non-empty.
     */
    private ArrayList<ListContent> listContentlist; // note content
    private ArrayList<ListContent> canvasContentlist; // canvas content 
    private ArrayList<ListContent> vidStationContentlist; // vidstation content 
	/**
	 * The listener takes the query from this box's current text, not from its own CharSequence
	 * argument.
	 */
	static EditText editTextSearch;	
	/**
	 * Length of the trimmed, lowercased query from the latest keystroke; each match first checks
	 * that the candidate text is at least this long.
	 */
	private int textlength = 0;
	private DatabaseHandler dbHandler;
	private SessionManager sessionManager;
	Activity activity;
	private CustomGridView gridView;
    private SearchLazy lazy;	
	private ActionBar actionBar;
	private LinearLayout buttonBack;
	private Button btnSearch;
	
	private HListView hlvListTabMain;
	
	/**
	 * One content row: the id of the note, canvas or vidstation it belongs to, plus its searchable
	 * text. Note rows set desc and caption; canvas and vidstation rows set only caption, which is
	 * all the filter reads for them.
	 */
	private class ListContent {
		private String parentId;
		private String desc;
		private String caption;
		
		public String getParentId() {
			return parentId;
		}
		public void setParentId(String parentId) {

			this.parentId = parentId;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getCaption() {
			return caption;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		activity =this;
		SplashActivity.isLyfeBucketRunning=true;
	    
		// The action bar shows only the custom view inflated below, which carries the back button
		// and the search box. The title view and the invite button in that layout are hidden.
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.actionbar_myfriends, null);
		
		buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
		editTextSearch = (EditText) customView.findViewById(R.id.editTextSearch);
		editTextSearch.setHint("Search from Lyfebucket");
		
		TextView textviewNoteTitle = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		btnSearch = (Button) customView.findViewById(R.id.btnSearch);
		Button btnInvite=(Button) customView.findViewById(R.id.btnInvite);
		
		btnInvite.setVisibility(View.GONE);
		textviewNoteTitle.setVisibility(View.GONE);
		editTextSearch.setVisibility(View.VISIBLE);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		// The background load uses both: the handler opens the readable database, and the session
		// supplies the user id for the lyfelet and canvas queries.
		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		
		gridView = (CustomGridView) findViewById(R.id.gridViewSearch);
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
		hlvListTabMain.setLongClickable(false);
		
		// Marks the app as in the foreground and clears any posted notifications. onResume repeats
		// this, and onPause clears the flag.
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager!=null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		// Back leaves search by starting the dashboard with the open animation and finishing this
		// activity; onKeyDown does the same for the hardware back key.
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(activity, DashboardActivity.class);		        
				startActivity(intent);
		        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
		        finish();
			}
		});
		
		// The search button only focuses the box and forces the soft keyboard open; the search
		// itself runs on each text change.
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextSearch.requestFocus();
				InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		
		// All lists must exist before the load starts, because the task captures searchlist when
		// it is created and writes the content lists from its background thread.
		searchlist = new ArrayList<SearchGetSet>();
		searchlistFilter = new ArrayList<SearchGetSet>();
		booklistFilter = new ArrayList<SearchGetSet>();
		notelistFilter = new ArrayList<SearchGetSet>();
		canvaslistFilter = new ArrayList<SearchGetSet>();
		vidstationlistFilter = new ArrayList<SearchGetSet>();
		listContentlist = new ArrayList<ListContent>();
		canvasContentlist = new ArrayList<ListContent>();
		vidStationContentlist = new ArrayList<ListContent>();
		
		// Started after the lists above are ready; its results appear in onPostExecute.
		asynctaskGetAllBookFromDB();
		
		editTextSearch.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable arg0) {
				
				
			}
			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
				
			}
			
			// Runs the whole search on every change and rebuilds the results from scratch. Any
			// exception is printed, and the grid keeps its previous adapter.
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				try
				{
				Log.d("searchlist size", searchlist.size()+"");
				Log.d("notecontentlist size", listContentlist.size()+"");
				Log.d("canvascontentlist size", canvasContentlist.size()+"");
				Log.d("vidstationcontentlist size", vidStationContentlist.size()+"");
				
				
				// An empty searchlist means the load has not finished, so no filtering happens
				// yet.
				if(searchlist.size()>0)
				{
					// A query that is empty after trimming is contained in every title, so it
					// matches every item. The content loops then add nothing, because every parent
					// id is already recorded.
					String target = editTextSearch.getText().toString().toLowerCase().trim();
					textlength = target.length();
					searchlistFilter.clear();
					
					// Ids of the parents already added, one list per type. The content loops check
					// them so that a parent enters the results at most once.
					ArrayList<String> noteidList = new ArrayList<String>();
					ArrayList<String> canvasidList = new ArrayList<String>();
					ArrayList<String> vidstationidList = new ArrayList<String>();
					
					//Assuming that in searchlist notetype text is equal to notetitle only.
					for (int j = 0; j < searchlist.size(); j++) {
						// Example: the query "trip" (length 4) against the title "Road Trip"
						// passes the length check and, lowercased, contains it. The item is added,
						// and because it is a note its id is recorded.
						if (textlength <= searchlist.get(j).getText().length()) {
							if (searchlist.get(j).getText().toLowerCase().contains(target)) {
								
								Log.d("MATCH 0", searchlist.get(j).getType()+" :- "+searchlist.get(j).getText());
								searchlistFilter.add(searchlist.get(j));
								
								if(searchlist.get(j).getType().equals(TYPE_NOTE)){
									noteidList.add(searchlist.get(j).getId());
								}
								else if(searchlist.get(j).getType().equals(TYPE_CANVAS)){
									canvasidList.add(searchlist.get(j).getId());
								}
								else if(searchlist.get(j).getType().equals(TYPE_VIDSTATION)){
									vidstationidList.add(searchlist.get(j).getId());
								}
							}
						}
						else{
							Log.e("word not match", searchlist.get(j).getText()+"");
						}
					}
					
					// Set when a note's description matched, so that row's caption is not tried as
					// well.
					boolean isAdded = false;
					
					//NO MATCHING OF ANY OTHER NOTES PRESENT WITH NOTEID ONLY DESC AND CAPTION ARE MATCHED 
					for(int i =0;i<listContentlist.size();i++){
						isAdded = false;
						
						String desc = listContentlist.get(i).getDesc().toLowerCase();
						String caption = listContentlist.get(i).getCaption().toLowerCase();
						
						String noteid = listContentlist.get(i).getParentId();
						
						// Example: note N1 is titled "Plans" and has two content rows, "beach day"
						// and "beach night". Typing "beach" misses N1 in the title pass. The first
						// row's desc matches, which adds N1 and its id, and the second row is
						// skipped here, so N1 appears once.
						if(noteidList.contains(noteid)){
							Log.e("MATCH", "note already in list");
							continue;
						}
						
						if (textlength <= desc.length()) {
							if (desc.contains(target)) {
								
								//Find note object from searchlist
								for (int k = 0; k < searchlist.size(); k++) {
									// Looks up the parent among the loaded notes by id; if no note
									// has that id, the row adds nothing.
									if(searchlist.get(k).getType().equals(TYPE_NOTE)){
										//Only the note id is compared here, not the text field of searchlist
										
										if(searchlist.get(k).getId().equals(noteid)){
											Log.d("MATCH NOTECONTENT DESC", "noteid:"+searchlist.get(k).getId()+" &TEXT:- "+desc);
											isAdded = true;
											noteidList.add(noteid);
											searchlistFilter.add(searchlist.get(k));
										}
										
									}
								}
								
							}
						}
						
						// The caption is tried only when the description found no parent.
						if(isAdded == false){
							
							if (textlength <= caption.length()) {
								if (caption.contains(target)) {
									
									//find note object from searchlist
									for (int k = 0; k < searchlist.size(); k++) {
										if(searchlist.get(k).getType().equals(TYPE_NOTE)){
											//No Comparison with text field as mentioned earlier...
											if(searchlist.get(k).getId().equals(noteid)){
												Log.d("MATCH NOTECONTENT CAPTION", "noteid:"+searchlist.get(k).getId()+" &TEXT:- "+caption);
												noteidList.add(noteid);
												searchlistFilter.add(searchlist.get(k));
											}
											
										}										
									}									
								}
							}
						}
					}
					
					//Canvas content
					for(int i =0;i<canvasContentlist.size();i++){
						
						// Canvas content is matched on image titles only. A hit adds the canvas
						// with that id once, the same way notes are added.
						String caption = canvasContentlist.get(i).getCaption().toLowerCase();
						String canvasid = canvasContentlist.get(i).getParentId();
						
						if(canvasidList.contains(canvasid)){
							Log.e("MATCH", "canvas already in list");
							continue;
						}
						
						if (textlength <= caption.length()) {
							if (caption.contains(target)) {
								
								//find canvas object from searchlist
								for (int k = 0; k < searchlist.size(); k++) {
									if(searchlist.get(k).getType().equals(TYPE_CANVAS)){
										//No Comparison with text field as mentioned earlier...
										if(searchlist.get(k).getId().equals(canvasid)){
											Log.d("MATCH CANVASCONTENT CAPTION", "canvasid:"+searchlist.get(k).getId()+" &TEXT:- "+caption);
											canvasidList.add(canvasid);
											searchlistFilter.add(searchlist.get(k));
										}
										
									}										
								}									
							}
						}						
					}
					
					//Vidstation content
					for(int i =0;i<vidStationContentlist.size();i++){
						
						// Same matching over video titles, adding the vidstation with the parent
						// id.
						String caption = vidStationContentlist.get(i).getCaption().toLowerCase();
						String vidstationid = vidStationContentlist.get(i).getParentId();
						
						if(vidstationidList.contains(vidstationid)){
							Log.e("MATCH", "vidstation already in list");
							continue;
						}
						
						if (textlength <= caption.length()) {
							if (caption.contains(target)) {
								
								//find vidstation object from searchlist
								for (int k = 0; k < searchlist.size(); k++) {
									if(searchlist.get(k).getType().equals(TYPE_VIDSTATION)){
										//No Comparison with text field as mentioned earlier...
										if(searchlist.get(k).getId().equals(vidstationid)){
											Log.d("MATCH VIDSTATIONCONTENT CAPTION", "vidstationid:"+searchlist.get(k).getId()+" &TEXT:- "+caption);
											vidstationidList.add(vidstationid);
											searchlistFilter.add(searchlist.get(k));
										}
										
									}										
								}									
							}
						}						
					}
										
					Log.d("seach filter size size", searchlistFilter.size()+"");
					
					// Regroups the results by type and rebuilds the adapter; an empty result gives
					// an empty grid.
					AppendList(searchlistFilter);
				
				}
			}catch(Exception e){e.printStackTrace();}
			}
				
		});
		
	}
	
	/**
	 * Regroups the matches through sortList, then gives a new SearchLazy the list and the four
	 * group sizes in the same lyfelet, note, canvas, vidstation order as the list. sortList must
	 * run first, because it replaces the four filter lists that the sizes are read from.
	 */
	private void AppendList(ArrayList<SearchGetSet> proList)
    {
		ArrayList<Integer> integers;
		proList = sortList(proList);
		integers = new ArrayList<Integer>();
		integers.add(booklistFilter.size());
		integers.add(notelistFilter.size());
		integers.add(canvaslistFilter.size());
		integers.add(vidstationlistFilter.size());
        lazy=new SearchLazy(activity,proList,integers);
     
	    gridView.setAdapter(lazy);
	    lazy.notifyDataSetChanged();
    }
	
	
	/**
	 * Stable regroup: items keep their relative order within a type, and the types follow lyfelet,
	 * note, canvas, vidstation. Example: [note A, lyfelet B, canvas C, note D] becomes [B, A, D,
	 * C] with group sizes 1, 2, 1, 0. Items with any other type are dropped.
	 */
	private ArrayList<SearchGetSet> sortList(ArrayList<SearchGetSet> list){
		
		booklistFilter = new ArrayList<SearchGetSet>();
		notelistFilter = new ArrayList<SearchGetSet>();
		canvaslistFilter = new ArrayList<SearchGetSet>();
		vidstationlistFilter = new ArrayList<SearchGetSet>();
		
		//Seperate all four objects
		for(int i = 0; i<list.size(); i++){
			if(list.get(i).getType().equals(TYPE_LYFELET)){
				booklistFilter.add(list.get(i));
			}
			else if(list.get(i).getType().equals(TYPE_NOTE)){
				notelistFilter.add(list.get(i));
			}
			else if(list.get(i).getType().equals(TYPE_CANVAS)){
				canvaslistFilter.add(list.get(i));
			}
			else if(list.get(i).getType().equals(TYPE_VIDSTATION)){
				vidstationlistFilter.add(list.get(i));
			}
			
		}
		
		ArrayList<SearchGetSet> list1 = new ArrayList<SearchGetSet>();
		
		for(int i=0;i<booklistFilter.size();i++){
			list1.add(booklistFilter.get(i));
		}
		
		for(int i=0;i<notelistFilter.size();i++){
			list1.add(notelistFilter.get(i));
		}
		
		for(int i=0;i<canvaslistFilter.size();i++){
			list1.add(canvaslistFilter.get(i));
		}
		
		for(int i=0;i<vidstationlistFilter.size();i++){
			list1.add(vidstationlistFilter.get(i));
		}
		
		return list1;
	}
	
	/**
	 * Loads every searchable item on the thread pool and shows them when done. The phases append
	 * lyfelets, then notes, then canvases, then vidstations, so the loaded list is already grouped
	 * as sortList would group it.
	 */
	private void asynctaskGetAllBookFromDB() {
		new AsyncTask<Void, Void, Void>() {
			// The load fills its own list off the UI thread. It is appended in onPostExecute to
			// the list created by the onCreate that started this task.
			private final ArrayList<SearchGetSet> ownerList = SearchActivity.searchlist;
			private final ArrayList<SearchGetSet> searchlist = new ArrayList<SearchGetSet>();
	        @Override
			protected void onPreExecute() {
	        	Log.e("START TIMEeee", Calendar.getInstance().getTimeInMillis() + "");
				
	        	super.onPreExecute();
			}
	        @Override
	        protected Void doInBackground(Void... params) {
	            try {
	            	
	            	// Any exception stops the load at that point. The finally block closes the
	            	// database, and onPostExecute still shows whatever was loaded before the
	            	// failure.
	            	db=dbHandler.getReadableDatabase();
	        		
	        		// Lyfelets are limited to the session user's id and to rows not marked
	        		// deleted; IsDeleted is compared as the text 'false'.
	        		String selectQuery_Book = "SELECT BookId, Name, IsShared, CreatedDatetime FROM BookInformation WHERE " +
	        				"UserId = ? " +
	        						"AND IsDeleted = 'false'";
	        		Cursor cursor_Book = db.rawQuery(selectQuery_Book, new String[]{String.valueOf(sessionManager.getUserId())});
	        		
	        		if (cursor_Book.moveToFirst()) {
	    				do {
	    					SearchGetSet allbookgetset = new SearchGetSet();
	    					
	    					String bookid = cursor_Book.getString(cursor_Book.getColumnIndex("BookId"));
	    					allbookgetset.setId(bookid);
	    					
	    					allbookgetset.setText(cursor_Book.getString(cursor_Book.getColumnIndex("Name")));
	    					allbookgetset.setType(TYPE_LYFELET);
	    					
	    					String shared = cursor_Book.getString(cursor_Book .getColumnIndex("IsShared"));
	    					// A null or empty IsShared counts as not shared; only the exact text
	    					// "true" sets shared.
	    					if (shared == null || shared.length() == 0)
	    						shared = "false";
	    					allbookgetset.setShared(shared.equals("true") ? true : false);
	    					
	    					long createdtime = cursor_Book.getLong(cursor_Book.getColumnIndex("CreatedDatetime"));
	    					allbookgetset.setCreatedTime(createdtime);

	    					searchlist.add(allbookgetset);

	    				} while (cursor_Book.moveToNext());
	    			}
	        		cursor_Book.close();
	        		
	        		//fetch note logic
	        		for(int i=0;i<searchlist.size();i++){
	        			
	        			// The loop bound is read on each pass, so notes appended below are also
	        			// visited, but this type check skips them; only lyfelets query for notes.
	        			if(searchlist.get(i).getType().equals(TYPE_LYFELET)){
	        				String bookid= searchlist.get(i).getId();
	        				
	        				String selectQueryNote = "SELECT NoteId, BookId, Name, CreatedDatetime FROM NoteInformation WHERE"
        			        			+" IsDeleted = 'false' AND BookId=?";
	        				Cursor cursor_Note = db.rawQuery(selectQueryNote, new String[]{String.valueOf(bookid)});
	        				
	    					if (cursor_Note.moveToFirst()) {
	    						do {
	    							SearchGetSet allnotegetset = new SearchGetSet();
	    							
	    							String noteid = cursor_Note.getString(cursor_Note.getColumnIndex("NoteId"));
	    							allnotegetset.setId(noteid);
	    							
	    							String parentid = cursor_Note.getString(cursor_Note.getColumnIndex("BookId"));
	    							allnotegetset.setParentId(parentid);	    							
	    							
	    							allnotegetset.setText(cursor_Note.getString(cursor_Note.getColumnIndex("Name")));
	    							allnotegetset.setType(TYPE_NOTE);
	    							
	    							long createdtime = cursor_Note.getLong(cursor_Note.getColumnIndex("CreatedDatetime"));
	    							allnotegetset.setCreatedTime(createdtime);

	    							searchlist.add(allnotegetset);

	    						} while (cursor_Note.moveToNext());
	    					}
	    					cursor_Note.close();
	        			}
	        		}
	        		
	        		//fetch content notes.
	        		for(int i=0;i<searchlist.size();i++){
	        			
	        			// Each loaded note's content rows become ListContent entries keyed by
	        			// NoteId. A null Desc or Title becomes the empty string so that the filter
	        			// can lowercase it.
	        			if(searchlist.get(i).getType().equals(TYPE_NOTE)){
	        				String noteid= searchlist.get(i).getId();
	        				
	        				String selectQueryNote = "SELECT Desc, Title, NoteId FROM NoteContent WHERE"
	        						+" IsDeleted = 'false' AND NoteId=?";
	        				Cursor cursor_Note = db.rawQuery(selectQueryNote, new String[]{String.valueOf(noteid)});
	        				
	    					if (cursor_Note.moveToFirst()) {
	    						
			         	    		do{
			         	    			
			         	    			ListContent notecontent = new ListContent();
			         	    			
			         	    			String desc = cursor_Note.getString(cursor_Note.getColumnIndex("Desc"));
			         	    			
			         	    			String title = cursor_Note.getString(cursor_Note.getColumnIndex("Title"));
			         	    			
			         	    	    	if(desc == null){
			         	    	    		desc ="";
			         	    	    	}
			         	    	    	
			         	    			if(title == null){
			         	    				title ="";
			         	    			}
			         	    			
			         	    			String noteid1 = cursor_Note.getString(cursor_Note.getColumnIndex("NoteId"));
			         	    			notecontent.setParentId(noteid1);
			         	    			
			         	    			notecontent.setDesc(desc);
			         	    			notecontent.setCaption(title);
			         	       	    				
			         	    			listContentlist.add(notecontent);
			         	    			
			         	    		}while (cursor_Note.moveToNext());			         	    		
	    					}
	    					cursor_Note.close();					
	        			}
	        		}	        		

	        		// Canvases with Permission '3' become canvas items here; the second query
	        		// below turns those with '2' into vidstation items. Both queries are limited
	        		// to the user id.
	        		String selectQueryCanvas = "SELECT CanvasId, CanvasTitle, IsShared, CreatedDatetime FROM Canvases WHERE " +
	        				"IsDeleted = 'false' AND UserId = ? AND Permission = '3'";
    				Cursor cursor_Canvas = db.rawQuery(selectQueryCanvas, new String[]{String.valueOf(sessionManager.getUserId())});
    				if (cursor_Canvas.moveToFirst()) {
    					do {
    						SearchGetSet allcanvasgetset = new SearchGetSet();
	    					String canvasid = cursor_Canvas.getString(cursor_Canvas.getColumnIndex("CanvasId"));
	    					allcanvasgetset.setId(canvasid);		    					
	    					
	    					allcanvasgetset.setText(cursor_Canvas.getString(cursor_Canvas.getColumnIndex("CanvasTitle")));
	    					allcanvasgetset.setType(TYPE_CANVAS);
	    					
	    					String shared = cursor_Canvas.getString(cursor_Canvas .getColumnIndex("IsShared"));
	    					if (shared == null || shared.length() == 0)
	    						shared = "false";
	    					allcanvasgetset.setShared(shared.equals("true") ? true : false);
	    					
	    					long createdtime = cursor_Canvas.getLong(cursor_Canvas.getColumnIndex("CreatedDatetime"));
	    					allcanvasgetset.setCreatedTime(createdtime);
	    					
	    					searchlist.add(allcanvasgetset);
    					}while (cursor_Canvas.moveToNext());
    					
    				}
    				cursor_Canvas.close();
    				
    				//Canvas images logic
    				for(int i=0;i<searchlist.size();i++){
	        			
	        			// Each canvas contributes the titles of its non-deleted image files as
	        			// caption rows; a null title is stored as empty.
	        			if(searchlist.get(i).getType().equals(TYPE_CANVAS)){
	        				String canvasid= searchlist.get(i).getId();
	        				
	        				String selectQueryImages = "SELECT Title, CanvasId FROM CanvasFiles WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = ?";
	        				
	        				Cursor cursor_canvasImage = db.rawQuery(selectQueryImages, new String[]{String.valueOf(canvasid)});
		         	    	if(cursor_canvasImage.moveToFirst())
		         	    	{
		         	    		do{ListContent canvasContent = new ListContent();
		         	    		
		         	    		String title = cursor_canvasImage.getString(cursor_canvasImage.getColumnIndex("Title"));
		         	    		if(title == null){title = "";}
		         	    		
		         	    		String canvasidimage = cursor_canvasImage.getString(cursor_canvasImage.getColumnIndex("CanvasId"));
		         	    		canvasContent.setParentId(canvasidimage);
		         	    		
		         	    		canvasContent.setCaption(title);
		         	    		canvasContentlist.add(canvasContent);}
		         	    		while(cursor_canvasImage.moveToNext());
		         	    	}
		         	    	cursor_canvasImage.close();
	        				
	        				
	        			}
	        		}
    				
			        // Reuses the canvas variables for the second query; these rows become
			        // vidstation items.
			        selectQueryCanvas = "SELECT CanvasId, CanvasTitle, IsShared, CreatedDatetime FROM Canvases WHERE " +
			    				"IsDeleted = 'false' AND UserId = ? AND Permission = '2'";
				    cursor_Canvas = db.rawQuery(selectQueryCanvas, new String[]{String.valueOf(sessionManager.getUserId())});
					if (cursor_Canvas.moveToFirst()) {
						do {
							SearchGetSet allvidstationgetset = new SearchGetSet();
		    					String canvasid = cursor_Canvas.getString(cursor_Canvas.getColumnIndex("CanvasId"));
		    					allvidstationgetset.setId(canvasid);		    					
		    					
		    					allvidstationgetset.setText(cursor_Canvas.getString(cursor_Canvas.getColumnIndex("CanvasTitle")));
		    					allvidstationgetset.setType(TYPE_VIDSTATION);
		    					
		    					String shared = cursor_Canvas.getString(cursor_Canvas .getColumnIndex("IsShared"));
		    					if (shared == null || shared.length() == 0)
		    						shared = "false";
		    					allvidstationgetset.setShared(shared.equals("true") ? true : false);
		    					
		    					long createdtime = cursor_Canvas.getLong(cursor_Canvas.getColumnIndex("CreatedDatetime"));
		    					allvidstationgetset.setCreatedTime(createdtime);
		    					
		    					searchlist.add(allvidstationgetset);
						}while (cursor_Canvas.moveToNext());
						
					}
					cursor_Canvas.close();
					//Vidstation videos logic
    				for(int i=0;i<searchlist.size();i++){
	        			
	        			// Same as the image pass, but over video files, filling the vidstation
	        			// content list.
	        			if(searchlist.get(i).getType().equals(TYPE_VIDSTATION)){
	        				String canvasid= searchlist.get(i).getId();
	        				
	        				String selectQueryImages = "SELECT Title, CanvasId FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = ?";
	        				
	        				Cursor cursor_canvasImage = db.rawQuery(selectQueryImages, new String[]{String.valueOf(canvasid)});
		         	    	if(cursor_canvasImage.moveToFirst())
		         	    	{
		         	    		do{ListContent canvasContent = new ListContent();
		         	    		
		         	    		String title = cursor_canvasImage.getString(cursor_canvasImage.getColumnIndex("Title"));
		         	    		if(title == null){title = "";}
		         	    		
		         	    		String canvasidimage = cursor_canvasImage.getString(cursor_canvasImage.getColumnIndex("CanvasId"));
		         	    		canvasContent.setParentId(canvasidimage);
		         	    		
		         	    		canvasContent.setCaption(title);
		         	    		vidStationContentlist.add(canvasContent);}
		         	    		while(cursor_canvasImage.moveToNext());
		         	    	}
		         	    	cursor_canvasImage.close();		
	        			}
    				}
	        		
	            }catch (Exception e) {e.printStackTrace();} finally {
	                // Closes the database whether or not a query failed.
	                if (db != null && db.isOpen()) {
	                    db.close();
	                }
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            
	            Log.e("STOP TIMEeee", Calendar.getInstance().getTimeInMillis() + "");
	            // Hands the loaded items to the list captured at start, which the filter reads on
	            // the UI thread.
	            ownerList.addAll(searchlist);
	            
	            try {
	            	// Sorts the loaded items into the four groups, appending to the lists onCreate
	            	// made.
	            	for(int i=0; i<searchlist.size(); i++){
	            		if(searchlist.get(i).getType().equals(TYPE_LYFELET)){
	    					booklistFilter.add(searchlist.get(i));
	    				}
	    				else if(searchlist.get(i).getType().equals(TYPE_NOTE)){
	    					notelistFilter.add(searchlist.get(i));
	    				}
	    				else if(searchlist.get(i).getType().equals(TYPE_CANVAS)){
	    					canvaslistFilter.add(searchlist.get(i));
	    				}
	    				else if(searchlist.get(i).getType().equals(TYPE_VIDSTATION)){
	    					vidstationlistFilter.add(searchlist.get(i));
	    				}
	            	}
				} catch (Exception e) {e.printStackTrace();}
				
	            try {
	            	
	            	List<Integer> integers;
    	    		integers = new ArrayList<Integer>();
    	    		integers.add(booklistFilter.size());
    	    		integers.add(notelistFilter.size());
    	    		integers.add(canvaslistFilter.size());
    	    		integers.add(vidstationlistFilter.size());
	            	
					// Before any typing, the results are every loaded item in load order, which is
					// already grouped by type.
					for(int i=0;i<searchlist.size();i++){
						
						searchlistFilter.add(searchlist.get(i));
					}

					// If building the adapter fails, a toast asks the user to try again.
					lazy = new SearchLazy(activity, searchlist,integers);
					gridView.setAdapter(lazy);
					
				} catch (Exception e) {
					Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
		 
	        }
	 
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
	}
	
	@Override
	protected void onPause() {
		
		// Clears the foreground flag that onCreate and onResume set.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager!=null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		try {
			// Analytics tracking and Facebook app events. Any failure is printed and ignored so
			// the activity still starts; onStop pairs with these calls.
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Search From Lyfebucket");
		} catch (Exception e) {e.printStackTrace();}
	}
	 
	@Override
	public void onStop() {
	   super.onStop();
	   
	   try {
		   EasyTracker.getInstance(this).activityStop(this);
		   AppEventsLogger.deactivateApp(this);
	   } catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
		{
		// Back opens the dashboard and finishes this activity, then still returns the base class's
		// result.
		if(keyCode== KeyEvent.KEYCODE_BACK)
		{
				Intent intent =new Intent(activity, DashboardActivity.class);		        
				startActivity(intent);
		        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
		        finish();
		}
		return super.onKeyDown(keyCode, event);
		}

}
