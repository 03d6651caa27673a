/*
 * Keeps speed-dial slots in the table behind LocalUriField.QUICK_CONTACT_URI. Each row is keyed by
 * its dial key in the munber column and holds an optional contact: contact_id, name, photo_id and
 * phone. Slots are created in a batch and filled by key through updateQuickModelByMunber.
 * resetMunber (by contact) and resetByMunber (by key) empty them again by writing 0 and empty
 * strings, while deleteByNumber removes the row outright. Reads return one slot by key or by
 * contact, or all slots.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixvera.launchersub.framework.db.LocalDbHelper;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.framework.model.QuickdialModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷电话管理类
 *
 */
public class QuickContactManager {
	
	private Context mContext;
	public QuickContactManager(Context context) {
		mContext = context;
	}
	
	/**
	 * 批量插入数据
	 * @param list
	 */
	public void insertQuickList(ArrayList<QuickdialModel> list) {
		applyBatchInsert(list);
	}
	
	/**
	 * 批量插入数据
	 * @param models
	 */
	public void applyBatchInsert(List<QuickdialModel> models) {
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null or empty list sends nothing to the provider.
		if (null != models && models.size() > 0) {
			for (QuickdialModel model: models) {
				ContentProviderOperation operation = ContentProviderOperation.newInsert(LocalUriField.QUICK_CONTACT_URI)
						.withValues(setContentValues(model)).build();
				ops.add(operation);
			}
			try {
    			// Exceptions are printed and swallowed, so the caller cannot tell whether the
    			// slots were created.
    			mContext.getContentResolver().applyBatch("com.ixvera.launchersub.local", ops);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		} catch (OperationApplicationException e) {
    			e.printStackTrace();
    		}
		}
	}

	/**
	 * 根据拨号键删除数据
	 * @param munber
	 */
	public void deleteByNumber(int munber) {
		// The int key is compared in its string form, so key 3 matches munber "3".
		mContext.getContentResolver().delete(LocalUriField.QUICK_CONTACT_URI, "munber" + "=? ", 
				new String[] { String.valueOf(munber) });
	}
	
	/**
	 * 根据拨号键更新数据
	 * @param contactItem
	 * @param keyStr
	 */
	public void updateQuickModelByMunber(ContactItem contactItem, String keyStr) {
		ContentValues values = new ContentValues();
		// contact_id is written as the string form of contactId; setQuickdialModel reads it back
		// with getLong.
		values.put("contact_id", String.valueOf(contactItem.contactId));
		values.put("contact_name", contactItem.contactName);
		values.put("photo_id", contactItem.photoId);
		values.put("contact_phone", contactItem.phoneNumber);
		// Only the slot with this key changes. If no slot matches, nothing is written, because no
		// row is created here.
		mContext.getContentResolver().update(LocalUriField.QUICK_CONTACT_URI, values, 
				"munber" + "=? ", 
				new String[] { keyStr });
	}
	
	/**
	 * 根据contact_id将拨号键置为默认
	 * @param contact_id
	 */
	public void resetMunber(String contact_id) {
		ContentValues values = new ContentValues();
		// Clears every slot holding this contact_id, not only one key.
		values.put("contact_id", 0);
		values.put("photo_id", 0);
		values.put("contact_name", "");
		values.put("contact_phone", "");
		mContext.getContentResolver().update(LocalUriField.QUICK_CONTACT_URI, values, 
				"contact_id" + "=? ", 
				new String[] { contact_id });
	}
	
	/**
	 * 根据拨号键将其置为默认
	 * @param munber
	 */
	public void resetByMunber(String munber) {
		ContentValues values = new ContentValues();
		// Clears the same way as resetMunber, but for the one key given.
		values.put("contact_id", 0);
		values.put("photo_id", 0);
		values.put("contact_name", "");
		values.put("contact_phone", "");
		mContext.getContentResolver().update(LocalUriField.QUICK_CONTACT_URI, values, 
				"munber" + "=? ", 
				new String[] { munber });
	}

	/**
	 * 根据contact_id获取单个QuickModel
	 * @param contact_id
	 * @return
	 */
	public QuickdialModel queryQuickModelByContactId(String contact_id) {
		QuickdialModel model = null;
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_CONTACT_URI, null,
				"contact_id" + "=? ", new String[] { contact_id }, null);
		// Only the first matching row is used; the result is null when none matches.
		if (null != cursor && cursor.moveToFirst()) {
			model = setQuickdialModel(cursor);
		}
		LocalDbHelper.closeCursor(cursor);
		return model;
	}
	
	/**
	 * 根据拨号键获取事实体
	 * 
	 * @param munber
	 * @return
	 */
	public QuickdialModel queryQuickModelByMunber(String munber) {
		QuickdialModel model = null;
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_CONTACT_URI, null,
				"munber" + "=? ", new String[] { munber }, null);
		if (null != cursor && cursor.moveToFirst()) {
			model = setQuickdialModel(cursor);
		}
		LocalDbHelper.closeCursor(cursor);
		return model;
	}

	/**
	 * 获取QuickDial列表
	 * 
	 * @return
	 */
	public ArrayList<QuickdialModel> queryQuickList() {
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_CONTACT_URI, null, null, null, null);
		ArrayList<QuickdialModel> list = null;
		// Returns null, not an empty list, when the cursor is null or has no rows.
		if (null != cursor && cursor.moveToFirst()) {
			list = new ArrayList<QuickdialModel>();
			do {
				QuickdialModel dialModel = setQuickdialModel(cursor);
				list.add(dialModel);
			} while (cursor.moveToNext());
		}
		LocalDbHelper.closeCursor(cursor);
		return list;
	}

	/**
	 * Gets the a cursor and set the attribute field
	 * 
	 * @param cursor
	 * @return
	 */
	private QuickdialModel setQuickdialModel(Cursor cursor) {
		QuickdialModel quickdialModel = new QuickdialModel();
		quickdialModel.setTelName(cursor.getString(cursor.getColumnIndex("contact_name")));
		quickdialModel.setTelephone(cursor.getString(cursor.getColumnIndex("contact_phone")));
		quickdialModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		quickdialModel.setNumeral(cursor.getString(cursor.getColumnIndex("munber")));
		// Cleared slots read back with contact_id and photo_id of 0 and an empty name and phone.
		quickdialModel.setContactId(cursor.getLong(cursor.getColumnIndex("contact_id")));
		quickdialModel.setPhotoId(cursor.getLong(cursor.getColumnIndex("photo_id")));
		return quickdialModel;
	}
	
	/**
	 * 初始化实体
	 * @param model
	 * @return
	 */
	private ContentValues setContentValues(QuickdialModel model)
	{
		ContentValues values = new ContentValues();
		// New rows get only the key, name and photo_id. contact_id and contact_phone are not set
		// here until updateQuickModelByMunber fills them.
		values.put("munber", model.getNumeral());
		values.put("contact_name", model.getTelName());
		values.put("photo_id", model.getPhotoId());
		return values;
	}
}
