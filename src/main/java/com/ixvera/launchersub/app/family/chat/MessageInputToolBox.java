/*
 * Builds the whole bar in code. A horizontal row (switch, text box or hold-to-talk button, "+",
 * send) sits above a four-column function grid, both inside this vertical layout. The text box and
 * the hold-to-talk button share the weighted middle slot, and the switch keeps exactly one of them
 * visible. Opening the grid hides the keyboard, and tapping the text box closes the grid; both
 * scroll the message list to its end once a list is set. The grid shows no cells until
 * setFunctionData gives it an adapter.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.util.ImageUtil;

import java.util.List;

/**
 * Input bar of the chat screen: a switch between typing and hold-to-talk, the text box, a "+"
 * button that opens the grid of functions (Options) and the send button. Typed text and the chosen
 * function go to the OnOperationListener; the hold-to-talk button's touches go to the listener set
 * with setPressVoiceListener.
 */
public class MessageInputToolBox extends LinearLayout {
	private EditText mEditText;
	private Button mSwitchBtn;
	private Button mPressVoiceBtn;
	private Button mFunctionBtn;
	private Button mSendBtn;
	private GridView mFunctionGv;

	private ListView mListView;
	private List<Option> mFunctions;
	private OnOperationListener mOnOperationListener;

	public MessageInputToolBox(Context context) {
		super(context);
		init(context);
	}

	public MessageInputToolBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// 5 dp converted to pixels, used to pad both the bar and the grid.
		int padding = ImageUtil.dip2px(context, 5);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(padding, padding, padding, padding);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSwitchBtn = createButton(context, "语音");
		bar.addView(mSwitchBtn);

		mEditText = new EditText(context);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mEditText.setMaxLines(4);
		// Width 0 with weight 1 lets the text box fill what the buttons leave; it can grow to four
		// lines.
		bar.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mPressVoiceBtn = createButton(context, "按住 说话");
		mPressVoiceBtn.setBackgroundResource(R.drawable.old_chat_more_speech_sound_press_bg);
		mPressVoiceBtn.setVisibility(GONE);
		// Uses the same weighted slot as the text box and starts GONE, so typing is the starting
		// mode.
		bar.addView(mPressVoiceBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mFunctionBtn = createButton(context, "+");
		bar.addView(mFunctionBtn);

		mSendBtn = createButton(context, "发送");
		bar.addView(mSendBtn);

		mFunctionGv = new GridView(context);
		mFunctionGv.setNumColumns(4);
		mFunctionGv.setGravity(Gravity.CENTER);
		mFunctionGv.setPadding(padding, padding, padding, padding);
		mFunctionGv.setVisibility(GONE);
		addView(mFunctionGv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setListener();
	}

	private Button createButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}

	private void setListener() {
		// Switches between the text box and the hold-to-talk button.
		mSwitchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The talk button's visibility is the mode flag; no field holds the mode
				// separately.
				if (mPressVoiceBtn.getVisibility() == VISIBLE) {
					mPressVoiceBtn.setVisibility(GONE);
					mEditText.setVisibility(VISIBLE);
					mSwitchBtn.setText("语音");
					mEditText.requestFocus();
				} else {
					// Leaving typing mode closes the grid and the keyboard first, so neither stays
					// open behind the talk button.
					hide();
					mEditText.setVisibility(GONE);
					mPressVoiceBtn.setVisibility(VISIBLE);
					mSwitchBtn.setText("键盘");
				}
			}
		});

		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only the grid, leaving the keyboard to the text box.
				mFunctionGv.setVisibility(GONE);
				scrollListToBottom();
			}
		});

		mFunctionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the grid. Opening it hides the keyboard first so the two do not stack.
				if (mFunctionGv.getVisibility() == VISIBLE) {
					mFunctionGv.setVisibility(GONE);
				} else {
					hideKeyboard();
					mFunctionGv.setVisibility(VISIBLE);
					scrollListToBottom();
				}
			}
		});

		mSendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString();
				// Blank or whitespace-only text is neither sent nor cleared. The text that is sent
				// is untrimmed. With no listener set, nothing is sent and the box keeps its text.
				if (content.trim().length() > 0 && mOnOperationListener != null) {
					mOnOperationListener.send(content);
					// Cleared only after the listener has the full text.
					mEditText.setText("");
				}
			}
		});

		mFunctionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid closes before the listener runs. position indexes the list passed to
				// setFunctionData.
				mFunctionGv.setVisibility(GONE);
				if (mOnOperationListener != null) {
					mOnOperationListener.selectedFuncation(position);
				}
			}
		});
	}

	public void setFunctionData(List<Option> functions) {
		mFunctions = functions;
		// A new adapter makes the grid rebuild from the replaced list.
		mFunctionGv.setAdapter(new FunctionAdapter());
	}

	/** The message list is kept scrolled to its end while the bar opens. */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setOnOperationListener(OnOperationListener listener) {
		mOnOperationListener = listener;
	}

	public void setPressVoiceListener(OnTouchListener listener) {
		// Every touch on the talk button, including down, move and up, goes to this listener.
		mPressVoiceBtn.setOnTouchListener(listener);
	}

	public void setPressVoiceBg(int resId) {
		mPressVoiceBtn.setBackgroundResource(resId);
	}

	/** Closes the function grid and the soft keyboard. */
	public void hide() {
		mFunctionGv.setVisibility(GONE);
		hideKeyboard();
	}

	/** True while the function grid is closed. */
	public boolean isHide() {
		// Checks only the grid; an open keyboard still counts as hidden.
		return mFunctionGv.getVisibility() != VISIBLE;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	private void scrollListToBottom() {
		if (mListView != null) {
			// Posting defers the jump until the list has handled its pending changes, so
			// getCount() - 1 reaches the newest row.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mListView.getCount() - 1);
				}
			});
		}
	}

	/** One cell per Option: its icon over its name in its colour. */
	private class FunctionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFunctions == null ? 0 : mFunctions.size();
		}

		@Override
		public Option getItem(int position) {
			return mFunctions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new cell.
			Context context = getContext();
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			Option option = getItem(position);
			ImageView iconIv = new ImageView(context);
			iconIv.setImageResource(option.getIconId());
			int size = ImageUtil.dip2px(context, 48);
			cell.addView(iconIv, new LayoutParams(size, size));
			TextView nameTv = new TextView(context);
			nameTv.setText(option.getName());
			// A colour of 0 is treated as unset and falls back to dark grey, so a fully
			// transparent colour cannot be chosen.
			nameTv.setTextColor(option.getColor() != 0 ? option.getColor() : Color.DKGRAY);
			nameTv.setGravity(Gravity.CENTER);
			cell.addView(nameTv);
			return cell;
		}
	}
}
