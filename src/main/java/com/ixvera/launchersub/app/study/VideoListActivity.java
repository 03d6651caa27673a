/*
 * Shows a paged list of videos that can be pulled to refresh or scrolled to load more, and opens
 * VideoDetailActivity for a tapped row. initData requests the first page. Later requests come from
 * the XListView listener through loadData, which picks the start offset from how many items are
 * already held. handleStateSendMessage casts msg.obj to the returned list, replaces the data when
 * mPage is zero and appends otherwise, then advances mPage.
 */
package com.ixvera.launchersub.app.study;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.framework.protocol.req.ReqGetArticleList;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.ui.view.XListView;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListActivity extends BaseActivity
{

   private HeadControll mHeadControll;
   private XListView mListView;
   private List<VideoModel> mVideoList;
   private VideoAdapter adapter;
   /**
    * Counts pages received; 0 means the next result replaces the list.
    */
   private volatile AtomicInteger mPage = new AtomicInteger(0);
   /**
    * Set before a request and cleared when a result or a failure arrives. It keeps load-more from
    * sending a second request while one is pending.
    */
   private boolean mIsLoading = false;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_study_video_list_layout);
      
      initView();
      setListener();
      initData();
   }

   private void initView()
   {
      mHeadControll = (HeadControll) findViewById(R.id.study_video_list_head_ly);
      mListView = (XListView) findViewById(R.id.video_list_lv);
   }

   private void setListener()
   {
      mHeadControll.setCenterTitle("视频");
      mHeadControll.setLeftBtnClickAndIcon(this);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
               long id)
         {
         	int index;
            if(position != 0){
            	index= position-1;//当设置了Header之后，列表多了一个Header作为第一条，这里的position要减1
            }else{
            	index = position;
            }
            // The model itself is put as a Serializable extra, which VideoDetailActivity reads
            // back with getSerializableExtra.
            VideoModel model = adapter.getItem(index);
            Intent intent = new Intent(VideoListActivity.this, VideoDetailActivity.class);
            intent.putExtra(VideoDetailActivity.VIDEO_DETAIL_MODEL, model);
            startActivity(intent);
         }
      });
      mListView.setXListViewListener(xListener);
      
      
   }
   
   private XListView.IXListViewListener xListener = new XListView.IXListViewListener()
   {

      @Override
      public void onRefresh()
      {
         // The counter is reset before the request, so the next result is treated as a fresh first
         // page.
         mPage.set(0);
         mIsLoading = true;
         loadData(true);
      }

      @Override
      public void onLoadMore()
      {
         // While a request is pending, the load-more footer is stopped at once and no second
         // request is sent.
         if(mIsLoading){
            mListView.stopLoadMore();
         }else{
            mIsLoading = true;
            loadData(false);
         }
         
      }

   };
   /**
    * 加载数据
    */
   private void initData(){
      showBar();
      // Requests items starting at offset 0, with 20 as the last argument; loadData sends the same
      // request with a computed offset.
      requestPost(new ReqGetArticleList(this).obtainEntity(String.valueOf(54), "0", "20"), new TypeToken<ArrayList<VideoModel>>(){}.getType(), this);
   }
   
   /**
    * xListview 下拉刷新或加载更多
    * @param refresh 为true时从头加载
    */
   private void loadData(boolean refresh){
      // Offset example: with 20 items held, load-more asks from 20; a refresh, or a list that is
      // still null, asks from 0.
      int startIndex = 0;
      if(!refresh){
         if(this.mVideoList!=null){
            startIndex = mVideoList.size();
         }
      }
      requestPost(new ReqGetArticleList(this).obtainEntity(String.valueOf(54), String.valueOf(startIndex), "20"), new TypeToken<ArrayList<VideoModel>>(){}.getType(), this);
   }

   @Override
   public void onClick(View v)
   {
      super.onClick(v);
      switch(v.getId()){
      case R.id.title_left_btn:
         onBackPressed();
         break;
      }
   }

   @Override
   protected void onFailureUI(int protocol, String strMsg)
   {
      super.onFailureUI(protocol, strMsg);
      // Stops both the refresh and load-more indicators so a failed request does not leave the
      // list spinning.
      onLoad();
      mIsLoading = false;
   }

   @Override
   public void handleStateSendMessage(Message msg)
   {
      super.handleStateSendMessage(msg);
      hideBar();
      this.mIsLoading = false;
      // A null result leaves the indicators and the list untouched; an empty list stops the
      // indicators but changes neither the data nor the page counter.
      if(msg.obj!=null){
         onLoad();
         List<VideoModel> list = (List<VideoModel>) msg.obj;
         if(list!=null&&!list.isEmpty()){
            if(mPage.get()==0){
               // Load-more is switched back on with each first page, since a short earlier page
               // may have turned it off.
               mListView.setPullLoadEnable(true);
               this.mVideoList = list;
               adapter = new VideoAdapter(mVideoList);
               mListView.setAdapter(adapter);
            }else{
               if(mVideoList==null){
                  mVideoList = list;
                  adapter = new VideoAdapter(mVideoList);
                  mListView.setAdapter(adapter);
               }else{
                  // The adapter holds this same list object, so appending in place is enough
                  // before notifyDataSetChanged redraws the rows.
                  mVideoList.addAll(list);
                  adapter.notifyDataSetChanged();
               }
            }
            mPage.incrementAndGet();
            this.mIsLoading = false;
            // A page of fewer than 10 items is taken as the last one: with 7 returned load-more is
            // turned off, and with 20 it stays on.
            if(list.size()<10){
               mListView.setPullLoadEnable(false);
            }
         }
      }
   }
   
   private void onLoad()
   {
      mListView.stopRefresh();
      mListView.stopLoadMore();
      mListView.setRefreshTime(TimeUtil.getHHmm(System.currentTimeMillis()));
   }
   class VideoAdapter extends BaseAdapter
   {
   	private int itemWidth = 0;;
      private List<VideoModel> videoList;

      public VideoAdapter(List<VideoModel> list)
      {
         videoList = list;
         // Width is (screen width minus dip2px(48)) / 3 with integer division: a width of 1080 and
         // a converted margin of 144 give 312.
         itemWidth = (DeviceInfo.getWidth(VideoListActivity.this)-ImageUtil.dip2px(VideoListActivity.this, 48))/3;
      }

      @Override
      public int getCount()
      {
         return videoList != null ? videoList.size() : 0;
      }

      @Override
      public VideoModel getItem(int position)
      {
         return videoList != null ? videoList.get(position) : null;
      }

      @Override
      public long getItemId(int position)
      {
         return position;
      }

      public void setNewsList(List<VideoModel> newsList)
      {
         videoList = newsList;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
      	ViewHolder viewHolder = null;
      	VideoModel news = videoList.get(position);
         if (convertView == null)
         {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(VideoListActivity.this).inflate(
             	R.layout.item_video_list_layout, null, false);
            viewHolder.titleIv = (ImageView) convertView.findViewById(R.id.video_logo);
            viewHolder.titleTv = (TextView) convertView
                  .findViewById(R.id.item_video_title_tv);
            viewHolder.timeTv=(TextView) convertView
             .findViewById(R.id.item_video_time_tv);
            convertView.setTag(viewHolder);
         } else
         {
            viewHolder = (ViewHolder) convertView.getTag();
         }
         setData(news, viewHolder);
         return convertView;
      }
      
      private void setData(VideoModel model, final ViewHolder viewHolder){
         viewHolder.titleTv.setText(model.getSubject());
         viewHolder.timeTv.setText(model.getPubDate());
         // The row index is both the view's tag and the load id, so the callback writes only if
         // the view has not been rebound to another row meanwhile.
         viewHolder.titleIv.setTag(model.getRowindex());
         String url = model.getIndexImage();
         // The placeholder is shown first and stays when the entry has no index image, because the
         // load is skipped for an empty url.
         viewHolder.titleIv
         .setImageResource(R.drawable.stop_it);
         if(!TextUtils.isEmpty(url)){
            ImageLoader.getInstance().loaderImage(viewHolder.titleIv, url, model.getRowindex(), new ImageCallback()
            {
             @Override
             public void imageLoaded(Bitmap imageBitmap,
                   ImageView imageView, long id)
             {
                // A failed load for the same row sets the placeholder again; a result for a row
                // the view no longer shows changes nothing.
                if (imageBitmap != null
                      && (Integer) imageView.getTag() == id)
                {
                   imageView.setImageBitmap(imageBitmap);
                } else if ((Integer) imageView.getTag() == id)
                {
                     imageView
                           .setImageResource(R.drawable.stop_it);
                }
             }
            });
         }
      }
   }

   private final class ViewHolder
   {
      ImageView titleIv;
      TextView titleTv;
      TextView timeTv;
   }

   
   
}
