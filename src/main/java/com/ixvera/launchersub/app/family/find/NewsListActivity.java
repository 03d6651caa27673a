/*
 * Lists news titles from a local store, refreshes them from the server and opens the detail screen
 * on the tapped article and every article below it. initData first shows stored rows, then asks
 * for the first page. When a first-page response arrives, message 101 stores the items, reloads
 * the list from the store and reports how many were new; later pages are added to the end. mPage
 * counts the requests issued and mIsLoading stops load-more requests from overlapping. When the
 * detail screen returns, the articles it reached are marked as read, and also as listened to if
 * reading was used.
 */
package com.ixvera.launchersub.app.family.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.NewsModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.NewsManager;
import com.ixvera.launchersub.framework.protocol.req.ReqGetNewsTitle;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.ui.view.XListView;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 新闻列表Activity
 */
public class NewsListActivity extends BaseActivity {

    private HeadControll mHeadControll;
    private XListView mListView;
    private NewsAdapter mNewsAdapter;
    private LinearLayout tipLayout;
    private TextView tipTv;
    private List<NewsModel> mNewsList;
    private NewsModel mCurrNewsModel;
    private NewsManager mNewsManager;

    /**
     * Incremented right after each request is issued, so a value of 1 when 101 arrives means the
     * first request since a reset. Refresh sets 0 and then 1, which replaces the list; each
     * load-more raises it further and adds items to the end.
     */
    private volatile AtomicInteger mPage = new AtomicInteger(0);
    /**
     * onLoadMore only issues a request while this is false. It is cleared by a response that
     * contains items, or by a failure.
     */
    private boolean mIsLoading = false;
    /**
     * Index in mNewsList of the tapped article; onActivityResult starts marking articles from
     * here.
     */
    private int mNewsPosition;

    private XListView.IXListViewListener xListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            mPage.set(0);
            mIsLoading = true;
            loadData("");
            mPage.incrementAndGet();
        }

        @Override
        public void onLoadMore() {
            // The id of the last loaded article tells the server where the next page starts.
            if (!mIsLoading && mNewsList != null && !mNewsList.isEmpty()) {
                NewsModel model = mNewsList.get(mNewsList.size() - 1);
                loadData(model.getNewsId());
                mIsLoading = true;
                mPage.incrementAndGet();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_layout);
        initView();
        setListener();
        initData();
    }

    private void initView() {
        mHeadControll = (HeadControll) findViewById(R.id.news_list_ly);
        mHeadControll.setBackgroundResource(R.drawable.orange_title_bg);
        mHeadControll.setLeftLayoutBackgroundResource(R.drawable.orange_title_left_bg);
        mListView = (XListView) findViewById(R.id.news_list_lv);
        // Load-more stays off until a first-page response turns it on.
        mListView.setPullLoadEnable(false);
        mHeadControll.setLeftBtnClickAndIcon(this, R.drawable.return_icon);
        mHeadControll.setLeftTitleAndColor("听听新闻",
                getResources().getColor(R.color.black));
        tipTv = (TextView) findViewById(R.id.news_tip_tv);
        tipLayout = (LinearLayout) findViewById(R.id.news_tip_layout);
    }

    private void setListener() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so the adapter index is position - 1 (tapping
                // position 3 opens index 2); positions past the data, such as the footer, are
                // ignored.
                if (position == 0 || position > mNewsList.size()) {
                    return;
                } else {
                    mNewsPosition = position - 1;
                    // 实现点击后文字变灰色效果
                    NewsModel newsModel = mNewsAdapter.getItem(mNewsPosition);
                    mCurrNewsModel = newsModel;
                    newsModel.setUnRead(1);

                    Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                    ArrayList<NewsModel> tempList = new ArrayList<NewsModel>();
                    // Passes the tapped article and every article below it; with 10 items and
                    // index 7, the detail screen gets 3 articles.
                    for (int i = mNewsPosition; i < mNewsList.size(); i++) {
                        tempList.add(mNewsList.get(i));
                    }
                    intent.putExtra(NewsDetailActivity.NEWS_MODEL_KEY, tempList);
                    // onActivityResult does not check this request code.
                    startActivityForResult(intent, 256);
                    mNewsAdapter.notifyDataSetChanged();
                    updateReadState(newsModel.getNewsId());
                }
            }
        });

        mListView.setXListViewListener(xListener);
    }

    private void initData() {
        mNewsManager = new NewsManager();
        // Stored rows are shown at once, before the network result arrives.
        mNewsList = mNewsManager.queryNewsList(1);
        mNewsAdapter = new NewsAdapter(mNewsList);
        mListView.setAdapter(mNewsAdapter);
        mIsLoading = true;
        loadData("");
        mPage.incrementAndGet();
    }

    private void updateReadState(final String newsId) {
        // Saves the read state on a background thread after a 100 ms pause.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mNewsManager.updateReadState(newsId);
            }
        }).start();
    }

    /**
     * An empty id asks for the first page; otherwise it is the id of the last article already
     * loaded.
     */
    private void loadData(String newsId) {
        requestPost(new ReqGetNewsTitle(this).obtainEntity(newsId), new TypeToken<ArrayList<NewsModel>>() {
        }.getType(), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int resSize = data.getIntExtra(NewsDetailActivity.RESIDUE_SIZE, 0);
            boolean isClickPlay = data.getBooleanExtra(NewsDetailActivity.IS_CLICK_PLAY, false);
            int newsSize = mNewsList.size();
            // Marks articles from the tapped one up to size minus the remaining count. With 10
            // items, index 4 tapped and 2 left unread, indices 4 to 7 are marked.
            for (int i = mNewsPosition; i < (newsSize - resSize); i++) {
                NewsModel model = mNewsList.get(i);
                model.setUnRead(1);
                if (isClickPlay) {
                    model.setUnVoice(1);
                }
            }
            mNewsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFailureUI(int type, String msg) {
        super.onFailureUI(type, msg);
        // Ends both the refresh and the load-more indicators and allows the next load-more.
        onLoad();
        mIsLoading = false;
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 101:
                List<NewsModel> list = (List<NewsModel>) msg.obj;
                // An empty response shows the no-data tip and turns load-more off.
                if (list == null || list.isEmpty()) {
                    tipLayout.setVisibility(View.VISIBLE);
                    tipTv.setText(R.string.no_data);
                    mListView.setPullLoadEnable(false);
                    onLoad();
                    break;
                }

                if (mPage.get() == 1) {
                    tipLayout.setVisibility(View.VISIBLE);
                    // A first-page response replaces the list: items are saved, insetNewsList
                    // returns the count shown in the tip, and the list is reloaded from the store.
                    mNewsList.clear();
                    int count = mNewsManager.insetNewsList(list);
                    if (count == 0) {
                        tipTv.setText(R.string.no_data);
                    } else {
                        tipTv.setText(String.format("更新了%d条数据", count));
                    }
                    list = mNewsManager.queryNewsList(1);
                    mListView.setPullLoadEnable(true);
                }
                mNewsList.addAll(list);
                mNewsAdapter.setNewsList(mNewsList);
                mNewsAdapter.notifyDataSetChanged();
                mIsLoading = false;
                onLoad();
                // Message 3840 hides the tip after five seconds.
                getHandler().sendEmptyMessageDelayed(3840, 5000);
                break;

            case 3840:
                tipLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void onLoad() {
        // Stops both indicators, since either a refresh or a load-more may have caused the
        // request, and stamps the refresh time.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(TimeUtil.getHHmm(System.currentTimeMillis()));
    }

    /**
     * Builds rows from the same list object the activity changes, so notifyDataSetChanged is
     * enough to show updates.
     */
    public class NewsAdapter extends BaseAdapter {

        private List<NewsModel> newsList;

        public NewsAdapter(List<NewsModel> list) {
            newsList = list;
        }

        @Override
        public int getCount() {
            return newsList != null ? newsList.size() : 0;
        }

        @Override
        public NewsModel getItem(int position) {
            return newsList != null ? newsList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setNewsList(List<NewsModel> newsList) {
            this.newsList = newsList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            NewsModel newsModel = newsList.get(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewsListActivity.this).inflate(
                        R.layout.item_top_news, null, false);
                viewHolder.titleTV = (XRTextView) convertView.findViewById(R.id.item_title_tv1);
                viewHolder.contentTV = (TextView) convertView.findViewById(R.id.news_content_tv);
                viewHolder.signIV = (ImageView) convertView.findViewById(R.id.item_title_sign_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            setData(newsModel, viewHolder);
            return convertView;
        }

        /**
         * Both branches of each check set the view, because recycled rows keep the state of the
         * article they showed before. A read article gets the grey title, a listened article gets
         * the second icon, and an empty date hides its line.
         */
        private void setData(NewsModel model, ViewHolder viewHolder) {
            viewHolder.titleTV.setText(model.getTitle());
            if (model.getUnRead() == 0) {
                viewHolder.titleTV.setXRTextColor(Color.BLACK);
            } else {
                viewHolder.titleTV.setXRTextColor(getResources().getColor(R.color.setting_title));
            }

            if (model.getUnVoice() == 0) {
                viewHolder.signIV.setImageResource(R.drawable.have_read_icon);
            } else {
                viewHolder.signIV.setImageResource(R.drawable.have_read_icon_a);
            }

            if (!StringUtil.isEmpty(model.getPubDate())) {
                viewHolder.contentTV.setText(model.getPubDate());
                viewHolder.contentTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentTV.setText("");
                viewHolder.contentTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept as the row's tag so the three child views are looked up only when a row is first
     * inflated.
     */
    private final class ViewHolder {
        XRTextView titleTV;
        TextView contentTV;
        ImageView signIV;
    }
}
