/*
 * Stores one row per split piece of a source file through the ContentResolver at
 * LocalUriField.FILE_RECORD_URI, holding the source name, piece name and an upload flag.
 * batchInsert creates the rows for a source, queryFileRecord reads them back as SplitModel
 * objects, update marks one row uploaded by id, and delete drops every row of a source.
 */
package com.ixvera.launchersub.framework.file;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.framework.db.LocalUriField;

import java.util.ArrayList;
import java.util.List;

public class FileDbManager {

    public static final String TABLE_FILE = "file_record";

    public static final String _ID = "_ID";
    public static final String FILE_SRC_NAME = "file_src_name";
    public static final String FILE_SPLIT_NAME = "file_split_name";
    public static final String UPLOAD_STATE = "upload_state";

    private static FileDbManager instance;
    private Context mContext;

    private FileDbManager(Context context) {
        mContext = KnowApp.getContext();
    }

    public static synchronized FileDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDbManager(context);
        }
        return instance;
    }

    public boolean batchInsert(String srcName, int num) {
        boolean res = true;
        for (int i = 0; i < num; i++) {
            // For srcName "a.bin" and num 3 the pieces are "a.bin0.split" to "a.bin2.split"; the
            // id 0 is not written, since insert sends only the names and state.
            SplitModel model = new SplitModel(0, srcName, srcName + i + ".split", false);
            // &= keeps inserting after a failure and returns true only if every insert succeeded,
            // or when num is 0 or less.
            res &= insert(model);
        }
        return res;
    }

    public boolean insert(SplitModel model) {
        ContentValues values = new ContentValues();
        values.put(FILE_SRC_NAME, model.srcName);
        values.put(FILE_SPLIT_NAME, model.splitName);
        values.put(UPLOAD_STATE, 0);
        Uri uri = mContext.getContentResolver().insert(
                LocalUriField.FILE_RECORD_URI, values);
        // The new row's id is parsed from the last segment of the returned URI; success means it
        // is above 0.
        return (int) ContentUris.parseId(uri) > 0;
    }

    public List<SplitModel> queryFileRecord(String fileSrcName) {
        List<SplitModel> results = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(LocalUriField.FILE_RECORD_URI,
                null, FILE_SRC_NAME + "=?", new String[]{fileSrcName}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // An UPLOAD_STATE above 0 maps to uploaded true.
                SplitModel model = new SplitModel(cursor.getInt(cursor
                        .getColumnIndex(_ID)), cursor.getString(cursor
                        .getColumnIndex(FILE_SRC_NAME)), cursor.getString(cursor
                        .getColumnIndex(FILE_SPLIT_NAME)), cursor.getShort(cursor
                        .getColumnIndex(UPLOAD_STATE)) > 0);
                results.add(model);
            }
            cursor.close();
            return results;
        }
        return results;
    }

    public boolean update(SplitModel model) {
        ContentValues values = new ContentValues();
        //暂时只更新状态
        values.put(UPLOAD_STATE, 1);
        int res = mContext.getContentResolver().update(LocalUriField.FILE_RECORD_URI,
                values, _ID + "=?", new String[]{String.valueOf(model.id)});
        return res > 0;
    }

    public boolean delete(String fileSrcName) {
        int res = mContext.getContentResolver().delete(LocalUriField.FILE_RECORD_URI, FILE_SRC_NAME + "=?", new String[]{fileSrcName});
        return res > 0;
    }

}
