/*
 * Defines the names and column layout of a local SQLite store with seventeen tables, and opens it
 * through Android's SQLiteOpenHelper as either one default file or one file per member code.
 * Callers get a helper from getInstance, whose two overloads share one static field. The framework
 * then calls onCreate for a new file, or onUpgrade when the stored schema version is lower than
 * DATABASE_VERSION. onCreate builds every table in one transaction by calling the private
 * createTable methods in a fixed order, and onUpgrade drops the same seventeen tables and then
 * calls onCreate again.
 */
package com.ixvera.launchersub.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.util.LogUtil;

public class HXDbHelper extends SQLiteOpenHelper {

	private static final String TAG = "QinQinDbHelper";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A new file triggers
	 * onCreate, a file stored at 35 triggers onUpgrade(db, 35, 36), and a file stored at a higher
	 * number fails to open under the default downgrade handling. Raising this to 37 therefore
	 * drops and rebuilds every table, with all their rows, the next time each existing file is
	 * opened.
	 */
	private static final int    DATABASE_VERSION     = 36;
	
	/**
	 * A per-member file is named prefix + memcode + suffix. For example, memcode "1001" gives
	 * "ixvera_1001.db". The shared default file is "ixvera.db".
	 */
	private static final String DATABASE_NAME_STR    = "ixvera_";
	/**
	 * Only the one-argument constructor uses this name, so per-member helpers never open this
	 * file.
	 */
	private static final String DATABASE_NAME        = "ixvera.db";
	private static final String DATABASE_NAME_SUFFIX = ".db";

	/**
	 * Both getInstance overloads write this field, and the member-code overload replaces it on
	 * every call. Whichever overload assigned it last decides which file later one-argument calls
	 * reach.
	 */
	private static HXDbHelper sSingleton = null;
	/**
	 * onCreate creates exactly these seventeen tables and onUpgrade drops exactly these seventeen.
	 * A new table needs a constant here, a create call in onCreate and a drop in onUpgrade, or it
	 * will survive upgrades with its old layout.
	 */
	public interface Tables {
		String ASSIST_NOTIFY = "assist_notify";
		String FRIENDS       = "friends";
		String LOCATION      = "location";
		String EMERGENCY     = "emergency";
		String MY_CONTACT    = "my_contact";
		String INVITE_MSG    = "invite_msg";
		String CONFIG        = "config";
		/**
		 * GROUP is an SQL keyword, but the table name groups can appear unquoted in the built
		 * statements.
		 */
		String GROUP         = "groups";
		String GROUP_MEMBER  = "group_member";
		String CONVER        = "conver";
		String CHAT          = "chat";
		String NEWS_TB       = "news_tb";
		String ALARM         = "alarm";
		String WALK_LOG      = "walk_log";
		String WALK_RECORD   = "walk_record";
		String SOS_RECORD    = "sos_record";
		String COLLECT       = "collect";
	}
	/** 好友表*/
	public interface FriendsColumns extends BaseColumns {
		/**
		 * BaseColumns supplies _ID as "_id", which every create method declares as the
		 * AUTOINCREMENT key. The members listed here are only the other columns.
		 */
		String USER_ID        = "user_id";
		String FRIEND_ID      = "friend_id";
		String FRIEND_PNUMBER = "friend_pnumber";
		String FRIEND_NAME    = "friend_name";
		String FRIEND_TYPE    = "friend_type";
		String FRIEND_HEADICON= "friend_headicon";
		String SORT           = "sort";
		String IS_REGISTER    = "is_register";
		String ROLE_LIST      = "role_list";
	}
	
	/** 位置*/
	public interface LocationColumns extends BaseColumns {
		String MSG_ID       = "msg_id";
		String SENDER_ID    = "sender_id";
		String PHONE_NO     = "phone_no";
		String TEXT_ADDR    = "text_addr";
		String IMG_ADDR     = "img_addr";
		String URL          = "url";
		String LOGITUDE     = "longitude";
		String LATITUDE     = "latitude";
		String CREATE_DATE  = "create_date";
		/**
		 * createTableLoaction gives this column a default of 1, so an insert that omits it reads
		 * back 1.
		 */
		String STATE        = "state";
	}
	
	/**应急*/
	public interface EmergencyColumns extends BaseColumns{
		String NAME            = "name";
		String AGE             = "age";
		String SEX             = "sex";
		String ADDRESS         = "address";
		String CRITICAL_NO     = "critical_no";
		String BASIC_RECORDS   = "basic_records";
		String USED_HERBS      = "used_herbs";
		String ALLERGY_HERBS   = "allergy_herbs";
		String ALLOWANCE       = "allowance";
	}
	
	/**邀请赔护*/
	public interface AssistNotifyColumns extends BaseColumns{
		/**
		 * These column names are camelCase, unlike most tables here, so statements on
		 * assist_notify must use these constants rather than the snake_case spellings of similar
		 * columns in other tables.
		 */
		String SENDER_ID      = "senderId";
		String SEND_NAME      = "sendName";
		String PHONE_NO       = "phoneNo";
		String SEND_HEAD_ICON = "sendheadIcon";
		String CONTACT_URL    = "contactUrl";
		String CREATE_DATE    = "createDate";
		String TYPE           = "type";
	}
	
	/**通讯录*/
	public interface MyContactColumns extends BaseColumns{
		String PHOTO     = "photo";
		String NAME      = "name";
		String PHONE     = "phone";
		String SENDER_ID = "sender_id";
	}
	
	/**
	 * 邀请好友表 
	 */
	public interface InviteColumns extends BaseColumns{
		String SENDER_ID      = "senderId";
		String SEND_NAME      = "send_name";
		String PHONE_NO       = "phone_no";
		String REMARK         = "remark";
		String STATE          = "state";
		String TYPE           = "type";
		String UPDATE_TIME    = "update_time";
		String HEAD_ICON      = "head_icon";
	}
	
	public interface ConverColumns extends BaseColumns{
		String RECEIVER_ID        = "receiver_id";
		String TYPE               = "type";
		String GID                = "gid";
		String UNREAD_COUNT       = "unread_count";
		String CONVER_NAME        = "conver_name";
		String SEND_NAME       = "send_name";
		String HEAD_ICON          = "head_icon";
		String LAST_CONTENT       = "last_content";
		String LAST_TIME          = "last_time";
		String STICK              = "stick";
	}
	
	public interface ChatColumns extends BaseColumns{
		String COVER_ID    = "conver_id";
		String MSG_ID      = "msg_id";
		String SEND_ID     = "sender_id";
		String SEND_NAME   = "send_name";
		String SENDHEAD_ICON  = "sendhead_icon";
		String PHONE_NO    = "phone_no";
		String TYPE        = "type";
		String CONTENTS    = "contents"; 
		String ISSHOWTIME  = "is_showtime";
		String AUDIO_TIME  = "audio_time";
		String SEND_DATE   = "send_date";
		String TARGET      = "target";
		String UN_READ     = "un_read";
		String IS_GRADE    = "is_grade";
		String STATE       = "state";
	}
	
	public interface GroupColumns extends BaseColumns{
		String GROUP_ID           = "group_id";
		String GROUP_NAME         = "group_name";
		String GROUP_MEMS         = "group_mems";
		String HEAD_ICON          = "head_icon";
		String CREATE_MEMCODE     = "create_memcode";
		String CREATE_TIME        = "create_time";
		String PHONE_NO           = "phone_no";
		String IS_NOTIFY_MSG      = "is_notify_msg";
		String REMARK             = "remark";
	}
	
	/**
	 * 配置表
	 */
	public interface ConfigColumns extends BaseColumns{
		/**
		 * Only the config table uses these two names, and the column names differ from the
		 * constant names.
		 */
		String KEY = "config_key";
		String VALUES = "config_values";
	}
	
	public interface GroupMemberColumns extends BaseColumns{
		String GID       = "gid";
		String MEM_ID    = "mem_id";
		String MEM_NAME  = "mem_name";
		String MEM_PHONE = "mem_phone";
		String JOIN      = "is_join";
		String HEAD_ICON = "head_icon";
		String RECEIVE   = "receive";
		String IS_CREATE = "is_create";
	}
	
	public interface NewsColumns extends BaseColumns{
		String NEWS_ID     = "news_id";
		String TITLE       = "title";
		String LINK        = "link";
		String AUTHOR      = "author";
		String PUB_DATE    = "pub_date";
		String DESCRIPTION = "description";
		String TIME        = "time";
		String UN_READ     = "un_read";
		String UN_VOICE    = "un_voice";
	}
	
	public interface AlarmColumns extends BaseColumns{
		String DAYS       = "days";
		String TYPE       = "type";
		String DETAIL     = "detail";
		String DESC       = "desc";
		String REMAIN     = "remain";
		String NAME       = "a_name";
		String CREATEDATE = "createDate";
	}
	public interface WalkLogColums extends BaseColumns {

		String WALK_ID = "walk_id";
		String LATITUDE = "latitude";
		String LONGITUDE = "longitude";
		String OBLIGATE = "obligate";
	}

	public interface WalkRecordColums extends BaseColumns {

		String WALK_ID = "walk_id";
		String DISTANCE = "distance";
		String WALK = "walk";
		String SPEED = "speed";
		String WEIGHTS = "weights";
		String WALKINGTIME = "walkingtime";
	}
	
	public interface SOSColumns extends BaseColumns {
		String SOS_NAME = "sos_name";
		String SOS_PHONE = "sos_phone";
	}
	
	public interface SOSRecordColums extends BaseColumns {
		String NAME         =    "name";
		String SENDER_ID    =    "sender_id";
		String PHONE        =    "phone";
		String ADDRESS      =    "address";
		String SEND_TIME    =    "send_time";
		String IMG_ADDR     =    "img_addr";
	}
	
	public interface CollectColums extends BaseColumns {
		 String RELEID    =    "rele_id";
		 String NAME      =    "name";
		 String CONTENT   =    "content";
		 String URL       =    "url";
		 String HEADICON  =    "headicon";
		 String AUDIO_LONGER =    "audio_longer";
		 String COLLECT_TIME =    "collect_time";
		 String TYPE = "type";
	}
	
	/**
	 * Lazily creates the helper for the default file. It is synchronized, so concurrent first
	 * calls build only one instance. If the memcode overload has already run, this returns that
	 * per-member helper instead of one for "ixvera.db".
	 */
	public static synchronized HXDbHelper getInstance(Context ctx) {
		// The check runs under the class lock that synchronized holds, so two threads racing on
		// first use cannot each build a helper.
		if (sSingleton == null) {
			sSingleton = new HXDbHelper(ctx);
		}
		return sSingleton;
	}

	/**
	 * Builds a new helper on every call, even for a memcode already seen, and stores it in
	 * sSingleton. Unlike the one-argument overload, it takes no lock.
	 */
	public static HXDbHelper getInstance(Context ctx, String memcode) {
		LogUtil.d(TAG, "new DatabaseHelper");
		sSingleton = new HXDbHelper(ctx, memcode);
		return sSingleton;
	}

	/**
	 * Accepts null, so a caller can pass a cursor variable from a finally block even when the
	 * query never returned one.
	 */
	public static void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * The null factory selects the default cursor type. Construction opens no file;
	 * SQLiteOpenHelper opens the file, and creates or upgrades it as needed, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private HXDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private HXDbHelper(Context context, String memcode) {
		// memcode is used in the file name as given. A null memcode turns into the text "null",
		// giving "ixvera_null.db".
		super(context, DATABASE_NAME_STR + memcode + DATABASE_NAME_SUFFIX,
				null, DATABASE_VERSION);
		LogUtil.i(TAG, "init DatabaseHelper()  memCode : " + memcode);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are created in one transaction. Exceptions are logged and thrown again, so
		// the open fails instead of recording the version. On failure, setTransactionSuccessful is skipped
		// and the finally block rolls back every table made so far, instead of leaving part of the
		// schema in place.
		try{
			// SQLiteOpenHelper already runs onCreate inside its own transaction, so this one nests
			// within it. Ending the inner transaction without success also marks the outer one
			// failed, so the new version number is not stored.
			db.beginTransaction();
			// No create statement refers to another table, so this order creates no dependency
			// between tables. It only fixes the order in which the tables are built and logged.
			createTableFriends(db);  //好友表
			createTableLoaction(db);  //位置表
			createTableEmergency(db);  //应急表
			createTableAssistNotify(db);  //邀请助理通知表
			createTableContact(db);  //手机通讯录
			createTableInvite(db);  //待邀请好友表
			createTableConfig(db);  //配置表
			createTableGroup(db);      //群表
			createTableGroupMember(db);  //群成员表
			createTableConver(db);    //会话列表
			createTableChat(db);      //聊天记录表
			createTableNews(db);  //信息存储表
			createTableAlarm(db); //闹钟表
			createTableWalkLog(db); //轨迹存储表
			createTableWalkRecord(db); //轨迹记录
			createTableSOSRecord(db);//SOS记录
			createTableCollect(db);
			// Reached only after all seventeen statements have run. Without this call,
			// endTransaction would roll every table back even on success.
			db.setTransactionSuccessful();
		}catch (Exception e) {
			LogUtil.e(TAG,"create table exception: "+e.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally{
			db.endTransaction();
		}
	}
	
	//好友表
	private void createTableFriends(SQLiteDatabase db){
		// IF NOT EXISTS leaves an existing friends table as it is, including its old columns. Only
		// the onUpgrade path, which drops first, guarantees this layout; the same holds for every
		// create method below.
		final StringBuilder s = new StringBuilder();
		// The built text begins "CREATE TABLE IF NOT EXISTS friends(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT,user_id INTEGER,". Every column fragment except the last ends with a
		// comma, so a column added at the end also needs a comma added to the fragment before it.
		s.append("CREATE TABLE IF NOT EXISTS ").append(Tables.FRIENDS).append("(")
		.append(FriendsColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(FriendsColumns.USER_ID).append(" INTEGER,")
		.append(FriendsColumns.FRIEND_ID).append(" INTEGER DEFAULT 0,")
		.append(FriendsColumns.FRIEND_PNUMBER).append(" TEXT,")
		.append(FriendsColumns.FRIEND_NAME).append(" TEXT,")
		.append(FriendsColumns.FRIEND_TYPE).append(" INTEGER,")
		.append(FriendsColumns.FRIEND_HEADICON).append(" TEXT,")
		.append(FriendsColumns.SORT).append(" TEXT,")
		.append(FriendsColumns.IS_REGISTER).append(" INTEGER,")
		.append(FriendsColumns.ROLE_LIST).append(" TEXT DEFAULT ''")
		.append(")");
		
		db.execSQL(s.toString());
		LogUtil.d(TAG,"create friends success");
	}
	
	// 位置表
	private void createTableLoaction(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// longitude and latitude are TEXT, so comparisons or ordering on them follow text rules
		// unless a query casts them to numbers.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.LOCATION).append("(")
		.append(LocationColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(LocationColumns.MSG_ID)     .append(" INTEGER,")
		.append(LocationColumns.SENDER_ID)  .append(" INTEGER,")
		.append(LocationColumns.PHONE_NO)   .append(" TEXT,")
		.append(LocationColumns.TEXT_ADDR)  .append(" TEXT,")
		.append(LocationColumns.IMG_ADDR)   .append(" TEXT,")
		.append(LocationColumns.URL)         .append(" TEXT,")
		.append(LocationColumns.LOGITUDE)   .append(" TEXT,")
		.append(LocationColumns.LATITUDE)   .append(" TEXT,")
		.append(LocationColumns.CREATE_DATE).append(" TEXT,")
		.append(LocationColumns.STATE).append(" INTEGER DEFAULT 1")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG,"create location success");
	}
	
	/**应急表*/
	private void createTableEmergency(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// Every column except _id is TEXT, age included, so age values sort as text, where "9"
		// comes after "10".
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.EMERGENCY).append("(")
		.append(EmergencyColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(EmergencyColumns.NAME).append(" TEXT,")
		.append(EmergencyColumns.AGE).append(" TEXT,")
		.append(EmergencyColumns.SEX).append(" TEXT,")
		.append(EmergencyColumns.ADDRESS).append(" TEXT,")
		.append(EmergencyColumns.CRITICAL_NO).append(" TEXT,")
		.append(EmergencyColumns.BASIC_RECORDS).append(" TEXT,")
		.append(EmergencyColumns.USED_HERBS).append(" TEXT,")
		.append(EmergencyColumns.ALLERGY_HERBS).append(" TEXT,")
		.append(EmergencyColumns.ALLOWANCE).append(" TEXT")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG,"create location success");
	}
	
	/** 创建直属赔护邀请通知表*/
	private void createTableAssistNotify(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// senderId and type are INTEGER here; the other columns, createDate included, are TEXT.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.ASSIST_NOTIFY).append("(")
		.append(AssistNotifyColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(AssistNotifyColumns.SENDER_ID).append(" INTEGER,")
		.append(AssistNotifyColumns.SEND_NAME).append(" TEXT,")
		.append(AssistNotifyColumns.PHONE_NO).append(" TEXT,")
		.append(AssistNotifyColumns.SEND_HEAD_ICON).append(" TEXT,")
		.append(AssistNotifyColumns.CONTACT_URL).append(" TEXT,")
		.append(AssistNotifyColumns.CREATE_DATE).append(" TEXT,")
		.append(AssistNotifyColumns.TYPE).append(" INTEGER")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG,"create assist_notify success");
	}

	/**创建手机通讯录*/
	private void createTableContact(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// photo is created last as a BLOB, so it holds raw bytes rather than text; the other
		// columns follow the order in MyContactColumns.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.MY_CONTACT).append("(")
		.append(MyContactColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(MyContactColumns.NAME).append(" TEXT,")
		.append(MyContactColumns.PHONE).append(" TEXT,")
		.append(MyContactColumns.SENDER_ID).append(" INTEGER,")
		.append(MyContactColumns.PHOTO).append(" BLOB")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG,"create my_contact success");
	}
	
	private void createTableInvite(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// senderId is TEXT in this table, while the sender columns of the other tables are
		// INTEGER, so numbers stored here read back as strings.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.INVITE_MSG).append("(")
		.append(InviteColumns._ID)         .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(InviteColumns.SENDER_ID)   .append(" TEXT,")
		.append(InviteColumns.SEND_NAME)   .append(" TEXT,")
		.append(InviteColumns.PHONE_NO)    .append(" TEXT,")
		.append(InviteColumns.REMARK)      .append(" TEXT,")
		.append(InviteColumns.STATE)       .append(" INTEGER,")
		.append(InviteColumns.TYPE)        .append(" INTEGER,")
		.append(InviteColumns.UPDATE_TIME) .append(" TEXT,")
		.append(InviteColumns.HEAD_ICON)   .append(" TEXT")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG,"create invite_msg success");
	}
	
	private void createTableConfig(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// The schema puts no UNIQUE constraint on config_key, so nothing in it prevents several
		// rows with the same key.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.CONFIG).append("(")
		.append(ConfigColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(ConfigColumns.KEY).append(" TEXT,")
		.append(ConfigColumns.VALUES).append(" TEXT")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG,"create config success");
	}
	
	private void createTableGroup(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// group_id is a separate INTEGER from the autoincrement _id, and is_notify_msg reads 0
		// unless an insert sets it.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.GROUP).append("(")
		.append(GroupColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(GroupColumns.GROUP_ID)       .append(" INTEGER,")
		.append(GroupColumns.GROUP_NAME)     .append(" TEXT,")
		.append(GroupColumns.GROUP_MEMS)     .append(" TEXT,")
		.append(GroupColumns.HEAD_ICON)      .append(" TEXT,")
		.append(GroupColumns.CREATE_MEMCODE) .append(" TEXT,")
		.append(GroupColumns.CREATE_TIME)    .append(" TEXT,")
		.append(GroupColumns.PHONE_NO)       .append(" TEXT,")
		.append(GroupColumns.IS_NOTIFY_MSG)  .append(" INTEGER DEFAULT 0,")
		.append(GroupColumns.REMARK)         .append(" TEXT")
		.append(")");
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create groups success");
	}
	
	private void createTableGroupMember(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// gid and mem_id are plain INTEGER columns with no foreign key or unique constraint, so
		// the schema does not tie a member row to a groups row or stop duplicate members.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.GROUP_MEMBER).append("(")
		.append(GroupMemberColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(GroupMemberColumns.GID)      .append(" INTEGER,")
		.append(GroupMemberColumns.MEM_ID)    .append(" INTEGER,")
		.append(GroupMemberColumns.MEM_NAME)  .append(" TEXT,")
		.append(GroupMemberColumns.MEM_PHONE) .append(" TEXT,")
		.append(GroupMemberColumns.HEAD_ICON) .append(" TEXT,")
		.append(GroupMemberColumns.JOIN)      .append(" INTEGER,")
		.append(GroupMemberColumns.RECEIVE)  .append(" INTEGER,")
		.append(GroupMemberColumns.IS_CREATE) .append(" INTEGER")
		.append(")");
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create group_member success");
	}
	private void createTableConver(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// stick reads 0 unless an insert sets it. last_time is INTEGER, so ordering by it is
		// numeric. It is created after stick, although ConverColumns lists it earlier.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.CONVER).append("(")
		.append(ConverColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(ConverColumns.RECEIVER_ID)    .append(" TEXT,")
		.append(ConverColumns.TYPE)  .append(" INTEGER,")
		.append(ConverColumns.GID)  .append(" INTEGER,")
		.append(ConverColumns.UNREAD_COUNT) .append(" INTEGER,")
		.append(ConverColumns.CONVER_NAME) .append(" TEXT,")
		.append(ConverColumns.SEND_NAME)      .append(" TEXT,")
		.append(ConverColumns.HEAD_ICON)  .append(" TEXT,")
		.append(ConverColumns.LAST_CONTENT)  .append(" TEXT,")
		.append(ConverColumns.STICK) .append(" INTEGER DEFAULT 0,")
		.append(ConverColumns.LAST_TIME) .append(" INTEGER")
		.append(")");
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create group_member success");
	}
	
	private void createTableChat(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// msg_id is TEXT here but INTEGER in location. send_date is INTEGER, so ordering messages
		// by it is numeric, while audio_time is TEXT.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.CHAT).append("(")
		.append(ChatColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(ChatColumns.COVER_ID)    .append(" INTEGER,")
		.append(ChatColumns.MSG_ID)  .append(" TEXT,")
		.append(ChatColumns.SEND_ID)  .append(" INTEGER,")
		.append(ChatColumns.SEND_NAME) .append(" TEXT,")
		.append(ChatColumns.PHONE_NO) .append(" TEXT,")
		.append(ChatColumns.SENDHEAD_ICON) .append(" TEXT,")
		.append(ChatColumns.TYPE)      .append(" INTEGER,")
		.append(ChatColumns.CONTENTS)  .append(" TEXT,")
		.append(ChatColumns.ISSHOWTIME).append(" INTEGER,")
		.append(ChatColumns.AUDIO_TIME)  .append(" TEXT,")
		.append(ChatColumns.SEND_DATE)     .append(" INTEGER,")
		.append(ChatColumns.TARGET)     .append(" INTEGER,")
		.append(ChatColumns.UN_READ)     .append(" INTEGER,")
		.append(ChatColumns.IS_GRADE)     .append(" INTEGER,")
		.append(ChatColumns.STATE)      .append(" INTEGER")
		.append(")");
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create group_member success");
	}
	
	private void createTableNews(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// un_read and un_voice read 0 unless an insert sets them. SQLite ignores the space before
		// the closing parenthesis.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.NEWS_TB).append("(")
		.append(NewsColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(NewsColumns.NEWS_ID)    .append(" TEXT,")
		.append(NewsColumns.TITLE)  .append(" TEXT,")
		.append(NewsColumns.LINK)  .append(" TEXT,")
		.append(NewsColumns.AUTHOR) .append(" TEXT,")
		.append(NewsColumns.PUB_DATE) .append(" TEXT,")
		.append(NewsColumns.DESCRIPTION).append(" TEXT,")
		.append(NewsColumns.TIME) .append(" TEXT,")
		.append(NewsColumns.UN_READ) .append(" INTEGER DEFAULT 0,")
		.append(NewsColumns.UN_VOICE)  .append(" INTEGER DEFAULT 0")
		.append(" )");
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create news_tb success");
	}
	
	private void createTableAlarm(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// type is the only INTEGER column besides _id; days, remain and createDate are stored as
		// TEXT.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.ALARM).append("(")
		.append(AlarmColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(AlarmColumns.DAYS).append(" TEXT,")
		.append(AlarmColumns.TYPE).append(" INTEGER,")
		.append(AlarmColumns.DETAIL).append(" TEXT,")
		.append(AlarmColumns.DESC).append(" TEXT,")
		.append(AlarmColumns.REMAIN).append(" TEXT,")
		.append(AlarmColumns.NAME).append(" TEXT,")
		.append(AlarmColumns.CREATEDATE).append(" TEXT ")
		.append(")");
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create alarm success");
	}
	
	private void createTableWalkLog(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// A log row relates to walk_record only by sharing a walk_id value. No constraint links
		// the two tables, so deleting a walk_record row leaves its walk_log rows in place.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.WALK_LOG).append("(")
		.append(WalkLogColums._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(WalkLogColums.WALK_ID).append(" INTEGER,")
		.append(WalkLogColums.LONGITUDE).append(" TEXT,")
		.append(WalkLogColums.LATITUDE).append(" TEXT,")
		.append(WalkLogColums.OBLIGATE).append(" TEXT ")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create walk_log success");
	}
	
	private void createTableWalkRecord(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// speed is TEXT, while distance, walk, weights and walkingtime are INTEGER.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.WALK_RECORD).append("(")
		.append(WalkRecordColums._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(WalkRecordColums.WALK_ID).append(" INTEGER,")
		.append(WalkRecordColums.DISTANCE).append(" INTEGER,")
		.append(WalkRecordColums.WALK).append(" INTEGER,")
		.append(WalkRecordColums.SPEED).append(" TEXT,")
		.append(WalkRecordColums.WEIGHTS).append(" INTEGER,")
		.append(WalkRecordColums.WALKINGTIME).append(" INTEGER")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create walk_record success");
	}
	
	private void createTableSOSRecord(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// send_time is TEXT here, unlike collect_time in collect, so ordering by it follows text
		// rules.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.SOS_RECORD).append("(")
		.append(SOSRecordColums._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(SOSRecordColums.SENDER_ID).append(" INTEGER,")
		.append(SOSRecordColums.PHONE).append(" TEXT,")
		.append(SOSRecordColums.ADDRESS).append(" TEXT,")
		.append(SOSRecordColums.SEND_TIME).append(" TEXT,")
		.append(SOSRecordColums.IMG_ADDR).append(" TEXT")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create sos_record success");
	}
	
	private void createTableCollect(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		// audio_longer and collect_time are INTEGER, so ordering by collect_time is numeric.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(Tables.COLLECT).append("(")
		.append(CollectColums._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append(CollectColums.RELEID).append(" INTEGER,")
		.append(CollectColums.NAME).append(" TEXT,")
		.append(CollectColums.CONTENT).append(" TEXT,")
		.append(CollectColums.URL).append(" TEXT,")
		.append(CollectColums.HEADICON).append(" TEXT,")
		.append(CollectColums.AUDIO_LONGER).append(" INTEGER,")
		.append(CollectColums.COLLECT_TIME).append(" INTEGER,")
		.append(CollectColums.TYPE).append(" INTEGER")
		.append(")");
		
		db.execSQL(sb.toString());
		LogUtil.d(TAG, "create sos_record success");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops ignore oldVersion and newVersion, so every upgrade from any older version
		// discards all rows in all seventeen tables. IF EXISTS lets a file that lacks some of
		// these tables upgrade without an error, and the drops run inside SQLiteOpenHelper's
		// upgrade transaction.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FRIENDS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.LOCATION);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.EMERGENCY);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ASSIST_NOTIFY);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.MY_CONTACT);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.INVITE_MSG);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CONFIG);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.GROUP_MEMBER);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CONVER);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CHAT);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWS_TB);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.ALARM);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.WALK_LOG);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.WALK_RECORD);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SOS_RECORD);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.COLLECT);
		// Runs after every table has been dropped and before onCreate rebuilds them, passing null
		// to KnowApp.
		KnowApp.setLoginModel(null);
		// Rebuilds the schema on the emptied file. If a create fails, onCreate throws, so
		// the upgrade fails and is rolled back.
		onCreate(db);
	}
	
}
