package com.ixvera.launchersub.app.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The city database searched by CityManager: table china_city_code, one row per place name in
 * column county. On creation it is filled from the asset chinacity.txt (names separated by spaces,
 * lines starting with # are comments).
 */
public class CityDbHelper extends SQLiteOpenHelper {
	private static final String CITY_ASSET = "chinacity.txt";

	private Context mContext;

	public CityDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE china_city_code (_id INTEGER PRIMARY KEY AUTOINCREMENT, county TEXT)");
		SQLiteStatement insert = db.compileStatement("INSERT INTO china_city_code (county) VALUES (?)");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(CITY_ASSET), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				for (String county : line.split("\\s+")) {
					insert.bindString(1, county);
					insert.executeInsert();
				}
			}
		} catch (IOException e) {
			// Without the asset the table stays empty and searches find nothing.
			e.printStackTrace();
		} finally {
			insert.close();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS china_city_code");
		onCreate(db);
	}
}
