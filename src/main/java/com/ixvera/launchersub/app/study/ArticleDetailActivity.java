/*
 * Shows one article and reads its body aloud. The ArticleModel from the intent fills the title,
 * time and author at once, and a detail request then fills the body when message 52 arrives. play
 * splits the shown body into 200-character pieces in mbodyList, speaks the first, and
 * SmsTTSListener speaks the next each time one finishes. The right title button, the STOP_SPEAK
 * message posted after onPause, back, and destroy all clear that shared queue and stop speech, so
 * no later piece is started.
 */
package com.ixvera.launchersub.app.study;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.TTSListener;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.protocol.req.ReqGetArticleDetail;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.Vector;

/**
 * 智慧学习文章详情页
 *
 */
public class ArticleDetailActivity extends BaseActivity {

	/**
	 * Extra key under which ArticleListActivity puts the selected ArticleModel.
	 */
	public static final String ARTICLE_MODEL = "article_model";
	/**
	 * Message code posted from onPause and handled in handleStateSendMessage to stop reading.
	 */
	public static final int STOP_SPEAK = 0x00000010;
	ArticleModel mArticleModel;
    private Button mPlayBtn;
    private HxHeadControll mHxHeadControll;
    private TextView mDetailTv, mTitleTv, mTimeTv, mAuthorTv;
	/**
	 * Pieces still to be spoken; each head is removed once handed to TTS. It is null until the
	 * first play.
	 */
	private Vector<String> mbodyList; // 阅读信息队列

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_article_detail_layout);
		if (getIntent() != null) {
			mArticleModel = (ArticleModel) getIntent().getSerializableExtra(ARTICLE_MODEL);
			// Views are looked up before setListener and initData, since both write to them.
			initView();
			setListener();
			initData(mArticleModel.getPubId());
		}
	}

	private void setListener() {
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setCenterTitle("文章详情");
		// The right button starts with the play label; onClick reads that label back to choose
		// between playing and stopping.
		mHxHeadControll.setRight(this, R.string._play_str);
		
		mPlayBtn.setOnClickListener(this);
	}

	private void initView() {
        mHxHeadControll = (HxHeadControll) findViewById(R.id.study_article_detail_head_ly);
		mDetailTv = (TextView) findViewById(R.id.study_article_detail_tv);
		mTitleTv = (TextView) findViewById(R.id.detail_title_tv);
		mTimeTv = (TextView) findViewById(R.id.detail_time_tv);
		mAuthorTv = (TextView) findViewById(R.id.detail_author_tv);
		
		mPlayBtn = (Button) findViewById(R.id.detail_play_btn);
	}

	private void initData(String pubId) {
		// The reply is handled in handleStateSendMessage under message 52, cast to ArticleModel
		// there.
		requestPostShowBar(new ReqGetArticleDetail(this).
				obtainEntity(String.valueOf(pubId)), ArticleModel.class, this);
		// The list item's own fields are shown straight away, before the detail reply; the subject
		// may hold HTML tags, hence Html.fromHtml.
		mTitleTv.setText(Html.fromHtml(mArticleModel.getSubject()));
        mTimeTv.setText(mArticleModel.getPubDate());
        mAuthorTv.setText("作者：" + mArticleModel.getAuthor());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_right_btn:
			if (this.mHxHeadControll.getmRightTextView().getText()
					.equals("播放")) {
				play();
			} else {
				// Stop branch: the queue is emptied first so a finishing piece has nothing left to
				// continue with, then speech is stopped and the label reset.
				if (mbodyList != null) {
					mbodyList.clear();
				}
				if (TTSManager.getInstance().isSpeaking()) {
					TTSManager.getInstance().stopByListener();
				}
				this.mHxHeadControll.getmRightTextView().setText(
						R.string._play_str);
			}
			break;

		default:
			break;
		}
	}

	// 播放语言
	public void play() {
		// Drops pieces left from an earlier reading so they do not mix with the new one.
		if (mbodyList != null && !mbodyList.isEmpty()) {
			mbodyList.clear();
		}
		// If speech is already running, this call only stops it and builds no new queue.
		if (TTSManager.getInstance().isSpeaking()) {
			TTSManager.getInstance().stop();
		} else {
			String mssage_sms = mDetailTv.getText().toString();
			if (!TextUtils.isEmpty(mssage_sms)) {
				mbodyList = new Vector<String>();
				// Example: 450 characters give pieces of 200, 200 and 50; exactly 200 gives one
				// piece. Empty text queues nothing and leaves the label as it is.
				while (mssage_sms.length() > 200) {
					mbodyList.add(mssage_sms.substring(0, 200));
					mssage_sms = mssage_sms.substring(200);
				}
				mbodyList.add(mssage_sms);
				// The label becomes stop before speaking, so the next right-button click takes the
				// stop branch.
				this.mHxHeadControll.setRightTextView(R.string.stop);
				if (mbodyList.size() > 0) {
					// Only the first piece is spoken here; SmsTTSListener takes the rest in order.
					TTSManager.getInstance().speak(this, mbodyList.get(0),
							new SmsTTSListener());
					mbodyList.remove(0);
				}
			}
		}
	}

	// 语音回调监听
	class SmsTTSListener implements TTSListener {

		@Override
		public void callback(int status, String utteranceId) {
			// Only status CODE_DONE moves on to the next piece. Any other status leaves the remaining
			// pieces unspoken.
			if (TTSManager.CODE_DONE == status) {
				// A null or empty queue means every piece was spoken or a stop cleared it. The
				// label is reset through runOnUiThread because view changes must run on the UI
				// thread.
				if (mbodyList == null || mbodyList.size() <= 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mHxHeadControll.setRightTextView(R.string._play_str);
						}
					});
				} else {
					// The next piece is spoken with a fresh listener and then removed, keeping the
					// head as the next piece.
					String mssageTxt = mbodyList.get(0);
					TTSManager.getInstance().speak(ArticleDetailActivity.this,
							mssageTxt, new SmsTTSListener());
					mbodyList.remove(0);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Speech is stopped before the queue is dropped; the queue is set to null only when it
		// still holds pieces.
		TTSManager.getInstance().stopByListener();
		if (mbodyList != null && !mbodyList.isEmpty()) {
			mbodyList.clear();
			mbodyList = null;
		}
		super.onBackPressed();
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		// Message codes arrive here through the base handler.
		switch (msg.what) {
		case STOP_SPEAK:
			if (mbodyList != null) {
                mbodyList.clear();
			}
			// Only when speech is running is it stopped and the label set back to play.
			if (TTSManager.getInstance().isSpeaking()) {
				TTSManager.getInstance().stop();
				this.mHxHeadControll.setRightTextView(R.string._play_str);
			}
			break;
		// The detail reply replaces the model. Empty content leaves the body text unchanged, so
		// play then has nothing to read.
		case 52:
			mArticleModel = (ArticleModel) msg.obj;
			if (!TextUtils.isEmpty(mArticleModel.getContent())) {
				mDetailTv.setText(Html.fromHtml(mArticleModel.getContent()));
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stop is delayed 1000 ms through the base handler rather than done here.
		getHandler().sendEmptyMessageDelayed(STOP_SPEAK, 1000);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Leaving for good clears the queue and stops TTS whether or not it is speaking.
		if (mbodyList != null) {
			mbodyList.clear();
		}
		TTSManager.getInstance().stop();
		super.onDestroy();
	}
	
}
