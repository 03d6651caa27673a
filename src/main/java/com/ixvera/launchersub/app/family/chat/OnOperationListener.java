package com.ixvera.launchersub.app.family.chat;

/**
 * Callback used to hand off typed text to send and to report which function button was chosen.
 */
public interface OnOperationListener{
	/**
	 * 发送消息
	 * @param content 文本内容
	 */
	public void send(String content);
	
	/**
	 * 功能按钮
	 * @param type
	 */
	public void  selectedFuncation(int type);
}
