/*
 * Shows the news loading screen for one second, then opens the news list and closes itself, so
 * pressing back skips this screen.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;

/**
 * 听听新闻闪屏页
 */
public class NewsSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_loading_layout);
        // Message 1 starts NewsListActivity once the delay has passed.
        getHandler().sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Intent intent = new Intent(NewsSplashActivity.this, NewsListActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPendTransition() {
        // Slides the new screen in from the right while the old one moves out to the left.
        overridePendingTransition(R.anim.tran_right_in, R.anim.tran_left_out);
    }
}
