package com.ixvera.launchersub.framework.manager;

import com.ixvera.launchersub.KnowApp;

/**
 * Finds a screen's layout by its name.
 */
public class SkinManager {

	private static SkinManager instance;

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	/**
	 * The id of R.layout.<name>, or 0 when there is none.
	 */
	public int getLayout(String name) {
		return KnowApp.getContext().getResources().getIdentifier(name, "layout",
				KnowApp.getContext().getPackageName());
	}
}
