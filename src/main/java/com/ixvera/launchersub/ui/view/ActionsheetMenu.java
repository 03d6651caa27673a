package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.view.View;

/**
 * The bottom option sheet under the names the almanac and camera menus use; the sheet itself is
 * DialogBottomView's.
 */
public class ActionsheetMenu extends DialogBottomView {

	/** type of the cancel item */
	private static final int TYPE_CANCEL = 2;

	public ActionsheetMenu(Context context) {
		super(context);
	}

	/**
	 * A cancel item (type 2) is not added as a row: DialogBottomView always ends the sheet with
	 * its own cancel row, which closes it.
	 */
	public void addButton(SheetMenuItem item) {
		if (item.getType() != TYPE_CANCEL) {
			addItem(item);
		}
	}

	/** The sheet is a dialog at the bottom of the screen, whatever the anchor. */
	public void show(View anchor) {
		show();
	}

	public static class SheetMenuItem extends DialogItem {
		/** 4 first row, 1 a following row, 2 cancel */
		private int type;

		public void setText(String text) {
			setTitle(text);
		}

		public String getText() {
			return getTitle();
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
