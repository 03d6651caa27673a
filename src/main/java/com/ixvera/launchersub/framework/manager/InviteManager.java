/*
 * Persists invite messages at HXUriField.INVITE_MSG_URI through the content resolver of the
 * KnowApp context. Both setContentValues and updateInviteState stamp update_time with
 * System.currentTimeMillis, and queryInviteList sorts on that column in descending order. Rows are
 * addressed by their provider _id for updates and single deletes, and by senderId, optionally with
 * type, for lookups and bulk deletes. setInviteModel turns each cursor row back into a model,
 * including the _id that later updates and deletes rely on.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.InviteMsgModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;

import java.util.ArrayList;

public class InviteManager {

    /**
     * Resolved from KnowApp at construction and used for every resolver call below.
     */
    private Context mContext = KnowApp.getContext();
    /**
     * 数据库删除invitemsgmodel
     *
     * @param inviteMsgModel
     */
    public void deleteInvite(InviteMsgModel inviteMsgModel) {
        // The row is matched by the model's _id, so the model must come from a query or carry the
        // id returned by insertInvite.
        mContext.getContentResolver().delete(HXUriField.INVITE_MSG_URI, "_id=" + inviteMsgModel.getId(), null);

    }

    /**
     * Rewrites state and type and stamps update_time with the current millis, so the invite sorts
     * ahead of invites touched earlier in queryInviteList.
     */
    public void updateInviteState(InviteMsgModel inviteMsgModel) {
        ContentValues cv = new ContentValues();
        cv.put("state", inviteMsgModel.getState());
        cv.put("type", inviteMsgModel.getType());
        cv.put("update_time", String.valueOf(System.currentTimeMillis()));
        mContext.getContentResolver().update(HXUriField.INVITE_MSG_URI, cv,
                "_id=?", new String[]{String.valueOf(inviteMsgModel.getId())});

    }


    /**
     * 插入invitemsgMode到数据库
     *
     * @param inviteMsgModel
     */
    public int insertInvite(InviteMsgModel inviteMsgModel) {
        Uri uri = mContext.getContentResolver().insert(HXUriField.INVITE_MSG_URI, setContentValues(inviteMsgModel));
        // parseId reads the last path segment of the returned Uri as the new row id; a null Uri
        // yields 0.
        return uri != null ? (int) ContentUris.parseId(uri) : 0;
    }

    /**
     * 根据成员ID查询invitemsgmodel
     *
     * @param memCode
     * @return
     */
    public InviteMsgModel queryInviteMsgModelByMemCode(int memCode, int type) {
        Cursor cursor = null;
        InviteMsgModel inviteMsgModel = null;

        String selection = "type=? AND "
                + "senderId=? ";

        // Both values are bound as text; the first matching row wins, and the method returns null
        // if there is none.
        cursor = mContext.getContentResolver().query(HXUriField.INVITE_MSG_URI, null, selection, new String[]{String.valueOf(type), String.valueOf(memCode)}, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                inviteMsgModel = setInviteModel(cursor);
            }
        }

        HXDbHelper.closeCursor(cursor);
        return inviteMsgModel;
    }

    /**
     * Matches on sender only, so with several invites from one sender, the first row the provider
     * returns is used whatever its type.
     */
    public InviteMsgModel queryInviteMsgModelByMemCode(int memCode) {
        Cursor cursor = null;
        InviteMsgModel inviteMsgModel = null;

        String selection = "senderId=? ";

        cursor = mContext.getContentResolver().query(HXUriField.INVITE_MSG_URI, null, selection, new String[]{String.valueOf(memCode)}, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                inviteMsgModel = setInviteModel(cursor);
            }
        }


        HXDbHelper.closeCursor(cursor);
        return inviteMsgModel;
    }

    /**
     * 根据成员id删除inviteMsg
     *
     * @param memCode
     */
    public void deleteInviteMsg(int memCode) {

        String selection = "senderId=? ";

        // Removes all invites from this sender, of every type.
        mContext.getContentResolver().delete(HXUriField.INVITE_MSG_URI, selection, new String[]{String.valueOf(memCode)});
    }

    /**
     * 查询邀请列表
     *
     * @param type 需要排除的类型
     * @return list 类型不等于type的邀请列表，按更新时间倒序
     */
    public ArrayList<InviteMsgModel> queryInviteList(int type) {
        Cursor cursor = null;
        ArrayList<InviteMsgModel> inviteList = new ArrayList<InviteMsgModel>();
        InviteMsgModel inviteMsgModel = null;
        // <> excludes exactly the given type, and every other type is returned; the list is empty
        // rather than null when nothing matches.
        String selection = "type<>? ";

        cursor = mContext.getContentResolver().query(HXUriField.INVITE_MSG_URI, null, selection, new String[]{String.valueOf(type)}, "update_time DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                inviteMsgModel = setInviteModel(cursor);
                inviteList.add(inviteMsgModel);
            }
        }

        HXDbHelper.closeCursor(cursor);
        return inviteList;
    }



    /**
     * The model's _id and update time are not written: the provider assigns _id, and update_time
     * is always the moment of insertion.
     */
    private ContentValues setContentValues(InviteMsgModel inviteMsgModel) {
        ContentValues cv = new ContentValues();
        cv.put("senderId", inviteMsgModel.getSenderId());
        cv.put("send_name", inviteMsgModel.getSendName());
        cv.put("phone_no", inviteMsgModel.getPhoneNo());
        cv.put("type", inviteMsgModel.getType());
        cv.put("remark", inviteMsgModel.getRemark());
        cv.put("state", inviteMsgModel.getState());
        cv.put("update_time", String.valueOf(System.currentTimeMillis()));
        cv.put("head_icon", inviteMsgModel.getSendheadIcon());
        return cv;
    }

    private InviteMsgModel setInviteModel(Cursor cursor) {
        InviteMsgModel model = new InviteMsgModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setSenderId(cursor.getInt(cursor.getColumnIndex("senderId")));
        model.setSendName(cursor.getString(cursor.getColumnIndex("send_name")));
        model.setPhoneNo(cursor.getString(cursor.getColumnIndex("phone_no")));
        model.setType(cursor.getInt(cursor.getColumnIndex("type")));
        model.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        model.setState(cursor.getInt(cursor.getColumnIndex("state")));
        // update_time is read back as the string that setContentValues stored.
        model.setUpdatTime(cursor.getString(cursor.getColumnIndex("update_time")));
        model.setSendheadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));

        return model;
    }


}
