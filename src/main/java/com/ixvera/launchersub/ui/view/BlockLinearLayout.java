/*
 * Builds two equal tiles in code, each a vertical LinearLayout whose child 0 is an ImageView and
 * child 1 a white, single-line TextView. Every setter and getter reaches those children by index,
 * so the order fixed in addTile must stay. The setValue overloads fill a tile's background, icon
 * and text. setListener gives the tile an id and its click handlers.
 */
package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.util.ImageUtil;

/**
 * A row of two tiles, "first" and "second", each a background with an icon above a text. The id
 * given with a listener is set on the tile, so a shared onClick can switch on v.getId().
 */
public class BlockLinearLayout extends LinearLayout {

	private LinearLayout mFirst, mSecond;

	public BlockLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Each tile gets 1 dp only on its inner side, leaving a 2 dp gap between the tiles and
		// none at the outer edges.
		mFirst = addTile(0, ImageUtil.dip2px(context, 1));
		mSecond = addTile(ImageUtil.dip2px(context, 1), 0);
	}

	private LinearLayout addTile(int leftMargin, int rightMargin) {
		LinearLayout tile = new LinearLayout(getContext());
		tile.setOrientation(VERTICAL);
		tile.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 makes the two tiles split the row's width evenly, whatever their
		// content.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		params.leftMargin = leftMargin;
		params.rightMargin = rightMargin;
		tile.addView(new ImageView(getContext()));
		TextView text = new TextView(getContext());
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine();
		tile.addView(text);
		addView(tile, params);
		return tile;
	}

	/**
	 * Static and shared by the Drawable, resource and keep-icon setters; a null icon clears the
	 * image.
	 */
	private static void setValue(LinearLayout tile, int bgRes, Drawable icon, CharSequence text) {
		tile.setBackgroundResource(bgRes);
		((ImageView) tile.getChildAt(0)).setImageDrawable(icon);
		((TextView) tile.getChildAt(1)).setText(text);
	}

	private void setValue(LinearLayout tile, int bgRes, int iconRes, int textRes) {
		// getText returns a CharSequence, so any styling in the string resource is kept.
		setValue(tile, bgRes, iconRes == 0 ? null : getResources().getDrawable(iconRes),
				textRes == 0 ? "" : getResources().getText(textRes));
	}

	private static void setListener(LinearLayout tile, int id, View.OnClickListener listener,
			View.OnLongClickListener longListener) {
		// The id replaces any id the tile had; if both tiles got the same id, a shared onClick
		// could not tell them apart.
		tile.setId(id);
		tile.setOnClickListener(listener);
		tile.setOnLongClickListener(longListener);
	}

	public void setFirstValue(int bgRes, Drawable icon, String text) {
		setValue(mFirst, bgRes, icon, text);
	}

	public void setSecondValue(int bgRes, Drawable icon, String text) {
		setValue(mSecond, bgRes, icon, text);
	}

	/** 0 for iconRes or textRes leaves that part empty. */
	public void setFirstValue(int bgRes, int iconRes, int textRes) {
		setValue(mFirst, bgRes, iconRes, textRes);
	}

	public void setSecondValue(int bgRes, int iconRes, int textRes) {
		setValue(mSecond, bgRes, iconRes, textRes);
	}

	/** Keeps the icon; the caller loads a picture into getFirstImageView(). */
	public void setFirstValue(int bgRes, String text) {
		// Passing the tile's own drawable back in leaves the icon step with nothing to change.
		setValue(mFirst, bgRes, getFirstImageView().getDrawable(), text);
	}

	public void setSecondValue(int bgRes, String text) {
		setValue(mSecond, bgRes, getSecondImageView().getDrawable(), text);
	}

	public ImageView getFirstImageView() {
		// Child 0 is the ImageView because addTile adds it before the text.
		return (ImageView) mFirst.getChildAt(0);
	}

	public ImageView getSecondImageView() {
		return (ImageView) mSecond.getChildAt(0);
	}

	public void setFirstListener(int id, View.OnClickListener listener, View.OnLongClickListener longListener) {
		setListener(mFirst, id, listener, longListener);
	}

	public void setSecondListener(int id, View.OnClickListener listener, View.OnLongClickListener longListener) {
		setListener(mSecond, id, listener, longListener);
	}

	public void setFirstListener(int id, View.OnClickListener listener) {
		setListener(mFirst, id, listener, null);
	}

	public void setSecondListener(int id, View.OnClickListener listener) {
		setListener(mSecond, id, listener, null);
	}
}
