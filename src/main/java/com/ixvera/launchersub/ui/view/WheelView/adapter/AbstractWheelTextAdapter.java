package com.ixvera.launchersub.ui.view.WheelView.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters whose items are single lines of text. Subclasses give the text of an
 * item; configureTextView styles each item view and may be overridden.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private static final int TEXT_COLOR = 0xFF585858;
	private static final int TEXT_SIZE = 24;

	protected Context context;
	private final DataSetObservable mObservable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** The text of item index, which lies in 0..getItemsCount()-1. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			// a TextView that was measured needs layout params before its text changes
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		view.setSingleLine();
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
