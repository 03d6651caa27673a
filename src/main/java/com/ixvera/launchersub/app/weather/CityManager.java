/*
 * Looks up county names in a local city database that start with a given prefix, and returns each
 * match as a map with the key cityName. One lazily created, synchronized instance holds a single
 * CityDbHelper. That helper is opened on the first lookup with the application context, so it does
 * not hold on to the calling screen.
 */
package com.ixvera.launchersub.app.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvera.launchersub.util.FilePathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityManager {
	private static CityManager instance;

	private CityDbHelper dbHelper;

	/**
	 * %s is the typed prefix and %% becomes a literal %, so LIKE matches any county starting with
	 * it; input ab gives like 'ab%'.
	 */
	private final String CONST_SQL = "select county from china_city_code where county like '%s%%'";

	private CityManager() {

	}

	public static synchronized CityManager getInstance() {
		if (instance == null) {
			instance = new CityManager();
		}
		return instance;
	}

	public List<HashMap<String, String>> getCity(Context mContext, String city) {
		System.err.println("city=" + city);
		// 单引号转义，防止拼接出的SQL被篡改
		String sql = String.format(CONST_SQL,
				city == null ? null : city.replace("'", "''"));
		System.err.println("sql=" + sql);
		ArrayList<HashMap<String, String>> citys = new ArrayList<HashMap<String, String>>();
		// 判断手机sd卡是否装载上
		if (FilePathUtil.existSD()) {
			// 创建java类对象dbHelper
			if (dbHelper == null) {
				dbHelper = new CityDbHelper(mContext.getApplicationContext(), "chinacity.db", null, 1);
			}

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cursor = db.rawQuery(sql, null);
			// An empty result closes the cursor and returns the empty list early.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				return citys;
			}
			while (cursor.moveToNext()) {
				String retCity = cursor.getString(cursor
						.getColumnIndex("county"));
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("cityName", retCity);
				citys.add(item);
			}
			if (cursor != null) {
				cursor.close();
			}

		}
		// Without an SD card no query runs, so callers get an empty list.
		return citys;
	}

}
