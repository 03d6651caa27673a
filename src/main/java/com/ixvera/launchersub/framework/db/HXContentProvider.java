/*
 * Serves a fixed set of paths under one authority, each mapped to a table in an SQLite database
 * chosen by the current account code (the "memcode_no" preference). Each code gets its own
 * HXDbHelper, kept in a pool so that switching back to a code reuses its helper; preference
 * changes swap the active helper. query, insert, update and delete turn the URI into a table name
 * and notify observers of that URI. The exception is a thread running applyBatch: there all
 * operations share one transaction, and each distinct URI is notified once after commit. The
 * location_data path is a joined query over two tables rather than a table of its own.
 */
package com.ixvera.launchersub.framework.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class HXContentProvider extends ContentProvider implements
		SQLiteTransactionListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private final String TAG = "QinQinContentProvider";

	/**
	 * The codes only need to be distinct ints for UriMatcher. Any path not registered below
	 * matches NO_MATCH (-1) and falls to the default branches.
	 */
	private static final int FRIENDS = 4097;

	private static final int LOCATION = 4100;
	private static final int EMERGENCY = 4101;

	private static final int ASSIST_NOTIFY = 4103;

	private static final int MY_CONTACT = 4104;

	private static final int INVITE_MSG = 4105;

	private static final int CONFIG = 4106;

	private static final int GROUP = 4107;

	private static final int GROUP_MEMBER = 4108;

	// 聊天会话列表

	private static final int CONVER = 4109;

	// 聊天消息

	private static final int CHAT = 4110;

	// 新闻

	private static final int NEWS = 4111;

	private static final int ALARM = 4112;

	private static final int WALK_LOG = 4113;

	private static final int WALK_RECORD = 4114;

	private static final int LOCATION_DATA = 4115;

	private static final int SOS_RECORD = 4116;

	public static final int COLLECT = 4117;

	private static final UriMatcher sMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "friends", FRIENDS);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "location", LOCATION);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "emergency", EMERGENCY);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "assistnotify", ASSIST_NOTIFY);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "contact", MY_CONTACT);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "invite_msg", INVITE_MSG);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "config", CONFIG);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "group", GROUP);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "group_member", GROUP_MEMBER);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "conver", CONVER);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "chat", CHAT);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "news", NEWS);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "alarm", ALARM);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "walk_log", WALK_LOG);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "walk_record", WALK_RECORD);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "location_data", LOCATION_DATA);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "sos_record", SOS_RECORD);
		sMatcher.addURI("com.ixvera.launchersub.ixvera", "collect", COLLECT);
	}

	/**
	 * Keyed by account code. Hashtable locks each call, so the pool can be read from preference
	 * callbacks and provider calls on different threads.
	 */
	private Map<String, HXDbHelper> dbHelperPool = new Hashtable<String, HXDbHelper>();// 用来存放DBHelper

	/**
	 * The active helper. It stays null when onCreate finds no stored account code, until a
	 * preference change selects one.
	 */
	HXDbHelper dbHelper;

	/**
	 * Reassigned by every query, insert, update, delete and applyBatch, so it holds whichever
	 * database the most recent call opened.
	 */
	SQLiteDatabase mDb;

	/**
	 * A per-thread flag, so only the thread running applyBatch skips per-operation notifications.
	 * It is null on threads that never ran a batch, which is why every check tests for null first.
	 */
	private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

	private String memCode;

	@Override
	public boolean onCreate() {
		LogUtil.d(TAG, "dbHelp.onCreate");
		Context context = getContext();
		SPUtil.getInstance().registerOnSharedPreferenceChangeListener(this);
		dbHelper = getDatabaseHelper(context);
		// onCreate reports failure when no account code is stored, because no helper and hence no
		// database can be opened.
		return initialize();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		mDb = dbHelper.getReadableDatabase();
		Cursor c;
		int match = sMatcher.match(uri);
		switch (match) {
			case FRIENDS:
			case LOCATION:
			case EMERGENCY:
			case ASSIST_NOTIFY:
			case MY_CONTACT:
			case INVITE_MSG:
			case CONFIG:
			case GROUP:
			case GROUP_MEMBER:
			case CONVER:
			case CHAT:
			case NEWS:
			case ALARM:
			case WALK_LOG:
			case WALK_RECORD:
			case SOS_RECORD:
			case COLLECT:
				// Projection, selection and sort order go straight to SQLite for the single table
				// that getTableNameByMatch returns.
				c = mDb.query(getTableNameByMatch(match), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case LOCATION_DATA:
				// Returns the newest 15 location rows by _id, each joined to its sender's friend
				// name, head icon and phone number. The LEFT JOIN keeps locations whose sender has
				// no friends row, with null friend columns. The caller's projection, selection,
				// arguments and sort order are not used on this path.
				StringBuilder sqlBuf = new StringBuilder();
				sqlBuf.append("SELECT ").append("a.")
						.append("_id").append(", a.")
						.append("msg_id").append(", a.")
						.append("sender_id").append(", a.")
						.append("text_addr").append(", a.")
						.append("img_addr").append(", a.")
						.append("url").append(", a.")
						.append("longitude").append(", a.")
						.append("latitude").append(", a.")
						.append("create_date").append(", a.")
						.append("state").append(", b.")
						.append("friend_name").append(", b.")
						.append("friend_headicon").append(", b.")
						.append("friend_pnumber")
						.append(" FROM ").append("location")
						.append(" AS a LEFT JOIN ").append("friends")
						.append(" AS b ON")
						.append(" a.").append("sender_id")
						.append(" = b.").append("friend_id")
						.append(" ORDER BY a.").append("_id")
						.append(" DESC LIMIT 0,15 ");
				LogUtil.d(TAG, "sql:" + sqlBuf.toString());
				c = mDb.rawQuery(sqlBuf.toString(), null);
				break;
			default: {
				LogUtil.d(TAG, "Unknown URI" + uri);
				throw new IllegalArgumentException("Unknown URI" + uri);
			}
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId;
		mDb = dbHelper.getWritableDatabase();
		Uri resultUri = null;
		int match = sMatcher.match(uri);
		switch (match) {
			case FRIENDS:
			case LOCATION:
			case EMERGENCY:
			case ASSIST_NOTIFY:
			case MY_CONTACT:
			case INVITE_MSG:
			case CONFIG:
			case GROUP:
			case GROUP_MEMBER:
			case CONVER:
			case CHAT:
			case NEWS:
			case ALARM:
			case WALK_LOG:
			case WALK_RECORD:
			case SOS_RECORD:
			case COLLECT: {
				rowId = mDb.insert(getTableNameByMatch(match), null, values);
				LogUtil.d(TAG, "rowId:" + rowId);
				// Inside a batch, this notification is left to applyBatch so that observers are
				// told once, after commit.
				if (mApplyingBatch.get() == null
						|| !mApplyingBatch.get().booleanValue()) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				// SQLiteDatabase.insert returns -1 on failure, so the result stays null. On
				// success it is the table's fixed URI with the row id appended, for example the
				// alarm URI plus /7 for row 7.
				if (rowId > 0) {
					resultUri = ContentUris.withAppendedId(getUriByMatch(match),
							rowId);
				}
				break;
			}
		}
		// An unmatched URI takes no branch here and returns null instead of throwing.
		return resultUri;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		mDb = db;
		// Registering this object as listener only hooks the empty onBegin, onCommit and
		// onRollback callbacks.
		db.beginTransactionWithListener(this);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		boolean successful = false;
		try {
			// Set before any operation runs, so that the insert, update and delete calls each
			// operation makes on this provider skip their own notifications.
			mApplyingBatch.set(true);
			int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				LogUtil.d(TAG, "numOperations");
				ContentProviderOperation operation = operations.get(i);
				// Passing results and i lets an operation read back-reference values produced by
				// earlier operations in the same batch.
				results[i] = operation.apply(this, results, i);
				// Each distinct URI touched by the batch is notified after it commits.
				if (!uris.contains(operation.getUri()))
					uris.add(operation.getUri());
			}
			db.setTransactionSuccessful();
			successful = true;
			return results;
		} catch (Exception e) {
			e.printStackTrace();
			// Checked and runtime exceptions are rethrown with their own type. Any other checked
			// exception is wrapped so the method's throws clause holds.
			if (e instanceof OperationApplicationException)
				throw (OperationApplicationException) e;
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new OperationApplicationException(e);
		} finally {
			// Runs on both success and failure. Without setTransactionSuccessful, endTransaction
			// rolls the whole batch back, and observers are then told nothing.
			mApplyingBatch.set(false);
			db.endTransaction();
			if (successful) {
				for (Uri uri : uris) {
					LogUtil.d("sys.out", "applyBatch uri:" + uri.toString());
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}
		}
	}

	/**
	 * Returns null for LOCATION_DATA and unmatched codes. Two paths use different table names:
	 * "group" maps to "groups" and "news" maps to "news_tb".
	 */
	private String getTableNameByMatch(int match) {
		String tableName = null;
		switch (match) {
			case FRIENDS: {
				tableName = "friends";
				break;
			}
			case LOCATION: {
				tableName = "location";
				break;
			}
			case EMERGENCY: {
				tableName = "emergency";
				break;
			}
			case ASSIST_NOTIFY: {
				tableName = "assist_notify";
				break;
			}
			case MY_CONTACT: {
				tableName = "my_contact";
				break;
			}
			case INVITE_MSG: {
				tableName = "invite_msg";
				break;
			}
			case CONFIG: {
				tableName = "config";
				break;
			}
			case GROUP: {
				tableName = "groups";
				break;
			}
			case GROUP_MEMBER: {
				tableName = "group_member";
				break;
			}
			case CONVER: {
				tableName = "conver";
				break;

			}
			case CHAT: {
				tableName = "chat";
				break;
			}
			case NEWS:
				tableName = "news_tb";
				break;
			case ALARM: {
				tableName = "alarm";
				break;
			}
			case WALK_LOG:
				tableName = "walk_log";
				break;
			case WALK_RECORD:
				tableName = "walk_record";
				break;
			case SOS_RECORD:
				tableName = "sos_record";
				break;
			case COLLECT:
				tableName = "collect";
				break;
		}
		return tableName;
	}

	/**
	 * Gives the fixed content URI used to build insert results, independent of the URI the caller
	 * passed. Like the table lookup, it returns null for LOCATION_DATA and unmatched codes.
	 */
	private Uri getUriByMatch(int match) {
		Uri uri = null;
		switch (match) {
			case FRIENDS: {
				uri = HXUriField.FRIEND_URI;
				break;
			}
			case LOCATION: {
				uri = HXUriField.LOCATION_URI;
				break;
			}
			case EMERGENCY: {
				uri = HXUriField.EMERGENCY_URI;
				break;
			}
			case ASSIST_NOTIFY: {
				uri = HXUriField.ASSIST_NOTIFY_URI;
				break;
			}
			case MY_CONTACT: {
				uri = HXUriField.MY_CONTACT_URI;
				break;
			}
			case INVITE_MSG: {
				uri = HXUriField.INVITE_MSG_URI;
				break;
			}
			case CONFIG: {
				uri = HXUriField.CONFIG_URI;
				break;
			}
			case GROUP: {
				uri = HXUriField.GROUP_URI;
				break;
			}
			case GROUP_MEMBER: {
				uri = HXUriField.GROUP_MEMBER_URI;
				break;
			}
			case CONVER: {
				uri = HXUriField.CONVER_URI;
				break;
			}
			case CHAT: {
				uri = HXUriField.CHAT_URI;
				break;
			}
			case NEWS:
				uri = HXUriField.NEWS_URI;
				break;
			case ALARM:
				uri = HXUriField.ALARM_URI;
				break;
			case WALK_LOG:
				uri = HXUriField.WALK_LOG_URI;
				break;
			case WALK_RECORD:
				uri = HXUriField.WALK_RECORD_URI;
				break;
			case SOS_RECORD:
				uri = HXUriField.SOS_RECORD_URI;
				break;
			case COLLECT:
				uri = HXUriField.COLLECT_URI;
				break;
		}
		return uri;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		mDb = dbHelper.getWritableDatabase();
		int count = 0;
		int match = sMatcher.match(uri);
		switch (match) {
			case FRIENDS:
			case LOCATION:
			case EMERGENCY:
			case ASSIST_NOTIFY:
			case MY_CONTACT:
			case INVITE_MSG:
			case CONFIG:
			case GROUP:
			case GROUP_MEMBER:
			case CONVER:
			case CHAT:
			case NEWS:
			case ALARM:
			case WALK_LOG:
			case WALK_RECORD:
			case SOS_RECORD:
			case COLLECT:
				// With a null selection, SQLiteDatabase.delete removes every row and returns the
				// count removed.
				count = mDb.delete(getTableNameByMatch(match), selection,
						selectionArgs);
				if (mApplyingBatch.get() == null
						|| !mApplyingBatch.get().booleanValue()) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				break;
			default: {
				throw new IllegalArgumentException("Unknown URI" + uri);
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		mDb = dbHelper.getWritableDatabase();
		int count = 0;
		int match = sMatcher.match(uri);
		switch (match) {
			case FRIENDS:
			case LOCATION:
			case EMERGENCY:
			case ASSIST_NOTIFY:
			case MY_CONTACT:
			case INVITE_MSG:
			case CONFIG:
			case GROUP:
			case GROUP_MEMBER:
			case CONVER:
			case CHAT:
			case NEWS:
			case ALARM:
			case WALK_LOG:
			case WALK_RECORD:
			case SOS_RECORD:
			case COLLECT:
				// The returned count is the number of rows SQLite changed. A selection that
				// matches nothing still notifies observers when outside a batch.
				count = mDb.update(getTableNameByMatch(match), values,
						selection, selectionArgs);
				if (mApplyingBatch.get() == null
						|| !mApplyingBatch.get().booleanValue()) {
					getContext().getContentResolver().notifyChange(uri, null);
					LogUtil.d("sys.out", "uri:" + uri.toString());
				}
				break;
			default: {
				throw new IllegalArgumentException("Unknown URI" + uri);
			}
		}
		return count;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		LogUtil.d(TAG, "onSharedPreferenceChanged ------." + key);
		// A new account code re-reads the code and switches to that code's helper, creating one if
		// needed.
		if (StringUtil.equals(key, "memcode_no")) {
			memCode = SPUtil.getInstance().getString("memcode_no",
					"");
			LogUtil.d(TAG, "onSharedPreferenceChanged  userSysId : " + memCode);
			getHelperInitial();

		} else if (StringUtil.equals(key, "last_login_account_info")) {
			boolean isLogin = SPUtil.getInstance().getBoolean(
					"is_login", false);
			LogUtil.d(TAG, "onSharedPreferenceChanged isLogin : " + isLogin);
			if (isLogin) {
				getHelperInitial();
			}
		}
	}

	/**
	 * Synchronized so that two callbacks cannot both miss the pool and create two helpers for the
	 * same code. The helper is opened at once through initialize.
	 */
	private synchronized void getHelperInitial() {
		if (dbHelperPool.get(memCode) != null) {
			setDatabaseHelper(dbHelperPool.get(memCode));
		} else {
			HXDbHelper newHXDbHelper = HXDbHelper.getInstance(getContext(),
					memCode);
			dbHelperPool.put(memCode, newHXDbHelper);
			setDatabaseHelper(newHXDbHelper);
		}
		initialize();
	}

	protected void setDatabaseHelper(HXDbHelper openHelper) {
		this.dbHelper = openHelper;
	}

	/**
	 * The context argument is not used; getContext() is passed to HXDbHelper instead. An empty
	 * code returns null and leaves dbHelper unchanged. Otherwise the pooled or new helper is both
	 * set as active and returned.
	 */
	protected HXDbHelper getDatabaseHelper(Context context) {
		memCode = SPUtil.getInstance().getString("memcode_no", "");
		if (StringUtil.isEmpty(memCode)) {
			return null;
		} else {
			if (dbHelperPool.get(memCode) != null) {
				setDatabaseHelper(dbHelperPool.get(memCode));
			} else {
				HXDbHelper newHXDbHelper = HXDbHelper.getInstance(
						getContext(), memCode);
				dbHelperPool.put(memCode, newHXDbHelper);
				setDatabaseHelper(newHXDbHelper);
			}
			return dbHelperPool.get(memCode);
		}
	}

	/**
	 * When dbHelper is null, mDb keeps its previous value, so the result reflects whichever
	 * database was opened last (false on the first call).
	 */
	private boolean initialize() {
		if (dbHelper != null) {
			mDb = dbHelper.getWritableDatabase();
		}
		return mDb != null;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onCommit() {

	}

	@Override
	public void onRollback() {

	}
}
