/*
 * Defines the SQLite schema for a local store of news items, health articles, alarms, step data,
 * contacts, traffic counters, shortcut apps and file upload records, and opens it through
 * SQLiteOpenHelper. The nested interfaces hold the table and column names, which feed both the
 * CREATE statements and the DROP statements, so renaming a constant changes the stored schema.
 * getInstance keeps one shared helper in a static field, and the memCode overload replaces it with
 * a helper bound to a per-code database file. onCreate builds all nine tables in one transaction,
 * and onUpgrade drops them all and then calls onCreate again.
 */
package com.ixvera.launchersub.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ixvera.launchersub.util.LogUtil;

public class LocalDbHelper extends SQLiteOpenHelper {
	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private static final String TAG = "QinQinDbHelper";

	/**
	 * Each constant here is used by exactly one createTable method and by one DROP statement in
	 * onUpgrade.
	 */
	public interface Tables {
		public static final String NEWS_TB = "news_tb";
		public static final String HEALTH_ARTICLE = "health_article";
		public static final String ALARM = "alarm";
		public static final String WALK = "walk";
		public static final String QUICK_CONTACT = "quick_contact";
		public static final String COMMON_CONTCT = "common_contact";
		public static final String TRAFFIC = "traffic";
		public static final String QUICK_APP = "quick_app";
		public static final String FILE_RECORD = "file_record";
	}
	/**
	 * The _ID inherited from BaseColumns ("_id") becomes the autoincrement primary key of news_tb.
	 */
	public interface NewsColumns extends BaseColumns{
		public static final String NEWS_ID ="news_id";
		public static final String TITLE ="title";
		public static final String LINK ="link";
		public static final String AUTHOR ="author";
		public static final String PUB_DATE ="pub_date";
		public static final String DESCRIPTION ="description";
		public static final String TIME ="time";
		/**
		 * Both flags are declared with DEFAULT 0, so an insert that leaves them out stores 0.
		 */
		public static final String UN_READ = "un_read";
		public static final String UN_VOICE = "un_voice";
	}
	public interface HealthArticleColumns extends BaseColumns{
		public static final String ARTICLE_ID="article_id";
		public static final String ARTICLE_TYPE="article_type";
		public static final String ARTICLE_TITLE="article_title";
		public static final String ARTICLE_CONTENT="article_content";
		public static final String AUTHOR="author";
		public static final String PUSH_DATE="push_date";
		public static final String IS_FESTIVAL="is_festival";
		public static final String IS_READ="is_read";
		public static final String IS_VOICE="is_voice";
	}
	public interface AlarmColumns extends BaseColumns{
		public static final String DAYS="days";
		public static final String TYPE="type";
		public static final String DETAIL="detail";
		public static final String DESC="desc";
		public static final String REMAIN="remain";
		public static final String NAME="a_name";
		/**
		 * The alarm table's name column is stored as "a_name", not "name".
		 */
		public static final String CREATEDATE="createDate";
		public static final String ALMAN_TYPE="alman_type";
		public static final String NEXT_TIME="next_time";
		public static final String NEXT_TIME_DF="next_time_df";
		
	}
	/**
	 * These columns make up the walk table: STEP is an INTEGER and the six DATA columns are TEXT.
	 */
	public interface WalkColums extends BaseColumns{
		public static final String STEP="step";
		public static final String DATA1="data1";
		public static final String DATA2="data2";
		public static final String DATA3="data3";
		public static final String DATA4="data4";
		public static final String DATA5="data5";
		public static final String DATA6="data6";
	}
	public interface QuickContactColums extends BaseColumns{
		public static final String CONTACTID="contact_id";
		public static final String PHOTOID="photo_id";
		public static final String CONTACT_NAME="contact_name";
		public static final String CONTACT_PHONE="contact_phone";
		public static final String MUNBER="munber";
	}
	public interface FileRecordColums extends BaseColumns{
		public static final String FILE_SRC_NAME="file_src_name";
		public static final String FILE_SPLIT_NAME="file_split_name";
		public static final String UPLOAD_STATE="upload_state";
		/**
		 * This constant hides the inherited BaseColumns._ID, so the file_record key column is
		 * created as "_ID"; SQLite matches column names without regard to case.
		 */
		public static final String _ID = "_ID";
	}
	/**
	 * Same columns as the quick contact table, plus two INTEGER starred flags.
	 */
	public interface CommonContactColums extends BaseColumns{
		public static final String CONTACTID="contact_id";
		public static final String PHOTOID="photo_id";
		public static final String CONTACT_NAME="contact_name";
		public static final String CONTACT_PHONE="contact_phone";
		public static final String MUNBER="munber";
		public static final String MANUAL_STARRED="manual_starred";
		public static final String AUTOMATIC_STARRED="automatic_starred";
	}
	public interface QuickAppColums extends BaseColumns{
		public static final String APP_ID="app_id";
		public static final String APP_NAME="app_name";
		public static final String APP_TITLE="app_title";
		public static final String APP_PACKAGE="app_package";
		public static final String APP_ICON="app_icon";
	}
	public interface WalkRecordColums extends BaseColumns{
		public static final String WALK_ID="walk_id";
		public static final String WALK="walk";
		public static final String SPEED="speed";
		public static final String DISTANCE="distance";
		public static final String WALKINGTIME="walkingtime";
		public static final String WEIGHTS="weights";
	}
	public interface TrafficColums extends BaseColumns{
		public static final String UP_WARD="up_ward";
		public static final String DOWN_WARD="down_ward";
		public static final String TOTAL_FLOW="total_flow";
		public static final String CURR_UP_WARD="curr_up_ward";
		public static final String CURR_DOWN_WARD="curr_down_ward";
		public static final String DATE="date";
		public static final String MONTH="month";
		public static final String TIMESTAMP="timestamp";
		public static final String IS_SHUTDOWN="is_shutdown";
	}
	/**
	 * Opening a database file made at a lower version makes SQLiteOpenHelper call onUpgrade, which
	 * drops every table and all rows in them.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Shared by both getInstance overloads; it holds whichever helper was stored last.
	 */
	private static LocalDbHelper sSingleton = null;

	/**
	 * File name used by the single-argument getInstance.
	 */
	private static final String DATABASE_NAME = "local_hx.db";
	
	/**
	 * Prefix and suffix that wrap memCode to form a per-code database file name.
	 */
	private static final String DATABASE_NAME_STR = "local_hx_";
	private static final String DATABASE_NAME_SUFFIX = ".db";
	
	/**
	 * Creates the helper only on the first call; synchronized, so concurrent first calls still
	 * create one. After that the context argument is ignored, and the stored helper is returned
	 * even if the memCode overload created it.
	 */
	public static synchronized LocalDbHelper getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new LocalDbHelper(context);
		}
		return sSingleton;
	}
	
	/**
	 * Always builds a new helper and overwrites sSingleton, so later single-argument calls return
	 * this per-code helper.
	 */
	public static synchronized LocalDbHelper getInstance(Context context, String memCode) {
		LogUtil.d(TAG, "new DatabaseHelper");
		sSingleton = new LocalDbHelper(context,memCode);
		return sSingleton;
	}

	/**
	 * Accepts null, so callers can close in a finally block even when a query returned no cursor.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	private LocalDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	private LocalDbHelper(Context context, String memCode) {
		// Example: memCode "A12" opens "local_hx_A12.db"; a null memCode gives "local_hx_null.db"
		// through string concatenation.
		super(context, DATABASE_NAME_STR+memCode+DATABASE_NAME_SUFFIX, null, DATABASE_VERSION);
		LogUtil.i(TAG, "init DatabaseHelper()  memCode : "+memCode);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All nine tables are created inside one transaction. setTransactionSuccessful is reached
		// only after the last create, so any failure leaves no partial schema. The exception is
		// rethrown, so opening the database fails instead of returning a database with tables
		// missing.
		try {
			db.beginTransaction();
			createTableNews(db);
			createTableAlarm(db);
			createTableHealthArticle(db);
			createTableQuickContact(db);
			createTableWalk(db);
			createTableCommonContact(db);
			createTableTraffic(db);
			createTableQuickApp(db);
			createTableFileRecord(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(TAG, "create table exception: " + e.toString());
			e.printStackTrace();
			// Checked exceptions are wrapped because onCreate cannot declare them.
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			throw new RuntimeException(e);
		} finally {
			// Runs on both paths; it commits only if setTransactionSuccessful was reached and
			// rolls back otherwise.
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table whatever oldVersion and newVersion are. Because the statements use IF
		// EXISTS, a table missing from the old schema causes no error.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWS_TB);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ALARM);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.HEALTH_ARTICLE);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.QUICK_CONTACT);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.WALK);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.COMMON_CONTCT);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TRAFFIC);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.QUICK_APP);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FILE_RECORD);
		// Rebuilds the current schema on the now-empty database, using the same transaction
		// handling as a fresh install.
		onCreate(db);
	}

	private void createTableQuickContact(SQLiteDatabase db) {
		StringBuilder ct = new StringBuilder();
		// IF NOT EXISTS makes the statement a no-op when the table is already present, so its
		// schema is not updated.
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.QUICK_CONTACT)
				.append("(").append(QuickContactColums._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(QuickContactColums.CONTACTID).append(" TEXT,")
				.append(QuickContactColums.PHOTOID).append(" TEXT,")
				.append(QuickContactColums.CONTACT_NAME).append(" TEXT,")
				.append(QuickContactColums.CONTACT_PHONE).append(" TEXT,")
				.append(QuickContactColums.MUNBER).append(" TEXT")
				.append(")");
		// The SQLException is printed and rethrown so onCreate rolls back the transaction.
		try {
			// Runs inside the transaction that onCreate began.
			db.execSQL(ct.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		
		LogUtil.d(TAG,"create quick_contact success");
	}

	private void createTableHealthArticle(SQLiteDatabase db) {
		StringBuilder ct = new StringBuilder();
		// ARTICLE_TYPE and the three IS_ flags are INTEGER columns; the rest are TEXT.
		ct.append("CREATE TABLE IF NOT EXISTS ")
				.append(Tables.HEALTH_ARTICLE).append("(")
				.append(HealthArticleColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(HealthArticleColumns.ARTICLE_ID).append(" TEXT,")
				.append(HealthArticleColumns.ARTICLE_TYPE).append(" INTEGER,")
				.append(HealthArticleColumns.ARTICLE_TITLE).append(" TEXT,")
				.append(HealthArticleColumns.ARTICLE_CONTENT).append(" TEXT,")
				.append(HealthArticleColumns.AUTHOR).append(" TEXT,")
				.append(HealthArticleColumns.PUSH_DATE).append(" TEXT,")
				.append(HealthArticleColumns.IS_FESTIVAL).append(" INTEGER,")
				.append(HealthArticleColumns.IS_READ).append(" INTEGER,")
				.append(HealthArticleColumns.IS_VOICE).append(" INTEGER").append(")");
		// Same handling as the quick contact table: the error is rethrown, and the transaction in
		// onCreate rolls back.
		try {
			db.execSQL(ct.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		
		LogUtil.d(TAG,"create health_article success");
	}

	/**
	 * Unlike the two methods above, this one has no try block, so an SQLException propagates
	 * directly to the catch in onCreate.
	 */
	private void createTableNews(SQLiteDatabase db) {
		StringBuilder ct = new StringBuilder();
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.NEWS_TB)
				.append("(").append(NewsColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(NewsColumns.NEWS_ID).append(" TEXT,")
				.append(NewsColumns.TITLE).append(" TEXT,")
				.append(NewsColumns.LINK).append(" TEXT,")
				.append(NewsColumns.AUTHOR).append(" TEXT,")
				.append(NewsColumns.PUB_DATE).append(" TEXT,")
				.append(NewsColumns.DESCRIPTION).append(" TEXT,")
				.append(NewsColumns.TIME).append(" TEXT,")
				.append(NewsColumns.UN_READ).append(" INTEGER DEFAULT 0,")
				.append(NewsColumns.UN_VOICE).append(" INTEGER DEFAULT 0").append(" )");
		// As with the two tables above, a failure here propagates to onCreate and rolls back the
		// whole transaction.
		db.execSQL(ct.toString());
		
		LogUtil.d(TAG,"create news_tb success");
	}
	
	/**
	 * Stores TYPE and ALMAN_TYPE as INTEGER and every other alarm field, including DAYS and
	 * NEXT_TIME, as TEXT.
	 */
	private void createTableAlarm(SQLiteDatabase db){
		StringBuilder ct = new StringBuilder();
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.ALARM)
		.append("(").append(AlarmColumns._ID)
		.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(AlarmColumns.DAYS).append(" TEXT,")
		.append(AlarmColumns.TYPE).append(" INTEGER,")
		.append(AlarmColumns.DETAIL).append(" TEXT,")
		.append(AlarmColumns.DESC).append(" TEXT,")
		.append(AlarmColumns.REMAIN).append(" TEXT,")
		.append(AlarmColumns.NAME).append(" TEXT,")
		.append(AlarmColumns.CREATEDATE).append(" TEXT,")
		.append(AlarmColumns.ALMAN_TYPE).append(" INTEGER,")
		.append(AlarmColumns.NEXT_TIME).append(" TEXT,")
		.append(AlarmColumns.NEXT_TIME_DF).append(" TEXT").append(" )");
		db.execSQL(ct.toString());
		
		LogUtil.d(TAG,"create alarm success");
	}
	private void createTableWalk(SQLiteDatabase db){
		StringBuilder ct = new StringBuilder();
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.WALK)
		.append("(").append(WalkColums._ID)
		.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(WalkColums.STEP).append(" INTEGER,")
		.append(WalkColums.DATA1).append(" TEXT,")
		.append(WalkColums.DATA2).append(" TEXT,")
		.append(WalkColums.DATA3).append(" TEXT,")
		.append(WalkColums.DATA4).append(" TEXT,")
		.append(WalkColums.DATA5).append(" TEXT,")
		.append(WalkColums.DATA6).append(" TEXT").append(")");
		db.execSQL(ct.toString());
		
		LogUtil.d(TAG,"create walk success");
	}
	/**
	 * An SQLException is not caught here; it reaches onCreate and rolls back the whole
	 * transaction.
	 */
	private void createTableCommonContact(SQLiteDatabase db){
		StringBuilder ct = new StringBuilder();
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.COMMON_CONTCT)
		.append("(").append(CommonContactColums._ID)
		.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(CommonContactColums.CONTACTID).append(" TEXT,")
		.append(CommonContactColums.PHOTOID).append(" TEXT,")
		.append(CommonContactColums.CONTACT_NAME).append(" TEXT,")
		.append(CommonContactColums.CONTACT_PHONE).append(" TEXT,")
		.append(CommonContactColums.MUNBER).append(" TEXT,")
		.append(CommonContactColums.MANUAL_STARRED).append(" INTEGER,")
		.append(CommonContactColums.AUTOMATIC_STARRED).append(" INTEGER").append(")");
		db.execSQL(ct.toString());
		
		LogUtil.d(TAG,"create walk success");
	}

	/**
	 * APP_ID is an INTEGER and is separate from the autoincrement _id key.
	 */
	private void createTableQuickApp(SQLiteDatabase db) {
		StringBuilder ct = new StringBuilder();
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.QUICK_APP)
				.append("(").append(QuickAppColums._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(QuickAppColums.APP_ID).append(" INTEGER,")
				.append(QuickAppColums.APP_NAME).append(" TEXT,")
				.append(QuickAppColums.APP_TITLE).append(" TEXT,")
				.append(QuickAppColums.APP_PACKAGE).append(" TEXT,")
				.append(QuickAppColums.APP_ICON).append(" BOLB")
				.append(")");
		db.execSQL(ct.toString());
		
		LogUtil.d(TAG,"create quick_app success");
	}

	private void createTableFileRecord(SQLiteDatabase db){
	    // Built by string concatenation instead of a StringBuilder. SQLite gives a column declared
	    // BOOLEAN numeric affinity, so UPLOAD_STATE holds numbers such as 0 and 1.
	    String CREATE_FILE_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.FILE_RECORD + "("
	    + FileRecordColums._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
	    + FileRecordColums.FILE_SRC_NAME + " TEXT,"
	    + FileRecordColums.FILE_SPLIT_NAME + " TEXT,"
	    + FileRecordColums.UPLOAD_STATE + " BOOLEAN"
	    + ")";
	    db.execSQL(CREATE_FILE_RECORD_TABLE);
	    LogUtil.d(TAG, "create file_record success");
    }
	private void createTableTraffic(SQLiteDatabase db){
		StringBuilder ct = new StringBuilder();
		// All counters and dates are TEXT, so SQL comparisons or ORDER BY on them compare strings
		// (for example, '9' sorts after '10') unless the values are cast.
		ct.append("CREATE TABLE IF NOT EXISTS ").append(Tables.TRAFFIC)
		.append("(").append(TrafficColums._ID)
		.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(TrafficColums.UP_WARD).append(" TEXT,")
		.append(TrafficColums.DOWN_WARD).append(" TEXT,")
		.append(TrafficColums.TOTAL_FLOW).append(" TEXT,")
		.append(TrafficColums.CURR_UP_WARD).append(" TEXT,")
		.append(TrafficColums.CURR_DOWN_WARD).append(" TEXT,")
		.append(TrafficColums.DATE).append(" TEXT,")
		.append(TrafficColums.MONTH).append(" TEXT,")
		.append(TrafficColums.TIMESTAMP).append(" TEXT,")
		.append(TrafficColums.IS_SHUTDOWN).append(" INTEGER").append(")");
		db.execSQL(ct.toString());
		
		LogUtil.d(TAG,"create traffic success");
	}
	
}
