/*
 * Stores the launcher's quick-app entries through LocalUriField.QUICK_APP_URI, one row per app
 * holding its position (app_id), name, title, package and PNG icon bytes. Rows are added one at a
 * time, removed by name, by package or all at once, and renumbered by updateQuickPosition. Reads
 * turn rows back into ApplicationInfo objects and decode the icon. They can return all rows, only
 * rows with a package, rows in app_id order, or a leading number of rows. The caller supplies the
 * context, which is used only for its content resolver.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvera.launchersub.framework.db.LocalDbHelper;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.framework.model.QuickdialModel;
import com.ixvera.launchersub.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷应用管理类
 *
 */
public class QuickAppManager {
	
	private Context mContext;
	
	public QuickAppManager(Context context) {
		mContext = context;
	}
	
	/**
	 * 空实现，不做任何操作
	 * @param rows
	 */
	public void insertQuickList(ArrayList<QuickdialModel> rows) {
	}
	
	/**
	 * 添加快捷应用
	 * 
	 * @param info
	 * @param id
	 */
	public void insertQuickApp(ApplicationInfo info, int id) {
		ContentValues values = new ContentValues();
		// id becomes the stored app_id position, which updateQuickPosition later overwrites and
		// queryQuickAppListOrderByAppId sorts on.
		values.put("app_id", id);
		values.put("app_name", info.name);
		values.put("app_title", info.title);
		// A null or empty package is stored as the empty string, which is exactly what
		// queryWinkleList filters out.
		if (!TextUtils.isEmpty(info.packageName)){
			values.put("app_package", info.packageName);
		} else {
			values.put("app_package", "");
		}
		// The icon drawable is rendered to a bitmap and compressed to PNG bytes for storage as a
		// blob.
		values.put("app_icon", 
				ImageUtil.Bitmap2Bytes(ImageUtil.drawableToBitmap(info.icon), Bitmap.CompressFormat.PNG));
		mContext.getContentResolver().insert(LocalUriField.QUICK_APP_URI, values);
	}

	/**
	 * 删除指定快捷应用
	 * 
	 * @param name
	 */
	public void deleteQuickApp(String name) {
		// Every row with this app_name is removed, not just the first.
		mContext.getContentResolver().delete(LocalUriField.QUICK_APP_URI, "app_name" + " = ?",
				new String[] { String.valueOf(name) });
	}
	
	/**
	 * 根据包名删除相应快捷应用
	 * 
	 * @param packageName
	 */
	public void deletePackage(String packageName) {
		mContext.getContentResolver().delete(LocalUriField.QUICK_APP_URI, "app_package" + " = ?",
                new String[] { String.valueOf(packageName) });
	}
	
	/**
	 * 删除所有数据
	 */
	public void deleteAllQuickApp() {
		// The always-true selection removes every row.
		mContext.getContentResolver().delete(LocalUriField.QUICK_APP_URI, "1=1", null);
	}

	/**
	 * 批量更新应用顺序
	 * @param list
	 */
	public synchronized void updateQuickPosition(List<ApplicationInfo> list) {
		// The method is synchronized on this manager, so two renumberings through the same
		// instance cannot interleave. Each item's app_id becomes its list index, matched by name:
		// [Phone, Camera, Clock] gives 0, 1 and 2. One separate update is issued per item.
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("app_id", i);
				mContext.getContentResolver().update(LocalUriField.QUICK_APP_URI, values,
						"app_name" + " = ?", new String[] { list.get(i).name });
			}
		}
	}
	
	/**
	 * 获取有包名的快捷应用列表
	 * 
	 * @return
	 */
	public ArrayList<ApplicationInfo> queryWinkleList() {
		// Keeps rows whose app_package is not empty. A row with a NULL package also drops out,
		// since in SQL a comparison with NULL is never true.
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_APP_URI, null, 
				"app_package" + "<>?", new String[]{""}, null);
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		
		// moveToFirst guards the do-while, so an empty result or a null cursor yields an empty
		// list.
		if (null != cursor && cursor.moveToFirst()) {
			do {
				ApplicationInfo applicationInfo = setAppInfoModel(cursor);
				list.add(applicationInfo);
			} while (cursor.moveToNext());
		}
		LocalDbHelper.closeCursor(cursor);
		return list;
	}
	
	/**
	 * 获取快捷应用列表
	 * 
	 * @return
	 */
	public ArrayList<ApplicationInfo> queryQuickAppList() {
		// No sort order is given, so rows come in the provider's default order.
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_APP_URI, null, null, null, null);
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		
		if (null != cursor && cursor.moveToFirst()) {
			do {
				ApplicationInfo applicationInfo = setAppInfoModel(cursor);
				list.add(applicationInfo);
			} while (cursor.moveToNext());
		}
		LocalDbHelper.closeCursor(cursor);
		return list;
	}
	
	/**
     * 按app_id升序获取快捷应用列表
     * 
     * @return
     */
    public ArrayList<ApplicationInfo> queryQuickAppListOrderByAppId() {
        Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_APP_URI, null, null, null,
                "app_id" + " ASC");
        ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();

        if (null != cursor && cursor.moveToFirst()) {
            do {
                ApplicationInfo applicationInfo = setAppInfoModel(cursor);
                list.add(applicationInfo);
            } while (cursor.moveToNext());
        }
        LocalDbHelper.closeCursor(cursor);
        return list;
    }
    
    /**
	 * 获取前topAmount的应用列表
	 * 
	 * @return
	 */
	public ArrayList<ApplicationInfo> queryQuickAppListTop(int topAmount) {
		// Offset 0 and count topAmount are bound into LIMIT. With no ORDER BY, which rows count as
		// first follows the provider's default order.
		String sqlStr = "1=1 LIMIT ?,?";
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.QUICK_APP_URI, null, sqlStr, 
				new String[]{"0", String.valueOf(topAmount)}, null);
		ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		
		if (null != cursor && cursor.moveToFirst()) {
			do {
				ApplicationInfo applicationInfo = setAppInfoModel(cursor);
				list.add(applicationInfo);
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
	private ApplicationInfo setAppInfoModel(Cursor cursor) {
		ApplicationInfo info = new ApplicationInfo();
		// id is taken from app_id, the stored position, not from the row's _id.
		info.id = cursor.getInt(cursor.getColumnIndex("app_id"));
		info.name = cursor.getString(cursor.getColumnIndex("app_name"));
		info.title = cursor.getString(cursor.getColumnIndex("app_title"));
		info.packageName = cursor.getString(cursor.getColumnIndex("app_package"));
		byte[] icon = cursor.getBlob(cursor.getColumnIndex("app_icon"));
		// An absent or empty blob leaves icon unset.
		if (icon != null && icon.length > 0) {
			info.icon = ImageUtil.bitmap2Drawable(ImageUtil.Bytes2Bimap(icon));
		}
		// Every entry read from this table is flagged as recently.
		info.recently = true;
		return info;
	}
}
