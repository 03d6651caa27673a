/*
 * Reads and writes group rows at HXUriField.GROUP_URI through the content resolver of the context
 * taken from KnowApp. Writes go through setContentValues, which maps a GroupModel onto the column
 * names. Reads go through setGroupModel, which maps a cursor row back, so the two must keep the
 * same column set for a round trip. insertOrUpdateGroup chains a lookup by group_id with either a
 * full insert or a partial update. The batch insert wraps one insert operation per model into a
 * single applyBatch call, and each query hands its cursor to HXDbHelper for closing before
 * returning.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupManager {

    /**
     * Resolved from KnowApp when the manager is constructed; every resolver call in this class
     * goes through it.
     */
    private Context mContext = KnowApp.getContext();

    /**
     * 插入或者更新群组
     * @param groupModel
     */
    public void insertOrUpdateGroup(GroupModel groupModel) {
        // A non-null result means some row already has this group_id. An existing row gets the
        // partial update, which rewrites only members, name and icon; otherwise the full column
        // set from setContentValues is inserted.
        GroupModel localModel = queryGroupByGroupId(groupModel.getgId());
        if (localModel != null) {
            updateGroup(groupModel);
        } else {
            insertGroup(groupModel);
        }
    }



    /**
     * 插入单个群组
     * @param groupModel
     */
    public void insertGroup(GroupModel groupModel) {
        // Writes every column produced by setContentValues, including group_id from the model; the
        // returned Uri is discarded.
        mContext.getContentResolver().insert(HXUriField.GROUP_URI, setContentValues(groupModel));
    }





    /**
     * 更新群组打扰
     * @param groupId
     * @param isNotifyMsg
     */
    public void updateGroupModelIsNotifyMsg(int groupId, int isNotifyMsg) {
        ContentValues cv = new ContentValues();
        // The flag is stored as its decimal string, so 1 becomes "1"; setGroupModel later reads it
        // back with getInt. If no row has this group_id, the update changes nothing.
        cv.put("is_notify_msg", String.valueOf(isNotifyMsg));
        mContext.getContentResolver().update(HXUriField.GROUP_URI, cv,
                "group_id=?",  new String[]{String.valueOf(groupId)});
    }


    /**
     * 插入多个群组
     * @param groupModels
     */
    public void applyBatchInsert(List<GroupModel> groupModels) {
        ArrayList<ContentProviderOperation> datas = new ArrayList<>();
        // Null or empty input builds no operations and makes no resolver call.
        if (groupModels != null && groupModels.size() > 0) {
            Iterator<GroupModel> groups = groupModels.iterator();
            while (groups.hasNext()) {
                GroupModel groupModel = groups.next();
                // Each model becomes one insert with the same values that insertGroup would write.
                ContentProviderOperation operation = ContentProviderOperation.newInsert(HXUriField.GROUP_URI)
                        .withValues(setContentValues(groupModel))
                        .build();
                datas.add(operation);
            }

            try {
                // All operations go to the provider under this authority in a single call. A
                // RemoteException or OperationApplicationException is printed and not rethrown, so
                // the caller gets no signal of failure.
                mContext.getContentResolver().applyBatch("com.ixvera.launchersub.ixvera", datas);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 更新群组
     * @param groupModel groupModel实例
     */
    public void updateGroup(GroupModel groupModel) {
        // Creator, create time, phone, notify flag and remark keep their stored values; only the
        // three columns below change, on the row chosen by the model's group_id.
        ContentValues cv = new ContentValues();
        cv.put("group_mems", groupModel.getGroupMems());
        cv.put("group_name", groupModel.getName());
        cv.put("head_icon", groupModel.getHeadIcon());
        mContext.getContentResolver().update(HXUriField.GROUP_URI, cv,
                "group_id=" + groupModel.getgId() , null);
    }

    /**
     * 删除所有群组
     */
    public void deleteAllGroups() {
        // A null selection and null arguments match every row under GROUP_URI.
        mContext.getContentResolver().delete(HXUriField.GROUP_URI, null, null);
    }

    /**
     * 删除群组
     * @param groupId 群组id
     */
    public void deleteGroupByGid(int groupId) {
        String selection = "group_id=? ";
        mContext.getContentResolver().delete(HXUriField.GROUP_URI, selection, new String[]{String.valueOf(groupId)});
    }

    /**
     * 查询群组详情
     * @param groupId 群组id
     * @return GroupModel实例
     */
    public GroupModel queryGroupByGroupId(int groupId) {
        Cursor cursor = null;
        GroupModel groupModel = null;
        String selection = "group_id=? ";

        // A null projection returns all columns, which setGroupModel needs because it looks up
        // each column by name.
        cursor = mContext.getContentResolver().query(HXUriField.GROUP_URI, null, selection, new String[]{String.valueOf(groupId)}, null);
        // Only the first row is mapped, and any further rows with the same group_id are ignored.
        // With no row, the method returns null.
        if (cursor != null && cursor.moveToNext()) {
            groupModel = setGroupModel(cursor);
        }

        HXDbHelper.closeCursor(cursor);
        return groupModel;
    }

    /**
     * 根据创建者的id 查询创建过的群组数量
     * @param creatorId 群主ID
     * @return 群组数量，>0则存在
     */
    public int queryCreateGroupByMemcode(int creatorId) {
        Cursor cursor = null;
        int total = 0;

        String selection = "create_memcode=? ";

        // The projection asks for an aggregate aliased as total, so the cursor holds one row whose
        // total column is the match count, for example 2 for a creator with two groups.
        cursor = mContext.getContentResolver().query(HXUriField.GROUP_URI, new String[]{" count(*) as total"}, selection, new String[]{String.valueOf(creatorId)}, null);
        if (cursor != null) {
            // The loop keeps the last row's value, which is the count for a single aggregate row;
            // with a null cursor or no row the result stays 0.
            while (cursor.moveToNext()) {
            total = cursor.getInt(cursor.getColumnIndex("total"));
            }
        }

        HXDbHelper.closeCursor(cursor);
        return total;
    }

    /**
     * 查询所有的群组
     * @return ArrayList<GroupModel> 群组列表
     */
    public ArrayList<GroupModel> queryAllGroup() {
        Cursor cursor = null;
        ArrayList<GroupModel> groups = null;

        cursor = mContext.getContentResolver().query(HXUriField.GROUP_URI, null, null, null, null);
        // The list is created before the null check, so callers get an empty list rather than
        // null.
        groups = new ArrayList<GroupModel>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GroupModel model = setGroupModel(cursor);
                groups.add(model);
            }
        }


        HXDbHelper.closeCursor(cursor);
        return groups;
    }

    /**
     * Maps a model onto the nine stored columns; these keys must match the ones setGroupModel
     * reads back.
     */
    private ContentValues setContentValues(GroupModel groupModel) {
        ContentValues cv = new ContentValues();
        cv.put("group_id", groupModel.getgId());
        cv.put("group_name", groupModel.getName());
        cv.put("head_icon", groupModel.getHeadIcon());
        cv.put("create_memcode", groupModel.getCreator());
        cv.put("create_time", groupModel.getCreateTime());
        cv.put("group_mems", groupModel.getGroupMems());
        cv.put("phone_no", groupModel.getPhoneNo());
        cv.put("is_notify_msg", groupModel.getIsNotifyMsg());
        cv.put("remark", groupModel.getRemak());

        return cv;
    }

    /**
     * Builds a model from the cursor's current row, including the provider's _id. Every column
     * named here must be in the projection, because each value is looked up by getColumnIndex.
     */
    private GroupModel setGroupModel(Cursor cursor) {
        GroupModel groupModel = new GroupModel();
        groupModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        groupModel.setgId(cursor.getInt(cursor.getColumnIndex("group_id")));
        groupModel.setName(cursor.getString(cursor.getColumnIndex("group_name")));
        groupModel.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
        groupModel.setCreator(cursor.getString(cursor.getColumnIndex("create_memcode")));
        groupModel.setCreateTime(cursor.getString(cursor.getColumnIndex("create_time")));
        groupModel.setGroupMems(cursor.getString(cursor.getColumnIndex("group_mems")));
        groupModel.setPhoneNo(cursor.getString(cursor.getColumnIndex("phone_no")));
        groupModel.setIsNotifyMsg(cursor.getInt(cursor.getColumnIndex("is_notify_msg")));
        groupModel.setRemak(cursor.getString(cursor.getColumnIndex("remark")));


        return groupModel;
    }



}
