/*
 * Defines the app's local SQLite schema in the file lyfebucket.db and a SQLiteOpenHelper that
 * builds it. The public constants hold every table and column name, and onCreate joins them into
 * CREATE TABLE statements, so renaming a constant changes both the schema and any query built from
 * that constant. Opening the database through this helper runs onCreate on a file with no schema
 * yet. Raising dbversion sends an existing file through onUpgrade, which simply runs onCreate
 * again.
 */
package com.elvolor.lyfebucket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.PopupMenu;

/**
 * Holds no connection or state of its own. SQLiteOpenHelper opens the file lazily on the first
 * getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade at that point.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{

	/**
	 * Stored in the database file on first creation. Raising it, for example from 1 to 2, makes
	 * the helper call onUpgrade on the next open. Lowering it below the stored value makes
	 * SQLiteOpenHelper call onDowngrade, whose default implementation throws.
	 */
	public static final int dbversion=1;
    /**
     * A bare file name, so SQLiteOpenHelper places it in the app's own database directory given by
     * the Context.
     */
    public static final String DB_NAME="lyfebucket.db";
    /**
     * Table names are concatenated unquoted into SQL, so each must stay a plain identifier without
     * spaces or reserved words.
     */
    public static final String TABLE_USER = "UserInformation";
    public static final String TABLE_BOOK = "BookInformation";
    public static final String TABLE_BUCKETLIST = "BucketList";
    public static final String TABLE_NOTE = "NoteInformation";
    public static final String TABLE_NOTE_CONTENT = "NoteContent";
    public static final String TABLE_MYFRIENDS = "MyFriends";
    public static final String TABLE_CANVAS = "Canvases";
    public static final String TABLE_CANVAS_FILES = "CanvasFiles";
    public static final String TABLE_NOTIFICATION = "Notification";
    public static final String TABLE_GROUPS = "Groups";
    public static final String TABLE_DOWNLOADS = "Download";


    // Field Name of User Information Table
    public static final String USER_ID = "UserId";
    public static final String USER_NAME = "UserName";
    public static final String USER_PROFILE_PICTURE = "UserProfilePicture";
    public static final String USER_ISSYNC = "IsSync";
    public static final String USER_CREATED_DATETIME = "CreatedDatetime";
    public static final String USER_UPDATED_DATETIME = "LastUpdatedDatetime";
    public static final String USER_FILEUPDATE_DATE = "ContentUpdatedTime";

    // Field Name of Book Information Table
    public static final String BOOK_ID = "BookId";
    public static final String BOOK_NAME = "Name";
    public static final String BOOK_DESC = "Desc";
    public static final String BOOK_CREATED_DATETIME = "CreatedDatetime";
    public static final String BOOK_UPDATED_DATETIME = "LastUpdatedDatetime";
    public static final String BOOK_ISDELETED = "IsDeleted";
    public static final String BOOK_ISSHARED = "IsShared";
    public static final String BOOK_ISEDIT = "IsEdit";
    public static final String BOOK_OWNERNAME = "OwnerName";
    public static final String BOOK_ISSYNC = "IsSync";
    public static final String BOOK_COVER_IMAGE = "BookCoverImage";
    public static final String BOOK_FILEUPDATE_DATE = "ContentUpdatedTime";
    /**
     * Same value as USER_ID, BUCKET_UID, CANVAS_UID and NOTIFICATION_UID, so all these tables
     * expose a column literally named UserId.
     */
    public static final String BOOK_UID="UserId";
    public static final String BOOK_FIELDONE = "FieldOne";

    // Field Name of Bucket List Table
    public static final String BUCKET_ID = "BucketId";
    public static final String BUCKET_NAME = "Name";
    public static final String BUCKET_ADD_LYFELET = "AddLyfelet";
    public static final String BUCKET_DESC = "Desc";
    public static final String BUCKET_CREATED_DATETIME = "CreatedDatetime";
    public static final String BUCKET_COMPLETED_DATETIME = "CompletedDatetime";
    public static final String BUCKET_UPDATED_DATETIME = "LastUpdatedDatetime";
    public static final String BUCKET_ISDELETED = "IsDeleted";
    public static final String BUCKET_ISDONE = "IsDone";
    public static final String BUCKET_ISSHARED = "IsShared";
    public static final String BUCKET_OWNERNAME = "OwnerName";
    public static final String BUCKET_ISSYNC = "IsSync";
    public static final String BUCKET_FILEUPDATE_DATE = "ContentUpdatedTime";
    public static final String BUCKET_COVER_IMAGE = "BucketCoverImage";
    public static final String BUCKET_UID="UserId";
    public static final String BUCKET_FIELDONE = "FieldOne";
    public static final String BUCKET_FIELDTWO = "FieldTwo";

    // Field Name of Notes Table
    public static final String NOTE_ID = "NoteId";
    /**
     * Its value "BookId" equals BOOK_ID. That is what lets the notes table's FOREIGN KEY clause
     * name this constant for the referenced column in BookInformation. NoteContent also uses it,
     * so it has a BookId column too.
     */
    public static final String NOTE_BOOK_ID = "BookId";
    public static final String NOTE_CREATED_DATETIME = "CreatedDatetime";
    public static final String NOTE_UPDATED_DATETIME = "LastUpdatedDatetime";
    /**
     * Shared by three statements: NoteInformation, NoteContent and CanvasFiles each get an OwnerId
     * column from this one constant.
     */
    public static final String OWNER_ID = "OwnerId";
    public static final String NOTE_NAME = "Name";
    public static final String NOTE_DESC = "Desc";
    public static final String NOTE_ISSHARED = "IsShared";
    public static final String NOTE_ISDELETED = "IsDeleted";
    public static final String NOTE_ISEDIT = "IsEdit";
    public static final String NOTE_OWNERNAME = "OwnerName";
    public static final String NOTE_ISSYNC = "IsSync";
    public static final String NOTE_FILEUPDATE_DATE = "ContentUpdatedTime";
    public static final String NOTE_COVER_IMAGE = "NoteCoverImage";
    public static final String NOTE_LOCATION = "Location";

    // Field Name of Notes_Content Table
    public static final String NOTE_CONTENT_ID = "NoteContentId";
    public static final String NOTE_CONTENT_BOOKID = "BookId";
    public static final String NOTE_CONTENT_FILENAME = "Filename";
    public static final String NOTE_CONTENT_CREATED_DATETIME = "CreatedDatetime";
    public static final String NOTE_CONTENT_UPDATED_DATETIME = "LastUpdatedDatetime";
    public static final String NOTE_CONTENT_ISOWNERITEM = "IsOwnerItem";
    public static final String NOTE_CONTENT_ISSHARED = "IsShared";
    public static final String NOTE_CONTENT_ISDELETED = "IsDeleted";
    public static final String NOTE_CONTENT_GROUPID = "GroupId";
	public static final String NOTE_CONTENT_ISSYNC = "IsSync";
	public static final String NOTE_CONTENT_FILETYPE = "Filetype";
	public static final String NOTE_CONTENT_FILEUPDATE_DATE = "ContentUpdatedTime";
	/**
	 * Holds "NoteId", the same string as NOTE_ID, so the NoteContent foreign key can reference
	 * NoteInformation by this constant.
	 */
	public static final String NOTE_CONTENT_NOTEID = "NoteId";
	public static final String NOTE_CONTENT_TITLE = "Title";
	public static final String NOTE_CONTENT_DESC = "Desc";
	/**
	 * Also used for the FieldOne column of NoteInformation, not only NoteContent; the value is the
	 * same "FieldOne" either way.
	 */
	public static final String NOTE_CONTENT_FIELDONE = "FieldOne";

    // Field Name of MyFriends Table
    public static final String MYFRIEND_ID = "MyFriendId";
    public static final String MYFRIEND_NAME = "FriendName";
    public static final String MYFRIEND_PROFILE_PICTURE = "ProfilePicture";
    public static final String MYFRIEND_TAGGEDBOOKID = "TaggedBookId";
    public static final String MYFRIEND_TAGGEDNOTEID = "TaggedNoteId";
    /**
     * The constant name says CANVASID, but the stored column is TaggedCanvasId, and SQL must use
     * that column name.
     */
    public static final String MYFRIEND_CANVASID = "TaggedCanvasId"; 
    public static final String MYFRIEND_PHOTOID = "TaggedPhotoId";
    
    // Field Names for Canvas Table
    public static final String CANVAS_ID = "CanvasId";
	public static final String CANVAS_UID = "UserId";
	public static final String CANVAS_ISSYNC = "IsSync";
	public static final String CANVAS_TITLE = "CanvasTitle";
	public static final String CANVAS_COVER_IMAGE = "CanvasCoverImage";
	public static final String CANVAS_ISDELETED = "IsDeleted";
	public static final String CANVAS_ISSHARED = "IsShared";
	public static final String CANVAS_ISEDIT = "IsEdit";
	public static final String CANVAS_OWNERNAME = "OwnerName";
	public static final String CANVAS_CREATED_DATETIME = "CreatedDatetime";
	public static final String CANVAS_UPDATED_DATETIME = "LastUpdatedDatetime";
	public static final String CANVAS_PERMISSION = "Permission";
	
	// Field Names for Canvas Files Table
		public static final String CANVAS_FILE_ID = "CanvasFileId";
		public static final String CANVAS_FILE_CANVASID = "CanvasId";			// From CANVAS TABLE
		public static final String CANVAS_FILE_NAME = "FileName";
		public static final String CANVAS_FILE_TYPE = "FileType";
		public static final String CANVAS_FILE_TITLE = "Title";
		public static final String CANVAS_FILE_ISSHARED = "IsShared";
		public static final String CANVAS_FILE_PERMISSION = "Permission";
		public static final String CANVAS_FILE_ISDELETED = "IsDeleted";
		public static final String CANVAS_FILE_CREATED_DATETIME = "CreatedDatetime";
		public static final String CANVAS_FILE_UPDATED_DATETIME = "LastUpdatedDatetime";
		public static final String CANVAS_FILE_FILEUPDATE_DATE = "ContentUpdatedTime";
		public static final String CANVAS_FILE_ISSYNC = "IsSync";
		public static final String CANVAS_FILE_FIELDONE = "FieldOne";
		
		// Field Names for Notification Table
		public static final String NOTIFICATION_ID = "NotifId";
		public static final String NOTIFICATION_TEXT = "Text";
		public static final String NOTIFICATION_LOGID = "LogId";
		public static final String NOTIFICATION_LOGTYPE = "LogType";
		public static final String NOTIFICATION_IS_ACTIVE = "IsActive";
		public static final String NOTIFICATION_IS_DELETED = "IsDeleted";
		public static final String NOTIFICATION_FLAG = "Flag";
		public static final String NOTIFICATION_COVERIMAGE = "CoverImage";
		/**
		 * Unlike the CreatedDatetime column in other tables, this column is named CreatedDate, so
		 * code written for the other tables cannot reuse the same column string here.
		 */
		public static final String NOTIFICATION_CREATE_DATE = "CreatedDate";
		public static final String NOTIFICATION_IS_READ = "IsRead";
		public static final String NOTIFICATION_UID = "UserId";
		public static final String NOTIFICATION_OWNER_PROFILEIMAGE = "OwnerImage";
		
		
		// Field Names for Groups Table
		public static final String GROUP_ID = "GroupId";
		public static final String GROUP_NAME = "Name";
		public static final String GROUP_DESC = "Desc";
		public static final String GROUP_IMAGE = "CoverImage";
		public static final String GROUP_ADMINID = "GroupAdminId";	
		public static final String GROUP_CREATEDATE = "CreatedDatetime";
		public static final String GROUP_UPDATEDATE = "LastUpdatedDatetime";
		/**
		 * A single TEXT value per group. Any list of member ids has to be packed into and unpacked
		 * from that one string by the code that reads and writes it.
		 */
		public static final String GROUP_MEMBERS = "GroupMemberIds";
		public static final String GROUP_FIELDONE = "FieldOne";

		// Field Names for Download Table
		public static final String DOWNLOAD_ID = "DownloadId";
		public static final String DOWNLOAD_TYPE = "Type";
		public static final String DOWNLOAD_STATUS = "Status";
		public static final String DOWNLOAD_CONTENT_ID = "ContentId";
		public static final String DOWNLOAD_FILENAME = "FileName";
		public static final String DOWNLOAD_FILEUPDATE_DATE = "ContentUpdatedTime";

		
	
	/**
	 * Only records the name and version; no file is opened or created until a database is first
	 * requested from the helper.
	 */
	public DatabaseHandler(Context context) {
		super(context, DB_NAME, null, dbversion);
	    }

	/**
	 * The listener argument is neither stored nor used, so this builds exactly the same helper as
	 * the one-argument constructor.
	 */
	public DatabaseHandler(PopupMenu.OnMenuItemClickListener onMenuItemClickListener, Context context) {
		super(context, DB_NAME, null, dbversion);
	}

	/**
	 * SQLiteOpenHelper calls this inside a transaction when the file has no schema yet. If any
	 * execSQL here throws, the whole creation rolls back, and it is tried again on the next open.
	 * onUpgrade also calls it, so every statement needs IF NOT EXISTS to run against tables that
	 * already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column in every table here has TEXT affinity and none is declared PRIMARY KEY.
		// Numbers stored in these columns therefore come back as strings (an inserted 1 reads as
		// "1"), and rows are keyed only by SQLite's implicit rowid.
		String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_USER + " ("
		        + USER_ID + " TEXT, " + USER_NAME + " TEXT, "+ USER_PROFILE_PICTURE+ " TEXT, "+USER_ISSYNC + " TEXT, " + USER_CREATED_DATETIME
		        + " TEXT, "+USER_UPDATED_DATETIME + " TEXT, "+USER_FILEUPDATE_DATE + " TEXT);";
		db.execSQL(CREATE_USER_TABLE);
		
		// FieldTwo is written as a literal here rather than through a constant, as it is in most
		// other tables below.
		String CREATE_BOOK_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_BOOK
		+ " ("+ BOOK_ID + " TEXT, " + BOOK_NAME + " TEXT, "+ BOOK_DESC+ " TEXT, "+BOOK_CREATED_DATETIME
		+" TEXT, "+BOOK_UPDATED_DATETIME+" TEXT, "+BOOK_ISDELETED+" TEXT, "+BOOK_ISSHARED+" TEXT, "
		+BOOK_ISEDIT+" TEXT, "+BOOK_OWNERNAME+" TEXT, "+BOOK_ISSYNC+" TEXT, "+BOOK_COVER_IMAGE+" TEXT, "+BOOK_FILEUPDATE_DATE+" TEXT, "+BOOK_UID+" TEXT, "
		+BOOK_FIELDONE+" TEXT, FieldTwo TEXT);";
		
		db.execSQL(CREATE_BOOK_TABLE);

		// The only table whose FieldTwo column comes from a constant (BUCKET_FIELDTWO). It also
		// carries a CompletedDatetime column alongside the IsDone flag.
		String CREATE_BUCKET_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_BUCKETLIST +" ("
		+BUCKET_ID+" TEXT, "+BUCKET_NAME+" TEXT, "+BUCKET_ADD_LYFELET+" TEXT, " 
		+BUCKET_DESC+" TEXT, "+BUCKET_CREATED_DATETIME+" TEXT, "+BUCKET_COMPLETED_DATETIME+" TEXT, "
		+BUCKET_UPDATED_DATETIME+" TEXT, "+BUCKET_ISDELETED+" TEXT, "+BUCKET_ISDONE+" TEXT, "
		+BUCKET_ISSHARED+" TEXT, "+BUCKET_OWNERNAME+" TEXT, "+BUCKET_ISSYNC+" TEXT, "+BUCKET_COVER_IMAGE + " TEXT, " +BUCKET_FILEUPDATE_DATE + " TEXT, "
		+BUCKET_UID+" TEXT, "+BUCKET_FIELDONE+" TEXT, "+BUCKET_FIELDTWO+" TEXT);";
		
		db.execSQL(CREATE_BUCKET_TABLE);

		// The FOREIGN KEY clause must come after all column definitions, which is why BookId is
		// placed last. SQLite enforces such constraints only on a connection where foreign key
		// support has been switched on.
		String CREATE_NOTE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NOTE 
		+" ("+NOTE_ID+" TEXT, "+OWNER_ID+" TEXT, "+NOTE_NAME+" TEXT, "
		+NOTE_DESC+" TEXT, "+ NOTE_LOCATION + " TEXT, " + NOTE_COVER_IMAGE + " TEXT, "+NOTE_CREATED_DATETIME+" TEXT, "	
		+NOTE_UPDATED_DATETIME + " TEXT, "+NOTE_ISDELETED+" TEXT, "+NOTE_ISSHARED+" TEXT, "
		+NOTE_ISEDIT+" TEXT, "+NOTE_OWNERNAME+" TEXT, "+NOTE_ISSYNC+" TEXT, "+NOTE_FILEUPDATE_DATE+" TEXT, "
		+NOTE_CONTENT_FIELDONE+" TEXT, FieldTwo TEXT, "+NOTE_BOOK_ID+" TEXT, FOREIGN KEY("+
		NOTE_BOOK_ID+ ") REFERENCES "+TABLE_BOOK+"("+NOTE_BOOK_ID+"));";

		db.execSQL(CREATE_NOTE_TABLE);
		
		// Links each content row to its note through NoteId. It also repeats BookId and OwnerId,
		// so a content row can be filtered by book or owner without joining NoteInformation.
		String CREATE_NOTE_CONTENT_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NOTE_CONTENT
		+" ("+NOTE_CONTENT_ID+" TEXT, "+OWNER_ID+" TEXT, "+
		NOTE_CONTENT_FILENAME+" TEXT, "+NOTE_CONTENT_FILETYPE+" TEXT, "+NOTE_CONTENT_TITLE+" TEXT, " +NOTE_CONTENT_DESC+" TEXT, " 
		+NOTE_CONTENT_ISSHARED+" TEXT, "+NOTE_CONTENT_ISOWNERITEM+" TEXT, "
		+NOTE_CONTENT_ISDELETED+" TEXT, "+NOTE_CONTENT_GROUPID+" TEXT, "
		+NOTE_CONTENT_CREATED_DATETIME+" TEXT, "+NOTE_CONTENT_UPDATED_DATETIME+" TEXT, "
		+NOTE_CONTENT_ISSYNC+" TEXT, "+NOTE_CONTENT_FILEUPDATE_DATE+" TEXT, "
		+NOTE_BOOK_ID+" TEXT, "+NOTE_CONTENT_FIELDONE+" TEXT, FieldTwo TEXT, "
		+NOTE_CONTENT_NOTEID+" TEXT, FOREIGN KEY("+NOTE_CONTENT_NOTEID+
		") REFERENCES "+TABLE_NOTE+"("+NOTE_CONTENT_NOTEID+"));";
		
		db.execSQL(CREATE_NOTE_CONTENT_TABLE);
		
		// Each tagged id is one TEXT column, so a friend row refers to at most one book, note,
		// canvas and photo at a time.
		String CREATE_MYFRIENDS_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_MYFRIENDS
        +" ("+MYFRIEND_ID+" TEXT, "+MYFRIEND_NAME+" TEXT, "+MYFRIEND_PROFILE_PICTURE+" TEXT, "
        +MYFRIEND_TAGGEDBOOKID+" TEXT, "+MYFRIEND_TAGGEDNOTEID+" TEXT, "+MYFRIEND_CANVASID+" TEXT, "
        +MYFRIEND_PHOTOID+" TEXT, FieldOne TEXT, FieldTwo TEXT);";
		
		db.execSQL(CREATE_MYFRIENDS_TABLE);
		
		// Has no ContentUpdatedTime column, unlike the book, bucket and note tables. A query
		// selecting that column from Canvases would fail.
		String CREATE_CANVAS_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_CANVAS+" ("+
		CANVAS_ID+" TEXT, "+CANVAS_UID+" TEXT, "+CANVAS_ISSYNC+" TEXT, "+CANVAS_TITLE+" TEXT, "+CANVAS_COVER_IMAGE+
		" TEXT, "+CANVAS_ISDELETED+" TEXT, "+CANVAS_ISSHARED+" TEXT, "+CANVAS_ISEDIT+" TEXT, "+
		CANVAS_OWNERNAME+" TEXT, "+CANVAS_CREATED_DATETIME+" TEXT, "+CANVAS_UPDATED_DATETIME+" TEXT, "+
		CANVAS_PERMISSION+" TEXT, FieldOne TEXT, FieldTwo TEXT);";
		
		db.execSQL(CREATE_CANVAS_TABLE);
		
		// Ties files to canvases only by the matching CanvasId value; unlike the note tables, no
		// FOREIGN KEY clause is declared.
		String CREATE_CANVAS_FILE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_CANVAS_FILES+" ("+
        CANVAS_FILE_ID+" TEXT, "+OWNER_ID+" TEXT, "+CANVAS_FILE_CANVASID+" TEXT, "+CANVAS_FILE_ISSYNC+
        " TEXT, "+CANVAS_FILE_NAME+" TEXT, "+CANVAS_FILE_TYPE+" TEXT, "+CANVAS_FILE_TITLE+" TEXT, "
        +CANVAS_FILE_ISDELETED+" TEXT, "+CANVAS_FILE_ISSHARED+" TEXT, "+CANVAS_FILE_CREATED_DATETIME+
        " TEXT, "+CANVAS_FILE_UPDATED_DATETIME+" TEXT, "+CANVAS_FILE_FILEUPDATE_DATE+" TEXT, "
        +CANVAS_FILE_PERMISSION+" TEXT, "+CANVAS_FILE_FIELDONE+" TEXT, FieldTwo TEXT);";
		
		
		db.execSQL(CREATE_CANVAS_FILE_TABLE);

		// UserId and OwnerImage are the last named columns before the two spare FieldOne and
		// FieldTwo columns.
		String CREATE_NOTIFICAITON_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NOTIFICATION +" ("+
                NOTIFICATION_ID+" TEXT, "+NOTIFICATION_TEXT+" TEXT, "+NOTIFICATION_LOGID
                +" TEXT, "+NOTIFICATION_LOGTYPE+" TEXT, "+NOTIFICATION_IS_ACTIVE+" TEXT, "
        		+NOTIFICATION_IS_DELETED+" TEXT, "+NOTIFICATION_FLAG+" TEXT, "+NOTIFICATION_COVERIMAGE +
                " TEXT, "+NOTIFICATION_CREATE_DATE+" TEXT, "+NOTIFICATION_IS_READ+" TEXT, "
        		+NOTIFICATION_UID+" TEXT, "+NOTIFICATION_OWNER_PROFILEIMAGE+" TEXT, "
        		+"FieldOne TEXT, FieldTwo TEXT);";
		
        db.execSQL(CREATE_NOTIFICAITON_TABLE);
        
		
		// Created after Notification and before Download. Since the statements are independent,
		// their order only matters for the two tables with a FOREIGN KEY clause, which come after
		// the tables they reference.
		String CREATE_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_GROUPS +" ("+
				GROUP_ID+" TEXT, "+GROUP_NAME+" TEXT, "+GROUP_DESC+" TEXT, "+
				GROUP_IMAGE +" TEXT, "+GROUP_ADMINID+" TEXT, "+GROUP_CREATEDATE+
				" TEXT, "+GROUP_UPDATEDATE+" TEXT, "+GROUP_MEMBERS+
				" TEXT, "+GROUP_FIELDONE+" TEXT, FieldTwo TEXT);";	
		
		db.execSQL(CREATE_GROUP_TABLE);
		
		// ContentId holds the id of whatever item a download belongs to. The Type column stores
		// which kind of item that is, as text.
		String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_DOWNLOADS+" ("+
				DOWNLOAD_ID+" TEXT, "+DOWNLOAD_TYPE+" TEXT, "+DOWNLOAD_STATUS+" TEXT, "+
				DOWNLOAD_CONTENT_ID+" TEXT, "+DOWNLOAD_FILENAME+" TEXT, " +DOWNLOAD_FILEUPDATE_DATE+" TEXT, " +
				"FieldOne TEXT, FieldTwo TEXT);";
		
		db.execSQL(CREATE_DOWNLOAD_TABLE);
		
		// The only table whose name is written as a literal rather than a constant. It has six
		// generic TEXT columns and no named fields.
		String DUMMY_TABLE = "CREATE TABLE IF NOT EXISTS DummyTable ("+
								"FieldOne TEXT, FieldTwo TEXT, "+
								"FieldThree TEXT, FieldFour TEXT, "+
								"FieldFive TEXT, FieldSix TEXT);";
		
		db.execSQL(DUMMY_TABLE);
		

		}
	
	/**
	 * This runs the same statements as onCreate, which create only the tables the file does not
	 * already hold. Nothing is dropped or altered first.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Verbose-level log under the tag "Constants", visible only when verbose logging for that
		// tag is shown.
		Log.v("Constants", "Upgrading Database");
		// Rows in existing tables are untouched. A table that did not exist before appears after
		// the upgrade, but a column added to the statement of an existing table reaches only
		// freshly created files.
		onCreate(db);
	}


	
	
}
