/*
 * Keeps a local table of news items behind LocalUriField.NEWS_URI and converts them to and from
 * NewsModel using the column names in NewsColumns. Items can be added singly, as a list
 * de-duplicated on news_id, or as an unchecked batch. Reads return everything, one page ordered by
 * pub_date, or the row whose _id follows a given one. The two flags un_read and un_voice are set
 * to 1 by the update methods and are otherwise copied from the model as given.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.model.NewsModel;
import com.ixvera.launchersub.framework.db.LocalDbHelper;
import com.ixvera.launchersub.framework.db.LocalUriField;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理新闻的增删改查询
 *
 */
public class NewsManager {
	
	/**
	 * Rows per page in queryNewsList.
	 */
	public static final int PAGE_SIZE = 10;
	
	private Context mContext;
	
	
	
	public NewsManager() {
		mContext = KnowApp.getContext();
	}

    /**
     * 删除所有新闻
     */

    public void deleteAllNews(){
        // A null selection removes every row in the table.
        mContext.getContentResolver().delete(LocalUriField.NEWS_URI, null, null);
    }
	
	public int updateReadState(String news_id) {
        ContentValues values = new ContentValues();
        // Sets un_read to 1 on every row with this news_id and returns how many rows changed.
        values.put(NewsColumns.UN_READ, 1);
        return mContext.getContentResolver().update(LocalUriField.NEWS_URI, values, 
        		NewsColumns.NEWS_ID + " =? ", new String[] { String.valueOf(news_id)});
    }
	
    public int updateVoiceState(String news_id) {
        ContentValues values = new ContentValues();
        values.put(NewsColumns.UN_READ, 1);
        // Both flags are set together, so updating an item's voice state also sets un_read.
        values.put(NewsColumns.UN_VOICE, 1);
        return mContext.getContentResolver().update(LocalUriField.NEWS_URI, values, 
        		NewsColumns.NEWS_ID + " =? ", new String[] { String.valueOf(news_id)});
    }
    

    
    /**
     * 插入单条新闻
     */
    public void insetNewsModel(NewsModel models) {
    	mContext.getContentResolver().insert(LocalUriField.NEWS_URI, setContentValues(models));
    }
    
    
    /**
     * 插入新闻
     */
    public int insetNewsList(List<NewsModel> models) {
        int count = 0;
        if (models != null && !models.isEmpty()) {
            for (NewsModel newsModel : models) {
                // Each item costs one query and one insert. Because each insert finishes before
                // the next check, a news_id repeated within the list is stored once: [a, b, a]
                // with nothing stored yet inserts two rows and returns 2.
                if (!queryNewsIsExits(newsModel.getNewsId())) {
                    insetNewsModel(newsModel);
                    count++;
                }
            }
        }
    	return count;
    }
    

    
    /**
     * 批量插入新闻
     */
    public void applyBatchInsert(List<NewsModel> models) {
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	// Unlike insetNewsList, no existing-row check is made, so news_id values already in the
    	// table are inserted again.
    	if (null != models && models.size() > 0) {
    		for (NewsModel model: models) {
				ContentProviderOperation operation = ContentProviderOperation.newInsert(LocalUriField.NEWS_URI)
						.withValues(setContentValues(model)).build();
				ops.add(operation);
    		}
    		
    		try {
    			// Exceptions are printed and dropped, and the caller gets no result either way.
    			mContext.getContentResolver().applyBatch("com.ixvera.launchersub.local", ops);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		} catch (OperationApplicationException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 查询新闻是否已插入
     * @param link
     * @return
     */
    public boolean queryNewsIsExits(String link) {
    	boolean isReturn = false;
    	// The argument is matched against news_id, not against the link column.
    	Cursor cursor = mContext.getContentResolver().query(LocalUriField.NEWS_URI, null,
				NewsColumns.NEWS_ID + "=? ", new String[] { link }, null);
    	if (null != cursor && cursor.moveToNext()) {
    		isReturn = true;
    	}
    	LocalDbHelper.closeCursor(cursor);
    	return isReturn;
    }
    
    public ArrayList<NewsModel> queryAllNews() {
    	Cursor cursor = mContext.getContentResolver().query(LocalUriField.NEWS_URI, null,
    			null, null, null);
    	ArrayList<NewsModel> list = new ArrayList<NewsModel>();
    	
		if (null != cursor) {
			while (cursor.moveToNext()){
				NewsModel newsModel = setNewsModel(cursor);
				list.add(newsModel);
			}
		}
		LocalDbHelper.closeCursor(cursor);
		return list;
    }
    /**
     * 根据id获取下一条新闻
     * @param id
     * @return
     */
    public NewsModel queryNextNews(int id) {
    	NewsModel newsModel = null;
    	Cursor cursor = mContext.getContentResolver().query(LocalUriField.NEWS_URI, null,
    			"_id=? ", new String[]{String.valueOf(id + 1)}, null);
		if (null != cursor && cursor.moveToFirst()) {
			newsModel = setNewsModel(cursor);
		}
		LocalDbHelper.closeCursor(cursor);
		return newsModel;
    }
    
	public ArrayList<NewsModel> queryNewsList(int pageIndex) {
		String sqlStr = " "
				+ "1=1 ORDER BY " + NewsColumns.PUB_DATE + " DESC LIMIT ?,?";
		Cursor cursor = mContext.getContentResolver().query(LocalUriField.NEWS_URI, null,
				sqlStr,
				new String[]{String.valueOf((pageIndex - 1) * PAGE_SIZE), String.valueOf(PAGE_SIZE)}, null);
		ArrayList<NewsModel> chatList = new ArrayList<NewsModel>();
		
		if (null != cursor) {
			while (cursor.moveToNext()) {
				NewsModel newsModel = setNewsModel(cursor);
				chatList.add(newsModel);
			}
		}
		LocalDbHelper.closeCursor(cursor);
		return chatList;
	}
	
	/**
	 * 生成数据实体
	 * @param newsModel
	 * @return
	 */
	private ContentValues setContentValues(NewsModel newsModel)
	{
		ContentValues values = new ContentValues();
		values.put(NewsColumns.NEWS_ID, newsModel.getNewsId());
		values.put(NewsColumns.TITLE, newsModel.getTitle());
		values.put(NewsColumns.LINK, newsModel.getLink());
		values.put(NewsColumns.AUTHOR, newsModel.getAuthor());
		values.put(NewsColumns.PUB_DATE, newsModel.getPubDate());
		values.put(NewsColumns.DESCRIPTION, newsModel.getDescription());
		values.put(NewsColumns.TIME, newsModel.getTime());
		values.put(NewsColumns.UN_READ, newsModel.getUnRead());
		values.put(NewsColumns.UN_VOICE, newsModel.getUnVoice());
		return values;
	}
	
	/**
	 * 给model设置数据
	 * @param cursor
	 * @return
	 */
	private NewsModel setNewsModel(Cursor cursor)
	{
		NewsModel newsModel = new NewsModel();
		// _id comes from BaseColumns and is read back here, though setContentValues never writes
		// it.
		newsModel.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		newsModel.setNewsId(cursor.getString(cursor.getColumnIndex(NewsColumns.NEWS_ID)));
		newsModel.setTitle(cursor.getString(cursor.getColumnIndex(NewsColumns.TITLE)));
		newsModel.setLink(cursor.getString(cursor.getColumnIndex(NewsColumns.LINK)));
		newsModel.setAuthor(cursor.getString(cursor.getColumnIndex(NewsColumns.AUTHOR)));
		newsModel.setPubDate(cursor.getString(cursor.getColumnIndex(NewsColumns.PUB_DATE)));
		newsModel.setDescription(cursor.getString(cursor.getColumnIndex(NewsColumns.DESCRIPTION)));
		newsModel.setTime(cursor.getString(cursor.getColumnIndex(NewsColumns.TIME)));
		newsModel.setUnRead(cursor.getInt(cursor.getColumnIndex(NewsColumns.UN_READ)));
		newsModel.setUnVoice(cursor.getInt(cursor.getColumnIndex(NewsColumns.UN_VOICE)));
		return newsModel;
	}
	
	/**
	 * Column names shared by the insert and read mappings; BaseColumns adds _id.
	 */
	public interface NewsColumns extends BaseColumns {
		public static final String NEWS_ID = "news_id";
		public static final String TITLE = "title";
		public static final String LINK = "link";
		public static final String AUTHOR = "author";
		public static final String PUB_DATE = "pub_date";
		public static final String DESCRIPTION = "description";
		public static final String TIME = "time";
		public static final String UN_READ = "un_read";
		public static final String UN_VOICE = "un_voice";
	}

}
