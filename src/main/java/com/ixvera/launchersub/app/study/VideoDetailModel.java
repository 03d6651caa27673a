package com.ixvera.launchersub.app.study;

import java.io.Serializable;

/**
 * One part of a video: its preview image key and the page URL that plays it. Built by VideoModel
 * from the paired img_list and url_list entries; it is Serializable because VideoModel travels in
 * an intent.
 */
public class VideoDetailModel implements Serializable
{
   private static final long serialVersionUID = 5127370934872761329L;
   private String img;
   private String url;

   public VideoDetailModel(String img, String url)
   {
      this.img = img;
      this.url = url;
   }

   public String getImg()
   {
      return img;
   }

   public String getUrl()
   {
      return url;
   }
}
