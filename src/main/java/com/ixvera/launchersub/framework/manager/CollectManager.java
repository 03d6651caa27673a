/*
 * Stores favorite items at HXUriField.COLLECT_URI through the ContentResolver. A favorite is keyed
 * by its rele_id and type pair. insertCollectModel checks that pair before inserting, so the same
 * pair is not stored twice by this path, and queryCollectList pages newest first by collect_time.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.CollectModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;

public class CollectManager
{
    /**
     * Rows per page in queryCollectList.
     */
    public static final int PAGE_SIZE = 10;
    private Context mContext;

    public CollectManager()
    {
        // Takes the application context from KnowApp, so an instance can be made without passing a
        // context in.
        mContext = KnowApp.getContext();
    }

    /**
     * 插入收藏，已存在时返回2
     * 
     * @param collectModel
     */
    public int insertCollectModel(CollectModel collectModel)
    {
        // Returns 1 when inserted, 2 when a row with the same rele_id and type already exists, or 0
        // when the provider returns no uri.
        int collectId = 0;
        // The existence check and the insert are two separate provider calls made one after the
        // other.
        if (queryCollectIsExits(collectModel.releId, collectModel.type))
        {
            collectId = 2;
        }
        else
        {
            Uri uri = mContext.getContentResolver().insert(HXUriField.COLLECT_URI, setContentValues(collectModel));
            if (uri != null)
            {
                collectId = 1;
            }
        }
        return collectId;
    }

    /**
     * 分页查询收藏记录
     * 
     * @return
     */
    public ArrayList<CollectModel> queryCollectList(int pageIndex)
    {
        // 1=1 matches every row but gives the selection a condition to which the ORDER BY and
        // LIMIT suffix can be added. For example, pageIndex 2 binds LIMIT 10,10, which is rows 11
        // to 20.
        String sql = "1=1 ORDER BY collect_time DESC LIMIT ?,?";
        Cursor cursor = mContext.getContentResolver().query(
                HXUriField.COLLECT_URI,
                null,
                sql,
                new String[] { String.valueOf((pageIndex - 1) * PAGE_SIZE),
                        String.valueOf(PAGE_SIZE) }, null);
        ArrayList<CollectModel> collectList = new ArrayList<CollectModel>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                CollectModel collectModel = setCollectModel(cursor);
                collectList.add(collectModel);
            }
        }
        LogUtil.e("sys.out", "pageIndex:" + pageIndex + "  chatList:" + collectList.size() + "        sql:" + sql);
        HXDbHelper.closeCursor(cursor);
        return collectList;
    }

    /**
     * True when at least one row has this rele_id and type.
     */
    public boolean queryCollectIsExits(String releId, int collectType)
    {
        String sel = "rele_id=? AND type=? ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.COLLECT_URI, null, sel,
                new String[] { releId, String.valueOf(collectType) }, null);
        boolean isExits = false;
        if (cursor != null && cursor.moveToFirst())
        {
            isExits = true;
        }
        HXDbHelper.closeCursor(cursor);
        return isExits;
    }

    public void deleteCollectById(int collectId)
    {
        String sel = "_id=? ";
        mContext.getContentResolver().delete(HXUriField.COLLECT_URI, sel, new String[] { String.valueOf(collectId) });
    }

    /**
     * Removes every favorite stored for this rele_id and type pair.
     */
    public void deleteCollectByTypeAndReleId(String releId, int collectType)
    {
        String sel = "rele_id=? AND type=? ";
        mContext.getContentResolver()
                .delete(HXUriField.COLLECT_URI, sel, new String[] { releId, String.valueOf(collectType) });
    }

    /**
     * Reads columns by name, so it needs a cursor from a query with a null projection, as
     * queryCollectList uses.
     */
    private CollectModel setCollectModel(Cursor cursor)
    {
        CollectModel cModel = new CollectModel();
        cModel.id = cursor.getInt(cursor.getColumnIndex("_id"));
        cModel.releId = cursor.getString(cursor.getColumnIndex("rele_id"));
        cModel.name = cursor.getString(cursor.getColumnIndex("name"));
        cModel.content = cursor.getString(cursor.getColumnIndex("content"));
        cModel.url = cursor.getString(cursor.getColumnIndex("url"));
        cModel.headIcon = cursor.getString(cursor.getColumnIndex("headicon"));
        cModel.audioLonger = cursor.getInt(cursor.getColumnIndex("audio_longer"));
        cModel.type = cursor.getInt(cursor.getColumnIndex("type"));
        cModel.collectTime = cursor.getLong(cursor.getColumnIndex("collect_time"));
        return cModel;
    }

    private ContentValues setContentValues(CollectModel collectModel)
    {
        ContentValues values = new ContentValues();
        values.put("rele_id", collectModel.releId);
        values.put("name", collectModel.name);
        values.put("content", collectModel.content);
        values.put("url", collectModel.url);
        values.put("headicon", collectModel.headIcon);
        values.put("audio_longer", collectModel.audioLonger);
        values.put("type", collectModel.type);
        // collect_time is stamped with the current time at insert, so a collectTime already set on
        // the model is not written and the newest favorite sorts first.
        values.put("collect_time", System.currentTimeMillis());
        return values;
    }

}
