/*
 * Shows a paged list of articles in an XListView. The first page is requested in onCreate with
 * offset 0 and 20 items; pull-to-refresh requests offset 0 again, and load-more uses the current
 * list size as the offset. Each reply reaches handleStateSendMessage, where mPage decides whether
 * it replaces the list and adapter or is appended. mIsLoading keeps a second load-more from
 * starting while one is out. Tapping a row opens ArticleDetailActivity with that ArticleModel as
 * an extra.
 */
package com.ixvera.launchersub.app.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.protocol.req.ReqGetArticleList;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.ui.view.XListView;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 智慧学习文章列表页
 *
 */
public class ArticleListActivity extends BaseActivity {

	private HxHeadControll mHxHeadControll;
	private XListView mListView;
	private ArticleListAdapter adapter;
	/**
	 * Pages received since the last refresh; only zero against non-zero is used, to choose replace
	 * or append. Offsets come from the list size, not from this count.
	 */
	private volatile AtomicInteger mPage = new AtomicInteger(0);
	/**
	 * Blocks load-more while a request is out. It is cleared when a response or a failure arrives.
	 */
	private boolean mIsLoading = false;
	/**
	 * The same list object the adapter holds, so appending to it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<ArticleModel> articleModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_article_list_layout);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		mHxHeadControll = (HxHeadControll) findViewById(R.id.study_article_list_head_ly);
		mListView = (XListView) findViewById(R.id.article_list_lv);
	}

	private void setListener() {
		mHxHeadControll.setCenterTitle("快乐学习");
		mHxHeadControll.setLeft(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions above zero are shifted down by one: a tap at 3 opens item 2. Positions
				// 0 and 1 both open item 0.
				if (position != 0) {
					position--;
				}
				ArticleModel articleModel = adapter.getItem(position);
				Intent intent = new Intent(ArticleListActivity.this, ArticleDetailActivity.class);
				// ArticleModel is Serializable, so it can travel as an intent extra; the detail
				// page reads it under ARTICLE_MODEL.
				intent.putExtra(ArticleDetailActivity.ARTICLE_MODEL, articleModel);
				startActivity(intent);
			}
		});
		mListView.setXListViewListener(xListener);
	}

	private void initData() {
		showBar();
		// Arguments are the constant 51, start "0" and count "20" as strings. The TypeToken keeps
		// the ArrayList<ArticleModel> element type, which erasure would otherwise lose.
		requestPost(new ReqGetArticleList(this).obtainEntity(String.valueOf(
				51), "0", "20"), new TypeToken<ArrayList<ArticleModel>>(){}.getType(), this);
	}

	private void loadData(boolean isRefresh) {
		// Example: with 40 articles loaded, load-more asks from index 40; refresh or a null list
		// asks from 0.
		int startIndex = 0;
		if (!isRefresh) {
			if (articleModels != null) {
				startIndex = articleModels.size();
			} else {
				startIndex = 0;
			}
		} else {
			startIndex = 0;
		}
		requestPost(new ReqGetArticleList(this).obtainEntity(
				String.valueOf(51),
				String.valueOf(startIndex), "20"), new TypeToken<ArrayList<ArticleModel>>(){}.getType(),
				this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	class ArticleListAdapter extends BaseAdapter {

		private List<ArticleModel> articleList;

		public ArticleListAdapter(List<ArticleModel> articleModels) {
			articleList = articleModels;
		}

		@Override
		public int getCount() {
			// Before any data arrives the adapter shows no rows and getItem gives null.
			return articleList != null ? articleList.size() : 0;
		}

		@Override
		public ArticleModel getItem(int position) {
			return articleList != null ? articleList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setNewsList(List<ArticleModel> newsList) {
			this.articleList = newsList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleModel currentNewsModel = articleList.get(position);
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag instead of looking up its
			// views again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ArticleListActivity.this).
				inflate(R.layout.item_article_list_layout, null, false);
				viewHolder.titleTV = (XRTextView) convertView.findViewById(R.id.item_article_desc_tv);
				viewHolder.descTV = (TextView) convertView.findViewById(R.id.item_article_release_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setData(currentNewsModel, viewHolder);
			return convertView;
		}
		
		private void setData(ArticleModel articleModel, ViewHolder viewHolder) {
			// Subjects may hold HTML tags; the author is shown with a fixed prefix.
			viewHolder.titleTV.setText(Html.fromHtml(articleModel.getSubject()));
			viewHolder.descTV.setText("作者：" + articleModel.getAuthor());
		}

	}

	@Override
	protected void onFailureUI(int type, String msg) {
		// A failure ends both indicators and clears mIsLoading.
		super.onFailureUI(type, msg);
		onLoad();
		mIsLoading = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		// The progress bar is hidden for every message, even one with no payload.
		hideBar();
		// A null obj skips onLoad. An empty list ends the indicators and clears mIsLoading but
		// changes neither the data nor mPage.
		if (msg.obj != null) {
			onLoad();
			mIsLoading = false;
			List<ArticleModel> articleModelsTemp = (List<ArticleModel>) msg.obj;
			if (articleModelsTemp != null && !articleModelsTemp.isEmpty()) {
				// Page zero means the first load or a refresh: load-more is re-enabled and the
				// list and adapter are replaced.
				if (mPage.get() == 0) {// 刷新数据
					mListView.setPullLoadEnable(true);
					this.articleModels = articleModelsTemp;
					adapter = new ArticleListAdapter(articleModels);
					mListView.setAdapter(adapter);
				} else {
					// A later page with no list yet is handled like a first page.
					if (articleModels == null) {
						this.articleModels = articleModelsTemp;
						adapter = new ArticleListAdapter(articleModels);
						mListView.setAdapter(adapter);
					} else {
						this.articleModels.addAll(articleModelsTemp);
						adapter.notifyDataSetChanged();
					}
				}
				mPage.incrementAndGet();
				mIsLoading = false;
				// A full page of 20 keeps load-more on; 13 items turn it off until a refresh
				// brings a page while mPage is zero.
				if (articleModelsTemp.size() < 20) {
					mListView.setPullLoadEnable(false);
				}
			}
		}
	}

	private final class ViewHolder {
		XRTextView titleTV;
		TextView descTV;
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the current time as HH:mm.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(TimeUtil.getHHmm(System.currentTimeMillis()));
	}

	private XListView.IXListViewListener xListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Resetting mPage makes the next reply replace the list; mIsLoading blocks load-more
			// until that reply or a failure.
			mPage.set(0);
			mIsLoading = true;
			loadData(true);
		}

		@Override
		public void onLoadMore() {
			// While a request is out, only the load-more indicator is stopped and nothing is sent.
			if (mIsLoading) {
				mListView.stopLoadMore();
				return;
			}
			mIsLoading = true;
			loadData(false);
		}
	};

}
