/*
 * Describes one index entry by title and icon resource id, with an optional name and package name.
 * The shorter constructors leave the strings they don't set as null.
 */
package com.ixvera.launchersub.app.family.model;

public class IndexModel {

	public String title;
	public String packageName;
	public String name;
	public int iconId;
	
	public IndexModel(String title, int iconId) {
		this.title = title;
		this.iconId = iconId;
	}
	
	public IndexModel(String title, int iconId, String name) {
		this.title = title;
		this.iconId = iconId;
		this.name = name;
	}
	
	public IndexModel(String title, int iconId, String name, String packageName) {
		this.title = title;
		this.iconId = iconId;
		this.name = name;
		this.packageName = packageName;
	}
}
