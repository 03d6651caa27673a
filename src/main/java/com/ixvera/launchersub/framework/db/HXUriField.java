package com.ixvera.launchersub.framework.db;

import android.net.Uri;

public class HXUriField {
	
	/**
	 * Every URI below is built on this authority, so changing it changes all of them. It differs
	 * from "com.ixvera.launchersub.local", the authority LocalContentProvider registers, so that
	 * provider's UriMatcher does not recognize these URIs.
	 */
	public static final String AUTHORITY = "com.ixvera.launchersub.ixvera";
	/**friends表URI*/
	public static final Uri FRIEND_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.FRIENDS);
	/**位置URI*/
	public static final Uri LOCATION_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.LOCATION);
	
	public static final Uri LOCATION_DATA_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.LOCATION_DATA);
	
	/**紧急呼叫服务URI*/
	public static final Uri EMERGENCY_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.EMERGENCY);
	
	/**
	 * The path segment used here is "assistnotify", with no underscore, so a URI spelled
	 * assist_notify will not equal this one.
	 */
	public static final Uri ASSIST_NOTIFY_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UriQueryPath.ASSIST_NOTIFY);

	/**
	 * The path segment is "contact", not a name derived from MY_CONTACT.
	 */
	public static final Uri MY_CONTACT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.MY_CONTACT);

	public static final Uri INVITE_MSG_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.INVITE_MSG);
	
	/** 配置数据Uri */
	public static final Uri CONFIG_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.CONFIG);
	
	/** 群组Uri */
	public static final Uri GROUP_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.GROUP);
	
	/** 群组成员Uri */
	public static final Uri GROUP_MEMBER_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.GROUP_MEMBER);
	
	/** 会话表Uri */
	public static final Uri CONVER_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.CONVER);
	
	/** 聊天数据Uri */
	public static final Uri CHAT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.CHAT);
	
	/** 集锦通知Uri */
	public static final Uri NEWS_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.NEWS);
	
	/** 闹钟Uri */
	public static final Uri ALARM_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.ALARM);
	
	/** 健身每天步数Uri **/
	public static final Uri WALK_LOG_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.WALK_LOG);
	
	/** 健身最大步数Uri **/
	public static final Uri WALK_RECORD_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.WALK_RECORD);
	
	/** SOS记录uri **/
	public static final Uri SOS_RECORD_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.SOS_RECORD);

	/** 收藏uri **/ 
	public static final Uri COLLECT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + UriQueryPath.COLLECT);


	/**
	 * These values are the last path segment of each URI above. Interface fields are implicitly
	 * public static final compile-time constants, so renaming a value silently changes the URI
	 * that every caller builds from it.
	 */
	public interface UriQueryPath {
		/**好友uri表名*/
		public static final String FRIENDS = "friends";
		/**位置uri表名*/
		public static final String LOCATION = "location";
		
		/**
		 * Kept distinct from LOCATION so the two URIs never collide.
		 */
		public static final String LOCATION_DATA = "location_data";
		
		/** 紧急呼叫服务uri表名*/
		public static final String EMERGENCY = "emergency";

		/**
		 * This is the spelling that ASSIST_NOTIFY_URI carries.
		 */
		public static final String ASSIST_NOTIFY = "assistnotify";

		public static final String MY_CONTACT = "contact";

		public static final String INVITE_MSG = "invite_msg";
		
		/** 配置数据Uri */
		public static final String CONFIG = "config";
		
		/** 组数据Uri */
		public static final String GROUP = "group";
		
		/** 群组成员数据Uri */
		public static final String GROUP_MEMBER = "group_member";
		
		/** 会话表Uri */
		public static final String CONVER = "conver";
		
		/** 聊天数据Uri */
		public static final String CHAT = "chat";
		
		/** 集锦通知uri**/
		public static final String NEWS = "news";
		
		/** 闹钟uri **/
		public static final String ALARM = "alarm";
		
		/** 健身走路每天uri**/
		public static final String WALK_LOG = "walk_log";
		
		/** 健身走路最大uri**/
		public static final String WALK_RECORD = "walk_record";
		
		/** SOS记录uri**/ 
		public static final String SOS_RECORD = "sos_record";

		/** collect收藏uri**/
		public static final String COLLECT = "collect";
	}

}
