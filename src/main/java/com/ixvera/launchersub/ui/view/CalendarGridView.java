package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The month grid of the almanac: seven day columns, filled by a CalendarGridViewAdapter.
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setStretchMode(STRETCH_COLUMN_WIDTH);
	}
}
