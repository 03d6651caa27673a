package com.ixvera.launchersub.ui.chat;

import android.media.MediaRecorder;

import com.ixvera.launchersub.util.FilePathUtil;

import java.io.File;

/**
 * Records a voice message from the microphone into an AMR file in the app's voice folder. Each
 * recording ends in RecordListener.finishRecord: on stopRecord, after 60 s, or on an error.
 */
public class VoiceRecorder implements MediaRecorder.OnInfoListener {

	private static final int MAX_DURATION = 60 * 1000;

	private RecordListener mListener;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;

	public VoiceRecorder(RecordListener listener) {
		mListener = listener;
	}

	public void setRecordListener(RecordListener listener) {
		mListener = listener;
	}

	public void startRecord() {
		if (mRecorder != null) {
			return;
		}
		File dir = new File(FilePathUtil.getVoiceDefaultPath());
		dir.mkdirs();
		mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
		mRecorder = new MediaRecorder();
		mStartTime = System.currentTimeMillis();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.setMaxDuration(MAX_DURATION);
			mRecorder.setOnInfoListener(this);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			finish("error");
		}
	}

	/**
	 * Does nothing when no recording runs.
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			finish("stop");
		}
	}

	/**
	 * The loudness since the last call as a level 0..7; 0 when not recording.
	 */
	public int getAmplitude() {
		MediaRecorder recorder = mRecorder;
		try {
			return recorder == null ? 0 : recorder.getMaxAmplitude() * 8 / 32768;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			finish("max duration");
		}
	}

	private void finish(String reason) {
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// Stopping right after the start, or after a failed start, leaves no usable audio.
		}
		mRecorder.release();
		mRecorder = null;
		float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
		if (mListener != null) {
			mListener.finishRecord(new Record(reason, mFilePath, seconds));
		}
	}
}
