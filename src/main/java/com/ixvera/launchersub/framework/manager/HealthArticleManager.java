/*
 * Keeps locally stored articles at LocalUriField.HEALTH_ARTICLE_URI, reached through the content
 * resolver of the context given to getInstance, with one lazily created instance held in a static
 * field. Inserts are de-duplicated by article_title: insertArticle queries for the title first and
 * skips the write when a row exists, and insertList applies this to each element in order. Reads
 * return the newest push_date first, either one page of PAGE_SIZE rows or all rows, with setModel
 * mapping each row.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ixvera.launchersub.framework.db.LocalDbHelper;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.model.HealthArticleModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HealthArticleManager implements BaseColumns {
	public final String TABLE_HEALTHATRICLE = "health_article";
	private Context mContext;
	/**
	 * Created on the first getInstance call; later calls return this same object.
	 */
	public static HealthArticleManager mHealthArticleManager;

	/**
	 * Rows per page, used both as the LIMIT count and to compute the offset in queryArticles.
	 */
	public final int PAGE_SIZE = 10;

	private HealthArticleManager(Context context) {
		mContext = context;
	}

	public static HealthArticleManager getInstance(Context context) {
		// Only the first call's context is stored; contexts passed to later calls are ignored.
		if (mHealthArticleManager == null) {
			mHealthArticleManager = new HealthArticleManager(context);
		}
		return mHealthArticleManager;
	}

	/**
	 * 插入一条知康文章
	 * @param healthArticleModel
	 */
	public void insertArticle(HealthArticleModel healthArticleModel) {
		// Any existing row with the same title skips the insert, even if its other fields differ,
		// so the title acts as the uniqueness key.
		if (!queryArticlesIsExist(healthArticleModel.getArticle_title()))
			mContext.getContentResolver().insert(LocalUriField.HEALTH_ARTICLE_URI, setContentValues(healthArticleModel));

	}

	/**
	 * 插入多条知康文章
	 * @param healthArticleModels
	 */
	public void insertList(List<HealthArticleModel> healthArticleModels) {
        // Each element costs one existence query plus at most one insert. Duplicate titles within
        // the list are also dropped, because a title inserted earlier in the loop is found by the
        // later check.
        Iterator<HealthArticleModel> iterator = healthArticleModels.iterator();
        HealthArticleModel healthArticleModel;
        while (iterator.hasNext()) {
            healthArticleModel = iterator.next();
            insertArticle(healthArticleModel);
        }
	}

	/**
	 * 查询列表
	 *
	 * @param page
	 * @return
	 */
	public List<HealthArticleModel> queryArticles(int page) {
		Cursor cursor = null;
		// The selection carries both ordering and paging: 1=1 is an always-true filter that lets
		// ORDER BY and LIMIT follow it, and the sortOrder argument is left null.
		String sql = " 1=1 ORDER BY push_date DESC LIMIT ?,?";

		// LIMIT takes offset then count, with page counted from 1, so page 3 gives offset (3-1)*10
		// = 20 and returns rows 21 to 30.
		cursor = mContext.getContentResolver().query(LocalUriField.HEALTH_ARTICLE_URI,
				null, sql, new String[]{String.valueOf((page - 1) * PAGE_SIZE), String.valueOf(PAGE_SIZE)}, null);

		List<HealthArticleModel> list = new ArrayList<HealthArticleModel>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HealthArticleModel model = setModel(cursor);
				list.add(model);
			}
		}

		if (cursor != null) {
			// Closed directly here rather than through LocalDbHelper, as queryArticlesIsExist
			// does.
			cursor.close();
		}

		return list;
	}

	/**
	 * 查询所有文章
	 * @return
	 */
	public List<HealthArticleModel> queryAllArticles() {
		Cursor cursor = null;
		// Same always-true filter trick as queryArticles, without a LIMIT, so every row is
		// returned newest first.
		String sql = " 1=1 ORDER BY push_date DESC";

		cursor = mContext.getContentResolver().query(LocalUriField.HEALTH_ARTICLE_URI,
				null, sql, null, null);

		List<HealthArticleModel> list = new ArrayList<HealthArticleModel>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HealthArticleModel model = setModel(cursor);
				list.add(model);
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * 检查该标题的文章是否存在
	 *
	 * @param articleTitle
	 * @return
	 */
	public boolean queryArticlesIsExist(String articleTitle) {
		Cursor cursor = null;
		boolean isReturn = false;

		cursor = mContext.getContentResolver().query(LocalUriField.HEALTH_ARTICLE_URI,
				null, "article_title=? ", new String[]{articleTitle}, null);

		// Only existence is checked; a single matching row makes the result true.
		if (cursor != null) {
			if (cursor.moveToNext()) {
				isReturn = true;
			}
		}

		LocalDbHelper.closeCursor(cursor);
		return isReturn;
	}

	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		mContext.getContentResolver().delete(LocalUriField.HEALTH_ARTICLE_URI,
				null, null);

	}

	/**
	 * 根据articleTitle，修改is_read
	 * @param articleTitle
	 * @return
	 */
	public int updateReadState(String articleTitle) {

		ContentValues cv = new ContentValues();
		// Marks every row with this title as read and returns the number of rows updated, which is
		// 0 when the title is absent.
		cv.put("is_read", 1);

		return mContext.getContentResolver().update(LocalUriField.HEALTH_ARTICLE_URI, cv,
				"article_title =? ",
				new String[]{String.valueOf(articleTitle)});
	}

	private ContentValues setContentValues(HealthArticleModel model) {
		ContentValues cv = new ContentValues();
		cv.put("article_type", model.getArticle_type());
		cv.put("article_title", model.getArticle_title());
		cv.put("article_content", model.getArticle_content());
		cv.put("author", model.getAuthor());
		cv.put("push_date", model.getPush_date());
		// New rows always start unread and with is_voice 0, whatever the model holds.
		cv.put("is_read", 0);
		cv.put("is_voice", 0);
		cv.put("article_id", model.getArticle_id());
		cv.put("is_festival", model.getIs_festival());
		return cv;
	}

	/**
	 * Maps the current row, including _id, which setContentValues never writes; the columns read
	 * must all be in the projection.
	 */
	private HealthArticleModel setModel(Cursor cursor) {
		HealthArticleModel model = new HealthArticleModel();
		model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		model.setArticle_content(cursor.getString(cursor.getColumnIndex("article_content")));
		model.setArticle_title(cursor.getString(cursor.getColumnIndex("article_title")));
		model.setArticle_type(cursor.getInt(cursor.getColumnIndex("article_type")));
		model.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		model.setPush_date(cursor.getString(cursor.getColumnIndex("push_date")));
		model.setIs_read(cursor.getInt(cursor.getColumnIndex("is_read")));
		model.setIs_voice(cursor.getInt(cursor.getColumnIndex("is_voice")));
		model.setArticle_id(cursor.getString(cursor.getColumnIndex("article_id")));
		model.setIs_festival(cursor.getInt(cursor.getColumnIndex("is_festival")));
		return model;
	}

}
