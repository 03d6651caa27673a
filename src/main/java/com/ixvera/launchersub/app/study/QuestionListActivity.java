/*
 * Shows a paged list of common questions in an XListView. It requests pages through
 * ReqGetArticleList with the constant 53, 20 items at a time, starting at offset 0 on create and
 * refresh and at the current list size on load-more. Replies reach handleStateSendMessage, where
 * mPage zero replaces the list and adapter and any other value appends. mIsLoading keeps load-more
 * from overlapping a request. Tapping a row opens QuestionDetailActivity with that QuestionModel.
 */
package com.ixvera.launchersub.app.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.ui.view.XListView;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 智慧学习问题列表页
 *
 */
public class QuestionListActivity extends BaseActivity {

	private HeadControll mHeadControll;
	private XListView mListView;
	private QuestionListAdapter adapter;
	/**
	 * Pages received since the last refresh; only zero against non-zero is read, to pick replace
	 * or append.
	 */
	private volatile AtomicInteger mPage = new AtomicInteger(0);
	/**
	 * Set by refresh and load-more; cleared by every reply message and by a failure.
	 */
	private boolean mIsLoading = false;
	/**
	 * The same list object the adapter holds, so appending plus notifyDataSetChanged updates the
	 * rows.
	 */
	private List<QuestionModel> questionModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_question_list_layout);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		mHeadControll = (HeadControll) findViewById(R.id.study_question_list_head_ly);
		mListView = (XListView) findViewById(R.id.study_question_list_lv);
	}

	private void setListener() {
		mHeadControll.setCenterTitle("常见问题");
		mHeadControll.setLeftBtnClickAndIcon(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions above zero move down by one: a tap at 2 opens item 1. Positions 0 and
				// 1 both open item 0.
				if (position != 0) {
					position--;
				}
				QuestionModel questionModel = adapter.getItem(position);
				Intent intent = new Intent(QuestionListActivity.this, QuestionDetailActivity.class);
				intent.putExtra(QuestionDetailActivity.QUESTION_MODEL, questionModel);
				startActivity(intent);
			}
		});
		mListView.setXListViewListener(xListener);
	}

	private void initData() {
		showBar();
		// Arguments are 53, start "0" and count "20" as strings; the TypeToken keeps the
		// QuestionModel element type through erasure.
		requestPost(new ReqGetArticleList(this).obtainEntity(String.valueOf(
				53), "0", "20"), new TypeToken<ArrayList<QuestionModel>>(){}.getType(), this);
	}

	private void loadData(boolean isRefresh) {
		// Example: 20 questions loaded means load-more asks from index 20; refresh or a null list
		// asks from 0.
		int startIndex = 0;
		if (!isRefresh) {
			if (questionModels != null) {
				startIndex = questionModels.size();
			} else {
				startIndex = 0;
			}
		} else {
			startIndex = 0;
		}
		requestPost(new ReqGetArticleList(this).obtainEntity(
				String.valueOf(53),
				String.valueOf(startIndex), "20"), new TypeToken<ArrayList<QuestionModel>>(){}.getType(),
				this);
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
	
	class QuestionListAdapter extends BaseAdapter {

		private List<QuestionModel> articleList;

		public QuestionListAdapter(List<QuestionModel> articleModels) {
			articleList = articleModels;
		}

		@Override
		public int getCount() {
			// With no list the adapter shows no rows and getItem gives null.
			return articleList != null ? articleList.size() : 0;
		}

		@Override
		public QuestionModel getItem(int position) {
			return articleList != null ? articleList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setNewsList(List<QuestionModel> newsList) {
			this.articleList = newsList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionModel currentNewsModel = articleList.get(position);
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder kept in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(QuestionListActivity.this).
				inflate(R.layout.item_question_list_layout, null, false);
				viewHolder.titleTV = (XRTextView) convertView.findViewById(R.id.item_question_desc_tv);
				viewHolder.descTV = (TextView) convertView.findViewById(R.id.item_question_time_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setData(currentNewsModel, viewHolder);
			return convertView;
		}
		
		private void setData(QuestionModel articleModel, ViewHolder viewHolder) {
			// Title and time are set as plain text.
			viewHolder.titleTV.setText(articleModel.getQuestion_title());
			viewHolder.descTV.setText(articleModel.getPub_time());
		}

	}

	@Override
	protected void onFailureUI(int type, String msg) {
		super.onFailureUI(type, msg);
		mIsLoading = false;
		onLoad();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleStateSendMessage(Message msg) {
		// An empty page changes neither the data nor mPage. A short page does not turn
		// off load-more here.
		hideBar();
		// Cleared before the payload check, so even a reply with no payload lets load-more run
		// again.
		mIsLoading = false;
		if (msg.obj != null) {
			onLoad();
			List<QuestionModel> questionModelsTemp = (List<QuestionModel>) msg.obj;
			if (questionModelsTemp != null && !questionModelsTemp.isEmpty()) {
				// Page zero, from the first load or a refresh, re-enables load-more and replaces
				// the list and adapter.
				if (mPage.get() == 0) {// 刷新数据
					mListView.setPullLoadEnable(true);
					this.questionModels = questionModelsTemp;
					adapter = new QuestionListAdapter(questionModels);
					mListView.setAdapter(adapter);
				} else {
					// A later page arriving with no list yet is handled like a first page.
					if (questionModels == null) {
						this.questionModels = questionModelsTemp;
						adapter = new QuestionListAdapter(questionModels);
						mListView.setAdapter(adapter);
					} else {
						this.questionModels.addAll(questionModelsTemp);
						adapter.notifyDataSetChanged();
					}
				}
				mPage.incrementAndGet();
				mIsLoading = false;
			}
		}
	}

	private final class ViewHolder {
		XRTextView titleTV;
		TextView descTV;
	}

	/**
	 * Ends both indicators and stamps the current time as HH:mm.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(TimeUtil.getHHmm(System.currentTimeMillis()));
	}

	private XListView.IXListViewListener xListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Resetting mPage makes the next reply replace the list rather than append.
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
