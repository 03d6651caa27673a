package com.ixvera.launchersub.ui.chat;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time. The CompletionListener hears every end of playback except
 * pauseStopListener, which ends it silently for a caller that resets its own state.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener {

	private MediaPlayer mPlayer;
	private CompletionListener mListener;

	public void setListener(CompletionListener listener) {
		mListener = listener;
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/**
	 * Ends any playback silently, then plays the file; a file that cannot be played ends at once.
	 */
	public void playByPath(String path) {
		pauseStopListener();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
		notifyCompletion();
	}

	public void stop() {
		pauseStopListener();
		notifyCompletion();
	}

	public void pauseStopListener() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	private void notifyCompletion() {
		if (mListener != null) {
			mListener.onCompletion();
		}
	}

	public interface CompletionListener {
		void onCompletion();
	}
}
