/*
 * Sends user feedback text to the server. Input comes from the header submit button or the IME
 * "go" action. doSuggest validates the length, shows a progress bar and posts a ReqSuggest entity.
 * handleStateSendMessage then hides the bar, confirms the submission and clears the field.
 */
package com.ixvera.launchersub.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.protocol.req.ReqSuggest;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.StringUtil;

public class SuggestActivity extends BaseActivity {
	private HxHeadControll headControll;
	private EditText suggestEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_suggest);

		headControll = (HxHeadControll) findViewById(R.id.suggest_head_controll);
		suggestEt = (EditText) findViewById(R.id.suggest_et);
		headControll.setCenterTitle("表扬与批评");
		headControll.setLeft(this);
		headControll.setRight(this, R.string._submit_btn);
		
		suggestEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_GO==actionId ){
					doSuggest();
				}
				// Returning false lets the IME's default handling continue after the submit.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_right_btn:
			doSuggest();
			break;
		}
	}
	
	private void doSuggest(){
		String content = suggestEt.getText().toString();
		// Accepted lengths are 2 through 300 characters: one character is rejected here, and 301
		// is rejected by the next check.
		if (StringUtil.isEmpty(content) || content.length() < 2) {
			showToast("请输入大于2个字符.");
		}else if(content.length() > 300){
			showToast("您发送的字符大于300个。");
		} 
		else {
			hideKeyBoard();
			showBar("建议提交中");
			// The response is parsed as ResBase, and this activity receives the callbacks.
			requestPost(new ReqSuggest(this).obtainEntity(content),
					ResBase.class, this);
		}
	}
	
	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		// msg is not inspected, so every message reaching this override is treated as success and
		// clears the input.
		hideBar();
		showToast("提交成功,感谢您的支持。");
		suggestEt.setText("");
	}
}
