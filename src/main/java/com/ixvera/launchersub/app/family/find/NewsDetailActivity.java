/*
 * Shows one news article from a list handed over by the caller and can read it aloud, continuing
 * through the remaining articles. onCreate makes the first list item current, initData requests
 * its detail, and message 102 fills the views and restarts reading if isPlay is still set. play()
 * splits the displayed text into 200-character pieces queued in mbodyList, and each SmsTTSListener
 * speaks the next piece when the previous one is done. onPause schedules STOP_SPEAK one second
 * later, and a screen-off broadcast cancels that pending stop. The result tells the caller how
 * many articles were not reached and whether reading was ever started.
 */
package com.ixvera.launchersub.app.family.find;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.NewsDetailModel;
import com.ixvera.launchersub.app.family.model.NewsModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.TTSListener;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.NewsManager;
import com.ixvera.launchersub.framework.protocol.req.ReqGetNewsDetail;
import com.ixvera.launchersub.ui.view.HeadControll;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 新闻详情Activity
 */
public class NewsDetailActivity extends BaseActivity{

    /**
     * Extra holding an ArrayList<NewsModel> whose first element is the article to show; the rest
     * are the articles to read after it.
     */
    public static final String NEWS_MODEL_KEY = "news_model_key";
    public static final String NEWS_DONE_KEY = "news_done_key";
    /**
     * Message code handled in handleStateSendMessage; onPause sends it with a one-second delay.
     */
    public static final int STOP_SPEAK = 16;
    /**
     * Result extra carrying mNewsList.size(), the number of articles never made current.
     */
    public static final String RESIDUE_SIZE = "residue_size";
    /**
     * Result extra telling the caller whether play() ran at least once.
     */
    public static final String IS_CLICK_PLAY = "is_click_play";

    private HeadControll mHeadControll;
    private TextView mTitleTV;
    private ImageView mSignIV;
    private TextView mTimeTV;
    private ScrollView mContentSV;
    private TextView mContentTV;
    private RelativeLayout mPlayRL;
    private ImageView mPlayIV;
    private TextView mPlayTV;

    /**
     * True while reading should carry on from piece to piece and from article to article; every
     * stop path clears it.
     */
    private boolean isPlay = false;
    /**
     * Only ever set to true, so it records that play() was used at any point during this screen.
     */
    private boolean isClickPlay = false;
    private NewsModel mNewsModel;
    private NewsManager mNewsManager;
    /**
     * Articles after the current one; each one moves out of this list when it becomes current.
     */
    private ArrayList<NewsModel> mNewsList;
    /**
     * Pieces of the current text still waiting to be spoken; the listener takes from index 0.
     */
    private Vector<String> mbodyList;

    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The activity is paused when the screen turns off, so removing the stop queued by
            // onPause lets reading go on, provided the broadcast comes within that one-second
            // delay.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                getHandler().removeMessages(STOP_SPEAK);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_layout);

        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered before the finish() checks, so the unregister in onDestroy always has a
        // matching registration.
        registerReceiver(mScreenOffReceiver, mScreenOffFilter);

        mNewsManager = new NewsManager();
        if (getIntent() == null) {
            finish();
        } else {
            mNewsList = (ArrayList<NewsModel>) getIntent().getSerializableExtra(NEWS_MODEL_KEY);
            if (mNewsList == null || mNewsList.size() == 0) {
                finish();
            } else {
                // Removing the current article leaves only the following ones in mNewsList; for
                // example, a list of 5 gives one current article and 4 remaining.
                mNewsModel = mNewsList.get(0);
                mNewsList.remove(0);
                initView();
                initData();
            }

        }
    }

    private void initView() {
        mHeadControll = (HeadControll) findViewById(R.id.news_detail_ly);
        mTitleTV = (TextView) findViewById(R.id.news_detail_title_tv);
        mSignIV = (ImageView) findViewById(R.id.news_detail_sign);
        mTimeTV = (TextView) findViewById(R.id.news_detail_time_tv);
        mContentSV = (ScrollView) findViewById(R.id.content_sv);
        mContentTV = (TextView) findViewById(R.id.news_detail_content_tv);
        mPlayRL = (RelativeLayout) findViewById(R.id.new_detailplay_rl);
        mPlayIV = (ImageView) findViewById(R.id.news_detail_play_iv);
        mPlayTV = (TextView) findViewById(R.id.news_detail_play_tv);

        mHeadControll.setBackgroundResource(R.drawable.orange_title_bg);
        mHeadControll.setLeftLayoutBackgroundResource(R.drawable.orange_title_left_bg);
        mHeadControll.setLeftBtnClickAndIcon(this, R.drawable.return_icon);
        mHeadControll.setLeftTitleAndColor("返回", getResources()
                .getColor(R.color.black));

        // Tapping the article text shows or hides the play bar.
        mContentTV.setOnClickListener(NewsDetailActivity.this);
    }

    private void initData() {
        mPlayIV.setImageResource(R.drawable.play_icon);
        mPlayTV.setText("开始");
        // The play bar stays unclickable until message 102 has put the article text in place,
        // because play() reads mContentTV.
        mPlayRL.setClickable(false);
        requestPostShowBar(new ReqGetNewsDetail(this).obtainEntity(mNewsModel
                .getNewsId()), NewsDetailModel.class, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.new_detailplay_rl:
                play();
                break;
            case R.id.news_detail_content_tv:
                if (mPlayRL.getVisibility() != View.GONE) {
                    mPlayRL.setVisibility(View.GONE);
                } else {
                    mPlayRL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The queue is cleared before stop() so the listener has nothing left to speak after
        // stopping.
        isPlay = false;
        if (mbodyList != null) {
            mbodyList.clear();
        }
        if (TTSManager.getInstance().isSpeaking()) {
            TTSManager.getInstance().stop();
        }

        Intent intent = new Intent();
        // The caller subtracts this count from its own list size to know which articles were
        // reached.
        intent.putExtra(RESIDUE_SIZE, mNewsList.size());
        intent.putExtra(IS_CLICK_PLAY, isClickPlay);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The stop is delayed rather than immediate so a screen-off broadcast can still cancel it.
        getHandler().sendEmptyMessageDelayed(STOP_SPEAK, 1000);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.v("sys.out", "onDestroy");
        unregisterReceiver(mScreenOffReceiver);
        super.onDestroy();
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            // The piece queue is emptied first so the listener does not start the next piece
            // after stop(). isPlay is cleared even when nothing is speaking, so a next article
            // still loading is not read on its arrival.
            case STOP_SPEAK:
                if (mbodyList != null) {
                    mbodyList.clear();
                }
                isPlay = false;
                if (TTSManager.getInstance().isSpeaking()) {
                    TTSManager.getInstance().stop();
                    mPlayIV.setImageResource(R.drawable.play_icon);
                    mPlayTV.setText("开始");
                }
                break;

            case 102:
                // Detail requested in initData for mNewsModel.
                NewsDetailModel detailModel = (NewsDetailModel) msg.obj;
                mPlayRL.setClickable(true);
                mTitleTV.setText("     " + mNewsModel.getTitle());
                mTimeTV.setText(mNewsModel.getPubDate());
                // getUnVoice() of 0 means the article has not been read aloud yet, which selects
                // the plain icon.
                if (mNewsModel.getUnVoice() == 0) {
                    mSignIV.setImageResource(R.drawable.have_read_icon);
                } else {
                    mSignIV.setImageResource(R.drawable.have_read_icon_a);
                }
                // The same views are reused when reading moves to the next article, so the scroll
                // position is reset to the top.
                mContentSV.scrollTo(0, 0);
                mContentTV.setText(Html.fromHtml(detailModel.getArticle()));
                // isPlay is still true when this load came from moving to the next article and no
                // STOP_SPEAK ran meanwhile, so reading continues. play() must run after setText
                // because it reads mContentTV.
                if (isPlay) {
                    play();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles reading. When the engine is idle it splits the text shown and speaks the first
     * piece; when it is speaking it stops. For example, 450 characters give pieces of 200, 200 and
     * 50 characters.
     */
    private void play() {
        isClickPlay = true;
        // The first time an article is read aloud it is marked locally, shown with the second icon
        // and saved through NewsManager.
        if (mNewsModel.getUnVoice() == 0) {
            mNewsModel.setUnVoice(1);
            mSignIV.setImageResource(R.drawable.have_read_icon_a);
            mNewsManager.updateVoiceState(mNewsModel.getNewsId());
        }
        // 添加播报内容
        if (mbodyList != null && !mbodyList.isEmpty()) {
            mbodyList.clear();
        }
        // The queue has already been cleared, so pressing stop also drops the pieces not yet
        // spoken.
        if (!TTSManager.getInstance().isSpeaking()) {
            isPlay = true;
            String body = mContentTV.getText().toString();
            mbodyList = new Vector<String>();
            while (body.length() > 200) {
                mbodyList.add(body.substring(0, 200));
                body = body.substring(200);
            }
            mbodyList.add(body);

            mPlayIV.setImageResource(R.drawable.pause_icon);
            mPlayTV.setText("停止");
            // Always true, because the remainder after the loop is added even when it is empty.
            if (mbodyList.size() > 0) {
                TTSManager.getInstance().speak(this, mbodyList.get(0),
                        new SmsTTSListener());
                // The piece is removed only after it is handed to speak(), so index 0 always holds
                // the next piece to speak.
                mbodyList.remove(0);
            }
        } else {
            isPlay = false;
            TTSManager.getInstance().stop();
            mPlayIV.setImageResource(R.drawable.play_icon);
            mPlayTV.setText("开始");
        }
    }

    /**
     * Each piece gets its own listener. On callback code CODE_DONE it speaks the next queued piece.
     * When the queue is empty and isPlay holds, it moves to the next article or finishes.
     */
    class SmsTTSListener implements TTSListener {

        @Override
        public void callback(int what, String strTelNo) {
            // Only the completion code moves playback on; other codes are ignored.
            if (TTSManager.CODE_DONE == what) {
                if (mbodyList != null && mbodyList.size() > 0) {
                    String content = mbodyList.get(0);
                    TTSManager.getInstance().speak(NewsDetailActivity.this,
                            content, new SmsTTSListener());
                    mbodyList.remove(0);
                } else {
                    if (isPlay) {
                        // 此处播放完毕
                        if (mNewsList == null || mNewsList.size() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra(RESIDUE_SIZE, 0);
                            intent.putExtra(IS_CLICK_PLAY, isClickPlay);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            return;
                        }

                        // The next article becomes current. initData requests its text on the UI
                        // thread, and message 102 resumes playback unless STOP_SPEAK cleared isPlay.
                        mNewsModel = mNewsList.get(0);
                        mNewsList.remove(0);
                        NewsDetailActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }

                }
            }
        }
    }
}
