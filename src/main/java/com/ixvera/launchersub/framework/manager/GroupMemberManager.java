/*
 * Stores and reads group member rows at HXUriField.GROUP_MEMBER_URI through the content resolver
 * of the KnowApp context. setContentValues and setFriendModel are the two directions of one column
 * mapping: gid and mem_id identify a membership, and _id is the provider's row key. Members can be
 * inserted one at a time or in one applyBatch call. Rows can be queried per group or per group and
 * member pair, flagged as receiving or not, and deleted by row id, by group, or by a list of
 * member codes.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.GroupMemberModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMemberManager {

    /**
     * Resolved from KnowApp at construction and used for every resolver call below.
     */
    private Context mContext = KnowApp.getContext();

    /**
     * 插入单个GroupMember
     * @param groupMember
     */
    public void insertGroupMemberModel(GroupMemberModel groupMember) {
        // Writes the full column set from setContentValues; the provider assigns _id.
        mContext.getContentResolver().insert(HXUriField.GROUP_MEMBER_URI, setContentValues(groupMember));
    }

    /**
     * 插入多个GroupMember
     * @param memberList Group Member list
     */
    public void applyBatchInsert(List<GroupMemberModel> memberList) {
        // Null or empty input returns before any operation list is built.
        if (memberList == null || memberList.isEmpty()) return;

        ArrayList<ContentProviderOperation> datas = new ArrayList<>();
        if (memberList != null && memberList.size() > 0) {
            Iterator<GroupMemberModel> groups = memberList.iterator();
            while (groups.hasNext()) {
                GroupMemberModel groupModel = groups.next();
                // One insert operation per member; all of them are sent together in the single
                // applyBatch call below.
                ContentProviderOperation operation = ContentProviderOperation.newInsert(HXUriField.GROUP_MEMBER_URI)
                        .withValues(setContentValues(groupModel))
                        .build();
                datas.add(operation);
            }

            try {
                // Batch failures are printed and not rethrown, so callers cannot tell whether the
                // rows were written.
                mContext.getContentResolver().applyBatch("com.ixvera.launchersub.ixvera", datas);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据groupId 查询成员列表
     * @param groupId
     * @return 成员列表
     */
    public ArrayList<GroupMemberModel> queryFriendList(int groupId) {
        Cursor cursor = null;
        GroupMemberModel groupMemberModel = null;
        String selection = "gid=? ";
        ArrayList<GroupMemberModel> friendList = new ArrayList<GroupMemberModel>();

        // Rows are sorted by _id ascending. An unknown group or a null cursor gives an empty list,
        // never null.
        cursor = mContext.getContentResolver().query(HXUriField.GROUP_MEMBER_URI, null, selection, new String[]{String.valueOf(groupId)}, "_id ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groupMemberModel = setFriendModel(cursor);
                friendList.add(groupMemberModel);
            }
        }

        HXDbHelper.closeCursor(cursor);
        return friendList;
    }

    /**
     * 更新接收功能
     * @param groupId 群组ID
     * @param memId 成员ID id
     * @param receive 是否接收群组信息： 1：接收 0： 不接受
     */
    public void updateGroupMemberReceivable(String groupId, int memId, int receive) {
        // groupId arrives as a String here while the other methods take an int; either way it
        // becomes a bound text argument for gid. receive is 1 or 0 per the doc above, and a pair
        // with no row updates nothing.
        String selection = "gid=? AND mem_id=? ";
        ContentValues cv = new ContentValues();
        cv.put("receive", receive);
        mContext.getContentResolver().update(HXUriField.GROUP_MEMBER_URI, cv, selection, new String[]{groupId, String.valueOf(memId)});
    }

    /**
     * 查询群组的成员
     * @param groupId 群组id
     * @param memId 成员id
     * @return 成员
     */
    public GroupMemberModel queryGroupmemberById(int groupId, int memId) {
        Cursor cursor = null;
        GroupMemberModel groupMemberModel = null;
        String selection = "gid=? AND mem_id=? ";

        // Only the first matching row is read, the lowest _id if the pair appears more than once;
        // with no match the method returns null.
        cursor = mContext.getContentResolver().query(HXUriField.GROUP_MEMBER_URI, null, selection, new String[]{String.valueOf(groupId), String.valueOf(memId)}, "_id ASC ");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                groupMemberModel = setFriendModel(cursor);
            }
        }
        HXDbHelper.closeCursor(cursor);
        return groupMemberModel;
    }

    /**
     * 根据id删除群组成员
     * @param id 成员主键id
     */
    public void deleteGroupMemberById(int id) {
        // Matches the provider row key that setFriendModel reads into setId, not the member code.
        String selection = "_id=? ";

        mContext.getContentResolver().delete(HXUriField.GROUP_MEMBER_URI, selection, new String[]{String.valueOf(id)});
    }

    /**
     * 根据成员列表删除群成员信息
     * @param list groupMemberModel 列表
     */
    public void deleteGroupMemberList(ArrayList<GroupMemberModel> list) {
        // The early return also keeps the substring below from running on an empty buffer, where
        // length()-1 would be -1.
        if (list == null || list.isEmpty()) return;
        StringBuffer sBuffer = new StringBuffer();
        for (GroupMemberModel groupMemberModel : list) {
            int memId = groupMemberModel.getMemCode();
            // Each member code is followed by a comma, so codes 12 and 34 give "12,34,".
            sBuffer.append(memId).append(",");
        }
        // Dropping the trailing comma turns "12,34," into the clause mem_id in ( 12,34 ). The
        // codes are inlined rather than bound, and no gid condition is added, so these members'
        // rows in every group match.
        String selection = "mem_id" +String.format(" in ( %s ) ", sBuffer.substring(0, sBuffer.length()-1));
        mContext.getContentResolver().delete(HXUriField.GROUP_MEMBER_URI, selection, null);
    }

    /**
     * 根据groupId删除群组成员信息
     * @param groupId 需要删除成员的群组ID
     */
    public void deleteGroupMemberByGid(int groupId) {
        String selection = "gid=? ";
        // Removes every member row of the group; a group with no members deletes nothing.
        mContext.getContentResolver().delete(HXUriField.GROUP_MEMBER_URI, selection, new String[]{String.valueOf(groupId)});
    }



    /**
     * These keys must stay in step with the columns setFriendModel reads.
     */
    private ContentValues setContentValues(GroupMemberModel groupMemberModel) {
        ContentValues cv = new ContentValues();
        cv.put("gid", groupMemberModel.getgId());
        cv.put("mem_id", groupMemberModel.getMemCode());
        cv.put("mem_name", groupMemberModel.getName());
        cv.put("mem_phone", groupMemberModel.getPhone());
        cv.put("head_icon", groupMemberModel.getHeadIcon());
        cv.put("is_join", groupMemberModel.getJoin());
        cv.put("is_create", groupMemberModel.getIsCreate());
        cv.put("receive", groupMemberModel.getReceive()); // 接收消息状态 1 - 接收，0 - 不接收

        return cv;
    }

    /**
     * gid, is_join and is_create are read as strings, while mem_id and receive are read as ints,
     * matching the setters they feed.
     */
    private GroupMemberModel setFriendModel(Cursor cursor) {
        GroupMemberModel model = new GroupMemberModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setgId(cursor.getString(cursor.getColumnIndex("gid")));
        model.setMemCode(cursor.getInt(cursor.getColumnIndex("mem_id")));
        model.setName(cursor.getString(cursor.getColumnIndex("mem_name")));
        model.setPhone(cursor.getString(cursor.getColumnIndex("mem_phone")));
        model.setHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
        model.setJoin(cursor.getString(cursor.getColumnIndex("is_join")));
        model.setIsCreate(cursor.getString(cursor.getColumnIndex("is_create")));
        model.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
        return model;
    }
}
