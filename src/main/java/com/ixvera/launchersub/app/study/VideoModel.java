/*
 * Holds one video entry that is passed between screens as a Serializable extra. When no fragments
 * list is present, it builds its clip list from comma-separated image and url strings.
 */
package com.ixvera.launchersub.app.study;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoModel implements Serializable
{
   private static final long serialVersionUID = -3258928981713643647L;
   private int rowindex;
   /**
    * Accessor names differ from the field names: getPubId reads video_id, getSubject reads
    * video_title, getPubDate reads pub_time and getDesc reads video_desc.
    */
   private String video_id;
   private String video_title;
   private String author;
   private String pub_time;
   private String video_desc;
   private String url_list;
   private String img_list;
   private List<VideoDetailModel> fragments;

   public int getRowindex()
   {
      return rowindex;
   }

   public void setRowindex(int rowindex)
   {
      this.rowindex = rowindex;
   }

   public String getPubId()
   {
      return video_id;
   }

   public void setPubId(String pubId)
   {
      this.video_id = pubId;
   }

   public String getSubject()
   {
      return video_title;
   }

   public void setSubject(String subject)
   {
      this.video_title = subject;
   }

   public String getAuthor()
   {
      return author;
   }

   public void setAuthor(String author)
   {
      this.author = author;
   }

   public String getPubDate()
   {
      return pub_time;
   }

   public void setPubDate(String pubDate)
   {
      this.pub_time = pubDate;
   }

   public String getDesc()
   {
      return video_desc;
   }

   public void setDesc(String desc)
   {
      this.video_desc = desc;
   }

   public List<VideoDetailModel> getmDetailList()
   {
      // The built list is kept in fragments, so later calls return the same list without splitting
      // again.
      if (fragments != null)
      {
         return fragments;
      }else{
         if(!TextUtils.isEmpty(img_list)&&!TextUtils.isEmpty(url_list)){
            String[] imgArr = img_list.split(",");
            String[] urlArr = url_list.split(",");
            // Pairs are cut to the shorter array: images a,b,c with urls x,y give two clips, (a,x)
            // and (b,y). If either string is empty, fragments stays null and null is returned.
            int length = imgArr.length<urlArr.length?imgArr.length:urlArr.length;
            fragments = new ArrayList<VideoDetailModel>();
            for(int i=0; i < length; i++){
               fragments.add(new VideoDetailModel(imgArr[i],urlArr[i]));
            }
         }
         return fragments;
      }
   }
   
   public String getIndexImage(){
      List<VideoDetailModel> list = getmDetailList();
      // Returns the first clip's image, or null when there are no clips.
      return list!=null&&list.size()>0?list.get(0).getImg():null;
   }
     
     

}
