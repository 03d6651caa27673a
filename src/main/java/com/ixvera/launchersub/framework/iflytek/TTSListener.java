package com.ixvera.launchersub.framework.iflytek;

/**
 * Told when a text handed to TTSManager.speak has been spoken.
 */
public interface TTSListener {

	/**
	 * @param code TTSManager.CODE_DONE (1361) when the text has been spoken
	 * @param utteranceId the id the text was spoken under
	 */
	void callback(int code, String utteranceId);
}
