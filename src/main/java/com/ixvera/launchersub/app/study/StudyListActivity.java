/*
 * Shows a menu of study tiles in two rows and opens the list screen that matches the tapped tile.
 * initView fills the tiles. setListener gives each tile a numeric id and makes this activity its
 * click handler. onClick maps the clicked view id to a target activity class.
 */
package com.ixvera.launchersub.app.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.BlockLinearLayout;
import com.ixvera.launchersub.ui.view.HeadControll;

public class StudyListActivity extends BaseActivity{
	/**
	 * setListener hands these ids to the tiles, and onClick matches them against v.getId() to tell
	 * the tiles apart from the header's back button.
	 */
	private static final int ID_1 = 0x401;
	private static final int ID_2 = 0x402;
	private static final int ID_3 = 0x403;
	private static final int ID_4 = 0x404;

	private HeadControll mHeadControll;
	private BlockLinearLayout firstLayout;
	private BlockLinearLayout secondLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_study_list_layout);
		
		initView();
		setListener();
	}

	private void initView()
	{
		mHeadControll = (HeadControll) findViewById(R.id.study_list_head_ly);
		firstLayout = (BlockLinearLayout) findViewById(R.id.find_first_line_layout);
		secondLayout = (BlockLinearLayout) findViewById(R.id.find_second_line_layout);
		
		firstLayout.setFirstValue(R.drawable.more_two_bg_sel, R.drawable.learning_the, R.string.study_article);
		firstLayout.setSecondValue(R.drawable.more_two_bg_sel, R.drawable.common_problem, R.string.question_list);
		secondLayout.setFirstValue(R.drawable.more_two_bg_sel, R.drawable.video_learning, R.string.video_list);
		// The second slot of the lower row gets only the background, with 0 for icon and text, and
		// setListener registers no listener for it.
		secondLayout.setSecondValue(R.drawable.more_two_bg_sel, 0, 0);
	}
	
	private void setListener()
	{
		mHeadControll.setCenterTitle("快乐学习");
		mHeadControll.setLeftBtnClickAndIcon(this);
		firstLayout.setFirstListener(ID_1, this);
		firstLayout.setSecondListener(ID_2, this);
		secondLayout.setFirstListener(ID_3, this);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// The intent starts with no component and only the tile cases set one, so the back button
		// and unknown ids pass the check at the end without starting anything.
		Intent intent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case ID_1:
			intent.setClass(this, ArticleListActivity.class);
			break;
		case ID_2:
			intent.setClass(this, QuestionListActivity.class);
			break;
		case ID_3:
			intent.setClass(this, VideoListActivity.class);
			break;
		case ID_4:
			intent.setClass(this, QuestionsActivity.class);
			break;
		default:
			break;
		}
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
	}
	
	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		
	}

}
