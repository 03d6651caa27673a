/*
 * Shows a draggable grid of home entries and keeps their order across launches. onCreateView
 * inflates the layout and wires the grid listeners. It then calls initData, which rebuilds the
 * entry list from the JSON stored under "hx_index_data", or builds seven default entries when
 * nothing is stored, and hands that list to an IndexAdapter. Each completed drag fires a callback
 * that serializes the adapter's current list back under the same key, so the next initData
 * restores the rearranged order.
 */
package com.ixvera.launchersub.app.family;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.adapter.IndexAdapter;
import com.ixvera.launchersub.app.family.find.ForumActivity;
import com.ixvera.launchersub.app.family.find.HealthArticleListActivity;
import com.ixvera.launchersub.app.family.find.NewsSplashActivity;
import com.ixvera.launchersub.app.family.model.IndexModel;
import com.ixvera.launchersub.app.health.WalkActivity;
import com.ixvera.launchersub.app.study.StudyListActivity;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.ui.home.SoupActivity2;
import com.ixvera.launchersub.ui.view.DragGridView;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

public class IndexFragment extends BaseFragment
{
	private View rootLayout;
	
	private IndexAdapter mAdapter;
	private DragGridView mGridView;
	
	/**
	 * Backing list for mAdapter: either deserialized from preferences or the built-in defaults.
	 */
	private ArrayList<IndexModel> mIndexs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.d("sys.out1", "friends.onCreate");
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		LogUtil.d("sys.out1", "friends.onCreateView");
		rootLayout = inflater.inflate(R.layout.fragment_main_page_layout, container, false);
		
		mGridView = (DragGridView)rootLayout.findViewById(R.id.index_dgv);
		
		setListener();
		// initData needs mGridView to be assigned already, because it ends by setting the adapter
		// on it.
		initData();
		
		return rootLayout;
	}
	
	private void setListener()
	{
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only position 8 reports the long press as handled. Every other position returns
				// false, so the event is not consumed by this listener.
				return position == 8;
			}
		});
		
		mGridView.setDragCallback(new DragGridView.DragCallback()
		{
			public void callback()
			{
				// The save runs on a new thread. It serializes whatever list the adapter holds at
				// that moment into the same key that initData reads.
				new Thread(new Runnable()
				{
					public void run()
					{
						if(mAdapter != null)
						{
							ArrayList<IndexModel> list = mAdapter.getList();
							SPUtil.getInstance().saveString("hx_index_data", new Gson().toJson(list));
						}
					}
				}).start();
			}
		});
	}
	
	public void initData()
	{
		String indexData = SPUtil.getInstance().getString("hx_index_data", "");
		
		if(!TextUtils.isEmpty(indexData))
		{
			// The TypeToken keeps the generic element type, so Gson builds IndexModel objects
			// rather than untyped maps.
			mIndexs = new Gson().fromJson(indexData, new TypeToken<ArrayList<IndexModel>>(){}.getType());
		}
		else
		{
			// Reached when the stored string is null or empty. Each default entry pairs a label
			// and icon with the canonical name of the activity class it opens.
			mIndexs = new ArrayList<IndexModel>();
			
			IndexModel index = new IndexModel("每日健康", R.drawable.new_home_content_the_daily_health, HealthArticleListActivity.class.getCanonicalName());
			mIndexs.add(index);
            
            IndexModel index1 = new IndexModel("快乐学习", R.drawable.new_home_content_happy_learning, StudyListActivity.class.getCanonicalName());
            mIndexs.add(index1);
			
			IndexModel index2 = new IndexModel("热门讨论", R.drawable.new_home_content_popular_discussion, ForumActivity.class.getCanonicalName());
			mIndexs.add(index2);
            
            IndexModel index3 = new IndexModel("每日一汤", R.drawable.new_home_content_a_daily_soup, SoupActivity2.class.getCanonicalName());
            mIndexs.add(index3);
			
			IndexModel index4 = new IndexModel("听听新闻", R.drawable.new_home_content_listen_to_the_news, NewsSplashActivity.class.getCanonicalName());
			mIndexs.add(index4);
            
            IndexModel index5 = new IndexModel("一起散步", R.drawable.new_home_content_take_a_walk_together, WalkActivity.class.getCanonicalName());
            mIndexs.add(index5);
            
            // This last entry carries a phone-number string in the slot where the others carry an
            // activity class name.
            IndexModel index6 = new IndexModel("预约挂号", R.drawable.old_home_content_telephone_call , "02000000000");
            mIndexs.add(index6);
		}
		
		// The host activity must be an HxTabActivity, otherwise this cast throws
		// ClassCastException.
		mAdapter = new IndexAdapter((HxTabActivity)getActivity(), mIndexs);
		mGridView.setAdapter(mAdapter);
	}
	
	@Override
	public void handleStateSendMessage(Message msg)
	{

	}
}
