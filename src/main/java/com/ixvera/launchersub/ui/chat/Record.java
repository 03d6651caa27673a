package com.ixvera.launchersub.ui.chat;

/**
 * One finished voice recording: why it ended, the file and its length in seconds.
 */
public class Record {

	private String reason;
	private String filePath;
	private float totalTime;

	public Record(String reason, String filePath, float totalTime) {
		this.reason = reason;
		this.filePath = filePath;
		this.totalTime = totalTime;
	}

	public String getReason() {
		return reason;
	}

	public String getFilePath() {
		return filePath;
	}

	public float getTotalTime() {
		return totalTime;
	}
}
