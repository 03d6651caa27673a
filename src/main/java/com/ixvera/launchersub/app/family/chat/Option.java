package com.ixvera.launchersub.app.family.chat;

import android.content.Context;

/**
 * 该类用于定义每个item的图标和名字
 */
public class Option {
    /**
     * Holds the name and icon resource id of one item.
     */
    private String name;
    private int iconId;
    private int color;
    public Option(Context context, String name, int iconId, int color) {
        this.name = name;
        this.iconId = iconId;
        this.color = color;
    }
     
    /**
     * This constructor leaves color at 0; only the four-argument one sets it.
     */
    public Option(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}
	/**
	 * @param iconId the iconId to set
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(int color) {
		this.color = color;
	}
}
