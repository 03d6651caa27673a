package com.ixvera.launchersub.framework.db;

import android.net.Uri;

public class LocalUriField {
	public static final String AUTHORITY = "com.ixvera.launchersub.local";
	/**
	 * A path is not always the table name: NEWS is "news" while the table is "news_tb".
	 */
	public interface UriQueryPath{
		public static final String HEALTH_ARTICLE="health_article";
		public static final String NEWS="news";
		public static final String ALARM="alarm";
		public static final String WALK="walk";
		public static final String QUICK_CONTACT = "quick_contact";
		public static final String COMMON_CONTCT = "common_contct";
		/**
		 * These three paths have no matching table in the local database schema.
		 */
		public static final String WALK_MAX_WEEK="walk_max_week";
		public static final String WALK_MAX_MONTH="walk_max_month";
		public static final String WALK_MAX_YEAR="walk_max_year";
		public static final String TRAFFIC = "traffic";
		public static final String QUICK_APP = "quick_app";
		public static final String FILE_RECORD = "file_record"; 
	}


	public static final Uri HEALTH_ARTICLE_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.HEALTH_ARTICLE);
	public static final Uri NEWS_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.NEWS);
	public static final Uri ALARM_URI  = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.ALARM);
	public static final Uri WALK_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.WALK);
	public static final Uri WALK_MAX_WEEK_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.WALK_MAX_WEEK);
	public static final Uri WALK_MAX_MONTH_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.WALK_MAX_MONTH);
	public static final Uri WALK_MAX_YEAR_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.WALK_MAX_YEAR);
	public static final Uri QUICK_CONTACT_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.QUICK_CONTACT);
	public static final Uri COMMON_CONTCT_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.COMMON_CONTCT);
	public static final Uri TRAFFIC_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.TRAFFIC);
	public static final Uri QUICK_APP_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.QUICK_APP);
	public static final Uri FILE_RECORD_URI = Uri.parse("content://"+AUTHORITY+"/"+UriQueryPath.FILE_RECORD);
}
