/*
 * Reads and writes chat message rows through the ContentResolver at HXUriField.CHAT_URI.
 * setContentValues turns a ChatModel into column values and setChatModel reads one back from a
 * cursor row. Before each insert, insertChatModel checks the latest earlier row in the same
 * conversation to decide whether the new message shows its time. The paged reads return rows
 * newest first by _id and can be pinned to an anchor id, and each query closes its cursor through
 * HXDbHelper.closeCursor.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;

public class ChatManager
{
    /**
     * Number of rows per page in queryChatList; the page offset is (pageIndex - 1) * PAGE_SIZE.
     */
    public static final int PAGE_SIZE = 10;
    private Context mContext;

    public ChatManager()
    {
        // Takes the application context from KnowApp, so an instance can be made anywhere without
        // passing a context in.
        mContext = KnowApp.getContext();
    }

    /**
     * 插入聊天消息
     * 
     * @param chatModel
     */
    public int insertChatModel(ChatModel chatModel)
    {
        // The check runs before the insert, so it compares with the previous message and not with
        // the new row itself.
        if (isShowChatTimeByPrevious(chatModel.getConverId()))
        {
            chatModel.setIsShowtime(1);
        }
        Uri uri = mContext.getContentResolver().insert(HXUriField.CHAT_URI, setContentValues(chatModel));
        int chatId = 0;
        if (uri != null)
        {
            // The new row id is the last path segment of the returned Uri, for example 57 for a
            // Uri ending in /57; it stays 0 when the provider returns null.
            chatId = (int) ContentUris.parseId(uri);
        }
        return chatId;
    }

    /**
     * 根据Id删除消息
     * 
     * @param chatModel
     */
    public void deleteChatById(ChatModel chatModel)
    {
        String clause = "_id=? ";
        mContext.getContentResolver()
                .delete(HXUriField.CHAT_URI, clause, new String[] { String.valueOf(chatModel.getId()) });
    }

    /**
     * 根据联系人,删除消息记录
     * 
     * @param contactId
     */
    public void deleteChatByConverId(int contactId)
    {
        // The parameter is matched against conver_id, so every message in that conversation is
        // deleted.
        String clause = "conver_id=? ";
        mContext.getContentResolver().delete(HXUriField.CHAT_URI, clause, new String[] { String.valueOf(contactId) });
    }

    /**
     * 根据会话ID查询消息
     * 
     * @param converId
     * @return
     */
    public ArrayList<ChatModel> queryChatByConverId(int converId)
    {
        // No sort order is given, so rows come back in the provider's default order.
        String sql = "conver_id=? ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.CHAT_URI, null, sql,
                new String[] { String.valueOf(converId) }, null);
        ArrayList<ChatModel> chatList = new ArrayList<ChatModel>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {

                ChatModel chatModel = setChatModel(cursor);
                chatList.add(chatModel);
            }
        }
        Log.v("sys.out", "chatList:" + chatList.size() + " sql:" + sql);
        HXDbHelper.closeCursor(cursor);
        return chatList;
    }

    /**
     * 判断是否显示当前时间--规则:当前发送时间比最后发的消息 大于 2分钟
     * 
     * @param converId
     * @return
     */
    private boolean isShowChatTimeByPrevious(int converId)
    {
        // ORDER BY and LIMIT are added to the selection, so offset 0 with count 1 gives only the
        // newest row by _id; only send_date is fetched.
        String sql = "conver_id=? " + " ORDER BY _id DESC LIMIT ?,?";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.CHAT_URI, new String[] { "send_date" }, sql,
                new String[] { String.valueOf(converId), "0", "1" }, null);
        // With no earlier message in the conversation the result stays true, so a conversation's
        // first message always shows its time.
        boolean isReturn = true;
        if (cursor != null && cursor.moveToNext())
        {
            long updateTime = cursor.getLong(cursor.getColumnIndex("send_date"));
            long currTime = System.currentTimeMillis();
            // A last message dated in the future, or one sent less than 120000 ms (two minutes)
            // ago, hides the time. For example, a message 90 s old gives false, and one 3 min old
            // gives true.
            if (currTime < updateTime)
            {
                isReturn = false;
            }
            else if (currTime > updateTime && System.currentTimeMillis() - updateTime < 120000L)
            {
                isReturn = false;
            }
        }
        HXDbHelper.closeCursor(cursor);
        return isReturn;
    }

    /**
     * 分页查询会话消息
     * 
     * @return
     */
    public ArrayList<ChatModel> queryChatList(int contactId, int pageIndex, int cursorId)
    {
        // A cursorId other than -1 keeps rows with _id at or below it, so messages inserted after
        // paging began do not shift the later pages.
        String sql = "";
        if (cursorId != -1)
        {
            sql = "_id<=" + cursorId + " AND ";
        }
        // Offset and count are bound as the second and third arguments; for example, pageIndex 3
        // gives LIMIT 20,10, which is rows 21 to 30, newest first.
        sql = sql + "conver_id=? " + "ORDER BY _id DESC LIMIT ?,?";
        Cursor cursor = mContext.getContentResolver().query(
                HXUriField.CHAT_URI,
                null,
                sql,
                new String[] { String.valueOf(contactId), String.valueOf((pageIndex - 1) * PAGE_SIZE),
                        String.valueOf(PAGE_SIZE) }, null);
        ArrayList<ChatModel> chatList = new ArrayList<ChatModel>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {

                ChatModel chatModel = setChatModel(cursor);
                chatList.add(chatModel);
            }
        }
        LogUtil.e("sys.out", "pageIndex:" + pageIndex + "  chatList:" + chatList.size() + "        sql:" + sql);
        HXDbHelper.closeCursor(cursor);
        return chatList;
    }

    /**
     * 查找指定图片消息
     * 
     * @return
     */
    public ArrayList<ChatModel> queryPhotoForDesktop()
    {
        // Fetches the ten newest rows of type 2 with audio_time '0' across all conversations by
        // send_date; only msg_id and contents are copied into each model.
        String sql = "type=2 AND audio_time='0' " + "ORDER BY send_date DESC LIMIT 0,10";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.CHAT_URI, null, sql, null, null);
        ArrayList<ChatModel> chatList = new ArrayList<ChatModel>();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                ChatModel chatModel = new ChatModel();
                chatModel.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
                chatModel.setPushContent(cursor.getString(cursor.getColumnIndex("contents")));
                chatList.add(chatModel);
            }
        }
        Log.v("sys.out", "chatList:" + chatList.size() + " sql:" + sql);
        HXDbHelper.closeCursor(cursor);
        return chatList;
    }

    /**
     * 更新发送消息的消息Id和发送状态
     * 
     * @param chatModel
     * @return
     */
    public int updateChatModelAndSendState(ChatModel chatModel)
    {
        // Only msg_id, state and, when not empty, contents are written, and the count of updated
        // rows is returned, 0 when no row has that _id.
        ContentValues values = new ContentValues();
        values.put("msg_id", chatModel.getMsgId());
        values.put("state", chatModel.getState());
        if (!TextUtils.isEmpty(chatModel.getPushContent()))
        {// 内容为空时不覆盖原内容
            values.put("contents", chatModel.getPushContent());
        }
        return mContext.getContentResolver().update(HXUriField.CHAT_URI, values, "_id =? ",
                new String[] { String.valueOf(chatModel.getId()) });
    }

    /**
     * 更新消息的阅读状态
     * 
     * @param chatModel
     * @return
     */
    public int updateChatModelReadState(ChatModel chatModel)
    {
        Log.v("sys.out", "chatModel:" + chatModel.getId());
        ContentValues values = new ContentValues();
        // Always writes 1 to un_read, whatever the model holds.
        values.put("un_read", 1);
        return mContext.getContentResolver().update(HXUriField.CHAT_URI, values, "_id =? ",
                new String[] { String.valueOf(chatModel.getId()) });
    }

    /**
     * Maps every stored column except _id, which the provider assigns on insert.
     */
    private ContentValues setContentValues(ChatModel chatModel)
    {
        ContentValues values = new ContentValues();
        values.put("conver_id", chatModel.getConverId());
        values.put("msg_id", chatModel.getMsgId());
        values.put("sender_id", chatModel.getSenderId());
        values.put("send_name", chatModel.getSendName());
        values.put("phone_no", chatModel.getPhoneNo());
        values.put("sendhead_icon", chatModel.getSendheadIcon());
        values.put("type", chatModel.getType());
        values.put("contents", chatModel.getPushContent());
        values.put("is_showtime", chatModel.getIsShowtime());
        values.put("audio_time", chatModel.getAudioTime());
        values.put("send_date", chatModel.getSendDate());
        values.put("target", chatModel.getTarget());
        values.put("un_read", chatModel.getUnRead());
        values.put("state", chatModel.getState());
        return values;
    }

    /**
     * Reads columns by name, so the cursor must come from a query with a null projection, as both
     * callers use.
     */
    private ChatModel setChatModel(Cursor cursor)
    {
        ChatModel chatModel = new ChatModel();
        chatModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        chatModel.setConverId(cursor.getInt(cursor.getColumnIndex("conver_id")));
        chatModel.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
        chatModel.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));
        chatModel.setSendName(cursor.getString(cursor.getColumnIndex("send_name")));
        chatModel.setPhoneNo(cursor.getString(cursor.getColumnIndex("phone_no")));
        chatModel.setSendheadIcon(cursor.getString(cursor.getColumnIndex("sendhead_icon")));
        chatModel.setType(cursor.getInt(cursor.getColumnIndex("type")));
        chatModel.setPushContent(cursor.getString(cursor.getColumnIndex("contents")));
        chatModel.setIsShowtime(cursor.getInt(cursor.getColumnIndex("is_showtime")));
        chatModel.setAudioTime(cursor.getInt(cursor.getColumnIndex("audio_time")));
        chatModel.setSendDate(cursor.getLong(cursor.getColumnIndex("send_date")));
        chatModel.setTarget(cursor.getInt(cursor.getColumnIndex("target")));
        chatModel.setUnRead(cursor.getInt(cursor.getColumnIndex("un_read")));
        chatModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
        return chatModel;
    }

}
