/*
 * Manages the friend table behind HXUriField.FRIEND_URI through the application context's
 * ContentResolver: lookups by friend_id, filtered lists ordered by the sort column, single and
 * batch inserts and updates, and deletes. setContentValues maps a FriendModel to a full row for
 * inserts, while updateFriend, updateFriendWhiteType and setUpdateTypeValues write only some
 * columns. setFriendModel rebuilds a model from the current cursor row for every query. The batch
 * methods send all their operations in one applyBatch call, and each query closes its cursor
 * through HXDbHelper.closeCursor.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友表操作管理器
 */
public class FriendsManager {
    private Context mContext;
    
    public FriendsManager() {
        mContext = KnowApp.getContext();
    }
    
    /**
     * Returns the name from the first row with this friend_id, or null when there is no such row.
     */
    public String queryFriendNameByMemCode(int memCode) {
        FriendModel friendModel = queryFriendByMemCode(memCode);
        return friendModel != null ? friendModel.getShipName() : null;
    }
    
    /**
     * Counts a friend as present only when a row has is_register 0; a row with any other
     * is_register value returns false.
     */
    public boolean queryFriendIsExist(String memCode) {
        boolean isExist = false;
        String selection = "friend_id=? AND is_register=0 ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.FRIEND_URI, null, selection,
                new String[] {
                    String.valueOf(memCode)
                }, null);
        if (cursor != null && cursor.moveToNext()) {
            isExist = true;
        }
        HXDbHelper.closeCursor(cursor);
        return isExist;
    }
    
    public void insertOrUpdateFriend(FriendModel friendModel) {
        // The check matches a stored row for this friend_id whatever is_register holds. The check
        // and the write are separate provider calls.
        if (queryFriendByMemCode(friendModel.getShipMemId()) != null) {
            // updateFriend writes only type, role list and head icon, so the stored name, phone,
            // sort and is_register of the existing row are kept.
            updateFriend(friendModel);
        } else {
            insertFriendModel(friendModel);
        }
    }
    
    /**
     * Matches friend_id whatever is_register holds. Only the first matching row is read, and null
     * is returned when none match.
     */
    public FriendModel queryFriendByMemCode(int memCode) {
        FriendModel friendModel = null;
        String selection = "friend_id=? ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.FRIEND_URI, null, selection,
                new String[] {
                    String.valueOf(memCode)
                }, null);
        if (cursor != null && cursor.moveToNext()) {
            friendModel = setFriendModel(cursor);
        }
        HXDbHelper.closeCursor(cursor);
        return friendModel;
    }

    public ArrayList<FriendModel> querySosFriendList() {
        ArrayList<FriendModel> friendList = new ArrayList<FriendModel>();
        // Matches friend_type 1 with the letter D anywhere in role_list, for example "D" or "AD".
        String selection = "friend_type=1 AND role_list like '%D%' ";
        Cursor cursor = mContext.getContentResolver().query(HXUriField.FRIEND_URI, null, selection,
                null, "sort ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FriendModel friend = setFriendModel(cursor);
                friendList.add(friend);
            }
        }
        HXDbHelper.closeCursor(cursor);
        return friendList;
    }

    /**
     * shipCodes is placed into the IN list as it is, so the caller passes comma-separated ids such
     * as "12,34". Keys are friend_id as a string; if two rows share a friend_id, the later row in
     * sort order replaces the earlier one in the map.
     */
    public HashMap<String, FriendModel> queryFriendListByCode(String shipCodes) {
        String sel = "friend_id in (%s)";
        sel = String.format(sel, shipCodes);
        Cursor cursor = mContext.getContentResolver().query(HXUriField.FRIEND_URI, null, sel, null,
                "sort ASC ");
        HashMap<String, FriendModel> friendMap = new HashMap<String, FriendModel>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FriendModel friendModel = setFriendModel(cursor);
                friendMap.put(String.valueOf(friendModel.getShipMemId()), friendModel);
            }
        }
        HXDbHelper.closeCursor(cursor);
        return friendMap;
    }
    
    public ArrayList<FriendModel> queryFriendsAndNoFriends() {
        // Excludes only friend_type 2 and includes rows with any is_register value.
        String sel = "friend_type <> 2";
        ArrayList<FriendModel> friendList = new ArrayList<FriendModel>();
        Cursor cursor = mContext.getContentResolver().query(HXUriField.FRIEND_URI, null, sel, null,
                "sort ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FriendModel friend = setFriendModel(cursor);
                friendList.add(friend);
            }
        }
        HXDbHelper.closeCursor(cursor);
        return friendList;
    }
    
    /**
     * Keeps, in their original order, the models whose phone passes StringUtil.isMobile; the input
     * list is not changed. A null list throws.
     */
    public ArrayList<FriendModel> checkFriendsList(ArrayList<FriendModel> list) {
        ArrayList<FriendModel> tempList = new ArrayList<FriendModel>();

        for (int i = 0; i < list.size(); i++) {
            FriendModel friendModel = list.get(i);
            boolean isPhone = StringUtil.isMobile(friendModel.getPhone());
            if (isPhone) {
                tempList.add(friendModel);
            }
        }
        return tempList;
    }
    
    /**
     * Type codes map to filters. 0 means friend_type 1 with an empty role list, 1 means
     * friend_type 1 with a non-empty role list, and 2 means friend_type 2, all with is_register 0.
     * 4 means friend_type 1 with any roles, 5 means any type with an empty role list, and 6 means
     * every row with is_register 0. Any other value, 3 included, leaves sel null, which selects
     * every row.
     */
    public ArrayList<FriendModel> queryFriendList(int type) {
        String sel = null;
        if (type == 0) {
            sel = "friend_type = 1 AND is_register = 0 AND role_list=''";
        } else if (1 == type) {
            sel = "friend_type = 1 AND is_register = 0 AND role_list<>''";
        } else if (2 == type) {
            sel = "friend_type = 2 AND is_register = 0 ";
        } else if (4 == type) {
            sel = "friend_type = 1 AND is_register = 0 ";
        } else if (5 == type) {
            sel = "is_register = 0 AND role_list=''";
        } else if (6 == type) {
            sel = "is_register = 0 ";
        }
        ArrayList<FriendModel> friendList = new ArrayList<FriendModel>();
        Cursor cursor = mContext.getContentResolver().query(HXUriField.FRIEND_URI, null, sel, null,
                "sort ASC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FriendModel friend = setFriendModel(cursor);
                friendList.add(friend);
            }
        }
        HXDbHelper.closeCursor(cursor);
        return friendList;
    }
    
    public void deleteAllFriends() {
        // The " 1=1 " clause matches every row, so the whole table is emptied.
        mContext.getContentResolver().delete(HXUriField.FRIEND_URI, " 1=1 ", null);
    }
    
    /**
     * The selection and arguments are passed through unchanged; a null selection deletes all rows.
     */
    public void deteteFriend(String selection, String[] selectionArgs) {
        mContext.getContentResolver().delete(HXUriField.FRIEND_URI, selection, selectionArgs);
    }
    
    public void insertFriendModel(FriendModel model) {
        ContentValues values = setContentValues(model);
        // Unlike insertOrUpdateFriend, this does not look for an existing row first, and the
        // returned URI is ignored.
        mContext.getContentResolver().insert(HXUriField.FRIEND_URI, values);
    }
    
    /**
     * A null or empty list sends nothing. If the batch fails, the exception is only printed, so
     * the caller gets no signal.
     */
    public void applyBatchInsert(List<FriendModel> models) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (models != null && models.size() > 0) {
            for (FriendModel model : models) {
                ContentProviderOperation operation = ContentProviderOperation
                        .newInsert(HXUriField.FRIEND_URI).withValues(setContentValues(model))
                        .build();
                operations.add(operation);
            }
            try {
                // The authority string names the provider that applies the whole batch.
                mContext.getContentResolver().applyBatch("com.ixvera.launchersub.ixvera", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * friend_id is written straight into the where clause, so every row with that id is updated.
     */
    public void updateFriend(FriendModel model) {
        ContentValues values = new ContentValues();
        values.put("friend_type", model.getType());
        values.put("role_list", model.getRoleList());
        values.put("friend_headicon", model.getHeadIcon());
        mContext.getContentResolver().update(HXUriField.FRIEND_URI, values,
                "friend_id=" + model.getShipMemId(), null);
    }
    
    /**
     * Same as updateFriend except that the head icon is left as stored.
     */
    public void updateFriendWhiteType(FriendModel model) {
        ContentValues values = new ContentValues();
        values.put("friend_type", model.getType());
        values.put("role_list", model.getRoleList());
        mContext.getContentResolver().update(HXUriField.FRIEND_URI, values,
                "friend_id=" + model.getShipMemId(), null);
    }

    public void applyBatchUpdate(List<FriendModel> models) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (models != null && models.size() > 0) {
            for (FriendModel model : models) {
                // Each operation updates the rows whose friend_id matches its own model, using a
                // selection argument instead of string concatenation.
                ContentProviderOperation operation = ContentProviderOperation
                        .newUpdate(HXUriField.FRIEND_URI).withValues(setUpdateTypeValues(model))
                        .withSelection("friend_id=? ", new String[] {
                                String.valueOf(model.getShipMemId())
                        }).build();
                operations.add(operation);
            }
            try {
                mContext.getContentResolver().applyBatch("com.ixvera.launchersub.ixvera", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A type of 0 counts as not set, so friend_type keeps its stored value, while role_list is
     * written in every case. For example, a model with type 0 and roles "D" changes only role_list
     * to "D".
     */
    private ContentValues setUpdateTypeValues(FriendModel friendModel) {
        ContentValues values = new ContentValues();
        if (friendModel.getType() != 0) {
            values.put("friend_type", friendModel.getType());
        }
        values.put("role_list", friendModel.getRoleList());
        return values;
    }

    /**
     * Writes every data column except _id.
     */
    private ContentValues setContentValues(FriendModel friendModel) {
        ContentValues values = new ContentValues();
        values.put("user_id", friendModel.getMyMemId());
        values.put("friend_id", friendModel.getShipMemId());
        values.put("friend_pnumber", friendModel.getPhone());
        values.put("friend_name", friendModel.getShipName());
        values.put("friend_type", friendModel.getType());
        values.put("friend_headicon", friendModel.getHeadIcon());
        values.put("sort", friendModel.getSort());
        values.put("is_register", friendModel.getIsRigister());
        values.put("role_list", friendModel.getRoleList());
        
        return values;
    }

    /**
     * Reads columns by name from a cursor already positioned on a row; sort is read as a string.
     */
    private FriendModel setFriendModel(Cursor cursor) {
        FriendModel friend = new FriendModel();
        friend.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        friend.setMyMemId(cursor.getInt(cursor.getColumnIndex("user_id")));
        friend.setShipMemId(cursor.getInt(cursor.getColumnIndex("friend_id")));
        friend.setPhone(cursor.getString(cursor.getColumnIndex("friend_pnumber")));
        friend.setShipName(cursor.getString(cursor.getColumnIndex("friend_name")));
        friend.setType(cursor.getInt(cursor.getColumnIndex("friend_type")));
        friend.setHeadIcon(cursor.getString(cursor.getColumnIndex("friend_headicon")));
        friend.setSort(cursor.getString(cursor.getColumnIndex("sort")));
        friend.setIsRigister(cursor.getInt(cursor.getColumnIndex("is_register")));
        friend.setRoleList(cursor.getString(cursor.getColumnIndex("role_list")));
        return friend;
    }
}
