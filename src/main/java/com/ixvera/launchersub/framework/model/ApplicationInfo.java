package com.ixvera.launchersub.framework.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * One launchable entry: an installed app, a practical entry of this launcher or a quick-bar row.
 * Entries from different sources are matched by activity name and package.
 */
public class ApplicationInfo {

	public int id;
	public String title;
	public Drawable icon;
	/** The activity class name. */
	public String name;
	public String packageName;
	public Intent intent;
	/** A header row instead of an app. */
	public boolean item;
	/** In the quick bar. */
	public boolean recently;
	/** The icon is already resized. */
	public boolean filtered;

	/**
	 * Builds the MAIN/LAUNCHER intent that starts className with the given flags.
	 */
	public void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ApplicationInfo)) return false;
		ApplicationInfo other = (ApplicationInfo) o;
		return TextUtils.equals(name, other.name) && TextUtils.equals(packageName, other.packageName);
	}

	@Override
	public int hashCode() {
		return 31 * (name == null ? 0 : name.hashCode()) + (packageName == null ? 0 : packageName.hashCode());
	}
}
