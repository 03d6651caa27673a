/*
 * Declares one callback taking a download flag and a video URL.
 */
package com.ixvera.launchersub.framework.net;

public interface VideoCallBack {

	public void VideoLoaded(boolean isDownload, String url);
}
