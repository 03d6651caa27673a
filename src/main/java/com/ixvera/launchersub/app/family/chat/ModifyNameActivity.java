/*
 * Lets the user edit a name passed in through the intent and returns it to the caller. The title
 * comes from TITLE_STRING, with a default when absent. The starting text comes from NAME_STRING,
 * which must be present because its length is read. A label shows how many of 15 characters remain
 * and is refreshed after every edit. The done button returns the current text under MODIFY_NAME
 * with RESULT_OK, while the back button closes without setting a result.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.Locale;

public class ModifyNameActivity extends BaseActivity {
	public static final String NAME_STRING = "name_string";
	public static final String TITLE_STRING = "title_string";
	
	public static final String MODIFY_NAME= "modify_name";
	
	private EditText mNameEditText;
	private ImageView mClearNameImageView;
	private HxHeadControll mHxHeadControll;
	private TextView mEnterableTextView;
	
	private String mTitle;
	private String mOriginalName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		
		initData();
		
		setListener();
	}
	
	private void initView(){
		setContentView(R.layout.activity_modify_name);
		mNameEditText = (EditText)findViewById(R.id.modify_name_et);
		mClearNameImageView = (ImageView)findViewById(R.id.modify_name_right_span_iv);
		mHxHeadControll = (HxHeadControll)findViewById(R.id.modify_name_head_ly);
		mEnterableTextView = (TextView)findViewById(R.id.modify_name_enterable_tv);
	}
	
	private void initData(){
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setRight(this, R.string.complete);
		mTitle = getIntent().getExtras().getString(TITLE_STRING);
		if(mTitle!=null){
			mHxHeadControll.setCenterTitle(mTitle);
		}else{
			mHxHeadControll.setCenterTitle("名字");
		}
		
		mOriginalName = getIntent().getExtras().getString(NAME_STRING);
		mNameEditText.setText(mOriginalName);
		mNameEditText.setSelection(mOriginalName.length());
		// The remaining count is 15 minus the length; for example, a 4-character name shows 11.
		mEnterableTextView.setText(String.format(Locale.CHINA, "当前还可以输入%d个字", 15-mOriginalName.length()));
	}
	
	private void setListener(){
		mClearNameImageView.setOnClickListener(this);
		mNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including the clear button's setText(""), which resets
				// the count to 15.
				mEnterableTextView.setText(String.format(Locale.CHINA, "当前还可以输入%d个字", 15-s.length()));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent();
			// The text is returned exactly as typed, untrimmed and possibly empty.
			intent.putExtra(MODIFY_NAME, mNameEditText.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.modify_name_right_span_iv:
			mNameEditText.setText("");
			break;
		}
	}
}
