/*
 * Reads and writes rows of the conversation table behind HXUriField.CONVER_URI through the
 * application context's ContentResolver. setContentValues turns a ConverModel into the values used
 * for inserts and full updates, and setConverModel turns the current cursor row back into a model
 * for each query. Rows are addressed either by _id or by gid. Each query closes its cursor with
 * HXDbHelper.closeCursor before returning.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;

/**
 * 对话表
 */
public class ConverManager {

    private Context mContext;

    public ConverManager() {
        // The application context lets a manager be created anywhere without passing a context in.
        mContext = KnowApp.getContext();
    }

    /**
     * 插入会话
     */
    public int insertFriendModel(ConverModel model) {
        // Neither _id nor stick is in these values, so the insert leaves both to the provider.
        ContentValues values = setContentValues(model);
        Uri uri = mContext.getContentResolver().insert(HXUriField.CONVER_URI, values);

        if (uri != null) {
            // parseId reads the last path segment of the returned URI as the new row id, cast to
            // int. A null URI from the provider gives 0.
            return (int) ContentUris.parseId(uri);
        } else {
            return 0;
        }
    }

    /**
     * Matches on the row id, so it removes at most the rows carrying that _id.
     */
    public void deleteConverById(int id) {
        String where = "_id=? ";
        mContext.getContentResolver().delete(HXUriField.CONVER_URI, where,
                new String[] {
                        String.valueOf(id)
                });
    }

    /**
     * 删除会话
     */
    public void deleteConverByGid(int gid) {
        // Removes every row whose gid matches, which may be more than one.
        String where = "gid=? ";
        mContext.getContentResolver().delete(HXUriField.CONVER_URI, where,
                new String[] {
                        String.valueOf(gid)
                });
    }

    public ConverModel queryConverModelByGid(int gid) {
        ConverModel cModel = null;
        String where = "gid=? ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.CONVER_URI, null, where,
                new String[] {
                        String.valueOf(gid)
                }, null);
        // Only the first matching row is read; other rows with the same gid are ignored, and null
        // is returned when none match.
        if (cursor != null && cursor.moveToNext()) {
            cModel = setConverModel(cursor);
        }
        HXDbHelper.closeCursor(cursor);
        return cModel;
    }

    public ConverModel queryConverModelById(int id) {
        ConverModel cModel = null;
        String where = "_id=? ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.CONVER_URI, null, where,
                new String[] {
                        String.valueOf(id)
                }, null);
        if (cursor != null && cursor.moveToNext()) {
            cModel = setConverModel(cursor);
        }
        HXDbHelper.closeCursor(cursor);
        return cModel;
    }

    public ArrayList<ConverModel> queryAllConver() {
        ArrayList<ConverModel> converList = new ArrayList<ConverModel>();
        // Conversations whose last_time is 0 are left out. Rows with a higher stick value come
        // first, then the most recent within each stick value.
        String where = "last_time <> 0";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.CONVER_URI, null, where,
                null, "stick DESC , last_time DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ConverModel cModel = setConverModel(cursor);
                converList.add(cModel);
            }
        }
        HXDbHelper.closeCursor(cursor);
        return converList;
    }

    /**
     * Both gid and type must match; only the stick column changes.
     */
    public void updateConverModelStick(int gid, int type, int stick) {
        LogUtil.d("sys.out", "updateConverModelStick");
        ContentValues values = new ContentValues();
        values.put("stick", stick);
        String where = "gid=? AND type=? ";
        mContext.getContentResolver().update(HXUriField.CONVER_URI, values, where, new String[] {
                String.valueOf(gid), String.valueOf(type)
        });
    }

    /**
     * Sets unread_count to 0 whatever count c holds. A null c does nothing.
     */
    public void updateConverModelUnreadCountById(ConverModel c) {
        LogUtil.d("sys.out", "updateConverModelUnreadCountById");
        if (c != null) {
            ContentValues values = new ContentValues();
            values.put("unread_count", 0);
            // The id is written straight into the where clause, so no selection arguments are
            // passed.
            String where = "_id=" + c.getId();
            mContext.getContentResolver().update(HXUriField.CONVER_URI, values, where, null);
        }
    }

    public void updateConverModel(ConverModel c) {
        LogUtil.d("sys.out", "updateConverModel");
        // Writes every column from setContentValues, which leaves out stick, so the pin state
        // survives a full update. A null c throws a NullPointerException here.
        ContentValues values = setContentValues(c);
        String where = "_id=" + c.getId();
        mContext.getContentResolver().update(HXUriField.CONVER_URI, values, where, null);
    }

    /**
     * Maps the nine data columns; _id and stick are not written.
     */
    private ContentValues setContentValues(ConverModel converModel) {
        ContentValues values = new ContentValues();
        values.put("receiver_id", converModel.getReceiverId());
        values.put("type", converModel.getType());
        values.put("gid", converModel.getgId());
        values.put("unread_count", converModel.getUnreadCount());
        values.put("conver_name", converModel.getConverName());
        values.put("send_name", converModel.getSendName());
        values.put("head_icon", converModel.getHeadIcon());
        values.put("last_content", converModel.getLastContent());
        values.put("last_time", converModel.getLastTime());
        return values;
    }

    /**
     * Reads columns by name, so the cursor must already be positioned on a row.
     */
    private ConverModel setConverModel(Cursor cursor) {
        ConverModel cModel = new ConverModel();
        cModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        cModel.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
        cModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
        cModel.setgId(cursor.getInt(cursor.getColumnIndex("gid")));
        cModel.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
        cModel.setConverName(cursor.getString(cursor.getColumnIndex("conver_name")));
        cModel.setSendName(cursor.getString(cursor.getColumnIndex("send_name")));
        cModel.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
        cModel.setLastContent(cursor.getString(cursor
                .getColumnIndex("last_content")));
        cModel.setStick(cursor.getInt(cursor.getColumnIndex("stick")));
        cModel.setLastTime(cursor.getLong(cursor.getColumnIndex("last_time")));
        return cModel;
    }
}
