package com.ixvera.launchersub.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Protocol numbers to server paths (relative to the server root), and the texts shown for
 * network errors. Plain Java, so the stand-in server routes by the same table.
 */
public class Protocol {

	private static final Map<Integer, String> MAPPED = new HashMap<Integer, String>();

	static {
		MAPPED.put(1, "user/activation.do");
		MAPPED.put(3, "user/captcha.do");
		MAPPED.put(4, "user/register.do");
		MAPPED.put(5, "user/login.do");
		MAPPED.put(6, "app/checkVersion.do");
		MAPPED.put(7, "friend/uploadContact.do");
		MAPPED.put(8, "friend/list.do");
		MAPPED.put(12, "user/logout.do");
		MAPPED.put(13, "friend/setType.do");
		MAPPED.put(15, "location/request.do");
		MAPPED.put(16, "location/send.do");
		MAPPED.put(18, "user/resetPwd.do");
		MAPPED.put(19, "user/modifyPwd.do");
		MAPPED.put(20, "user/modifyInfo.do");
		MAPPED.put(21, "contact/backup.do");
		MAPPED.put(25, "user/nameplate.do");
		MAPPED.put(31, "sos/send.do");
		MAPPED.put(32, "suggest/add.do");
		MAPPED.put(33, "assist/contact.do");
		MAPPED.put(35, "friend/add.do");
		MAPPED.put(36, "user/nonFriend.do");
		MAPPED.put(38, "group/create.do");
		MAPPED.put(39, "group/list.do");
		MAPPED.put(40, "group/members.do");
		MAPPED.put(41, "group/deleteMember.do");
		MAPPED.put(42, "message/send.do");
		MAPPED.put(45, "traffic/alert.do");
		MAPPED.put(46, "walk/upload.do");
		MAPPED.put(49, "traffic/cancel.do");
		MAPPED.put(50, "soup/list.do");
		MAPPED.put(51, "article/list.do");
		MAPPED.put(52, "article/detail.do");
		MAPPED.put(53, "question/list.do");
		MAPPED.put(54, "video/list.do");
		MAPPED.put(55, "group/update.do");
		MAPPED.put(56, "group/setRole.do");
		MAPPED.put(57, "group/addMember.do");
		MAPPED.put(58, "group/delete.do");
		MAPPED.put(59, "friend/setRole.do");
		MAPPED.put(61, "question/detail.do");
		MAPPED.put(101, "news/list.do");
		MAPPED.put(102, "news/detail.do");
		MAPPED.put(103, "health/article.do");
	}

	/**
	 * Returns the relative path for pNo, or null for a number the app never sends.
	 */
	public static String getMapped(int pNo) {
		return MAPPED.get(pNo);
	}

	/**
	 * 1 server error, 2 time-out, 3 no connection, 4 unknown host, anything else a general failure.
	 */
	public static String getErr(int errId) {
		switch (errId) {
		case 1:
			return "服务器繁忙，请稍后再试";
		case 2:
			return "网络连接超时，请稍后再试";
		case 3:
			return "无法连接服务器，请检查网络";
		case 4:
			return "网络不可用，请检查网络设置";
		default:
			return "请求失败，请稍后再试";
		}
	}
}
