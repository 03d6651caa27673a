/*
 * Lists the device's images whose stored file path contains DCIM, taken from MediaStore's external
 * image table and sorted by album (bucket) name. Each path is wrapped in an ImageModel.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.ImageModel;

import java.util.ArrayList;

public class MediaManager {
	private Context mContext;
	public MediaManager() {
		mContext = KnowApp.getContext();
	}
	
	public ArrayList<ImageModel> queryAllImages() {
		ArrayList<ImageModel> list = new ArrayList<ImageModel>();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
				MediaStore.Images.Media.DATA + " like '%DCIM%'", null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		
		// A null cursor gives an empty list rather than null.
		if (null != cursor) {
			while (cursor.moveToNext()) {
				ImageModel imageModel = setImageModel(cursor);
				list.add(imageModel);
			}
		}
		if (null != cursor) cursor.close();
		return list;
	}

	/**
	 * Gets the a cursor and set the attribute field
	 * 
	 * @param cursor
	 * @return
	 */
	private ImageModel setImageModel(Cursor cursor) {
		ImageModel imageModel = new ImageModel();
		// Only the file path column is read; other ImageModel fields keep their defaults.
		imageModel.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		return imageModel;
	}
	

}
