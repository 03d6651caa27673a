/*
 * Shows a forum web page inside a SurpriseLayout's WebView and keeps every link the user follows
 * inside that same view.
 */
package com.ixvera.launchersub.app.family.find;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.SurpriseLayout;

public class ForumActivity extends BaseActivity {

    private SurpriseLayout mMainLayout;
    private ForumWebViewClient mForumWebViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout = new SurpriseLayout(this);
        mForumWebViewClient = new ForumWebViewClient();
        setContentView(mMainLayout);
        mMainLayout.getWebView().setWebViewClient(mForumWebViewClient);
        mMainLayout.getWebView().loadUrl("http://forum-host.example/forum/");
    }

    /**
     * 在当前页面内打开链接
     */
    private class ForumWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true stops the WebView from handing the link to
            // another app, so browsing stays on this screen.
            view.loadUrl(url);
            return true;
        }
    }
}
