/*
 * Serves a local SQLite database through a ContentProvider: a static UriMatcher turns each path
 * under "com.ixvera.launchersub.local" into a match code, and the code then selects a table name
 * and a base URI. query, insert, update and delete each fetch the database from LocalDbHelper,
 * switch on the code, run one table operation and notify observers of the URI. applyBatch runs a
 * list of operations in one transaction and sets a per-thread flag so those methods skip their own
 * notifications. It then notifies each distinct URI once after the commit.
 */
package com.ixvera.launchersub.framework.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The listener interface is implemented so that this object can be passed to
 * beginTransactionWithListener. Its callbacks do nothing.
 */
public class LocalContentProvider extends ContentProvider implements SQLiteTransactionListener{
	
    private final String TAG = "LocalContentProvider";
	LocalDbHelper dbHelper;
	/**
	 * Match codes only need to be distinct and different from UriMatcher.NO_MATCH (-1).
	 */
	private static final int NEWS = 0x1001;
	private static final int HEALTH_ARTICLE = 0x1002;
	private static final int ALARM = 0x1003;
	private static final int QUICK_CONTACT = 0x1004;
	private static final int WALK = 0x1005;
	/**
	 * The three WALK_MAX codes have no table or URI mapping and are served only by query, through
	 * raw SQL.
	 */
	private static final int WALK_MAX_WEEK = 0x1006;
	private static final int WALK_MAX_MONTH = 0x1007;
	private static final int WALK_MAX_YEAR = 0x1008;
	private static final int COMMON_CONTCT = 0x1009; 
	private static final int TRAFFIC = 0x100A;
	private static final int QUICK_APP = 0x100B;
	private static final int FILE_RECORD = 0x100C;
	private static final UriMatcher sMatcher;
	/**
	 * The flag is per thread, so a batch running on one binder thread does not silence
	 * notifications for calls on other threads. It is null on a thread that never set it, which
	 * the checks below treat as false.
	 */
	private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();
	/**
	 * Each entry point reassigns this field before using it.
	 */
	SQLiteDatabase mDb;

	static {
		// With NO_MATCH as the root, any unregistered path matches as -1 and reaches the default
		// branch.
		sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sMatcher.addURI("com.ixvera.launchersub.local", "news", NEWS);
		sMatcher.addURI("com.ixvera.launchersub.local", "health_article", HEALTH_ARTICLE);
		sMatcher.addURI("com.ixvera.launchersub.local", "alarm", ALARM);
		sMatcher.addURI("com.ixvera.launchersub.local", "quick_contact", QUICK_CONTACT);
		sMatcher.addURI("com.ixvera.launchersub.local", "walk", WALK);
		sMatcher.addURI("com.ixvera.launchersub.local", "walk_max_week", WALK_MAX_WEEK);
		sMatcher.addURI("com.ixvera.launchersub.local", "walk_max_month", WALK_MAX_MONTH);
		sMatcher.addURI("com.ixvera.launchersub.local", "walk_max_year", WALK_MAX_YEAR);
		// The path is spelled "common_contct", while the table it maps to is "common_contact".
		sMatcher.addURI("com.ixvera.launchersub.local", "common_contct", COMMON_CONTCT);
		sMatcher.addURI("com.ixvera.launchersub.local", "traffic", TRAFFIC);
		sMatcher.addURI("com.ixvera.launchersub.local", "quick_app", QUICK_APP);
		sMatcher.addURI("com.ixvera.launchersub.local", "file_record", FILE_RECORD);
	}

	@Override
	public boolean onCreate() {
		LogUtil.d(TAG, "dbHelp.onCreate");
		Context context = getContext();
		dbHelper = getDatabaseHelper(context);
		// Opens the writable database eagerly. onCreate returns false if no database could be
		// obtained.
		return initialize();
	}

	/**
	 * Returns the shared LocalDbHelper instance. The method is protected so a subclass can supply
	 * another helper.
	 */
	protected LocalDbHelper getDatabaseHelper(Context context) {
		return LocalDbHelper.getInstance(getContext());
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		mDb = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		int match = sMatcher.match(uri);
		switch (match) {
		case NEWS:
		case HEALTH_ARTICLE:
		case ALARM:
		case QUICK_CONTACT:
		case WALK:
		case COMMON_CONTCT:
		case TRAFFIC:
		case QUICK_APP:
		case FILE_RECORD:
			// The nine table-backed codes share this path. groupBy and having are always null.
			cursor = mDb.query(getTableNameByMatch(match), projection,selection, selectionArgs, null, null,sortOrder);
			break;
		case WALK_MAX_WEEK:
		case WALK_MAX_MONTH:
		case WALK_MAX_YEAR:
			// the selection carries the complete SQL statement for these aggregates
			cursor = mDb.rawQuery(selection,null);
			break;
		default:
			LogUtil.d(TAG, "Unknown URI" + uri);
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// An unknown URI returns null here, while query, update and delete throw instead.
		Uri insertUri = null;
		mDb = dbHelper.getWritableDatabase();
		int match = sMatcher.match(uri);
		switch (match) {
		case NEWS:
		case HEALTH_ARTICLE:
		case ALARM:
		case QUICK_CONTACT:
		case WALK:
		case COMMON_CONTCT:
		case TRAFFIC:
		case QUICK_APP:
		case FILE_RECORD:
			// SQLiteDatabase.insert returns -1 on failure, and the notification below is still
			// sent in that case.
			long rowId = mDb.insert(getTableNameByMatch(match), null, values);
			LogUtil.d(TAG, "rowId:" + rowId);
			if (mApplyingBatch.get() == null || !mApplyingBatch.get()) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			// For example, rowId 5 on NEWS gives LocalUriField.NEWS_URI with "/5" appended. A
			// result of -1 leaves the return value null.
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(getUriByMatch(match), rowId);
			}
			break;
		default:
			break;
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		mDb = dbHelper.getWritableDatabase();
		int match = sMatcher.match(uri);
		switch (match) {
		case NEWS:
		case HEALTH_ARTICLE:
		case ALARM:
		case QUICK_CONTACT:
		case WALK:
		case COMMON_CONTCT:
		case TRAFFIC:
		case QUICK_APP:
		case FILE_RECORD:
			// A null selection deletes every row, and the method returns the number of rows
			// removed.
			int i = mDb.delete(getTableNameByMatch(match), selection, selectionArgs);
			if (mApplyingBatch.get() == null || !mApplyingBatch.get()) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return i;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		mDb = dbHelper.getWritableDatabase();
		int i = 0;
		int match = sMatcher.match(uri);
		switch (match) {
		case NEWS:
		case HEALTH_ARTICLE:
		// ALARM is left out of this group because the case below handles it.
		case QUICK_CONTACT:
		case WALK:
		case COMMON_CONTCT:
		case TRAFFIC:
		case QUICK_APP:
		case FILE_RECORD:
			i = mDb.update(getTableNameByMatch(match), values, selection, selectionArgs);
			if (mApplyingBatch.get() == null || !mApplyingBatch.get()) {
				getContext().getContentResolver().notifyChange(uri, null);
				LogUtil.d("sys.out","uri:" + uri.toString());
			}
			break;
		case ALARM:
			// a trailing "isBreak" argument suppresses the change notification
			boolean isBreak = false;
			// For example, args {"3","isBreak"} become {"3"} and no notification is sent. A lone
			// {"isBreak"} becomes an empty array.
			if (selectionArgs!=null && selectionArgs.length!=0 && selectionArgs[selectionArgs.length - 1].equals("isBreak")){
				isBreak = true;
				String [] temp = new String[selectionArgs.length - 1];
				for (int j = 0; j < (selectionArgs.length -1); j++) {
					temp[j] =  selectionArgs[j];  
				}
				selectionArgs = temp;
			} 
			i = mDb.update(getTableNameByMatch(match), values, selection,selectionArgs);
			if (mApplyingBatch.get() == null || !mApplyingBatch.get()) {
				if (!isBreak){
					getContext().getContentResolver().notifyChange(uri, null);
					LogUtil.d("sys.out","update uri:" + uri.toString());
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return i;
	}

	/**
	 * Returns null for the WALK_MAX codes and for unknown codes. Callers pass only the
	 * table-backed codes.
	 */
	private String getTableNameByMatch(int match) {
		String tableName = null;
		switch (match) {
		case NEWS:
			tableName = "news_tb";
			break;
		case HEALTH_ARTICLE:
			tableName = "health_article";
			break;
		case ALARM:
			tableName = "alarm";
			break;
		case QUICK_CONTACT:
			tableName = "quick_contact";
			break;
		case WALK:
			tableName = "walk";
			break;
		case COMMON_CONTCT:
			tableName = "common_contact";
			break;
		case TRAFFIC:
			tableName = "traffic";
			break;
		case QUICK_APP:
			tableName = "quick_app";
			break;
		case FILE_RECORD:
			tableName = "file_record";
			break;
		default:
			break;
		}
		return tableName;
	}
	
	/**
	 * Gives the base URI that insert appends the new row id to.
	 */
	private Uri getUriByMatch(int match) {
		Uri rtnUri = null;
		switch (match) {
		case NEWS:
			rtnUri = LocalUriField.NEWS_URI;
			break;
		case HEALTH_ARTICLE:
			rtnUri = LocalUriField.HEALTH_ARTICLE_URI;
			break;
		case ALARM:
			rtnUri = LocalUriField.ALARM_URI;
			break;
		case QUICK_CONTACT:
			rtnUri = LocalUriField.QUICK_CONTACT_URI;
			break;
		case WALK:
			rtnUri = LocalUriField.WALK_URI;
			break;
		case COMMON_CONTCT:
			rtnUri = LocalUriField.COMMON_CONTCT_URI;
			break;
		case TRAFFIC:
			rtnUri = LocalUriField.TRAFFIC_URI;
			break;
		case QUICK_APP:
			rtnUri = LocalUriField.QUICK_APP_URI;
			break;
		case FILE_RECORD:
			rtnUri = LocalUriField.FILE_RECORD_URI;
			break;
		default:
			break;
		}
		return rtnUri;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mDb = dbHelper.getWritableDatabase();
		// Passing this registers the empty listener callbacks defined below.
		mDb.beginTransactionWithListener(this);
		// The set removes duplicates, so ten inserts into news produce one notification.
		final HashSet<Uri> notifyUris = new HashSet<Uri>();
		boolean successful = false;
		try {
			// The flag is used by insert(), update() and delete() to avoid notifying as data is
			// changed in the loop below; a single notification is sent afterwards.
			mApplyingBatch.set(true);
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				LogUtil.d(TAG, "numOperations");
				ContentProviderOperation operation = operations.get(i);
				// apply calls back into this provider's insert, update or delete. The results
				// array lets later operations read back-references to earlier results.
				results[i] = operation.apply(this, results, i);
				if (operation.getUri() != null) {
					notifyUris.add(operation.getUri());
				}
				
			}
			// Reached only if every operation succeeded. Otherwise endTransaction rolls everything
			// back.
			mDb.setTransactionSuccessful();
			successful = true;
			return results;
		} catch(Exception e){
			e.printStackTrace();
			// Rethrowing lets the caller see the failure after the rollback in finally.
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			if (e instanceof OperationApplicationException) throw (OperationApplicationException) e;
		}finally {
			// The flag is cleared before the transaction ends, so later calls on this thread
			// notify again.
			mApplyingBatch.set(false);
			mDb.endTransaction();
			// Notifying only after a commit means observers never re-query data that was rolled
			// back.
			if (successful) {
				for (Uri notifyUri : notifyUris){
					LogUtil.d("sys.out","applyBatch uri:" + notifyUri.toString());
					getContext().getContentResolver().notifyChange(notifyUri,null);
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only when a helper exists and yields a writable database.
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
