/*
 * Shows one video entry passed in the launching intent: its title, date and description, plus a
 * grid of clips built from the entry's detail list. onCreate reads the VideoModel extra, inflates
 * the layout, then runs initView, setListener and initData in that order, because initData writes
 * into the views that initView looks up. Each grid cell loads its thumbnail asynchronously and,
 * when tapped, opens a web view with the clip's url.
 */
package com.ixvera.launchersub.app.study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.ImageUtil;

import java.util.List;

public class VideoDetailActivity extends BaseActivity
{
   public static final String VIDEO_DETAIL_MODEL = "video_detail_model";
   private VideoModel mVideoModel;
   private HeadControll mHeadControll;
   private TextView mTitleTv;
   private GridView mVideoGv;
   private TextView mTimeTv;
   private TextView mContentTv;
   private VideoAdapter mAdapter;
   private List<VideoDetailModel> mList;
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Layout and data setup happen only inside this branch, and initData then dereferences
      // mVideoModel, so the extra must be a present VideoModel.
      if(getIntent()!=null){
         mVideoModel = (VideoModel) getIntent().getSerializableExtra(VIDEO_DETAIL_MODEL);
         setContentView(R.layout.activity_study_video_detail_layout);
         initView();
         setListener();
         initData();
      }
   }
   
   private void initView(){
      mHeadControll = (HeadControll) findViewById(R.id.study_video_detail_head_ly);
      mTitleTv = (TextView) findViewById(R.id.video_title_tv);
      mVideoGv = (GridView) findViewById(R.id.video_gv);
      mTimeTv = (TextView) findViewById(R.id.video_time_tv);
      mContentTv = (TextView) findViewById(R.id.video_content_tv);
   }
   
   private void setListener(){
      mHeadControll.setLeftBtnClickAndIcon(this);
      mHeadControll.setCenterTitle("视频");
   }
   
   private void initData(){
      mTitleTv.setText(mVideoModel.getSubject());
      mTimeTv.setText(mVideoModel.getPubDate());
      mContentTv.setText(mVideoModel.getDesc());
      // getmDetailList returns null when the entry has no fragments and lacks either the image or
      // the url string, and the adapter's getCount treats null as zero items.
      mList = mVideoModel.getmDetailList();
      mAdapter = new VideoAdapter(this,mList);
      mVideoGv.setAdapter(mAdapter);
   }

   @Override
   public void onClick(View v)
   {
      super.onClick(v);
      switch(v.getId()){
      case R.id.title_left_btn:
         finish();
         break;
      }
   }
   
   
   /**
    * Adapts the clip list to the grid, holding the very list reference the model returned.
    */
   class VideoAdapter extends BaseAdapter{
      Context context;
      List<VideoDetailModel> list;
      public VideoAdapter(Context context, List<VideoDetailModel> list){
         this.context = context;
         this.list=list;
      }
      
      @Override
      public int getCount()
      {
         return list!=null?list.size():0;
      }

      @Override
      public Object getItem(int position)
      {
         // Unlike getCount, this has no null guard, but the grid asks only for positions below
         // getCount, which is zero for a null list.
         return list.get(position);
      }

      @Override
      public long getItemId(int position)
      {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         VideoViewHolder holder;
         VideoDetailModel mVideoDetailModel = list.get(position);
         if(convertView ==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_detail_activity, null);
            holder = new VideoViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.item_video_tv);
            holder.captureImageView = (ImageView)convertView.findViewById(R.id.item_video_iv);
            holder.captureLayout = (RelativeLayout) convertView.findViewById(R.id.item_video_ly);
            // The 15dp top margin is set only when a new cell is inflated, so recycled cells keep
            // it without repeating the work.
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.captureImageView.getLayoutParams();
            params.topMargin = ImageUtil.dip2px(context, 15.0f);
            convertView.setTag(holder);
         }else{
            holder = (VideoViewHolder) convertView.getTag();
         }
         setData(mVideoDetailModel,holder,position);
         // A new listener is attached on every bind, so a recycled cell opens the clip it now
         // shows rather than the one it held before.
         holder.captureLayout.setOnClickListener(new CaptureClickListener(context,mVideoDetailModel));
         return convertView;
      }
      
      private void setData(VideoDetailModel model, VideoViewHolder holder,int position){
         // The position stored here as the tag is the value the load callback compares with its
         // id, so a late bitmap for a recycled cell is dropped.
         holder.captureImageView.setTag(position);
         // The placeholder is set before the load, so a recycled cell never shows the previous
         // clip's bitmap while the new one loads.
         holder.captureImageView.setImageResource(R.drawable.stop_it);
         ImageLoader.getInstance().loaderImage(holder.captureImageView, model.getImg(), position, new ImageCallback() {
            
            @Override
            public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id)
            {
               // The callback is ignored unless the view's tag still equals the callback id.
               // A null bitmap falls back to the placeholder with 18dp padding on every side.
               if(((Integer)imageView.getTag())!=id){
                  return;
               }
               if(imageBitmap!=null){
                  imageView.setImageBitmap(imageBitmap);
               }else{
                  imageView.setPadding(
                        ImageUtil.dip2px(context, 18.0f), 
                        ImageUtil.dip2px(context, 18.0f), 
                        ImageUtil.dip2px(context, 18.0f), 
                        ImageUtil.dip2px(context, 18.0f));
                  imageView.setImageResource(R.drawable.stop_it);
               }
            }
         });
         
         // Clip titles come from the position, not the model: position 0 gets the prefix plus 1
         // and position 1 gets the prefix plus 2.
         holder.titleTextView.setText("视频"+(position+1));
      }
   }
   
   class VideoViewHolder{
      public TextView titleTextView;
      public ImageView captureImageView;
      public RelativeLayout captureLayout;
   }
   
   
   /**
    * Opens WebViewActivity for one clip, passing the model's url under the url_string extra. The
    * call to startActivity goes to the outer activity, so context only serves to build the intent.
    */
   class CaptureClickListener implements View.OnClickListener{
      VideoDetailModel model;
      Context context;
      public CaptureClickListener(Context context, VideoDetailModel model){
         this.model = model;
         this.context = context;
      }
      @Override
      public void onClick(View v)
      {
         Intent intent = new Intent();
         intent.setClass(context, WebViewActivity.class);
         intent.putExtra("url_string", model.getUrl());
         startActivity(intent);
      }
   }


}
