/*
 * Shows one health article passed in the launching intent and reads its body aloud through the
 * shared TTSManager singleton. The body is cut into pieces of at most 200 characters held in
 * mbodyList. play speaks the first piece, and each SmsTTSListener completion callback speaks and
 * removes the next one until the list is empty, then puts back the play label. Pausing posts a
 * delayed STOP_SPEAK message that clears the queue and stops speech, and destroying the activity
 * does the same at once.
 */
package com.ixvera.launchersub.app.family.find;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.TTSListener;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.model.HealthArticleModel;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.Vector;

/**
 * 健康文章详情
 * 
 *
 */
public class HealthArticleDetail extends BaseActivity {

	public static final String ARTICLE_MODEL = "article_model";
	/**
	 * Posted from onPause and handled in handleStateSendMessage.
	 */
	public static final int STOP_SPEAK = 16;

	private TextView mTitle, mTime, mContent;
	private HxHeadControll mHeadControll;
	private HealthArticleModel mHealthArticleModel;
	/**
	 * Pieces not yet handed to the speech engine, with the next one at index 0; play, the
	 * listener, the handler and onDestroy all share it.
	 */
	private Vector<String> mbodyList;
	private boolean isPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_article_detail);

		initView();
		initData();
		setListener();
		
		// Set up front, so the list screen gets RESULT_OK however this screen is left.
		this.setResult(RESULT_OK);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.activity_health_article_detail_title);
		mTime = (TextView) findViewById(R.id.activity_health_article_detail_time);
		mContent = (TextView) findViewById(R.id.activity_health_article_detail_content);
		mHeadControll = (HxHeadControll) findViewById(R.id.activity_health_article_detail_ly);
	}

	private void initData() {
		// The intent must carry extras, or getExtras() returns null here.
		mHealthArticleModel = (HealthArticleModel) getIntent().getExtras().get(
				ARTICLE_MODEL);
		mHeadControll.setLeft(this);
		mHeadControll.setCenterTitle("健康详情");
		mHeadControll.setRight(this, R.string._play_str);

		if (mHealthArticleModel != null) {
			mTitle.setText(mHealthArticleModel.getArticle_title());
			String time = mHealthArticleModel.getPush_date();
			// Needs at least six characters, or substring throws; e.g. "12345678" becomes
			// "1234—56—78".
			time = time.substring(0, 4) + "—" + time.substring(4, 6) + "—"
					+ time.substring(6);
			mTime.setText(time);
			mContent.setText(mHealthArticleModel.getArticle_content());
		}
	}

	private void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_right_btn:
			play();
			break;

		default:
			break;
		}
	}

	private void play() {
		// Drops pieces left from an earlier run so they are not spoken after this tap.
		if (mbodyList != null && !mbodyList.isEmpty()) {
			mbodyList.clear();
		}
		// The right button toggles: it starts reading when nothing is speaking and stops
		// otherwise.
		if (!TTSManager.getInstance().isSpeaking()) {
			String body = mContent.getText().toString();
			mbodyList = new Vector<String>();
			// For example, 450 characters give pieces of 200, 200 and 50; an empty body gives one
			// empty piece.
			while (body.length() > 200) {
				mbodyList.add(body.substring(0, 200));
				body = body.substring(200);
			}
			mbodyList.add(body);
			mHeadControll.setRightTextView(R.string.stop);
			if (mbodyList.size() > 0) {
				TTSManager.getInstance().speak(this, mbodyList.get(0),
						new SmsTTSListener());
				// Removed after speak, so index 0 now holds the piece the listener will speak
				// next.
				mbodyList.remove(0);
			}
		} else {
			TTSManager.getInstance().stop();
		}
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case STOP_SPEAK:
			if (mbodyList != null) {
				mbodyList.clear();
			}
			// The label is reset here only if speech is still running when the message arrives.
			if (TTSManager.getInstance().isSpeaking()) {
				isPlay = false;
				TTSManager.getInstance().stop();
				mHeadControll.setRightTextView(R.string._play_str);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Delayed by 1000 ms and delivered through the BaseActivity handler.
		getHandler().sendEmptyMessageDelayed(STOP_SPEAK, 1000);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mbodyList != null) {
			mbodyList.clear();
		}
		// Stopped here too because the engine is a shared singleton, not owned by this activity.
		TTSManager.getInstance().stop();
		super.onDestroy();
	}

	class SmsTTSListener implements TTSListener {

		@Override
		public void callback(int what, String msg) {
			// Speaking of the current chunk has finished
			if (TTSManager.CODE_DONE == what) {
				if (mbodyList != null && mbodyList.size() > 0) {
					String content = mbodyList.get(0);
					TTSManager.getInstance().speak(HealthArticleDetail.this,
							content, new SmsTTSListener());
					mbodyList.remove(0);
				} else {
					// The label change goes through runOnUiThread, so it runs on the UI thread
					// whatever thread delivers the callback.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mHeadControll.setRightTextView(R.string._play_str);
						}
					});
				}

			}
		}

	}
}
