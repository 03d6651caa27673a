/*
 * Lists daily health articles from the local store kept by HealthArticleManager and refreshes it
 * from the server. On create it shows the stored rows, then posts a ReqHealthArticle request. When
 * no login model exists, it posts an activation request first, and its success message (what 1)
 * sends the article request. Each article reply (what 103) is inserted into the store, and the
 * list is reloaded from it. Tapping a row marks it read, opens HealthArticleDetail with that
 * model, and on return reloads the list so the read colour shows.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.HealthArticleManager;
import com.ixvera.launchersub.framework.model.HealthArticleModel;
import com.ixvera.launchersub.framework.protocol.req.ReqActivation;
import com.ixvera.launchersub.framework.protocol.req.ReqHealthArticle;
import com.ixvera.launchersub.framework.protocol.res.ResActivation;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.List;

/**
 * 每日健康
 * 
 *
 */
public class HealthArticleListActivity extends BaseActivity {
	
	/**
	 * Request code that lets onActivityResult tell the detail screen's result apart.
	 */
	private static final int CLICKED_ARTICLE = 0x520;
	
	private HxHeadControll mHeadControll;
	private ListView mListView;
	private ArticleAdapter mAdapter;
	private HealthArticleManager mHealthArticleManager;
	private List<HealthArticleModel> mList;
	/**
	 * Last tapped article; onActivityResult reads its is_read flag, so it is set before the detail
	 * screen starts.
	 */
	private HealthArticleModel mModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_article_list);
		
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mHeadControll = (HxHeadControll) findViewById(R.id.health_article_list_head_controll);
		mListView = (ListView) findViewById(R.id.health_article_list_list_view);
	}
	
	private void initData() {
		mHeadControll.setLeft(this);
		mHeadControll.setCenterTitle("每日健康");
		mHealthArticleManager = HealthArticleManager.getInstance(this);
		// Stored rows are shown at once, before any network reply arrives.
		mList = mHealthArticleManager.queryAllArticles();
		mAdapter = new ArticleAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// Without a login, the device is activated first; a successful activation (1) then
		// requests the articles.
		if (KnowApp.getLoginModel() != null) {
			requestPost(new ReqHealthArticle(), HealthArticleModel.class, this);
		} else {
			requestPost(new ReqActivation(KnowApp.getContext()), ResActivation.class, this);
		}

	}
	
	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the adapter's count are ignored.
				if (position < mAdapter.getCount()) {
					mModel = (HealthArticleModel) mAdapter.getItem(position);
					Intent intent = new Intent(
							HealthArticleListActivity.this,
							HealthArticleDetail.class);
					intent.putExtra(HealthArticleDetail.ARTICLE_MODEL, mModel);
					// Marked read in the store, matched by title, before the detail screen opens.
					mHealthArticleManager.updateReadState(mModel.getArticle_title());
					startActivityForResult(intent, CLICKED_ARTICLE);
				}

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch(msg.what) {
		case 1:
			// 如果激活成功则获取健康文章列表
			requestPost(new ReqHealthArticle(), HealthArticleModel.class, this);
			break;
		// A reply with what 103 carries one HealthArticleModel in msg.obj.
		case 103:
			HealthArticleModel model = (HealthArticleModel) msg.obj;
			mHealthArticleManager.insertArticle(model);
			// The whole list is queried again, so order and read flags come from the store, not
			// from the reply.
			List<HealthArticleModel> list = mHealthArticleManager.queryAllArticles();
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CLICKED_ARTICLE:
			// Refreshes only when the detail screen returned RESULT_OK and the tapped model still
			// reports unread (0).
			if (resultCode == RESULT_OK && mModel.getIs_read() == 0) {
				// 刷新列表显示
				List<HealthArticleModel> list = mHealthArticleManager.queryAllArticles();
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps its own list reference; setList swaps it, which leaves the activity's mList pointing
	 * at the first query.
	 */
	private class ArticleAdapter extends BaseAdapter {

		private List<HealthArticleModel> mList;
		private Context mContext;
		
		public ArticleAdapter(Context context, List<HealthArticleModel> list) {
			mContext = context;
			mList = list;
		}
		
		public void setList(List<HealthArticleModel> list) {
			mList = list;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HealthArticleModel model = mList.get(position);
			ViewHolder holder = null;
			// Rows are recycled: a holder is built only when a new row view is inflated and is
			// fetched from the tag after that.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_health_article_list, null, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_health_article_list_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_health_article_list_time);
				// The layout's own colours are saved once, so a recycled row tinted as read can be
				// put back to normal.
				holder.titleColors = holder.title.getTextColors();

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(model.getArticle_title());
			// Only is_read 1 gets the read colour; any other value uses the saved colours.
			if (model.getIs_read() == 1) {
				holder.title.setTextColor(getResources().getColor(R.color.health_article_is_read));
			} else {
				holder.title.setTextColor(holder.titleColors);
			}
			String time = model.getPush_date();
			// Same date layout as the detail screen; e.g. "12345678" becomes "1234—56—78", and
			// fewer than six characters throws.
			time = time.substring(0, 4) + "—" + time.substring(4, 6) + "—"
					+ time.substring(6);
			holder.time.setText(time);
			

			return convertView;
		}

		private class ViewHolder {
			TextView title, time;
			ColorStateList titleColors;
		}
	}
}
