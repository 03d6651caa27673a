/*
 * Stores and reads location message records through the app's content provider, converting between
 * LocationModel objects and column values. Writes go to LOCATION_URI, one row at a time or as a
 * batch, while the list read comes from LOCATION_DATA_URI. The state column carries read status.
 * Rows with state 0 are counted as unread, and updateLocation sets a row to 1, which takes it out
 * of that count. Each instance takes the application context at construction, so callers need not
 * supply one.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.LocationModel;
import com.ixvera.launchersub.framework.db.HXDbHelper;
import com.ixvera.launchersub.framework.db.HXUriField;

import java.util.ArrayList;
import java.util.List;

public class LocationManager
{
	private Context mContext;

	public LocationManager()
	{
		mContext = KnowApp.getContext();
	}
	
	/**
	 * 更新状态
	 * 
	 * @param locationModel
	 * @return
	 */
	public int updateLocation(LocationModel locationModel)
	{
		ContentValues values = new ContentValues();
		// Only the state column changes; the other fields of locationModel are ignored, and the
		// row is found by its id alone. Returns the number of rows updated, 0 if no row has that
		// id.
		values.put("state", 1);
		return mContext.getContentResolver().update(HXUriField.LOCATION_URI, values,
				"_id" + "=?", new String[]
				{ String.valueOf(locationModel.getId()) });
	}
	
	/**
	 * 获得15条地理位置
	 * 
	 * @return
	 */
	public ArrayList<LocationModel> queryAllLocation()
	{
		ArrayList<LocationModel> chatList = null;

		// The query passes no sort order, so the ordering and limit ride inside the selection
		// string after the always-true 1=1. This relies on the provider placing the selection text
		// after WHERE, and yields the 15 rows with the highest _id, newest first.
		String sqlStr = "1=1 ORDER BY " + "_id" + " DESC LIMIT 0,15";
		Cursor cursor = mContext.getContentResolver().query(HXUriField.LOCATION_DATA_URI, null, sqlStr,
				null, null);
		// The result stays null when the provider returns no cursor, but is an empty list when the
		// cursor has no rows, so callers must handle both.
		if (null != cursor)
		{
			chatList = new ArrayList<LocationModel>();
			while (cursor.moveToNext())
			{
				LocationModel locationModel = setLocationModel(cursor);
				chatList.add(locationModel);
			}
		}
		HXDbHelper.closeCursor(cursor);

		return chatList;
	}

	/**
	 * Gets the a cursor and set the attribute field
	 * 
	 * @param cursor
	 * @return
	 */
	private LocationModel setLocationModel(Cursor cursor)
	{
		// Fills every field from the row the caller's cursor is already on; the cursor is neither
		// moved nor closed here.
		LocationModel locationModel = new LocationModel();
		locationModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		locationModel.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
		locationModel.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));
		locationModel.setSendName(cursor.getString(cursor.getColumnIndex("friend_name")));
		locationModel.setPhoneNo(cursor.getString(cursor.getColumnIndex("friend_pnumber")));
		locationModel.setSendHeadIcon(cursor.getString(cursor.getColumnIndex("friend_headicon")));
		locationModel.setTextAddr(cursor.getString(cursor.getColumnIndex("text_addr")));
		locationModel.setImgAddr(cursor.getString(cursor.getColumnIndex("img_addr")));
		locationModel.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		locationModel.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
		locationModel.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
		locationModel.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
		locationModel.setState(cursor.getInt(cursor.getColumnIndex("state")));
		return locationModel;
	}

	/**
	 * Inserts the location
	 * 
	 * @param model
	 * @return
	 */
	public int addLocation(LocationModel model)
	{
		Uri uri = mContext.getContentResolver().insert(HXUriField.LOCATION_URI, setContentValues(model));
		if (null != uri)
		{
			// The URI returned by the provider ends in the new row id, which is narrowed from long
			// to int; a null URI means no row was inserted and gives 0.
			return (int) ContentUris.parseId(uri);
		}
		return 0;
	}

	public void applyBatchInsert(List<LocationModel> models)
	{
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null or empty list sends nothing to the provider.
		if (null != models && models.size() > 0)
		{
			for (LocationModel model : models)
			{
				ContentProviderOperation operation = ContentProviderOperation
						.newInsert(HXUriField.LOCATION_URI).withValues(setContentValues(model)).build();
				ops.add(operation);
			}

			try
			{
				// Failures are printed and swallowed, so the caller cannot tell whether the rows
				// were stored.
				mContext.getContentResolver().applyBatch("com.ixvera.launchersub.ixvera", ops);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			} catch (OperationApplicationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inits the content values
	 * 
	 * @param model
	 * @return
	 */
	private ContentValues setContentValues(LocationModel model)
	{
		ContentValues values = new ContentValues();
		// Only these ten columns are written; _id is left for the provider to assign.
		values.put("msg_id", model.getMsgId());
		values.put("sender_id", model.getSenderId());
		values.put("phone_no", model.getPhoneNo());
		values.put("text_addr", model.getTextAddr());
		values.put("img_addr", model.getImgAddr());
		values.put("url", model.getUrl());
		values.put("longitude", model.getLongitude());
		values.put("latitude", model.getLatitude());
		values.put("create_date", model.getCreateDate());
		values.put("state", model.getState());
		return values;
	}
	
	/**
	 * 获取未读状态的位置信息 数量
	 * 
	 * @return
	 */
	public int queryUnreadStatePhoto() {
		int count = 0;
		// Counts rows whose state is still 0 through a single count(_id) aggregate aliased as
		// counts. The result is 0 when no cursor or no row comes back.
		String sqlStr = "state" + "=0";
		Cursor cursor = mContext.getContentResolver().query(HXUriField.LOCATION_URI,
				new String[] { "count(" + "_id" + ") as counts " }, sqlStr, null, null);
		if (null != cursor && cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("counts"));
		}
		HXDbHelper.closeCursor(cursor);
		return count;
	}
	
	/**
	 * 删除
	 * @param id
	 * @return
	 */
	public boolean delete(int id) {
		// Returns true whatever number of rows was deleted, including none.
		mContext.getContentResolver().delete(HXUriField.LOCATION_URI, "_id" + "=" + id, null);
		return true;
	}
}
