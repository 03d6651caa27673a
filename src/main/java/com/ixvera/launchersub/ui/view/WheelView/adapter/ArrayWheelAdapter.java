/*
 * Supplies wheel text from an array: CharSequence elements are shown as they are, other elements
 * through String.valueOf.
 */
package com.ixvera.launchersub.ui.view.WheelView.adapter;

import android.content.Context;

/**
 * Wheel items taken from an array, shown by their text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		// String.valueOf turns a null element into the text "null".
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
