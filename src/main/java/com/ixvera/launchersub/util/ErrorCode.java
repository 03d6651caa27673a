/*
 * Holds the numeric result codes used across the app, and maps the local error codes 20000 to
 * 20006 to user-facing messages through getTip.
 */
package com.ixvera.launchersub.util;

import android.util.SparseArray;

public class ErrorCode {
	public final static int NON_EXIST_ACCOUNT = 1000;// 用户不存在。
	public final static int PWD_ERR = 1001;// 输入密码不正确。
	public final static int EXIST_ACCOUNT = 1002;// 用户已经存在。
	public final static int UNLOGIN = 1003;//未登录。
	/**
	 * SUCCESS_CODE and STATUS_SUCCESS_CODE share the value 0.
	 */
	public final static int SUCCESS_CODE = 0;// 请求成功
	public final static int STATUS_SUCCESS_CODE = 0;// 请求成功
	public final static int STATUS_FAIL_CODE = -100;// 请求失败
	public final static int TOKEN_EXPIRE = 201;//　session过期
	public final static int LOGIN_OTHER = 10000;//其他

	public static int ERROR_SERVER_BUSY = 20000;//服务器繁忙
    public static int ERROR_NETWORD_DISCONNECT = 20001;//网络连接异常
    public static int ERROR_SERVER= 20002;//服务器请求失败
    public static int ERROR_JSON_PARSE = 20003;//解释JSON数据有误。
    public static int ERROR_XML_PARSE = 20004;//解释XML数据有误.
    public final static int ERROR_GET_LATITUDE = 20005;//返回真实坐标错误.
    public static int ERROR_GET_LOCATION = 20006;//城市id错误
    public static int EMPTY = 20007;//数据为空

	/**
	 * Filled once in the static block and keyed by the values the fields hold when the class
	 * loads. EMPTY and the account, token and login codes have no entry.
	 */
	private static SparseArray<String> errorTip;

	static {
		errorTip = new SparseArray<String>();
		errorTip.put(ERROR_SERVER_BUSY, "服务器繁忙");
		errorTip.put(ERROR_NETWORD_DISCONNECT, "请检查网络");
		errorTip.put(ERROR_SERVER, "网络请求失败");
		errorTip.put(ERROR_JSON_PARSE, "数据有误");
		errorTip.put(ERROR_XML_PARSE, "解释XML数据有误."); 
		errorTip.put(ERROR_GET_LATITUDE, "返回真实坐标错误.");
		errorTip.put(ERROR_GET_LOCATION, "城市id错误");
	}

	/**
	 * 根据错误代码获取提示语句
	 * 
	 * @param errorCode
	 * @return 错误语句，找不到对应代码，返回”未知错误“
	 */
	public static String getTip(int errorCode) {
		// Unmapped codes such as 1003 or 20007 return the default message instead of null.
		return errorTip.get(errorCode, "未知错误");
	}
}
