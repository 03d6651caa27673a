/*
 * Shows one question. The QuestionModel from the intent gives the title and time at once and the
 * id for a detail request; the answer from that reply, message 61, fills the body.
 */
package com.ixvera.launchersub.app.study;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.protocol.req.ReqGetQuestionDetail;
import com.ixvera.launchersub.ui.view.HeadControll;

/**
 * 智慧学习问题详情页
 *
 */
public class QuestionDetailActivity extends BaseActivity {

	/**
	 * Extra key under which QuestionListActivity puts the selected QuestionModel.
	 */
	public static final String QUESTION_MODEL = "question_model";
	private HeadControll mHeadControll;
	private TextView mQuestionDetailTv, mQuestionTitleTv, mQuestionTimeTv;
	private QuestionModel mQuestionModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_question_detail_layout);
		if (getIntent() != null) {
			mQuestionModel = (QuestionModel) getIntent().getSerializableExtra(QUESTION_MODEL);
			// Views are looked up before setListener and initData, since both use them.
			initView();
			setListener();
			initData();
		}
	}
	
	private void setListener() {
		mHeadControll.setLeftBtnClickAndIcon(this);
		mHeadControll.setCenterTitle("问题解答");
	}

	private void initView() {
		mHeadControll = (HeadControll) findViewById(R.id.study_question_detail_head_ly);
		mQuestionDetailTv = (TextView) findViewById(R.id.study_question_detail_tv);
		mQuestionTitleTv = (TextView) findViewById(R.id.study_question_subject_tv);
		mQuestionTimeTv = (TextView) findViewById(R.id.study_question_time_tv);
	}

	private void initData() {
		// The reply is cast to QuestionModel in handleStateSendMessage under message 61.
		requestPostShowBar(new ReqGetQuestionDetail(this).obtainEntity(mQuestionModel.getQuestion_id()), QuestionModel.class, this);
		mQuestionTitleTv.setText(mQuestionModel.getQuestion_title());
		mQuestionTimeTv.setText(mQuestionModel.getPub_time());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		// Only message 61 is acted on; the answer is set as plain text, with no HTML rendering.
		switch (msg.what) {
		case 61:
			QuestionModel questionModel = (QuestionModel) msg.obj;
			mQuestionDetailTv.setText(questionModel.getQuestion_answer());
			break;
		}
	}
	
}
