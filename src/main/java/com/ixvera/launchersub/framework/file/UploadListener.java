package com.ixvera.launchersub.framework.file;

/**
 *文件上传监听器<br>
 */
public interface UploadListener {
	/**
	 * 上传成功标识码
	 */
	public final static int OK = 1;
	/**
	 * 无效文件标识码
	 */
	public final static int NON_FILE = 2;
	/**
	 * 无法读取内存
	 */
	public final static int UNREAD_SDCARD = 3;
	/**
	 * 上传失败
	 */
	public final static int UPLOAD_FAILED = 4;
	/**
	 * 上传分割文件失败
	 */
	public final static int UPLOAD_SPLIT_FAILED = 5;
	/**
	 * 异常
	 */
	public final static int ERROR = 6;
	/**
	 * 取消操作
	 */
	public final static int CANCEL = 7;

	/** 
	* 功能 : 上传完成的回调方法
	* @param loadState
	* @param uri 上传后返回的uri路径
	 */
	void finish(int loadState, String uri);

	/** 
	* 功能 :监听文件上传进度
	* @param max
	* @param progress
	 */
	void process(long max, long progress);
}
