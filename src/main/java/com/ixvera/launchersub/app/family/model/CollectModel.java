/*
 * Holds one saved favourite in public fields, with type taking one of the listed codes, from chat
 * text through location.
 */
package com.ixvera.launchersub.app.family.model;

public class CollectModel {

    public static final int CHAT_TEXT = 1;
    public static final int CHAT_PICTURE = 2;
    public static final int CHAT_VOICE = 3;
    public static final int NEWS = 4;
    public static final int SOUP = 5;
    public static final int STUDAY = 6;
    public static final int LOCATION = 7;

	public int id;//收藏的消息id
	public String url;//	 收藏的照片地址或者语音地址或者视频地址
	public int type;//	int	 收藏的类型
	public long collectTime; //	 收藏的时间
	public String name;
	public String headIcon;
	public String content;
	public String releId;
	public int audioLonger;
}
