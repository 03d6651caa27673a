package com.ixvera.launchersub.app.study;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.SurpriseLayout;

/**
 * Opens the page passed under "url_string" (a video part from VideoDetailActivity) in a WebView;
 * links followed from it stay in this screen.
 */
public class WebViewActivity extends BaseActivity
{
   public static final String URL_STRING = "url_string";

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      SurpriseLayout mainLayout = new SurpriseLayout(this);
      setContentView(mainLayout);
      mainLayout.getWebView().setWebViewClient(new WebViewClient()
      {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url)
         {
            view.loadUrl(url);
            return true;
         }
      });
      String url = getIntent().getStringExtra(URL_STRING);
      if (url != null)
      {
         mainLayout.getWebView().loadUrl(url);
      }
   }
}
